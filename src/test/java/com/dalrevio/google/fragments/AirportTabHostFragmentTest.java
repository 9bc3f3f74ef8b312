/*
 * Opens Heathrow's tab host from its map marker and walks through its tabs: the airport summary,
 * the info tab with weather, METAR and reviews, the delay tab, the arrival and departure boards,
 * and the close tab that returns to the map. The marker is tapped with real touch events at the
 * screen point the map's projection gives for it, after waiting for airport markers to exist. Each
 * tab is opened by a click, and the test waits for a caller-given sign of loaded data before
 * reading the container's texts. The second test checks what a tap on a board row does: one row
 * opens a status dialog, the other selects the flight on the map.
 */
package com.dalrevio.google.fragments;

import static com.dalrevio.google.fragments.SearchScreens.fragment;
import static com.dalrevio.google.fragments.SearchScreens.openMain;
import static com.dalrevio.google.fragments.SearchScreens.rowWith;
import static com.dalrevio.google.fragments.SearchScreens.rows;
import static com.dalrevio.google.fragments.SearchScreens.texts;
import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AirportTabHostFragmentTest extends WithStandIn {
    /** A tap on a marker's icon (it stands above its point). */
    private static void tapMarker(PremiumMainActivity activity, Marker marker) {
        LatLng where = marker.getPosition();
        View mapView = activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment").getView();
        // The projection turns the marker's position into screen pixels; y minus 4 lands inside
        // the icon, which stands above the point.
        android.graphics.Point p = map(activity).getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap on the map view.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        // Idling lets the marker's click open the tab host before the fragment is looked up.
        idle(500);
    }

    private static GoogleMap map(PremiumMainActivity activity) {
        return ((CustomMapFragment) activity.mainContent.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
    }

    /** Opens Heathrow's tabs from its marker on the map. */
    private static AirportTabHostFragment openHeathrow(PremiumMainActivity activity) throws InterruptedException {
        // Airport markers carry the snippet "APT"; waiting for one ensures the LHR marker exists
        // before get() looks it up by title, since get() would throw on no match.
        waitFor(() -> map(activity).getMarkers().stream().anyMatch(m -> "APT".equals(m.getSnippet())));
        tapMarker(activity, map(activity).getMarkers().stream().filter(m -> "LHR".equals(m.getTitle())).findFirst().get());
        return (AirportTabHostFragment) fragment(activity, "boards");
    }

    private static List<String> tab(AirportTabHostFragment tabs, int id, BooleanSupplier loaded) throws InterruptedException {
        tabs.getView().findViewById(id).performClick();
        idle(300);
        // Tabs fill in asynchronously, so the caller's predicate must hold before the container's
        // texts are collected.
        waitFor(loaded);
        return texts(tabs.getView().findViewById(R.id.tabFragmentContainer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAirportMarkerOpensItsTabsWithTheStandInsDataAndCloseReturnsToTheMap() throws Exception {
        PremiumMainActivity activity = openMain().get();
        AirportTabHostFragment tabs = openHeathrow(activity);
        assertEquals(List.of("London (LHR)", "London Heathrow Airport", "83 ft", "Close"), texts(tabs.getView()));
        // The summary keeps to its rows: the map shows around it.
        assertNull(tabs.getView().getBackground());

        // Waits until the text METAR appears anywhere in the host view.
        List<String> info = tab(tabs, R.id.airportTab1, () -> texts(tabs.getView()).contains("METAR"));
        // Clock in the airport's zone, weather in the unit settings, METAR, passengers' rating.
        assertTrue(info.toString(), info.containsAll(List.of("LHR/EGLL", "(GMT)", "12°C", "1013 hPa", "270°", "10 kt",
                "EGLL 151820Z 27010KT 9999 FEW030 12/06 Q1013", "80%", "(2 reviews)", "\"Easy connections in terminal 5.\"")));
        // The METAR grows upward, not under the reviews' banner.
        View metar = tabs.getView().findViewById(R.id.metarContainer);
        // Tapping expands the METAR; after idling, its top must still be at or below the bottom of
        // the diary container.
        metar.performClick();
        idle(500);
        assertTrue(tabs.getView().findViewById(R.id.flightDiaryContainer).getBottom() <= metar.getTop());

        List<String> delays = tab(tabs, R.id.airportTab2, () -> texts(tabs.getView()).contains("Delay index"));
        assertTrue(delays.toString(), delays.containsAll(List.of("YESTERDAY", "RECENT", "TODAY", "Average delay")));

        // The boards by scheduled time, under a date line for each day.
        tab(tabs, R.id.airportTab3, () -> tabs.arrivalsFragment.boardList.getVisibility() == View.VISIBLE);
        ListView arrivals = tabs.arrivalsFragment.boardList;
        // An index above 0 means a row stands before the flight, which is where the date line
        // goes.
        assertTrue(rows(arrivals).toString(), 0 < rowWith(arrivals, "AF1081 (A320) | Paris (CDG)"));
        // AF1081 before BA116 shows the board is ordered by scheduled time.
        assertTrue(rows(arrivals).toString(), rowWith(arrivals, "AF1081") < rowWith(arrivals, "BA116 (B77W) | New York (JFK)"));
        // Every 12-hour time fits on one line beside its status dot.
        TextView time = (TextView) arrivals.getChildAt(rowWith(arrivals, "AF1081") - arrivals.getFirstVisiblePosition()).findViewById(R.id.txtScheduledTime);
        // The width of a long 12-hour time must fit in what is left after the compound padding,
        // which includes the drawable beside the text.
        assertTrue(time.getPaint().measureText("12:58 pm") <= time.getWidth() - time.getCompoundPaddingLeft() - time.getCompoundPaddingRight());

        tab(tabs, R.id.airportTab4, () -> tabs.departuresFragment.boardList.getVisibility() == View.VISIBLE);
        ListView departures = tabs.departuresFragment.boardList;
        assertTrue(rows(departures).toString(), 0 < rowWith(departures, "BA117 (B77W) | New York (JFK) | Estimated"));
        assertTrue(rows(departures).toString(), rowWith(departures, "BA117") < rowWith(departures, "BA175 (B77W) | New York (JFK) | Scheduled"));

        // The fifth tab closes the host: the boards fragment is removed and the map content shows
        // again.
        tabs.getView().findViewById(R.id.airportTab5).performClick();
        idle(500);
        assertNull(fragment(activity, "boards"));
        assertTrue(activity.mainContent.isVisible());
    }

    @Test
    public void aLiveBoardFlightOpensOnTheMapAndAnotherShowsItsStatus() throws Exception {
        PremiumMainActivity activity = openMain().get();
        AirportTabHostFragment tabs = openHeathrow(activity);
        tab(tabs, R.id.airportTab4, () -> tabs.departuresFragment.boardList.getVisibility() == View.VISIBLE);
        ListView board = tabs.departuresFragment.boardList;

        // The scheduled BA175 opens a status dialog whose text names its route.
        board.performItemClick(null, rowWith(board, "BA175"), 0);
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(texts(status.getWindow().getDecorView()).toString(), texts(status.getWindow().getDecorView()).contains("BA175 (LHR - JFK)"));
        status.dismiss();

        // The estimated BA117 is selected on the map as the flight with id aa000001, and the
        // boards close.
        board.performItemClick(null, rowWith(board, "BA117"), 0);
        idle(300);
        waitFor(() -> activity.selectedFlight != null);
        assertEquals("aa000001", activity.selectedFlight.uniqueID);
        assertNull(fragment(activity, "boards"));
    }
}
