/*
 * Interface for camera moves, markers, polylines, dimming overlays and event listeners. It works
 * in FlightLatLng rather than an engine's own coordinate type, and GoogleFlightMap implements it
 * over Google Maps.
 */
package unnamed;

import android.graphics.Point;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.FlightLatLngBounds;

public interface MapControl {
    interface CameraChangeListener {
        void onCameraChanged(FlightLatLng center, float zoom);
    }

    interface MapTapListener {
        void onMapClick();
    }

    interface MarkerClickListener {
        /**
         * The returned boolean tells the map whether the click was handled. In GoogleFlightMap,
         * true suppresses the Maps default reaction.
         */
        boolean onMarkerClick(MapMarker marker);
    }

    void animateScrollBy(float x, float y);

    void animateTo(FlightLatLng latLng, float zoom);

    MapMarker addFlightMarker(PositionData data);

    /**
     * alpha sets how dark the overlay is. GoogleFlightMap returns null for 0.
     */
    MapDimmer addTileOverlay(int alpha);

    void scrollRight();

    FlightLatLngBounds getVisibleBounds();

    FlightLatLng getCenter();

    FlightLatLng getFarRight();

    FlightLatLng getNearLeft();

    float getZoom();

    void clear();

    /**
     * In GoogleFlightMap, markerType 0 and 1 select the full-size and small airport icons, and
     * isActive chooses the active variant.
     */
    MapMarker addMarker(FlightLatLng latLng, String title, boolean isActive, int markerType);

    MapPolyline addPolyline(FlightLatLng from, FlightLatLng to, float width, int color);

    void configureUi();

    void moveTo(FlightLatLng latLng);

    void moveToZoom(FlightLatLng latLng, float zoom);

    void setMapType(int type);

    void setMyLocationEnabled(boolean enable);

    void setOnCameraChangeListener(CameraChangeListener listener);

    void setOnMapClickListener(MapTapListener listener);

    void setOnMarkerClickListener(MarkerClickListener listener);

    void setPadding(int left, int bottom);

    /**
     * Converts a coordinate to screen pixels using the camera's current position.
     */
    Point toScreenLocation2(FlightLatLng latLng);
}
