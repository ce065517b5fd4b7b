/*
 * Mutable counterpart of StreamSpec; build passes the current fields as they are, including nulls,
 * without any checking.
 */
package app.dispatch;

import android.util.Range;
import android.util.Size;
import camera.DynamicRange;

public class StreamSpecBuilder {
    public Size resolution;
    public DynamicRange dynamicRange;
    public Range<Integer> frameRateRange;

    public StreamSpec build() {
        return new StreamSpec(resolution, dynamicRange, frameRateRange);
    }
}
