/*
 * Polls a flight feed on a repeating schedule. start sets the running flag and posts a PollTask to
 * the Handler. The task hands a fetch of the query to the executor, then reposts itself after
 * refreshDelay while the flag stays set. Results and errors reach the caller's listener only if
 * the poller is still running when they arrive, so clearing the flag both stops rescheduling and
 * drops late responses. The flag is shared by the Handler thread and the feed callbacks, and is
 * read and written through synchronized methods.
 */
package unnamed;

import android.os.Handler;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.main.BaseActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

// Periodically requests the flight feed and forwards the results while running
public final class FlightPoller {

    public FlightPoller(ExecutorService executor, String query, FlightListener callback) {
        this.executor = executor;
        this.query = query;
        this.callback = callback;
        this.running = false;
        // A Handler made with no arguments binds to the Looper of the constructing thread, so the
        // poll task runs on that thread.
        this.handler = new Handler();
        this.task = new PollTask(handler);
        this.dataService = BaseActivity.getFlightService();
    }

    /**
     * Clearing the flag stops the cycle at its next turn: a task already queued still runs once
     * and submits one more fetch, whose result is dropped, and then it does not repost.
     */
    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    synchronized boolean isRunning() {
        return running;
    }

    /**
     * Each call posts the task to run at once; no check is made for a task already queued.
     */
    public void start() {
        setRunning(true);
        task.handler.post(task);
    }


    // Object default settings
    String query;
    FlightListener callback;
    ExecutorService executor;
    private Handler handler;
    FeedManager dataService;

    // Store state
    private boolean running;

    // Current task
    PollTask task;

    /**
     * Static, so every poller shares these values. requestTimeout is passed to fetchFeed, and
     * refreshDelay is the postDelayed delay in milliseconds between polls.
     */
    static int requestTimeout = 3000;
    static int refreshDelay = 5000;

    // Inline class definition
    final class PollTask implements Runnable {

        public PollTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * Runs on the Handler's thread and only submits the fetch to the executor, so the network
         * work does not block that thread.
         */
        public final void run() {
            executor.submit(new Runnable() {

                @Override
                public final void run() {
                    new StringBuilder().append("Update request sent ").append(query);
                    dataService.fetchFeed(query, requestTimeout, new FlightListLoader(), new FlightListener() {

                        @Override
                        public void onFlightsLoaded(HashMap<String, FlightData> map, int filterFlightId) {
                            // forward event if still running
                            if (isRunning()) {
                                callback.onFlightsLoaded(map, filterFlightId);
                            }
                        }

                        @Override
                        public void onError(String msg, Exception ex) {
                            // forward event if still running
                            if (isRunning()) {
                                callback.onError(msg, ex);
                            }
                        }
                    });
                }
            });

            // schedule the next poll while running
            if (isRunning()) {
                // Reposting happens right after submit, not when the fetch completes, so polls
                // start every refreshDelay whatever the response time.
                handler.postDelayed(task, refreshDelay);
            }

        }

        Handler handler;
    }
}
