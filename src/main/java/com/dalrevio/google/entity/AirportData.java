/*
 * Describes one airport: position, altitude, IATA/ICAO codes, name, city, country, a size value
 * and a local distance. It implements Parcelable so Android can pass it between components. The
 * Parcel constructor and writeToParcel must read and write the fields in the same order. The
 * string getters turn null into "", and the name is shortened for display.
 */
package com.dalrevio.google.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AirportData implements Parcelable {

    /**
     * Gson maps the JSON key "lat" to this field; "lon" and "alt" below work the same way.
     */
    @SerializedName("lat")
    public double latitude;

    @SerializedName("lon")
    public double longitude;

    @SerializedName("alt")
    public int altitude;

    public String iata;
    public String icao;

    public String name;
    /**
     * Shortens for display, so "X International Airport" becomes "X Int'l Airport"; a null name
     * gives "" here, while toString below returns the raw name.
     */
    public String getName(){
        return name != null ? name.replace("International", "Int'l") : "";
    }

    public String city;

    public String country;

    /**
     * size and localDistance default to 0 and travel through the Parcel like the other fields.
     */
    public int size = 0;

    public int localDistance = 0;

    public AirportData() {
    }

    /**
     * Reads in the exact order writeToParcel writes: lat, lon, alt, iata, icao, name, city,
     * country, localDistance, size; adding a field means changing both methods the same way.
     */
    public AirportData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readInt();
        iata = in.readString();
        icao = in.readString();
        name = in.readString();
        city = in.readString();
        country = in.readString();
        localDistance = in.readInt();
        size = in.readInt();
    }

    /**
     * Builds a new FlightLatLng on each call, so changing the returned object does not move the
     * airport; use setPos for that.
     */
    public FlightLatLng getPos() { return new FlightLatLng(latitude, longitude);}
    public void setPos(FlightLatLng pos){
        this.latitude = pos.latitude;
        this.longitude = pos.longitude;
    }

    public String getIata() {
        return iata != null ? iata : "";
    }

    public String getIcao() {
        return icao != null ? icao : "";
    }

    public String getCity() {
        return city != null ? city : "";
    }

    public String getCountry() {
        return country != null ? country : "";
    }

    /**
     * Returns the unshortened name and can return null, unlike getName.
     */
    @Override
    public String toString(){
        return name;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AirportData> CREATOR = new Creator<AirportData>() {
        @Override
        public AirportData createFromParcel(Parcel in) {
            return new AirportData(in);
        }

        @Override
        public AirportData[] newArray(int size) {
            return new AirportData[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here fixes the layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(altitude);
        out.writeString(iata);
        out.writeString(icao);
        out.writeString(name);
        out.writeString(city);
        out.writeString(country);
        out.writeInt(localDistance);
        out.writeInt(size);
    }
}
