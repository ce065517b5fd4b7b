/*
 * Mutable holder of a state code that starts at 1, plus a callback and the executor to run it on.
 */
package audio;

import futures.ResultCallback;
import java.util.concurrent.Executor;

public class AudioCallbackHolder {
    public int state = 1;
    public Executor callbackExecutor;
    public ResultCallback callback;
}
