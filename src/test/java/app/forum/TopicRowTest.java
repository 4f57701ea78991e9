/*
 * Checks what a topic row does: a tap starts ForumTopicActivity with the module, forum and topic
 * ids, and a long press offers subscribe or share depending on sign-in, with the row's icon and
 * the server's subscriptions following the toggle.
 */
package app.forum;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.appyet.activity.forum.ForumTopicActivity;
import com.world.social.media.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.forum.conversation.ForumTopicListFragment;
import app.model.forum.Topic;

import static org.junit.Assert.assertEquals;

public class TopicRowTest extends ListScreens {
	@Test
	public void tapOpensTheTopicsPosts() throws Exception {
		main = launchMain(3);
		tap(shown(ForumTopicListFragment.class, "Hello from Bob"), "Hello from Bob");
		Intent intent = nextStartedActivity();
		assertEquals(ForumTopicActivity.class.getName(), intent.getComponent().getClassName());
		// Topic 12 lives in forum 3; both ids go as strings while the module id is a long.
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("3", intent.getStringExtra("ARG_FORUM_ID"));
		assertEquals("12", intent.getStringExtra("ARG_TOPIC_ID"));
		ForumTopicActivity posts = launch(ForumTopicActivity.class, intent);
		waitFor(() -> texts(posts.listView).contains("Welcome Bob!"));
		assertEquals("Hello from Bob", posts.getTitle().toString());
	}

	@Test
	public void longPressTogglesTheSubscriptionOfThePressedRow() throws Exception {
		storeCredentials("alice", "alice123");
		main = launchMain(3);
		ListView list = shown(ForumTopicListFragment.class, "Hello from Bob");
		// Hello from Bob starts subscribed and Favourite books not, so one toggle hides an icon
		// and the other shows one.
		longPress(list, "Hello from Bob", "Subscribe / unsubscribe");
		longPress(list, "Favourite books", "Subscribe / unsubscribe");
		assertEquals(View.GONE, row(list, "Hello from Bob").findViewById(R.id.subscribe_icon).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Favourite books").findViewById(R.id.subscribe_icon).getVisibility());
		List<String> expected = Arrays.asList("Favourite books", "How do I change my signature?");
		// The server's first 20 subscribed topics are polled, because the toggles reach the server
		// in the background.
		waitFor(() -> {
			List<String> subscribed = new ArrayList<String>();
			for (Topic topic : app.forumManager.getSubscribedTopics(1, 0, 20))
				subscribed.add(topic.title);
			app.forumManager.clearSubscribedTopics(1);
			return subscribed.equals(expected);
		});
	}

	@Test
	public void signedOutLongPressOffersOnlyShareWithTitleAndUrl() throws Exception {
		main = launchMain(3);
		ListView list = shown(ForumTopicListFragment.class, "Hello from Bob");
		// Signed out, Share is the only item offered.
		assertEquals(Arrays.asList("Share"), longPress(list, "Hello from Bob", "Share"));
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the title, a blank line and the topic's address under the forum URL.
		assertEquals("Hello from Bob\n\nhttp://localhost:" + server.port + "/topic/12", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
