/*
 * Immutable latitude/longitude pair that can be passed in an Android Parcel and converts to and
 * from integer micro-degree (E6) form.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FlightLatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public FlightLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Divides each argument by one million, so 51500000 becomes 51.5 degrees.
     */
    public FlightLatLng(double latE6, double longE6, boolean isE6) {
        this.latitude = latE6 / 1000000.0D;
        this.longitude = longE6 / 1000000.0D;
    }

    /**
     * Multiplies by one million and casts, which truncates toward zero: -0.1234567 gives -123456.
     */
    public int getLongitudeE6() {
        return (int) (this.longitude * 1000000.0D);
    }

    public int getLatitudeE6() {
        return (int) (this.latitude * 1000000.0D);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes latitude then longitude; the Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    private FlightLatLng(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<FlightLatLng> CREATOR = new Parcelable.Creator<FlightLatLng>() {
        @Override
        public FlightLatLng createFromParcel(Parcel in) {
            return new FlightLatLng(in);
        }

        @Override
        public FlightLatLng[] newArray(int size) {
            return new FlightLatLng[size];
        }
    };
}
