package unnamed;

import android.os.Handler;

// Ticks the callback and reposts itself every intervalMs while running.
public final class RepeatingTask implements Runnable {
    boolean running = false;
    TickListener callback;
    private long startTimeMs;
    Handler handler;
    private int intervalMs = 100;

    public RepeatingTask() {
        startTimeMs = System.nanoTime() / 1000000;
    }

    @Override
    public final void run() {
        // Reposts before ticking, so the next run is queued even if onRefresh throws. Clearing
        // running ends the chain after the current tick.
        if (running) {
            handler.postDelayed(this, intervalMs);
        }
        if (callback != null) {
            callback.onRefresh();
        }
    }
}
