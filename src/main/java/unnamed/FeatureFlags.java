/*
 * Holds a single public static flag, false by default, that any code may change.
 */
package unnamed;

public final class FeatureFlags {
    public static boolean verboseLogging = false;
}
