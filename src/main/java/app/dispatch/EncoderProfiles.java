/*
 * Read-only view of an encoder profile set: video and audio profile lists plus default duration
 * and file format codes.
 */
package app.dispatch;

import java.util.List;

public interface EncoderProfiles {
    List<VideoProfile> getVideoProfiles();

    int getDefaultDuration();

    int getFileFormat();

    List getAudioProfiles();
}
