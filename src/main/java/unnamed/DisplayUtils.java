/*
 * Converts dp to pixels and applies the "showNotificationBar" preference: applyStatusBarSetting
 * hides or shows the status bar on a window, and getUsableHeight subtracts a bar height when the
 * preference says the bar is visible.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Display utilities for size conversions etc
 */
public final class DisplayUtils {

    /**
     * Utility method to convert values from dp to px
     */
    public static int dpToPx(int dp, float density) {
        // Adding 0.5 before the cast rounds half up for positive values, e.g. 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int)(dp * density + 0.5f);
    }

    public static void applyStatusBarSetting(SharedPreferences settings, Window window) {
        // The preference defaults to false, so without a stored value the window goes fullscreen.
        if (!settings.getBoolean("showNotificationBar", false)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns the available height of the screen
     */
    public static int getUsableHeight(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height;
        float density = context.getResources().getDisplayMetrics().density;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        int statusBarHeight = 0;

        if (settings.getBoolean("showNotificationBar", false) == true) {
            // The status bar is taken as a fixed 25 dp rather than measured, e.g. 50 px at density
            // 2.
            statusBarHeight = DisplayUtils.dpToPx(25, density);
        }

        // Display.getSize needs API 13; older versions use the deprecated getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            height = size.y - statusBarHeight;
        } else {
            height = display.getHeight() - statusBarHeight;
        }

        return height;
    }
}
