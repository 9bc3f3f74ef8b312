package unnamed;

import com.dalrevio.google.entity.AirportData;

import java.util.Comparator;

public final class AirportCityComparator implements Comparator {

    public AirportCityComparator()
    {
    }

    public int compare(Object o, Object obj1)
    {
        o = (AirportData)o;
        obj1 = (AirportData)obj1;
        // Case-sensitive alphabetical order by city. A null city throws NullPointerException.
        return ((AirportData) (o)).getCity().compareTo(((AirportData) (obj1)).getCity());
    }
}
