// Stand-in for the future bound to a completer of androidx.concurrent's CallbackToFutureAdapter.
package androidx.concurrent.futures;

public class n_2 extends p_2 {
    private final k completer;

    public n_2(k completer) {
        this.completer = completer;
    }

    public boolean a(Throwable error) {
        return setException(error);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        final boolean cancelled = super.cancel(mayInterruptIfRunning);
        if (cancelled) {
            completer.c.set(null);
        }
        return cancelled;
    }
}
