/*
 * Debug logging helper that trims tags to 23 characters and formats the message only when debug
 * output is enabled for that tag.
 */
package logging;

import android.util.Log;

public final class Logging {
    public static String getTag(String name) {
        // For example, a 30-character name keeps its first 23 characters; shorter names pass
        // through unchanged.
        return name.length() > 23 ? name.substring(0, 23) : name;
    }

    public static void debug(String tag, String format, Object argument) {
        final String t = getTag(tag);
        // The check runs before String.format, so a disabled tag costs no formatting.
        if (Log.isLoggable(t, Log.DEBUG)) {
            Log.d(t, String.format(format, argument));
        }
    }
}
