package unnamed;

/**
 * Reports completion, or an error given only as a message.
 */
public interface StatusCallback {
    void onDone();
    void onError(String message);
}
