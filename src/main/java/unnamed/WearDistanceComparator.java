package unnamed;

import com.dalrevio.google.entity.WearFlightData;

import java.util.Comparator;

public final class WearDistanceComparator implements Comparator {

    public WearDistanceComparator()
    {
    }

    public int compare(Object o, Object obj1)
    {
        o = (WearFlightData)o;
        obj1 = (WearFlightData)obj1;
        // Nearest first, by ascending localDistance.
        return ((WearFlightData) (o)).localDistance - ((WearFlightData) (obj1)).localDistance;
    }
}
