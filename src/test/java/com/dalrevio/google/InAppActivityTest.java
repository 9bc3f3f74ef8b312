/*
 * Drives InAppActivity under Robolectric against StandInBillingService. It covers the three listed
 * items and their prices, unpaid, cancelled, refused and paid purchases, items owned beforehand,
 * and the dialog shown when no store is installed. reset() gives every test a fresh billing state
 * and an activity that is not yet created, and open() then creates it and waits for the prices. A
 * purchase is a row tap followed by finishFlow(), which runs StandInPurchaseActivity, presses one
 * of its buttons and hands its result back. Outcomes are read from the "fr24" log tag, toasts, the
 * row texts, the fragment tagged "" and the "SKU" preferences.
 */
package com.dalrevio.google;

import static com.obdaren.SignedInMain.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.dalrevio.google.fragments.IapPostPurchaseFragment;
import com.obdaren.R;
import com.obdaren.StoreOnDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The purchase screen against the store stand-in, which answers unpaid unless the test pays. */
@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {
    /**
     * Rebuilt before every test and left uncreated, so a test can call StoreOnDevice.install() or
     * add owned purchases before setup() runs onCreate.
     */
    private ActivityController<InAppActivity> controller;
    private InAppActivity activity;

    @Before
    public void reset() {
        // StandInBillingService is called statically, so whatever it holds outlives a test;
        // resetting it first keeps one test's owned items and payments out of the next.
        StandInBillingService.reset();
        controller = Robolectric.buildActivity(InAppActivity.class);
        // This is the same instance that setup() later drives through its lifecycle, so reflection
        // in sku() works on it even before open().
        activity = controller.get();
    }

    /** Opens the screen and lets the inventory query (its own thread) answer. */
    private void open() throws Exception {
        controller.setup();
        // At most 100 rounds of 10 ms, about a second of real time. The loop stops once row 0
        // shows a price and the latest dialog is closed. Because || short-circuits, the dialog is
        // only looked at while the price is still empty. The sleep is needed because the answer
        // comes from another thread.
        for (int i = 0; i < 100 && (price(0).isEmpty() || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private View row(int i) {
        // getChildAt counts laid-out children, so index i is row i only while all three rows are
        // on screen unscrolled.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private String price(int i) {
        // Empty until the inventory has answered, which open() waits on; after a purchase it holds
        // inapp_purchased instead of a price.
        return ((TextView) row(i).findViewById(R.id.inappPrice)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private String sku(int i) throws Exception {
        // The activity's own private list is read so the tests use exactly its ids; renaming or
        // retyping skuList breaks every test that calls sku().
        Field skus = InAppActivity.class.getDeclaredField("skuList");
        skus.setAccessible(true);
        // Index i of this list is the item in row i, which the paid-purchase test relies on when
        // it pays for sku(1) and checks row 1.
        return ((List<String>) skus.get(activity)).get(i);
    }

    /** Taps a row and goes through the store's purchase screen, pressing its button (0 Buy, 1 Cancel). */
    private void buy(int i, int button) {
        row(i).performClick();
        finishFlow(button);
    }

    private void finishFlow(int button) {
        // The row tap only requested an intent sender; send() fires it, so the purchase screen
        // becomes the next started activity.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent flow = shadowOf(activity).getNextStartedActivity();
        StandInPurchaseActivity store = Robolectric.buildActivity(StandInPurchaseActivity.class, flow).setup().get();
        // The first child of the content frame is the store screen's root. Its Buy and Cancel
        // buttons sit at children 3 and 4, so 3 + button maps 0 and 1 onto them.
        ViewGroup screen = (ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(3 + button).performClick();
        // The store's result code and data are handed back for the very intent that was started,
        // which the activity then handles as the end of its purchase flow.
        shadowOf(activity).receiveResult(flow, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
    }

    private static String lastError() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("fr24");
        // The latest message under the tag, or null when nothing was logged; the tests compare the
        // whole text.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static Map<String, ?> skuPrefs() {
        // An empty map means no purchase was recorded.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SKU", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void listsTheThreeItemsUnpaidAndBuyingWithoutPaymentBuysNothing() throws Exception {
        // The store must be installed before open(); the last test leaves it out to get the
        // not-supported dialog.
        StoreOnDevice.install();
        open();
        assertEquals(activity.getString(R.string.inapp_ac_models_title), ((TextView) row(0).findViewById(R.id.inappTitle)).getText().toString());
        assertEquals(activity.getString(R.string.inapp_airports_title), ((TextView) row(1).findViewById(R.id.inappTitle)).getText().toString());
        assertEquals(activity.getString(R.string.inapp_alerts_title), ((TextView) row(2).findViewById(R.id.inappTitle)).getText().toString());
        assertEquals("$1.99", price(0));
        assertEquals("$2.99", price(1));
        assertEquals("$2.99", price(2));

        // No acceptPayment() was called, so pressing Buy ends with response 6, and the row, the
        // post-purchase fragment and the preferences all stay as they were.
        buy(0, 0);
        assertEquals("Error purchasing: Purchase not completed: 6:Error (response 6)", lastError());
        assertEquals("$1.99", price(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
        assertTrue(skuPrefs().isEmpty());
    }

    @Test
    public void cancelledAndFailedPurchasesEachLogTheirMessage() throws Exception {
        StoreOnDevice.install();
        open();
        row(0).performClick();
        // A second tap while the store's purchase screen is open cannot start another flow.
        row(1).performClick();
        // The refusal is shown as inapp_unknown_error; the first flow is still open and is ended
        // next.
        assertEquals(activity.getString(R.string.inapp_unknown_error), ShadowToast.getTextOfLatestToast());
        // Button 1 is Cancel, which the activity logs as response -1005.
        finishFlow(1);
        assertEquals("Error purchasing: Purchase cancelled. (response -1005)", lastError());

        // Bought elsewhere after the list was read: the store refuses the buy intent.
        StandInBillingService.addOwnedPurchase(sku(2));
        // The buy intent is refused straight away, so no purchase screen starts and finishFlow()
        // is not called; only the response 7 message is logged.
        row(2).performClick();
        assertEquals("Error purchasing: Unable to buy item (response 7)", lastError());
        assertEquals("$2.99", price(2));
        assertTrue(skuPrefs().isEmpty());
    }

    @Test
    public void paidPurchaseShowsPurchasedAndIsWrittenToTheSkuPreferences() throws Exception {
        StoreOnDevice.install();
        open();
        // Paying must be arranged before Buy is pressed, or the flow ends like the unpaid one in
        // the first test.
        StandInBillingService.acceptPayment(sku(1));
        buy(1, 0);
        assertEquals(activity.getString(R.string.inapp_purchased), price(1));
        assertEquals("$1.99", price(0));
        // The fragment tagged "" is the post-purchase screen, filled with the bought item's title
        // and text.
        IapPostPurchaseFragment post = (IapPostPurchaseFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(activity.getString(R.string.inapp_airports_title), ((TextView) post.getView().findViewById(R.id.txtPromoTitle)).getText().toString());
        assertEquals(activity.getString(R.string.inapp_airports_purchased), ((TextView) post.getView().findViewById(R.id.txtPromoText)).getText().toString());
        // One entry, key and value encrypted.
        assertEquals(1, skuPrefs().size());
        Map.Entry<String, ?> entry = skuPrefs().entrySet().iterator().next();
        assertFalse(entry.getKey().contains("sku2") || entry.getValue().toString().contains(sku(1)));
        // Dismiss removes the fragment once the posted transaction has run, hence idle() before
        // the check.
        post.getView().findViewById(R.id.txtDismiss).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));

        // A bought row answers with a toast instead of starting a flow.
        row(1).performClick();
        assertEquals(activity.getString(R.string.inapp_already_purchased), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemsOwnedBeforeShowPurchasedAndAreWritten() throws Exception {
        StoreOnDevice.install();
        // sku() works here before open(), so skuList is already filled when the activity is
        // constructed.
        StandInBillingService.addOwnedPurchase(sku(2));
        open();
        assertEquals(activity.getString(R.string.inapp_purchased), price(2));
        assertEquals("$1.99", price(0));
        // The owned item is written to the preferences while the inventory is read, with no
        // purchase flow run.
        assertEquals(1, skuPrefs().size());
        row(2).performClick();
        assertEquals(activity.getString(R.string.inapp_already_purchased), ShadowToast.getTextOfLatestToast());
        // Null proves the tap on the owned row never requested a purchase intent.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void withoutTheStoreThePurchaseScreenSaysSoAndCloses() throws Exception {
        // Without StoreOnDevice.install(), setup() alone brings up the
        // billing_not_supported_message dialog, and its positive button finishes the activity.
        controller.setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.billing_not_supported_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
