// Stand-in for Play Services' Wearable CapabilityApi: finds the nodes that advertise a capability.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface CapabilityApi {
    int FILTER_ALL = 0;
    int FILTER_REACHABLE = 1;

    interface GetCapabilityResult extends Result {
        CapabilityInfo getCapability();
    }

    PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter);
}
