/*
 * Checks how AlertSync sends the stored alerts to TrackerService. It merges custom_alerts, then
 * squawk_alerts, into one array and posts it under the push token. On success it keeps the sent
 * text in alert_last_sync and skips later calls for the same text unless forced. A refused post
 * sets alert_sync_failed instead. The last test shows SignedInMain.start splitting the old
 * alerts_synced list into the two keys and sending it under the token it registers.
 */
package unnamed;

import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class AlertSyncTest extends WithStandIn {
    /**
     * MERGED puts custom alerts before the squawk alert; the server must receive exactly this
     * order.
     */
    private static final String CUSTOM = "{\"global\":1,\"conditions\":[{\"type\":6,\"value\":\"BAW117\",\"condition\":0}]}";
    private static final String SQUAWK = "{\"conditions\":[{\"value\":[\"7700\"],\"type\":1,\"condition\":0}],\"global\":1}";
    private static final String MERGED = "[" + CUSTOM + "," + SQUAWK + "]";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void storeSettingsAndAlerts() throws Exception {
        // alerts is static and shared across tests and with the server, so it is cleared for each
        // test.
        TrackerService.alerts.clear();
        // The server's mobileSettings answer is stored the way the app keeps it, before any sync
        // runs.
        try (InputStream in = new URL("https://www.tracker-service.example/_json/mobileSettings.php").openStream()) {
            prefs.edit().putString("mobileSettings", new String(in.readAllBytes(), "UTF-8")).commit();
        }
        prefs.edit().putString("custom_alerts", "[" + CUSTOM + "]").putString("squawk_alerts", SQUAWK).commit();
    }

    /** Gives a request that may be on its way the time to arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void mergedAlertsAreSentOnceUnlessForced() throws Exception {
        new AlertSync().sync(prefs, new DefaultRequestClient(), "token-1", false);
        waitFor(() -> MERGED.equals(prefs.getString("alert_last_sync", "")));
        assertEquals(MERGED, TrackerService.alerts.get("token-1"));

        TrackerService.alerts.clear();
        // The alerts equal alert_last_sync and force is false, so no request is made.
        new AlertSync().sync(prefs, new DefaultRequestClient(), "token-1", false);
        settle();
        assertFalse(TrackerService.alerts.containsKey("token-1"));

        new AlertSync().sync(prefs, new DefaultRequestClient(), "token-1", true);
        waitFor(() -> TrackerService.alerts.containsKey("token-1"));
        assertEquals(MERGED, TrackerService.alerts.get("token-1"));
    }

    @Test
    public void aRefusedSyncIsMarkedFailedAndSentAgainOnTheNextCall() throws Exception {
        // An empty token is refused. The failure is recorded and alert_last_sync stays unset.
        new AlertSync().sync(prefs, new DefaultRequestClient(), "", false);
        waitFor(() -> prefs.getBoolean("alert_sync_failed", false));
        assertTrue(prefs.getBoolean("alert_sync_failed", false));
        assertFalse(prefs.contains("alert_last_sync"));

        // Nothing has been recorded as sent, so an unforced call with a valid token posts the
        // alerts and clears the failure flag.
        new AlertSync().sync(prefs, new DefaultRequestClient(), "token-2", false);
        waitFor(() -> !prefs.getBoolean("alert_sync_failed", true));
        assertEquals(MERGED, TrackerService.alerts.get("token-2"));
        assertEquals(MERGED, prefs.getString("alert_last_sync", ""));
    }

    /** An update from a version that kept all alerts under "alerts_synced": split, registered, sent. */
    @Test
    public void anUpdateMigratesTheOldAlertsAndSendsThemForTheNewToken() throws Exception {
        // The old key held the squawk alert first. After the split the merged order is custom
        // first again.
        prefs.edit().remove("custom_alerts").remove("squawk_alerts").putString("alerts_synced", "[" + SQUAWK + "," + CUSTOM + "]").commit();
        SignedInMain.start();
        // Waits for both the registered token and the server's copy, since the token is stored
        // before the post arrives.
        waitFor(() -> !prefs.getString("push_key_pref_gcm", "").isEmpty() && !TrackerService.alerts.isEmpty());
        assertEquals(MERGED, TrackerService.alerts.get(prefs.getString("push_key_pref_gcm", "")));
        assertEquals("[" + CUSTOM + "]", prefs.getString("custom_alerts", ""));
        assertEquals(SQUAWK, prefs.getString("squawk_alerts", ""));
        assertFalse(prefs.contains("alerts_synced"));
    }
}
