/*
 * Mutable pairing of a request processor with a flag saying whether it is ready.
 */
package effect;

import processing.RequestProcessor;

public class FlowHolder {
    public RequestProcessor processor;
    public boolean isReady;
}
