/*
 * Checks the settings panel that opens over the map. It shows one flight and its airport markers,
 * then uses the panel to pick satellite, turn airports off and add two aircraft labels. It then
 * checks the stored label choice, the map type, that airport markers are gone and that the flight
 * icon has grown to hold the labels. Markers are told apart by their snippet: "FLT" for flights,
 * "APT" for airports.
 */
package com.dalrevio.google.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class SettingsOnMapFragmentTest extends WithStandIn {
    private PremiumMainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the first marker with that snippet, or null when the map has none.
     */
    private Marker marker(String snippet) {
        for (Marker marker : SignedInMain.map(activity).getMarkers()) {
            if (snippet.equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Returns 0 when no flight is drawn, so a missing marker never counts as taller.
     */
    private int flightIconHeight() {
        Marker flight = marker("FLT");
        // The icon is read back as a bitmap so label text added to it shows up as extra height.
        return flight == null ? 0 : flight.getIcon().getBitmap(null).getHeight();
    }

    @Test
    public void panelChangesMapTypeAirportsAndLabels() throws Exception {
        TrackerService.setData("{\"airports\":[],\"airlines\":[],\"flights\":[{\"id\":\"air1\",\"lat\":51.5,\"lon\":0.1,"
                + "\"type\":\"A320\",\"reg\":\"G-ABCD\",\"callsign\":\"BAW1\",\"altitude\":30000,\"speed\":400}]}");
        activity = SignedInMain.start();
        idle();
        // An airport marker is expected even though the data lists no airports.
        SignedInMain.waitFor(() -> marker("FLT") != null && marker("APT") != null);
        // The height without labels is the baseline that the later check compares against.
        int plainHeight = flightIconHeight();

        activity.findViewById(R.id.settingsButton).performClick();
        idle();
        SettingsOnMapFragment panel = (SettingsOnMapFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings On Map");
        View view = panel.getView();
        view.findViewById(R.id.txtMapSatellite).performClick();
        view.findViewById(R.id.imgAirportOff).performClick();
        view.findViewById(R.id.txtLabelText).performClick();
        // The three panel taps run before one idle; the labels dialog they open is looked up only
        // after it.
        idle();
        DialogFragment labels = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AircraftLabelsDialog");
        ListView list = (ListView) labels.getView().findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);  // callsign
        // List positions are not the stored codes: positions 0 and 5 are saved as "2,7" below.
        list.performItemClick(null, 5, 0);  // altitude
        labels.getView().findViewById(R.id.btnOk).performClick();
        idle();

        assertEquals("2,7", PreferenceManager.getDefaultSharedPreferences(activity).getString("showAddInfoV3", ""));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SignedInMain.map(activity).getMapType());
        // Markers are redrawn later rather than at once, so the test waits for both changes before
        // asserting them.
        SignedInMain.waitFor(() -> marker("APT") == null && flightIconHeight() > plainHeight);
        assertEquals(null, marker("APT"));
        assertTrue(flightIconHeight() > plainHeight);
    }
}
