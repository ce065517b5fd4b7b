/*
 * Immutable wrapper holding the MediaFormat for a video output.
 */
package camera;

import android.media.MediaFormat;

public final class VideoOutputConfig {
    public final MediaFormat format;

    public VideoOutputConfig(MediaFormat format) {
        this.format = format;
    }
}
