// Stand-in for Play Services' Wearable CapabilityInfo: a capability's name and the nodes that
// advertise it.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
