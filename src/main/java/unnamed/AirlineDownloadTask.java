/*
 * When run, requests the airline list from the given URL and, on an HTTP 200 reply, overwrites
 * airlines.json in the app cache directory with the body, then records the version under
 * "airlineVersion". Other status codes and request failures leave both the file and the stored
 * version as they were.
 */
package unnamed;

import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class AirlineDownloadTask implements Runnable {
    final String url;
    final FeedManager feedManager;
    final int version;
    final SharedPreferences prefs;

    public AirlineDownloadTask(FeedManager feedManager, String path, int version, SharedPreferences prefs){
        this.feedManager = feedManager;
        this.url = path;
        this.version = version;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        this.feedManager.httpClient.getString(this.url, 12000, new StringCallback() {
            @Override
            public void onResponse(int status, String response) {
                if (status == 200) {
                    try {
                        new StringBuilder("Saving airline version ").append(version).append(" to disk.");
                        BufferedWriter cacheWriter = new BufferedWriter((new FileWriter(new File(feedManager.context.getCacheDir(), "airlines.json"))));
                        cacheWriter.write(response);
                        cacheWriter.close();
                        // Runs last in the try block, so the version only moves forward once the
                        // file has been written and closed without an IOException.
                        prefs.edit().putInt("airlineVersion", version).apply();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(String message, Exception e) { }
        });
    }
}
