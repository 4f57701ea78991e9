/*
 * Loads the online users of the module in the background and shows one row per user, with the user
 * name above the formatted last-activity time.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.world.social.media.R;

import app.core.model.forum.ForumUserInfo;
import app.core.service.ServiceResults.ServiceResult;
import app.core.util.DateUtils;

import java.util.List;
import java.util.TimeZone;

/** The members online. */
public class ForumPeopleActivity extends ForumListActivity<ForumUserInfo> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.people);
	}

	@Override
	public ServiceResult<List<ForumUserInfo>> load() {
		return appContext.forumManager.getOnlineUsers(moduleId);
	}

	@Override
	public String[] row(ForumUserInfo user) {
		// Without a last activity the second line is empty; otherwise the time is formatted in the
		// device's default time zone.
		String lastActivity = user.lastActivity == null ? "" : DateUtils.formatDateTime(this, user.lastActivity, TimeZone.getDefault());
		return new String[] { user.userName, lastActivity };
	}
}

