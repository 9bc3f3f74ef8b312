// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on a map. Every change asks the map to draw again; remove() takes it off the map.
 * The getters beyond the real API's (icon, anchor) are there for the map's view, which draws
 * and hit-tests the marker.
 */
public final class Marker {
    private final Collection<Marker> owner;
    private final Runnable redraw;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private float anchorU;
    private float anchorV;
    private final boolean flat;
    private final float rotation;
    private float alpha = 1.0f;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addMarker: owner is the map's marker list and redraw redraws the map.
     */
    public Marker(MarkerOptions options, Collection<Marker> owner, Runnable redraw) {
        if (options.position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.owner = owner;
        this.redraw = redraw;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        flat = options.flat;
        rotation = options.rotation;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
        redraw.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        redraw.run();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        redraw.run();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void remove() {
        if (owner.remove(this)) {
            redraw.run();
        }
    }
}
