package com.obdaren.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.SettingsAlertsHistoryActivity;
import com.obdaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistTry {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String push(String callsign, String squawk, String uniqueId) {
        String json = "{\"" + callsign + "\":[\"4CA1FA\",51.5,-0.4,270,35000,450,\"" + squawk + "\",\"T-MLAT\",\"B77W\",\"G-STBA\",1700000000,\"LHR\",\"JFK\",\"" + uniqueId + "\"]}";
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    private void deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void explore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pushAlert7700", true).putString("alert_last_sync", "[{\"conditions\":[{\"value\":[\"7600\",\"7700\"],\"type\":1,\"condition\":0}],\"global\":1},{\"global\":1,\"conditions\":[{\"type\":6,\"value\":\"AFR1640\",\"condition\":0},{\"type\":5,\"value\":\"10000\",\"condition\":3}]}]").commit();
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obdaren").putExtra("emergency", push("BAW117", "7700", "2d3a5f01")));
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obdaren").putExtra("emergency", push("AFR1640", "1200", "2d3a5f02")));
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obdaren").putExtra("emergency", push("DLH400", "1000", "2d3a5f03")));
        SettingsAlertsHistoryActivity h = Robolectric.buildActivity(SettingsAlertsHistoryActivity.class).setup().get();
        ListView list = (ListView) h.findViewById(R.id.listAlerts);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + ((TextView) list.getChildAt(i).findViewById(R.id.txtAlertTitle)).getText() + " | " + ((TextView) list.getChildAt(i).findViewById(R.id.txtAlertSubtitle)).getText());
        }
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = shadowOf(h).getNextStartedActivity();
        System.out.println("open " + open + " " + open.getExtras());
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        System.out.println("mode " + mode + " title " + (mode == null ? null : mode.getTitle()));
        mode.getMenu().performIdentifierAction(2, 0);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog " + ((TextView) d.findViewById(android.R.id.message)).getText());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        System.out.println("rows " + list.getAdapter().getCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + ((TextView) list.getChildAt(i).findViewById(R.id.txtAlertTitle)).getText());
        }
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
