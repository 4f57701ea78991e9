/*
 * Per-module forum state that ForumManager keeps: the server URL, the config map from get_config,
 * the signed-in user and the cached forum tree. Each feature check reads one key of the config map
 * and is true only when its value is Boolean TRUE, so a missing config, a missing key or a
 * non-Boolean value all read as off.
 */
package app.core.model.forum;

import app.model.forum.Forum;

import java.util.List;
import java.util.Map;

public class ForumModule {
    public long moduleId;
    public String url;
    public Map<String, Object> config;
    public ForumUserInfo user;
    public List<Forum> forums;

    /**
     * Signed in here means a user profile was loaded for this module, which ForumManager.loadUser
     * sets only while it holds a token.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return feature("guest_search");
    }

    public boolean supportsReadState() {
        return feature("read_state");
    }

    public boolean isSignUpEnabled() {
        return feature("sign_up");
    }

    public boolean isMessageEnabled() {
        return feature("message");
    }

    public boolean isConversationEnabled() {
        return feature("conversation");
    }

    public boolean isPeopleEnabled() {
        return feature("people");
    }

    public boolean isStatisticsEnabled() {
        return feature("statistics");
    }

    private boolean feature(String name) {
        return config != null && Boolean.TRUE.equals(config.get(name));
    }
}
