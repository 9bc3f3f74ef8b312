package unnamed;

/**
 * Receives the JSON that AircraftFetcher or TraceFetcher built, on the handler's thread.
 */
public interface StringCallback2 {
    void onResult(String json);
}
