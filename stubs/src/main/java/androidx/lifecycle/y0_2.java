// Stand-in for androidx.lifecycle's ViewModel.
package androidx.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class y0_2 {
    private final AtomicBoolean cleared = new AtomicBoolean();

    public void b() {
        if (cleared.compareAndSet(false, true)) {
            onCleared();
        }
    }

    protected void onCleared() {
    }
}
