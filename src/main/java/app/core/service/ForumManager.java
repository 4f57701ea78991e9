/*
 * Talks to each forum module's XML-RPC endpoint and turns its replies into app models. Every
 * request goes through call, which looks the module up with getForumModule (making it current),
 * sends the session token first and replaces null arguments with empty strings. Methods returning
 * ServiceResult wrap their work in result, so failures come back as a logged message instead of an
 * exception; the others throw. The one token serves every module, and the subscribed caches are
 * cleared on sign-in and resetSession, and subscribed topics also after any write made through
 * send.
 */
package app.core.service;

import android.preference.PreferenceManager;

import com.appyet.context.ApplicationContext;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.data.forum.Conversation;
import app.core.data.forum.ConversationPage;
import app.core.model.InfoItem;
import app.core.model.forum.ForumModule;
import app.core.model.forum.ForumUserInfo;
import app.core.service.ServiceResults.ServiceResult;
import app.core.util.ErrorLogger;
import app.forum.data.model.ForumStatistics;
import app.model.forum.Forum;
import app.model.forum.Post;
import app.model.forum.Topic;

public class ForumManager {
    public ApplicationContext context;
    /**
     * Session token from sign_in, sent as parameter 0 of every request to any module; null means
     * signed out.
     */
    public String token;
    /**
     * The module most recently looked up by getForumModule; signIn sends its request to this one.
     */
    public ForumModule current;
    public Map<Long, ForumModule> modules = new HashMap<>();
    /**
     * Subscribed topic pages cached per module id, then per page number.
     */
    public Map<Long, Map<Integer, List<Topic>>> subscribedTopics = new HashMap<>();
    /**
     * Subscribed forums per module id, filled only by refreshSubscribedForums.
     */
    public Map<Long, List<Forum>> subscribedForums = new HashMap<>();

    public ForumManager(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Creates a module's entry on first use from the module manager's forumUrl, then makes it
     * current; synchronized so concurrent first lookups create one entry.
     */
    public synchronized ForumModule getForumModule(long moduleId) {
        ForumModule module = modules.get(moduleId);
        if (module == null) {
            module = new ForumModule();
            module.moduleId = moduleId;
            module.url = context.moduleManager.getModule(moduleId).forumUrl;
            modules.put(moduleId, module);
        }
        current = module;
        return module;
    }

    public void loadConfig(long moduleId) throws Exception {
        // The reply must be a map; it becomes what ForumModule's feature checks read.
        // LoadForumsTask calls this when the config is still null.
        getForumModule(moduleId).config = (Map<String, Object>) call(moduleId, "get_config");
    }

    public boolean isSignedIn() {
        return token != null;
    }

    public ServiceResult<Void> signIn(String userName, String password) {
        // Empty or missing credentials make no request and return a result with success false and
        // no message.
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return new ServiceResult<>();
        }
        return result(() -> {
            // Goes to the current module, so some getForumModule call must have come first; with
            // none, current is null and the failure lands in the result.
            Map m = (Map) call(current, "sign_in", userName, password);
            // Caches are cleared only once the server accepts the sign-in; a reply without a token
            // entry leaves token null and isSignedIn false.
            clearCaches();
            token = (String) m.get("token");
            return null;
        });
    }

    public void loadUser(long moduleId) throws Exception {
        // Signed out, the module's user becomes null without a request, which makes
        // ForumModule.isSignedIn false.
        getForumModule(moduleId).user = isSignedIn() ? user((Map) call(moduleId, "get_user_info", "", "")) : null;
    }

    public boolean signOut(long moduleId) {
        // Only tells the server; the token, caches and users stay until resetSession. Any failure
        // is logged and returns false.
        try {
            call(moduleId, "sign_out");
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * Forgets the session locally for every module at once, since the token is shared.
     */
    public void resetSession() {
        token = null;
        clearCaches();
        for (ForumModule module : modules.values()) {
            module.user = null;
        }
    }

    public ServiceResult<Void> signUp(long moduleId, String userName, String password) {
        return send(moduleId, "sign_up", userName, password);
    }

    public ServiceResult<ForumUserInfo> getUserInfo(long moduleId, String userName, String userId) {
        return result(() -> user((Map) call(moduleId, "get_user_info", userName, userId)));
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
        return result(() -> {
            Map m = (Map) call(moduleId, "get_statistics");
            ForumStatistics s = new ForumStatistics();
            s.totalThreads = (Integer) m.get("total_threads");
            s.totalPosts = (Integer) m.get("total_posts");
            s.totalMembers = (Integer) m.get("total_members");
            s.activeMembers = (Integer) m.get("active_members");
            s.totalOnline = (Integer) m.get("total_online");
            return s;
        });
    }

    public ServiceResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) {
        return result(() -> {
            ConversationPage p = new ConversationPage();
            p.conversations = new ArrayList<>();
            for (Object o : (Object[]) call(moduleId, "get_conversations", page, pageSize)) {
                Map m = (Map) o;
                Conversation c = new Conversation();
                c.id = (String) m.get("id");
                c.title = (String) m.get("title");
                c.author = (String) m.get("author");
                c.date = (Date) m.get("time");
                c.participants = new HashMap<>();
                Map parts = (Map) m.get("participants");
                // A conversation without a participants map throws here, and the whole page is
                // reported as failed.
                for (Object id : parts.keySet()) {
                    c.participants.put((String) id, (HashMap) parts.get(id));
                }
                p.conversations.add(c);
            }
            return p;
        });
    }

    public List<Topic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
        return topics(call(moduleId, "get_topics", forumId, page, pageSize, mode));
    }

    /**
     * Pages are cached under module and page number only: once page 1 was fetched with size 20, a
     * later call for page 1 with size 50 returns that stored list without a request. The cache
     * goes away through clearSubscribedTopics, clearCaches or any send.
     */
    public List<Topic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
        Map<Integer, List<Topic>> pages = subscribedTopics.get(moduleId);
        if (pages == null) {
            pages = new HashMap<>();
            subscribedTopics.put(moduleId, pages);
        }
        if (!pages.containsKey(page)) {
            pages.put(page, topics(call(moduleId, "get_subscribed_topics", page, pageSize)));
        }
        return pages.get(page);
    }

    public void refreshSubscribedForums(long moduleId) throws Exception {
        subscribedForums.put(moduleId, forums(call(moduleId, "get_subscribed_forums")));
        // a tap on a subscribed forum asks the forum tree for its sub-forums on the UI thread
        allForums(moduleId);
    }

    /**
     * Null until refreshSubscribedForums has run for this module, and again after clearCaches.
     */
    public List<Forum> getSubscribedForums(long moduleId) {
        return subscribedForums.get(moduleId);
    }

    public void clearSubscribedTopics(long moduleId) {
        subscribedTopics.remove(moduleId);
    }

    /**
     * Unlike subscribed topics, this list and the unread, timeline and search lists below are
     * fetched fresh on every call.
     */
    public List<Topic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
        return topics(call(moduleId, "get_participated_topics", page, pageSize, userName, userId));
    }

    public List<Topic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(moduleId, "get_unread_topics", page, pageSize));
    }

    public List<Topic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(moduleId, "get_timeline_topics", page, pageSize));
    }

    public ServiceResult<List<Topic>> getTopicsStartedBy(long moduleId, String userName, String userId) {
        return result(() -> topics(call(moduleId, "get_topics_started_by", userName, userId)));
    }

    public ServiceResult<List<Topic>> getTopicsRepliedBy(long moduleId, String userName, String userId) {
        return result(() -> topics(call(moduleId, "get_topics_replied_by", userName, userId)));
    }

    public List<Topic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
        return topics(call(moduleId, "search_topics", page, pageSize, query));
    }

    public ServiceResult<Void> subscribeTopic(long moduleId, String topicId) {
        return send(moduleId, "subscribe_topic", topicId);
    }

    public ServiceResult<Void> unsubscribeTopic(long moduleId, String topicId) {
        return send(moduleId, "unsubscribe_topic", topicId);
    }

    /**
     * Searches the module's cached forum tree, fetching it first if needed; returns null when no
     * forum has this id.
     */
    public Forum getForum(long moduleId, String forumId) throws Exception {
        for (Forum forum : allForums(moduleId)) {
            if (forum.id.equals(forumId)) return forum;
        }
        return null;
    }

    /**
     * A null parentId asks for the root, matched as "-1": getForums(m, null) returns every forum
     * whose parent_id is "-1". The list is new each call, but its Forum objects are the cached
     * ones.
     */
    public List<Forum> getForums(long moduleId, String parentId) throws Exception {
        List<Forum> children = new ArrayList<>();
        for (Forum forum : allForums(moduleId)) {
            if (forum.parentId.equals(parentId == null ? "-1" : parentId)) children.add(forum);
        }
        return children;
    }

    public ServiceResult<Void> newTopic(long moduleId, String forumId, String title, String content) {
        // The signature saved for this module, if any, is appended to the content before sending;
        // newConversation does the same.
        return send(moduleId, "new_topic", forumId, title, signed(moduleId, content));
    }

    public ServiceResult<Void> newConversation(long moduleId, String recipient, String title, String content) {
        return send(moduleId, "new_conversation", recipient, title, signed(moduleId, content));
    }

    public ServiceResult<List<Post>> getPosts(long moduleId, String topicId) {
        return posts(moduleId, "get_posts", topicId);
    }

    public ServiceResult<List<Post>> getConversationMessages(long moduleId, String conversationId) {
        return posts(moduleId, "get_conversation_messages", conversationId);
    }

    public ServiceResult<List<Post>> getMessages(long moduleId) {
        return posts(moduleId, "get_messages");
    }

    public ServiceResult<List<ForumUserInfo>> getOnlineUsers(long moduleId) {
        return result(() -> {
            List<ForumUserInfo> users = new ArrayList<>();
            for (Object o : (Object[]) call(moduleId, "get_online_users")) users.add(user((Map) o));
            return users;
        });
    }

    /**
     * A unit of work that may throw, for result to run.
     */
    interface Call<T> {
        T run() throws Exception;
    }

    <T> ServiceResult<T> result(Call<T> call) {
        // success is set only after run returns, so on failure it stays false and data stays null,
        // with the exception's message (possibly null) in message.
        ServiceResult<T> result = new ServiceResult<>();
        try {
            result.data = call.run();
            result.success = true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            result.message = ex.getMessage();
        }
        return result;
    }

    /**
     * Runs a write request; on success this module's cached subscribed topics are dropped so the
     * next getSubscribedTopics fetches again. Sign-up, subscribe, unsubscribe, new topic and new
     * conversation all go through here.
     */
    ServiceResult<Void> send(long moduleId, String method, Object... args) {
        return result(() -> {
            call(moduleId, method, args);
            clearSubscribedTopics(moduleId);
            return null;
        });
    }

    /**
     * Shared by topic posts, conversation messages and messages: the reply must be an array of
     * maps, each becoming a Post with id, author name, content and time.
     */
    ServiceResult<List<Post>> posts(long moduleId, String method, Object... args) {
        return result(() -> {
            List<Post> posts = new ArrayList<>();
            for (Object o : (Object[]) call(moduleId, method, args)) {
                Map m = (Map) o;
                Post p = new Post();
                p.id = (String) m.get("id");
                p.authorName = (String) m.get("author_name");
                p.content = (String) m.get("content");
                p.postTime = (Date) m.get("time");
                posts.add(p);
            }
            return posts;
        });
    }

    Object call(long moduleId, String method, Object... args) throws Exception {
        // Looking the module up here makes it current for any later signIn.
        return call(getForumModule(moduleId), method, args);
    }

    Object call(ForumModule module, String method, Object... args) throws Exception {
        // A new client is built for each request, allowing 15 s to connect and 30 s for the reply.
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(module.url));
        config.setConnectionTimeout(15000);
        config.setReplyTimeout(30000);
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        // Parameter 0 is the token, or an empty string when signed out, followed by the arguments
        // with null replaced by an empty string; get_topics with forum "5", page 1, size 20 and a
        // null mode is sent as [token, "5", 1, 20, ""].
        Object[] params = new Object[args.length + 1];
        params[0] = token == null ? "" : token;
        for (int i = 0; i < args.length; i++) {
            params[i + 1] = args[i] == null ? "" : args[i];
        }
        return client.execute(method, params);
    }

    /**
     * Drops subscribed topics and forums for every module; the forum trees held in each
     * ForumModule are kept.
     */
    void clearCaches() {
        subscribedTopics.clear();
        subscribedForums.clear();
    }

    /**
     * Reads the signature saved for this module in the default shared preferences; with one set,
     * content "Hi" and signature "S" are joined by a blank line into "Hi", empty line, "S",
     * otherwise the content goes out unchanged.
     */
    String signed(long moduleId, String content) {
        String signature = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("FORUM_SETTINGS_SIGNATURE_" + moduleId, "");
        return signature.isEmpty() ? content : content + "\n\n" + signature;
    }

    /**
     * Fetches the whole forum tree once per module and keeps it in ForumModule.forums; getForum,
     * getForums and refreshSubscribedForums then reuse it.
     */
    List<Forum> allForums(long moduleId) throws Exception {
        ForumModule module = getForumModule(moduleId);
        if (module.forums == null) {
            module.forums = forums(call(moduleId, "get_forums"));
        }
        return module.forums;
    }

    /**
     * Flags use Boolean.TRUE.equals, so a missing or non-Boolean value reads as false instead of
     * failing.
     */
    static List<Forum> forums(Object result) {
        List<Forum> forums = new ArrayList<>();
        for (Object o : (Object[]) result) {
            Map m = (Map) o;
            Forum f = new Forum();
            f.id = (String) m.get("id");
            f.parentId = (String) m.get("parent_id");
            f.name = (String) m.get("name");
            f.description = (String) m.get("description");
            f.isCategory = Boolean.TRUE.equals(m.get("category"));
            f.hasNewPost = Boolean.TRUE.equals(m.get("new_post"));
            forums.add(f);
        }
        return forums;
    }

    /**
     * Boolean flags read as false when absent, while reply_count and view_count are unboxed into
     * int fields and so must be present as integers.
     */
    static List<Topic> topics(Object result) {
        List<Topic> topics = new ArrayList<>();
        for (Object o : (Object[]) result) {
            Map m = (Map) o;
            Topic t = new Topic();
            t.id = (String) m.get("id");
            t.forumId = (String) m.get("forum_id");
            t.title = (String) m.get("title");
            t.authorName = (String) m.get("author_name");
            t.iconUrl = (String) m.get("icon_url");
            t.shortContent = (String) m.get("short_content");
            t.isSticky = Boolean.TRUE.equals(m.get("sticky"));
            t.isAnnouncement = Boolean.TRUE.equals(m.get("announcement"));
            t.isClosed = Boolean.TRUE.equals(m.get("closed"));
            t.isDeleted = Boolean.TRUE.equals(m.get("deleted"));
            t.hasNewPost = Boolean.TRUE.equals(m.get("new_post"));
            t.isSubscribed = Boolean.TRUE.equals(m.get("subscribed"));
            t.canSubscribe = Boolean.TRUE.equals(m.get("can_subscribe"));
            t.replyCount = (Integer) m.get("reply_count");
            t.viewCount = (Integer) m.get("view_count");
            t.postTime = (Date) m.get("post_time");
            t.lastReplyTime = (Date) m.get("last_reply_time");
            topics.add(t);
        }
        return topics;
    }

    /**
     * online and the counts stay null when absent, but extra must be an array, possibly empty; its
     * entries become InfoItems in reply order.
     */
    static ForumUserInfo user(Map m) {
        ForumUserInfo u = new ForumUserInfo();
        u.userName = (String) m.get("user_name");
        u.userId = (String) m.get("user_id");
        u.avatarUrl = (String) m.get("icon_url");
        u.signature = (String) m.get("signature");
        u.online = (Boolean) m.get("online");
        u.lastActivity = (Date) m.get("last_activity");
        u.registerDate = (Date) m.get("reg_time");
        u.postCount = (Integer) m.get("post_count");
        u.followingCount = (Integer) m.get("following_count");
        u.followerCount = (Integer) m.get("follower_count");
        u.extraInfo = new ArrayList<>();
        for (Object o : (Object[]) m.get("extra")) {
            InfoItem item = new InfoItem();
            item.label = (String) ((Map) o).get("label");
            item.value = (String) ((Map) o).get("value");
            u.extraInfo.add(item);
        }
        return u;
    }
}
