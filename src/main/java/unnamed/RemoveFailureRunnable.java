/*
 * Runs on AlertSync's handler after a remove request fails. It calls the task's ResponseCallback
 * onComplete, which AlertSync records by setting alert_sync_failed.
 */
package unnamed;

final class RemoveFailureRunnable implements Runnable {
    final SyncRemoveCallback requestCallback;
    final String message;
    final Exception ex;

    RemoveFailureRunnable(SyncRemoveCallback syncRemoveCallback, String message, Exception ex) {
        this.requestCallback = syncRemoveCallback;
        this.message = message;
        this.ex = ex;
    }

    public final void run() {
        this.requestCallback.task.callback.onComplete();
    }
}
