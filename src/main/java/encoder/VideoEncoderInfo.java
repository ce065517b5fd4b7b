/*
 * Read-only view over a codec's video capabilities that answers size support and the supported
 * bitrate range by delegating to the platform object.
 */
package encoder;

import android.media.MediaCodecInfo;
import android.util.Range;

public final class VideoEncoderInfo {
    private final MediaCodecInfo.VideoCapabilities capabilities;

    public VideoEncoderInfo(MediaCodecInfo.VideoCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isSizeSupported(int width, int height) {
        return capabilities.isSizeSupported(width, height);
    }

    public Range<Integer> getSupportedBitrateRange() {
        return capabilities.getBitrateRange();
    }
}
