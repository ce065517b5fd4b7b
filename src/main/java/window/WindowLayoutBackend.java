/*
 * Keeps layout listeners in a copy-on-write list, so a loop over it sees a fixed snapshot even
 * while other threads add or remove entries.
 */
package window;

import java.util.concurrent.CopyOnWriteArrayList;

public class WindowLayoutBackend {
    public final CopyOnWriteArrayList<WindowLayoutListener> listeners = new CopyOnWriteArrayList<>();
}
