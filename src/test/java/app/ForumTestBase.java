package app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.model.forum.ForumModule;
import stubs.forum.ForumServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the forum server stand-in on this machine for each test and points the app's FORUM_URL
 * setting at it; helpers to wait for background loads and to read what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ForumTestBase {
	protected ForumServer server;
	protected ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		server = ForumServer.start(0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("FORUM_URL", "http://localhost:" + server.port + "/").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores credentials as a finished sign-in does; the screens then sign in by themselves. */
	protected void storeCredentials(String userName, String password) {
		ForumModule module = app.forumManager.getForumModule(1);
		app.preferences.setForumUserName(module, userName);
		app.preferences.setForumPassword(module, password);
	}

	/** Runs the main looper until the condition holds (background loads finish on their own threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Lets queued background work finish when there is nothing specific to wait for. */
	protected void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity launchMain(int section) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (section != 0)
			activity.tabLayout.getTabAt(section).select();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	protected Intent nextStartedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The visible fragment of the given type, searched through all nested fragment managers. */
	protected static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		for (Fragment fragment : manager.getFragments()) {
			if (type.isInstance(fragment) && fragment.isVisible())
				return type.cast(fragment);
			T child = find(fragment.getChildFragmentManager(), type);
			if (child != null)
				return child;
		}
		return null;
	}

	/** The texts of the visible text views under the given view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
