/*
 * Runs a cockpit-style map view of one flight, with a heading-up tilted camera and a HUD of
 * heading, altitude, speed and vertical speed. onCreate reads the flight from the intent and shows
 * a wait dialog. It fetches the server clock on a background thread, and when that arrives on the
 * UI thread it sets the time base, places the aircraft by dead reckoning, sets up the map and
 * views, and starts FrameUpdater every 62 ms. Every 8 s a tick polls the feed for this flight and
 * turns a changed position into targetState; every tick it advances displayState, eases it toward
 * targetState over 4 s, climbs or descends it and moves the camera. onResume and onPause start and
 * stop the tick loop through FrameUpdater.running.
 */
package com.dalrevio.google.cockpitview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.MobileSettingsData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.DataLoader;
import unnamed.DefaultRequestClient;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.FlightListLoader;
import unnamed.FlightListener;
import unnamed.FlightRecord;
import unnamed.PositionState;
import unnamed.StringCallback;
import unnamed.TimeFormatter;
import unnamed.UnitFormatter;

/**
 * The activity's fields are shared between onCreate's server-time callback and FrameUpdater; all
 * of them are touched only on the UI thread because both callbacks hop there with runOnUiThread.
 */
public class CockpitViewActivity extends FragmentActivity {

    private static final String TAG = CockpitViewActivity.class.getSimpleName();

    static int tickCount = 0;

    Handler handler = new Handler();
    /**
     * Kept invisible until the server time has arrived and the map and HUD are filled in.
     */
    RelativeLayout topFrame;
    long startNanos;
    String flightId;
    /**
     * Position report passed in the intent; it seeds displayState and the HUD texts.
     */
    FlightRecord flightData;
    /**
     * Last accepted report; each new feed result is compared with it and takes its place when the
     * position has moved.
     */
    FlightRecord lastData = new FlightRecord();

    FeedManager dataClient;
    TimeFormatter timeFormatter;
    private DefaultRequestClient planeListClient;

    private UnitFormatter unitFormatter;


    /**
     * Frame milliseconds summed since the last accepted new position; reset to 0 on new data, and
     * over 35000 the loop stops.
     */
    double simulatedMs = 0;
    /**
     * Server epoch time in ms at the moment startNanos was taken.
     */
    long baseTimeMs;
    /**
     * Time at which the current blend toward targetState began.
     */
    long lastUpdateMs = 0;
    int blendSteps = 0;
    boolean blending = false;

    /**
     * State that is drawn: advanced every frame and moved toward targetState while blending is
     * true.
     */
    PositionState displayState = new PositionState();
    /**
     * Latest feed position projected to the current time, then advanced each frame like
     * displayState.
     */
    PositionState targetState = new PositionState();

    /**
     * Starts at 0, so the first tick always polls the feed at once.
     */
    long lastFetchMs = 0;
    long lastFrameMs = 0;
    String feedUrl;
    private long lastStampMs = 0;

    // Dead-reckons the position forward along the heading for the given number of seconds
    static LatLng projectPosition(FlightRecord data, int elapsed) {

        // Speed times 0.514444 turns knots into metres per second; e.g. 400 knots for 10 s gives
        // 400 × 0.514444 × 10 ≈ 2057.8 m, and a negative elapsed projects backwards.
        double distanceM = data.speed * 0.514444 * elapsed;

        double bearing = data.heading * Math.PI / 180.0;
        // With the heading measured from north, cosine gives the northward metres and sine the
        // eastward metres.
        double dX = Math.cos(bearing) * distanceM;
        double dY = Math.sin(bearing) * distanceM;
        // East metres become degrees of longitude by dividing by the metres per degree at this
        // latitude; heading 90 at latitude 60 gives 2057.8 / (111320 × 0.5) ≈ 0.037°.
        dY = dY / (111320.0 * Math.cos(data.latitude * Math.PI / 180.0));

        // North metres become degrees of latitude at about 111132 m per degree.
        double deltaLat = dX / 111132.0;
        double lat = data.latitude + deltaLat;
        double lng = data.longitude + dY;

        LatLng pos = new LatLng(lat, lng);
        return pos;
    }

    long currentTimeMs() {
        // Server time now: monotonic nanoseconds since startNanos, in ms, added to baseTimeMs, so
        // the clock does not jump if the device clock is changed.
        return ((System.nanoTime() - startNanos) / 1000000) + baseTimeMs;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // FLAG_HARDWARE_ACCELERATED exists only from API level 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cockpit_view_overlay);

        dataClient = BaseActivity.getFlightService();
        timeFormatter = new TimeFormatter(getApplicationContext());
        unitFormatter = new UnitFormatter(getApplicationContext());

        topFrame = (RelativeLayout) findViewById(R.id.top_frame);
        topFrame.setVisibility(View.INVISIBLE);

        RelativeLayout debugFrame = (RelativeLayout) findViewById(R.id.debug_frame);
        // The debug frame is always hidden.
        debugFrame.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Log.e("fr24", "Fatal error, no bundle information");
        } else {
            flightId = extras.getString("uniqueID");
            flightData = (FlightRecord) extras.getSerializable("flightData");

            String base = ApiUrls.getUrl(getApplicationContext(), "feedPlaneList");
            // Feed query limited to this flight; FrameUpdater polls this URL.
            feedUrl = base + "?array=1&flight_id=" + flightId;


            WaitDialog waitDialog = new WaitDialog();
            waitDialog.show(getSupportFragmentManager(), "wait");
            // Not cancelable, so back cannot trigger WaitDialog.onCancel and finish the activity
            // while the clock is loading; the time callback dismisses it.
            waitDialog.setCancelable(false);

            planeListClient = new DefaultRequestClient();

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final Gson gson = new Gson();

            MobileSettingsData settingsData = DataLoader.loadMobileSettings(prefs, gson);
            // Time endpoint is the base URL from preferences plus the time path from the stored
            // mobile settings.
            String timeUrl = ApiUrls.getBaseUrl(prefs) + settingsData.urls.time;

            final String finalTimeUrl = timeUrl;
            // The request is made off the UI thread, and both callbacks post their work back with
            // runOnUiThread because they touch views and fields the tick loop also uses.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    planeListClient.getString(finalTimeUrl, 5000, new StringCallback() {
                        @Override
                        public void onFailure(String s, Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Sorry, could not connect to server", Toast.LENGTH_LONG).show();
                                    // Without server time the dead reckoning has no clock, so the
                                    // screen closes.
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onResponse(int i, final String s) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The time response starts with a timestamp in seconds
                                    int dotIndex = s.indexOf('.');
                                    // Only the whole seconds before any dot are kept and turned
                                    // into ms; "12345.6" gives 12345000.
                                    baseTimeMs = Long.parseLong(dotIndex != -1 ? s.substring(0, dotIndex) : s) * 1000;
                                    // Taking startNanos here makes currentTimeMs start from
                                    // exactly baseTimeMs.
                                    startNanos = System.nanoTime();

                                    long nowMs = currentTimeMs();

                                    FlightRecord data = flightData;

                                    // Seconds elapsed since the position report
                                    int elapsed = (int) ((nowMs / 1000L) - data.timestamp);

                                    // Moves the reported position forward by the seconds since it
                                    // was reported, so the aircraft appears where it should be
                                    // now.
                                    LatLng pos = projectPosition(data, elapsed);
                                    displayState.latitude = pos.latitude;
                                    displayState.longitude = pos.longitude;
                                    displayState.speed = data.speed;
                                    displayState.heading = data.heading;
                                    displayState.climbRate = 0;
                                    displayState.altitude = data.altitude;
                                    displayState.turnRate = data.verticalSpeed;
                                    displayState.type = data.timestamp;
                                    displayState.category = data.timestampCopy;

                                    // Copy, so that later changes to lastData leave flightData
                                    // untouched.
                                    lastData = new FlightRecord(data);

                                    float px = getResources().getDisplayMetrics().density;

                                    SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                                    map = mapFrag.getMap();
                                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    // Bottom padding of 46 dp, scaled by screen density, keeps the
                                    // map's centre clear of the bottom bar.
                                    map.setPadding(0, 0, 0, DisplayUtils.dpToPx(46, px));
                                    UiSettings settings = map.getUiSettings();
                                    // Gestures are off because the camera is driven only by the
                                    // tick loop.
                                    settings.setAllGesturesEnabled(false);
                                    settings.setCompassEnabled(false);
                                    settings.setZoomControlsEnabled(false);
                                    settings.setMyLocationButtonEnabled(false);

                                    data = flightData;

                                    trackView = (TextView) findViewById(R.id.cockpitview_track);
                                    altitudeView = (TextView) findViewById(R.id.cockpitview_altitude);
                                    speedView = (TextView) findViewById(R.id.cockpitview_speed);
                                    verticalSpeedView = (TextView) findViewById(R.id.cockpitview_vertical_speed);

                                    etaView = (TextView) findViewById(R.id.cockpitview_eta);

                                    // A timestampCopy of 0 means there is no ETA, shown as "-".
                                    if (data.timestampCopy != 0) {
                                        String localEtaString = timeFormatter.formatLocalTime(data.timestampCopy);
                                        etaView.setText(localEtaString);
                                    } else {
                                        etaView.setText("-");
                                    }

                                    flightView = (TextView) findViewById(R.id.cockpitview_flight);
                                    routeView = (TextView) findViewById(R.id.cockpitview_route);

                                    flightView.setText(data.flightNumber);

                                    // Only both codes empty gives the unknown-route text; one
                                    // empty still shows, for example, "ABC-".
                                    if (data.origin.length() == 0 && data.destination.length() == 0) {
                                        routeView.setText(getString(R.string.unknown_route));
                                    } else {
                                        routeView.setText(data.origin + "-" + data.destination);
                                    }

                                    updateHud();

                                    // The first camera is a flat, north-up view at zoom 10 on the
                                    // reported position; the first tick replaces it with the
                                    // tilted view.
                                    LatLng position = new LatLng(flightData.latitude, flightData.longitude);
                                    CameraUpdate desiredCameraSetting = CameraUpdateFactory.newCameraPosition(
                                            CameraPosition.builder()
                                                    .target(position)
                                                    .tilt(0)
                                                    .zoom(10)
                                                    .bearing(0)
                                                    .build());


                                    map.moveCamera(desiredCameraSetting);

                                    // Sets the start point for the first tick's elapsedFrameMs.
                                    lastFrameMs = currentTimeMs();

                                    // onResume has already set running to true by now, so this
                                    // first tick keeps posting itself; if the activity was paused,
                                    // it runs once and onResume restarts it, since map is then
                                    // set.
                                    handler.postDelayed(updateTask, 62);

                                    topFrame.setVisibility(View.VISIBLE);

                                    // Dismiss the spinner
                                    DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("wait");
                                    fragment.dismiss();
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    GoogleMap map;
    TextView trackView;
    TextView altitudeView;
    TextView speedView;
    TextView verticalSpeedView;
    TextView etaView;
    TextView flightView;
    TextView routeView;

    @Override
    public void onResume() {
        super.onResume();
        updateTask.running = true;
        // Removing first keeps a second chain of ticks from starting, which would double the frame
        // rate.
        handler.removeCallbacks(updateTask);
        // A null map means the time response has not arrived; that callback starts the loop
        // itself.
        if (map != null) {
            handler.postDelayed(updateTask, 62);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next queued tick still runs once but does not post another.
        updateTask.running = false;
    }

    /**
     * One animation frame; it posts itself again at the start, so the 62 ms rhythm does not depend
     * on how long the frame takes.
     */
    public final class FrameUpdater implements Runnable {

        boolean running = false;

        public final void run() {
            if (running) {
                handler.postDelayed(this, 62);
            }
            tickCount++;

            long nowMs = currentTimeMs();
            // Real ms since the last frame, used for both simulation and blending.
            long elapsedFrameMs = nowMs - lastFrameMs;


            // Query server
            if ((nowMs - lastFetchMs) > 8000l) {
                // Polls at most every 8 s; lastFetchMs is set when the request is sent, not when
                // it answers, so a failed fetch also waits 8 s.
                dataClient.fetchFeed(feedUrl, 5000, new FlightListLoader(), new FlightListener() {
                    @Override
                    public void onFlightsLoaded(final HashMap<String, FlightData> flights, int sourceFlags) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a result with exactly one flight is used.
                                if (flights.size() == 1) {
                                    FlightData fd = flights.get(flightId);

                                    final FlightRecord data = new FlightRecord(fd);

                                    // Only update when the reported position changed
                                    if (lastData.latitude == data.latitude && lastData.longitude == data.longitude) {
                                        return;
                                    }

                                    // Recalculate estimatedTimestamp
                                    double speedMps = lastData.speed * 0.514444;
                                    // The steps below estimate when the aircraft actually reached
                                    // the new position, from the old speed and the path between
                                    // the two fixes.
                                    double lastLat = lastData.latitude;
                                    double lastLon = lastData.longitude;
                                    double newLat = data.latitude;
                                    double newLon = data.longitude;

                                    // Flat-earth metres between the fixes: about 111325 m per
                                    // degree of latitude and 111320·cos(lat) per degree of
                                    // longitude.
                                    double latM = 111325 * (newLat - lastLat);
                                    double lonM = (111320 * Math.cos(lastLat * Math.PI / 180)) * (newLon - lastLon);

                                    double distance = Math.sqrt((latM * latM) + (lonM * lonM));

                                    // Heading change folded into −180..180, so 350° to 10° is +20
                                    // and not −340.
                                    int delta = data.heading - lastData.heading;
                                    if (delta < -180) {
                                        delta = delta + 360;
                                    }
                                    if (delta > 180) {
                                        delta = delta - 360;
                                    }

                                    int absDelta = Math.abs(delta);

                                    double deltaRad = absDelta * Math.PI / 180;

                                    double segment;
                                    if (absDelta != 0) {
                                        // A chord that turns the heading by θ lies on a circle of
                                        // radius chord / (2 sin(θ/2)), and circumference × θ/2π is
                                        // that radius times θ, the arc length; a 1000 m chord with
                                        // a 20° turn gives radius ≈ 2879 m and arc ≈ 1005 m.
                                        segment = distance / (2 * Math.sin(deltaRad / 2));
                                        double circumference = 2 * Math.PI * segment;
                                        double distanceAlongArc = circumference * (deltaRad / (Math.PI * 2));
                                        segment = distanceAlongArc;
                                    } else {
                                        segment = distance;
                                    }

                                    // Travel time along the path at the old speed; 1005 m at 250
                                    // knots (≈128.6 m/s) is about 7.8 s.
                                    double secondsAlongArc = segment / speedMps;

                                    int newEstimatedTimestamp = (int) secondsAlongArc + lastData.timestamp;

                                    // The estimate replaces the reported time only when it is
                                    // earlier and altitude is above 20; last time 1000 with 7.8 s
                                    // gives 1007, which beats a report of 1010.
                                    if ((newEstimatedTimestamp < data.timestamp) && (data.altitude > 20)) {
                                        data.timestamp = newEstimatedTimestamp;
                                    }

                                    int nowSec = (int) (currentTimeMs() / 1000);
                                    // Clamps the fix to at least one second in the past, so the
                                    // projection below always runs forward.
                                    if (data.timestamp >= nowSec) {
                                        data.timestamp = nowSec - 1;
                                    }

                                    LatLng pos = projectPosition(data, nowSec - data.timestamp);
                                    targetState.latitude = pos.latitude;
                                    targetState.longitude = pos.longitude;
                                    targetState.heading = data.heading;
                                    targetState.speed = data.speed;
                                    targetState.turnRate = data.verticalSpeed;
                                    targetState.altitude = data.altitude;

                                    // Heading change per second is stored in
                                    // displayState.climbRate; 20° over 10 s gives 2.0, and zero
                                    // seconds leaves the old value to avoid dividing by zero.
                                    double seconds = (data.timestamp - lastData.timestamp);
                                    if (seconds != 0) {
                                        double newClimbRate = delta / seconds;

                                        displayState.climbRate = newClimbRate;
                                    }

                                    lastData = data;
                                    // New data resets the 35 s timer and starts a fresh 4 s blend.
                                    simulatedMs = 0;
                                    lastUpdateMs = currentTimeMs();
                                    blending = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String s, Exception e) {

                    }
                });
                lastFetchMs = nowMs;
            }

            simulatedMs += elapsedFrameMs;

            // After 35 s of frame time with no moved position, the loop is stopped, though this
            // tick still polls the feed and updates the HUD.
            if (simulatedMs > 35000) {
                Log.d("fr24", "35000 seconds, ending sim");
                Toast.makeText(CockpitViewActivity.this, "No new data, simulation stopped", Toast.LENGTH_LONG).show();
                updateTask.running = false;
            } else {

                displayState.advance(elapsedFrameMs);

                if (blending) {
                    long blendingFor = nowMs - lastUpdateMs;
                    // Both states move by the same frame time, so the blend runs between positions
                    // that are valid for the same moment.
                    targetState.advance(elapsedFrameMs);

                    long blendPeriod = 4000l;
                    if (blendingFor < blendPeriod) {

                        // Fraction of the 4 s blend window that has passed; 1000 ms in gives 0.25,
                        // rising linearly toward 1.
                        double blendAmount = ((double) blendingFor / blendPeriod);
                        displayState.smoothFrom(targetState, blendAmount);

                        blendSteps++;
                    } else {
                        // From 4 s on, the final step uses 1.0, copies type from the target and
                        // ends blending.
                        displayState.smoothFrom(targetState, 1.0);
                        displayState.type = targetState.type;

                        blendSteps = 0;
                        blending = false;
                    }
                }

                // turnRate holds the vertical speed per minute, so it is divided by 60 and
                // multiplied by the frame's seconds; a 62 ms frame at 1200 gives +1.24.
                displayState.altitude += (elapsedFrameMs / 1000.0) * (displayState.turnRate / 60.0);
                if (displayState.altitude < 0) {
                    displayState.altitude = 0;
                }


                double interpolatedMinAlt = 6.0;
                // Zoom out grows with altitude: 0 gives zoom 16, 20000 gives 13 and 40000 gives
                // 10, and higher altitudes go further out.
                double desiredCameraZoom = displayState.altitude / 40000.0 * interpolatedMinAlt;
                LatLng pos = new LatLng(displayState.latitude, displayState.longitude);
                float heading = (float) displayState.heading;

                // Tilted 67.5° with the bearing set to the heading, so the view looks ahead along
                // the track.
                CameraUpdate desiredCameraSetting = CameraUpdateFactory.newCameraPosition(
                        CameraPosition.builder()
                                .target(pos)
                                .tilt(67.5f)
                                .zoom(16f - (float) desiredCameraZoom)
                                .bearing(heading)
                                .build());

                map.moveCamera(desiredCameraSetting);
            }

            updateHud();

            // Taken only after the frame's work, so the next tick's elapsedFrameMs is measured
            // from this tick's clock reading.
            lastFrameMs = nowMs;
        }
    }

    FrameUpdater updateTask = new FrameUpdater();

    /**
     * Writes displayState to the HUD, truncating heading, altitude, speed and turnRate to whole
     * numbers.
     */
    public void updateHud() {
        // Update the HUD
        trackView.setText(String.valueOf((int) displayState.heading) + "°");
        altitudeView.setText(unitFormatter.formatAltitude((int) displayState.altitude));
        speedView.setText(unitFormatter.formatSpeed((int) displayState.speed));
        verticalSpeedView.setText(String.valueOf((int) displayState.turnRate) + " fpm");
    }

    /**
     * Spinner shown while the server clock loads; it is a public static nested class so the
     * fragment manager can recreate it.
     */
    public static class WaitDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(true);
            dialog.setMessage("Waiting for server...");
            return dialog;
        }

        /**
         * Cancelling the spinner closes the whole screen, because nothing can be shown without
         * server time.
         */
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
        }
    }
}
