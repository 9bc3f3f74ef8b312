/*
 * Static thresholds map four kinds of measurement to one of three shared ARGB colors.
 */
package unnamed;

// Picks a low, mid or high color for a value by fixed thresholds.
public final class ColorScale {
    /**
     * Public static and mutable, so a change here affects every caller.
     */
    public static int colorBase = -5987935; // 0xffa4a1a1
    public static int colorLow = -9318275; // 0xff71d07d
    public static int colorMid = -937967; // 0xfff1b011
    public static int colorHigh = -1292730; // 0xffec4646

    public static int colorForIndex(int index) {
        // Up to 15 is low, 16 to 45 mid, above 45 high; 30 gives colorMid.
        if (index <= 15) {
            return colorLow;
        }
        if (index <= 45) {
            return colorMid;
        }
        return colorHigh;
    }

    public static int colorForValue(float value) {
        // Upper bounds are exclusive here: 3.5 itself is high, 1.99 is low.
        if (value < 2.0f) {
            return colorLow;
        }
        if (value < 3.5d) {
            return colorMid;
        }
        return colorHigh;
    }

    public static int colorForRatio(float ratio) {
        // Inclusive bounds: 0.4 is still low, 0.7 is still mid.
        if (ratio <= 0.4d) {
            return colorLow;
        }
        if (ratio <= 0.7d) {
            return colorMid;
        }
        return colorHigh;
    }

    public static int colorForFraction(float fraction) {
        // Inclusive at 0.15 and 0.3; 0.2 gives colorMid.
        if (fraction <= 0.15d) {
            return colorLow;
        }
        if (fraction <= 0.3d) {
            return colorMid;
        }
        return colorHigh;
    }
}
