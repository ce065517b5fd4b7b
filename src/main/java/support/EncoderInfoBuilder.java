/*
 * Collects encoder settings in public fields and turns them into an EncoderInfo when build is
 * called. Fields left unset are passed on as null or zero.
 */
package support;

import android.util.Size;
import app.dispatch.RecordingState;
import encoder.DataSpace;
import encoder.EncoderInfo;

public class EncoderInfoBuilder {
    public String mimeType;
    public int profile;
    public RecordingState inputTimebase;
    public Size resolution;
    public int colorFormat;
    public DataSpace dataSpace;
    public int frameRate;
    public int captureFrameRate;
    public int keyFrameInterval;
    public int bitrate;

    public EncoderInfo build() {
        // Argument order must match the EncoderInfo constructor, and the five int settings sit
        // next to each other, so swapping any two of them would still compile.
        return new EncoderInfo(mimeType, profile, inputTimebase, resolution, colorFormat, dataSpace, frameRate,
                captureFrameRate, keyFrameInterval, bitrate);
    }
}
