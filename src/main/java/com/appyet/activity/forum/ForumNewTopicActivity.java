/*
 * Compose form. The submit click trims the three fields, checks them, disables the button and
 * starts PostTask, whose background step calls the overridable post(). On success the screen sets
 * a result and closes; on failure the button is re-enabled and a toast shows the message.
 * Subclasses change what is sent by overriding post(), and whether a recipient is needed through
 * the recipient field's visibility.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.world.social.media.R;

import app.core.common.BackgroundTask;
import app.core.service.ServiceResults.ServiceResult;
import app.core.util.ErrorLogger;

/** Posts a new topic into ARG_FORUM_ID; returns result 1 after posting. */
public class ForumNewTopicActivity extends ForumScreenActivity {
	public EditText recipientView;
	public EditText titleView;
	public EditText contentView;
	public Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_screen_compose);
		setTitle(R.string.menu_new_thread);
		recipientView = (EditText) findViewById(R.id.forum_screen_recipient);
		titleView = (EditText) findViewById(R.id.forum_screen_title);
		contentView = (EditText) findViewById(R.id.forum_screen_content);
		submitButton = (Button) findViewById(R.id.forum_screen_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String recipient = recipientView.getText().toString().trim();
				String title = titleView.getText().toString().trim();
				String content = contentView.getText().toString().trim();
				// Title and content are always required. The recipient is required only while its
				// field is visible, so on a plain topic screen an empty recipient passes.
				if (title.isEmpty() || content.isEmpty() || (recipient.isEmpty() && recipientView.getVisibility() == View.VISIBLE)) {
					toast(getString(R.string.forum_screen_fill_in));
					return;
				}
				// Disabling before the task starts stops repeat taps from sending twice; the
				// button is turned back on only on failure.
				submitButton.setEnabled(false);
				// The order matters: doInBackground reads recipient, title and content as indexes
				// 0, 1 and 2.
				new PostTask().execute(recipient, title, content);
			}
		});
	}

	/** Runs in the background. */
	public ServiceResult<Void> post(String recipient, String title, String content) {
		// The recipient is ignored for topics, and the forum id comes from the ARG_FORUM_ID extra.
		return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), title, content);
	}

	public class PostTask extends BackgroundTask<String, Void, ServiceResult<Void>> {
		@Override
		public ServiceResult<Void> doInBackground(String... fields) {
			try {
				return post(fields[0], fields[1], fields[2]);
			} catch (Exception ex) {
				// Exceptions are logged and turned into null, so onPostExecute takes the failure
				// branch.
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ServiceResult<Void> result) {
			if (result != null && result.success) {
				// RESULT_FIRST_USER is 1 in Android, the value this screen returns after a
				// successful post.
				setResult(RESULT_FIRST_USER);
				finish();
			} else {
				submitButton.setEnabled(true);
				toast(result == null ? null : result.message);
			}
		}
	}
}
