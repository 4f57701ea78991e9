/*
 * Reuses the compose screen and its PostTask. It only shows the recipient field and sends through
 * newConversation instead of newTopic.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;

import com.world.social.media.R;

import app.core.service.ServiceResults.ServiceResult;

/** Starts a conversation with a recipient; returns result 1 after sending. */
public class ForumNewConversationActivity extends ForumNewTopicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_new_conversation);
		// Making the field visible also makes it required, because the submit check rejects an
		// empty recipient only while the field is visible.
		recipientView.setVisibility(View.VISIBLE);
	}

	@Override
	public ServiceResult<Void> post(String recipient, String title, String content) {
		// Receives the trimmed recipient; the forum id extra that the parent's post() reads is not
		// used here.
		return appContext.forumManager.newConversation(moduleId, recipient, title, content);
	}
}
