/*
 * Timeout action that fails a pending completer with a TimeoutException, but only if the shared
 * flag has not been claimed yet. The owner's secondary field holds an atomic flag and its tertiary
 * field holds a wrapper whose first element is the completer.
 */
package internal;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import app.dispatch.KeyWrapper;
import app.dispatch.SecureStorageCipher;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeoutTask implements Runnable {
    private final Object owner;
    private final int kind;

    public TimeoutTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 is handled; any other kind throws when run.
        if (kind != 0) {
            throw new IllegalStateException("kind " + kind + " is not a timeout task");
        }
        final SecureStorageCipher watchdog = (SecureStorageCipher) owner;
        // compareAndSet claims the flag once, so a watchdog already marked done, or a second run,
        // leaves the completer untouched.
        if (((AtomicBoolean) watchdog.secondary).compareAndSet(false, true)) {
            ((Completer) ((KeyWrapper) watchdog.tertiary).first).setException(new TimeoutException("Timed out after 2000 ms"));
        }
    }
}
