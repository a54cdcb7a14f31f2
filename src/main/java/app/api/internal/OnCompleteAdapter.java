/*
 * One task-completion listener serves two uses, chosen by the constructor. Kind 0 holds a
 * PendingResultRegistry as argument and a TaskCompletionSource as target. Kind 1 holds an
 * IntentHandler as target and an Intent as argument. onComplete casts the shared fields back
 * according to kind.
 */
package app.api.internal;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import intents.IntentHandler;

public final class OnCompleteAdapter implements OnCompleteListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public OnCompleteAdapter(PendingResultRegistry registry, TaskCompletionSource taskSource) {
        kind = 0;
        this.argument = registry;
        this.target = taskSource;
    }

    public OnCompleteAdapter(IntentHandler intentHandler, Intent intent) {
        kind = 1;
        this.target = intentHandler;
        this.argument = intent;
    }

    // kind 0 drops the finished task from the registry, otherwise the intent is handed on
    @Override
    public final void onComplete(Task task) {
        int i = this.kind;
        Object target = this.target;
        Object argument = this.argument;
        switch (i) {
            case 0:
                PendingResultRegistry registry = (PendingResultRegistry) argument;
                TaskCompletionSource taskSource = (TaskCompletionSource) target;
                // Once the source is removed, a later failPending on this registry no longer calls
                // trySetException on it.
                registry.pendingCallbacks.remove(taskSource);
                return;
            default:
                IntentHandler intentHandler = (IntentHandler) target;
                Intent intent = (Intent) argument;
                // The completed task itself is ignored; only the stored intent is passed to the
                // handler.
                intentHandler.handle(intent);
        }
    }
}
