// Stands in for the Google Maps Android API (Play Services maps): com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The library throws here until the maps SDK is initialized; this stub never checks.
        return new BitmapDescriptor(null, resourceId);
    }

    /**
     * The bitmap is copied, so later changes to the caller's bitmap do not show on the map.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false), 0);
    }
}
