package unnamed;

/**
 * Reports the response body on success, or that the request failed.
 */
public interface StatusCallback {
    void onSuccess(String response);
    void onError();
}
