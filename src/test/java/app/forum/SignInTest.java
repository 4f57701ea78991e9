/*
 * Checks sign-in from the main screen's account card end to end, and that refused sign-in and
 * sign-up attempts keep their screen open while accepted ones store the user in the preferences.
 * fill serves both screens, since ForumSignUpActivity is passed where a ForumSignInActivity is
 * expected.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.ForumTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class SignInTest extends ForumTestBase {
	static void fill(ForumSignInActivity s, String name, String password) {
		s.userNameView.setText(name);
		s.passwordView.setText(password);
		s.submitButton.performClick();
	}

	@Test
	public void signInFromAccountCard() throws Exception {
		MainActivity main = launchMain(5);
		View root = main.getWindow().getDecorView();
		waitFor(() -> ScreensTest.view(root, "Sign in") != null);
		ScreensTest.tap(root, "Sign in");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Request code 3 is the one the account card starts sign-in with.
		assertEquals(3, started.requestCode);
		ForumSignInActivity s = launch(ForumSignInActivity.class, started.intent);
		fill(s, "alice", "alice123");
		waitFor(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// A successful sign-in stores the password for module 1.
		assertEquals("alice123", app.preferences.getForumPassword(app.forumManager.getForumModule(1)));
		// The result is handed back by hand, after which the card must show alice and a sign-out
		// button.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> texts(root).contains("Sign out"));
		assertTrue(texts(root).contains("alice"));
	}

	@Test
	public void refusalsKeepTheScreenAndSignUpRegisters() throws Exception {
		Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L);
		ForumSignInActivity s = launch(ForumSignInActivity.class, intent);
		fill(s, "alice", "wrong");
		// The button comes back enabled when the refused request returns, so the wait marks its
		// end.
		waitFor(s.submitButton::isEnabled);
		assertEquals("Incorrect user name or password.", getTextOfLatestToast());
		// An empty password is refused at once, so the toast is checked without waiting.
		fill(s, "alice", "");
		assertEquals("Please fill in every field.", getTextOfLatestToast());
		assertFalse(s.isFinishing());
		// No refused attempt may store a user name.
		assertNull(app.preferences.getForumUserName(app.forumManager.getForumModule(1)));

		ForumSignUpActivity u = launch(ForumSignUpActivity.class, intent);
		fill(u, "bob", "x");
		waitFor(u.submitButton::isEnabled);
		assertEquals("The user name bob is taken.", getTextOfLatestToast());
		fill(u, "dave", "dave1");
		waitFor(u::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		assertEquals("dave", app.preferences.getForumUserName(app.forumManager.getForumModule(1)));
		// The new account must exist on the server, not only in the preferences.
		assertTrue(app.forumManager.getUserInfo(1, "dave", "").success);
	}
}
