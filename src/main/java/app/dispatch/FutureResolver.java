package app.dispatch;

import androidx.concurrent.futures.k;
import androidx.concurrent.futures.l_2;
import androidx.lifecycle.e0_2;
import camera.CameraXInstance;
import camera.SurfaceRequestHandle;
import encoder.EncoderInfo;
import encoder.VideoEncoder;
import processing.SessionState;

public class FutureResolver implements l_2 {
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
    public Object b(k completer) {
        switch (kind) {
            case 0:
                completer.b(((e0_2) ((SecureStorageCipher) first).primary).getValue());
                return "fetchData";
            case 29:
                ((CameraXInstance) first).schedulerHandler.post(() -> completer.b(null));
                return "CameraX shutdown";
            case 8:
                final SessionState session = (SessionState) first;
                try {
                    final VideoEncoder enc = session.encoderFactory.createEncoder((EncoderInfo) third, session.executor);
                    session.videoEncoder = enc;
                    ((SurfaceRequestHandle) second).provideSurface(enc.inputSurface);
                    completer.b(enc);
                } catch (Throwable e) {
                    completer.d(e);
                }
                return "ConfigureEncoder";
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
