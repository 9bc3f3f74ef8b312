/*
 * Hosts the navigation drawer list and keeps its selected entry in sync. selectItem marks an entry
 * by name, searching the top-level items and the children of expanded ones. The nested click
 * listener either expands or collapses a parent, or selects a leaf and reports its name to the
 * hosting activity. Both paths refresh the adapter so the highlight and the expansion redraw.
 */
package com.dalrevio.google.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrevio.google.entity.DrawerItem;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.DrawerAdapter;
import unnamed.DrawerItemSelectedListener;

public class NavigationDrawerFragment extends Fragment {
	/**
	 * Set from outside this class; selectItem does nothing while it is null, and the click
	 * listener reads it directly.
	 */
	public DrawerAdapter drawerAdapter;
	public ListView drawerList;
    public ArrayList<DrawerItem> items = new ArrayList<>();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.navigation_fragment, container, false);
		
		// Only looks up the list; no adapter or click listener is attached here.
		drawerList = (ListView) rootView.findViewById(R.id.left_drawer);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Makes the first item whose name matches exactly, checked with contentEquals, the adapter's
	 * selection. Children of collapsed parents are not searched, so a leaf under a collapsed
	 * parent is not found and the old selection stays. The list is refreshed even when nothing
	 * matches.
	 */
	public final void selectItem(String name) {
		if (drawerAdapter != null) {
			DrawerAdapter adapter = drawerAdapter;
			DrawerItem selected = null;

			// Look for the name among the top-level items and the children of expanded ones
			Iterator<DrawerItem> iterator = adapter.items.iterator();
			search:
			while (iterator.hasNext()) {
				DrawerItem item = iterator.next();
				// A top-level match ends the search before that item's own children are checked.
				if (name.contentEquals(item.name)) {
					selected = item;
					break;
				}
				if (item.isExtended()) {
					Iterator<DrawerItem> children = item.children.iterator();
					while (children.hasNext()) {
						DrawerItem child = children.next();
						if (name.contentEquals(child.name)) {
							selected = child;
							// The labelled break leaves both loops at once.
							break search;
						}
					}
				}
			}

			if (selected != null) {
				adapter.selected = selected;
			}
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Click handler for drawer rows. Parent items only expand or collapse. Any other item
     * becomes the selection and is reported to the hosting activity, which must implement
     * DrawerItemSelectedListener.
     */
    public static final class DrawerItemClickListener
            implements AdapterView.OnItemClickListener {
        final NavigationDrawerFragment fragment;

        public DrawerItemClickListener(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DrawerAdapter adapter = fragment.drawerAdapter;
            // findItem maps the clicked row position to its drawer item.
            DrawerItem item = adapter.findItem(position);
            boolean selected;
            // Parents only toggle; selected stays false, so the activity is not told.
            if (item.type == DrawerItem.PARENT_TYPE) {
                item.toggleExtended();
                selected = false;
            } else {
                adapter.selected = item;
                selected = true;
            }
            // Refreshed before the activity is notified.
            fragment.drawerAdapter.notifyDataSetChanged();
            if (selected) {
                // The name comes from the adapter's selection, which is the item just assigned.
                String name = fragment.drawerAdapter.selected.name;
                ((DrawerItemSelectedListener) fragment.getActivity()).onDrawerItemSelected(name);
            }
        }
    }
}
