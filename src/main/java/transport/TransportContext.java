/*
 * Holds a backend name, extra bytes and a priority in final fields. The extras array is stored as
 * given, so any later change to that array shows through this object.
 */
package transport;

import events.Priority;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}
