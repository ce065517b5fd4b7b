/*
 * Runnable that closes every SurfaceEdge stored as a value in the target map, guarded by a kind
 * code that must equal 1.
 */
package layout;

import java.util.Map;
import processing.SurfaceEdge;

public class EdgesCloser implements Runnable {
    private final Object target;
    private final int kind;

    public EdgesCloser(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The target is cast to Map and each value to SurfaceEdge, so a non-map target or a
        // non-edge value throws ClassCastException.
        if (kind != 1) {
            throw new IllegalStateException("kind " + kind + " is not an edges closer");
        }
        for (Object edge : ((Map) target).values()) {
            ((SurfaceEdge) edge).close();
        }
    }
}
