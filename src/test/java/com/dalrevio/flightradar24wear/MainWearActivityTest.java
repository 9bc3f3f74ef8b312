/*
 * Robolectric tests for the watch screens. Before each test, TrackerService is loaded with DATA,
 * the phone side is started with SignedInMain, and a GPS fix next to Heathrow is simulated. Each
 * test opens MainWearActivity, waits for its nearby list and taps a row by flight number. It then
 * follows the started intents into CabActivity and on to PremiumMainActivity, idling the main
 * looper so that posted work runs.
 */
package com.dalrevio.flightradar24wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TrackerService;
import unnamed.AltitudeColours;

/**
 * The watch app from its launcher, at Heathrow, talking to the phone's WearService through the
 * Wearable stand-in. The phone's user is signed in and has opened the phone app once (which
 * stored its mobile settings), as a paired phone has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainWearActivityTest extends WithStandIn {
    /** Flights 5, 18, 70 and 81 km from the watch, one at New York, one on the ground beside it. */
    static final String DATA = "{\"airports\":["
            + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\"},"
            + "{\"iata\":\"AMS\",\"icao\":\"EHAM\",\"name\":\"Amsterdam Schiphol Airport\",\"lat\":52.308613,\"lon\":4.763889,\"city\":\"Amsterdam\",\"country\":\"Netherlands\"}],"
            + "\"airlines\":[],\"flights\":["
            + flight("bb000001", 51.60, -0.30, 12000, 0, "BA117", ",\"trail\":[[51.55,-0.35,8000,100,300],[51.52,-0.42,4000,200,250],[51.47,-0.46,0,300,150]]")
            + "," + flight("bb000002", 51.50, -0.40, 3000, 0, "KL1001", "")
            + "," + flight("bb000003", 52.10, -0.45, 30000, 0, "KL1003", "")
            + "," + flight("bb000004", 52.20, -0.45, 30000, 0, "KL1005", "")
            + "," + flight("bb000005", 40.90, -73.20, 9000, 0, "BA115", "")
            + "," + flight("bb000006", 51.471, -0.451, 0, 1, "BA302", "") + "]}";

    /**
     * Builds one flight's JSON from the given id, position, altitude, ground flag and number;
     * every other field is the same for all flights. The callsign is "X" plus the number, so BA117
     * gets "XBA117". trail is spliced in raw, so a non-empty trail must start with a comma.
     */
    static String flight(String id, double lat, double lon, int altitude, int ground, String number, String trail) {
        return "{\"id\":\"" + id + "\",\"hex\":\"406A93\",\"lat\":" + lat + ",\"lon\":" + lon + ",\"heading\":90,\"altitude\":" + altitude
                + ",\"speed\":300,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"type\":\"B738\",\"reg\":\"G-ABCD\",\"model\":\"Boeing 737-800\","
                + "\"from\":\"AMS\",\"to\":\"LHR\",\"number\":\"" + number + "\",\"ground\":" + ground + ",\"vspeed\":0,\"callsign\":\"X" + number + "\","
                + "\"airline\":\"KLM\",\"dep\":-2700,\"arr\":1500" + trail + "}";
    }

    @Before
    public void pairedPhoneAndWatchAtHeathrow() throws Exception {
        // Loaded first, before the phone side is started.
        TrackerService.setData(DATA);
        // A fresh phone process: trail colours are read from the settings the phone app stored.
        Field colours = AltitudeColours.class.getDeclaredField("instance");
        // Setting the private static instance field to null keeps an AltitudeColours built in an
        // earlier test from carrying over.
        colours.setAccessible(true);
        colours.set(null, null);
        SignedInMain.start();
        // The fix at 51.47, -0.45 is under 1 km from Heathrow at 51.4706, -0.461941.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.47);
        fix.setLongitude(-0.45);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 200 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static MainWearActivity openList() throws Exception {
        // setup drives the activity through create, start and resume to visible. The list's
        // adapter is set later, hence the wait that follows.
        MainWearActivity activity = Robolectric.buildActivity(MainWearActivity.class).setup().get();
        WearableListView list = activity.findViewById(R.id.nearbyList);
        SignedInMain.waitFor(() -> list.getAdapter() != null);
        idle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row showing the flight number; returns the card the watch opens when the phone's trace arrives. */
    private static Intent tap(MainWearActivity activity, String number) throws Exception {
        WearableListView list = activity.findViewById(R.id.nearbyList);
        // Clicks every visible row whose number matches. A number that is not on screen clicks
        // nothing, and no activity is started.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.wearFlightNumber).equals(number)) {
                list.getChildAt(i).performClick();
            }
        }
        SignedInMain.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // peek leaves the intent queued and get takes it, giving the CabActivity intent that the
        // watch started for a result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void listsTheFlightsNearTheWatchNearestFirst() throws Exception {
        WearableListView list = openList().findViewById(R.id.nearbyList);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.wearFlightNumber) + " " + text(list.getChildAt(i), R.id.wearDetails));
        }
        // KL1001 at 51.50, -0.40 lies about 3.3 km north and 3.5 km east of the fix, so about 5 km
        // away. The expected rows leave out KL1005 at 81 km, BA115 near New York and BA302 on the
        // ground.
        assertEquals(Arrays.asList("KL1001 B738 · 5 km · 3,000 ft", "BA117 B738 · 18 km · 12,000 ft", "KL1003 B738 · 70 km · 30,000 ft"), rows);
    }

    @Test
    public void tappingAFlightOpensItsCardWithTheTrailAndInfo() throws Exception {
        Intent card = tap(openList(), "BA117");

        assertEquals(CabActivity.class.getName(), card.getComponent().getClassName());
        CabActivity cab = Robolectric.buildActivity(CabActivity.class, card).setup().get();
        idle();
        // One-element array, so the anonymous callback can store the map it is handed.
        final GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : cab.getFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                ((MapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
            }
        }
        // Idled again so that the getMapAsync callback has run before map[0] is read.
        idle();
        // The trail oldest first, coloured by altitude (yellow below 3000 m, green above), up to
        // the flight, then the straight line on to Heathrow.
        List<String> lines = new ArrayList<>();
        for (Polyline line : map[0].getPolylines()) {
            LatLng start = line.getPoints().get(0);
            lines.add(start.latitude + "," + start.longitude + " " + Integer.toHexString(line.getColor()));
        }
        // DATA altitudes are in feet, as the list shows them. The trail points at 0, 4000 and 8000
        // ft are under 3000 m (8000 ft is about 2438 m) and come out yellow, while the flight at
        // 12000 ft, about 3658 m, comes out green. The trail in DATA lists 51.55 first, so the
        // expected order is the reverse of DATA.
        assertEquals(Arrays.asList("51.47,-0.46 ffffff00", "51.52,-0.42 ffffff00", "51.55,-0.35 ffffff00", "51.6,-0.3 ff00ff00", "51.6,-0.3 80000000"), lines);
        assertEquals(3, map[0].getMarkers().size());
        assertEquals("BA117", text(cab.getWindow().getDecorView(), R.id.wearInfoFlight));
        // The route shows the from and to codes of DATA joined by an en dash.
        assertEquals("AMS – LHR", text(cab.getWindow().getDecorView(), R.id.wearInfoRoute));
    }

    @Test
    public void openOnPhoneConfirmsAndOpensThePhonesMainScreenOnThatFlight() throws Exception {
        MainWearActivity watch = openList();
        Intent card = tap(watch, "BA117");
        CabActivity cab = Robolectric.buildActivity(CabActivity.class, card).setup().get();
        idle();

        cab.findViewById(R.id.wearOpenOnPhone).performClick();

        Intent confirmation = shadowOf(cab).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertTrue(cab.isFinishing());
        // Robolectric does not return activity results by itself, so the card's result is handed
        // to the watch activity here.
        shadowOf(watch).receiveResult(card, shadowOf(cab).getResultCode(), shadowOf(cab).getResultIntent());
        final Intent[] phone = new Intent[1];
        // Each check takes the next started intent off the application's queue and keeps it only
        // if it targets PremiumMainActivity.
        SignedInMain.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PremiumMainActivity.class.getName())) {
                phone[0] = next;
            }
            return phone[0] != null;
        });
        assertNotNull(phone[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(cab).getResultCode());
        // The phone's map last showed New York.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("prevMapLat", 40.7f).putFloat("prevMapLon", -74.0f).putFloat("prevMapZoom", 8.0f).commit();
        // The New York camera is saved before the activity is built; the latitude assert below
        // shows that the selected flight is shown instead of the saved view.
        PremiumMainActivity main = Robolectric.buildActivity(PremiumMainActivity.class, phone[0]).setup().get();
        SignedInMain.waitFor(() -> main.selectedFlight != null && main.trailLoaded);
        // bb000001 is the id DATA gives BA117.
        assertEquals("bb000001", main.selectedFlight.uniqueID);
        assertEquals(51.60, SignedInMain.map(main).getCameraPosition().target.latitude, 0.01);
        assertEquals("BA117", ((TextView) main.findViewById(R.id.txtSmallFlightNumber)).getText().toString());
        assertFalse(main.isFinishing());
    }
}
