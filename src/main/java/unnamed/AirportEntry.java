/*
 * Copies an airport's IATA code and position out of AirportData into a small holder.
 */
package unnamed;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.FlightLatLng;

public final class AirportEntry {
    public String iata;
    public FlightLatLng position;

    public AirportEntry(AirportData airport) {
        iata = airport.iata;
        position = airport.getPos();
    }
}
