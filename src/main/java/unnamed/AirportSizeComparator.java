/*
 * Orders AirportData items by descending size: rhs minus lhs, so size 5 versus 3 gives -2 and puts
 * 5 first.
 */
package unnamed;

import com.dalrevio.google.entity.AirportData;

import java.util.Comparator;

public final class AirportSizeComparator implements Comparator {

    public AirportSizeComparator()
    {
    }

    public int compare(Object lhs, Object rhs)
    {
        return ((AirportData) rhs).size - ((AirportData) lhs).size;
    }
}
