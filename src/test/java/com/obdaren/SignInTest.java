/*
 * Drives the sign-in screen under Robolectric against StandInServer, with one account registered
 * before each test, and checks what sign-in leaves behind: the stored email and token and the next
 * screen on success, the server's message toast and no token on a wrong password, and the toast
 * answering a recovery request. login() fills both fields, clicks, then blocks through
 * SignedInMain.waitFor until the button reports enabled, and the assertions after it take the
 * answer as handled by then.
 */
package com.obdaren;

import static com.obdaren.SignedInMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithStandIn {
    private PremiumActivity activity;

    @Before
    public void open() {
        // Reset comes before addAccount, so the one account below is the only one any test can
        // sign in with.
        StandInServer.reset();
        StandInServer.addAccount("pilot@example.org", "secret1");
        // setup() runs the whole start of the lifecycle, so the views exist for findViewById.
        activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
    }

    private void login(String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The wait ends the first time the button reports enabled; if it never does, waitFor fails
        // the test with "timed out".
        waitFor(() -> activity.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void addedAccountSignsInAndGoesOnThroughTheSplash() throws Exception {
        login("pilot@example.org", "secret1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("pilot@example.org", prefs.getString("loginEmail", ""));
        // Only the length is checked, because the token's value is issued by the server: a
        // 32-character token passes.
        assertEquals(32, prefs.getString("loginToken", "").length());
        // getNextStartedActivity hands over the first intent the screen started, so the splash
        // must be the first screen it opened.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNoToken() throws Exception {
        login("pilot@example.org", "wrong-one");
        // Compared with the string resource, so the test follows whatever text the app's resources
        // hold.
        assertEquals(activity.getString(R.string.premium_response_code_23), ShadowToast.getTextOfLatestToast());
        // contains() rather than getString(), so even an empty stored token would fail the test.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("loginToken"));
    }

    @Test
    public void passwordRecoveryShowsTheServersAnswer() throws Exception {
        // Called directly with a null view instead of clicking a button.
        activity.doForgot(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.etxtEmailRecovery)).setText("pilot@example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String expected = activity.getString(R.string.premium_response_code_40);
        // The positive button only sends the request, and the answer arrives later, so the test
        // waits for its toast before asserting.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
