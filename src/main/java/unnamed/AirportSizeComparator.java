package unnamed;

import com.dalrevio.google.entity.AirportData;

import java.util.Comparator;

public final class AirportSizeComparator implements Comparator {

    public AirportSizeComparator()
    {
    }

    public int compare(Object o, Object obj1)
    {
        o = (AirportData)o;
        obj1 = (AirportData)obj1;
        // Operands are reversed, so the largest size sorts first.
        return ((AirportData) (obj1)).size - ((AirportData) (o)).size;
    }
}
