/*
 * Delivers a remove request's status code and body to the task's ResponseCallback on AlertSync's
 * handler thread, where AlertSync decides whether the sync succeeded.
 */
package unnamed;

final class RemoveResponseRunnable implements Runnable {
    final SyncRemoveCallback requestCallback;
    final int statusCode;
    final String content;

    RemoveResponseRunnable(SyncRemoveCallback syncRemoveCallback, int statusCode, String content) {
        this.requestCallback = syncRemoveCallback;
        this.statusCode = statusCode;
        this.content = content;
    }

    public final void run() {
        this.requestCallback.task.callback.onResponse(this.statusCode, this.content);
    }
}
