// Stand-in for androidx.camera's StopCodecAfterSurfaceRemovalCrashMediaServerQuirk (device: quirkbrand/device-stopcodec).
package androidx.camera.video.internal.compat.quirk;

import android.os.Build;

public final class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
    public static boolean load() {
        return "quirkbrand".equalsIgnoreCase(Build.BRAND) && "device-stopcodec".equalsIgnoreCase(Build.DEVICE);
    }
}
