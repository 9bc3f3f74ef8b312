/*
 * Holds one aircraft's position, motion, route and identity fields, plus three preformatted text
 * values, and moves them through an Android Parcel. The Parcel constructor and writeToParcel must
 * list the fields in the same order and with matching types, because a Parcel stores no field
 * names. CREATOR calls that constructor when the object is unparcelled.
 */
package com.dalrevio.flightradar24wear.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Main object for flight data storing
 */
public class WearFlightData implements Parcelable {
    public String uniqueID;
    public double latitude;
    public double longitude;
    public short heading;
    public int altitude;
    public int speed;
    public String aircraft;
    public String registration;
    public String from;
    public String to;
    public String flightNumber;
    public int verticalSpeed;
    public float locationBearing;
    public int localDistance;
    public String aircraftGroup;

    public String speedParsed;
    public String altitudeParsed;
    public String distanceParsed;

    /**
     * Leaves every field at its Java default, so strings are null and numbers are zero until the
     * caller sets them.
     */
    public WearFlightData() {

    }

    public WearFlightData(Parcel in) {
        uniqueID = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // heading is written as an int and narrowed back to short here, so any short value comes
        // back unchanged.
        heading = (short) in.readInt();
        altitude = in.readInt();
        speed = in.readInt();
        aircraft = in.readString();
        registration = in.readString();
        from = in.readString();
        to = in.readString();
        flightNumber = in.readString();
        verticalSpeed = in.readInt();
        locationBearing = in.readFloat();
        // A new field must go at the same position here and in writeToParcel; otherwise every
        // later read picks up the wrong data.
        localDistance = in.readInt();
        aircraftGroup = in.readString();
        speedParsed = in.readString();
        altitudeParsed = in.readString();
        distanceParsed = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset string fields
        // survive the round trip.
        dest.writeString(uniqueID);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(heading);
        dest.writeInt(altitude);
        dest.writeInt(speed);
        dest.writeString(aircraft);
        dest.writeString(registration);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(flightNumber);
        dest.writeInt(verticalSpeed);
        dest.writeFloat(locationBearing);
        dest.writeInt(localDistance);
        dest.writeString(aircraftGroup);
        dest.writeString(speedParsed);
        dest.writeString(altitudeParsed);
        dest.writeString(distanceParsed);
    }

    public static final Parcelable.Creator<WearFlightData> CREATOR
            = new Parcelable.Creator<WearFlightData>() {
        public WearFlightData createFromParcel(Parcel in) {
            return new WearFlightData(in);
        }

        public WearFlightData[] newArray(int size) {
            return new WearFlightData[size];
        }
    };
}
