/*
 * Turns a map tap into a deselect on the activity's main content: the small cab closes, then the
 * large one, then the map state resets. When mainContent is null the tap does nothing.
 */
package com.dalrevio.google.main;

import unnamed.MapControl;

/**
 * A tap on the map (not on a marker) deselects: the small cab closes and the map state resets.
 */
public final class MapTapDeselectListener implements MapControl.MapTapListener {
    final BaseActivity activity;

    public MapTapDeselectListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapClick() {
        if (activity.mainContent != null) {
            activity.mainContent.closeCabFragment(true, true);
            activity.mainContent.closeLargeCabFragment(false, true);
            activity.mainContent.resetMapState(true);
        }
    }
}
