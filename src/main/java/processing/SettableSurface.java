/*
 * Single-assignment holder for a Surface, exposed as a future: setSurface resolves it and cancel
 * abandons it.
 */
package processing;

import android.view.Surface;
import androidx.concurrent.futures.ResolvableFuture;
import concurrent.ListenableResult;

public class SettableSurface {
    private final ResolvableFuture future = new ResolvableFuture();

    public ListenableResult getSurface() {
        return future;
    }

    public void setSurface(Surface surface) {
        // ResolvableFuture accepts only the first outcome, so a set after cancel, or a second set,
        // has no effect.
        future.set(surface);
    }

    public void cancel() {
        future.cancel(false);
    }
}
