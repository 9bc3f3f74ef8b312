/*
 * Holds one aircraft's state for the map: fields copied from FlightData, its icons and pivot, and
 * the MapMarker that shows it. updateFrom takes the moving fields from a newer snapshot, and
 * predictPosition advances position by dead reckoning between snapshots. pushToMarker then moves
 * the marker, so marker must be assigned before it is called.
 */
package unnamed;

import android.graphics.Bitmap;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;

public final class PositionData {
    public Bitmap altIcon;
    public double latitude;
    public double longitude;
    public String registration;
    public String from;
    public Bitmap icon;
    /**
     * Neither constructor sets this, so it stays null until it is assigned.
     */
    public MapMarker marker;
    public FlightLatLng position;
    public String uniqueId;
    public short heading;
    public short speed;
    public Pivot track;
    public String aircraft;
    public String to;
    public String flightNumber;
    public String callSign;
    public int altitude;
    public boolean groundTraffic;
    public boolean filtered = false;
    public int timestamp;
    public short verticalSpeed;

    public PositionData(FlightData data, Bitmap image, Pivot pivot) {
        latitude = data.geoPos.latitude;
        longitude = data.geoPos.longitude;
        heading = data.heading;
        speed = data.speed;
        position = new FlightLatLng(latitude, longitude);
        uniqueId = data.uniqueID;
        aircraft = data.aircraft;
        registration = data.registration;
        from = data.from;
        to = data.to;
        flightNumber = data.flightNumber;
        callSign = data.callSign;
        altitude = data.altitude;
        groundTraffic = data.groundTraffic;
        track = pivot;
        icon = image;
        filtered = data.isFiltered;
        timestamp = data.timestamp;
        verticalSpeed = data.verticalSpeed;
    }

    public PositionData(FlightData data, Bitmap image, Bitmap altImage, Pivot pivot) {
        this(data, image, pivot);
        altIcon = altImage;
    }

    public final void updateFrom(PositionData data) {
        // Identity, route and icon fields keep their old values; only position, motion, altitude
        // and flags are taken from data. The position object is shared with data rather than
        // copied.
        latitude = data.position.latitude;
        longitude = data.position.longitude;
        position = data.position;
        heading = data.heading;
        speed = data.speed;
        altitude = data.altitude;
        groundTraffic = data.groundTraffic;
        filtered = data.filtered;
        timestamp = data.timestamp;
        verticalSpeed = data.verticalSpeed;
    }

    public final void pushToMarker() {
        marker.setPosition(position);
    }

    public final void predictPosition(long deltaTime) {
        // dead reckoning: speed in knots converted to m/s, moved along the heading
        double velocity = ((double) speed) * 0.514444d;
        double timeSeconds = ((double) deltaTime) / 1000.0d;
        // Example: speed 400 kn at heading 90 for 1000 ms covers about 205.8 m, all eastward. dx
        // is then about 0 and dy about 205.8 / 111320 ≈ 0.00185 degrees at latitude 0.
        double headingRad = (((double) heading) * 3.141592653589793d) / 180.0d;
        double dx = Math.cos(headingRad) * (velocity * timeSeconds);
        // The east component in metres becomes degrees of longitude using 111320 m per degree at
        // the equator, scaled by cos(latitude). The divisor shrinks toward 0 near the poles.
        double dy = (Math.sin(headingRad) * (velocity * timeSeconds)) / (111320.0d * Math.cos((3.141592653589793d * latitude) / 180.0d));
        // The north component uses 111132 m per degree of latitude. It comes from cos(heading), so
        // heading 0 moves the aircraft due north.
        latitude += dx / 111132.0d;
        longitude += dy;
        position = new FlightLatLng(latitude, longitude);
    }
}
