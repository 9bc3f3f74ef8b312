/*
 * Single-method callback that is handed the MapControl once the map is ready.
 */
package unnamed;

/**
 * Receives the map once the host has it ready.
 */
public interface MapReadyCallback {
    void onMapReady(MapControl map);
}
