/*
 * Turns a string HTTP response into an AirportBoardResponse and hands it, or a failure, to an
 * AirportBoardListener. A null listener makes both success and failure paths do nothing.
 */
package unnamed;

import com.dalrevio.google.entity.AirportBoardResponse;
import com.google.gson.GsonBuilder;

public final class AirportBoardCallback implements StringCallback {
    final AirportBoardParser parser;
    final AirportBoardListener listener;

    public AirportBoardCallback(AirportBoardParser parser, AirportBoardListener listener) {
        this.parser = parser;
        this.listener = listener;
    }

    public final void onResponse(int statusCode, String content) {
        try {
            if (statusCode == 200) {
                // The body is parsed only for status 200. Any other status is reported as an
                // HttpStatusException that carries the code.
                AirportBoardResponse response = new GsonBuilder().serializeNulls().create().fromJson(content, AirportBoardResponse.class);
                if (listener != null) {
                    // Thread.interrupted() clears the interrupt flag as it checks it. An
                    // interrupted thread reports a failure instead of delivering the parsed
                    // result.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    listener.onLoaded(response);
                }
            } else if (listener != null) {
                listener.onFailed("Http request failed", new HttpStatusException(statusCode));
            }
        } catch (InterruptedException e) {
            listener.onFailed("AirportFragment request interrupted", e);
        }
    }

    public final void onFailure(String message, Exception ex) {
        if (listener != null) {
            listener.onFailed(message, ex);
        }
    }
}
