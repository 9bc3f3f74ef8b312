/*
 * The single no-argument callback gives no hint of which control was used to close.
 */
package unnamed;

/**
 * Told when the user closes an airport's tabs (the close button or the close tab).
 */
public interface AirportCloseListener {
    void onCloseRequested();
}
