/*
 * Runnable that cancels a pending ScheduledTask: it clears the task's completer, then removes the
 * task from its Handler; its kind code must be 0.
 */
package scheduling;

import android.os.Handler;
import app.dispatch.SecureStorageCipher;

public class CancelTask implements Runnable {
    private final Object owner;
    private final int kind;

    public CancelTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            throw new IllegalStateException("kind " + kind + " is not a cancel task");
        }
        final SecureStorageCipher future = (SecureStorageCipher) owner;
        final ScheduledTask task = (ScheduledTask) future.tertiary;
        // Clearing the completer first means that a run already under way finds null and completes
        // nothing, even if removeCallbacks comes too late.
        task.completerRef.set(null);
        ((Handler) future.primary).removeCallbacks(task);
    }
}
