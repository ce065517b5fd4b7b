/*
 * Immutable description of an encoder setup: MIME type, profile, recording state, resolution,
 * color format, data space, encoding and capture frame rates, key frame interval and bitrate. No
 * field is validated, so callers such as the encoder supplier decide every value, including -1 for
 * the profile.
 */
package encoder;

import android.util.Size;
import app.dispatch.RecordingState;

public final class EncoderInfo {
    public final String mimeType;
    public final int profile;
    public final RecordingState inputTimebase;
    public final Size resolution;
    public final int colorFormat;
    public final DataSpace dataSpace;
    public final int frameRate;
    public final int captureFrameRate;
    public final int keyFrameInterval;
    public final int bitrate;

    public EncoderInfo(String mimeType, int profile, RecordingState inputTimebase, Size resolution, int colorFormat,
            DataSpace dataSpace, int frameRate, int captureFrameRate, int keyFrameInterval, int bitrate) {
        this.mimeType = mimeType;
        this.profile = profile;
        this.inputTimebase = inputTimebase;
        this.resolution = resolution;
        this.colorFormat = colorFormat;
        this.dataSpace = dataSpace;
        this.frameRate = frameRate;
        this.captureFrameRate = captureFrameRate;
        this.keyFrameInterval = keyFrameInterval;
        this.bitrate = bitrate;
    }
}
