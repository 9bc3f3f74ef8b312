/*
 * Drives the arrivals board of the Heathrow tabs with generated TrackerService data. Each test
 * feeds a list of Paris flights, opens the board, and then pages forward and back, pulls to
 * refresh, or pages while the screen is paused. Setup opens the main screen, selects LHR with tab
 * 2 and waits for the list to show. Helpers read flight numbers from the rendered rows, wait on
 * the fragment's own flight list, and reach the pager controls in the first and last adapter rows.
 * Every row count asserted follows from the arrival times the generator gives each flight.
 */
package com.dalrevio.google.fragments;

import static com.dalrevio.google.fragments.SearchScreens.fragment;
import static com.dalrevio.google.fragments.SearchScreens.openMain;
import static com.dalrevio.google.fragments.SearchScreens.rows;
import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.dalrevio.google.AirportActivity;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.TrackerService;

/** The arrivals board: paging back and forth, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class AirportFragmentTest extends WithStandIn {
    private AirportFragment board;
    private ListView list;

    /** Flights AF1000 + i from Paris to Heathrow, arriving 3 hours ago and every 10 minutes after. */
    private static String arrivals(int count) {
        // Flight i departs at -14400 + 600·i and arrives at -10800 + 600·i seconds, so arrivals
        // step by 600 s from three hours ago; for i = 12 the arrival is -3600, which makes AF1012
        // the first flight from an hour before now.
        StringBuilder flights = new StringBuilder();
        for (int i = 0; i < count; i++) {
            flights.append(i == 0 ? "" : ",").append("{\"id\":\"bb").append(1000 + i).append("\",\"type\":\"A320\",\"reg\":\"F-GK").append(i)
                    .append("\",\"from\":\"CDG\",\"to\":\"LHR\",\"number\":\"AF").append(1000 + i).append("\",\"callsign\":\"AFR").append(1000 + i)
                    .append("\",\"airline\":\"AFR\",\"dep\":").append(-14400 + 600 * i).append(",\"arr\":").append(-10800 + 600 * i).append("}");
        }
        // The regex replaces everything from the "flights" array to the brace at the very end, so
        // DATA must end with that array; the built JSON holds no $ or backslash, which
        // replaceFirst would otherwise read as group references.
        return SearchScreens.DATA.replaceFirst("\"flights\":\\[.*\\]\\}$", "\"flights\":[" + flights + "]}");
    }

    @Before
    public void openArrivals() throws Exception {
        PremiumMainActivity activity = openMain().get();
        // The data is set before the airport is selected, so the first page is loaded from the 60
        // generated arrivals.
        TrackerService.setData(arrivals(60));
        activity.selectAirport("LHR", 2);
        idle(300);
        board = ((AirportTabHostFragment) fragment(activity, "boards")).arrivalsFragment;
        list = board.boardList;
        // A visible list marks the first page as loaded, and every test starts from that page.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
    }

    /** The flight numbers of the board's rows (date separators left out). */
    private List<String> flights() {
        List<String> numbers = new ArrayList<>();
        for (String row : rows(list)) {
            // Rows without "AF1", such as date separators, are skipped; six characters from the
            // match give numbers like AF1012.
            int at = row.indexOf("AF1");
            if (at >= 0) {
                numbers.add(row.substring(at, at + 6));
            }
        }
        return numbers;
    }

    private void waitForRows(int count) throws InterruptedException {
        // Waits on the fragment's flight list rather than on the ListView, whose rows also include
        // date separators.
        waitFor(() -> board.flights.size() == count);
    }

    private View pager(int id) {
        // The previous-page container sits in the adapter's first row and the next-page one in its
        // last; each call builds a fresh row with a null convertView, so its visibility reflects
        // the adapter's current state.
        return id == R.id.airportLoadPrevContainer ? list.getAdapter().getView(0, null, list).findViewById(id)
                : list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id);
    }

    @Test
    public void pagesLaterAndEarlierFlightsUntilNoneRemain() throws Exception {
        // From an hour before now: 25 of the 48 flights.
        assertEquals(25, flights().size());
        // The 25 shown run from AF1012 to AF1036.
        assertEquals("AF1012", flights().get(0));
        assertEquals(View.VISIBLE, pager(R.id.airportLoadNextContainer).getVisibility());

        // The next page adds the 23 arrivals AF1037 to AF1059, for 48 in all; the generated list
        // ends there, so the next-page control hides.
        pager(R.id.airportLoadNextContainer).findViewById(R.id.airportLoadNext).performClick();
        waitForRows(48);
        assertEquals("AF1059", flights().get(47));
        assertEquals(View.GONE, pager(R.id.airportLoadNextContainer).getVisibility());

        // The 12 earlier flights, put in front in time order; fewer than a page, so no more.
        pager(R.id.airportLoadPrevContainer).findViewById(R.id.airportLoadPrev).performClick();
        // 60 = the 12 earlier flights + the 48 already shown, with AF1012 moving from index 0 to
        // index 12.
        waitForRows(60);
        assertEquals("AF1000", flights().get(0));
        assertEquals("AF1011", flights().get(11));
        assertEquals("AF1012", flights().get(12));
        assertEquals(View.GONE, pager(R.id.airportLoadPrevContainer).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsEveryPageShown() throws Exception {
        pager(R.id.airportLoadNextContainer).findViewById(R.id.airportLoadNext).performClick();
        waitForRows(48);
        // One more arrival, AF1060, is added before the refresh; reloading both shown pages brings
        // the count from 48 to 49, with AF1060 last.
        TrackerService.setData(arrivals(61));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) board.getView().findViewById(R.id.swipe_container);
        // setRefreshing(true) does not call the listener, so the private listener is read by
        // reflection and called directly to act as a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForRows(49);
        assertEquals("AF1060", flights().get(48));
        // After the reload the list must be enabled again and the spinner stopped.
        assertTrue(list.isEnabled());
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void aPageThatAnswersWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        // The board as its own screen, which stays open while the user is away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportActivity.class)
                .putExtra("airport_data", BaseActivity.getFlightService().getAirportByIata("LHR")).putExtra("airport_tab", 2);
        // setup() takes the activity to resumed, so the board starts loading its first page at
        // once.
        ActivityController<AirportActivity> screen = Robolectric.buildActivity(AirportActivity.class, intent).setup();
        board = ((AirportTabHostFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).arrivalsFragment;
        list = board.boardList;
        waitForRows(25);
        pager(R.id.airportLoadNextContainer).findViewById(R.id.airportLoadNext).performClick();
        // Pausing right after the click lets the page's answer arrive while the screen is away;
        // the real-time sleep gives the request time, and idle runs the main-thread work queued
        // meanwhile.
        screen.pause();
        Thread.sleep(500);
        idle(100);
        screen.resume();
        // All 48 rows must appear once the screen is back.
        waitForRows(48);
    }
}
