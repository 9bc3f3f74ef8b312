/*
 * Single-method callback that hands one FlightData to whoever asked for it.
 */
package unnamed;

import com.dalrevio.google.entity.FlightData;

/**
 * Receives the data for one flight.
 */
public interface FlightDataCallback {
    void onFlight(FlightData flightData);
}
