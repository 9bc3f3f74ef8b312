/*
 * Keeps the live flight list behind a map view, fetches it repeatedly from a feed URL built from
 * the viewport and user preferences, and turns it into icon bitmaps for drawing. A RepeatingTask
 * on the handler calls onRefresh, which calls requestFeed; that builds the query and runs a
 * FlightListTask on the single feed executor, whose callback merges results into flights under
 * lock and then notifies listeners back on the handler. populateDrawables reads the same list
 * under lock on that executor, and setBounds interrupts a running request and forces a new one.
 * setViewport must supply the feed URL first, because setBounds is ignored while it is null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.CustomAlertData;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.FlightLatLngBounds;
import com.dalrevio.google.entity.SquawkAlertData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.service.filters.FilterGroup;
import com.dalrevio.google.service.filters.FilterHelpers;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FeedManager implements TickListener {

    /**
     * Null until setViewport; requestFeed appends the query string to it, and setBounds does
     * nothing while it is null.
     */
    String feedUrl;
    Context context;
    /**
     * Shared by the feed callback, populateDrawables, findFlight and updateFromPreferences, each
     * of which holds lock while touching it.
     */
    ArrayList<FlightData> flights;
    /**
     * Iterated on the handler thread by the feed callbacks, requestFeed and ZoomTickRunnable.
     */
    ArrayList<RefreshCallback> listeners;
    public ArrayList<AirportData> airports;
    public ArrayList<AirlineData> airlines;
    private RepeatingTask refresher;
    Handler handler;
    Object lock;
    private boolean zoomEnabled; // Value taken from preferences
    private boolean zoomedIn; // Indicates whether the update timers are running zoomed in or not
    private float zoomLevel;
    private int updateFrequency;
    /**
     * Parsed from the comma-separated showAddInfoV3 preference; flag 1 selects airline logos and
     * full flag data, and 2 to 8 select the text labels built by getLabels.
     */
    List<Integer> infoFlags;
    public boolean allFlags;
    /**
     * Recomputed after every feed; true switches rendering to labelled or logo icons.
     */
    boolean sparse;
    /**
     * Millisecond time of the last delivered feed; requestFeed measures both the 1000 ms throttle
     * and updateFrequency from it.
     */
    long lastSuccessTime;
    /**
     * Time of the previous onRefresh tick, used to compute the gap passed to ZoomTickRunnable.
     */
    private long lastFeedTime;
    /**
     * Set just before a request is sent, and subtracted from the receive time for analytics
     * timing.
     */
    long requestStartTime;
    boolean metric;
    public RequestClient httpClient;
    FlightLatLngBounds bounds;
    /**
     * Sent as the feed limit and also caps how many flights populateDrawables renders.
     */
    int maxAircraft;
    private int maxAirports;
    public ExecutorService executor;
    public ExecutorService drawExecutor;
    /**
     * Single thread, so feed requests and populateDrawables jobs run one at a time in submission
     * order and never overlap.
     */
    private ExecutorService feedExecutor;
    private ExecutorService imageExecutor;
    private ExecutorService downloadExecutor;
    public AircraftIconRenderer bitmapGenerator;
    public boolean paused;
    public LruCache<String, Bitmap> imageCache;
    boolean showAirports;
    public boolean showAdsb;
    public boolean showMlat;
    public boolean showFlarm;
    public boolean showFaa;
    public boolean showEstimated;
    public boolean showAirTraffic;
    public boolean showGliders;
    public boolean showGroundTraffic;
    public boolean showGroundVehicles;
    public boolean filtersEnabled;
    public String selectedId;
    public SearchTask dataSource;
    public FilterGroup filterGroup;
    private AirportBoardQueue priorityQueue;
    public FlightLatLng center;
    final boolean isTablet;
    private String filtersUrl;
    /**
     * 1 in dense mode and 0 in sparse mode after each feed; passed to every render call and copied
     * into the airport state.
     */
    int imageState;
    /**
     * Set when a request is sent and cleared on the handler after its result or error, or by
     * setBounds and applyPreferences; while set, requestFeed sends nothing and populateDrawables
     * skips its work.
     */
    boolean feedInProgress;
    private FlightListLoader feedParser;
    /**
     * The most recent request; setBounds interrupts its thread to abandon it.
     */
    private FlightListTask feedTask;
    /**
     * Static so the static getLabels can format altitude and speed; rebuilt in the constructor and
     * in updateFromPreferences.
     */
    static UnitFormatter formatter;


    // Delayed forced feed request, scheduled when requests come too close together

    private RefreshTask refreshRunnable;

    /**
     * Passes now=true, so if another feed arrived within the last second when it fires,
     * requestFeed delays it again instead of sending.
     */
    final class RefreshTask implements Runnable {
        RefreshTask(){}

        @Override
        public void run() {
            requestFeed(true);
        }
    }


    /**
     * Merges each result map into the existing list rather than replacing it. Example: the list
     * holds A and B and the result holds a newer A and C; A is updated in place, B is dropped, and
     * C is appended.
     */
    private FlightListener feedCallback = new FlightListener() {
        @Override
        public void onFlightsLoaded(final HashMap<String, FlightData> result, final int fullCount) {
            // Taken before waiting on lock, so time spent blocked there is not counted in the
            // request timing.
            final long receivedAt = System.nanoTime() / 1000000;
            synchronized (lock) {
                for (Iterator<FlightData> iter = flights.iterator(); iter.hasNext(); ) {
                    FlightData data = iter.next();
                    String uniqueID = data.uniqueID;
                    if (result.containsKey(uniqueID)) {
                        FlightData newData = result.get(uniqueID);
                        // Older or equal timestamps keep the existing record; the filter state is
                        // worked out on the incoming record before it is merged into the existing
                        // object.
                        if (newData.timestamp > data.timestamp) {
                            newData.isFiltered = isFiltered(newData);
                            data.update(newData);
                        }
                        // Removing matched IDs leaves only new flights in result for the addAll
                        // below, so none is added twice.
                        result.remove(uniqueID);
                    } else {
                        iter.remove();
                    }
                }

                flights.addAll(result.values());
                imageState = 1;
                sparse = false;
                // Example: on a phone, 150 flights inside bounds gives sparse mode with imageState
                // 0, while 200 gives dense mode with imageState 1; flights outside bounds do not
                // count. On tablets the whole list size is compared with 300 instead.
                int drawableCount = 0;
                for (FlightData flight : flights) {
                    if (bounds.contains(flight.geoPos)) {
                        drawableCount++;
                    }
                }

                // Sparse mode when at most 180 flights are in view, or on tablets when the total
                // aircraft count is at most 300
                if (isTablet ? flights.size() <= 300 : drawableCount <= 180) {
                    sparse = true;
                    imageState = 0;
                }
            }
            // Flags, timing and listener calls run on the handler thread, the same thread
            // requestFeed reads feedInProgress on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long feedRequestDuration = receivedAt - requestStartTime;
                    AnalyticsTracker analytics = BaseActivity.getAnalytics();
                    if (analytics != null) {
                        analytics.sendFeedListTiming(feedRequestDuration, feedUrl);
                    }
                    feedInProgress = false;
                    // Set when the result is delivered, not when the request started, so the next
                    // interval counts from delivery.
                    lastSuccessTime = System.nanoTime() / 1000000;
                    for (RefreshCallback listener : listeners) {
                        listener.onFeedLoaded(fullCount);
                    }
                }
            });
        }

        @Override
        public void onError(final String message, Exception e) {
            // The flight list is left untouched on errors, so the map keeps showing the last good
            // data.
            final long receivedAt = System.nanoTime() / 1000000;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("tracker", "Getting feed failed: " + message);
                    long feedRequestDuration = receivedAt - requestStartTime;
                    AnalyticsTracker analytics = BaseActivity.getAnalytics();
                    if (analytics != null) {
                        analytics.sendFeedListErrorTiming(feedRequestDuration, feedUrl);
                    }
                    // lastSuccessTime is not updated, so the next refresh tick still measures from
                    // the last success and retries once updateFrequency has passed.
                    feedInProgress = false;
                }
            });
        }
    };
    private boolean pushRegistered = false;


    public FeedManager(ExecutorService executor, RequestClient httpClient, ArrayList<AirportData> airports, ArrayList<AirlineData> airlines, boolean isTablet, Context context, AircraftIconRenderer bitmapGenerator) {
        feedUrl = null;
        this.refreshRunnable = new RefreshTask();
        this.flights = new ArrayList<FlightData>();
        this.listeners = new ArrayList<RefreshCallback>();
        this.airports = new ArrayList<AirportData>();
        this.airlines = new ArrayList<AirlineData>();
        this.refresher = null;
        this.handler = new Handler();
        this.lock = new Object();
        this.zoomEnabled = false;
        this.zoomedIn = false;
        this.zoomLevel = -1;
        this.updateFrequency = 8000;
        this.infoFlags = new ArrayList<Integer>();
        this.allFlags = false;
        this.lastSuccessTime = 0;
        this.lastFeedTime = 0;
        this.requestStartTime = 0;
        this.feedInProgress = false;
        this.imageState = 0;
        this.paused = true;
        this.dataSource = null;
        this.priorityQueue = null;
        // Holds at most 20 bitmaps, because sizeOf is not overridden and each entry counts as one.
        this.imageCache = new LruCache<String, Bitmap>(20);
        this.executor = executor;
        this.httpClient = httpClient;
        this.airports = airports;
        this.airlines = airlines;
        this.isTablet = isTablet;
        this.context = context;
        this.bitmapGenerator = bitmapGenerator;
        // Four separate single-thread executors keep feed work, aircraft images, drawing and
        // airport boards each in their own queue.
        this.feedExecutor = Executors.newSingleThreadExecutor();
        this.imageExecutor = Executors.newSingleThreadExecutor();
        this.drawExecutor = Executors.newSingleThreadExecutor();
        this.downloadExecutor = Executors.newSingleThreadExecutor();
        // A zero-size box until a viewport is set; requestFeed sends nothing while bounds.isSet()
        // is false.
        this.bounds = new FlightLatLngBounds(new FlightLatLng(0, 0), new FlightLatLng(0, 0));
        formatter = new UnitFormatter(context);
        this.feedParser = new FlightListLoader();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Screen area in square inches times 3. Example: 1080×1920 px at 420 dpi gives 2.57 × 4.57
        // ≈ 11.75, cast to 11 before the multiply, so 33 airports.
        this.maxAirports = (int)((metrics.widthPixels / metrics.xdpi) * (metrics.heightPixels / metrics.ydpi)) * 3;
    }


    /**
     * Fetches the mobile settings on the general executor and reports on the handler thread:
     * status 200 passes the body to onSuccess, and any other status or a request failure calls
     * onError with no details.
     */
    public void fetchMobileSettings(final StatusCallback callback, final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestClient client = httpClient;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String envType = sharedPreferences.getString("envType", "");
                envType.contentEquals("staging");
                envType.contentEquals("env");
                client.getString("https://www.tracker-service.example/_json/mobileSettings.php?version=3", 60000, new StringCallback() {
                    @Override
                    public void onResponse(final int status, final String response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 200)
                                    callback.onSuccess(response);
                                else {
                                    new HttpStatusException(status);
                                    callback.onError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message, Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Takes north-east first but builds the bounds south-west first. It also resolves the feed
     * URL, which setBounds needs before it does anything.
     */
    public void setViewport(Context context, FlightLatLng northEastDev, FlightLatLng southWestDeg, float zoom) {
        feedUrl = ApiUrls.getUrl(context, "feedPlaneList");
        bounds = new FlightLatLngBounds(southWestDeg, northEastDev);
        zoomLevel = zoom;
    }

    /**
     * Created lazily and rewired on every call, so the task always posts to this handler and ticks
     * this manager's onRefresh.
     */
    private RepeatingTask getRefresher() {
        if (this.refresher == null) {
            this.refresher = new RepeatingTask();
        }
        this.refresher.handler = this.handler;
        this.refresher.callback = this;
        return this.refresher;
    }

    /**
     * Cancels only the pending tick; a request already running still finishes and still notifies
     * listeners.
     */
    public void stopFeedRefresh() {
        RepeatingTask task = getRefresher();
        task.running = false;
        handler.removeCallbacks(task);
        paused = true;
    }

    /**
     * Clears feedInProgress first, so a flag left set by an earlier request cannot stop the
     * refresh started next from sending.
     */
    public void applyPreferences(SharedPreferences preferences){
        feedInProgress = false;
        startFeedRefresh();
        paused = false;
        syncAlerts(preferences);
    }


    /**
     * Removing before adding keeps each listener once and moves a re-added one to the end of the
     * notification order.
     */
    public void addListener(RefreshCallback listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }


    public void removeListener(RefreshCallback listener) {
        listeners.remove(listener);
    }


    /**
     * Resetting lastSuccessTime makes the next tick's interval check measure from zero. The
     * running flag keeps a second call from posting the task twice.
     */
    public void startFeedRefresh() {
        this.lastSuccessTime = 0;
        this.lastFeedTime = System.nanoTime() / 1000000;
        RepeatingTask task = getRefresher();
        if (!task.running) {
            task.running = true;
            handler.post(task);
        }
    }

    /**
     * Clears the flight list under lock, so the next feed rebuilds it from scratch with the new
     * settings. Integer.valueOf throws NumberFormatException if the frequency, any info flag or
     * the aircraft limit is not a plain integer.
     */
    public void updateFromPreferences(SharedPreferences sharedPrefs, Context context) {
        synchronized (lock) {
            flights.clear();
        }
        updateFrequency = Integer.valueOf(sharedPrefs.getString("updateFreqV3", "8000"));
        zoomEnabled = true;

        new EncryptedPrefs(context, "SKU", "PREFS_KEY_PLACEHOLDER");
        metric = true;

        String prefSetting = sharedPrefs.getString("showAddInfoV3", "");
        infoFlags.clear();

        // Example: "2,4,7" yields flags 2, 4 and 7; an empty string leaves no flags, so no labels
        // are drawn.
        if (!prefSetting.isEmpty()) {
            String[] items = prefSetting.split(",");
            for (String item : items) {
                infoFlags.add(Integer.valueOf(item));
            }
        }
        showAirports = sharedPrefs.getBoolean("showAirportsV3", true);
        maxAircraft = Integer.valueOf(sharedPrefs.getString("mapVisibleAircraft", "300"));
        showAdsb = sharedPrefs.getBoolean("showADSB", true);
        showMlat = sharedPrefs.getBoolean("showMLAT", true);
        showFlarm = sharedPrefs.getBoolean("showFLARM", true);
        showFaa = sharedPrefs.getBoolean("showFAA", true);
        showEstimated = sharedPrefs.getBoolean("showEstimated", true);
        showAirTraffic = sharedPrefs.getBoolean("showAirTraffic", true);
        showGroundTraffic = sharedPrefs.getBoolean("showGroundTraffic", true);
        showGroundVehicles = sharedPrefs.getBoolean("showGroundVehicles", true);
        showGliders = sharedPrefs.getBoolean("showGliders", true);
        // A null group turns filtering off and clears the filter query; otherwise the group's
        // query is used, with highlight=1 added when it highlights.
        filterGroup = FilterHelpers.getEnabledFilter(context);
        if (filterGroup != null) {
            filtersEnabled = true;
            filtersUrl = filterGroup.getFiltersUrl();
            if (filterGroup.isHighlight()) {
                filtersUrl += "&highlight=1";
            }
        }
        else {
            filtersEnabled = false;
            filtersUrl = null;
        }
        formatter = new UnitFormatter(context);
    }

    public boolean isHighlight() {
        if (filterGroup != null)
            return filterGroup.isHighlight();
        return false;
    }

    /**
     * Returns true only when allFlags is off, the filter group is in highlight mode and some
     * filter matches; in every other case flights are not marked.
     */
    public boolean isFiltered(FlightData item) {
        boolean filtered = false;
        if (!allFlags) {
            if (isHighlight()) {
                filtered = passesFilters(item);
            }
        }
        return filtered;
    }

    /**
     * True as soon as one filter in the group matches; false when filters are disabled.
     * filtersEnabled is only set true together with a non-null filterGroup.
     */
    public boolean passesFilters(FlightData item) {
        boolean filtered = false;

        if (filtersEnabled) {
            for (FlightFilter filter : filterGroup.getFilters()) {
                if (filter.filter(item)) {
                    filtered = true;
                    break;
                }
            }
        }
        return filtered;
    }


    /**
     * Example: with zoom support enabled, 6.4 leaves zoomedIn false and 6.5 sets it, which makes
     * onRefresh also post a ZoomTickRunnable.
     */
    public void setZoom(float zoom) {
        zoomLevel = zoom;
        // Zoomed-in update rates only when zoom support is enabled and the zoom level is at least 6.5
        if (zoomEnabled && zoomLevel >= 6.5f) {
            zoomedIn = true;
        } else {
            zoomedIn = false;
        }
    }

    /**
     * Renders on the calling thread and delivers the bitmap on the handler thread; the Pivot
     * filled by the renderer is discarded.
     */
    public void renderIcon(boolean renderTail, FlightData data, BitmapListener listener) {
        String path = AircraftImagePaths.aircraftImagePath(data, metric);
        final Bitmap bitmap = bitmapGenerator.render(path, renderTail, infoFlags, sparse, data, new Pivot(), imageState);
        final BitmapListener finalListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finalListener.onBitmapLoaded(bitmap);
            }
        });
    }


    /**
     * Renders the normal icon and the icon from the ecF2 path with the same settings, then
     * delivers both together on the handler thread.
     */
    public void renderIcons(boolean renderTail, FlightData data, BitmapPairListener listener) {
        String path = AircraftImagePaths.aircraftImagePath(data, metric);
        final Bitmap aircraftBitmap = bitmapGenerator.render(path, renderTail, infoFlags, sparse, data, new Pivot(), imageState);

        path = AircraftImagePaths.ecF2ImagePath(data);
        final Bitmap ecF2Bitmap = bitmapGenerator.render(path, renderTail, infoFlags, sparse, data, new Pivot(), imageState);
        final BitmapPairListener finalListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finalListener.onBitmaps(aircraftBitmap, ecF2Bitmap);
            }
        });
    }


    /**
     * Looks the flight up on the executor and posts the result to the handler: a copy of the
     * stored record when found, so the caller never holds the shared object, or null otherwise.
     */
    public void loadFlight(final String uniqueId, final FlightDataCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final FlightData data = new FlightData();
                final boolean found = findFlight(uniqueId, data);
                final FlightDataCallback finalListener = listener;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found) {
                            finalListener.onFlight(data);
                        } else {
                            finalListener.onFlight(null);
                        }
                    }
                });
            }
        });

    }


    /**
     * Copies the first record whose uniqueID equals the given one into data; a null ID or no match
     * returns false and leaves data unchanged.
     */
    boolean findFlight(String uniqueId, FlightData data) {
        if (uniqueId != null) {
            synchronized (lock) {
                Iterator<FlightData> iterator = flights.iterator();
                while (iterator.hasNext()) {
                    FlightData item = iterator.next();
                    if (item.uniqueID != null && uniqueId.contentEquals(item.uniqueID)) {
                        data.copy(item);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A new viewport makes any running request stale, so its thread is interrupted and
     * feedInProgress cleared before a forced request is posted. That request is still delayed if a
     * feed arrived in the last second.
     */
    public void setBounds(FlightLatLngBounds bounds){
        if (this.feedUrl != null) {
            this.bounds = bounds;
            if (this.feedInProgress) {
                this.feedInProgress = false;
                if (this.feedTask != null) {
                    FlightListTask task = this.feedTask;
                    if (task.thread != null) {
                        task.thread.interrupt();
                    }
                }
            }
            handler.post(new FeedRequestRunnable(this));
        }
    }


    /**
     * Runs the loader on the general executor and passes its results or error straight to the
     * listener, on whatever thread the loader calls back on.
     */
    public void fetchFeed(final String url, final int ttl, final FlightListLoader loader, final FlightListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loader.loadFlights(httpClient, url, ttl, new FlightListener() {
                    @Override
                    public void onFlightsLoaded(HashMap<String, FlightData> result, int fullCount) {
                        listener.onFlightsLoaded(result, fullCount);
                    }

                    @Override
                    public void onError(String message, Exception e) {
                        listener.onError(message, e);
                    }
                });
            }
        });
    }


    /**
     * Keeps at most one running and one pending airport board request. Example: A runs and B
     * arrives, so A is interrupted and B waits; if C arrives before A ends, C replaces B. The
     * wrapping listener is given the queue together with the caller's listener.
     */
    public void fetchJson(final String url, final AirportBoardParser api, final AirportBoardListener listener) {
        if (this.priorityQueue == null) {
            this.priorityQueue = new AirportBoardQueue(downloadExecutor);
        }
        AirportBoardQueue queue = this.priorityQueue;
        AirportBoardTask task = new AirportBoardTask(api, this.httpClient, url, new ChainedAirportListener(queue, listener));
        if (queue.running) {
            // Cancel the running task and queue the new one
            AirportBoardTask current = queue.active;
            if (current.thread != null) {
                current.thread.interrupt();
            }
            queue.pending = task;
            queue.hasPending = true;
        } else {
            queue.running = true;
            queue.active = task;
            queue.executor.execute(task);
        }
    }


    /**
     * Image requests go through one single-thread executor, so they are handled one at a time in
     * order.
     */
    public void fetchAircraftImage(String url, String fileName, int cacheTimeout, AltitudeColours altitudeColours, TrailCallback callback) {
        AircraftImageTask task = new AircraftImageTask(handler, this.httpClient, url, fileName, cacheTimeout, altitudeColours, callback);
        imageExecutor.execute(task);
    }


    /**
     * A cache hit is posted to the handler with fromCache true. A miss downloads on the general
     * executor, and two misses for the same key both download.
     */
    public void loadImage(String path, final String key, final ImageCallback callback){
        Bitmap bitmap = this.imageCache.get(key);
        if (bitmap == null) {
            Log.d("tracker", "Image download started");
            executor.execute(new ImageDownloader(path, key, callback));
        }
        else {
            final Bitmap finalBitmap = bitmap;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onImageLoaded(finalBitmap, key, true);
                }
            });
        }
    }


    /**
     * Does nothing, and never calls back, when no zoom has been set yet or a feed is in progress.
     * Otherwise it renders flights inside the manager's bounds under lock, adds airports within
     * the bounds argument, and delivers the state on the handler thread. selectedId must not be
     * null, because contentEquals is called on it.
     */
    public void populateDrawables(final String selectedId, final FlightsFeedCallback callback, final FlightLatLngBounds bounds) {
        final FilterState state = new FilterState();
        if(zoomLevel != -1 && !feedInProgress) {
            feedExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        long start = SystemClock.elapsedRealtime();
                        int tempCounter = maxAircraft;

                        HashMap<String, PositionData> tempDrawables = state.primaryMap;
                        ImageLoader.resetStats();

                        FlightData data;
                        List<String> labels = new ArrayList<String>();

                        for (Iterator<FlightData> iter = flights.iterator(); iter.hasNext(); ) {
                            data = iter.next();
                            if (FeedManager.this.bounds.contains(data.geoPos)) {
                                data.isFiltered = isFiltered(data);
                                String aircraftImagePath = AircraftImagePaths.aircraftImagePath(data, metric);
                                // The labels list is reused across flights and filled only in
                                // sparse mode with flags set; otherwise it stays empty, so
                                // renderWithLabels gets no text.
                                if (sparse && infoFlags.size() > 0) {
                                    labels.clear();
                                    labels.addAll(getLabels(data, infoFlags));
                                }

                                Pivot pivot = new Pivot();
                                Bitmap aircraftImage = null;
                                // The selected flight is always rendered in full. Other flights
                                // get a logo icon when flag 1 is on, the callsign has at least 3
                                // characters and the view is sparse, or a labelled icon otherwise.
                                if (selectedId.contentEquals(data.uniqueID)) {
                                    aircraftImage = bitmapGenerator.render(aircraftImagePath, true, infoFlags, sparse, data, pivot, imageState);
                                } else if (infoFlags.contains(1) && data.callSign.length() >= 3 && sparse) {
                                    String logoFileName = AircraftImagePaths.logoName(data);
                                    aircraftImage = bitmapGenerator.renderWithLogo(aircraftImagePath, data.isFaa, data.isEmergency, false, logoFileName, pivot, imageState);
                                } else {
                                    aircraftImage = bitmapGenerator.renderWithLabels(aircraftImagePath, data.isFaa, data.isEmergency, labels, pivot, imageState);
                                }

                                if (aircraftImage != null) {
                                    // Flights in the EC group get a second bitmap from the ecF2
                                    // path, chosen by the same three cases and sharing the same
                                    // pivot.
                                    if (data.aircraftGroup.contentEquals("EC")) {
                                        Bitmap ecF2Image = null;
                                        String f2Path = AircraftImagePaths.ecF2ImagePath(data);
                                        if (selectedId.contentEquals(data.uniqueID)) {
                                            ecF2Image = bitmapGenerator.render(f2Path, true, infoFlags, sparse, data, pivot, imageState);
                                        } else if (infoFlags.contains(1) && data.callSign.length() >= 3 && sparse) {
                                            String logoFileName = AircraftImagePaths.logoName(data);
                                            ecF2Image = bitmapGenerator.renderWithLogo(f2Path, data.isFaa, data.isEmergency, false, logoFileName, pivot, imageState);
                                        } else {
                                            ecF2Image = bitmapGenerator.renderWithLabels(f2Path, data.isFaa, data.isEmergency, labels, pivot, imageState);
                                        }
                                        PositionData f = new PositionData(data, aircraftImage, ecF2Image, pivot);
                                        tempDrawables.put(data.uniqueID, f);
                                        --tempCounter;
                                    } else {
                                        PositionData f = new PositionData(data, aircraftImage, pivot);
                                        tempDrawables.put(data.uniqueID, f);
                                        --tempCounter;
                                    }
                                }
                            }
                            // Checked after every flight, so at most maxAircraft drawables are
                            // rendered; with the default 300 the loop stops after the 300th flight
                            // inside the bounds.
                            if (tempCounter <= 0) {
                                break;
                            }
                        }

                        new StringBuilder("PopulateDrawableFlights, cache hits:").append(ImageLoader.getHitCount()).append("/").append(ImageLoader.getMissCount());

                        long end = SystemClock.elapsedRealtime() - start;
                        new StringBuilder("PopulateDrawableFlights: ").append(end);


                        // Runs while lock is still held, before the callback is posted, so the
                        // state is complete when it is delivered.
                        if (showAirports) {
                            populateAirports(state, bounds);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDrawablesReady(state);
                        }
                    });
                }
            });
        }

    }

    /**
     * Builds one label per flag, in the order of infoFlags; empty flight number, registration or
     * aircraft fields add nothing, and flag 1 and unknown values are skipped. Example: from "LHR"
     * and an empty to gives "LHR→ ?". The altitude arrow needs a vertical speed above 128 or below
     * -128, so 200 prefixes ↑.
     */
    public static List<String> getLabels(FlightData data, List<Integer> infoFlags) {
        List<String> labels = new ArrayList<String>();
        for (Integer flag: infoFlags) {
            if (flag == 2) // CALLSIGN
                labels.add(data.callSign);
            else if (flag == 3) { // FLIGHT NUMBER
                if (!data.flightNumber.isEmpty()){
                    labels.add(data.flightNumber);
                }
            }
            else if (flag == 4) { // ROUTE
                StringBuilder route = new StringBuilder();
                if (data.from.length() == 3) {
                    route.append(data.from);
                } else {
                    route.append("? ");
                }
                route.append("\u2192");
                if (data.to.length() == 3) {
                    route.append(data.to);
                } else {
                    route.append(" ?");
                }
                labels.add(route.toString());
            }
            else if (flag == 5) { // REGISTRATION
                if (!data.registration.isEmpty()) {
                    labels.add(data.registration);
                }
            }
            else if (flag == 6) { // AIRCRAFT TYPE
                if (!data.aircraft.isEmpty()){
                    labels.add(data.aircraft);
                }
            }
            else if (flag == 7) { // ALTITUDE
                if (formatter != null) {
                    String arrow = "";
                    if (data.verticalSpeed > 128)
                        arrow = "\u2191";
                    else if (data.verticalSpeed < -128)
                        arrow = "\u2193";
                    labels.add(arrow + formatter.formatAltitude(data.altitude));
                }
            }
            else if (flag == 8) { // SPEED
                if (formatter != null) {
                    labels.add(formatter.formatSpeed(data.speed));
                }
            }
        }
        return labels;
    }


    /**
     * Collects airports inside the bounds in list order until maxAirports have been counted, keyed
     * by IATA code; a repeated code overwrites the earlier entry but still counts toward the
     * limit.
     */
    void populateAirports(FilterState state, FlightLatLngBounds bounds) {
        HashMap<String, AirportEntry> tempDrawables = state.secondaryMap;
        state.counter = this.maxAirports;
        state.sequence = this.imageState;
        int tempCounter = 0;
        Iterator<AirportData> iterator = this.airports.iterator();
        while (tempCounter < this.maxAirports && iterator.hasNext()) {
            AirportData airport = iterator.next();
            if (bounds.contains(airport.getPos())) {
                AirportEntry info = new AirportEntry(airport);
                tempCounter++;
                tempDrawables.put(info.iata, info);
            }
        }
        new StringBuilder("PopulateDrawableAirports: ").append(tempCounter).append(" / ").append(this.maxAirports);
    }

    private void notifyFeedStarted() {
        for (RefreshCallback listener : listeners) {
            listener.onFeedRequested();
        }
    }

    /**
     * Throttles and builds the feed request. With now=true and 400 ms since the last feed, any
     * pending delayed request is cancelled and a new one is posted for 800 ms later. Without now,
     * it sends only once updateFrequency (8000 ms by default) has passed. It does nothing while a
     * request is running or no bounds are set.
     */
    void requestFeed(boolean now) {
        long timeSince = System.nanoTime() / 1000000 - lastSuccessTime;
        // If less than one second passed since the last successful feed request, fire a new request
        // once 1.2 seconds have passed.
        if (now && timeSince <= 1000) {
            this.handler.removeCallbacks(refreshRunnable);
            this.handler.postDelayed(refreshRunnable, 1200 - timeSince);
        }
        else {
            if (timeSince >= updateFrequency || now) {
                if (!feedInProgress) {
                    new StringBuilder("Feed request triggered , last successful feed request was ").append(timeSince).append(" ms ago");
                    if (bounds.isSet()) {
                        String url;
                        url = feedUrl + "?array=1&bounds=" + bounds.getBoundingBox(zoomLevel);
                        boolean flagsChecked = false;
                        // Flag 1 asks for full flag data; the highlight filter below adds the same
                        // parameter only if this did not.
                        if (infoFlags.contains(1)) {
                            url += "&flags=0x1FFFF"; // hex for everything
                            flagsChecked = true;
                        }

                        // allFlags requests every traffic category and ignores the user's filters;
                        // otherwise each category follows its preference.
                        if (allFlags) {
                            url += "&adsb=1";
                            url += "&mlat=1";
                            url += "&flarm=1";
                            url += "&faa=1";
                            url += "&estimated=1";
                            url += "&maxage=7200";
                            url += "&air=1";
                            url += "&gnd=1";
                            url += "&vehicles=1";
                            url += "&gliders=1";
                        } else {
                            url += "&adsb=";
                            url += showAdsb ? "1" : "0";
                            url += "&mlat=";
                            url += showMlat ? "1" : "0";
                            url += "&flarm=";
                            url += showFlarm ? "1" : "0";
                            url += "&faa=";
                            url += showFaa ? "1" : "0";
                            url += "&estimated=";
                            url += showEstimated ? "1" : "0";
                            // maxage is sent only when estimated positions are shown, and gliders
                            // are forced off when air traffic is hidden.
                            if (showEstimated) {
                                url += "&maxage=7200";
                            }

                            url += "&air=";
                            url += showAirTraffic ? "1" : "0";

                            if (showAirTraffic) {
                                url += "&gliders=";
                                url += showGliders ? "1" : "0";
                            }
                            else {
                                url += "&gliders=0";
                            }

                            url += "&gnd=";
                            url += showGroundTraffic ? "1" : "0";
                            url += "&vehicles=";
                            url += showGroundVehicles ? "1" : "0";
                            if (filtersEnabled && filtersUrl != null) {
                                url += filtersUrl;
                                if (isHighlight() && !flagsChecked) {
                                    url += "&flags=0x1FFFF";
                                }
                            }
                        }
                        if (selectedId != null && !selectedId.isEmpty()) {
                            url += "&selected=" + selectedId;
                        }
                        // Selection and limit go last, after any filter query, and are added in
                        // both branches.
                        url += "&limit=" + maxAircraft;
                        requestStartTime = System.nanoTime() / 1000000;
                        notifyFeedStarted();
                        // Set before the task is queued, so a tick arriving before the result
                        // cannot start a second request.
                        this.feedInProgress = true;
                        feedTask = new FlightListTask(feedParser, this.httpClient, url, feedCallback);
                        feedExecutor.execute(feedTask);
                    }
                }
            }
        }
    }

    /**
     * Called on each refresh tick. The gap since the previous tick is computed before lastFeedTime
     * is overwritten and is reported to listeners only while zoomed in.
     */
    @Override
    public void onRefresh() {
        long now = System.nanoTime() / 1000000;
        long timeSinceLast = now - lastFeedTime;
        this.requestFeed(false);
        if (this.zoomedIn) {
            this.handler.post(new ZoomTickRunnable(this, timeSinceLast));
        }
        this.lastFeedTime = now;
    }

    public void setCenter(double latDeg, double lonDeg){
        this.center = new FlightLatLng(latDeg, lonDeg);
    }

    /**
     * With no stored push key it runs the full alert migration and registration check; otherwise
     * it syncs alerts with the existing key.
     */
    public void checkPushKey(SharedPreferences sharedPreferences) {
        String pushKey = sharedPreferences.getString("push_key_pref_gcm", "");
        if (pushKey.isEmpty()) {
            //if the GCM key is empty run the alert migration and push registration check
            syncAlerts(sharedPreferences);
        }
        else {
            new AlertSync().sync(sharedPreferences, httpClient, pushKey, false);
        }
    }

    /**
     * A version code different from the stored one, including the MIN_VALUE default on first run,
     * migrates the old alert list and clears the push key, so that path always ends with the
     * registration broadcast. With the same version, a stored key retries the alert sync only when
     * the last sync failed.
     */
    private void syncAlerts(SharedPreferences sharedPreferences) {
        int versionCode = getAppVersionCode(this.context);
        int newVersion = sharedPreferences.getInt("push_key_pref_gcm_app_version", Integer.MIN_VALUE);
        String pushKey = "";


        if (newVersion != versionCode) {
            String alerts = sharedPreferences.getString("alerts_synced","");

            //upgrading from an older version - migrate all alerts
            if (!alerts.isEmpty()) {
                SquawkAlertData squawkAlert = null;
                ArrayList<CustomAlertData> customAlerts = new ArrayList<>();
                Gson gson = new Gson();
                JsonArray array = new JsonParser().parse(alerts).getAsJsonArray();
                CustomAlertData customAlert;
                // Each element is read as a squawk alert first and falls through to the
                // custom-alert parse only when that throws; a later squawk alert replaces an
                // earlier one, so at most one is kept.
                for (int i = 0; i < array.size(); i++) {
                    JsonElement alert = array.get(i);
                    try {
                        squawkAlert = gson.fromJson(alert, SquawkAlertData.class);
                        continue;
                    }catch (Exception ignored){}
                    try {
                        customAlert = gson.fromJson(alert, CustomAlertData.class);
                        customAlerts.add(customAlert);
                    }catch (Exception ignored){}
                }

                alerts = mergeAlerts(squawkAlert, customAlerts);
                String customAlertsJson = gson.toJson(customAlerts.toArray(), CustomAlertData[].class);
                String squawkAlertJson = gson.toJson(squawkAlert, SquawkAlertData.class);

                String.valueOf(customAlertsJson);
                String.valueOf(squawkAlertJson);

                // The new keys are committed before the old keys are removed.
                sharedPreferences.edit()
                        .putString("custom_alerts", customAlertsJson)
                        .putString("squawk_alerts", squawkAlertJson)
                        .putString("alert_last_sync", alerts)
                        .putString("alerts_synced", "")
                        .commit();
                sharedPreferences.edit().remove("alerts_synced").remove("alerts").commit();
            }

            sharedPreferences.edit().putString("push_key_pref_gcm", "").commit();

            pushRegistered = true;
        } else {
            pushKey = sharedPreferences.getString("push_key_pref_gcm", "");
            if (pushKey.isEmpty()) {
                pushKey = "";
            }
        }

        if (pushKey.isEmpty()) {
            //send broadcast to register for push
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                    new Intent()
                            .setAction("com.dalrevio.google.REGISTER_FOR_PUSH")
                            .putExtra("newAppVersion", true));

            pushRegistered = false;
        }
        else {
            // The key is non-empty here, so checkPushKey takes its AlertSync branch and does not
            // call syncAlerts again.
            if (sharedPreferences.getBoolean("alert_sync_failed", false)) {
                checkPushKey(sharedPreferences);
            }
        }
    }

    /**
     * Combines all alerts including all types. Used for migrating all alerts to new format
     */
    public static String mergeAlerts(SquawkAlertData squawkData, ArrayList<CustomAlertData> verticalAlerts) {
        ArrayList<Object> allAlerts = new ArrayList<>();
        if (verticalAlerts != null && verticalAlerts.size() > 0){
            allAlerts.addAll(verticalAlerts);
        }
        if (squawkData != null) {
            allAlerts.add(squawkData);
        }
        return new Gson().toJson(allAlerts);
    }

    /**
     * A missing package is rethrown as an unchecked RuntimeException, so callers need no checked
     * exception handling.
     */
    public static int getAppVersionCode(Context context){
        try {
            PackageInfo pckgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pckgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Linear scan that returns the first match's name, or an empty string when no airline matches.
     */
    public String getAirlineName(String airlineIcao){
        for (AirlineData airline : airlines){
            if (airline.icao.equals(airlineIcao)) {
                return airline.name;
            }
        }
        return "";
    }

    /**
     * Returns the first airport with that IATA code, or null when none matches.
     */
    public AirportData getAirportByIata(String iata) {
        for (AirportData airport : airports){
            if (airport.getIata().equals(iata)) {
                return airport;
            }
        }
        return null;
    }

    /**
     * Decodes the stream on the network callback thread, then caches and reports on the handler
     * thread. A stream that does not decode is reported as a null bitmap and not cached, and a
     * failed request reports nothing.
     */
    final class ImageDownloader implements Runnable {
        private String url;

        String key;

        ImageCallback callback;

        public ImageDownloader(String path, String key, ImageCallback callback){
            this.callback = callback;
            this.url = path;
            this.key = key;
        }

        @Override
        public void run() {
            httpClient.getStream(this.url, 60000, new StreamCallback() {
                @Override
                public void onResponse(int statusCode, InputStream stream, HttpURLConnection connection) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                imageCache.put(key, bitmap);
                            }
                            callback.onImageLoaded(bitmap, key, false);
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }


    /**
     * fromCache is true only when loadImage found the bitmap in the cache.
     */
    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String id, boolean fromCache);
    }
}
