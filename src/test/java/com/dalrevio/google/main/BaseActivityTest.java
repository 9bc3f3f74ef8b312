/*
 * Checks that airport, airline and aircraft lists newer than the app's own are fetched from the
 * service and stored. A first main screen fetches them, and the next one reads them for flights,
 * aircraft families and search. Once the stored versions match the service's settings, nothing is
 * fetched again. The first screen is fully torn down before the second opens, so the second can
 * only see what the first stored.
 */
package com.dalrevio.google.main;

import static com.obdaren.SignedInMain.idle;
import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.dalrevio.google.entity.AircraftFamilyData;
import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.fragments.AirportTabHostFragment;
import com.dalrevio.google.fragments.SearchFragment;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.TrackerService;
import unnamed.DataLoader;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends WithStandIn {
    /** Gatwick, easyJet and the A320neo: none of them is in the app's own lists. */
    static final String DATA = "{\"airports\":[{\"iata\":\"LGW\",\"icao\":\"EGKK\",\"name\":\"London Gatwick Airport\",\"lat\":51.148,\"lon\":-0.19,"
            + "\"city\":\"London\",\"country\":\"United Kingdom\"}],\"airlines\":[{\"icao\":\"EZY\",\"iata\":\"U2\",\"name\":\"easyJet\"}],"
            + "\"flights\":[{\"id\":\"cc000001\",\"lat\":51.3,\"lon\":-0.1,\"heading\":90,\"altitude\":9000,\"speed\":300,\"type\":\"A20N\","
            + "\"model\":\"Airbus A320neo\",\"reg\":\"G-UZHA\",\"from\":\"LGW\",\"to\":\"AMS\",\"number\":\"U28001\",\"callsign\":\"EZY8001\",\"airline\":\"EZY\"}]}";

    /**
     * DATA carries an airport, an airline and an aircraft type that the app does not ship, so
     * finding them proves the fetched lists were read.
     */
    @Test
    public void theServicesNewerListsAreDownloadedAndReadByTheNextMainScreen() throws Exception {
        TrackerService.setData(DATA);
        ActivityController<PremiumMainActivity> first = SignedInMain.open(null);
        // The test keeps this preferences object to check the stored list versions, both now and
        // after the later screens open.
        SharedPreferences prefs = first.get().prefs;
        // getInt returns 0 for a missing key, so all three being positive means each list's
        // version has been stored.
        waitFor(() -> prefs.getInt("airportVersion", 0) > 0 && prefs.getInt("airlineVersion", 0) > 0 && prefs.getInt("aircraftFamilyVersion", 0) > 0);
        first.pause().stop().destroy();

        PremiumMainActivity main = SignedInMain.start();
        // Looks for EZY in the flight service that BaseActivity returns.
        assertTrue(BaseActivity.getFlightService().airlines.stream().anyMatch((AirlineData a) -> a.icao.equals("EZY")));
        assertTrue(DataLoader.loadAircraftFamilies(main).stream().anyMatch((AircraftFamilyData f) -> f.getModel().code.equals("A20N")));
        // The service's search finds Gatwick; its departures board opens from the app's own list.
        main.findViewById(R.id.mapToolbarSearchContainer).performClick();
        idle(300);
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("Search");
        // Setting the query without submitting it runs the search as typed text.
        search.searchView.setQuery("Gatwick", false);
        idle(700);
        // The search result is only complete once the progress view is gone.
        waitFor(() -> search.getView().findViewById(R.id.searchProgress).getVisibility() == View.GONE);
        ListView list = (ListView) search.getView().findViewById(R.id.searchResultList);
        // Builds the row at position 1 fresh; its main view is tapped before its departures
        // shortcut.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.mainView).performClick();
        row.findViewById(R.id.txtShortcutDepBoard).performClick();
        idle(500);
        // The boards fragment opened for Gatwick's code, which only the fetched list holds.
        assertEquals("LGW", ((AirportTabHostFragment) main.getSupportFragmentManager().findFragmentByTag("boards")).airport.iata);

        // The stored versions equal the settings' versions: nothing is downloaded again.
        File airports = new File(main.getCacheDir(), "airports_17.json");
        assertTrue(airports.delete());
        // Removing the stored mobile settings leaves the next start to read the settings again and
        // compare their versions with the stored ones.
        prefs.edit().remove("mobileSettings").commit();
        PremiumMainActivity third = SignedInMain.start();
        // Markers on the map show the third screen has started.
        waitFor(() -> !SignedInMain.map(third).getMarkers().isEmpty());
        // A real-time sleep, not looper time, gives any background fetch a chance to write the
        // file before its absence is checked.
        Thread.sleep(300);
        assertFalse(airports.exists());
    }
}
