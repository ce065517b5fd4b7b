/*
 * Immutable pairing of a video MIME type with the profile it came from; the profile is null when
 * the default type was chosen.
 */
package config;

import app.dispatch.VideoProfile;

public final class VideoMediaSpec {
    public final String mimeType;
    public final VideoProfile profile;

    public VideoMediaSpec(String mimeType, VideoProfile profile) {
        this.mimeType = mimeType;
        this.profile = profile;
    }
}
