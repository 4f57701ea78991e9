/*
 * Seeds a fresh forum server from generated XML before each test, then drives the statistics,
 * profile and conversation screens against it to check digit grouping, the cutting of long values,
 * paging and failure handling. seed stops the inherited server, starts one on the seeded file and
 * points the FORUM_URL preference at its port, so each screen launched in a test reads this data.
 */
package app.forum;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.appyet.activity.forum.*;
import com.world.social.media.R;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.ForumTestBase;
import stubs.forum.ForumServer;

import static app.forum.ScreensTest.root;
import static app.forum.ScreensTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Runs against a server seeded with a long profile value, 1234 posts and 21 old conversations. */
public class RulesTest extends ForumTestBase {
	/**
	 * Module id 1 is the extra every screen here is launched with, alone or copied and extended.
	 */
	Intent module = new Intent().putExtra("ARG_MODULE_ID", 1L);

	@Before
	public void seed() throws Exception {
		// Ann, user 1, carries a 29-character motto and a label with an empty value for the
		// profile test; bo, user 2, writes every conversation post.
		StringBuilder b = new StringBuilder("<forum-data><feature name='conversation'/><user id='1' name='ann' password='pw'"
				+ " ago='9'><info label='Motto' value='A very long motto indeed here'/><info label='Empty' value=''/></user>"
				+ "<user id='2' name='bo' password='pw' ago='9'/><forum id='1' parent='-1' name='F' description=''/>"
				+ "<topic id='1' forum='1' title='T' author='1' views='0'>");
		// 1234 posts make the statistics post count need a thousands separator, "1,234".
		for (int i = 0; i < 1234; i++)
			b.append("<post id='p" + i + "' author='1' ago='9'>x</post>");
		b.append("</topic>");
		// 21 conversations are one more than the first page of twenty the conversation test
		// expects, so C20 only appears after scrolling.
		for (int i = 0; i < 21; i++)
			b.append("<conversation id='c" + i + "' title='C" + i + "' users='1,2'><post id='q" + i + "' author='2' ago='3000'>x</post></conversation>");
		File file = File.createTempFile("forum", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), (b + "</forum-data>").getBytes());
		server.stop();
		server = ForumServer.start(0, file);
		// commit writes the URL synchronously, so the screen launched next already reads the new
		// port.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("FORUM_URL", "http://localhost:" + server.port + "/").commit();
	}

	@Test
	public void statisticsGroupDigitsAndFailToEmptyView() throws Exception {
		ForumStatisticsActivity a = launch(ForumStatisticsActivity.class, module);
		View root = root(a);
		waitFor(() -> texts(root).contains("1,234"));
		// With the server stopped, a refresh must drop the old figure and show the empty view and
		// an error toast.
		server.stop();
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> texts(root).contains("No statistics"));
		assertFalse(texts(root).contains("1,234"));
		assertNotNull(getTextOfLatestToast());
	}

	@Test
	public void profileWithoutSignatureCutsLongValues() throws Exception {
		Intent intent = new Intent(module).putExtra("ARG_USER_NAME", "ann").putExtra("ARG_USER_ID", "1");
		View root = root(launch(ForumProfileActivity.class, intent));
		waitFor(() -> texts(root).contains("Motto"));
		List<String> t = texts(root);
		// "Info" sits right before "Online" for a user without a signature; ScreensTest finds
		// alice's signature text in that slot.
		assertEquals("Info", t.get(t.indexOf("Online") - 1));
		assertEquals("No", t.get(t.indexOf("Online") + 1));
		// The motto keeps its first 19 characters, "A very long motto i", plus "..."; tapping the
		// label toasts the full 29-character value, and a label with an empty value is not listed.
		assertEquals("A very long motto i...", t.get(t.indexOf("Motto") + 1));
		assertFalse(t.contains("Empty"));
		tap(root, "Motto");
		assertEquals("A very long motto indeed here", getTextOfLatestToast());

		// An unknown name with an empty id toasts the server's refusal and leaves the empty
		// profile view.
		View none = root(launch(ForumProfileActivity.class, intent.putExtra("ARG_USER_NAME", "nobody").putExtra("ARG_USER_ID", "")));
		waitFor(() -> "No such user.".equals(getTextOfLatestToast()));
		assertTrue(texts(none).contains("No profile"));
	}

	@Test
	public void conversationsPageByTwentyShowDatesAndNeedSignIn() throws Exception {
		// The module is loaded before signIn, the order each direct sign-in in these tests
		// follows.
		app.forumManager.getForumModule(1);
		app.forumManager.signIn("ann", "pw");
		ForumConversationActivity a = launch(ForumConversationActivity.class, module);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> texts(list).contains("C0"));
		// Child 0 is the header, so child 1 is the first row: its second text is a user name and
		// its third a date with slashes for these older posts.
		List<String> row = texts(list.getChildAt(1));
		assertEquals("bo", row.get(1));
		assertTrue(row.get(2).matches("\\d+/\\d+/\\d+"));
		// 22 = header, 20 conversations and the loading footer; once C20 loads it is header plus
		// 21 rows, still 22.
		assertEquals(22, list.getCount());
		// Each poll scrolls a screen further, so reaching the end triggers the next page until C20
		// shows.
		waitFor(() -> {
			list.scrollListBy(list.getHeight());
			return texts(list).contains("C20");
		});
		assertEquals(22, list.getCount());

		// Without a session, refresh toasts a request to sign in and shows the empty view, and the
		// new conversation item opens the sign-in screen instead.
		app.forumManager.resetSession();
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> "Please sign in first.".equals(getTextOfLatestToast()));
		assertTrue(texts(root(a)).contains("No conversations"));
		shadowOf(a).clickMenuItem(R.id.menu_new_conversation);
		assertEquals(ForumSignInActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
