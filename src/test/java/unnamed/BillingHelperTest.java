/*
 * Tests how BillingHelper.handleActivityResult turns the buy flow's result into a call to the
 * purchase listener. The @Before sets the helper's fields directly to the state a running inapp
 * purchase with request code 10001 leaves. Each finish() clears the last result, handles one
 * outcome and marks a new flow started. That way every case meets the same state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the result of the store's buy flow (request 10001) reaches the purchase listener. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private BillingHelper helper;
    private ErrorInfo result;
    private PurchaseRecord purchase;

    @Before
    public void flowStarted() {
        helper = new BillingHelper(RuntimeEnvironment.getApplication(), "");
        // Set directly, not through a service connection, so no store binding is needed.
        helper.setupDone = true;
        helper.purchasingItemType = "inapp";
        helper.requestCode = 10001;
        helper.purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(ErrorInfo r, PurchaseRecord p) {
                result = r;
                purchase = p;
            }
        };
        helper.flagStartAsync("launchPurchaseFlow");
    }

    /**
     * Clearing first means each assertion sees only this call's result; the true return shows the
     * helper took the request code.
     */
    private void finish(int resultCode, Intent data) {
        result = null;
        purchase = null;
        assertTrue(helper.handleActivityResult(10001, resultCode, data));
        // The flow is over: another may start.
        helper.flagStartAsync("launchPurchaseFlow");
    }

    @Test
    public void otherRequestCodesAreLeftToTheActivity() {
        // A foreign request code returns false, and the listener is never called.
        assertFalse(helper.handleActivityResult(3, Activity.RESULT_OK, new Intent()));
        assertNull(result);
    }

    @Test
    public void eachResultOfTheBuyFlowGivesItsErrorOrThePurchase() {
        // A null data intent is reported as a bad response.
        finish(Activity.RESULT_OK, null);
        assertEquals(BillingHelper.ERROR_BAD_RESPONSE, result.response);

        // RESULT_FIRST_USER is neither OK nor canceled, so the result is unknown.
        finish(Activity.RESULT_FIRST_USER, new Intent());
        assertEquals(BillingHelper.ERROR_UNKNOWN_PURCHASE_RESULT, result.response);

        // A zero response with no purchase data gives the missing-data error.
        finish(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0L));
        assertEquals(BillingHelper.ERROR_MISSING_PURCHASE_DATA, result.response);

        // Truncated purchase JSON fails to parse, so the error is a bad response and no purchase
        // is passed.
        finish(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":"));
        assertEquals(BillingHelper.ERROR_BAD_RESPONSE, result.response);
        assertNull(purchase);

        // The store leaves RESPONSE_CODE out on success, or sends it as a long.
        finish(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0L)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"board\",\"purchaseToken\":\"t1\"}").putExtra("INAPP_DATA_SIGNATURE", ""));
        assertTrue(result.isSuccess());
        // sku comes from productId and token from purchaseToken.
        assertEquals("board", purchase.sku);
        assertEquals("t1", purchase.token);
    }
}
