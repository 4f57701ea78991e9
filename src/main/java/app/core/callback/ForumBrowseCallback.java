/*
 * MainActivity keeps one of these, set through setCallback and dropped whenever showSection
 * changes section, and asks it first on Back; a false result lets the activity's own Back handling
 * go on.
 */
package app.core.callback;

import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

import app.core.util.ErrorLogger;
import app.forum.conversation.ForumBrowseHostFragment;

/** Back inside the Forums section: steps back through the host's child back stack first. */
public class ForumBrowseCallback {
	public ForumBrowseHostFragment host;

	public ForumBrowseCallback(MainActivity mainActivity, ForumBrowseHostFragment host) {
		this.host = host;
	}

	public boolean onBackPressed() {
		try {
			// A host that is no longer attached has no usable child manager, so Back falls through
			// to the activity.
			if (!host.isAdded()) return false;
			FragmentManager fragmentManager = host.getChildFragmentManager();
			// An empty child stack means the host's first list is showing, so there is nothing to
			// undo here.
			if (fragmentManager.getBackStackEntryCount() == 0) return false;
			fragmentManager.popBackStack();
			return true;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}
}
