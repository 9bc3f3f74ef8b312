/*
 * Gson shape of a searched flight's aircraft: registration and model code.
 */
package com.dalrevio.google.entity;

public class SearchFlightAircraft {
    public SearchFlightAircraftType model;
    public String registration;

    public class SearchFlightAircraftType {
        public String code;
    }
}
