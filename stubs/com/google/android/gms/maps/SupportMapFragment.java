// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.SupportMapFragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A support-library fragment that shows a map in a MapView. The map exists from the fragment's
 * start, so getMap() never returns null; getMapAsync callbacks run on the main thread once the
 * fragment's view has been made.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMapOptions options;
    private GoogleMap map;
    private MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
        super();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    /**
     * The fragment's map. Deprecated in the real API in favour of getMapAsync.
     */
    @Deprecated
    public final GoogleMap getMap() {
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
                callback.onMapReady(getMap());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real fragment forwards its lifecycle events to its map view; this stub only calls
        // onCreate and never forwards the later ones.
        mapView = new MapView(inflater.getContext(), getMap());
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
