/*
 * Holds one product row's data for InAppItemAdapter; the constructor sets the fixed parts, and
 * callers update purchased and price.
 */
package unnamed;

/**
 * A product on the purchase screen: its sku, icon, title and summary resources, whether it is
 * owned and its price text from the store (empty when owned or not yet known).
 */
public final class InAppItem {
    public String sku;
    public int iconRes;
    public int titleRes;
    public int summaryRes;
    /**
     * When true, the adapter shows the purchased label instead of the price.
     */
    public boolean purchased = false;
    public String price = "";

    public InAppItem(String sku, int iconRes, int titleRes, int summaryRes) {
        this.sku = sku;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
    }
}
