/*
 * Gson shape of a searched flight's origin and destination airports, each with an IATA code, a
 * city under position.region, and a timezone. SearchFlightData reads all of these through
 * null-checked getters.
 */
package com.dalrevio.google.entity;

public class SearchFlightAirport {
    public SearchFlightAirportItem origin;
    public SearchFlightAirportItem destination;

    public class SearchFlightAirportItem {
        public SearchFlightAirportItemCode code;
        public SearchFlightAirportPosition position;
        public SearchFlightAirportTimezone timezone;

        public class SearchFlightAirportTimezone {
            /**
             * A primitive, so a missing offset reads as 0.
             */
            public int  offset;
            public String abbr;
        }

        public class SearchFlightAirportPosition {
            public SearchFlightAirportRegion region;

            public class SearchFlightAirportRegion {
                public String city;
            }
        }

        public class SearchFlightAirportItemCode {
            public String iata;
        }
    }

}
