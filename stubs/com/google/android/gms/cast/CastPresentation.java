// Stand-in for Google Play Services' cast CastPresentation: a Presentation shown on the remote
// display that CastRemoteDisplayLocalService hands to onCreatePresentation.
package com.google.android.gms.cast;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

public class CastPresentation extends Presentation {
    public CastPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    public CastPresentation(Context outerContext, Display display, int theme) {
        super(outerContext, display, theme);
    }
}
