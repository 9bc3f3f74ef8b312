// Stand-in for Google Play Services' AppIndex: the API token for GoogleApiClient.Builder.addApi
// and the one AppIndexApi that records the actions.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api<Void> API = new Api<Void>("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
