/*
 * Hosts the route search flow, swapping one route screen and two airport pickers inside a child
 * container. The picked airports are held in fromAirport and toAirport: the pickers write these
 * fields, and showFragment reads them when it rebuilds the route screen. Children reach the host
 * through getParentFragment and call showFragment. On first creation it opens the route screen if
 * an airport was passed in, otherwise the departure picker. It also sizes and styles its inner
 * panel on tablets according to orientation.
 */
package com.dalrevio.google.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdaren.R;

import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class SearchByRouteHostFragment extends Fragment {
    /**
     * Screen density, used to convert the tablet panel width from dp to pixels.
     */
    private float density;
    private boolean isTablet;

    private Toolbar toolbar;

    private LinearLayout mainView;
    private ViewGroup rootView;

    /**
     * These fields are package-private so the child fragments can read and set them directly.
     */
    SearchByRouteFragment routeFragment;
    SearchByRouteAirportPickerFragment departurePicker;
    SearchByRouteAirportPickerFragment arrivalPicker;

    /**
     * Both hold "IATA - City" strings from the pickers, or the values passed to newInstance, and
     * stay null until set.
     */
    String fromAirport;
    String toAirport;

    /**
     * Only non-null airports are stored, so onCreate's containsKey checks leave missing ones null.
     */
    public static SearchByRouteHostFragment newInstance(String fromAirport, String toAirport) {
        SearchByRouteHostFragment f = new SearchByRouteHostFragment();
        Bundle b = new Bundle();

        if (fromAirport != null) {
            b.putString("from", fromAirport);
        }

        if (toAirport != null) {
            b.putString("to", toAirport);
        }

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b.containsKey("from")) {
            fromAirport = b.getString("from");
        }
        if (b.containsKey("to")) {
            toAirport = b.getString("to");
        }

        density = getResources().getDisplayMetrics().density;
        isTablet = AppUtils.isTabletLayout(getActivity().getApplicationContext());

        // Starts with both airports unset; showFragment replaces it once either airport is known.
        routeFragment = SearchByRouteFragment.newInstance(null, null);
        // 2 = departure airport picker, 1 = arrival airport picker
        departurePicker = SearchByRouteAirportPickerFragment.newInstance(2);
        arrivalPicker = SearchByRouteAirportPickerFragment.newInstance(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.search_route_host, container, false);

        mainView = (LinearLayout) rootView.findViewById(R.id.mainViewInner);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_shortcut_route);

        ActionBarDrawerToggle.Delegate delegate = ((AppCompatActivity) getActivity()).getDrawerToggleDelegate();

        if (delegate != null) {
            final Drawable upArrow = delegate.getThemeUpIndicator();
            toolbar.setNavigationIcon(upArrow);
        } else {
            // Falls back to the design library's back arrow when the activity offers no drawer
            // delegate.
            toolbar.setNavigationIcon(android.support.design.R.drawable.abc_ic_ab_back_material);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close fragment
                getFragmentManager().popBackStack();
            }
        });

        // Applies the layout for the orientation at creation; onConfigurationChanged applies it
        // again later.
        applyLayout(getActivity().getResources().getConfiguration().orientation);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skipped when state is being restored, because the child fragment manager brings back its
        // own children and a second one would be added on top.
        if (savedInstanceState == null) {
            if (toAirport != null || fromAirport != null) {
                showFragment(routeFragment);
            } else {
                showFragment(departurePicker);
            }
        }
    }

    /**
     * Every switch after the first screen is added to the child back stack, so back returns to the
     * previous screen.
     */
    void showFragment(Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Pickers hide the host toolbar because each has its own search toolbar.
        if (f instanceof SearchByRouteAirportPickerFragment) {
            toolbar.setVisibility(View.GONE);
            ft.replace(R.id.hostContainer, f);
        } else if (f instanceof SearchByRouteFragment) {
            toolbar.setVisibility(View.VISIBLE);
            // A new instance is built so its arguments carry the current pair; with both still
            // null, the earlier instance is shown again. For example, after the departure picker
            // sets "ABC - Sometown", the route screen shows that airport, no arrival, and no
            // search button.
            if (fromAirport != null || toAirport != null) {
                //new airport was picked
                routeFragment = SearchByRouteFragment.newInstance(fromAirport, toAirport);
            }
            ft.replace(R.id.hostContainer, routeFragment);
        }

        if (getChildFragmentManager().findFragmentById(R.id.hostContainer) != null) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Always sets the background colour; only on tablets, landscape fixes the panel at 418 dp (365
     * + 53) with the side-menu background, and portrait makes it fill its parent.
     */
    private void applyLayout(int orientation) {
        mainView.setBackgroundColor(getResources().getColor(R.color.background));
        if (isTablet) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainView.getLayoutParams().width = DisplayUtils.dpToPx(365 + 53, density);
                mainView.setBackgroundResource(R.drawable.side_menu_search);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when an orientation change does not recreate the fragment, so the panel is
        // re-laid out in place.
        applyLayout(newConfig.orientation);
    }
}
