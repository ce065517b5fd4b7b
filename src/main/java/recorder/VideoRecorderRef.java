/*
 * Blocks on the future from fetchData and returns its value; any exception, interruption included,
 * is rethrown as IllegalStateException.
 */
package recorder;

import app.dispatch.ObservableState;

public final class VideoRecorderRef {
    public static Object currentValue(ObservableState source) {
        try {
            return source.fetchData().get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
