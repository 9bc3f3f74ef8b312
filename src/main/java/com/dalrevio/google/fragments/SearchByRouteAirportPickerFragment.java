/*
 * Lets the user find one airport by typing into a toolbar search field and picking it from a list,
 * then hands the choice back to the enclosing SearchByRouteHostFragment. onCreate reads which end
 * of the route is being picked from the arguments and takes the flight service's shared airport
 * list. onCreateView builds and expands the toolbar search view. On each query change the query
 * listener filters allAirports into results, but only once the query has three or more characters.
 * Tapping a result writes "IATA - City" into the host's toAirport or fromAirport and asks the host
 * to show the route screen. Collapsing the search field returns to the route screen without
 * setting an airport.
 */
package com.dalrevio.google.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AirportNameAdapter;
import unnamed.LettersOnlyFilter;

public class SearchByRouteAirportPickerFragment extends Fragment {
    private TextView hintView;
    private TextView noResultsView;
    private ListView resultList;
    /**
     * Replaced in onCreate by the flight service's list itself, so this class only reads it; the
     * empty list from the constructor lasts only until then.
     */
    private ArrayList<AirportData> allAirports;
    /**
     * One list is reused for every query, cleared and refilled, and both the adapter and
     * itemClickListener index into it, so a list row position is always a valid index here.
     */
    private ArrayList<AirportData> results;
    private SearchView searchView;
    /**
     * 1 picks the arrival airport and 2 the departure airport, read from the "type" argument.
     */
    private int searchType;

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Reads the SearchView's current query rather than newText, trimmed and upper-cased
            // with Locale.US so matching does not depend on the device locale.
            String search = searchView.getQuery().toString().trim().toUpperCase(Locale.US);

            // Queries shorter than three characters after trimming change nothing, so the previous
            // results stay on screen; for example "LO" is ignored and "LON" runs a search.
            if (!(search.length() < 3)) {
                // All three views are hidden first, and exactly one of the no-results text or the
                // list is shown again below; the hint stays hidden from here on.
                hintView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                results.clear();
                for (AirportData j : allAirports) {
                    // A match is an IATA code equal to the whole query, an ICAO code starting with
                    // it, a city or name starting with it, or a later word of the name starting
                    // with it via the leading space; for example "HEA" matches the name "LONDON
                    // HEATHROW". The IATA and ICAO fields are compared without upper-casing, so
                    // they match only as stored.
                    if (j.getIata().equals(search) || j.getIcao().startsWith(search) || j.getCity().toUpperCase(Locale.US).startsWith(search) || j.getName().toUpperCase(Locale.US).startsWith(search) || j.getName().toUpperCase(Locale.US).contains(" " + search)) {
                        results.add(j);
                    }
                }
                if (results.size() == 0) {
                    noResultsView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                } else {
                    resultList.setOnItemClickListener(itemClickListener);
                    resultList.setVisibility(View.VISIBLE);
                    // A new adapter is built for each search, always over the same results list.
                    AirportNameAdapter adapter = new AirportNameAdapter(getActivity(), results);
                    resultList.setAdapter(adapter);
                }
            }

            // Returning true marks the text change as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; the submit
            // button is disabled and the IME action is set to none in onCreateView.
            return false;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //hide keyboard
            searchView.clearFocus();
            // Moving focus onto the list keeps the search field from taking focus back; this runs
            // on every scroll-state change, including the start of a drag.
            resultList.requestFocus();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AirportData d = results.get(position);
            // Builds "IATA - City", so IATA "ABC" and city "Sometown" give "ABC - Sometown";
            // SearchByRouteFragment later takes the first three characters as the airport code, so
            // the code must stay first.
            String icao = d.getIata() + " - " + d.getCity();

            searchView.clearFocus();
            resultList.requestFocus();

            // 1 = arrival airport picker, 2 = departure airport picker
            if (searchType == 1) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    // The cast requires the parent to be a SearchByRouteHostFragment; any other
                    // parent throws ClassCastException.
                    SearchByRouteHostFragment searchByRouteHostFragment = ((SearchByRouteHostFragment) parentFragment);
                    searchByRouteHostFragment.toAirport = icao;
                    // Because toAirport is now set, the host's showFragment builds a new route
                    // screen that carries the pick.
                    searchByRouteHostFragment.showFragment(searchByRouteHostFragment.routeFragment);
                }
            } else if (searchType == 2) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    SearchByRouteHostFragment searchByRouteHostFragment = ((SearchByRouteHostFragment) parentFragment);
                    searchByRouteHostFragment.fromAirport = icao;
                    searchByRouteHostFragment.showFragment(searchByRouteHostFragment.routeFragment);
                }
            }
        }
    };

    /**
     * Stores the picker kind in the arguments under "type", where onCreate reads it back, so the
     * value survives recreation of the fragment.
     */
    public static SearchByRouteAirportPickerFragment newInstance(int searchType) {
        SearchByRouteAirportPickerFragment f = new SearchByRouteAirportPickerFragment();
        Bundle b = new Bundle();
        b.putInt("type", searchType);
        f.setArguments(b);
        return f;
    }

    /**
     * Both lists start empty so the fields are never null before onCreate runs.
     */
    public SearchByRouteAirportPickerFragment() {
        allAirports = new ArrayList<>();
        results = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance; with no arguments set, getArguments() returns
        // null and this line throws.
        searchType = getArguments().getInt("type");

        allAirports = BaseActivity.getFlightService().airports;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.search_airport_picker, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.searchToolbar);
        resultList = (ListView) v.findViewById(R.id.searchResultList);

        toolbar.setVisibility(View.VISIBLE);
        noResultsView = (TextView) v.findViewById(R.id.searchNoResults);
        hintView = (TextView) v.findViewById(R.id.searchHint);
        resultList.setOnScrollListener(scrollListener);

        // The up arrow is taken from the activity's drawer toggle delegate when one exists;
        // otherwise the toolbar keeps no navigation icon.
        ActionBarDrawerToggle.Delegate delegate = ((AppCompatActivity) getActivity()).getDrawerToggleDelegate();

        if (delegate != null) {
            final Drawable upArrow = delegate.getThemeUpIndicator();
            toolbar.setNavigationIcon(upArrow);
        }

        toolbar.inflateMenu(R.menu.search);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // Turns off suggestions and asks the keyboard for capital letters, which suits the
        // upper-cased matching above.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        searchView.setSubmitButtonEnabled(false);
        // A large maximum width lets the expanded search field span the toolbar.
        searchView.setMaxWidth(2560);

        if (searchType == 1) {
            searchView.setQueryHint(getString(R.string.search_by_route_arr_hint));
        } else if (searchType == 2) {
            searchView.setQueryHint(getString(R.string.search_by_route_dep_hint));
        }

        // The inner text field is looked up so its filters and styling can be set; if the lookup
        // finds nothing, that styling is skipped.
        final EditText et = (EditText) searchView.findViewById(android.support.design.R.id.search_src_text);
        if (et != null) {
            // Caps input at 50 characters and passes each edit through LettersOnlyFilter as well.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), new LettersOnlyFilter()});
            et.setHintTextColor(0xffacacac);
            et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        }

        // Expanding is always allowed; collapsing, for example from the toolbar's up arrow, hides
        // the keyboard and sends the host back to the route screen.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                //hide keyboard
                searchView.clearFocus();
                resultList.requestFocus();

                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    SearchByRouteHostFragment searchByRouteHostFragment = ((SearchByRouteHostFragment) parentFragment);
                    searchByRouteHostFragment.showFragment(searchByRouteHostFragment.routeFragment);
                }
                return true;
            }
        });

        MenuItemCompat.setActionView(menuItem, searchView);
        // Expanded right away so the field is open as soon as the picker appears.
        MenuItemCompat.expandActionView(menuItem);

        // The listener is attached in a posted Runnable, which runs after this setup returns, so
        // query changes made while the view is being built do not reach queryListener.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.setOnQueryTextListener(queryListener);
            }
        });

        return v;
    }
}
