/*
 * Shows the profile tabs fragment. Topic taps from inside it reach the onTopicSelected inherited
 * from ForumScreenActivity, which opens the topic screen.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.world.social.media.R;

import app.forum.conversation.ForumTopicListFragment;
import app.forum.conversation.ProfileTabsFragment;

public class ForumProfileActivity extends ForumScreenActivity implements ForumTopicListFragment.OnTopicSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.profile);
		// Added only on first creation, so a recreated activity keeps its restored fragment.
		if (savedInstanceState == null) showFragment(new ProfileTabsFragment());
	}
}
