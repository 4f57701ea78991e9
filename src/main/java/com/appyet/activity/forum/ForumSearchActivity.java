/*
 * Shows search results in a topic list fragment titled with the query; the fragment receives the
 * intent extras plus the Search display mode.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import app.constant.AppEnums.ForumDisplayMode;
import app.forum.conversation.ForumTopicListFragment;

public class ForumSearchActivity extends ForumScreenActivity implements ForumTopicListFragment.OnTopicSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
		if (savedInstanceState == null) showFragment(new ForumTopicListFragment());
	}

	@Override
	public Bundle fragmentArguments() {
		Bundle args = super.fragmentArguments();
		// Because showFragment calls this override, the fragment gets this mode; the base method
		// returns a copy, so the intent's own extras stay unchanged.
		args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Search);
		return args;
	}
}
