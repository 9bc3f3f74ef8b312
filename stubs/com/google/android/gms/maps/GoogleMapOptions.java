// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.GoogleMapOptions.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Start settings for a map made by MapFragment, SupportMapFragment or MapView. Settings left
 * unset keep the map's defaults.
 */
public final class GoogleMapOptions {
    /**
     * Unlike the real class, which has public getters such as getLiteMode and getMapType, this
     * stub exposes its settings only as package-private fields.
     */
    Boolean liteMode;
    int mapType = -1;
    CameraPosition camera;
    Boolean mapToolbarEnabled;
    Boolean compassEnabled;
    Boolean zoomControlsEnabled;
    Boolean scrollGesturesEnabled;
    Boolean zoomGesturesEnabled;
    Boolean tiltGesturesEnabled;
    Boolean rotateGesturesEnabled;

    public GoogleMapOptions() {
    }

    /**
     * A lite-mode map shows a fixed view: it is not dragged.
     */
    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }
}
