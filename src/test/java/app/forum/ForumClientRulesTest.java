/*
 * Calls ForumManager directly against the seeded server, with no screens. These tests fix its
 * rules: topic paging by page index and size, modes that do not overlap, sign-in failures carrying
 * the server's message, per-user subscriptions, topics leaving the unread list once read, search
 * over titles and content, lookups by user name or id, and conversation participant maps. The
 * Before method loads forum module 1 before any test call, and several tests switch users simply
 * by signing in again.
 */
package app.forum;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.core.data.forum.Conversation;
import app.core.service.ForumManager;
import app.core.service.ServiceResults.ServiceResult;
import app.model.forum.Topic;
import app.ForumTestBase;

import static org.junit.Assert.*;

public class ForumClientRulesTest extends ForumTestBase {
	ForumManager fm;

	@Before
	public void client() {
		fm = app.forumManager;
		// The result is dropped; the call is made only for its effect on the manager, before any
		// other call.
		fm.getForumModule(1);
	}

	static List<String> ids(List<Topic> topics) {
		List<String> ids = new ArrayList<>();
		for (Topic t : topics) ids.add(t.id);
		return ids;
	}

	@Test
	public void pagesEndAndModesDoNotOverlap() throws Exception {
		List<String> all = ids(fm.getTopics(1, "3", 0, 20, ""));
		assertEquals(Arrays.asList("15", "12", "14", "13"), all);
		// The third argument is a page index, not an offset: page 1 of size 3 starts at item 3,
		// which gives "13", and page 2 starts at 6, past the four topics, so it is empty.
		assertEquals(all.subList(0, 3), ids(fm.getTopics(1, "3", 0, 3, "")));
		assertEquals(all.subList(3, 4), ids(fm.getTopics(1, "3", 1, 3, "")));
		assertTrue(fm.getTopics(1, "3", 2, 3, "").isEmpty());
		// ANN and TOP return topics absent from the default listing, so each mode lists only its
		// own kind.
		assertEquals(Arrays.asList("10"), ids(fm.getTopics(1, "3", 0, 20, "ANN")));
		assertEquals(Arrays.asList("11"), ids(fm.getTopics(1, "3", 0, 20, "TOP")));
	}

	@Test
	public void wrongPasswordIsRefusedWithServerMessage() {
		ServiceResult<Void> r = fm.signIn("alice", "wrong");
		assertFalse(r.success);
		assertEquals("Incorrect user name or password.", r.message);
		assertFalse(fm.isSignedIn());
		// An empty user name fails too, and a later correct sign-in still succeeds after a failed
		// one.
		assertFalse(fm.signIn("", "x").success);
		assertTrue(fm.signIn("alice", "alice123").success);
		assertTrue(fm.isSignedIn());
	}

	@Test
	public void subscriptionTogglesPerUser() throws Exception {
		fm.signIn("alice", "alice123");
		assertTrue(fm.subscribeTopic(1, "17").success);
		// The subscribed list is cleared after each change, before it is read again.
		fm.clearSubscribedTopics(1);
		assertEquals(Arrays.asList("17", "12", "16"), ids(fm.getSubscribedTopics(1, 0, 20)));
		assertTrue(fm.getTopics(1, "4", 0, 20, "").get(0).isSubscribed);
		// Signing in as another user switches the subscription list without a sign-out.
		fm.signIn("bob", "bob123");
		assertEquals(Arrays.asList("15"), ids(fm.getSubscribedTopics(1, 0, 20)));
		fm.signIn("alice", "alice123");
		assertTrue(fm.unsubscribeTopic(1, "17").success);
		fm.clearSubscribedTopics(1);
		assertEquals(Arrays.asList("12", "16"), ids(fm.getSubscribedTopics(1, 0, 20)));
	}

	@Test
	public void readTopicLeavesUnread() throws Exception {
		// Unread topics need a signed-in user; without one the call throws rather than returning a
		// failed result.
		assertThrows(Exception.class, () -> fm.getUnreadTopics(1, 0, 20));
		fm.signIn("alice", "alice123");
		assertEquals(Arrays.asList("15", "17", "12", "13"), ids(fm.getUnreadTopics(1, 0, 20)));
		assertTrue(fm.getPosts(1, "12").success);
		assertEquals(Arrays.asList("15", "17", "13"), ids(fm.getUnreadTopics(1, 0, 20)));
	}

	@Test
	public void searchFindsTitlesAndContent() throws Exception {
		// Matching ignores case: SIGNATURE? finds topic 16, and bikes, per the test's name, comes
		// from post content.
		assertEquals(Arrays.asList("16"), ids(fm.searchTopics(1, 0, 20, "SIGNATURE?")));
		assertEquals(Arrays.asList("12"), ids(fm.searchTopics(1, 0, 20, "bikes")));
		assertTrue(fm.searchTopics(1, 0, 20, "cheap").isEmpty());
	}

	@Test
	public void startedByAndRepliedBy() {
		assertEquals(Arrays.asList("17", "11", "10"), ids(fm.getTopicsStartedBy(1, "alice", "").data));
		assertEquals(Arrays.asList("17", "11", "10"), ids(fm.getTopicsStartedBy(1, "", "1").data));
		assertEquals(Arrays.asList("12", "16"), ids(fm.getTopicsRepliedBy(1, "alice", "").data));
		ServiceResult<List<Topic>> r = fm.getTopicsRepliedBy(1, "nobody", "");
		assertFalse(r.success);
		assertEquals("No such user.", r.message);
	}

	@Test
	public void conversationsCarryParticipantMaps() {
		assertEquals("Please sign in first.", fm.getConversations(1, 0, 20).message);
		fm.signIn("bob", "bob123");
		List<Conversation> list = fm.getConversations(1, 0, 20).data.conversations;
		assertEquals(1, list.size());
		Conversation c = list.get(0);
		assertEquals("1", c.author);
		// Participants are keyed by user id string. Usernames arrive as byte arrays, while
		// icon_url is a String.
		HashMap alice = c.participants.get("1");
		assertArrayEquals("alice".getBytes(), (byte[]) alice.get("username"));
		assertArrayEquals("bob".getBytes(), (byte[]) c.participants.get("2").get("username"));
		assertTrue(alice.get("icon_url") instanceof String);
		assertTrue(fm.getConversations(1, 1, 20).data.conversations.isEmpty());
	}
}
