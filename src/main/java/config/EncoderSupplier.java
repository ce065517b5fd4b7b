/*
 * Builds an encoder configuration on demand from values captured at construction: MIME type,
 * recording state, video spec, resolution and frame-rate range. Each get call creates a fresh
 * EncoderInfo with a surface color format, an unspecified data space, a key frame interval of 1
 * and the spec's bitrate.
 */
package config;

import android.media.MediaCodecInfo;
import android.util.Range;
import android.util.Size;
import app.dispatch.RecordingState;
import camera.DynamicRange;
import encoder.DataSpace;
import encoder.EncoderInfo;
import recorder.VideoSpec;
import util.ValueSupplier;

public class EncoderSupplier implements ValueSupplier {
    private final String mimeType;
    private final RecordingState recordingState;
    private final VideoSpec videoSpec;
    private final Size resolution;
    private final Range<Integer> frameRateRange;

    public EncoderSupplier(String mimeType, RecordingState recordingState, VideoSpec videoSpec, Size resolution,
            DynamicRange dynamicRange, Range<Integer> frameRateRange) {
        this.mimeType = mimeType;
        this.recordingState = recordingState;
        this.videoSpec = videoSpec;
        this.resolution = resolution;
        this.frameRateRange = frameRateRange;
    }

    @Override
    public Object get() {
        // The upper bound of the range serves as both the encoding and the capture rate; a 15 to
        // 60 range gives 60, and no range gives 30.
        final int frameRate = frameRateRange != null ? frameRateRange.getUpper() : 30;
        return new EncoderInfo(mimeType, -1, recordingState, resolution, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                DataSpace.UNSPECIFIED, frameRate, frameRate, 1, videoSpec.bitrate);
    }
}
