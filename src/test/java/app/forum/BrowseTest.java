package app.forum;

import com.appyet.activity.MainActivity;

import org.junit.Test;

import app.ForumTestBase;
import app.forum.conversation.ForumBrowseFragment;

import static org.junit.Assert.assertTrue;

public class BrowseTest extends ForumTestBase {
	@Test
	public void forumsSectionShowsRootForums() throws Exception {
		final MainActivity activity = launchMain(0);
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Community"));
		assertTrue(find(activity.getSupportFragmentManager(), ForumBrowseFragment.class) != null);
	}
}
