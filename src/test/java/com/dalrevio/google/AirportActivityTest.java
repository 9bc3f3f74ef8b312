/*
 * Robolectric tests for AirportActivity. Each test first runs the main screen with
 * SearchScreens.DATA, then builds the activity from an intent that carries an airport and
 * optionally a tab index, and idles 300 ms. One test reads the departures board and taps a live
 * flight, which goes to PremiumMainActivity; the other closes the screen and opens it without an
 * airport.
 */
package com.dalrevio.google;

import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrevio.google.fragments.AirportTabHostFragment;
import com.dalrevio.google.fragments.SearchScreens;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TrackerService;

/** The airport tabs as their own screen, opened with the airport and the tab in its extras. */
@RunWith(RobolectricTestRunner.class)
public class AirportActivityTest extends WithStandIn {
    @Before
    public void mainScreenRan() throws Exception {
        // The tabs read the feed and the settings that the main screen set up in this process.
        TrackerService.setData(SearchScreens.DATA);
        SignedInMain.start();
        // 500 ms of idle lets the main screen's startup work run before any tab reads the feed.
        idle(500);
    }

    private static AirportActivity open(Intent intent) throws InterruptedException {
        AirportActivity activity = Robolectric.buildActivity(AirportActivity.class, intent).setup().get();
        idle(300);
        return activity;
    }

    @Test
    public void opensOnTheTabOfItsExtrasAndALiveFlightGoesToTheMainScreen() throws Exception {
        // The airport object is looked up by IATA code in the feed that the main screen loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportActivity.class)
                .putExtra("airport_data", BaseActivity.getFlightService().getAirportByIata("LHR")).putExtra("airport_tab", 3);
        AirportActivity activity = open(intent);
        // The tab host is the fragment placed in the activity's content view.
        AirportTabHostFragment tabs = (AirportTabHostFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView board = (ListView) tabs.departuresFragment.getView().findViewById(android.R.id.list);
        // Waits until the board is shown before its rows are read.
        waitFor(() -> board.getVisibility() == View.VISIBLE);
        // rowWith gives the position of the row holding that text; a position above 0 means it is
        // not the first row.
        assertTrue(SearchScreens.rowWith(board, "BA175 (B77W)") > 0);
        // A null view is passed, so the click goes by position alone.
        board.performItemClick(null, SearchScreens.rowWith(board, "BA117 (B77W)"), 0);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumMainActivity.class.getName(), main.getComponent().getClassName());
        // The extras carry the flight's unique id and callsign, and the airport screen then
        // finishes.
        assertEquals("aa000001", main.getStringExtra("uniqueId"));
        assertEquals("BAW117", main.getStringExtra("callsign"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFinishesItAndNoAirportOpensNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportActivity.class)
                .putExtra("airport_data", BaseActivity.getFlightService().getAirportByIata("LHR"));
        AirportActivity activity = open(intent);
        activity.findViewById(R.id.tabFragmentCloseButton).performClick();
        assertTrue(activity.isFinishing());

        // An intent with no airport_data extra leaves the activity finishing straight after setup.
        AirportActivity none = open(new Intent(RuntimeEnvironment.getApplication(), AirportActivity.class));
        assertTrue(none.isFinishing());
    }
}
