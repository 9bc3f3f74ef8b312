/*
 * Checks AlertFormatter's text for a saved alert and for a pushed flight. The alert is described
 * once from the CustomAlertData object and once from its Gson JSON, and both must give the same
 * text. The first condition is shown on its own. The summary puts the callsign, registration and
 * type together and drops the parts that are empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalrevio.google.entity.AlertCondition;
import com.dalrevio.google.entity.CustomAlertData;
import com.dalrevio.google.entity.RegionBounds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlertFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void describesAnAlertByItsScopeAndEachCondition() {
        // Condition type 3 reads as "Airline", 5 as "altitude" and 7 as "destination". Operator 2
        // reads "more than" and 1 reads "is not".
        CustomAlertData alert = new CustomAlertData(false, new RegionBounds(52, 2, 50, -1), new ArrayList<>(Arrays.asList(
                new AlertCondition(3, "BAW", 0), new AlertCondition(5, "10000", 2), new AlertCondition(7, "LHR", 1))));
        // The airline condition is missing from the described list, so getAdditionalConditions
        // leaves out the first condition. That condition is the one describeFirstCondition
        // returns.
        assertEquals("In the selected region, altitude: more than 10000 ft, destination: is not LHR",
                AlertFormatter.describeAlert(alert, alert.getAdditionalConditions(), context));
        // Serializing the alert with Gson gives the JsonObject form that the JSON-based methods
        // take.
        JsonObject json = new JsonParser().parse(new Gson().toJson(alert)).getAsJsonObject();
        assertEquals("Airline: BAW", AlertFormatter.describeFirstCondition(json, context));
        assertEquals("In the selected region, altitude: more than 10000 ft, destination: is not LHR",
                AlertFormatter.describeAllConditions(json, context));
    }

    @Test
    public void summarizesAPushedFlightLeavingOutWhatIsEmpty() {
        // The callsign is the object's key; the two %s fill the type and registration slots.
        String row = ",51.5,-0.4,270,35000,450,\"7700\",\"\",\"%s\",\"%s\",0,\"LHR\",\"JFK\",\"2d3a5f01\"]}";
        assertEquals("BAW117 - G-STBA (B77W)", AlertFormatter.summarizeAlertJson("{\"BAW117\":[\"\"" + String.format(row, "B77W", "G-STBA")));
        // An empty callsign becomes "No Callsign", and an empty registration takes its " - " with
        // it.
        assertEquals("No Callsign (B77W)", AlertFormatter.summarizeAlertJson("{\"\":[\"\"" + String.format(row, "B77W", "")));
        assertEquals("BAW117", AlertFormatter.summarizeAlertJson("{\"BAW117\":[\"\"" + String.format(row, "", "")));
        // An array that is too short and text that is not JSON both give an empty summary, not an
        // exception.
        assertEquals("", AlertFormatter.summarizeAlertJson("{\"BAW117\":[1,2]}"));
        assertEquals("", AlertFormatter.summarizeAlertJson("not json"));
    }
}
