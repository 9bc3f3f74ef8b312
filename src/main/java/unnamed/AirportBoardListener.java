/*
 * Receives either a loaded airport board response or a failure message with its exception.
 */
package unnamed;

import com.dalrevio.google.entity.AirportBoardResponse;

public interface AirportBoardListener {
    void onLoaded(AirportBoardResponse response);
    void onFailed(String message, Exception exception);
}
