/*
 * Holds one flight's position, identifiers, route and aircraft for passing between Android
 * components as a Parcelable. It can be built from a FlightData by copying the fields the two
 * share. The Parcel constructor and writeToParcel must list the fields in the same order, with
 * geoPos first and logo last.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AirlineFlightData implements Parcelable {
    public FlightLatLng geoPos;
    public String uniqueID;
    public String callSign;
    public String flightNumber;
    public String aircraft;
    public String from;
    public String to;
    public String fromCity;
    public String toCity;
    public String registration;
    /**
     * Stays 0 unless it is assigned afterwards or restored from a Parcel; the FlightData
     * constructor does not set it.
     */
    public int localDistance = 0;
    public String logo;

    public AirlineFlightData() {
        // Empty constructor
    }
    
    private AirlineFlightData(Parcel in) {
        // Needs FlightLatLng's class loader so the nested Parcelable can be rebuilt; this read
        // must stay first to match writeParcelable in writeToParcel.
        geoPos = in.readParcelable(FlightLatLng.class.getClassLoader());
        uniqueID = in.readString();
        callSign = in.readString();
        flightNumber = in.readString();
        aircraft = in.readString();
        from = in.readString();
        to = in.readString();
        fromCity = in.readString();
        toCity = in.readString();
        registration = in.readString();
        localDistance = in.readInt();
        logo = in.readString();
    }

    public static final Parcelable.Creator<AirlineFlightData> CREATOR = new Parcelable.Creator<AirlineFlightData>() {
        public final AirlineFlightData createFromParcel(Parcel in) {
            return new AirlineFlightData(in);
        }

        public final AirlineFlightData[] newArray(int size) {
            return new AirlineFlightData[size];
        }
    };

    /**
     * Copies references, so geoPos is the same FlightLatLng object as in flightData; fromCity and
     * toCity stay null and localDistance stays 0.
     */
    public AirlineFlightData(FlightData flightData) {
        aircraft = flightData.aircraft;
        callSign = flightData.callSign;
        from = flightData.from;
        to = flightData.to;
        flightNumber = flightData.flightNumber;
        registration = flightData.registration;
        geoPos = flightData.geoPos;
        uniqueID = flightData.uniqueID;
        logo = flightData.logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0 pass no write options to the nested geoPos; a null geoPos is written as null and
        // read back as null.
        dest.writeParcelable(geoPos, 0);
        dest.writeString(uniqueID);
        dest.writeString(callSign);
        dest.writeString(flightNumber);
        dest.writeString(aircraft);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(fromCity);
        dest.writeString(toCity);
        dest.writeString(registration);
        dest.writeInt(localDistance);
        dest.writeString(logo);
    }
}
