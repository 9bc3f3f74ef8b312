/*
 * Fetches the board for one airport code through the request client with a fixed 60-second
 * timeout. The result is parsed and delivered by an AirportBoardCallback built from the parser and
 * listener.
 */
package unnamed;

public final class AirportBoardTask implements Runnable {
    private AirportBoardParser api;
    private RequestClient client;
    private String airportCode;
    private int timeoutMs;
    private AirportBoardListener listener;
    private HttpResponse request;
    public Thread thread;

    public AirportBoardTask(AirportBoardParser parser, RequestClient client, String airportCode, AirportBoardListener airportBoardListener) {
        this.api = parser;
        this.client = client;
        this.airportCode = airportCode;
        this.timeoutMs = 60000;
        this.listener = airportBoardListener;
    }

    @Override
    public final void run() {
        // Records the worker thread in the public field before the request starts, so it is set
        // while the request runs.
        thread = Thread.currentThread();
        request = client.getString(airportCode, timeoutMs, new AirportBoardCallback(api, listener));
    }
}
