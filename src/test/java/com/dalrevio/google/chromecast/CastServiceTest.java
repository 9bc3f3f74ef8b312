/*
 * Drives the cast display end to end under Robolectric. Each test starts from a signed-in main
 * screen that shows the flights of DATA, adds a cast route to MediaRouter, and picks it through
 * the media route button's dialog. It then builds the CastService from the Intent the app started.
 * Helpers read flight markers (snippet "FLT", title as id) from the phone map and from the
 * presentation's MapView, tap the phone map at a coordinate, and fire the notification's actions.
 * The route and service fields are only set by routeFound and castToTheRoute, so the helpers that
 * use them need casting() first.
 */
package com.dalrevio.google.chromecast;

import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrevio.google.fragments.CustomMapFragment;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.TreeSet;

import standin.TrackerService;

/**
 * The cast display as a signed-in user starts it from the main screen: a cast route that the
 * route provider (the MediaRouter stand-in) reports, picked with the media route button.
 */
@RunWith(RobolectricTestRunner.class)
public class CastServiceTest extends WithStandIn {
    /**
     * Three flights around London (the main screen's first view), one at New York, one north of
     * the cast display's feed that a tall phone screen shows.
     */
    static final String DATA = "{\"airports\":["
            + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\",\"tzAbbr\":\"GMT\",\"tzOffset\":0},"
            + "{\"iata\":\"JFK\",\"icao\":\"KJFK\",\"name\":\"John F. Kennedy International Airport\",\"lat\":40.639751,\"lon\":-73.778925,\"city\":\"New York\",\"country\":\"United States\",\"tzAbbr\":\"EST\",\"tzOffset\":-18000},"
            + "{\"iata\":\"AMS\",\"icao\":\"EHAM\",\"name\":\"Amsterdam Airport Schiphol\",\"lat\":52.308,\"lon\":4.764,\"city\":\"Amsterdam\",\"country\":\"Netherlands\",\"tzAbbr\":\"CET\",\"tzOffset\":3600}],"
            + "\"airlines\":[{\"icao\":\"BAW\",\"iata\":\"BA\",\"name\":\"British Airways\"},{\"icao\":\"KLM\",\"iata\":\"KL\",\"name\":\"KLM Royal Dutch Airlines\"}],"
            + "\"flights\":["
            + "{\"id\":\"aa000001\",\"hex\":\"406a93\",\"lat\":51.7,\"lon\":-0.3,\"heading\":290,\"altitude\":12000,\"speed\":320,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"type\":\"B77W\",\"reg\":\"G-STBK\",\"model\":\"Boeing 777-300ER\","
            + "\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA117\",\"ground\":0,\"vspeed\":1800,\"callsign\":\"BAW117\",\"airline\":\"BAW\",\"dep\":-900,\"arr\":25000,"
            + "\"trail\":[[51.6,-0.35,8000,60,300],[51.52,-0.42,4000,120,250],[51.47,-0.46,0,180,150]]},"
            + "{\"id\":\"aa000002\",\"hex\":\"484161\",\"lat\":51.3,\"lon\":0.6,\"heading\":245,\"altitude\":18000,\"speed\":380,\"squawk\":\"6201\",\"radar\":\"T-EHAM2\",\"type\":\"B738\",\"reg\":\"PH-BXA\",\"model\":\"Boeing 737-800\","
            + "\"from\":\"AMS\",\"to\":\"LHR\",\"number\":\"KL1001\",\"ground\":0,\"vspeed\":-1800,\"callsign\":\"KLM1001\",\"airline\":\"KLM\",\"dep\":-2700,\"arr\":1500,"
            + "\"trail\":[[51.5,1.8,2500,300,380],[52.1,3.9,1500,900,300]]},"
            + "{\"id\":\"aa000003\",\"hex\":\"484162\",\"lat\":52.1,\"lon\":1.0,\"heading\":250,\"altitude\":22000,\"speed\":400,\"squawk\":\"6202\",\"radar\":\"T-EHAM2\",\"type\":\"B738\",\"reg\":\"PH-BXB\",\"model\":\"Boeing 737-800\","
            + "\"from\":\"AMS\",\"to\":\"LHR\",\"number\":\"KL1003\",\"ground\":0,\"vspeed\":0,\"callsign\":\"KLM1003\",\"airline\":\"KLM\",\"dep\":-1200,\"arr\":2400},"
            + "{\"id\":\"aa000004\",\"hex\":\"a0b1c2\",\"lat\":40.9,\"lon\":-73.2,\"heading\":240,\"altitude\":9000,\"speed\":280,\"squawk\":\"3014\",\"radar\":\"T-KJFK1\",\"type\":\"B77W\",\"reg\":\"G-STBC\",\"model\":\"Boeing 777-300ER\","
            + "\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA115\",\"ground\":0,\"vspeed\":-1500,\"callsign\":\"BAW115\",\"airline\":\"BAW\",\"dep\":-25000,\"arr\":900,"
            + "\"trail\":[[41.5,-70.0,15000,600,400]]},"
            + "{\"id\":\"aa000005\",\"hex\":\"406a95\",\"lat\":53.2,\"lon\":0.2,\"heading\":20,\"altitude\":30000,\"speed\":450,\"squawk\":\"2305\",\"radar\":\"T-EGLL1\",\"type\":\"A320\",\"reg\":\"G-EUUA\",\"model\":\"Airbus A320\","
            + "\"from\":\"LHR\",\"to\":\"AMS\",\"number\":\"BA1352\",\"ground\":0,\"vspeed\":0,\"callsign\":\"BAW1352\",\"airline\":\"BAW\",\"dep\":-2000,\"arr\":1800,"
            + "\"trail\":[[52.8,0.0,20000,300,420]]}]}";

    private static final String STOP = "com.dalrevio.google.chromecast.CastService.action.stop";
    private static final String TOGGLE = "com.dalrevio.google.chromecast.CastService.action.togglerandomness";

    private ActivityController<PremiumMainActivity> controller;
    private PremiumMainActivity activity;
    private SharedPreferences prefs;
    /**
     * Set by routeFound and kept so the last test can remove the same route again.
     */
    private MediaRouter.RouteInfo route;
    /**
     * Built from the started Intent in castToTheRoute. It is null before that, so castMap,
     * sidebarShows and the tests' checks on the service all need casting() first.
     */
    private CastService service;

    /** A signed-in user (an account on the sign-in stand-in and its token stored) on the main screen. */
    @Before
    public void signedIn() throws Exception {
        // Set before the main screen opens, so its flight data comes from DATA from the start.
        TrackerService.setData(DATA);
        controller = SignedInMain.open(new Intent(RuntimeEnvironment.getApplication(), PremiumMainActivity.class));
        activity = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Only the three flights near London are awaited. aa000004 lies at New York and aa000005
        // farther north, so neither is required on the phone map before a test starts.
        waitFor(() -> phoneFlights().containsAll(Arrays.asList("aa000001", "aa000002", "aa000003")));
    }

    @After
    public void close() {
        // Ends any cast session a test left running. Several tests check that getInstance is null
        // once a session has stopped.
        CastRemoteDisplayLocalService.stopService();
        // Some tests may already have destroyed the activity, so the controller only tears down
        // one that is still alive.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Counts only flight markers: those whose snippet is "FLT", taking the title as the flight id.
     * The TreeSet sorts and drops duplicates, so it equals a set built from the expected ids
     * whatever order the markers come in.
     */
    private static TreeSet<String> flightIds(GoogleMap map) {
        TreeSet<String> ids = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            if ("FLT".equals(marker.getSnippet())) {
                ids.add(marker.getTitle());
            }
        }
        return ids;
    }

    private GoogleMap phoneMap() {
        // The phone map is the CustomMapFragment tagged "mapFragment" among mainContent's child
        // fragments.
        return ((CustomMapFragment) activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
    }

    private TreeSet<String> phoneFlights() {
        return flightIds(phoneMap());
    }

    /** The map on the cast display. */
    private GoogleMap castMap() {
        // A one-element array lets the lambda hand the map back. getMapAsync delivers it through
        // the looper, so idle(10) gives the callback time to run. The result is null if the
        // callback has not run by then.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) service.presentation.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle(10);
        return map[0];
    }

    /** The cast route provider finds a receiver. */
    private void routeFound() {
        // Builds a route the way a cast provider reports one: a CastDevice in the extras and the
        // cast control category for the app's receiver id from R.string.cast_id. Adding it is what
        // makes the media route button visible, as the first test checks.
        Bundle extras = new Bundle();
        new CastDevice("tv-1", "Living Room TV").putInBundle(extras);
        route = new MediaRouter.RouteInfo("cast-tv-1", "Living Room TV", extras,
                Arrays.asList(CastMediaControlIntent.categoryForCast(activity.getString(R.string.cast_id))));
        MediaRouter.getInstance(activity).addRoute(route);
    }

    /** The user taps the media route button and picks the receiver; the system creates the service it starts. */
    private void castToTheRoute() throws InterruptedException {
        // The click opens the route chooser; item 0 is taken to be the route just added.
        activity.findViewById(R.id.mediaRouteButton).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Picking the route makes the app start CastService. Robolectric only records the Intent,
        // so the test builds the service from it and calls create itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CastService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(CastService.class, started).create().get();
        // Casting counts as ready once the presentation and map controller exist and the cast map
        // shows exactly three flights, the ones near London. Every other test starts from this
        // state.
        waitFor(() -> service.presentation != null && service.mapController != null && flightIds(castMap()).size() == 3);
    }

    private void casting() throws InterruptedException {
        routeFound();
        castToTheRoute();
    }

    private void tapPhoneMapAt(double latitude, double longitude) {
        // Projects the coordinate to the phone map's screen point and sends a down and an up there
        // at the same time, which forms a tap. idle(100) lets the tap's handling run.
        android.graphics.Point p = phoneMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        View view = activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment").getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle(100);
    }

    private boolean sidebarShows(String flightNumber) {
        // True only when the presentation's main view holds the view tagged "smallCab", the
        // service reports its trail loaded, and the sidebar's flight number equals the given one.
        return service.presentation.mainView.findViewWithTag("smallCab") != null && service.trailLoaded
                && flightNumber.equals(service.presentation.sideview.flightNumberText.getText().toString());
    }

    private Notification notification() {
        // Reads the first posted notification, which these tests take as the cast service's.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /** The user taps one of the cast notification's actions. */
    private void tapNotificationAction(int index) throws Exception {
        // Sends the action's PendingIntent as a tap would. As the tests use them, index 0 stops
        // casting and index 1 toggles random mode.
        notification().actions[index].actionIntent.send();
        idle(100);
    }

    @Test
    public void aPickedCastRouteStartsTheServiceWhoseMapShowsTheFlightsOfItsBoundsWithTheirCount() throws Exception {
        // The route button stays hidden until a route matching the app's cast category exists.
        assertEquals(View.GONE, activity.findViewById(R.id.mediaRouteButton).getVisibility());
        routeFound();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaRouteButton).getVisibility());
        castToTheRoute();

        // Only the three flights near London appear, because aa000004 and aa000005 fall outside
        // the cast map's view.
        assertEquals(new TreeSet<>(Arrays.asList("aa000001", "aa000002", "aa000003")), flightIds(castMap()));
        TextView visible = service.presentation.visiblePlanesText;
        assertEquals("3", visible.getText().toString());
        // The total is 3, not DATA's five, so it counts only the flights the cast's own request
        // returned.
        assertEquals("3", service.presentation.totalPlanesText.getText().toString());
        // Terrain, the default map type: dark counter texts.
        assertEquals(0xff333333, visible.getCurrentTextColor());
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, castMap().getMapType());
        assertEquals(activity.getString(R.string.cast_connected_to, "Living Room TV"),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The first cast shows the dialog tagged "chromecast" and stores false for
        // show_chromecast_dialog. The last test relies on that to see the dialog only once.
        DialogFragment told = (DialogFragment) activity.mainContent.getChildFragmentManager().findFragmentByTag("chromecast");
        assertTrue(told.getDialog().isShowing());
        assertFalse(prefs.getBoolean("show_chromecast_dialog", true));
    }

    @Test
    public void aFlightSelectedOnThePhoneShowsInTheCastSidebarWithItsTrail() throws Exception {
        casting();
        // Tapping at aa000001's reported position selects it on the phone; the wait then needs its
        // sidebar and five polylines on the cast map.
        tapPhoneMapAt(51.7, -0.3);
        waitFor(() -> sidebarShows("BA117") && castMap().getPolylines().size() == 5);

        assertEquals("British Airways - Boeing 777-300ER", service.presentation.sideview.airlineText.getText().toString());
        assertEquals("London", service.presentation.sideview.fromText.getText().toString());
        assertEquals("(JFK)", service.presentation.sideview.toIataText.getText().toString());
        // The trail from Heathrow to the flight, then on to New York; the cast map centres on it.
        GoogleMap map = castMap();
        // The trail entries are listed newest first, so polyline 0 starts at the last entry,
        // (51.47, -0.46) at altitude 0. Polyline 4 runs from the flight's position (51.7, -0.3) to
        // JFK's coordinates.
        assertEquals(new LatLng(51.47, -0.46), map.getPolylines().get(0).getPoints().get(0));
        assertEquals(new LatLng(51.7, -0.3), map.getPolylines().get(4).getPoints().get(0));
        assertEquals(new LatLng(40.639751, -73.778925), map.getPolylines().get(4).getPoints().get(1));
        assertEquals(51.7, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(-0.3, map.getCameraPosition().target.longitude, 0.01);
    }

    @Test
    public void theMapTypeChosenOnThePhoneFollowsOnTheCastDisplay() throws Exception {
        casting();
        activity.findViewById(R.id.settingsButton).performClick();
        // The half-second idle lets the settings panel open before its map type items are clicked.
        idle(500);
        activity.findViewById(R.id.txtMapSatellite).performClick();
        idle(100);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, castMap().getMapType());
        // Satellite switches the counters to light text; normal, like the default terrain, keeps
        // them dark.
        assertEquals(0xffeeeeee, service.presentation.visiblePlanesText.getCurrentTextColor());
        activity.findViewById(R.id.txtMapNormal).performClick();
        idle(100);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, castMap().getMapType());
        assertEquals(0xff333333, service.presentation.totalPlanesText.getCurrentTextColor());
    }

    @Test
    public void randomModePicksAnotherFlightEveryTenSecondsAndStopEndsTheService() throws Exception {
        casting();
        // Action 1 turns random mode on, and the service picks one of the three cast flights and
        // loads its trail.
        tapNotificationAction(1);
        waitFor(() -> service.trailLoaded);
        String first = service.selectedFlightId;
        assertTrue(Arrays.asList("aa000001", "aa000002", "aa000003").contains(first));
        // While random mode is on, the action's title reads the stop-random string and the text
        // still names the route.
        assertEquals(activity.getString(R.string.cast_stop_random), notification().actions[1].title.toString());
        assertEquals(activity.getString(R.string.cast_connected_to, "Living Room TV"),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // At 9 s the pick is unchanged; after 1 s more a new flight must be picked. That pins the
        // period between 9 and 10 s of looper time, which is the ten seconds the test name states.
        idle(9000);
        assertEquals(first, service.selectedFlightId);
        idle(1000);
        waitFor(() -> !first.equals(service.selectedFlightId) && service.trailLoaded);
        assertTrue(Arrays.asList("aa000001", "aa000002", "aa000003").contains(service.selectedFlightId));

        // Action 0 ends everything: the remote display instance is gone, the presentation is
        // cleared and the service stopped itself.
        tapNotificationAction(0);
        assertNull(CastRemoteDisplayLocalService.getInstance());
        assertNull(service.presentation);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // The rules these jobs rest on.

    @Test
    public void randomModeOffClearsTheSidebarAndTrailAndPicksNoMore() throws Exception {
        casting();
        tapNotificationAction(1);
        waitFor(() -> service.trailLoaded && !castMap().getPolylines().isEmpty());
        // A second tap on action 1 turns random mode off. The selected id becomes the empty
        // string, the polylines and sidebar number are cleared, and the title returns to
        // go-random.
        tapNotificationAction(1);
        assertEquals("", service.selectedFlightId);
        assertTrue(castMap().getPolylines().isEmpty());
        assertEquals("", service.presentation.sideview.flightNumberText.getText().toString());
        assertEquals(activity.getString(R.string.cast_go_random), notification().actions[1].title.toString());
        // Twenty seconds spans two random periods, and still nothing is picked once the mode is
        // off.
        idle(20000);
        assertEquals("", service.selectedFlightId);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
    public void aFlightOutsideTheCastsFeedIsAskedForByIdAndItsTrailReplacesThePreviousOne() throws Exception {
        casting();
        // The 1200dp-tall screen lets the phone map show aa000005 at 53.2 N so it can be tapped,
        // while the cast feed does not hold it.
        assertFalse(flightIds(castMap()).contains("aa000005"));
        tapPhoneMapAt(51.7, -0.3);
        waitFor(() -> sidebarShows("BA117") && castMap().getPolylines().size() == 5);

        // Selecting a flight the cast map lacks still fills the sidebar and moves the camera
        // there. The earlier five-polyline trail of BA117 is replaced, not added to.
        tapPhoneMapAt(53.2, 0.2);
        waitFor(() -> sidebarShows("BA1352"));
        GoogleMap map = castMap();
        assertEquals(53.2, map.getCameraPosition().target.latitude, 0.01);
        // Only the new flight's trail: to the flight, then on to Amsterdam.
        assertEquals(3, map.getPolylines().size());
        // aa000005 has a single trail entry at (52.8, 0.0), where polyline 0 starts; polyline 2
        // ends at Amsterdam's coordinates (52.308, 4.764).
        assertEquals(new LatLng(52.8, 0.0), map.getPolylines().get(0).getPoints().get(0));
        assertEquals(new LatLng(52.308, 4.764), map.getPolylines().get(2).getPoints().get(1));
    }

    @Test
    public void theDialogIsShownOnceAndStoppingOnTheRouteButtonEndsTheSession() throws Exception {
        casting();
        DialogFragment told = (DialogFragment) activity.mainContent.getChildFragmentManager().findFragmentByTag("chromecast");
        ((android.support.v7.app.AlertDialog) told.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // With a session running, the route button opens the controller dialog. Its positive
        // button must end the session and make the service stop itself.
        activity.findViewById(R.id.mediaRouteButton).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNull(CastRemoteDisplayLocalService.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Casting again reuses the still-registered route. No "chromecast" dialog appears this
        // time, since the preference was cleared on the first cast.
        castToTheRoute();
        assertNull(activity.mainContent.getChildFragmentManager().findFragmentByTag("chromecast"));

        // Removing the route hides the button again, and no session is left.
        MediaRouter.getInstance(activity).removeRoute(route);
        assertEquals(View.GONE, activity.findViewById(R.id.mediaRouteButton).getVisibility());
        assertNull(CastRemoteDisplayLocalService.getInstance());
    }
}
