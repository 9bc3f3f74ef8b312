package unnamed;

/**
 * Feed request started, feed merged (with the feed's full_count) and zoomed-in tick callbacks
 * for a refresh cycle.
 */
public interface RefreshCallback {
    void onMapTypeChanged(int fullCount);

    void onLoadingStarted();

    void onTick(long elapsed);
}
