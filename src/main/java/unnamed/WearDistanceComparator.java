/*
 * Orders WearFlightData items by ascending localDistance. The result is lhs minus rhs, so 3 versus
 * 7 gives -4.
 */
package unnamed;

import com.dalrevio.google.entity.WearFlightData;

import java.util.Comparator;

public final class WearDistanceComparator implements Comparator {

    public WearDistanceComparator()
    {
    }

    public int compare(Object lhs, Object rhs)
    {
        return ((WearFlightData) lhs).localDistance - ((WearFlightData) rhs).localDistance;
    }
}
