/*
 * Callback contract invoked with a capture session and the surface it reports as prepared.
 */
package compat;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public interface SurfacePreparedListener {
    void onSurfacePrepared(CameraCaptureSession session, Surface surface);
}
