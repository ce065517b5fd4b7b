/*
 * Holds a mutable, unsynchronized list of pending ListenableResult requests.
 */
package monitor;

import concurrent.ListenableResult;
import java.util.List;

public class MonitorHolder {
    public final List<ListenableResult> requests = new java.util.ArrayList<>();
}
