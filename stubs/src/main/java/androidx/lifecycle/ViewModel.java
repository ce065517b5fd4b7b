// Stand-in for androidx.lifecycle's ViewModel.
package androidx.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ViewModel {
    private final AtomicBoolean cleared = new AtomicBoolean();

    /**
     * Only runs onCleared; the library's clear also closes the model's attached closeables first.
     */
    public void clear() {
        if (cleared.compareAndSet(false, true)) {
            onCleared();
        }
    }

    protected void onCleared() {
    }
}
