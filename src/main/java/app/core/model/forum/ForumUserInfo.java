/*
 * A forum user's profile as ForumManager.user fills it; the boxed fields stay null when the
 * server's map leaves them out.
 */
package app.core.model.forum;

import app.core.model.InfoItem;

import java.util.Date;
import java.util.List;

public class ForumUserInfo {
    public String userName;
    public String userId;
    public String avatarUrl;
    public String signature;
    public Boolean online;
    public Date lastActivity;
    public Date registerDate;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<InfoItem> extraInfo;
}
