/*
 * Runs one flow through custom alerts: from the Alerts screen to the custom list, then an editor
 * for a flight alert with a map region and conditions, a second worldwide registration alert, an
 * edit, a delete in selection mode, and the sync of what remains to TrackerService. Helpers look
 * fragments up by tag on every call because their views are rebuilt as screens come and go. Region
 * picking runs MapSelectorActivity by hand from the intent the editor started and feeds its result
 * back to the main activity. The final checks read the JSON stored on the server for the push
 * token and the copy in the custom_alerts preference.
 */
package com.dalrevio.google.fragments;

import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrevio.google.MapSelectorActivity;
import com.dalrevio.google.dialogs.TooShortDialog;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertsFragmentTest extends WithStandIn {
    private PremiumMainActivity main;
    private FragmentManager fm;

    /** The list's rows (its view is made anew each time the list comes back). */
    private ListView rows() {
        return (ListView) fm.findFragmentByTag("Custom alerts").getView().findViewById(R.id.listAlerts);
    }

    private CustomAlertsAddFragment editor() {
        return (CustomAlertsAddFragment) fm.findFragmentByTag("CustomAlertsAdd");
    }

    private void typeTrigger(String text) {
        ((AutoCompleteTextView) editor().getView().findViewById(R.id.editTrigger)).setText(text);
    }

    private void save() {
        // Save is a view in the action bar's custom view, so it is clicked there rather than
        // through a menu.
        main.getSupportActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
        idle();
    }

    /** Taps "add condition" and types the value into the condition dialog; null when none opens. */
    private AddConditionFragment addCondition(String value) {
        editor().getView().findViewById(R.id.addConditionButton).performClick();
        idle();
        // The dialog is looked up by tag, and its absence means the editor refused to open it.
        AddConditionFragment dialog = (AddConditionFragment) fm.findFragmentByTag("condition_dialog");
        if (dialog != null) {
            TextView title = (TextView) dialog.getDialog().findViewById(android.R.id.title);
            // The check passes only if the title view exists and is shown; otherwise the null
            // fails the comparison.
            assertEquals(main.getString(R.string.alert_add_condition), title != null && title.isShown() ? title.getText().toString() : null);
            ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.editCondition)).setText(value);
            // Done adds the typed value to the editor's conditions.
            dialog.getDialog().findViewById(R.id.addConditionDoneButton).performClick();
            idle();
        }
        return dialog;
    }

    /** Picks the region on MapSelectorActivity (request 256) and hands its result back. */
    private void pickRegion() {
        ((Spinner) editor().getView().findViewById(R.id.spinnerAlertRegion)).setSelection(1);
        idle();
        editor().getView().findViewById(R.id.selectRegion).performClick();
        // Only the low 16 bits are compared because the support FragmentActivity packs the
        // fragment's index into the upper bits of a request started from a fragment.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(256, request.requestCode & 0xffff);
        assertNotNull(request.intent.getParcelableExtra("topRight"));
        // The selector is built with the same intent and taken to resumed; its result code and
        // intent, read from its shadow, are passed back below.
        MapSelectorActivity selector = Robolectric.buildActivity(MapSelectorActivity.class, request.intent).setup().get();
        idle();
        // The title and the up arrow are light on the toolbar's black.
        Toolbar bar = (Toolbar) selector.findViewById(R.id.toolbar);
        // The toolbar's private title view and the tint in the navigation icon's state are read by
        // reflection to check that both are white.
        assertEquals(Color.WHITE, ((TextView) ReflectionHelpers.getField(bar, "mTitleTextView")).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorStateList) ReflectionHelpers.getField(bar.getNavigationIcon().getConstantState(), "mTint")).getDefaultColor());
        // receiveResult hands the selector's result to main as onActivityResult would, under the
        // original request code, so it reaches the editor.
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
    }

    @Test
    public void addsEditsAndDeletesCustomAlertsAndSyncsThem() throws Exception {
        TrackerService.alerts.clear();
        main = SignedInMain.start();
        fm = main.getSupportFragmentManager();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        String pushKey = SignedInMain.pushToken(main);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        // Drawer item 2 opened Alerts; its row 7 next opens the list tagged Custom alerts.
        idle();
        ((ListView) fm.findFragmentByTag("top_Alerts").getView().findViewById(android.R.id.list)).performItemClick(null, 7, 0);
        idle();
        // An up arrow in place of the drawer indicator (its tap leaves the list, below).
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar);
        assertNotNull(bar.getNavigationIcon());

        // A flight alert with a region from the map and five altitude conditions (no sixth).
        shadowOf(main).clickMenuItem(2);
        // Menu item 2 opened the editor tagged CustomAlertsAdd.
        idle();
        // "Save" stands out on the editor's toolbar.
        int saveColor = ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.save_menu_item)).getCurrentTextColor();
        // A luminance gap above 0.5, on a scale of 0 to 1, between the save text and the toolbar
        // colour keeps the button readable.
        assertTrue(Math.abs(Color.luminance(saveColor) - Color.luminance(((ColorDrawable) bar.getBackground()).getColor())) > 0.5f);
        typeTrigger("BA");
        save();
        // "BA" is too short: saving shows ToShortDialog and keeps the editor, and the dialog is
        // dismissed before the trigger is retyped.
        assertNotNull(fm.findFragmentByTag("ToShortDialog"));
        ((TooShortDialog) fm.findFragmentByTag("ToShortDialog")).dismiss();
        typeTrigger("BAW117");
        pickRegion();
        for (int i = 0; i < 5; i++) {
            // The values 10000 to 10004 are accepted, so each call must find the dialog.
            assertNotNull(addCondition("1000" + i));
        }
        // The sixth is refused: no dialog opens, and a toast reports too many conditions.
        assertNull(addCondition("10005"));
        assertEquals(main.getString(R.string.alerts_to_many_conditions), ShadowToast.getTextOfLatestToast());
        // A gap between a condition's label and its value.
        ListView conditions = (ListView) editor().getView().findViewById(R.id.conditionsListView);
        // populateItems lays out the rows, so the first row's views have positions to compare.
        shadowOf(conditions).populateItems();
        assertTrue(conditions.getChildAt(0).findViewById(R.id.conditionValue).getLeft() > conditions.getChildAt(0).findViewById(R.id.conditionType).getRight());
        save();
        // A worldwide registration alert.
        shadowOf(main).clickMenuItem(2);
        idle();
        ((Spinner) editor().getView().findViewById(R.id.spinnerAlertType)).setSelection(1);
        // Type choice 1 makes a registration alert; no region is picked, so it stays worldwide.
        idle();
        typeTrigger("G-STBA");
        save();
        // Two alerts are saved, with the flight alert first.
        assertEquals(2, rows().getAdapter().getCount());

        // Edit the flight alert: it opens with its trigger, region and conditions. (Used before its
        // first layout: Robolectric's Spinner also calls the type listener inside setSelection, so
        // a layout would run it a second time and clear what the editor loaded.)
        rows().performItemClick(null, 0, 0);
        // Runs the editor's transaction at once, before any layout, for the reason given above.
        fm.executePendingTransactions();
        assertEquals("BAW117", ((TextView) editor().getView().findViewById(R.id.editTrigger)).getText().toString());
        // All 5 conditions come back with the alert.
        assertEquals(5, editor().conditionsAdapter.getCount());
        typeTrigger("BAW118");
        save();

        // Delete the registration alert through the selection mode.
        ListView rows = rows();
        // Checking a row starts the list's choice action mode, which is read below from a private
        // field.
        rows.setItemChecked(1, true);
        // The chosen row is marked: its background shows another state than the other row's.
        shadowOf(rows).populateItems();
        assertNotEquals(rows.getChildAt(0).getBackground().getCurrent().getConstantState(), rows.getChildAt(1).getBackground().getCurrent().getConstantState());
        ActionMode mode = ReflectionHelpers.getField(rows, "mChoiceActionMode");
        // Item id 3 of that mode's menu is the delete, which asks for confirmation.
        mode.getMenu().performIdentifierAction(3, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Quantity 1 selects the message for one selected alert.
        assertEquals(main.getResources().getQuantityString(R.plurals.alert_are_you_sure_alerts, 1),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows().getAdapter().getCount());

        // Leaving the list by its up arrow sends the alerts for the registered token.
        ((View) ReflectionHelpers.getField(bar, "mNavButtonView")).performClick();
        // The private button behind the up arrow is clicked; the Alerts screen shows again and the
        // sync starts.
        idle();
        assertTrue(fm.findFragmentByTag("top_Alerts").isVisible());
        // Waits until the server's entry for the token equals the stored custom_alerts.
        waitFor(() -> prefs.getString("custom_alerts", "").equals(TrackerService.alerts.get(pushKey)));
        JSONObject synced = new JSONArray(TrackerService.alerts.get(pushKey)).getJSONObject(0);
        assertEquals(1, new JSONArray(TrackerService.alerts.get(pushKey)).length());
        // The flight alert has a region, so global is 0 and its bounds hold 4 values.
        assertEquals(0, synced.getInt("global"));
        assertEquals(4, synced.getJSONArray("regionBounds").length());
        // 6 conditions = the trigger as condition 0, which holds the edited BAW118, plus the five
        // values 10000 to 10004.
        assertEquals(6, synced.getJSONArray("conditions").length());
        assertEquals("BAW118", synced.getJSONArray("conditions").getJSONObject(0).getString("value"));
        assertEquals(TrackerService.alerts.get(pushKey), prefs.getString("custom_alerts", ""));
    }
}
