/*
 * Async step that turns a resolved Surface into a SurfaceOutput, but only while the edge is open
 * and still holds the SettableSurface this factory was built for.
 */
package processing;

import android.view.Surface;
import androidx.concurrent.futures.ResolvableFuture;
import camera.SurfaceOutputSpec;
import concurrent.ListenableResult;
import futures.AsyncTransform;

public class SurfaceOutputFactory implements AsyncTransform {
    private final SurfaceEdge edge;
    private final SettableSurface surface;
    private final int format;
    private final SurfaceOutputSpec spec;

    public SurfaceOutputFactory(SurfaceEdge edge, SettableSurface surface, int format, SurfaceOutputSpec spec,
            Object extra) {
        this.edge = edge;
        this.surface = surface;
        this.format = format;
        this.spec = spec;
    }

    @Override
    public ListenableResult apply(Object surface) {
        final ResolvableFuture result = new ResolvableFuture();
        // Reference comparison: after close, or after invalidate has swapped the surface, this
        // factory belongs to a stale surface, so the result is cancelled instead of produced.
        if (edge.closed || edge.settableSurface != this.surface) {
            result.cancel(false);
        } else {
            // The argument is cast to Surface, so any other type throws ClassCastException.
            result.set(new SurfaceOutput((Surface) surface, format, spec));
        }
        return result;
    }
}
