/*
 * Hosts a forum module's sections, each chosen by a tab whose position indexes the two section
 * arrays. onCreate styles the toolbar and tabs from the theme's action bar color and calls
 * reloadModule, which rebuilds the tabs and calls showSection once to swap the section fragment
 * into section_container. Back goes first to the registered ForumBrowseCallback, then to a
 * topic-list section's child back stack, and only then to the default handling. A successful
 * sign-in or sign-up result reloads the module on the selected tab.
 */
package com.appyet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.forum.ForumScreenActivity;
import com.appyet.context.ApplicationContext;
import com.google.android.material.tabs.TabLayout;
import com.world.social.media.R;

import app.constant.AppEnums.ForumDisplayMode;
import app.core.callback.ForumBrowseCallback;
import app.core.helper.ThemeUtils;
import app.core.util.ColorUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;
import app.forum.conversation.ForumAccountFragment;
import app.forum.conversation.ForumBrowseHostFragment;
import app.forum.conversation.ForumTopicListFragment;

/**
 * The forum module's sections (Forums, four topic lists, Account) under a toolbar and a tab bar;
 * one section is shown at a time.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicListFragment.OnTopicSelectedListener {
	/**
	 * Tab titles in tab order; SECTION_MODES must keep the same length and order.
	 */
	public static final int[] SECTION_TITLES = {R.string.shell_section_forums, R.string.shell_section_subscribed,
			R.string.shell_section_unread, R.string.shell_section_timeline, R.string.shell_section_participated, R.string.account};
	/**
	 * Display mode per tab; the null at 0 is the Forums section, which showSection checks first,
	 * so any other null is the Account section.
	 */
	public static final ForumDisplayMode[] SECTION_MODES = {null, ForumDisplayMode.Subscribed, ForumDisplayMode.Unread,
			ForumDisplayMode.Timeline, ForumDisplayMode.Participated, null};

	public ApplicationContext appContext;
	public Toolbar toolbar;
	public TabLayout tabLayout;
	public View sectionContainer;
	/**
	 * Back handler of the Forums section, set through setCallback and dropped on every section
	 * change.
	 */
	public ForumBrowseCallback callback;
	/**
	 * Module shown at start; reloadModule replaces it.
	 */
	public long moduleId = 1;
	/**
	 * True while reloadModule rebuilds the tabs, so selecting a tab then does not also show a
	 * section.
	 */
	public boolean buildingTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// After setSupportActionBar, so applyTheme finds a bar to paint.
		ThemeUtils.applyTheme(this);

		String barColor = appContext.themeManager.getTheme().ActionBarBgColor;
		// The tabs share the action bar's color, with white or black text as ColorUtils picks.
		int textColor = ColorUtils.getContrastColor(barColor);
		tabLayout = (TabLayout) findViewById(R.id.section_tabs);
		tabLayout.setBackgroundColor(Color.parseColor(barColor));
		tabLayout.setTabTextColors(textColor, textColor);
		tabLayout.setSelectedTabIndicatorColor(textColor);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (!buildingTabs) showSection(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The tab bar is handed to barController, whose show() showSection and ForumBrowseFragment
		// call.
		appContext.barController.bar = tabLayout;
		sectionContainer = findViewById(R.id.section_container);

		reloadModule(false, true, moduleId);
	}

	public void setCallback(ForumBrowseCallback callback) {
		this.callback = callback;
	}

	/** Builds the module's sections again and shows the first one, or the one selected before. */
	public void reloadModule(boolean refresh, boolean selectFirst, long moduleId) {
		try {
			this.moduleId = moduleId;
			// A refresh drops the cached subscribed topics so the Subscribed section fetches
			// again.
			if (refresh) appContext.forumManager.clearSubscribedTopics(moduleId);
			// With no tab selected getSelectedTabPosition returns -1, and the max turns that into
			// 0.
			int position = selectFirst ? 0 : Math.max(tabLayout.getSelectedTabPosition(), 0);
			buildingTabs = true;
			tabLayout.removeAllTabs();
			for (int title : SECTION_TITLES) {
				tabLayout.addTab(tabLayout.newTab().setText(title), false);
			}
			// Tabs are added unselected and one is selected here while buildingTabs silences the
			// listener, so the section is shown exactly once, below.
			tabLayout.getTabAt(position).select();
			buildingTabs = false;
			showSection(position);
		} catch (Exception ex) {
			// Reset so later tab taps are not ignored.
			buildingTabs = false;
			ErrorLogger.log(ex);
		}
	}

	public void showSection(int position) {
		Fragment fragment;
		Bundle args = new Bundle();
		// Position 0 gives the Forums host, 5 the Account section, and 1 to 4 a topic list:
		// position 2 opens a TopicListHostFragment in Unread mode.
		if (position == 0) {
			fragment = new ForumBrowseHostFragment();
			args.putLong("ModuleId", moduleId);
		} else if (SECTION_MODES[position] == null) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
		} else {
			fragment = new TopicListHostFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
			args.putSerializable("ARG_DISPLAY_MODE", SECTION_MODES[position]);
		}
		fragment.setArguments(args);
		// The old section's Back handler must not outlive its section.
		callback = null;
		// Topic lists and browse lists keep clear of the bars themselves; the account cards do not.
		sectionContainer.setPadding(0, fragment instanceof ForumAccountFragment ? getTopBarsHeight() : 0, 0, 0);
		findViewById(R.id.app_bar_search).setVisibility(View.GONE);
		showToolbar(null);
		appContext.barController.show();
		// The old section goes first: the fragments look their views up in the whole activity.
		Fragment old = getSupportFragmentManager().findFragmentById(R.id.section_container);
		if (old != null) getSupportFragmentManager().beginTransaction().remove(old).commitNowAllowingStateLoss();
		// State-loss commits let this run after the state is saved, as from onActivityResult,
		// without throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.section_container, fragment).commitAllowingStateLoss();
	}

	/** Height of the toolbar plus the section tab bar that overlay the content. */
	public int getTopBarsHeight() {
		TypedValue value = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarSize, value, true);
		// The 50 dp added is the tab bar's share: a 112 px action bar at density 2.0 gives 112 +
		// 100 = 212 px.
		return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics()) + DimensionUtils.dpToPx(this, 50);
	}

	public boolean isToolbarShown() {
		return toolbar.getVisibility() == View.VISIBLE;
	}

	/**
	 * onDone runs right after the change, on the calling thread, with no animation.
	 */
	public void hideToolbar(Runnable onDone) {
		toolbar.setVisibility(View.GONE);
		if (onDone != null) onDone.run();
	}

	public void showToolbar(Runnable onDone) {
		toolbar.setVisibility(View.VISIBLE);
		if (onDone != null) onDone.run();
	}

	@Override
	public void onBackPressed() {
		// The Forums section's handler gets the first try.
		if (callback != null && callback.onBackPressed()) return;
		Fragment section = getSupportFragmentManager().findFragmentById(R.id.section_container);
		// A topic-list section pops the browse or topic lists opened over its list before the
		// activity itself handles Back.
		if (section instanceof TopicListHostFragment) {
			FragmentManager childManager = section.getChildFragmentManager();
			if (childManager.getBackStackEntryCount() > 0) {
				childManager.popBackStack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: sign in, 7: sign up, started by the Account section
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			// Rebuilds the sections on the current tab with a fresh subscribed-topics cache.
			reloadModule(true, false, moduleId);
		}
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		ForumScreenActivity.openTopic(this, moduleId, forumId, topicId);
	}

	/**
	 * A topic-list section: the list lives in forum_topic_root_frame, and forum browse lists that
	 * it opens cover it in forum_browse_root_frame.
	 */
	public static class TopicListHostFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.forum_section_root, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// After recreation the child manager may already hold the restored list, so a new one
			// is added only when the frame is empty.
			if (getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame) == null) {
				Fragment list = new ForumTopicListFragment();
				// The list gets a copy of this section's arguments: module id and display mode.
				list.setArguments(new Bundle(getArguments()));
				getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, list, "ForumTopicFragment").commit();
			}
		}
	}
}
