/*
 * Hosts the filter screens in its child fragment manager: a two-page ViewPager with tabs, an edit
 * container and a picker container. Pickers added through showChildFragment report back through
 * closePicker, which pops the picker and returns createFragment. The back stack listener brings
 * the pager back once no EDIT_TAG entry remains, and points createFragment at page 0 again.
 * applyFilters pushes the stored filters into the feed, the cast display and the map screen's
 * filter controls.
 */
package com.dalrevio.google.fragments.filters;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.fragments.MainContentFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import unnamed.FeedManager;
import unnamed.MapControl;

/**
 * The filter panel over the map ("Filter host"). Page 0 of the pager builds a new filter
 * (FilterCreateFragment), page 1 lists the saved groups (FilterSavedFragment). Editing a saved
 * group swaps the pager for the edit container, and the airline, aircraft and airport pickers
 * cover the panel; both go on this fragment's child back stack.
 */
public class FilterHostFragment extends Fragment {

    /**
     * A back stack name. While any entry carries it, the listener keeps the edit container shown;
     * once none is left, the pager returns.
     */
    private static final String EDIT_TAG = "Filter >> Edit";

    /**
     * Set in onCreateView from the current view, and used by the adapter and the listener created
     * in that same call.
     */
    ViewPager viewPager;
    View listContainer;
    View editContainer;

    /** The page that builds a new filter. */
    private FilterCreateFragment newFilterFragment;
    /** The create screen the pickers report to: the edit screen while editing, else page 0. */
    FilterCreateFragment createFragment;
    /**
     * Set by instantiateItem, like newFilterFragment; it stays null until page 1 has been
     * instantiated.
     */
    FilterSavedFragment savedFiltersFragment;

    public static FilterHostFragment newInstance() {
        return new FilterHostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_host, container, false);

        listContainer = view.findViewById(R.id.containerFilterList);
        editContainer = view.findViewById(R.id.containerFilterEdit);
        viewPager = (ViewPager) view.findViewById(R.id.filterPager);

        // getItem builds a page only when the child manager does not already hold one;
        // instantiateItem below sees every page either way.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return FilterCreateFragment.newInstance();
                }
                return FilterSavedFragment.newInstance();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Restored pages come back from the fragment manager without getItem, so the
                // fields are taken from here.
                Object page = super.instantiateItem(container, position);
                if (position == 0) {
                    newFilterFragment = (FilterCreateFragment) page;
                    // While the edit screen is visible, createFragment keeps pointing at it, so
                    // restoring page 0 does not take pick results away from the edit screen.
                    if (editContainer.getVisibility() != View.VISIBLE) {
                        createFragment = newFilterFragment;
                    }
                } else {
                    savedFiltersFragment = (FilterSavedFragment) page;
                }
                return page;
            }

            @Override
            public int getCount() {
                // Position 0 is the new filter and position 1 the saved groups; getItem and
                // instantiateItem treat every position other than 0 as the saved page.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.filter_tab_create : R.string.filter_tab_saved);
            }
        });

        TabLayout tabs = (TabLayout) view.findViewById(R.id.filterTabs);
        // The tab labels come from getPageTitle.
        tabs.setupWithViewPager(viewPager);

        // Leaving the edit screen by Back shows the pager again, as Done does.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The back stack names tell it: the edit screen is found by its tag only after
                // this is first called for the transaction that adds it.
                boolean editing = false;
                FragmentManager fm = getChildFragmentManager();
                // Scans the whole stack, not just the top entry, so a picker opened over the edit
                // screen still counts as editing.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    editing |= EDIT_TAG.equals(fm.getBackStackEntryAt(i).getName());
                }
                // Leaves the views alone when the fragment has no view.
                if (getView() != null && !editing) {
                    editContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                    // newFilterFragment is null until page 0 has been instantiated; until then,
                    // createFragment keeps its old value.
                    if (newFilterFragment != null) {
                        createFragment = newFilterFragment;
                    }
                }
            }
        });

        return view;
    }

    /**
     * Shows a picker over the panel; Back or a pick returns to the screen below.
     */
    public final void showChildFragment(Fragment fragment, String tag) {
        // The picker is added over the panel rather than replacing it, so the screen below keeps
        // its state and receives the pick after the pop.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.containerFilterPicker, fragment, tag);
        // The tag is also the back stack name. The activity's Back pops this child stack one step
        // before closing the panel.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Hands a pick to the create screen that opened the picker, then closes the picker.
     */
    final FilterCreateFragment closePicker() {
        // popBackStack only queues the pop, so the caller's picked() runs on createFragment while
        // the picker is still attached.
        getChildFragmentManager().popBackStack();
        return createFragment;
    }

    /**
     * Makes the feed use the stored filters (the temporary group, else the first enabled saved
     * group) and asks for flights again; the map's filter controls follow. With close set, the
     * panel is closed so the map shows the result.
     */
    public final void applyFilters(boolean close) {
        BaseActivity activity = (BaseActivity) getActivity();
        FeedManager feed = BaseActivity.getFlightService();
        // The preferences are read before setBounds below, so the request that setBounds starts
        // already carries the new filters.
        feed.updateFromPreferences(PreferenceManager.getDefaultSharedPreferences(activity), activity.getApplicationContext());
        MapControl map = activity.map;
        // Without a map, no new request is started here.
        if (map != null) {
            feed.setBounds(map.getVisibleBounds());
        }
        // A running cast display reads the same preferences and asks for flights again.
        BaseActivity.applyCastMapType();

        // Looked up by tag, so the map screen's controls are updated only while that fragment is
        // added.
        MainContentFragment mainContent = (MainContentFragment) activity.getSupportFragmentManager().findFragmentByTag("MainContent");
        if (mainContent != null) {
            mainContent.applyFilterState(feed);
            if (close) {
                mainContent.closeFilterFragment();
            }
        }
    }

    /**
     * Called by the saved list after it applied, cleared or deleted groups.
     */
    public final void onFiltersChanged(boolean close) {
        // Passes straight to applyFilters; with close false, the panel stays open over the map.
        applyFilters(close);
    }
}
