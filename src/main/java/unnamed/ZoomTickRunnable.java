/*
 * Posted by FeedManager.onRefresh while zoomed in. It passes every listener the milliseconds
 * between the last two refresh ticks, reading the listener list directly on the handler thread
 * like the other notifications.
 */
package unnamed;

final class ZoomTickRunnable implements Runnable {
    final FeedManager manager;
    final long timeSinceLast;

    ZoomTickRunnable(FeedManager feedManager, long timeSinceLast) {
        this.manager = feedManager;
        this.timeSinceLast = timeSinceLast;
    }

    @Override
    public void run() {
        FeedManager context = this.manager;
        long timeSinceLast = this.timeSinceLast;
        for (RefreshCallback listener : context.listeners) {
            listener.onZoomTick(timeSinceLast);
        }
    }
}
