package com.obdaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * For tests of screens behind the sign-in: adds an account to the sign-in stand-in, stores the
 * token it issues for it as the sign-in screen does, and opens the main screen, which checks that
 * token on resume.
 */
public final class SignedIn {
    private SignedIn() {
    }

    public static PremiumMainActivity openMain() throws Exception {
        StandInServer.start();
        StandInServer.addAccount("pilot@example.org", "secret1");
        String answer;
        try (InputStream in = new URL("https://service.example/premium/ws.php?email=pilot@example.org&password=secret1").openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String token = JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("loginEmail", "pilot@example.org").putString("loginToken", token)
                .putBoolean("firstRun", false).commit();
        PremiumMainActivity activity = Robolectric.buildActivity(PremiumMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** Lets the app's own threads reach the stand-in server and their answers reach the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
