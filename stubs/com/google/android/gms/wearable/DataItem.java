// Stand-in for Play Services' Wearable DataItem: a stored data item (uri wear://NODE/PATH, its
// DataMap bytes and its assets).
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.Map;

public interface DataItem {
    Uri getUri();

    byte[] getData();

    Map<String, Asset> getAssets();
}
