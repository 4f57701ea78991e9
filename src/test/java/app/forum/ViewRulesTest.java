/*
 * Checks the profile screen's tab strip and the topic list's touch handling: a drag tells the main
 * screen to hide or show its toolbar and decides whether a pull may refresh. drag feeds a
 * synthetic gesture, and list waits for the fragment's first load so drags act on a filled list.
 */
package app.forum;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumProfileActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.ForumTestBase;
import app.forum.conversation.ForumTopicListFragment;
import app.forum.conversation.ProfileTabsFragment;

import static org.junit.Assert.*;

public class ViewRulesTest extends ForumTestBase {
	/**
	 * Sends a down, ten moves and an up at x 100, 10 ms apart; from 900 to 200 the moves land at
	 * 830, 760 and so on down to 200.
	 */
	static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/**
	 * Waits until loadTask has finished, so the list holds its rows before the test touches it.
	 */
	ForumTopicListFragment list(int section) throws Exception {
		ForumTopicListFragment f = find(launchMain(section).getSupportFragmentManager(), ForumTopicListFragment.class);
		waitFor(() -> f.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		return f;
	}

	@Test
	public void tabStripShowsATabPerPageAndTapSelectsIt() throws Exception {
		ForumProfileActivity a = launch(ForumProfileActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L)
				.putExtra("ARG_USER_NAME", "alice").putExtra("ARG_USER_ID", "1"));
		ProfileTabsFragment f = find(a.getSupportFragmentManager(), ProfileTabsFragment.class);
		// One strip child per pager page, labelled with the page titles.
		assertEquals(Arrays.asList("Profile", "Started by", "Replies"), texts(f.tabStrip));
		f.tabStrip.getChildAt(2).performClick();
		assertEquals(2, f.pager.getCurrentItem());
		View page = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + f.pager.getId() + ":2").getView();
		waitFor(() -> texts(page).contains("How do I change my signature?"));
		f.tabStrip.getChildAt(0).performClick();
		assertEquals(0, f.pager.getCurrentItem());
	}

	@Test
	public void listDragReportsDirectionAndBlocksPullOnceScrolled() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ForumTopicListFragment f = list(3);
		MainActivity a = (MainActivity) f.getActivity();
		// At the top the list cannot scroll up, so a pull may refresh; an upward drag scrolls it,
		// blocks the pull and hides the toolbar, and dragging back down undoes both.
		assertFalse(f.swipeRefreshLayout.canChildScrollUp());
		drag(f.listView, 900, 200);
		assertTrue(f.swipeRefreshLayout.canChildScrollUp());
		assertFalse(a.isToolbarShown());
		drag(f.listView, 200, 1100);
		assertTrue(a.isToolbarShown());
		assertFalse(f.swipeRefreshLayout.canChildScrollUp());
	}

	@Test
	public void pullOnEmptyViewRefreshes() throws Exception {
		storeCredentials("carol", "carol123");
		ForumTopicListFragment f = list(1);
		assertTrue(f.emptyView.isShown());
		// The subscription gives the refresh a topic to find.
		app.forumManager.subscribeTopic(1, "12");
		drag(f.swipeRefreshLayout, 300, 1100);
		assertTrue(f.swipeRefreshLayout.isRefreshing());
		// Robolectric never ends the spinner's view animation (robolectric/robolectric#5375): end it as a device does.
		Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
		end.setAccessible(true);
		((Animation.AnimationListener) end.get(f.swipeRefreshLayout)).onAnimationEnd(null);
		waitFor(() -> texts(f.listView).contains("Hello from Bob"));
	}
}
