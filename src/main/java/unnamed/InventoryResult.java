/*
 * Holds one inventory reading as two sku-keyed maps. QueryInventoryTask fills them through the
 * package-private add methods while it reads the store, and callers then look up products and
 * purchases by sku.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store reported for this app: the details of the products asked for and the purchases
 * the user owns, both by sku.
 */
public final class InventoryResult {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    /**
     * Keyed by sku, so a second purchase with the same sku replaces the first.
     */
    private final Map<String, PurchaseRecord> purchaseMap = new HashMap<>();

    /** Null when the store did not list the product. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public PurchaseRecord getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.sku, details);
    }

    void addPurchase(PurchaseRecord purchase) {
        purchaseMap.put(purchase.sku, purchase);
    }
}
