package com.dalrevio.google.fragments.filters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.service.filters.AirportFilter;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the known airports with an IATA code as "name (IATA)"; typing narrows the list to rows
 * containing the text. A tap sets the airport filter of the create screen for flights in and out
 * (the screen's inbound/outbound/both buttons change it) and closes the picker.
 */
public class FilterAirportPicker extends Fragment {

    private final ArrayList<AirportData> shown = new ArrayList<AirportData>();
    private ArrayAdapter<String> adapter;

    public static FilterAirportPicker newInstance() {
        return new FilterAirportPicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_picker, container, false);

        ((TextView) view.findViewById(R.id.txtPickerTitle)).setText(R.string.filter_pick_airport);

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.filter_picker_item);
        ListView listView = (ListView) view.findViewById(R.id.listPicker);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AirportData airport = shown.get(position);
                FilterHostFragment host = (FilterHostFragment) getParentFragment();
                host.closePicker().setAirportFilter(airport.getIata(), airport.name, AirportFilter.FILTER_AIRPORT_BOTH);
            }
        });

        EditText searchEdit = (EditText) view.findViewById(R.id.editPickerSearch);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showMatching(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showMatching("");
        return view;
    }

    private void showMatching(String text) {
        String query = text.trim().toLowerCase(Locale.US);
        shown.clear();
        adapter.clear();
        for (AirportData airport : BaseActivity.getFlightService().airports) {
            if (airport.getIata().isEmpty()) {
                continue;
            }
            String row = airport.name + " (" + airport.getIata() + ")";
            if (row.toLowerCase(Locale.US).contains(query) || airport.getCity().toLowerCase(Locale.US).contains(query)) {
                shown.add(airport);
                adapter.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
