/*
 * A future already complete when created, either with a null value or with a stored error.
 * Listeners run at once on their executor, cancellation always fails, and both get methods return
 * null or throw the stored error wrapped in an ExecutionException.
 */
package futures;

import concurrent.ListenableResult;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ImmediateFuture implements ListenableResult {
    public static final ImmediateFuture completed = new ImmediateFuture(null, 0);

    private final Throwable error;

    public ImmediateFuture(Throwable error, int kind) {
        // Kind 0 builds a success and kind 1 a failure; any other kind is rejected, and for kind 0
        // the error argument is dropped.
        if (kind != 0 && kind != 1) {
            throw new IllegalArgumentException("kind " + kind);
        }
        this.error = kind == 1 ? error : null;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return null;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws ExecutionException {
        // The timeout is ignored because the outcome is already fixed.
        return get();
    }
}
