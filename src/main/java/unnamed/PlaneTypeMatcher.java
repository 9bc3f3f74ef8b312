/*
 * Fills a static table once from an asset whose lines read "key:code, code, ...". Afterwards
 * lookupTypeCode scans every list for an uppercase match and returns its key, falling back to
 * B738. The singleton carries no state of its own; all data is static, so loadAssignments must run
 * before lookups or every lookup returns the fallback.
 */
package unnamed;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

// Maps aircraft type codes to the model codes listed in the assignments asset.
public final class PlaneTypeMatcher {
    private static PlaneTypeMatcher instance = null;
    private static HashMap<String, String[]> assignments = new HashMap<>();

    public static void loadAssignments(Resources resources) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(resources.getAssets().open("common_binaries/PlaneTypeAssignments.txt")));
            String line = reader.readLine();
            while (line != null) {
                // Only the first two pieces are used, so text after a second colon is dropped.
                String[] split = line.split(":");
                // A line without a colon aborts the load with a RuntimeException; lines read
                // before it stay in the table.
                if (split.length < 2) {
                    throw new RuntimeException("Invalid matching file format");
                }
                String key = split[0];
                // Codes must be separated by a comma and a space; a repeated key replaces the
                // earlier list.
                String[] values = split[1].split(", ");
                assignments.put(key, values);
                line = reader.readLine();
            }
        } catch (IOException exception) {
            throw new RuntimeException("Could not load aircraft matching file");
        }
    }

    private PlaneTypeMatcher() {
    }

    public static PlaneTypeMatcher getInstance() {
        if (instance == null) {
            instance = new PlaneTypeMatcher();
        }
        return instance;
    }

    public static String lookupTypeCode(String typeCode) {
        // Empty input returns the fallback without scanning; null would throw.
        if (typeCode.length() == 0) {
            return "B738";
        }
        // HashMap order is unspecified, so a code listed under two keys may match either one.
        for (Map.Entry<String, String[]> entry : assignments.entrySet()) {
            String[] matches = entry.getValue();
            for (int i = 0; i < matches.length; i++) {
                // Only the input is uppercased, so table entries match only if they are already
                // uppercase.
                if (matches[i].equals(typeCode.toUpperCase())) {
                    return entry.getKey().toString();
                }
            }
        }
        return "B738";
    }
}
