// Stand-in for Play Services' Wearable Node: one device of the phone-and-watch pair.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
