/*
 * Fetches the messages for the module given by ARG_MODULE_ID and shows them in the shared two-line
 * list: author and time above the content.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.world.social.media.R;

import app.core.service.ServiceResults.ServiceResult;
import app.model.forum.Post;

import java.util.List;

/** The signed-in user's messages. */
public class ForumMessageActivity extends ForumListActivity<Post> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.messages);
	}

	@Override
	public ServiceResult<List<Post>> load() {
		// LoadTask calls this off the UI thread; moduleId is 0 when the intent carries no module
		// extra.
		return appContext.forumManager.getMessages(moduleId);
	}

	@Override
	public String[] row(Post post) {
		return postRow(post);
	}
}
