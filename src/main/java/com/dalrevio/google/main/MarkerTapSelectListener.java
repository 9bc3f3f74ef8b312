/*
 * Routes a marker tap to the activity by the marker's snippet, passing the marker title on as the
 * flight id or airport code, and reports whether the tap was handled.
 */
package com.dalrevio.google.main;

import unnamed.MapControl;
import unnamed.MapMarker;

/**
 * Marker taps: a flight marker (snippet "FLT", title = flight id) selects that flight; an airport
 * marker (snippet "APT", title = IATA code) opens the airport.
 */
public final class MarkerTapSelectListener implements MapControl.MarkerClickListener {
    final BaseActivity activity;

    public MarkerTapSelectListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMarkerClick(MapMarker marker) {
        String snippet = marker.getSnippet();
        // Comparing from the constant means a null snippet gives false instead of throwing.
        if ("FLT".equals(snippet)) {
            activity.onFlightMarkerClicked(marker.getTitle());
            return true;
        } else if ("APT".equals(snippet)) {
            activity.selectAirport(marker.getTitle(), 0);
            return true;
        }
        // Any other snippet, null included, is reported as not handled.
        return false;
    }
}
