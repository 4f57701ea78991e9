/*
 * Sign-in form. The click trims the user name, checks both fields, disables the button and starts
 * SignInTask with them. The task calls the overridable submit() in the background and, if that
 * succeeds, loads the user for the module. Back on the UI thread, success stores the name and
 * password under the module and closes the screen; failure re-enables the button and shows a
 * toast. ForumSignUpActivity reuses this flow by overriding submit().
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.world.social.media.R;

import app.core.common.BackgroundTask;
import app.core.model.forum.ForumModule;
import app.core.service.ServiceResults.ServiceResult;
import app.core.util.ErrorLogger;

/** Signs in with a user name and password; on success stores them and returns RESULT_OK. */
public class ForumSignInActivity extends ForumScreenActivity {
	public ForumModule module;
	public EditText userNameView;
	public EditText passwordView;
	public Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_screen_sign_in);
		setTitle(R.string.sign_in);
		// Kept for onPostExecute, where it keys the stored credentials.
		module = appContext.forumManager.getForumModule(moduleId);
		userNameView = (EditText) findViewById(R.id.forum_screen_user_name);
		passwordView = (EditText) findViewById(R.id.forum_screen_password);
		submitButton = (Button) findViewById(R.id.forum_screen_submit);
		submitButton.setText(R.string.sign_in);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = userNameView.getText().toString().trim();
				// Unlike the user name, the password is not trimmed, so leading or trailing spaces
				// are sent as typed and an all-space password passes the empty check.
				String password = passwordView.getText().toString();
				if (userName.isEmpty() || password.isEmpty()) {
					toast(getString(R.string.forum_screen_fill_in));
					return;
				}
				submitButton.setEnabled(false);
				// The values are captured in the task's fields, so later edits to the views do not
				// change what is submitted or stored.
				new SignInTask(userName, password).execute();
			}
		});
	}

	/** Runs in the background. */
	public ServiceResult<Void> submit(String userName, String password) {
		return appContext.forumManager.signIn(userName, password);
	}

	public class SignInTask extends BackgroundTask<Void, Void, ServiceResult<Void>> {
		public String userName;
		public String password;

		public SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		public ServiceResult<Void> doInBackground(Void... params) {
			try {
				ServiceResult<Void> result = submit(userName, password);
				// loadUser runs only after a successful submit, still off the UI thread. If it
				// throws, the catch turns the whole attempt into a failure even though submit
				// succeeded.
				if (result.success) appContext.forumManager.loadUser(moduleId);
				return result;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// A null result from submit makes result.success throw, which also ends here and
				// returns null to the failure branch.
				return null;
			}
		}

		@Override
		public void onPostExecute(ServiceResult<Void> result) {
			if (result != null && result.success) {
				// Credentials are saved only on success, keyed by the module looked up in
				// onCreate.
				appContext.preferences.setForumUserName(module, userName);
				appContext.preferences.setForumPassword(module, password);
				// RESULT_OK is returned only after the credentials have been stored.
				setResult(RESULT_OK);
				finish();
			} else {
				submitButton.setEnabled(true);
				toast(result == null ? null : result.message);
			}
		}
	}
}
