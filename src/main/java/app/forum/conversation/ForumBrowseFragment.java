/*
 * Loads and lists one level of a module's forum tree and routes taps into the parent fragment's
 * child back stack. onViewCreated starts a LoadForumsTask, which loads the module config if
 * missing and then the children of forumId through ForumManager; onPostExecute stores them in
 * forums, and showForums draws the list or the empty text. Because forums and loadTask live on the
 * fragment, a view rebuilt on return from the back stack shows the kept list without loading
 * again.
 */
package app.forum.conversation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.world.social.media.R;

import java.util.List;

import app.constant.AppEnums.ForumDisplayMode;
import app.core.common.BackgroundTask;
import app.core.model.forum.ForumModule;
import app.core.util.ErrorLogger;
import app.model.forum.Forum;

/**
 * The forums under "ForumId" (the root when absent) of module "ModuleId". A category or a forum
 * with sub-forums opens its sub-forums, a leaf forum its topic list, each on the parent's back stack.
 */
public class ForumBrowseFragment extends Fragment {
	public ApplicationContext appContext;
	public long moduleId;
	/**
	 * "-1" when no ForumId argument is given, which ForumManager.getForums matches as the root
	 * level.
	 */
	public String forumId;
	/**
	 * Null until the load finishes, and null again after a failed load; the adapter and the click
	 * handler both index into this list.
	 */
	public List<Forum> forums;
	/**
	 * Non-null only while a load runs, so a second view creation does not start another.
	 */
	public LoadForumsTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		moduleId = getArguments().getLong("ModuleId");
		forumId = getArguments().getString("ForumId", "-1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_browse, container, false);
		if (appContext.themeManager.isDarkTheme()) {
			view.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
			((TextView) view.findViewById(R.id.empty)).setTextColor(getResources().getColor(R.color.main_text_dark));
		}
		ListView listView = (ListView) view.findViewById(R.id.list);
		if (getActivity() instanceof MainActivity) {
			// Top padding of toolbar plus tab bar keeps the first row below the bars that overlay
			// the content.
			listView.setPadding(0, ((MainActivity) getActivity()).getTopBarsHeight(), 0, 0);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions match forums because the adapter is built on that same list.
				openForum(forums.get(position));
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (forums != null) {
			showForums();
		} else if (loadTask == null) {
			loadTask = new LoadForumsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this list, the search box is hidden, and a toolbar and tab bar hidden
		// earlier are shown again.
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			getActivity().findViewById(R.id.app_bar_search).setVisibility(View.GONE);
			if (!mainActivity.isToolbarShown()) {
				mainActivity.showToolbar(null);
				appContext.barController.show();
			}
		}
	}

	public void showForums() {
		View view = getView();
		// The task may finish after the view is gone, and then there is nothing to update.
		if (view == null) return;
		view.findViewById(R.id.progress).setVisibility(View.GONE);
		ListView listView = (ListView) view.findViewById(R.id.list);
		// A failed load and a level without forums both show the empty text.
		if (forums == null || forums.isEmpty()) {
			listView.setVisibility(View.GONE);
			view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(new ForumAdapter(getActivity(), forums));
			listView.setVisibility(View.VISIBLE);
		}
	}

	/** The rule of ForumTopicListFragment.openForumBrowser. */
	public void openForum(Forum forum) {
		try {
			// Only a non-category forum is checked for children, using the tree ForumManager
			// already holds; if that tree isn't loaded yet, the forum counts as a leaf.
			boolean hasSubForums = false;
			if (!forum.isCategory) {
				ForumModule module = appContext.forumManager.getForumModule(moduleId);
				if (module.forums != null) {
					for (Forum f : module.forums) {
						if (forum.id.equals(f.parentId)) {
							hasSubForums = true;
							break;
						}
					}
				}
			}
			// The parent fragment owns the back stack; with no parent the exception is logged and
			// nothing opens.
			Fragment parent = getParentFragment();
			FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
			Bundle args = new Bundle();
			// A category always opens another ForumBrowseFragment, and so does a forum whose id is
			// some forum's parentId; a forum without children opens a topic list in Browse mode.
			if (!forum.isCategory && !hasSubForums) {
				Fragment topics = new ForumTopicListFragment();
				// The topic list reads ARG_-prefixed keys, unlike this fragment's ForumId and
				// ModuleId.
				args.putString("ARG_FORUM_ID", forum.id);
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
				topics.setArguments(args);
				if (parent.getView().findViewById(R.id.forum_topic_root_frame) != null) {
					// Over a topic-list section the forum's list takes the section list's place, so
					// one list at a time gets the menus.
					transaction.remove(this).replace(R.id.forum_topic_root_frame, topics, "ForumTopicFragment");
				} else {
					transaction.replace(R.id.forum_browse_root_frame, topics, "ForumTopicFragment");
				}
				// Back restores the previous list, through ForumBrowseCallback in the Forums
				// section or MainActivity's pop of a topic section's child stack.
				transaction.addToBackStack("ForumTopicFragment");
			} else {
				ForumBrowseFragment browse = new ForumBrowseFragment();
				args.putString("ForumId", forum.id);
				args.putLong("ModuleId", moduleId);
				browse.setArguments(args);
				transaction.replace(R.id.forum_browse_root_frame, browse, "ForumBrowseFragment");
				transaction.addToBackStack("ForumBrowseFragment");
			}
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public class ForumAdapter extends ArrayAdapter<Forum> {
		public ForumAdapter(Context context, List<Forum> items) {
			super(context, 0, items);
		}

		/**
		 * Rows are recycled through convertView, so the dark or light card layout is chosen only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(appContext.themeManager.isDarkTheme()
						? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light, parent, false);
			}
			((TextView) row.findViewById(R.id.title)).setText(getItem(position).name);
			return row;
		}
	}

	public class LoadForumsTask extends BackgroundTask<Void, Void, List<Forum>> {
		@Override
		public List<Forum> doInBackground(Void... params) {
			try {
				// Config is fetched once per module, before the forums, so the module's feature
				// checks have data.
				if (appContext.forumManager.getForumModule(moduleId).config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				// May also fetch the whole forum tree on first use; both network calls run here,
				// off the main thread.
				return appContext.forumManager.getForums(moduleId, forumId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Null tells onPostExecute that the load failed.
				return null;
			}
		}

		@Override
		public void onPostExecute(List<Forum> result) {
			// Cleared first so that, after a failure, a later onViewCreated can start a new load.
			loadTask = null;
			forums = result;
			// isAdded guards the toast, since a detached fragment has no activity to show it on.
			if (result == null && isAdded()) {
				Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
			}
			showForums();
		}
	}
}
