/*
 * One-shot request for a surface with a given resolution, dynamic range and frame-rate range.
 * Exactly one of provideSurface or decline takes effect, and it forwards to an optional
 * SettableSurface.
 */
package camera;

import android.util.Range;
import android.util.Size;
import android.view.Surface;
import processing.SettableSurface;

public class SurfaceRequestHandle {
    public final Size resolution;
    public final DynamicRange dynamicRange;
    public final Range<Integer> frameRateRange;
    private final SettableSurface target;
    private boolean serviced;

    public SurfaceRequestHandle(Size resolution, DynamicRange dynamicRange, Range<Integer> frameRateRange,
            SettableSurface target) {
        this.resolution = resolution;
        this.dynamicRange = dynamicRange;
        this.frameRateRange = frameRateRange;
        this.target = target;
    }

    public synchronized boolean isServiced() {
        return serviced;
    }

    public void provideSurface(Surface surface) {
        // Checking and setting serviced under the lock lets the first caller win; the target is
        // called outside the lock.
        synchronized (this) {
            if (serviced) {
                // Providing a surface twice is an error, while a repeated decline below returns
                // quietly.
                throw new IllegalStateException("Surface request is already serviced.");
            }
            serviced = true;
        }
        // With no target, only the flag changes.
        if (target != null) {
            target.setSurface(surface);
        }
    }

    public void decline() {
        synchronized (this) {
            if (serviced) {
                return;
            }
            serviced = true;
        }
        if (target != null) {
            target.cancel();
        }
    }
}
