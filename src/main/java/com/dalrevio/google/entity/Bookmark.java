/*
 * An immutable map position: the centre's latitude and longitude and the zoom, all floats, fixed
 * by the constructor.
 */
package com.dalrevio.google.entity;

/**
 * A saved map position: centre and zoom, as stored in the bookmarks table.
 */
public class Bookmark {
    public final float latitude;
    public final float longitude;
    public final float zoom;

    public Bookmark(float latitude, float longitude, float zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }
}
