/*
 * Drives three user paths through MainActivity against the local ForumServer: composing a topic,
 * submitting searches, and scroll gestures that hide and restore the bars. openForum clicks forum
 * names in turn on the browse list and returns the topic list once it has finished loading.
 * submitSearch expands a toolbar's search item, submits a query and checks the intent this starts.
 * drag feeds a list a full touch gesture and then idles the looper. Intents started by screens are
 * read back from the application's started-activity queue in order.
 */
package app.forum;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.world.social.media.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.ForumTestBase;
import app.forum.conversation.ForumBrowseFragment;
import app.forum.conversation.ForumTopicListFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewTopicSearchScrollTest extends ForumTestBase {
	private ForumTopicListFragment openForum(MainActivity activity, String... path) throws Exception {
		for (String name : path) {
			waitFor(() -> texts(activity.getWindow().getDecorView()).contains(name));
			ListView forums = find(activity.getSupportFragmentManager(), ForumBrowseFragment.class).getView().findViewById(R.id.list);
			// The child index i is passed as both position and id, which matches the adapter
			// position only while the list's first child is position 0.
			for (int i = 0; i < forums.getChildCount(); i++)
				if (texts(forums.getChildAt(i)).contains(name))
					forums.performItemClick(forums.getChildAt(i), i, i);
		}
		ForumTopicListFragment[] list = new ForumTopicListFragment[1];
		// A one-element array lets the lambda hand back the fragment it found; the wait ends only
		// when it exists and isLoading is false.
		waitFor(() -> (list[0] = find(activity.getSupportFragmentManager(), ForumTopicListFragment.class)) != null
				&& !list[0].isLoading);
		return list[0];
	}

	@Test
	public void newTopicSignsInFirstThenPostsAndReloads() throws Exception {
		MainActivity activity = launchMain(0);
		// When signed out, the floating button sends the user to sign in instead of composing.
		openForum(activity, "News").floatingActionButton.performClick();
		assertEquals(ForumSignInActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		storeCredentials("alice", "alice123");
		MainActivity main = launchMain(0);
		openForum(main, "News");
		shadowOf(main).clickMenuItem(R.id.menu_new_thread);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ForumNewTopicActivity.class.getName(), started.intent.getComponent().getClassName());
		// News is forum 6, the id the compose screen receives.
		assertEquals("6", started.intent.getStringExtra("ARG_FORUM_ID"));
		ForumNewTopicActivity compose = launch(ForumNewTopicActivity.class, new Intent(started.intent));
		compose.titleView.setText("Launch day");
		compose.contentView.setText("We are live.");
		compose.submitButton.performClick();
		waitFor(compose::isFinishing);
		// main does not get the compose screen's result by itself here, so the result code is
		// passed in by hand with no data; the list is then expected to show the new title.
		shadowOf(main).receiveResult(started.intent, shadowOf(compose).getResultCode(), null);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Launch day"));
	}

	private Intent submitSearch(Toolbar bar, String query) {
		Menu menu = bar.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.menu_search && item.isVisible()) {
				// Expanding first and then setting the query with submit true starts the search
				// screen. A hidden or missing item ends in the AssertionError below.
				item.expandActionView();
				((SearchView) item.getActionView()).setQuery(query, true);
				Intent intent = nextStartedActivity();
				assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(query, intent.getStringExtra("ARG_SEARCH_QUERY"));
				assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
				return intent;
			}
		}
		throw new AssertionError("no search item");
	}

	@Test
	public void searchBoxesOpenSearchScreen() throws Exception {
		MainActivity main = launchMain(3);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Hello from Bob"));
		View field = main.findViewById(R.id.app_bar_search);
		// By default the inline search field on tab 3 is gone, and search goes through the toolbar
		// item.
		assertEquals(View.GONE, field.getVisibility());
		ForumSearchActivity results = launch(ForumSearchActivity.class, submitSearch(main.toolbar, "chess"));
		waitFor(() -> texts(results.getWindow().getDecorView()).contains("Carol says hi"));
		List<String> shown = texts(results.getWindow().getDecorView());
		assertTrue(shown.contains("Favourite books"));
		assertFalse(shown.contains("Hello from Bob"));

		main.tabLayout.getTabAt(5).select();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Sign in"));
		submitSearch(main.toolbar, "bikes");

		ForumProfileActivity profile = launch(ForumProfileActivity.class, new Intent()
				.putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_USER_NAME", "bob"));
		settle();
		submitSearch(profile.findViewById(androidx.appcompat.R.id.action_bar), "rules");

		// With SEARCH_BAR_MODE 2 and tab 3 selected again, the field shows, and clicking it
		// expands the toolbar's search item.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SEARCH_BAR_MODE", 2).commit();
		main.tabLayout.getTabAt(3).select();
		settle();
		assertEquals(View.VISIBLE, field.getVisibility());
		field.performClick();
		assertTrue(main.toolbar.getMenu().findItem(R.id.menu_search).isActionViewExpanded());
	}

	private void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
		// Five moves at equal fifths of the distance, 20 ms apart, sit between DOWN and UP. For
		// 1000 to 400 they land at 880, 760, 640, 520 and 400, so the list sees a whole drag, with
		// the touch start and end that ObservableListView reports.
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 300, fromY + (toY - fromY) * i / 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scrollHidesAndShowsBars() throws Exception {
		app.forumManager.getForumModule(1);
		app.forumManager.signIn("bob", "bob123");
		// Bob's twelve new topics in forum 6 give the News list rows to scroll.
		for (int i = 0; i < 12; i++)
			app.forumManager.newTopic(1, "6", "Topic " + i, "Text");
		MainActivity main = launchMain(0);
		ForumTopicListFragment list = openForum(main, "News");
		// The finger moves up, so the content scrolls up: toolbar, tabs and button hide; the
		// reverse drag brings them back.
		drag(list.listView, 1000, 400);
		assertEquals(View.GONE, main.toolbar.getVisibility());
		assertEquals(View.GONE, main.tabLayout.getVisibility());
		assertTrue(list.floatingActionButton.isHidden());
		drag(list.listView, 400, 1000);
		assertEquals(View.VISIBLE, main.toolbar.getVisibility());
		assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
		assertFalse(list.floatingActionButton.isHidden());

		main.tabLayout.getTabAt(3).select();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Topic 11"));
		ForumTopicListFragment timeline = find(main.getSupportFragmentManager(), ForumTopicListFragment.class);
		drag(timeline.listView, 1000, 400);
		assertEquals(View.GONE, main.toolbar.getVisibility());
		drag(timeline.listView, 400, 1000);
		assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
		// On this tab the button stays hidden even after scrolling back, and the new-thread item
		// is not offered.
		assertTrue(timeline.floatingActionButton.isHidden());
		assertFalse(main.toolbar.getMenu().findItem(R.id.menu_new_thread).isVisible());
	}
}
