package unnamed;

/**
 * Marker type that MainContentFragment tests itself against before feeding a reused large cab.
 */
public interface FlightDataListener2 {
}
