// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.MapFragment.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A framework fragment that shows a map in a MapView; getMapAsync callbacks run on the main
 * thread once the fragment's view has been made.
 */
public class MapFragment extends Fragment {
    private GoogleMapOptions options;
    private GoogleMap map;
    private MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public MapFragment() {
        super();
    }

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(options);
        }
        return map;
    }

    /**
     * The real method must be called on the main thread and throws otherwise; this stub has no
     * such check.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.onMapReady(map());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real fragment forwards its lifecycle events to its map view; this stub only calls
        // onCreate here and never forwards the later lifecycle calls.
        mapView = new MapView(inflater.getContext(), map());
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mapView = null;
        super.onDestroyView();
    }
}
