/*
 * Robolectric tests of how the Alerts screen syncs with TrackerService. Each test starts the main
 * screen signed in and switches the two emergency alert rows, opened from the drawer's Alerts
 * entry. It then polls until the app's "alert_last_sync" preference holds the expected answer.
 * Only after that does it check TrackerService's alert map, keyed by the push token, and the
 * stored preferences. The setup order matters: the alert map is cleared before start so each test
 * sees only its own sync, and the token is read only after start has registered it.
 */
package com.dalrevio.google.fragments;

import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest extends WithStandIn {
    /**
     * The alert list expected once both rows are on, compared verbatim with the server's map, the
     * last-sync preference and the stored squawk list.
     */
    private static final String BOTH = "[{\"conditions\":[{\"value\":[\"7600\",\"7700\"],\"type\":1,\"condition\":0}],\"global\":1}]";
    private PremiumMainActivity main;
    private SharedPreferences prefs;
    private String pushKey;

    /** The first start asks for push registration; the worker thread stores the GCM token. */
    @Before
    public void startSignedIn() throws Exception {
        TrackerService.alerts.clear();
        main = SignedInMain.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        pushKey = SignedInMain.pushToken(main);
    }

    /** Drawer -> Alerts, taps the two emergency rows, then leaves the screen. */
    private void toggleBothEmergencyAlerts() {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        idle();
        // Drawer position 2 opens the fragment tagged "top_Alerts". Its rows 1 and 2 are the two
        // emergency alerts, so a second call taps them off again.
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("top_Alerts").getView().findViewById(android.R.id.list);
        rows.performItemClick(null, 1, 0);
        rows.performItemClick(null, 2, 0);
        // Leaving the screen is what starts the sync the tests wait for.
        main.onBackPressed();
        idle();
    }

    @Test
    public void switchingOnBothEmergencyAlertsSyncsThemForTheRegisteredToken() throws Exception {
        assertFalse(pushKey.isEmpty());
        toggleBothEmergencyAlerts();
        // Done once the app has the server's answer.
        waitFor(() -> BOTH.equals(prefs.getString("alert_last_sync", "")));
        assertEquals(BOTH, TrackerService.alerts.get(pushKey));
        // The preference keeps the list without its outer brackets, so they are added before
        // comparing.
        assertEquals(BOTH, "[" + prefs.getString("squawk_alerts", "") + "]");
    }

    @Test
    public void switchingBothOffAgainRemovesTheDevicesAlertsFromTheServer() throws Exception {
        toggleBothEmergencyAlerts();
        waitFor(() -> BOTH.equals(prefs.getString("alert_last_sync", "")));
        assertTrue(TrackerService.alerts.containsKey(pushKey));
        toggleBothEmergencyAlerts();
        // Switched off, the synced answer is an empty list and the device's entry must be gone
        // from the map.
        waitFor(() -> "[]".equals(prefs.getString("alert_last_sync", "")));
        assertFalse(TrackerService.alerts.containsKey(pushKey));
        assertEquals("", prefs.getString("squawk_alerts", null));
        // contains() is checked as well, because the default of true would otherwise hide a
        // missing key.
        assertTrue(prefs.contains("alert_sync_failed") && !prefs.getBoolean("alert_sync_failed", true));
    }

    @Test
    public void aStoredPushFlagSwitchesOnBothEmergencyAlertsAndLeavingSyncsThem() throws Exception {
        // Stored before the Alerts screen opens, this flag alone turns both alerts on, so no row
        // is tapped.
        prefs.edit().putBoolean("pushEnabledGCM", true).commit();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        idle();
        main.onBackPressed();
        idle();
        waitFor(() -> BOTH.equals(prefs.getString("alert_last_sync", "")));
        assertEquals(BOTH, TrackerService.alerts.get(pushKey));
    }
}
