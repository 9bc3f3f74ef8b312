/*
 * Groups a trail's point list, which starts empty so points can be added at once, with from and to
 * positions that stay null until set.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class WearTrailData {
    public ArrayList<WearTrailPoint> tracePointsList;

    public FlightLatLng from_pos;
    public FlightLatLng to_pos;

    public WearTrailData() {
        tracePointsList = new ArrayList<>();
    }
}
