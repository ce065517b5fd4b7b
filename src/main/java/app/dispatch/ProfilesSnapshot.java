/*
 * Immutable EncoderProfiles that can only be built through create, which fixes all four values at
 * once.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProfilesSnapshot implements EncoderProfiles {
    private int defaultDuration;
    private int fileFormat;
    private List audioProfiles;
    private List<VideoProfile> videoProfiles;

    private ProfilesSnapshot() {
    }

    public static ProfilesSnapshot create(int defaultDuration, int fileFormat, List audioProfiles,
            List<VideoProfile> videoProfiles) {
        final ProfilesSnapshot snapshot = new ProfilesSnapshot();
        snapshot.defaultDuration = defaultDuration;
        snapshot.fileFormat = fileFormat;
        // Each list is copied and then wrapped read-only. Later changes to the caller's lists do
        // not show here, and the getters never expose a writable list. A null list throws
        // NullPointerException from the copy.
        snapshot.audioProfiles = Collections.unmodifiableList(new ArrayList<>(audioProfiles));
        snapshot.videoProfiles = Collections.unmodifiableList(new ArrayList<>(videoProfiles));
        return snapshot;
    }

    public List<VideoProfile> getVideoProfiles() {
        return videoProfiles;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    public int getFileFormat() {
        return fileFormat;
    }

    public List getAudioProfiles() {
        return audioProfiles;
    }
}
