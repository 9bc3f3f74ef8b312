/*
 * A DialogFragment that builds a one-button AlertDialog, with its title and message taken from
 * resources. Building it also stores "show_chromecast_dialog" as false in the default shared
 * preferences, before the dialog is on screen.
 */
package com.dalrevio.google.chromecast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obdaren.R;

/**
 * Tells the user what the cast display shows, once: creating it sets "show_chromecast_dialog" to
 * false, so MainContentFragment does not show it again.
 */
public class ChromecastDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// apply() writes in the background, so the dialog does not wait for the disk. Recreating
		// the dialog, for example after rotation, writes false again, which changes nothing.
		preferences.edit().putBoolean("show_chromecast_dialog", false).apply();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.chromecast_dialog_title))
		       .setMessage(getString(R.string.chromecast_dialog_message))
		       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // OK only dismisses the dialog; the preference was already written when
		                // the dialog was built.
		                dialog.dismiss();
		           }
		       });

		return builder.create();
	}
}
