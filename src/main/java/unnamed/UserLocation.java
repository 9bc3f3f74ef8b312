/*
 * Records the latest position and marks it known, then forwards it as the feed centre to the
 * FeedManager from BaseActivity when one exists.
 */
package unnamed;

import com.dalrevio.google.main.BaseActivity;

/**
 * The user's last known position. Each update is handed on to the flight feed as its centre
 * (used by the my-location button and the nearby search).
 */
public final class UserLocation {
    public double latitude;
    public double longitude;
    public boolean known = false;

    public void update(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.known = true;
        FeedManager feedManager = BaseActivity.getFlightService();
        // When no FeedManager exists yet, the position is only stored and the feed centre stays
        // where it was.
        if (feedManager != null) {
            feedManager.setCenter(latitude, longitude);
        }
    }
}
