/*
 * Parses one product-details JSON string into public fields and keeps the raw JSON for toString.
 * QueryInventoryTask builds one of these per entry of the store's details list.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it: id, type, price text (with currency), title and description.
 */
public final class SkuDetails {
    public String itemType;
    public String sku;
    public String type;
    public String price;
    public String title;
    public String description;
    public String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        // Only productId is required and throws when missing; the other keys default to an empty
        // string.
        sku = o.getString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
