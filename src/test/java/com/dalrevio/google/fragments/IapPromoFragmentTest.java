/*
 * Drives the main activity through two upgrade paths and checks where each tap leads. In the
 * on-map settings, the realistic-icons item opens a promo child fragment: dismissing it must start
 * nothing, and accepting it must start InAppActivity. On the airport boards, the arrivals and
 * delay fragments' buttons must start either InAppActivity or a store view intent. Each tap that
 * changes fragments is followed by SignedInMain.idle() so transactions and posted work run before
 * the next lookup. getNextStartedActivity consumes the intent it returns, so each check sees only
 * the intent from the tap just before it.
 */
package com.dalrevio.google.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalrevio.google.InAppActivity;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upgrade prompts of the main screen: the on-map settings' realistic icons and the airport
 * board's promotion and upgrade links. This variant keeps them hidden; the test taps them where
 * the code listens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IapPromoFragmentTest extends WithStandIn {
    /**
     * Checks only the action and the data URI's scheme and host, so any market details link
     * passes. A null data URI would end in a NullPointerException rather than an assertion
     * failure.
     */
    private static void assertStore(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("market", uri.getScheme());
        assertEquals("details", uri.getHost());
    }

    @Test
    public void upgradePromptsLeadToThePurchaseScreenOrTheStore() throws Exception {
        PremiumMainActivity main = SignedInMain.start();
        main.findViewById(R.id.settingsButton).performClick();
        SignedInMain.idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("Settings On Map");
        settings.getView().findViewById(R.id.txtRealisticIcons).performClick();
        SignedInMain.idle();
        // The dismiss path comes first: dismissing the promo must remove it from the child manager
        // and start no activity, which the next two lines check.
        settings.getChildFragmentManager().findFragmentByTag("").getView().findViewById(R.id.txtDismiss).performClick();
        SignedInMain.idle();
        assertNull(settings.getChildFragmentManager().findFragmentByTag(""));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second tap on the same item must open the promo again; this time its three texts are
        // checked and it is accepted.
        settings.getView().findViewById(R.id.txtRealisticIcons).performClick();
        SignedInMain.idle();
        IapPromoFragment promo = (IapPromoFragment) settings.getChildFragmentManager().findFragmentByTag("");
        assertEquals(main.getString(R.string.inapp_ac_models_title), SignedInMain.text(promo.getView(), R.id.txtPromoTitle));
        assertEquals(main.getString(R.string.inapp_available_after_upgrade), SignedInMain.text(promo.getView(), R.id.txtPromoSubtitle));
        assertEquals(main.getString(R.string.inapp_promo_ac_models), SignedInMain.text(promo.getView(), R.id.txtPromoText));
        promo.getView().findViewById(R.id.txtOk).performClick();
        SignedInMain.idle();
        assertEquals(InAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(settings.getChildFragmentManager().findFragmentByTag(""));

        main.selectAirport("LHR", 2);
        SignedInMain.idle();
        AirportTabHostFragment tabs = (AirportTabHostFragment) main.getSupportFragmentManager().findFragmentByTag("boards");
        // There is no idle between this click and the check on the next line, so the arrivals
        // buttons must start their intents directly inside the click.
        tabs.arrivalsFragment.getView().findViewById(R.id.btnPromoAccept).performClick();
        assertEquals(InAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tabs.arrivalsFragment.getView().findViewById(R.id.btnUpgrade).performClick();
        assertStore(shadowOf(main).getNextStartedActivity());
        // The second tab is idled into place first, because delayFragment's view must exist before
        // its button can be clicked.
        tabs.getView().findViewById(R.id.airportTab2).performClick();
        SignedInMain.idle();
        tabs.delayFragment.getView().findViewById(R.id.btnUpgrade).performClick();
        assertStore(shadowOf(main).getNextStartedActivity());
    }
}
