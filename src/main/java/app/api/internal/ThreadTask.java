/*
 * Base runnable whose mode is picked by kind. Kind 0 treats target as a ConnectingState and calls
 * performLocked under its lock. Any other kind treats target as a gRPC Context and calls
 * performAsync with that context attached.
 */
package app.api.internal;

import android.os.Handler;

import java.util.concurrent.locks.Lock;

import io.grpc.Context;

public abstract class ThreadTask implements Runnable {
    public final Object target;
    public int kind;

    public abstract void performLocked();

    public abstract void performAsync();

    public ThreadTask(ConnectingState connectingState) {
        // The one-argument constructor always selects the locked mode.
        this(0, connectingState);
    }

    public ThreadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // kind 0 runs under the client's lock, otherwise inside the attached scope
    @Override
    public final void run() {
        Object target = this.target;
        Context scope;
        switch (this.kind) {
            case 0:
                ConnectingState client = (ConnectingState) target;
                Lock lock = client.lock;
                lock.lock();
                try {
                    // An interrupted thread skips the work, and Thread.interrupted also clears the
                    // interrupt flag.
                    if (!Thread.interrupted()) {
                        performLocked();
                        return;
                    }
                    return;
                } catch (RuntimeException e) {
                    Handler handler = ((ConnectingState) target).owner.handler;
                    // A RuntimeException is not rethrown; it is posted to the owner's handler as
                    // message 2 carrying the exception.
                    handler.sendMessage(handler.obtainMessage(2, e));
                    return;
                } finally {
                    lock.unlock();
                }
            default:
                scope = (Context) target;
                Context scope2;

                scope2 = scope.attach();
                try {
                    performAsync();
                } finally {
                    // Restores the previously attached context even if performAsync throws.
                    scope.detach(scope2);
                }
                return;
        }
    }
}
