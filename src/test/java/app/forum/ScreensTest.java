/*
 * Walks from rows of the main screen into the forum's statistics, profile, conversations,
 * messages, topic and settings screens against the default data, asserting the texts each shows
 * and what a tap or submit starts. The static helpers view, tap and root find shown text and click
 * it, and RulesTest and SignInTest call them too. open taps a main-screen row and returns the
 * intent it started; the tests then launch that intent themselves, as Robolectric only records
 * started activities.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appyet.activity.forum.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.ForumTestBase;
import app.forum.conversation.ProfileTabsFragment;
import app.model.forum.Topic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends ForumTestBase {
	/**
	 * Depth-first search for the first shown TextView whose whole text equals text, or null;
	 * isShown skips text inside hidden views or off-screen pages.
	 */
	static View view(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = view(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Climbs from the matched text to the nearest ancestor with a click listener, since a row's
	 * label is often not the clickable view; it throws if the text is not shown or no ancestor
	 * listens.
	 */
	static void tap(View root, String text) {
		View v = view(root, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * The decor view covers the whole window, so searches include the toolbar as well as the
	 * content.
	 */
	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Launches the main screen with 5, waits for the row to appear, taps it and returns the intent
	 * the tap started.
	 */
	Intent open(String row) throws Exception {
		View root = root(launchMain(5));
		waitFor(() -> view(root, row) != null);
		tap(root, row);
		return nextStartedActivity();
	}

	/**
	 * Loads module 1, then signs in directly through ForumManager and fails the test if the server
	 * refuses.
	 */
	void signIn() {
		app.forumManager.getForumModule(1);
		assertTrue(app.forumManager.signIn("alice", "alice123").success);
	}

	@Test
	public void statisticsCard() throws Exception {
		View root = root(launch(ForumStatisticsActivity.class, open("Statistics")));
		waitFor(() -> texts(root).contains("Online now"));
		// The expected list is the whole screen in order, each label followed by its value in the
		// default data.
		assertEquals(Arrays.asList("Statistics", "Topics", "7", "Posts", "12", "Members", "3", "Active members", "3",
				"Online now", "0", "Statistics"), texts(root));
		// Tapping a label toasts its value.
		tap(root, "Posts");
		assertEquals("12", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileTabs() throws Exception {
		storeCredentials("alice", "alice123");
		Intent intent = open("Profile");
		// With stored credentials, the Profile row opens alice's profile by her id, 1.
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
		ForumProfileActivity a = launch(ForumProfileActivity.class, intent);
		waitFor(() -> texts(root(a)).contains("Lisbon"));
		List<String> t = texts(root(a));
		// Alice has a signature, so it takes the slot before "Online" that shows "Info" for a user
		// without one.
		assertEquals("Keep it friendly.", t.get(t.indexOf("Online") - 1));
		// Each pair is label,value; the value must be the text right after its label.
		for (String s : new String[] {"Online,Yes", "Posts,5", "Following,1", "Followers,2", "Location,Lisbon"})
			assertEquals(s.split(",")[1], t.get(t.indexOf(s.split(",")[0]) + 1));
		assertTrue(t.containsAll(Arrays.asList("Last activity", "Registered")));
		ProfileTabsFragment tabs = find(a.getSupportFragmentManager(), ProfileTabsFragment.class);
		// Page 1 lists topics she started and page 2 topics she replied in; each excludes a topic
		// only the other holds.
		t = titles(tabs, "Started by", 1);
		assertTrue(t.containsAll(Arrays.asList("Forum rules", "Read this first", "Favourite books")));
		assertFalse(t.contains("Hello from Bob"));
		t = titles(tabs, "Replies", 2);
		assertTrue(t.containsAll(Arrays.asList("How do I change my signature?", "Hello from Bob")));
		assertFalse(t.contains("Forum rules"));
	}

	/**
	 * Taps the named tab, checks the pager moved to page and finds that page's fragment by the tag
	 * FragmentPagerAdapter gives it, android:switcher:<pager id>:<page>, treating more than two
	 * texts as a loaded list.
	 */
	List<String> titles(ProfileTabsFragment tabs, String tab, int page) throws Exception {
		tap(tabs.tabStrip, tab);
		ViewPager pager = tabs.pager;
		assertEquals(page, pager.getCurrentItem());
		Fragment list = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
		waitFor(() -> texts(list.getView()).size() > 2);
		return texts(list.getView());
	}

	@Test
	public void conversations() throws Exception {
		storeCredentials("alice", "alice123");
		ForumConversationActivity a = launch(ForumConversationActivity.class, open("Conversations"));
		ListView list = (ListView) a.findViewById(com.world.social.media.R.id.list);
		waitFor(() -> texts(list).contains("Moderation help"));
		// The new conversation item starts its screen for a result; the pending result is read
		// first, then the same start is popped again to check its class.
		shadowOf(a).clickMenuItem(com.world.social.media.R.id.menu_new_conversation);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ForumNewConversationActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		ForumNewConversationActivity c = launch(ForumNewConversationActivity.class, started.intent);
		// The screen finishes once the server accepts the conversation.
		post(c, "bob", "Lunch", "Noon?");
		waitFor(c::isFinishing);
		// Robolectric delivers no result on its own, so it is handed back by hand, which must put
		// Lunch into the list.
		shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), null);
		waitFor(() -> texts(list).contains("Lunch"));
		shadowOf(a).clickMenuItem(com.world.social.media.R.id.menu_refresh);
		waitFor(() -> texts(list).contains("Lunch"));
		// 3 = header plus two conversations, with no footer since they fit on one page.
		assertEquals(3, list.getCount());
		List<String> row = texts(list.getChildAt(1));
		assertEquals(Arrays.asList("Lunch", "alice"), row.subList(0, 2));
		// A conversation from today shows a time with a colon instead of a date.
		assertTrue(row.get(2).matches("[^/]+:[^/]+"));
		// Position 1 is the first row, just under the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ForumConversationMessagesActivity m = launch(ForumConversationMessagesActivity.class, nextStartedActivity());
		waitFor(() -> texts(root(m)).contains("Noon?"));
		assertTrue(texts(root(m)).contains("Lunch"));
		// a reload after the last page pages on again
		for (int i = 0; i < 20; i++)
			app.forumManager.newConversation(1, "bob", "Chat " + i, "Hi");
		// 20 more make 22 conversations: the reload shows header, 20 rows and footer, 22 in all.
		shadowOf(a).clickMenuItem(com.world.social.media.R.id.menu_refresh);
		waitFor(() -> list.getCount() == 22);
		// the loading footer opens nothing; a page that fails keeps the list, and the next scroll loads it
		list.performItemClick(null, 21, -1);
		assertNull(nextStartedActivity());
		// The reset means the wait below sees only the toast of the page that fails.
		ShadowToast.reset();
		app.forumManager.signOut(1);
		// Selecting the footer scrolls it into view, which asks for the next page, here without a
		// session.
		list.setSelection(21);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(list.isShown());
		signIn();
		list.setSelection(21);
		// 23 = header plus all 22 conversations once the second page replaces the footer.
		waitFor(() -> list.getCount() == 23);
	}

	@Test
	public void plainScreens() throws Exception {
		storeCredentials("alice", "alice123");
		View root = root(launch(ForumMessageActivity.class, open("Messages")));
		waitFor(() -> texts(root).contains("Sure, happy to."));
		signIn();
		View people = root(launch(ForumPeopleActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L)));
		waitFor(() -> texts(people).contains("alice"));
		Intent topic = new Intent().putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_FORUM_ID", "3");
		View posts = root(launch(ForumTopicActivity.class, new Intent(topic).putExtra("ARG_TOPIC_ID", "12")));
		waitFor(() -> texts(posts).contains("Welcome Bob!"));
		// Topic 99 does not exist: the screen shows the generic error and toasts the server's
		// message.
		View none = root(launch(ForumTopicActivity.class, new Intent(topic).putExtra("ARG_TOPIC_ID", "99")));
		waitFor(() -> texts(none).contains("Something went wrong. Please try again."));
		assertEquals("No such topic.", ShadowToast.getTextOfLatestToast());
		ForumNewTopicActivity n = launch(ForumNewTopicActivity.class, new Intent(topic).putExtra("ARG_FORUM_ID", "1"));
		// Empty content is refused before any request, so the toast is checked without waiting.
		post(n, "", "Hi", "");
		assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
		post(n, "", "Hi", "There");
		// Every field is filled now, but the server refuses forum 1 and the screen stays open.
		waitFor(() -> "You cannot post in this forum.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(n.isFinishing());
	}

	/**
	 * Fills recipient, title and content in that order and submits; ForumNewConversationActivity
	 * is passed here too, so it must extend ForumNewTopicActivity.
	 */
	static void post(ForumNewTopicActivity c, String... fields) {
		c.recipientView.setText(fields[0]);
		c.titleView.setText(fields[1]);
		c.contentView.setText(fields[2]);
		c.submitButton.performClick();
	}

	/**
	 * Opens settings, clicks the first preference and returns the edit field of the dialog it
	 * opens.
	 */
	TextView signature(Intent settings) {
		ListView prefs = (ListView) launch(ForumSettingsActivity.class, settings).findViewById(android.R.id.list);
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit);
	}

	@Test
	public void settingsSignature() throws Exception {
		Intent settings = new Intent().putExtra("ARG_MODULE_ID", 1L);
		signature(settings).setText("-- Alice");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("-- Alice", signature(settings).getText().toString());

		signIn();
		ForumNewTopicActivity n = launch(ForumNewTopicActivity.class, new Intent(settings).putExtra("ARG_FORUM_ID", "5"));
		post(n, "", "Signed", "Hello");
		waitFor(n::isFinishing);
		// 1 is RESULT_FIRST_USER, not RESULT_OK, which is -1.
		assertEquals(1, shadowOf(n).getResultCode());
		Topic t = app.forumManager.getTopics(1, "5", 0, 20, "").get(0);
		assertEquals("Signed", t.title);
		// The signature follows a blank line: "Hello" becomes "Hello\n\n-- Alice", and a
		// conversation's first message gets the same.
		assertEquals("Hello\n\n-- Alice", app.forumManager.getPosts(1, t.id).data.get(0).content);
		ForumNewConversationActivity c = launch(ForumNewConversationActivity.class, settings);
		post(c, "carol", "Chess", "Game?");
		waitFor(c::isFinishing);
		// Page 0 starts with the newest conversation, the one just sent.
		String id = app.forumManager.getConversations(1, 0, 20).data.conversations.get(0).id;
		assertEquals("Game?\n\n-- Alice", app.forumManager.getConversationMessages(1, id).data.get(0).content);
	}
}
