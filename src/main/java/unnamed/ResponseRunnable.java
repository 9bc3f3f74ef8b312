/*
 * Delivers an add request's status code and body to the task's ResponseCallback on AlertSync's
 * handler thread, where AlertSync checks for 200 and body "1".
 */
package unnamed;

final class ResponseRunnable implements Runnable {
    final SyncAddCallback requestCallback;
    final int statusCode;
    final String content;

    ResponseRunnable(SyncAddCallback syncAddCallback, int statusCode, String content) {
        this.requestCallback = syncAddCallback;
        this.statusCode = statusCode;
        this.content = content;
    }

    public final void run() {
        this.requestCallback.task.callback.onResponse(this.statusCode, this.content);
    }
}
