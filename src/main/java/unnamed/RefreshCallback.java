package unnamed;

/**
 * Progress, start and elapsed-time callbacks for a refresh cycle.
 */
public interface RefreshCallback {
    void onProgress(int progress);

    void onStart();

    void onTick(long elapsed);
}
