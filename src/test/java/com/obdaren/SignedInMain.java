package com.obdaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support: the main screen as a signed-in user reaches it (account on the sign-in stand-in, its token stored). */
public final class SignedInMain {
    private SignedInMain() {
    }

    public static PremiumMainActivity start() throws Exception {
        return start(null);
    }

    /** As start(), with the intent the main screen is opened with (null: the launcher's). */
    public static PremiumMainActivity start(android.content.Intent intent) throws Exception {
        // Robolectric keeps these singletons across tests: an earlier test's main screen would still
        // get this one's local broadcasts, and share its push token.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(GoogleCloudMessaging.class, "instance", null);
        StandInServer.reset();
        StandInServer.addAccount("pilot@example.org", "secret1");
        String token;
        try (InputStream in = new URL("https://service.example/premium/ws.php?email=pilot@example.org&password=secret1").openStream()) {
            token = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("token");
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("loginEmail", "pilot@example.org").putString("loginToken", token)
                .putBoolean("firstRun", false).commit();
        return Robolectric.buildActivity(PremiumMainActivity.class, intent).setup().get();
    }

    /** Lets the app's own threads reach the stand-in server and their answers reach the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
