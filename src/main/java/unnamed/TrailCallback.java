/*
 * Receives loaded trail data together with the id of the aircraft it belongs to.
 */
package unnamed;

import com.dalrevio.google.entity.TrailData;

public interface TrailCallback {
    void onTrailLoaded(TrailData trailData, String aircraftId);
}
