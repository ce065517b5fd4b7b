/*
 * Runnable whose kind chooses among three tasks over first and second. Kind 6 delivers a LiveData
 * value to one observer, kind 9 runs a task and then releases a latch, and kind 22 passes a
 * surface request to a processor.
 */
package app.dispatch;

import androidx.lifecycle.MutableLiveData;
import camera.SurfaceRequestHandle;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import processing.SurfaceProcessorWrapper;

public class PairRunnable implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public PairRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                final SecureStorageCipher owner = (SecureStorageCipher) first;
                final HashMap observers = (HashMap) owner.secondary;
                final boolean present;
                synchronized (observers) {
                    // Membership is checked again at run time, so an observer removed after the
                    // change was queued is not called.
                    present = observers.containsKey(second);
                }
                // The value is read now rather than captured when the change fired, so the
                // observer gets the latest value.
                if (present) {
                    ((StateObserver) second).onNewData(((MutableLiveData) owner.primary).getValue());
                }
                break;
            }
            case 9:
                // countDown sits in finally, so a thread waiting on the latch is released even if
                // the task throws.
                try {
                    ((Runnable) first).run();
                } finally {
                    ((CountDownLatch) second).countDown();
                }
                break;
            case 22:
                ((SurfaceProcessorWrapper) first).processor.onInputSurface((SurfaceRequestHandle) second);
                break;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
