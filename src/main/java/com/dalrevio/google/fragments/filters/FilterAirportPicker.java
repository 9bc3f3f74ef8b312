/*
 * Supplies FilterPicker with the feed's airports, offering only those with an IATA code. The
 * search also matches on the airport's city. A pick sets the airport filter by IATA code and name,
 * starting in the mode that covers both directions.
 */
package com.dalrevio.google.fragments.filters;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.service.filters.AirportFilter;
import com.obdaren.R;

import java.util.List;
import java.util.Locale;

/**
 * Lists the known airports with an IATA code as "name (IATA)"; the city matches too. A tap sets
 * the airport filter of the create screen for flights in and out (the screen's
 * inbound/outbound/both buttons change it).
 */
public class FilterAirportPicker extends FilterPicker<AirportData> {

    public static FilterAirportPicker newInstance() {
        return new FilterAirportPicker();
    }

    @Override
    int titleId() {
        return R.string.filter_pick_airport;
    }

    @Override
    List<AirportData> items() {
        return BaseActivity.getFlightService().airports;
    }

    @Override
    String row(AirportData airport) {
        // An airport with an empty IATA code gets a null row, and FilterPicker leaves null rows
        // out, because the filter is set by that code.
        return airport.getIata().isEmpty() ? null : airport.name + " (" + airport.getIata() + ")";
    }

    @Override
    boolean matches(AirportData airport, String row, String query) {
        // The query arrives already trimmed and lower-cased. The city is lower-cased the same way,
        // so the query "spring" finds a city written "Springfield" even when the row text does not
        // contain it.
        return super.matches(airport, row, query) || airport.getCity().toLowerCase(Locale.US).contains(query);
    }

    @Override
    void picked(FilterCreateFragment create, AirportData airport) {
        // Every pick starts as FILTER_AIRPORT_BOTH; choosing only inbound or only outbound is left
        // to the create screen.
        create.setAirportFilter(airport.getIata(), airport.name, AirportFilter.FILTER_AIRPORT_BOTH);
    }
}
