/*
 * Groups a trail's start and end positions with its point list, which starts empty.
 */
package com.dalrevio.flightradar24wear.entity;

import java.util.ArrayList;

public class WearTrailData {
    public FlightLatLng from_pos;
    public FlightLatLng to_pos;
    public ArrayList<WearTrailPoint> tracePointsList = new ArrayList<>();
}
