/*
 * Shows one forum module's conversations as a paged list, with a loading footer, an empty-box text
 * and a progress bar. onActivityCreated wires up the list. It then either starts a
 * LoadConversationsTask or, if a finished task already exists, rebinds the adapter that task
 * filled. Each task fetches page pageIndex + 1 of pageSize items. Its result creates or extends
 * ConversationAdapter, advances pageIndex, and clears hasMore when a page comes back short.
 * Scrolling to the end, the refresh item and a new-conversation result each start another task.
 * Tapping a row stores that conversation in forumState and notifies the host activity.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.world.social.media.R;

import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;
import app.core.data.forum.Conversation;
import app.core.data.forum.ConversationPage;
import app.core.model.forum.ForumModule;
import app.core.service.ServiceResults;
import app.core.service.ServiceResults.ServiceResult;
import app.core.util.ColorUtils;
import app.core.util.DateUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {
	public ApplicationContext appContext;
	public ListView listView;
	public TextView emptyView;
	public View footerView;
	public ConversationAdapter adapter;
	public OnConversationSelectedListener listener;
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated. It is used for every service call
	 * and is passed to each activity this fragment starts.
	 */
	public long moduleId;
	/**
	 * Index of the last page loaded successfully. -1 means none, so the next task asks for page 0.
	 * Refresh and a new-conversation result set it back to -1.
	 */
	public int pageIndex = -1;
	/**
	 * Items requested per page. Any page shorter than this ends paging.
	 */
	public int pageSize = 20;
	/**
	 * True while more pages may exist. It decides whether the loading footer is attached and
	 * whether scrolling to the end starts a load.
	 */
	public boolean hasMore = true;
	/**
	 * The latest load. Scrolling and refresh start a new task only when this one is null (refresh
	 * only) or FINISHED.
	 */
	public LoadConversationsTask loadTask;
	public boolean loading = false;
	/**
	 * Looked up from moduleId. Its sign-in state decides which screen the new-conversation item
	 * opens.
	 */
	public ForumModule forumModule;

	public ForumConversationBoxFragment() {

	}

	// The container Activity must implement this interface so the fragment can
	// deliver messages
	public interface OnConversationSelectedListener {
		/** Called when a list item is selected */
		public void onConversationSelected(Long moduleId, String conversationId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		try {
			// Init action bar
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Init params
			moduleId = getArguments().getLong("ARG_MODULE_ID");
			// forumModule must be set here, before the new-conversation menu item is used, because
			// onOptionsItemSelected reads it without a null check.
			forumModule = appContext.forumManager.getForumModule(moduleId);

			emptyView = (TextView) view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// Initialize list view.
			listView = (ListView) view.findViewById(R.id.list);
			// The list and the empty view both start hidden. The reuse branch below or
			// onPostExecute decides which one to show.
			listView.setVisibility(View.GONE);

			// Invisible header so the first items are not hidden below the action bar
			View header = new View(getActivity());
			// The header height is the action bar height plus 2 dp converted to pixels. This
			// pushes the first conversation row below the action bar.
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					getActionBarHeight() + DimensionUtils.dpToPx(appContext, 2)));
			header.setMinimumHeight(getActionBarHeight());
			header.setClickable(true);
			listView.addHeaderView(header);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The header and the loading footer hold no conversation.
					if (parent.getItemAtPosition(position) != null)
						openConversation(position);
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				// totalItemCount includes the header and the footer. For example, firstVisibleItem
				// 15 plus 6 visible items equals 21 total, so the last row, which is the footer,
				// is on screen and a load may start.
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Make sure to load on scroll only if there is more
					// items for this category and we're not already in the
					// process of loading
					boolean loadMore = hasMore && visibleItemCount > 0 && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount == totalItemCount;
					// loadTask must not be null, so scrolling never starts the first load.
					// Requiring FINISHED stops a second page request while one is still running.
					if (loadMore && !loading && loadTask != null
							&& loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
						loadTask = new LoadConversationsTask();
						loadTask.execute();
					}
				}
			});
			// add the loading footer while there may be more
			if (hasMore) {
				// Inflated without attaching it, then kept in footerView so LoadConversationsTask
				// can remove the footer and add it back later.
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// Reuse the results of an earlier load
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// adapter is null in this branch, so the list gets no adapter and the
						// empty box is shown.
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	// Get ActionBar Height
	public int getActionBarHeight() {

		TypedValue typedValue = new TypedValue();
		// Calculate ActionBar height
		int[] actionBarSizeAttr = new int[] { com.just.agentweb.R.attr.actionBarSize };
		int indexOfActionBarSize = 0;
		// Reads the actionBarSize attribute through the activity's styled attributes.
		// getDimensionPixelSize returns the default -1 if the attribute does not resolve.
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		int actionBarHeight = a.getDimensionPixelSize(indexOfActionBarSize, -1);

		// A TypedArray must be recycled after use so the framework can reuse it.
		a.recycle();

		return actionBarHeight;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 is the one onOptionsItemSelected uses for the new-conversation screen.
		// When that screen returns RESULT_FIRST_USER, the list is reloaded from the first page.
		// Unlike refresh, this path does not wait for a running task.
		if (requestCode == 8) {
			if (resultCode == Activity.RESULT_FIRST_USER) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				// With pageIndex at -1, the next task requests page 0. If paging had ended,
				// onPreExecute also re-attaches the footer.
				pageIndex = -1;
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// appContext is set here. onActivityCreated and the menu callbacks rely on it, and both
		// run after onCreate.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			MenuItem menuNewConversation = menu.findItem(R.id.menu_new_conversation);
			// Both icons are tinted white when white contrasts best with the theme's action bar
			// background, and grey600 otherwise.
			if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				menuRefresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuRefresh, com.just.agentweb.R.color.white);
				menuNewConversation.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, menuNewConversation, com.just.agentweb.R.color.white);
			} else {
				menuRefresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuRefresh, R.color.grey600);
				menuNewConversation.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, menuNewConversation, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the layout's root element are not
		// applied.
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Don't reload if we're currently loading something
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				// The cleared adapter is kept. Page 0 is then added to it through addAll rather
				// than through a new adapter.
				pageIndex = -1;
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
			break;
		case R.id.menu_new_conversation:
			// A signed-out user gets the sign-in screen, which is started without a request code.
			// Only a signed-in user reaches the new-conversation screen, whose result arrives in
			// onActivityResult under code 8.
			if (!forumModule.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent i = new Intent(appContext, ForumNewConversationActivity.class);
				i.putExtra("ARG_MODULE_ID", moduleId);
				startActivityForResult(i, 8);
	
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Enable the refresh button
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.menu_refresh);
		menuItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume so this fragment's options items appear whenever it is shown.
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final void openConversation(int position) {
		// Set selected conversation
		Conversation conversation = adapter.getItem(position - 1);
		// The conversation is placed in the shared forumState before the listener is told which id
		// was chosen.
		appContext.forumState.selectedConversation = conversation;

		// Open conversation
		listener.onConversationSelected(moduleId, conversation.id);
	}

	public final void showProgressBar() {
		try {
			// Show progress bar
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	public final void fadeOutProgress() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

				// Do an animation
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				// HideProgressListener sets the bar to GONE once the fade ends, so it stays hidden
				// after the animation.
				fadeOut.setAnimationListener(new HideProgressListener(progressBar));

				// Start animations
				progressBar.startAnimation(fadeOut);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * One run loads one page. A new instance is created for each load, and the instance in
	 * loadTask is checked against FINISHED.
	 */
	public class LoadConversationsTask extends BackgroundTask<Void, Void, ServiceResults.ServiceResult<ConversationPage>> {
		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			// A reload from page 0 may page on again, as the first load does.
			if (pageIndex == -1 && !hasMore) {
				hasMore = true;
				// footerView was inflated in onActivityCreated and removed when hasMore became
				// false. Here the same view is attached again.
				listView.addFooterView(footerView);
			}
			ForumConversationBoxFragment.this.showProgressBar();
		}

		@Override
		public ServiceResult<ConversationPage> doInBackground(Void... params) {
			ServiceResult<ConversationPage> result = null;
			try {
				// Asks for the page after the last one loaded. pageIndex -1 requests page 0, and
				// pageIndex 2 requests page 3. An exception is logged and leaves result null,
				// which onPostExecute treats as a failure.
				result = appContext.forumManager.getConversations(moduleId, pageIndex + 1, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}

		@Override
		public void onPostExecute(ServiceResult<ConversationPage> result) {
			// check that we're still attached to an activity
			if (isAdded() == false)
				return;

			// Success needs a successful result that has a page with a conversation list. An empty
			// list still counts as success and advances pageIndex.
			if (result != null && result.success && result.data != null && result.data.conversations != null
					&& result.data.conversations.size() >= 0) {
				// Increment page index if result is successful
				pageIndex += 1;

				// Initialize adapter for the first time
				if (adapter == null) {
					// The card layout follows the theme. The first page's list becomes the
					// adapter's backing list, and later pages extend it through addAll.
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext,
								R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext,
								R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				}
				// Add conversations to adapter
				else {
					// This branch also receives page 0 after a refresh, because refresh clears the
					// adapter but keeps it.
					adapter.addAll(result.data.conversations);
					// bind the adapter if the list view has none yet
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// Determine if there is more stuff to load
				if (result.data.conversations.size() < pageSize) {
					// With pageSize 20, a page of 13 ends paging. A full page of 20 keeps paging
					// on, even if the next page turns out to be empty.
					hasMore = false;
				}

				// remove the footer if we don't have more
				if (!hasMore) {
					// The footer is removed after every short page. ListView.removeFooterView
					// simply returns false if the footer is already gone.
					listView.removeFooterView(footerView);
				}

				// Show listview if adapter's item is more than 0
				// otherwise show empty box
				if (adapter != null && adapter.getCount() != 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// Scroll to the top on the first page
				if (pageIndex == 0) {
					// After the first page or a reload, the list moves to the first row below the
					// invisible header.
					listView.setSelectionAfterHeaderView();
				}

				loading = false;
				ForumConversationBoxFragment.this.fadeOutProgress();
			} else {
				// Show empty box unless earlier pages are listed
				if (adapter == null || adapter.getCount() == 0) {
					// pageIndex and hasMore stay unchanged, so the next scroll-triggered load asks
					// for the same page again. Pages already listed stay on screen; only an empty
					// list switches to the empty box.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// Show toast
				String message;
				// The service's own message is preferred. A null or empty message falls back to
				// the standard error text.
				if (result != null && result.message != null && result.message.length() > 0) {
					message = result.message;
				} else {
					message = getString(R.string.standard_error_message);
				}
				Toast.makeText(ForumConversationBoxFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
			}

			ForumConversationBoxFragment.this.fadeOutProgress();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	public class ConversationAdapter extends ArrayAdapter<Conversation> {
		public LayoutInflater inflater;
		public List<Conversation> items;
		public ApplicationContext appContext;
		public int layoutResId;

		/**
		 * resource is passed to ArrayAdapter, but rows are inflated from layoutResId, which is the
		 * themed card layout.
		 */
		public ConversationAdapter(Context context, int resource, List<Conversation> objects, int layoutResId) {
			super(context, resource, objects);

			// Save objects
			this.appContext = (ApplicationContext) context.getApplicationContext();
			// items is the same list that ArrayAdapter holds, so conversations added through
			// addAll are also visible to getView.
			this.items = objects;
			this.layoutResId = layoutResId;

			// Initialize inflater
			this.inflater = (LayoutInflater) this.appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			try {
				// Check if we can re-use a view
				if (convertView == null) {
					// Inflate new view
					convertView = inflater.inflate(layoutResId, null, false);

					// Initialize the view holder
					holder = new ViewHolder();
					
					holder.authorView = (TextView) convertView.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) convertView.findViewById(R.id.conversationtime);
					holder.titleView = (TextView) convertView.findViewById(R.id.conversationtitle);
					holder.contentView = (TextView) convertView.findViewById(R.id.shortcontent);
					// Finding the row's views once and keeping them in the tag means recycled rows
					// skip findViewById.
					holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);

					// Save view holder
					convertView.setTag(holder);
				} else {
					// Get view holder
					holder = (ViewHolder) convertView.getTag();
				}

				// Apply the model
				Conversation conversation = items.get(position);

				// Get user info
				String authorName = null;
				String authorAvatar = null;
				// participants maps each author key to a HashMap of that user's fields. The
				// username is stored as bytes and decoded with the platform default charset.
				if (conversation.participants != null) {
					if (conversation.participants.containsKey(conversation.author)) {
						HashMap participant = (HashMap) conversation.participants.get(conversation.author);
						if (participant.containsKey("icon_url")) {
							authorAvatar = (String) participant.get("icon_url");
						}
						if (participant.containsKey("username")) {
							authorName = new String((byte[]) participant.get("username"));
						}
					}
				}
				// Both branches write the avatar view, so a recycled row never keeps the previous
				// row's image.
				if (authorAvatar != null && authorAvatar.length() > 0) {
					Uri uri = Uri.parse(authorAvatar);
					// Passing the old controller lets Fresco reuse it for the recycled view
					// instead of building one from scratch.
					DraweeController controller = Fresco.newDraweeControllerBuilder()
							.setUri(uri)
							.setAutoPlayAnimations(true)
							.setOldController(holder.avatarView.getController()).build();

					holder.avatarView.setController(controller);
				} else {
					if (appContext.themeManager.isDarkTheme()) {
						holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
					} else {
						holder.avatarView.setImageResource(R.drawable.default_avatar_light);
					}
				}

				// Falls back to the raw author value when the participant data has no username.
				String author = authorName == null ? conversation.author : authorName;
				holder.authorView.setText(author);

				Date date = conversation.date;
				if (date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// A conversation from today shows only its time, and an older one shows its
					// date, both in the device's default time zone.
					if (DateUtils.isSameDay(date, new Date()) == true) {
						holder.timeView.setText(DateUtils.formatTime(appContext, date, TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
					}
				} else {
					// The time text is cleared, not hidden, so a recycled row shows no stale time.
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}
				
				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}
				
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conversation.title);
				} else {
					// An empty or null title hides only the title line; the other fields of the
					// row stay visible.
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return convertView;

		}
	}

	/**
	 * Keeps one row's child views so that getView looks them up only once per inflated row.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView authorView;
		public SimpleDraweeView avatarView;
		public TextView contentView;
		public TextView timeView;
	}

	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		/**
		 * Runs when the fade-out finishes and removes the bar from the layout.
		 */
		@Override
		public void onAnimationEnd(Animation arg0) {
			// Hide Progress bar
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
}
