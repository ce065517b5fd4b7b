/*
 * Shared state of one audio capture: atomic started and released flags, plus the record, its
 * callbacks and their executor.
 */
package audio;

import android.media.AudioRecord;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import recorder.RecordState;

public class AudioStream {
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean released = new AtomicBoolean();
    public RecordState callback;
    public Executor executor;
    public AudioRoutingCallback routingCallback;
    public AudioRecord audioRecord;

    /**
     * Once released is set, every later call throws IllegalStateException.
     */
    public void ensureOpen() {
        if (released.get()) {
            throw new IllegalStateException("AudioStream has been released.");
        }
    }
}
