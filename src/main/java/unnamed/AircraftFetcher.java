/*
 * Downloads an aircraft feed, keeps only aircraft closer than 75 to a fixed reference position,
 * adds bearing, formatted text and a type group to each, and delivers the list as JSON. The
 * constructor holds the reference position twice: as a FlightLatLng for the distance check and as
 * an android Location for the bearing. run does blocking network work on whatever thread executes
 * it. It then posts the callback to the supplied Handler, so the result arrives on that handler's
 * thread. If any Exception occurs, nothing is posted.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.WearFlightData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public final class AircraftFetcher implements Runnable {
    private Handler handler;
    private String url;
    /**
     * Set only after the filtered list is serialized, so it stays null when the fetch or parse
     * fails; run then skips the callback.
     */
    String json = null;
    private FlightLatLng position;
    private Location location;
    private UnitFormatter units;
    final JsonCallback callback;

    public AircraftFetcher(Context context, Handler handler, String url, JsonCallback callback, FlightLatLng position) {
        this.handler = handler;
        this.callback = callback;
        this.url = url;
        this.position = position;
        this.location = new Location("");
        this.location.setLatitude(position.latitude);
        this.location.setLongitude(position.longitude);
        units = new UnitFormatter(context);
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        try {
            HttpURLConnection linkConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout of 10 seconds; no read timeout is set here, so a stalled read keeps
            // this thread blocked.
            linkConnection.setConnectTimeout(10000);
            inputStream = linkConnection.getInputStream();
            String result = AppUtils.readStream(inputStream);
            ArrayList<WearFlightData> data = new ArrayList();
            JsonParser parser = new JsonParser();
            JsonObject mainObject = parser.parse(result).getAsJsonObject();
            // Gson returns null for a missing "aircraft" key, so size() throws and control goes to
            // the Exception handler; each entry must itself be a JSON array for the cast below.
            JsonArray planeArray = mainObject.getAsJsonArray("aircraft");
            for (int i = 0; i < planeArray.size(); i++) {
                WearFlightData flight = WearFlightData.parseData((JsonArray) planeArray.get(i));
                flight.localDistance = GeoUtils.distanceBetweenCoords(position.latitude, position.longitude, flight.getLatitude(), flight.getLongitude());
                // Strict comparison in the unit GeoUtils.distanceBetweenCoords returns; only
                // aircraft that pass receive the bearing, formatted strings and type group below.
                if (flight.localDistance < 75) {
                    Location aircraftLocation = new Location("");
                    aircraftLocation.setBearing(flight.heading);
                    aircraftLocation.setLatitude(flight.getLatitude());
                    aircraftLocation.setLongitude(flight.getLongitude());
                    // Measured from the fixed reference location toward the aircraft, independent
                    // of the aircraft's own heading.
                    flight.locationBearing = location.bearingTo(aircraftLocation);
                    flight.speedParsed = units.formatSpeed(flight.speed);
                    flight.altitudeParsed = units.formatAltitude(flight.altitude);
                    flight.distanceParsed = units.formatDistance(flight.localDistance);
                    flight.aircraftGroup = PlaneTypeMatcher.getInstance().lookupTypeCode(flight.aircraft);
                    data.add(flight);
                }
            }
            // The JSON array comes out in whatever order WearDistanceComparator defines.
            Collections.sort(data, new WearDistanceComparator());
            StringBuilder sb = new StringBuilder("Data size: ");
            json = new Gson().toJson(data);
            sb.append(json.length());
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw throwable;
        }
        if (json != null) {
            // Posting to the handler moves delivery off this worker thread onto the handler's
            // looper thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(json);
                }
            });
        }
    }
}
