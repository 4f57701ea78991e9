/*
 * Reuses the sign-in form and task with a sign-up title and button; only submit() differs.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import com.world.social.media.R;

import app.core.service.ServiceResults.ServiceResult;

/** Registers the account, then signs in with it as ForumSignInActivity does. */
public class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sign_up);
		submitButton.setText(R.string.sign_up);
	}

	@Override
	public ServiceResult<Void> submit(String userName, String password) {
		ServiceResult<Void> result = appContext.forumManager.signUp(moduleId, userName, password);
		// Sign-in is tried only after a successful sign-up; a failed sign-up result is returned as
		// it is, so its message reaches the toast.
		return result.success ? super.submit(userName, password) : result;
	}
}
