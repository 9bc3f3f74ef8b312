/*
 * Shows a message passed through newInstance, stored under the "Message" argument key, in an alert
 * with a single OK button. Because the dialog is not cancelable, back and outside touches leave it
 * open until OK is pressed.
 */
package com.dalrevio.google.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obdaren.R;

public class TooShortDialog extends DialogFragment {
	
	public static TooShortDialog newInstance(String message) {
        TooShortDialog f = new TooShortDialog();

        Bundle args = new Bundle();
        args.putString("Message", message);
        f.setArguments(args);

        return f;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Fragment arguments survive recreation, so the message is read from them here rather than
		// kept in a field.
		String message = getArguments().getString("Message");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });

        return builder.create();
	}
}
