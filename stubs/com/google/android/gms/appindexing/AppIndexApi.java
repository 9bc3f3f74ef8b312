// Stand-in for Google Play Services' AppIndexApi: start() and end() record the actions they are
// given (the open ones and every call, in order) for the client they were given with.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    private final List<Action> started = new ArrayList<Action>();
    private final List<Action> ended = new ArrayList<Action>();
    private final List<Action> open = new ArrayList<Action>();

    AppIndexApi() {
    }

    /**
     * Actions are only recorded and never sent to the index, and the getters and reset below are
     * test reads that the library's AppIndexApi does not offer.
     */
    public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(4, "Client not connected"));
        }
        started.add(action);
        open.add(action);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(4, "Client not connected"));
        }
        ended.add(action);
        open.remove(action);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /**
     * Every action started so far, in order.
     */
    public synchronized List<Action> getStartedActions() {
        return new ArrayList<Action>(started);
    }

    /**
     * Every action ended so far, in order.
     */
    public synchronized List<Action> getEndedActions() {
        return new ArrayList<Action>(ended);
    }

    /**
     * Started and not yet ended.
     */
    public synchronized List<Action> getOpenActions() {
        return new ArrayList<Action>(open);
    }

    public synchronized void reset() {
        started.clear();
        ended.clear();
        open.clear();
    }
}
