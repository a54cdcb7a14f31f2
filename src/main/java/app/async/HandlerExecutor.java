package app.async;

import android.os.Handler;

import java.util.concurrent.Executor;

// Executor que publica cada tarea en el Handler indicado
public final class HandlerExecutor implements Executor {
    public final Handler handler;
    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }
    @Override
    public final void execute(Runnable r) {
        // Tasks run later on the Handler's looper thread; post's false result is ignored.
        handler.post(r);
    }
}
