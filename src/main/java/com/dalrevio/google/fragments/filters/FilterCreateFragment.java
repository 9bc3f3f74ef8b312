/*
 * Builds the screen where a user composes a flight filter from airline, aircraft, airport,
 * registration, speed and altitude sections. It starts in one of two modes. In create mode it
 * loads the working temporary filter from FilterHelpers. In edit mode it loads the saved group at
 * the position passed in the arguments. Pickers and dialogs feed values back through the public
 * setters or onActivityResult, and each section toggle calls updateFilterButtons to choose the
 * bottom action button. buildFilterGroup collects the active sections into a FilterGroup, which is
 * stored as the temp filter on apply, replaces the edited group on done, or is added to the saved
 * list through the title dialog. onCreate must run before onCreateView, because loading the
 * controls needs airlineLookup, tempFilter and editingGroup.
 */
package com.dalrevio.google.fragments.filters;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevio.google.dialogs.FilterHighlightDialog;
import com.dalrevio.google.dialogs.FilterRegistrationDialog;
import com.dalrevio.google.dialogs.FilterTitleDialog;
import com.dalrevio.google.entity.AircraftFamilyData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.service.filters.AircraftFilter;
import com.dalrevio.google.service.filters.AirlineFilter;
import com.dalrevio.google.service.filters.AirportFilter;
import com.dalrevio.google.service.filters.AltitudeFilter;
import com.dalrevio.google.service.filters.FilterGroup;
import com.dalrevio.google.service.filters.FilterHelpers;
import com.dalrevio.google.service.filters.RegistrationFilter;
import com.dalrevio.google.service.filters.SpeedFilter;
import com.dalrevio.google.widgets.CheckableImageView;
import com.dalrevio.google.widgets.IntegerSeekRangeBar;
import com.dalrevio.google.widgets.RangeSeekBar;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.FeedManager;
import unnamed.FilterGroupHost;
import unnamed.FlightFilter;
import unnamed.UnitFormatter;

/**
 * Must be a child of a FilterHostFragment inside an activity implementing FilterGroupHost, because
 * the click handlers and result handling cast getParentFragment() and getActivity() to those
 * types.
 */
public class FilterCreateFragment extends Fragment {

    // Request codes for the dialogs started from this fragment
    private static final int FILTER_HIGHLIGHT_DIALOG = 717;
    private static final int FILTER_REG_DIALOG = 727;
    private static final int FILTER_TITLE_DIALOG = 737;

    /**
     * The checked state of each icon doubles as the flag that its section is active;
     * updateFilterButtons and buildFilterGroup read isChecked rather than the filter fields.
     */
    private CheckableImageView airlineImage;
    private CheckableImageView aircraftImage;
    private CheckableImageView registrationImage;
    private CheckableImageView airportImage;
    private TextView airlineText;
    private TextView aircraftText;
    private TextView registrationText;
    private TextView airportText;
    private LinearLayout airlineContainer;
    private LinearLayout aircraftContainer;
    private LinearLayout registrationContainer;
    private LinearLayout airportContainer;
    private LinearLayout airportTypeContainer;
    private TextView inboundText;
    private TextView outboundText;
    private TextView bothText;
    private LinearLayout speedContainer;
    private TextView speedText;
    private IntegerSeekRangeBar speedBar;
    private LinearLayout altitudeContainer;
    private TextView altitudeText;
    private IntegerSeekRangeBar altitudeBar;
    /**
     * Bottom action bar views; showActionButton shows one at a time, so in most states only one of
     * them is visible.
     */
    private View applyDisabledButton;
    private View applyButton;
    private View clearButton;
    private View saveButton;
    private View doneButton;
    private LinearLayout saveButtonContainer;
    private View lineDivider;

    private EditText filterNameEdit;

    /**
     * Each section's filter is non-null only while that section is active; the matching
     * set...Active(false) call sets it back to null.
     */
    private AirlineFilter airlineFilter;
    private AircraftFilter aircraftFilter;
    private AirportFilter airportFilter;
    private RegistrationFilter registrationFilter;

    /**
     * Resolves airline codes into display names when a stored group is loaded into the controls.
     */
    private FeedManager airlineLookup;
    /**
     * The unsaved working group persisted by FilterHelpers; it may be null when none is stored,
     * and it is set to null after it has been saved under a title.
     */
    private FilterGroup tempFilter;

    private UnitFormatter formatter;
    /**
     * editingGroup and editPosition are assigned only when the arguments carry
     * "filterEditPosition"; in create mode they keep their defaults (null and 0).
     */
    private FilterGroup editingGroup;
    private int editPosition;

    /**
     * Selects the mode: it decides the name handling in buildFilterGroup, the buttons in
     * loadFilterGroup, and whether updateFilterButtons changes the bar at all.
     */
    private boolean isEditing = false;

    /**
     * Creates the fragment with no arguments, so onCreate leaves it in create mode.
     */
    public static FilterCreateFragment newInstance() {

        return new FilterCreateFragment();
    }

    /**
     * Stores the index under "filterEditPosition"; onCreate sees that key and switches to edit
     * mode.
     */
    public static FilterCreateFragment newInstance(int position) {

        FilterCreateFragment f = new FilterCreateFragment();

        Bundle args = new Bundle();
        args.putInt("filterEditPosition", position);
        f.setArguments(args);

        return f;
    }

    /**
     * Runs before onCreateView, so the fields that loadFilterGroup needs are ready when the view
     * is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        airlineLookup = BaseActivity.getFlightService();

        formatter = new UnitFormatter(getActivity().getApplicationContext());

        // Loaded in both modes, but only create mode uses it, for prefilling the controls and in
        // updateFilterButtons.
        tempFilter = FilterHelpers.loadTempFilter(getActivity().getApplicationContext());

        Bundle args = getArguments();

        // The index is used directly against the host's list, so an index outside it makes
        // ArrayList.get throw IndexOutOfBoundsException.
        if (args != null && args.containsKey("filterEditPosition")) {
            isEditing = true;
            editPosition = args.getInt("filterEditPosition");
            editingGroup = ((FilterGroupHost) getActivity()).getFilterGroups().get(editPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.filter_create, container, false);

        applyDisabledButton = view.findViewById(R.id.btnApplyDisabled);
        applyButton = view.findViewById(R.id.btnApply);
        clearButton = view.findViewById(R.id.btnClear);
        saveButton = view.findViewById(R.id.btnSave);
        doneButton = view.findViewById(R.id.btnDone);
        saveButtonContainer = (LinearLayout)view.findViewById(R.id.saveBtnContainer);
        lineDivider = view.findViewById(R.id.lineDivider);

        airlineContainer = (LinearLayout)view.findViewById(R.id.containerAirline);
        airlineImage = (CheckableImageView)view.findViewById(R.id.imgAirline);
        airlineText = (TextView)view.findViewById(R.id.txtAirline);
        aircraftContainer = (LinearLayout)view.findViewById(R.id.containerAircraft);
        aircraftImage = (CheckableImageView)view.findViewById(R.id.imgAircraft);
        aircraftText = (TextView)view.findViewById(R.id.txtAircraft);
        registrationContainer = (LinearLayout)view.findViewById(R.id.containerRegistration);
        registrationImage = (CheckableImageView)view.findViewById(R.id.imgRegistration);
        registrationText = (TextView)view.findViewById(R.id.txtRegistration);
        airportContainer = (LinearLayout)view.findViewById(R.id.containerAirport);
        airportTypeContainer = (LinearLayout)view.findViewById(R.id.containerAirportType);
        // The inbound/outbound/both row stays hidden until an airport is chosen;
        // setAirportActive(true) reveals it.
        airportTypeContainer.setVisibility(View.GONE);
        airportImage = (CheckableImageView)view.findViewById(R.id.imgAirport);
        airportText = (TextView)view.findViewById(R.id.txtAirport);
        inboundText = (TextView)view.findViewById(R.id.txtInbound);
        outboundText = (TextView)view.findViewById(R.id.txtOutbound);
        bothText = (TextView)view.findViewById(R.id.txtBoth);

        speedContainer = (LinearLayout)view.findViewById(R.id.containerSpeed);
        speedText = (TextView)view.findViewById(R.id.txtSpeed);

        speedBar = (IntegerSeekRangeBar)view.findViewById(R.id.speedBar);

        // Notifying while dragging keeps the label and button bar in step with the thumb, not only
        // after release.
        speedBar.setNotifyWhileDragging(true);

        // The bar counts in steps of 10 speed units, so 0 to 80 steps covers 0 to 800, matching
        // the default label.
        speedBar.setAbsoluteMinValue(0);
        speedBar.setAbsoluteMaxValue(80);

        setSpeedLabel(0, 800);

        speedBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onValuesChanged(Object minValue, Object maxValue) {
                // Converts steps to speed units for the label; for example, thumbs at 12 and 45
                // show 120 - 450.
                setSpeedLabel((Integer) minValue * 10, (Integer) maxValue * 10);
                updateFilterButtons();
            }
        });

        altitudeContainer = (LinearLayout)view.findViewById(R.id.containerAltitude);
        altitudeText = (TextView)view.findViewById(R.id.txtAltitude);
        altitudeBar = (IntegerSeekRangeBar)view.findViewById(R.id.altitudeBar);

        altitudeBar.setNotifyWhileDragging(true);

        // The altitude bar counts in steps of 500, so 0 to 130 steps covers 0 to 65000, the
        // default label range.
        altitudeBar.setAbsoluteMinValue(0);
        altitudeBar.setAbsoluteMaxValue(130);

        setAltitudeLabel(0, 65000);

        altitudeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onValuesChanged(Object minValue, Object maxValue) {
                // For example, thumbs at 20 and 70 give 10000 - 35000 on the label.
                setAltitudeLabel((Integer) minValue * 500, (Integer) maxValue * 500);
                updateFilterButtons();
            }
        });

        // Tapping the row always opens the airline picker through the host's showChildFragment,
        // even when a value is already set.
        airlineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterAirlinePicker fragment = FilterAirlinePicker.newInstance();
                ((FilterHostFragment) getParentFragment()).showChildFragment(fragment, "Filter >> Picker >> Airlines");
            }
        });

        airlineImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon works as a toggle: a checked icon clears the section, and an unchecked
                // one opens the picker, since a section is never activated without a value.
                if (airlineImage.isChecked()) {
                    setAirlineActive(false);
                } else {
                    FilterAirlinePicker fragment = FilterAirlinePicker.newInstance();
                    ((FilterHostFragment) getParentFragment()).showChildFragment(fragment, "Filter >> Picker >> Airlines");
                }
            }
        });

        aircraftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterAircraftPicker fragment = FilterAircraftPicker.newInstance();
                ((FilterHostFragment) getParentFragment()).showChildFragment(fragment, "Filter >> Picker >> Aircraft");
            }
        });

        aircraftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aircraftImage.isChecked()) {
                    setAircraftActive(false);
                } else {
                    FilterAircraftPicker fragment = FilterAircraftPicker.newInstance();
                    ((FilterHostFragment) getParentFragment()).showChildFragment(fragment, "Filter >> Picker >> Aircraft");
                }
            }
        });

        airportContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FilterAirportPicker fragment = FilterAirportPicker.newInstance();
                ((FilterHostFragment) getParentFragment()).showChildFragment(fragment, "Filter >> Picker >> Airport");
            }
        });

        // The type buttons work only once an airport is chosen. They change airportFilter in
        // place, so the next buildFilterGroup picks up the new type.
        inboundText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (airportFilter != null) {
                    airportFilter.setAirportType(AirportFilter.FILTER_AIRPORT_INBOUND);
                    updateAirportTypeIcons();
                    updateFilterButtons();
                }
            }
        });

        outboundText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (airportFilter != null) {
                    airportFilter.setAirportType(AirportFilter.FILTER_AIRPORT_OUTBOUND);
                    updateAirportTypeIcons();
                    updateFilterButtons();
                }
            }
        });

        bothText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (airportFilter != null) {
                    airportFilter.setAirportType(AirportFilter.FILTER_AIRPORT_BOTH);
                    updateAirportTypeIcons();
                    updateFilterButtons();
                }
            }
        });

        airportImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (airportImage.isChecked()) {
                    setAirportActive(false);
                } else {
                    FilterAirportPicker fragment = FilterAirportPicker.newInstance();
                    ((FilterHostFragment) getParentFragment()).showChildFragment(fragment, "Filter >> Picker >> Airport");
                }
            }
        });

        registrationContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prefills the dialog with the current registration string, or an empty one when
                // the section is inactive.
                FilterRegistrationDialog dialog = FilterRegistrationDialog.newInstance(registrationFilter != null ? registrationFilter.toString() : "");
                // The target fragment routes the dialog's result back to onActivityResult under
                // FILTER_REG_DIALOG.
                dialog.setTargetFragment(FilterCreateFragment.this, FILTER_REG_DIALOG);
                // The dialog is shown on the parent's child fragment manager, the same one that
                // hosts this fragment.
                dialog.show(getParentFragment().getChildFragmentManager(), "FilterRegistrationDialog");
            }
        });

        registrationImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (registrationImage.isChecked()) {
                    setRegistrationActive(false);
                } else {
                    FilterRegistrationDialog dialog = FilterRegistrationDialog.newInstance(registrationFilter != null ? registrationFilter.toString() : "");
                    dialog.setTargetFragment(FilterCreateFragment.this, FILTER_REG_DIALOG);
                    dialog.show(getParentFragment().getChildFragmentManager(), "FilterRegistrationDialog");
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Apply only asks whether to filter or highlight; the group is built and stored in
                // onActivityResult under FILTER_HIGHLIGHT_DIALOG.
                FilterHighlightDialog dialog = FilterHighlightDialog.newInstance();
                dialog.setTargetFragment(FilterCreateFragment.this, FILTER_HIGHLIGHT_DIALOG);
                dialog.show(getParentFragment().getChildFragmentManager(), "FilterHighlightDialog");
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clear removes the stored temp filter and asks the host to reapply filters; it
                // does not reset the controls on this screen.
                FilterHelpers.deleteTempFilter(getActivity().getApplicationContext());
                ((FilterHostFragment) getParentFragment()).applyFilters(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title dialog's result, handled in onActivityResult, saves the stored
                // tempFilter rather than the current control values.
                FilterTitleDialog dialog = FilterTitleDialog.newInstance();
                dialog.setTargetFragment(FilterCreateFragment.this, FILTER_TITLE_DIALOG);
                dialog.show(getParentFragment().getChildFragmentManager(), "FilterTitleDialog");
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done is shown only in edit mode, via loadFilterGroup. A null result means no
                // section is active, so an error is shown.
                FilterGroup group = buildFilterGroup();

                if (group == null) {
                    showErrorDialog(R.string.filter_edit_empty_filter_error_msg);
                } else {
                    // The name comes from the trimmed edit field; a blank name shows the title
                    // error instead of saving.
                    if (!group.getName().isEmpty()) {
                        // Keeps the original group's highlight setting, because buildFilterGroup
                        // never sets it.
                        group.setHighlight(editingGroup.isHighlight());
                        FilterHostFragment host = (FilterHostFragment) getParentFragment();
                        FilterGroupHost activity = (FilterGroupHost) host.getActivity();
                        // Replaces the group in place and then persists the whole list, so the
                        // saved order and position are kept.
                        activity.replaceFilterGroup(editPosition, group);
                        FilterHelpers.saveFilters(host.getActivity().getApplicationContext(), activity.getFilterGroups());
                        // Pops this editor off the host's back stack and switches the host from
                        // the edit container back to the list.
                        host.getChildFragmentManager().popBackStackImmediate();
                        host.editContainer.setVisibility(View.GONE);
                        host.listContainer.setVisibility(View.VISIBLE);
                        host.savedFiltersFragment.adapter.notifyDataSetChanged();
                        host.applyFilters(false);
                    } else {
                        FilterCreateFragment.this.showErrorDialog(R.string.filter_edit_enter_title_error_msg);
                    }
                }
            }
        });

        // Starts with the disabled apply button; loadFilterGroup may replace it when a group
        // exists.
        showActionButton(applyDisabledButton);

        filterNameEdit = (EditText)view.findViewById(R.id.editFilterName);

        if (!isEditing) {
            loadFilterGroup(tempFilter);
            // In create mode the name field is hidden, because buildFilterGroup always names the
            // temp group "TEMP".
            filterNameEdit.setVisibility(View.GONE);
        } else {
            loadFilterGroup(editingGroup);
        }

        return view;
    }

    /**
     * Resets the bar to a baseline (save and divider visible, the rest hidden) and then reveals
     * the given view; a null argument leaves only the baseline.
     */
    private void showActionButton(View button) {
        saveButton.setVisibility(View.VISIBLE);
        lineDivider.setVisibility(View.VISIBLE);
        applyDisabledButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        saveButtonContainer.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes whether any section is active or any range is narrowed, and tints the speed and
     * altitude rows to match. In edit mode the bar is left as loadFilterGroup set it.
     */
    private void updateFilterButtons() {
        boolean hasFilter = false;

        if (airlineImage.isChecked()) {
            hasFilter = true;
        }

        if (aircraftImage.isChecked()) {
            hasFilter = true;
        }

        if (airportImage.isChecked()) {
            hasFilter = true;
        }

        if (registrationImage.isChecked()) {
            hasFilter = true;
        }

        if (hasSpeedRange()) {
            hasFilter = true;
            speedContainer.setBackgroundResource(R.color.filter_item_bg_selected);
        } else {
            speedContainer.setBackgroundResource(R.color.filter_item_bg);
        }

        if (hasAltitudeRange()) {
            hasFilter = true;
            altitudeContainer.setBackgroundResource(R.color.filter_item_bg_selected);
        } else {
            altitudeContainer.setBackgroundResource(R.color.filter_item_bg);
        }

        if (!isEditing) {

            // Create mode chooses among three bars. Any active section shows apply. No selection
            // but an enabled stored temp filter shows the save container. Otherwise the disabled
            // apply button shows.
            if (hasFilter) {
                showActionButton(applyButton);
            } else if (tempFilter != null && tempFilter.isEnabled()) {
                showActionButton(saveButtonContainer);
                // showActionButton has just made save and the divider visible, so they are hidden
                // again here.
                saveButton.setVisibility(View.GONE);
                lineDivider.setVisibility(View.GONE);
            } else {
                showActionButton(applyDisabledButton);
            }
        }
    }

    /**
     * True when either thumb is away from its end. Full range 0 and 80 steps gives 0 and 800, so
     * it returns false; min 5 gives 50, so it returns true.
     */
    private boolean hasSpeedRange() {
        return speedBar.getSelectedMinValue() * 10 != 0 || speedBar.getSelectedMaxValue() * 10 != 800;
    }

    /**
     * Same test in altitude units: 0 and 130 steps give 0 and 65000 and count as no range.
     */
    private boolean hasAltitudeRange() {
        return altitudeBar.getSelectedMinValue() * 500 != 0 || altitudeBar.getSelectedMaxValue() * 500 != 65000;
    }

    /**
     * Returns null when no section is active. Otherwise the filters are added in a fixed order:
     * speed, altitude, airline, aircraft, airport, registration. Highlight is left unset for the
     * callers to set.
     */
    private FilterGroup buildFilterGroup() {
        FilterGroup group = new FilterGroup();
        ArrayList<FlightFilter> filters = new ArrayList<FlightFilter>();

        // Edit mode keeps the original enabled flag and takes the typed name; create mode is
        // always enabled and named "TEMP".
        if (isEditing) {
            group.setEnabled(editingGroup.isEnabled());
            group.setName(filterNameEdit.getText().toString().trim());
        } else {
            group.setEnabled(true);
            group.setName("TEMP");
        }

        if (hasSpeedRange()) {
            // Converts bar steps back to speed units, for example 12 and 45 become 120 and 450.
            SpeedFilter speedFilter = new SpeedFilter(speedBar.getSelectedMinValue() * 10, speedBar.getSelectedMaxValue() * 10);
            filters.add(speedFilter);
        }

        if (hasAltitudeRange()) {
            AltitudeFilter altitudeFilter = new AltitudeFilter(altitudeBar.getSelectedMinValue() * 500, altitudeBar.getSelectedMaxValue() * 500);
            filters.add(altitudeFilter);
        }

        // A section counts only when its icon is checked and its filter object exists.
        if (airlineImage.isChecked() && airlineFilter != null) {
            filters.add(airlineFilter);
        }

        if (aircraftImage.isChecked() && aircraftFilter != null) {
            filters.add(aircraftFilter);
        }

        if (airportImage.isChecked() && airportFilter != null) {
            filters.add(airportFilter);
        }

        if (registrationImage.isChecked() && registrationFilter != null) {
            filters.add(registrationFilter);
        }

        if (filters.size() > 0) {
            group.setFilters(filters);
        } else {
            group = null;
        }

        return group;
    }

    /**
     * Takes real speed units, not bar steps, and appends the formatter's unit.
     */
    private void setSpeedLabel(int from, int to) {
        speedText.setText(formatter.formatSpeedValue(from) + " - " + formatter.formatSpeedValue(to) + " " + formatter.speedUnit);
    }

    private void setAltitudeLabel(int from, int to) {
        altitudeText.setText(formatter.formatAltitudeValue(from) + " - " + formatter.formatAltitudeValue(to) + " " + formatter.altitudeUnit);
    }

    /**
     * An empty code clears the section, and icao must not be null. The filter is assigned after
     * activation; updateFilterButtons reads only the checked state, so the order does not change
     * the bar.
     */
    public final void setAirlineFilter(String icao, String name) {
        if (icao.isEmpty()) {
            setAirlineActive(false);
        } else {
            airlineText.setText(name);
            setAirlineActive(true);
            airlineFilter = new AirlineFilter(icao);
        }
    }

    /**
     * Active when the model is a family or has a non-empty model code. The label spaces out the
     * comma list, so "X,Y" shows as "X, Y".
     */
    public final void setAircraftFilter(AircraftFamilyData model) {
        if (model.isFamily() || !model.getModel().code.isEmpty()) {
            aircraftText.setText(model.getFilterString().replace(",", ", "));
            setAircraftActive(true);
            aircraftFilter = new AircraftFilter(model.getName(), model.getFilterString());
        } else {
            setAircraftActive(false);
        }
    }

    /**
     * An empty code clears the section. Otherwise the type is stored in the new filter and the
     * type icons are refreshed to mark it.
     */
    public final void setAirportFilter(String code, String name, int type) {
        if (code.isEmpty()) {
            setAirportActive(false);
        } else {
            airportText.setText(name);
            setAirportActive(true);
            airportFilter = new AirportFilter(code, type);
            updateAirportTypeIcons();
        }
    }

    /**
     * A null or empty string clears the section; a comma-separated list is shown with a space
     * after each comma.
     */
    private void setRegistrationFilter(String reg) {
        if (reg != null && !reg.isEmpty()) {
            registrationText.setText(reg.replace(",", ", "));
            setRegistrationActive(true);
            registrationFilter = new RegistrationFilter(reg);
        } else {
            setRegistrationActive(false);
        }
    }

    /**
     * Deactivating drops the filter and resets the label to filter_none. Activating only changes
     * visuals, so callers assign the filter afterwards. Either way the button bar is recomputed.
     */
    private void setAirlineActive(boolean isActive) {
        airlineImage.setChecked(isActive);

        if (isActive) {
            airlineImage.setBackgroundResource(R.drawable.filter_white_item_bg);
            airlineContainer.setBackgroundResource(R.drawable.filter_white_item_bg);
        } else {
            airlineFilter = null;
            airlineText.setText(R.string.filter_none);
            airlineImage.setBackgroundResource(R.drawable.filter_gray_item_bg);
            airlineContainer.setBackgroundResource(R.drawable.filter_gray_item_bg);
        }

        updateFilterButtons();
    }

    private void setAircraftActive(boolean isActive) {
        aircraftImage.setChecked(isActive);

        if (isActive) {
            aircraftImage.setBackgroundResource(R.drawable.filter_white_item_bg);
            aircraftContainer.setBackgroundResource(R.drawable.filter_white_item_bg);
        } else {
            aircraftFilter = null;
            aircraftText.setText(R.string.filter_none);
            aircraftImage.setBackgroundResource(R.drawable.filter_gray_item_bg);
            aircraftContainer.setBackgroundResource(R.drawable.filter_gray_item_bg);
        }

        updateFilterButtons();
    }

    /**
     * Also shows or hides the airport type row, so the type buttons appear only with a chosen
     * airport.
     */
    private void setAirportActive(boolean isActive) {
        airportImage.setChecked(isActive);

        if (isActive) {
            airportImage.setBackgroundResource(R.drawable.filter_white_item_bg);
            airportContainer.setBackgroundResource(R.drawable.filter_white_item_bg);
            airportTypeContainer.setVisibility(View.VISIBLE);
        } else {
            airportFilter = null;
            airportText.setText(R.string.filter_none);
            airportImage.setBackgroundResource(R.drawable.filter_gray_item_bg);
            airportContainer.setBackgroundResource(R.drawable.filter_gray_item_bg);
            airportTypeContainer.setVisibility(View.GONE);
        }

        updateFilterButtons();
    }

    private void setRegistrationActive(boolean isActive) {
        registrationImage.setChecked(isActive);

        if (isActive) {
            registrationImage.setBackgroundResource(R.drawable.filter_white_item_bg);
            registrationContainer.setBackgroundResource(R.drawable.filter_white_item_bg);
        } else {
            registrationFilter = null;
            registrationText.setText(R.string.filter_none);
            registrationImage.setBackgroundResource(R.drawable.filter_gray_item_bg);
            registrationContainer.setBackgroundResource(R.drawable.filter_gray_item_bg);
        }

        updateFilterButtons();
    }

    /**
     * A null group changes nothing, which leaves the initial disabled apply button. Each filter
     * fills its own section, and a later filter of the same type overwrites an earlier one.
     */
    private void loadFilterGroup(FilterGroup group) {
        if (group != null) {

            if (isEditing) {
                // The name is shown only in edit mode; in create mode the field is hidden.
                filterNameEdit.setText(group.getName());
            }

            // Loop through the filters and check what should be prepopulated.

            for (FlightFilter filter : group.getFilters()) {
                if (filter instanceof AirlineFilter) {
                    // Looks up the airline name by code; an empty result falls back to the code
                    // with spaced commas. getAirlineName must not return null.
                    String name = airlineLookup.getAirlineName(filter.toString());
                    String code = filter.toString();

                    if (name.isEmpty()) {
                        name = filter.toString().replace(",", ", ");
                    }

                    setAirlineFilter(code, name);
                }

                if (filter instanceof AirportFilter) {
                    AirportFilter airportFilter = (AirportFilter)filter;
                    // The label defaults to the code and is replaced by the airport's name when
                    // the lookup by IATA code finds one.
                    String iata = airportFilter.toString().replace(",", ", ");

                    AirportData airport = BaseActivity.getFlightService().getAirportByIata(airportFilter.toString());

                    if (airport != null) {
                        iata = airport.name;
                    }

                    setAirportFilter(airportFilter.toString(), iata, airportFilter.getAirpotType());
                }

                if (filter instanceof AircraftFilter) {
                    // The aircraft filter is rebuilt directly, without setAircraftFilter, because
                    // only its readable name and code are available here, not an
                    // AircraftFamilyData.
                    String name = ((AircraftFilter) filter).getHumanReadableName();
                    String code = filter.toString();
                    aircraftText.setText(name);
                    setAircraftActive(true);

                    aircraftFilter = new AircraftFilter(name, code);
                }

                if (filter instanceof RegistrationFilter) {
                    setRegistrationFilter(filter.toString());
                }

                if (filter instanceof SpeedFilter) {
                    SpeedFilter speedFilter = (SpeedFilter)filter;

                    // Integer division turns units back into bar steps, for example 300 / 10 = 30.
                    // The label uses the stored values directly.
                    speedBar.setSelectedMinValue(speedFilter.getMinValue() / 10);
                    speedBar.setSelectedMaxValue(speedFilter.getMaxValue() / 10);
                    setSpeedLabel(speedFilter.getMinValue(), speedFilter.getMaxValue());
                    speedContainer.setBackgroundResource(R.drawable.filter_white_item_bg);
                }

                if (filter instanceof AltitudeFilter) {
                    AltitudeFilter altitudeFilter = (AltitudeFilter)filter;

                    // Likewise, 10000 / 500 = 20 steps on the altitude bar.
                    altitudeBar.setSelectedMinValue(altitudeFilter.getMinValue() / 500);
                    altitudeBar.setSelectedMaxValue(altitudeFilter.getMaxValue() / 500);
                    setAltitudeLabel(altitudeFilter.getMinValue(), altitudeFilter.getMaxValue());
                    altitudeContainer.setBackgroundResource(R.drawable.filter_white_item_bg);
                }
            }

            // The setter calls above may already have changed the bar through updateFilterButtons;
            // this sets the final one for the mode.
            if (isEditing) {
                showActionButton(doneButton);
            } else {
                showActionButton(saveButtonContainer);
            }
        }
    }

    /**
     * Marks the selected type by swapping each button's top drawable to its active image. A null
     * filter or an unmatched type leaves the icons as they are.
     */
    private void updateAirportTypeIcons() {

        if (airportFilter != null) {

            if (airportFilter.getAirpotType() == AirportFilter.FILTER_AIRPORT_INBOUND) {
                inboundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_inbound_active, 0, 0);
                outboundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_outbound, 0, 0);
                bothText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_both, 0, 0);
            } else if (airportFilter.getAirpotType() == AirportFilter.FILTER_AIRPORT_OUTBOUND) {
                inboundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_inbound, 0, 0);
                outboundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_outbound_active, 0, 0);
                bothText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_both, 0, 0);
            } else if (airportFilter.getAirpotType() == AirportFilter.FILTER_AIRPORT_BOTH) {
                inboundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_inbound, 0, 0);
                outboundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_outbound, 0, 0);
                bothText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter_airport_both_active, 0, 0);
            }
        }
    }

    /**
     * Takes a string resource id; OK only dismisses the dialog.
     */
    private void showErrorDialog(int string) {
        new AlertDialog.Builder(getActivity())
                .setMessage(string)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Results are told apart by request code alone, and data is read without checking resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILTER_TITLE_DIALOG) {
            // Names the stored tempFilter, appends it to the host's list, persists the list and
            // deletes the stored temp. tempFilter must be non-null here.
            tempFilter.setName(data.getStringExtra("title"));
            FilterHostFragment host = (FilterHostFragment) this.getParentFragment();
            FilterGroupHost activity = (FilterGroupHost) host.getActivity();
            activity.addFilterGroup(tempFilter);
            FilterHelpers.saveFilters(host.getActivity().getApplicationContext(), activity.getFilterGroups());
            FilterHelpers.deleteTempFilter(host.getActivity().getApplicationContext());
            FilterSavedFragment savedFragment = host.savedFiltersFragment;
            // Selects the last row, size minus one, refreshes the saved list and switches the
            // pager to page 1 without animation.
            savedFragment.adapter.setSelectedPosition(savedFragment.filterGroups.size() - 1);
            savedFragment.updateButtonVisibility();
            host.savedFiltersFragment.adapter.notifyDataSetChanged();
            host.viewPager.setCurrentItem(1, false);
            // Clearing tempFilter before the reset means updateFilterButtons falls through to the
            // disabled apply button when nothing is active.
            tempFilter = null;

            // Clean up
            setAirlineActive(false);
            setAirportActive(false);
            setAircraftActive(false);
            setRegistrationActive(false);

            // Puts both bars back to their full step ranges (0-80 and 0-130) so hasSpeedRange and
            // hasAltitudeRange report no range.
            speedBar.setSelectedMinValue(0);
            speedBar.setSelectedMaxValue(80);
            setSpeedLabel(0, 800);

            altitudeBar.setSelectedMinValue(0);
            altitudeBar.setSelectedMaxValue(130);
            setAltitudeLabel(0, 65000);

            updateFilterButtons();
        }

        if (requestCode == FILTER_REG_DIALOG) {
            // The dialog returns the entered registrations under "reg"; setRegistrationFilter
            // treats null or empty as clearing.
            setRegistrationFilter(data.getStringExtra("reg"));
        }

        if (requestCode == FILTER_HIGHLIGHT_DIALOG) {
            // Nothing happens when no section is active, because buildFilterGroup then returns
            // null.
            FilterGroup group = buildFilterGroup();

            if (group != null) {
                // The "filter" extra defaults to true. True means the flights are filtered, so no
                // highlight; false means they are highlighted.
                if (data.getBooleanExtra("filter", true)) {
                    group.setHighlight(false);
                } else {
                    group.setHighlight(true);
                }

                FilterHostFragment host = (FilterHostFragment) this.getParentFragment();
                ArrayList<FilterGroup> groups = ((FilterGroupHost) host.getActivity()).getFilterGroups();

                // Disables every saved group and persists that, so only the new temp filter stays
                // active.
                if (groups.size() > 0) {
                    for (FilterGroup filterGroup : groups) {
                        filterGroup.setEnabled(false);
                    }

                    FilterHelpers.saveFilters(host.getActivity().getApplicationContext(), groups);
                    host.savedFiltersFragment.adapter.notifyDataSetChanged();
                }

                // The built group becomes the stored temp filter, and the host reapplies filters
                // with true, the same flag that clear passes.
                FilterHelpers.saveTempFilter(host.getActivity().getApplicationContext(), group);
                host.applyFilters(true);
            }
        }
    }
}
