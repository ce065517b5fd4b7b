/*
 * Registry of device quirks built once at class load: each quirk class whose static load check
 * returns true gets one instance, keyed by its class.
 */
package quirks;

import androidx.camera.camera2.internal.compat.quirk.ExcludedSupportedSizesQuirk;
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import java.util.Map;

public final class DeviceQuirks {
    /**
     * Public mutable HashMap filled during static initialization; later writes to it are not
     * synchronized.
     */
    public static final Map<Class<?>, Object> quirks = new java.util.HashMap<>();

    static {
        // Each check runs on its own, so any subset of the three quirks may be present; a missing
        // key means that quirk's load check returned false.
        if (ExcludedSupportedSizesQuirk.load()) {
            quirks.put(ExcludedSupportedSizesQuirk.class, new ExcludedSupportedSizesQuirk());
        }
        if (MediaCodecDefaultDataSpaceQuirk.load()) {
            quirks.put(MediaCodecDefaultDataSpaceQuirk.class, new MediaCodecDefaultDataSpaceQuirk());
        }
        if (StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.load()) {
            quirks.put(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class,
                    new StopCodecAfterSurfaceRemovalCrashMediaServerQuirk());
        }
    }
}
