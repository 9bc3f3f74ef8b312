/*
 * Lists every airline held by the shared feed service. When one with a three-character ICAO code
 * is tapped, it pushes a SearchByAirlineFlightListFragment for that airline onto the back stack.
 * onCreate builds the adapter once, from the airlines and a parallel list of their names.
 * onCreateView inflates the view, sets up the toolbar and tablet layout and attaches that adapter,
 * so a recreated view reuses it. The toolbar's back button pops the back stack.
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

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.AirlineSearchAdapter;
import unnamed.AppUtils;
import unnamed.DisplayUtils;

/**
 * Custom fragment for displaying a list of airlines.
 * Selecting an airline opens its flight list.
 * 
 */
public class SearchByAirlineFragment extends Fragment {

  private ListView listView;
  private AirlineSearchAdapter adapter;
  boolean isTablet;
  float density;
  LinearLayout innerLayout;
  
  public static SearchByAirlineFragment newInstance() {
    SearchByAirlineFragment f = new SearchByAirlineFragment();

    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
    density = displaymetrics.density;

    // isTablet decides both the panel layout and the container that a tapped airline's flight list
    // opens in.
    Context ctx = getActivity().getApplicationContext();
    isTablet = AppUtils.isTabletLayout(ctx);
    
    // searchList holds one name per airline, in the same order as airlines, and is handed to the
    // adapter alongside it.
    ArrayList<String> searchList = new ArrayList<String>();
    ArrayList<AirlineData> airlines = BaseActivity.getFlightService().airlines;


    for (AirlineData airline : airlines) {
      searchList.add(airline.name);
    }
    
    adapter = new AirlineSearchAdapter(getActivity(), airlines, searchList);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.airline_list, container, false);
    
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.search_shortcut_airline);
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
    listView.setOnItemClickListener(itemClickListener);
      
    if (adapter != null) {
      listView.setAdapter(adapter);
      // The scroll thumb stays visible at all times, not only while scrolling.
      listView.setFastScrollEnabled(true);
      listView.setFastScrollAlwaysVisible(true);
    }
    
    return rootView;
  }
  
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The clicked item is taken from the adapter, so the adapter's items must be AirlineData.
      AirlineData airline = (AirlineData) parent.getItemAtPosition(position);
      
      // Open a new level of the search panel
      if (airline.icao != null && airline.icao.length() == 3) {
        // Only an airline with a non-null ICAO code of exactly three characters opens a flight
        // list. With a two-character code, for example, the tap does nothing. The code is later
        // used to filter the feed by call sign prefix.
        SearchByAirlineFlightListFragment fragmentObj = SearchByAirlineFlightListFragment.newInstance(airline);
        
        // Tablets open the flight list in the search dropdown container, phones in the main
        // content container. add() keeps this list beneath the new one, and addToBackStack lets
        // the new toolbar's popBackStack return here.
        if (isTablet) {
          // Open a new panel with a flight list 
          getFragmentManager()
          .beginTransaction()
          .add(R.id.searchDropdownContainer, fragmentObj, "Search >> Airlines >> List")
          .addToBackStack("Search >> Airlines >> List").commit();
        } else {
          getFragmentManager().beginTransaction()
          .add(R.id.mainContentContainer, fragmentObj, "Search >> Airports >> List")
          .addToBackStack("Search >> Airlines >> List").commit();
        }
      }
    }
  };
  
  /**
   * Applies the same rules as the flight list panel: always the background color; on tablets in
   * landscape, a fixed width from DisplayUtils.dpToPx(418, density) and the side-menu drawable; on
   * tablets in portrait, match_parent in both directions.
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

    // Reapplies the layout when the orientation changes without the view being recreated.
    applyLayout(newConfig.orientation);
  }

}
