/*
 * Base for the forum list screens. onCreate inflates a list with an empty-text view and at once
 * starts LoadTask, which calls the subclass's load() off the UI thread. A successful result is
 * wrapped in RowAdapter, whose getView asks the subclass's row() for the two lines of each item. A
 * failure or exception shows the error text and a toast. Since the task starts inside this
 * onCreate, load() must not depend on state a subclass sets after super.onCreate.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.world.social.media.R;

import app.core.common.BackgroundTask;
import app.core.service.ServiceResults.ServiceResult;
import app.core.util.DateUtils;
import app.core.util.ErrorLogger;
import app.model.forum.Post;

import java.util.List;
import java.util.TimeZone;

/** A screen that loads one list in the background and shows it as two-line rows. */
public abstract class ForumListActivity<T> extends ForumScreenActivity {
	public ListView listView;
	public TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_screen_list);
		listView = (ListView) findViewById(R.id.forum_screen_list);
		emptyView = (TextView) findViewById(R.id.forum_screen_empty);
		// The empty view shows while no adapter is set or the list is empty; its text is changed
		// later to tell an empty result from a failed one.
		listView.setEmptyView(emptyView);
		new LoadTask().execute();
	}

	/** Runs in the background. */
	public abstract ServiceResult<List<T>> load();

	/** The two lines of an item's row. */
	public abstract String[] row(T item);

	public String[] postRow(Post post) {
		// A missing time gives an empty suffix; otherwise two spaces separate it from the author,
		// as in "author  <formatted time>", formatted in the device's default time zone.
		String time = post.postTime == null ? "" : "  " + DateUtils.formatDateTime(this, post.postTime, TimeZone.getDefault());
		return new String[] { post.authorName + time, post.content };
	}

	public class LoadTask extends BackgroundTask<Void, Void, ServiceResult<List<T>>> {
		@Override
		public ServiceResult<List<T>> doInBackground(Void... params) {
			try {
				return load();
			} catch (Exception ex) {
				// Any exception is logged and becomes null, which onPostExecute treats the same as
				// an unsuccessful result.
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ServiceResult<List<T>> result) {
			if (result != null && result.success) {
				// The empty text is set only once loading has succeeded, so until then the empty
				// view shows whatever the layout holds.
				emptyView.setText(R.string.forum_screen_empty);
				listView.setAdapter(new RowAdapter(result.data));
			} else {
				emptyView.setText(R.string.standard_error_message);
				// A null result or a null message makes toast fall back to the standard error
				// string.
				toast(result == null ? null : result.message);
			}
		}
	}

	public class RowAdapter extends ArrayAdapter<T> {
		public RowAdapter(List<T> items) {
			// simple_list_item_2 has text1 and text2. Passing text1 gives ArrayAdapter's default
			// binding a target, and getView then overwrites both lines.
			super(ForumListActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Indexes 0 and 1 are read, so row() must return at least two elements.
			String[] row = row(getItem(position));
			((TextView) view.findViewById(android.R.id.text1)).setText(row[0]);
			((TextView) view.findViewById(android.R.id.text2)).setText(row[1]);
			return view;
		}
	}
}
