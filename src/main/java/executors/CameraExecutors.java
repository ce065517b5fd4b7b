/*
 * Supplies a direct executor and a main-thread executor.
 */
package executors;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class CameraExecutors {
    public static Executor directExecutor() {
        // Runs the task on the calling thread before execute returns.
        return Runnable::run;
    }

    public static Executor mainThreadExecutor() {
        // Each call makes a new handler on the main looper; tasks are posted, not run inline.
        final Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
