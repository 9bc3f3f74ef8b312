/*
 * Tests AugmentedActivity, opened from PremiumMainActivity's AR button. phone() gives each test a
 * back camera, an accelerometer, a magnetometer, granted permissions and a GPS fix at LAT, LON.
 * flight() places flights by bearing and distance, data() wraps them in the feed, and openAr()
 * loads them and opens the AR view. point() then feeds sensor readings for a heading, and placed()
 * reads where the overlay put each flight. The tests cover placement, range filtering in km and in
 * the user's unit, angles on either side of east, opening a flight's cab, and the permission
 * request.
 */
package com.dalrevio.google.augmented;

import static com.obdaren.SignedInMain.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;

import unnamed.AircraftTarget;

/** The augmented reality view opened from the main screen's AR button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AugmentedActivityTest extends WithStandIn {
    /** Where the user stands. */
    private static final double LAT = 51.5, LON = -0.1;

    /**
     * Kept from phone() so point() can address its events to these exact sensors.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;

    /** A flight at the given compass bearing (degrees) and distance (km) from the user. */
    private static String flight(String id, String number, double bearing, double km) {
        // A flat-earth offset: 111.325 km per degree of latitude, and a degree of longitude shrunk
        // by cos(LAT). For bearing 90 and 30 km, the latitude stays 51.5 and the longitude gains
        // 30 / (111.32 × 0.6225) ≈ 0.433, giving about 0.333.
        double lat = LAT + km * Math.cos(Math.toRadians(bearing)) / 111.325;
        double lon = LON + km * Math.sin(Math.toRadians(bearing)) / (111.320 * Math.cos(Math.toRadians(LAT)));
        // Locale.US keeps the decimal point a dot in the JSON. For "BA101", substring(4) is "1",
        // giving reg G-EUU1, and substring(2) is "101", giving callsign BAW101.
        return String.format(Locale.US, "{\"id\":\"%s\",\"lat\":%.6f,\"lon\":%.6f,\"heading\":90,\"altitude\":10000,\"speed\":300,"
                + "\"squawk\":\"1000\",\"radar\":\"T-EGLL1\",\"type\":\"A320\",\"reg\":\"G-EUU%s\",\"model\":\"Airbus A320\",\"from\":\"LHR\",\"to\":\"AMS\","
                + "\"number\":\"%s\",\"ground\":0,\"vspeed\":0,\"callsign\":\"BAW%s\",\"airline\":\"BAW\",\"dep\":-1200,\"arr\":2400}",
                id, lat, lon, number.substring(4), number, number.substring(2));
    }

    private static String data(String... flights) {
        // The two airports and the airline match the LHR, AMS and BAW codes every flight() uses.
        return "{\"airports\":[{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\",\"tzAbbr\":\"GMT\",\"tzOffset\":0},"
                + "{\"iata\":\"AMS\",\"icao\":\"EHAM\",\"name\":\"Amsterdam Schiphol Airport\",\"lat\":52.3086,\"lon\":4.76389,\"city\":\"Amsterdam\",\"country\":\"Netherlands\",\"tzAbbr\":\"CET\",\"tzOffset\":3600}],"
                + "\"airlines\":[{\"icao\":\"BAW\",\"iata\":\"BA\",\"name\":\"British Airways\"}],"
                + "\"flights\":[" + String.join(",", flights) + "]}";
    }

    /** A phone with a back camera, a compass, the camera and location permissions, and a fix where the user stands. */
    @Before
    public void phone() {
        // Granted before the main screen opens, so the AR button starts the activity at once; the
        // last test denies them instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 faces back.
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        // The fix is stamped with the current time before it is simulated.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Opens the AR view from the main screen's button, once the flights around the user have come. */
    private static AugmentedActivity openAr(String data) throws Exception {
        PremiumMainActivity main = SignedInMain.withFlights(data);
        main.findViewById(R.id.mapToolbarArIcon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AugmentedActivity.class.getName(), intent.getComponent().getClassName());
        AugmentedActivity ar = Robolectric.buildActivity(AugmentedActivity.class, intent).setup().get();
        GoogleMap minimap = ((SupportMapFragment) ar.getSupportFragmentManager().findFragmentById(R.id.map_window)).getMap();
        // Waiting for the minimap's markers ensures the flights have reached the AR view before a
        // test reads its placements.
        SignedInMain.waitFor(() -> !minimap.getMarkers().isEmpty());
        return ar;
    }

    /**
     * The phone held upright, its camera looking 5 degrees above the horizon towards the given
     * compass heading: the readings (device axes) of gravity and of a field pointing north and down.
     */
    private void point(double heading) {
        // h is the heading, up the 5 degree tilt, and north and down the two field components. For
        // heading 0 the readings come to about gravity (0, 9.77, -0.85) and field (0, -41.6,
        // -16.4).
        double h = Math.toRadians(heading), up = Math.toRadians(5), north = 20, down = 40;
        float[] gravity = {0f, (float) (9.81 * Math.cos(up)), (float) (-9.81 * Math.sin(up))};
        float[] field = {(float) (-north * Math.sin(h)), (float) (-north * Math.cos(h) * Math.sin(up) - down * Math.cos(up)),
                (float) (-north * Math.cos(h) * Math.cos(up) + down * Math.sin(up))};
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The view smooths the readings, so they are given for a while.
        for (int i = 0; i < 60; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity.clone()).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field.clone()).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            idle(20);
        }
    }

    private static CameraOverlayPaid overlay(AugmentedActivity ar) {
        // The overlay is the container's first child and must be a CameraOverlayPaid.
        return (CameraOverlayPaid) ((ViewGroup) ar.findViewById(R.id.cameraOverlayContainer)).getChildAt(0);
    }

    /** The flights placed in the camera view: id -> angle from the view direction in degrees (right positive). */
    private static TreeMap<String, Long> placed(AugmentedActivity ar) {
        // Angles are rounded to whole degrees and kept as Long, so they equal the tests' long
        // literals despite smoothing and the flat-earth positions.
        TreeMap<String, Long> placed = new TreeMap<>();
        for (AircraftTarget t : overlay(ar).items) {
            placed.put(t.uniqueId, Math.round(Math.toDegrees(t.horizontalAngle)));
        }
        return placed;
    }

    @Test
    public void placesTheFlightsAroundTheUserByBearingRefiltersByRangeAndOpensTheTappedOnesCab() throws Exception {
        AugmentedActivity ar = openAr(data(flight("ab000001", "BA101", 350, 30), flight("ab000002", "BA102", 15, 40),
                flight("ab000003", "BA103", 90, 30), flight("ab000004", "BA104", 2, 120)));
        // The calibration fragment is shown as soon as the view opens, and the range starts at 50.
        assertNotNull(ar.getSupportFragmentManager().findFragmentByTag("calibration"));
        assertEquals("50", SignedInMain.text(ar.getWindow().getDecorView(), R.id.rangeText));

        // Facing north, the flights at 350 and 15 degrees land at -10 and +15. The one at 90
        // degrees is outside the 45 degree view, and the one 120 km away is beyond the 50 km
        // range.
        point(0);
        assertEquals("0 N", SignedInMain.text(ar.getWindow().getDecorView(), R.id.azimuth));
        TreeMap<String, Long> expected = new TreeMap<>();
        expected.put("ab000001", -10L);
        expected.put("ab000002", 15L);
        assertEquals(expected, placed(ar));

        // The range bar pulled up to 150 km takes in the flight 120 km north.
        VerticalSeekBar bar = (VerticalSeekBar) ar.findViewById(R.id.rangeBar);
        long now = SystemClock.uptimeMillis();
        // The bar counts 0 at the bottom to 200 at the top. A touch a quarter of the way down
        // gives 200 - 50 = 150, and half way down in the unit test gives 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 50 / 200f, 0));
        assertEquals("150", SignedInMain.text(ar.getWindow().getDecorView(), R.id.rangeText));
        // Fresh readings after the range change, so the placement reflects the new range.
        point(0);
        expected.put("ab000004", 2L);
        assertEquals(expected, placed(ar));

        // Tapping the box of the flight to the right opens its small cab.
        CameraOverlayPaid overlay = overlay(ar);
        // Drawn once onto a bitmap so every target's screen point is set before it is read.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        AircraftTarget right = null;
        for (AircraftTarget t : overlay.items) {
            right = t.uniqueId.equals("ab000002") ? t : right;
        }
        // The view spans 45 degrees, so 15 degrees right of centre falls at (15 + 22.5) / 45,
        // about 83% of the width; the tolerance of width/90 is half a degree.
        assertEquals(overlay.getWidth() * (15 + 22.5) / 45, right.screenPoint.x, overlay.getWidth() / 90f);
        now = SystemClock.uptimeMillis();
        // The touch lands 10 px right of and below the target's point, inside its box.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right.screenPoint.x + 10, right.screenPoint.y + 10, 0));
        idle(100);
        Fragment cab = ar.getSupportFragmentManager().findFragmentByTag("ar_plane_detail");
        assertNotNull(cab);
        // BA102 and BAW102 are built by flight() from the number given for ab000002.
        assertEquals("BA102", SignedInMain.text(cab.getView(), R.id.txtSmallFlightNumber));
        assertEquals("BAW102", SignedInMain.text(cab.getView(), R.id.txtSmallCallsign));
    }

    @Test
    public void flightsAcrossTheSeamOfTheAnglesAtEastStayOnTheirSide() throws Exception {
        AugmentedActivity ar = openAr(data(flight("ab000001", "BA101", 85, 30), flight("ab000002", "BA102", 95, 30)));
        // Facing 80, flights at 85 and 95 sit at +5 and +15. Facing 100 they sit at -15 and -5,
        // each a small angle with no 360 degree jump.
        point(80);
        TreeMap<String, Long> expected = new TreeMap<>();
        expected.put("ab000001", 5L);
        expected.put("ab000002", 15L);
        assertEquals(expected, placed(ar));

        point(100);
        expected.put("ab000001", -15L);
        expected.put("ab000002", -5L);
        assertEquals(expected, placed(ar));
    }

    @Test
    public void theRangeBarCountsKilometresWhileItsTextShowsTheUsersUnit() throws Exception {
        // "1.852" is stored as the distance unit, which makes the range text show Nm.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("distanceUnit", "1.852").commit();
        AugmentedActivity ar = openAr(data(flight("ab000001", "BA101", 10, 30), flight("ab000002", "BA102", 20, 80), flight("ab000003", "BA103", 30, 120)));
        View root = ar.getWindow().getDecorView();
        GoogleMap minimap = ((SupportMapFragment) ar.getSupportFragmentManager().findFragmentById(R.id.map_window)).getMap();
        VerticalSeekBar bar = (VerticalSeekBar) ar.findViewById(R.id.rangeBar);
        assertEquals("Nm", SignedInMain.text(root, R.id.rangeTextUnit));
        // The bar stays in km at 50, and 50 / 1.852 ≈ 27.0 is shown as 27. Only the flight 30 km
        // away lies within range, so the minimap has one marker.
        assertEquals("27", SignedInMain.text(root, R.id.rangeText));
        assertEquals(50, bar.getProgress());
        assertEquals(1, minimap.getMarkers().size());

        // Pulled up to 100 km (54 Nm): the flight 80 km away comes in, the one 120 km away not.
        long now = SystemClock.uptimeMillis();
        // A touch half way down gives progress 100, which brings in the flight 80 km away but not
        // the one at 120 km.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 100 / 200f, 0));
        assertEquals(100, bar.getProgress());
        assertEquals("53", SignedInMain.text(root, R.id.rangeText));
        assertEquals(2, minimap.getMarkers().size());
    }

    @Test
    public void withoutCameraAndLocationTheArButtonAsksForThemAndOpensOnceGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        PremiumMainActivity main = SignedInMain.withFlights(data(flight("ab000001", "BA101", 10, 30)));
        main.findViewById(R.id.mapToolbarArIcon).performClick();
        // With both permissions denied, the button asks for them instead of opening the view.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The grant is delivered by hand with both granted, after which the button's action goes
        // on to start AugmentedActivity.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(AugmentedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
