/*
 * Runs QueryInventoryTask against an IInAppBillingService stub, with no store binding. The stub's
 * getPurchases pages by its continuation token, returning one item per page over two pages, and
 * can answer with any response code. query() sets the helper's service and setup state directly
 * and marks it busy. It then runs the task on the test thread; the listener is posted to the main
 * looper, so idling it delivers the result. The test checks owned items from both pages, the SKU
 * price, and a failing query.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Reading the inventory: owned items come page by page; a store error fails the query. */
@RunWith(RobolectricTestRunner.class)
public class QueryInventoryTaskTest {
    private ErrorInfo result;
    private InventoryResult inventory;

    /** A store that lists its owned items two pages long, or answers getPurchases with an error. */
    private static IInAppBillingService store(final int purchasesResponse) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // 0 means billing is supported, so the query goes on.
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle answer = new Bundle();
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList(
                        "{\"productId\":\"icons\",\"price\":\"$1.99\"}", "{\"productId\":\"boards\",\"price\":\"$2.99\"}")));
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                // The query never asks for a buy intent, so an empty bundle is enough.
                return new Bundle();
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", purchasesResponse);
                // With no token this is page one ("icons"), which hands out "page2" to fetch the
                // next. Any token gives the last page ("boards"), with no token, which ends the
                // paging.
                String sku = token == null ? "icons" : "boards";
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"" + sku + "\"}")));
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("")));
                if (token == null) {
                    answer.putString("INAPP_CONTINUATION_TOKEN", "page2");
                }
                return answer;
            }
        };
    }

    private void query(IInAppBillingService service) {
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), "");
        // Set directly instead of through a service connection; the task only needs a service and
        // setupDone.
        helper.service = service;
        helper.setupDone = true;
        helper.flagStartAsync("refresh inventory");
        new QueryInventoryTask(helper, Arrays.asList("icons", "boards"), new BillingHelper.OnInventoryQueriedListener() {
            @Override
            public void onInventoryQueried(ErrorInfo r, InventoryResult i) {
                result = r;
                inventory = i;
            }
        }, new Handler(Looper.getMainLooper())).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The query is over: another may start.
        helper.flagStartAsync("refresh inventory");
    }

    @Test
    public void ownedItemsOfEveryPageCountAndAStoreErrorFailsTheQuery() {
        query(store(0));
        assertTrue(result.isSuccess());
        assertTrue(inventory.hasPurchase("icons"));
        assertTrue(inventory.hasPurchase("boards"));
        // The price comes from getSkuDetails, matched by productId.
        assertEquals("$2.99", inventory.getSkuDetails("boards").price);

        query(store(6));
        // The store's error code on the first page becomes the result's response. The listener
        // still gets an inventory, but it holds no owned item.
        assertEquals(6, result.response);
        assertFalse(inventory.hasPurchase("icons"));
    }
}
