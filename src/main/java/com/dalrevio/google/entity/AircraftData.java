/*
 * Carries an aircraft model's name and code, filled by Gson from the JSON keys "Name" and "Code".
 * It is passed between Android components as a Parcelable and sorted by name, ignoring case.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AircraftData implements Parcelable, Comparable<AircraftData> {
    @SerializedName("Name")
    public String name;
    @SerializedName("Code")
    public String code;

    public AircraftData() {
        // Empty constructor
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then code; swapping either
     * side would put the code into name.
     */
    private AircraftData(Parcel in) {
        name = in.readString();
        code = in.readString();
    }

    public static final Parcelable.Creator<AircraftData> CREATOR = new Parcelable.Creator<AircraftData>() {
        public final AircraftData createFromParcel(Parcel in) {
            return new AircraftData(in);
        }

        public final AircraftData[] newArray(int size) {
            return new AircraftData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both names must be non-null, or compareToIgnoreCase throws NullPointerException.
     */
    @Override
    public int compareTo(AircraftData another) {
        return name.compareToIgnoreCase(another.name);
    }
}
