/*
 * Holds the HttpURLConnection a request used, which may be null, and hands it to callers as an
 * HttpResponse built within this package.
 */
package unnamed;

import java.net.HttpURLConnection;

public final class HttpConnectionResponse implements HttpResponse
{
    HttpURLConnection connection;

    HttpConnectionResponse(HttpURLConnection httpurlconnection)
    {
        connection = httpurlconnection;
    }
}
