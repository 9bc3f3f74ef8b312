// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.MapView.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The view that shows a GoogleMap: a plain background in the map type's colour, the tile
 * overlays, the polylines and the markers, placed by the map's projection. A drag moves the
 * camera (when scroll gestures are on); a tap goes to the marker under it or to the map.
 * getMapAsync callbacks run on the main thread once onCreate has been called.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;
    private boolean created;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, new GoogleMap(null));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real constructor reads map settings such as map type and camera target from the XML
        // attributes; here attrs goes only to FrameLayout, and the map starts with no options.
        map = new GoogleMap(null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setUp();
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context, new GoogleMap(options));
    }

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setUp();
    }

    private void setUp() {
        setWillNotDraw(false);
        setClickable(true);
        map.attach(this);
    }

    GoogleMap getMap() {
        return map;
    }

    /**
     * Unlike the real onCreate, this one restores nothing from savedInstanceState; it only marks
     * the view as created and releases the callbacks that were waiting.
     */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
    }

    // The stand-in draws on demand and holds nothing that runs between frames, so the rest of
    // the lifecycle has nothing to start or stop.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * The real method must be called on the main thread and throws otherwise; this stub has no
     * such check and accepts calls from any thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSizeChanged();
    }

    private static int backgroundColor(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                return 0xfff2efe9;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return 0xff1f3b4d;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return 0xffdde8c8;
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xff2b4537;
            default:
                return 0xffe0e0e0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor(map.getMapType()));
        Projection projection = map.getProjection();
        drawTiles(canvas, projection);
        drawPolylines(canvas, projection);
        drawMarkers(canvas, projection);
    }

    private void drawTiles(Canvas canvas, Projection projection) {
        if (map.tileOverlays.isEmpty()) {
            return;
        }
        float zoom = map.getCameraPosition().zoom;
        int z = (int) Math.floor(zoom);
        int count = 1 << z;
        double tileSize = Projection.TILE_SIZE * Math.pow(2.0, zoom - z);
        double radius = Math.hypot(getWidth(), getHeight());
        double originX = projection.getCenterX() - projection.getTargetX();
        double originY = projection.getCenterY() - projection.getTargetY();
        int firstX = (int) Math.floor((projection.getTargetX() - radius) / tileSize);
        int lastX = (int) Math.floor((projection.getTargetX() + radius) / tileSize);
        int firstY = Math.max(0, (int) Math.floor((projection.getTargetY() - radius) / tileSize));
        int lastY = Math.min(count - 1, (int) Math.floor((projection.getTargetY() + radius) / tileSize));
        canvas.save();
        canvas.rotate(-map.getCameraPosition().bearing, (float) projection.getCenterX(), (float) projection.getCenterY());
        paint.setAlpha(255);
        RectF dest = new RectF();
        for (TileOverlay overlay : new ArrayList<TileOverlay>(map.tileOverlays)) {
            for (int ty = firstY; ty <= lastY; ty++) {
                for (int tx = firstX; tx <= lastX; tx++) {
                    int column = ((tx % count) + count) % count;
                    Bitmap tile = overlay.getTileBitmap(column, ty, z);
                    if (tile == null) {
                        continue;
                    }
                    dest.set((float) (originX + tx * tileSize), (float) (originY + ty * tileSize),
                            (float) (originX + (tx + 1) * tileSize), (float) (originY + (ty + 1) * tileSize));
                    canvas.drawBitmap(tile, null, dest, paint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Points along the great circle from a to b, at most one degree apart.
     */
    private static List<LatLng> greatCircle(LatLng a, LatLng b) {
        List<LatLng> points = new ArrayList<LatLng>();
        double lat1 = Math.toRadians(a.latitude);
        double lon1 = Math.toRadians(a.longitude);
        double lat2 = Math.toRadians(b.latitude);
        double lon2 = Math.toRadians(b.longitude);
        double x1 = Math.cos(lat1) * Math.cos(lon1);
        double y1 = Math.cos(lat1) * Math.sin(lon1);
        double z1 = Math.sin(lat1);
        double x2 = Math.cos(lat2) * Math.cos(lon2);
        double y2 = Math.cos(lat2) * Math.sin(lon2);
        double z2 = Math.sin(lat2);
        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, x1 * x2 + y1 * y2 + z1 * z2)));
        int steps = Math.max(1, (int) Math.ceil(Math.toDegrees(angle)));
        points.add(a);
        if (angle > 1e-9 && Math.sin(angle) > 1e-9) {
            for (int i = 1; i < steps; i++) {
                double f = (double) i / steps;
                double wa = Math.sin((1.0 - f) * angle) / Math.sin(angle);
                double wb = Math.sin(f * angle) / Math.sin(angle);
                double x = wa * x1 + wb * x2;
                double y = wa * y1 + wb * y2;
                double z = wa * z1 + wb * z2;
                points.add(new LatLng(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))));
            }
        }
        points.add(b);
        return points;
    }

    private void drawPolylines(Canvas canvas, Projection projection) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : new ArrayList<Polyline>(map.polylines)) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            double[] previous = null;
            for (int i = 0; i < points.size() - 1; i++) {
                List<LatLng> segment = new ArrayList<LatLng>();
                if (polyline.isGeodesic()) {
                    segment.addAll(greatCircle(points.get(i), points.get(i + 1)));
                } else {
                    segment.add(points.get(i));
                    segment.add(points.get(i + 1));
                }
                for (LatLng point : segment) {
                    double[] xy = projection.toScreen(point);
                    if (previous == null) {
                        path.moveTo((float) xy[0], (float) xy[1]);
                    } else if (Math.abs(xy[0] - previous[0]) > projection.getWorldSize() / 2.0) {
                        // the line crosses the edge of the world: start again on the other side
                        path.moveTo((float) xy[0], (float) xy[1]);
                    } else {
                        path.lineTo((float) xy[0], (float) xy[1]);
                    }
                    previous = xy;
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private Bitmap markerBitmap(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
    }

    /**
     * The marker image's place on screen, before its rotation. A marker without an image is a
     * 24-pixel dot.
     */
    private RectF markerRect(Marker marker, Projection projection) {
        Bitmap bitmap = markerBitmap(marker);
        float width = bitmap == null ? 24.0f : bitmap.getWidth();
        float height = bitmap == null ? 24.0f : bitmap.getHeight();
        double[] xy = projection.toScreen(marker.getPosition());
        float left = (float) xy[0] - marker.getAnchorU() * width;
        float top = (float) xy[1] - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    private float markerRotation(Marker marker) {
        return marker.isFlat() ? marker.getRotation() - map.getCameraPosition().bearing : marker.getRotation();
    }

    private void drawMarkers(Canvas canvas, Projection projection) {
        for (Marker marker : new ArrayList<Marker>(map.markers)) {
            if (!marker.isVisible()) {
                continue;
            }
            RectF rect = markerRect(marker, projection);
            float pivotX = rect.left + marker.getAnchorU() * rect.width();
            float pivotY = rect.top + marker.getAnchorV() * rect.height();
            canvas.save();
            canvas.rotate(markerRotation(marker), pivotX, pivotY);
            paint.setAlpha(Math.round(Math.max(0.0f, Math.min(1.0f, marker.getAlpha())) * 255));
            Bitmap bitmap = markerBitmap(marker);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                // The real default marker is a red pin image; this stub draws a plain red dot 24
                // pixels across instead. It keeps the marker's alpha because setColor also
                // replaces the paint's alpha.
                int alpha = paint.getAlpha();
                paint.setColor(0xffd93025);
                paint.setAlpha(alpha);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
            }
            canvas.restore();
        }
        paint.setAlpha(255);
    }

    /**
     * The topmost visible marker whose image covers the view point, or null.
     */
    Marker findMarkerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = new ArrayList<Marker>(map.markers);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            RectF rect = markerRect(marker, projection);
            // turn the touch point back by the marker's rotation around its anchor
            Matrix matrix = new Matrix();
            matrix.setRotate(-markerRotation(marker), rect.left + marker.getAnchorU() * rect.width(),
                    rect.top + marker.getAnchorV() * rect.height());
            float[] point = {x, y};
            matrix.mapPoints(point);
            if (rect.contains(point[0], point[1])) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled. The real view also has pinch-to-zoom, rotate
        // and tilt gestures, and this stub has none of them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.onDrag(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
