// Stand-in for Google Play Services' cast CastRemoteDisplayLocalService: a service that, once
// started for a cast device, keeps a notification up and runs a remote display session. The
// remote screen is a virtual presentation display made by the DisplayManager (under Robolectric,
// its shadow); the subclass draws on it through onCreatePresentation.
package com.google.android.gms.cast;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;

import com.google.android.gms.common.api.Status;

public abstract class CastRemoteDisplayLocalService extends Service {

    public interface Callbacks {
        void onServiceCreated(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static final class NotificationSettings {
        private final android.app.Notification notification;

        private NotificationSettings(Builder builder) {
            this.notification = builder.notification;
        }

        public android.app.Notification getNotification() {
            return notification;
        }

        public static final class Builder {
            private android.app.Notification notification;

            public Builder setNotification(android.app.Notification notification) {
                this.notification = notification;
                return this;
            }

            public NotificationSettings build() {
                return new NotificationSettings(this);
            }
        }
    }

    /** Size of the remote screen (a 720p receiver). */
    private static final int DISPLAY_WIDTH = 1280;
    private static final int DISPLAY_HEIGHT = 720;
    private static final int DISPLAY_DPI = 320;
    private static final int NOTIFICATION_ID = 0x43415354;
    /** Status code of a session that could not be set up. */
    private static final int STATUS_INTERNAL_ERROR = 8;

    private static final Object LOCK = new Object();
    private static CastRemoteDisplayLocalService instance;
    /** What startService was given, until the service it started is created. */
    private static Start pendingStart;

    private static final class Start {
        final String applicationId;
        final CastDevice device;
        final NotificationSettings notificationSettings;
        final Callbacks callbacks;

        Start(String applicationId, CastDevice device, NotificationSettings notificationSettings, Callbacks callbacks) {
            this.applicationId = applicationId;
            this.device = device;
            this.notificationSettings = notificationSettings;
            this.callbacks = callbacks;
        }
    }

    private String applicationId;
    private CastDevice castDevice;
    private NotificationSettings notificationSettings;
    private Callbacks callbacks;
    private VirtualDisplay virtualDisplay;
    private Handler handler;

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    /**
     * Starts serviceClass for the device; the service calls back when it is created and when the
     * remote display is up. Does nothing while a service is already running.
     */
    public static void startService(Context context, Class<? extends CastRemoteDisplayLocalService> serviceClass,
            String applicationId, CastDevice device, NotificationSettings notificationSettings, Callbacks callbacks) {
        synchronized (LOCK) {
            if (instance != null) {
                return;
            }
            pendingStart = new Start(applicationId, device, notificationSettings, callbacks);
        }
        context.startService(new Intent(context, serviceClass));
    }

    /** Ends the running session: the presentation is dismissed and the service stops. */
    public static void stopService() {
        CastRemoteDisplayLocalService service;
        synchronized (LOCK) {
            service = instance;
        }
        if (service != null) {
            service.endSession();
        }
    }

    public static CastRemoteDisplayLocalService getInstance() {
        synchronized (LOCK) {
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Start start;
        synchronized (LOCK) {
            start = pendingStart;
            pendingStart = null;
            if (start != null) {
                instance = this;
            }
        }
        if (start == null) {
            // Created without startService: there is no device to present on.
            stopSelf();
            return;
        }
        applicationId = start.applicationId;
        castDevice = start.device;
        notificationSettings = start.notificationSettings;
        callbacks = start.callbacks;
        handler = new Handler(Looper.getMainLooper());

        if (callbacks != null) {
            callbacks.onServiceCreated(this);
        }
        if (notificationSettings != null && notificationSettings.getNotification() != null) {
            startForeground(NOTIFICATION_ID, notificationSettings.getNotification());
        }
        // The session is set up after the service is created, as a connection to the receiver is.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startSession();
            }
        });
    }

    private void startSession() {
        if (getInstance() != this) {
            return;
        }
        // No connection to the receiver is made here: the remote screen is a local virtual
        // presentation display of fixed size, and applicationId only sits in a field, so a session
        // error comes only when the DisplayManager gives no usable display, never from the device
        // as in the library's service.
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        VirtualDisplay display = null;
        if (displayManager != null) {
            display = displayManager.createVirtualDisplay("CastRemoteDisplay:" + castDevice.getFriendlyName(),
                    DISPLAY_WIDTH, DISPLAY_HEIGHT, DISPLAY_DPI, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        }
        if (display == null || display.getDisplay() == null) {
            Callbacks sessionCallbacks = callbacks;
            endSession();
            if (sessionCallbacks != null) {
                sessionCallbacks.onRemoteDisplaySessionError(new Status(STATUS_INTERNAL_ERROR, "Remote display could not be created"));
            }
            return;
        }
        virtualDisplay = display;
        onCreatePresentation(display.getDisplay());
        if (callbacks != null) {
            callbacks.onRemoteDisplaySessionStarted(this);
        }
    }

    private void endSession() {
        synchronized (LOCK) {
            if (instance != this) {
                return;
            }
            instance = null;
        }
        if (virtualDisplay != null) {
            onDismissPresentation();
            virtualDisplay.release();
            virtualDisplay = null;
        }
        stopForeground(true);
        stopSelf();
    }

    /** Replaces the session's notification. */
    public void updateNotificationSettings(NotificationSettings settings) {
        notificationSettings = settings;
        if (getInstance() == this && settings != null && settings.getNotification() != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, settings.getNotification());
        }
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        endSession();
        super.onDestroy();
    }
}
