/*
 * Animates the host activity's map padding from 0 up to a target width when run, doing nothing if
 * the map is null. The target is 163 dp when the "cabExtended" preference is set and 144 dp
 * otherwise. It is converted to pixels with the host fragment's screenDensity and applied over 150
 * ms on an accelerate-decelerate curve. The host must still be attached, because getActivity() is
 * cast to BaseActivity with no null check.
 */
package com.dalrevio.google.fragments;

import android.animation.ValueAnimator;
import android.preference.PreferenceManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dalrevio.google.main.BaseActivity;

import unnamed.DisplayUtils;
import unnamed.MapControl;

public final class CabPaddingRunnable implements Runnable {
    final MainContentFragment host;

    public CabPaddingRunnable(final MainContentFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        final MainContentFragment host = this.host;

        MapControl gMap = ((BaseActivity) host.getActivity()).map;

        if (gMap != null) {
            boolean cabExtended = PreferenceManager.getDefaultSharedPreferences(host.getActivity().getApplicationContext())
                    .getBoolean("cabExtended", false);

            final int targetWidthDP;
            if (cabExtended) {
                targetWidthDP = 163;
            } else {
                targetWidthDP = 144;
            }

            final MapControl map = gMap;
            ValueAnimator widthAnimation = ValueAnimator.ofFloat(0, 1);
            widthAnimation.setDuration(150);
            widthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animFrac = valueAnimator.getAnimatedFraction();

                    // The scaled dp value is truncated before conversion, so it rises in whole dp
                    // steps. For example, a fraction of 0.5 with a 163 dp target gives 81.5, which
                    // becomes 81 dp.
                    float targetVal = ((float) targetWidthDP) * animFrac;
                    int padding = DisplayUtils.dpToPx((int) targetVal, host.screenDensity);
                    map.setPadding(0, padding);
                }
            });
            widthAnimation.start();
        }
    }
}
