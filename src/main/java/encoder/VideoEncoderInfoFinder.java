/*
 * Scans the platform's regular codec list for the first encoder supporting a media type and
 * returns its video capabilities, or null when no encoder matches.
 */
package encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class VideoEncoderInfoFinder {
    public VideoEncoderInfoFinder() {
    }

    public static VideoEncoderInfo find(String mediaType) {
        for (final MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (final String type : info.getSupportedTypes()) {
                // Type names are compared ignoring case, so video/AVC matches video/avc.
                if (type.equalsIgnoreCase(mediaType)) {
                    // When several encoders match, the codec list order decides which one wins.
                    return new VideoEncoderInfo(info.getCapabilitiesForType(type).getVideoCapabilities());
                }
            }
        }
        return null;
    }
}
