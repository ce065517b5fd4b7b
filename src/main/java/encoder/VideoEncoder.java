/*
 * Mutable holder for an encoder's executor, codec and input surface.
 */
package encoder;

import android.media.MediaCodec;
import android.view.Surface;
import java.util.concurrent.Executor;

public class VideoEncoder {
    public Executor encoderExecutor;
    public MediaCodec mediaCodec;
    public Surface inputSurface;
}
