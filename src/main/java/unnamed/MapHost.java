/*
 * Single-method contract for setting up the map fragment.
 */
package unnamed;

/**
 * Activity that creates (or finds) the map fragment inside "MainContent" and asks it for its map.
 */
public interface MapHost {
    void initMapFragment();
}
