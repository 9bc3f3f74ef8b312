/*
 * Goes from Search through the airports shortcut to a list of countries, then to one country's
 * airports, then opens one airport on the map. The test checks the country names and their order,
 * and that a country row's flag holds a loaded bitmap. It also checks that a tap on an airport
 * row's main view reveals the row's shortcuts. Finally, the map shortcut must close Search and
 * leave the boards fragment on the chosen airport.
 */
package com.dalrevio.google.fragments;

import static com.dalrevio.google.fragments.SearchScreens.fragment;
import static com.dalrevio.google.fragments.SearchScreens.openMain;
import static com.dalrevio.google.fragments.SearchScreens.rows;
import static com.obdaren.SignedInMain.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchByAirportFragmentTest extends WithStandIn {
    @Test
    public void aCountryListsItsAirportsAndOneOpensOnTheMap() throws Exception {
        PremiumMainActivity activity = openMain().get();
        activity.findViewById(R.id.mapToolbarSearchContainer).performClick();
        idle(300);
        fragment(activity, "Search").getView().findViewById(R.id.shortcutAirports).performClick();
        idle(300);
        ListView countries = (ListView) fragment(activity, "Search >> Airports").getView().findViewById(R.id.listView);
        // The countries of the airports list, each with its flag.
        assertEquals(List.of("France", "Germany", "Netherlands", "Spain", "United Arab Emirates", "United Kingdom", "United States"), rows(countries));
        // The row is found by its name rather than a fixed index; "United States" is at index 6 of
        // the list asserted above.
        int row = rows(countries).indexOf("United States");
        // getView with no recycled view builds a fresh row, so the flag can be inspected without
        // the list being laid out. The cast to BitmapDrawable fails the test if the row shows any
        // other kind of drawable.
        ImageView flag = (ImageView) countries.getAdapter().getView(row, null, countries).findViewById(R.id.imgLogo);
        assertNotNull(((BitmapDrawable) flag.getDrawable()).getBitmap());
        countries.performItemClick(null, row, 0);
        idle(300);

        SearchByAirportListFragment list = (SearchByAirportListFragment) fragment(activity, "Search >> Airports >> List");
        ListView airports = (ListView) list.getView().findViewById(R.id.listView);
        // The country's airports by city.
        assertEquals(List.of("Los Angeles Int'l Airport | IATA: LAX  ICAO: KLAX", "John F. Kennedy Int'l Airport | IATA: JFK  ICAO: KJFK"), rows(airports));
        // Position 1 is JFK, second after LAX. Clicks go to children of this freshly built row,
        // because the expand and shortcut actions are driven from the row's own views and not from
        // the list's item click.
        View jfk = airports.getAdapter().getView(1, null, airports);
        jfk.findViewById(R.id.mainView).performClick();
        assertEquals(View.VISIBLE, jfk.findViewById(R.id.shortcutHolder).getVisibility());
        jfk.findViewById(R.id.txtShortcutMap).performClick();
        // A longer idle than the usual 300 lets Search close and the boards fragment appear before
        // either is looked up.
        idle(500);
        assertNull(fragment(activity, "Search"));
        AirportTabHostFragment tabs = (AirportTabHostFragment) fragment(activity, "boards");
        assertEquals("JFK", tabs.airport.iata);
    }
}
