/*
 * Checks the JSON that TraceFetcher posts to its JsonCallback for a flight, once Gson has parsed
 * it into WearTrailData: the order and colour of the trail points, and the airport positions. The
 * flight data is set once for the whole class. Before each test, the altitude colours are written
 * to the default shared preferences and the cached AltitudeColours instance is cleared, so the
 * getInstance call in fetch reads them again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalrevio.google.entity.WearTrailData;
import com.dalrevio.google.entity.WearTrailPoint;
import com.google.gson.Gson;

import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TrackerService;

/** The phone's reading of a flight's detail for the watch (WearService's "/fr24_trace"). */
@RunWith(RobolectricTestRunner.class)
public class TraceFetcherTest extends WithStandIn {
    /** Newest first: the flight (37000 ft), 35000, 30000, then 15 minutes without coverage, 20000, 5000 ft. */
    static final String DATA = "{\"airports\":["
            + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\"}],"
            + "\"airlines\":[],\"flights\":[{\"id\":\"cc000001\",\"lat\":52.0,\"lon\":-1.0,\"heading\":90,\"altitude\":37000,\"speed\":450,"
            + "\"type\":\"B738\",\"from\":\"XXX\",\"to\":\"LHR\",\"number\":\"BA1\",\"ground\":0,"
            + "\"trail\":[[51.9,-1.1,35000,300,450],[51.8,-1.2,30000,600,450],[51.7,-1.3,20000,1500,400],[51.6,-1.4,5000,1800,300]]}]}";
    static final String URL = "https://data.tracker-service.example/_external/planedata_json.1.4.php?f=%s&format=2";

    @BeforeClass
    public static void writeFlights() throws Exception {
        TrackerService.setData(DATA);
    }

    /** The altitude colours the phone app stored from the stand-in's mobile settings, read afresh. */
    @Before
    public void colours() throws Exception {
        // commit writes synchronously, so the colours are stored before the singleton is cleared
        // and rebuilt; the colour bands start at 0, 3000 and 9000 m.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("trailColourByMeters", "[[0,\"FFFF00FF\"],[3000,\"00FF00FF\"],[9000,\"0000FFFF\"]]").commit();
        Field instance = AltitudeColours.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static WearTrailData fetch(String flightId) throws Exception {
        final String[] json = new String[1];
        new Thread(new TraceFetcher(new Handler(Looper.getMainLooper()), URL, flightId,
                AltitudeColours.getInstance(RuntimeEnvironment.getApplication()), new JsonCallback() {
            @Override
            public void onResult(String result) {
                json[0] = result;
            }
        })).start();
        // Waits at most 200 passes of 25 ms, about 5 s; each pass idles the paused main looper for
        // 10 ms so that a result posted through the Handler reaches the callback. If no result
        // arrives, Gson is given null and returns null.
        for (int i = 0; i < 200 && json[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return new Gson().fromJson(json[0], WearTrailData.class);
    }

    @Test
    public void keepsEveryPointOldestFirstColouredByAltitudeAndGreyAfterACoverageGap() throws Exception {
        WearTrailData trail = fetch("cc000001");

        List<String> points = new ArrayList<>();
        for (WearTrailPoint point : trail.tracePointsList) {
            points.add(point.geoPoint.latitude + "," + point.geoPoint.longitude + " " + point.color);
        }
        // The points run oldest first. 5000 ft (about 1524 m) falls in the 0 m band, and its
        // stored FFFF00FF comes back as #FFFFFF00, with the last byte moved to the front. 30000 ft
        // (about 9144 m) and higher fall in the 9000 m band. The 20000 ft point is grey because
        // its time value of 1500 is 900 s from the next point's 600.
        assertEquals(Arrays.asList("51.6,-1.4 #FFFFFF00", "51.7,-1.3 #80000000", "51.8,-1.2 #FF0000FF",
                "51.9,-1.1 #FF0000FF", "52.0,-1.0 #FF0000FF"), points);
        // The flight's from value, XXX, matches no listed airport, so only LHR gets a position.
        assertEquals(51.4706, trail.to_pos.latitude, 1e-9);
        assertNull(trail.from_pos);
    }

    @Test
    public void anUnknownFlightStillAnswersWithAnEmptyTrail() throws Exception {
        WearTrailData trail = fetch("cc0000ff");

        // cc0000ff matches no flight in the data, yet the callback still answers.
        assertEquals(0, trail.tracePointsList.size());
        assertNull(trail.to_pos);
    }
}
