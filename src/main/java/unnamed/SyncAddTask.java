/*
 * Runs on the thread started by AlertSync.sync and posts the alert form with httpClient to
 * addAlertUrl. Both values are read from AlertSync when it runs, and results go to a new
 * SyncAddCallback.
 */
package unnamed;

import java.util.HashMap;

final class SyncAddTask implements Runnable {
    final AlertSync alertSync;
    final HashMap postData;
    final ResponseCallback callback;

    SyncAddTask(AlertSync alertSync, HashMap postData, ResponseCallback callback) {
        this.alertSync = alertSync;
        this.postData = postData;
        this.callback = callback;
    }

    public final void run() {
        this.alertSync.httpClient.postForm(this.alertSync.addAlertUrl, this.postData, new SyncAddCallback(this));
    }
}
