/*
 * Callbacks that hand a processor its input surface request and then each output surface.
 */
package processing;

import camera.SurfaceRequestHandle;

public interface SurfaceProcessor {
    void onInputSurface(SurfaceRequestHandle request);

    void onOutputSurface(SurfaceOutput output);
}
