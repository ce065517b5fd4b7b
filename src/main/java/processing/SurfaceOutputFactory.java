package processing;

import android.view.Surface;
import androidx.concurrent.futures.p_2;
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
        final p_2 result = new p_2();
        if (edge.closed || edge.settableSurface != this.surface) {
            result.cancel(false);
        } else {
            result.set(new SurfaceOutput((Surface) surface, format, spec));
        }
        return result;
    }
}
