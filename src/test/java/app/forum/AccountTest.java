/*
 * Checks the account and forum cards on section tab 5 of MainActivity, signed out and signed in,
 * with full and empty forum config. Each row tap is checked against the next intent the activity
 * started, which is taken from a queue, so every tap is followed by exactly one read. Signing in
 * happens by storing credentials and pressing refresh. Signing out goes through a confirmation
 * dialog, and the test checks both accepting it (credentials, sign-in state and online users
 * cleared) and declining it (nothing changes).
 */
package app.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.*;
import com.world.social.media.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;

import app.ForumTestBase;
import app.core.model.forum.ForumModule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ForumTestBase {
	/**
	 * This assumes child 1 of the card is the group of rows. Every row whose texts contain the
	 * label is clicked. With no match nothing is clicked, and the following intent check fails.
	 */
	private void tap(View card, String label) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) card).getChildAt(1);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (texts(rows.getChildAt(i)).contains(label))
				rows.getChildAt(i).performClick();
	}

	/**
	 * This consumes the next started intent, so it must run right after the tap that started it.
	 */
	private void opens(Class<?> type) {
		assertEquals(type.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountCardFollowsSignInState() throws Exception {
		MainActivity main = launchMain(5);
		waitFor(() -> texts(main.findViewById(R.id.card_account)).contains("Sign in"));
		View account = main.findViewById(R.id.card_account), forum = main.findViewById(R.id.card_forum);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(forum));
		tap(account, "Sign in");
		// Sign in and sign up are started for a result, so they are read from the for-result
		// queue, with request codes 3 and 7.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
		tap(account, "Sign up");
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
		tap(forum, "People");
		opens(ForumPeopleActivity.class);
		tap(forum, "Statistics");
		opens(ForumStatisticsActivity.class);

		// Stored credentials take effect on the refresh; the card then swaps its Account header
		// for the user name.
		storeCredentials("alice", "alice123");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> texts(main.findViewById(R.id.card_account)).contains("alice"));
		View signedIn = main.findViewById(R.id.card_account);
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(signedIn));
		tap(signedIn, "Messages");
		opens(ForumMessageActivity.class);
		tap(signedIn, "Conversations");
		opens(ForumConversationActivity.class);
		tap(signedIn, "Profile");
		Intent profile = nextStartedActivity();
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));

		tap(signedIn, "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> texts(main.findViewById(R.id.card_account)).contains("Sign in"));
		ForumModule module = app.forumManager.getForumModule(1);
		assertNull(app.preferences.getForumUserName(module));
		assertNull(app.preferences.getForumPassword(module));
		assertFalse(app.forumManager.isSignedIn());
		assertTrue(app.forumManager.getOnlineUsers(1).data.isEmpty());
	}

	@Test
	public void rowsFollowForumFeaturesAndSignOutCanBeDeclined() throws Exception {
		// With an empty config map, only Sign in and the bare Forum header remain, and the search
		// item is hidden; signed in, only Profile and Sign out are offered.
		app.forumManager.getForumModule(1).config = new HashMap<String, Object>();
		MainActivity main = launchMain(5);
		waitFor(() -> texts(main.findViewById(R.id.card_account)).contains("Sign in"));
		assertEquals(Arrays.asList("Account", "Sign in"), texts(main.findViewById(R.id.card_account)));
		assertEquals(Arrays.asList("Forum"), texts(main.findViewById(R.id.card_forum)));
		assertFalse(main.toolbar.getMenu().findItem(R.id.menu_search).isVisible());

		storeCredentials("alice", "alice123");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> texts(main.findViewById(R.id.card_account)).contains("alice"));
		View account = main.findViewById(R.id.card_account);
		assertEquals(Arrays.asList("alice", "Profile", "Sign out"), texts(account));
		tap(account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining changes nothing observable, so there is no condition to wait for; settle just
		// gives any stray work time to run before the unchanged state is checked.
		settle();
		assertEquals(Arrays.asList("alice", "Profile", "Sign out"), texts(main.findViewById(R.id.card_account)));
		assertTrue(app.forumManager.isSignedIn());
		assertEquals("alice", app.preferences.getForumUserName(app.forumManager.getForumModule(1)));
	}
}
