/*
 * Shows one forum user across three swipeable tabs: the profile card, topics they started, and
 * topics they replied to. onViewCreated reads module id, user name and user id from the arguments,
 * styles the tab strip from the theme's action bar colour, and binds a ViewPager to
 * ProfileTabsAdapter. The adapter creates a child fragment per page and passes those same three
 * values to each, so they must be read before paging starts. Selecting a page makes the activity
 * rebuild its options menu.
 */
package app.forum.conversation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appyet.context.ApplicationContext;
import com.appyet.view.PagerSlidingTabStrip;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.world.social.media.R;

import app.constant.AppEnums.ForumDisplayMode;
import app.core.model.forum.ForumModule;
import app.core.fragment.PageTransformer;
import app.core.util.ColorUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

public class ProfileTabsFragment extends Fragment {
	public ApplicationContext appContext;
	public ForumModule forumModule;
	public String userName;
	public String userId;
	public long moduleId;
	public PagerSlidingTabStrip tabStrip;
	public RtlViewPager pager;
	public ProfileTabsAdapter tabsAdapter;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Read in onViewCreated for the theme and forum manager, so it is set here first.
	    appContext = (ApplicationContext)getActivity().getApplicationContext();
	}
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}
	
	@Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
  		// Argument errors are only logged; view setup continues with whatever values were read.
  		try {
		    Bundle args = getArguments();
		    moduleId = args.getLong("ARG_MODULE_ID");
		    userName = args.getString("ARG_USER_NAME");
		    userId = args.getString("ARG_USER_ID");
			forumModule = appContext.forumManager.getForumModule(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
  		
  		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The strip takes the action bar colour, and its text colour is derived from that
        // background by ColorUtils.
        tabStrip.setBackgroundColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor));
        tabStrip.setIndicatorColor(0xFF96AA39);
        tabStrip.setIndicatorHeight(8);
        tabStrip.setTextColor(ColorUtils.getTextColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor)));
        // Zero colours and heights remove the underline and dividers, leaving only the indicator.
        tabStrip.setUnderlineColor(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(0);
        tabStrip.setDividerPadding(0);
        // Text size is given in pixels, so 15 dp is converted for the current density.
        tabStrip.setTextSize(DimensionUtils.dpToPx(appContext, 15));
        tabStrip.setAllCaps(false);
        
        pager = (RtlViewPager) view.findViewById(R.id.pager);
        pager.setPageTransformer(true, new PageTransformer());
        // ViewPager raises limits below 1 to 1, so the neighbouring page is still kept alive.
        pager.setOffscreenPageLimit(0);
        // Child fragment manager, so page fragments are owned by this fragment and not the
        // activity.
        tabsAdapter = new ProfileTabsAdapter(getChildFragmentManager());
        pager.setAdapter(tabsAdapter);
        // A 4 dp gap between pages, converted to pixels for the current density.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabStrip.setViewPager(pager);
        
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        	
			@Override
			public void onPageScrollStateChanged(int position) { 
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			// Each page has its own menu items, so the menu is rebuilt when the page changes.
			@Override
			public void onPageSelected(int position) {
				((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
			}
       	
		});
	}
	
	public class ProfileTabsAdapter extends FragmentPagerAdapter {
		/**
		 * Title order fixes page order, and getCount returns its length, 3.
		 */
		public final String[] titles = { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };

		public ProfileTabsAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int index) {
			// Pages 1 and 2 differ only in display mode; any other index, in practice 0, yields
			// the profile page.
			if (index == 1)
			{
				ForumTopicListFragment frag = new ForumTopicListFragment();
		        Bundle arguments = new Bundle();
		        arguments.putLong("ARG_MODULE_ID", moduleId);
		        arguments.putString("ARG_USER_NAME", userName);
		        arguments.putString("ARG_USER_ID", userId);
		        arguments.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.StartedBy);
		        frag.setArguments(arguments);
		        // Retained across configuration changes, so the page keeps its instance state.
		        frag.setRetainInstance(true);
		        return frag;
			}
			else if (index == 2)
			{
				ForumTopicListFragment frag = new ForumTopicListFragment();
		        Bundle arguments = new Bundle();
		        arguments.putLong("ARG_MODULE_ID", moduleId);
		        arguments.putString("ARG_USER_NAME", userName);
		        arguments.putString("ARG_USER_ID", userId);
		        arguments.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.RepliedBy);
		        frag.setArguments(arguments);
		        frag.setRetainInstance(true);
		        return frag;
			}
			else
			{
				ProfileFragment frag = new ProfileFragment();
		        Bundle arguments = new Bundle();
		        arguments.putLong("ARG_MODULE_ID", moduleId);
		        arguments.putString("ARG_USER_NAME", userName);
		        arguments.putString("ARG_USER_ID", userId);
		        frag.setArguments(arguments);
		        frag.setRetainInstance(true);
		        return frag;
			}
		}

		@Override    
		public int getCount() { 
			return titles.length; 
		}
	}
}
