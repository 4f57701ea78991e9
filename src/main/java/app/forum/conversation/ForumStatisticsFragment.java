/*
 * Shows counts for one forum module as a list of rows inside a single card, with an empty view
 * when nothing can be shown. onCreate takes the application context, onCreateView inflates a dark
 * or light layout, and onActivityCreated resolves the module from its argument id and starts
 * LoadStatisticsTask. The task shows the progress bar, loads the module config if it is missing,
 * fetches the statistics, turns the non-null counts into StatisticItem rows for StatsCard, and
 * then fades the progress bar out. The refresh menu item and a result for request code 111 both
 * run the task again.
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

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.world.social.media.R;

import app.forum.data.StatisticItem;
import app.core.model.forum.ForumModule;
import app.forum.data.model.ForumStatistics;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;
import app.core.service.ServiceResults.ServiceResult;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ForumStatisticsFragment extends Fragment {

	/**
	 * Assigned in onCreate; every later callback and the inner classes read it through the
	 * enclosing fragment, so none of them may run before onCreate.
	 */
	public ApplicationContext appContext;
	public long moduleId;
	public ForumModule forumModule;
	public CardViewNative statsCard;
	/**
	 * Holds the most recent load; the refresh handler checks its status, but onActivityCreated and
	 * onActivityResult replace it without checking.
	 */
	public LoadStatisticsTask task;
	public TextView emptyView;
	
	public ForumStatisticsFragment() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The fragment must be created with arguments, because getArguments() is dereferenced
		// directly; a missing key yields Bundle's default of 0.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		
		forumModule = appContext.forumManager.getForumModule(moduleId);
		
		// Both views are looked up in the activity's hierarchy and hidden until the task decides
		// which one to show.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) getActivity().findViewById(R.id.empty); 
		
		emptyView.setVisibility(View.GONE);
		
		task = new LoadStatisticsTask();
		task.execute();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  

		// Any result for request code 111 reloads the statistics, whatever resultCode is.
		if (requestCode == 111)
		{
			task = new LoadStatisticsTask();
			task.execute();
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		// Failures in the theme lookup or the tinting are logged, so the inflated menu still
		// appears.
		try
		{
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			
			// Tint the refresh icon to contrast with the action bar background
			if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE)
			{
				// Both branches set the same icon; only the tint colour differs.
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, com.just.agentweb.R.color.white);
			}
			else
			{
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, R.color.grey600);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}				
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		if (appContext.themeManager.isDarkTheme())
		{
			rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		else{
			rootView = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if no task exists or the last one has finished, so repeated
			// taps while loading do nothing.
			if (task == null || task.getStatus() == BackgroundTask.Status.FINISHED)
			{
				task = new LoadStatisticsTask();
		    	task.execute();
			}
	        break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}	
	
	/**
	 * Callbacks run in the BackgroundTask order onPreExecute, doInBackground, onPostExecute; any
	 * exception in doInBackground becomes a null result, which onPostExecute treats as a failure.
	 */
	public class LoadStatisticsTask extends BackgroundTask<Void, Void, ServiceResult<ForumStatistics>> {

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		public ServiceResult<ForumStatistics> doInBackground(Void... args) {
			try {
				// Load the module first if it has not been loaded yet
				if (forumModule.config == null)
				{
					// The config is loaded by module id onto the forumModule fetched in
					// onActivityCreated before the statistics request is made.
					appContext.forumManager.loadConfig(moduleId);
				}
				
				return appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Void... args) {

		}

		@Override
		public void onPostExecute(ServiceResult<ForumStatistics> result) {
			// getString and getActivity need an attached fragment, so a detached fragment skips
			// all UI work, including the progress fade.
			if (!isAdded()) {
				return;
			}

			// A null result, success == false or missing data all show the empty view; a toast
			// appears only when the failure carries a non-empty message.
			if (result == null || result.success == false || result.data == null) {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (result != null && result.message != null && result.message.length() > 0)
				{
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}				
			} else {
				
				// The default pattern uses the locale's grouping, so in an English locale 1234567
				// is formatted as "1,234,567".
				DecimalFormat df = new DecimalFormat();
				
				// Each of the six counts is added only when non-null, in this fixed order; a
				// missing count is left out rather than shown as zero.
				List<StatisticItem> stats = new ArrayList<StatisticItem>();
				if (result.data.totalThreads != null)
				{
					StatisticItem stat = new StatisticItem();
					stat.label = getString(R.string.total_threads);
					stat.value = df.format(result.data.totalThreads);
					stats.add(stat);
				}
				if (result.data.totalPosts != null)
				{
					StatisticItem stat = new StatisticItem();
					stat.label = getString(R.string.total_posts);
					stat.value = df.format(result.data.totalPosts);
					stats.add(stat);
				}
				if (result.data.totalMembers != null)
				{
					StatisticItem stat = new StatisticItem();
					stat.label = getString(R.string.total_members);
					stat.value = df.format(result.data.totalMembers);
					stats.add(stat);					
				}
				if (result.data.activeMembers != null)
				{
					StatisticItem stat = new StatisticItem();
					stat.label = getString(R.string.active_members);
					stat.value = df.format(result.data.activeMembers);
					stats.add(stat);					
				}				
				if (result.data.totalOnline != null)
				{
					StatisticItem stat = new StatisticItem();
					stat.label = getString(R.string.total_online);
					stat.value = df.format(result.data.totalOnline);
					stats.add(stat);					
				}				
				if (result.data.guestOnline != null)
				{
					StatisticItem stat = new StatisticItem();
					stat.label = getString(R.string.guest_online);
					stat.value = df.format(result.data.guestOnline);
					stats.add(stat);					
				}
				
				// If all six counts were null, the empty view is shown even though the request
				// succeeded.
				if (stats.size() > 0)
				{
					// Create a Card
					StatsCard card = new StatsCard(appContext);
					card.setStats(stats);
					// The first successful load attaches the card with setCard; later reloads swap
					// it with replaceCard because the view already holds one.
					if (statsCard.getCard() == null)
					{
						statsCard.setCard(card);
					}
					else
					{
						statsCard.replaceCard(card);
					}

					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);					
				}		
			}

			// Runs after both the failure and the success path.
			fadeOutProgress();
		}
		
	}
	
	/**
	 * setStats must be called before the card is shown, because initChildren iterates stats and a
	 * null list would throw.
	 */
	public class StatsCard extends CardWithList {

		public List<ListObject> rows;
		public List<StatisticItem> stats;
		
		public StatsCard(Context context) {
			super(context);
		}

		@Override
		public void initCard() {
			
		}
		
		@Override
		public int getChildLayoutId(){
	        // The row layout follows the same dark or light choice as onCreateView.
	        if (appContext.themeManager.isDarkTheme())
	        {
	        	return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_statistics_cardwithlist_item_light; 
			}
		}

		@Override
		public CardHeader initCardHeader()
		{
			HeaderCard header = new HeaderCard(this.getContext());
			header.setTitle(getString(R.string.statistics));
			return header;
		}		
		
		@Override
		public List<ListObject> initChildren() {
			// The rows are rebuilt on each call: one row per statistic, all with the same icon.
			rows = new ArrayList<ListObject>();
			
			for (StatisticItem stat : stats)
			{
				 RowItem row= new RowItem(this);
				 row.label = stat.label;
				 row.value = stat.value;
				 row.iconRes = R.drawable.label_variant_outline;
				 rows.add(row);
			}

			return rows;

		}

		@Override
		public View setupChildView(int position, ListObject rowItem, View convertView, ViewGroup parent)
		{
			TextView title = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView img = (ImageView) convertView.findViewById(com.just.agentweb.R.id.icon);

			RowItem row = (RowItem) rowItem;

			title.setText(row.label);
			
			// A value longer than 20 characters shows its first 19 plus "...": a 25-character
			// value displays as 22 characters, and a value of exactly 20 is shown whole.
			if (row.value.length() > 20)
			{
				value.setText(row.value.substring(0, 19)+"...");
			}
			else
			{
				value.setText(row.value);
			}
			
			img.setImageResource(row.iconRes);
			// The icon takes the value's text colour, so it follows whichever themed row layout
			// was inflated.
			img.setColorFilter(value.getCurrentTextColor());

			return convertView;
		}
		
		public void setStats(List<StatisticItem> stats)
		{
			this.stats = stats;
			init();
		}

		public class RowItem extends DefaultListObject{
			public String label;
			public String value;
			public int iconRes; 
			
			public RowItem(Card card) {
				super(card);
				// Tapping a row shows its full value in a toast, which reveals text cut off by
				// setupChildView.
				addClickAction();
			}
			
			public final void addClickAction() {
				this.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(LinearListView parent, View view, int pos, ListObject rowItem)
					{
						RowItem row = (RowItem)rowItem;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
			    });
			}
		}
		
		public class HeaderCard extends CardHeader
		{
			public String iconUrl;
			
			public HeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view){
				if (view != null)
				{
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null)
					{
			            // A null or empty iconUrl hides the header icon; otherwise Fresco loads
			            // the URL, and failures while parsing or building the request are logged.
			            if (TextUtils.isEmpty(iconUrl)) {
			            	ico.setVisibility(View.GONE);
			            } else {
			            	try
			            	{
				            	ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build();
				            	// Passing the view's current controller lets Fresco reuse it
				            	// instead of allocating a new one.
				            	DraweeController controller = Fresco.newDraweeControllerBuilder()
					            	    .setImageRequest(request)
					            	    .setAutoPlayAnimations(false)
					            	    .setOldController(ico.getController()) // old controller
					            	    .build();
				            	
				            	ico.setController(controller);
			            	}
			            	catch (Exception ex)
			            	{
			            		ErrorLogger.log(ex);
			            	}
			            }
					}

					TextView label = (TextView) view.findViewById(R.id.card_header_title);
					if (label != null)
					{
						label.setText(mTitle);
						
						// The title colour is set in code to match the dark or light theme, the
						// same choice the row layout makes in getChildLayoutId().
						if (appContext.themeManager.isDarkTheme())
						{
							label.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else{
							label.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							
						}
					}
				}
			}
		}		
	}
	
    /**
     * Called from onPreExecute; if the view or the progress bar is absent, the resulting exception
     * is logged instead of crashing the load.
     */
    public final void showProgress() {
    	try
    	{
	    	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	    	progressBar.setVisibility(View.VISIBLE);
    	}
    	catch (Exception ex)
    	{
    		ErrorLogger.log(ex);
    	}
    }	
    
    /**
     * A view animation does not change visibility, so without setting GONE at the end the progress
     * bar would reappear once the fade finished.
     */
    public class FadeOutListener implements Animation.AnimationListener 
    {
		public ProgressBar progressBar;
		
		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}    	
    }
    
    public final void fadeOutProgress()
    {
    	try
    	{
	    	// The view may already be destroyed when a load finishes, in which case there is no
	    	// progress bar to fade.
	    	if (this.getView() != null)
	    	{
		    	ProgressBar progressBar = (ProgressBar) this.getView().findViewById(R.id.progress);	
		    	final Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				animationFadeOut.setAnimationListener(new FadeOutListener(progressBar));
				progressBar.startAnimation(animationFadeOut);    		    		
	    	}
    	}
    	catch (Exception ex)
    	{
    		ErrorLogger.log(ex);
    	}
    }       
}
