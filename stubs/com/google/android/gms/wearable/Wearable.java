// Stand-in for Play Services' Wearable entry point. The phone app and the watch app run in one
// process here; WearableNetwork carries messages and data items between their two nodes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api<Object> API = new Api<>("Wearable.API");

    public static final MessageApi MessageApi = new WearableNetwork.Messages();

    public static final DataApi DataApi = new WearableNetwork.Data();

    public static final CapabilityApi CapabilityApi = new WearableNetwork.Capabilities();

    private Wearable() {
    }
}
