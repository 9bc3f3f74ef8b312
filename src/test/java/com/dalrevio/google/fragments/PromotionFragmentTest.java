/*
 * Opens the augmented reality screen from the main activity and builds a CameraOverlayFree by hand
 * against it. One aircraft is put into the overlay's private items list, and the test taps where
 * that aircraft's box lies. The tap must add a PromotionFragment to the AugmentedActivity, whose
 * three texts are checked. Its positive button must then start a market view intent and remove the
 * fragment. The sensors and the location permission are put in place before openAugmentedReality,
 * ahead of the AR activity being built.
 */
package com.dalrevio.google.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrevio.google.augmented.AugmentedActivity;
import com.dalrevio.google.augmented.CameraOverlayFree;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.AircraftTarget;

/**
 * The promotion of the free camera overlay (CameraOverlayFree, which this variant's augmented
 * reality screen does not place): a tap on an aircraft's box opens it, its button the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PromotionFragmentTest extends WithStandIn {
    @Test
    @SuppressWarnings("unchecked")
    public void tappingAnAircraftOnTheFreeOverlayPromotesTheUpgradeInTheStore() throws Exception {
        PremiumMainActivity main = SignedInMain.start();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.openAugmentedReality();
        // Robolectric records the intent that openAugmentedReality starts but does not launch it,
        // so the test builds AugmentedActivity from that intent itself. setup() then runs the
        // activity through create, start and resume.
        AugmentedActivity ar = Robolectric.buildActivity(AugmentedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SignedInMain.idle();

        // An aircraft straight ahead at eye level: its box starts at the middle of the view.
        CameraOverlayFree overlay = new CameraOverlayFree(ar);
        // 720 by 1280 pixels is the 360dp by 640dp xhdpi qualifier at twice the density, so the
        // view's centre is 360,640.
        overlay.layout(0, 0, 720, 1280);
        // items is private, so reflection is used to add one target directly; the unchecked cast
        // is what the method's SuppressWarnings covers.
        Field items = CameraOverlayFree.class.getDeclaredField("items");
        items.setAccessible(true);
        ((List<AircraftTarget>) items.get(overlay)).add(new AircraftTarget("aa000001", "BAW117", 0f, 5000f, 300, 0, 0f, "", "LHR", "JFK", "B77W"));
        long now = SystemClock.uptimeMillis();
        // 362,642 is two pixels right of and below the 360,640 centre, which puts it inside a box
        // that starts at the middle. Only an ACTION_DOWN is sent, and that alone is expected to
        // open the promotion.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 362, 642, 0));
        SignedInMain.idle();

        PromotionFragment promotion = (PromotionFragment) ar.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(ar.getString(R.string.promo_ar_title), SignedInMain.text(promotion.getView(), R.id.freePromoTitle));
        assertEquals(ar.getString(R.string.promo_ar_header), SignedInMain.text(promotion.getView(), R.id.freePromoBreadHeader));
        assertEquals(ar.getString(R.string.promo_ar), SignedInMain.text(promotion.getView(), R.id.freePromoBreadText));
        promotion.getView().findViewById(R.id.freePromoPositiveSelection).performClick();
        SignedInMain.idle();
        // The intent is read from the AR activity, not the main one, because the promotion lives
        // in its fragment manager.
        Intent store = shadowOf(ar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertNull(ar.getSupportFragmentManager().findFragmentByTag(""));
    }
}
