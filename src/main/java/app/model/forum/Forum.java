/*
 * A forum or category; parentId links it to its parent, "-1" for the root level.
 */
package app.model.forum;

public class Forum {
    public String id;
    public String name;
    public String description;
    public String logoUrl;
    public String parentId;
    public boolean isCategory;
    public boolean hasNewPost;
}
