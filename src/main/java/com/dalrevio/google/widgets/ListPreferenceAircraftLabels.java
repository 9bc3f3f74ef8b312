/*
 * A list preference whose dialog lets the user pick None, Logo or Text for aircraft labels, and
 * under Text up to four detail fields. Each time the dialog opens, the rows are rebuilt from the
 * stored value: empty or "0" means None, "1" means Logo, and anything else is a comma list of
 * detail ids. Detail picks are kept under the "savedLabels" shared preference while None or Logo
 * is chosen. The OK button turns the checked flags back into that value.
 */
package com.dalrevio.google.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrevio.google.entity.AircraftLabel;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.AircraftLabelAdapter;

public class ListPreferenceAircraftLabels extends ListPreference {

    /**
     * Set in onCreateDialogView and used by the item click listener to reach its adapter.
     */
    ListView listView;

    /**
     * The row positions are fixed: 0 is None, 1 is Logo, 2 is Text, and from 3 on come detail
     * fields, each at its id plus 1. The dialog view, the click listener and the OK handler all
     * share this list.
     */
    ArrayList<AircraftLabel> labels = new ArrayList<AircraftLabel>();

    public ListPreferenceAircraftLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceAircraftLabels(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The negative button is removed, so the only button left is OK.
        builder.setNegativeButton(null, null);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<AircraftLabel> labels = ListPreferenceAircraftLabels.this.labels;

                String value = "";
                // With Text checked, the value is the checked detail ids. Callsign (id 2) and
                // route (id 4) build ",2,4", which is stored as "2,4".
                if (labels.get(2).checked) {
                    for (int i = 3; i < labels.size(); i++) {
                        value = labels.get(i).checked == true ? value + "," + labels.get(i).id : value;
                    }
                } else {
                    // Otherwise only None or Logo can be checked, giving ",0" or ",1". Any detail
                    // picks are saved separately so they can be restored later.
                    for (int i = 0; i < 2; i++) {
                        value = labels.get(i).checked == true ? value + "," + labels.get(i).id : value;
                    }

                    SharedPreferences sharedPref = getSharedPreferences();
                    String detailLabels = "";
                    for (int i = 3; i < labels.size(); i++) {
                        detailLabels = labels.get(i).checked == true ? detailLabels + "," + labels.get(i).id : detailLabels;
                    }

                    if (detailLabels.length() > 0) {
                        // substring(1) drops the leading comma; if no detail is checked, an empty
                        // string is stored instead.
                        sharedPref.edit().putString("savedLabels", detailLabels.substring(1)).apply();
                    } else {
                        sharedPref.edit().putString("savedLabels", "").apply();
                    }
                }

                // An empty result stores "0", which is None. This happens when Text is checked but
                // no detail field is.
                if (value.length() > 0) {
                    setValue(value.substring(1));
                } else {
                    setValue("0");
                }

                getDialog().dismiss();
            }
        });
    }

    /**
     * Checks the detail rows saved earlier. Stored ids map to position id + 1, so "4" checks
     * position 5. A non-numeric entry makes Integer.valueOf throw NumberFormatException.
     */
    private void restoreSavedLabels() {
        SharedPreferences sharedPref = getSharedPreferences();
        String detailLabels = sharedPref.getString("savedLabels", "");
        if(detailLabels.trim().length() > 0) {
            String[] labelsArr = detailLabels.split(",");
            for (String s : labelsArr) {
                labels.get(Integer.valueOf(s) + 1).checked = true;
            }
        }
    }

    @Override
    protected View onCreateDialogView() {
        // The list is cleared first, so opening the dialog again does not add duplicate rows.
        labels.clear();

        Context context = getContext();
        ArrayList<AircraftLabel> initialLabels = new ArrayList<AircraftLabel>();
        initialLabels.add(new AircraftLabel(0, context.getString(R.string.settings_aircraft_info_none), false, 0));
        initialLabels.add(new AircraftLabel(1, context.getString(R.string.settings_aircraft_info_logo), false, 0));
        initialLabels.add(new AircraftLabel(-1, context.getString(R.string.settings_aircraft_info_text), false, 0));
        initialLabels.add(new AircraftLabel(2, context.getString(R.string.settings_aircraft_info_callsign), false, 1));
        initialLabels.add(new AircraftLabel(3, context.getString(R.string.settings_aircraft_info_flightnumber), false, 1));
        initialLabels.add(new AircraftLabel(4, context.getString(R.string.settings_aircraft_info_route), false, 1));
        initialLabels.add(new AircraftLabel(5, context.getString(R.string.settings_aircraft_info_registration), false, 1));
        initialLabels.add(new AircraftLabel(6, context.getString(R.string.settings_aircraft_info_ac_type), false, 1));
        initialLabels.add(new AircraftLabel(7, context.getString(R.string.settings_aircraft_info_altitude), false, 1));
        initialLabels.add(new AircraftLabel(8, context.getString(R.string.settings_aircraft_info_speed), false, 1));
        labels.addAll(initialLabels);

        // A null value leaves every row unchecked.
        if (getValue() != null) {
            if (getValue().isEmpty() || getValue().equals("0")) {
                labels.get(0).checked = true; // select None
                restoreSavedLabels();
            } else if (getValue().equals("1")) {
                labels.get(1).checked = true; // select Logo
                restoreSavedLabels();
            } else {
                labels.get(2).checked = true; // select Text
                // For example, "2,4" checks positions 3 and 5, the same id + 1 mapping that the OK
                // handler reverses.
                String[] labelsArr = getValue().split(",");
                for (String s : labelsArr) {
                    labels.get(Integer.valueOf(s) + 1).checked = true;
                }
            }
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_preference_list_aircraft_labels, null);

        listView = (ListView) layout.findViewById(R.id.listView);
        // The adapter holds this same labels list, so flag changes in the click listener show
        // after notifyDataSetChanged.
        listView.setAdapter(new AircraftLabelAdapter(getContext(), labels));
        listView.setClickable(true);
        listView.setEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The first three rows act as a radio group: clearing all three and then checking
                // the tapped row leaves exactly one of them set.
                if (position < 3) {
                    // Selecting one of the three on the top deselects others
                    for (int i = 0; i < 3; i++) {
                        labels.get(i).checked = false;
                    }
                    labels.get(position).checked = true;
                }
                else {
                    // Not more than 4 selected for detail block
                    int selected = 0;
                    // Counts the checked detail rows. Checking a fifth one is refused with a
                    // toast, but unchecking is always allowed.
                    for (int i = 3; i < labels.size(); i++) {
                        if (labels.get(i).checked) {
                            selected++;
                        }
                    }
                    if (labels.get(position).checked == false && selected >= 4) {
                        Toast.makeText(getContext(), R.string.settings_aircraft_info_max, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // toggle state on click from unchecked to check and vice versa
                    if(labels.get(position).checked) {
                        labels.get(position).checked = false;
                    }
                    else
                    {
                        labels.get(position).checked = true;
                    }
                }

                // show or hide detail labels depending on selected item
                if(position < 2) { // "None" or "Logo"
                    ((AircraftLabelAdapter) listView.getAdapter()).showAll = false;
                }
                else if(position == 2) { // "Text"
                    ((AircraftLabelAdapter) listView.getAdapter()).showAll = true;
                }

                ((AircraftLabelAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        return layout;
    }
}
