// Stand-in for the forum server, written for this project: an in-memory forum seeded from
// stubs/forum-data.xml, answering the ForumManager's XML-RPC calls (first parameter: session token).
package stubs.forum;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;

/**
 * Every request goes through the single synchronized call method, so requests are handled one at a
 * time. Sign-ins, posts and subscriptions change only the in-memory maps and are lost once the
 * server stops. Seeded times are counted back from the moment the data is loaded.
 */
public class ForumServer {
    static class User { String id, name, password, avatar, signature; Date registered, lastSeen; List<String[]> info = new ArrayList<>(); }
    static class Forum { String id, parent, name, description; boolean category; }
    static class Post { String id, author, content; Date time; }
    static class Topic { String id, forum, title, author; boolean sticky, announcement, closed, deleted; int views; List<Post> posts = new ArrayList<>(); }
    static class Conversation { String id, title; List<String> users; List<Post> posts = new ArrayList<>(); }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<String[]> follows = new ArrayList<>();
    final Map<String, Object> features = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Set<String>> subscribedTopics = new HashMap<>(), subscribedForums = new HashMap<>();
    final Map<String, Map<String, Integer>> read = new HashMap<>();
    int nextId = 1000;
    WebServer web;
    public int port;

    public static ForumServer start(int port) throws Exception {
        return start(port, new File("stubs/forum-data.xml"));
    }

    public static ForumServer start(int port, File data) throws Exception {
        final ForumServer s = new ForumServer();
        s.load(data);
        s.web = new WebServer(port, InetAddress.getLoopbackAddress()) {
            // shutdown alone leaves the port open until the listener's accept times out
            public synchronized void shutdown() {
                super.shutdown();
                try { serverSocket.close(); } catch (IOException e) { log(e); }
            }
        };
        s.web.getXmlRpcServer().setHandlerMapping(new XmlRpcHandlerMapping() {
            public XmlRpcHandler getHandler(final String name) {
                return new XmlRpcHandler() {
                    public Object execute(XmlRpcRequest r) throws XmlRpcException {
                        Object[] p = new Object[r.getParameterCount()];
                        for (int i = 0; i < p.length; i++) p[i] = r.getParameter(i);
                        return s.call(name, p);
                    }
                };
            }
        });
        s.web.getXmlRpcServer().setErrorLogger(new XmlRpcErrorLogger() {
            public void log(String message, Throwable t) {
                if (!(t instanceof XmlRpcException || t instanceof SocketException)) super.log(message, t);
            }
        });
        s.web.start();
        s.port = s.web.getPort();
        return s;
    }

    public void stop() {
        web.shutdown();
    }

    public static void main(String[] args) throws Exception {
        ForumServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/forum-data.xml"));
        System.out.println("http://localhost:" + s.port + "/");
    }

    void load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        long now = System.currentTimeMillis();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            String id = ((Element) all.item(i)).getAttribute("id");
            if (id.matches("\\d+")) nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        }
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("feature")) features.put(e.getAttribute("name"), true);
            else if (tag.equals("user")) {
                User u = new User();
                u.id = e.getAttribute("id"); u.name = e.getAttribute("name"); u.password = e.getAttribute("password");
                u.avatar = e.getAttribute("avatar"); u.signature = e.getAttribute("signature");
                u.registered = new Date(now - Long.parseLong(e.getAttribute("ago")) * 60000);
                for (Element i : children(e)) u.info.add(new String[]{i.getAttribute("label"), i.getAttribute("value")});
                users.put(u.id, u);
            } else if (tag.equals("follow")) follows.add(new String[]{e.getAttribute("user"), e.getAttribute("target")});
            else if (tag.equals("forum")) {
                Forum f = new Forum();
                f.id = e.getAttribute("id"); f.parent = e.getAttribute("parent"); f.name = e.getAttribute("name");
                f.description = e.getAttribute("description"); f.category = e.hasAttribute("category");
                forums.put(f.id, f);
            } else if (tag.equals("topic")) {
                Topic t = new Topic();
                t.id = e.getAttribute("id"); t.forum = e.getAttribute("forum"); t.title = e.getAttribute("title");
                t.author = e.getAttribute("author"); t.sticky = e.hasAttribute("sticky");
                t.announcement = e.hasAttribute("announcement"); t.closed = e.hasAttribute("closed");
                t.deleted = e.hasAttribute("deleted"); t.views = Integer.parseInt(e.getAttribute("views"));
                for (Element pe : children(e)) t.posts.add(post(pe, now));
                topics.put(t.id, t);
            } else if (tag.equals("conversation")) {
                Conversation c = new Conversation();
                c.id = e.getAttribute("id"); c.title = e.getAttribute("title");
                c.users = new ArrayList<>(Arrays.asList(e.getAttribute("users").split(",")));
                for (Element pe : children(e)) c.posts.add(post(pe, now));
                conversations.put(c.id, c);
            } else if (tag.equals("subscribe")) {
                String u = e.getAttribute("user");
                if (e.hasAttribute("topic")) set(subscribedTopics, u).add(e.getAttribute("topic"));
                else set(subscribedForums, u).add(e.getAttribute("forum"));
            } else if (tag.equals("read")) {
                readOf(e.getAttribute("user")).put(e.getAttribute("topic"), Integer.parseInt(e.getAttribute("posts")));
            }
        }
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        NodeList n = e.getChildNodes();
        for (int i = 0; i < n.getLength(); i++) if (n.item(i) instanceof Element) l.add((Element) n.item(i));
        return l;
    }

    static Post post(Element e, long now) {
        Post p = new Post();
        p.id = e.getAttribute("id"); p.author = e.getAttribute("author"); p.content = e.getTextContent().trim();
        p.time = new Date(now - Long.parseLong(e.getAttribute("ago")) * 60000);
        return p;
    }

    static Set<String> set(Map<String, Set<String>> m, String user) {
        if (!m.containsKey(user)) m.put(user, new HashSet<String>());
        return m.get(user);
    }

    Map<String, Integer> readOf(String user) {
        if (!read.containsKey(user)) read.put(user, new HashMap<String, Integer>());
        return read.get(user);
    }

    synchronized Object call(String method, Object[] p) throws XmlRpcException {
        String me = sessions.get(p[0]);
        if (me != null) users.get(me).lastSeen = new Date();
        switch (method) {
            case "get_config": return features;
            case "sign_in": {
                User u = byName((String) p[1]);
                if (u == null || !u.password.equals(p[2])) throw new XmlRpcException("Incorrect user name or password.");
                String token = UUID.randomUUID().toString();
                sessions.put(token, u.id);
                u.lastSeen = new Date();
                Map<String, Object> m = new HashMap<>();
                m.put("token", token);
                return m;
            }
            case "sign_up": {
                String name = ((String) p[1]).trim(), password = (String) p[2];
                if (name.isEmpty() || password.isEmpty()) throw new XmlRpcException("Enter a user name and a password.");
                if (byName(name) != null) throw new XmlRpcException("The user name " + name + " is taken.");
                User u = new User();
                u.id = String.valueOf(nextId++); u.name = name; u.password = password;
                u.avatar = ""; u.signature = ""; u.registered = new Date();
                users.put(u.id, u);
                return true;
            }
            case "sign_out": return sessions.remove(p[0]) != null;
            case "get_user_info": {
                User u = p[1].equals("") && p[2].equals("") ? users.get(signedIn(me)) : user((String) p[1], (String) p[2]);
                return userInfo(u);
            }
            case "get_online_users": {
                List<Object> l = new ArrayList<>();
                for (String id : new TreeSet<>(sessions.values())) l.add(userInfo(users.get(id)));
                return l;
            }
            case "get_statistics": {
                int threads = 0, posts = 0;
                Set<String> active = new HashSet<>();
                for (Topic t : topics.values()) {
                    if (t.deleted) continue;
                    threads++;
                    posts += t.posts.size();
                    for (Post q : t.posts) active.add(q.author);
                }
                Map<String, Object> m = new HashMap<>();
                m.put("total_threads", threads);
                m.put("total_posts", posts);
                m.put("total_members", users.size());
                m.put("active_members", active.size());
                m.put("total_online", new HashSet<>(sessions.values()).size());
                return m;
            }
            case "get_forums": {
                List<Object> l = new ArrayList<>();
                for (Forum f : forums.values()) l.add(forum(f, me));
                return l;
            }
            case "get_subscribed_forums": {
                List<Object> l = new ArrayList<>();
                for (Forum f : forums.values()) if (set(subscribedForums, signedIn(me)).contains(f.id)) l.add(forum(f, me));
                return l;
            }
            case "get_topics": {
                final String forumId = (String) p[1], mode = (String) p[4];
                if (!forums.containsKey(forumId)) throw new XmlRpcException("No such forum.");
                return topicPage(t -> t.forum.equals(forumId) && (mode.equals("ANN") ? t.announcement
                        : mode.equals("TOP") ? t.sticky && !t.announcement : !t.sticky && !t.announcement), p[2], p[3], me);
            }
            case "get_subscribed_topics": {
                final Set<String> subs = set(subscribedTopics, signedIn(me));
                return topicPage(t -> subs.contains(t.id), p[1], p[2], me);
            }
            case "get_unread_topics": {
                final String user = signedIn(me);
                return topicPage(t -> !t.deleted && isNew(t, user), p[1], p[2], me);
            }
            case "get_timeline_topics": return topicPage(t -> !t.deleted, p[1], p[2], me);
            case "get_participated_topics": {
                final String user = p[3].equals("") && p[4].equals("") ? signedIn(me) : user((String) p[3], (String) p[4]).id;
                return topicPage(t -> !t.deleted && postedIn(t, user, 0), p[1], p[2], me);
            }
            case "get_topics_started_by": {
                final String user = user((String) p[1], (String) p[2]).id;
                return topicPage(t -> !t.deleted && t.author.equals(user), 0, 1000, me);
            }
            case "get_topics_replied_by": {
                final String user = user((String) p[1], (String) p[2]).id;
                return topicPage(t -> !t.deleted && postedIn(t, user, 1), 0, 1000, me);
            }
            case "search_topics": {
                final String q = ((String) p[3]).toLowerCase();
                return topicPage(t -> {
                    if (t.deleted) return false;
                    if (t.title.toLowerCase().contains(q)) return true;
                    for (Post x : t.posts) if (x.content.toLowerCase().contains(q)) return true;
                    return false;
                }, p[1], p[2], me);
            }
            case "subscribe_topic": return set(subscribedTopics, signedIn(me)).add(topic((String) p[1]).id) || true;
            case "unsubscribe_topic": return set(subscribedTopics, signedIn(me)).remove(topic((String) p[1]).id) || true;
            case "new_topic": {
                String user = signedIn(me);
                Forum f = forums.get(p[1]);
                if (f == null || f.category) throw new XmlRpcException("You cannot post in this forum.");
                if (((String) p[2]).trim().isEmpty() || ((String) p[3]).trim().isEmpty()) throw new XmlRpcException("Enter a title and a message.");
                Topic t = new Topic();
                t.id = String.valueOf(nextId++); t.forum = f.id; t.title = (String) p[2]; t.author = user;
                t.posts.add(newPost(user, (String) p[3]));
                topics.put(t.id, t);
                readOf(user).put(t.id, 1);
                return t.id;
            }
            case "get_posts": {
                Topic t = topic((String) p[1]);
                t.views++;
                if (me != null) readOf(me).put(t.id, t.posts.size());
                return posts(t.posts);
            }
            case "get_conversations": {
                final String user = signedIn(me);
                List<Conversation> l = new ArrayList<>();
                for (Conversation c : conversations.values()) if (c.users.contains(user)) l.add(c);
                l.sort((a, b) -> last(b.posts).time.compareTo(last(a.posts).time));
                List<Object> r = new ArrayList<>();
                for (Conversation c : page(l, p[1], p[2])) r.add(conversation(c));
                return r;
            }
            case "get_conversation_messages": {
                Conversation c = conversations.get(p[1]);
                if (c == null || !c.users.contains(signedIn(me))) throw new XmlRpcException("No such conversation.");
                return posts(c.posts);
            }
            case "new_conversation": {
                String user = signedIn(me);
                User to = byName((String) p[1]);
                if (to == null) throw new XmlRpcException("There is no user named " + p[1] + ".");
                if (((String) p[2]).trim().isEmpty() || ((String) p[3]).trim().isEmpty()) throw new XmlRpcException("Enter a title and a message.");
                Conversation c = new Conversation();
                c.id = String.valueOf(nextId++); c.title = (String) p[2];
                c.users = new ArrayList<>(Arrays.asList(user, to.id));
                c.posts.add(newPost(user, (String) p[3]));
                conversations.put(c.id, c);
                return c.id;
            }
            case "get_messages": {
                String user = signedIn(me);
                List<Post> l = new ArrayList<>();
                for (Conversation c : conversations.values())
                    if (c.users.contains(user)) for (Post q : c.posts) if (!q.author.equals(user)) l.add(q);
                l.sort((a, b) -> b.time.compareTo(a.time));
                return posts(l);
            }
        }
        throw new XmlRpcException("Unknown method " + method + ".");
    }

    String signedIn(String me) throws XmlRpcException {
        if (me == null) throw new XmlRpcException("Please sign in first.");
        return me;
    }

    User byName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    User user(String name, String id) throws XmlRpcException {
        User u = id.isEmpty() ? byName(name) : users.get(id);
        if (u == null) throw new XmlRpcException("No such user.");
        return u;
    }

    Topic topic(String id) throws XmlRpcException {
        Topic t = topics.get(id);
        if (t == null) throw new XmlRpcException("No such topic.");
        return t;
    }

    Post newPost(String user, String content) {
        Post q = new Post();
        q.id = String.valueOf(nextId++); q.author = user; q.content = content; q.time = new Date();
        return q;
    }

    static Post last(List<Post> l) {
        return l.get(l.size() - 1);
    }

    static <T> List<T> page(List<T> l, Object page, Object size) {
        int n = (Integer) size, from = Math.min(l.size(), (Integer) page * n);
        return l.subList(from, Math.min(l.size(), from + n));
    }

    boolean isNew(Topic t, String user) {
        Integer r = readOf(user).get(t.id);
        for (int i = r == null ? 0 : r; i < t.posts.size(); i++) if (!t.posts.get(i).author.equals(user)) return true;
        return false;
    }

    static boolean postedIn(Topic t, String user, int from) {
        for (int i = from; i < t.posts.size(); i++) if (t.posts.get(i).author.equals(user)) return true;
        return false;
    }

    boolean inForum(String forumId, String ancestor) {
        for (Forum f = forums.get(forumId); f != null; f = forums.get(f.parent)) if (f.id.equals(ancestor)) return true;
        return false;
    }

    List<Object> topicPage(Predicate<Topic> filter, Object page, Object size, String me) {
        List<Topic> l = new ArrayList<>();
        for (Topic t : topics.values()) if (filter.test(t)) l.add(t);
        l.sort((a, b) -> last(b.posts).time.compareTo(last(a.posts).time));
        List<Object> r = new ArrayList<>();
        for (Topic t : page(l, page, size)) {
            Map<String, Object> m = new HashMap<>();
            User a = users.get(t.author);
            String text = t.posts.get(0).content;
            m.put("id", t.id); m.put("forum_id", t.forum); m.put("title", t.title);
            m.put("author_name", a.name); m.put("icon_url", a.avatar);
            m.put("short_content", text.length() > 100 ? text.substring(0, 100) : text);
            m.put("sticky", t.sticky); m.put("announcement", t.announcement);
            m.put("closed", t.closed); m.put("deleted", t.deleted);
            m.put("reply_count", t.posts.size() - 1); m.put("view_count", t.views);
            m.put("post_time", t.posts.get(0).time); m.put("last_reply_time", last(t.posts).time);
            m.put("new_post", me != null && isNew(t, me));
            m.put("subscribed", me != null && set(subscribedTopics, me).contains(t.id));
            m.put("can_subscribe", me != null);
            r.add(m);
        }
        return r;
    }

    Map<String, Object> forum(Forum f, String me) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", f.id); m.put("parent_id", f.parent); m.put("name", f.name);
        m.put("description", f.description); m.put("category", f.category);
        boolean fresh = false;
        if (me != null) for (Topic t : topics.values()) fresh |= !t.deleted && inForum(t.forum, f.id) && isNew(t, me);
        m.put("new_post", fresh);
        return m;
    }

    Map<String, Object> userInfo(User u) {
        Map<String, Object> m = new HashMap<>();
        int posts = 0, following = 0, followers = 0;
        Date last = u.lastSeen != null ? u.lastSeen : u.registered;
        for (Topic t : topics.values())
            for (Post q : t.posts)
                if (q.author.equals(u.id)) { posts++; if (q.time.after(last)) last = q.time; }
        for (String[] f : follows) { if (f[0].equals(u.id)) following++; if (f[1].equals(u.id)) followers++; }
        List<Object> extra = new ArrayList<>();
        for (String[] i : u.info) {
            Map<String, Object> e = new HashMap<>();
            e.put("label", i[0]); e.put("value", i[1]);
            extra.add(e);
        }
        m.put("user_name", u.name); m.put("user_id", u.id); m.put("icon_url", u.avatar);
        m.put("signature", u.signature); m.put("online", sessions.containsValue(u.id));
        m.put("last_activity", last); m.put("reg_time", u.registered); m.put("post_count", posts);
        m.put("following_count", following); m.put("follower_count", followers); m.put("extra", extra);
        return m;
    }

    List<Object> posts(List<Post> l) {
        List<Object> r = new ArrayList<>();
        for (Post q : l) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", q.id); m.put("author_name", users.get(q.author).name);
            m.put("content", q.content); m.put("time", q.time);
            r.add(m);
        }
        return r;
    }

    Map<String, Object> conversation(Conversation c) {
        Map<String, Object> m = new HashMap<>(), parts = new HashMap<>();
        for (String id : c.users) {
            Map<String, Object> u = new HashMap<>();
            u.put("username", users.get(id).name.getBytes(StandardCharsets.UTF_8));
            u.put("icon_url", users.get(id).avatar);
            parts.put(id, u);
        }
        m.put("id", c.id); m.put("title", c.title); m.put("author", c.posts.get(0).author);
        m.put("time", last(c.posts).time); m.put("participants", parts);
        return m;
    }
}
