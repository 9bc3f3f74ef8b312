// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image for a marker: either a bitmap given directly or a drawable resource that is decoded
 * the first time the map draws it.
 */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Returns the image, decoding the resource with the map view's resources when needed; null
     * when it cannot be decoded.
     */
    public Bitmap getBitmap(Resources resources) {
        // The library's BitmapDescriptor exposes no bitmap; this stub decodes the resource on
        // first request and keeps it.
        if (bitmap == null && resourceId != 0 && resources != null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }
}
