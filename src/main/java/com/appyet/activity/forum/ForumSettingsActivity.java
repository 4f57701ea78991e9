/*
 * Hosts the profile settings fragment under the settings title.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.world.social.media.R;

import app.forum.conversation.ProfileSettingsFragment;

public class ForumSettingsActivity extends ForumScreenActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.forum_screen_settings);
		if (savedInstanceState == null) {
			ProfileSettingsFragment fragment = new ProfileSettingsFragment();
			fragment.setArguments(fragmentArguments());
			// Gives the same arguments showFragment would, but commits through
			// getFragmentManager() rather than the support manager that showFragment uses; this
			// happens only on first creation.
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
