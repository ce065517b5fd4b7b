/*
 * Records which controller a focus result belongs to, whether AF is supported, and the request
 * timestamp; all three are fixed at construction.
 */
package camera;

public class FocusResultListener {
    private final FocusMeteringController controller;
    private final boolean afSupported;
    private final long requestTimestamp;

    public FocusResultListener(FocusMeteringController controller, boolean afSupported, long requestTimestamp) {
        this.controller = controller;
        this.afSupported = afSupported;
        this.requestTimestamp = requestTimestamp;
    }
}
