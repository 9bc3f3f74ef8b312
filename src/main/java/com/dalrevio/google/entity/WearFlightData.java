/*
 * Carries one flight's state as a plain data object that parseData builds from a positional JSON
 * array. Fields that parseData does not fill stay at Java defaults (null, 0 or 0f) until other
 * code sets them: aircraftGroup, the three parsed display strings, localDistance and
 * locationBearing.
 */
package com.dalrevio.google.entity;

import com.google.gson.JsonArray;

public class WearFlightData {
    public String uniqueID;

    private double latitude;

    private double longitude;

    public short heading;

    public int altitude;

    public int speed;

    public String aircraft;

    public String registration;

    public String aircraftGroup;

    public String from;

    public String to;

    public String altitudeParsed;

    public String speedParsed;

    public String distanceParsed;

    public int localDistance;

    public String flightNumber;

    public float locationBearing;

    public int verticalSpeed;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Reads the fixed indices 0, 2 to 6, 9, 10, 12 to 14 and 16, so the array needs at least 17
     * elements or get throws; indices 1, 7, 8, 11 and 15 are skipped. Speed and vertical speed go
     * through getAsShort before being stored in int fields.
     */
    public static WearFlightData parseData(JsonArray arr) {
        WearFlightData data = new WearFlightData();

        data.uniqueID = arr.get(0).getAsString();
        data.latitude = arr.get(2).getAsDouble();
        data.longitude = arr.get(3).getAsDouble();
        data.heading = arr.get(4).getAsShort();
        data.altitude = arr.get(5).getAsInt();
        data.speed = arr.get(6).getAsShort();
        data.aircraft = arr.get(9).getAsString();
        data.registration = arr.get(10).getAsString();
        data.from = arr.get(12).getAsString();
        data.to = arr.get(13).getAsString();
        data.flightNumber = arr.get(14).getAsString();
        data.verticalSpeed = arr.get(16).getAsShort();

        return data;
    }


}
