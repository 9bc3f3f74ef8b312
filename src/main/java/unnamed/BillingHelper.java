/*
 * Holds the in-app billing state that the binding, inventory and buy steps share, and turns a
 * finished buy intent into a result. BillingServiceConnection fills service, setupDone and
 * subscriptionsSupported once the store service is bound, and later steps first call
 * checkNotDisposed and checkSetupDone. flagStartAsync and flagEndAsync bracket each store call so
 * that a second one cannot start while the first runs. handleActivityResult ends that bracket for
 * the buy flow and maps the returned intent to an ErrorInfo, plus a PurchaseRecord for a completed
 * buy. It then hands both to purchaseListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * State shared by the steps of in-app billing (store billing API version 3). InAppActivity binds
 * the store's service with a BillingServiceConnection, reads the inventory with
 * QueryInventoryTask and starts the buy intent itself; this class holds the service and the
 * purchase in progress, guards the order of the steps, and turns the buy intent's result into a
 * PurchaseRecord for the purchase listener.
 *
 * The key given to the constructor is kept as given; purchase signatures are not checked here.
 */
public final class BillingHelper {

    /**
     * Called once binding ends, with code 0 when in-app billing is usable and the store's or a
     * local failure code otherwise.
     */
    public interface OnSetupFinishedListener {
        void onSetupFinished(ErrorInfo result);
    }

    /**
     * Receives the inventory together with the ErrorInfo of the query that produced it.
     */
    public interface OnInventoryQueriedListener {
        void onInventoryQueried(ErrorInfo result, InventoryResult inventory);
    }

    /**
     * Called from handleActivityResult; purchase is null unless the result code is 0.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, PurchaseRecord purchase);
    }

    // Codes made here for local failures; the store's own codes are 0 to 8.
    public static final int ERROR_REMOTE_EXCEPTION = -1001;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_SEND_INTENT_FAILED = -1004;
    /**
     * Reported whenever the buy activity returns RESULT_CANCELED, whatever data it carries.
     */
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_UNKNOWN_PURCHASE_RESULT = -1006;
    public static final int ERROR_MISSING_PURCHASE_DATA = -1008;
    public static final int ERROR_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Gates logDebug only; logError always writes.
     */
    public boolean debugLog = true;
    private static final String TAG = "BillingHelper";

    /**
     * Holds the application context taken in the constructor, so the helper keeps no activity
     * alive.
     */
    public Context context;
    public String signatureBase64;
    public IInAppBillingService service;
    public BillingServiceConnection serviceConnection;

    /**
     * Set only by BillingServiceConnection after the in-app support check returns 0;
     * checkSetupDone throws while it is false.
     */
    public boolean setupDone = false;
    /**
     * Once true, checkNotDisposed throws and a late service connection is ignored.
     */
    public boolean disposed = false;
    public boolean subscriptionsSupported = false;

    /**
     * Changed only inside the synchronized flag methods; asyncOperation names the running step for
     * the error message.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    /** Request code, listener and item type of the buy flow in progress. */
    public int requestCode;
    /**
     * The listener that handleActivityResult calls; when it is null the result is only logged.
     */
    public OnPurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("The billing helper was disposed of and cannot be used any more.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Billing is not set up; cannot " + operation);
            throw new IllegalStateException("Billing is not set up; cannot " + operation);
        }
    }

    /** Only one store operation runs at a time. */
    public synchronized void flagStartAsync(String operation) {
        // A second start before flagEndAsync throws "Cannot start X while Y is running.", for
        // example when an inventory query starts while a buy flow is open.
        if (asyncInProgress) {
            throw new IllegalStateException("Cannot start " + operation + " while " + asyncOperation + " is running.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Started: " + operation);
    }

    public synchronized void flagEndAsync() {
        logDebug("Ended: " + asyncOperation);
        // Clearing the name keeps a finished step out of the next conflict message.
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** The store leaves RESPONSE_CODE out when it is 0; it may send it as an int or a long. */
    public int getResponseCodeFromBundle(Bundle bundle) {
        // A missing bundle reads like a missing key, so both give 0.
        return responseCode(bundle == null ? null : bundle.get("RESPONSE_CODE"));
    }

    public int getResponseCodeFromIntent(Intent intent) {
        // Only called with the non-null data of handleActivityResult; a result intent without
        // extras counts as code 0.
        return responseCode(intent.getExtras() == null ? null : intent.getExtras().get("RESPONSE_CODE"));
    }

    /**
     * Accepts Integer or Long, so a Long 7 becomes 7. Any other type, such as a String, is logged
     * and ends in a RuntimeException.
     */
    private int responseCode(Object code) {
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        logError("RESPONSE_CODE of unexpected type " + code.getClass().getName());
        throw new RuntimeException("RESPONSE_CODE of unexpected type " + code.getClass().getName());
    }

    /**
     * Builds "code:text" for log and error messages. Codes without a case fall to the default, so
     * -1003 gives "-1003:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User cancelled";
            case 2: return "2:Service unavailable";
            case 3: return "3:Billing unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer error";
            case 6: return "6:Error";
            case 7: return "7:Item already owned";
            case 8: return "8:Item not owned";
            case ERROR_REMOTE_EXCEPTION: return code + ":Remote exception";
            case ERROR_BAD_RESPONSE: return code + ":Bad response from the store";
            case ERROR_SEND_INTENT_FAILED: return code + ":Buy intent could not be sent";
            case ERROR_USER_CANCELLED: return code + ":Cancelled";
            case ERROR_UNKNOWN_PURCHASE_RESULT: return code + ":Unknown purchase result";
            case ERROR_MISSING_PURCHASE_DATA: return code + ":Missing purchase data";
            case ERROR_SUBSCRIPTIONS_NOT_AVAILABLE: return code + ":Subscriptions not available";
            default: return code + ":Unknown";
        }
    }

    /**
     * Handles the result of the buy intent started with requestCode. Returns false for any other
     * request code. The purchase listener gets a PurchaseRecord only for a completed purchase;
     * a cancelled, unpaid or failed flow gets its ErrorInfo and no purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the activity. The int field starts at 0, so
        // before a flow sets it, only a result with request code 0 matches.
        if (requestCode != this.requestCode) {
            return false;
        }
        // Both checks throw before flagEndAsync, so the async flag is cleared only when the helper
        // is live and set up.
        checkNotDisposed();
        checkSetupDone("handle the purchase result");
        // Ended before the result is judged, so every outcome, failures included, frees the helper
        // for the next operation.
        flagEndAsync();

        ErrorInfo result;
        PurchaseRecord purchase = null;

        // Cancel is tested first, so a cancelled flow with no data still reports
        // ERROR_USER_CANCELLED rather than a bad response.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new ErrorInfo(ERROR_USER_CANCELLED, "Purchase cancelled.");
        } else if (data == null) {
            logError("The purchase flow returned no data.");
            result = new ErrorInfo(ERROR_BAD_RESPONSE, "The purchase flow returned no data.");
        } else if (resultCode != Activity.RESULT_OK) {
            logError("Unknown result code from the purchase flow: " + resultCode);
            result = new ErrorInfo(ERROR_UNKNOWN_PURCHASE_RESULT, "Unknown purchase result.");
        } else {
            // A missing RESPONSE_CODE reads as 0, so success then rests on purchaseData being
            // present.
            int responseCode = getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // The store's own code is passed through: RESPONSE_CODE 7 gives ErrorInfo(7, "Purchase
            // not completed: 7:Item already owned") and no purchase.
            if (responseCode != 0) {
                result = new ErrorInfo(responseCode, "Purchase not completed: " + getResponseDesc(responseCode));
            } else if (purchaseData == null) {
                logError("The store reported a purchase but sent no purchase data.");
                result = new ErrorInfo(ERROR_MISSING_PURCHASE_DATA, "The store sent no purchase data.");
            } else {
                try {
                    // The item type saved when the flow started tags the record; dataSignature is
                    // passed on even when it is null.
                    purchase = new PurchaseRecord(purchasingItemType, purchaseData, dataSignature);
                    result = new ErrorInfo(0, "Purchase completed.");
                } catch (JSONException e) {
                    logError("Unreadable purchase data: " + purchaseData);
                    result = new ErrorInfo(ERROR_BAD_RESPONSE, "Unreadable purchase data.");
                }
            }
        }

        logDebug("Purchase result: " + result.response + " " + result.message);
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result, purchase);
        }
        return true;
    }

    public void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public void logError(String message) {
        Log.e(TAG, "Billing error: " + message);
    }
}
