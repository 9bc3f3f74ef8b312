/*
 * Brings the app's main screen up as a signed-in user would reach it. signIn() clears singletons
 * that Robolectric keeps, starts and resets StandInServer, registers one account, gets a token by
 * a direct HTTP request and writes the email, the token and firstRun=false to the default
 * preferences. open() and the start() overloads build PremiumMainActivity on top of that and wait
 * until it has stored "mobileSettings"; withFlights() and withFlightSelected() go further, to
 * drawn markers and a tapped flight. Every path runs signIn() first, so each one starts from a
 * reset server. waitFor() and idle() are shared by all of them: real sleeps let background threads
 * progress, and advancing the main looper runs the results they post.
 */
package com.obdaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrevio.google.fragments.CustomMapFragment;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.TrackerService;

/** Test support: the main screen as a signed-in user reaches it (account on the sign-in stand-in, its token stored). */
public final class SignedInMain {
    /**
     * Only static helpers; never instantiated.
     */
    private SignedInMain() {
    }

    /**
     * A signed-in user of a fresh app: an account on the (started) sign-in stand-in, and the token
     * it issued stored as sign-in stores it. Returns the app's preferences.
     */
    public static SharedPreferences signIn() throws Exception {
        // Robolectric keeps these singletons across tests: an earlier test's main screen would still
        // get this one's local broadcasts, and share its push token.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(GoogleCloudMessaging.class, "instance", null);
        // Started before reset, so accounts left by earlier tests are gone before this one is
        // added.
        StandInServer.start();
        StandInServer.reset();
        StandInServer.addAccount("pilot@example.org", "secret1");
        String token;
        // Asks the server directly with the account's email and password in the query, reads the
        // whole body as UTF-8 JSON and takes its "token" field; a missing field throws a
        // JSONException, which fails the caller.
        try (InputStream in = new URL("https://service.example/premium/ws.php?email=pilot@example.org&password=secret1").openStream()) {
            token = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("token");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("loginEmail", "pilot@example.org").putString("loginToken", token)
                .putBoolean("firstRun", false).commit();
        return prefs;
    }

    /**
     * The main screen opened with the intent (null: the launcher's) by a signed-in user, once it
     * has loaded the mobile settings and stored them, as it does on every start: the addresses of
     * every other request, which the screens opened from it read there.
     */
    public static ActivityController<PremiumMainActivity> open(Intent intent) throws Exception {
        SharedPreferences prefs = signIn();
        ActivityController<PremiumMainActivity> controller = Robolectric.buildActivity(PremiumMainActivity.class, intent).setup();
        // The main screen is taken as ready only once this key exists; if it never appears,
        // waitFor fails the test.
        waitFor(() -> prefs.contains("mobileSettings"));
        return controller;
    }

    /**
     * Opens the screen with the launcher's intent and returns only the activity, not the
     * controller that drives its lifecycle.
     */
    public static PremiumMainActivity start() throws Exception {
        return open(null).get();
    }

    /** As start(), with the intent the main screen is opened with (null: the launcher's). */
    public static PremiumMainActivity start(Intent intent) throws Exception {
        return open(intent).get();
    }

    /** As start(), with the stand-in's input set first; returns once the first flights are drawn. */
    public static PremiumMainActivity withFlights(String data) throws Exception {
        TrackerService.setData(data);
        PremiumMainActivity main = start();
        // Any marker on the map counts as the first flights having been drawn.
        waitFor(() -> !map(main).getMarkers().isEmpty());
        return main;
    }

    /** The main screen's map. */
    public static GoogleMap map(PremiumMainActivity main) {
        // The map fragment is looked up by tag in mainContent's child fragment manager; the cast
        // fails if a fragment of another type carries that tag.
        return ((CustomMapFragment) main.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
    }

    /** The text of a TextView on a screen. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** As withFlights(data), with the flight at the given place tapped: its cab open and its trail loaded. */
    public static PremiumMainActivity withFlightSelected(String data, double lat, double lon) throws Exception {
        PremiumMainActivity main = withFlights(data);
        // The projection turns the flight's coordinates into the map view's pixel, where a DOWN
        // and then an UP event with the same timestamp form the tap.
        Point p = map(main).getProjection().toScreenLocation(new LatLng(lat, lon));
        View mapView = main.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment").getView();
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Both conditions must hold: the trail flag set and the "cab" fragment added.
        waitFor(() -> main.trailLoaded && main.getSupportFragmentManager().findFragmentByTag("cab") != null);
        return main;
    }

    /**
     * The push token that the main screen registered on its first start, once the alert sync that
     * the registration sends has been answered (its answer is written to the same preferences as
     * that of any later sync).
     */
    public static String pushToken(PremiumMainActivity main) throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // A non-empty token alone is not enough: the "alert_sync_failed" key must also exist,
        // which shows the sync's answer has been written, whatever its value.
        waitFor(() -> !prefs.getString("push_key_pref_gcm", "").isEmpty() && prefs.contains("alert_sync_failed"));
        return prefs.getString("push_key_pref_gcm", "");
    }

    /** Lets the app's own threads reach the stand-in server and their answers reach the main thread; fails when done never holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so it returns at once if already true. At
        // most 300 rounds of 20 ms real sleep plus 10 ms of looper time, about 6 s of real time
        // and 3 s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle() {
        // 100 ms of looper time by default.
        idle(100);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task due within it; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
