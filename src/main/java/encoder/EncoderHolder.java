/*
 * Mutable holder around a MediaCodec and its format; every state change goes through setState,
 * which logs the old and new state numbers at debug level.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import core.CoreHelpers;

public class EncoderHolder {
    public int state;
    public String tag;
    public Object input;
    public boolean sourceEnded;
    public boolean stopOnReset;
    public MediaCodec mediaCodec;
    public MediaFormat mediaFormat;
    public boolean codecFlushed;

    public void setState(int state) {
        CoreHelpers.debug(tag, "Transitioning encoder internal state: " + this.state + " --> " + state);
        this.state = state;
    }

    /**
     * The codec is released before state 8 is recorded, so the logged transition follows a
     * completed release.
     */
    public void finishRelease() {
        mediaCodec.release();
        setState(8);
    }

    public void resetCodec() {
        // Reset leaves the codec unconfigured, so it is configured again from the stored format as
        // an encoder, with no surface or crypto.
        mediaCodec.reset();
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codecFlushed = false;
    }

    public void restart() {
        mediaCodec.start();
        // The flushed flag is cleared because the codec has just started.
        codecFlushed = false;
        setState(5);
    }

    public void pause() {
        setState(6);
    }
}
