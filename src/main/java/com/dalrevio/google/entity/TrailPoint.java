/*
 * Holds one map trail point, a FlightLatLng position plus an int color, and makes it Parcelable.
 * writeToParcel writes the position and then the color, and the private Parcel constructor must
 * read them back in that same order or the fields come back wrong.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrailPoint implements Parcelable {

    public FlightLatLng geoPoint;

    public int color;

    public TrailPoint(FlightLatLng geoPoint, int color) {
        this.geoPoint = geoPoint;
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.geoPoint, flags);
        dest.writeInt(this.color);
    }

    private TrailPoint(Parcel in) {
        // FlightLatLng's class loader is passed so the nested Parcelable can be rebuilt from the
        // parcel.
        this.geoPoint = in.readParcelable(FlightLatLng.class.getClassLoader());
        this.color = in.readInt();
    }

    public static final Parcelable.Creator<TrailPoint> CREATOR = new Parcelable.Creator<TrailPoint>() {
        @Override
        public TrailPoint createFromParcel(Parcel source) {
            return new TrailPoint(source);
        }

        @Override
        public TrailPoint[] newArray(int size) {
            return new TrailPoint[size];
        }
    };
}
