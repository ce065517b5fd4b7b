package processing;

import camera.SurfaceRequestHandle;
import concurrent.ListenableResult;
import encoder.VideoEncoder;
import java.util.concurrent.Executor;
import recorder.EncoderFactory;

public class SessionState {
    public int state = 1;
    public SurfaceRequestHandle surfaceRequest;
    public androidx.concurrent.futures.k releasedCompleter;
    public ListenableResult releasedFuture;
    public androidx.concurrent.futures.k readyToReleaseCompleter;
    public ListenableResult readyToReleaseFuture;
    public final EncoderFactory encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;
    public VideoEncoder videoEncoder;

    public SessionState(EncoderFactory encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}
