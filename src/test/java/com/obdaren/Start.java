/*
 * Runs one program end to end as the host would, steered by system properties. start() prepares
 * the server, the store, an optional account and location, and picks the launcher. For a watch
 * launcher it runs the phone app first through runPhoneApp(). It then loops: open() builds and
 * records a screen, and waitForNext() polls for the next started intent, running the watch tries
 * on each round. A result is handed back to the activity that asked for it, and the loop follows
 * the next intent until no screen starts another or start.screens steps are used. The fields carry
 * state across these steps: numbering of screens and toasts, once-only guards for the tries, and
 * the activity awaiting a result.
 */
package com.obdaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.wearable.view.GridViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrevio.google.main.BaseActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The start: plays the host's part for one program. It starts the stand-in server, puts the
 * store app with its billing stand-in on the device (StoreOnDevice), builds the
 * launcher activity from the manifest (or -Dstart.activity), follows the activities it starts,
 * and prints each screen's activity and visible texts, saving a PNG of each screen in
 * target/screens. A try may add an account to the sign-in stand-in (-Dtry.account=EMAIL:PASSWORD)
 * and type a login into the sign-in screen (-Dtry.login=EMAIL:PASSWORD), and give the device a
 * location (-Dtry.location=LAT,LON), and tap a flight on the main screen (-Dtry.tap=FLIGHT_ID), a row of the
 * watch's list (-Dtry.row=N) and the card's "open on phone" (-Dtry.openOnPhone=true). Before a start of the watch app, the paired phone runs its
 * app once, which stores the mobile settings that the phone's WearService reads.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Overridable with -Dscreens.dir; start() creates it before the first picture.
     */
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Running count over the whole run, used both in the printed heading and as the file name's
     * prefix, so the pictures sort in the order they were shown.
     */
    private int shown;
    /**
     * Number of toasts already printed, so show() prints a toast only when a new one appeared
     * since the last screen.
     */
    private int toasts;
    /**
     * Makes the row tap happen once, although tryOnWatch() runs on every polling round.
     */
    private boolean tapped;
    /**
     * The last activity that started another for a result; cleared once that result has been
     * handed back.
     */
    private Activity caller;
    private Intent callerIntent;
    /**
     * Makes the "open on phone" tap happen once per run.
     */
    private boolean openedOnPhone;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        StoreOnDevice.install();
        String account = System.getProperty("try.account", "");
        if (account.contains(":")) {
            // Split at the first colon, so the password may itself contain colons: "user:pa:ss"
            // gives "user" and "pa:ss".
            StandInServer.addAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        screens.mkdirs();
        // Restricted to the app's own package, so only its launcher activities resolve.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = System.getProperty("start.activity", "");
        if (launcher.isEmpty()) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // The phone's launcher; the watch app's launcher is named with -Dstart.activity.
            for (int i = found.size() - 1; i >= 0; i--) {
                // Walking backwards and overwriting on each match leaves the first match in
                // resolution order that is not a watch activity.
                if (!found.get(i).activityInfo.name.startsWith("com.dalrevio.flightradar24wear.")) {
                    launcher = found.get(i).activityInfo.name;
                }
            }
        }
        // Gives the intent the component that open() reads its class name from.
        intent.setClassName(RuntimeEnvironment.getApplication(), launcher);
        String location = System.getProperty("try.location", "");
        if (location.contains(",")) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Split at the first comma: "52.5,13.4" gives latitude 52.5 and longitude 13.4; a
            // value that is not a number throws and ends the run.
            fix.setLatitude(Double.parseDouble(location.substring(0, location.indexOf(','))));
            fix.setLongitude(Double.parseDouble(location.substring(location.indexOf(',') + 1)));
            // Stamped with the current time so the fix counts as fresh.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        // A watch launcher needs the phone's stored settings first.
        if (launcher.startsWith("com.dalrevio.flightradar24wear.")) {
            runPhoneApp();
        }
        // Integer.getInteger reads the property, 8 by default; it caps the number of transitions
        // followed, not the number of screens printed.
        int steps = Integer.getInteger("start.screens", 8);
        try {
            Activity activity = open(intent);
            for (int i = 0; i < steps && activity != null; i++) {
                Intent next = waitForNext(activity);
                if (next == null) {
                    // The map tap is tried only on the last screen, when nothing else started and
                    // that screen is a BaseActivity; the run then ends.
                    if (!System.getProperty("try.tap", "").isEmpty() && activity instanceof BaseActivity) {
                        tapFlight((BaseActivity) activity);
                    }
                    break;
                }
                if (activity.isFinishing() && caller != null && caller != activity) {
                    // The host hands a finished activity's result to the one that asked for it.
                    shadowOf(caller).receiveResult(callerIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    // Cleared so the same result is never handed back twice.
                    caller = null;
                }
                // The previous activity is left as it is; only the new one is built.
                activity = open(next);
            }
        } finally {
            // In finally, so the server stops even when opening a screen or a try throws.
            StandInServer.stop();
        }
    }

    /**
     * The watch's paired phone has run its app: its main screen loads the mobile settings and
     * stores them (WearService reads them); then the phone's user leaves the app.
     */
    private void runPhoneApp() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With a login to try, the phone signs in first; open() types the login into the sign-in
        // screen.
        if (System.getProperty("try.login", "").contains(":")) {
            System.out.println("Phone: the try signs in");
            Activity signIn = open(new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class));
            // Up to 100 rounds of 50 ms sleep and 100 ms of looper time, about 5 s of real time,
            // until a token is stored.
            for (int i = 0; i < 100 && !prefs.contains("loginToken"); i++) {
                Thread.sleep(50);
                idle(100);
            }
            // Drains every intent the sign-in screen queued, so none of them is followed.
            while (shadowOf(signIn).getNextStartedActivityForResult() != null) {
                // The phone goes on to its main screen, below.
            }
        }
        // Built with the default intent, as the phone's launcher would open it.
        ActivityController<PremiumMainActivity> phone = Robolectric.buildActivity(PremiumMainActivity.class).setup();
        for (int i = 0; i < 100 && !prefs.contains("mobileSettings"); i++) {
            Thread.sleep(50);
            idle(100);
        }
        // The phone's screen is taken through its whole shutdown before the watch app starts.
        phone.pause().stop().destroy();
        while (shadowOf(phone.get()).getNextStartedActivityForResult() != null) {
            // What the phone's screen opened stays on the phone.
        }
        // Only reports the outcome; the watch run goes on even without settings.
        System.out.println("Phone: " + PremiumMainActivity.class.getName() + (prefs.contains("mobileSettings") ? " stored its mobile settings" : " got no mobile settings"));
    }

    /**
     * On the watch: -Dtry.row=N taps the N-th flight of the nearby list once it is shown, and
     * -Dtry.openOnPhone=true taps "open on phone" on the flight's card.
     */
    private void tryOnWatch(Activity activity) throws Exception {
        // Rows count from 1; the default 0 turns the tap off.
        int row = Integer.getInteger("try.row", 0);
        View list = activity.findViewById(R.id.nearbyList);
        // Waits until the list holds at least that many rows, and show() records the list before
        // the tap changes it.
        if (row > 0 && !tapped && list instanceof ViewGroup && ((ViewGroup) list).getChildCount() >= row) {
            tapped = true;
            show(activity);
            System.out.println("  (the try taps row " + row + ")");
            ((ViewGroup) list).getChildAt(row - 1).performClick();
        }
        View pager = activity.findViewById(R.id.pager);
        if (Boolean.getBoolean("try.openOnPhone") && !openedOnPhone && pager instanceof GridViewPager) {
            show(activity);
            System.out.println("  (the try swipes to the flight's info)");
            ((GridViewPager) pager).setCurrentItem(0, 1);
            // Gives the page change looper time to settle before the button is looked up.
            idle(500);
        }
        View open = activity.findViewById(R.id.wearOpenOnPhone);
        // isShown() needs the view and all of its ancestors to be visible, so the button is tapped
        // only once its page is on screen.
        if (Boolean.getBoolean("try.openOnPhone") && !openedOnPhone && open != null && open.isShown()) {
            openedOnPhone = true;
            show(activity);
            System.out.println("  (the try taps " + ((TextView) open).getText() + ")");
            open.performClick();
        }
    }

    /** -Dtry.tap=FLIGHT_ID: the try taps that flight on the main screen's map; shows the cab it opens. */
    private void tapFlight(BaseActivity main) throws Exception {
        Fragment mapFragment = main.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment");
        GoogleMap map = ((SupportMapFragment) mapFragment).getMap();
        for (Marker marker : map.getMarkers()) {
            // A marker matches when its snippet is "FLT" and its title equals the -Dtry.tap value.
            if ("FLT".equals(marker.getSnippet()) && marker.getTitle().equals(System.getProperty("try.tap"))) {
                Point p = map.getProjection().toScreenLocation(marker.getPosition());
                System.out.println("  (the try taps flight " + marker.getTitle() + ")");
                // DOWN then UP at the marker's pixel, each event with a fresh uptime, form the
                // tap.
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
                }
                // Waits up to 100 rounds, about 5 s, for the trail; the screen is shown whether or
                // not it loaded.
                for (int i = 0; i < 100 && !main.trailLoaded; i++) {
                    Thread.sleep(50);
                    idle(100);
                }
                show(main);
                // Only the first matching marker is tapped.
                return;
            }
        }
        System.out.println("  (no flight " + System.getProperty("try.tap") + " on the map to tap)");
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so an intent without one cannot be opened
        // here; waitForNext() only returns intents that have one.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        // Gives work posted during setup 300 ms of looper time before the screen is recorded.
        idle(300);
        show(activity);
        String login = System.getProperty("try.login", "");
        // Matched by simple name, so only the sign-in screen gets the login typed in, split at the
        // first colon as for -Dtry.account.
        if (login.contains(":") && activity.getClass().getSimpleName().equals("PremiumActivity")) {
            ((EditText) activity.findViewById(R.id.txtEmail)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) activity.findViewById(R.id.txtPassword)).setText(login.substring(login.indexOf(':') + 1));
            System.out.println("  (the try types its login and taps " + ((TextView) activity.findViewById(R.id.btnLogin)).getText() + ")");
            activity.findViewById(R.id.btnLogin).performClick();
        }
        return activity;
    }

    /** Lets time pass on the main looper (and the app's threads finish) until a new activity starts. */
    private Intent waitForNext(Activity activity) throws Exception {
        // Up to 100 rounds of 50 ms sleep and 100 ms of looper time, about 5 s of real time per
        // screen.
        for (int i = 0; i < 100; i++) {
            // Run on every round, so each try happens as soon as its views appear.
            tryOnWatch(activity);
            // Every activity the app starts, also from a service (the phone's WearService).
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent next = started == null ? null : started.intent;
            // A non-negative request code marks a start for a result; a plain startActivity
            // reports -1 and sets no caller.
            if (started != null && started.requestCode >= 0) {
                caller = activity;
                callerIntent = next;
            }
            // An intent without a component is consumed and skipped, and polling goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
            idle(100);
        }
        // When nothing started, the screen is recorded again in its state after the wait.
        show(activity);
        return null;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void show(Activity activity) throws Exception {
        shown++;
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen " + shown + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        // shownToastCount() counts every toast of the run, so comparing it with the last printed
        // count finds the new ones.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A root not yet laid out has zero size; it gets no picture but its texts are still
        // printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The third screen, if it is the sign-in screen, is saved as "03-PremiumActivity.png".
            File file = new File(screens, String.format("%02d-%s.png", shown, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        }
    }

    /**
     * Depth-first, parent before children, in child order; a view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so an empty field is listed by its hint; the
            // hint may be null, which the check below allows.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
