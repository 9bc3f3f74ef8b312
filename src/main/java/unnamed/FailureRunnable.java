/*
 * Runs on AlertSync's handler after an add request fails. It signals the task's ResponseCallback
 * through onComplete, which AlertSync records as a failed sync.
 */
package unnamed;

final class FailureRunnable implements Runnable {
    final SyncAddCallback requestCallback;
    final String message;
    final Exception ex;

    FailureRunnable(SyncAddCallback syncAddCallback, String message, Exception ex) {
        this.requestCallback = syncAddCallback;
        this.message = message;
        this.ex = ex;
    }

    public final void run() {
        this.requestCallback.task.callback.onComplete();
    }
}
