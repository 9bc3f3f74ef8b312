/*
 * Robolectric tests of PremiumMainActivity as the splash opens it, for a signed-in user, with
 * TrackerService serving DATA and StandInServer answering the app's network calls. Each test opens
 * the activity through a controller. It then polls, using real sleeps plus main-looper idling,
 * until the app's worker threads have delivered their answers. The test drives the UI with map
 * touches, taps on views, drawer clicks and new intents. It then inspects the map's markers,
 * camera and polylines, the cab fragments, shared preferences, started intents and dialogs. The
 * feed and sign-in are stored before every test, and close() tears down any activity a test leaves
 * alive.
 */
package com.obdaren;

import static com.obdaren.SignedInMain.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.entity.DrawerItem;
import com.dalrevio.google.fragments.CustomMapFragment;
import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.main.BaseActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.TrackerService;

/**
 * The main screen as the splash opens it, for a user whose stored token the sign-in stand-in
 * accepts, on the stand-in server's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumMainActivityTest extends WithStandIn {
    /** Two flights around London (the default camera) and one east of the first view. */
    static final String DATA = "{\"airports\":["
            + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\",\"tzAbbr\":\"GMT\",\"tzOffset\":0},"
            + "{\"iata\":\"JFK\",\"icao\":\"KJFK\",\"name\":\"John F. Kennedy International Airport\",\"lat\":40.639751,\"lon\":-73.778925,\"city\":\"New York\",\"country\":\"United States\",\"tzAbbr\":\"EST\",\"tzOffset\":-18000}],"
            + "\"airlines\":[{\"icao\":\"BAW\",\"iata\":\"BA\",\"name\":\"British Airways\"},{\"icao\":\"KLM\",\"iata\":\"KL\",\"name\":\"KLM Royal Dutch Airlines\"}],"
            + "\"flights\":["
            + "{\"id\":\"aa000001\",\"hex\":\"406a93\",\"lat\":51.7,\"lon\":-0.3,\"heading\":290,\"altitude\":12000,\"speed\":320,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"type\":\"B77W\",\"reg\":\"G-STBK\",\"model\":\"Boeing 777-300ER\","
            + "\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA117\",\"ground\":0,\"vspeed\":1800,\"callsign\":\"BAW117\",\"airline\":\"BAW\",\"dep\":-900,\"arr\":25000,"
            + "\"trail\":[[51.6,-0.35,8000,60,300],[51.52,-0.42,4000,120,250],[51.47,-0.46,0,180,150]]},"
            + "{\"id\":\"aa000002\",\"hex\":\"484161\",\"lat\":51.3,\"lon\":0.6,\"heading\":245,\"altitude\":18000,\"speed\":380,\"squawk\":\"6201\",\"radar\":\"T-EHAM2\",\"type\":\"B738\",\"reg\":\"PH-BXA\",\"model\":\"Boeing 737-800\","
            + "\"from\":\"AMS\",\"to\":\"LHR\",\"number\":\"KL1001\",\"ground\":0,\"vspeed\":-1800,\"callsign\":\"KLM1001\",\"airline\":\"KLM\",\"dep\":-2700,\"arr\":1500},"
            + "{\"id\":\"aa000003\",\"hex\":\"484162\",\"lat\":51.5,\"lon\":4.0,\"heading\":250,\"altitude\":22000,\"speed\":400,\"squawk\":\"6202\",\"radar\":\"T-EHAM2\",\"type\":\"B738\",\"reg\":\"PH-BXB\",\"model\":\"Boeing 737-800\","
            + "\"from\":\"AMS\",\"to\":\"LHR\",\"number\":\"KL1003\",\"ground\":0,\"vspeed\":0,\"callsign\":\"KLM1003\",\"airline\":\"KLM\",\"dep\":-1200,\"arr\":2400}]}";

    /**
     * Kept so tests can pause, resume, destroy or send new intents. It is null until open() runs,
     * which close() checks.
     */
    private ActivityController<PremiumMainActivity> controller;
    private PremiumMainActivity activity;
    private SharedPreferences prefs;

    /** A signed-in user: an account on the sign-in stand-in and the token it issued, stored as sign-in stores it. */
    @Before
    public void signedIn() throws Exception {
        TrackerService.setData(DATA);
        prefs = SignedInMain.signIn();
    }

    @After
    public void close() {
        // Some tests destroy the activity themselves before reopening it; the isDestroyed check
        // keeps close() from destroying an activity a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The splash's intent (later runs: no position). */
    private static Intent fromSplash() {
        return new Intent(RuntimeEnvironment.getApplication(), PremiumMainActivity.class);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // map fragment exists when open returns.
        controller = Robolectric.buildActivity(PremiumMainActivity.class, intent).setup();
        activity = controller.get();
        idle(300);
    }

    /** Lets the app's threads reach the stand-in server and their answers reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep plus idle(40), so a condition gets at least 6 s of
        // real time. The assertion after the loop fails with "timed out" if it never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(40);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private GoogleMap googleMap() {
        // The map lives in a child fragment of mainContent, not in the activity's own fragment
        // manager.
        return ((CustomMapFragment) activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
    }

    /** The ids of the flights drawn on the map. */
    private TreeSet<String> flightMarkers() {
        TreeSet<String> ids = new TreeSet<>();
        for (Marker marker : googleMap().getMarkers()) {
            // Only markers whose snippet is "FLT" count as flights, with the flight id as title;
            // other markers are skipped. The TreeSet makes comparisons independent of marker
            // order.
            if ("FLT".equals(marker.getSnippet())) {
                ids.add(marker.getTitle());
            }
        }
        return ids;
    }

    private View mapView() {
        return activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment").getView();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up all get the current time. Events go straight to the map view rather
        // than through the window.
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap on the map view where the given point of the earth is shown. */
    private void tapMapAt(double latitude, double longitude) {
        // The projection turns the earth point into pixels of the map view, so a tap at 51.7, -0.3
        // lands on BA117's marker.
        Point p = googleMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        idle(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void selectByTap(double latitude, double longitude) throws InterruptedException {
        tapMapAt(latitude, longitude);
        // Selection counts as done only once the cab fragment exists and the trail answer has
        // arrived.
        waitFor(() -> fragment("cab") != null && activity.trailLoaded);
    }

    private void drawerItem(int position) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) fragment("NavigationDrawer");
        // Positions index the drawer list in the order checked in the first test: 1 Locations, 3
        // Settings, 5 Rate, 6 Tell.
        drawer.drawerList.performItemClick(null, position, position);
        idle(500);
    }

    /** The screens the analytics stand-in was told of, oldest first. */
    private static List<String> screenViews() {
        List<Tracker> trackers = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackers();
        List<String> screens = new ArrayList<>();
        // Reads the most recently created tracker. A hit whose "&t" is "screenview" carries the
        // screen name under "&cd".
        for (Map<String, String> hit : trackers.get(trackers.size() - 1).getHits()) {
            if ("screenview".equals(hit.get("&t"))) {
                screens.add(hit.get("&cd"));
            }
        }
        return screens;
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        CameraPosition camera = googleMap().getCameraPosition();
        // A tolerance of 1e-4 absorbs float rounding of the camera while still telling the
        // default, splash and session positions apart.
        assertEquals(latitude, camera.target.latitude, 1e-4);
        assertEquals(longitude, camera.target.longitude, 1e-4);
        assertEquals(zoom, camera.zoom, 1e-4f);
    }

    @Test
    public void mainScreenOpensWithDrawerAndMapAndRetriesTheMobileSettings() throws Exception {
        // With the server stopped before open, the settings request fails, so the alert fragment
        // appears and no settings are stored.
        StandInServer.stop();
        open(fromSplash());
        waitFor(() -> fragment("MobileSettingsAlert") != null);
        // The failed token check keeps the user here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.contains("mobileSettings"));

        NavigationDrawerFragment drawer = (NavigationDrawerFragment) fragment("NavigationDrawer");
        List<String> names = new ArrayList<>();
        for (DrawerItem item : drawer.items) {
            names.add(item.name);
        }
        // The drawer's entries by fragment tag, in list order; these are the indexes drawerItem()
        // passes.
        assertEquals(Arrays.asList("MainContent", "top_Locations", "top_Alerts", "top_Settings", "top_Help", "Rate", "Tell"), names);
        assertEquals(7, ((ListView) drawer.getView().findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.mainMapContainer));
        assertTrue(activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment") instanceof CustomMapFragment);
        activity.findViewById(R.id.mapToolbarNavIcon).performClick();
        // The drawer slides in as frames are drawn.
        for (int i = 0; i < 30; i++) {
            activity.drawerLayout.computeScroll();
            idle(20);
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Rows keep their 48dp though the adapter inflates them without a parent.
        assertEquals(96, ((ListView) drawer.getView().findViewById(R.id.left_drawer)).getChildAt(1).getHeight());

        // Retry while the service is still down: the dialog shows again.
        DialogFragment failed = (DialogFragment) fragment("MobileSettingsAlert");
        ((AlertDialog) failed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retrying shows a new dialog fragment, so waiting for an instance other than the failed
        // one tells the two apart.
        waitFor(() -> fragment("MobileSettingsAlert") != null && fragment("MobileSettingsAlert") != failed);
        DialogFragment alert = (DialogFragment) fragment("MobileSettingsAlert");
        assertTrue(alert.getDialog().isShowing());

        // Once the server answers, the next retry stores the settings, the feed fills the map and
        // the alert goes away.
        StandInServer.start();
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs.contains("mobileSettings") && !flightMarkers().isEmpty());
        assertNull(fragment("MobileSettingsAlert"));
    }

    @Test
    public void liveFlightsOfTheMapsBoundsBecomeMarkersAndMovingTheMapAsksAgain() throws Exception {
        open(fromSplash());
        // DATA puts two flights inside the default view; the third, at longitude 4.0, lies east of
        // it.
        waitFor(() -> flightMarkers().size() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("aa000001", "aa000002")), flightMarkers());
        assertEquals("2", activity.mainContent.totalPlanesText.getText().toString());

        // The user drags the map 600 px to the left: the view moves east.
        touch(MotionEvent.ACTION_DOWN, 650, 600);
        // After a down at x 650, moves go from 600 to 50 in 50 px steps, twelve in all, and the
        // map pans with the finger.
        for (int x = 600; x >= 50; x -= 50) {
            touch(MotionEvent.ACTION_MOVE, x, 600);
        }
        touch(MotionEvent.ACTION_UP, 50, 600);
        // The new bounds bring a new feed request. Afterwards only aa000003 is drawn, because the
        // two London flights fall outside.
        waitFor(() -> flightMarkers().contains("aa000003"));
        assertEquals(new TreeSet<>(Arrays.asList("aa000003")), flightMarkers());
    }

    @Test
    public void tappingAFlightShowsItsCabWithDataAndTrailAndTappingTheMapDeselects() throws Exception {
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);

        // BA117's position in DATA. Tapping it opens the cab, and its trail is drawn as polylines.
        tapMapAt(51.7, -0.3);
        waitFor(() -> fragment("cab") != null && googleMap().getPolylines().size() > 0);
        assertEquals("BA117", text(R.id.txtSmallFlightNumber));
        assertEquals("BAW117", text(R.id.txtSmallCallsign));
        assertEquals("G-STBK", text(R.id.txtSmallReg));
        assertEquals("British Airways", text(R.id.txtSmallAirline));
        assertEquals("London", text(R.id.txtSmallFrom));
        assertEquals("(JFK)", text(R.id.txtSmallToIATA));
        // Counting down to the estimated arrival, 25000 s ahead; the route row below the text.
        assertEquals("in 06:56", text(R.id.txtSmallTimeRemaining));
        assertTrue(activity.findViewById(R.id.smallRouteRow).getTop() >= activity.findViewById(R.id.smallTextBlock).getBottom());
        // The trail from Heathrow to the flight (then on as it flies), and a line on to New York.
        List<Polyline> lines = googleMap().getPolylines();
        assertEquals(Arrays.asList(new LatLng(51.47, -0.46), new LatLng(51.52, -0.42)), lines.get(0).getPoints());
        assertEquals(Arrays.asList(new LatLng(51.6, -0.35), new LatLng(51.7, -0.3)), lines.get(2).getPoints());
        // The last polyline ends at JFK's coordinates from the airports list, the flight's
        // destination.
        assertEquals(new LatLng(40.639751, -73.778925), lines.get(lines.size() - 1).getPoints().get(1));

        // This point has no flight, so the tap clears the selection, the cab and every polyline.
        tapMapAt(52.5, 1.5);
        idle(500);
        assertNull(fragment("cab"));
        assertTrue(googleMap().getPolylines().isEmpty());
        assertNull(activity.selectedFlight);
    }

    @Test
    public void largeCabShowsTheFullDataAndItsFollowShareAndCloseWork() throws Exception {
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);
        selectByTap(51.7, -0.3);

        // Opens the large cab in place of the small one.
        activity.findViewById(R.id.imgCabShowLarge).performClick();
        idle(500);
        assertNotNull(fragment("large_cab"));
        assertEquals("G-STBK", text(R.id.txtLargeReg));
        // The feed's lower-case hex is shown in upper case.
        assertEquals("406A93", text(R.id.txtLargeHex));
        assertEquals("2301", text(R.id.txtLargeSquawk));
        assertEquals("BA117", text(R.id.txtLargeFlightNumber));
        assertEquals("LHR", text(R.id.txtLargeFromIata));
        assertEquals("New York", text(R.id.txtLargeToCity));
        assertFalse(text(R.id.txtLargeOagEta).isEmpty());
        // For this flight the estimated and scheduled times are expected to read the same.
        assertEquals(text(R.id.txtLargeOagSta), text(R.id.txtLargeOagEta));

        activity.findViewById(R.id.imgCabButton2LT).performClick();
        // The share button starts a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The subject joins the flight number with the origin and destination IATA codes. The text
        // ends with the callsign and the id.
        assertEquals("BA117 LHR - JFK", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("BA117 from London to New York http"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/BAW117/aa000001"));

        // Back to the small cab, whose follow button keeps the map on the flight.
        activity.findViewById(R.id.imgCabButton3LT).performClick();
        idle(500);
        assertNull(fragment("large_cab"));
        assertNotNull(fragment("cab"));
        // Follow centres the camera on the flight, within 0.01 degrees, and keeps it selected.
        activity.findViewById(R.id.imgCabFollowPlane).performClick();
        idle(100);
        LatLng target = googleMap().getCameraPosition().target;
        assertEquals(51.7, target.latitude, 0.01);
        assertEquals(-0.3, target.longitude, 0.01);
        assertTrue(activity.mainContent.hasSelection);

        activity.findViewById(R.id.imgCabShowLarge).performClick();
        idle(500);
        // Closing from the large cab removes both cab fragments and clears the selection.
        activity.findViewById(R.id.imgCabCloseLarge).performClick();
        idle(500);
        assertNull(fragment("large_cab"));
        assertNull(fragment("cab"));
        assertNull(activity.selectedFlight);
    }

    /** A photo loaded for the small cab, at the small photo size, shows in the large cab too. */
    @Test
    public void theLargeCabShowsTheLoadedPhotoAtTheSmallPhotoSize() throws Exception {
        // Stored before opening, so the cab is built with this photo size.
        prefs.edit().putString("photoSizeV2", "2").commit();
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);
        selectByTap(51.7, -0.3);
        // Puts an 8 by 8 bitmap into the flight service's image cache under the selected flight's
        // id, as a loaded photo would be.
        BaseActivity.getFlightService().imageCache.put(activity.selectedFlight.uniqueID, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        activity.findViewById(R.id.imgCabShowLarge).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLargeThumb).getVisibility());
        // The photo's container must be fully opaque, not left faded.
        assertEquals(1f, activity.findViewById(R.id.imageContainer).getAlpha(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longNamesKeepToTheirPlacesInTheSmallAndTheLargeCab() throws Exception {
        // Inserts a fourth flight at the head of the flights list, with a long model, callsign and
        // airline. Its two airports and its airline go at the head of their lists, with long city
        // and airline names.
        TrackerService.setData(DATA.replace("\"flights\":[", "\"flights\":[{\"id\":\"aa000004\",\"hex\":\"e06a93\",\"lat\":51.2,\"lon\":-0.9,\"heading\":200,\"altitude\":41000,\"speed\":480,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"ground\":0,\"vspeed\":0,"
                + "\"type\":\"B789\",\"reg\":\"LV-KJA\",\"model\":\"Boeing 787-9 Dreamliner Extended Range\",\"from\":\"VVI\",\"to\":\"AEP\",\"number\":\"AR1132\",\"callsign\":\"ARG1132WX\",\"airline\":\"ARG\",\"dep\":-3000,\"arr\":9000},")
                .replace("\"airports\":[", "\"airports\":[{\"iata\":\"VVI\",\"icao\":\"SLVR\",\"name\":\"Viru Viru\",\"lat\":-17.6,\"lon\":-63.1,\"city\":\"Santa Cruz de la Sierra\",\"country\":\"Bolivia\"},"
                        + "{\"iata\":\"AEP\",\"icao\":\"SABE\",\"name\":\"Jorge Newbery\",\"lat\":-34.6,\"lon\":-58.4,\"city\":\"Ciudad Autónoma de Buenos Aires\",\"country\":\"Argentina\"},")
                .replace("\"airlines\":[", "\"airlines\":[{\"icao\":\"ARG\",\"iata\":\"AR\",\"name\":\"Aerolineas Argentinas Sociedad Anonima de Transporte Aerocomercial\"},"));
        open(fromSplash());
        // The inserted flight at 51.2, -0.9 lies in view along with the two London flights.
        waitFor(() -> flightMarkers().size() == 3);
        selectByTap(51.2, -0.9);
        // Collapsed, the cab's top edge drops with its content and the buttons hide the times row.
        assertNull(fragment("cab").getView().getBackground());
        assertNotNull(activity.findViewById(R.id.cabInnerBottom).getBackground());
        // A tap on its text, then on its handle, stays with the cab, which the handle swipes up.
        for (View tapped : new View[]{activity.findViewById(R.id.txtSmallFlightNumber), activity.findViewById(R.id.toggleHandleLayout)}) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Taps through the window's decor view, 10 px right of and 5 px below the view's
                // top-left corner, so the touch reaches whichever view is on top there.
                activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at(tapped)[0] + 10, at(tapped)[1] + 5, 0));
            }
            idle(500);
            assertNotNull(fragment("cab"));
        }
        // A translation of 0 means the cab's top part is fully raised.
        assertEquals(0f, activity.findViewById(R.id.cabInnerTop).getTranslationY(), 0.01f);
        // Swiped down, it collapses; a tap on its handle then brings it up again.
        View handle = activity.findViewById(R.id.toggleHandleLayout);
        long now = SystemClock.uptimeMillis();
        // Offsets are measured below the handle's top. Down at 5, a move to 40 and up at 40 make
        // the swipe; down and up at 5 then make the tap. All events share one time.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}, {MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_UP, 5}}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], at(handle)[0] + 10, at(handle)[1] + step[1], 0));
        }
        idle(500);
        assertEquals(0f, activity.findViewById(R.id.cabInnerTop).getTranslationY(), 0.01f);
        // Each side of the route row keeps to its half, a long city ending in "…" before its code;
        // a long aircraft name ends in "…" and the registration keeps its width.
        View row = activity.findViewById(R.id.smallRouteRow);
        TextView fromIata = (TextView) activity.findViewById(R.id.txtSmallFromIATA);
        // An ellipsis count above 0 on the first line means the city was cut short with "…".
        assertTrue(((TextView) activity.findViewById(R.id.txtSmallFrom)).getLayout().getEllipsisCount(0) > 0);
        // The origin code's right edge stays inside the left half of the row, while the
        // destination starts in the right half.
        assertTrue(at(fromIata)[0] + fromIata.getWidth() <= at(row)[0] + row.getWidth() / 2);
        // Measured with the view's own paint, so "(VVI)" fits uncut.
        assertTrue(fromIata.getWidth() >= fromIata.getPaint().measureText("(VVI)"));
        assertTrue(at(activity.findViewById(R.id.txtSmallTo))[0] >= at(row)[0] + row.getWidth() / 2);
        TextView aircraft = (TextView) activity.findViewById(R.id.txtSmallAircraft);
        TextView reg = (TextView) activity.findViewById(R.id.txtSmallReg);
        assertTrue(aircraft.getLineCount() == 1 && aircraft.getLayout().getEllipsisCount(0) > 0);
        assertTrue(reg.getWidth() >= reg.getPaint().measureText("LV-KJA"));

        // The large cab hides what lies behind it; the callsign stops at the buttons; the cities
        // and the flight's block keep to their columns.
        activity.findViewById(R.id.imgCabShowLarge).performClick();
        idle(500);
        // Shifting right by 24 bits keeps the alpha byte of the background's ARGB colour; 0xFF
        // means opaque.
        assertEquals(0xFF, ((GradientDrawable) activity.findViewById(R.id.roundedLinearLayout).getBackground()).getColor().getDefaultColor() >>> 24);
        View callsign = activity.findViewById(R.id.txtLargeCallsign);
        assertTrue(at(callsign)[0] + callsign.getWidth() <= at(activity.findViewById(R.id.largeButtonRow))[0]);
        View fromCity = activity.findViewById(R.id.txtLargeFromCity);
        View centre = activity.findViewById(R.id.largeRouteCentre);
        assertTrue(at(fromCity)[0] + fromCity.getWidth() <= at(centre)[0]);
        assertTrue(at(activity.findViewById(R.id.txtLargeToCity))[0] >= at(centre)[0] + centre.getWidth());
        // A long airline ends in "…" so that both cities keep a readable width.
        assertTrue(((TextView) activity.findViewById(R.id.txtLargeAirline2)).getLayout().getEllipsisCount(0) > 0);
        // Both city columns must fit at least "Santa Cruz" in the origin's paint, even with the
        // long airline beside them.
        assertTrue(fromCity.getWidth() >= ((TextView) fromCity).getPaint().measureText("Santa Cruz"));
        assertTrue(activity.findViewById(R.id.txtLargeToCity).getWidth() >= ((TextView) fromCity).getPaint().measureText("Santa Cruz"));
    }

    private static int[] at(View view) {
        // Window coordinates, so views in different parents can be compared.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    @Test
    public void anIntentWithAUniqueIdOrACallsignSelectsThatFlight() throws Exception {
        // As the alert history opens the main screen.
        open(fromSplash().putExtra("callsign", "").putExtra("uniqueId", "aa000002"));
        // An empty callsign with an id selects by the id: KL1001, with the camera at its latitude.
        waitFor(() -> fragment("cab") != null && activity.trailLoaded);
        assertEquals("KL1001", text(R.id.txtSmallFlightNumber));
        assertEquals(51.3, googleMap().getCameraPosition().target.latitude, 0.01);

        // As an airport board's flight without an id reaches the running screen: a callsign alone.
        controller.newIntent(fromSplash().putExtra("callsign", "BAW117").putExtra("uniqueId", ""));
        // The flight is looked up by callsign in the feed, so its id aa000001 turns up though the
        // intent's id was empty.
        waitFor(() -> activity.selectedFlight != null && "aa000001".equals(activity.selectedFlight.uniqueID) && activity.trailLoaded);
        assertEquals("BA117", text(R.id.txtSmallFlightNumber));
        assertEquals("G-STBK", text(R.id.txtSmallReg));

        // A live flight outside the view (as from the watch, a search, a board or an alert): the map goes to it.
        controller.newIntent(fromSplash().putExtra("callsign", "KLM1003").putExtra("uniqueId", "aa000003"));
        waitFor(() -> activity.selectedFlight != null && "aa000003".equals(activity.selectedFlight.uniqueID) && activity.trailLoaded);
        assertEquals("KL1003", text(R.id.txtSmallFlightNumber));
        // The camera moves east to the flight's longitude of 4.0.
        assertEquals(4.0, googleMap().getCameraPosition().target.longitude, 0.01);

        // A callsign that is not live leaves no cab.
        controller.newIntent(fromSplash().putExtra("callsign", "XAX999"));
        // With no condition to wait for, a fixed idle gives the lookup time to end.
        idle(500);
        assertNull(fragment("cab"));
    }

    @Test
    public void aTokenTheSignInServiceNoLongerAcceptsSendsTheUserToSignInOnResume() throws Exception {
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After reset the server no longer accepts the stored token, and pausing then resuming
        // makes the activity check it again.
        StandInServer.reset();
        controller.pause().resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen gets the code in its "tokenError" extra. The stored token is removed
        // and the main screen finishes.
        assertEquals(29, next.getIntExtra("tokenError", 0));
        assertFalse(prefs.contains("loginToken"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutInTheAppSettingsSendsTheUserToSignIn() throws Exception {
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);
        // Drawer position 3 is Settings. Its row 5 opens the app settings as a child fragment
        // tagged "Settings >> App Settings".
        drawerItem(3);
        ListView settings = (ListView) fragment("top_Settings").getView().findViewById(android.R.id.list);
        settings.performItemClick(null, 5, 5);
        idle(500);
        ListView appSettings = (ListView) fragment("top_Settings").getChildFragmentManager().findFragmentByTag("Settings >> App Settings").getView();
        // The logout entry is found by its key rather than by position, and its summary is
        // expected to show the signed-in account.
        for (int i = 0; i < appSettings.getAdapter().getCount(); i++) {
            Object item = appSettings.getAdapter().getItem(i);
            if (item instanceof Preference && "logout".equals(((Preference) item).getKey())) {
                assertEquals("pilot@example.org", ((Preference) item).getSummary());
                appSettings.performItemClick(null, i, i);
            }
        }
        // Logout asks for confirmation first; only the positive button signs out.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.contains("loginToken"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerScreensHaveTheToolbarRateOpensTheStorePageOnYesAndTellSharesTheLink() throws Exception {
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);

        // A drawer screen has the toolbar with its title; back returns to the map without it.
        drawerItem(1);
        // Position 1 is Locations, whose title is the menu_zoom string.
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(activity.getString(R.string.menu_zoom), activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        idle(500);
        // Back on the map, the toolbar is gone and the main content shows again.
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertTrue(activity.mainContent.isVisible());

        // Rate, at position 5, opens a support AlertDialog. The negative button closes it without
        // starting anything; only the positive one opens the store's details page.
        drawerItem(5);
        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(rate.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        drawerItem(5);
        rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obdaren", store.getDataString());

        // Tell, at position 6, starts a chooser whose text holds the store link, and the drawer is
        // closed afterwards.
        drawerItem(6);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.obdaren"));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Both actions are reported to analytics as screen views.
        assertTrue(screenViews().containsAll(Arrays.asList("android_rate_app", "android_share_app")));
    }

    @Test
    public void myLocationAsksForThePermissionThenShowsTheUserAndAFlightReachesAppIndexing() throws Exception {
        // The fix is set on the location manager before the activity opens, so it is already there
        // when the map asks for the user's position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.9);
        fix.setLongitude(0.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Clears AppIndex's recorded actions so the counts below start from none.
        AppIndex.AppIndexApi.reset();
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);

        activity.findViewById(R.id.imgBtnMyLocation).performClick();
        // The click asks for fine location alone with request code 2, and the same code is handed
        // back below.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // The user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling onRequestPermissionsResult directly, since Robolectric
        // records the request without answering it.
        activity.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);
        // The camera centres exactly on the fix, at zoom 10.
        assertEquals(new LatLng(51.9, 0.3), googleMap().getCameraPosition().target);
        assertEquals(10.0f, googleMap().getCameraPosition().zoom, 0.001f);

        // Centring on the fix changed the bounds, so this waits until BA117 is drawn again before
        // tapping it.
        waitFor(() -> flightMarkers().contains("aa000001"));
        selectByTap(51.7, -0.3);
        List<Action> open = AppIndex.AppIndexApi.getOpenActions();
        // Selecting a flight starts exactly one app-indexing action, named by flight number with a
        // URL ending in the id. Deselecting by a tap on empty map ends it.
        assertEquals(1, open.size());
        assertEquals("BA117", open.get(0).getObject().getName());
        assertTrue(open.get(0).getObject().getUrl().toString().endsWith("/aa000001"));
        tapMapAt(52.2, 1.5);
        assertTrue(AppIndex.AppIndexApi.getOpenActions().isEmpty());
    }

    @Test
    public void cameraComesFromTheLastSessionElseFromTheSplashsPositionElseTheDefault() throws Exception {
        open(fromSplash());
        // With no stored session and no splash position, the camera opens at the default, zoom 8.
        assertCamera(51.5072, 0.1275, 8.0f);
        controller.pause().stop().destroy();
        // Removing only the stored latitude is enough for the next start to treat the last session
        // as missing.
        prefs.edit().remove("prevMapLat").commit();

        // First run: the splash hands over the user's position.
        open(fromSplash().putExtra("latitude", 48.85).putExtra("longitude", 2.35));
        // The splash's position is used, at zoom 7.5.
        assertCamera(48.85, 2.35, 7.5f);
        // Moving and then destroying stores this camera as the session's. On the next start it
        // wins over the splash extras, zoom 9.0 included.
        googleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.0, 4.5), 9.0f));
        controller.pause().stop().destroy();

        open(fromSplash().putExtra("latitude", 48.85).putExtra("longitude", 2.35));
        assertCamera(52.0, 4.5, 9.0f);
    }

    @Test
    public void settingsAreRetriedWhenTheConnectionReturnsAndItsLossIsShown() throws Exception {
        StandInServer.stop();
        open(fromSplash());
        waitFor(() -> fragment("MobileSettingsAlert") != null);

        StandInServer.start();
        // The connectivity broadcast alone retries the settings, with no tap on the dialog.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> prefs.contains("mobileSettings") && !flightMarkers().isEmpty());
        assertNull(fragment("MobileSettingsAlert"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same broadcast shows the no-connection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(100);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertEquals(activity.getString(R.string.no_connection_title), shadowOf(lost).getTitle().toString());
    }

    @Test
    public void theFeedIsAskedAgainAtTheUpdateFrequency() throws Exception {
        // The shortest the settings offer; the feed counts it in real time.
        prefs.edit().putString("updateFreqV3", "4000").commit();
        open(fromSplash());
        waitFor(() -> flightMarkers().size() == 2);
        // KL1003 turns up over London.
        TrackerService.setData(DATA.replace("\"lat\":51.5,\"lon\":4.0", "\"lat\":51.5,\"lon\":0.0"));
        // About 1 s of sleeps, well under the 4000 ms interval, so the map is expected to keep the
        // two old markers.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(2, flightMarkers().size());
        // A later refresh, inside waitFor's 6 s at least, draws KL1003 now that it lies in view.
        waitFor(() -> flightMarkers().contains("aa000003"));
    }

    @Test
    public void aFollowedFlightIsSelectedAgainOnTheNextStart() throws Exception {
        // The flight is selected by id at start. On destroy its id is stored under "lastSelected".
        open(fromSplash().putExtra("uniqueId", "aa000002"));
        waitFor(() -> fragment("cab") != null && activity.trailLoaded);
        assertTrue(activity.mainContent.hasSelection);
        controller.pause().stop().destroy();
        assertEquals("aa000002", prefs.getString("lastSelected", ""));

        // A plain start selects the stored flight again and removes the key, so it is used once
        // only.
        open(fromSplash());
        waitFor(() -> fragment("cab") != null && activity.trailLoaded);
        assertEquals("KL1001", text(R.id.txtSmallFlightNumber));
        assertFalse(prefs.contains("lastSelected"));
    }
}
