/*
 * A topic as ForumManager.topics builds it from a server map; fields that method does not set keep
 * their Java defaults.
 */
package app.model.forum;

import java.util.Date;

public class Topic {
    public String id, forumId, title, authorName, authorDisplayName, authorUserName, shortContent, iconUrl, prefix;
    public boolean isSticky, isAnnouncement, isClosed, isDeleted, hasNewPost, isSubscribed, canSubscribe,
            canClose, canDelete, canStick, canMove, canApprove, isApproved;
    public int replyCount, viewCount, likeCount;
    public Date lastReplyTime, postTime;
}
