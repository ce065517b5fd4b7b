/*
 * Supplies an EncoderInfo whose bitrate scales a reference VideoProfile to the requested
 * resolution and frame rate. Only kind 0 can be constructed, and profile and resolution must be
 * assigned before get is called.
 */
package app.dispatch;

import android.media.MediaCodecInfo;
import android.util.Range;
import android.util.Size;
import camera.DynamicRange;
import encoder.DataSpace;
import encoder.EncoderInfo;
import recorder.VideoSpec;
import util.ValueSupplier;

public class SupplierImpl implements ValueSupplier {
    public String mimeType;
    public RecordingState recordingState;
    public VideoSpec videoSpec;
    public Size resolution;
    public VideoProfile profile;
    public DynamicRange dynamicRange;
    public Range<Integer> frameRateRange;

    public SupplierImpl(int kind) {
        if (kind != 0) {
            throw new IllegalArgumentException("kind " + kind + " is not a supplier");
        }
    }

    @Override
    public Object get() {
        // The top of the frame-rate range is used when a range is set. Bitrate scales with pixel
        // area and frame rate. For example, a 10,000,000 profile at 1920x1080 and 30 fps, asked
        // for 1280x720 with range [15, 60], gives 10,000,000 × 0.444 × 60 / 30, which the int cast
        // truncates to about 8,888,888.
        final int frameRate = frameRateRange != null ? frameRateRange.getUpper() : profile.frameRate;
        final double area = (double) resolution.getWidth() * resolution.getHeight() / ((double) profile.width * profile.height);
        final int bitrate = (int) (profile.bitrate * area * frameRate / profile.frameRate);
        return new EncoderInfo(mimeType, profile.profile, recordingState, resolution,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, DataSpace.UNSPECIFIED, frameRate, frameRate, 1, bitrate);
    }
}
