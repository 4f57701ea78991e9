package com.appyet.context;

import app.core.data.forum.Conversation;
import app.model.forum.TopicListItem;

/** The selection that the screen opened next reads. */
public class ForumState {
	public TopicListItem selectedItem;
	public Conversation selectedConversation;
}
