/*
 * Checks the watch's nearby-flight list built by AircraftFetcher. The fetch reads the flights that
 * TrackerService serves, drops those beyond 75 km and sorts the rest nearest first. The distance,
 * altitude and bearing come out in the user's chosen units. The fetcher runs on its own thread and
 * posts its JSON through a main-looper Handler, so the test must both sleep and idle the looper
 * until the callback fires.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.WearFlightData;
import com.google.gson.Gson;

import com.obdaren.WithStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.TrackerService;

/** The phone's nearby list for the watch (WearService's "/fr24_data"). */
@RunWith(RobolectricTestRunner.class)
public class AircraftFetcherTest extends WithStandIn {
    /** From 51.0,0.0: 74 km north, 40 km east, 76 km south. */
    static final String DATA = "{\"airports\":[],\"airlines\":[],\"flights\":["
            + "{\"id\":\"dd000001\",\"lat\":51.6655,\"lon\":0.0,\"heading\":90,\"altitude\":10000,\"speed\":300,\"type\":\"A320\",\"number\":\"N74\",\"ground\":0},"
            + "{\"id\":\"dd000002\",\"lat\":51.0,\"lon\":0.5718,\"heading\":90,\"altitude\":10000,\"speed\":300,\"type\":\"B744\",\"number\":\"E40\",\"ground\":0},"
            + "{\"id\":\"dd000003\",\"lat\":50.3165,\"lon\":0.0,\"heading\":90,\"altitude\":10000,\"speed\":300,\"type\":\"A320\",\"number\":\"S76\",\"ground\":0}]}";

    @BeforeClass
    public static void writeFlights() throws Exception {
        TrackerService.setData(DATA);
    }

    @Test
    public void keepsFlightsCloserThan75KmNearestFirstWithBearingInTheUsersUnits() throws Exception {
        // Distance is divided by 1.6 and altitude multiplied by 0.3048. For example 40 km becomes
        // "25 mi", 74 km becomes 46.25, shown as "46 mi", and 10000 becomes "3,048 m".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("distanceUnit", "1.6").putString("altitudeUnit", "0.3048").commit();
        // aircraftGroup is looked up from these assignments, so they must be loaded before the
        // fetch.
        PlaneTypeMatcher.loadAssignments(RuntimeEnvironment.getApplication().getResources());
        final String[] json = new String[1];
        new Thread(new AircraftFetcher(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                "https://data.tracker-service.example/zones/fcgi/feed.js?array=1&bounds=" + GeoUtils.boundingBoxString(new FlightLatLng(51.0, 0.0), 100),
                new JsonCallback() {
                    @Override
                    public void onResult(String result) {
                        json[0] = result;
                    }
                }, new FlightLatLng(51.0, 0.0))).start();
        // Polls for up to 200 rounds of 25 ms, about 5 s. Each round idles the main looper so a
        // posted result can reach onResult.
        for (int i = 0; i < 200 && json[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        WearFlightData[] flights = new Gson().fromJson(json[0], WearFlightData[].class);
        // S76, at 76 km, falls outside 75 km. E40, at 40 km, sorts before N74 at 74 km. Bearings
        // are 90 (due east) and 0 (due north).
        assertEquals(2, flights.length);
        assertEquals("E40", flights[0].flightNumber);
        assertEquals("25 mi", flights[0].distanceParsed);
        assertEquals(90, flights[0].locationBearing, 1);
        assertEquals("B744", flights[0].aircraftGroup);
        assertEquals("N74", flights[1].flightNumber);
        assertEquals("46 mi", flights[1].distanceParsed);
        assertEquals(0, flights[1].locationBearing, 1);
        assertEquals("3,048 m", flights[1].altitudeParsed);
    }
}
