/*
 * Converts speeds in knots, altitudes in feet and distances into the user's chosen units, using
 * numeric factors stored as strings in the default shared preferences. The constructor registers a
 * change listener and loads the factors once. Later edits to keys containing "Unit" reload them in
 * place, so the formatter methods use the values from the last reload. Unit labels are picked by
 * exact string match on the same settings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class UnitFormatter {
    public float speedFactor = 1;
    public String speedUnit = "kts";

    public float altitudeFactor = 1;
    public String altitudeUnit = "ft";

    public float distanceFactor = 1;
    public String distanceUnit = "km";

    private String temperatureUnit = "C";

    // Held in a field: SharedPreferences only keeps weak references to its listeners
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A substring test, so "temperatureUnit" also triggers a reload.
            if(key.contains("Unit")) {
                updateUnits(sharedPreferences);
            }
        }
    };

    public UnitFormatter(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(listener);
        updateUnits(preferences);
    }

    final void updateUnits(SharedPreferences preferences) {
        String speedSetting = preferences.getString("speedUnit", "1");
        String altitudeSetting = preferences.getString("altitudeUnit", "1");
        String distanceSetting = preferences.getString("distanceUnit", "1");

        // Non-numeric settings throw NumberFormatException, from the constructor or from the
        // listener.
        speedFactor = Float.valueOf(speedSetting).floatValue();
        altitudeFactor = Float.valueOf(altitudeSetting).floatValue();
        // Distance is divided by its setting: "1.6" gives a factor of 0.625, so 16 becomes "10
        // mi".
        distanceFactor = 1 / Float.valueOf(distanceSetting).floatValue();

        // Any other numeric value still scales by its factor but keeps the default label.
        if (speedSetting.contentEquals("1.15077945")) {
            speedUnit = "mph";
        } else if (speedSetting.contentEquals("1.852")) {
            speedUnit = "km/h";
        } else {
            speedUnit = "kts";
        }

        if (altitudeSetting.contentEquals("0.3048")) {
            altitudeUnit = "m";
        } else {
            altitudeUnit = "ft";
        }

        if(distanceSetting.contentEquals("1.6")) {
            distanceUnit = "mi";
        } else if(distanceSetting.contentEquals("1.852")) {
            distanceUnit = "Nm";
        } else {
            distanceUnit = "km";
        }
        String temperatureSetting = preferences.getString("temperatureUnit", "C");
        if(temperatureSetting.contentEquals("F")) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * The static variants ignore preferences and always use fixed units.
     */
    public static String formatFeet(int altitude) {
        double value = (double) altitude;
        return StringFormatter.formatNumber(value) + " ft";
    }

    public static String formatMeters(int altitude) {
        long value = Math.round((double) altitude * 0.3048D);
        return StringFormatter.formatNumber(value) + " m";
    }

    public final String formatAltitude(int altitude) {
        // Math.round on the float product returns an int. For example, 10000 ft with "0.3048"
        // selected becomes 3048, labelled "m".
        return StringFormatter.formatNumber(Math.round(altitude * altitudeFactor)) + " " + altitudeUnit;
    }

    public final String formatAltitudeValue(int altitude) {
        return StringFormatter.formatNumber(Math.round(altitude * altitudeFactor));
    }

    public static String formatSpeedKnots(int speed) {
        return speed + " kts";
    }

    public static String formatSpeedKmh(int speed) {
        return Long.valueOf(Math.round((double) speed * 1.852D)) + " km/h";
    }

    public final String formatSpeed(int speed) {
        // For example, 250 kts with "1.852" selected gives "463 km/h".
        return Math.round(speed * speedFactor) + " " + speedUnit;
    }

    public final String formatSpeedValue(int speed) {
        return "" + Math.round(speed * speedFactor);
    }

    public final String formatDistance(double distance) {
        return Math.round(distanceFactor * distance) + " " + distanceUnit;
    }

    public final int distanceValue(double distance) {
        return (int) Math.round(distanceFactor * distance);
    }
}
