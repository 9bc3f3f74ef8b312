/*
 * Declares the HTTP operations: GET as text or as a stream through callbacks, a direct stream
 * opener that throws IOException, and a form POST that reports to a StringCallback.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public interface RequestClient {

	public abstract HttpResponse getString(String s, int i,
			StringCallback stringcallback);

	public abstract HttpResponse getStream(String s, int i,
			StreamCallback streamcallback);

	public abstract InputStream openStream(String s) throws IOException;

	public abstract HttpResponse postForm(String s,
			HashMap<String, String> hashmap, StringCallback stringcallback);
}
