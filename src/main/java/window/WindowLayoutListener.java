/*
 * Ties an activity to a layout callback and remembers the last layout info it saw, all in public
 * mutable fields.
 */
package window;

import android.app.Activity;
import java.util.function.Consumer;
import layout.WindowLayoutInfo;

public class WindowLayoutListener {
    public Activity activity;
    public WindowLayoutInfo lastInfo;
    public Consumer<WindowLayoutInfo> callback;
}
