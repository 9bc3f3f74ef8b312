/*
 * Contract for an activity that builds the main-content fragment and delivers that fragment's map
 * to a MapReadyCallback once it is ready.
 */
package unnamed;

import com.dalrevio.google.fragments.MainContentFragment;

/**
 * Activity that hosts the "MainContent" map screen: it builds that fragment and hands its map to
 * whoever asks.
 */
public interface MainContentHost {
    MainContentFragment createMainContentFragment();

    /**
     * The callback runs once, when the map fragment reports its map.
     */
    void requestMap(MapReadyCallback callback);
}
