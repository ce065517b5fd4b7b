package scheduling;

import androidx.concurrent.futures.k;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class ScheduledTask implements Runnable {
    public final AtomicReference<k> completerRef = new AtomicReference<>();
    private final Callable callable;

    public ScheduledTask(Callable callable) {
        this.callable = callable;
    }

    @Override
    public void run() {
        final k completer = completerRef.getAndSet(null);
        if (completer != null) {
            try {
                completer.b(callable.call());
            } catch (Exception e) {
                completer.d(e);
            }
        }
    }
}
