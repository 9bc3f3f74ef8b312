/*
 * A plain mutable holder: every field is public, the constructor stores its arguments as given,
 * and each target gets its own new Vector2f, so targets do not start out sharing a screen point.
 */
package unnamed;

/**
 * One aircraft placed in the camera view: its angle from the view direction (radians, positive to
 * the right), its distance in metres and the phone's pitch, plus the texts the overlay draws. The
 * overlay fills screenPoint and centerDistance while drawing.
 */
public final class AircraftTarget {
    public String uniqueId;
    public String callsign;
    public float horizontalAngle;
    public float distance;
    /**
     * Speed and altitude are stored as passed, with no unit conversion here.
     */
    public int speed;
    public int altitude;
    public float verticalAngle;
    public String note;
    public String origin;
    public String destination;
    public String aircraftType;

    public Vector2f screenPoint;
    /**
     * Starts at 0 until the overlay sets it.
     */
    public float centerDistance;

    public AircraftTarget(String uniqueId, String callsign, float horizontalAngle, float distance, int speed, int altitude,
                          float verticalAngle, String note, String origin, String destination, String aircraftType) {
        this.uniqueId = uniqueId;
        this.callsign = callsign;
        this.horizontalAngle = horizontalAngle;
        this.distance = distance;
        this.speed = speed;
        this.altitude = altitude;
        this.verticalAngle = verticalAngle;
        this.note = note;
        this.origin = origin;
        this.destination = destination;
        this.aircraftType = aircraftType;
        this.screenPoint = new Vector2f();
        this.centerDistance = 0f;
    }
}
