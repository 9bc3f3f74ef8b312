/*
 * Runnable for a background thread that fills one InventoryResult through the helper's billing
 * service: owned purchases first, then product details only if that step returned 0. A failure
 * becomes an ErrorInfo with the store's code or a BillingHelper error code, and whatever was read
 * before it stays in the inventory. After either caught exception the async flag is still cleared.
 * The listener is posted to the handler only when the helper is not disposed.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the inventory off the main thread: the owned in-app purchases (page by page, while the
 * store sends a continuation token), then the details of the given products. It ends the
 * helper's async operation and hands the result to the listener on the handler's thread.
 */
public final class QueryInventoryTask implements Runnable {
    private final BillingHelper helper;
    private final List<String> skus;
    private final BillingHelper.OnInventoryQueriedListener listener;
    private final Handler handler;

    public QueryInventoryTask(BillingHelper helper, List<String> skus, BillingHelper.OnInventoryQueriedListener listener, Handler handler) {
        this.helper = helper;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as success. Each failing step below replaces it, and later steps are skipped, so
        // only the first failure is reported.
        ErrorInfo result = new ErrorInfo(0, "Inventory refreshed.");
        InventoryResult inventory = new InventoryResult();
        try {
            int response = queryPurchases(inventory);
            if (response != 0) {
                result = new ErrorInfo(response, "Could not read the owned items: " + BillingHelper.getResponseDesc(response));
            } else {
                response = querySkuDetails(inventory);
                if (response != 0) {
                    result = new ErrorInfo(response, "Could not read the product details: " + BillingHelper.getResponseDesc(response));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = new ErrorInfo(BillingHelper.ERROR_REMOTE_EXCEPTION, "Remote exception while reading the inventory.");
        } catch (JSONException e) {
            e.printStackTrace();
            result = new ErrorInfo(BillingHelper.ERROR_BAD_RESPONSE, "Unreadable inventory data.");
        }

        // Runs before the post below, so the flag is already cleared by the time the listener runs
        // on the handler's thread.
        helper.flagEndAsync();

        // Final copies let the anonymous Runnable capture these values.
        final ErrorInfo finalResult = result;
        final InventoryResult finalInventory = inventory;
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInventoryQueried(finalResult, finalInventory);
                }
            });
        }
    }

    private int queryPurchases(InventoryResult inventory) throws RemoteException, JSONException {
        IInAppBillingService service = helper.service;
        String packageName = helper.context.getPackageName();
        String continuationToken = null;
        // One pass per page: a non-empty continuation token from one response is sent with the
        // next request, and a null or empty token ends the loop.
        do {
            Bundle owned = service.getPurchases(3, packageName, "inapp", continuationToken);
            int response = helper.getResponseCodeFromBundle(owned);
            if (response != 0) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists pair up by index, so a missing list or a size mismatch is rejected.
            // Purchases added from earlier pages stay in the inventory.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return BillingHelper.ERROR_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                inventory.addPurchase(new PurchaseRecord("inapp", dataList.get(i), signatureList.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return 0;
    }

    private int querySkuDetails(InventoryResult inventory) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // A copy of skus goes into the request because putStringArrayList takes an ArrayList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = helper.service.getSkuDetails(3, helper.context.getPackageName(), "inapp", query);
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        // Without a details list, the bundle's code is returned, or ERROR_BAD_RESPONSE when that
        // code is 0, so a missing list is never reported as success.
        if (detailsList == null) {
            int response = helper.getResponseCodeFromBundle(details);
            return response != 0 ? response : BillingHelper.ERROR_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails("inapp", json));
        }
        return 0;
    }
}
