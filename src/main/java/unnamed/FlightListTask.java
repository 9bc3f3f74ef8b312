/*
 * Records its worker thread, then asks the loader to fetch the flight list from the URL with a
 * 10-second timeout, reporting to the listener.
 */
package unnamed;

public final class FlightListTask implements Runnable {
    private FlightListLoader loader;
    private RequestClient client;
    private String url;
    private int timeoutMs;
    private FlightListener listener;
    public Thread thread;

    public FlightListTask(FlightListLoader flightListLoader, RequestClient client, String url, FlightListener flightListener) {
        this.loader = flightListLoader;
        this.client = client;
        this.url = url;
        this.timeoutMs = 10000;
        this.listener = flightListener;
    }

    @Override
    public final void run() {
        // Stored before loading, so this thread is the one whose interrupt flag the loader checks
        // while parsing.
        thread = Thread.currentThread();
        loader.loadFlights(client, url, timeoutMs, listener);
    }
}
