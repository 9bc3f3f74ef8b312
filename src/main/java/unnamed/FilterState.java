/*
 * Mutable, all-public holder of two string-keyed maps plus a sequence number and a counter.
 */
package unnamed;

import java.util.HashMap;

public final class FilterState {
    public HashMap<String, PositionData> primaryMap = new HashMap<>();
    public HashMap<String, AirportEntry> secondaryMap = new HashMap<>();
    public int sequence;
    public int counter = 0;
}
