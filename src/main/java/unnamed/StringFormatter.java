/*
 * String helpers for display: title-casing words, US-style number grouping, and shortening airport
 * names with an optional inbound or outbound label.
 */
package unnamed;

import android.content.Context;

import com.dalrevio.google.service.filters.AirportFilter;
import com.obdaren.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helper functions for String manipulation
 */
public final class StringFormatter {

    /**
     * Upper-cases only the first character after each space character and leaves the rest
     * untouched, so "new york" becomes "New York" but "NEW york" becomes "NEW York"; hyphens do
     * not start a new word.
     */
    public static String toTitleCase(String str) {
        StringBuilder out = new StringBuilder();
        boolean nextTitleCase = true;
        for (char ch : str.toCharArray()) {
            if (Character.isSpaceChar(ch)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                ch = Character.toTitleCase(ch);
                nextTitleCase = false;
            }
            out.append(ch);
        }
        return out.toString();
    }

    public static String formatNumber(double number) {
        // Locale.US fixes the separators regardless of device locale, e.g. 1234567.5 becomes
        // "1,234,567.5".
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(number);
    }

    public static String formatAirportName(Context context, String name, int airportListFilter) {
        if (name == null)
            return "";
        StringBuilder sb = new StringBuilder();
        // The replacement is case-sensitive, so "international" in lower case is left as is.
        sb.append(name.replace("International", "Int'l"));
        if (airportListFilter == AirportFilter.FILTER_AIRPORT_INBOUND)
            sb.append(" ").append(context.getString(R.string.filter_airport_type_inbound_listview));
        else if (airportListFilter == AirportFilter.FILTER_AIRPORT_OUTBOUND)
            sb.append(" ").append(context.getString(R.string.filter_airport_type_outbound_listview));

        return sb.toString();
    }
}
