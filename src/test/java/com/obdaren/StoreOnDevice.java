/*
 * Makes the Robolectric host act as if the com.android.vending package carries a billing service.
 * Billing code that binds by that action and package then gets StandInBillingService's binder.
 * install() must run before the code under test binds.
 */
package com.obdaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for billing: the device has the store app (package com.android.vending) whose
 * billing service answers the BIND action; binding it gives the stand-in store's binder.
 */
public final class StoreOnDevice {
    /**
     * Only static helpers; never instantiated.
     */
    private StoreOnDevice() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", StandInBillingService.class.getName());
        // The package manager must know the service and its intent filter, or resolving the BIND
        // action finds nothing.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(StandInBillingService.ACTION_BIND));
        Intent bind = new Intent(StandInBillingService.ACTION_BIND).setPackage("com.android.vending");
        // A bindService call whose intent equals this one, same action and same package, is
        // answered with the binder from onBind. An intent without setPackage would not match.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
    }
}
