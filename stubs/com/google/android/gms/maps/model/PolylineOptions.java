// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings for a new polyline: its points in order, width in pixels (10 by default), ARGB colour
 * (opaque black by default) and whether segments follow great circles.
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    float width = 10.0f;
    int color = 0xff000000;
    boolean geodesic;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
