/*
 * Dialog that builds one alert condition for a given condition type. newInstance stores the type
 * in the arguments, onCreate reads it and creates an AlertConditionUI with an empty value, and
 * onCreateView connects a spinner of options for that type to an input field. Picking an option
 * records it in the condition and reshapes the field's hint, filters, input type and suggestion
 * adapter, while typing copies the text into the condition. Done appends a valid condition to the
 * adapter of the fragment tagged CustomAlertsAdd, then hides the keyboard and dismisses the dialog
 * either way.
 */
package com.dalrevio.google.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalrevio.google.entity.AlertConditionUI;
import com.obdaren.R;

import unnamed.AirlineAutoComplete;
import unnamed.AirportAutoComplete;
import unnamed.AlertConditionAdapter;
import unnamed.FlightNumberInputFilter;

public class AddConditionFragment extends DialogFragment {
	private int conditionType;
	/**
	 * Created in onCreate and changed by both listeners; on Done this same instance is added to
	 * the conditions list.
	 */
	private AlertConditionUI conditionUI;
	private AirlineAutoComplete airlineAdapter;
	private AirportAutoComplete airportAdapter;
	private FlightNumberInputFilter inputFilter;

	public AddConditionFragment() {
	}

	/**
	 * Use this rather than the empty constructor: onCreate calls getArguments().getInt, which
	 * throws a NullPointerException when no arguments Bundle was set.
	 */
	public static AddConditionFragment newInstance(int conditionType) {
		AddConditionFragment fragment = new AddConditionFragment();
		Bundle args = new Bundle();
		args.putInt("conditionType", conditionType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conditionType = getArguments().getInt("conditionType");
		conditionUI = new AlertConditionUI(conditionType, "");

		// The filter and both suggestion adapters are made once here and swapped onto the field by
		// SpinnerSelectionListener as the selected option changes.
		inputFilter = new FlightNumberInputFilter();
		airlineAdapter = new AirlineAutoComplete(getActivity().getBaseContext());
		airportAdapter = new AirportAutoComplete(getActivity().getBaseContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.alerts_condition_dialog, container, false);
		final Spinner trackSpinner = (Spinner) view.findViewById(R.id.spinnerCondition);
		final AutoCompleteTextView trackValueEdit = (AutoCompleteTextView) view.findViewById(R.id.editCondition);

		// conditionType must be a valid index into conditionArrayIds, otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), AlertConditionAdapter.conditionArrayIds[conditionType], android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		trackSpinner.setAdapter(adapter);
		trackSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(conditionType, trackValueEdit));
		trackSpinner.setSelection(conditionUI.getCondition());

		// Any watcher saved in the tag is removed before setText, so seeding the field with the
		// stored value does not pass through an old watcher; the new watcher is added afterwards
		// and saved in the tag.
		Object oldWatcher = trackValueEdit.getTag();
		if (oldWatcher != null)
			trackValueEdit.removeTextChangedListener((ValueWatcher) oldWatcher);

		trackValueEdit.setText(conditionUI.getValue());
		ValueWatcher watcher = new ValueWatcher();
		trackValueEdit.addTextChangedListener(watcher);
		trackValueEdit.setTag(watcher);
		trackValueEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps only the first three characters of the chosen suggestion's text, so each
				// suggestion string must be at least three characters long or subSequence throws.
				trackValueEdit.setText(parent.getItemAtPosition(position).toString().subSequence(0, 3));
			}
		});

		Button bDone = (Button) view.findViewById(R.id.addConditionDoneButton);
		bDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a condition that passes validateCondition is added, and the adapter is
				// notified so the list redraws; a CustomAlertsAddFragment must be attached under
				// that tag or addAlertsFragment is null.
				if (conditionUI.validateCondition()) {

					CustomAlertsAddFragment addAlertsFragment = (CustomAlertsAddFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CustomAlertsAdd");

					AlertConditionUI conditionUI = AddConditionFragment.this.conditionUI;
					AlertConditionAdapter conditionsAdapter1 = addAlertsFragment.conditionsAdapter;
					conditionsAdapter1.conditions.add(conditionUI);
					conditionsAdapter1.notifyDataSetChanged();

				}

				// The keyboard is hidden and the dialog dismissed whether or not the condition was
				// valid, so an invalid entry is dropped without notice.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				dismiss();

			}
		});

		getDialog().setTitle(R.string.alert_add_condition);
		return view;
	}

	// Configures the value field for the condition type and the selected option
	final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
		/**
		 * The fixed condition type picks the outer branch, and the spinner position then picks the
		 * field setup within it.
		 */
		private int selectedType;
		private AutoCompleteTextView editText;

		public SpinnerSelectionListener(int selectedType, AutoCompleteTextView editText) {
			this.selectedType = selectedType;
			this.editText = editText;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Type 0 gives a numeric field of at most six characters for every position and does
			// not replace the adapter.
			if (selectedType == 0) {
				editText.setHint(R.string.alert_hint_alt);
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (selectedType == 1) {
				if (position == 0 || position == 1) {
					editText.setAdapter(null);
					editText.setHint(R.string.alert_hint_alt);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (position == 2 || position == 3) {
					// Example: type 1 at position 2 gives airport suggestions, the airport hint, a
					// six-character limit plus FlightNumberInputFilter, and text input with
					// sentence capitalisation.
					editText.setAdapter(airportAdapter);
					editText.setHint(R.string.alert_hint_airport);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), inputFilter});
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			} else if (selectedType == 2) {
				if (position == 0 || position == 1) {
					editText.setAdapter(null);
					editText.setHint(R.string.alert_hint_aircraft);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), inputFilter});
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				} else if (position == 2 || position == 3) {
					editText.setAdapter(null);
					editText.setHint(R.string.alert_hint_alt);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (position == 4 || position == 5) {
					editText.setAdapter(airportAdapter);
					editText.setHint(R.string.alert_hint_airport);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), inputFilter});
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			} else if (selectedType == 3) {
				if (position == 0 || position == 1) {
					// Airline entry is the only setup that allows up to ten characters.
					editText.setAdapter(airlineAdapter);
					editText.setHint(R.string.alert_hint_airline);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), inputFilter});
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				} else if (position == 2 || position == 3) {
					editText.setAdapter(null);
					editText.setHint(R.string.alert_hint_alt);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (position == 4 || position == 5) {
					editText.setAdapter(airportAdapter);
					editText.setHint(R.string.alert_hint_airport);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), inputFilter});
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			}

			// The position is recorded even when no branch matched, in which case the field keeps
			// its previous setup.
			conditionUI.setCondition(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	final class ValueWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change stores the whole current text, so conditionUI follows what the field
			// shows, including text set by a suggestion click.
			conditionUI.setValue(s.toString());
		}
	}
}
