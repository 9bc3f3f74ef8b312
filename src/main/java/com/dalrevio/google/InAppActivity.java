/*
 * Lists three one-time in-app products, connects to the billing service and keeps each item's
 * purchased flag and price in step with the store. onCreate binds the service, and its setup
 * listener shows the progress dialog and starts a background inventory query. The query's listener
 * fills in prices and ownership, then dismisses the dialog. Tapping an unowned row builds a buy
 * intent and starts it for result with request code 10001, and onActivityResult hands the reply to
 * BillingHelper, which holds purchaseListener. Owned SKUs are saved in EncryptedPrefs under the
 * keys sku1 to sku3, and onDestroy unbinds and clears the helper.
 */
package com.dalrevio.google;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalrevio.google.fragments.IapPostPurchaseFragment;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.BillingHelper;
import unnamed.BillingServiceConnection;
import unnamed.DisplayUtils;
import unnamed.EncryptedPrefs;
import unnamed.ErrorInfo;
import unnamed.InAppItem;
import unnamed.InAppItemAdapter;
import unnamed.InventoryResult;
import unnamed.PurchaseRecord;
import unnamed.QueryInventoryTask;

public class InAppActivity extends AppCompatActivity {
    /**
     * Created in onCreate and set to null in onDestroy after its service is unbound. Its fields
     * are read and written directly throughout this class.
     */
    BillingHelper billingHelper;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list for the adapter. Rows are added once in onCreate, and both listeners update
     * entries in place by matching the sku, then call notifyDataSetChanged.
     */
    private ArrayList<InAppItem> purchaseItems = new ArrayList();

    /**
     * Ownership flags, overwritten by the inventory listener and set to true by the purchase
     * listener.
     */
    private boolean graphicsPurchased, airportsPurchased, alertsPurchased;
    /**
     * Product IDs sent to the inventory query. They must match the sku of the three rows built in
     * onCreate for prices and flags to land.
     */
    private List<String> skuList = Arrays.asList("fr24.model.graphics", "fr24.arrival.tables", "fr24.custom.alerts");

    /**
     * Stores each owned SKU under its own key. This class only writes entries and never removes
     * them.
     */
    private EncryptedPrefs skuHelper;
    /**
     * Created during instantiation on the main thread, so posted runnables run there; it is used
     * to show the post-purchase dialog.
     */
    private Handler handler = new Handler();
    /**
     * Called when a purchase flow ends, either directly from the launch code below with an error
     * or through BillingHelper after onActivityResult. On success it marks the matching row owned,
     * blanks its price so no price is shown, saves the SKU and posts a confirmation dialog.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override public final void onPurchaseFinished(ErrorInfo result, PurchaseRecord purchase) {
            new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
            // The launch code passes a null purchase with every error, so the early return keeps
            // purchase from being read on failure.
            if (result.isFailure()) {
                Log.e("fr24", "Error purchasing: " + result);
                return;
            }
            if (purchase.sku.equals("fr24.model.graphics")) {
                graphicsPurchased = true;
                for (InAppItem item : purchaseItems) {
                    if (item.sku.equals("fr24.model.graphics")) {
                        item.purchased = true;
                        item.price = "";
                        break;
                    }
                }
                skuHelper.putEncrypted("sku1", "fr24.model.graphics");
                // Posting defers showing the dialog until after this callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        IapPostPurchaseFragment.newInstance(R.string.inapp_ac_models_title, R.string.inapp_ac_models_purchased, R.drawable.promo_icons).show(getSupportFragmentManager(), "");
                    }
                });
            } else if (purchase.sku.equals("fr24.arrival.tables")) {
                airportsPurchased = true;
                for (InAppItem item : purchaseItems) {
                    if (item.sku.equals("fr24.arrival.tables")) {
                        item.purchased = true;
                        item.price = "";
                        break;
                    }
                }
                skuHelper.putEncrypted("sku2", "fr24.arrival.tables");
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        IapPostPurchaseFragment.newInstance(R.string.inapp_airports_title, R.string.inapp_airports_purchased, R.drawable.promo_airport).show(getSupportFragmentManager(), "");
                    }
                });
            } else if (purchase.sku.equals("fr24.custom.alerts")) {
                alertsPurchased = true;
                for (InAppItem item : purchaseItems) {
                    if (item.sku.equals("fr24.custom.alerts")) {
                        item.purchased = true;
                        item.price = "";
                        break;
                    }
                }
                skuHelper.putEncrypted("sku3", "fr24.custom.alerts");
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        IapPostPurchaseFragment.newInstance(R.string.inapp_alerts_title, R.string.inapp_alerts_purchased, R.drawable.promo_alerts).show(getSupportFragmentManager(), "");
                    }
                });
            }
            // Runs for every successful result, even one whose sku matches none of the three
            // branches.
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Handles the background inventory query. It overwrites each row's purchased flag and price
     * from the store result, saves the owned SKUs and removes progress dialog 3.
     */
    BillingHelper.OnInventoryQueriedListener inventoryListener = new BillingHelper.OnInventoryQueriedListener() {
        @Override public final void onInventoryQueried(ErrorInfo result, InventoryResult inventory) {
            if (result.isFailure()) {
                // Dialog 3 is built non-cancelable, so it has to be removed here as well, or it
                // would stay over the screen after a failed query.
                removeDialog(3);
                Toast.makeText(InAppActivity.this.getApplicationContext(), "Error refreshing inventory (" + result.response + ")", Toast.LENGTH_LONG).show();
                return;
            }
            // These values replace earlier flags, so a SKU no longer reported as owned shows as
            // unowned in the list, though its saved entry remains.
            graphicsPurchased = inventory.hasPurchase("fr24.model.graphics");
            airportsPurchased = inventory.hasPurchase("fr24.arrival.tables");
            alertsPurchased = inventory.hasPurchase("fr24.custom.alerts");
            for (InAppItem item : purchaseItems) {
                if (item.sku.equals("fr24.model.graphics")) {
                    item.purchased = graphicsPurchased;
                    item.price = inventory.getSkuDetails("fr24.model.graphics").price;
                    break;
                }
            }
            for (InAppItem item : purchaseItems) {
                if (item.sku.equals("fr24.arrival.tables")) {
                    item.purchased = airportsPurchased;
                    item.price = inventory.getSkuDetails("fr24.arrival.tables").price;
                    break;
                }
            }
            for (InAppItem item : purchaseItems) {
                if (item.sku.equals("fr24.custom.alerts")) {
                    item.purchased = alertsPurchased;
                    item.price = inventory.getSkuDetails("fr24.custom.alerts").price;
                    break;
                }
            }

            // Only owned SKUs are written; storage for unowned ones is left untouched.
            if (graphicsPurchased) skuHelper.putEncrypted("sku1", "fr24.model.graphics");
            if (airportsPurchased) skuHelper.putEncrypted("sku2", "fr24.arrival.tables");
            if (alertsPurchased) skuHelper.putEncrypted("sku3", "fr24.custom.alerts");

            adapter.notifyDataSetChanged();
            removeDialog(3);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp);

        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        DisplayUtils.applyStatusBarSetting(mSharedPref, getWindow());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        skuHelper = new EncryptedPrefs(getApplicationContext(), "SKU", "PREFS_SECRET_PLACEHOLDER");

        // Row click handler. The clicked view's index among the RecyclerView's children is used as
        // the index into purchaseItems. Owned items only get a toast, and others run the purchase
        // launch inline on the helper.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public final void onClick(View v) {
                int itemPosition = recyclerView.indexOfChild(v);

                if (purchaseItems.get(itemPosition).purchased) {
                    Toast.makeText(getApplicationContext(), getString(R.string.inapp_already_purchased), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        BillingHelper helper = billingHelper;
                        Activity activity = InAppActivity.this;
                        String sku = purchaseItems.get(itemPosition).sku;
                        BillingHelper.OnPurchaseFinishedListener finishedListener = purchaseListener;
                        // flagStartAsync marks an operation in progress. Each error path below
                        // undoes it with flagEndAsync, while the success path leaves it set while
                        // the store screen is open.
                        helper.checkNotDisposed();
                        helper.checkSetupDone("launchPurchaseFlow");
                        helper.flagStartAsync("launchPurchaseFlow");
                        // the item type is always "inapp", so the subscription check never applies
                        if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
                            ErrorInfo result = new ErrorInfo(-1009, "Subscriptions are not available.");
                            helper.flagEndAsync();
                            if (finishedListener != null) {
                                finishedListener.onPurchaseFinished(result, null);
                            }
                        } else {
                            try {
                                helper.logDebug("Constructing buy intent for " + sku + ", item type: inapp");
                                // Requests a buy intent from the bound service at billing API
                                // version 3, with the inapp item type and an empty developer
                                // payload.
                                Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", "");
                                int response = helper.getResponseCodeFromBundle(buyIntentBundle);
                                // Any non-zero response code is an error, which is reported to the
                                // listener with a null purchase.
                                if (response != 0) {
                                    helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
                                    helper.flagEndAsync();
                                    ErrorInfo result = new ErrorInfo(response, "Unable to buy item");
                                    if (finishedListener != null) {
                                        finishedListener.onPurchaseFinished(result, null);
                                    }
                                } else {
                                    PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                    helper.logDebug("Launching buy intent for " + sku + ". Request code: 10001");
                                    // The request code, listener and item type are stored on the
                                    // helper so that handleActivityResult can match the reply to
                                    // this launch, which uses the same code 10001.
                                    helper.requestCode = 10001;
                                    helper.purchaseListener = finishedListener;
                                    helper.purchasingItemType = "inapp";
                                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(), 0, 0, 0);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                helper.logError("SendIntentException while launching purchase flow for sku " + sku);
                                e.printStackTrace();
                                helper.flagEndAsync();
                                ErrorInfo result = new ErrorInfo(-1004, "Failed to send intent.");
                                if (finishedListener != null) {
                                    finishedListener.onPurchaseFinished(result, null);
                                }
                            } catch (RemoteException e) {
                                helper.logError("RemoteException while launching purchase flow for sku " + sku);
                                e.printStackTrace();
                                helper.flagEndAsync();
                                ErrorInfo result = new ErrorInfo(-1001, "Remote exception while starting purchase flow");
                                if (finishedListener != null) {
                                    finishedListener.onPurchaseFinished(result, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.inapp_unknown_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // The order of these rows is the order on screen, which the click handler's child index
        // relies on.
        purchaseItems.add(new InAppItem("fr24.model.graphics", R.drawable.inapp_icon_models, R.string.inapp_ac_models_title, R.string.inapp_ac_models_summary));
        purchaseItems.add(new InAppItem("fr24.arrival.tables", R.drawable.inapp_icon_board, R.string.inapp_airports_title, R.string.inapp_airports_summary));
        purchaseItems.add(new InAppItem("fr24.custom.alerts", R.drawable.inapp_icon_alerts, R.string.inapp_alerts_title, R.string.inapp_alerts_summary));

        adapter = new InAppItemAdapter(purchaseItems, listener);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        billingHelper = new BillingHelper(this, "");
        BillingHelper iabHelper = billingHelper;
        iabHelper.checkNotDisposed();
        iabHelper.debugLog = false;
        // Runs once billing setup ends. On failure it shows dialog 2, which ends the activity when
        // dismissed. On success it shows progress dialog 3, marks the helper busy and starts the
        // inventory query on a new thread.
        BillingHelper.OnSetupFinishedListener mSetupListener = new BillingHelper.OnSetupFinishedListener() {
            @Override public final void onSetupFinished(ErrorInfo result) {
                if (!result.isSuccess()) {
                    showDialog(2);
                    Log.e("fr24", "Problem setting up in-app billing: " + result);
                    return;
                }
                showDialog(3);
                BillingHelper helper = billingHelper;
                Handler resultHandler = new Handler();
                helper.checkNotDisposed();
                helper.checkSetupDone("queryInventory");
                helper.flagStartAsync("refresh inventory");
                // resultHandler is created on the thread that runs this listener and is passed to
                // QueryInventoryTask together with inventoryListener.
                new Thread(new QueryInventoryTask(helper, skuList, inventoryListener, resultHandler)).start();
            }
        };
        iabHelper.checkNotDisposed();
        // Setup is allowed only once per helper.
        if (iabHelper.setupDone)
            throw new IllegalStateException("IAB helper is already set up.");
        iabHelper.logDebug("Starting in-app billing setup.");
        // The setup listener travels with the connection object; the only direct call to it in
        // this class is the unavailable-service branch below.
        iabHelper.serviceConnection = new BillingServiceConnection(iabHelper, mSetupListener);
        Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the bind to the named package's billing service.
        billingServiceIntent.setPackage("com.android.vending");
        // When no service matches the intent, setup fails synchronously with code 3 and the
        // listener shows dialog 2.
        if (!iabHelper.context.getPackageManager().queryIntentServices(billingServiceIntent, 0).isEmpty())
            iabHelper.context.bindService(billingServiceIntent, iabHelper.serviceConnection, Context.BIND_AUTO_CREATE);
        else
            mSetupListener.onSetupFinished(new ErrorInfo(3, "Billing service unavailable on device."));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = false;
                break;
        }

        return retValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            BillingHelper helper = billingHelper;
            helper.logDebug("Disposing.");
            helper.setupDone = false;
            if (helper.serviceConnection != null) {
                helper.logDebug("Unbinding from service.");
                if (helper.context != null) {
                    helper.context.unbindService(helper.serviceConnection);
                }
            }
            helper.disposed = true;
            helper.context = null;
            helper.serviceConnection = null;
            helper.service = null;
            helper.purchaseListener = null;
        }
        billingHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
        BillingHelper iabHelper = billingHelper;

        if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a non-cancelable alert with an OK button and a learn-more button that opens the help
     * URL. %lang% and %region% in the URL become the default locale's lowercased language and
     * country, for example en and us for English (United States).
     */
    private Dialog buildHelpDialog(int titleRes, int messageRes) {
        String str = getString(R.string.help_url);
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        final Uri uri = Uri.parse(str);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 1:
                dialog = buildHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;

            case 2:
                dialog = buildHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                // The dialog cannot be cancelled by back or an outside touch, so dismissing it
                // through its buttons is the only way out, and that ends the activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 3:
                dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                ((ProgressDialog) dialog).setMessage(getString(R.string.please_wait));
                break;
        }

        return dialog;
    }
}
