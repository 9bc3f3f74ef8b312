/*
 * Runs one detail request. run formats the url and asks the RequestClient for the body. A
 * status-200 body is parsed by parseTrail, and deliver posts the result, or null, to the handler's
 * thread. There the elapsed milliseconds go to analytics as a success or error timing before the
 * callback receives the trail and the flight id.
 */
package unnamed;

import android.os.Handler;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.entity.TrailPoint;
import com.dalrevio.google.main.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads one flight's detail and trail. The url keeps a "%s" that the flight id fills. The
 * "trail" array holds five values per point, newest first: latitude, longitude, altitude in tens
 * of feet, timestamp and speed. Points are coloured by altitude; a point whose newer neighbour
 * came more than lapsedSeconds later gets the lapsed colour Integer.MIN_VALUE. The trail, or
 * null on any failure, reaches the callback through the handler.
 */
public final class AircraftImageTask implements Runnable {
    private Handler handler;
    private RequestClient client;
    private String url;
    private String flightId;
    private int lapsedSeconds;
    private AltitudeColours colours;
    private TrailCallback callback;

    public AircraftImageTask(Handler handler, RequestClient client, String url, String flightId, int lapsedSeconds, AltitudeColours colours, TrailCallback callback) {
        this.handler = handler;
        this.client = client;
        this.url = url;
        this.flightId = flightId;
        this.lapsedSeconds = lapsedSeconds;
        this.colours = colours;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Milliseconds derived from nanoTime, which measures elapsed time rather than wall-clock
        // time.
        final long startTime = System.nanoTime() / 1000000;
        final String requestUrl = String.format(url, flightId);
        client.getString(requestUrl, 60000, new StringCallback() {
            @Override
            public void onResponse(int status, String response) {
                TrailData trailData = null;
                if (status == 200) {
                    try {
                        trailData = parseTrail(response);
                    } catch (RuntimeException e) {
                        trailData = null;
                    }
                }
                deliver(trailData, System.nanoTime() / 1000000 - startTime, requestUrl);
            }

            @Override
            public void onFailure(String message, Exception e) {
                deliver(null, System.nanoTime() / 1000000 - startTime, requestUrl);
            }
        });
    }

    TrailData parseTrail(String response) {
        TrailData trailData = TrailData.newInstance(new Gson(), response);
        JsonElement trail = new JsonParser().parse(response).getAsJsonObject().get("trail");
        if (trail != null && trail.isJsonArray()) {
            JsonArray values = trail.getAsJsonArray();
            ArrayList<TrailPoint> points = new ArrayList<TrailPoint>();
            // The bound drops a trailing incomplete group: 12 values make two points, from indexes
            // 0 to 9.
            for (int i = 0; i + 4 < values.size(); i += 5) {
                // Altitude is multiplied by 10 into feet before the colour lookup.
                int colour = colours.getColour(values.get(i + 2).getAsInt() * 10);
                // Index i - 2 is the timestamp of the previous, newer point and i + 3 is this
                // point's, so the gap is newer minus older. With 1000 and 880 and lapsedSeconds
                // 60, the gap of 120 exceeds 60 and the point gets the lapsed colour. The first
                // point has no newer neighbour and keeps its altitude colour.
                if (i >= 5 && values.get(i - 2).getAsInt() - values.get(i + 3).getAsInt() > lapsedSeconds) {
                    colour = Integer.MIN_VALUE;
                }
                points.add(new TrailPoint(new FlightLatLng(values.get(i).getAsDouble(), values.get(i + 1).getAsDouble()), colour));
            }
            // Oldest first, so the live position can be appended at the end.
            Collections.reverse(points);
            trailData.tracePointsList = points;
        }
        return trailData;
    }

    private void deliver(final TrailData trailData, final long duration, final String requestUrl) {
        // Posting moves both the analytics call and the callback onto the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker analytics = BaseActivity.getAnalytics();
                // When analytics is null only the callback runs.
                if (analytics != null) {
                    if (trailData != null) {
                        analytics.sendDetailTiming(duration, requestUrl);
                    } else {
                        analytics.sendDetailErrorTiming(duration, requestUrl);
                    }
                }
                callback.onTrailLoaded(trailData, flightId);
            }
        });
    }
}
