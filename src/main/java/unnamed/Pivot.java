/*
 * Mutable x/y pair that defaults to 0.5 each and prints as "x: .. y: ..".
 */
package unnamed;

public final class Pivot {
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;

    @Override
    public final String toString() {
        return "x: " + pivotX + " y: " + pivotY;
    }
}
