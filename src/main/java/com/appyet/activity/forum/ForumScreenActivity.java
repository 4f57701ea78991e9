package com.appyet.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.world.social.media.R;

import app.core.helper.ThemeUtils;

/**
 * Base of the forum screens: the app context, the module of ARG_MODULE_ID, the themed action bar,
 * Up closes the screen.
 */
public abstract class ForumScreenActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		ThemeUtils.applyTheme(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public Bundle fragmentArguments() {
		Bundle extras = getIntent().getExtras();
		return extras == null ? new Bundle() : new Bundle(extras);
	}

	/** Puts the fragment, with the extras as its arguments, into the content view. */
	public void showFragment(Fragment fragment) {
		fragment.setArguments(fragmentArguments());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	/** ForumTopicListFragment.OnTopicSelectedListener, for the screens that host a topic list. */
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		openTopic(this, moduleId, forumId, topicId);
	}

	/** Opens a tapped topic's posts. */
	public static void openTopic(Context context, Long moduleId, String forumId, String topicId) {
		Intent intent = new Intent(context, ForumTopicActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId.longValue());
		intent.putExtra("ARG_FORUM_ID", forumId);
		intent.putExtra("ARG_TOPIC_ID", topicId);
		context.startActivity(intent);
	}

	public void toast(String message) {
		Toast.makeText(this, message != null ? message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
	}
}
