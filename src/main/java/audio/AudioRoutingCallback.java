/*
 * AudioRecordingCallback subclass that keeps the AudioStream it was created for; it overrides no
 * callback methods.
 */
package audio;

import android.media.AudioManager;

public class AudioRoutingCallback extends AudioManager.AudioRecordingCallback {
    private final AudioStream stream;

    public AudioRoutingCallback(AudioStream stream) {
        this.stream = stream;
    }
}
