// Stand-in for the store app's in-app billing service (the service that answers the action
// com.android.vending.billing.InAppBillingService.BIND in the package com.android.vending).
//
// It lists this app's three products and answers UNPAID: nobody owns anything, and a buy flow
// (StandInPurchaseActivity) ends without a purchase. Only a test's own call changes that:
// acceptPayment(sku) makes the next buy flow of that product a paid purchase, addOwnedPurchase(sku)
// makes the product owned at once, reset() forgets both. No key, setting or start does.
//
// Under Robolectric the host stands in for the device: it installs the package com.android.vending
// with this service for the BIND action, and hands the binder of onBind to bindService calls for
// that intent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StandInBillingService extends Service {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ERROR = 6;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    static final String EXTRA_SKU = "standin.sku";
    static final String EXTRA_TYPE = "standin.type";
    static final String EXTRA_PACKAGE = "standin.package";
    static final String EXTRA_PAYLOAD = "standin.payload";

    private static final class Product {
        final String type;
        final String title;
        final String description;
        final String price;

        Product(String type, String title, String description, String price) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.price = price;
        }
    }

    /** The store's listing of this app's products. */
    private static final Map<String, Product> catalogue = new LinkedHashMap<>();

    static {
        catalogue.put("fr24.model.graphics", new Product("inapp", "Realistic aircraft icons", "Aircraft drawn by their own model", "$1.99"));
        catalogue.put("fr24.arrival.tables", new Product("inapp", "Airport boards", "Arrival and departure boards", "$2.99"));
        catalogue.put("fr24.custom.alerts", new Product("inapp", "Custom alerts", "Alerts for chosen flights", "$2.99"));
    }

    /** Owned products: sku to the purchase data the store hands out for it. */
    private static final Map<String, String> ownedPurchases = new LinkedHashMap<>();

    /** Products whose next buy flow a test has paid for. */
    private static final Set<String> acceptedPayments = new HashSet<>();

    private static int orderNumber;

    /** Test call: the next buy flow of this product completes as a paid purchase. */
    public static synchronized void acceptPayment(String sku) {
        acceptedPayments.add(sku);
    }

    /** Test call: this product is owned from now on, as if bought earlier. */
    public static synchronized void addOwnedPurchase(String sku) {
        // Purchase data made here has no packageName key, since Android's JSONObject.put with a
        // null value removes the name; purchase data from the Play Store always names the app's
        // package.
        ownedPurchases.put(sku, purchaseData(null, sku, ""));
    }

    /** Test call: nothing owned, nothing paid for. */
    public static synchronized void reset() {
        ownedPurchases.clear();
        acceptedPayments.clear();
    }

    private static String purchaseData(String packageName, String sku, String developerPayload) {
        orderNumber++;
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "STANDIN." + orderNumber);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", "standin-token-" + orderNumber);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The result of a buy flow whose Buy button was pressed: a purchase when a test paid for the
     * product (it is then owned), else RESULT_ERROR, as no payment was made.
     */
    static synchronized Intent completePurchase(String packageName, String sku, String developerPayload) {
        Intent result = new Intent();
        if (acceptedPayments.remove(sku) && !ownedPurchases.containsKey(sku)) {
            String data = purchaseData(packageName, sku, developerPayload);
            ownedPurchases.put(sku, data);
            result.putExtra("RESPONSE_CODE", RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", data);
            // The stand-in store signs nothing.
            result.putExtra("INAPP_DATA_SIGNATURE", "");
        } else {
            result.putExtra("RESPONSE_CODE", RESULT_ERROR);
        }
        return result;
    }

    static synchronized String productTitle(String sku) {
        Product product = catalogue.get(sku);
        return product == null ? sku : product.title;
    }

    static synchronized String productPrice(String sku) {
        Product product = catalogue.get(sku);
        return product == null ? "" : product.price;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Store(this);
    }

    private static final class Store extends IInAppBillingService.Stub {
        private final Context context;

        Store(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            if (apiVersion < 3) {
                return RESULT_BILLING_UNAVAILABLE;
            }
            // Type "subs" gives RESULT_BILLING_UNAVAILABLE in this stub, while the Play Store's
            // version 3 service also supports subscriptions where the store offers them.
            return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (String sku : skus) {
                    Product product = catalogue.get(sku);
                    if (product == null || !product.type.equals(type)) {
                        continue;
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("productId", sku);
                        json.put("type", product.type);
                        // Details carry only the formatted price here; the Play Store's version 3
                        // details also give price_amount_micros and price_currency_code.
                        json.put("price", product.price);
                        json.put("title", product.title);
                        json.put("description", product.description);
                        details.add(json.toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (StandInBillingService.class) {
                Product product = catalogue.get(sku);
                if (product == null || !product.type.equals(type)) {
                    answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return answer;
                }
                if (ownedPurchases.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return answer;
                }
            }
            Intent flow = new Intent(context, StandInPurchaseActivity.class);
            flow.putExtra(EXTRA_SKU, sku);
            flow.putExtra(EXTRA_TYPE, type);
            flow.putExtra(EXTRA_PACKAGE, packageName);
            flow.putExtra(EXTRA_PAYLOAD, developerPayload);
            PendingIntent buyIntent = PendingIntent.getActivity(context, sku.hashCode(), flow,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", buyIntent);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken and apiVersion are ignored here, and every owned item comes back
            // in one answer with no INAPP_CONTINUATION_TOKEN; the Play Store's service can split a
            // long list and return that token for the next call.
            Bundle answer = new Bundle();
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String> owned : ownedPurchases.entrySet()) {
                    Product product = catalogue.get(owned.getKey());
                    if (product != null && product.type.equals(type)) {
                        items.add(owned.getKey());
                        data.add(owned.getValue());
                        signatures.add("");
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    }
}
