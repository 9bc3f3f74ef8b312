/*
 * Walks from the map's search button through the airlines shortcut to one airline's flight list.
 * The test waits for the list's load to end, checks its rows, and then checks that tapping a row
 * closes Search and selects that flight on the map. Each tap is followed by idle(300) so fragment
 * transactions settle before the next lookup by tag.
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
import android.widget.ListView;

import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchByAirlineFragmentTest extends WithStandIn {
    @Test
    public void anAirlineListsItsLiveFlightsByNumberAndOneOpensOnTheMap() throws Exception {
        PremiumMainActivity activity = openMain().get();
        activity.findViewById(R.id.mapToolbarSearchContainer).performClick();
        idle(300);
        fragment(activity, "Search").getView().findViewById(R.id.shortcutAirlines).performClick();
        idle(300);
        ListView airlines = (ListView) fragment(activity, "Search >> Airlines").getView().findViewById(R.id.listView);
        // The airline row is found by its text, so the test does not depend on the airlines'
        // order. A missing name gives -1, and the click that follows selects nothing useful.
        int row = rows(airlines).indexOf("British Airways");
        airlines.performItemClick(null, row, 0);
        idle(300);

        // The flight list is looked up under the "Search >> Airports >> List" tag even though it
        // lists an airline's flights; the tag must be used exactly as it stands.
        final SearchByAirlineFlightListFragment list = (SearchByAirlineFlightListFragment) fragment(activity, "Search >> Airports >> List");
        // waitFor polls until the progress view is gone, so the rows are read only after the load
        // has filled them.
        waitFor(() -> list.progress.getVisibility() == View.GONE);
        // The airline's live flights only, by flight number, with their distance from the user.
        assertEquals(List.of("BA115 | London (LHR) - New York (JFK) |  / BAW115 / G-STBC | km\n5484",
                "BA117 | London (LHR) - New York (JFK) |  / BAW117 / G-STBK | km\n18"), rows(list.flightList));

        // Position 1 is the BA117 row, and the flight it selects must carry the ID aa000001.
        list.flightList.performItemClick(null, 1, 0);
        idle(300);
        assertNull(fragment(activity, "Search"));
        waitFor(() -> activity.selectedFlight != null);
        assertEquals("aa000001", activity.selectedFlight.uniqueID);
    }
}
