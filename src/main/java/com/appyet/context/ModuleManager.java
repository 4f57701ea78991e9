/*
 * Keeps a single module object and returns it for its own id, refreshing its URL from the default
 * shared preferences on each lookup.
 */
package com.appyet.context;

import android.content.Context;
import android.preference.PreferenceManager;

import com.appyet.data.Module;
import com.world.social.media.R;

/** The app's modules: one forum module, id 1, whose URL is the "FORUM_URL" setting. */
public class ModuleManager {
	public Context context;
	public Module forumModule = new Module();

	public ModuleManager(Context context) {
		this.context = context;
		forumModule.id = 1;
		forumModule.name = context.getString(R.string.forum);
	}

	public Module getModule(long id) {
		// Any other id gives null.
		if (id != forumModule.id) return null;
		// Read on every call, so a changed setting takes effect without a restart, with the string
		// resource as the fallback; the same object is updated and returned each time.
		forumModule.forumUrl = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("FORUM_URL", context.getString(R.string.forum_url));
		return forumModule;
	}
}
