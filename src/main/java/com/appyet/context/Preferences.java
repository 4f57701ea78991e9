/*
 * Stores forum credentials per module in a private SharedPreferences file named "forum", with each
 * key suffixed by the module's moduleId.
 */
package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.model.forum.ForumModule;

public class Preferences {
    public SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getForumUserName(ForumModule module) {
        // Null when nothing has been stored for this module.
        return prefs.getString("FORUM_USER_NAME_" + module.moduleId, null);
    }

    public String getForumPassword(ForumModule module) {
        return prefs.getString("FORUM_PASSWORD_" + module.moduleId, null);
    }

    public void setForumUserName(ForumModule module, String value) {
        // apply() writes to disk asynchronously, but the getters see the new value at once.
        prefs.edit().putString("FORUM_USER_NAME_" + module.moduleId, value).apply();
    }

    public void setForumPassword(ForumModule module, String value) {
        prefs.edit().putString("FORUM_PASSWORD_" + module.moduleId, value).apply();
    }
}
