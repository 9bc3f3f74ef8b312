/*
 * Pairs a FlightLatLng position with a color held as a String, and makes the pair Parcelable. It
 * works like TrailPoint except that the color is written with writeString and read with
 * readString. The write and read order, position first and then color, must stay matched.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WearTrailPoint implements Parcelable {
    public FlightLatLng geoPoint;
    public String color;

    public WearTrailPoint(FlightLatLng geoPoint, String color) {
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
        dest.writeString(this.color);
    }

    private WearTrailPoint(Parcel in) {
        this.geoPoint = in.readParcelable(FlightLatLng.class.getClassLoader());
        this.color = in.readString();
    }

    public static final Parcelable.Creator<WearTrailPoint> CREATOR = new Parcelable.Creator<WearTrailPoint>() {
        @Override
        public WearTrailPoint createFromParcel(Parcel source) {
            return new WearTrailPoint(source);
        }

        @Override
        public WearTrailPoint[] newArray(int size) {
            return new WearTrailPoint[size];
        }
    };
}
