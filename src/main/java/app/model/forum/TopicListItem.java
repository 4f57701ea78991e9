/*
 * One row of a topic list, either a topic or a forum as type says; the topic fields mirror Topic,
 * and the forum fields carry the forum's name, description and logo.
 */
package app.model.forum;

import java.util.Date;

public class TopicListItem {
    public enum ItemType { Topic, Forum }

    public ItemType type;
    public String topicId, forumId, title, authorName, authorDisplayName, authorUserName, shortContent, iconUrl, prefix;
    public boolean isSticky, isAnnouncement, isClosed, isDeleted, hasNewPost, isSubscribed, canSubscribe,
            canClose, canDelete, canStick, canMove, canApprove, isApproved;
    public int replyCount, viewCount, likeCount;
    public Date lastReplyTime, postTime;
    public String forumName, forumDescription, forumLogoUrl;
}
