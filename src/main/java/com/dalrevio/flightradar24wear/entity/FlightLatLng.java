/*
 * Stores a latitude and longitude pair in degrees and moves it through Android Parcels, with
 * conversions to and from integer microdegrees (degrees times one million).
 */
package com.dalrevio.flightradar24wear.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generic LatLng implementation
 */
public class FlightLatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public FlightLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The boolean value is never read; it only selects this overload, which treats both arguments
     * as microdegrees, so 45500000 becomes 45.5.
     */
    public FlightLatLng(double latitude, double longitude, boolean is_e6) {
        this.latitude = latitude / 1E6;
        this.longitude = longitude / 1E6;
    }

    public int getLongitudeE6() {
        // The cast truncates toward zero, so 12.34567891 degrees becomes 12345678 microdegrees.
        return (int) (this.longitude * 1E6);
    }

    public int getLatitudeE6() {
        return (int) (this.latitude * 1E6);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Parcelable.Creator<FlightLatLng> CREATOR
            = new Parcelable.Creator<FlightLatLng>() {
        public FlightLatLng createFromParcel(Parcel in) {
            return new FlightLatLng(in);
        }

        public FlightLatLng[] newArray(int size) {
            return new FlightLatLng[size];
        }
    };

    /**
     * Reads the two doubles in the order writeToParcel writes them; swapping either side would
     * exchange latitude and longitude.
     */
    private FlightLatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }
}
