// Stand-in for Play Services' Wearable PutDataMapRequest: builds a PutDataRequest from a DataMap.
package com.google.android.gms.wearable;

import java.util.Map;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        PutDataRequest.create(path);
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        PutDataRequest request = PutDataRequest.create(path);
        request.setData(dataMap.toByteArray());
        for (Map.Entry<String, Asset> e : dataMap.getAssets().entrySet()) {
            request.putAsset(e.getKey(), e.getValue());
        }
        return request;
    }
}
