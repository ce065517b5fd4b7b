/*
 * Runnable that asks a VideoEncoder's codec for an immediate sync frame; its kind code must be 4.
 */
package recorder;

import android.media.MediaCodec;
import android.os.Bundle;
import encoder.VideoEncoder;

public class EncoderTask implements Runnable {
    private final Object owner;
    private final int kind;

    public EncoderTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other code throws before the cast, so no codec is touched.
        if (kind != 4) {
            throw new IllegalStateException("kind " + kind + " is not an encoder task");
        }
        final Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        ((VideoEncoder) owner).mediaCodec.setParameters(params);
    }
}
