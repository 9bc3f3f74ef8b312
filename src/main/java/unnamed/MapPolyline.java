/*
 * Handle to a drawn line, independent of any map engine, exposing its points and its removal.
 */
package unnamed;

import com.dalrevio.google.entity.FlightLatLng;

import java.util.List;

public interface MapPolyline {
    List<FlightLatLng> getPoints();

    void remove();
}
