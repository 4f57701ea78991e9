/*
 * Tests forum browsing through MainActivity on seed data that can be edited per test. ListScreens
 * holds the shared helpers: reseed restarts the server on edited data, shown waits for a fragment
 * to list given texts, and row, tap, longPress and titles act on the rows a ListView has attached.
 * The tests walk from forums to sub-forums to a topic list and back with onBackPressed. After each
 * step they check what the visible fragment shows, and at the end that no deeper fragment is left
 * in any fragment manager.
 */
package app.forum;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.world.social.media.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ForumTestBase;
import app.forum.conversation.ForumBrowseFragment;
import app.forum.conversation.ForumTopicListFragment;
import stubs.forum.ForumServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

abstract class ListScreens extends ForumTestBase {
	MainActivity main;

	/** Restarts the server on the seed data with each pair of texts replaced. */
	void reseed(String... edits) throws Exception {
		// The seed file path is relative to the working directory.
		String xml = new String(Files.readAllBytes(Paths.get("stubs/forum-data.xml")), "UTF-8");
		// Edits are old/new pairs applied in order, each one replacing every occurrence in the
		// text left by the earlier pairs; an odd count throws on the last one. The tests call this
		// before launchMain.
		for (int i = 0; i < edits.length; i += 2)
			xml = xml.replace(edits[i], edits[i + 1]);
		File file = File.createTempFile("forum", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		server.stop();
		server = ForumServer.start(0, file);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FORUM_URL", "http://localhost:" + server.port + "/").commit();
	}

	/** Waits until the visible fragment of this type lists all the texts; returns its list. */
	ListView shown(Class<? extends Fragment> type, String... texts) throws Exception {
		waitFor(() -> {
			Fragment f = find(main.getSupportFragmentManager(), type);
			return f != null && texts(f.getView()).containsAll(Arrays.asList(texts));
		});
		// The fragment is looked up again after the wait, and its view must hold a ListView with
		// id list.
		return (ListView) find(main.getSupportFragmentManager(), type).getView().findViewById(R.id.list);
	}

	/**
	 * Only attached children are searched, so a row scrolled out of view is not found; the first
	 * match is returned.
	 */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	static void tap(ListView list, String text) {
		View row = row(list, text);
		// getPositionForView gives the adapter position, which differs from the child index once
		// the list is scrolled or has headers.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Long-presses the row, picks the context menu item and returns the menu's item titles. */
	static List<String> longPress(ListView list, String row, String item) {
		row(list, row).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The long press opens an AlertDialog whose list is the context menu; its titles are read
		// before the tap, which may dismiss it.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> items = texts(menu);
		tap(menu, item);
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a topictitle view, such as forum rows, add nothing.
			View title = list.getChildAt(i).findViewById(R.id.topictitle);
			if (title != null) titles.addAll(texts(title));
		}
		return titles;
	}
}

public class BrowseTest extends ListScreens {
	@Test
	public void forumsOpenSubForumsThenTopicsAndBackReturns() throws Exception {
		// Every deleted item also becomes sticky, and every closed item becomes an announcement
		// and deleted. The second pair runs after the first, so the deleted marks it adds are not
		// made sticky.
		reseed("deleted=\"true\"", "sticky=\"true\" deleted=\"true\"", "closed=\"true\"", "announcement=\"true\" deleted=\"true\"");
		storeCredentials("alice", "alice123");
		main = launchMain(0);
		tap(shown(ForumBrowseFragment.class, "Community", "News"), "Community");
		tap(shown(ForumBrowseFragment.class, "General", "Help"), "General");
		tap(shown(ForumBrowseFragment.class, "Introductions", "Off topic"), "Introductions");
		ListView topics = shown(ForumTopicListFragment.class, "Hello from Bob");
		assertEquals(Arrays.asList("Forum rules", "Read this first", "Carol says hi", "Hello from Bob"), titles(topics));
		main.onBackPressed();
		shown(ForumBrowseFragment.class, "Introductions", "Off topic");
		main.onBackPressed();
		// the topic list has signed in: the forum still opens its sub-forums
		tap(shown(ForumBrowseFragment.class, "General", "Help"), "General");
		shown(ForumBrowseFragment.class, "Introductions", "Off topic");
		main.onBackPressed();
		shown(ForumBrowseFragment.class, "General", "Help");
		main.onBackPressed();
		shown(ForumBrowseFragment.class, "Community", "News");
		// Going back from the topic list twice left only the root forum list.
		assertNull(find(main.getSupportFragmentManager(), ForumTopicListFragment.class));
	}

	@Test
	public void subscribedForumRowsOpenByTheBrowseRuleAndBackReturns() throws Exception {
		// This adds alice's (user 1) subscription to forum 2 next to her existing one to forum 5,
		// so tab 1 lists forum rows as well as topics.
		reseed("<subscribe user=\"1\" forum=\"5\"/>", "<subscribe user=\"1\" forum=\"2\"/><subscribe user=\"1\" forum=\"5\"/>");
		storeCredentials("alice", "alice123");
		main = launchMain(1);
		ListView subscribed = shown(ForumTopicListFragment.class, "General", "Help");
		// the tap reads the forum tree on the UI thread, so it is at hand already
		assertNotNull(app.forumManager.getForumModule(1).forums);
		tap(subscribed, "Help");
		assertEquals(Arrays.asList("How do I change my signature?"), titles(shown(ForumTopicListFragment.class, "Where is the signature setting?")));
		main.onBackPressed();
		tap(shown(ForumTopicListFragment.class, "General", "Hello from Bob"), "General");
		tap(shown(ForumBrowseFragment.class, "Introductions", "Off topic"), "Introductions");
		shown(ForumTopicListFragment.class, "Forum rules");
		main.onBackPressed();
		shown(ForumBrowseFragment.class, "Introductions", "Off topic");
		main.onBackPressed();
		shown(ForumTopicListFragment.class, "General", "Hello from Bob");
		assertNull(find(main.getSupportFragmentManager(), ForumBrowseFragment.class));
	}
}
