/*
 * Checked exception that records the status code of a non-200 HTTP response, as raised by
 * AirportBoardCallback.
 */
package unnamed;

public final class HttpStatusException extends Exception {
    private int statusCode;

    public HttpStatusException(int statusCode) {
        this.statusCode = statusCode;
    }
}
