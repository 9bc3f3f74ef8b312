/*
 * Mutable pair of float coordinates; the no-argument constructor starts at the origin.
 */
package unnamed;

public final class Vector2f {

    public float x;
    public float y;

    public Vector2f() {
        this.x = 0;
        this.y = 0;
    }

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
