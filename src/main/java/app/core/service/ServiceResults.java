/*
 * The outcome wrapper that ForumManager's non-throwing methods return, and a helper that builds a
 * topic's web path from the module URL.
 */
package app.core.service;

import app.core.model.forum.ForumModule;

public class ServiceResults {
    public static class ServiceResult<T> {
        /**
         * Stays false on failure; message then holds the exception's message and data stays null.
         */
        public boolean success;
        public String message;
        public T data;
    }

    public static String getTopicUrl(ForumModule module, String topicId, String title, String forumId, boolean isAnnouncement) {
        // A slash is added only when missing: a url "base" or "base/" with topic "42" both give
        // "base/topic/42".
        return (module.url.endsWith("/") ? module.url : module.url + "/") + "topic/" + topicId;
    }
}
