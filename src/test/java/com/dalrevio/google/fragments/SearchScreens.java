/*
 * Brings a signed-in main screen up near Heathrow over a fixed set of airports and flights, and
 * reads back what list screens draw. openMain loads DATA into TrackerService and places the device
 * by Heathrow before the screen opens, since the screen reads both as it starts. rows, rowWith and
 * texts then turn a ListView into plain strings that tests can compare. They do this by walking
 * each row's view tree in order and keeping only visible, non-empty texts.
 */
package com.dalrevio.google.fragments;

import static com.obdaren.SignedInMain.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaren.PremiumMainActivity;
import com.obdaren.SignedInMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.TrackerService;

/**
 * For the search and airport tests: the main screen as a signed-in user near Heathrow reaches it
 * (an account on the sign-in stand-in, the token it issued stored as sign-in stores it, a
 * location fix the fused location reads on connect).
 */
public final class SearchScreens {
    /**
     * Heathrow (with weather and reviews), New York and Paris; two live flights in the first map
     * view around London, one live at New York, one live 203 km north of Heathrow, and two
     * scheduled ones that are not live.
     */
    public static final String DATA = "{\"airports\":["
            + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\",\"countryCode\":\"GB\",\"tz\":\"Europe/London\",\"tzAbbr\":\"GMT\",\"tzOffset\":0,"
            + "\"weather\":{\"metar\":\"EGLL 151820Z 27010KT 9999 FEW030 12/06 Q1013\",\"qnh\":1013,\"sky\":{\"condition\":{\"text\":\"Few clouds\"},\"visibility\":{\"km\":10,\"mi\":6,\"nmi\":5}},"
            + "\"wind\":{\"direction\":{\"degree\":270,\"text\":\"West\"},\"speed\":{\"kts\":10,\"kmh\":19,\"mph\":12,\"text\":\"Light breeze\"}},\"temp\":{\"celsius\":12,\"fahrenheit\":54},\"flight\":{\"category\":\"VFR\"}},"
            + "\"flightdiary\":{\"url\":\"\",\"ratings\":{\"total\":2,\"avg\":4.0},\"comment\":[{\"content\":\"Easy connections in terminal 5.\",\"timestamp\":1765700000,\"author\":{\"name\":\"A. Traveller\"}}]}},"
            + "{\"iata\":\"JFK\",\"icao\":\"KJFK\",\"name\":\"John F. Kennedy International Airport\",\"lat\":40.639751,\"lon\":-73.778925,\"city\":\"New York\",\"country\":\"United States\",\"countryCode\":\"US\",\"tz\":\"America/New_York\",\"tzAbbr\":\"EST\",\"tzOffset\":-18000},"
            + "{\"iata\":\"CDG\",\"icao\":\"LFPG\",\"name\":\"Paris Charles de Gaulle Airport\",\"lat\":49.009722,\"lon\":2.547778,\"city\":\"Paris\",\"country\":\"France\",\"countryCode\":\"FR\",\"tz\":\"Europe/Paris\",\"tzAbbr\":\"CET\",\"tzOffset\":3600}],"
            + "\"airlines\":[{\"icao\":\"BAW\",\"iata\":\"BA\",\"name\":\"British Airways\"},{\"icao\":\"AFR\",\"iata\":\"AF\",\"name\":\"Air France\"}],"
            + "\"flights\":["
            + "{\"id\":\"aa000001\",\"hex\":\"406a93\",\"lat\":51.6,\"lon\":-0.3,\"heading\":290,\"altitude\":12000,\"speed\":320,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"type\":\"B77W\",\"reg\":\"G-STBK\",\"model\":\"Boeing 777-300ER\","
            + "\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA117\",\"ground\":0,\"vspeed\":1800,\"callsign\":\"BAW117\",\"airline\":\"BAW\",\"dep\":-900,\"arr\":25000},"
            + "{\"id\":\"aa000002\",\"hex\":\"39c4a1\",\"lat\":51.3,\"lon\":0.6,\"heading\":300,\"altitude\":9000,\"speed\":300,\"squawk\":\"5411\",\"radar\":\"T-EGLL1\",\"type\":\"A320\",\"reg\":\"F-GKXA\",\"model\":\"Airbus A320\","
            + "\"from\":\"CDG\",\"to\":\"LHR\",\"number\":\"AF1081\",\"ground\":0,\"vspeed\":-1200,\"callsign\":\"AFR1081\",\"airline\":\"AFR\",\"dep\":-2400,\"arr\":1200},"
            + "{\"id\":\"aa000003\",\"hex\":\"406a94\",\"lat\":40.9,\"lon\":-73.2,\"heading\":240,\"altitude\":9000,\"speed\":280,\"squawk\":\"3014\",\"radar\":\"T-KJFK1\",\"type\":\"B77W\",\"reg\":\"G-STBC\",\"model\":\"Boeing 777-300ER\","
            + "\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA115\",\"ground\":0,\"vspeed\":-1500,\"callsign\":\"BAW115\",\"airline\":\"BAW\",\"dep\":-25000,\"arr\":900},"
            + "{\"id\":\"aa000004\",\"hex\":\"39c4a2\",\"lat\":53.3,\"lon\":-0.45,\"heading\":180,\"altitude\":30000,\"speed\":450,\"squawk\":\"5412\",\"radar\":\"T-EGPH1\",\"type\":\"A320\",\"reg\":\"F-GKXB\",\"model\":\"Airbus A320\","
            + "\"from\":\"CDG\",\"to\":\"JFK\",\"number\":\"AF22\",\"ground\":0,\"vspeed\":0,\"callsign\":\"AFR22\",\"airline\":\"AFR\",\"dep\":-3600,\"arr\":20000},"
            + "{\"id\":\"aa000005\",\"type\":\"B77W\",\"reg\":\"G-STBD\",\"model\":\"Boeing 777-300ER\",\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA175\",\"callsign\":\"BAW175\",\"airline\":\"BAW\",\"dep\":7200,\"arr\":33000},"
            + "{\"id\":\"aa000006\",\"type\":\"B77W\",\"reg\":\"G-STBE\",\"model\":\"Boeing 777-300ER\",\"from\":\"JFK\",\"to\":\"LHR\",\"number\":\"BA116\",\"callsign\":\"BAW116\",\"airline\":\"BAW\",\"dep\":-20000,\"arr\":5400}]}";

    /**
     * Only static members are used, so no instance is made.
     */
    private SearchScreens() {
    }

    /**
     * Data and location must both be in place before the activity opens; set afterwards, the first
     * map and the location read on connect would miss them.
     */
    static ActivityController<PremiumMainActivity> openMain() throws Exception {
        // Replaces whatever data TrackerService held, so every screen opened here sees the same
        // three airports and six flights.
        TrackerService.setData(DATA);
        // The fix is a few hundred metres east of Heathrow's listed position (51.4706, -0.461941),
        // which puts the user at the airport.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.47);
        fix.setLongitude(-0.45);
        // The fix carries the current time rather than being left at zero.
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's LocationManager shadow hands this fix out as the latest GPS position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // SignedInMain.open is passed null here; the controller it returns is handed back so
        // callers can drive the activity's lifecycle later.
        ActivityController<PremiumMainActivity> controller = SignedInMain.open(null);
        // Runs SignedInMain's idle with 500 before the controller reaches callers.
        idle(500);
        return controller;
    }

    /**
     * Gives null when no fragment with that tag is in the activity's manager; nested fragments
     * under a child manager are not searched.
     */
    static Fragment fragment(PremiumMainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Each row of a list as its adapter draws it: the row's texts joined by " | ". */
    static List<String> rows(ListView list) {
        // The list must already have an adapter; an adapter with no items gives an empty result.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row each time,
            // so rows that are off screen are read as well. A row showing "LHR" and "London
            // Heathrow Airport" becomes "LHR | London Heathrow Airport".
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The position of the first row of a list that shows the text; -1 when none does. */
    public static int rowWith(ListView list, String text) {
        // Every row is rebuilt on each call, so the position reflects the adapter as it stands
        // now.
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The match is a substring test on the joined row, so "LHR" also finds a row where it
            // is only part of a longer text.
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts that a view tree shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is dropped together with its whole subtree, so hidden
        // children of a hidden parent never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are kept; empty texts are left
        // out so blank labels add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited after their parent, in child order, which gives a depth-first
        // reading order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
