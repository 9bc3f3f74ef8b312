/*
 * Static helpers for the current UTC timestamp, the device's time zone offset and label, and for
 * formatting Unix-second timestamps as a day and date or as the time until or since them.
 * Durations are computed by loading a millisecond difference into a UTC calendar and reading its
 * hour and minute fields.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    public static int getUtcTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Epoch milliseconds do not depend on the calendar's zone; the division truncates to whole
        // seconds.
        int timestamp = (int)(calendar.getTime().getTime()/1000);
        return timestamp;
    }

    public static double getTimezoneOffsetHours() {
        TimeZone tz = TimeZone.getDefault();
        // The offset is truncated to whole seconds before dividing, e.g. UTC+5:30 gives 19800 /
        // 3600.0 = 5.5.
        double offsetHours = (tz.getOffset(new Date().getTime()) / 1000) / 3600.0;
        return offsetHours;
    }

    public static String getTimezoneLabel() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        String result;
        result = tz.getDisplayName(tz.inDaylightTime(cal.getTime()), TimeZone.SHORT, Locale.US);
        // Zones without a short name display as offsets such as "GMT+05:30"; those are replaced by
        // "LOC".
        if (result.contains("+") || result.contains("-"))
            result = "LOC";
        return result;
    }

    public static String formatDayDate(long utcTimestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(utcTimestamp * 1000);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(cal.getTime());
    }

    public static String formatRelativeTime(long utcTimestamp, String minuteFormatString, String secondsFormatString) {
        // A zero timestamp means no value and gives an empty string.
        if (utcTimestamp == 0) {
           return "";
        }
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeZone(TimeZone.getDefault());
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        targetCal.setTimeInMillis(utcTimestamp * 1000);
        // The difference in milliseconds is read as a UTC time of day, so 90 minutes ahead gives
        // 01:30 and spans beyond 24 hours drop whole days.
        targetCal.setTimeInMillis(targetCal.getTimeInMillis() - nowCal.getTimeInMillis());
        // With both strings null only "HH:MM" is returned; otherwise a difference over one minute
        // gets minuteFormatString prefixed, and anything else returns secondsFormatString alone.
        if (minuteFormatString == null && secondsFormatString == null)
            return AppUtils.padTwoDigits(targetCal.get(Calendar.HOUR_OF_DAY)) + ":" + AppUtils.padTwoDigits(targetCal.get(Calendar.MINUTE));
        else if (targetCal.getTimeInMillis() > 60000)
            return minuteFormatString + " " + AppUtils.padTwoDigits(targetCal.get(Calendar.HOUR_OF_DAY)) + ":" + AppUtils.padTwoDigits(targetCal.get(Calendar.MINUTE));
        else
            return secondsFormatString;
    }

    public static String formatTimeSince(long utcTimestamp) {
        if (utcTimestamp == 0) {
            return "";
        }
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeZone(TimeZone.getDefault());
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        targetCal.setTimeInMillis(utcTimestamp * 1000);
        String result = "--:--";
        // A timestamp in the future gives the placeholder "--:--".
        if(targetCal.getTimeInMillis() > nowCal.getTimeInMillis()) {
            return result;
        }
        // Elapsed time is read as a UTC time of day, e.g. 2 h 5 min ago gives "02:05" and 25 h ago
        // gives "01:00".
        targetCal.setTimeInMillis((nowCal.getTimeInMillis() - targetCal.getTimeInMillis()));
        result = AppUtils.padTwoDigits(targetCal.get(nowCal.HOUR_OF_DAY)) + ":" + AppUtils.padTwoDigits(targetCal.get(nowCal.MINUTE));
        return result;
    }
}
