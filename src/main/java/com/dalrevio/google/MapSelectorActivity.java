/*
 * Lets the user pan and zoom a map to choose a rectangular area and returns that area to the
 * caller. The caller's topRight and bottomLeft extras set the starting view on the map's first
 * camera change. After that, every camera change stores the current visible corners as an OK
 * result. The caller therefore receives the last view seen when the screen is closed.
 */
package com.dalrevio.google;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import unnamed.DisplayUtils;

public class MapSelectorActivity extends AppCompatActivity {
    private GoogleMap map;
    private LatLngBounds bounds;
    /**
     * Cleared after the first camera change, so the caller's bounds are applied only once and
     * later camera moves come from the user.
     */
    public boolean initialCameraPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_selector);

        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        DisplayUtils.applyStatusBarSetting(mSharedPref, getWindow());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.setTitle(BaseActivity.getAppInfo().getAppName());
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        map = mapFragment.getMap();
        // Bounds passed in by the caller; applied on the first camera change
        Bundle extras = getIntent().getExtras();
        // Without extras, bounds stays null and the map keeps its default view. When extras exist,
        // both corners are read and dereferenced.
        if(extras != null) {
            FlightLatLng compassTopRight = extras.getParcelable("topRight");
            FlightLatLng compassBottomLeft = extras.getParcelable("bottomLeft");

            // LatLngBounds takes the southwest corner first and the northeast corner second, so
            // bottomLeft comes before topRight.
            LatLng bottomLeft = new LatLng(compassBottomLeft.latitude, compassBottomLeft.longitude);
            LatLng topRight = new LatLng(compassTopRight.latitude, compassTopRight.longitude);
            bounds = new LatLngBounds(bottomLeft, topRight);
        }

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public final void onCameraChange(CameraPosition position) {
                if (initialCameraPending) {
                    // Waiting for a camera change means the map has been laid out, which
                    // newLatLngBounds without explicit dimensions needs. Padding 0 fits the bounds
                    // exactly to the map edges.
                    if (bounds != null) map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    initialCameraPending = false;
                }
                // farRight and nearLeft are the top-right and bottom-left corners of the visible
                // region. On a tilted or rotated map they come from a quadrilateral, not an
                // axis-aligned box.
                LatLng farRight = map.getProjection().getVisibleRegion().farRight;
                LatLng nearLeft = map.getProjection().getVisibleRegion().nearLeft;
                FlightLatLng topRight = new FlightLatLng(farRight.latitude, farRight.longitude);
                FlightLatLng bottomLeft = new FlightLatLng(nearLeft.latitude, nearLeft.longitude);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("topRight",topRight);
                returnIntent.putExtra("bottomLeft",bottomLeft);
                // The result is replaced on every change and nothing here calls finish, so the
                // caller gets the view from when the user leaves through back or up.
                setResult(Activity.RESULT_OK, returnIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = false;
                break;
        }

        return retValue;
    }
}
