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

import com.dalrevio.google.entity.AircraftFamilyData;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.DataLoader;

/**
 * Lists the aircraft families and single models as "name (codes)"; typing narrows
 * the list to rows containing the text. A tap sets the aircraft filter of the create screen and
 * closes the picker.
 */
public class FilterAircraftPicker extends Fragment {

    private ArrayList<AircraftFamilyData> families;
    private final ArrayList<AircraftFamilyData> shown = new ArrayList<AircraftFamilyData>();
    private ArrayAdapter<String> adapter;

    public static FilterAircraftPicker newInstance() {
        return new FilterAircraftPicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        families = DataLoader.loadAircraftFamilies(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_picker, container, false);

        ((TextView) view.findViewById(R.id.txtPickerTitle)).setText(R.string.filter_pick_aircraft);

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.filter_picker_item);
        ListView listView = (ListView) view.findViewById(R.id.listPicker);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AircraftFamilyData model = shown.get(position);
                FilterHostFragment host = (FilterHostFragment) getParentFragment();
                host.closePicker().setAircraftFilter(model);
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
        for (AircraftFamilyData family : families) {
            String row = family.getName() + " (" + family.getFilterString().replace(",", ", ") + ")";
            if (row.toLowerCase(Locale.US).contains(query)) {
                shown.add(family);
                adapter.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
