/*
 * Gson shape of a search reply: the request fields and the lists of matching airports and flights.
 * The list getters never return null; they hand back either the parsed list itself or a new empty
 * list.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class SearchResponse {
    public SearchResultHolder result;

    public class SearchResultHolder {
        public SearchRequest request;
        public SearchResponseHolder response;

        public class SearchRequest {
            public String origin;
            public String destination;
            public String query;
        }

        public class SearchResponseHolder {
            public SearchAirport airport;
            public SearchFlight flight;
        }

        public class SearchAirport {
            public ArrayList<SearchAirportData> data;
        }

        public class SearchFlight {
            public ArrayList<SearchFlightData> data;
        }
    }

    /**
     * A route search is recognised by both origin and destination being present; query plays no
     * part.
     */
    public boolean isRouteSearch() {
        if(this.result != null && this.result.request != null && this.result.request.origin != null && this.result.request.destination != null) {
            return true;
        }

        return false;
    }

    public ArrayList<SearchAirportData> getAirports() {
        if(this.result != null && this.result.response != null && this.result.response.airport != null && this.result.response.airport.data != null) {
            return this.result.response.airport.data;
        }

        // This empty list is new on each call and detached from the response, so adding to it
        // changes nothing here. A parsed list, by contrast, is returned without copying.
        return new ArrayList<SearchAirportData>();
    }

    public ArrayList<SearchFlightData> getFlights() {
        if(this.result != null && this.result.response != null && this.result.response.flight != null && this.result.response.flight.data != null) {
            return this.result.response.flight.data;
        }

        return new ArrayList<SearchFlightData>();
    }
}
