/*
 * One airport entry from a search response, filled by Gson. The getters return an empty string, or
 * null for the position, instead of failing when nested parts are missing.
 */
package com.dalrevio.google.entity;

public class SearchAirportData {
    public String name;
    public SearchAirportCode code;
    public SearchAirportPosition position;
    /**
     * Starts at 0 and changes only through setLocalDistance; nothing here computes it.
     */
    public int localDistance = 0;

    public class SearchAirportCode {
        public String iata;
        public String icao;
    }

    public String getName() {
        if(name != null) {
            // Shortens the display name, e.g. "Example International" becomes "Example Int'l".
            return name.replace("International", "Int'l");
        }

        return "";
    }

    public String getIata() {
        if(code != null && code.iata != null) {
            return code.iata;
        }

        return "";
    }

    public String getIcao() {
        if(code != null && code.icao != null) {
            return code.icao;
        }

        return "";
    }

    public FlightLatLng getPos() {
        if(position != null) {
            // A new FlightLatLng is made on each call; null means the entry had no position.
            return new FlightLatLng(position.latitude, position.longitude);
        }

        return null;
    }

    public String getCity() {
        if(position != null && position.region != null && position.region.city != null) {
            return position.region.city;
        }

        return "";
    }

    public int getLocalDistance() {
        return localDistance;
    }

    public void setLocalDistance(int localDistance) {
        this.localDistance = localDistance;
    }
}
