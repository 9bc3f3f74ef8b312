/*
 * Single-method callback that carries the filter state once the drawables are built.
 */
package unnamed;

/**
 * Receives the drawables that FeedManager.populateDrawables built for the flights and airports in
 * view, on FeedManager's handler thread.
 */
public interface FlightsFeedCallback {
    void onDrawablesReady(FilterState state);
}
