/*
 * Static helpers that attach an AudioRoutingCallback to an AudioRecord's recording-callback
 * registration and detach it again.
 */
package api;

import android.media.AudioRecord;
import audio.AudioRoutingCallback;
import java.util.concurrent.Executor;

public final class AudioRecordApi {
    public static void addRoutingCallback(AudioRecord record, Executor executor, AudioRoutingCallback callback) {
        // A null executor becomes a direct executor, so the callback runs on whichever thread
        // delivers it.
        record.registerAudioRecordingCallback(executor != null ? executor : Runnable::run, callback);
    }

    public static void removeRoutingCallback(AudioRecord record, AudioRoutingCallback callback) {
        record.unregisterAudioRecordingCallback(callback);
    }
}
