/*
 * Bridges a LiveData held in a SecureStorageCipher's primary field to the observers in its
 * secondary map, which maps each observer to its executor. Running kind 1 subscribes, running kind
 * 0 unsubscribes, and each change fans out through PairRunnable.
 */
package app.dispatch;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ObserverTask implements Runnable, Observer<Object> {
    private final SecureStorageCipher owner;
    private final int kind;

    public ObserverTask(Object owner, int kind) {
        this.owner = (SecureStorageCipher) owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        final MutableLiveData source = (MutableLiveData) owner.primary;
        if (kind == 1) {
            // The task is stored in tertiary first so that a later kind 0 task can find and remove
            // it. observeForever must run on the main thread.
            owner.tertiary = this;
            source.observeForever(this);
        } else if (kind == 0) {
            // If nothing was subscribed, kind 0 does nothing.
            if (owner.tertiary instanceof ObserverTask) {
                source.removeObserver((ObserverTask) owner.tertiary);
                owner.tertiary = null;
            }
        } else {
            throw new IllegalStateException("kind " + kind + " is not an observer task");
        }
    }

    @Override
    public void onChanged(Object value) {
        final HashMap<Object, Object> observers = (HashMap<Object, Object>) owner.secondary;
        final HashMap<Object, Object> snapshot;
        synchronized (observers) {
            // Copying under the map's lock lets dispatch run without holding the lock while
            // observers are added or removed concurrently.
            snapshot = new HashMap<>(observers);
        }
        for (Map.Entry<Object, Object> entry : snapshot.entrySet()) {
            ((Executor) entry.getValue()).execute(new PairRunnable(6, owner, entry.getKey()));
        }
    }
}
