/*
 * Sends screen views, events and sampled timing hits through a Google Analytics Tracker. The
 * tracker exists only after startTracking has run. The constructor calls it when the
 * "mobileSettings" preference is non-empty, passing the premium value from the stored settings.
 * Until then every send method does nothing, because each one checks for a null tracker. Feed list
 * timings and detail timings are thinned by separate sample rates that are set as percentages.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.Random;

/**
 * Google Analytics implementation
 */
public final class GoogleAnalyticsTracker implements AnalyticsTracker {

    private GoogleAnalytics analytics;
    private Tracker tracker;

    // Fraction of timing hits that are sent
    private double sampleRate = 0.1;
    /**
     * Detail timings are all sent by default, because nextDouble returns values below 1.0 and so
     * always passes the <= 1.0 test.
     */
    private double detailSampleRate = 1.0;

    private Random random = new Random();

    public GoogleAnalyticsTracker(Context context) {
        this.analytics = GoogleAnalytics.getInstance(context);

        // start tracking if mobile settings are stored
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mobileSettingString = prefs.getString("mobileSettings", "");

        // The empty-string default means a missing preference counts as no settings, and tracking
        // is not started here.
        boolean isMobileSettings = mobileSettingString.length() != 0;

        if (isMobileSettings) {
            startTracking(DataLoader.loadMobileSettings(prefs, new Gson()).analytics.android.premium);
        }

        analytics.setDryRun(false);
        // error log level
        analytics.getLogger().setLogLevel(3);
    }

    @Override
    public void startTracking(String premiumCode) {
        // Calling this again replaces the previous tracker. The session timeout is given in
        // seconds.
        this.tracker = analytics.newTracker(premiumCode);
        this.tracker.setSessionTimeout(20L);
    }

    @Override
    public void sendScreenView(String screen) {
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    @Override
    public void logEvent(String event) {
        // Named events map to category "event", with the name as the action and no label.
        sendEvent("event", event, null);
    }

    @Override
    public void setSampleRates(int numDataSamples, int numDetailSamples) {
        // Converts percentages to fractions with floating division: 25 becomes 0.25 and 100
        // becomes 1.0. Zero switches the matching timing hits off through the != 0 checks below.
        this.sampleRate = numDataSamples / 100.0;
        this.detailSampleRate = numDetailSamples / 100.0;
    }

    @Override
    public void sendFeedListTiming(long time, String iqs) {
        // The zero check is needed because nextDouble can return exactly 0.0, which would pass <=
        // 0. With a rate of 0.1, about one call in ten sends a hit.
        if (sampleRate != 0 && tracker != null) {
            if (random.nextDouble() <= sampleRate) {
                tracker.send(new HitBuilders.TimingBuilder().setCategory("feedPlaneList").setValue(time).setVariable(iqs).build());
            }
        }
    }

    @Override
    public void sendFeedListErrorTiming(long time, String iqs) {
        if (sampleRate != 0 && tracker != null) {
            if (random.nextDouble() <= sampleRate) {
                tracker.send(new HitBuilders.TimingBuilder().setCategory("feedPlaneList-error").setValue(time).setVariable(iqs).build());
            }
        }
    }

    @Override
    public void sendDetailTiming(long time, String iqs) {
        // Detail timings use detailSampleRate, independently of the list rate.
        if (detailSampleRate != 0 && tracker != null) {
            if (random.nextDouble() <= detailSampleRate) {
                tracker.send(new HitBuilders.TimingBuilder().setCategory("feedPlaneDetail").setValue(time).setVariable(iqs).build());
            }
        }
    }

    @Override
    public void sendDetailErrorTiming(long time, String iqs) {
        if (detailSampleRate != 0 && tracker != null) {
            if (random.nextDouble() <= detailSampleRate) {
                tracker.send(new HitBuilders.TimingBuilder().setCategory("feedPlaneDetail-error").setValue(time).setVariable(iqs).build());
            }
        }
    }
}
