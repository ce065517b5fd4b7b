/*
 * Mutable lifecycle state of a camera instance: a lock, a scheduler handler, a state code starting
 * at 1, an executor and a shutdown result. shutdownExecutor stops new submissions but lets tasks
 * already queued finish.
 */
package camera;

import android.os.Handler;
import concurrent.ListenableResult;
import java.util.concurrent.ExecutorService;

public class CameraXInstance {
    public final Object initLock = new Object();
    public Handler schedulerHandler;
    public int state = 1;
    public ExecutorService cameraExecutor;
    public ListenableResult shutdownFuture;

    public static void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();
    }
}
