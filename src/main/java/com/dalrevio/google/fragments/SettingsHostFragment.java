/*
 * Shows a six-entry settings menu and opens the chosen category's preference fragment inside its
 * own settingsHost container. onCreateView only looks up the list, and onActivityCreated later
 * fills it and installs the click handler, so the view must exist first. Each selection replaces
 * the child fragment with slide animations, adds it to the child back stack and reports a screen
 * view to the analytics tracker. onResume marks Settings in the navigation drawer and resets the
 * activity toolbar. refreshMainContent reapplies preferences to the main content and the flight
 * feed, but only when the layout check in onActivityCreated enabled it.
 */
package com.dalrevio.google.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalrevio.google.fragments.preferences.AppSettingsFragment;
import com.dalrevio.google.fragments.preferences.ArViewSettingsFragment;
import com.dalrevio.google.fragments.preferences.DataConsumptionSettingsFragment;
import com.dalrevio.google.fragments.preferences.MapSettingsFragment;
import com.dalrevio.google.fragments.preferences.UnitsSettingsFragment;
import com.dalrevio.google.fragments.preferences.VisibilitySettingsFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.FeedManager;
import unnamed.MapControl;

public class SettingsHostFragment extends Fragment {

    /**
     * Assigned in onCreateView and filled in onActivityCreated, which runs afterwards.
     */
    private ListView menuList;
    /**
     * Gate for refreshMainContent, set once from the layout check in onActivityCreated.
     */
    private boolean settingsEnabled;
    private AnalyticsTracker tracker;

    public SettingsHostFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settingsEnabled = AppUtils.isTablet720Layout(getLayoutInflater(null));
        tracker = BaseActivity.getAnalytics();

        // Each entry is a one-key map under "item". SimpleAdapter binds that key to text1. The
        // order of these adds fixes the positions 0 to 5 that the click handler tests.
        List<HashMap<String, String>> menu = new ArrayList<HashMap<String, String>>();

        menu.add(createMenuItem(R.string.settings_menu_map));
        menu.add(createMenuItem(R.string.settings_menu_visibility));
        menu.add(createMenuItem(R.string.settings_menu_data_consumption));
        menu.add(createMenuItem(R.string.settings_menu_units));
        menu.add(createMenuItem(R.string.settings_menu_ar_view));
        menu.add(createMenuItem(R.string.settings_menu_app));

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), menu, R.layout.simple_list_item, new String[]{"item"},
                new int[]{android.R.id.text1});
        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Branches match menu positions one to one. Reordering or inserting a menu entry
                // needs the same change here, or a tap opens the wrong screen.
                if (i == 0) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // The same enter and exit animations serve for pop, so going back slides the
                    // detail screen out the way it came in.
                    transaction.setCustomAnimations(R.anim.in_from_right_long, R.anim.out_to_right_long,
                            R.anim.in_from_right_long, R.anim.out_to_right_long);
                    // The child fragment manager keeps the detail screen inside this fragment's
                    // settingsHost container. The back-stack name equals the tag.
                    transaction.replace(R.id.settingsHost, MapSettingsFragment.newInstance(), "Settings >> Map appearance");
                    transaction.addToBackStack("Settings >> Map appearance");
                    transaction.commit();

                    tracker.sendScreenView("android_settings_map");
                } else if (i == 1) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right_long, R.anim.out_to_right_long,
                            R.anim.in_from_right_long, R.anim.out_to_right_long);
                    transaction.replace(R.id.settingsHost, VisibilitySettingsFragment.newInstance(), "Settings >> Visibility");
                    transaction.addToBackStack("Settings >> Visibility");
                    transaction.commit();

                    tracker.sendScreenView("android_settings_visibility");
                } else if (i == 2) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right_long, R.anim.out_to_right_long,
                            R.anim.in_from_right_long, R.anim.out_to_right_long);
                    transaction.replace(R.id.settingsHost, DataConsumptionSettingsFragment.newInstance(), "Settings >> Data consmuption");
                    transaction.addToBackStack("Settings >> Data consmuption");
                    transaction.commit();

                    tracker.sendScreenView("android_settings_data_consumption");
                } else if (i == 3) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right_long, R.anim.out_to_right_long,
                            R.anim.in_from_right_long, R.anim.out_to_right_long);
                    transaction.replace(R.id.settingsHost, UnitsSettingsFragment.newInstance(), "Settings >> Units");
                    transaction.addToBackStack("Settings >> Units");
                    transaction.commit();

                    tracker.sendScreenView("android_settings_units");
                } else if (i == 4) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right_long, R.anim.out_to_right_long,
                            R.anim.in_from_right_long, R.anim.out_to_right_long);
                    transaction.replace(R.id.settingsHost, ArViewSettingsFragment.newInstance(), "Settings >> AR View");
                    transaction.addToBackStack("Settings >> AR View");
                    transaction.commit();

                    tracker.sendScreenView("android_settings_ar");
                } else if (i == 5) {
                    // App settings receive the stored login email, or an empty string when none
                    // has been saved.
                    String email = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("loginEmail", "");
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.in_from_right_long, R.anim.out_to_right_long,
                            R.anim.in_from_right_long, R.anim.out_to_right_long);
                    transaction.replace(R.id.settingsHost, AppSettingsFragment.newInstance(email), "Settings >> App Settings");
                    transaction.addToBackStack("Settings >> App Settings");
                    transaction.commit();

                    tracker.sendScreenView("android_settings_app");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_host, container, false);

        menuList = (ListView) rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer is looked up by its tag. If no drawer is found, only the toolbar reset below
        // runs.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment)getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
        if (drawer != null) {
            drawer.selectItem("top_Settings");
        }

        ((BaseActivity)getActivity()).resetActionBar();
        ((BaseActivity)getActivity()).setToolbarTitle(getString(R.string.menu_settings));
    }

    /**
     * Resolves the string resource right away, so it needs an attached fragment, as in
     * onActivityCreated.
     */
    private HashMap<String, String> createMenuItem(int title) {
        HashMap<String, String> item = new HashMap<>();
        item.put("item", getString(title));

        return item;
    }

    /**
     * Does nothing unless settingsEnabled. It reapplies preferences to the MainContent fragment if
     * one is found. While attached, it also pushes the map's visible bounds to the feed manager
     * when a map exists, and reapplies the cast map type.
     */
    public final void refreshMainContent() {
        if (settingsEnabled) {
            MainContentFragment fragment =
                    (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
            if (fragment != null)
                fragment.applyPreferences();
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                FeedManager dataFeed = BaseActivity.getFlightService();
                MapControl map = activity.map;
                if (map != null)
                    dataFeed.setBounds(map.getVisibleBounds());
                BaseActivity.applyCastMapType();
            }
        }
    }
}
