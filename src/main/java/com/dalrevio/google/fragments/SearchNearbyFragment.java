/*
 * Lists the flights near one location, nearest first. newInstance puts the optional location into
 * the arguments. onCreate reads it back, along with the shared feed manager and its airport list.
 * onCreateView builds the toolbar and sends one bounded feed request, then swaps the progress view
 * for either the no-results text or the sorted list once the listener fires. The listener
 * callbacks move onto the UI thread before touching views. The results live in nearbyFlights,
 * which the item click handler indexes by list position, so the adapter and that field must hold
 * the same list in the same order.
 */
package com.dalrevio.google.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import unnamed.AirlineDistanceComparator;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.FlightListLoader;
import unnamed.FlightListener;
import unnamed.GeoUtils;
import unnamed.MapActionListener;
import unnamed.NearbySearchAdapter;

public class SearchNearbyFragment extends Fragment {

    LinearLayout innerLayout;
    TextView noResultsView;
    ListView resultsList;
    RelativeLayout progressView;

    boolean tabletLayout;
    float density;

    /**
     * Filtered, distance-sorted results. The adapter is built over this same list, so position i
     * in the ListView is element i here.
     */
    ArrayList<AirlineFlightData> nearbyFlights = new ArrayList<>();

    private FeedManager dataFeed;
    private ArrayList<AirportData> airports;

    /**
     * Set only after a non-empty result has been shown. onResume uses it to keep the list hidden
     * until then.
     */
    boolean dataLoaded;

    /**
     * Stays null when newInstance got no location. In that case the distance filter in
     * onFlightsLoaded is skipped for every flight.
     */
    FlightLatLng location = null;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Assumes the hosting activity implements MapActionListener; any other host makes this
            // cast throw.
            MapActionListener activity = (MapActionListener) getActivity();

            AirlineFlightData flight = nearbyFlights.get(i);
            activity.onItemClicked(flight.uniqueID, flight.callSign);
        }
    };

    public SearchNearbyFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is created only for a non-null location, so onCreate checks for both a
     * missing bundle and a missing key.
     */
    public static SearchNearbyFragment newInstance(FlightLatLng location) {
        SearchNearbyFragment fragment = new SearchNearbyFragment();

        if(location != null){
            Bundle args = new Bundle();
            args.putParcelable("location", location);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by applyOrientation to turn the fixed tablet width in dp into pixels.
        density = getResources().getDisplayMetrics().density;
        tabletLayout = AppUtils.isTabletLayout(getActivity().getApplicationContext());
        dataFeed = BaseActivity.getFlightService();

        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("location")){
            location = bundle.getParcelable("location");
        }

        // Shared airport list that cityForIata scans once for each end of every loaded flight.
        airports = dataFeed.airports;
    }

    @Override
    public void onResume () {
        super.onResume();

        // Keeps the list hidden on resume until a non-empty result has arrived and set dataLoaded.
        if (!dataLoaded) {
            resultsList.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.search_nearby, container, false);

        Toolbar toolbar = (Toolbar) mainView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_nearby_name);

        // Uses the drawer toggle's themed up arrow when the activity provides a delegate, and
        // falls back to the support back-arrow drawable otherwise.
        ActionBarDrawerToggle.Delegate delegate = ((AppCompatActivity) getActivity()).getDrawerToggleDelegate();
        if (delegate != null) {
            toolbar.setNavigationIcon(delegate.getThemeUpIndicator());
        } else {
            toolbar.setNavigationIcon(android.support.design.R.drawable.abc_ic_ab_back_material);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon only pops the back stack, returning to whatever fragment was
                // there before.
                getFragmentManager().popBackStack();
            }
        });

        innerLayout = (LinearLayout)mainView.findViewById(R.id.mainViewInner);
        // Must run after innerLayout is found. It also relies on density and tabletLayout set in
        // onCreate.
        applyOrientation(getActivity().getResources().getConfiguration().orientation);
        resultsList = (ListView)mainView.findViewById(R.id.fullSearchList);
        noResultsView = (TextView)mainView.findViewById(R.id.searchNoResults);
        progressView = (RelativeLayout)mainView.findViewById(R.id.searchProgress);

        // Shows progress and hides the list until one of the listener callbacks replaces it.
        progressView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);

        // The bounding box uses the same 200 as the distance cutoff in onFlightsLoaded, so the
        // request and the local filter cover the same radius.
        String url = ApiUrls.getUrl(getActivity().getApplicationContext(), "feedPlaneList")
                + "?array=1" + "&faa=1" + "&bounds=" + GeoUtils.boundingBoxString(location, 200)
                + "&flags=0x1FFFF";

        dataFeed.fetchFeed(url, 60000, new FlightListLoader(), new FlightListener() {
            @Override
            public void onError(String requestURL, Exception exception) {
                new StringBuilder("Nearby -- ").append(exception.getMessage());

                // The response can arrive after the fragment has been detached. getActivity is
                // then null and the result is dropped without touching views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.search_error_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFlightsLoaded(final HashMap<String, FlightData> dataList, int full_count) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new StringBuilder("Nearby -- onDataLoaded : ").append(dataList.size());
                            progressView.setVisibility(View.GONE);

                            // An empty result shows the no-results text and leaves dataLoaded
                            // false, so a later resume still keeps the list hidden.
                            if (dataList.size() == 0) {
                                noResultsView.setVisibility(View.VISIBLE);
                                resultsList.setVisibility(View.GONE);
                            } else {
                                // Cleared before refilling, so a repeated callback replaces the
                                // results instead of appending duplicates.
                                nearbyFlights.clear();
                                Iterator it = dataList.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    FlightData flightInfo = (FlightData) pair.getValue();

                                    AirlineFlightData flight = new AirlineFlightData(flightInfo);

                                    // cityForIata returns the code unchanged when no airport
                                    // matches, so an unknown code is shown as-is.
                                    flight.fromCity = cityForIata(((FlightData) pair.getValue()).from);
                                    flight.toCity = cityForIata(((FlightData) pair.getValue()).to);

                                    // Distance is computed only when both positions are known.
                                    // Flights without a position are kept with their default
                                    // localDistance. Example: a flight 250 away is skipped, while
                                    // one 150 away is added.
                                    if (location != null && flightInfo.geoPos != null) {
                                        flight.localDistance = GeoUtils.distanceBetweenPoints(location, flightInfo.geoPos);

                                        if (flight.localDistance > 200) {
                                            continue;
                                        }
                                    }

                                    nearbyFlights.add(flight);
                                }

                                // Sorting must finish before the adapter is built, because the
                                // click handler maps position i straight to nearbyFlights.get(i).
                                Collections.sort(nearbyFlights, new AirlineDistanceComparator());

                                NearbySearchAdapter adapter = new NearbySearchAdapter(getActivity(), nearbyFlights);
                                resultsList.setAdapter(adapter);

                                resultsList.setOnItemClickListener(itemClickListener);

                                resultsList.setVisibility(View.VISIBLE);

                                dataLoaded = true;
                            }
                        }
                    });
                }
            }
        });
        return mainView;
    }

    /**
     * Linear scan that returns the city of the first airport whose code equals iata and whose city
     * is non-empty. Otherwise it returns the input, for example "XYZ" with no match gives "XYZ". A
     * null code never matches, so it comes back as null.
     */
    private String cityForIata(String iata) {
        for (AirportData airport : airports) {
            if (airport.iata.equals(iata)) {
                if (airport.city != null) {
                    if (airport.city.length() > 0) {
                            iata = airport.city;
                            break;
                    }
                }
            }
        }

        return iata;
    }

    /**
     * Always resets the background colour first. On tablet landscape, the width becomes 418 dp
     * (836 px at density 2.0) and the side-menu drawable replaces the colour. On tablet portrait
     * the layout fills its parent. Phones keep only the colour.
     */
    private void applyOrientation(int orientation){
        innerLayout.setBackgroundColor(getResources().getColor(R.color.background));

        if(tabletLayout){
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                innerLayout.getLayoutParams().width = DisplayUtils.dpToPx(418, density);
                innerLayout.setBackgroundResource(R.drawable.side_menu_search);
            }
            else if(orientation == Configuration.ORIENTATION_PORTRAIT){
                innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android delivers this only when the activity handles orientation changes itself;
        // otherwise the fragment is recreated and onCreateView applies the orientation.
        applyOrientation(newConfig.orientation);
    }
}
