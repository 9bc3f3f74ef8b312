/*
 * Receives the start and the end of an app indexing Action.
 */
package unnamed;

import com.google.android.gms.appindexing.Action;

public interface AppIndexListener {
    void startAction(Action action);
    void endAction(Action action);
}
