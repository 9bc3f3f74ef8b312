/*
 * Route screen inside SearchByRouteHostFragment that shows the chosen departure and arrival
 * airports, with a search button once both are set. The airport values come only from the
 * arguments passed to newInstance. Tapping either airport asks the host to show the matching
 * picker. The button closes the host, builds a "XXX-YYY" route from the first three characters of
 * each airport string, pops two named entries from the activity back stack, and passes the route
 * to the "Search" fragment to run.
 */
package com.dalrevio.google.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

public class SearchByRouteFragment extends Fragment {
    private TextView departureView;
    private TextView arrivalView;

    private Button searchButton;

    /**
     * Each is null until picked; otherwise it holds the picker's "IATA - City" string.
     */
    private String departureAirport;
    private String arrivalAirport;

    /**
     * Either airport may be null, which leaves that field unset and hides the search button.
     */
    public static SearchByRouteFragment newInstance(String departureAirport, String arrivalAirport) {
        SearchByRouteFragment f = new SearchByRouteFragment();
        Bundle b = new Bundle();
        b.putString("from", departureAirport);
        b.putString("to", arrivalAirport);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        departureAirport = b.getString("from");
        arrivalAirport = b.getString("to");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.search_route, container, false);

        departureView = (TextView) v.findViewById(R.id.txtDepAirport);
        arrivalView = (TextView) v.findViewById(R.id.txtArrAirport);
        searchButton = (Button) v.findViewById(R.id.btnSearchRoute);

        // An unset airport keeps the layout's default text and no icon.
        if (departureAirport != null) {
            departureView.setText(departureAirport);
            departureView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon_departure, 0, 0, 0);
        }
        if (arrivalAirport != null) {
            arrivalView.setText(arrivalAirport);
            arrivalView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon_arrivals, 0, 0, 0);
        }
        // The search button appears only when both ends of the route are known.
        if (departureAirport != null && arrivalAirport != null) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }

        departureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    SearchByRouteHostFragment searchByRouteHostFragment = ((SearchByRouteHostFragment) parentFragment);
                    // The host swaps the departure picker in for this screen and adds the switch
                    // to its child back stack.
                    searchByRouteHostFragment.showFragment(searchByRouteHostFragment.departurePicker);
                }
            }
        });

        arrivalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    SearchByRouteHostFragment searchByRouteHostFragment = ((SearchByRouteHostFragment) parentFragment);
                    searchByRouteHostFragment.showFragment(searchByRouteHostFragment.arrivalPicker);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parentFragment = getParentFragment();

                if (parentFragment != null) {
                    SearchByRouteHostFragment searchByRouteHostFragment = ((SearchByRouteHostFragment) parentFragment);

                    String from = departureAirport;
                    String to = arrivalAirport;

                    if (from != null && to != null) {
                        // Enqueues a pop of the host's own back-stack entry; the immediate pops
                        // below run first.
                        searchByRouteHostFragment.getFragmentManager().popBackStack();

                        BaseActivity activity = (BaseActivity) searchByRouteHostFragment.getActivity();
                        // For "ABC - Sometown" and "XYZ - Othertown" this gives "ABC-XYZ"; a
                        // string shorter than three characters would make substring throw.
                        String route = from.substring(0, 3) + "-" + to.substring(0, 3);
                        // With POP_BACK_STACK_INCLUSIVE the named entry and everything above it
                        // are removed at once, so the "Search" fragment can be looked up next; a
                        // name that is not on the stack pops nothing.
                        activity.getSupportFragmentManager().popBackStackImmediate("Search >> Airports >> List", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        activity.getSupportFragmentManager().popBackStackImmediate("Search >> Airports", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Fragment searchFragment = activity.getSupportFragmentManager().findFragmentByTag("Search");
                        if (searchFragment != null) {
                            SearchFragment f = (SearchFragment) searchFragment;
                            // The query listener is cleared before the route text is written, and
                            // the search is then started by the explicit performSearch call.
                            f.searchView.setOnQueryTextListener(null);
                            f.searchEditText.setText(route);
                            f.releaseFocus();
                            f.performSearch();
                        }
                    }
                }
            }
        });

        return v;
    }
}
