/*
 * Shows one flight's route on a map: the aircraft's marker, airport markers for origin and
 * destination, the recorded trail as coloured segments and a line from the aircraft to the
 * destination. onCreate builds every map object from the launching intent's extras and gathers
 * trail and destination points into a bounds builder. The first camera change then fits the camera
 * to those bounds once. For aircraft whose group contains "EC" a second icon is added, and
 * onResume starts a timer that swaps the two markers every 100 ms until onPause cancels it.
 */
package com.dalrevio.google;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.TrailPoint;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AircraftIconRenderer;
import unnamed.DisplayUtils;
import unnamed.EncryptedPrefs;
import unnamed.AircraftImagePaths;
import unnamed.Pivot;

public class ShowRouteActivity extends AppCompatActivity {

    private GoogleMap map;
    private Marker marker;
    private Marker helicopterMarker;
    /**
     * Recreated in each onResume because a cancelled Timer cannot schedule new tasks.
     */
    private Timer blinkTimer;
    /**
     * Decides which icon the next tick shows; read and flipped only on the UI thread inside
     * runOnUiThread.
     */
    boolean showPrimaryIcon = true;
    private float density;
    /**
     * Set once any point enters boundsBuilder; building bounds with no points throws, so the
     * camera is only moved when this is true.
     */
    private boolean boundsPending = false;
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.show_route);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        new EncryptedPrefs(getApplicationContext(), "SKU", "YOUR_PREFS_KEY");
        // The preference is stored as a string; the default "2" selects terrain, and values
        // outside 1 to 4 leave the map's default type.
        int mapTypeId = Integer.valueOf(pref.getString("mapTypeV2", "2"));
        DisplayUtils.applyStatusBarSetting(pref, getWindow());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.setTitle(BaseActivity.getAppInfo().getTitle());
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels per dp, used by dpToPx for the 2 dp line widths.
        density = metrics.density;
        float dpi = getResources().getDisplayMetrics().densityDpi;

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        SupportMapFragment fragment = (SupportMapFragment) supportFragmentManager
                .findFragmentById(R.id.mapFragment);
        map = fragment.getMap();

        if (mapTypeId == 1) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (mapTypeId == 2) {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (mapTypeId == 3) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (mapTypeId == 4) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.setIndoorEnabled(false);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes marker taps, so the map neither opens an info window nor
                // moves the camera to the tapped marker.
                return true;
            }
        });


        DisplayMetrics dm = getResources().getDisplayMetrics();
        AircraftIconRenderer renderer = new AircraftIconRenderer(this, dm);
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            FlightData singleFlightData = bundle.getParcelable("currentFlightData");
            String aircraftImagePath = AircraftImagePaths.aircraftImagePath(singleFlightData, true);
            Bitmap iconBitmap = renderer
                    .renderWithLabels(aircraftImagePath, singleFlightData.isFaa, singleFlightData.isEmergency, new ArrayList<String>(), new
                            Pivot(), 0);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(singleFlightData.getLatitude(), singleFlightData.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)).anchor(0.5f, 0.5f);
            marker = map.addMarker(markerOptions);

            // Helicopters get a second, hidden icon that onResume alternates with the first
            if(singleFlightData.aircraftGroup.contains("EC")) {
                iconBitmap = renderer
                        .renderWithLabels(AircraftImagePaths
                                .ecF2ImagePath(singleFlightData), singleFlightData.isFaa, singleFlightData.isEmergency, new ArrayList<String>(), new
                                Pivot(), 0);
                // Reuses the same options, so the second marker shares position and anchor and
                // differs only in its icon.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                helicopterMarker = map.addMarker(markerOptions);
                // Starts hidden so only one icon shows until the blink timer takes over.
                helicopterMarker.setVisible(false);
            }

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.airport);
            FlightLatLng fromPos = bundle.getParcelable("fromPos");
            FlightLatLng toPos = bundle.getParcelable("toPos");
            List<TrailPoint> tracePointsList = bundle.getParcelableArrayList("tracePointsList");

            if(fromPos != null) {
                map.addMarker(new MarkerOptions().position(new LatLng(fromPos.latitude, fromPos.longitude)).icon(icon));
            }

            // Each pass draws one segment from point i to point i+1 in point i's colour, so n
            // points give n - 1 segments, e.g. 3 points draw 2; with fewer than 2 points nothing
            // is drawn and no bounds point is added here.
            for(int i = 0; i < tracePointsList.size()-1; i++) {
                TrailPoint point = tracePointsList.get(i);
                TrailPoint nextPoint = tracePointsList.get(i+1);

                // Adds the start of each segment to the bounds the camera later fits.
                boundsBuilder.include(new LatLng(point.geoPoint.latitude, point.geoPoint.longitude));
                boundsPending = true;

                map.addPolyline(new PolylineOptions().add(
                        new LatLng(point.geoPoint.latitude, point.geoPoint.longitude),
                        new LatLng(nextPoint.geoPoint.latitude, nextPoint.geoPoint.longitude)).color(point.color)
                        .width(DisplayUtils.dpToPx(2, this.density)).geodesic(true));
            }

            if(toPos != null) {
                map.addMarker(new MarkerOptions().position(new LatLng(toPos.latitude, toPos.longitude)).icon(icon));

                boundsBuilder.include(new LatLng(toPos.latitude, toPos.longitude));
                boundsPending = true;

                // Joins the aircraft's current position to the destination in 50% alpha black, 2
                // dp wide, as a geodesic (great-circle) line.
                map.addPolyline(new PolylineOptions().add(
                        new LatLng(singleFlightData.geoPos.latitude, singleFlightData.geoPos.longitude),
                        new LatLng(toPos.latitude, toPos.longitude)).color(0x80000000)
                        .width(DisplayUtils.dpToPx(2, this.density)).geodesic(true));
            }

            // The fit waits for the first camera change because newLatLngBounds without a size
            // needs a map that has been laid out.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if(boundsPending) {
                        // Fits all gathered points with 110 px of padding, then drops the listener
                        // so later pans and zooms are not undone.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 110));
                        map.setOnCameraChangeListener(null);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(helicopterMarker != null) {
            blinkTimer = new Timer("HeliCopter");
            // Fires every 100 ms with no initial delay, on the timer's own thread.
            blinkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Markers may only be changed on the UI thread, so each tick is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When true the alternate icon is shown and the first hidden, then the
                            // flag flips, so the two swap on every tick, starting with the
                            // alternate icon.
                            if (showPrimaryIcon) {
                                helicopterMarker.setVisible(true);
                                marker.setVisible(false);
                            } else {
                                helicopterMarker.setVisible(false);
                                marker.setVisible(true);
                            }
                            showPrimaryIcon = !showPrimaryIcon;
                        }
                    });
                }
            }, 0, 100);
        }
    }

    @Override
    public void onPause() {
        if(blinkTimer != null) {
            // Stops the blinking while the activity is in the background; onResume starts a fresh
            // timer.
            blinkTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
