/*
 * Creates a VideoEncoder from encoder info and an executor, throwing EncodeException on failure.
 */
package recorder;

import encoder.EncodeException;
import encoder.EncoderInfo;
import encoder.VideoEncoder;
import java.util.concurrent.Executor;

public interface EncoderFactory {
    VideoEncoder createEncoder(EncoderInfo info, Executor executor) throws EncodeException;
}
