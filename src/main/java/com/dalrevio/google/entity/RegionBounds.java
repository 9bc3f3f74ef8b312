/*
 * Stores four coordinates as floats in constructor order. getRegionBounds returns the internal
 * array itself, so writes through it change this object.
 */
package com.dalrevio.google.entity;

public class RegionBounds {
    float[] regionBounds = new float[4];

    public RegionBounds(double lat1, double lon1, double lat2, double lon2) {
        regionBounds[0] = (float) lat1;
        regionBounds[1] = (float) lon1;
        regionBounds[2] = (float) lat2;
        regionBounds[3] = (float) lon2;
    }

    public float[] getRegionBounds() {
        return regionBounds;
    }
}
