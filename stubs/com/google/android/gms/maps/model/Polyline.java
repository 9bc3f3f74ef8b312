// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A polyline on a map. The getters beyond the real API's are there for the map's view.
 */
public final class Polyline {
    private final Collection<Polyline> owner;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    /**
     * Made by GoogleMap.addPolyline: owner is the map's polyline list and redraw redraws the map.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
    }

    /**
     * A copy of the points; changing it does not change the line.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        if (owner.remove(this)) {
            redraw.run();
        }
    }
}
