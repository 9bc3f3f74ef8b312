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

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the known airlines as "name (ICAO)"; typing narrows the list to rows containing the text.
 * A tap sets the airline filter of the create screen and closes the picker.
 */
public class FilterAirlinePicker extends Fragment {

    private final ArrayList<AirlineData> shown = new ArrayList<AirlineData>();
    private ArrayAdapter<String> adapter;

    public static FilterAirlinePicker newInstance() {
        return new FilterAirlinePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_picker, container, false);

        ((TextView) view.findViewById(R.id.txtPickerTitle)).setText(R.string.filter_pick_airline);

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.filter_picker_item);
        ListView listView = (ListView) view.findViewById(R.id.listPicker);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AirlineData airline = shown.get(position);
                FilterHostFragment host = (FilterHostFragment) getParentFragment();
                host.closePicker().setAirlineFilter(airline.icao, airline.name);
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
        for (AirlineData airline : BaseActivity.getFlightService().airlines) {
            String row = airline.name + " (" + airline.icao + ")";
            if (row.toLowerCase(Locale.US).contains(query)) {
                shown.add(airline);
                adapter.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
