/*
 * Holds mutable recorder state and does the muxing. setupAndStartMuxer opens an MPEG-4 MediaMuxer
 * at the recording's path with one video track, starts it, then writes any keyframe cached before
 * the muxer existed. writeVideoData appends encoded samples to that track, so it relies on
 * setupAndStartMuxer having run first.
 */
package recorder;

import android.media.MediaMuxer;
import app.dispatch.ObservableState;
import app.dispatch.ProfileSource;
import camera.VideoOutputConfig;
import encoder.EncodedData;
import encoder.EncoderInfo;
import encoder.VideoEncoder;
import java.io.IOException;
import java.util.concurrent.Executor;
import processing.SessionState;

public class Recorder {
    public VideoOutputConfig videoOutputConfig;
    public MediaMuxer muxer;
    public boolean stopping;
    public EncodedData cachedKeyframe;
    public AudioState audioState = AudioState.DISABLED;
    public VideoEncoder videoEncoder;
    public RecordingRecord activeRecording;
    public SessionState encoderSession;
    public EncoderFactory encoderFactory;
    public Executor sequentialExecutor;
    public Executor executor;
    public ObservableState mediaSpecSource;
    public ProfileSource videoCapabilities;
    public boolean requestBufferHint;
    public EncoderInfo videoEncoderInfo;
    /**
     * Track index returned by addTrack; valid only after setupAndStartMuxer.
     */
    private int videoTrack;

    public boolean isAudioEnabled() {
        return audioState != AudioState.DISABLED;
    }

    public boolean needsReconfigure() {
        // A persistent active recording is the only case that skips reconfiguration.
        return activeRecording == null || !activeRecording.persistent;
    }

    public void setupAndStartMuxer(RecordingRecord recording) throws IOException {
        // If the path cannot be opened this throws IOException before muxer is assigned, leaving
        // the previous reference in place.
        muxer = new MediaMuxer(recording.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The track is added before start, as MediaMuxer requires; its format comes from
        // videoOutputConfig.
        videoTrack = muxer.addTrack(videoOutputConfig.format);
        muxer.start();
        final EncodedData first = cachedKeyframe;
        // The field is cleared before the write, so the cached keyframe is used at most once, even
        // if the write throws.
        cachedKeyframe = null;
        if (first != null) {
            try {
                writeVideoData(first, recording);
            } finally {
                first.close();
            }
        }
    }

    public void writeVideoData(EncodedData data, RecordingRecord recording) {
        muxer.writeSampleData(videoTrack, data.data, data.info);
    }
}
