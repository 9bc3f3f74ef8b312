/*
 * Receives map events: closing, clicks and long clicks on an item by url and title, and choosing a
 * position with a title, marker flag and zoom.
 */
package unnamed;

import com.dalrevio.google.entity.FlightLatLng;

public interface MapActionListener {
    void onClosed();
    void onItemClicked(String url, String title);
    void onItemLongClicked(String url, String title);
    void onPositionSelected(FlightLatLng coords, String title, boolean isMarker, int zoom);
}
