/*
 * A conversation as read from get_conversations; participants keeps each server entry's raw map
 * under its key.
 */
package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class Conversation {
    public String id;
    public String title;
    public String author;
    public Date date;
    public HashMap<String, HashMap> participants;
}
