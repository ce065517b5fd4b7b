/*
 * Scheduled timeout for a focus-metering request. Kind 1 cancels everything and fails the request,
 * while kind 3 cancels and completes the request with false.
 */
package camera;

import android.hardware.camera2.params.MeteringRectangle;
import core.FocusException;

public class TimeoutTask implements Runnable {
    private final int kind;
    private final int requestId;
    private final FocusMeteringController controller;

    public TimeoutTask(int kind, int requestId, FocusMeteringController controller) {
        this.kind = kind;
        this.requestId = requestId;
        this.controller = controller;
    }

    @Override
    public void run() {
        if (kind != 1 && kind != 3) {
            throw new IllegalStateException("Unknown timeout kind " + kind);
        }
        final FocusMeteringController c = controller;
        // A newer request has changed the id, so this stale timeout does nothing.
        if (requestId != c.requestId) {
            return;
        }
        if (kind == 1) {
            c.afRegions = new MeteringRectangle[0];
            c.aeRegions = new MeteringRectangle[0];
            c.awbRegions = new MeteringRectangle[0];
            c.hasAf = false;
            c.hasAe = false;
            c.hasAwb = false;
        }
        // Kind 1 has already cleared all regions and flags; both kinds then cancel focus and
        // metering through the AF listener.
        c.camera.cancelFocusAndMetering(c.afListener);
        if (c.completer != null) {
            if (kind == 3) {
                c.completer.set(Boolean.FALSE);
            } else {
                c.completer.setException(new FocusException("Cancelled by auto-cancel"));
            }
            // Clearing completer means the request is completed at most once, even if another
            // timeout runs later.
            c.completer = null;
        }
    }
}
