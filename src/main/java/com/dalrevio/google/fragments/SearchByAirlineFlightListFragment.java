/*
 * Fetches the live flight feed for one airline, keeps the flights whose call sign starts with that
 * airline's ICAO code or reads "No Callsign", and shows them sorted in a list. onCreate must run
 * first: it reads the airline from the arguments set by newInstance, and it takes the airports
 * list and map center from the shared feed service. onCreateView then builds the toolbar and
 * layout, shows the progress view and starts the fetch. The listener callbacks switch to the UI
 * thread to fill the list or to report an error. Tapping a row hands the flight's unique ID and
 * call sign to the host activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.entity.AirlineFlightData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.FlightListLoader;
import unnamed.FlightListener;
import unnamed.FlightNumberComparator;
import unnamed.GeoUtils;
import unnamed.MapActionListener;
import unnamed.NearbyFlightAdapter;

/**
 * Custom fragment for displaying the flight list of an airline. Clicking
 * on a flight in the list passes it on to the activity.
 * 
 */
public class SearchByAirlineFlightListFragment extends Fragment {

  private FeedManager feedManager;
  /**
   * Shared airports list from the feed service, scanned by resolveCity to turn airport codes into
   * city names.
   */
  private ArrayList<AirportData> airports;
  boolean isTablet;
  float density;
  /**
   * Point used to compute each flight's localDistance; while it is null, no distance is set.
   */
  FlightLatLng center = null;
  ListView flightList;
  LinearLayout innerLayout;
  TextView noResults;
  RelativeLayout progress;
  AirlineData airline;

  private ViewGroup rootView;

  /**
   * Use this factory rather than the constructor: onCreate reads the airline back from the
   * "airlineData" argument and throws if no arguments were set.
   */
  public static SearchByAirlineFlightListFragment newInstance(AirlineData data) {
    SearchByAirlineFlightListFragment f = new SearchByAirlineFlightListFragment();

    Bundle args = new Bundle();
    args.putParcelable("airlineData", data);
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

    airline = arg.getParcelable("airlineData");

    feedManager = BaseActivity.getFlightService();
    airports = feedManager.airports;

    // Read once here, so a later reassignment of feedManager.center is not seen by this fragment.
    center = feedManager.center;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {


    rootView =
        (ViewGroup) inflater.inflate(R.layout.airline_flight_list, container, false);
    
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setTitle(airline.name);
    // Uses the activity's theme up indicator when a drawer toggle delegate exists, and the support
    // library back arrow otherwise.
    ActionBarDrawerToggle.Delegate actionBar = ((AppCompatActivity)getActivity()).getDrawerToggleDelegate();
    if (actionBar != null) {
      toolbar.setNavigationIcon(actionBar.getThemeUpIndicator());
    } else {
      toolbar.setNavigationIcon(android.support.design.R.drawable.abc_ic_ab_back_material);
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Popping the back stack removes this panel and returns to the airline list that added it.
        getFragmentManager().popBackStack();
      }
    });
    
    innerLayout = (LinearLayout) rootView.findViewById(R.id.mainViewInner);
    int orientation = getActivity().getResources().getConfiguration().orientation;
    applyLayout(orientation);
    
    flightList = (ListView) rootView.findViewById(R.id.fullSearchList);
    noResults = (TextView) rootView.findViewById(R.id.searchNoResults);
    progress = (RelativeLayout) rootView.findViewById(R.id.searchProgress);

    flightList.setOnItemClickListener(itemClickListener);
    noResults.setVisibility(View.GONE);
    // Progress stays visible until one of the feed callbacks hides it.
    progress.setVisibility(View.VISIBLE);

    Context ctx = getActivity().getApplicationContext();
    String urlStr = ApiUrls.getUrl(ctx, "feedPlaneList");

    // Limits the feed request to this airline by its ICAO code; the other query flags are passed
    // through unchanged.
    urlStr += "?array=1&faa=1&airline=" + airline.icao + "&flags=0x1FFFF";
    feedManager.fetchFeed(urlStr, 60 * 1000, new FlightListLoader(), new FlightListener() {

      @Override
      public void onError(String result, Exception e) {
        // Debug message, built but not logged
        new StringBuilder("Airline Flight list -- ").append(e.getMessage());
        // The fetch can finish after the fragment is detached, when getActivity() returns null, so
        // the error is dropped in that case.
        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              progress.setVisibility(View.GONE);
              Toast.makeText(getActivity(), R.string.search_error_msg, Toast.LENGTH_SHORT).show();
            }
          });
        }
      }

      @Override
      public void onFlightsLoaded(final HashMap<String, FlightData> list, int stamp) {
        if (getActivity() == null) {
          return;
        }
        // View changes run inside runOnUiThread, so they happen on the UI thread whichever thread
        // delivers the result.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Debug message, built but not logged
            new StringBuilder("AirlineSearch -- onDataLoaded : ").append(list.size());
            // Hide the loading indicator
            progress.setVisibility(View.GONE);

            ArrayList<AirlineFlightData> airlineFlights = new ArrayList<AirlineFlightData>();
            Iterator<Map.Entry<String, FlightData>> it = list.entrySet().iterator();
            while (it.hasNext()) {
              Map.Entry<String, FlightData> pairs = it.next();
              FlightData flight = pairs.getValue();              
                
              // Keeps a flight when its call sign starts with the airline code, e.g. code "ABC"
              // keeps "ABC123" but not "XYZ123"; flights reported as "No Callsign" are kept as
              // well.
              if(flight.callSign.equals("No Callsign") || flight.callSign.startsWith(airline.icao))
              {
                AirlineFlightData airlineFlight = new AirlineFlightData(flight);
                // from and to hold airport codes; resolveCity replaces each one with a city name
                // when a matching airport has one.
                airlineFlight.fromCity = resolveCity(flight.from);
                airlineFlight.toCity = resolveCity(flight.to);

                if (center != null) {
                  airlineFlight.localDistance = GeoUtils.distanceBetweenPoints(center, flight.geoPos);
                }

                airlineFlights.add(airlineFlight);
              }
            }

            // Check for list size
            if (airlineFlights.size() == 0) {
              // With no matching flights, the empty message shows, an empty footer is added and
              // the list is disabled, so nothing can be tapped.
              noResults.setVisibility(View.VISIBLE);
              // Add an empty footer view and disable the list
              View view = new View(getActivity());
              flightList.addFooterView(view);
              flightList.setEnabled(false);
            } else {
              
              // Only a non-empty list is sorted, using FlightNumberComparator.
              Collections.sort(airlineFlights, new FlightNumberComparator());
            }

            // The adapter is set even for an empty list.
            NearbyFlightAdapter adapter = new NearbyFlightAdapter(getActivity(), airlineFlights);
            flightList.setAdapter(adapter);
          }
        });
      }

    });

    return rootView;
  }

  /**
   * Scans all airports in order and takes the first whose IATA code matches and whose city is
   * non-empty. If none matches, the code itself is returned, e.g. "QQQ" comes back as "QQQ". A
   * null code comes back null, because equals(null) is false.
   */
  final String resolveCity(String iata) {
    String city = iata;
    for (AirportData airport : airports) {
      if (airport.iata.equals(iata) && airport.city != null && airport.city.length() > 0) {
        city = airport.city;
        break;
      }
    }
    return city;
  }

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // The host activity must implement MapActionListener, or this cast throws
      // ClassCastException.
      MapActionListener activity = (MapActionListener) getActivity();

      // The cast relies on the adapter's items being the AirlineFlightData objects it was given.
      AirlineFlightData data = (AirlineFlightData) parent.getItemAtPosition(position);
      
      activity.onItemClicked(data.uniqueID, data.callSign);

    }
  };
  
  /**
   * Always sets the background color; the rest applies to tablets only. In landscape, it sets a
   * fixed panel width from DisplayUtils.dpToPx(418, density) and replaces the color with the
   * side-menu drawable. In portrait, it resets both dimensions to match_parent, undoing an earlier
   * landscape width. Phones keep the inflated size.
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
    
    // Reapplies the layout rules when the orientation changes without the view being recreated.
    applyLayout(newConfig.orientation);
  }

}
