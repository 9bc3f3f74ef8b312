/*
 * Drives PremiumSplashActivity through its two kinds of launch. On a first run it shows its layout
 * and waits. It then starts the class named by the start_class string resource, passes the last
 * GPS fix as latitude and longitude extras, clears firstRun and finishes. Once firstRun is false
 * it sets no layout and starts PremiumMainActivity at once, with no location extras. Time moves
 * only when the main looper is idled, so each delay is stepped through by hand.
 */
package com.obdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsSplashThenForwardsToStartClassWithLocation() {
        // The fix goes into the shadow LocationManager before the activity is built, so it is
        // already the last known GPS location when the splash reads it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.47);
        fix.setLongitude(-0.45);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        PremiumSplashActivity splash = Robolectric.buildActivity(PremiumSplashActivity.class).setup().get();
        // At 500 ms nothing has been started yet, so the forward waits longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertNotNull(shadowOf(splash).getContentView());

        // A further 2 s, 2.5 s in all, is enough for the delayed forward to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.start_class), next.getComponent().getClassName());
        assertEquals(51.47, next.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-0.45, next.getDoubleExtra("longitude", 0), 1e-9);
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("firstRun", true));
    }

    @Test
    public void laterRunsForwardAtOnce() {
        // commit() writes synchronously, so the flag is stored before setup() runs onCreate and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstRun", false).commit();
        PremiumSplashActivity splash = Robolectric.buildActivity(PremiumSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PremiumMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("latitude"));
        assertNull(shadowOf(splash).getContentView());
        assertTrue(splash.isFinishing());
    }
}
