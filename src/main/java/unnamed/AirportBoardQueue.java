/*
 * Shared state for running one airport-board task at a time on an executor. At most one waiting
 * task is held in pending until ChainedAirportListener starts it.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class AirportBoardQueue {
    AirportBoardTask active;
    final ExecutorService executor;
    boolean hasPending;
    AirportBoardTask pending;
    boolean running = false;

    public AirportBoardQueue(ExecutorService executor) {
        this.executor = executor;
    }
}
