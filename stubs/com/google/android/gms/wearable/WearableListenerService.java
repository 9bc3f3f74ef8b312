// Stand-in for Play Services' WearableListenerService: a service of the app that gets the
// messages and data changes reaching its node. The Wearable stand-in binds it with the action
// BIND_LISTENER (declare it in the manifest with that intent filter) and calls it on the
// service's own background thread, as Play Services does.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public abstract class WearableListenerService extends Service
        implements MessageApi.MessageListener, DataApi.DataListener {

    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";

    private HandlerThread listenerThread;
    private Handler listenerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        listenerThread = new HandlerThread("WearableListenerService");
        listenerThread.start();
        listenerHandler = new Handler(listenerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && BIND_LISTENER_INTENT_ACTION.equals(intent.getAction())) {
            return new ListenerBinder();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (listenerThread != null) {
            listenerThread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /**
     * The buffer is never released here, so events kept past this call stay readable; Play
     * Services closes the buffer once onDataChanged returns.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    void dispatchMessage(final MessageEvent event) {
        listenerHandler.post(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(event);
            }
        });
    }

    void dispatchDataChanged(final DataEventBuffer events) {
        listenerHandler.post(new Runnable() {
            @Override
            public void run() {
                onDataChanged(events);
            }
        });
    }

    final class ListenerBinder extends Binder {
        WearableListenerService getService() {
            return WearableListenerService.this;
        }
    }
}
