/*
 * Downloads the trail for one flight, colours each point by altitude, and posts the trail with
 * optional origin and destination positions to a callback as JSON. The URL comes from formatting
 * urlTemplate with flightId. The reply's "trail" string holds a flat JSON array that is read five
 * values per point. Points are coloured through AltitudeColours, greyed where field 3 drops
 * sharply, and reversed before output. Any Exception is logged and execution continues, so the
 * callback still receives JSON for a WearTrailData whose fields may be unset.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.WearTrailData;
import com.dalrevio.google.entity.WearTrailPoint;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TraceFetcher implements Runnable {
    private Handler handler;
    private String flightId;
    private String urlTemplate;
    /**
     * Output list; the local JSONArray in run has the same name, so run refers to this list as
     * this.trailPoints.
     */
    private ArrayList<WearTrailPoint> trailPoints = new ArrayList();
    final JsonCallback callback;
    String json;
    private int maxGap;
    private AltitudeColours colours;

    public TraceFetcher(Handler handler, String urlTemplate, String flightId, AltitudeColours colours, JsonCallback callback) {
        this.handler = handler;
        this.flightId = flightId;
        this.urlTemplate = urlTemplate;
        this.callback = callback;
        // Threshold for the gap check in run, compared against the drop in field 3 between
        // consecutive points.
        this.maxGap = 600;
        this.colours = colours;
    }

    @Override
    public final void run() {
        String colour;
        InputStream iStream = null;
        FlightLatLng toPos = null;
        FlightLatLng fromPos = null;
        WearTrailData trailData = new WearTrailData();
        try {
            // flightId is substituted with String.format, so the template needs a placeholder for
            // it to appear in the URL.
            URL flightUrl = new URL(String.format(urlTemplate, flightId));
            new StringBuilder("TraceFetcher -- ").append(flightUrl.toString());
            HttpURLConnection linkConnection = (HttpURLConnection) flightUrl.openConnection();
            linkConnection.setConnectTimeout(10000);
            iStream = linkConnection.getInputStream();
            JSONObject obj = new JSONObject(AppUtils.readStream(iStream));
            JSONArray trailPoints = new JSONArray(obj.getString("trail"));
            // Each point takes five consecutive values: latitude, longitude, a value passed times
            // 10 as feet for colouring, field 3 for the gap test, and a fifth that is not read. An
            // array length not divisible by five throws and drops the whole trail.
            for (int i = 0; i < trailPoints.length(); i += 5) {
                colour = colours.getColourHex(trailPoints.getInt(i + 2) * 10);
                // Greys a point when field 3 of the previous point exceeds this point's by more
                // than maxGap (600); the first point has no predecessor.
                if (i >= 5 && trailPoints.getInt(i - 2) - trailPoints.getInt(i + 3) > maxGap) {
                    // For example, a previous field 3 of 2000 and a current one of 1300 differ by
                    // 700, which exceeds 600, so this point takes the fallback grey.
                    colour = "#80000000";
                }

                this.trailPoints.add(new WearTrailPoint(new FlightLatLng(trailPoints.getDouble(i), trailPoints.getDouble(i + 1)), colour));
            }
            // Reversal makes the first output point the last one in the feed array.
            Collections.reverse(this.trailPoints);
            // isNull is true both for a missing key and for JSON null, so an absent position stays
            // null.
            if (!obj.isNull("to_pos")) {
                try {
                    JSONArray toSubarray = new JSONArray(obj.getString("to_pos"));
                    // If either coordinate is null, the position stays unset rather than
                    // half-filled.
                    if (!(toSubarray.isNull(0) || toSubarray.isNull(1))) {
                        toPos = new FlightLatLng(toSubarray.getDouble(0), toSubarray.getDouble(1));
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("TraceFetcher -- to_pos -- ");
                    sb.append(e.getMessage());
                }
            }
            if (!obj.isNull("from_pos")) {
                try {
                    JSONArray fromSubarray = new JSONArray(obj.getString("from_pos"));
                    if (!(fromSubarray.isNull(0) || fromSubarray.isNull(1))) {
                        fromPos = new FlightLatLng(fromSubarray.getDouble(0), fromSubarray.getDouble(1));
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("TraceFetcher -- from_pos -- ");
                    sb.append(e.getMessage());
                }
            }
            trailData.from_pos = fromPos;
            trailData.to_pos = toPos;
            trailData.tracePointsList = this.trailPoints;
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } catch (Exception e) {
            try {
                StringBuilder sb = new StringBuilder("TraceFetcher -- error -- ");
                sb.append(e.getMessage());
                Log.e("tracker", sb.toString());
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Throwable throwable) {
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                throw throwable;
            }
        } catch (Throwable throwable) {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw throwable;
        }
        Gson gson = new Gson();
        StringBuilder sb = new StringBuilder("Data size: ");
        json = gson.toJson(trailData);
        sb.append(json.length());
        // Posted whenever an Exception occurred or none did; only throwables rethrown by the
        // handlers above skip it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(json);
            }
        });
    }
}
