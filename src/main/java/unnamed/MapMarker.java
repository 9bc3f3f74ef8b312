/*
 * Marker handle independent of any map engine: title, snippet, position, icon, anchor and faded
 * state, plus removal.
 */
package unnamed;

import android.graphics.Bitmap;

import com.dalrevio.google.entity.FlightLatLng;

public interface MapMarker {
    String getSnippet();

    String getTitle();

    boolean isFaded();

    void setAnchor(float x, float y);

    void setFaded(boolean faded);

    void setIcon(Bitmap icon);

    void setPosition(FlightLatLng position);

    void remove();

    FlightLatLng getPosition();
}
