package com.dalrevio.google.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.dalrevio.google.entity.DrawerItem;

import unnamed.DrawerAdapter;
import unnamed.DrawerItemSelectedListener;

/**
 * Click handler for drawer rows. Items of type 3 only expand or collapse. Any other item becomes
 * the selection and is reported to the hosting activity, which must implement
 * DrawerItemSelectedListener.
 */
public final class NavigationDrawerFragment$1
        implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    public NavigationDrawerFragment$1(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrawerAdapter adapter = fragment.drawerAdapter;
        DrawerItem item = adapter.findItem(position);
        boolean selected;
        if (item.type == 3) {
            item.toggleExtended();
            selected = false;
        } else {
            adapter.selected = item;
            selected = true;
        }
        // Redrawn before the activity is told, so the new state is visible either way.
        fragment.drawerAdapter.notifyDataSetChanged();
        if (selected) {
            String name = fragment.drawerAdapter.selected.name;
            ((DrawerItemSelectedListener) fragment.getActivity()).onDrawerItemSelected(name);
        }
    }
}
