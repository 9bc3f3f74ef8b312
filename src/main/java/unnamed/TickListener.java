/*
 * Single-method callback invoked once per tick of a repeating loop.
 */
package unnamed;

/**
 * Called by RepeatingTask on every tick of its handler loop.
 */
public interface TickListener {
    void onRefresh();
}
