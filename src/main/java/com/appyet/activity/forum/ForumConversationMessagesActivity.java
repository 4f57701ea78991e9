/*
 * Lists the posts of one conversation. ForumListActivity loads them in the background through
 * load(), and each row is built by the shared postRow.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import app.core.data.forum.Conversation;
import app.core.service.ServiceResults.ServiceResult;
import app.model.forum.Post;

import java.util.List;

/** The messages of the conversation ARG_CONVERSATION_ID; its title is that of forumState.selectedConversation. */
public class ForumConversationMessagesActivity extends ForumListActivity<Post> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from the shared selection state set before this screen opened, not from
		// the intent; if nothing is selected, the default title stays.
		Conversation conversation = appContext.forumState.selectedConversation;
		if (conversation != null) setTitle(conversation.title);
	}

	@Override
	public ServiceResult<List<Post>> load() {
		// The conversation id is the extra put by ForumConversationActivity; a missing extra
		// passes null on to the manager.
		return appContext.forumManager.getConversationMessages(moduleId, getIntent().getStringExtra("ARG_CONVERSATION_ID"));
	}

	@Override
	public String[] row(Post post) {
		return postRow(post);
	}
}
