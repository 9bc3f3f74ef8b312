/*
 * Builds a route from two airports chosen through the route host's picker. The test checks the
 * form's labels, and that the search button stays gone until both ends are set. It also checks
 * that a tap on the form's empty area does not fall through to Search's Nearby shortcut beneath
 * it. Pressing search must then close the route host and leave Search showing the route as its
 * query and only the result rows. The host swaps the picker and the form in hostContainer, so the
 * form view is fetched again after each pick rather than kept.
 */
package com.dalrevio.google.fragments;

import static com.dalrevio.google.fragments.SearchScreens.fragment;
import static com.dalrevio.google.fragments.SearchScreens.openMain;
import static com.dalrevio.google.fragments.SearchScreens.rows;
import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchByRouteHostFragmentTest extends WithStandIn {
    /** Types into the picker shown in the route host and taps the one airport found. */
    private static void pick(SearchByRouteHostFragment host, String text) {
        // The picker is whatever fragment sits in hostContainer at that moment; its SearchView is
        // the action view of the toolbar's action_search item.
        View picker = host.getChildFragmentManager().findFragmentById(R.id.hostContainer).getView();
        SearchView searchView = (SearchView) ((android.support.v7.widget.Toolbar) picker.findViewById(R.id.searchToolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // setQuery with submit false stands for typing; idle(100) lets the filter run before the
        // results are counted.
        searchView.setQuery(text, false);
        idle(100);
        ListView found = (ListView) picker.findViewById(R.id.searchResultList);
        // Exactly one result must match, so a query that finds more than one airport, or none,
        // fails here before position 0 is tapped.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        idle(300);
    }

    @Test
    public void twoPickedAirportsSearchTheirRoute() throws Exception {
        PremiumMainActivity activity = openMain().get();
        activity.findViewById(R.id.mapToolbarSearchContainer).performClick();
        idle(300);
        fragment(activity, "Search").getView().findViewById(R.id.shortcutRoute).performClick();
        idle(300);
        SearchByRouteHostFragment host = (SearchByRouteHostFragment) fragment(activity, "Search >> By route");
        pick(host, "LHR");
        View form = host.getChildFragmentManager().findFragmentById(R.id.hostContainer).getView();
        assertEquals("LHR - London", ((TextView) form.findViewById(R.id.txtDepAirport)).getText().toString());
        // With only the departure set, the search button must still be gone.
        assertEquals(View.GONE, form.findViewById(R.id.btnSearchRoute).getVisibility());
        // Tapping the arrival field shows the picker again, which the second pick uses.
        form.findViewById(R.id.txtArrAirport).performClick();
        idle(300);
        pick(host, "new york");
        // The form is fetched again because the picker replaced it in hostContainer in the
        // meantime.
        form = host.getChildFragmentManager().findFragmentById(R.id.hostContainer).getView();
        assertEquals("JFK - New York", ((TextView) form.findViewById(R.id.txtArrAirport)).getText().toString());
        // Light labels on the dark panel, as the shortcuts of Search under it.
        assertEquals(Color.WHITE, ((TextView) form.findViewById(R.id.txtArrAirport)).getCurrentTextColor());
        TextView nearby = (TextView) fragment(activity, "Search").getView().findViewById(R.id.shortcutNearby);
        assertEquals(Color.WHITE, nearby.getCurrentTextColor());
        // A tap on the form's empty area below its button, over Search's "Nearby", reaches nothing.
        int[] at = new int[2];
        // getLocationInWindow gives Nearby's top-left corner in window pixels. The tap point is 10
        // px in from its left edge and 4 px above its bottom edge, which is inside Nearby's bounds
        // but under the form.
        nearby.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events go through the decor view, so the window's own touch dispatch decides
            // which view receives them. A down and an up at the same time make one whole tap.
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + nearby.getHeight() - 4, 0));
        }
        idle(300);
        assertNull(fragment(activity, "Search >> Nearby"));
        form.findViewById(R.id.btnSearchRoute).performClick();
        idle(300);

        final SearchFragment search = (SearchFragment) fragment(activity, "Search");
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
        // Back in the search with the route as its query; the route's flights by departure.
        assertNull(fragment(activity, "Search >> By route"));
        // The route comes back as the single query "LHR-JFK" in Search's text field.
        assertEquals("LHR-JFK", search.searchEditText.getText().toString());
        // The results alone: no shortcuts or history under them.
        assertEquals(View.GONE, search.shortcutsView.getVisibility());
        assertEquals(View.GONE, search.getView().findViewById(R.id.searchHistoryList).getVisibility());
        List<String> shown = rows(search.resultList);
        // Four rows are expected: the "3 flights found" header and three flights.
        assertEquals(4, shown.size());
        assertEquals("3 flights found", shown.get(0));
        // Each flight row starts with its flight number, so the first space-separated word of each
        // row is compared.
        assertEquals(List.of("BA115", "BA117", "BA175"), List.of(shown.get(1).split(" ")[0], shown.get(2).split(" ")[0], shown.get(3).split(" ")[0]));
    }
}
