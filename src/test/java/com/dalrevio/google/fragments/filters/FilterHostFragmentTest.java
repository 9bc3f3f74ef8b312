/*
 * Builds, applies, saves, edits, clears and deletes flight filters through the filter screen and
 * checks what the map then shows. Before every test seven flights at the same latitude are loaded,
 * differing in airline, type, registration, route, altitude and speed. The flights helper reads
 * the map's flight markers back as sorted ids, with "~" marking a faded one. A plain filter hides
 * the flights that fail it, while a highlighted one fades them instead. Helpers open the filter
 * host and fill its create page through pickers, dialogs and range bars, and run the main looper
 * after each step.
 */
package com.dalrevio.google.fragments.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.fragments.MainContentFragment;
import com.dalrevio.google.service.filters.AirlineFilter;
import com.dalrevio.google.service.filters.FilterGroup;
import com.dalrevio.google.service.filters.FilterHelpers;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import standin.TrackerService;

@RunWith(RobolectricTestRunner.class)
public class FilterHostFragmentTest extends WithStandIn {
    private PremiumMainActivity activity;

    /**
     * Every flight sits at latitude 51.5, and the callsign is the airline plus the id, so a3 of
     * BAW flies as "BAWa3". The fixed locale keeps the numbers in plain digits and a dot decimal
     * point whatever the device locale.
     */
    private static String flight(String id, double lon, String airline, String type, String reg, String from, String to, int altitude, int speed) {
        return String.format(java.util.Locale.US, "{\"id\":\"%s\",\"lat\":51.5,\"lon\":%s,\"airline\":\"%s\",\"callsign\":\"%s\",\"type\":\"%s\",\"reg\":\"%s\","
                + "\"from\":\"%s\",\"to\":\"%s\",\"altitude\":%d,\"speed\":%d}", id, lon, airline, airline + id, type, reg, from, to, altitude, speed);
    }

    @Before
    public void writeFlights() throws Exception {
        // Each flight but a3 fails exactly one part of the filter the first test builds.
        TrackerService.setData("{\"airports\":[],\"airlines\":[],\"aircraft\":[{\"description\":\"Airbus A320 family\",\"models\":["
                + "{\"Name\":\"Airbus A319\",\"Code\":\"A319\"},{\"Name\":\"Airbus A320\",\"Code\":\"A320\"},{\"Name\":\"Airbus A321\",\"Code\":\"A321\"}]}],\"flights\":["
                + flight("a1", 0.1, "BAW", "B738", "G-EUYE", "LHR", "AMS", 35000, 450) + ","
                + flight("a2", 0.2, "KLM", "A320", "G-EUYF", "LHR", "AMS", 35000, 450) + ","
                + flight("a3", 0.3, "BAW", "A320", "G-EUYA", "LHR", "CDG", 35000, 450) + ","
                + flight("a4", 0.4, "BAW", "A321", "G-EUYB", "LHR", "DUB", 35000, 250) + ","
                + flight("a5", 0.5, "BAW", "A319", "G-EUYC", "LHR", "MAN", 8000, 450) + ","
                + flight("a6", 0.6, "BAW", "A320", "G-EUYD", "CDG", "LHR", 35000, 450) + ","
                + flight("a7", 0.7, "BAW", "A320", "G-EUPT", "LHR", "CDG", 35000, 450) + "]}");
    }

    private void openMain() throws Exception {
        activity = SignedInMain.start();
        idle();
        // Waits until all seven flights are drawn, so later counts start from the unfiltered map.
        SignedInMain.waitFor(() -> flights().size() == 7);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The flights on the map; faded ones end in "~". */
    private TreeSet<String> flights() {
        // The map fragment lives in the child manager of the "MainContent" fragment, not in the
        // activity's own manager.
        MainContentFragment main = (MainContentFragment) activity.getSupportFragmentManager().findFragmentByTag("MainContent");
        SupportMapFragment map = (SupportMapFragment) main.getChildFragmentManager().findFragmentByTag("mapFragment");
        TreeSet<String> shown = new TreeSet<>();
        for (Marker marker : map.getMap().getMarkers()) {
            if ("FLT".equals(marker.getSnippet())) {
                // Any alpha below 1 counts as faded, so "a1~" means a1 is drawn but dimmed.
                shown.add(marker.getTitle() + (marker.getAlpha() < 1 ? "~" : ""));
            }
        }
        return shown;
    }

    private FilterHostFragment openFilters() {
        activity.findViewById(R.id.filterButton).performClick();
        idle();
        // Null if the button did not open the host.
        return (FilterHostFragment) activity.getSupportFragmentManager().findFragmentByTag("Filter host");
    }

    /**
     * Taps a row of the create page, types the search into the picker that opens and takes the
     * picker's first row. The search must narrow the list so the wanted item comes first.
     */
    private static void pick(FilterHostFragment host, int row, String tag, String search) {
        host.createFragment.getView().findViewById(row).performClick();
        idle();
        View picker = host.getChildFragmentManager().findFragmentByTag(tag).getView();
        ((EditText) picker.findViewById(R.id.editPickerSearch)).setText(search);
        ((ListView) picker.findViewById(R.id.listPicker)).performItemClick(null, 0, 0);
        idle();
    }

    private static void answerDialog(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passing 0 as the field skips typing and only presses the positive button.
        if (field != 0) {
            ((EditText) dialog.findViewById(field)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags the bar's lower thumb from the left end to the middle. */
    private static void dragLowerThumbToMiddle(View bar) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    /** Long-presses the saved list's first row and picks the context menu's item. */
    private static void contextMenu(FilterSavedFragment saved, int item) {
        ListView list = (ListView) saved.getView().findViewById(R.id.filterList);
        // The list has no child rows until it is measured and laid out, so getChildAt(0) would be
        // null without these two steps.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // This menu comes from the platform AlertDialog class, unlike the support dialogs the
        // other helpers answer; item 0 edits the filter and item 1 deletes it.
        list.getChildAt(0).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void builtFilterIsAppliedAndTheMapShowsOnlyMatchingFlights() throws Exception {
        openMain();
        FilterHostFragment host = openFilters();
        View page = host.createFragment.getView();
        pick(host, R.id.containerAirline, "Filter >> Picker >> Airlines", "british");
        pick(host, R.id.containerAircraft, "Filter >> Picker >> Aircraft", "A320");
        pick(host, R.id.containerAirport, "Filter >> Picker >> Airport", "LHR");
        // Tapping outbound makes the LHR airport a departure filter, which gives "from=LHR" below.
        page.findViewById(R.id.txtOutbound).performClick();
        page.findViewById(R.id.containerRegistration).performClick();
        idle();
        // The padded lower-case entry is stored trimmed and upper-cased, as the "G-EUY" text below
        // shows.
        answerDialog(R.id.filterReg, " g-euy ");
        dragLowerThumbToMiddle(page.findViewById(R.id.speedBar));
        // The altitude bar spans 0 to 65000 ft, so its middle is 32500 ft.
        dragLowerThumbToMiddle(page.findViewById(R.id.altitudeBar));

        assertEquals("British Airways", ((TextView) page.findViewById(R.id.txtAirline)).getText().toString());
        assertEquals("A319, A320, A321", ((TextView) page.findViewById(R.id.txtAircraft)).getText().toString());
        assertEquals("G-EUY", ((TextView) page.findViewById(R.id.txtRegistration)).getText().toString());
        // The speed bar spans 0 to 800 kts, so dragging to the middle sets the lower end to 400.
        assertEquals("400 - 800 kts", ((TextView) page.findViewById(R.id.txtSpeed)).getText().toString());
        page.findViewById(R.id.btnApply).performClick();
        idle();
        // Confirming without choosing highlight applies a plain filter, so non-matching flights
        // are hidden rather than faded.
        answerDialog(0, null);

        FilterGroup applied = FilterHelpers.loadTempFilter(activity);
        // The URL lists speed and altitude first, although the airline was chosen first.
        assertEquals("&speed=400,800&altitude=32500,65000&airline=BAW&type=A319,A320,A321&from=LHR&reg=G-EUY", applied.getFiltersUrl());
        assertFalse(applied.isHighlight());
        // Applying closes the filter host.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Filter host"));
        SignedInMain.waitFor(() -> flights().size() == 1);
        assertEquals("[a3]", flights().toString());
    }

    @Test
    public void highlightedFilterIsSavedUnderATitleAndEdited() throws Exception {
        openMain();
        FilterHostFragment host = openFilters();
        pick(host, R.id.containerAirline, "Filter >> Picker >> Airlines", "KLM");
        host.createFragment.getView().findViewById(R.id.btnApply).performClick();
        idle();
        // Choosing highlight in the apply dialog before confirming makes non-matching flights fade
        // instead of vanish.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtHighlight).performClick();
        answerDialog(0, null);
        // a1 is faded only once the highlight has been drawn, so waiting on it avoids reading the
        // old markers.
        SignedInMain.waitFor(() -> flights().contains("a1~"));
        assertEquals("[a1~, a2, a3~, a4~, a5~, a6~, a7~]", flights().toString());

        host = openFilters();
        View page = host.createFragment.getView();
        page.findViewById(R.id.btnSave).performClick();
        idle();
        answerDialog(R.id.filterTitle, "Dutch");
        // Saving under a title clears the applied temporary filter.
        assertNull(FilterHelpers.loadTempFilter(activity));
        assertEquals("Dutch", FilterHelpers.loadFilters(activity).get(0).getName());
        // After saving, the pager moves to the saved filters page at position 1.
        assertEquals(1, host.viewPager.getCurrentItem());
        // The create page is back to no filter at all, its range bars at their full span.
        assertTrue(page.findViewById(R.id.btnApplyDisabled).isShown());
        assertEquals("0 - 800 kts", ((TextView) page.findViewById(R.id.txtSpeed)).getText().toString());

        FilterSavedFragment saved = host.savedFiltersFragment;
        contextMenu(saved, 0);
        // Edit item 0 loads the saved filter into the create page again.
        View edit = host.createFragment.getView();
        assertEquals("Dutch", ((EditText) edit.findViewById(R.id.editFilterName)).getText().toString());
        ((EditText) edit.findViewById(R.id.editFilterName)).setText("British");
        pick(host, R.id.containerAirline, "Filter >> Picker >> Airlines", "BAW");
        // Done rewrites the saved entry in place; the highlight choice made when it was applied is
        // kept.
        edit.findViewById(R.id.btnDone).performClick();
        idle();
        FilterGroup edited = FilterHelpers.loadFilters(activity).get(0);
        assertEquals("British", edited.getName());
        assertEquals("&airline=BAW", edited.getFiltersUrl());
        assertTrue(edited.isHighlight());
        SignedInMain.waitFor(() -> flights().contains("a2~"));
        // With the airline now BAW, only a2 is faded.
        assertEquals("[a1, a2~, a3, a4, a5, a6, a7]", flights().toString());
    }

    @Test
    public void savedFilterIsClearedAppliedAndDeleted() throws Exception {
        // Written before the activity starts, so the first map comes up with this filter enabled
        // and highlighted.
        FilterGroup british = new FilterGroup();
        british.setName("British");
        british.setEnabled(true);
        british.setHighlight(true);
        british.addFilter(new AirlineFilter("BAW"));
        FilterHelpers.saveFilters(RuntimeEnvironment.getApplication(), new ArrayList<FilterGroup>(Arrays.asList(british)));
        activity = SignedInMain.start();
        idle();
        SignedInMain.waitFor(() -> flights().contains("a2~"));
        assertEquals("[a1, a2~, a3, a4, a5, a6, a7]", flights().toString());

        FilterHostFragment host = openFilters();
        // Position 1 of the pager is the saved filters page; no animation is used, so the page is
        // current at once.
        host.viewPager.setCurrentItem(1, false);
        FilterSavedFragment saved = host.savedFiltersFragment;
        // Clear leaves the saved filter in the list but stops any filter being enabled, so no
        // flight is faded.
        saved.getView().findViewById(R.id.btnClear).performClick();
        idle();
        assertNull(FilterHelpers.getEnabledFilter(activity));
        SignedInMain.waitFor(() -> !flights().toString().contains("~"));
        assertEquals(7, flights().size());

        host = openFilters();
        host.viewPager.setCurrentItem(1, false);
        saved = host.savedFiltersFragment;
        ((ListView) saved.getView().findViewById(R.id.filterList)).performItemClick(null, 0, 0);
        saved.getView().findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals("British", FilterHelpers.getEnabledFilter(activity).getName());
        SignedInMain.waitFor(() -> flights().contains("a2~"));

        host = openFilters();
        host.viewPager.setCurrentItem(1, false);
        // Item 1 deletes the saved filter; with it gone nothing is highlighted any more.
        contextMenu(host.savedFiltersFragment, 1);
        assertEquals(0, FilterHelpers.loadFilters(activity).size());
        SignedInMain.waitFor(() -> !flights().toString().contains("~"));
        assertEquals(7, flights().size());
    }
}
