/*
 * Chooses the video MIME type and profile for an output by looking up encoder profiles for the
 * requested quality and taking the first video profile that matches the dynamic range.
 */
package config;

import app.dispatch.EncoderProfiles;
import app.dispatch.ProfileSource;
import app.dispatch.VideoProfile;
import camera.DynamicRange;
import profiles.ProfileMatcher;
import recorder.OutputSpec;

public final class MediaSpecFactory {
    public static VideoMediaSpec resolve(OutputSpec output, ProfileSource capabilities, DynamicRange dynamicRange) {
        final int quality = output.videoSpec.quality;
        // Profiles are fetched only when the quality is reported supported; otherwise the loop is
        // skipped.
        final EncoderProfiles profiles = capabilities.isSupported(quality) ? capabilities.getProfiles(quality) : null;
        if (profiles != null) {
            for (final VideoProfile profile : profiles.getVideoProfiles()) {
                if (ProfileMatcher.matches(profile, dynamicRange)) {
                    return new VideoMediaSpec(profile.mediaType, profile);
                }
            }
        }
        // Fallback when the quality is unsupported, has no profiles or none match: AVC with no
        // profile attached.
        return new VideoMediaSpec("video/avc", null);
    }
}
