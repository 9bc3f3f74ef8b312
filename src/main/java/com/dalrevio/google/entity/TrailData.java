/*
 * Flight detail and trail record read from JSON by Gson through newInstance, which then derives
 * short city names and the side-view prefix. getFromPos and getToPos turn the from_pos and to_pos
 * arrays into FlightLatLng values.
 */
package com.dalrevio.google.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TrailData {
    public double[] from_pos;
    public String from_tz_code;
    public double from_tz_offset;
    public String from_city;
    public String from_iata;
    public String from_city_short;
    public int arr_schd;
    public double[] to_pos;
    public String to_city_short;
    public String to_tz_code;
    public double to_tz_offset;
    public String to_iata;
    public String to_city;
    public int arrival;
    public String sideview;
    public String sideview_prefix;
    public String imagelink_large;
    public String imagelink;
    public String image;
    public String image_large;
    public String aircraft;
    public String airline_url;
    public String airline;
    public String copyright;
    public String copyright_large;
    public int departure;
    public int dep_schd;
    public ArrayList<TrailPoint> tracePointsList;

    /**
     * Gson uses this no-argument constructor, so these defaults remain for keys absent from the
     * JSON. tracePointsList starts as an empty list rather than null.
     */
    public TrailData() {
        sideview_prefix = "";
        dep_schd = 0;
        arr_schd = 0;
        departure = 0;
        arrival = 0;
        to_tz_offset = 0;
        from_tz_offset = 0;
        tracePointsList = new ArrayList<>();
    }

    public static TrailData newInstance(Gson gson, String info) {
        TrailData trailData;

        trailData = gson.fromJson(info, TrailData.class);

        trailData.from_city_short = "";
        trailData.to_city_short = "";

        // The short name is the text before the first comma, trimmed: "Oslo, Norway" gives "Oslo".
        // The length check covers input such as ",", whose split yields an empty array.
        if(trailData.from_city != null && !trailData.from_city.isEmpty()) {
            String[] arr = trailData.from_city.split(",");

            if(arr.length > 0) {
                trailData.from_city_short = arr[0].trim();
            }
        }

        if(trailData.to_city != null && !trailData.to_city.isEmpty()) {
            String[] arr = trailData.to_city.split(",");

            if(arr.length > 0) {
                trailData.to_city_short = arr[0].trim();
            }
        }

        // The prefix is the file name after the last "/", without its extension (the part from a
        // last "." after that "/"), upper-cased. Example: "img/a320.png" gives "A320".
        if(trailData.sideview != null) {
            // If sideview has no "/", lastIndexOf gives -1 and the name starts at 0.
            int nameStart = trailData.sideview.lastIndexOf("/") + 1;
            int nameEnd = trailData.sideview.lastIndexOf(".");
            // When there is no dot, or the last dot lies before the name, the name runs to the
            // end: "v1.2/a320" gives "A320".
            String sideviewImageName = trailData.sideview.substring(
                    nameStart,
                    nameEnd < nameStart ? trailData.sideview.length() : nameEnd);

            trailData.sideview_prefix = sideviewImageName.toUpperCase();
        }


        return trailData;
    }

    /**
     * Uses to_pos[0] as latitude and to_pos[1] as longitude, so the array needs at least two
     * elements; a missing array gives null.
     */
    public FlightLatLng getToPos() {
        if(to_pos != null) {
            return new FlightLatLng(to_pos[0], to_pos[1]);
        }

        return null;
    }

    public FlightLatLng getFromPos() {
        if(from_pos != null) {
            return new FlightLatLng(from_pos[0], from_pos[1]);
        }

        return null;
    }
}
