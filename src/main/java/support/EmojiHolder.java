/*
 * Holds an Android Context in a public mutable field and has no behavior.
 */
package support;

import android.content.Context;

public class EmojiHolder {
    public Context context;
}
