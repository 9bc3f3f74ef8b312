// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.TileOverlay.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A layer of tiles over the map, asked from its provider as the map draws them. Decoded tiles
 * are kept, so each tile is asked for once. getTileBitmap is there for the map's view.
 */
public final class TileOverlay {
    private final Collection<TileOverlay> owner;
    private final Runnable redraw;
    private final TileProvider tileProvider;
    private final boolean fadeIn;
    private final Map<String, Bitmap> tiles = new HashMap<String, Bitmap>();

    /**
     * Made by GoogleMap.addTileOverlay: owner is the map's overlay list and redraw redraws the map.
     */
    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> owner, Runnable redraw) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("a tile overlay needs a tile provider");
        }
        this.owner = owner;
        this.redraw = redraw;
        tileProvider = options.tileProvider;
        fadeIn = options.fadeIn;
    }

    /**
     * The decoded tile, or null when the provider has none for this place.
     */
    public Bitmap getTileBitmap(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (tiles.containsKey(key)) {
            return tiles.get(key);
        }
        Tile tile = tileProvider.getTile(x, y, zoom);
        Bitmap bitmap = null;
        if (tile != null && tile.data != null) {
            bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        }
        // A null tile is cached here and never asked for again, unlike the library, which retries
        // a null tile later and treats only NO_TILE as having no tile.
        tiles.put(key, bitmap);
        return bitmap;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void remove() {
        if (owner.remove(this)) {
            tiles.clear();
            redraw.run();
        }
    }
}
