/*
 * Keeps the Maps TileOverlay created by GoogleFlightMap.addTileOverlay so the dimming can later be
 * removed through MapDimmer.
 */
package unnamed;

import com.google.android.gms.maps.model.TileOverlay;

public final class GoogleTileOverlay implements MapDimmer {
    private TileOverlay tileOverlay;

    public GoogleTileOverlay(TileOverlay googleTileOverlay) {
        tileOverlay = googleTileOverlay;
    }

    public void remove() {
        tileOverlay.remove();
    }
}
