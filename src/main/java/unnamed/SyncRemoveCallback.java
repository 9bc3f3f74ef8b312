/*
 * Receives the remove request's result from the HTTP client and re-posts it through AlertSync's
 * handler. The ResponseCallback therefore runs on the handler's thread, not the client's.
 */
package unnamed;

final class SyncRemoveCallback implements StringCallback {
    final SyncRemoveTask task;

    SyncRemoveCallback(SyncRemoveTask syncRemoveTask) {
        this.task = syncRemoveTask;
    }

    public final void onResponse(int statusCode, String content) {
        this.task.alertSync.handler.post(new RemoveResponseRunnable(this, statusCode, content));
    }

    public final void onFailure(String message, Exception ex) {
        this.task.alertSync.handler.post(new RemoveFailureRunnable(this, message, ex));
    }
}
