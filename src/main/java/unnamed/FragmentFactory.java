/*
 * Creates the airport info and large flight card fragments through their newInstance methods, so
 * callers never name the concrete classes.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.dalrevio.google.cab.PaidLargeCabFragment;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.fragments.AirportMainInfoFragment;

/**
 * Builds the fragments whose class differs between app variants.
 */
public final class FragmentFactory {

    public Fragment createAirportInfoFragment(AirportData airport) {
        return AirportMainInfoFragment.newInstance(airport);
    }

    /**
     * photoSize and isTablet are passed straight to PaidLargeCabFragment.newInstance.
     */
    public Fragment newLargeCabFragment(FlightData flight, int photoSize, boolean isTablet) {
        return PaidLargeCabFragment.newInstance(flight, photoSize, isTablet);
    }
}
