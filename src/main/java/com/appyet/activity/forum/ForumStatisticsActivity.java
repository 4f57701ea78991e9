/*
 * Shows the forum statistics fragment, added once and given the intent extras as its arguments.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.world.social.media.R;

import app.forum.conversation.ForumStatisticsFragment;

public class ForumStatisticsActivity extends ForumScreenActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.statistics);
		if (savedInstanceState == null) showFragment(new ForumStatisticsFragment());
	}
}
