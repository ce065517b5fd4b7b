/*
 * One Resolver whose kind picks one of three ways to complete a CallbackToFutureAdapter future,
 * reading its inputs from first, second and third. Kind 0 completes at once from a LiveData, kind
 * 29 completes on a handler, and kind 8 builds a video encoder for a session and hands its input
 * surface to a surface request.
 */
package app.dispatch;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import androidx.lifecycle.MutableLiveData;
import camera.CameraXInstance;
import camera.SurfaceRequestHandle;
import encoder.EncoderInfo;
import encoder.VideoEncoder;
import processing.SessionState;

public class FutureResolver implements Resolver {
    private final Object first;
    private final Object second;
    private final Object third;
    private final int kind;

    public FutureResolver(Object first, int kind) {
        this(first, null, null, kind);
    }

    public FutureResolver(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        switch (kind) {
            case 0:
                // Completes with the value the LiveData held at attach time, without waiting for a
                // later change.
                completer.set(((MutableLiveData) ((SecureStorageCipher) first).primary).getValue());
                return "fetchData";
            case 29:
                ((CameraXInstance) first).schedulerHandler.post(() -> completer.set(null));
                return "CameraX shutdown";
            case 8:
                final SessionState session = (SessionState) first;
                try {
                    final VideoEncoder enc = session.encoderFactory.createEncoder((EncoderInfo) third, session.executor);
                    // The encoder is stored on the session before the surface is provided, so it
                    // stays recorded even if provideSurface throws because the request was already
                    // serviced.
                    session.videoEncoder = enc;
                    ((SurfaceRequestHandle) second).provideSurface(enc.inputSurface);
                    completer.set(enc);
                } catch (Throwable e) {
                    completer.setException(e);
                }
                return "ConfigureEncoder";
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
