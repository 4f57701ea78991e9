/*
 * Lists the posts of one topic. The screen is opened by ForumScreenActivity.openTopic, which
 * supplies the module, forum and topic ids.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import app.core.service.ServiceResults.ServiceResult;
import app.model.forum.Post;
import app.model.forum.TopicListItem;

import java.util.List;

/** The posts of the topic ARG_TOPIC_ID; its title is that of forumState.selectedItem. */
public class ForumTopicActivity extends ForumListActivity<Post> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from the selection left in shared state, not from the intent; without
		// one the default title stays.
		TopicListItem item = appContext.forumState.selectedItem;
		if (item != null) setTitle(item.title);
	}

	@Override
	public ServiceResult<List<Post>> load() {
		// Only the topic id extra is used to load; the forum id extra is not read here.
		return appContext.forumManager.getPosts(moduleId, getIntent().getStringExtra("ARG_TOPIC_ID"));
	}

	@Override
	public String[] row(Post post) {
		return postRow(post);
	}
}
