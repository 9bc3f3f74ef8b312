/*
 * Gson shape of one flight search result, with nested identification, status, aircraft, times,
 * airline and airports. The getters flatten that tree: each walks the nested references and
 * returns the leaf value, or a default when a link is null. The default is "" for most strings and
 * 0 or false for the rest.
 */
package com.dalrevio.google.entity;

import com.google.gson.annotations.SerializedName;

public class SearchFlightData {
    public SearchFlightIdentification identification;
    public SearchFlightStatus status;
    public SearchFlightAircraft aircraft;
    public SearchFlightTime time;
    public SearchFlightAirline airline;
    public SearchFlightAirport airport;

    public class SearchFlightIdentification {
        public SearchFlightIdentificationNumber number;
        public String callsign;
        public String id;

        public class SearchFlightIdentificationNumber {
            /**
             * "default" is a Java keyword, so the JSON key is mapped onto flightNumber through
             * SerializedName.
             */
            @SerializedName("default")
            public String flightNumber;
        }
    }

    public class SearchFlightStatus {
        /**
         * Primitives, so a missing value reads as false, the same value isLive and isAmbiguous
         * return when status itself is null.
         */
        public boolean live;
        public boolean ambiguous;
        public SearchFlightStatusGeneric generic;
    }

    public class SearchFlightAirline {
        public SearchFlightAirlineCode code;

        public class SearchFlightAirlineCode {
            public String icao;
        }
    }

    public class SearchFlightTime {
        public SearchFlightTimeTimestamps scheduled;
        public SearchFlightTimeTimestamps real;

        public class SearchFlightTimeTimestamps {
            /**
             * Primitive ints, so a missing departure or arrival reads as 0. A 0 from the time
             * getters means either no time object or no value.
             */
            public int departure;
            public int arrival;
        }
    }

    public class SearchFlightStatusGeneric {
        public SearchFlightStatusGenericStatus status;
        public SearchFlightStatusGenericEventTime eventTime;
    }

    public class SearchFlightStatusGenericEventTime {
        public int utc;
        public int local;
    }

    public class SearchFlightStatusGenericStatus {
        public String text;
        public String type;
        public String diverted;
    }

    public String getFlightId() {
        if(identification != null && identification.id != null) {
            return identification.id;
        }

        return "";
    }

    public String getCallSign() {
        if(identification != null && identification.callsign != null) {
            return identification.callsign;
        }

        return "";
    }

    /**
     * Needs identification, number and the "default" value all present; any null along the way
     * gives "".
     */
    public String getFlightNumber() {
        if(identification != null && identification.number != null && identification.number.flightNumber != null) {
            return identification.number.flightNumber;
        }

        return "";
    }

    /**
     * The origin getters differ only in their path, code.iata for the IATA code and
     * position.region.city for the city, and each null link gives "".
     */
    public String getFromIata() {
        if(airport != null && airport.origin != null && airport.origin.code != null && airport.origin.code.iata != null) {
            return airport.origin.code.iata;
        }

        return "";
    }

    public String getFromCity() {
        if(airport != null && airport.origin != null && airport.origin.position != null && airport.origin.position.region != null && airport.origin.position.region.city != null) {
            return airport.origin.position.region.city;
        }

        return "";
    }

    /**
     * Mirrors getFromIata, reading the destination airport instead.
     */
    public String getToIata() {
        if(airport != null && airport.destination != null && airport.destination.code != null && airport.destination.code.iata != null) {
            return airport.destination.code.iata;
        }

        return "";
    }

    public String getToCity() {
        if(airport != null && airport.destination != null && airport.destination.position != null && airport.destination.position.region != null && airport.destination.position.region.city != null) {
            return airport.destination.position.region.city;
        }

        return "";
    }

    public String getAircraftType() {
        if(aircraft != null && aircraft.model != null && aircraft.model.code != null) {
            return aircraft.model.code;
        }

        return "";
    }

    public String getAircraftRegistration() {
        if(aircraft != null && aircraft.registration != null) {
            return aircraft.registration;
        }

        return "";
    }

    public boolean isLive() {
        if(status != null) {
            return status.live;
        }

        return false;
    }

    public boolean isAmbiguous() {
        if(status != null) {
            return status.ambiguous;
        }

        return false;
    }

    /**
     * The three generic-status getters share the path status.generic.status. Each returns "" if
     * any part of it, or the chosen text, type or diverted value, is missing.
     */
    public String getGenericStatus() {
        if(status != null && status.generic != null && status.generic.status != null && status.generic.status.text != null) {
            return status.generic.status.text;
        }

        return "";
    }

    public String getGenericType() {
        if(status != null && status.generic != null && status.generic.status != null && status.generic.status.type != null) {
            return status.generic.status.type;
        }

        return "";
    }

    public String getDiverted() {
        if(status != null && status.generic != null && status.generic.status != null && status.generic.status.diverted != null) {
            return status.generic.status.diverted;
        }

        return "";
    }

    /**
     * The UTC and airport-local event times come from the same eventTime object, so without it
     * both return 0.
     */
    public int getEventTimeUTC() {
        if(status != null && status.generic != null && status.generic.eventTime != null) {
            return status.generic.eventTime.utc;
        }

        return 0;
    }

    public int getEventTimeAirport() {
        if(status != null && status.generic != null && status.generic.eventTime != null) {
            return status.generic.eventTime.local;
        }

        return 0;
    }

    public String getAirlineIcaoCode() {
        if(airline != null && airline.code != null && airline.code.icao != null) {
            return airline.code.icao;
        }

        return "";
    }

    /**
     * Scheduled and real times are separate objects. A missing scheduled object zeroes both
     * scheduled getters, and a missing real object zeroes only getDepartureTimestampReal.
     */
    public int getArrivalTimestampScheduled() {
        if(time != null && time.scheduled != null) {
            return time.scheduled.arrival;
        }

        return 0;
    }

    public int getDepartureTimestampReal() {
        if(time != null && time.real != null) {
            return time.real.departure;
        }

        return 0;
    }

    public int getDepartureTimestampScheduled() {
        if(time != null && time.scheduled != null) {
            return time.scheduled.departure;
        }

        return 0;
    }

    public int getDepartureAirportTimezoneOffset() {
        if(airport != null && airport.origin != null && airport.origin.timezone != null) {
            return airport.origin.timezone.offset;
        }

        return 0;
    }

    /**
     * Checks only down to timezone, not abbr itself. It returns null when the timezone object
     * exists without an abbr, and "" only when a link above it is missing.
     */
    public String getDepartureAirportTimezoneAbbr() {
        if(airport != null && airport.origin != null && airport.origin.timezone != null) {
            return airport.origin.timezone.abbr;
        }

        return "";
    }

    /**
     * Reads as 0 both when the destination timezone is missing and when the offset really is 0.
     */
    public int getArrivalAirportTimezoneOffset() {
        if(airport != null && airport.destination != null && airport.destination.timezone != null) {
            return airport.destination.timezone.offset;
        }

        return 0;
    }

    /**
     * Like the departure version, it returns null when the timezone exists but abbr does not.
     */
    public String getArrivalAirportTimezoneAbbr() {
        if(airport != null && airport.destination != null && airport.destination.timezone != null) {
            return airport.destination.timezone.abbr;
        }

        return "";
    }
}
