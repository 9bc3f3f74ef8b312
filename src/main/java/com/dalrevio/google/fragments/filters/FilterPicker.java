/*
 * Base class for the filter pickers. Subclasses supply a title, the item list, a row text for each
 * item (null leaves the item out) and what a pick does; they can also override matches to widen
 * the search. showMatching rebuilds the visible rows from items() for the current text and keeps
 * shown and the adapter in step by index. A tap looks up the item at that index and hands it,
 * through closePicker, to the host's create screen.
 */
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

import com.obdaren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list of what one filter picks from, one row each; typing narrows the list to rows containing
 * the text. A tap hands the item to the create screen and closes the picker.
 */
abstract class FilterPicker<T> extends Fragment {

    /**
     * shown.get(i) is the item behind adapter row i; showMatching fills both together, so a list
     * position maps straight to its item.
     */
    private final ArrayList<T> shown = new ArrayList<T>();
    /**
     * Created in onCreateView, before the first call to showMatching, which relies on it.
     */
    private ArrayAdapter<String> adapter;

    abstract int titleId();

    abstract List<T> items();

    /** The item's row, or null when the item is not offered. */
    abstract String row(T item);

    abstract void picked(FilterCreateFragment create, T item);

    /**
     * The default looks only at the row text. The query is already lower-cased, and the row is
     * lower-cased here with Locale.US so that the result does not depend on the device's language,
     * such as the Turkish dotless i.
     */
    boolean matches(T item, String row, String query) {
        return row.toLowerCase(Locale.US).contains(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_picker, container, false);

        ((TextView) view.findViewById(R.id.txtPickerTitle)).setText(titleId());

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.filter_picker_item);
        ListView listView = (ListView) view.findViewById(R.id.listPicker);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes the filtered rows, which match shown one for one.
                T item = shown.get(position);
                FilterHostFragment host = (FilterHostFragment) getParentFragment();
                // closePicker runs first: it queues the pop and returns the create screen, which
                // then receives the item.
                picked(host.closePicker(), item);
            }
        });

        EditText searchEdit = (EditText) view.findViewById(R.id.editPickerSearch);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every keystroke, scanning the full item list each time.
                showMatching(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // An empty query is contained in every row, so at first every item with a non-null row is
        // shown.
        showMatching("");
        return view;
    }

    private void showMatching(String text) {
        // For example, "  Ab " becomes "ab", which matches the rows "ABC" and "Cab".
        String query = text.trim().toLowerCase(Locale.US);
        shown.clear();
        adapter.clear();
        // items() is called on each pass, so changes to the underlying list appear at the next
        // keystroke.
        for (T item : items()) {
            String row = row(item);
            if (row != null && matches(item, row, query)) {
                shown.add(item);
                adapter.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
