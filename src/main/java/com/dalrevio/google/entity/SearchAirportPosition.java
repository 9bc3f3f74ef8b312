/*
 * Gson shape of an airport's coordinates plus an optional region holding the city name.
 */
package com.dalrevio.google.entity;

public class SearchAirportPosition {
    public double latitude;
    public double longitude;
    public SearchAirportPositionRegion region;

    public class SearchAirportPositionRegion {
        public String city;
    }
}
