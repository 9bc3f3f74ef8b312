/*
 * Asks for a bookmark name and stores the host map's current center and zoom under it as a row in
 * the "bookmarks" table. The positive button reads the map from the hosting activity, which must
 * be a BaseActivity. It then opens the store, inserts title, lat, lon and zoom, closes the store
 * and shows a confirmation toast.
 */
package com.dalrevio.google.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import unnamed.BookmarkStore;
import unnamed.MapControl;

public class BookmarkAddDialog extends DialogFragment {

	public static BookmarkAddDialog newInstance() {
        BookmarkAddDialog f = new BookmarkAddDialog();
        return f;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.add_bookmark_dialog, null);
		final EditText text = (EditText) layout.findViewById(R.id.bookmarkName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.menu_bookmark_action_bar);
		builder.setView(layout);
		
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			}
		);
		
		builder.setPositiveButton(R.string.bookmark_add_button,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					
					// A blank or whitespace-only name skips saving entirely, but the dialog still
					// dismisses below.
					if (!text.getText().toString().trim().isEmpty()) {
						BookmarkStore bookmarkStore = new BookmarkStore(getActivity());
						try {
							bookmarkStore.open();
							MapControl map = ((BaseActivity) getActivity()).map;

							// Center and zoom are read at the moment of the tap, so the bookmark
							// records whatever the map shows then.
							FlightLatLng center = map.getCenter();
							float zoom = map.getZoom();
							// The name is trimmed before storing, so " Home " is saved as "Home".
							String name = text.getText().toString().trim();
							double latitude = center.latitude;
							double longitude = center.longitude;

							ContentValues values = new ContentValues();
							values.put("title", name);
							values.put("lat", latitude);
							values.put("lon", longitude);
							values.put("zoom", zoom);

							bookmarkStore.database.insert("bookmarks", null, values);
							bookmarkStore.close();
						
							Toast.makeText(getActivity(), R.string.bookmark_saved, Toast.LENGTH_SHORT).show();
						} catch (SQLiteException sqle) {
							Toast.makeText(getActivity(),
									"Unable to open database",
									Toast.LENGTH_SHORT).show();
							
							sqle.printStackTrace();
						} catch(NullPointerException npe) 
						{
							Toast.makeText(getActivity(), "Unable to save location", Toast.LENGTH_SHORT).show();
							npe.printStackTrace();
						}
					}
					
					// Dismissal runs whether or not the save succeeded.
					d.dismiss();
				}
			}
		);
		
		return builder.create();
	}
}
