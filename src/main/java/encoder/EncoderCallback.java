/*
 * Callback contract an encoder uses to deliver encoded data, its output config, errors and
 * cancellation.
 */
package encoder;

import camera.VideoOutputConfig;

public interface EncoderCallback {
    void onVideoData(EncodedData data);

    void setRecorderListener(VideoOutputConfig config);

    void addCallback(EncodeException exception);

    void cancel();
}
