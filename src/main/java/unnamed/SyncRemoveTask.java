/*
 * Runs on the thread started by AlertSync.sync and posts the registration id with httpClient to
 * removeAlertUrl. Both values are read from AlertSync when it runs, and results go to a new
 * SyncRemoveCallback.
 */
package unnamed;

import java.util.HashMap;

final class SyncRemoveTask implements Runnable {
    final AlertSync alertSync;
    final HashMap postData;
    final ResponseCallback callback;

    SyncRemoveTask(AlertSync alertSync, HashMap postData, ResponseCallback callback) {
        this.alertSync = alertSync;
        this.postData = postData;
        this.callback = callback;
    }

    public final void run() {
        this.alertSync.httpClient.postForm(this.alertSync.removeAlertUrl, this.postData, new SyncRemoveCallback(this));
    }
}
