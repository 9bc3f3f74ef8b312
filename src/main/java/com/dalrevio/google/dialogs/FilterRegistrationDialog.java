/*
 * Collects a comma-separated list of aircraft registrations, optionally prefilled from the "reg"
 * argument, and returns it normalized to the target fragment. A text watcher limits entry to ten
 * registrations and blocks doubled commas. OK uppercases the text, strips spaces and sends it as
 * the "reg" extra with result code 727. Back and outside touches do not close the dialog.
 */
package com.dalrevio.google.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdaren.R;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class FilterRegistrationDialog extends DialogFragment {

    public static FilterRegistrationDialog newInstance(String reg) {
        FilterRegistrationDialog f = new FilterRegistrationDialog();

        Bundle args = new Bundle();
        args.putString("reg", reg);
        f.setArguments(args);

        return f;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String reg = getArguments().getString("reg");
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.filter_registration_dialog, null);
        final EditText regInput  = (EditText) layout.findViewById(R.id.filterReg);
        // Prefilled text puts the cursor at its end so typing continues the list.
        if(reg != null) {
		    regInput.setText(reg);
		    regInput.setSelection(regInput.getText().length());
		}
        regInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Drop a trailing comma once ten registrations are entered, or a doubled comma
                String regstext = charSequence.toString();
                // split drops trailing empty strings, so "A,B,C,D,E,F,G,H,I,J," yields ten parts
                // and ends with a comma, and that comma is removed. Likewise "ABC,," becomes
                // "ABC,".
                String[] regparts = regstext.split(",");
                if( (regparts.length >= 10 && regstext.endsWith(","))
                        || regstext.endsWith(",,"))
                {
                    // Setting the text re-enters this callback. Each pass removes one character,
                    // so at most one more pass strips a remaining trailing comma, for example
                    // "A,…,J,," to "A,…,J," to "A,…,J", before the checks stop matching.
                    regInput.setText(regstext.substring(0, regstext.length()-1));
                    regInput.setSelection(regInput.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.filter_enter_registration_title);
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
                    // Example: " d-abc, g xyz " becomes "D-ABC,GXYZ". Locale.US keeps the
                    // uppercasing independent of the device language.
                    intent.putExtra("reg", regInput.getText().toString().trim().toUpperCase(Locale.US).replace(" ", ""));
		            getTargetFragment().onActivityResult(getTargetRequestCode(), 727, intent);
		            d.cancel();
				}
			}
		);
		
		return builder.create();
	}
	
	 @Override
	 public void onResume() {
        super.onResume();

        // Tablet layouts get a fixed 450 dp width scaled by density and a wrapped height.
        if (AppUtils.isTabletLayout(getActivity().getApplicationContext())) {
			Context context = getActivity().getApplicationContext();
			float scale = context.getResources().getDisplayMetrics().density; 
			getDialog().getWindow().setLayout(DisplayUtils.dpToPx(450, scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
    }
}
