/*
 * Tracks focus result listeners, answers whether an autofocus mode is available, and holds
 * submitted requests until the next request timestamp is issued. submit records a value and queues
 * its completer; nextRequestTimestamp bumps a counter and completes every completer queued so far.
 * The pending list also serves as the lock for the value, the counter and the queue.
 */
package internal;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import app.dispatch.CameraHandle;
import camera.FocusResultListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class Camera2Device {
    public ScheduledExecutorService scheduler;
    public CameraHandle cameraInfo;
    public CameraCharacteristics characteristics;
    /**
     * A copy-on-write list can be iterated while listeners are added or removed from other
     * threads.
     */
    public final List<FocusResultListener> resultListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    public float requestedValue;
    private final List<Completer> pending = new ArrayList<>();
    private long requestCount;

    public void cancelFocusAndMetering(FocusResultListener listener) {
        // A null listener is ignored, and removing one that was never added changes nothing.
        if (listener != null) {
            resultListeners.remove(listener);
        }
    }

    public void addCaptureResultListener(FocusResultListener listener) {
        resultListeners.add(listener);
    }

    public long nextRequestTimestamp() {
        final List<Completer> done;
        final long timestamp;
        synchronized (pending) {
            // The counter starts at zero, so the first timestamp is 1.
            timestamp = ++requestCount;
            // Completers are copied and cleared under the lock, then completed outside it, so
            // their listeners never run while the lock is held.
            done = new ArrayList<>(pending);
            pending.clear();
        }
        for (Completer completer : done) {
            completer.set(null);
        }
        return timestamp;
    }

    public int isAfSupported(int afMode) {
        // When the modes are absent, off is returned just as for an unlisted mode.
        final int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes != null) {
            for (int mode : modes) {
                if (mode == afMode) {
                    return afMode;
                }
            }
        }
        return CameraMetadata.CONTROL_AF_MODE_OFF;
    }

    public void submit(float value, Completer completer) {
        synchronized (pending) {
            // Each submit overwrites the value, so only the latest is kept while every queued
            // completer waits for the next timestamp.
            requestedValue = value;
            pending.add(completer);
        }
    }
}
