/*
 * When run, requests the airport list from the given URL and, on an HTTP 200 reply, overwrites
 * airports_17.json in the app cache directory with the body, then records the version under
 * "airportVersion". Other status codes and request failures leave everything unchanged.
 */
package unnamed;

import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class AirportDownloadTask implements Runnable {
    final String url;
    final FeedManager feedManager;
    final int version;
    final SharedPreferences prefs;

    public AirportDownloadTask(FeedManager feedManager, String url, SharedPreferences prefs, int version){
        this.feedManager = feedManager;
        this.url = url;
        this.prefs = prefs;
        this.version = version;
    }

    @Override
    public void run() {
        this.feedManager.httpClient.getString(this.url, 12000, new StringCallback() {
            @Override
            public void onResponse(int status, String response) {
                if (status == 200) {
                    try {
                        BufferedWriter cacheWriter = new BufferedWriter((new FileWriter(new File(feedManager.context.getCacheDir(), "airports_17.json"))));
                        cacheWriter.write(response);
                        cacheWriter.close();
                        // Reached only if writing and closing the file threw nothing, so a failed
                        // write keeps the previous version.
                        prefs.edit().putInt("airportVersion", version).apply();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(String message, Exception e) { }
        });
    }
}
