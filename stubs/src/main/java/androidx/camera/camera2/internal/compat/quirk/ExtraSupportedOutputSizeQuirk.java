// Stand-in for androidx.camera's ExtraSupportedOutputSizeQuirk (the camera supports unreported output sizes).
package androidx.camera.camera2.internal.compat.quirk;

public final class ExtraSupportedOutputSizeQuirk {
    public ExtraSupportedOutputSizeQuirk() {
    }
}
