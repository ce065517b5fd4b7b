/*
 * Future callback that sets a SessionState's state code when the result succeeds or fails.
 */
package app.dispatch;

import futures.ResultCallback;
import processing.SessionState;

public class SessionCallback implements ResultCallback {
    private final Object owner;
    private final int kind;

    public SessionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Only kind 26 is a session callback; any other kind makes both callbacks throw.
     */
    private SessionState session() {
        if (kind != 26) {
            throw new IllegalStateException("kind " + kind + " is not a session callback");
        }
        return (SessionState) owner;
    }

    @Override
    public void onSuccess(Object result) {
        session().state = 4;
    }

    @Override
    public void onFailure(Throwable error) {
        final SessionState session = session();
        // On failure both completers are completed with null so that nothing waiting on them stays
        // pending. Codes 4 and 5 are the ones StateNames.nameOf renders as READY and RELEASED.
        session.state = 5;
        session.readyToReleaseCompleter.set(null);
        session.releasedCompleter.set(null);
    }
}
