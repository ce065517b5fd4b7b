// Stand-in for androidx.concurrent's CallbackToFutureAdapter: its resolver, completer and the future bound to a completer.
package androidx.concurrent.futures;

import java.util.concurrent.Executor;

public final class CallbackToFutureAdapter {
    public interface Resolver {
        Object attachCompleter(Completer completer) throws Exception;
    }

    public static final class Completer {
        public Object tag;
        public SafeFuture future;
        public ResolvableFuture cancellationFuture;

        /**
         * Throws NullPointerException when no future is bound; androidx's Completer returns false
         * instead.
         */
        public boolean set(Object value) {
            return future.set(value);
        }

        public boolean setException(Throwable error) {
            return future.setException(error);
        }

        public void addCancellationListener(Runnable listener, Executor executor) {
            cancellationFuture.addListener(listener, executor);
        }
    }

    public static class SafeFuture extends ResolvableFuture {
        private final Completer completer;

        public SafeFuture(Completer completer) {
            this.completer = completer;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            final boolean cancelled = super.cancel(mayInterruptIfRunning);
            if (cancelled) {
                completer.cancellationFuture.set(null);
            }
            return cancelled;
        }
    }
}
