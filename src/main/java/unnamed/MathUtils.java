/*
 * Static float helpers: clamp bounds a value to [0, max], and normalizeAngle maps a radian angle
 * into [0, 2π].
 */
package unnamed;

/**
 * Static helper methods for math operations
 */
public final class MathUtils {

    public static float clamp(float value, float max) {
        if (value < 0.0f) {
            return 0.0f;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Adds one turn only once: -1 becomes about 5.28, but -7 gives -0.72, which clamps to 0. A
     * value of 7 is clamped to 2π rather than wrapped.
     */
    public static float normalizeAngle(float value) {
        if (value < 0.0f) {
            value += Math.PI * 2;
        }
        return clamp(value, (float) (Math.PI * 2));
    }
}
