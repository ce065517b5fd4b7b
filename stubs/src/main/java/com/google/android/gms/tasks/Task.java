// Stand-in for com.google.android.gms.tasks' Task.
package com.google.android.gms.tasks;

public class Task {
    boolean complete;
    Object result;
    Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    /**
     * Hands back the field even when the task is incomplete or failed, whereas the library's
     * getResult throws in those cases.
     */
    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
