/*
 * Forum-wide counts as ForumManager.getStatistics reads them; counts the server omits stay null.
 */
package app.forum.data.model;

public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
