/*
 * Receives getStream's outcome: the status, the body stream and the still-open connection, or the
 * exception.
 */
package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;

public interface StreamCallback {

	public abstract void onFailure(Exception exception);

	public abstract void onResponse(int i, InputStream inputstream,
			HttpURLConnection httpurlconnection);
}
