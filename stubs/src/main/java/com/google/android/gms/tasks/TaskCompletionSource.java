// Stand-in for com.google.android.gms.tasks' TaskCompletionSource.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task task = new Task();

    public TaskCompletionSource() {
    }

    public void setResult(T result) {
        complete(result, null);
    }

    public void setException(Exception error) {
        complete(null, error);
    }

    public Task getTask() {
        return task;
    }

    private void complete(Object result, Exception error) {
        synchronized (task) {
            if (task.complete) {
                // Throws a plain IllegalStateException; Play services throws
                // DuplicateTaskCompletionException, a subclass.
                throw new IllegalStateException("Task is already complete");
            }
            task.result = result;
            task.exception = error;
            task.complete = true;
        }
    }
}
