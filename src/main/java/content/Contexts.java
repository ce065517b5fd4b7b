/*
 * Resolves any given context to its application context through the platform call.
 */
package content;

import android.content.Context;

public final class Contexts {
    public static Context applicationContextOf(Context context) {
        return context.getApplicationContext();
    }
}
