/*
 * A rectangle given by its southwest and northeast corners. It tests whether a point lies inside
 * and formats the corners as a comma-separated north, south, west, east string.
 */
package com.dalrevio.google.entity;

import java.util.Locale;

public class FlightLatLngBounds {
    public FlightLatLng southwest;
    public FlightLatLng northeast;

    public FlightLatLngBounds(FlightLatLng southwest, FlightLatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * True when any of the four coordinates is non-zero; a box with every corner at 0.0 counts as
     * not set.
     */
    public boolean isSet() {
        if(this.southwest.latitude != 0.0 || this.southwest.longitude != 0.0 || this.northeast.latitude != 0.0 || this.northeast.longitude != 0.0) {
            return true;
        }

        return false;
    }

    public boolean contains(FlightLatLng point) {
        double lat = point.latitude;
        double lng = point.longitude;
        if(lat <= this.northeast.latitude && lat >= this.southwest.latitude) {
            // A southwest longitude greater than the northeast one means the box crosses the ±180
            // meridian, so a point matches east of the west edge or west of the east edge. With sw
            // 170 and ne -170, longitudes 175 and -175 match and 0 does not.
            if(this.southwest.longitude > this.northeast.longitude) {
                return lng >= this.southwest.longitude || lng >= -180.0D && lng <= this.northeast.longitude;
            } else {
                return lng >= this.southwest.longitude && lng <= this.northeast.longitude;
            }
        } else {
            return false;
        }
    }

    public String printBoundingBox() {
        String latLon = "SW: " + String.valueOf(southwest.latitude) + "," + String.valueOf(southwest.longitude);
        latLon += " NE: " + String.valueOf(northeast.latitude) + "," + String.valueOf(northeast.longitude);
        return latLon;
    }

    @Override
    public String toString() {
        // Rounds outward to whole degrees in north, south, west, east order: NE (51.2, 1.3) and SW
        // (49.8, -2.4) give "52.0,49.0,-3.0,2.0".
        String latLon = String.valueOf(Math.ceil(northeast.latitude)) + "," + String.valueOf(Math.floor(southwest.latitude)) + ",";
        latLon += String.valueOf(Math.floor(southwest.longitude)) + "," + String.valueOf(Math.ceil(northeast.longitude));

        return latLon;
    }

    public String getBoundingBox(float zoom) {
        String latLon;
        // From zoom 6.5 up the output matches toString. Below that, each value keeps one decimal
        // and uses Locale.US so the separator is a dot, e.g. "51.2,49.8,-2.4,1.3".
        if(zoom >= 6.5) {
            latLon = String.valueOf(Math.ceil(northeast.latitude)) + "," + String.valueOf(Math.floor(southwest.latitude)) + ",";
            latLon += String.valueOf(Math.floor(southwest.longitude)) + "," + String.valueOf(Math.ceil(northeast.longitude));
        } else {
            latLon = String.format(Locale.US, "%.1f", northeast.latitude) + "," + String.format(Locale.US, "%.1f", southwest.latitude) + ",";
            latLon += String.format(Locale.US, "%.1f", southwest.longitude) + "," + String.format(Locale.US, "%.1f", northeast.longitude);
        }

        return latLon;
    }
}
