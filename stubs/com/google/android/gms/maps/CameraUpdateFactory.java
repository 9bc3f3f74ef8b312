// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    /**
     * Centres the map on the point, keeping zoom, tilt and bearing.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * Centres the map on the point at the zoom level, keeping tilt and bearing.
     */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * Moves the map by the given pixels: positive x shows more to the right, positive y more
     * below.
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                Projection projection = map.getProjection();
                LatLng target = projection.fromScreen(projection.getCenterX() + xPixel, projection.getCenterY() + yPixel);
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * The largest zoom, north up and flat, that shows the whole bounds inside the view less the
     * map's padding and padding pixels on each side. The map view must have its size already.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                int width = map.getViewWidth();
                int height = map.getViewHeight();
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                            + "Most likely, layout has not yet occured for the map view.");
                }
                int[] mapPadding = map.getPaddingArray();
                double availableWidth = width - mapPadding[0] - mapPadding[2] - 2.0 * padding;
                double availableHeight = height - mapPadding[1] - mapPadding[3] - 2.0 * padding;
                double world = Projection.TILE_SIZE;
                double west = Projection.worldX(bounds.southwest.longitude, world);
                double east = Projection.worldX(bounds.northeast.longitude, world);
                if (east < west) {
                    east += world;
                }
                double north = Projection.worldY(bounds.northeast.latitude, world);
                double south = Projection.worldY(bounds.southwest.latitude, world);
                double spanX = east - west;
                double spanY = south - north;
                double zoom = GoogleMap.MAX_ZOOM;
                if (spanX > 0.0) {
                    zoom = Math.min(zoom, Math.log(Math.max(availableWidth, 1.0) / spanX) / Math.log(2.0));
                }
                if (spanY > 0.0) {
                    zoom = Math.min(zoom, Math.log(Math.max(availableHeight, 1.0) / spanY) / Math.log(2.0));
                }
                LatLng target = Projection.fromWorld((west + east) / 2.0, (north + south) / 2.0, world);
                return new CameraPosition(target, (float) zoom, 0.0f, 0.0f);
            }
        });
    }
}
