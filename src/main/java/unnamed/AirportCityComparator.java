/*
 * Orders AirportData items by city with String.compareTo, which is case-sensitive and compares
 * UTF-16 code units.
 */
package unnamed;

import com.dalrevio.google.entity.AirportData;

import java.util.Comparator;

public final class AirportCityComparator implements Comparator {

    public AirportCityComparator()
    {
    }

    public int compare(Object lhs, Object rhs)
    {
        return ((AirportData) lhs).getCity().compareTo(((AirportData) rhs).getCity());
    }
}
