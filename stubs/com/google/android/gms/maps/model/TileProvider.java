// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.TileProvider.
package com.google.android.gms.maps.model;

/**
 * Gives the tile at column x, row y of zoom level zoom (2^zoom tiles a side, row 0 at the north).
 */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
