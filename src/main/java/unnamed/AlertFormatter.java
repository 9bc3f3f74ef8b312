/*
 * Turns alert data into localized text, mapping numeric condition types and operators to string
 * resources. The data comes either as CustomAlertData plus AlertCondition objects, or as Gson JSON
 * with a "conditions" array. The JSON describers catch every exception and return the text built
 * before the failure, so malformed input yields a partial or empty string instead of an error.
 * Together, describeFirstCondition and describeAllConditions cover one alert: the first condition
 * as "type: value", the rest after a global/local label. The flight summarizers read a different
 * shape, an object whose first key maps to an array.
 */
package unnamed;

import android.content.Context;

import com.dalrevio.google.entity.AlertCondition;
import com.dalrevio.google.entity.CustomAlertData;
import com.obdaren.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// Static helpers that build readable summaries of alerts and their conditions.
public final class AlertFormatter {

    public static String describeFirstCondition(JsonObject root, Context context) {
        StringBuilder summary = new StringBuilder();
        try {
            // An empty or missing "conditions" array makes this or the get(0) below throw, which
            // the catch turns into an empty result.
            JsonArray conditionsArray = root.get("conditions").getAsJsonArray();
            int condValue = conditionsArray.get(0).getAsJsonObject().get("type").getAsInt();
            // An unknown type code maps to resource id 0, and getString then throws, so nothing
            // after the label is appended.
            summary.append(context.getString(conditionTypeStringRes(condValue)));
            summary.append(": ");
            // The operator is left out of this short form; for example type 5 with value 10000
            // gives the altitude label, ": ", then "10000".
            summary.append(conditionsArray.get(0).getAsJsonObject().get("value").getAsString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return summary.toString();
    }

    public static String describeAlert(CustomAlertData alertData, ArrayList<AlertCondition> conditions, Context context) {
        StringBuilder summary = new StringBuilder();
        // Any flag value other than 1 counts as local.
        if (alertData.getGlobal() == 1) {
            summary.append(context.getString(R.string.alert_global));
        } else {
            summary.append(context.getString(R.string.alert_local));
        }
        for (AlertCondition condition : conditions) {
            summary.append(", ");
            // Each condition adds ", type: operator value" with lowercased labels; an empty list
            // yields only the global/local label.
            summary.append(context.getString(conditionTypeStringRes(condition.getType())).toLowerCase());
            summary.append(": ");
            summary.append(context.getString(conditionOperatorStringRes(condition.getCondition())).toLowerCase());
            summary.append(" ").append(condition.getValue());
            // Type 5 is the altitude type, so its value gets a feet unit.
            if (condition.getType() == 5) {
                summary.append(" ft");
            }
        }
        return summary.toString();
    }

    // Describes every condition after the first one.
    public static String describeAllConditions(JsonObject root, Context context) {
        StringBuilder summary = new StringBuilder();
        try {
            JsonArray conditionsArray = root.get("conditions").getAsJsonArray();
            // Both fields are read before anything is appended, so a missing "global" leaves the
            // whole result empty.
            int globalFlag = root.get("global").getAsInt();
            if (globalFlag == 1) {
                summary.append(context.getString(R.string.alert_global));
            } else {
                summary.append(context.getString(R.string.alert_local));
            }
            if (conditionsArray.size() > 1) {
                // Starts at index 1 because index 0 is what describeFirstCondition covers; three
                // conditions give the label plus two ", type: operator value" parts, and a failure
                // mid-loop keeps the parts already appended.
                for (int i = 1; i < conditionsArray.size(); i++) {
                    summary.append(", ");
                    int conditionType = conditionsArray.get(i).getAsJsonObject().get("type").getAsInt();
                    summary.append(context.getString(conditionTypeStringRes(conditionType)).toLowerCase());
                    summary.append(": ");
                    int operator = conditionsArray.get(i).getAsJsonObject().get("condition").getAsInt();
                    summary.append(context.getString(conditionOperatorStringRes(operator)).toLowerCase());
                    summary.append(" ");
                    summary.append(conditionsArray.get(i).getAsJsonObject().get("value").getAsString());
                    // Same altitude feet suffix as describeAlert.
                    if (conditionsArray.get(i).getAsJsonObject().get("type").getAsInt() == 5) {
                        summary.append(" ft");
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return summary.toString();
    }

    /**
     * Only codes 2 to 7 have labels; any other code, including 1, returns 0.
     */
    public static int conditionTypeStringRes(int type) {
        int resId = 0;
        switch (type) {
            case 2:
                resId = R.string.alert_type_reg;
                break;
            case 3:
                resId = R.string.alert_type_airline;
                break;
            case 4:
                resId = R.string.alert_type_type;
                break;
            case 5:
                resId = R.string.alert_type_altitude;
                break;
            case 6:
                resId = R.string.alert_type_flight;
                break;
            case 7:
                resId = R.string.alert_type_destination;
                break;
        }
        return resId;
    }

    /**
     * Operators 0 to 3 are is, is not, more and less; other values return 0.
     */
    private static int conditionOperatorStringRes(int operator) {
        int resId = 0;
        switch (operator) {
            case 0:
                resId = R.string.alert_condition_is;
                break;
            case 1:
                resId = R.string.alert_condition_is_not;
                break;
            case 2:
                resId = R.string.alert_condition_more;
                break;
            case 3:
                resId = R.string.alert_condition_less;
                break;
        }
        return resId;
    }

    public static String summarizeAlertJson(String flightJson) {
        String summary = new String();
        try {
            // The cast throws ClassCastException if the JSON is not an object, and only
            // JsonSyntaxException is caught here.
            JsonObject flightData = (JsonObject) new JsonParser().parse(flightJson);
            summary = summarizeFlight(flightData);
        } catch (JsonSyntaxException jsonSyntaxException) {
            new StringBuilder("formatAlertSummary JSON error -- ").append(jsonSyntaxException.getMessage());
        }
        return summary;
    }

    public static String summarizeFlight(JsonObject flightData) {
        StringBuilder summary = new StringBuilder();
        try {
            Set<Map.Entry<String, JsonElement>> entries = flightData.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
            // Only the first entry is used; an empty object makes next() throw, so the result is
            // an empty string.
            Map.Entry<String, JsonElement> entry = iterator.next();
            String flightId = entry.getKey();
            JsonArray flightArray = flightData.getAsJsonArray(flightId);
            // Indices 8 and 9 hold the aircraft type and airline code; an array shorter than ten
            // throws before anything is appended.
            String aircraftType = flightArray.get(8).getAsString();
            String airlineCode = flightArray.get(9).getAsString();
            // An empty key becomes "No Callsign"; key "ABC123" with airline "XY" and type "B738"
            // gives "ABC123 - XY (B738)".
            String callsign = flightId.isEmpty() ? "No Callsign" : flightId;
            summary.append(callsign);
            if (!airlineCode.isEmpty()) {
                summary.append(" - ");
                summary.append(airlineCode);
            }
            if (!aircraftType.isEmpty()) {
                summary.append(" (");
                summary.append(aircraftType);
                summary.append(")");
            }
        } catch (Exception exception) {
            new StringBuilder("formatAlertSummary JSON error -- ").append(exception.getMessage());
        }
        return summary.toString();
    }
}
