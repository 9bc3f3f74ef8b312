/*
 * Drives Settings from the navigation drawer and checks that the choices reach the map and the
 * filter panel. The test loads one airborne flight and one flight on the ground, then changes
 * three preferences. It turns ground aircraft off, switches the map type and sets speed units. It
 * then checks the marker set, the map type and the speed range text. Helpers open a section and
 * tap a preference row, tap the toolbar's up arrow and pick an entry from the latest dialog. Each
 * helper runs the main looper afterwards so fragment transactions and preference listeners have
 * run before the next step.
 */
package com.dalrevio.google.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TreeSet;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class SettingsHostFragmentTest extends WithStandIn {
    /**
     * Set at the start of the test; the helpers all read this activity.
     */
    private PremiumMainActivity activity;

    /**
     * Advances the main looper's clock by 500 ms and runs every task that falls due in that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Only markers whose snippet is "FLT" are flights; the sorted set makes toString stable, so
     * two flights read as "[air1, gnd1]".
     */
    private TreeSet<String> flights() {
        TreeSet<String> shown = new TreeSet<>();
        for (Marker marker : SignedInMain.map(activity).getMarkers()) {
            if ("FLT".equals(marker.getSnippet())) {
                shown.add(marker.getTitle());
            }
        }
        return shown;
    }

    /** Opens a section of Settings from the drawer and taps the row of the given preference there. */
    private ListView openSection(int section, int row) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Drawer position 3 is the entry that opens the Settings fragment found below under
        // "top_Settings".
        drawer.drawerList.performItemClick(null, 3, 0);
        idle();
        SettingsHostFragment settings = (SettingsHostFragment) activity.getSupportFragmentManager().findFragmentByTag("top_Settings");
        ((ListView) settings.getView().findViewById(android.R.id.list)).performItemClick(null, section, 0);
        idle();
        // Takes the first fragment in Settings' child manager as the open section, so only one
        // section may be showing at a time.
        ListView preferences = (ListView) settings.getChildFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // The row's own view is passed with the click, while the other clicks in this test pass
        // null.
        preferences.performItemClick(preferences.getAdapter().getView(row, null, preferences), row, 0);
        idle();
        return preferences;
    }

    /** Taps the up arrow that the toolbar shows in place of the drawer indicator. */
    private void up() {
        Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The arrow must be showing before it can be tapped; without it the drawer indicator is in
        // place instead.
        assertNotNull(bar.getNavigationIcon());
        ((View) ReflectionHelpers.getField(bar, "mNavButtonView")).performClick();
        idle();
    }

    private static void choose(int entry) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
    }

    @Test
    public void settingsChangeWhatTheMapAndTheFeedShow() throws Exception {
        // The flight marked ground 1 is the one the "Aircraft on ground" setting should hide.
        TrackerService.setData("{\"airports\":[],\"airlines\":[],\"flights\":["
                + "{\"id\":\"air1\",\"lat\":51.5,\"lon\":0.1,\"type\":\"A320\",\"altitude\":30000,\"speed\":400,\"ground\":0},"
                + "{\"id\":\"gnd1\",\"lat\":51.5,\"lon\":0.2,\"type\":\"A320\",\"altitude\":0,\"speed\":10,\"ground\":1}]}");
        activity = SignedInMain.start();
        idle();
        // Both flights must be drawn first so the later drop to one marker is caused by the
        // setting.
        SignedInMain.waitFor(() -> flights().size() == 2);

        openSection(1, 8);  // Visibility: "Aircraft on ground" off
        up();
        // Up leaves the section for the list of sections, under the bar of Settings.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("top_Settings").isVisible());
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));
        // Up must also pop the section off Settings' child back stack, not only change the bar.
        assertEquals(0, activity.getSupportFragmentManager().findFragmentByTag("top_Settings").getChildFragmentManager().getBackStackEntryCount());
        openSection(0, 0);  // Map appearance: map type
        // Entry 2 of the map type list is the one the end of the test expects to be satellite.
        choose(2);
        // Back closes the map section so the next openSection starts from the list of sections.
        activity.onBackPressed();
        idle();
        ListView units = openSection(3, 2);  // Units: speed
        choose(2);
        assertEquals("Kilometers per hour", ((TextView) units.getAdapter().getView(2, null, units).findViewById(android.R.id.summary)).getText().toString());
        up();
        // The first back after up leaves Settings and returns to the map.
        activity.onBackPressed();
        idle();

        SignedInMain.waitFor(() -> flights().size() == 1);
        assertEquals("[air1]", flights().toString());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SignedInMain.map(activity).getMapType());
        activity.findViewById(R.id.filterButton).performClick();
        idle();
        // The filter shows the full speed range converted to the chosen unit: 800 kts × 1.852 =
        // 1481.6, shown as 1482 km/h.
        assertEquals("0 - 1482 km/h", ((TextView) activity.findViewById(R.id.txtSpeed)).getText().toString());
    }
}
