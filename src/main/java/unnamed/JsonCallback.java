/*
 * Single-method callback that hands over one finished JSON string.
 */
package unnamed;

/**
 * Receives the JSON that AircraftFetcher or TraceFetcher built, on the handler's thread.
 */
public interface JsonCallback {
    void onResult(String json);
}
