/*
 * A SupportMapFragment subclass that changes nothing: its constructor and onStart only call super.
 */
package com.dalrevio.google.fragments;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {

    public CustomMapFragment() {
        super();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
