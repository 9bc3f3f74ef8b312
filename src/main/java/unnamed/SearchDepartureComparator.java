/*
 * Orders SearchFlightData items by scheduled departure timestamp, earliest first, by subtracting
 * the int values: 1000 versus 1600 gives -600.
 */
package unnamed;

import com.dalrevio.google.entity.SearchFlightData;

import java.util.Comparator;

public final class SearchDepartureComparator implements Comparator {
	
    public SearchDepartureComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
    	SearchFlightData flight1 = (SearchFlightData)lhs;
    	SearchFlightData flight2 = (SearchFlightData)rhs;
    	
    	return flight1.getDepartureTimestampScheduled() - flight2.getDepartureTimestampScheduled();
    }
}
