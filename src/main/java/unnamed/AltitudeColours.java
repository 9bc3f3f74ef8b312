/*
 * Maps an altitude in feet to a trail colour, using meter thresholds read once from the
 * "trailColourByMeters" preference. A lazily created singleton fills a descending TreeMap. Both
 * lookups walk that map from the highest threshold down and take the first one the altitude
 * reaches.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class AltitudeColours {
    private static AltitudeColours instance = null;

    /**
     * Reverse ordering makes the first match the largest threshold not above the altitude.
     */
    private TreeMap<Integer, String> colourByAltitude = new TreeMap<>(Collections.reverseOrder());

    private AltitudeColours(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        JsonParser parser = new JsonParser();
        JsonArray colourByMeters = (JsonArray) parser.parse(preferences.getString("trailColourByMeters", "[]"));

        for(int i = 0; i < colourByMeters.size(); i++) {
            String androidColour = colourByMeters.get(i).getAsJsonArray().get(1).getAsString().toUpperCase(Locale.US);
            // Moves the last two hex characters to the front, turning RRGGBBAA into the #AARRGGBB
            // form Color.parseColor accepts; for example "FF0000CC" becomes "#CCFF0000". Strings
            // shorter than eight characters throw.
            androidColour = "#" + androidColour.substring(6, 8) + androidColour.substring(0, 6);
            colourByAltitude.put(colourByMeters.get(i).getAsJsonArray().get(0).getAsInt(), androidColour);
        }
    }

    public static AltitudeColours getInstance(Context context) {
        // Preferences are read only on first creation; later calls ignore their context and any
        // later preference edits.
        if(instance == null) {
            instance = new AltitudeColours(context);
        }
        return instance;
    }

    public int getColour(int altitudeFt) {
        // For example, 10000 ft rounds to 3048 m; with thresholds 0 and 3000 the 3000 entry wins.
        // Below every threshold this returns Integer.MIN_VALUE.
        int altitudeMeter = (int) Math.round(altitudeFt * 0.3048);
        int returnColour = Integer.MIN_VALUE;
        for(Map.Entry<Integer, String> entry : colourByAltitude.entrySet()) {
            if(altitudeMeter >= entry.getKey()) {
                returnColour = Color.parseColor(entry.getValue().toString());
                break;
            }
        }
        return returnColour;
    }

    public String getColourHex(int altitudeFt) {
        int altitudeMeter = (int) Math.round(altitudeFt * 0.3048);
        // Semi-transparent black fallback for altitudes below all thresholds or an empty
        // preference list.
        String returnColour = "#80000000";
        for(Map.Entry<Integer, String> entry : colourByAltitude.entrySet()) {
            if(altitudeMeter >= entry.getKey()) {
                returnColour = entry.getValue().toString();
                break;
            }
        }
        return returnColour;
    }
}
