/*
 * Runnable whose kind picks one cleanup. Kind 13 closes every edge in a SecureStorageCipher's
 * tertiary OutputEdges, and kind 23 empties every collection held in a CameraProvider's
 * lifecycleCameras. Any other kind throws.
 */
package app.dispatch;

import java.util.Collection;
import processing.OutputEdges;
import processing.SurfaceEdge;
import provider.CameraProvider;

public class TaskRunnable implements Runnable {
    private final Object owner;
    private final int kind;

    public TaskRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 13) {
            final OutputEdges edges = (OutputEdges) ((SecureStorageCipher) owner).tertiary;
            // When no edges have been set there is nothing to close.
            if (edges != null) {
                for (Object edge : edges.values()) {
                    ((SurfaceEdge) edge).close();
                }
            }
        } else if (kind == 23) {
            for (Object useCases : ((CameraProvider) owner).lifecycleCameras.values()) {
                // Values that are not collections are left untouched.
                if (useCases instanceof Collection) {
                    ((Collection) useCases).clear();
                }
            }
        } else {
            throw new IllegalStateException("kind " + kind);
        }
    }
}
