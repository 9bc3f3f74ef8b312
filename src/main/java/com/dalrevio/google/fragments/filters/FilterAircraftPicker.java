/*
 * Supplies FilterPicker with the aircraft families that DataLoader loads when the fragment is
 * created. Each row shows the family's name followed by its filter string, with a space added
 * after every comma. A pick passes the chosen family to setAircraftFilter.
 */
package com.dalrevio.google.fragments.filters;

import android.os.Bundle;

import com.dalrevio.google.entity.AircraftFamilyData;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataLoader;

/**
 * Lists the aircraft families and single models as "name (codes)". A tap sets the aircraft
 * filter of the create screen.
 */
public class FilterAircraftPicker extends FilterPicker<AircraftFamilyData> {

    /**
     * Loaded in onCreate, which runs before onCreateView asks items() for rows, so the list exists
     * before the first row is built.
     */
    private ArrayList<AircraftFamilyData> families;

    public static FilterAircraftPicker newInstance() {
        return new FilterAircraftPicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        families = DataLoader.loadAircraftFamilies(getActivity().getApplicationContext());
    }

    @Override
    int titleId() {
        return R.string.filter_pick_aircraft;
    }

    @Override
    List<AircraftFamilyData> items() {
        return families;
    }

    @Override
    String row(AircraftFamilyData family) {
        // A family named Foo with the filter string "A1,A2" becomes "Foo (A1, A2)". Its row is
        // never null, so every family is offered.
        return family.getName() + " (" + family.getFilterString().replace(",", ", ") + ")";
    }

    @Override
    void picked(FilterCreateFragment create, AircraftFamilyData model) {
        create.setAircraftFilter(model);
    }
}
