// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.Tile.
package com.google.android.gms.maps.model;

/**
 * One tile image: its pixel size and its encoded (PNG/JPEG) bytes.
 */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
