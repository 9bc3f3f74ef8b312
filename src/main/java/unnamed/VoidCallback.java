/*
 * A single notification hook that takes no arguments and returns nothing.
 */
package unnamed;

public interface VoidCallback {
    void onTriggered();
}
