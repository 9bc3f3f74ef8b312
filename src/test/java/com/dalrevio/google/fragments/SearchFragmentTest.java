/*
 * Runs the main search screen against the test data. Each test opens a fresh main activity in the
 * Before method, and the After method tears it down. Every test opens Search with the toolbar
 * button and enters queries through its SearchView. The helpers wait for the search a text change
 * starts, tap rows the way a ListView reports them, and read the history list only while it is
 * shown. Tests that need the map again close Search with onBackPressed.
 */
package com.dalrevio.google.fragments;

import static com.dalrevio.google.fragments.SearchScreens.fragment;
import static com.dalrevio.google.fragments.SearchScreens.openMain;
import static com.dalrevio.google.fragments.SearchScreens.texts;
import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.fragments.preferences.AppSettingsFragment;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The map's search button, the text search and its history. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends WithStandIn {
    /**
     * The controller is kept so close() can take the activity through pause, stop and destroy; the
     * tests themselves use only the activity from get().
     */
    private ActivityController<PremiumMainActivity> controller;
    private PremiumMainActivity activity;

    @Before
    public void open() throws Exception {
        controller = openMain();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * The search fragment is looked up after the idle so that its transaction has been committed
     * by then.
     */
    private SearchFragment openSearch() {
        activity.findViewById(R.id.mapToolbarSearchContainer).performClick();
        idle(300);
        return (SearchFragment) fragment(activity, "Search");
    }

    /** Types the query as a user does and waits for the search that the text change starts. */
    private static void type(SearchFragment search, String query) throws InterruptedException {
        // setQuery with submit false sends a text change, not a submit. idle(700) gives the change
        // time to start the search before the progress bar is polled; polling at once could see
        // GONE before the load had begun.
        search.searchView.setQuery(query, false);
        idle(700);
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
    }

    /** Taps a row of a list, as the list itself reports a tap. */
    private static void tap(ListView list, int position) {
        // Other tests pass a null view and id 0; this helper passes a freshly built row and the
        // adapter's id, so a listener that reads either gets real values.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle(300);
    }

    private List<String> history(SearchFragment search) {
        // A hidden history list counts as empty, even if its adapter still holds rows.
        return search.getView().findViewById(R.id.searchHistoryList).getVisibility() == View.VISIBLE
                ? texts(search.getView().findViewById(R.id.searchHistoryList)) : List.of();
    }

    @Test
    public void anAirportCodeFindsTheAirportAndItsFlightsAndALiveFlightOpensOnTheMap() throws Exception {
        SearchFragment search = openSearch();
        type(search, "LHR");
        ListView list = search.resultList;
        List<String> shown = texts(list);
        assertEquals("1 airport found", shown.get(0));
        assertEquals("London Heathrow Airport", shown.get(1));
        assertTrue(shown.toString(), shown.contains("5 flights found"));
        // Eight rows are expected: the airport header, the one airport, the flights header and
        // five flights.
        assertEquals(1 + 1 + 1 + 5, list.getAdapter().getCount());
        // The flights' header takes no flight.
        tap(list, 2);
        // Tapping the flights header must leave Search open.
        assertNotNull(fragment(activity, "Search"));

        // flights holds the flight results in row order, so flights.get(0) is the row at position
        // 3.
        assertEquals("BA117", search.flights.get(0).getFlightNumber());
        // BA115, over New York: outside the map's view of London.
        int row = 3;
        // Flight i sits at row i + 3, after the airport header, the airport and the flights
        // header. The loop walks forward until it reaches BA115; if BA115 were absent, it would
        // end with an index exception.
        while (!search.flights.get(row - 3).getFlightNumber().equals("BA115")) {
            row++;
        }
        tap(list, row);
        assertNull(fragment(activity, "Search"));
        waitFor(() -> activity.selectedFlight != null);
        assertEquals("aa000003", activity.selectedFlight.uniqueID);
        assertNotNull(fragment(activity, "cab"));
        // The camera must end within 0.01 of longitude -73.2, so selecting the flight moved the
        // map from London to the flight over New York.
        assertEquals(-73.2, SignedInMain.map(activity).getCameraPosition().target.longitude, 0.01);
    }

    @Test
    public void aLiveFlightThatArrivesWhileSearchCoversTheMapIsSelectedOnceTheMapIsBack() throws Exception {
        SearchFragment search = openSearch();
        type(search, "BA117");
        // Row 1 is the only flight under the header; a null view and id 0 are enough for this tap.
        search.resultList.performItemClick(null, 1, 0);
        // The feed brings the flight and its load starts; Search opens before the load answers.
        while (activity.mainContent.pendingSelection) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        activity.findViewById(R.id.mapToolbarSearchContainer).performClick();
        // executePendingTransactions adds Search at once, before the looper runs the load's
        // answer, so the answer arrives while Search covers the map.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle(300);
        // While Search is shown, the answer must not select the flight; the selection must happen
        // only once onBackPressed brings the map back.
        assertNull(activity.selectedFlight);
        activity.onBackPressed();
        waitFor(() -> activity.selectedFlight != null && fragment(activity, "cab") != null);
        assertEquals("aa000001", activity.selectedFlight.uniqueID);
    }

    @Test
    public void aFlightThatIsNotLiveShowsItsStatus() throws Exception {
        SearchFragment search = openSearch();
        type(search, "BA175");
        // Only the header row is checked: one flight was found.
        assertEquals(List.of("1 flight found"), texts(search.resultList).subList(0, 1));
        tap(search.resultList, 1);
        // The tap opens a status dialog instead of selecting anything. The texts in its decor view
        // must include the flight number and the registration line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> status = texts(dialog.getWindow().getDecorView());
        assertTrue(status.toString(), status.toString().contains("BA175"));
        assertTrue(status.toString(), status.contains("Registration: G-STBD"));
        assertNotNull(fragment(activity, "Search"));
        assertNull(activity.selectedFlight);
    }

    @Test
    public void anAirportRowOpensItsArrivalsBoard() throws Exception {
        SearchFragment search = openSearch();
        type(search, "London");
        ListView list = search.resultList;
        // "London" must give two rows: the airport header and a single airport.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Clicking the row's main view expands it, which reveals the shortcut holder that is
        // checked next.
        row.findViewById(R.id.mainView).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.shortcutHolder).getVisibility());
        row.findViewById(R.id.txtShortcutArrBoard).performClick();
        idle(500);
        assertNull(fragment(activity, "Search"));
        AirportTabHostFragment tabs = (AirportTabHostFragment) fragment(activity, "boards");
        assertEquals("LHR", tabs.airport.iata);
        // The boards open on LHR with the arrivals fragment added, which matches the arrivals
        // shortcut that was tapped.
        assertTrue(tabs.arrivalsFragment.isAdded());
    }

    @Test
    public void aSearchTakenIsOfferedAgainAndRunsOnceTapped() throws Exception {
        SearchFragment search = openSearch();
        // At the start, no query has been taken yet, so nothing is offered.
        assertEquals(List.of(), history(search));
        type(search, "BA175");
        tap(search.resultList, 1);
        // The status dialog is dismissed so that onBackPressed closes Search rather than the
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // Back on the map, the search opens again with the query offered.
        activity.onBackPressed();
        idle(300);
        search = openSearch();
        // Taking a result of the BA175 search is what puts it in the history.
        assertEquals(List.of("BA175"), history(search));
        // Short input only narrows the history.
        search.searchView.setQuery("BA", false);
        idle(700);
        assertEquals(List.of("BA175"), history(search));
        search.searchView.setQuery("AF", false);
        idle(700);
        assertEquals(List.of(), history(search));
        // An empty query offers the whole history again; its first row's title is white.
        search.searchView.setQuery("", false);
        idle(700);
        ListView historyList = (ListView) search.getView().findViewById(R.id.searchHistoryList);
        assertEquals(Color.WHITE, ((TextView) historyList.getAdapter().getView(0, null, historyList).findViewById(R.id.txtTitle)).getCurrentTextColor());
        // The wait needs the result list to be visible as well as the progress bar gone, because
        // the progress bar is also gone before the search starts.
        tap(historyList, 0);
        // A separate effectively final copy is needed for the lambda, because search is reassigned
        // earlier in the method.
        SearchFragment shown = search;
        waitFor(() -> shown.progressBar.getVisibility() == View.GONE && shown.resultList.getVisibility() == View.VISIBLE);
        assertEquals("BA175", search.searchView.getQuery().toString());
        assertEquals("BA175", search.flights.get(0).getFlightNumber());
    }

    @Test
    public void clearingTheHistoryInAppSettingsEmptiesTheOfferedQueries() throws Exception {
        SearchFragment search = openSearch();
        type(search, "BA175");
        tap(search.resultList, 1);
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        idle(300);

        // The settings screen is opened by its drawer id and found by the same tag; row 5 of its
        // list opens the app settings.
        activity.onDrawerItemSelected("top_Settings");
        idle(500);
        SettingsHostFragment settings = (SettingsHostFragment) fragment(activity, "top_Settings");
        tap((ListView) settings.getView().findViewById(android.R.id.list), 5);
        AppSettingsFragment app = (AppSettingsFragment) settings.getChildFragmentManager().findFragmentByTag("Settings >> App Settings");
        ListView prefs = (ListView) app.getView().findViewById(android.R.id.list);
        Preference clear = app.findPreference("clearHistory");
        // Preferences may not sit at a fixed position in the list, so the clear-history row is
        // found by comparing each adapter item with the Preference by identity.
        ListAdapter adapter = prefs.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == clear) {
                tap(prefs, i);
            }
        }
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the latest dialog confirms clearing; without it, the history
        // would be kept.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);

        // The drawer's MainContent item returns to the map, where Search can be opened again.
        activity.onDrawerItemSelected("MainContent");
        idle(300);
        search = openSearch();
        assertEquals(List.of(), history(search));
    }

    @Test
    public void routesTypedAaaDashBbbOrAaaSpaceBbbSearchTheRouteAndAreKeptInOneForm() throws Exception {
        SearchFragment search = openSearch();
        // A space, a dash, and a dash with a following space must all normalize to lastQuery
        // "LHR-JFK" and give the same three flights. Each input is used as the assertion message,
        // so a failure names the form that broke.
        for (String route : List.of("lhr jfk", "LHR-JFK", "LHR- JFK")) {
            type(search, route);
            assertEquals(route, "LHR-JFK", search.lastQuery);
            assertEquals(route, List.of("BA115", "BA117", "BA175"),
                    List.of(search.flights.get(0).getFlightNumber(), search.flights.get(1).getFlightNumber(), search.flights.get(2).getFlightNumber()));
        }
        // Spaces around the dash make it text, which names nothing here.
        type(search, "LHR - JFK");
        // This text is not taken as a route, so lastQuery keeps it unchanged and no results are
        // shown.
        assertEquals("LHR - JFK", search.lastQuery);
        assertEquals(View.VISIBLE, search.noResultsText.getVisibility());
        // Route searches go into the history at once, in one form.
        search.searchView.setQuery("", false);
        idle(700);
        assertEquals(List.of("LHR-JFK"), history(search));
    }

    @Test
    public void anUnknownCodeFindsNothingAndShortOrEmptyInputSearchesNothing() throws Exception {
        SearchFragment search = openSearch();
        type(search, "ZZZ");
        assertEquals(View.VISIBLE, search.noResultsText.getVisibility());
        assertEquals(View.GONE, search.resultList.getVisibility());

        // An empty query brings back the shortcuts and hides the no-results text.
        search.searchView.setQuery("", false);
        idle(700);
        assertEquals(View.VISIBLE, search.shortcutsView.getVisibility());
        assertEquals(View.GONE, search.noResultsText.getVisibility());

        // Two letters start no search: the progress bar stays gone, lastQuery remains the earlier
        // "ZZZ", and the result list stays hidden.
        search.searchView.setQuery("LH", false);
        idle(700);
        assertEquals(View.GONE, search.progressBar.getVisibility());
        assertEquals("ZZZ", search.lastQuery);
        assertEquals(View.GONE, search.resultList.getVisibility());
    }

    @Test
    public void aSearchTheServerDoesNotAnswerSaysSo() throws Exception {
        SearchFragment search = openSearch();
        // StandInServer is stopped before typing so that the search gets no answer. type() still
        // returns because the progress bar goes back to GONE; the error toast and the hidden list
        // are then checked.
        StandInServer.stop();
        type(search, "BA117");
        assertEquals(activity.getString(R.string.search_error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.resultList.getVisibility());
    }
}
