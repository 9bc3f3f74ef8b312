/*
 * Asks for a title under which to save a filter and passes the trimmed text to the target fragment
 * as the "title" extra with result code 737. Back and outside touches do not close the dialog.
 */
package com.dalrevio.google.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdaren.R;

import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class FilterTitleDialog extends DialogFragment {
	public static FilterTitleDialog newInstance() {
		FilterTitleDialog f = new FilterTitleDialog();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.filter_title_dialog, null);
		final EditText titleInput  = (EditText) layout.findViewById(R.id.filterTitle);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.filter_save_title);
		builder.setView(layout);
		builder.setCancelable(false);

		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			}
		);

		builder.setPositiveButton(R.string.save,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {

					Intent intent = new Intent();
					String title = titleInput.getText().toString().trim();
					// An empty or whitespace-only title sends no result, yet the dialog still
					// closes because AlertDialog buttons dismiss by default.
					if (title.length() > 0) {
						intent.putExtra("title", title);
						// The target fragment is called without a check, so it must be set before
						// showing.
						getTargetFragment().onActivityResult(getTargetRequestCode(), 737, intent);
						d.cancel();
					}
				}
			}
		);

		return builder.create();
	}
	
	 @Override
	 public void onResume() {
        super.onResume();

        // On tablet layouts the width is fixed at 450 dp, converted with the screen density, and
        // the height wraps the content.
        if (AppUtils.isTabletLayout(getActivity().getApplicationContext())) {
			Context context = getActivity().getApplicationContext();
			float scale = context.getResources().getDisplayMetrics().density; 
			getDialog().getWindow().setLayout(DisplayUtils.dpToPx(450, scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
    }
}
