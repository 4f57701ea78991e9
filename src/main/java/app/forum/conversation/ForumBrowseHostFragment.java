/*
 * Hosts one child ForumBrowseFragment in the forum_browse_root frame and passes it the module id
 * that this host receives under "ModuleId". onCreateView reads the id, and onActivityCreated then
 * posts the creation of the child. Each onResume gives MainActivity a new ForumBrowseCallback
 * built around this host.
 */
package app.forum.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.world.social.media.R;

import app.core.callback.ForumBrowseCallback;
import app.core.util.ErrorLogger;

public class ForumBrowseHostFragment extends Fragment{
	public ApplicationContext appContext;
	public long moduleId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			Handler handler = new Handler();
			// A zero delay still defers the transaction to a later pass of the main looper, after
			// this lifecycle callback has returned.
			handler.postDelayed(new Runnable() {
				public void run() {
					// The fragment may have been removed by the time the posted runnable runs, and
					// its child fragment manager must not be used then.
					if (ForumBrowseHostFragment.this.isAdded() == false)
						return;
					// Only create fragment if they haven't been instantiated
					// already
					if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
						Fragment fragment = new ForumBrowseFragment();
						Bundle bundle = new Bundle();
						// onCreateView runs before onActivityCreated, so moduleId already holds
						// the argument value here.
						bundle.putLong("ModuleId", moduleId);
						fragment.setArguments(bundle);

						fragment.setRetainInstance(true);

						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				}
			}, 0);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		moduleId = getArguments().getLong("ModuleId");

		return inflater.inflate(R.layout.forum_browse_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setMenuVisibility(true);
			MainActivity mainActivity = ((MainActivity) getActivity());
			ForumBrowseCallback callback = new ForumBrowseCallback(mainActivity, ForumBrowseHostFragment.this);
			mainActivity.setCallback(callback);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}
}
