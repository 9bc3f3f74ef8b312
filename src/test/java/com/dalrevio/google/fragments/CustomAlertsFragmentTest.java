package com.dalrevio.google.fragments;

import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalrevio.google.MapSelectorActivity;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertsFragmentTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void explore() throws Exception {
        TrackerService.alerts.clear();
        PremiumMainActivity main = SignedInMain.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        waitFor(() -> !prefs.getString("push_key_pref_gcm", "").isEmpty());
        FragmentManager fm = main.getSupportFragmentManager();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        idle();
        AlertsFragment alerts = (AlertsFragment) fm.findFragmentByTag("top_Alerts");
        ((ListView) alerts.getView().findViewById(android.R.id.list)).performItemClick(null, 7, 0);
        idle();
        CustomAlertsFragment list = (CustomAlertsFragment) fm.findFragmentByTag("Custom alerts");
        assertNotNull(list);
        shadowOf(main).clickMenuItem(2);
        idle();
        CustomAlertsAddFragment add = (CustomAlertsAddFragment) fm.findFragmentByTag("CustomAlertsAdd");
        assertNotNull(add);
        ((AutoCompleteTextView) add.getView().findViewById(R.id.editTrigger)).setText("BAW1");
        // region
        ((Spinner) add.getView().findViewById(R.id.spinnerAlertRegion)).setSelection(1);
        idle();
        add.getView().findViewById(R.id.selectRegion).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("request " + request.requestCode + " " + request.intent.getExtras());
        MapSelectorActivity selector = Robolectric.buildActivity(MapSelectorActivity.class, request.intent).setup().get();
        idle();
        idle();
        System.out.println("result " + shadowOf(selector).getResultCode() + " " + shadowOf(selector).getResultIntent());
        Intent data = shadowOf(selector).getResultIntent();
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).getResultCode(), data);
        idle();
        // condition
        for (int i = 0; i < 6; i++) {
            ((ListView) add.getView().findViewById(R.id.conditionsListView)).getAdapter();
            Button addCond = (Button) add.getView().findViewById(R.id.addConditionButton);
            addCond.performClick();
            idle();
            AddConditionFragment cond = (AddConditionFragment) fm.findFragmentByTag("condition_dialog");
            System.out.println("cond " + cond + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            if (cond == null) break;
            ((AutoCompleteTextView) cond.getDialog().findViewById(R.id.editCondition)).setText("1000" + i);
            cond.getDialog().findViewById(R.id.addConditionDoneButton).performClick();
            idle();
        }
        main.getSupportActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
        idle();
        System.out.println("custom " + prefs.getString("custom_alerts", ""));
        System.out.println("list rows " + ((ListView) list.getView().findViewById(R.id.listAlerts)).getAdapter().getCount());
        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        waitFor(() -> false);
        System.out.println("prefs3 " + prefs.getAll());
        System.out.println("server " + TrackerService.alerts);
    }
}
