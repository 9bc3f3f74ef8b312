/*
 * Orders AirlineFlightData items by ascending localDistance. The result is lhs minus rhs, so 12
 * versus 5 gives 7 and puts the 5 first.
 */
package unnamed;

import com.dalrevio.google.entity.AirlineFlightData;

import java.util.Comparator;

public final class AirlineDistanceComparator implements Comparator {

    public AirlineDistanceComparator()
    {
    }

    public int compare(Object lhs, Object rhs)
    {
        return ((AirlineFlightData) lhs).localDistance - ((AirlineFlightData) rhs).localDistance;
    }
}
