/*
 * Shows a full-screen airport view for the AirportData passed in the launching intent, opening on
 * the requested tab. The activity closes itself when no data arrives or when the hosted fragment
 * asks to close. Clicking a flight item hands its ID and call sign to the app's main activity and
 * finishes this one. The other map callbacks do nothing here.
 */
package com.dalrevio.google;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.fragments.AirportTabHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.google.android.gms.appindexing.Action;

import unnamed.AirportCloseListener;
import unnamed.AppIndexListener;
import unnamed.DisplayUtils;
import unnamed.MapActionListener;

public class AirportActivity extends AppCompatActivity implements MapActionListener {

    private AirportTabHostFragment tabHostFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features can only be requested before any content is attached, so this comes
        // before the fragment is added to android.R.id.content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        DisplayUtils.applyStatusBarSetting(mSharedPref, getWindow());

        AirportData data = getIntent().getParcelableExtra("airport_data");
        // The tab index defaults to 0 when the extra is missing.
        int tab = getIntent().getIntExtra("airport_tab", 0);
        if (data != null) {
            // The close listener lets the fragment end this activity, and the app-index listener
            // ignores both of its calls.
            tabHostFragment = AirportTabHostFragment.newInstance(data, new AirportCloseListener() {
                 @Override public final void onCloseRequested() {
                    finish();
                }
            }, true, tab, new AppIndexListener() {
                @Override public final void  startAction(Action action) {}
                @Override public final void endAction(Action action) {}

            });
            // Replacing into the root content view makes the fragment fill the window, so no
            // layout is inflated for this activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, tabHostFragment).commit();
        } else {
            // Without airport data there is nothing to show, so the activity ends at once.
            finish();
        }
    }

    @Override
    public final void onPositionSelected(FlightLatLng flightLatLng, String title, boolean drawTrail, int altitude) {  }

    @Override
    public final void onItemClicked(String flightID, String callSign) {
        Intent intent = new Intent(this, BaseActivity.getAppInfo().getMainActivityClass());
        intent.putExtra("callsign", callSign);
        intent.putExtra("uniqueId", flightID);
        startActivity(intent);
        // Finishing after the launch means back from the main activity does not return to this
        // airport view.
        finish();
    }

    @Override public final void onItemLongClicked(String s, String s2) {}

    @Override public final void onClosed() {}
}
