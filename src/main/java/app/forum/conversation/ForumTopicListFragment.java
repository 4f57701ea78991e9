/*
 * Shows a paged list of forum topics, with subscribed forums on top in the Subscribed mode,
 * loading each page on a background task and adding it to an ArrayAdapter. onActivityCreated reads
 * the arguments, builds the list with an optional spacer header and a loading footer, and starts
 * the first LoadTopicsTask. After that, scrolling to the end starts the next task once the
 * previous one is FINISHED. The fields page, hasMore, isLoading, loadTask and topicAdapter are
 * shared by the lifecycle callbacks, the scroll listener and the tasks, and every reload clears
 * the adapter and sets page back to -1 first. Tapping a row opens a topic through the host's
 * OnTopicSelectedListener, or opens a forum by replacing a child fragment of the parent fragment;
 * long-pressing a row offers sharing and subscription toggling.
 */
package app.forum.conversation;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.world.social.media.R;

import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;
import app.constant.AppEnums.ForumDisplayMode;
import app.constant.AppEnums.ScreenType;
import app.model.forum.Forum;
import app.core.model.forum.ForumModule;
import app.model.forum.Topic;
import app.model.forum.TopicListItem;
import app.core.service.ServiceResults;
import app.core.util.ColorUtils;
import app.core.util.DateUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment itself is registered as the search, close, scroll and swipe-refresh listener, so
 * those callbacks below run on this instance and share its fields.
 */
public class ForumTopicListFragment extends Fragment implements SearchView.OnQueryTextListener, ObservableScrollViewCallbacks, SearchView.OnCloseListener,
        SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set in onCreate from the activity's application context; almost every other method reads it,
	 * so it must be set before onActivityCreated runs.
	 */
	public ApplicationContext appContext;
	public String forumId;
	/**
	 * Read from ARG_MODULE_ID; passed to every forumManager call and forwarded in each intent this
	 * fragment starts.
	 */
	public long moduleId;
	public com.appyet.data.Module module;
	public ForumModule forumModule;
	/**
	 * Chooses which forumManager query doInBackground runs, and whether the new-topic menu item
	 * and floating button are offered.
	 */
	public ForumDisplayMode displayMode;
	public String userName;
	public String userId;
	/**
	 * Read only by the Search branch of doInBackground.
	 */
	public String searchQuery;
	/**
	 * The host activity, cast in onAttach; openTopicItem reports taps to it.
	 */
	public OnTopicSelectedListener listener;
	public SearchView searchView;
	/**
	 * Used by onRefresh to switch off the swipe indicator 1000 ms after a pull.
	 */
	public final Handler handler = new Handler();
	public MenuItem searchMenuItem = null;
	/**
	 * Stays true until a page comes back shorter than pageSize, or a StartedBy or RepliedBy load
	 * runs. It gates the scroll paging and the loading footer, and onPreExecute sets it back to
	 * true on a reload from page -1.
	 */
	public boolean hasMore = true;
	/**
	 * Set true in LoadTopicsTask.onPreExecute and false in onPostExecute; the scroll listener
	 * starts no task while it is true.
	 */
	public boolean isLoading = false;
	/**
	 * The last task that was started. Its status gates refreshes and paging. A non-null task also
	 * tells onActivityCreated that this instance has already loaded, so the kept adapter is reused
	 * instead of loading again.
	 */
	public LoadTopicsTask loadTask;
	public TopicListAdapter topicAdapter;
	public MultiSwipeRefreshLayout swipeRefreshLayout;

	public View footerView;
	public View headerView;
	public TextView emptyView;
	public ObservableListView listView;
	/**
	 * Either 0 or 1. List positions count the spacer header, but adapter positions do not, so list
	 * positions are shifted by this value: with the header, list position 3 is adapter item 2.
	 */
	public int headerCount;
	/**
	 * Index of the last page loaded, -1 before any. doInBackground asks for page + 1, and
	 * onPostExecute advances it only after a successful load, so the first request is for page 0.
	 */
	public int page = -1;
	/**
	 * Number of topics asked for per request; a page shorter than this ends the paging.
	 */
	public int pageSize = 20;
	public int loadedCount = 0;
	/**
	 * Set in onCreateOptionsMenu to whether the mode is Browse. onActivityCreated reads whatever
	 * value it holds at that time, and onCreateOptionsMenu shows or hides the button itself, so
	 * the button follows whichever of the two runs last.
	 */
	public boolean showFab = false;
	public FloatingActionButton floatingActionButton;
	/**
	 * Non-null only when the host is MainActivity; onUpOrCancelMotionEvent uses it to hide and
	 * show the toolbar.
	 */
	public MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnTopicSelectedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnTopicSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// get the arguments
			Bundle args = getArguments();
			// getLong gives 0 when the key is missing, and that 0 is then used for the module
			// lookups.
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			searchQuery = args.getString("ARG_SEARCH_QUERY");

			// Both lookups use appContext, which onCreate has already set.
			module = appContext.moduleManager.getModule(moduleId);
			forumModule = appContext.forumManager.getForumModule(moduleId);
			// When this argument is missing, displayMode is null and doInBackground matches no
			// branch. It then returns true with no topics and no forums, so onPostExecute shows
			// the empty view.
			displayMode = (ForumDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");

			// forumId is set only when the key is present, so modes other than Browse usually
			// leave it null.
			if (args.containsKey("ARG_FORUM_ID"))
				forumId = args.getString("ARG_FORUM_ID");

			View view = getView();
			emptyView = (TextView) view.findViewById(R.id.empty);
			listView = (ObservableListView) view.findViewById(R.id.list);

			headerCount = 0;

			// The spacer header is a blank view as tall as the action bar plus extra dp. Under
			// MainActivity it adds 50 + 4 = 54 dp; under ForumSearchActivity it adds 4 dp; other
			// hosts get no header and headerCount stays 0.
			if ((getActivity() instanceof ForumSearchActivity) || (getActivity() instanceof MainActivity)) {
				headerCount = 1;

				int topHeight = 0;

				if (getActivity() instanceof MainActivity) {
					topHeight += 50;
				} else {
					topHeight = 0;
				}

				headerView = new View(getActivity());
				headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimensionUtils.dpToPx(appContext, topHeight + 4)));
				headerView.setMinimumHeight(getActionBarHeight());
				headerView.setClickable(true);
				// The header is added here, before any setAdapter call below or in LoadTopicsTask.
				listView.addHeaderView(headerView);
			}

			// Routes up and down swipes to onUpOrCancelMotionEvent, which hides or shows the
			// floating button and the toolbar.
			listView.setScrollViewCallbacks(this);

			floatingActionButton = (FloatingActionButton) view.findViewById(R.id.float_action_button);
			try {
				// Color.parseColor throws on a missing or malformed theme string. The exception is
				// only logged, and the button keeps its default colors. The pressed color is the
				// same color darkened by 0.2.
				floatingActionButton.setColorNormal(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor));
				floatingActionButton.setColorPressed(ColorUtils.darken(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor), 0.2));
			} catch (Exception ex){
				ErrorLogger.log(ex);
			}

			if (showFab) {
				floatingActionButton.setVisibility(View.VISIBLE);
				floatingActionButton.show(false);
			} else {
				floatingActionButton.setVisibility(View.GONE);
				floatingActionButton.hide(false);
			}

			// Float action button
			floatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// if not login
					if (!getForumModule().isSignedIn()) {
						// go to sign in page
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
					} else {
						// go to new topic page
						Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.putExtra("ARG_FORUM_ID", getForumId());
						startActivityForResult(intent, 4);
					}
				}
			});

			// always hide at the beginning
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

			// register context menu
			registerForContextMenu(listView);

			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					// get selected item
					TopicListItem topic = (TopicListItem) av.getItemAtPosition(position);
					// the spacer header and the loading footer hold no item
					if (topic == null)
						return;

					// check if it's a forum
					if (topic.type == TopicListItem.ItemType.Forum) {
						// The click position counts the header, so it is shifted back to an
						// adapter index before lookup.
						openForumItem(position - getHeaderCount());
					} else {
						openTopicItem(position - getHeaderCount());
					}
				}
			});

			// Paging trigger: loads the next page when the last row, counting header and footer,
			// comes into view.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (hasMore())
						if ((visibleItemCount > 0) && (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) == totalItemCount))
							if (!isLoading()) {
								// Starts a page only when an earlier task exists and has FINISHED;
								// while one is running, or if none was ever made, it returns.
								if ((getLoadTask() == null) || (!(getLoadTask().getStatus() == BackgroundTask.Status.FINISHED)))
									return;
								// A fresh task asks for the page after the last one loaded.
								setLoadTask(new LoadTopicsTask());
								getLoadTask().execute();
							}
				}
			});

			// The footer is shown only while more pages are expected; onPostExecute removes it
			// when paging ends, and onPreExecute adds it back on a reload.
			if (hasMore()) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// A non-null task means this instance has loaded before and its view is being rebuilt.
			// A finished task lets the kept adapter be reattached here. An unfinished task is left
			// alone, because its onPostExecute attaches the adapter when the list has none.
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
					if (topicAdapter != null) {
						if (topicAdapter.getCount() > 0) {
							listView.setAdapter(topicAdapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(topicAdapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// No adapter was ever made, for example because the first load returned
						// nothing. A null adapter is set and the empty view is shown.
						listView.setAdapter(topicAdapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// First build of this instance: the load of page 0 starts here.
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Fades the progress bar out with fade_out_fast. ProgressFadeOutListener sets it to GONE only
	 * when the animation ends, so the bar stays visible during the fade. Nothing happens once the
	 * view is gone, for example when a task finishes after the view was destroyed.
	 */
	public final void hideProgressBar() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new ProgressFadeOutListener(progressBar));
				progressBar.startAnimation(fadeOut);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 4) && (resultCode == Activity.RESULT_FIRST_USER)) {
			if (topicAdapter != null) {
				topicAdapter.clear();
				topicAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			// With page at -1 the new task asks for page 0, and its onPreExecute restores the
			// footer if paging had ended.
			page = -1;
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				if (item.getItemId() == R.id.menu_toggle_subscribe) {
					// The list position from the menu info counts the header, so it is shifted to
					// an adapter index.
					toggleSubscribe(info.position - getHeaderCount());
					return true;
				}
				if (item.getItemId() == R.id.menu_share) {
					shareTopic(info.position - getHeaderCount());
					return true;
				}
				// The three jump items are consumed here with no action taken.
				if (item.getItemId() == R.id.menu_jump_to_original_post) {
					return true;
				}
				if (item.getItemId() == R.id.menu_jump_to_first_unread) {
					return true;
				}
				if (item.getItemId() == R.id.menu_jump_to_most_recent) {
					return true;
				}
				return super.onContextItemSelected(item);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity) mainActivity = (MainActivity) getActivity();
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			TopicListItem selectedTopicItem = topicAdapter.getItem(info.position - getHeaderCount());

			String title = selectedTopicItem.title;

			if (title != null) {
				menu.setHeaderTitle(title);
			}

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);
			MenuItem menuItem = menu.findItem(R.id.menu_toggle_subscribe);

			// if not login, hide the toggle subscribe item
			if (!forumModule.isSignedIn()) {
				menuItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_topic_option_menu, menu);
		try {
			searchMenuItem = menu.findItem(R.id.menu_search);

			if (appContext.uiSettings.getSearchBarMode() == 1) {
				searchMenuItem.setVisible(true);
			}

			if (!forumModule.isSignedIn() && !forumModule.isGuestSearchEnabled()) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);
				if (getActivity() instanceof MainActivity) {
					// The action view is set up by setupSearchView, so a submitted query reaches
					// onQueryTextSubmit.
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();
					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			}

			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			MenuItem newThreadMenuItem = menu.findItem(R.id.menu_new_thread);

			// set new thread item visibility
			newThreadMenuItem.setVisible(displayMode == ForumDisplayMode.Browse);
			showFab = displayMode == ForumDisplayMode.Browse;
			if (showFab) {
				floatingActionButton.show(false);
			} else {
				floatingActionButton.hide(false);
			}

			// set menu icon colors
			int contentColor = ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor);
			if (contentColor == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshMenuItem, com.just.agentweb.R.color.white);

				newThreadMenuItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newThreadMenuItem, com.just.agentweb.R.color.white);

				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, com.just.agentweb.R.color.white);
			} else {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshMenuItem, R.color.grey600);

				newThreadMenuItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newThreadMenuItem, R.color.grey600);

				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
			}

			MenuItem toggleSubscribeMenuItem = menu.findItem(R.id.menu_toggle_subscribe);
			// Subscribe toggling is reached only through the row context menu, so the toolbar copy
			// stays hidden.
			toggleSubscribeMenuItem.setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's layout_ attributes are not applied
		// from a container.
		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				if ((loadTask == null) || (loadTask.getStatus() == BackgroundTask.Status.FINISHED)) {

					if (displayMode == ForumDisplayMode.Subscribed) {
						appContext.forumManager.clearSubscribedTopics(moduleId);
					}

					if (topicAdapter != null) {
						topicAdapter.clear();
						topicAdapter.notifyDataSetChanged();
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}

					page = -1;
					loadTask = new LoadTopicsTask();
					loadTask.execute();
				}
				break;
			// Does the same as the floating button, but passes the forumId field directly.
			case R.id.menu_new_thread:
				// go to the new topic page
				// if not login
				if (!getForumModule().isSignedIn()) {
					// go to sign in page
					Intent intent = new Intent(appContext, ForumSignInActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					appContext.startActivity(intent);
				} else {
					// go to new topic page
					Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					intent.putExtra("ARG_FORUM_ID", forumId);
					startActivityForResult(intent, 4);
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Keeps refresh enabled each time the menu is prepared.
		menu.findItem(R.id.menu_refresh).setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String arg0) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
			searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public void onRefresh() {
		// Stop the refresh indicator after a second
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSwipeRefreshLayout().setRefreshing(false);
			}
		}, 1000);

		if ((loadTask == null) || (loadTask.getStatus() == BackgroundTask.Status.FINISHED)) {

			if (displayMode == ForumDisplayMode.Subscribed) {
				appContext.forumManager.clearSubscribedTopics(moduleId);
			}

			if (topicAdapter != null) {
				topicAdapter.clear();
				topicAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			page = -1;
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		appContext.screenTracker.setCurrentScreen(ScreenType.FeedArticleView);

		TextView textViewSearchBar = (TextView) getActivity().findViewById(R.id.app_bar_search);

		if (textViewSearchBar != null) {

			textViewSearchBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchMenuItem.expandActionView();
				}
			});

			if (appContext.uiSettings.getSearchBarMode() == 2) {
				textViewSearchBar.setVisibility(View.VISIBLE);
			} else {
				textViewSearchBar.setVisibility(View.GONE);
			}
		}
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
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (showFab) {
				if (!floatingActionButton.isHidden()) {
					floatingActionButton.hide(true);
				}
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (showFab) {
				if (floatingActionButton.isHidden()) {
					floatingActionButton.show(true);
				}
			}
		}

		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarShown()) {
					mainActivity.hideToolbar(null);
					appContext.barController.hide();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarShown()) {
					mainActivity.showToolbar(null);
					appContext.barController.show();
				}
			}
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

		int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

		int endtarget =  progressBarEndMargin + (getActionBarHeight() + DimensionUtils.dpToPx(getContext(), 50.0F));
		swipeRefreshLayout.setProgressViewOffset(false, progressBarStartMargin + (getActionBarHeight() + DimensionUtils.dpToPx(getContext(), 50.0F)), endtarget);
		swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

		if (appContext.themeManager.isDarkTheme()) {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}

	/**
	 * Reads actionBarSize from the activity's theme in pixels and returns -1 when it cannot be
	 * resolved. The spacer header and the refresh offsets are sized from it.
	 */
	public int getActionBarHeight() {
		int actionBarHeight;
		TypedValue tv = new TypedValue();
		TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, new int[]{com.just.agentweb.R.attr.actionBarSize});
		actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
		typedArray.recycle();
		return actionBarHeight;
	}

	/**
	 * Holds two kinds of row: forum rows and topic rows. getItemViewType returns the item type's
	 * ordinal, and ListView requires that value to stay below getViewTypeCount, which is 2.
	 * Because of this, a recycled convertView always belongs to the same kind of row, and its tag
	 * can be read as the matching holder layout.
	 */
	public class TopicListAdapter extends ArrayAdapter<TopicListItem> {

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Reads through the fragment's topicAdapter field, which already holds this adapter
			// when the list asks for views, because setTopicAdapter runs before setAdapter.
			TopicListItem topic = getTopicAdapter().getItem(position);
			return topic.type.ordinal();
		}

		public ApplicationContext appContext;
		public LayoutInflater inflater;
		public int itemLayout;

		/**
		 * Topic rows inflate itemLayout, the dark or light card chosen by the caller; forum rows
		 * pick their own layout by theme inside getView.
		 */
		public TopicListAdapter(Context context, int resource, List<TopicListItem> objects, int itemLayout) {
			super(context, resource, objects);
			appContext = (ApplicationContext) context.getApplicationContext();
			this.itemLayout = itemLayout;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// check type
			if (getItemViewType(position) == TopicListItem.ItemType.Forum.ordinal()) {
				try {
					ItemViewHolder viewHolder = null;

					if (convertView == null) {

						// Theme
						if (appContext.themeManager.isDarkTheme()) {
							convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}

						viewHolder = new ItemViewHolder();
						viewHolder.forumIcon = (ImageView) convertView.findViewById(com.just.agentweb.R.id.icon);
						viewHolder.forumNameView = (TextView) convertView.findViewById(com.just.agentweb.R.id.title);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ItemViewHolder) convertView.getTag();
					}

					TopicListItem item = getTopicAdapter().getItem(position);

					viewHolder.forumNameView.setText(item.forumName);

					// Theme
					if (appContext.themeManager.isDarkTheme()) {
						// A forum that supports read state, viewed by a signed-in user, with no
						// new post is drawn in the dimmer footer color; every other case uses the
						// title color.
						if (getForumModule().supportsReadState() && getForumModule().isSignedIn() && !item.hasNewPost) {
							viewHolder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							viewHolder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							viewHolder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							viewHolder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (getForumModule().supportsReadState() && getForumModule().isSignedIn() && !item.hasNewPost) {
							viewHolder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							viewHolder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							viewHolder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							viewHolder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else {
				try {
					ItemViewHolder viewHolder = null;

					if (convertView == null) {
						// Topic card: every child that getView updates is looked up once and kept
						// in the holder.
						convertView = inflater.inflate(itemLayout, null, false);

						viewHolder = new ItemViewHolder();
						viewHolder.titleView = (TextView) convertView.findViewById(R.id.topictitle);
						viewHolder.replyNumView = (TextView) convertView.findViewById(R.id.reply_num);
						viewHolder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
						viewHolder.replyBreaker = (ImageView) convertView.findViewById(R.id.breaker);

						viewHolder.likeNumView = (TextView) convertView.findViewById(R.id.like_num);
						viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
						viewHolder.likeBreaker = (ImageView) convertView.findViewById(R.id.breaker3);

						viewHolder.viewNumView = (TextView) convertView.findViewById(R.id.view_num);
						viewHolder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
						viewHolder.viewBreaker = (ImageView) convertView.findViewById(R.id.breaker2);

						viewHolder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);
						viewHolder.authorView = (TextView) convertView.findViewById(R.id.topicauthor);

						viewHolder.shortContentView = (TextView) convertView.findViewById(R.id.shortcontent);
						viewHolder.timeView = (TextView) convertView.findViewById(R.id.topictime);
						viewHolder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);

						viewHolder.stickyIcon = (ImageView) convertView.findViewById(R.id.topic_sticky);
						viewHolder.announcementIcon = (ImageView) convertView.findViewById(R.id.topic_ann);
						viewHolder.closedIcon = (ImageView) convertView.findViewById(R.id.close);

						viewHolder.forumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
						viewHolder.forumTitleView = (TextView) convertView.findViewById(R.id.forumtitle);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ItemViewHolder) convertView.getTag();
					}

					TopicListItem item = getTopicAdapter().getItem(position);

					// Theme
					if (appContext.themeManager.isDarkTheme()) {
						// Same read-state rule as forum rows: a read topic is dimmed to the footer
						// color.
						if (getForumModule().supportsReadState() && getForumModule().isSignedIn() && !item.hasNewPost) {
							viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (getForumModule().supportsReadState() && getForumModule().isSignedIn() && !item.hasNewPost) {
							viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

					// The strike-through flag is set or cleared on every bind, because a recycled
					// row may still carry the flag from a deleted topic it showed before.
					if (item.isDeleted) {
						viewHolder.titleView.setPaintFlags(viewHolder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						viewHolder.titleView.setPaintFlags(viewHolder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					}

					// load title
					viewHolder.titleView.setText(item.title);

					// Theme
					if (appContext.themeManager.isDarkTheme()) {
						viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHolder.replyNumView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHolder.viewNumView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHolder.likeNumView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHolder.replyNumView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHolder.likeNumView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHolder.viewNumView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}

					// load author
					String author = item.authorName;

					// The author falls back from authorName to authorDisplayName to
					// authorUserName. If all are null, empty text is set so a recycled row does
					// not keep an old name.
					if (author == null) {
						author = item.authorDisplayName;
					}

					if (author == null) {
						author = item.authorUserName;
					}

					if (author == null) {
						viewHolder.authorView.setText("");
					} else {
						viewHolder.authorView.setText(author);
					}

					// load view num
					int viewNum = item.viewCount;

					// Zero or negative counts hide both the number and its icon; the like count
					// also hides its separator.
					if (viewNum > 0) {
						viewHolder.viewNumView.setText(String.valueOf(viewNum));
						viewHolder.viewNumView.setVisibility(View.VISIBLE);
						viewHolder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.viewNumView.setVisibility(View.GONE);
						viewHolder.viewIcon.setVisibility(View.GONE);
					}

					// load reply num
					int replyNum = item.replyCount;

					if (replyNum > 0) {
						viewHolder.replyNumView.setText(String.valueOf(replyNum));
						viewHolder.replyNumView.setVisibility(View.VISIBLE);
						viewHolder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.replyNumView.setVisibility(View.GONE);
						viewHolder.replyIcon.setVisibility(View.GONE);
					}

					// load like num
					int likeNum = item.likeCount;
					if (likeNum > 0) {
						viewHolder.likeNumView.setText(String.valueOf(likeNum));
						viewHolder.likeNumView.setVisibility(View.VISIBLE);
						viewHolder.likeIcon.setVisibility(View.VISIBLE);
						viewHolder.likeBreaker.setVisibility(View.VISIBLE);
					} else {
						viewHolder.likeNumView.setVisibility(View.GONE);
						viewHolder.likeIcon.setVisibility(View.GONE);
						viewHolder.likeBreaker.setVisibility(View.GONE);
					}

					// load time
					Date date = item.lastReplyTime;
					if (date == null) {
						date = item.postTime;
					}

					if (date != null) {
						viewHolder.timeView.setVisibility(View.VISIBLE);
						if (DateUtils.isSameDay(date, new Date())) {
							viewHolder.timeView.setText(DateUtils.formatTime(appContext, date, TimeZone.getDefault()));
						} else {
							viewHolder.timeView.setText(DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
						}
					} else {
						// With no date the time view stays VISIBLE but empty, so the separator
						// count below still includes it.
						viewHolder.timeView.setVisibility(View.VISIBLE);
						viewHolder.timeView.setText("");
					}

					// load body
					String body = item.shortContent;

					if (body != null && body.length() > 0) {
						viewHolder.shortContentView.setText(item.shortContent);
						viewHolder.shortContentView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.shortContentView.setVisibility(View.GONE);
					}

					// load user icon
					String iconUrl = item.iconUrl;
					// A non-empty icon URL is loaded into the drawee view; otherwise a default
					// avatar that matches the theme is shown.
					if ((iconUrl != null) && (iconUrl.length() > 0)) {
						Uri uri = Uri.parse(item.iconUrl);
						viewHolder.userIcon.setImageURI(uri);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							viewHolder.userIcon.setImageResource(R.drawable.default_avatar_dark);
						} else {
							viewHolder.userIcon.setImageResource(R.drawable.default_avatar_light);
						}
					}

					// load close tag
					if (item.isClosed) {
						viewHolder.closedIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.closedIcon.setVisibility(View.GONE);
					}

					// load sticky tag
					if (item.isSticky) {
						viewHolder.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.stickyIcon.setVisibility(View.GONE);
					}

					// load annoucement tag
					if (item.isAnnouncement) {
						viewHolder.announcementIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.announcementIcon.setVisibility(View.GONE);
					}

					// Separators sit between the visible reply, view and time fields. All three
					// visible shows both separators. Reply plus view without time shows only
					// replyBreaker, and any other pair shows only viewBreaker. For example, 5
					// replies, 0 views and a time give a count of 2, so only viewBreaker shows.
					// Counts of 0 or 1 keep both hidden after the reset.
					int displayItemCount = 0;

					viewHolder.replyBreaker.setVisibility(View.GONE);
					viewHolder.viewBreaker.setVisibility(View.GONE);

					if (viewHolder.replyNumView.getVisibility() == View.VISIBLE) {
						displayItemCount++;
					}
					if (viewHolder.viewNumView.getVisibility() == View.VISIBLE) {
						displayItemCount++;
					}
					if (viewHolder.timeView.getVisibility() == View.VISIBLE) {
						displayItemCount++;
					}

					if (displayItemCount == 3) {
						viewHolder.replyBreaker.setVisibility(View.VISIBLE);
						viewHolder.viewBreaker.setVisibility(View.VISIBLE);
					} else if (displayItemCount == 2) {
						if ((viewHolder.replyNumView.getVisibility() == View.VISIBLE) && (viewHolder.viewNumView.getVisibility() == View.VISIBLE) && (viewHolder.timeView.getVisibility() == View.GONE)) {
							viewHolder.replyBreaker.setVisibility(View.VISIBLE);
							viewHolder.viewBreaker.setVisibility(View.GONE);
						} else {
							viewHolder.replyBreaker.setVisibility(View.GONE);
							viewHolder.viewBreaker.setVisibility(View.VISIBLE);
						}
					}

					// load subscription icon
					if (item.isSubscribed) {
						viewHolder.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.subscribeIcon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
			return convertView;
		}
	}

	/**
	 * Child views cached on each row through setTag. Forum rows fill only forumIcon and
	 * forumNameView; topic rows fill the topic fields.
	 */
	public class ItemViewHolder {
		public TextView titleView;
		public TextView authorView;
		public TextView replyNumView;
		public ImageView replyIcon;
		public ImageView replyBreaker;
		public TextView likeNumView;
		public ImageView likeIcon;
		public ImageView likeBreaker;
		public TextView viewNumView;
		public ImageView viewIcon;
		public ImageView viewBreaker;
		public ImageView subscribeIcon;
		public SimpleDraweeView userIcon;
		public TextView shortContentView;
		public TextView timeView;
		public ImageView stickyIcon;
		public ImageView announcementIcon;
		public ImageView closedIcon;
		public RelativeLayout forumTitleLayout;
		public TextView forumTitleView;
		public TextView forumNameView;
		public ImageView forumIcon;
	}

	/**
	 * Implemented by the host activity and called with the module, forum and topic ids when a
	 * topic row is tapped.
	 */
	public interface OnTopicSelectedListener {
		public void onTopicSelected(Long moduleId, String forumId, String topicId);
	}

	/**
	 * Fetches one page for the current mode in the background and turns it into rows on the UI
	 * thread. The result fields carry data from doInBackground to onPostExecute. success and
	 * errorMessage change only for StartedBy and RepliedBy results.
	 */
	public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
		public boolean success = true;
		public String errorMessage;
		public List<Topic> topics;
		public List<Topic> stickyTopics;
		public List<Topic> announcementTopics;
		public List<Forum> forums;

		@Override
		public void onPreExecute() {
			// Show loading
			setLoading(true);
			// A reload from page 0 may page on again, as the first load does.
			if ((getPage() == -1) && !hasMore()) {
				setHasMore(true);
				getListView().addFooterView(getFooterView());
			}
			if ((topicAdapter == null) || (topicAdapter.getCount() == 0))
				showProgressBar();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// get the next page
				int nextPage = getPage() + 1;

				if (getForumModule().config == null)
					appContext.forumManager.loadConfig(moduleId);

				if (getForumModule().user == null) {

					if (!appContext.forumManager.isSignedIn()) {
						String username = appContext.preferences.getForumUserName(getForumModule());
						String password = appContext.preferences.getForumPassword(getForumModule());
						appContext.forumManager.signIn(username, password);
					}

					appContext.forumManager.loadUser(moduleId);
				}

				if (getDisplayMode() == ForumDisplayMode.Browse) {
					// The first Browse page also fetches topic lists of type TOP and ANN with the
					// same page size; onPostExecute merges them into the front of the page.
					if (nextPage == 0) {
						stickyTopics = appContext.forumManager.getTopics(moduleId, getForumId(), nextPage, getPageSize(), "TOP");
						announcementTopics = appContext.forumManager.getTopics(moduleId, getForumId(), nextPage, getPageSize(), "ANN");
					}
					topics = appContext.forumManager.getTopics(moduleId, getForumId(), nextPage, getPageSize(), "");
				} else if (getDisplayMode() == ForumDisplayMode.Subscribed) {
					topics = appContext.forumManager.getSubscribedTopics(moduleId, nextPage, getPageSize());
					// The first Subscribed page also refreshes and fetches the subscribed forums,
					// which are listed as forum rows above the topics.
					if (nextPage == 0) {
						appContext.forumManager.refreshSubscribedForums(moduleId);
						forums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (getDisplayMode() == ForumDisplayMode.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId, nextPage, getPageSize(), getUserName(), getUserId());
				} else if (getDisplayMode() == ForumDisplayMode.Unread) {
					topics = appContext.forumManager.getUnreadTopics(moduleId, nextPage, getPageSize());
				} else if (getDisplayMode() == ForumDisplayMode.Timeline) {
					topics = appContext.forumManager.getTimelineTopics(moduleId, nextPage, getPageSize());
				} else if (getDisplayMode() == ForumDisplayMode.StartedBy) {
					// StartedBy and RepliedBy fetch everything in one unpaged call and set hasMore
					// to false, so the footer goes and scroll paging stops after this load. The
					// service result's success and message feed the error path in onPostExecute.
					ServiceResults.ServiceResult<List<Topic>> result = appContext.forumManager.getTopicsStartedBy(moduleId, getUserName(), getUserId());
					if (result != null) {
						topics = result.data;
						success = result.success;
						errorMessage = result.message;
					}
					setHasMore(false);
				} else if (getDisplayMode() == ForumDisplayMode.RepliedBy) {
					ServiceResults.ServiceResult<List<Topic>> result = appContext.forumManager.getTopicsRepliedBy(moduleId, getUserName(), getUserId());
					if (result != null) {
						topics = result.data;
						success = result.success;
						errorMessage = result.message;
					}
					setHasMore(false);
				} else if (getDisplayMode() == ForumDisplayMode.Search) {
					topics = appContext.forumManager.searchTopics(moduleId, nextPage, getPageSize(), getSearchQuery());
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// the load is over, whatever its outcome, so scrolling may load again
			setLoading(false);
			try {
				// If the fragment is no longer attached, no view is touched.
				if (!isAdded()) return;
				// On a service failure, the server message is shown if there is one, the existing
				// rows stay if any, and page is not advanced, so the next load asks for the same
				// page.
				if (!success) {
					if (!TextUtils.isEmpty(errorMessage))
						Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();

					if ((getTopicAdapter() != null) && (getTopicAdapter().getCount() > 0)) {
						getEmptyView().setVisibility(View.GONE);
						getListView().setVisibility(View.VISIBLE);
					} else {
						getEmptyView().setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
					}

					hideProgressBar();

					return;
				}
				// the result is true if the topics were loaded
				if ((result != null) && result) {
					// With nothing returned, the empty view is shown and page is not advanced.
					if ((topics == null) && (forums == null)) {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
						hideProgressBar();
						return;
					}

					// Advances page, for example from -1 to 0, before the first-page checks read
					// it.
					incrementPage();

					if (getPage() == 0) {
						// Each non-deleted sticky and then each announcement is inserted at index
						// 0, so later inserts end up above earlier ones. Stickies [A, B],
						// announcements [C] and topics [T] become [C, B, A, T].
						if ((stickyTopics != null) && (stickyTopics.size() > 0)) {
							for (Topic item : stickyTopics) {
								if (item.isDeleted)
									continue;
								item.isSticky = true;
								topics.add(0, item);
							}
						}
						if ((announcementTopics != null) && (announcementTopics.size() > 0)) {
							for (Topic item : announcementTopics) {
								if (item.isDeleted)
									continue;
								item.isAnnouncement = true;
								topics.add(0, item);
							}
						}
					}

					List<TopicListItem> items = new ArrayList<TopicListItem>();

					// Forum rows, which come only from a first Subscribed page, are placed before
					// the topic rows.
					if ((forums != null) && (forums.size() > 0)) {
						for (Forum forum : forums) {
							TopicListItem item = new TopicListItem();
							item.type = TopicListItem.ItemType.Forum;
							item.forumId = forum.id;
							item.forumName = forum.name;
							item.forumDescription = forum.description;
							item.hasNewPost = forum.hasNewPost;
							item.forumLogoUrl = forum.logoUrl;
							items.add(item);
						}
					}

					// Each topic is copied into a new row with type Topic; the adapter holds these
					// rows, not the Topic objects.
					for (Topic topic : topics) {
						TopicListItem item = new TopicListItem();
						item.type = TopicListItem.ItemType.Topic;
						item.forumId = topic.forumId;
						item.topicId = topic.id;
						item.title = topic.title;
						item.isSticky = topic.isSticky;
						item.isAnnouncement = topic.isAnnouncement;
						item.isClosed = topic.isClosed;
						item.isDeleted = topic.isDeleted;
						item.replyCount = topic.replyCount;
						item.hasNewPost = topic.hasNewPost;
						item.viewCount = topic.viewCount;
						item.authorName = topic.authorName;
						item.authorDisplayName = topic.authorDisplayName;
						item.authorUserName = topic.authorUserName;
						item.likeCount = topic.likeCount;
						item.lastReplyTime = topic.lastReplyTime;
						item.postTime = topic.postTime;
						item.shortContent = topic.shortContent;
						item.iconUrl = topic.iconUrl;
						item.isSubscribed = topic.isSubscribed;
						item.canSubscribe = topic.canSubscribe;
						item.canClose = topic.canClose;
						item.canDelete = topic.canDelete;
						item.canStick = topic.canStick;
						item.canMove = topic.canMove;
						item.canApprove = topic.canApprove;
						item.isApproved = topic.isApproved;
						item.prefix = topic.prefix;
						items.add(item);
					}

					// The first successful load creates the adapter with the themed card layout
					// and attaches it. Later loads append with addAll, and reattach the adapter if
					// the list has none, for example after the view was rebuilt during the load.
					if (getTopicAdapter() == null) {
						if (appContext.themeManager.isDarkTheme()) {
							setTopicAdapter(new TopicListAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_dark));
						} else {
							setTopicAdapter(new TopicListAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_light));
						}
						getListView().setAdapter(getTopicAdapter());
					} else {
						getTopicAdapter().addAll(items);
						if (getListView().getAdapter() == null)
							getListView().setAdapter(getTopicAdapter());
					}

					// A short page ends the paging: asking for 20 and getting 13 sets hasMore to
					// false and removes the footer. On the first Browse page the size includes the
					// merged stickies and announcements, so 15 topics plus 5 stickies count as 20
					// and paging continues.
					if (topics.size() < getPageSize())
						setHasMore(false);

					if (!hasMore())
						getListView().removeFooterView(getFooterView());

					if ((getTopicAdapter() == null) || (getTopicAdapter().getCount() == 0)) {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
					} else {
						getListView().setVisibility(View.VISIBLE);
						getEmptyView().setVisibility(View.GONE);
					}

					// After the first page, the list is positioned at the first row below the
					// header.
					if (getPage() == 0) {
						getListView().setSelectionAfterHeaderView();
					}

					hideProgressBar();
				} else {
					// doInBackground threw: a generic error is shown and page stays unchanged.
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
					// earlier pages stay listed
					if ((getTopicAdapter() == null) || (getTopicAdapter().getCount() == 0)) {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
					}
					hideProgressBar();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Sets the progress bar to GONE when the fade-out ends, so it disappears only after the
	 * animation.
	 */
	public class ProgressFadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressFadeOutListener(ProgressBar progressBar) {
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

	/**
	 * Toggles one topic's subscription on the server. The row's flag is flipped before the call
	 * and flipped back in onPostExecute if the call fails. position is an adapter index, not a
	 * list position.
	 */
	public class SubscribeToggleTask extends BackgroundTask<Void, Void, ServiceResults.ServiceResult> {

		public int position;
		public TopicListItem topic;

		public SubscribeToggleTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
			try {
				// get selected item
				topic = getTopicAdapter().getItem(position);
				if ((topic == null) || (topic.type != TopicListItem.ItemType.Topic)) {
					cancel(false);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public ServiceResults.ServiceResult doInBackground(Void... params) {
			try {
				// The flag is flipped first to match the icon that toggleSubscribe has already
				// changed; the call sent is the opposite of the old state.
				if (topic.isSubscribed) {
					topic.isSubscribed = false;
					return appContext.forumManager.unsubscribeTopic(moduleId, topic.topicId);
				} else {
					topic.isSubscribed = true;
					return appContext.forumManager.subscribeTopic(moduleId, topic.topicId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ServiceResults.ServiceResult result) {
			// Hides the progress bar. A null or unsuccessful result flips the flag back and
			// redraws, so getView resets the subscribe icon from the flag, then shows the server
			// message or a generic error.
			hideProgressBar();
			if ((result == null) || (!result.success)) {
				// the server kept the old state: flip the flag back and redraw the row's icon
				topic.isSubscribed = !topic.isSubscribed;
				getTopicAdapter().notifyDataSetChanged();
				if ((result != null) && !TextUtils.isEmpty(result.message))
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
			}
		}
	}

	public ForumDisplayMode getDisplayMode() {
		return displayMode;
	}

	public int getPageSize() {
		return pageSize;
	}

	private String getUserName() {
		return userName;
	}

	private String getUserId() {
		return userId;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	private TextView getEmptyView() {
		return emptyView;
	}

	private int getHeaderCount() {
		return headerCount;
	}

	private ObservableListView getListView() {
		return listView;
	}

	private View getFooterView() {
		return footerView;
	}

	/**
	 * Opens the forum row at the given adapter index, passing "-1" as the parent forum id.
	 */
	public final void openForumItem(int position) {
		try {
			TopicListItem forum = topicAdapter.getItem(position);
			// open the forum
			openForumBrowser(moduleId, forum.forumId, "-1");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Ignores missing rows and rows that are not topics. For a topic row, it stores the row in
	 * appContext.forumState.selectedItem before calling the listener with its ids.
	 */
	public final void openTopicItem(int position) {
		try {
			// get selected item
			TopicListItem item = topicAdapter.getItem(position);

			if (item == null || item.type != TopicListItem.ItemType.Topic) {
				return;
			} else {
				appContext.forumState.selectedItem = item;
				listener.onTopicSelected(moduleId, item.forumId, item.topicId);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}


	private boolean hasMore() {
		return hasMore;
	}

	private void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	private boolean isLoading() {
		return isLoading;
	}

	private void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	private LoadTopicsTask getLoadTask() {
		return loadTask;
	}

	private void setLoadTask(LoadTopicsTask loadTask) {
		this.loadTask = loadTask;
	}

	private MultiSwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	private ForumModule getForumModule() {
		return forumModule;
	}

	private String getForumId() {
		return forumId;
	}

	// open the forum browser
	public void openForumBrowser(Long moduleId, String forumId, String parentForumId) {
		try {

			ForumModule forumModule = appContext.forumManager.getForumModule(moduleId);

			Forum clickedForum = appContext.forumManager.getForum(moduleId, forumId);

			if (clickedForum == null) {
				return;
			}

			// check whether any forum has the clicked forum as its parent
			boolean hasSubForums = false;

			if (!clickedForum.isCategory) {
				// Stops at the first forum whose parentId equals the tapped forum's id; a single
				// child is enough to send it to the browse list.
				for (Forum forum : forumModule.forums) {
					if (forum.parentId.equals(forumId)) {
						hasSubForums = true;
						break;
					}
				}
			}

			// A forum without sub forums goes to the topic list, otherwise to the browse list
			if ((!clickedForum.isCategory && !hasSubForums) || (parentForumId == forumId)) {
				Fragment newFragment = new ForumTopicListFragment();
				Bundle args = new Bundle();
				args.putString("ARG_FORUM_ID", forumId);
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
				newFragment.setArguments(args);

				// Replace the current content by the topic list fragment
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_topic_root_frame, newFragment, "ForumTopicFragment");
				transaction.addToBackStack("ForumTopicFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commitAllowingStateLoss();
			} else {
				ForumBrowseFragment newDetailFragment = new ForumBrowseFragment();
				Bundle arguments = new Bundle();
				// The browse fragment takes its ids under the keys ForumId and ModuleId, not the
				// ARG_ keys this fragment reads.
				arguments.putString("ForumId", forumId);
				arguments.putLong("ModuleId", moduleId);
				newDetailFragment.setArguments(arguments);

				// Replace the current content by the forum browse detail fragment
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_browse_root_frame, newDetailFragment, "ForumBrowseFragment");
				transaction.addToBackStack("ForumBrowseFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	private TopicListAdapter getTopicAdapter() {
		return topicAdapter;
	}
	private void setTopicAdapter(TopicListAdapter topicAdapter) {
		this.topicAdapter = topicAdapter;
	}
	private int getPage() {
		return page;
	}
	/**
	 * Post-increment returns the old value; callers ignore it and read getPage afterwards.
	 */
	private int incrementPage() {
		return page++;
	}
	/**
	 * Shows the bar at once, without animation. If there is no view, the exception is logged.
	 */
	public final void showProgressBar() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Configures the toolbar SearchView and makes this fragment its query and close listener, so
	 * submissions go to onQueryTextSubmit.
	 */
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));

			// Get the search manager
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);

			if (searchManager != null) {
				// Searchable metadata is taken from the current activity's component.
				SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());

				// Assumes current activity is the searchable activity
				searchView.setSearchableInfo(searchableInfo);
			}

			// set listener to the SearchView
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Shares a topic row through a chooser as plain text: the title as the subject, and the title,
	 * a blank line and the topic URL from ServiceResults.getTopicUrl as the body. Non-topic rows
	 * are ignored, and both Exceptions and Errors are logged.
	 */
	public final void shareTopic(int position) {
		try {
			// get selected item
			TopicListItem item = topicAdapter.getItem(position);

			if (item == null) {
				return;
			}

			if (item.type != TopicListItem.ItemType.Topic) {
				return;
			}

			String url = ServiceResults.getTopicUrl(forumModule, item.topicId, item.title, item.forumId, item.isAnnouncement);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			intent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + url);
			intent.setType("text/plain");
			this.startActivity(Intent.createChooser(intent, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (Error ex) {
			ErrorLogger.log(ex);
		}
	}

	/* toggle the topic subscription */
	public final void toggleSubscribe(int position) {
		try {
			// update UI
			TopicListItem selectedTopicItem = getTopicAdapter().getItem(position);
			if (selectedTopicItem.isSubscribed) {
				ImageView toggleSubscribeIcon = (ImageView) getItemView(position + getHeaderCount()).findViewById(R.id.subscribe_icon);
				toggleSubscribeIcon.setVisibility(View.GONE);
			} else {
				ImageView toggleSubscribeIcon = (ImageView) getItemView(position + getHeaderCount()).findViewById(R.id.subscribe_icon);
				toggleSubscribeIcon.setVisibility(View.VISIBLE);
			}

			// start the toggle subscribe task
			SubscribeToggleTask task = new SubscribeToggleTask(position);
			task.execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (Error ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Only visible rows have child views, at index position minus the first visible position: with
	 * first visible 10, position 12 is child 2. Rows outside the visible range give null.
	 */
	public final View getItemView(int position) {
		try {
			if ((position >= listView.getFirstVisiblePosition()) && (position <= listView.getLastVisiblePosition())) {
				return listView.getChildAt(position - listView.getFirstVisiblePosition());
			} else {
				return null;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}
}
