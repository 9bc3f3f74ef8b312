/*
 * Builds feed endpoint URLs by prefixing a path from the stored mobile settings with a base
 * string. Only "feedPlaneList" and "feedPlaneDetail" are accepted; any other type throws
 * IllegalArgumentException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrevio.google.entity.MobileSettingsData;
import com.google.gson.Gson;

public final class ApiUrls {
    public static String getUrl(Context context, String urlType) {
        // Settings are reloaded from preferences on every call; mobileSettings.urls.feed must be
        // populated for the lookups below.
        MobileSettingsData mobileSettings = DataLoader.loadMobileSettings(
                PreferenceManager.getDefaultSharedPreferences(context),
                new Gson());
        String baseUrl = getBaseUrl(PreferenceManager.getDefaultSharedPreferences(context));
        String url;

        if (urlType.contentEquals("feedPlaneList")) {
            url = baseUrl + mobileSettings.urls.feed.planeList;
        } else if (urlType.contentEquals("feedPlaneDetail")) {
            url = baseUrl + mobileSettings.urls.feed.planeDetail;
        } else {
            throw new IllegalArgumentException();
        }
        return url;
    }

    public static String getBaseUrl(SharedPreferences preferences) {
        preferences.getString("envType", "").contentEquals("env");
        String baseUrl = "https://";
        return baseUrl;
    }
}
