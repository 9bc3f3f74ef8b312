/*
 * Maps each screen that other screens open by intent to the activity class that shows it. The
 * getters keep no state and always return the same class, so pointing a screen at another activity
 * means changing one return here. The three purchase-related getters all name the same activity.
 */
package unnamed;

import com.dalrevio.google.InAppActivity;
import com.dalrevio.google.MapSelectorActivity;
import com.dalrevio.google.ShowRouteActivity;
import com.dalrevio.google.cockpitview.CockpitViewActivity;
import com.obdaren.PremiumSplashActivity;

/**
 * Which activity class opens each screen that other screens start by intent.
 */
public final class AppConfig {

    /**
     * In-app purchases (drawer "In-app").
     */
    public Class<?> getInAppActivityClass() {
        return InAppActivity.class;
    }

    /**
     * The purchase screen opened from the in-app promotion.
     */
    public Class<?> getPurchaseActivityClass() {
        // Returns the same activity as getInAppActivityClass, so the promotion and the drawer open
        // one screen.
        return InAppActivity.class;
    }

    /**
     * The in-app list opened from the walkthrough's "view in apps" link.
     */
    public Class<?> getAppsActivityClass() {
        return InAppActivity.class;
    }

    /**
     * The flight's route on a map.
     */
    public Class<?> getRouteActivityClass() {
        return ShowRouteActivity.class;
    }

    /**
     * The 3D cockpit view of a flight.
     */
    public Class<?> getThreeDViewActivityClass() {
        return CockpitViewActivity.class;
    }

    /**
     * Picks a map region; returns "topRight" and "bottomLeft".
     */
    public Class<?> getSelectRegionActivityClass() {
        return MapSelectorActivity.class;
    }

    /**
     * The app's launcher, which checks the sign-in before the main screen.
     */
    public Class<?> getStartActivityClass() {
        return PremiumSplashActivity.class;
    }
}
