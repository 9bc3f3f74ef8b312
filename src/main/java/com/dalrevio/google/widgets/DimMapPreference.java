/*
 * A preference that shows a seek bar from 0 to 230 in its widget area and stores the chosen
 * position as an int. The progress field is loaded from storage at construction, copied into the
 * bar when the view is built, and updated on each move. It is persisted only when the user lifts
 * their finger. When AppUtils.isTablet720Layout is false, the row is stacked vertically and the
 * widget frame is stretched to full width.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.obdaren.R;

import unnamed.AppUtils;

public class DimMapPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int progress = 0;
    private SeekBar seekBar;

    /**
     * The widget layout must be set before onCreateView runs, so that the base class inflates the
     * seek bar into its widget frame.
     */
    private void setupPreference() {
        progress = getPersistedInt(0);

        setWidgetLayoutResource(R.layout.preference_dim_map);
    }

    public DimMapPreference(Context context) {
        super(context);

        setupPreference();
    }

    public DimMapPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupPreference();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View preferenceLayoutView = super.onCreateView(parent);

        seekBar = (SeekBar) preferenceLayoutView.findViewById(R.id.seekBar);
        // The max is set before setProgress, so stored values up to 230 are not clamped to the
        // default maximum.
        seekBar.setMax(230);

        // The listener is attached before setProgress, so that call fires onProgressChanged, which
        // just writes the same value back.
        seekBar.setOnSeekBarChangeListener(this);

        seekBar.setProgress(progress);

        if(!AppUtils.isTablet720Layout(inflater)) {
            LinearLayout preferenceLayout = (LinearLayout) preferenceLayoutView;
            preferenceLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout widgetFrame = (LinearLayout) preferenceLayoutView
                    .findViewById(android.R.id.widget_frame);
            if (widgetFrame != null) {
                ViewGroup.LayoutParams innerLayout = widgetFrame.getLayoutParams();
                innerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        return preferenceLayoutView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the field changes while dragging. The value is written to storage in
        // onStopTrackingTouch, once per gesture.
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        persistInt(this.progress);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored int wins, and the current field serves as the fallback if
        // nothing is stored.
        if (restoreValue) {
            progress = getPersistedInt(progress);
        } else {
            int intDefaultValue = 0;
            try {
                // A default that is not an Integer fails this cast and leaves 0. The chosen
                // default is then persisted at once.
                intDefaultValue = (Integer) defaultValue;
            }
            catch (Exception ex) {
            }

            persistInt(intDefaultValue);
            progress = intDefaultValue;
        }
    }
}
