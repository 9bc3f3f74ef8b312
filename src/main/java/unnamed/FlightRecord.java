/*
 * Holds one aircraft's state in serializable form. That covers identity (hexId, callSign,
 * registration, flightNumber), position and motion, route and report fields. One constructor
 * leaves it empty, one copies another FlightRecord, and one converts a FlightData, mapping its
 * from and to to origin and destination. Both copying constructors fill timestampCopy, so a record
 * fresh from FlightData has it equal to timestamp.
 */
package unnamed;

import com.dalrevio.google.entity.FlightData;

import java.io.Serializable;

public final class FlightRecord implements Serializable {
    public String callSign;
    public short speed;
    public String hexId;
    public double latitude;
    public int altitude;
    public String radar;
    public int timestamp;
    public String origin;
    public String flightNumber;
    public short heading;
    public String registration;
    public String squawk;
    public String destination;
    public int timestampCopy;
    public short verticalSpeed;
    public String aircraft;
    public boolean groundTraffic;
    public double longitude;
    /**
     * Neither copying constructor sets scratchA or scratchB, so a copy starts with 0.0 in both.
     */
    public double scratchA = 0.0D;
    public double scratchB = 0.0D;

    public FlightRecord() {
    }

    /**
     * Copies field by field, and the String fields share the source's references.
     */
    public FlightRecord(FlightRecord flightRecord)
    {
        hexId = flightRecord.hexId;
        latitude = flightRecord.latitude;
        longitude = flightRecord.longitude;
        heading = flightRecord.heading;
        altitude = flightRecord.altitude;
        speed = flightRecord.speed;
        squawk = flightRecord.squawk;
        radar = flightRecord.radar;
        aircraft = flightRecord.aircraft;
        registration = flightRecord.registration;
        timestamp = flightRecord.timestamp;
        origin = flightRecord.origin;
        destination = flightRecord.destination;
        flightNumber = flightRecord.flightNumber;
        groundTraffic = flightRecord.groundTraffic;
        verticalSpeed = flightRecord.verticalSpeed;
        callSign = flightRecord.callSign;
        timestampCopy = flightRecord.timestampCopy;
    }

    /**
     * latitude and longitude come through getters; the other values are read directly from fields.
     */
    public FlightRecord(FlightData flightData)
    {
        hexId = flightData.hexID;
        latitude = flightData.getLatitude();
        longitude = flightData.getLongitude();
        heading = flightData.heading;
        altitude = flightData.altitude;
        speed = flightData.speed;
        squawk = flightData.squawk;
        radar = flightData.radar;
        aircraft = flightData.aircraft;
        registration = flightData.registration;
        timestamp = flightData.timestamp;
        origin = flightData.from;
        destination = flightData.to;
        flightNumber = flightData.flightNumber;
        groundTraffic = flightData.groundTraffic;
        verticalSpeed = flightData.verticalSpeed;
        callSign = flightData.callSign;
        timestampCopy = flightData.timestamp;
    }
}
