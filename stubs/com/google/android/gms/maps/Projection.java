// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.Projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between points on the earth and pixels of the map view for one camera position and
 * view size: Web Mercator, the whole world 256 * 2^zoom pixels wide, the camera target at the
 * middle of the padded area, the map turned by the camera bearing. Tilt is not drawn.
 */
public final class Projection {
    /** Latitude where the square Web Mercator world ends. */
    static final double MAX_LATITUDE = 85.05112878;
    static final double TILE_SIZE = 256.0;

    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;
    private final int width;
    private final int height;
    private final int[] padding;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
        targetX = worldX(camera.target.longitude, worldSize);
        targetY = worldY(camera.target.latitude, worldSize);
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        double radians = Math.toRadians(camera.bearing);
        cos = Math.cos(radians);
        sin = Math.sin(radians);
    }

    static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double worldY(double latitude, double worldSize) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1.0 + s) / (1.0 - s)) / (4.0 * Math.PI)) * worldSize;
    }

    static LatLng fromWorld(double x, double y, double worldSize) {
        double clampedY = Math.max(0.0, Math.min(worldSize, y));
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * clampedY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng location) {
        double[] xy = toScreen(location);
        return new Point((int) Math.round(xy[0]), (int) Math.round(xy[1]));
    }

    /**
     * The point of the earth under a pixel of the view.
     */
    LatLng fromScreen(double x, double y) {
        double sx = x - centerX;
        double sy = y - centerY;
        double dx = sx * cos - sy * sin;
        double dy = sx * sin + sy * cos;
        return fromWorld(targetX + dx, targetY + dy, worldSize);
    }

    /**
     * Screen position with fractions; the longitude goes the shorter way round from the target.
     */
    double[] toScreen(LatLng location) {
        double dx = worldX(location.longitude, worldSize) - targetX;
        dx -= worldSize * Math.rint(dx / worldSize);
        double dy = worldY(location.latitude, worldSize) - targetY;
        return new double[] {centerX + dx * cos + dy * sin, centerY - dx * sin + dy * cos};
    }

    /**
     * The corners of the area inside the map's padding: near is the bottom edge, far the top.
     */
    public VisibleRegion getVisibleRegion() {
        // The real VisibleRegion holds all four corners and their bounds; only the near-left and
        // far-right corners are computed here.
        LatLng nearLeft = fromScreen(padding[0], height - padding[3]);
        LatLng farRight = fromScreen(width - padding[2], padding[1]);
        return new VisibleRegion(nearLeft, farRight);
    }

    double getWorldSize() {
        return worldSize;
    }

    double getTargetX() {
        return targetX;
    }

    double getTargetY() {
        return targetY;
    }

    double getCenterX() {
        return centerX;
    }

    double getCenterY() {
        return centerY;
    }
}
