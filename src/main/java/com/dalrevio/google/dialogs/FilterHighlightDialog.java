/*
 * Lets the user choose between filtering and highlighting, then returns that choice to the target
 * fragment. Two text views act as a two-way toggle: tapping one sets filterSelected and swaps the
 * bottom drawables of both, so exactly one shows its on state. OK sends the flag as the boolean
 * extra "filter" with result code 717. The back button and outside touches do not close the
 * dialog; only its buttons do.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaren.R;

import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class FilterHighlightDialog extends DialogFragment {
	
	/**
	 * Starts as true, so pressing OK without touching either option reports filter.
	 */
	private boolean filterSelected = true;
	
	public static FilterHighlightDialog newInstance() {
		FilterHighlightDialog f = new FilterHighlightDialog();
        return f;
    }
	
    @Override
    public void onResume() {
        super.onResume();

        // On tablet layouts the window width is fixed at 450 dp, scaled by screen density, with
        // wrapped height.
        if (AppUtils.isTabletLayout(getActivity().getApplicationContext())) {
			Context context = getActivity().getApplicationContext();
			float scale = context.getResources().getDisplayMetrics().density; 
			getDialog().getWindow().setLayout(DisplayUtils.dpToPx(450, scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		
		View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.filter_highlight_dialog, null);
        final TextView txtFilter  = (TextView) layout.findViewById(R.id.txtFilter);
        final TextView txtHighlight  = (TextView) layout.findViewById(R.id.txtHighlight);
        
        txtFilter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterSelected = true;
				// Only the bottom drawable slot is set; the zero arguments leave the left, top and
				// right slots empty.
				txtFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.filter_filter_on);
				txtHighlight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.filter_highlight_off);
			}
		});
        
        txtHighlight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterSelected = false;
				
				txtFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.filter_filter_off);
				txtHighlight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.filter_highlight_on);
			}
		});
       
		builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.filter_filter_or_highlight);
		builder.setView(layout);
		builder.setCancelable(false);
		
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			}
		);
		
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					 
					Intent intent = new Intent();
					intent.putExtra("filter", filterSelected);
					// The target fragment is called directly, so it must be set before showing;
					// cancel then closes the dialog.
					getTargetFragment().onActivityResult(getTargetRequestCode(), 717, intent);
		            d.cancel();
				}
			}
		);
		return builder.create();
	}
}
