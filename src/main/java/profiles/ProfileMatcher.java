/*
 * A profile matches a dynamic range when both its HDR format and its bit depth are equal.
 */
package profiles;

import app.dispatch.VideoProfile;
import camera.DynamicRange;

public final class ProfileMatcher {
    public static boolean matches(VideoProfile profile, DynamicRange dynamicRange) {
        return profile.hdrFormat == dynamicRange.hdrFormat && profile.bitDepth == dynamicRange.bitDepth;
    }
}
