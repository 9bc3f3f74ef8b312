/*
 * Checks each flight filter on its own and then inside a FilterGroup, using FlightData records
 * built by two local helpers. A filter's filter(flight) returns true when the flight is to be
 * removed and false when it is kept. getFilterUrl() gives the query fragment that the filter adds
 * to the feed request. The last test puts several filters into one group and checks that the group
 * joins their URL fragments and display strings in the order they were added.
 */
package com.dalrevio.google.service.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrevio.google.entity.FlightData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import unnamed.FlightFilter;

/** The filters a group holds: which flights each one removes, and what each adds to the feed request. */
@RunWith(RobolectricTestRunner.class)
public class FilterGroupTest {

    /**
     * Sets only the fields the filters read, and casts speed to short.
     */
    private static FlightData flight(String logo, String type, String reg, String from, String to, int altitude, int speed) {
        FlightData flight = new FlightData();
        flight.logo = logo;
        flight.aircraft = type;
        flight.registration = reg;
        flight.from = from;
        flight.to = to;
        flight.altitude = altitude;
        flight.speed = (short) speed;
        return flight;
    }

    /**
     * Only altitude and speed vary, which is all the range filters need.
     */
    private static FlightData at(int altitude, int speed) {
        return flight("BAW", "A320", "G-EUYA", "LHR", "CDG", altitude, speed);
    }

    @Test
    public void airlineKeepsAnyListedCodeAndSendsEightCharactersAsCallsign() {
        // Codes match regardless of case, so "klm" keeps a flight whose logo is KLM. A flight with
        // another code or a null logo is removed.
        AirlineFilter airlines = new AirlineFilter("BAW,klm");
        assertFalse(airlines.filter(flight("KLM", "A320", "", "", "", 0, 0)));
        assertTrue(airlines.filter(flight("DLH", "A320", "", "", "", 0, 0)));
        assertTrue(airlines.filter(flight(null, "A320", "", "", "", 0, 0)));
        // The list is sent unchanged, case included. The eight-character value on the next line is
        // sent as a callsign instead.
        assertEquals("&airline=BAW,klm", airlines.getFilterUrl());
        assertEquals("&callsign=BAW1234X", new AirlineFilter("BAW1234X").getFilterUrl());
    }

    @Test
    public void airportKeepsFlightsByDirection() {
        FlightData lhrToCdg = flight("BAW", "A320", "", "LHR", "CDG", 0, 0);
        // Inbound matches the destination and outbound matches the origin. Both matches either end
        // against any listed code, so the flight is kept because LHR is its origin.
        AirportFilter inbound = new AirportFilter("CDG", AirportFilter.FILTER_AIRPORT_INBOUND);
        AirportFilter outbound = new AirportFilter("CDG", AirportFilter.FILTER_AIRPORT_OUTBOUND);
        AirportFilter both = new AirportFilter("AMS,LHR", AirportFilter.FILTER_AIRPORT_BOTH);
        assertFalse(inbound.filter(lhrToCdg));
        assertTrue(outbound.filter(lhrToCdg));
        assertFalse(both.filter(lhrToCdg));
        assertEquals("&to=CDG", inbound.getFilterUrl());
        assertEquals("&from=CDG", outbound.getFilterUrl());
        assertEquals("&airport=AMS,LHR", both.getFilterUrl());
        // A direction outside the three constants removes every flight and adds nothing to the
        // request.
        AirportFilter unknown = new AirportFilter("LHR", 7);
        assertTrue(unknown.filter(lhrToCdg));
        assertEquals("", unknown.getFilterUrl());
    }

    @Test
    public void aircraftAndRegistrationKeepFlightsByBeginning() {
        // The first argument is only a display name. Codes match as prefixes of the aircraft type,
        // so B73 keeps B738, A32 keeps A320, and E190 is removed.
        AircraftFilter family = new AircraftFilter("Boeing 737 and Airbus A32x", "B73,A32");
        assertFalse(family.filter(flight("", "B738", "", "", "", 0, 0)));
        assertFalse(family.filter(flight("", "A320", "", "", "", 0, 0)));
        assertTrue(family.filter(flight("", "E190", "", "", "", 0, 0)));
        assertEquals("&type=B73,A32", family.getFilterUrl());
        // Registrations also match by prefix: N1 keeps N123AB.
        RegistrationFilter registrations = new RegistrationFilter("G-EU,N1");
        assertFalse(registrations.filter(flight("", "", "N123AB", "", "", 0, 0)));
        assertTrue(registrations.filter(flight("", "", "D-ABCD", "", "", 0, 0)));
        assertEquals("&reg=G-EU,N1", registrations.getFilterUrl());
    }

    @Test
    public void rangesKeepTheirBounds() {
        // Both bounds are inclusive: 200 and 400 are kept, while 199 and 401, one step outside
        // each end, are removed.
        SpeedFilter speed = new SpeedFilter(200, 400);
        assertFalse(speed.filter(at(0, 200)));
        assertFalse(speed.filter(at(0, 400)));
        assertTrue(speed.filter(at(0, 401)));
        assertTrue(speed.filter(at(0, 199)));
        AltitudeFilter altitude = new AltitudeFilter(5000, 35000);
        assertFalse(altitude.filter(at(35000, 0)));
        assertTrue(altitude.filter(at(35001, 0)));
        assertTrue(altitude.filter(at(4999, 0)));

        FilterGroup group = new FilterGroup();
        ArrayList<FlightFilter> filters = new ArrayList<FlightFilter>();
        filters.add(speed);
        filters.add(altitude);
        filters.add(new AirlineFilter("BAW"));
        group.setFilters(filters);
        // The URL joins the fragments in the order the filters were added. The display string puts
        // one filter per line, with ranges as min-max and the airline as its code.
        assertEquals("&speed=200,400&altitude=5000,35000&airline=BAW", group.getFiltersUrl());
        assertEquals("200-400\n5000-35000\nBAW", group.getFiltersString());
    }
}
