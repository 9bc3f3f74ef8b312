/*
 * Adapts a Maps Marker to MapMarker, converting positions to and from FlightLatLng and icons from
 * Bitmap to BitmapDescriptor.
 */
package unnamed;

import android.graphics.Bitmap;

import com.dalrevio.google.entity.FlightLatLng;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class GoogleMarker implements MapMarker {
    private float anchorX;
    private float anchorY;
    private Marker marker;

    public GoogleMarker(Marker googleMarker) {
        marker = googleMarker;
    }

    public String getTitle() {
        return marker.getTitle();
    }

    public String getSnippet() {
        return marker.getSnippet();
    }

    public FlightLatLng getPosition() {
        LatLng position = marker.getPosition();
        return new FlightLatLng(position.latitude, position.longitude);
    }

    public void setIcon(Bitmap icon) {
        // A new BitmapDescriptor is created on each call, so repeated updates with the same bitmap
        // are converted again each time.
        BitmapDescriptor bitmapIcon = BitmapDescriptorFactory.fromBitmap(icon);
        marker.setIcon(bitmapIcon);
    }

    public void setPosition(FlightLatLng position) {
        marker.setPosition(new LatLng(position.latitude, position.longitude));
    }

    public void remove() {
        marker.remove();
    }

    public void setFaded(boolean value) {
        if (value) {
            // A faded marker gets alpha 0.3. isFaded treats any alpha below 1.0 as faded, so an
            // alpha such as 0.8 set elsewhere also reads as faded.
            marker.setAlpha(0.3f);
        } else {
            marker.setAlpha(1.0f);
        }
    }

    public boolean isFaded() {
        return marker.getAlpha() < 1.0f;
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        // The marker anchor is a fraction of the icon's size, 0 to 1 on each axis. For example,
        // 0.5, 0.5 centers the icon on the position.
        marker.setAnchor(x, y);
    }
}
