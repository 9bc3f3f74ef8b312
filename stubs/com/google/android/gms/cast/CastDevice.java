// Stand-in for Google Play Services' cast CastDevice: a cast receiver on the network, with its id
// and friendly name, carried in a media route's extras bundle.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private static final String KEY_ID = "deviceId";
    private static final String KEY_NAME = "friendlyName";

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** Reads the device a route's extras carry; null when the bundle carries none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Bundle device = extras.getBundle(EXTRA_CAST_DEVICE);
        if (device == null) {
            return null;
        }
        return new CastDevice(device.getString(KEY_ID), device.getString(KEY_NAME));
    }

    /** Writes this device into a route's extras, as the cast route provider does. */
    public void putInBundle(Bundle extras) {
        // The device goes in as a nested Bundle of its id and name here, whereas the library's
        // CastDevice is Parcelable and puts itself in the extras.
        Bundle device = new Bundle();
        device.putString(KEY_ID, deviceId);
        device.putString(KEY_NAME, friendlyName);
        extras.putBundle(EXTRA_CAST_DEVICE, device);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String toString() {
        return "CastDevice{" + deviceId + ", " + friendlyName + "}";
    }
}
