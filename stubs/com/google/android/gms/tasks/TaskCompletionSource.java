// Stand-in for Google Play services' TaskCompletionSource (com.google.android.gms:play-services-tasks,
// served by no public registry): the producer side of a Task, set once with a result or an error.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private TResult result;
    private Exception exception;
    private boolean done;

    public synchronized boolean trySetResult(TResult result) {
        if (done) {
            return false;
        }
        this.result = result;
        done = true;
        return true;
    }

    public synchronized boolean trySetException(Exception exception) {
        if (done) {
            return false;
        }
        this.exception = exception;
        done = true;
        return true;
    }

    /** The task as it stands now: its result or error, or a null result while nothing is set. */
    public synchronized Task<TResult> getTask() {
        return new Task<>(result, exception);
    }
}
