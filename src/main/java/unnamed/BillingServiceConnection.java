/*
 * Receives the bind callbacks for the store's billing service and finishes the helper's setup.
 * onServiceConnected stores the service on the helper and asks it, at API version 3, whether
 * in-app items and subscriptions are supported. It then calls the setup listener once with 0 or a
 * failure code, unless the helper was disposed. onServiceDisconnected only clears the service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the store's billing service. Once bound, it checks that in-app items (billing API
 * version 3) are supported, notes whether subscriptions are, marks the helper set up and tells the
 * setup listener.
 */
public final class BillingServiceConnection implements ServiceConnection {
    private final BillingHelper helper;
    private final BillingHelper.OnSetupFinishedListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingHelper.OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A helper disposed before the bind completes gets nothing, and the listener is not
        // called.
        if (helper.disposed) {
            return;
        }
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        if (helper.service == null) {
            // Reported with code 3, which getResponseDesc names Billing unavailable.
            listener.onSetupFinished(new ErrorInfo(3, "The billing service could not be reached."));
            return;
        }

        String packageName = helper.context.getPackageName();
        try {
            int response = helper.service.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                // setupDone stays false, so each later step's checkSetupDone throws.
                helper.subscriptionsSupported = false;
                listener.onSetupFinished(new ErrorInfo(response, "In-app billing is not supported: " + BillingHelper.getResponseDesc(response)));
                return;
            }
            // Subscriptions count as supported only when the store answers 0; any other answer
            // just clears the flag, and setup still succeeds.
            helper.subscriptionsSupported = helper.service.isBillingSupported(3, packageName, "subs") == 0;
            helper.setupDone = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            listener.onSetupFinished(new ErrorInfo(BillingHelper.ERROR_REMOTE_EXCEPTION, "Remote exception while setting up billing."));
            return;
        }

        listener.onSetupFinished(new ErrorInfo(0, "Billing set up."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        // setupDone is left true, so later calls find a null service.
        helper.service = null;
    }
}
