/*
 * Holds one aircraft's live state. It is built either from a positional Gson JsonArray by
 * parseData or from an Android Parcel, and writeToParcel writes it back in the same field order
 * the Parcel constructor reads. update merges a newer snapshot into an existing instance and
 * changes only the moving and status fields, while copy overwrites every field. The position is
 * kept both as the private latitude/longitude pair and as a FlightLatLng in geoPos, and parseData,
 * update and copy each set both.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;

import unnamed.PlaneTypeMatcher;
import unnamed.AppUtils;

public class FlightData implements Parcelable {
    public String uniqueID;
    public String hexID;
    /**
     * Private and read only through the getters; they change only through parseData, update, copy
     * and the Parcel constructor.
     */
    private double latitude, longitude;
    public short heading, speed, verticalSpeed;
    public int altitude, timestamp;
    public String squawk, radar;
    public String from, to;
    public String flightNumber;
    public String callSign;
    public String logo;
    public FlightLatLng geoPos;
    public String aircraft, registration, aircraftGroup;
    public boolean groundTraffic = false;
    public boolean isFaa = false;
    public boolean isEmergency = false;
    public boolean isFiltered = false;

    public FlightData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so moving, adding or removing a
     * field on one side without the other misaligns every later read. The short fields travel as
     * ints and are cast back.
     */
    private FlightData(Parcel in) {
        uniqueID = in.readString();
        hexID = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        heading = (short) in.readInt();
        altitude = in.readInt();
        speed = (short) in.readInt();
        squawk = in.readString();
        radar = in.readString();
        aircraft = in.readString();
        registration = in.readString();
        timestamp = in.readInt();
        from = in.readString();
        to = in.readString();
        flightNumber = in.readString();
        groundTraffic = in.readByte() != 0;
        verticalSpeed = (short) in.readInt();
        callSign = in.readString();
        logo = in.readString();
        geoPos = in.readParcelable(FlightLatLng.class.getClassLoader());
        aircraftGroup = in.readString();
        isFaa = in.readByte() != 0;
        isEmergency = in.readByte() != 0;
        isFiltered = in.readByte() != 0;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Merges a newer snapshot for the same aircraft. Identity and route fields such as uniqueID,
     * callSign, from, to, aircraft and logo stay unchanged, while position, motion, squawk, radar,
     * timestamp and isFiltered come from data. geoPos is rebuilt only when latitude or longitude
     * differ, so an unchanged position keeps the same FlightLatLng instance.
     */
    public void update(FlightData data) {
        if (data.getLatitude() != latitude || data.getLongitude() != longitude) {
            latitude = data.getLatitude();
            longitude = data.getLongitude();
            geoPos = new FlightLatLng(latitude, longitude);
        }
        heading = data.heading;
        altitude = data.altitude;
        speed = data.speed;
        squawk = data.squawk;
        radar = data.radar;
        timestamp = data.timestamp;
        verticalSpeed = data.verticalSpeed;
        groundTraffic = data.groundTraffic;
        // isFaa and isEmergency are recomputed through AppUtils from the incoming radar and squawk
        // instead of being copied from data's flags.
        isFaa = AppUtils.isSpecialSquawk(data.radar);
        isEmergency = AppUtils.isEmergencySquawk(data.squawk);
        isFiltered = data.isFiltered;
    }

    /**
     * Overwrites every field from data and returns this, so it can be chained as new
     * FlightData().copy(other).
     */
    public FlightData copy(FlightData data) {
        uniqueID = data.uniqueID;
        hexID = data.hexID;
        latitude = data.getLatitude();
        longitude = data.getLongitude();
        heading = data.heading;
        altitude = data.altitude;
        speed = data.speed;
        squawk = data.squawk;
        radar = data.radar;
        aircraft = data.aircraft;
        registration = data.registration;
        timestamp = data.timestamp;
        from = data.from;
        to = data.to;
        flightNumber = data.flightNumber;
        groundTraffic = data.groundTraffic;
        verticalSpeed = data.verticalSpeed;
        callSign = data.callSign;
        logo = data.logo;
        // A new FlightLatLng is built from data.geoPos rather than sharing it, so data.geoPos must
        // be non-null here.
        geoPos = new FlightLatLng(data.geoPos.latitude, data.geoPos.longitude);
        aircraftGroup = data.aircraftGroup;
        isFaa = data.isFaa;
        isEmergency = data.isEmergency;
        isFiltered = data.isFiltered;
        return this;
    }

    /**
     * Reads a positional array. Indices 0 to 17 fill identity, position, motion, squawk, radar,
     * aircraft, route and call-sign fields, index 18 is not read, and index 19 is the logo.
     * JsonArray.get throws IndexOutOfBoundsException for a missing index, so the array needs at
     * least 18 elements.
     */
    public static FlightData parseData(JsonArray data) {
        FlightData flightData = new FlightData();

            flightData.uniqueID = data.get(0).getAsString();
            flightData.hexID = data.get(1).getAsString();
            flightData.latitude = data.get(2).getAsDouble();
            flightData.longitude = data.get(3).getAsDouble();
            flightData.heading = data.get(4).getAsShort();
            flightData.altitude = data.get(5).getAsInt();
            flightData.speed = data.get(6).getAsShort();
            flightData.squawk = data.get(7).getAsString();
            flightData.radar = data.get(8).getAsString();
            flightData.aircraft = data.get(9).getAsString();
            flightData.registration = data.get(10).getAsString();
            flightData.timestamp = data.get(11).getAsInt();
            flightData.from = data.get(12).getAsString();
            flightData.to = data.get(13).getAsString();
            flightData.flightNumber = data.get(14).getAsString();

            // Only the value 1 marks ground traffic; any other number leaves the default false.
            if (data.get(15).getAsInt() == 1) {
                flightData.groundTraffic = true;
            }

            flightData.verticalSpeed = data.get(16).getAsShort();
            flightData.callSign = data.get(17).getAsString();

            // An empty call sign, or one containing "@@", is replaced by "No Callsign".
            if (flightData.callSign.length() == 0 || flightData.callSign.contains("@@")) {
                flightData.callSign = "No Callsign";
            }

            flightData.geoPos = new FlightLatLng(flightData.latitude, flightData.longitude);
            // getInstance is called before the static lookup and its result is not kept;
            // aircraftGroup is the lookup result for the aircraft type code.
            PlaneTypeMatcher.getInstance();
            flightData.aircraftGroup = PlaneTypeMatcher.lookupTypeCode(flightData.aircraft);
            flightData.isFaa = AppUtils.isSpecialSquawk(flightData.radar);
            flightData.isEmergency = AppUtils.isEmergencySquawk(flightData.squawk);

            // The logo is read only when the array has exactly 20 elements; any other size leaves
            // logo null.
            if (data.size() == 20) {
                flightData.logo = data.get(19).getAsString();
            }

        return flightData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the Parcel layout and must match the private constructor.
     * Booleans are written as bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueID);
        out.writeString(hexID);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(heading);
        out.writeInt(altitude);
        out.writeInt(speed);
        out.writeString(squawk);
        out.writeString(radar);
        out.writeString(aircraft);
        out.writeString(registration);
        out.writeInt(timestamp);
        out.writeString(from);
        out.writeString(to);
        out.writeString(flightNumber);
        out.writeByte((byte) (groundTraffic ? 1 : 0));
        out.writeInt(verticalSpeed);
        out.writeString(callSign);
        out.writeString(logo);
        out.writeParcelable(geoPos, flags);
        out.writeString(aircraftGroup);
        out.writeByte((byte) (isFaa ? 1 : 0));
        out.writeByte((byte) (isEmergency ? 1 : 0));
        out.writeByte((byte) (isFiltered ? 1 : 0));
    }

    public static final Parcelable.Creator<FlightData> CREATOR = new Parcelable.Creator<FlightData>() {
        @Override
        public FlightData createFromParcel(Parcel in) {
            return new FlightData(in);
        }

        @Override
        public FlightData[] newArray(int size) {
            return new FlightData[size];
        }
    };
}
