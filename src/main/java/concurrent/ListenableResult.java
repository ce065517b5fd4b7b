/*
 * Extends Future with addListener, so callers can register work to run on a chosen executor
 * instead of blocking on get.
 */
package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableResult extends Future<Object> {
    void addListener(Runnable listener, Executor executor);
}
