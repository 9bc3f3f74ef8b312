/*
 * Presents a form for creating or editing a custom alert: a trigger type and value, an optional
 * map region, and a list of additional conditions. newInstance stores an existing alert's JSON and
 * list index. onActivityCreated reads them back, fills the form through populateFromJson, and sets
 * listIndex, which switches saving to replace mode and adds a discard menu item. The save button
 * in the custom action bar validates the form, builds a CustomAlertData, and hands it to the
 * fragment tagged "Custom alerts" before popping the back stack. The region picker click, its
 * activity result, form population and save all share the two bounds fields.
 */
package com.dalrevio.google.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrevio.google.dialogs.TooShortDialog;
import com.dalrevio.google.entity.AlertCondition;
import com.dalrevio.google.entity.AlertConditionUI;
import com.dalrevio.google.entity.CustomAlertData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.RegionBounds;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.AirlineCodeInputFilter;
import unnamed.AircraftAutoComplete;
import unnamed.AirlineAutoComplete;
import unnamed.AlertConditionAdapter;
import unnamed.AppUtils;
import unnamed.FeedManager;
import unnamed.FlightNumberInputFilter;
import unnamed.RegistrationInputFilter;

public class CustomAlertsAddFragment extends Fragment {

	private ViewGroup rootView;
	
	/**
	 * The trigger field's adapter, filters, input type and hint are all swapped by
	 * alertTypeSelectedListener to match the selected type.
	 */
	private AutoCompleteTextView triggerEditText;
	/**
	 * Spinner positions double as trigger type values: populateFromJson selects the stored trigger
	 * type directly, and save passes the position as the type.
	 */
	Spinner alertTypeSpinner;
	private Spinner regionSpinner;
	/**
	 * Holds the additional conditions shown in the list; the save handler, the add button and the
	 * type listener all read or clear its conditions list.
	 */
	AlertConditionAdapter conditionsAdapter;
	
	private AircraftAutoComplete aircraftAdapter;

	private LinearLayout regionContainer;
	private Button selectRegionButton;
	private InputFilter flightFilter;
	private InputFilter airlineFilter;
	private InputFilter registrationFilter;
	private AirlineAutoComplete airlineAdapter;
	
	/**
	 * One-shot flag set just before populateFromJson changes the type spinner, so the resulting
	 * onItemSelected keeps the loaded value and conditions instead of clearing them.
	 */
	private boolean skipTypeChangeReset = false;
	/**
	 * -1 means a new alert; otherwise it is the position in the list fragment's alerts to replace
	 * on save or remove on discard, and it decides whether the discard item is shown.
	 */
	private int listIndex = -1;
	
	/**
	 * Null until the picker returns, defaults are set on the region button click, or a loaded
	 * alert has bounds; save rejects a non-global region while either is null.
	 */
	FlightLatLng topRightBounds = null;
	FlightLatLng bottomLeftBounds = null;

	public CustomAlertsAddFragment() { }

	/**
	 * The argument keys are read back in onActivityCreated, where listIndex is only taken when the
	 * JSON string is non-null.
	 */
	static public CustomAlertsAddFragment newInstance(String alertJsonData, int listIndex) {
		final CustomAlertsAddFragment f = new CustomAlertsAddFragment();
		Bundle args = new Bundle();
		args.putString("customAlertData", alertJsonData);
		args.putInt("listIndex", listIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to run, which is where the discard item is added.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views looked up here are wired to listeners later, in onActivityCreated.
		rootView = (ViewGroup) inflater.inflate(R.layout.alerts_add_activity, container, false);

		alertTypeSpinner = (Spinner)rootView.findViewById(R.id.spinnerAlertType);
		triggerEditText = (AutoCompleteTextView)rootView.findViewById(R.id.editTrigger);
		regionSpinner = (Spinner)rootView.findViewById(R.id.spinnerAlertRegion);
		regionContainer = (LinearLayout)rootView.findViewById(R.id.regionContainer);
		selectRegionButton = (Button)rootView.findViewById(R.id.selectRegion);

		return rootView;
	}

	/**
	 * Handles the result of the region selection activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 256 is the request code used by selectRegionClickListener when it launches the picker.
		if (requestCode == 256) {
			// On the 720 tablet layout the activity's pendingFlag is set for every result from the
			// picker, including a cancelled one.
			if (AppUtils.isTablet720Layout((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))) {
				BaseActivity activity = (BaseActivity) getActivity(); 
				if (activity != null) activity.pendingFlag = true;
			}
			// Only an OK result replaces the bounds; on cancel, the values held before launch
			// (possibly the defaults) remain.
			if (resultCode == Activity.RESULT_OK) {
				topRightBounds = data.getParcelableExtra("topRight");
				bottomLeftBounds = data.getParcelableExtra("bottomLeft");
			}
		}
	}


	/**
	 * Sets up Action Bar title and button
	 */
	public final void setupActionBar() {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it becomes the action bar's custom view below.
		View header = inflater.inflate(R.layout.editor_custom_action_bar, null);

		View saveMenuItem = header.findViewById(R.id.save_menu_item);
		saveMenuItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Hide keypad
				InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(triggerEditText.getWindowToken(), 0);

				boolean isValidMainCondition = true;

				// Uppercased and trimmed before the length checks, so " ab " becomes "AB" with
				// length 2.
				String triggerValue = triggerEditText.getText().toString().toUpperCase().trim();
				// Spinner positions: 0 flight number, 1 registration, 2 airline, 3 aircraft
				int triggerType = alertTypeSpinner.getSelectedItemPosition();

				//Cancel dialog if search string is empty
				if (triggerValue.length()==0) {
					// An empty value acts as cancel and leaves without saving, even when an
					// existing alert is being edited.
					getFragmentManager().popBackStackImmediate();
					return;
				}
				else {
					// Airline codes must be exactly 3 characters; the other types need at least 3.
					// For example, airline "ABCD" is rejected while flight "AB1" passes.
					if ((triggerType == 0 && triggerValue.length() < 3) ||
							(triggerType == 1 && triggerValue.length() < 3) ||
							(triggerType == 2 && triggerValue.length() != 3) ||
							(triggerType == 3 && triggerValue.length() < 3)) {
						isValidMainCondition = false;

						String dialogMessage = new String();
						if (triggerType == 0) dialogMessage = getString(R.string.alert_triger_too_short);
						else if (triggerType == 1) dialogMessage = getString(R.string.alert_triger_too_short);
						else if (triggerType == 2) dialogMessage = getString(R.string.alert_triger_too_short_airline);
						else if (triggerType == 3) dialogMessage = getString(R.string.alert_triger_too_short);		
						// Show error
						final TooShortDialog dialog = TooShortDialog.newInstance(dialogMessage);
						FragmentManager fm = getFragmentManager();
						dialog.show(fm, "ToShortDialog");						
						return;
					}
				}	
				
				// Validate conditions
				for (int i = 0; i < conditionsAdapter.conditions.size(); i++) {
					AlertConditionUI conditionUI = conditionsAdapter.conditions.get(i);
					boolean isValidConditionUI = conditionUI.validateCondition();
					if (!isValidConditionUI) {
						isValidMainCondition = false;	
						// Show error
						final TooShortDialog dialog = TooShortDialog.newInstance(String.format(getString(R.string.alert_condition_too_short), i + 1));
						FragmentManager fm = getFragmentManager();
						dialog.show(fm, "ToShortDialog");						
						break;
					}
				}
				
				if (!isValidMainCondition) {
					return;
				}
				
				// Region spinner position 0 means global; any other position needs bounds.
				boolean global = regionSpinner.getSelectedItemPosition() == 0;				
				RegionBounds region = null;
				
				//Construct Region object
				if (!global) {
					if (topRightBounds==null || bottomLeftBounds == null) {
						Toast.makeText(getActivity(), R.string.alert_select_area_error, Toast.LENGTH_SHORT).show();
						return;
					}
					// Argument order is top-right lat, lon, then bottom-left lat, lon, matching
					// the order populateFromJson reads from getRegionBounds.
					region = new RegionBounds(topRightBounds.latitude, topRightBounds.longitude, 
							bottomLeftBounds.latitude, bottomLeftBounds.longitude);
				}

				// Create main alert condition
				ArrayList<AlertCondition> alertConditions = new ArrayList<AlertCondition>();
				// The main condition is added first, followed by the additional conditions in list
				// order.
				alertConditions.add(new AlertConditionUI(triggerType, triggerValue, 0).createMainAlertCondition());

				// Add additional alert conditions
				for (AlertConditionUI conditionUI: conditionsAdapter.conditions) {
					alertConditions.add(conditionUI.createAdditionalAlertCondition());
				}				
				
				final CustomAlertData temp = new CustomAlertData(global, region, alertConditions);
				Gson gson = new Gson();
				// The alert is serialized and then parsed back, so the list fragment receives the
				// parsed object rather than temp.
				final String alertJson = gson.toJson(temp);

				final FragmentManager fm = getFragmentManager();
				// Depends on the list fragment being registered in this manager under the tag
				// "Custom alerts".
				final CustomAlertsFragment f = (CustomAlertsFragment) fm.findFragmentByTag("Custom alerts");
				
				CustomAlertData alertObj = new Gson().fromJson(alertJson, CustomAlertData.class);
		    	// A new alert is appended through addAlert. An edited one overwrites its entry in
		    	// place, which must then be saved and the list refreshed explicitly.
		    	if (listIndex == -1) {
		    		f.addAlert(alertObj);
		    	}
		    	else {
					f.alerts.get(listIndex).replaceData(alertObj);
					f.saveAlerts();
					f.refreshList();
		    	}
				
		    	fm.popBackStackImmediate();
			}
		});

		// The bar shows only the custom header with its save button; the home and up controls are
		// turned off.
		ActionBar a = ((BaseActivity) getActivity()).getSupportActionBar();
		if (a != null) {
			a.setDisplayHomeAsUpEnabled(false);
			a.setDisplayShowHomeEnabled(false);
			a.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			a.setCustomView(header);
		}
	}

	@Override 
	public void onResume() {
		super.onResume();
		ActionBar a = ((BaseActivity) getActivity()).getSupportActionBar();
		if (a != null) a.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Created once here and reused each time the type listener reconfigures the trigger field.
		flightFilter = new FlightNumberInputFilter();
		registrationFilter = new RegistrationInputFilter();
		airlineFilter = new AirlineCodeInputFilter();
		
		// Runs after onCreateView, so triggerEditText and the spinners already exist for the save
		// handler.
		setupActionBar();

		selectRegionButton.setOnClickListener(selectRegionClickListener);
		airlineAdapter = new AirlineAutoComplete(getActivity());
		aircraftAdapter = new AircraftAutoComplete(getActivity());
		alertTypeSpinner.setOnItemSelectedListener(alertTypeSelectedListener);
		regionSpinner.setOnItemSelectedListener(regionSelectedListener);

		ArrayList<AlertConditionUI> additionalConditions = new ArrayList<AlertConditionUI>();
		Bundle b = getArguments();
		if (b!=null) {
			String alertJsonData = b.getString("customAlertData");
			if (alertJsonData!=null) {
				populateFromJson(alertJsonData, additionalConditions);
				listIndex = b.getInt("listIndex", -1);
			}
		}
	
		// Setup adapter and listview
		conditionsAdapter = new AlertConditionAdapter(getActivity(), additionalConditions);
		ListView listView = (ListView) rootView.findViewById(R.id.conditionsListView);
		
		RelativeLayout conditionsFooter = (RelativeLayout) inflater.inflate(R.layout.alerts_add_alerts_footer, null);
		Button addAlertButton = (Button) conditionsFooter.findViewById(R.id.addConditionButton);
		addAlertButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At most 5 additional conditions; the count comes from the adapter, and the
				// footer view is not included in it.
				if (conditionsAdapter.getCount() >= 5) {
					Toast.makeText(getActivity(), R.string.alerts_to_many_conditions, Toast.LENGTH_LONG).show();
					return;
				}
				
				// The dialog receives the current trigger type position so it can offer conditions
				// that fit it.
				AddConditionFragment fragment = AddConditionFragment.newInstance(alertTypeSpinner.getSelectedItemPosition());
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FR24Theme_FilterDialog);
				fragment.show(getActivity().getSupportFragmentManager(), "condition_dialog");
			}
		}); 
		// The footer is added before setAdapter so the add button appears below the conditions.
		listView.addFooterView(conditionsFooter);
		listView.setAdapter(conditionsAdapter);
		
		// Setup alert type spinner
		alertTypeSpinner.setOnItemSelectedListener(alertTypeSelectedListener);
	}

	/**
	 * If alert object passed as argument, populate currently blank fields from JSON data
	 * Called after onCreateView, so views should exist.
	 */
	private void populateFromJson(String alertJsonData, ArrayList<AlertConditionUI> additionalConditions) {
		Gson gson = new Gson();
    	CustomAlertData alertObj = gson.fromJson(alertJsonData, CustomAlertData.class);
    	
    	AlertCondition mainCondition = alertObj.getMainCondition();
		String mainConditionValue = mainCondition.getValue();
		triggerEditText.setText(mainConditionValue);
        // Must be set before setSelection, because that selection fires alertTypeSelectedListener,
        // which would otherwise blank the value just set.
        skipTypeChangeReset = true;
		int mainConditionType = mainCondition.getTriggerType();
		alertTypeSpinner.setSelection(mainConditionType);
    	
        // Set region
 		int global = alertObj.getGlobal();
 		// A global flag of 1 selects position 0 (global), and 0 selects position 1.
 		regionSpinner.setSelection(1-global); //Will no longer work if additional regions are added
 		// A global value of 0 means the alert carries bounds, so they are restored and the region
 		// row is shown.
 		if (global==0) {
 			// Bounds order: top right lat, top right lon, bottom left lat, bottom left lon
 			float[] bounds = alertObj.getRegionBounds();
 			topRightBounds = new FlightLatLng(bounds[0], bounds[1]);
 			bottomLeftBounds = new FlightLatLng(bounds[2], bounds[3]);
 			regionContainer.setVisibility(View.VISIBLE);			
 		}
	
 		for (AlertCondition condition: alertObj.getAdditionalConditions()) {
 			// Each stored condition is rebuilt into its UI form using the main condition's type.
 			additionalConditions.add(condition.createAlertConditionUI(mainCondition.getType()));
 		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// CLICK LISTENERS
	/////////////////////////////////////////////////////////////////////////////////

	private OnClickListener selectRegionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker activity class comes from the app configuration rather than being fixed
			// here.
			Class<?> c = BaseActivity.getAppConfig().getSelectRegionActivityClass();
			Intent i = new Intent(getActivity(), c);

			// Defaults are set only when no bounds exist yet: a box of ±5 latitude and ±10
			// longitude around the feed centre, e.g. centre (40, 20) gives top-right (45, 30) and
			// bottom-left (35, 10); otherwise fixed fallback bounds are used.
			if (topRightBounds==null) { // Set defaults
				FeedManager feedManager = BaseActivity.getFlightService();
				if (feedManager!=null) {
					FlightLatLng center = feedManager.center;
					if (center!=null) {
						topRightBounds = new FlightLatLng(center.latitude + 5, center.longitude + 10);
						bottomLeftBounds = new FlightLatLng(center.latitude - 5, center.longitude - 10);
					}
					else {
						topRightBounds = new FlightLatLng(51, 116);
						bottomLeftBounds = new FlightLatLng(41, 87);
					}
				}
				else {
					topRightBounds = new FlightLatLng(51, 116);
					bottomLeftBounds = new FlightLatLng(41, 87);
				}
			}

			// The current bounds are sent so the picker starts from them; the chosen box returns
			// through onActivityResult.
			i.putExtra("topRight", topRightBounds);
			i.putExtra("bottomLeft", bottomLeftBounds);

			startActivityForResult(i, 256);
		}
	};

	/////////////////////////////////////////////////////////////////////////////////
	// ITEM SELECTED LISTENERS
	/////////////////////////////////////////////////////////////////////////////////

	private OnItemSelectedListener regionSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Position 0 is global, so the region selection row is hidden.
			if (pos == 0) regionContainer.setVisibility(View.GONE);
			else regionContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}		
	};

	private OnItemSelectedListener alertTypeSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			if (skipTypeChangeReset) {
				skipTypeChangeReset = false;
			}
			else {
				// A type change made by the user clears the value and the additional conditions.
				triggerEditText.setText(""); // reset contents to blank				
				
				// Clear additional alert conditions
				conditionsAdapter.conditions.clear();
				conditionsAdapter.notifyDataSetChanged();
			}
			
			// Each type gets its own autocomplete adapter (or none), length limit, character
			// filter, capitalisation and hint. The aircraft type uses a 5-character limit with the
			// flight filter.
			if (alertTypeSpinner.getSelectedItemPosition() == 0) {
				triggerEditText.setAdapter(null);
				triggerEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), flightFilter});
				triggerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				triggerEditText.setHint(R.string.alert_hint_flight);
			}
			else if (alertTypeSpinner.getSelectedItemPosition() == 1) {
				triggerEditText.setAdapter(null);
				triggerEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), registrationFilter});
				triggerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				triggerEditText.setHint(R.string.alert_hint_reg);
			}
			else if (alertTypeSpinner.getSelectedItemPosition() == 2) {
				triggerEditText.setAdapter(airlineAdapter);
				triggerEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), airlineFilter});
				triggerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				triggerEditText.setHint(R.string.alert_hint_airline);
			}
			else if (alertTypeSpinner.getSelectedItemPosition() == 3) {
				triggerEditText.setAdapter(aircraftAdapter);
				triggerEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5), flightFilter});
				triggerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				triggerEditText.setHint(R.string.alert_hint_aircraft);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Id 2 matches the discard item added in onCreateOptionsMenu.
		case 2: // DISCARD ALERT
			final FragmentManager fm = getFragmentManager();
			final CustomAlertsFragment f = (CustomAlertsFragment) fm.findFragmentByTag("Custom alerts");
			
			// Removes by position; the discard item exists only when listIndex is at least 0.
			f.alerts.remove(listIndex);
			
			f.saveAlerts();
			f.refreshList();
			
			fm.popBackStackImmediate();
			
			return true;

		default:
			break;

		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only an alert opened for editing (listIndex of 0 or more) gets the discard action.
		if (listIndex >= 0) {
			MenuItem sendItem = menu.add(Menu.NONE, 2, 1, R.string.alert_discard);
			sendItem.setIcon(R.drawable.toolbar_trashcan);
			MenuItemCompat.setShowAsAction(sendItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	}
}
