/*
 * Immutable description of a stream: its resolution, dynamic range and frame-rate range.
 */
package app.dispatch;

import android.util.Range;
import android.util.Size;
import camera.DynamicRange;

public final class StreamSpec {
    public final Size resolution;
    public final DynamicRange dynamicRange;
    public final Range<Integer> frameRateRange;

    public StreamSpec(Size resolution, DynamicRange dynamicRange, Range<Integer> frameRateRange) {
        this.resolution = resolution;
        this.dynamicRange = dynamicRange;
        this.frameRateRange = frameRateRange;
    }

    /**
     * Copies the three references into a new StreamSpecBuilder, so a caller can change one field
     * and build a new spec while this one stays as it is.
     */
    public StreamSpecBuilder toBuilder() {
        final StreamSpecBuilder builder = new StreamSpecBuilder();
        builder.resolution = resolution;
        builder.dynamicRange = dynamicRange;
        builder.frameRateRange = frameRateRange;
        return builder;
    }
}
