package com.obdaren.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String push(String callsign, String squawk, String uniqueId) {
        String json = "{\"" + callsign + "\":[\"4CA1FA\",51.5,-0.4,270,35000,450,\"" + squawk + "\",\"T-MLAT\",\"B77W\",\"G-STBA\",1700000000,\"LHR\",\"JFK\",\"" + uniqueId + "\"]}";
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    private void deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("started " + started);
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void explore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alert_last_sync", "[{\"conditions\":[{\"value\":[\"7600\",\"7700\"],\"type\":1,\"condition\":0}],\"global\":1}]").commit();
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obdaren").putExtra("emergency", push("BAW117", "7700", "2d3a5f01")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notes " + shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getNotification(0);
        System.out.println("title " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " text " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("open " + open + " " + open.getExtras());
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obdaren").putExtra("emergency", push("AFR1640", "1200", "2d3a5f02")));
        n = shadowOf(nm).getNotification(0);
        System.out.println("title " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " text " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("open " + java.util.Arrays.toString(shadowOf(n.contentIntent).getSavedIntents()));
        n.deleteIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("delete started " + started);
    }
}
