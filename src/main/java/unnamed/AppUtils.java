/*
 * Stateless static helpers: keyword filtering of URLs, reading a stream into a UTF-8 string,
 * device checks for tablet layouts, charging and network state, and classification of squawk
 * codes. None of these methods call one another; padTwoDigits is the one the time formatting
 * classes reuse for their hour and minute fields.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.LayoutInflater;

import com.obdaren.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AppUtils {
    /**
     * Matching is a case-insensitive substring search, so a keyword anywhere in the URL counts; a
     * null url throws on toLowerCase.
     */
    public static boolean isExcludedUrl(String url) {

        // Checked before the list because "data" is itself a keyword: a URL containing
        // "data/airports" is kept, while one containing "data/flights" is excluded by the "data"
        // entry.
        if (url.toLowerCase(Locale.US).contains("data/airports"))
            return false;

        String[] matches = new String[] {
                "blog", "about", "apps", "increase-coverage",
                "how-it-works", "faq", "contact-us", "careers",
                "privacy-policy", "data", "press", "terms-and-conditions",
                "redir.php"
        };

        for (int i = 0; i < matches.length; i++) {
            if (url.toLowerCase(Locale.US).contains(matches[i]))
                return true;
        }

        return false;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; the stream is left open for the
     * caller to close.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i;
        while ((i = is.read(buffer)) != -1)
        {

            bo.write(buffer, 0, i);
        }

        // Decoding happens once over the whole buffer, so a multi-byte UTF-8 character split
        // across two chunks still decodes correctly.
        byte[] result = bo.toByteArray();
        return new String(result, "UTF-8");
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
            // Prefixes the manifest version name, e.g. "2.3" becomes "v2.3"; if the package lookup
            // fails, the empty initial value is returned.
            version = "v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns true only if inflating the marker layout does not throw, so the answer follows
     * whichever resource configurations define that layout for the current device; isTabletLayout
     * below applies the same test.
     */
    public static boolean isTablet720Layout(LayoutInflater inflater) {
        try {
            inflater.inflate(R.layout.tablet_dummy_720, null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isTabletLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            inflater.inflate(R.layout.tablet_dummy, null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isPluggedIn(Context context) {
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only fetches the last sticky battery intent without subscribing; a
            // null result throws into the catch and yields false, and only AC or USB power counts
            // as charging.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
            return isCharging;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true if network is active
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, or one that is neither connected nor connecting, means offline;
            // if the lookup itself throws, the method falls through and reports connected.
            if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {

        }
        return true;
    }

    public static String padTwoDigits(int number) {
        // Pads only values below 10, e.g. 7 gives "07" while 12 stays "12".
        if (number < 10)
            return "0" + String.valueOf(number);
        else
            return String.valueOf(number);
    }

    public static boolean isSpecialSquawk(String squawk) {

        if (squawk != null) {
            if (squawk.contentEquals("T-F5M") || squawk.contentEquals("T-FAA") || squawk.contentEquals("T-FAA1") || squawk.contentEquals("T-FAA2") || squawk.contentEquals("T-FAA3"))
                return true;
        }

        return false;

    }

    public static boolean isEmergencySquawk(String squawk) {

        if (squawk != null) {
            if (squawk.equals("7600") ||                                // RADIOF
                    squawk.equals("7700"))                              // EMERGENCY
                return true;
        }

        return false;
    }
}
