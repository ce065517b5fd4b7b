/*
 * Runnable that computes a Callable's value and delivers it to a completer, at most once.
 */
package scheduling;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class ScheduledTask implements Runnable {
    public final AtomicReference<Completer> completerRef = new AtomicReference<>();
    private final Callable callable;

    public ScheduledTask(Callable callable) {
        this.callable = callable;
    }

    @Override
    public void run() {
        // getAndSet claims the completer atomically, so if a cancel has cleared it, or an earlier
        // run has taken it, the callable is skipped.
        final Completer completer = completerRef.getAndSet(null);
        if (completer != null) {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                // Both checked and unchecked exceptions from call go to the completer instead of
                // propagating from run.
                completer.setException(e);
            }
        }
    }
}
