/*
 * Wraps one encoded output buffer with its buffer info and a release action that runs at most once
 * on close.
 */
package encoder;

import android.media.MediaCodec;
import java.nio.ByteBuffer;

public class EncodedData implements AutoCloseable {
    public final ByteBuffer data;
    public final MediaCodec.BufferInfo info;
    private Runnable release;

    public EncodedData(ByteBuffer data, MediaCodec.BufferInfo info, Runnable release) {
        this.data = data;
        this.info = info;
        this.release = release;
    }

    public boolean isKeyFrame() {
        return (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }

    @Override
    public void close() {
        final Runnable pending;
        // Taking and clearing the action under the lock means repeated or concurrent close calls
        // run it only once.
        synchronized (this) {
            pending = release;
            release = null;
        }
        if (pending != null) {
            // The action runs outside the lock, so a slow release does not hold up other closers.
            pending.run();
        }
    }
}
