// Stand-in for androidx.camera's MediaCodecDefaultDataSpaceQuirk (device: quirkbrand/device-dataspace).
package androidx.camera.video.internal.compat.quirk;

import android.os.Build;

public final class MediaCodecDefaultDataSpaceQuirk {
    public static boolean load() {
        return "quirkbrand".equalsIgnoreCase(Build.BRAND) && "device-dataspace".equalsIgnoreCase(Build.DEVICE);
    }
}
