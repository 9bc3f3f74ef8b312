/*
 * Exercises how FilterHelpers stores filter groups in the app's private file "filters". It covers
 * a saved list of groups and a separate temporary group. getEnabledFilter prefers the temporary
 * group and otherwise returns the first enabled saved group. The last test writes the file by hand
 * in a different record layout and checks that it still loads.
 */
package com.dalrevio.google.service.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each group carries one airline filter named after the group, so the URL shows which group
     * was loaded.
     */
    private static FilterGroup group(String name, boolean enabled) {
        FilterGroup group = new FilterGroup();
        group.setName(name);
        group.setEnabled(enabled);
        group.addFilter(new AirlineFilter(name));
        return group;
    }

    @Test
    public void theTempGroupComesFirstThenTheFirstEnabledSavedGroup() {
        // When nothing has been saved, null is returned rather than an empty group.
        assertNull(FilterHelpers.getEnabledFilter(context));
        // AAA is disabled and skipped. BBB is chosen over CCC, which is also enabled, because it
        // comes first in the list.
        FilterHelpers.saveFilters(context, new ArrayList<FilterGroup>(Arrays.asList(group("AAA", false), group("BBB", true), group("CCC", true))));
        assertEquals("BBB", FilterHelpers.getEnabledFilter(context).getName());
        // The temporary group overrides the saved list while it exists. Deleting it falls back to
        // the saved choice.
        FilterHelpers.saveTempFilter(context, group("TEMP", true));
        assertEquals("TEMP", FilterHelpers.getEnabledFilter(context).getName());
        FilterHelpers.deleteTempFilter(context);
        assertEquals("BBB", FilterHelpers.getEnabledFilter(context).getName());
        // The saved groups are kept in a file named "filters" among the app's private files.
        assertTrue(Arrays.asList(context.fileList()).contains("filters"));
    }

    @Test
    public void groupsComeBackFromTheirFileWithEveryFilterAndFlag() {
        FilterGroup group = group("BAW", true);
        group.setHighlight(true);
        group.addFilter(new AircraftFilter("Boeing 737", "B737,B738"));
        group.addFilter(new AirportFilter("LHR", AirportFilter.FILTER_AIRPORT_OUTBOUND));
        group.addFilter(new RegistrationFilter("G-EU"));
        group.addFilter(new SpeedFilter(100, 400));
        group.addFilter(new AltitudeFilter(0, 20000));
        // The group has one filter of every kind, so the round trip covers each type's fields. The
        // helper's airline filter stays at index 0, which puts the aircraft filter at index 1.
        FilterHelpers.saveTempFilter(context, group);

        FilterGroup back = FilterHelpers.loadTempFilter(context);
        // The filters come back in their saved order, as the joined URL shows.
        assertEquals("&airline=BAW&type=B737,B738&from=LHR&reg=G-EU&speed=100,400&altitude=0,20000", back.getFiltersUrl());
        assertTrue(back.isHighlight());
        assertTrue(back.isEnabled());
        assertEquals("Boeing 737", ((AircraftFilter) back.getFilters().get(1)).getHumanReadableName());

        // The enabled temporary group is the enabled one, so the highlight change is written into
        // it.
        FilterHelpers.updateHighlightStateOfEnabledFilter(context, false);
        assertFalse(FilterHelpers.loadTempFilter(context).isHighlight());
    }

    @Test
    public void filesOfOlderVersionsLoad() throws Exception {
        // The record uses class names from another package, gives enabled as the number 1, has no
        // highlight field, and puts the aircraft codes in filterAircraftString.
        String json = "{\"filterGroups\":[{\"name\":\"Old\",\"enabled\":1,\"filters\":[{\"className\":"
                + "\"com.dalrevio.base.service.filters.AircraftFilter\",\"filterAircraftString\":\"A388\"}]}]}";
        try (FileOutputStream out = context.openFileOutput("filters", Context.MODE_PRIVATE)) {
            // The file holds the JSON as Base64 without line breaks. MODE_PRIVATE replaces any
            // file already there.
            out.write(Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        FilterGroup old = FilterHelpers.getEnabledFilter(context);
        assertEquals("Old", old.getName());
        // A missing highlight field reads as false. The single aircraft string serves both as the
        // display name and as the type sent in the request.
        assertFalse(old.isHighlight());
        assertEquals("A388", ((AircraftFilter) old.getFilters().get(0)).getHumanReadableName());
        assertEquals("&type=A388", old.getFiltersUrl());
    }
}
