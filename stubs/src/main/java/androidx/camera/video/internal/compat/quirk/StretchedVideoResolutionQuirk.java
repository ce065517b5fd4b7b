// Stand-in for androidx.camera's StretchedVideoResolutionQuirk (the device stretches recorded video).
package androidx.camera.video.internal.compat.quirk;

public final class StretchedVideoResolutionQuirk {
    public StretchedVideoResolutionQuirk() {
    }
}
