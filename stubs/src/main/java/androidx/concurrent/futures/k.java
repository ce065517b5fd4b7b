// Stand-in for the completer of androidx.concurrent's CallbackToFutureAdapter.
package androidx.concurrent.futures;

import java.util.concurrent.Executor;

public final class k {
    public Object a;
    public n_2 b;
    public p_2 c;

    public k() {
    }

    public boolean b(Object value) {
        return b.set(value);
    }

    public boolean d(Throwable error) {
        return b.setException(error);
    }

    public void a(Runnable listener, Executor executor) {
        c.addListener(listener, executor);
    }
}
