/*
 * Checks the topic sections of the main screen: which topics each tab lists, paging by twenty when
 * the list is scrolled to its end, and how a failed page, pull-to-refresh, the refresh item and an
 * empty list behave. shown waits for a ForumTopicListFragment listing the given texts and returns
 * its list, and titles reads its topic titles back. firstPageOfTwentyFiveNewTopics prepares both
 * paging tests.
 */
package app.forum;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.world.social.media.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.core.service.ForumManager;
import app.forum.conversation.ForumTopicListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicListTest extends ListScreens {
	@Test
	@Config(qualifiers = "+h1000dp")
	public void eachSectionListsItsTopics() throws Exception {
		storeCredentials("alice", "alice123");
		main = launchMain(1);
		ListView list = shown(ForumTopicListFragment.class, "Help", "Hello from Bob");
		assertEquals("Help", texts(list).get(0));
		assertEquals(Arrays.asList("Hello from Bob", "How do I change my signature?"), titles(list));
		String[][] sections = {
				{"Carol says hi", "Favourite books", "Hello from Bob", "Old thread"},
				{"Carol says hi", "Favourite books", "Hello from Bob", "How do I change my signature?", "Read this first", "Forum rules", "Old thread"},
				{"Favourite books", "Hello from Bob", "How do I change my signature?", "Read this first", "Forum rules"}};
		// Tabs 2, 3 and 4 hold the three other sections, in the order of the sections array.
		for (int i = 0; i < 3; i++) {
			main.tabLayout.getTabAt(i + 2).select();
			assertEquals(Arrays.asList(sections[i]), titles(shown(ForumTopicListFragment.class, sections[i])));
		}
	}

	/** Alice starts 25 topics; the given section then lists the first 20 (with header and footer). */
	ListView firstPageOfTwentyFiveNewTopics(int section) throws Exception {
		// The topics go in through ForumManager before the screen opens, so its first load already
		// sees all 25.
		app.forumManager.getForumModule(1);
		app.forumManager.signIn("alice", "alice123");
		for (int i = 0; i < 25; i++)
			app.forumManager.newTopic(1, "4", "Topic " + i, "Text " + i);
		main = launchMain(section);
		ListView list = shown(ForumTopicListFragment.class, "Topic 24");
		// 22 = header, 20 topics and the loading footer.
		assertEquals(22, list.getCount());
		return list;
	}

	@Test
	public void timelinePagesByTwentyWhenScrolledToItsEndAgainAfterReload() throws Exception {
		ListView list = firstPageOfTwentyFiveNewTopics(3);
		// Position 21 is the footer; reaching it loads page two: 25 new plus this section's 7
		// topics are 32, so the 12 left give 33 rows with the header and no footer.
		list.setSelection(21);
		waitFor(() -> list.getCount() == 33);
		// 32 is the last row, the oldest topic.
		list.setSelection(32);
		waitFor(() -> texts(list).contains("Old thread"));
		// a reload after the last page pages on again
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> list.getCount() == 22);
		list.setSelection(21);
		waitFor(() -> list.getCount() == 33);
	}

	@Test
	public void aPageThatFailsKeepsTheListAndTheNextScrollLoadsIt() throws Exception {
		storeCredentials("alice", "alice123");
		ListView list = firstPageOfTwentyFiveNewTopics(4);
		// the loading footer opens nothing
		list.performItemClick(null, 21, -1);
		assertNull(nextStartedActivity());
		// Without a session the page request fails.
		app.forumManager.signOut(1);
		list.setSelection(21);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(list.isShown());
		// The failed page leaves all 22 rows in place.
		assertEquals(22, list.getCount());
		app.forumManager.signIn("alice", "alice123");
		list.setSelection(21);
		// 31 = header plus 25 new and 5 older topics of this section, the 10-topic second page
		// ending the list.
		waitFor(() -> list.getCount() == 31);
	}

	@Test
	public void pullToRefreshAndRefreshItemReloadSubscribed() throws Exception {
		storeCredentials("alice", "alice123");
		main = launchMain(1);
		ListView list = shown(ForumTopicListFragment.class, "Hello from Bob");
		// A second ForumManager changes subscriptions on the server behind the screen, so only a
		// reload can show them.
		ForumManager otherDevice = new ForumManager(app);
		otherDevice.getForumModule(1);
		otherDevice.signIn("alice", "alice123");
		otherDevice.subscribeTopic(1, "15");
		// The swipe listener is private, so it is read by reflection and called as a finished pull
		// would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
		shown(ForumTopicListFragment.class, "Carol says hi", "Hello from Bob");
		otherDevice.unsubscribeTopic(1, "12");
		otherDevice.subscribeTopic(1, "17");
		// The refresh item must reload as well: Favourite books appears and Hello from Bob, now
		// unsubscribed, is gone.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		shown(ForumTopicListFragment.class, "Favourite books");
		assertFalse(titles(list).contains("Hello from Bob"));
	}

	@Test
	public void emptyListShowsEmptyViewAndRefusedListToasts() throws Exception {
		storeCredentials("carol", "carol123");
		main = launchMain(1);
		waitFor(() -> main.findViewById(R.id.empty).isShown());
		assertNull(ShadowToast.getTextOfLatestToast());
		app.forumManager.signOut(1);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.empty).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
	}
}
