/*
 * Checks SettingsAlertsHistoryActivity from end to end. Alert rules are stored first, then three
 * pushes go through GCMIntentServiceTest's push() and deliver(). The history screen is built from
 * the intents saved in the first notification's content PendingIntent. The test checks the toolbar
 * colours, the rows (newest first), opening a row's flight in PremiumMainActivity, and deleting
 * two checked rows through the choice action mode and its confirmation dialog.
 */
package com.dalrevio.google;

import static com.obdaren.gcm.GCMIntentServiceTest.deliver;
import static com.obdaren.gcm.GCMIntentServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsAlertsHistoryActivityTest extends WithStandIn {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ListView children exist only after layout, so callers run populateItems() first; i is a
     * child index, not an adapter position.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPushedAlertsOpensOneFlightAndDeletesTheRest() throws Exception {
        // Alerts for squawk 7700 are switched on, and the synced rules hold one for flight HLE01
        // below 10000 ft, whose text the second row's subtitle shows. commit() writes
        // synchronously, so the pushes below already see these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pushAlert7700", true)
                .putString("alert_last_sync", "[{\"global\":1,\"conditions\":[{\"type\":6,\"value\":\"HLE01\",\"condition\":0},"
                        + "{\"type\":5,\"value\":\"10000\",\"condition\":3}]},{\"conditions\":[{\"value\":[\"7600\",\"7700\"],\"type\":1,\"condition\":0}],\"global\":1}]").commit();
        // Three pushes, two squawking 7700 and one from HLE01; the list later shows them newest
        // first, so DLH400 is row 0 and HLE01 row 1.
        deliver(push("BAW117", "7700", "2d3a5f01"));
        deliver(push("HLE01", "1200", "2d3a5f09"));
        deliver(push("DLH400", "7700", "2d3a5f03"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The last saved intent is the one the history screen is built from.
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        SettingsAlertsHistoryActivity history = Robolectric.buildActivity(SettingsAlertsHistoryActivity.class, opened[opened.length - 1]).setup().get();

        // The title and the up arrow are light on the toolbar's black.
        Toolbar bar = (Toolbar) history.findViewById(R.id.toolbar);
        // mTitleTextView and mTint are internal fields of the support Toolbar and of the icon's
        // drawable state, read by reflection; a library change to those names breaks these two
        // checks.
        assertEquals(Color.WHITE, ((TextView) ReflectionHelpers.getField(bar, "mTitleTextView")).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorStateList) ReflectionHelpers.getField(bar.getNavigationIcon().getConstantState(), "mTint")).getDefaultColor());
        ListView list = (ListView) history.findViewById(R.id.listAlerts);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("DLH400 - G-STBA (B77W)", row(list, 0, R.id.txtAlertTitle));
        // Only the subtitle's first line is compared, with 7700 put into the string's format.
        assertEquals(String.format(history.getString(R.string.alert_emergency_history_desc), 7700), row(list, 0, R.id.txtAlertSubtitle).split("\n")[0]);
        assertEquals("HLE01 - G-STBA (B77W)", row(list, 1, R.id.txtAlertTitle));
        assertEquals("Flight: HLE01, Worldwide, altitude: less than 10000 ft", row(list, 1, R.id.txtAlertSubtitle).split("\n")[0]);

        // Row 1 is HLE01; the click starts the activity named by the start_class string.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent flight = shadowOf(history).getNextStartedActivity();
        assertEquals(history.getString(R.string.start_class), flight.getComponent().getClassName());
        PremiumMainActivity main = SignedInMain.start(flight);
        // The feed refreshes every few seconds of the main looper's time; the flight is selected
        // once it is drawn.
        for (int i = 0; i < 100 && main.selectedFlight == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // 2d3a5f09 is the id sent with the HLE01 push, so the selected flight is the one behind
        // the tapped row.
        assertEquals("2d3a5f09", main.selectedFlight.uniqueID);

        // Rows 0 and 2 are checked, leaving HLE01 as the only one kept.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // The chosen rows are marked: their background shows another state than the other row's.
        shadowOf(list).populateItems();
        assertNotEquals(list.getChildAt(1).getBackground().getCurrent().getConstantState(), list.getChildAt(0).getBackground().getCurrent().getConstantState());
        // mChoiceActionMode is the list's private action mode, opened by the first checked item
        // and read by reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        // Menu item 2 brings up the confirmation dialog checked below.
        mode.getMenu().performIdentifierAction(2, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The quantity 2 matches the two checked rows.
        assertEquals(history.getResources().getQuantityString(R.plurals.alert_history_are_you_sure, 2),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs from the dialog's click, so the main looper is idled before the list
        // is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("HLE01 - G-STBA (B77W)", row(list, 0, R.id.txtAlertTitle));
        assertEquals(history.getString(R.string.alert_history_log_deleted), ShadowToast.getTextOfLatestToast());
    }
}
