/*
 * Hosts the conversation list fragment, and when a conversation is picked, opens its messages
 * screen with the module id and conversation id as intent extras.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import com.world.social.media.R;

import app.forum.conversation.ForumConversationBoxFragment;

public class ForumConversationActivity extends ForumScreenActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.conversations);
		// Only on first creation: after recreation the fragment manager restores the existing
		// fragment, so adding again would stack a second one.
		if (savedInstanceState == null) showFragment(new ForumConversationBoxFragment());
	}

	@Override
	public void onConversationSelected(Long moduleId, String conversationId) {
		Intent intent = new Intent(this, ForumConversationMessagesActivity.class);
		// longValue() makes this a primitive long extra, which ForumScreenActivity reads with
		// getLongExtra; a null moduleId throws NullPointerException here.
		intent.putExtra("ARG_MODULE_ID", moduleId.longValue());
		intent.putExtra("ARG_CONVERSATION_ID", conversationId);
		startActivity(intent);
	}
}
