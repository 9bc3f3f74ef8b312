/*
 * Supplies FilterPicker with the feed's airline list, which it reaches through BaseActivity's
 * static feed. Each row shows the airline's name and ICAO code, and a pick hands both the code and
 * the name to setAirlineFilter.
 */
package com.dalrevio.google.fragments.filters;

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.List;

/**
 * Lists the known airlines as "name (ICAO)". A tap sets the airline filter of the create screen.
 */
public class FilterAirlinePicker extends FilterPicker<AirlineData> {

    public static FilterAirlinePicker newInstance() {
        return new FilterAirlinePicker();
    }

    @Override
    int titleId() {
        return R.string.filter_pick_airline;
    }

    @Override
    List<AirlineData> items() {
        // No copy is made: every search pass reads the list held by whichever feed the latest main
        // screen built.
        return BaseActivity.getFlightService().airlines;
    }

    @Override
    String row(AirlineData airline) {
        return airline.name + " (" + airline.icao + ")";
    }

    @Override
    void picked(FilterCreateFragment create, AirlineData airline) {
        create.setAirlineFilter(airline.icao, airline.name);
    }
}
