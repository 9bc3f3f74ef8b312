/*
 * Streams a search request through RequestClient with a 60-second timeout. A 200 body is read as
 * text and deserialized with Gson into a SearchResponse for the SearchCallback. Non-200 codes, I/O
 * errors, interruptions and transport failures all go to onSearchError. With a null listener,
 * nothing is read and nothing is reported.
 */
package unnamed;

import com.dalrevio.google.entity.SearchResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class SearchTask implements Runnable {
    private ResponseReader reader;
    private RequestClient client;
    private String query;
    private int timeoutMs;
    private SearchCallback listener;
    private HttpResponse request;
    public Thread thread;

    public SearchTask(ResponseReader responseReader, RequestClient client, String query, SearchCallback searchCallback) {
        this.reader = responseReader;
        this.client = client;
        this.query = query;
        this.timeoutMs = 60000;
        this.listener = searchCallback;
    }

    @Override
    public final void run() {
        // Stored before the request; this thread's interrupt flag is checked before reading and
        // between lines.
        thread = Thread.currentThread();
        request = client.getStream(query, timeoutMs, new StreamCallback() {
            @Override
            public final void onResponse(int responseCode, InputStream inputStream, HttpURLConnection httpURLConnection) {
                if (responseCode == 200) {
                    try {
                        // Thread.interrupted clears the flag, and the interruption is then
                        // reported as a search error.
                        if (Thread.interrupted()) {
                            throw new InterruptedException("Thread interrupted");
                        }
                        if (listener != null) {
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            String result = ResponseReader.readStream(inputStream);
                            // Reached only after a full read; if readStream throws, the disconnect
                            // is skipped.
                            httpURLConnection.disconnect();
                            // Malformed JSON raises an unchecked JsonSyntaxException, which
                            // neither catch below handles.
                            SearchResponse searchResponse = gson.fromJson(result, SearchResponse.class);
                            listener.onSearchResult(searchResponse);
                        }
                    } catch (IOException e) {
                        if (listener != null) {
                            listener.onSearchError(e);
                        }
                    } catch (InterruptedException e) {
                        if (listener != null) {
                            listener.onSearchError(e);
                        }
                    }
                } else if (listener != null) {
                    // The status code travels inside an HttpStatusException.
                    listener.onSearchError(new HttpStatusException(responseCode));
                }
            }

            @Override
            public final void onFailure(Exception e) {
                if (listener != null) {
                    listener.onSearchError(e);
                }
            }
        });
    }
}
