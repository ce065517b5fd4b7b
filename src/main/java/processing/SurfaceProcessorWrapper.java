/*
 * Runs tasks for a SurfaceProcessor on an executor until the wrapper is released, sending each
 * refused task to its fallback.
 */
package processing;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceProcessorWrapper {
    public final SurfaceProcessor processor;
    public final AtomicBoolean released = new AtomicBoolean();
    private final Executor executor;

    public SurfaceProcessorWrapper(SurfaceProcessor processor, Executor executor) {
        this.processor = processor;
        this.executor = executor;
    }

    public void submit(Runnable task, Runnable onRejected) {
        // After release, or when the executor rejects the task, the fallback runs on the caller's
        // thread and the task itself never runs.
        if (released.get()) {
            onRejected.run();
            return;
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            onRejected.run();
        }
    }

    public void release() {
        // One-way: nothing resets the flag, and a task already handed to the executor still runs.
        released.set(true);
    }
}
