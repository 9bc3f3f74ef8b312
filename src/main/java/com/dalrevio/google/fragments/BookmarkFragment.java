/*
 * Lists saved map bookmarks from a BookmarkStore cursor. Tapping a row reads its lat, lon and zoom
 * and hands a Bookmark to the hosting activity, which must implement BookmarkListener. A long
 * press starts a multi-select action mode with select-all and delete. Delete records the checked
 * positions, asks for confirmation, then removes rows by _id and requeries. The store is opened in
 * onActivityCreated and closed in onDestroy.
 */
package com.dalrevio.google.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrevio.google.entity.Bookmark;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import unnamed.BookmarkListener;
import unnamed.BookmarkStore;

public class BookmarkFragment extends Fragment {

	private LinearLayout rootLayout;
	private ListView bookmarkList;
	private ActionMode actionMode;
	private BookmarkStore bookmarkDatabase;
	private SimpleCursorAdapter bookmarkAdapter;
	/**
	 * Copy of the checked positions taken when delete is pressed, since finishing the action mode
	 * clears the list's choices before the dialog is answered.
	 */
	private SparseBooleanArray checkedItems;

	public static BookmarkFragment newInstance() {
		return new BookmarkFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		bookmarkDatabase = new BookmarkStore(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.bookmarks_activity, container, false);

		bookmarkList = (ListView) rootLayout.findViewById(R.id.listBookmarks);
		bookmarkList.setEmptyView(rootLayout.findViewById(android.R.id.empty));
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Must precede queryBookmarks below; if opening fails, a toast is shown and the code
			// carries on.
			bookmarkDatabase.open();
		} catch (SQLiteException e) {
			Toast.makeText(getActivity(), "Unable to open database", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		// Maps the "title" column to text1. Flag 0 means the adapter does not requery by itself,
		// so the delete handler swaps cursors by hand.
		bookmarkAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item,
				bookmarkDatabase.queryBookmarks(), new String[] { "title" },
				new int[] { android.R.id.text1 }, 0);

		bookmarkList.setAdapter(bookmarkAdapter);
		bookmarkList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		bookmarkList.setMultiChoiceModeListener(new MultiChoiceListener());

		bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions match cursor rows one to one, so the row is read by position.
				Cursor cursor = bookmarkAdapter.getCursor();
				cursor.moveToPosition(position);

				float lat = cursor.getFloat(cursor.getColumnIndex("lat"));
				float lon = cursor.getFloat(cursor.getColumnIndex("lon"));
				float zoom = cursor.getFloat(cursor.getColumnIndex("zoom"));

				Bookmark b = new Bookmark(lat, lon, zoom);
				((BookmarkListener) getActivity()).openBookmark(b);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
				getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
		if (navigationDrawerFragment != null) {
			navigationDrawerFragment.selectItem("top_Locations");
		}

		((BaseActivity) getActivity()).resetActionBar();
		((BaseActivity) getActivity()).setToolbarTitle("top_Locations");
	}

	@Override
	public void onPause() {
		// Ends an open selection mode when leaving, so it does not stay active.
		if (actionMode != null) {
			actionMode.finish();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		bookmarkDatabase.close();
		super.onDestroy();
	}

	final class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean actionHandled = false;

			switch (item.getItemId()) {
			// Item ids 2 and 3 match those added in onCreateActionMode.
			case 2: // trash can

				// Cloned because mode.finish() below clears the list's checked state.
				checkedItems = bookmarkList.getCheckedItemPositions().clone();

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// The plural message is chosen by the size of the copied positions.
				builder.setMessage(getResources().getQuantityString(R.plurals.bookmark_are_you_sure, checkedItems.size()))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.delete), deleteListener)
						.setNegativeButton(getString(R.string.cancel), cancelListener);
				AlertDialog alert = builder.create();
				alert.show();
				mode.finish();
				actionHandled = true;
				break;
			case 3: // select all
				for (int i = 0; i < bookmarkList.getCount(); i++) {
					bookmarkList.setItemChecked(i, true);
				}
				actionHandled = true;
				break;
			default:
				break;
			}
			return actionHandled;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			actionMode = mode;
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.select_all);
			// Delete gets order 2, while select-all uses Menu.NONE.
			menu.add(Menu.NONE, 2, 2, R.string.delete).setIcon(R.drawable.toolbar_trashcan);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu never changes after creation, so no update is reported.
			return false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// The title shows the live count, for example "3 " followed by the selected string.
			mode.setTitle(bookmarkList.getCheckedItemCount() + " " + getString(R.string.selected));
		}
	}

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	};

	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Loop through selected items, delete them
			for (int i = checkedItems.size() - 1; i >= 0; i--) {
				if (checkedItems.valueAt(i)) {

					int position = checkedItems.keyAt(i);
					Cursor c = bookmarkAdapter.getCursor();
					c.moveToPosition(position);

					int itemID = c.getInt(c.getColumnIndex("_id"));
					// Deletes by the row's _id through the store's database field, then gives the
					// adapter a fresh cursor.
					bookmarkDatabase.database.delete("bookmarks", "_id = " + itemID, null);
					bookmarkAdapter.changeCursor(bookmarkDatabase.queryBookmarks());
					bookmarkAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
