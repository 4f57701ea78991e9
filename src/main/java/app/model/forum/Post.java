/*
 * A single post or message as ForumManager.posts builds it from a server map.
 */
package app.model.forum;

import java.util.Date;

public class Post {
    public String id;
    public String authorName;
    public String content;
    public Date postTime;
}
