// Stand-in for the flight tracker's data servers (part of StandInServer): the live feed, flight
// details and trails, search, airport boards with details and weather, alert sync and the server
// time. Every answer is computed from an input file of flights, airports and airlines (JSON; the
// sample stubs/standin/sample.json, or the file named by -Dstandin.data, or what a test hands to
// setData). Times in the file are seconds relative to now, so the data stays current.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request path through answer to a builder that scans the lists of the cached input
 * and serialises a fresh JSON tree, returning null for paths it does not know. data() reads the
 * input file on first use and keeps it in a static field until setData replaces or clears it; if
 * the file cannot be read, it keeps empty airport, airline and flight lists. Relative times are
 * turned into epoch seconds by adding now() on every call, so two answers built a second apart can
 * differ. Access to the input and the version goes through synchronized methods, while alerts is a
 * concurrent map that only the alert sync writes.
 */
public final class TrackerService {
    private static JSONObject data;
    /** The input's version, for the settings' list versions: later for each input read or handed in. */
    private static int version;
    /** Alerts stored by the alert sync, by registration id. */
    public static final Map<String, String> alerts = new ConcurrentHashMap<>();

    private TrackerService() {
    }

    /** Replaces the input with the given JSON document; null goes back to the input file. */
    public static synchronized void setData(String json) throws JSONException {
        data = json == null ? null : new JSONObject(json);
        version = (int) Math.max(now(), version + 1L);
    }

    /** The version of the input's airport, airline and aircraft lists. */
    static synchronized int version() throws JSONException {
        data();
        return version;
    }

    static synchronized JSONObject data() throws JSONException {
        if (data == null) {
            String file = System.getProperty("standin.data", "stubs/standin/sample.json");
            try {
                data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                version = (int) Math.max(Files.getLastModifiedTime(Paths.get(file)).toMillis() / 1000L, version + 1L);
            } catch (IOException e) {
                data = new JSONObject("{\"airports\":[],\"airlines\":[],\"flights\":[]}");
            }
        }
        return data;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data().optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject airport(String code) throws JSONException {
        for (JSONObject a : list("airports")) {
            if (a.getString("iata").equalsIgnoreCase(code) || a.getString("icao").equalsIgnoreCase(code)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject airline(String icao) throws JSONException {
        for (JSONObject a : list("airlines")) {
            if (a.getString("icao").equalsIgnoreCase(icao)) {
                return a;
            }
        }
        return null;
    }

    private static boolean live(JSONObject f) {
        return f.has("lat");
    }

    /** Answers a request to one of the tracker's paths, or returns null for an unknown path. */
    static String answer(String path, Map<String, String> query, String rawQuery, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/zones/fcgi/feed.js":
                return feed(query);
            case "/_external/planedata_json.1.4.php":
                return detail(query.getOrDefault("f", ""));
            case "/common/v1/search.json":
                return search(query);
            case "/common/v1/airport.json":
                return airportBoard(query, rawQuery);
            case "/_json/airports.php":
            case "/_json/airlines.php":
            case "/_json/aircraftFamilies.php":
                return lists(path);
            case "/mobile/alerts.php":
                return alertSync(query, form);
            case "/mobile/about.php":
                return "<html><body><h1>Help</h1><p>Tap a flight on the map to see its details."
                        + " Use the search button to find flights and airports.</p></body></html>";
            case "/common/time.php":
                return String.format(Locale.US, "%.2f", System.currentTimeMillis() / 1000.0);
            default:
                return null;
        }
    }

    /**
     * The airport, airline or aircraft-type list of the input, as the app's cache files hold them.
     * The aircraft types are the input's "aircraft" (families, as the app's file holds them), else
     * those of its flights, each a family of its one model.
     */
    private static String lists(String path) throws JSONException {
        JSONArray rows = new JSONArray();
        List<String> types = new ArrayList<>();
        if (path.endsWith("airports.php")) {
            for (JSONObject a : list("airports")) {
                rows.put(new JSONObject().put("name", a.getString("name")).put("iata", a.getString("iata")).put("icao", a.getString("icao"))
                        .put("lat", a.getDouble("lat")).put("lon", a.getDouble("lon")).put("alt", a.optInt("alt"))
                        .put("city", a.optString("city")).put("country", a.optString("country")).put("size", a.optInt("size")));
            }
        } else if (path.endsWith("airlines.php")) {
            for (JSONObject a : list("airlines")) {
                rows.put(new JSONObject().put("Name", a.getString("name")).put("ICAO", a.getString("icao")));
            }
        } else if (data().has("aircraft")) {
            rows = data().getJSONArray("aircraft");
        } else {
            for (JSONObject f : list("flights")) {
                if (f.has("type") && !types.contains(f.getString("type"))) {
                    types.add(f.getString("type"));
                    JSONObject model = new JSONObject().put("Name", f.optString("model", f.getString("type"))).put("Code", f.getString("type"));
                    rows.put(new JSONObject().put("description", model.getString("Name")).put("models", new JSONArray().put(model)));
                }
            }
        }
        return new JSONObject().put("version", version()).put("rows", rows).toString();
    }

    /**
     * The live feed: flights inside the bounds that match the query's options, and the flight
     * named by "selected" wherever it is.
     */
    private static String feed(Map<String, String> q) throws JSONException {
        double north = 90, south = -90, west = -180, east = 180;
        if (q.containsKey("bounds")) {
            String[] b = q.get("bounds").split(",");
            north = Double.parseDouble(b[0]);
            south = Double.parseDouble(b[1]);
            west = Double.parseDouble(b[2]);
            east = Double.parseDouble(b[3]);
        }
        int[] altitude = range(q.get("altitude"));
        int[] speed = range(q.get("speed"));
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        JSONArray rows = new JSONArray();
        for (JSONObject f : list("flights")) {
            if (!live(f)) {
                continue;
            }
            double lat = f.getDouble("lat"), lon = f.getDouble("lon");
            boolean inside = lat <= north && lat >= south
                    && (west <= east ? lon >= west && lon <= east : lon >= west || lon <= east);
            boolean match = inside
                    && (!"0".equals(q.get("gnd")) || f.optInt("ground") == 0)
                    && (!"0".equals(q.get("air")) || f.optInt("ground") == 1)
                    && (!"0".equals(q.get("vehicles")) || f.optInt("vehicle") == 0)
                    && (!"0".equals(q.get("gliders")) || !"GLID".equals(f.optString("type")))
                    // A flight's "source" (adsb, the default, mlat, flarm, faa or estimated) is
                    // the name of the option that shows or hides it.
                    && !"0".equals(q.get(f.optString("source", "adsb")))
                    && (!q.containsKey("flight_id") || f.getString("id").equals(q.get("flight_id")))
                    // With highlight=1 the filter options mark flights in the app instead of
                    // narrowing the answer.
                    && ("1".equals(q.get("highlight")) || matchesFilters(f, q, altitude, speed));
            if (match && rows.length() < limit || f.getString("id").equals(q.get("selected"))) {
                rows.put(row(f));
            }
        }
        return new JSONObject().put("full_count", rows.length()).put("version", 4).put("aircraft", rows).toString();
    }

    /**
     * The filter options: airline, from, to and airport (from or to) take comma lists of codes;
     * reg a comma list of registration beginnings; type a comma list of aircraft codes.
     */
    private static boolean matchesFilters(JSONObject f, Map<String, String> q, int[] altitude, int[] speed) {
        return (!q.containsKey("airline") || anyOf(f.optString("airline"), q.get("airline"), false))
                && (!q.containsKey("callsign") || f.optString("callsign").toUpperCase(Locale.US).startsWith(q.get("callsign").trim().toUpperCase(Locale.US)))
                && (!q.containsKey("from") || anyOf(f.optString("from"), q.get("from"), false))
                && (!q.containsKey("to") || anyOf(f.optString("to"), q.get("to"), false))
                && (!q.containsKey("airport") || anyOf(f.optString("from"), q.get("airport"), false) || anyOf(f.optString("to"), q.get("airport"), false))
                && (!q.containsKey("reg") || anyOf(f.optString("reg").replace("-", ""), q.get("reg").replace("-", ""), true))
                && (!q.containsKey("type") || anyOf(f.optString("type"), q.get("type"), false))
                && (altitude == null || (f.optInt("altitude") >= altitude[0] && f.optInt("altitude") <= altitude[1]))
                && (speed == null || (f.optInt("speed") >= speed[0] && f.optInt("speed") <= speed[1]));
    }

    /** Whether the value equals (or, with prefix, begins with) one of the list's items, ignoring case. */
    private static boolean anyOf(String value, String list, boolean prefix) {
        String v = value.toUpperCase(Locale.US);
        for (String item : list.toUpperCase(Locale.US).split(",")) {
            item = item.trim();
            if (!item.isEmpty() && (prefix ? v.startsWith(item) : v.equals(item))) {
                return true;
            }
        }
        return false;
    }

    private static int[] range(String value) {
        if (value == null || !value.contains(",")) {
            return null;
        }
        String[] parts = value.split(",");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    /** A feed row in the positional shape the app reads. */
    private static JSONArray row(JSONObject f) throws JSONException {
        return new JSONArray().put(f.getString("id")).put(f.optString("hex")).put(f.getDouble("lat")).put(f.getDouble("lon"))
                .put(f.optInt("heading")).put(f.optInt("altitude")).put(f.optInt("speed")).put(f.optString("squawk"))
                .put(f.optString("radar")).put(f.optString("type")).put(f.optString("reg")).put(now() - f.optInt("age", 5))
                .put(f.optString("from")).put(f.optString("to")).put(f.optString("number")).put(f.optInt("ground"))
                .put(f.optInt("vspeed")).put(f.optString("callsign")).put(0).put(f.optString("airline"));
    }

    private static JSONObject flight(String id) throws JSONException {
        for (JSONObject f : list("flights")) {
            if (f.getString("id").equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** A flight's details and trail (newest point first; 5 numbers a point). */
    private static String detail(String id) throws JSONException {
        JSONObject f = flight(id);
        if (f == null) {
            return "{}";
        }
        JSONObject d = new JSONObject();
        putEnd(d, "from", airport(f.optString("from")));
        putEnd(d, "to", airport(f.optString("to")));
        long now = now();
        d.put("dep_schd", f.has("dep") ? now + f.getLong("dep") : 0).put("departure", f.has("dep") && f.getLong("dep") < 0 ? now + f.getLong("dep") : 0)
                .put("arr_schd", f.has("arr") ? now + f.getLong("arr") : 0).put("arrival", f.has("arr") ? now + f.getLong("arr") : 0);
        JSONObject airline = airline(f.optString("airline"));
        d.put("aircraft", f.optString("model")).put("airline", airline == null ? "" : airline.getString("name")).put("airline_url", "")
                .put("sideview", "img/sideviews/" + f.optString("type") + ".png");
        JSONArray trail = new JSONArray();
        JSONArray points = f.optJSONArray("trail");
        if (live(f)) {
            trail.put(f.getDouble("lat")).put(f.getDouble("lon")).put(f.optInt("altitude") / 10).put(now - f.optInt("age", 5)).put(f.optInt("speed"));
        }
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONArray p = points.getJSONArray(i);
            trail.put(p.getDouble(0)).put(p.getDouble(1)).put(p.getInt(2) / 10).put(now - p.getLong(3)).put(p.getInt(4));
        }
        return d.put("trail", trail).toString();
    }

    private static void putEnd(JSONObject d, String end, JSONObject airport) throws JSONException {
        if (airport == null) {
            return;
        }
        d.put(end + "_iata", airport.getString("iata")).put(end + "_city", airport.getString("city") + ", " + airport.getString("country"))
                .put(end + "_city_short", airport.getString("city"))
                .put(end + "_pos", new JSONArray().put(airport.getDouble("lat")).put(airport.getDouble("lon")))
                .put(end + "_tz_code", airport.optString("tzAbbr")).put(end + "_tz_offset", airport.optInt("tzOffset") / 3600.0);
    }

    /** Text search over flights and airports; origin and destination make it a route search. */
    private static String search(Map<String, String> q) throws JSONException {
        String text = q.getOrDefault("query", "").trim().toUpperCase(Locale.US);
        String origin = q.get("origin"), destination = q.get("destination");
        boolean route = origin != null && destination != null;
        JSONArray airports = new JSONArray();
        JSONArray flights = new JSONArray();
        if (!route && text.length() > 0) {
            for (JSONObject a : list("airports")) {
                if (a.getString("iata").equals(text) || a.getString("icao").equals(text)
                        || a.getString("name").toUpperCase(Locale.US).contains(text) || a.getString("city").toUpperCase(Locale.US).contains(text)) {
                    airports.put(new JSONObject().put("name", a.getString("name")).put("code", code(a))
                            .put("position", new JSONObject().put("latitude", a.getDouble("lat")).put("longitude", a.getDouble("lon"))
                                    .put("region", new JSONObject().put("city", a.getString("city")))));
                }
            }
        }
        for (JSONObject f : list("flights")) {
            boolean match = route
                    ? f.optString("from").equalsIgnoreCase(origin) && f.optString("to").equalsIgnoreCase(destination)
                    : text.length() > 0 && (f.optString("number").equals(text) || f.optString("callsign").equals(text)
                    || f.optString("reg").replace("-", "").equals(text.replace("-", "")) || f.getString("id").equalsIgnoreCase(text)
                    // An airport's code also finds the flights from and to that airport.
                    || isCode(airport(f.optString("from")), text) || isCode(airport(f.optString("to")), text));
            if (match) {
                flights.put(searchFlight(f));
            }
        }
        JSONObject request = new JSONObject().put("query", q.getOrDefault("query", ""))
                .put("origin", route ? origin : JSONObject.NULL).put("destination", route ? destination : JSONObject.NULL);
        JSONObject response = new JSONObject().put("airport", new JSONObject().put("data", airports))
                .put("flight", new JSONObject().put("data", flights));
        return new JSONObject().put("result", new JSONObject().put("request", request).put("response", response)).toString();
    }

    private static boolean isCode(JSONObject airport, String text) throws JSONException {
        return airport != null && (airport.getString("iata").equals(text) || airport.getString("icao").equals(text));
    }

    private static JSONObject code(JSONObject airport) throws JSONException {
        return new JSONObject().put("iata", airport.getString("iata")).put("icao", airport.getString("icao"));
    }

    private static JSONObject searchFlight(JSONObject f) throws JSONException {
        long now = now();
        JSONObject s = boardFlight(f);
        s.put("airport", new JSONObject().put("origin", endpoint(airport(f.optString("from"))))
                .put("destination", endpoint(airport(f.optString("to")))));
        s.getJSONObject("time").put("scheduled", new JSONObject().put("departure", f.has("dep") ? now + f.getLong("dep") : 0)
                .put("arrival", f.has("arr") ? now + f.getLong("arr") : 0));
        return s;
    }

    /** A flight as a board row or a search result. */
    private static JSONObject boardFlight(JSONObject f) throws JSONException {
        long now = now();
        long dep = f.has("dep") ? now + f.getLong("dep") : 0, arr = f.has("arr") ? now + f.getLong("arr") : 0;
        boolean departed = f.has("dep") && f.getLong("dep") < 0, arrived = f.has("arr") && f.getLong("arr") < 0;
        String statusText = live(f) ? "estimated" : arrived ? "landed" : departed ? "estimated" : "scheduled";
        JSONObject airline = airline(f.optString("airline"));
        return new JSONObject()
                .put("identification", new JSONObject().put("id", live(f) ? f.getString("id") : JSONObject.NULL)
                        .put("callsign", f.optString("callsign")).put("number", new JSONObject().put("default", f.optString("number"))))
                .put("status", new JSONObject().put("live", live(f)).put("ambiguous", false)
                        .put("generic", new JSONObject().put("status", new JSONObject().put("text", statusText)
                                .put("type", arrived || live(f) ? "arrival" : "departure").put("color", arrived ? "gray" : "green").put("diverted", JSONObject.NULL))
                                .put("eventTime", new JSONObject().put("utc", arrived ? arr : departed ? arr : dep).put("local", arrived ? arr : departed ? arr : dep))))
                .put("aircraft", new JSONObject().put("registration", f.optString("reg"))
                        .put("model", new JSONObject().put("text", f.optString("model")).put("code", f.optString("type"))))
                .put("airline", new JSONObject().put("name", airline == null ? "" : airline.getString("name"))
                        .put("code", new JSONObject().put("iata", airline == null ? "" : airline.optString("iata")).put("icao", f.optString("airline"))))
                .put("time", new JSONObject().put("scheduled", new JSONObject().put("departure", dep).put("arrival", arr))
                        .put("real", new JSONObject().put("departure", departed ? dep : 0).put("arrival", arrived ? arr : 0))
                        .put("estimated", new JSONObject().put("departure", departed ? 0 : dep).put("arrival", arrived ? 0 : arr))
                        .put("other", new JSONObject().put("eta", arr)));
    }

    private static Object endpoint(JSONObject a) throws JSONException {
        if (a == null) {
            return JSONObject.NULL;
        }
        return new JSONObject().put("name", a.getString("name")).put("code", code(a)).put("visible", true)
                .put("position", new JSONObject().put("latitude", a.getDouble("lat")).put("longitude", a.getDouble("lon"))
                        .put("country", new JSONObject().put("code", a.optString("countryCode")).put("name", a.getString("country")))
                        .put("region", new JSONObject().put("city", a.getString("city"))))
                .put("timezone", new JSONObject().put("name", a.optString("tz")).put("offset", a.optInt("tzOffset"))
                        .put("abbr", a.optString("tzAbbr")).put("isDst", false))
                .put("info", new JSONObject().put("terminal", a.optString("terminal", JSONObject.NULL.toString())).put("gate", JSONObject.NULL).put("baggage", JSONObject.NULL));
    }

    private static List<String> all(String rawQuery, String key) {
        List<String> values = new ArrayList<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(key)) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** An airport: its details, weather, diary and arrivals or departures board, by plugin. */
    private static String airportBoard(Map<String, String> q, String rawQuery) throws JSONException {
        JSONObject a = airport(q.getOrDefault("code", ""));
        JSONObject plugins = new JSONObject();
        List<String> asked = all(rawQuery, "plugin[]");
        if (a != null) {
            if (asked.contains("details")) {
                JSONObject details = (JSONObject) endpoint(a);
                details.remove("info");
                plugins.put("details", details.put("stats", new JSONObject().put("arrivals", stats(a.getString("iata"), "to"))
                        .put("departures", stats(a.getString("iata"), "from"))));
            }
            if (asked.contains("weather") && a.has("weather")) {
                plugins.put("weather", a.getJSONObject("weather"));
            }
            if (asked.contains("flightdiary") && a.has("flightdiary")) {
                plugins.put("flightdiary", a.getJSONObject("flightdiary"));
            }
            if (asked.contains("schedule")) {
                String mode = q.getOrDefault("plugin-setting[schedule][mode]", "arrivals");
                plugins.put("schedule", new JSONObject().put(mode, board(a.getString("iata"), mode, q)));
            }
        }
        JSONObject airport = new JSONObject().put("pluginData", plugins);
        return new JSONObject().put("result", new JSONObject().put("response", new JSONObject().put("airport", airport))).toString();
    }

    private static JSONObject stats(String iata, String end) throws JSONException {
        int onTime = 0, delayed = 0;
        for (JSONObject f : list("flights")) {
            if (f.optString(end).equals(iata)) {
                if (f.optInt("delay") > 15 * 60) {
                    delayed++;
                } else {
                    onTime++;
                }
            }
        }
        int total = Math.max(1, onTime + delayed);
        JSONObject percentage = new JSONObject().put("delayed", delayed / (double) total).put("canceled", 0.0).put("trend", "static");
        JSONObject quantity = new JSONObject().put("delayed", delayed).put("canceled", 0).put("onTime", onTime);
        JSONObject recent = new JSONObject().put("percentage", percentage).put("quantity", quantity)
                .put("delayIndex", 5.0 * delayed / total).put("delayAvg", delayed == 0 ? 0 : 20);
        return new JSONObject().put("recent", recent).put("today", new JSONObject().put("percentage", percentage).put("quantity", quantity))
                .put("yesterday", new JSONObject().put("percentage", percentage).put("quantity", quantity));
    }

    /**
     * A board page: the flights to (arrivals) or from (departures) the airport, by scheduled time.
     * Page 1 starts an hour before the timestamp, later pages follow; page -1 is the page of
     * flights just before the timestamp (the app sends its oldest row's time), newest first; -2
     * the one before.
     */
    private static JSONObject board(String iata, String mode, Map<String, String> q) throws JSONException {
        final String end = mode.equals("departures") ? "from" : "to";
        final String time = end.equals("from") ? "dep" : "arr";
        List<JSONObject> flights = new ArrayList<>();
        for (JSONObject f : list("flights")) {
            if (f.optString(end).equals(iata) && f.has(time)) {
                flights.add(f);
            }
        }
        Collections.sort(flights, (x, y) -> Long.compare(x.optLong(time), y.optLong(time)));
        long now = now();
        long timestamp = q.containsKey("plugin-setting[schedule][timestamp]") ? Long.parseLong(q.get("plugin-setting[schedule][timestamp]")) : now;
        if (timestamp <= 0) {
            timestamp = now;
        }
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 25;
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        List<JSONObject> before = new ArrayList<>(), after = new ArrayList<>();
        for (JSONObject f : flights) {
            (now + f.getLong(time) < (page < 0 ? timestamp : timestamp - 3600) ? before : after).add(f);
        }
        List<JSONObject> shown;
        if (page < 0) {
            int to = Math.max(0, before.size() - (-page - 1) * limit);
            shown = new ArrayList<>(before.subList(Math.max(0, to - limit), to));
            // Earlier pages come newest first, walking back from the timestamp.
            Collections.reverse(shown);
        } else {
            int from = Math.min(after.size(), (Math.max(page, 1) - 1) * limit);
            shown = after.subList(from, Math.min(after.size(), from + limit));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject f : shown) {
            JSONObject row = boardFlight(f);
            row.put("airport", new JSONObject().put("origin", endpoint(airport(f.optString("from"))))
                    .put("destination", endpoint(airport(f.optString("to")))));
            rows.put(new JSONObject().put("flight", row));
        }
        int total = Math.max(1, (after.size() + limit - 1) / limit);
        return new JSONObject().put("page", new JSONObject().put("current", page).put("total", total)).put("data", rows);
    }

    /** Alert sync: "add" stores the posted alerts for the registration id, "remove" forgets them. */
    private static String alertSync(Map<String, String> q, Map<String, String> form) {
        String id = form.getOrDefault("registration_id", "");
        if (id.isEmpty()) {
            return "0";
        }
        if ("remove".equals(q.get("action"))) {
            alerts.remove(id);
        } else {
            alerts.put(id, form.getOrDefault("alerts", "[]"));
        }
        return "1";
    }
}
