/*
 * Readdresses every received intent to GCMIntentService in this package and starts it through
 * startWakefulService, which takes the wake lock before the service runs.
 */
package com.obdaren.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and the alert notification's delete broadcast, and hands each intent,
 * action and extras unchanged, to GCMIntentService while holding a wake lock. The service releases
 * it with completeWakefulIntent.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Built from the package name and class name, so the intent reaches this app's service
        // whatever its action.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
