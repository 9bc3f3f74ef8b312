// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.GoogleMap.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: it keeps its markers, polylines, tile overlays, camera and padding, works out its
 * projection from the camera and the size of its MapView, and has the view draw them. Camera
 * listeners hear of each camera change on the main thread after the move, and once when the
 * view gets its size.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * True when the listener handled the click; false lets the map centre on the marker.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        /**
         * Never called in this stub, because every animation ends at once. On the real map, a
         * later camera move or stopAnimation cancels a running animation and calls this.
         */
        void onCancel();
    }

    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int[] padding = new int[4];
    private final Runnable redraw = new Runnable() {
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };
    private final Runnable cameraChangeReport = new Runnable() {
        public void run() {
            cameraChangePending = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        }
    };
    private CameraPosition camera;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private boolean liteMode;
    private boolean cameraChangePending;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private MapView view;

    GoogleMap(GoogleMapOptions options) {
        camera = clampCamera(new CameraPosition(new LatLng(0.0, 0.0), 0.0f, 0.0f, 0.0f));
        if (options != null) {
            if (options.liteMode != null) {
                liteMode = options.liteMode;
                if (liteMode) {
                    uiSettings.setAllGesturesEnabled(false);
                }
            }
            if (options.mapType >= 0) {
                mapType = options.mapType;
            }
            if (options.camera != null) {
                camera = clampCamera(options.camera);
            }
            if (options.mapToolbarEnabled != null) {
                uiSettings.setMapToolbarEnabled(options.mapToolbarEnabled);
            }
            if (options.compassEnabled != null) {
                uiSettings.setCompassEnabled(options.compassEnabled);
            }
            if (options.zoomControlsEnabled != null) {
                uiSettings.setZoomControlsEnabled(options.zoomControlsEnabled);
            }
            if (options.scrollGesturesEnabled != null) {
                uiSettings.scrollGesturesEnabled = options.scrollGesturesEnabled;
            }
            if (options.zoomGesturesEnabled != null) {
                uiSettings.setZoomGesturesEnabled(options.zoomGesturesEnabled);
            }
            if (options.tiltGesturesEnabled != null) {
                uiSettings.setTiltGesturesEnabled(options.tiltGesturesEnabled);
            }
            if (options.rotateGesturesEnabled != null) {
                uiSettings.setRotateGesturesEnabled(options.rotateGesturesEnabled);
            }
        }
    }

    private static CameraPosition clampCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        LatLng target = position.target;
        if (Math.abs(target.latitude) > Projection.MAX_LATITUDE) {
            target = new LatLng(Math.signum(target.latitude) * Projection.MAX_LATITUDE, target.longitude);
        }
        if (zoom == position.zoom && target == position.target) {
            return position;
        }
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    void attach(MapView mapView) {
        view = mapView;
        mapView.invalidate();
    }

    /**
     * Called by the view when its size changes: the projection changed, so listeners hear of it.
     */
    void onViewSizeChanged() {
        reportCameraChange();
    }

    int getViewWidth() {
        return view == null ? 0 : view.getWidth();
    }

    int getViewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    int[] getPaddingArray() {
        return padding.clone();
    }

    public int getMapType() {
        return mapType;
    }

    private void reportCameraChange() {
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(cameraChangeReport);
        }
    }

    private void setCamera(CameraPosition position) {
        camera = clampCamera(position);
        redraw.run();
        reportCameraChange();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, getViewWidth(), getViewHeight(), padding);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The camera goes to its end position at once; the callback hears onFinish on the main
     * thread afterwards.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // durationMs is never read here, so any value is accepted, zero included. The real map
        // throws IllegalArgumentException unless the duration is strictly positive.
        setCamera(update.move.apply(this));
        if (callback != null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * Insets of the area where the map's content goes; the camera target sits in its middle.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw.run();
        reportCameraChange();
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This only stores the flag: no permission check is made and no location is shown. The
        // real map throws SecurityException when location permission is missing.
        myLocationEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        // This only stores the flag and nothing reads it, while the real map shows or hides indoor
        // floor plans.
        indoorEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays, redraw);
        tileOverlays.add(overlay);
        redraw.run();
        return overlay;
    }

    /**
     * The markers on the map now, oldest first (what the view draws; not in the real API).
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * The polylines on the map now, oldest first (not in the real API).
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /**
     * Removes every marker, polyline and tile overlay.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
        redraw.run();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * A drag on the view by the given pixels, when scroll gestures are on.
     */
    void onDrag(float dx, float dy) {
        if (uiSettings.scrollGesturesEnabled) {
            moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
        }
    }

    /**
     * A tap on the view: the topmost visible marker under it gets the click, else the map does.
     * An unhandled marker click centres the map on the marker.
     */
    void onTap(float x, float y) {
        Marker hit = view == null ? null : view.findMarkerAt(x, y);
        if (hit != null) {
            // An unhandled marker click only recentres the map here, whereas the real map also
            // opens the marker's info window.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                if (!liteMode) {
                    animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()), 250, null);
                }
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }
}
