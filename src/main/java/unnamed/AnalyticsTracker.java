package unnamed;

/**
 * Unifying tracking with common interface
 */
public interface AnalyticsTracker {
    /**
     * In the Google implementation, premiumCode is the tracking ID for the new tracker.
     */
    void startTracking(final String premiumCode);

    void sendScreenView(String screen);

    void sendEvent(String category, String action, String label);

    /**
     * Arguments are percentages; GoogleAnalyticsTracker divides them by 100.
     */
    void setSampleRates(int numDataSamples, int numDetailSamples);

    void sendFeedListTiming(long time, String iqs);

    void sendFeedListErrorTiming(long time, String iqs);

    void sendDetailTiming(long time, String iqs);

    void sendDetailErrorTiming(long time, String iqs);

    /**
     * Records one named event, e.g. "android_in_app" when the user opens the upgrade offer.
     */
    void logEvent(String event);
}
