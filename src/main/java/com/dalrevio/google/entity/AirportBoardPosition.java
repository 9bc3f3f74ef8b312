/*
 * Plain holder for a coordinate pair plus nested country (code and name) and region (city)
 * objects; the nested objects are null when absent.
 */
package com.dalrevio.google.entity;

public class AirportBoardPosition {
    public double latitude;
    public double longitude;
    public AirportBoardAirportDetailsPositionCountry country;
    public AirportBoardAirportDetailsPositionRegion region;

    public class AirportBoardAirportDetailsPositionCountry {
        public String code, name;
    }

    public class AirportBoardAirportDetailsPositionRegion {
        public String city;
    }
}
