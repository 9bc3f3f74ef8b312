/*
 * Steps through WalkthroughActivity's ViewPager with its arrow buttons. It checks that Skip shows
 * only on the first slide and the left arrow only after it, and that Skip closes the screen. It
 * also checks that the last slide's picture contrasts with the slide's background colour.
 */
package com.dalrevio.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obdaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalkthroughActivityTest {

    private static void tap(WalkthroughActivity walkthrough, int id) {
        walkthrough.findViewById(id).performClick();
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.walkthroughPager);
        // The click starts a smooth scroll; 20 rounds of computeScroll with 100 ms of looper time
        // each, 2 s in all, let it settle before getCurrentItem is read.
        for (int i = 0; i < 20; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void backArrowReturnsToTheFirstSlideWhereSkipCloses() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.walkthroughPager);
        tap(walkthrough, R.id.imgbtnRight);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, walkthrough.findViewById(R.id.txtSkip).getVisibility());
        assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.imgbtnLeft).getVisibility());

        tap(walkthrough, R.id.imgbtnLeft);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.txtSkip).getVisibility());
        assertEquals(View.GONE, walkthrough.findViewById(R.id.imgbtnLeft).getVisibility());
        walkthrough.findViewById(R.id.txtSkip).performClick();
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void theLastSlidesPictureStandsOutOnTheSlide() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.walkthroughPager);
        // Taps right until the index reaches getCount() - 1, so the test follows however many
        // slides the adapter has.
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            tap(walkthrough, R.id.imgbtnRight);
        }
        ArrayList<View> title = new ArrayList<>();
        // The last slide's page is found by its title text rather than by a child index of the
        // pager.
        pager.findViewsWithText(title, walkthrough.getString(R.string.walkthrough_11_title), View.FIND_VIEWS_WITH_TEXT);
        ImageView picture = (ImageView) ((View) title.get(0).getParent()).findViewById(R.id.imgWalkthroughPicture);
        // The top-left pixel stands for the picture's colour.
        int art = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0);
        // The slide colour comes from the pager's parent background, which must be a ColorDrawable
        // or the cast fails.
        int slide = ((ColorDrawable) ((View) pager.getParent()).getBackground()).getColor();
        // Far lighter or darker than the slide, as a placeholder must be to be seen.
        assertTrue(Math.abs(Color.luminance(art) - Color.luminance(slide)) > 0.2f);
    }
}
