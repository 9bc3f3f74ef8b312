/*
 * Handler task posted by setBounds that calls requestFeed(true), so the new bounds are fetched
 * subject to the one-second throttle.
 */
package unnamed;

final class FeedRequestRunnable implements Runnable {
    final FeedManager manager;

    FeedRequestRunnable(FeedManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.requestFeed(true);
    }
}
