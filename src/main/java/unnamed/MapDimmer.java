/*
 * Handle whose sole operation removes the dimming layer from the map.
 */
package unnamed;

/**
 * The dimming layer that MapControl.addTileOverlay lays over the map; remove() takes it off
 * again.
 */
public interface MapDimmer {
    void remove();
}
