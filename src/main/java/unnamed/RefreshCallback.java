package unnamed;

/**
 * Feed merged (with the feed's full_count), feed request started and zoomed-in tick callbacks
 * for a refresh cycle.
 */
public interface RefreshCallback {
    void onFeedLoaded(int fullCount);

    void onFeedRequested();

    void onZoomTick(long elapsed);
}
