/*
 * Implements MapControl on a Google Maps GoogleMap, converting between FlightLatLng and the Maps
 * LatLng at each boundary. Markers, polylines and overlays it creates are returned wrapped in
 * GoogleMarker, GooglePolyline and GoogleTileOverlay, so callers work only with the neutral
 * interfaces. Listeners passed in are adapted into Maps listeners that convert positions or wrap
 * markers before calling through. The constructor reads the map type and the my-location setting
 * from preferences, and loads the four airport icons once for addMarker to reuse.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.FlightLatLngBounds;
import com.obdaren.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.ByteArrayOutputStream;

public final class GoogleFlightMap implements MapControl {
    /**
     * Airport icons for active and inactive airports, each in normal and small size. addMarker
     * chooses among them by isActive and markerType.
     */
    private final BitmapDescriptor airportActiveIcon;
    private final BitmapDescriptor airportActiveIconSmall;
    private final BitmapDescriptor airportIcon;
    private final BitmapDescriptor airportIconSmall;
    private GoogleMap map;

    public GoogleFlightMap(GoogleMap map, SharedPreferences shareSettings) {
        this.map = map;
        airportIcon = BitmapDescriptorFactory.fromResource(R.drawable.airport);
        airportIconSmall = BitmapDescriptorFactory.fromResource(R.drawable.airport_small);
        airportActiveIcon = BitmapDescriptorFactory.fromResource(R.drawable.airport_active);
        airportActiveIconSmall = BitmapDescriptorFactory.fromResource(R.drawable.airport_active_small);
        // mapTypeV2 is stored as a string with default "2". A non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException here.
        setMapType(Integer.valueOf(shareSettings.getString("mapTypeV2", "2")).intValue());
        // showMyLocation defaults to true. The Maps SDK throws SecurityException when the
        // my-location layer is enabled without location permission granted.
        if (shareSettings.getBoolean("showMyLocation", true)) {
            map.setMyLocationEnabled(true);
        } else {
            map.setMyLocationEnabled(false);
        }
    }

    @Override
    public void configureUi() {
        // Rotation and tilt are off, so the map stays north-up and flat. Zooming works only by
        // gesture, and the built-in zoom and my-location buttons are hidden.
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.setIndoorEnabled(false);
    }

    @Override
    public void setOnMapClickListener(final MapTapListener listener) {
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                new FlightLatLng(latLng.latitude, latLng.longitude);
                // The tapped coordinates are not passed on; the listener only learns that a tap
                // happened.
                listener.onMapClick();
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final MarkerClickListener listener) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // A new GoogleMarker wraps the Maps marker on every click. The listener's boolean
                // goes back to the Maps SDK, where true stops the default centering and info
                // window.
                GoogleMarker googleMarker = new GoogleMarker(marker);
                return listener.onMarkerClick(googleMarker);
            }
        });
    }

    @Override
    public void moveTo(FlightLatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude)));
    }

    @Override
    public void moveToZoom(FlightLatLng latLng, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), zoom));
    }

    @Override
    public void scrollRight() {
        // Shifts the camera 160 pixels to the right at once, without animation.
        map.moveCamera(CameraUpdateFactory.scrollBy(160.0f, 0.0f));
    }

    @Override
    public void animateScrollBy(float x, float y) {
        // Animates over 500 ms with no completion callback.
        map.animateCamera(CameraUpdateFactory.scrollBy(x, y), 500, null);
    }

    @Override
    public void animateTo(FlightLatLng latLng, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), zoom));
    }

    @Override
    public void setPadding(int left, int bottom) {
        // Only left and bottom padding are set; top and right are always 0.
        map.setPadding(left, 0, 0, bottom);
    }

    @Override
    public void setMapType(int type) {
        // preference values are mapped to GoogleMap map type constants
        if (type == 1) {
            map.setMapType(1);
        } else if (type == 2) {
            // Preference values 2 and 3 are swapped. 2 gives GoogleMap terrain (3) and 3 gives
            // satellite (2), while 1 (normal) and 4 (hybrid) pass through unchanged. Any other
            // value leaves the current map type as it is.
            map.setMapType(3);
        } else if (type == 3) {
            map.setMapType(2);
        } else if (type == 4) {
            map.setMapType(4);
        }
    }

    @Override
    public MapPolyline addPolyline(FlightLatLng from, FlightLatLng to, float width, int color) {
        // geodesic(true) draws the segment as a great-circle arc between the two points, which
        // curves on screen for long routes.
        return new GooglePolyline(map.addPolyline(new PolylineOptions().add(new LatLng(from.latitude, from.longitude)).add(new LatLng(to.latitude, to.longitude)).geodesic(true).width(width).color(color)));
    }

    @Override
    public FlightLatLngBounds getVisibleBounds() {
        // Uses the visible region's near-left and far-right corners. Once configureUi has disabled
        // tilt and rotation, these are the screen's bottom-left and top-right.
        VisibleRegion region = map.getProjection().getVisibleRegion();
        FlightLatLng nearLeft = new FlightLatLng(region.nearLeft.latitude, region.nearLeft.longitude);
        FlightLatLng farRight = new FlightLatLng(region.farRight.latitude, region.farRight.longitude);
        return new FlightLatLngBounds(nearLeft, farRight);
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        map.setMyLocationEnabled(enable);
    }

    @Override
    public Point toScreenLocation2(FlightLatLng latLng) {
        // Uses the current projection, so the same coordinate gives a different pixel after any
        // camera move.
        return map.getProjection().toScreenLocation(new LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public FlightLatLng getCenter() {
        LatLng center = map.getCameraPosition().target;
        return new FlightLatLng(center.latitude, center.longitude);
    }

    @Override
    public void setOnCameraChangeListener(final CameraChangeListener listener) {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
                // Each camera change reports the camera target as a FlightLatLng together with the
                // zoom level.
                FlightLatLng latLng = new FlightLatLng(position.target.latitude, position.target.longitude);
                listener.onCameraChanged(latLng, position.zoom);
            }
        });
    }

    @Override
    public FlightLatLng getFarRight() {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        return new FlightLatLng(region.farRight.latitude, region.farRight.longitude);
    }

    @Override
    public FlightLatLng getNearLeft() {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        return new FlightLatLng(region.nearLeft.latitude, region.nearLeft.longitude);
    }

    @Override
    public MapMarker addFlightMarker(PositionData data) {
        // The snippet "FLT" tags flight markers, where addMarker uses "APT" for airports. The
        // title holds the flight's uniqueId.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(data.position.latitude, data.position.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(data.icon))
                .title(data.uniqueId)
                .snippet("FLT"));
        GoogleMarker googleMarker = new GoogleMarker(marker);
        // Anchor and fade are applied to the underlying Maps marker, so they also hold for the new
        // wrapper returned below. The anchor comes from the Pivot in data.track, and a filtered
        // flight is drawn faded.
        googleMarker.setAnchor(data.track.pivotX, data.track.pivotY);
        googleMarker.setFaded(data.filtered);
        return new GoogleMarker(marker);
    }

    @Override
    public MapMarker addMarker(FlightLatLng latLng, String title, boolean isActive, int markerType) {
        // markerType 0 selects the full-size icon and 1 the small one. With any other value,
        // markerOptions remains null.
        MarkerOptions markerOptions = null;
        LatLng position = new LatLng(latLng.latitude, latLng.longitude);
        if (isActive) {
            if (markerType == 0) {
                markerOptions = new MarkerOptions().position(position).title(title).snippet("APT").icon(airportActiveIcon);
            } else if (markerType == 1) {
                markerOptions = new MarkerOptions().position(position).title(title).snippet("APT").icon(airportActiveIconSmall);
            }
        } else if (markerType == 0) {
            markerOptions = new MarkerOptions().position(position).title(title).snippet("APT").icon(airportIcon);
        } else if (markerType == 1) {
            markerOptions = new MarkerOptions().position(position).title(title).snippet("APT").icon(airportIconSmall);
        }
        return new GoogleMarker(map.addMarker(markerOptions));
    }

    @Override
    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public MapDimmer addTileOverlay(int alpha) {
        // Alpha 0 would add a fully transparent layer, so no overlay is created. Callers receive
        // null and must check for it.
        if (alpha == 0) {
            return null;
        }
        // a single translucent black tile repeated over the whole map dims it
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Alpha uses Color.argb's 0–255 range. For example, 128 produces black at about half
        // opacity, darkening every tile evenly.
        Bitmap drawing = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.argb(alpha, 0, 0, 0));
        drawing.compress(Bitmap.CompressFormat.PNG, 100, stream);
        final Tile tile = new Tile(1, 1, stream.toByteArray());
        return new GoogleTileOverlay(map.addTileOverlay(new TileOverlayOptions()
                .tileProvider(new TileProvider() {
                    @Override
                    public Tile getTile(int x, int y, int z) {
                        // The same Tile object is returned for every x, y and zoom. The whole
                        // overlay is therefore backed by one encoded 1x1 PNG.
                        return tile;
                    }
                })
                .fadeIn(false)));
    }
}
