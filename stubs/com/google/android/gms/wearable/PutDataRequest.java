// Stand-in for Play Services' Wearable PutDataRequest: a data item to store at a path, its bytes,
// its assets and whether it is urgent.
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutDataRequest {
    private final String path;
    private byte[] data;
    private final Map<String, Asset> assets = new LinkedHashMap<>();
    private boolean urgent;

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        // Only the leading '/' is checked here, unlike the library, which also rejects a path
        // starting with '//'.
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A data item path must start with '/': " + path);
        }
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        assets.put(key, asset);
        return this;
    }

    public Map<String, Asset> getAssets() {
        return assets;
    }

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }

    public boolean isUrgent() {
        return urgent;
    }

    String getPath() {
        return path;
    }
}
