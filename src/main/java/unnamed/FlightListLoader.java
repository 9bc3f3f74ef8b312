/*
 * Fetches a text feed through RequestClient, parses it with Gson into FlightData keyed by
 * uniqueID, and hands the map and the feed's full_count to a FlightListener. The same map is
 * cleared and refilled on every successful response and passed on without copying, so a listener
 * holds a live reference that the next load overwrites. Parsing checks for thread interruption
 * after each aircraft, so an interrupted task stops partway and reports an error.
 */
package unnamed;

import com.dalrevio.google.entity.FlightData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;

// Loads the flight feed and keeps the parsed flights keyed by their unique id.
public final class FlightListLoader {
    /**
     * Reused for every load and handed to the listener as is.
     */
    final HashMap<String, FlightData> flights = new HashMap<>();
    /**
     * Set from the feed before the aircraft are parsed, so it can change even when parsing later
     * fails.
     */
    int fullCount = 0;
    final JsonParser parser = new JsonParser();

    public final void loadFlights(RequestClient client, String url, int timeoutMs, final FlightListener flightListener) {
        client.getString(url, timeoutMs, new StringCallback() {
            @Override
            public final void onFailure(String message, Exception exception) {
                if (flightListener != null) {
                    flightListener.onError(message, exception);
                }
            }

            @Override
            public final void onResponse(int responseCode, String response) {
                // Any non-200 code goes to onError as an HttpStatusException; with a null listener,
                // results and errors are both dropped.
                if (responseCode == 200) {
                    try {
                        // Cleared first, so a failure partway leaves the map empty or partly
                        // filled while the listener hears only of the error.
                        flights.clear();
                        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                        // getAsJsonPrimitive and getAsJsonArray return null for a missing member,
                        // and the NullPointerException that follows is not one of the exceptions
                        // caught below.
                        fullCount = jsonObject.getAsJsonPrimitive("full_count").getAsInt();
                        JsonArray aircraft = jsonObject.getAsJsonArray("aircraft");
                        for (int idx = 0; idx < aircraft.size(); idx++) {
                            FlightData flight = FlightData.parseData((JsonArray) aircraft.get(idx));
                            // A repeated uniqueID keeps the last flight parsed.
                            flights.put(flight.uniqueID, flight);
                            // Thread.interrupted also clears the flag; parsing then stops and the
                            // listener gets the interruption error.
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                        }
                        new StringBuilder("Parsed ").append(flights.size()).append(" flights. Full count: ").append(fullCount);
                        HashMap<String, FlightData> newFlights = flights;
                        if (flightListener != null) {
                            flightListener.onFlightsLoaded(newFlights, fullCount);
                        }
                    } catch (JsonParseException e) {
                        if (flightListener != null) {
                            flightListener.onError("Json parsing failed", e);
                        }
                    } catch (InterruptedException e) {
                        if (flightListener != null) {
                            flightListener.onError("Thread Interupted", e);
                        }
                    }
                } else if (flightListener != null) {
                    flightListener.onError("Http request failed", new HttpStatusException(responseCode));
                }
            }
        });
    }
}
