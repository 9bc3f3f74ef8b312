/*
 * Lets the user pick up to four aircraft info labels (ids 2 to 8) from a list and saves the choice
 * to default shared preferences. onCreateView builds the fixed label list, marks entries checked
 * from the stored comma-separated ids, and binds the list to an adapter. Item clicks toggle
 * entries in that same list. The OK button writes the selection back and reports result code 666
 * to the target fragment, so the caller must set a target fragment before showing the dialog.
 */
package com.dalrevio.google.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrevio.google.entity.AircraftLabel;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.AircraftLabelAdapter;
import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class AircraftLabelsDialog extends DialogFragment {

	public static AircraftLabelsDialog newInstance() {
		
		AircraftLabelsDialog f = new AircraftLabelsDialog();
        return f;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Drops the window title bar so only the inflated list layout shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
    	
    	// Ids run 2 through 8 in list order, so an id maps to list index id - 2; both loading
    	// loops below rely on that order.
    	final ArrayList<AircraftLabel> labels = new ArrayList<AircraftLabel>();
    	labels.add(new AircraftLabel(2, context.getString(R.string.settings_aircraft_info_callsign), false, 1));
		labels.add(new AircraftLabel(3, context.getString(R.string.settings_aircraft_info_flightnumber), false, 1));
		labels.add(new AircraftLabel(4, context.getString(R.string.settings_aircraft_info_route), false, 1));
		labels.add(new AircraftLabel(5, context.getString(R.string.settings_aircraft_info_registration), false, 1));
		labels.add(new AircraftLabel(6, context.getString(R.string.settings_aircraft_info_ac_type), false, 1));
		labels.add(new AircraftLabel(7, context.getString(R.string.settings_aircraft_info_altitude), false, 1));
		labels.add(new AircraftLabel(8, context.getString(R.string.settings_aircraft_info_speed), false, 1));

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// A value of "0" or "1" means this key holds no explicit id list, so the selection falls
		// back to "savedLabels". Any other value is a comma list such as "3,7", which checks index
		// 1 (flight number) and index 5 (altitude).
		String showAddInfo = prefs.getString("showAddInfoV3", "0");
		if (!showAddInfo.equals("0") && !showAddInfo.equals("1")) {
			String[] realLabelsIds = showAddInfo.split(",");
			for (String labelId : realLabelsIds){
				labels.get(Integer.valueOf(labelId) - 2).checked = true;
			}
		} else {
			String savedLabels = prefs.getString("savedLabels", "");
		    
		    if (savedLabels.trim().length() > 0) {
		    	String[] tokensVal = savedLabels.split(",");
				for (String labelId : tokensVal){
					labels.get(Integer.valueOf(labelId) - 2).checked = true;
				}
		    }
		}

		View view = inflater.inflate(R.layout.dialog_fragment_list_aircraft_labels, container, false);
		
		final AircraftLabelAdapter adapter = new AircraftLabelAdapter(getActivity(), labels);
		adapter.showAll = true;
		
		//Get our listview and attach the adapter
		ListView myListView = (ListView) view.findViewById(R.id.listView);
		myListView.setAdapter(adapter);
		
		myListView.setClickable(true);
		myListView.setEnabled(true);
		
		myListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				
				// The count is taken before toggling. With four labels checked, a fifth is refused
				// with a toast, but unchecking one is still allowed.
				int checked = 0;
				for (int i = 0; i < labels.size(); i++) {
					if (labels.get(i).checked) {
						checked = checked + 1;
					}
				}
				
				if (!labels.get(position).checked && checked >= 4) {
					Toast.makeText(getActivity(), R.string.settings_aircraft_info_max, Toast.LENGTH_SHORT).show();
				} else {
					if (labels.get(position).checked) {
						labels.get(position).checked = false;
					} else {
						labels.get(position).checked = true;
					}
					
					// The adapter holds this same list object, so it only needs a redraw after the
					// flag changes.
					adapter.notifyDataSetChanged();
				}
			}

		});
		
		View btnOk = view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String labelId = "";
				String labelIds = "";
				for (int i = 0; i < labels.size(); i++) {
					if (labels.get(i).checked) {
						// Each checked id is prefixed with a comma, giving for example ",2,5"; the
						// leading comma is cut below to give "2,5".
						labelIds += "," + labels.get(i).id;
					}
				}
				
				if (labelIds.length() > 0) {
					labelId = labelIds.substring(1);
					prefs.edit().putString("savedLabels", labelId).apply();
				} else {
					labelId = "0";
					prefs.edit().putString("savedLabels", "").apply();
				}
				
				prefs.edit().putString("showAddInfoV3", labelId).apply();
				
	            Intent intent = new Intent();
	
	            // The intent carries no extras; the new choice travels only through the
	            // preferences written above.
	            getTargetFragment().onActivityResult(getTargetRequestCode(), 666, intent);
	            dismiss();
			}
		});
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // On tablet layouts the window is fixed at 450 dp wide, converted with the screen density,
        // and its height wraps the content.
        if (AppUtils.isTabletLayout(getActivity().getApplicationContext())) {
			Context context = getActivity().getApplicationContext();
			float scale = context.getResources().getDisplayMetrics().density;
			getDialog().getWindow().setLayout(DisplayUtils.dpToPx(450, scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
    }
}
