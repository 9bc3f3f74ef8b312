// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.VisibleRegion.
package com.google.android.gms.maps.model;

/**
 * The corners of the part of the map that is visible (inside the map's padding). "Near" is the
 * bottom edge of the view, "far" the top edge.
 */
public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
    }
}
