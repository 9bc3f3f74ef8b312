/*
 * Loads reference data and builds search URLs. The URL builders read the "mobileSettings" JSON
 * from default shared preferences, parse it with Gson and append a configured path to the base URL
 * from ApiUrls, so they throw if those settings were never stored. The three list loaders share
 * one pattern: read a downloaded copy from the cache directory when it exists, else the bundled
 * raw resource, then stream the top-level JSON object and deserialize only its "rows" array. On
 * failure they return whatever list existed at that point, usually empty, and loadAircraftModels
 * flattens the families into one sorted, deduplicated model list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrevio.google.entity.AircraftData;
import com.dalrevio.google.entity.AircraftFamilyData;
import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.MobileSettingsData;
import com.obdaren.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Helper class for loading app data including aircraft, airline and airport lists and settings
 */
public final class DataLoader {

    /**
     * Appends the configured airport-search path to the base URL; fails with the RuntimeException
     * from loadMobileSettings when no settings are stored.
     */
    public static String getAirportSearchUrl(Context context) {
        String url;
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        MobileSettingsData mobileData = DataLoader.loadMobileSettings(prefs, gson);
        url = ApiUrls.getBaseUrl(PreferenceManager.getDefaultSharedPreferences(context)) +
                mobileData.urls.search.airport;
        return url;
    }

    public static MobileSettingsData loadMobileSettings(SharedPreferences prefs, Gson gson) {
        // An absent entry and an empty one both give a zero-length string, which is rejected as
        // corrupt rather than returning null; malformed JSON makes Gson throw instead.
        String result = prefs.getString("mobileSettings", "");

        if (result.length() == 0)
            throw new RuntimeException("Settings file corrupt");

        MobileSettingsData data = gson.fromJson(result, MobileSettingsData.class);

        return data;
    }

    public static String buildRouteSearchUrl(Context context, String origin, String destination) {

        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        MobileSettingsData mobileData = loadMobileSettings(prefs, gson);

        String url = mobileData.urls.search.pro;

        // The configured path is concatenated into the format pattern, so any % in it is read as a
        // format specifier; origin and destination go in as given, without URL encoding. E.g. a
        // path "/search/pro" with "LHR" and "JFK" yields the base URL plus
        // "/search/pro?query=xxx&origin=LHR&destination=JFK".
        String result = ApiUrls.getBaseUrl(PreferenceManager.getDefaultSharedPreferences(context)) +
                String.format(url + "?query=xxx&origin=%s&destination=%s", origin, destination);

        return result;
    }

    public static ArrayList<AircraftData> loadAircraftModels(Context context) {
        ArrayList<AircraftData> aircraftList = new ArrayList<AircraftData>();
        ArrayList<AircraftFamilyData> families = loadAircraftFamilies(context);
        // The TreeSet both sorts by AircraftData's natural ordering and drops models that compare
        // equal, so a model listed under two families appears once.
        TreeSet<AircraftData> out = new TreeSet<AircraftData>();
        for (AircraftFamilyData item : families) {
            // Non-family entries carry a single model; family entries contribute every model in
            // their list.
            if (!item.isFamily()) {
                AircraftData model = item.getModel();
                out.add(model);
            } else {
                for (AircraftData mod : item.models)
                    out.add(mod);
            }
        }
        for (AircraftData item : out) {
            aircraftList.add(item);
        }
        return aircraftList;
    }

    public static ArrayList<AirlineData> loadAirlines(Context context) {
        ArrayList<AirlineData> airlines = new ArrayList<AirlineData>();
        Gson gson = new Gson();
        try {
            Reader reader;
            // A cached copy in the cache directory takes precedence over the bundled resource.
            File file = new File(context.getCacheDir(), "airlines.json");

            if (file.exists()) {
                Log.d("fr24", "Loading airlines from file.");
                reader = new FileReader(file.getAbsolutePath());
            } else {
                Log.d("fr24", "Loading default airlines.");
                InputStream stream = context.getResources().openRawResource(R.raw.airlines);
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            }

            JsonReader jsonReader = new JsonReader(reader);

            // Expects a top-level object such as {"version": 3, "rows": [...]}; the version is
            // read and discarded, unknown fields are skipped, and if "rows" appears twice the
            // later array wins.
            jsonReader.beginObject();


            while (jsonReader.hasNext()) {
                if (jsonReader.peek() != JsonToken.NAME) {
                    jsonReader.skipValue();
                    continue;
                }

                String name = jsonReader.nextName();

                if (name.equals("version")) {
                    jsonReader.nextInt();
                } else if (name.equals("rows")) {
                    airlines = gson.fromJson(jsonReader, new TypeToken<ArrayList<AirlineData>>(){}.getType());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.close();

        } catch (Exception e) {
            // Any I/O or parse error is printed and the list so far is returned, which is the
            // empty initial list if the failure came before "rows" was parsed.
            e.printStackTrace();
        }

        return airlines;
    }

    public static ArrayList<String> getAirportCountries(ArrayList<AirportData> airports) {
        TreeSet<String> countriesSet = new TreeSet<String>();
        for (AirportData airport : airports) {
            // Lower-casing first makes toTitleCase produce one spelling per country, so "UNITED
            // KINGDOM" and "united kingdom" both become "United Kingdom"; the TreeSet then sorts
            // and deduplicates. A null country throws.
            String country = airport.country.toLowerCase(Locale.US);
            country = StringFormatter.toTitleCase(country);
            countriesSet.add(country);
        }
        ArrayList<String> countries = new ArrayList<String>();
        countries.addAll(countriesSet);
        return countries;
    }

    public static ArrayList<AirportData> loadAirports(Context context) {
        ArrayList<AirportData> airports = new ArrayList<AirportData>();
        Gson gson = new Gson();
        try {
            Reader reader;
            // Same cache-or-resource choice and "rows" parsing as loadAirlines, against its own
            // cache file name.
            File file = new File(context.getCacheDir(), "airports_17.json");

            if (file.exists()) {
                Log.d("fr24", "Loading airports from file.");
                reader = new FileReader(file.getAbsolutePath());
            } else {
                Log.d("fr24", "Loading airports.");
                InputStream stream = context.getResources().openRawResource(R.raw.airports);
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            }

            JsonReader jsonReader = new JsonReader(reader);

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                if (jsonReader.peek() != JsonToken.NAME) {
                    jsonReader.skipValue();
                    continue;
                }

                String name = jsonReader.nextName();

                if (name.equals("version")) {
                    jsonReader.nextInt();
                } else if (name.equals("rows")) {
                    airports = gson.fromJson(jsonReader, new TypeToken<ArrayList<AirportData>>(){}.getType());
                } else {
                    jsonReader.skipValue();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorting runs even after a failed load, on the empty list in that case, and orders by
        // AirportSizeComparator rather than by name.
        Collections.sort(airports, new AirportSizeComparator());
        return airports;
    }

    public static ArrayList<AircraftFamilyData> loadAircraftFamilies(Context context) {
        ArrayList<AircraftFamilyData> aircraftModels = new ArrayList<AircraftFamilyData>();
        try {
            try {
                Reader reader;
                File file = new File(context.getCacheDir(), "aircraft_families.jsonamilies.json");
                if (file.exists()) {
                    Log.d("fr24", "Loading aircraft family from cache.");
                    reader = new FileReader(file.getAbsolutePath());
                } else {
                    Log.d("fr24", "Loading aircraft family from file.");
                    InputStream stream = context.getResources().openRawResource(R.raw.aircraft_families);
                    reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                }

                Gson gson = new Gson();

                JsonReader jsonReader = new JsonReader(reader);

                jsonReader.beginObject();

                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() != JsonToken.NAME) {
                        jsonReader.skipValue();
                        continue;
                    }

                    String name = jsonReader.nextName();

                    if (name.equals("version")) {
                        jsonReader.nextInt();
                    } else if (name.equals("rows")) {
                        aircraftModels = gson.fromJson(jsonReader, new TypeToken<ArrayList<AircraftFamilyData>>(){}.getType());
                    } else {
                        jsonReader.skipValue();
                    }
                }

            } catch (Exception e) {
                // Any parse or I/O failure becomes a RuntimeException, which the outer catch then
                // discards together with any Error.
                throw new RuntimeException("Reading family file failed");
            }
        } catch (Throwable e) {
            // Failures are swallowed; whatever was loaded so far is returned
        }

        return aircraftModels;
    }
}
