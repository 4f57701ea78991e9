/*
 * Shared enums: the topic-list display mode passed as ARG_DISPLAY_MODE, and screen kinds.
 */
package app.constant;

public class AppEnums {
	public enum ForumDisplayMode {
		Browse, Subscribed, Unread, Timeline, Participated, StartedBy, RepliedBy, Search
	}

	public enum ScreenType {
		FeedArticleView
	}
}
