/*
 * Parses one purchase-data JSON string from the store into public fields, and keeps the raw JSON
 * and its signature beside them. QueryInventoryTask builds these records and InventoryResult files
 * them by sku.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase data JSON, read into fields, and its
 * signature.
 */
public final class PurchaseRecord {
    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String token;
    public String originalJson;
    public String signature;

    public PurchaseRecord(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // Malformed JSON throws here, so no field past itemType and originalJson gets set.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        packageName = json.optString("packageName");
        // Only productId is required: getString throws JSONException when it is missing. The optX
        // calls give an empty string or 0 for absent keys.
        sku = json.getString("productId");
        purchaseTime = json.optLong("purchaseTime");
        purchaseState = json.optInt("purchaseState");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseRecord(type " + itemType + "): " + originalJson;
    }
}
