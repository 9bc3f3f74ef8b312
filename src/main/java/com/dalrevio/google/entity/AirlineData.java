/*
 * Carries an airline's name and ICAO code, filled by Gson from the JSON keys "Name" and "ICAO". It
 * is passed between Android components as a Parcelable and sorted by name, ignoring case.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AirlineData implements Parcelable, Comparable<AirlineData> {
    @SerializedName("Name")
    public String name;
    @SerializedName("ICAO")
    public String icao;

    public AirlineData() {
        // Empty constructor
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then icao; the two sides must
     * change together.
     */
    private AirlineData(Parcel in) {
        name = in.readString();
        icao = in.readString();
    }

    public static final Parcelable.Creator<AirlineData> CREATOR = new Parcelable.Creator<AirlineData>() {
        public final AirlineData createFromParcel(Parcel in) {
            return new AirlineData(in);
        }

        public final AirlineData[] newArray(int size) {
            return new AirlineData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icao);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both names must be non-null, or compareToIgnoreCase throws NullPointerException.
     */
    @Override
    public int compareTo(AirlineData another) {
        return name.compareToIgnoreCase(another.name);
    }
}
