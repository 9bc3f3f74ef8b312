/*
 * Receives the add request's result from the HTTP client and re-posts it through AlertSync's
 * handler. The ResponseCallback therefore runs on the handler's thread, not the client's.
 */
package unnamed;

final class SyncAddCallback implements StringCallback {
    final SyncAddTask task;

    SyncAddCallback(SyncAddTask syncAddTask) {
        this.task = syncAddTask;
    }

    public final void onResponse(int statusCode, String content) {
        this.task.alertSync.handler.post(new ResponseRunnable(this, statusCode, content));
    }

    public final void onFailure(String message, Exception ex) {
        this.task.alertSync.handler.post(new FailureRunnable(this, message, ex));
    }
}
