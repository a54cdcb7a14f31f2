// Stand-in for Google Play services Tasks' RuntimeExecutionException (not served by any public
// registry): what getResult() throws for a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
