/*
 * Follows a push from broadcast to notification. deliver() sends the receive broadcast, checks
 * that the receiver started GCMIntentService, and runs onHandleIntent by hand on the same intent.
 * The tests then read the NotificationManager shadow and the AlertHistoryStore database. A
 * non-empty alert_last_sync is the state every test starts from. Notifications come only when that
 * list is non-empty and the push decodes. The notification's LED, vibration and sound follow the
 * pushVibrate, pushLED and pushRingtone preferences.
 */
package com.obdaren.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.dalrevio.google.SettingsAlertsHistoryActivity;
import com.obdaren.PremiumMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AlertHistoryStore;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The push's "emergency" extra: Base64 of {callsign: [.., alt 4, .., squawk 6, .., type 8, reg 9, .., from 11, to 12, id 13]}. */
    public static Intent push(String callsign, String squawk, String uniqueId) {
        // The array positions match the javadoc: the squawk sits at index 6, type and registration
        // at 8 and 9, and the unique id at 13. Only callsign, squawk and id vary between pushes.
        String json = "{\"" + callsign + "\":[\"4CA1FA\",51.5,-0.4,270,35000,450,\"" + squawk
                + "\",\"T-MLAT\",\"B77W\",\"G-STBA\",1700000000,\"LHR\",\"JFK\",\"" + uniqueId + "\"]}";
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obdaren")
                .putExtra("emergency", Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
    }

    /** Broadcasts as the push service does; GCMReceiver starts GCMIntentService, which handles the intent. */
    public static void deliver(Intent broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast only runs once the main looper idles. The receiver then starts the
        // service, but Robolectric does not run started services, so the test builds it and calls
        // onHandleIntent itself.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Before
    public void userHasSyncedAlerts() {
        // Every test starts as a user whose alert list has been synced. With "[]" instead, pushes
        // give no notification, as the last test shows.
        prefs.edit().putString("alert_last_sync", "[{\"conditions\":[{\"value\":[\"7600\",\"7700\"],\"type\":1,\"condition\":0}],\"global\":1}]").commit();
    }

    @Test
    public void pushesGoToHistoryAndANotificationThatOpensTheFlightThenTheHistory() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(push("BAW117", "7700", "2d3a5f01"));
        // Both pushes post under id 0, so the second replaces the first.
        Notification one = shadowOf(nm).getNotification(0);
        assertEquals("BAW117 - G-STBA (B77W)", one.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent flight = shadowOf(one.contentIntent).getSavedIntent();
        assertEquals(PremiumMainActivity.class.getName(), flight.getComponent().getClassName());
        assertEquals("BAW117", flight.getStringExtra("callsign"));
        assertEquals("2d3a5f01", flight.getStringExtra("uniqueId"));

        deliver(push("AFR1640", "1200", "2d3a5f02"));
        Notification two = shadowOf(nm).getNotification(0);
        // With two alerts pending, the single-flight text gives way to a title formatted with the
        // count, 2.
        assertEquals(app.getString(com.obdaren.R.string.push_notification_titles, 2), two.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // For several alerts the content intent carries a back stack whose top, the last entry, is
        // the alerts history screen.
        Intent[] history = shadowOf(two.contentIntent).getSavedIntents();
        assertEquals(SettingsAlertsHistoryActivity.class.getName(), history[history.length - 1].getComponent().getClassName());
        AlertHistoryStore store = new AlertHistoryStore(app);
        store.open();
        // getAlertsAfter(0) counts every stored alert. Both pushes were saved, including the 1200
        // one.
        assertEquals(2, store.getAlertsAfter(0).size());
        store.close();

        // Swiping the notification away broadcasts the delete action, which marks the alerts as seen.
        long before = System.currentTimeMillis();
        // send() only broadcasts. Its receiver starts GCMIntentService with the delete action,
        // which again has to be run by hand.
        two.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent deleted = shadowOf(app).getNextStartedService();
        assertEquals("com.dalrevio.google.DELETE_NOTIFICATIONS_INTENT", deleted.getAction());
        Robolectric.buildService(GCMIntentService.class, deleted).create().get().onHandleIntent(deleted);
        // Handling the delete action stores lastRun as a time no earlier than before, marking what
        // came until then as seen.
        assertTrue(prefs.getLong("lastRun", 0) >= before);
    }

    @Test
    public void theUsersSettingsShapeTheNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(push("BAW117", "7700", "2d3a5f01"));
        Notification n = shadowOf(nm).getNotification(0);
        // Default settings give a red LED (ARGB 0xFFFF0000), the pattern 0, 250, 200, 250 ms and
        // no sound.
        assertEquals(0xFFFF0000, n.ledARGB);
        assertArrayEquals(new long[]{0, 250, 200, 250}, n.vibrate);
        assertNull(n.sound);

        prefs.edit().putBoolean("pushVibrate", false).putBoolean("pushLED", false).putString("pushRingtone", "content://media/internal/audio/media/7").commit();
        deliver(push("AFR1640", "1200", "2d3a5f02"));
        n = shadowOf(nm).getNotification(0);
        // With pushLED and pushVibrate off, the LED colour is 0 and the pattern is a single 0 ms
        // entry. The chosen ringtone URI is used as the sound.
        assertEquals(0, n.ledARGB);
        assertArrayEquals(new long[]{0}, n.vibrate);
        assertEquals("content://media/internal/audio/media/7", n.sound.toString());
    }

    @Test
    public void noNotificationForAUserWithoutAlertsOrForABrokenPush() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The emergency extra is replaced by Base64 of "[1,2]", an array rather than an object
        // keyed by callsign, so the push does not decode into a flight.
        deliver(push("BAW117", "7700", "2d3a5f01").putExtra("emergency", Base64.encodeToString("[1,2]".getBytes(), Base64.DEFAULT)));
        // An empty synced list means the user has no alerts, so even a well-formed push is
        // dropped.
        prefs.edit().putString("alert_last_sync", "[]").commit();
        deliver(push("AFR1640", "1200", "2d3a5f02"));
        assertEquals(0, shadowOf(nm).size());
        AlertHistoryStore store = new AlertHistoryStore(app);
        store.open();
        // Neither push reached the history store either.
        assertEquals(0, store.getAlertsAfter(0).size());
        store.close();
    }
}
