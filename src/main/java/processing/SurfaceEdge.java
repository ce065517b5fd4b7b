/*
 * Models one stream in a camera processing graph: fixed geometry (format, stream spec, crop,
 * rotation, mirroring and sensor transform) plus a replaceable SettableSurface that consumers link
 * to. createSurfaceRequest builds a request from the spec's resolution, dynamic range and frame
 * rate, and attaches the current surface only on request. invalidate swaps in a fresh surface on
 * the main thread and notifies its listeners, while close permanently cancels the surface and runs
 * the close listeners. SurfaceOutputFactory reads closed and settableSurface directly to detect
 * stale outputs.
 */
package processing;

import android.graphics.Matrix;
import android.graphics.Rect;
import app.dispatch.CameraHandle;
import app.dispatch.StreamSpec;
import camera.CameraHelpers;
import camera.SurfaceRequestHandle;
import java.util.ArrayList;
import java.util.List;

public class SurfaceEdge {
    public final int targets;
    public final int format;
    public final StreamSpec streamSpec;
    public final Matrix sensorToBufferTransform;
    public final boolean hasCameraTransform;
    public final Rect cropRect;
    public final int rotationDegrees;
    public final int targetRotation;
    public final boolean mirroring;
    public boolean consumerLinked;
    /**
     * Replaced by invalidate, so a reference taken before an invalidate no longer matches this
     * field.
     */
    public SettableSurface settableSurface = new SettableSurface();
    public final List<Runnable> closeListeners = new ArrayList<>();
    private final List<Runnable> invalidatedListeners = new ArrayList<>();
    /**
     * Package-private and not volatile; close sets it once and nothing clears it.
     */
    boolean closed;

    public SurfaceEdge(int targets, int format, StreamSpec streamSpec, Matrix sensorToBufferTransform,
            boolean hasCameraTransform, Rect cropRect, int rotationDegrees, int targetRotation, boolean mirroring) {
        this.targets = targets;
        this.format = format;
        this.streamSpec = streamSpec;
        this.sensorToBufferTransform = sensorToBufferTransform;
        this.hasCameraTransform = hasCameraTransform;
        this.cropRect = cropRect;
        this.rotationDegrees = rotationDegrees;
        this.targetRotation = targetRotation;
        this.mirroring = mirroring;
    }

    public SurfaceRequestHandle createSurfaceRequest(CameraHandle camera, boolean linkToEdge) {
        // A closed edge refuses new requests with IllegalStateException.
        checkNotClosed();
        // With linkToEdge false the request gets null in place of the current surface, leaving it
        // unattached to this edge.
        return new SurfaceRequestHandle(streamSpec.resolution, streamSpec.dynamicRange, streamSpec.frameRateRange,
                linkToEdge ? settableSurface : null);
    }

    public void addOnInvalidatedListener(Runnable listener) {
        invalidatedListeners.add(listener);
    }

    public void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("Edge is already closed.");
        }
    }

    public void invalidate() {
        // Every mutation happens inside the task handed to the main thread.
        CameraHelpers.runOnMainThread(() -> {
            // The old surface is dropped without being cancelled, and consumerLinked is reset so
            // that a consumer must link again.
            settableSurface = new SettableSurface();
            consumerLinked = false;
            for (Runnable listener : invalidatedListeners) {
                listener.run();
            }
        });
    }

    public void close() {
        // Repeated calls return early, so the surface cancel and the close listeners run at most
        // once.
        if (closed) {
            return;
        }
        closed = true;
        settableSurface.cancel();
        for (Runnable listener : closeListeners) {
            listener.run();
        }
    }
}
