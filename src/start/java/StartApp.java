/*
 * Starts a ForumServer, writes its address into the FORUM_URL preference, then builds MainActivity
 * and lets it load. Background loads run on real threads, so settle alternates advancing the main
 * looper's clock with real sleeps; it runs after launch and again after a tab is picked. When a
 * section is requested, findTabs walks the decor view depth-first for the first TabLayout.
 * printTexts then walks the same tree for output. Drawing happens only after settling, and the
 * server is stopped in finally whatever step throws.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyet.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.forum.ForumServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q -Pstart test): runs the forum server stand-in on this machine, launches
 * MainActivity with the forum URL setting pointing at it, prints the texts on screen and saves the
 * screen to target/screen.png. It asserts nothing. -Dsection=N shows section tab N first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		ForumServer server = ForumServer.start(0);
		try {
			// The preference is committed before the activity is built, so the screens' first
			// loads already target this server.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("FORUM_URL", "http://localhost:" + server.port + "/").commit();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			String section = System.getProperty("section");
			if (section != null) {
				// -Dsection must parse as an int, and the first TabLayout in depth-first child
				// order is the one used.
				com.google.android.material.tabs.TabLayout tabs = findTabs(activity.getWindow().getDecorView());
				tabs.getTabAt(Integer.parseInt(section)).select();
				settle();
			}
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// Fresco fades images in from their first draw: draw, let the fade end, draw again.
			root.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to target/screen.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Each of the 100 rounds moves the looper clock 30 ms so delayed posts run, and sleeps 30 ms
	 * of real time so background threads can finish; that is about 3 s in all.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
			Thread.sleep(30);
		}
	}

	/**
	 * Children are searched in index order, and the first match wins; returns null when the tree
	 * has no TabLayout.
	 */
	private static com.google.android.material.tabs.TabLayout findTabs(View view) {
		if (view instanceof com.google.android.material.tabs.TabLayout)
			return (com.google.android.material.tabs.TabLayout) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				com.google.android.material.tabs.TabLayout found = findTabs(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A view that is not VISIBLE hides its whole subtree. Empty texts are skipped, and a parent's
	 * text prints before its children's.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
