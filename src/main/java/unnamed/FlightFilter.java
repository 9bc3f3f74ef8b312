/*
 * Decides per flight whether it passes, and supplies the filter's URL.
 */
package unnamed;

import com.dalrevio.google.entity.FlightData;

public interface FlightFilter {
    boolean filter(FlightData flight);
    String getFilterUrl();
}
