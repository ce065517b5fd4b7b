/*
 * Runnable that declines a surface request; its kind code must be 0.
 */
package processing;

import camera.SurfaceRequestHandle;

public class SurfaceRequestTask implements Runnable {
    private final SurfaceRequestHandle request;
    private final int kind;

    public SurfaceRequestTask(SurfaceRequestHandle request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other code throws before the request is touched, so a mismatched kind never declines
        // anything.
        if (kind != 0) {
            throw new IllegalStateException("kind " + kind + " is not a surface request task");
        }
        request.decline();
    }
}
