package com.dalrevio.google.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevio.google.WalkthroughActivity;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandInServer;

/** The drawer's Help item as a signed-in user opens it: About, its help page, licences and walkthrough. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutFragmentTest extends WithStandIn {
    /** Taps the arrow until the last slide; the pager scrolls frame by frame. */
    private static void toLastSlide(WalkthroughActivity walkthrough) {
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.walkthroughPager);
        // Each arrow click starts a smooth scroll, which twenty rounds of computeScroll and idle
        // move on frame by frame. The loop ends when the arrow is hidden, which the test takes as
        // the last slide.
        while (walkthrough.findViewById(R.id.imgbtnRight).getVisibility() == View.VISIBLE) {
            walkthrough.findViewById(R.id.imgbtnRight).performClick();
            for (int i = 0; i < 20; i++) {
                pager.computeScroll();
                SignedInMain.idle();
            }
        }
    }

    /** The slide the pager shows now. */
    private static View shownSlide(WalkthroughActivity walkthrough) {
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.walkthroughPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A slide counts as shown when its left edge equals the pager's scroll offset. The
            // result is null if none lines up, as in the middle of a scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static WalkthroughActivity openWalkthrough(PremiumMainActivity main, ListView list) {
        // Position 0 is the walkthrough entry. The started Intent is only recorded, so the
        // activity is built from it.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, next).setup().get();
        SignedInMain.idle();
        return walkthrough;
    }

    private static ListView openAbout(PremiumMainActivity main) throws Exception {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
        // Drawer position 4 is the Help item.
        drawer.drawerList.performItemClick(null, 4, 4);
        SignedInMain.idle();
        AboutFragment about = (AboutFragment) main.getSupportFragmentManager().findFragmentByTag("top_Help");
        return (ListView) about.getView().findViewById(R.id.aboutList);
    }

    @Test
    public void helpShowsVersionHelpPageLicencesAndWalksTheWalkthroughToItsEnd() throws Exception {
        PremiumMainActivity main = SignedInMain.start();
        ListView list = openAbout(main);
        View root = main.getSupportFragmentManager().findFragmentByTag("top_Help").getView();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Flight Tracker v" + version, SignedInMain.text(root, R.id.aboutName));
        assertEquals(String.format(main.getString(R.string.smorgas), Calendar.getInstance().get(Calendar.YEAR)), SignedInMain.text(root, R.id.aboutCopyright));
        assertEquals(main.getString(R.string.walkthrough_title), SignedInMain.text(list.getChildAt(0), android.R.id.text1));
        assertEquals(main.getString(R.string.menu_help), SignedInMain.text(list.getChildAt(1), android.R.id.text1));
        assertEquals(main.getString(R.string.view_osl_title), SignedInMain.text(list.getChildAt(2), android.R.id.text1));

        // The help page: the mobile settings' urls.about on the base URL, in the help dialog.
        list.performItemClick(null, 1, 1);
        SignedInMain.idle();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help WebView must load /mobile/about.php over https on the API host.
        assertEquals("https://" + StandInServer.API_HOST + "/mobile/about.php", shadowOf((WebView) help.findViewById(R.id.InfoWeb)).getLastLoadedUrl());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInMain.idle();
        assertFalse(help.isShowing());

        list.performItemClick(null, 2, 2);
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.view_osl_title), SignedInMain.text(licences.getWindow().getDecorView(), R.id.alertTitle));
        // The licences message is the app name put in front of view_osl_text.
        assertEquals("Flight Tracker " + main.getString(R.string.view_osl_text), SignedInMain.text(licences.getWindow().getDecorView(), android.R.id.message));
        licences.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInMain.idle();
        assertFalse(licences.isShowing());

        WalkthroughActivity walkthrough = openWalkthrough(main, list);
        // The walkthrough opens on walkthrough_00 and must end on walkthrough_11, where txtClose
        // shows and finishes the activity.
        assertEquals(main.getString(R.string.walkthrough_00_title), SignedInMain.text(shownSlide(walkthrough), R.id.txtWalkthroughTitle));
        toLastSlide(walkthrough);
        assertEquals(main.getString(R.string.walkthrough_11_title), SignedInMain.text(shownSlide(walkthrough), R.id.txtWalkthroughTitle));
        assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.txtClose).getVisibility());
        walkthrough.findViewById(R.id.txtClose).performClick();
        assertTrue(walkthrough.isFinishing());
    }
}
