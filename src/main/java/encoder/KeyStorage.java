/*
 * Holds an encoder callback and executor, and reports an encode error by posting it to that
 * callback on the executor.
 */
package encoder;

import java.util.concurrent.Executor;

public class KeyStorage {
    public EncoderCallback callback;
    public Executor callbackExecutor;

    public void reportError(EncodeException error) {
        callbackExecutor.execute(() -> callback.addCallback(error));
    }
}
