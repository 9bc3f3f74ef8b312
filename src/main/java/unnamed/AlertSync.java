/*
 * Pushes the user's squawk and custom alerts to the server when they differ from the last synced
 * copy. sync reads both lists as JSON from SharedPreferences, merges them into one string and
 * compares it with alert_last_sync. If they differ, or force is set, it posts on a new thread: to
 * the remove URL when both lists are null, otherwise to the add URL. The tasks read httpClient and
 * the URL fields from this object, so sync must set them before starting a task. Results come back
 * through handler and are recorded as alert_sync_failed and alert_last_sync in preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;

import com.dalrevio.google.entity.CustomAlertData;
import com.dalrevio.google.entity.MobileSettingsData;
import com.dalrevio.google.entity.SquawkAlertData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public final class AlertSync {
    String addAlertUrl;
    RequestClient httpClient;
    /**
     * new Handler() binds to the Looper of the thread that constructs AlertSync. The background
     * results are posted back to that thread.
     */
    Handler handler = new Handler();
    String removeAlertUrl;

    public final void sync(final SharedPreferences sharedPref, RequestClient httpClient, String registrationId, boolean force) {
        this.httpClient = httpClient;
        String baseUrl = ApiUrls.getBaseUrl(sharedPref);
        MobileSettingsData settings = DataLoader.loadMobileSettings(sharedPref, new Gson());
        // Both URLs are kept in fields because SyncAddTask and SyncRemoveTask read them from this
        // object when they run, rather than receiving them as arguments.
        this.addAlertUrl = baseUrl + settings.urls.android.alerts + "?action=add";
        this.removeAlertUrl = baseUrl + settings.urls.android.alerts + "?action=remove";
        String squawkResponse = sharedPref.getString("squawk_alerts", "");
        String airlineResponse = sharedPref.getString("custom_alerts", "");
        // Either parsed value may be null. The null check further down treats both being null as
        // having no alerts to send.
        SquawkAlertData squawkAlertData = new Gson().fromJson(squawkResponse, SquawkAlertData.class);
        Type listType = new TypeToken<ArrayList<CustomAlertData>>() {
        }.getType();
        final ArrayList<CustomAlertData> customAlertList = (ArrayList) new Gson().fromJson(airlineResponse, listType);
        final String merged = FeedManager.mergeAlerts(squawkAlertData, customAlertList);
        // force skips the comparison, so a resend happens even when the merged string equals the
        // last synced one. Before any successful sync, the stored value defaults to "[]".
        if (!merged.contentEquals(sharedPref.getString("alert_last_sync", "[]")) || force) {
            HashMap<String, String> postData = new HashMap<>();
            // With neither list present, the server is asked to remove this registration's alerts
            // instead of being sent an add.
            if (squawkAlertData == null && customAlertList == null) {
                postData.put("registration_id", registrationId);
                new Thread(new SyncRemoveTask(this, postData, new ResponseCallback() {
                    public void onResponse(int statusCode, String content) {
                        new StringBuilder("Custom alerts removed, response: ").append(statusCode).append(" body: ").append(content);
                        if (statusCode == 200) {
                            // alert_last_sync is written only after a 200. A failed request leaves
                            // the old value, so the next sync sees a difference and tries again.
                            sharedPref.edit().putString("alert_last_sync", merged).putBoolean("alert_sync_failed", false).commit();
                        } else {
                            sharedPref.edit().putBoolean("alert_sync_failed", true).commit();
                        }
                    }

                    // Called by the failure runnable when the request itself fails, so a network
                    // error is recorded the same way as a bad status.
                    public void onComplete() {
                        sharedPref.edit().putBoolean("alert_sync_failed", true).commit();
                    }
                })).start();
                return;
            }
            postData.put("registration_id", registrationId);
            postData.put("alerts", merged);
            new Thread(new SyncAddTask(this, postData, new ResponseCallback() {
                public void onResponse(int statusCode, String content) {
                    new StringBuilder("Custom alerts added, response: ").append(statusCode).append(" body: ").append(content);
                    // The add counts as successful only for status 200 with a body of exactly "1".
                    // Any other combination sets alert_sync_failed and keeps the previous
                    // alert_last_sync.
                    if (statusCode == 200 && content.contentEquals("1")) {
                        sharedPref.edit().putString("alert_last_sync", merged).putBoolean("alert_sync_failed", false).commit();
                        return;
                    }
                    sharedPref.edit().putBoolean("alert_sync_failed", true).commit();
                }

                public void onComplete() {
                    sharedPref.edit().putBoolean("alert_sync_failed", true).commit();
                }
            })).start();
        }
    }
}
