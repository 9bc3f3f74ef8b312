// Stand-in for Play Services' Wearable MessageEvent: a message as its receiver gets it.
package com.google.android.gms.wearable;

public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
