/*
 * Callback contract for a map overlay that receives sized images, flight selection, trails,
 * labels, side-view requests and clearing; isActive lets the sender ask whether the listener is
 * currently active.
 */
package unnamed;

import android.graphics.Bitmap;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.TrailData;

public interface MapOverlayListener {
    void onImageSized(Bitmap mapBitmap, int pixelSpace);
    void onFlightSelected(FlightData flightData);
    void onFlightWithTrail(FlightData flightData, TrailData trailData);
    void onFlightLabel(FlightData flightData, String trigger);
    void onTrail(TrailData trailData);
    void onMapSelection(MapControl controller, FlightData selectedAircraft, boolean shouldMove);
    void onTrailChange(PositionData position);
    void onSideview(String aircraft, String group);
    void onClear();
    boolean isActive();
}
