package unnamed;

import com.dalrevio.google.entity.SearchFlightData;

import java.util.Comparator;

public final class SearchDepartureComparator implements Comparator {
	
    public SearchDepartureComparator() {
    }

    @Override
    public int compare(Object o, Object obj1) 
    {
    	SearchFlightData flight1 = (SearchFlightData)o;
    	SearchFlightData flight2 = (SearchFlightData)obj1;
    	
    	// Earliest scheduled departure first. The int difference keeps its sign only while the
    	// timestamps are within 2^31 of each other.
    	int addition = flight1.getDepartureTimestampScheduled() - flight2.getDepartureTimestampScheduled();        
    	
        return addition;
    }
}
