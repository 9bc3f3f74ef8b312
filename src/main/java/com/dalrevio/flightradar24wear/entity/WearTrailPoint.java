/*
 * Pairs a FlightLatLng with a color string and carries both through an Android Parcel, nesting the
 * position as its own Parcelable.
 */
package com.dalrevio.flightradar24wear.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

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
        // writeParcelable records the class name before the FlightLatLng's two doubles, or writes
        // a null marker if geoPoint is null.
        dest.writeParcelable(geoPoint, flags);
        dest.writeString(color);
    }

    public static final Parcelable.Creator<WearTrailPoint> CREATOR
            = new Parcelable.Creator<WearTrailPoint>() {
        public WearTrailPoint createFromParcel(Parcel in) {
            return new WearTrailPoint(in);
        }

        public WearTrailPoint[] newArray(int size) {
            return new WearTrailPoint[size];
        }
    };

    private WearTrailPoint(Parcel in) {
        // readParcelable looks up the stored class name through the class loader of the Maps
        // LatLng class; the color string follows, matching the write order.
        geoPoint = in.readParcelable(LatLng.class.getClassLoader());
        color = in.readString();
    }
}
