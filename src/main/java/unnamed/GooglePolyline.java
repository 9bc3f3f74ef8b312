/*
 * Wraps a Maps Polyline as MapPolyline, exposing its removal and its points as FlightLatLng.
 */
package unnamed;

import com.dalrevio.google.entity.FlightLatLng;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public final class GooglePolyline implements MapPolyline {
    private final Polyline polyline;

    public GooglePolyline(Polyline googlePolyline) {
        polyline = googlePolyline;
    }

    public void remove() {
        polyline.remove();
    }

    public List<FlightLatLng> getPoints() {
        // A fresh list is built on every call, converting each LatLng. Changing the returned list
        // does not change the drawn line.
        List<FlightLatLng> result = new ArrayList();
        for (LatLng point : polyline.getPoints()) {
            result.add(new FlightLatLng(point.latitude, point.longitude));
        }
        return result;
    }
}
