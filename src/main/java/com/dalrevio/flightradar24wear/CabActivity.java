/*
 * Shows one chosen flight on the watch as a pager with two pages: a static lite-mode map and an
 * info page. onCreate reads the flight, the trail JSON and the plane bitmap from the launching
 * intent, parses the trail with Gson and appends the flight's current position to it. It then
 * builds a map-ready callback, which the pager adapter passes to the map fragment it creates. That
 * callback draws the coloured trail, the airport and plane markers, and fits the camera to the
 * collected bounds. onOpenOnPhone shows a confirmation animation and returns the flight's unique
 * id as the activity result.
 */
package com.dalrevio.flightradar24wear;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.view.View;

import com.dalrevio.flightradar24wear.entity.FlightLatLng;
import com.dalrevio.flightradar24wear.entity.WearFlightData;
import com.dalrevio.flightradar24wear.entity.WearTrailData;
import com.dalrevio.flightradar24wear.entity.WearTrailPoint;
import com.obdaren.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.InfoFragment;

public class CabActivity extends FragmentActivity {

    /**
     * The flight's current coordinates, appended as the last trail point.
     */
    private FlightLatLng position;
    private WearFlightData flight;
    private WearTrailData trail;
    private ArrayList<WearTrailPoint> trailPoints;
    /**
     * Collects the points the camera must fit. It is built only inside the delayed camera move, so
     * every include must happen before that runnable runs.
     */
    private LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    /**
     * Assigned in onCreate before the pager adapter is set, because getFragment hands this
     * callback to getMapAsync.
     */
    private OnMapReadyCallback mapReadyCallback;
    private Bitmap planeIcon;
    /**
     * Created when the activity is constructed, so posted runnables run on that thread's looper.
     */
    private Handler handler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        // All three extras are put by MainWearActivity.onDataChanged. The flight must be non-null,
        // since its coordinates are read right away.
        flight = getIntent().getParcelableExtra("clickedFlight");
        String traceJSON = getIntent().getStringExtra("traceData");
        planeIcon = getIntent().getParcelableExtra("bitmap");
        position = new FlightLatLng(flight.latitude, flight.longitude);

        Type dataType = new TypeToken<WearTrailData>() {}.getType();
        // Gson fills WearTrailData from the JSON, including tracePointsList, to_pos and from_pos.
        trail = new Gson().fromJson(traceJSON, dataType);

        // Extend the trail up to the flight's current position, using the last segment's colour
        trailPoints = trail.tracePointsList;
        // The parsed trail needs at least one point, because with an empty list size() - 1 is -1
        // and get throws.
        trailPoints.add(new WearTrailPoint(position, trailPoints.get(trailPoints.size() - 1).color));

        mapReadyCallback = new OnMapReadyCallback() {
            @Override public void onMapReady(final GoogleMap googleMap) {
                BitmapDescriptor airportMarker = BitmapDescriptorFactory.fromResource(R.drawable.airport);
                BitmapDescriptor plane = BitmapDescriptorFactory.fromBitmap(planeIcon);
                // The anchor (0.5, 0.5) centres the plane icon on the position instead of placing
                // its bottom edge there.
                MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).icon(plane).position(new LatLng(flight.latitude, flight.longitude));

                // This count includes the current position appended in onCreate.
                int size = trailPoints.size();

                // Each pair of neighbouring points gets its own two-point polyline, coloured by
                // the earlier point, so n points give n - 1 segments. For example, 4 points draw
                // 0-1, 1-2 and 2-3. Only the earlier point of each pair is passed to bounds.
                for (int i = 0; i < size - 1; i++) {
                    WearTrailPoint prevPoint = trailPoints.get(i);
                    WearTrailPoint nextPoint = trailPoints.get(i + 1);

                    LatLng nextLatLng = new LatLng(nextPoint.geoPoint.latitude, nextPoint.geoPoint.longitude);
                    LatLng prevLatLng = new LatLng(prevPoint.geoPoint.latitude, prevPoint.geoPoint.longitude);

                    bounds.include(prevLatLng);

                    // Color.parseColor expects strings such as "#RRGGBB" and throws
                    // IllegalArgumentException if it cannot parse the string.
                    googleMap.addPolyline(new PolylineOptions()
                            .add(prevLatLng)
                            .add(nextLatLng)
                            .geodesic(true).width(5)
                            .color(Color.parseColor(prevPoint.color)));
                }

                // With a known destination, a segment runs from the current position to it. The
                // destination gets an airport marker and is added to the bounds.
                if (trail.to_pos != null) {
                    LatLng toLatLng = new LatLng(trail.to_pos.latitude, trail.to_pos.longitude);
                    LatLng lastLatLng = new LatLng(flight.latitude, flight.longitude);

                    // -0x80000000 as an int has the bits 0x80000000: alpha 0x80 with all colour
                    // bits zero, which is half-transparent black.
                    googleMap.addPolyline(new PolylineOptions()
                            .add(lastLatLng)
                            .add(toLatLng)
                            .geodesic(true).width(5)
                            .color(-0x80000000));

                    bounds.include(toLatLng);

                    googleMap.addMarker(new MarkerOptions().position(toLatLng).icon(airportMarker));
                }

                googleMap.addMarker(options);

                // The origin gets a marker but is not added to bounds.
                if (trail.from_pos != null) {
                    LatLng fromLatLng = new LatLng(trail.from_pos.latitude, trail.from_pos.longitude);
                    googleMap.addMarker(new MarkerOptions().position(fromLatLng).icon(airportMarker));
                }

                // newLatLngBounds with only a padding needs the map view to be laid out first, so
                // the move waits 75 ms instead of running inside onMapReady. bounds.build() throws
                // if no point was included.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 60));
                    }
                }, 75);
            }
        };

        GridViewPager pager = (GridViewPager) findViewById(R.id.pager);
        // The adapter decides the page grid, and the dots indicator follows the pager's current
        // page.
        pager.setAdapter(new MapPagerAdapter(getFragmentManager()));
        DotsPageIndicator dotsIndicator = (DotsPageIndicator) findViewById(R.id.indicator);
        dotsIndicator.setPager(pager);
        // Keeps the dots visible instead of letting them fade when the pager is idle.
        dotsIndicator.setDotFadeWhenIdle(false);
    }

    /**
     * One row with two columns: column 0 is the map and column 1 is InfoFragment. Any other column
     * yields null.
     */
    final class MapPagerAdapter extends FragmentGridPagerAdapter {
        public MapPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int row, int col) {
            Fragment f = null;

            if (col == 0) {
                GoogleMapOptions options = new GoogleMapOptions();
                // Lite mode draws a static map image. With gestures and the toolbar turned off,
                // the page only displays the map.
                options.liteMode(true);
                options.rotateGesturesEnabled(false);
                options.scrollGesturesEnabled(false);
                options.tiltGesturesEnabled(false);
                options.zoomGesturesEnabled(false);
                options.mapToolbarEnabled(false);
                options.mapType(GoogleMap.MAP_TYPE_NORMAL);

                f = MapFragment.newInstance(options);
                ((MapFragment) f).getMapAsync(mapReadyCallback);
            } else if (col == 1) {
                f = new InfoFragment();
            }
            return f;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount(int row) {
            return 2;
        }
    }

    /**
     * Called with the tapped View. It plays the open-on-phone animation and sets RESULT_OK with
     * the flight's uniqueID, which MainWearActivity.onActivityResult forwards to the phone. finish
     * then closes this screen.
     */
    public void onOpenOnPhone(View view) {
        final Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        startActivity(intent);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("uniqueId", flight.uniqueID);
        setResult(Activity.RESULT_OK, returnIntent);

        this.finish();
    }
}
