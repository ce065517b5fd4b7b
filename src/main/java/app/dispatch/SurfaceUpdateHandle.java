/*
 * Pairs a SurfaceUpdateSource with a set of pending UpdateListeners; the set holds each listener
 * at most once.
 */
package app.dispatch;

import java.util.HashSet;
import java.util.Set;
import recorder.UpdateListener;

public class SurfaceUpdateHandle {
    public SurfaceUpdateSource owner;
    public final Set<UpdateListener> pending = new HashSet<>();
}
