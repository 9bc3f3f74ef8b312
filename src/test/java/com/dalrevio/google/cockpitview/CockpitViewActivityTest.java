/*
 * Checks how the cockpit view carries a flight's position forward in time and blends to newer
 * reports. The main screen selects aa000001 from one feed, and its cab button starts
 * CockpitViewActivity. The test then changes what TrackerService.setData holds so each later
 * request answers a new position. pass moves the view's startNanos back, so the test controls
 * elapsed time without sleeping. The camera target and bearing and the track and altitude texts
 * are compared with values worked out from the speed, the report's age and the activity's base and
 * frame times.
 */
package com.dalrevio.google.cockpitview;

import static com.obdaren.SignedInMain.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import unnamed.FlightRecord;
import unnamed.UnitFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.TrackerService;

/** The cockpit view of the flight selected on the main screen, opened from its cab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CockpitViewActivityTest extends WithStandIn {
    /** Two flights; the followed one flies east at 400 kn and was last reported a minute ago. */
    private static String data(double lon, int age, int heading, int altitude) {
        // Only aa000001's longitude, age, heading and altitude vary between calls. The second
        // flight stays fixed, so the view must ask for the followed flight by its id.
        return "{\"airports\":["
                + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\",\"tzAbbr\":\"GMT\",\"tzOffset\":0},"
                + "{\"iata\":\"AMS\",\"icao\":\"EHAM\",\"name\":\"Amsterdam Schiphol Airport\",\"lat\":52.3086,\"lon\":4.76389,\"city\":\"Amsterdam\",\"country\":\"Netherlands\",\"tzAbbr\":\"CET\",\"tzOffset\":3600}],"
                + "\"airlines\":[{\"icao\":\"BAW\",\"iata\":\"BA\",\"name\":\"British Airways\"}],"
                + "\"flights\":["
                + "{\"id\":\"aa000001\",\"hex\":\"406a93\",\"lat\":51.7,\"lon\":" + lon + ",\"age\":" + age + ",\"heading\":" + heading + ",\"altitude\":" + altitude + ",\"speed\":400,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"type\":\"A320\",\"reg\":\"G-EUUA\",\"model\":\"Airbus A320\","
                + "\"from\":\"LHR\",\"to\":\"AMS\",\"number\":\"BA430\",\"ground\":0,\"vspeed\":0,\"callsign\":\"BAW430\",\"airline\":\"BAW\",\"dep\":-1200,\"arr\":2400,"
                + "\"trail\":[[51.6,-0.35,20000,60,300],[51.47,-0.46,0,60,150]]},"
                + "{\"id\":\"aa000002\",\"hex\":\"406a94\",\"lat\":51.2,\"lon\":-0.6,\"heading\":180,\"altitude\":9000,\"speed\":250,\"squawk\":\"2302\",\"radar\":\"T-EGLL1\",\"type\":\"A320\",\"reg\":\"G-EUUB\",\"model\":\"Airbus A320\","
                + "\"from\":\"LHR\",\"to\":\"AMS\",\"number\":\"BA432\",\"ground\":0,\"vspeed\":0,\"callsign\":\"BAW432\",\"airline\":\"BAW\",\"dep\":-600,\"arr\":3000}]}";
    }

    /** Degrees of longitude per metre eastward at 51.7 degrees north. */
    private static final double LON_PER_M = 1 / (111320.0 * Math.cos(Math.toRadians(51.7)));

    private static String text(CockpitViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets time pass on the view's own clock (System.nanoTime), then lets a frame run. */
    private static void pass(CockpitViewActivity cockpit, long millis) {
        // Moving the start back by millis converted to nanoseconds makes the view see that much
        // more elapsed time; for example, 8000 ms moves it by 8,000,000,000 ns.
        cockpit.startNanos -= millis * 1000000L;
        idle(70);
    }

    @Test
    public void followsTheFlightFromTheServersTimeAndBlendsToItsNextReport() throws Exception {
        // The first feed has aa000001 at longitude 0.0 with age 60, heading 90 and 30000 ft, and
        // the main screen selects it at that spot.
        PremiumMainActivity main = SignedInMain.withFlightSelected(data(0.0, 60, 90, 30000), 51.7, 0.0);
        main.findViewById(R.id.imgCabCockpitView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CockpitViewActivity.class.getName(), intent.getComponent().getClassName());

        // The feed changes before the cockpit opens, so its first request answers longitude 0.05
        // with age 40.
        TrackerService.setData(data(0.05, 40, 90, 30000));
        ActivityController<CockpitViewActivity> controller = Robolectric.buildActivity(CockpitViewActivity.class, intent).setup();
        CockpitViewActivity cockpit = controller.get();
        SignedInMain.waitFor(() -> cockpit.map != null);
        assertNull(cockpit.getSupportFragmentManager().findFragmentByTag("wait"));
        assertEquals("BA430", text(cockpit, R.id.cockpitview_flight));
        assertEquals("LHR-AMS", text(cockpit, R.id.cockpitview_route));
        GoogleMap map = ((SupportMapFragment) cockpit.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // The first frame: the report (a minute old when the main screen got it) carried forward
        // at 400 kn to the server's time, then for the frame's time. It alone runs (idling may run
        // more frames, and the answer to the request it sends may come in between).
        int ticks = CockpitViewActivity.tickCount;
        // Runs main-looper tasks one at a time, at most 20, until exactly one more frame has
        // ticked. This way the camera holds the first frame's result.
        for (int i = 0; i < 20 && CockpitViewActivity.tickCount == ticks; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        FlightRecord report = (FlightRecord) intent.getSerializableExtra("flightData");
        // Seconds from the report's timestamp to the server base time. This must be at least 60,
        // since the report was already a minute old.
        long elapsed = cockpit.baseTimeMs / 1000 - report.timestamp;
        assertTrue(elapsed >= 60);
        double seconds = elapsed + (cockpit.lastFrameMs - cockpit.baseTimeMs) / 1000.0;
        LatLng shown = map.getCameraPosition().target;
        assertEquals(51.7, shown.latitude, 1e-3);
        // 400 kn is 400 × 0.514444 ≈ 205.8 m/s. Over 60 s that is about 12347 m, which LON_PER_M
        // (about 1/68996 per metre) turns into about 0.179 degrees east of 0.0.
        assertEquals(400 * 0.514444 * seconds * LON_PER_M, shown.longitude, 1e-4);
        assertEquals(90f, map.getCameraPosition().bearing, 0.01f);
        assertEquals("90°", text(cockpit, R.id.cockpitview_track));
        assertEquals(new UnitFormatter(cockpit).formatAltitude(30000), text(cockpit, R.id.cockpitview_altitude));

        // It asks for the flight at once (by its id alone; the feed holds two): the flight has
        // moved on since the main screen's report, and the view blends to the new one.
        SignedInMain.waitFor(() -> cockpit.lastData.longitude == 0.05);
        // Blending starts once the answer at longitude 0.05 arrives.
        assertTrue(cockpit.blending);

        // 8 s on it asks again: the next report, 40 km further east, turned to 100 degrees and
        // higher, is blended to over 4 s.
        TrackerService.setData(data(0.6, 1, 100, 32000));
        pass(cockpit, 8000);
        SignedInMain.waitFor(() -> cockpit.lastData.longitude == 0.6);
        // 4100 ms is just past the 4 s blend, so blending has ended and the camera sits within
        // 0.06 of longitude 0.6.
        pass(cockpit, 4100);
        assertFalse(cockpit.blending);
        assertEquals(0.6, map.getCameraPosition().target.longitude, 0.06);
        assertEquals(100f, map.getCameraPosition().bearing, 0.01f);
        assertEquals("100°", text(cockpit, R.id.cockpitview_track));
        assertEquals(new UnitFormatter(cockpit).formatAltitude(32000), text(cockpit, R.id.cockpitview_altitude));

        // Away and back: the frames run on.
        controller.pause();
        idle(200);
        controller.resume();
        int frames = CockpitViewActivity.tickCount;
        // After resume, letting 100 ms pass must add frames, which shows the frame loop runs
        // again.
        pass(cockpit, 100);
        assertTrue(CockpitViewActivity.tickCount > frames);
    }
}
