/*
 * Wraps the deeply nested airport board payload (result → response → airport → pluginData) and
 * exposes its parts through flat getters. Arrival and departure lists, their page counts, airport
 * details, weather and the flight diary each sit at the end of that chain. Each getter walks the
 * chain and substitutes a fallback when a link is missing, so callers never dereference the
 * holders themselves. The fallbacks differ by getter: lists become new empty lists, page counts
 * become 0, details and diary become new empty objects, and weather becomes null.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class AirportBoardResponse {
    /**
     * Root of the holder chain; every getter starts here, and a null value makes every getter
     * return its fallback.
     */
    public AirportBoardResultHolder result;

    public ArrayList<AirportBoardFlightData> getArrivals() {
        ArrayList<AirportBoardFlightData> arrivals;
        // Any exception while following the chain, such as a NullPointerException from a missing
        // link, is caught and turned into a new empty list.
        try {
            arrivals = result.response.airport.pluginData.schedule.arrivals.data;
        } catch (Exception e) {
            arrivals = new ArrayList<AirportBoardFlightData>();
        }

        return arrivals;
    }

    /**
     * Checks every link down to the page holder before reading total, so a response without a page
     * object reports 0 pages instead of throwing.
     */
    public int getArrivalsPageNum() {
        return (this.result != null && this.result.response != null && this.result.response.airport != null
                && this.result.response.airport.pluginData != null && this.result.response.airport.pluginData.schedule != null
                && this.result.response.airport.pluginData.schedule.arrivals != null && this.result.response.airport.pluginData.schedule.arrivals.page != null) ?
                this.result.response.airport.pluginData.schedule.arrivals.page.total : 0;
    }

    public ArrayList<AirportBoardFlightData> getDepartures() {
        ArrayList<AirportBoardFlightData> departures;
        try {
            departures = result.response.airport.pluginData.schedule.departures.data;
        } catch (Exception e) {
            departures = new ArrayList<AirportBoardFlightData>();
        }

        return departures;
    }

    public int getDeparturesPageNum() {
        return (this.result != null && this.result.response != null && this.result.response.airport != null
                && this.result.response.airport.pluginData != null && this.result.response.airport.pluginData.schedule != null
                && this.result.response.airport.pluginData.schedule.departures != null && this.result.response.airport.pluginData.schedule.departures.page != null) ?
                this.result.response.airport.pluginData.schedule.departures.page.total : 0;
    }

    /**
     * Falls back to a freshly built, field-less details object, so callers get a non-null value
     * but must still expect its fields to be unset.
     */
    public AirportBoardAirportDetails getAirportDetails() {
        return (this.result != null && this.result.response != null && this.result.response.airport != null
                && this.result.response.airport.pluginData != null && this.result.response.airport.pluginData.details != null) ?
                this.result.response.airport.pluginData.details : new AirportBoardAirportDetails();
    }

    /**
     * This getter alone returns null when the data is missing, so callers must test the result
     * before using it.
     */
    public AirportBoardWeather getWeather() {
        return (this.result != null && this.result.response != null && this.result.response.airport != null
                && this.result.response.airport.pluginData != null && this.result.response.airport.pluginData.weather != null) ?
                this.result.response.airport.pluginData.weather : null;
    }

    /**
     * A new empty diary is returned when missing; its own getters then yield "", 0 and empty
     * lists.
     */
    public AirportBoardFlightDiary getFlightDiary() {
        return (this.result != null && this.result.response != null && this.result.response.airport != null
                && this.result.response.airport.pluginData != null && this.result.response.airport.pluginData.flightdiary != null) ?
                this.result.response.airport.pluginData.flightdiary : new AirportBoardFlightDiary();
    }

    /**
     * Non-static inner classes mirror the payload's nesting one level per object; the getters
     * above are the only code here that reads them.
     */
    public class AirportBoardResultHolder {
        public AirportBoardResponseHolder response;

        public class AirportBoardResponseHolder {
            public AirportBoardAirportHolder airport;

            public class AirportBoardAirportHolder {
                public AirportBoardPluginDataHolder pluginData;

                public class AirportBoardPluginDataHolder {
                    public AirportBoardScheduleHolder schedule;
                    public AirportBoardAirportDetails details;
                    public AirportBoardWeather weather;
                    public AirportBoardFlightDiary flightdiary;

                    public class AirportBoardScheduleHolder {
                        public AirportBoardFlightsHolder arrivals, departures;

                        /**
                         * The same holder type is used for both arrivals and departures: data
                         * carries the flights and page.total the page count.
                         */
                        public class AirportBoardFlightsHolder {
                            public ArrayList<AirportBoardFlightData> data;
                            public AirportBoardFlightsPage page;

                            public class AirportBoardFlightsPage {
                                public int total;
                            }
                        }
                    }
                }
            }
        }
    }
}
