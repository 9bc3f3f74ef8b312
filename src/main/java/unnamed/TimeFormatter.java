/*
 * Formats Unix timestamps in seconds as clock strings according to the user's time settings. The
 * constructor reads the "timeFormat" and "timeZone" preferences once; each formatting method then
 * shifts the timestamp into milliseconds for the wanted zone and passes the calendar to
 * formatClock, which picks 12- or 24-hour output. Preference changes take effect only on a new
 * instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class for formatting time values
 */

public final class TimeFormatter {

    boolean use24HourFormat;

    /**
     * Set from the "timeZone" preference for callers to read; the formatting methods here do not
     * consult it.
     */
    public int timeZoneMode;

    /**
     * TIMEZONE_LOCAL equals the int default 0, so an unrecognized "timeZone" value leaves the mode
     * at local.
     */
    public static int TIMEZONE_LOCAL = 0;
    public static int TIMEZONE_USER = 1;
    public static int TIMEZONE_UTC = 2;



    public TimeFormatter(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // "0" follows the system 12/24-hour setting, "1" forces 12-hour and "2" forces 24-hour;
        // other numbers leave use24HourFormat false, and a non-numeric value throws
        // NumberFormatException.
        int timeFormatCode = Integer.valueOf(settings.getString("timeFormat", "0"));

        if (timeFormatCode == 0) {
            if (DateFormat.is24HourFormat(context))
            {
                use24HourFormat = true;
            } else {
                use24HourFormat = false;
            }
        }
        else if (timeFormatCode == 1)
            use24HourFormat = false;
        else if (timeFormatCode == 2)
            use24HourFormat = true;

        if (settings.getString("timeZone", "local").equals("local")) {
            timeZoneMode = TIMEZONE_LOCAL;
        } else if (settings.getString("timeZone", "local").equals("user")) {
            timeZoneMode = TIMEZONE_USER;
        } else if (settings.getString("timeZone", "local").equals("utc")) {
            timeZoneMode = TIMEZONE_UTC;
        }
    }

    public final String formatLocalTime(long utcTimestamp) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        int dstOffset = 0;

        // Daylight saving is decided from the current date, not from the timestamp, so a time in
        // the other half of the year is shifted by today's offset.
        if (tz.inDaylightTime(new Date()))
        {
            dstOffset = tz.getDSTSavings();
        }

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The calendar is in UTC and the offset is added by hand, so its fields show local wall
        // time; e.g. a raw offset of +1 h with daylight saving active turns timestamp 0 into
        // 02:00.
        cal.setTimeInMillis((utcTimestamp * 1000) + tz.getRawOffset() + dstOffset);
        return formatClock(cal);
    }

    public final String formatTimeOffsetHours(long utcTimestamp, double timeZone) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Fractional hours work, e.g. 5.5 adds 19,800,000 ms, so timestamp 0 formats as 05:30.
        double sourceOffset = 3600.0 * timeZone * 1000.0;
        long rawTimestamp = utcTimestamp * 1000;
        long targetTimeStamp = (long) (rawTimestamp + sourceOffset);
        cal.setTimeInMillis(targetTimeStamp);

        return formatClock(cal);
    }

    public final String formatTimeOffsetSeconds(long utcTimestamp, int timeZone) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        long sourceOffset = timeZone;
        long rawTimestamp = utcTimestamp * 1000;
        // The offset is in seconds, e.g. -18000 turns timestamp 0 into 19:00 on the previous day.
        long targetTimeStamp = rawTimestamp + (sourceOffset * 1000);
        cal.setTimeInMillis(targetTimeStamp);

        return formatClock(cal);
    }

    public final String formatDateTime(long utcTimestamp) {
        Calendar cal = Calendar.getInstance();
        // Unlike the other formatters this keeps the device's default zone for both the clock and
        // the appended "dd MMM yyyy" date.
        cal.setTimeInMillis(utcTimestamp * 1000);

        String result = formatClock(cal);
        String month = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        month = simpleDateFormat.format(cal.getTime());

        result += ", " + month;

        return result;
    }

    public final static int getTimezoneOffsetSeconds() {
        TimeZone tz = TimeZone.getDefault();
        return (tz.getOffset(new Date().getTime()) / 1000);
    }

    public final static String getTimezoneName() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(tz.inDaylightTime(cal.getTime()), TimeZone.SHORT, Locale.US);
    }

    private String formatClock(Calendar calendar) {
        StringBuilder result = new StringBuilder();

        if (use24HourFormat)
            result.append(AppUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
        else {
            // Calendar.HOUR runs 0 to 11, so 0 is shown as 12: midnight reads "12:05 am" and noon
            // "12:00 pm"; 12-hour hours are not padded ("9:07 pm"), 24-hour ones are ("09:07").
            int hour = calendar.get(Calendar.HOUR);
            result.append(hour == 0 ? 12 : hour);
        }

        result.append(":").append(AppUtils.padTwoDigits(calendar.get(Calendar.MINUTE)));

        String end = new String();

        if (!use24HourFormat) {
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                end = " am";
            } else if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                end = " pm";
            }
        }

        result.append(end);

        return result.toString();
    }


}
