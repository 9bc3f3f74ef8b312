/*
 * Opens Search's Nearby shortcut from the main activity and checks the list it loads: only flights
 * within 200 km of the user, nearest first, with a tapped row selecting its flight on the map. One
 * test starts without a known user location and expects a toast and no Nearby fragment. Another
 * leaves the list for settings and comes back, expecting the reload to show each flight once.
 * tapNearby is the shared path from the toolbar button to the shortcut.
 */
package com.dalrevio.google.fragments;

import static com.dalrevio.google.fragments.SearchScreens.fragment;
import static com.dalrevio.google.fragments.SearchScreens.openMain;
import static com.dalrevio.google.fragments.SearchScreens.rows;
import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.dalrevio.google.main.BaseActivity;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class SearchNearbyFragmentTest extends WithStandIn {
    @Test
    public void flightsWithin200KmOfTheUserByDistance() throws Exception {
        PremiumMainActivity activity = openMain().get();
        tapNearby(activity);
        final SearchNearbyFragment nearby = (SearchNearbyFragment) fragment(activity, "Search >> Nearby");
        waitFor(() -> nearby.progressView.getVisibility() == View.GONE);
        // The box also holds a flight 203 km north; the distance cut drops it.
        assertEquals(List.of("BA117 | London (LHR) - New York (JFK) |  / BAW117 / G-STBK | km\n18",
                "AF1081 | Paris (CDG) - London (LHR) |  / AFR1081 / F-GKXA | km\n75"), rows(nearby.resultsList));
        // Position 1 is AF1081, which must select the flight with ID aa000002.
        nearby.resultsList.performItemClick(null, 1, 0);
        idle(300);
        assertNull(fragment(activity, "Search"));
        waitFor(() -> activity.selectedFlight != null);
        assertEquals("aa000002", activity.selectedFlight.uniqueID);
    }

    @Test
    public void withoutALocationFixItSaysSoAndOpensNothing() throws Exception {
        // This test opens the activity with SignedInMain.open instead of openMain, so it loads
        // SearchScreens.DATA into TrackerService itself.
        TrackerService.setData(SearchScreens.DATA);
        BaseActivity.userLocation.known = false; // as in a new process: earlier tests' fix stays
        PremiumMainActivity activity = SignedInMain.open(null).get();
        // idle(500) lets the main screen settle before the Search button is tapped.
        idle(500);
        tapNearby(activity);
        // With no known location, the tap must give a toast and must not open the Nearby fragment.
        assertEquals("Your location is not available yet.", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, "Search >> Nearby"));
    }

    @Test
    public void comingBackToTheListLoadsItAgainWithEachFlightOnce() throws Exception {
        PremiumMainActivity activity = openMain().get();
        tapNearby(activity);
        final SearchNearbyFragment nearby = (SearchNearbyFragment) fragment(activity, "Search >> Nearby");
        waitFor(() -> nearby.progressView.getVisibility() == View.GONE);
        // Another screen over it, then back: its view and its load are made again.
        activity.onDrawerItemSelected("top_Settings");
        idle(300);
        activity.onBackPressed();
        idle(300);
        // The wait is repeated because the list's second load sets the progress view visible again
        // until it ends.
        waitFor(() -> nearby.progressView.getVisibility() == View.GONE);
        // Two rows, the same count as the first load, shows that the reload replaced the earlier
        // results instead of adding to them.
        assertEquals(2, nearby.resultsList.getAdapter().getCount());
    }

    /** Search, then its Nearby shortcut, as the user taps them on the main screen. */
    private static void tapNearby(PremiumMainActivity activity) {
        // Each idle(300) lets a fragment transaction finish, so the Search fragment exists before
        // its shortcut is clicked.
        activity.findViewById(R.id.mapToolbarSearchContainer).performClick();
        idle(300);
        fragment(activity, "Search").getView().findViewById(R.id.shortcutNearby).performClick();
        idle(300);
    }
}
