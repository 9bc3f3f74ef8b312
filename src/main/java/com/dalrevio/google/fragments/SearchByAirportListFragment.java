/*
 * Shows the airports of one country in a list titled with the country name. newInstance stores the
 * airports and the country in the arguments, and onCreate reads them back, so the fragment must be
 * created through newInstance. onCreateView builds the toolbar and tablet layout. It then gives
 * AirportListAdapter the airports, the host activity as MapActionListener, a callback that scrolls
 * the list, and the cities in the same order as the airports.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrevio.google.entity.AirportData;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.AirportListAdapter;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.ListItemClickListener;
import unnamed.MapActionListener;

/**
 * Custom fragment for displaying the airports of one country.
 * 
 */
public class SearchByAirportListFragment extends Fragment {

  private ArrayList<AirportData> airports;
  private ListView listView;
  boolean isTablet;
  float density;
  LinearLayout innerLayout;
  private String country;
  
  public static SearchByAirportListFragment newInstance(ArrayList<AirportData> list, String country) {
    SearchByAirportListFragment f = new SearchByAirportListFragment();

    Bundle args = new Bundle();
    // The airport list is stored as a Parcelable array list, the form that onCreate reads back
    // with getParcelableArrayList.
    args.putParcelableArrayList("list", list);
    args.putString("country", country);
    f.setArguments(args);

    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
    density = displaymetrics.density;

    Context ctx = getActivity().getApplicationContext();
    isTablet = AppUtils.isTabletLayout(ctx);

    Bundle arg = getArguments();
    
    airports = arg.getParcelableArrayList("list");
    country = arg.getString("country");
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.airport_list, container, false);
    
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    // The country name received from the previous panel becomes the toolbar title.
    toolbar.setTitle(country);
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
    
    // Fast scroll is enabled only for 20 or more airports; a list of 19, for example, scrolls
    // normally.
    if(airports.size() >= 20)
    {
      listView.setFastScrollEnabled(true);
      listView.setFastScrollAlwaysVisible(true);
    }
    
    // One city per airport, in the same order as airports, passed to the adapter alongside it.
    ArrayList<String> searchArray = new ArrayList<String>();
    for(AirportData airport : airports)
    {
      searchArray.add(airport.getCity());
    }
    
    // The host activity must implement MapActionListener, or this cast throws ClassCastException.
    AirportListAdapter adapter = new AirportListAdapter(getActivity(), airports, (MapActionListener)getActivity(),
        new ListItemClickListener(){
          @Override
          public void onListItemClicked(int position) {
            // Brings the row just before the given position to the top edge with no offset; for
            // example, position 7 scrolls row 6 to the top.
            listView.smoothScrollToPositionFromTop(position - 1, 0);
          }
        }, searchArray);
    
    listView.setAdapter(adapter);
    
    return rootView;
  }
  
  /**
   * Always sets the background color. Tablets in landscape get a fixed width from
   * DisplayUtils.dpToPx(418, density) and the side-menu drawable. Tablets in portrait get
   * match_parent in both directions. Phones are left unchanged.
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
