/*
 * Wraps an AirportBoardListener so that, after each result or failure is delivered, the queue's
 * pending task is started or the queue is marked idle.
 */
package unnamed;

import com.dalrevio.google.entity.AirportBoardResponse;

final class ChainedAirportListener implements AirportBoardListener {
    private final AirportBoardQueue queue;
    private final AirportBoardListener listener;

    ChainedAirportListener(AirportBoardQueue queue, AirportBoardListener listener) {
        this.queue = queue;
        this.listener = listener;
    }

    public final void onLoaded(AirportBoardResponse response) {
        listener.onLoaded(response);
        // The pending task becomes active and goes to the executor. running stays true because a
        // task is still in flight, and hasPending is cleared so the same task is not started
        // twice.
        if (queue.hasPending) {
            queue.active = queue.pending;
            queue.executor.execute(queue.pending);
            queue.hasPending = false;
            return;
        }
        queue.running = false;
    }

    public final void onFailed(String message, Exception ex) {
        listener.onFailed(message, ex);
        if (queue.hasPending) {
            queue.active = queue.pending;
            queue.executor.execute(queue.pending);
            queue.hasPending = false;
            return;
        }
        queue.running = false;
    }
}
