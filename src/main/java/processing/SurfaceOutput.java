/*
 * Immutable result that combines a ready Surface with its format and output spec;
 * SurfaceOutputFactory builds it.
 */
package processing;

import android.view.Surface;
import camera.SurfaceOutputSpec;

public final class SurfaceOutput {
    public final Surface surface;
    public final int format;
    public final SurfaceOutputSpec spec;

    public SurfaceOutput(Surface surface, int format, SurfaceOutputSpec spec) {
        this.surface = surface;
        this.format = format;
        this.spec = spec;
    }
}
