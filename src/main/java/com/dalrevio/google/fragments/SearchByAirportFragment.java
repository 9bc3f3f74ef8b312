/*
 * Shows the countries that have airports. When a country is tapped, it collects that country's
 * airports, sorts them with AirportCityComparator and pushes a SearchByAirportListFragment for
 * them. onCreate takes the airports from the shared feed service and derives the country list with
 * DataLoader.getAirportCountries. Both are kept in fields because the click listener reads them.
 * onCreateView inflates the view, sets up the toolbar and tablet layout, and attaches the country
 * adapter with fast scroll.
 */
package com.dalrevio.google.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.AirportCityComparator;
import unnamed.AppUtils;
import unnamed.CountryListAdapter;
import unnamed.DataLoader;
import unnamed.DisplayUtils;

/**
 * Custom fragment for displaying the countries that have airports.
 * Selecting a country opens its airport list.
 * 
 */
public class SearchByAirportFragment extends Fragment {

  private ListView listView;
  private CountryListAdapter adapter;
  /**
   * Row order of the list: the click listener indexes it by the clicked position, so it must match
   * the order the adapter shows.
   */
  private ArrayList<String> countries;
  /**
   * All airports from the feed service, filtered by country on each click.
   */
  private ArrayList<AirportData> airports;
  boolean isTablet;
  float density;
  LinearLayout innerLayout;
  
  public static SearchByAirportFragment newInstance() {
    SearchByAirportFragment f = new SearchByAirportFragment();

    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
    density = displaymetrics.density;

    Context ctx = getActivity().getApplicationContext();
    isTablet = AppUtils.isTabletLayout(ctx);
    
    airports = BaseActivity.getFlightService().airports;
    
    countries = DataLoader.getAirportCountries(airports);
    
    adapter = new CountryListAdapter(getActivity(), countries);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.country_list, container, false);
    
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.search_shortcut_airport);
    ActionBarDrawerToggle.Delegate actionBar = ((AppCompatActivity)getActivity()).getDrawerToggleDelegate();
    if (actionBar != null) {
      toolbar.setNavigationIcon(actionBar.getThemeUpIndicator());
    } else {
      toolbar.setNavigationIcon(android.support.design.R.drawable.abc_ic_ab_back_material);
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getFragmentManager().popBackStack();
      }
    });
    
    innerLayout = (LinearLayout) rootView.findViewById(R.id.mainViewInner);
    int orientation = getActivity().getResources().getConfiguration().orientation;
    applyLayout(orientation);

    listView = (ListView) rootView.findViewById(R.id.listView);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
    
    listView.setFastScrollEnabled(true);
    listView.setFastScrollAlwaysVisible(true);
    
    return rootView;
  }
  
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The position is used directly as an index into countries, instead of asking the adapter
      // for the item.
      String country = countries.get(position);
      ArrayList<AirportData> airportList = new ArrayList<AirportData>();
      
      for (AirportData airport : airports) {
        // Country names are compared upper-cased with Locale.US. Case differences such as "france"
        // and "France" still match, and the device's locale cannot change the casing rules.
        if (airport.country.toUpperCase(Locale.US).equals(country.toUpperCase(Locale.US))) {
          airportList.add(airport);
        }
      }
      
      // Sorted here so the airport list fragment receives its airports already in order.
      Collections.sort(airportList, new AirportCityComparator());

      // The airport list and the country name travel to the new fragment through its arguments.
      SearchByAirportListFragment fragmentObj = SearchByAirportListFragment.newInstance(airportList, country);

      // Tablets add the list to the search dropdown container, phones to the main content
      // container. The back stack entry lets the new toolbar's back button return here.
      if (isTablet) {
        // Open a new panel with the airport list
        getFragmentManager()
        .beginTransaction()
        .add(R.id.searchDropdownContainer, fragmentObj, "Search >> Airports >> List")
        .addToBackStack("Search >> Airports >> List").commit();
      } else {
        getFragmentManager().beginTransaction()
        .add(R.id.mainContentContainer, fragmentObj, "Search >> Airports >> List")
        .addToBackStack("Search >> Airports >> List").commit();
      }
    }
  };
  
  /**
   * Always sets the background color. On tablets in landscape, it fixes the width with
   * DisplayUtils.dpToPx(418, density) and switches to the side-menu drawable. On tablets in
   * portrait, it resets both dimensions to match_parent. Phones keep the inflated layout.
   */
  private void applyLayout(int orientation)
  {
    innerLayout.setBackgroundColor(getResources().getColor(R.color.background));
    if (isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
      innerLayout.getLayoutParams().width = DisplayUtils.dpToPx(418, density);
      innerLayout.setBackgroundResource(R.drawable.side_menu_search);
    } else if (isTablet && orientation == Configuration.ORIENTATION_PORTRAIT) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT);

      innerLayout.setLayoutParams(params);
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Reapplies the layout for the new orientation when the view is not recreated.
    applyLayout(newConfig.orientation);
  }

}
