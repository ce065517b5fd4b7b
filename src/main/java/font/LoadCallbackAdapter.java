/*
 * Forwards load results to a wrapped callback and then shuts down the pool used for loading.
 * Shutdown sits in finally blocks, so the pool is shut down even when the wrapped callback throws;
 * previously submitted work still runs after shutdown.
 */
package font;

import emoji.LoaderCallback;
import java.util.concurrent.ThreadPoolExecutor;

public class LoadCallbackAdapter implements LoaderCallback {
    private final LoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public LoadCallbackAdapter(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(byte[] fontData) {
        try {
            callback.onLoaded(fontData);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
