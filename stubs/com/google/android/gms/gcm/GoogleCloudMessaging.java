// Stand-in for Google Play Services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging):
// register gives this app instance a token made on the device and records the sender ids it was
// given; nothing is sent anywhere. Push messages reach the app as broadcasts of RECEIVE_ACTION.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {
    /** Message type of a plain data message, the default when the intent names none. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** Broadcast action under which push messages reach the app's receiver (see the manifest). */
    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private final Context context;
    private final List<String> senderIds = new ArrayList<String>();
    private String token;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** Returns this app instance's registration token; the same token for every later call. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        this.senderIds.addAll(Arrays.asList(senderIds));
        if (token == null) {
            token = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** The sender ids register was called with, in order. */
    public synchronized List<String> getRegisteredSenderIds() {
        // Not part of the real GoogleCloudMessaging. It hands back a copy, so callers cannot
        // change the recorded ids.
        return new ArrayList<String>(senderIds);
    }

    /** The "message_type" extra of a received push intent, or MESSAGE_TYPE_MESSAGE without one. */
    public String getMessageType(Intent intent) {
        if (intent == null || !RECEIVE_ACTION.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
