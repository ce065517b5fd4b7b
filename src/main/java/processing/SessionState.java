/*
 * Mutable record of one encoder session: a numeric state that starts at 1, the surface request,
 * completers and futures for the release stages, and the factory and executors used to create a
 * VideoEncoder.
 */
package processing;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import camera.SurfaceRequestHandle;
import concurrent.ListenableResult;
import encoder.VideoEncoder;
import java.util.concurrent.Executor;
import recorder.EncoderFactory;

public class SessionState {
    public int state = 1;
    public SurfaceRequestHandle surfaceRequest;
    public Completer releasedCompleter;
    public ListenableResult releasedFuture;
    public Completer readyToReleaseCompleter;
    public ListenableResult readyToReleaseFuture;
    public final EncoderFactory encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;
    public VideoEncoder videoEncoder;

    /**
     * Only the factory and the two executors are fixed here; every other field keeps its default
     * until it is assigned.
     */
    public SessionState(EncoderFactory encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}
