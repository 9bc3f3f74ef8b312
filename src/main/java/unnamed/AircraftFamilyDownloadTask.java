/*
 * When run, requests the aircraft family data from the given URL and, on an HTTP 200 reply, writes
 * the body to a file in the app cache directory, then stores the given version in preferences.
 * Other status codes and request failures leave both the file and the stored version as they were.
 */
package unnamed;

import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class AircraftFamilyDownloadTask implements Runnable {
    final String url;
    final FeedManager feedManager;
    final SharedPreferences prefs;
    final int version;

    public AircraftFamilyDownloadTask(FeedManager manager, String path, SharedPreferences prefs, int version){
        this.feedManager = manager;
        this.url = path;
        this.prefs = prefs;
        this.version = version;
    }
    @Override
    public void run() {
        feedManager.httpClient.getString(url, 12000, new StringCallback() {
            @Override
            public void onResponse(int status, String response) {
                if (status == 200) {
                    try {
                        BufferedWriter cacheWriter = new BufferedWriter((new FileWriter(new File(AircraftFamilyDownloadTask.this.feedManager.context.getCacheDir(), "aircraft_families.jsonamilies.json"))));
                        cacheWriter.write(response);
                        cacheWriter.close();
                        // Stored only after the write and close succeed, so an IOException part
                        // way through never advances the recorded version.
                        prefs.edit().putInt("aircraftFamilyVersion", version).apply();
                    }
                    catch (IOException e) {
                        e.toString();
                    }
                }
            }

            @Override
            public void onFailure(String message, Exception e) { }
        });
    }
}
