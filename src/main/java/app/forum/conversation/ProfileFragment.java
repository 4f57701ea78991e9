/*
 * Shows one forum member's profile as a single card of label/value rows, loaded off the main
 * thread. The arguments give the module id, and may also give a user name or id. Without either,
 * the background task signs in with stored credentials if needed and loads the signed-in user's
 * own profile. onActivityCreated starts the first load; the refresh item and a result with request
 * code 111 start later ones. When the task finishes, each present profile field becomes an
 * InfoItem, the list goes to ProfileCardList, and the card or the empty view is shown before the
 * progress bar fades out.
 */
package app.forum.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.world.social.media.R;

import app.core.model.InfoItem;
import app.core.model.forum.ForumModule;
import app.core.model.forum.ForumUserInfo;
import app.core.util.ColorUtils;
import app.core.util.DateUtils;
import app.core.util.ErrorLogger;
import app.core.service.ServiceResults.ServiceResult;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ProfileFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	public ApplicationContext appContext;
	/**
	 * Latest load task. Only the refresh item checks its status before starting a new one;
	 * onActivityCreated and onActivityResult start a load without checking.
	 */
	public LoadProfileTask loadTask;
	public long moduleId;
	public String userName;
	public String userId;
	public ForumModule forumModule;
	/**
	 * Assigned in onPostExecute before the card is built, because initCardHeader reads it for the
	 * signature and avatar.
	 */
	public ForumUserInfo profileInfo;
	public CardViewNative profileCard;
	public TextView emptyView;
	/**
	 * Card whose header shows the signature and avatar and whose rows come from items. init builds
	 * both from the current fields, so it runs through setItems only after items is assigned.
	 */
	public class ProfileCardList extends CardWithList {
		public List<ListObject> rows;
		public List<InfoItem> items;
		
		public ProfileCardList(Context context) {
			super(context);
		}
		@Override
		public int getChildLayoutId() {
			// Row layout follows the theme, so rows get dark or light colours without per-view
			// styling.
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_profile_cardwithlist_item_dark;
			}
			else {
				return R.layout.forum_profile_cardwithlist_item_light;
			}
		}
		@Override
		public void initCard() {
		}

		@Override
		public CardHeader initCardHeader() {
			ProfileCardList.ProfileHeaderCard headerCard = new ProfileCardList.ProfileHeaderCard(getContext());
			// Falls back to the generic info title when there is no profile or its signature is
			// null or empty.
			if (profileInfo != null && !TextUtils.isEmpty(profileInfo.signature)) {
				headerCard.setTitle(profileInfo.signature);
			}
			else {
				headerCard.setTitle(ProfileFragment.this.getString(R.string.info));
			}
			// An empty URL is turned into null, so the header's default-avatar branch is taken for
			// both cases.
			if (profileInfo != null && !TextUtils.isEmpty(profileInfo.avatarUrl))
				headerCard.avatarUrl = profileInfo.avatarUrl;
			else
				headerCard.avatarUrl = null;
			return headerCard;
		}
		@Override
		public List<ListObject> initChildren() {
			this.rows = new ArrayList<ListObject>();
			// Every row gets the same icon; items must already be set, or this loop throws on
			// null.
			for (InfoItem item : items) {
				ProfileCardList.ProfileRowCard profileRow = new ProfileCardList.ProfileRowCard(this);
				profileRow.label = item.label;
				profileRow.value = item.value;
				profileRow.iconRes = R.drawable.label_variant_outline;
				this.rows.add(profileRow);
			}
			return this.rows;
		}

		@Override
		public View setupChildView(int index, ListObject object,
				View convertView, ViewGroup parent) {
			TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView rowValue = (TextView) convertView.findViewById(R.id.row_value);
			ImageView rowIcon = (ImageView) convertView.findViewById(com.just.agentweb.R.id.icon);

			ProfileCardList.ProfileRowCard profileObject = (ProfileCardList.ProfileRowCard) object;
			rowLabel.setText(profileObject.label);
			// Long values are cut for the row: a 25-character value shows its first 19 characters
			// plus "...", while a value of exactly 20 is shown whole.
			if (profileObject.value.length() > 20)
				rowValue.setText(profileObject.value.substring(0, 19) + "...");
			else
				rowValue.setText(profileObject.value);
			rowIcon.setImageResource(profileObject.iconRes);
			// Tinting the icon with the value's text colour makes it follow the inflated theme
			// layout without separate icon resources.
			rowIcon.setColorFilter(rowValue.getCurrentTextColor());
			return convertView;
		}
		
		public void setItems(List<InfoItem> items) {
			this.items = items;
			// init rebuilds header and children from the fields, which is why items is stored
			// first.
			this.init();
		}

		/**
		 * Row model. Clicking a row shows its full value in a long toast, so text truncated by
		 * setupChildView can still be read.
		 */
		public class ProfileRowCard extends DefaultListObject {
			public ProfileRowCard(Card parentCard) {
				super(parentCard);
				setupClick();
			}

			public String label;
			public String value;
			public int iconRes;

			/**
			 * Called from the constructor, so every row has its click listener from creation.
			 */
			public final void setupClick() {
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view, int position,
							ListObject object) {
						ProfileCardList.ProfileRowCard profileObject = (ProfileCardList.ProfileRowCard) object;
						Toast.makeText(appContext, profileObject.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		/**
		 * Header whose layout holds an avatar image and a title; avatarUrl is null or non-empty,
		 * as set by initCardHeader.
		 */
		public class ProfileHeaderCard extends CardHeader {
			public String avatarUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			/**
			 * This method sets up header layout.
			 */
			@Override
			public void setupInnerViewElements(ViewGroup parent, final View view) {
				if (view!=null) {
					//bind icon
		            SimpleDraweeView avatarImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		            if (avatarImageView!=null) {
		            	try {
		            		// Without a URL, a bundled default avatar matching the theme is loaded
		            		// from a resource. Otherwise the URL is parsed and fetched. Passing
		            		// the old controller lets Fresco reuse it when the header is rebound.
		            		if (TextUtils.isEmpty(avatarUrl)) {
		            			if (appContext.themeManager.isDarkTheme()) {
		                			avatarImageView.setController(Fresco.newDraweeControllerBuilder()
		        							.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
		        							.setAutoPlayAnimations(false)
		        							.setOldController(avatarImageView.getController()).build());
		        				}
		        				else {
		        					avatarImageView.setController(Fresco.newDraweeControllerBuilder()
		        							.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
		        							.setAutoPlayAnimations(false)
		        							.setOldController(avatarImageView.getController()).build());
		        				}
		            		}
		            		else {
		            			avatarImageView.setController(Fresco.newDraweeControllerBuilder()
		        						.setUri(Uri.parse(avatarUrl))
		        						.setAutoPlayAnimations(false)
		        						.setOldController(avatarImageView.getController()).build());
		            		}
						} catch (Exception e) {
							// Avatar errors are only logged, so the title below is still bound.
							ErrorLogger.log(e);
						}

		            }
		            
		            TextView title = (TextView) view.findViewById(R.id.card_header_title);
		            if (title != null) {
		            	// header title as set through setTitle()
	            		title.setText(mTitle);
	                	// Title colour follows the theme because the header layout is shared by
	                	// both themes.
	                	if (appContext.themeManager.isDarkTheme()) {
	                		title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	                	}
	                	else {
	                		title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                	}
		            }
				}
			}
		}
	}
	/**
	 * Hides the bar only when the fade ends, through FadeOutListener. Nothing happens once the
	 * fragment has no view, e.g. after a load finishes late.
	 */
	public final void hideProgress() {
		try {
			if (getView() != null) {
				final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);

				final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOutAnimation.setAnimationListener(new FadeOutListener(progress));
				progress.startAnimation(fadeOutAnimation);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Failures, such as having no view yet, are logged instead of thrown.
	 */
	public final void showProgress() {
		try {
			final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Sets the bar to GONE after the fade; otherwise it would be drawn again once the animation
	 * finishes.
	 */
	public class FadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
	    // Search runs in a separate activity scoped to this module; returning true marks the
	    // submit as handled.
	    Intent intent = new Intent(appContext, ForumSearchActivity.class);
	    intent.putExtra("ARG_MODULE_ID", moduleId);
	    intent.putExtra("ARG_SEARCH_QUERY", query);
	    appContext.startActivity(intent);
		
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
	    // ARG_MODULE_ID is required. User name and id stay null when absent, which makes the task
	    // load the signed-in user's own profile.
	    moduleId = args.getLong("ARG_MODULE_ID");
	    if (args.containsKey("ARG_USER_NAME"))
	    	userName = args.getString("ARG_USER_NAME");
	    if (args.containsKey("ARG_USER_ID"))
	    	userId = args.getString("ARG_USER_ID");
		forumModule = appContext.forumManager.getForumModule(moduleId);
		
		// Card and empty view are found through the activity, not this fragment's view, and both
		// stay hidden until a load finishes.
		profileCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
		profileCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
        loadTask = new LoadProfileTask();
		loadTask.execute();			
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Reloads the profile whenever a result with request code 111 comes back, whatever its
		// result code.
		if (requestCode == 111) {
	        loadTask = new LoadProfileTask();
			loadTask.execute();
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
		// Set here because onCreateView, onCreateOptionsMenu and the task all read it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.forum_profile_option_menu, menu);
	    
        try {
	        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
	        searchView.setOnQueryTextListener(this);
	        searchView.setOnCloseListener(this);
	    	MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	        // The refresh icon is tinted white when white is the contrast colour for the action
	        // bar background, and grey otherwise. Any failure, such as a missing item, is logged
	        // and the menu is kept.
	        if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
	        	refreshItem.setIcon(R.drawable.refresh);
	        	MenuIconTinter.tint(appContext, refreshItem, com.just.agentweb.R.color.white);
	        }
	        else {
	        	refreshItem.setIcon(R.drawable.refresh);
	        	MenuIconTinter.tint(appContext, refreshItem, R.color.grey600);
	        }
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied.
		if (appContext.themeManager.isDarkTheme())
			return inflater.inflate(R.layout.forum_profile_dark, null);
		else
			return inflater.inflate(R.layout.forum_profile_light, null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.menu_refresh) {
            // Prevents a second load while one is pending or running.
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                loadTask = new LoadProfileTask();
				loadTask.execute();
            }
	    }
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns the service result, or null when loading failed or no user could be resolved.
	 */
	public class LoadProfileTask extends BackgroundTask<Void, Void, ServiceResult<ForumUserInfo>> {

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		public ServiceResult<ForumUserInfo> doInBackground(Void... params) {			
			try {
				// Forum config is loaded first, because later calls run for this module.
				if (forumModule.config == null)
				{
					appContext.forumManager.loadConfig(moduleId);
				}
				
				// With an explicit user name or id, that user is fetched directly; either may be
				// null.
				if (userName != null || userId != null)
					return appContext.forumManager.getUserInfo(moduleId, userName, userId);
				else {
					// No explicit user: when the module has no user yet, sign in with stored
					// credentials if not already signed in, then load the user.
					if (forumModule.user == null)
					{
						if (!appContext.forumManager.isSignedIn()) {
							String username = appContext.preferences.getForumUserName(forumModule);
							String password = appContext.preferences.getForumPassword(forumModule);
				    		appContext.forumManager.signIn(username, password);
						}
				    	
				    	appContext.forumManager.loadUser(moduleId);
					}
					
					// If sign-in still failed, control falls through and null is returned, so the
					// empty view shows without a toast.
					if (forumModule.isSignedIn()) {
						return appContext.forumManager.getUserInfo(moduleId, forumModule.user.userName, forumModule.user.userId);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			
			return null;
		}

		@Override
		public void onProgressUpdate(Void... progresses) {
		}

		@Override
		public void onPostExecute(ServiceResult<ForumUserInfo> result) {
			// The fragment may be detached by now; getString and its views would fail, so the
			// result is dropped and the progress bar is left as is.
			if (!ProfileFragment.this.isAdded()) {
				return;
			}		
			
			// Success needs a non-null result, its success flag and data; anything else goes to
			// the empty view.
			if (result != null && result.success == true && result.data != null)
			{
				profileInfo = result.data;
				ArrayList<InfoItem> items = new ArrayList<InfoItem>();
				// Each field is optional and adds one row only when present, in fixed order:
				// online, last activity, registration, posts, following, followers, then extras.
				if (profileInfo.online != null)
				{
					InfoItem item = new InfoItem();
					item.label = getString(R.string.online);
					item.value = profileInfo.online ? getString(R.string.yes) : getString(R.string.no);
					items.add(item);
				}
				
				if (profileInfo.lastActivity != null)
				{
					InfoItem item = new InfoItem();
					item.label = getString(R.string.last_activity);
					// Dates are shown in the device's default time zone.
					item.value = DateUtils.formatDateTime(appContext, profileInfo.lastActivity, TimeZone.getDefault());
					items.add(item);
				}
				
				if (profileInfo.registerDate != null)
				{
					InfoItem item = new InfoItem();
					item.label = getString(R.string.register_on);
					item.value = DateUtils.formatDateTime(appContext, profileInfo.registerDate, TimeZone.getDefault());
					items.add(item);
				}
				
				if (profileInfo.postCount != null)
				{
					InfoItem item = new InfoItem();
					item.label = getString(R.string.post_count);
					item.value = profileInfo.postCount.toString();
					items.add(item);
				}

				if (profileInfo.followingCount != null)
				{
					InfoItem item = new InfoItem();
					item.label = getString(R.string.following_count);
					item.value = profileInfo.followingCount.toString();
					items.add(item);
				}
				
				if (profileInfo.followerCount != null)
				{
					InfoItem item = new InfoItem();
					item.label = getString(R.string.follower_count);
					item.value = profileInfo.followerCount.toString();
					items.add(item);
				}

				if (profileInfo.extraInfo != null)
				{
					for (InfoItem extraInfo : profileInfo.extraInfo) {
						// Extra entries are kept only when both label and value are non-empty, so
						// blank rows never appear.
						if (!TextUtils.isEmpty(extraInfo.label) && !TextUtils.isEmpty(extraInfo.value)) {
							InfoItem item = new InfoItem();
							item.label = extraInfo.label;
							item.value = extraInfo.value;
							items.add(item);
						}
					}
				}
				
				if (items.size() > 0) {
			        ProfileCardList card = new ProfileCardList(appContext);
					card.setItems(items);
			        
					// The first successful load attaches the card; later reloads replace it in the
					// same view.
					if(profileCard.getCard() == null) {
						profileCard.setCard(card);
					} 
					else {
						profileCard.replaceCard(card);
					}
					profileCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else {
					// A successful result with no usable fields is shown like a failure, but
					// without a toast.
					profileCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else {
				profileCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// The server message is shown only when it is non-empty.
				if (result != null && result.message != null && result.message.length() > 0)
				{
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}
			}

			// Runs for success and failure alike, once the isAdded check has passed.
			hideProgress();
		}
	}
}
