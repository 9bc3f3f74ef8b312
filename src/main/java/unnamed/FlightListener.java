/*
 * Receives the parsed flights keyed by id with the feed's full count, or an error.
 */
package unnamed;

import com.dalrevio.google.entity.FlightData;

import java.util.HashMap;

public interface FlightListener {
    void onFlightsLoaded(HashMap<String, FlightData> flights, int fullCount);
    void onError(String errorMessage, Exception exception);
}
