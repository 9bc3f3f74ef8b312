/*
 * A list preference whose dialog is a single-choice list with the dialog message as a header row
 * and no buttons. Tapping an entry stores it and closes the dialog. The header takes position 0,
 * so entry positions are shifted by one both when marking the current value and when handling a
 * click.
 */
package com.dalrevio.google.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaren.R;

public class ListPreferenceWithText extends ListPreference {

    public ListPreferenceWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceWithText(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Both buttons are removed, so a value is chosen only by tapping a row.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) inflater.inflate(R.layout.dialog_preference_list, null);

        // Add message header
        TextView textView = (TextView) inflater.inflate(R.layout.dialog_preference_list_header, null);
        textView.setText(getDialogMessage());
        // The header must be added before setAdapter, because the list positions of all entries
        // then start at 1.
        listView.addHeaderView(textView);

        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.dialog_preference_list_singlechoice, getEntries()));
        listView.setClickable(true);
        listView.setEnabled(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The entry at index 2 is checked at row 3. An unknown value gives -1 from
        // findIndexOfValue, which maps to the header at position 0 rather than to any entry.
        listView.setItemChecked(findIndexOfValue(getValue()) + 1, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Need to -1 because of header
                if (position > 0) {
                    // Position 1 maps to entry index 0. Taps on the header at position 0 are
                    // ignored and leave the dialog open.
                    setValueIndex(position - 1);
                    getDialog().dismiss();
                }

            }

        });

        return listView;
    }
}
