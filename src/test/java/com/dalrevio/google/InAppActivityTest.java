package com.dalrevio.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.obdaren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {

    /** The host's part: the store app with its billing service, bound as the device binds it. */
    static void installStore() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", StandInBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(StandInBillingService.ACTION_BIND));
        Intent bind = new Intent(StandInBillingService.ACTION_BIND).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
        StandInBillingService.reset();
    }

    @Before
    public void store() {
        installStore();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void explore() throws Exception {
        InAppActivity activity = Robolectric.buildActivity(InAppActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { Thread.sleep(20); idle(); }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        System.out.println("children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.inappTitle)).getText() + " / " + ((TextView) list.getChildAt(i).findViewById(R.id.inappPrice)).getText());
        }
        list.getChildAt(0).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest req = shadowOf(activity).getLastIntentSenderRequest();
        System.out.println("req " + req.requestCode);
        req.send();
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started);
        StandInPurchaseActivity buy = Robolectric.buildActivity(StandInPurchaseActivity.class, started).setup().get();
        ((android.view.ViewGroup) buy.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        android.widget.LinearLayout l = (android.widget.LinearLayout) ((android.view.ViewGroup) buy.findViewById(android.R.id.content)).getChildAt(0);
        l.getChildAt(3).performClick();
        System.out.println("result " + shadowOf(buy).getResultCode() + " " + shadowOf(buy).getResultIntent().getExtras());
        shadowOf(activity).receiveResult(started, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.type >= 6) System.out.println("LOG " + item.tag + " " + item.msg);
    }
}
