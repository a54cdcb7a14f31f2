// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api, served by no
// public registry): holds a result that is already there; the callback runs on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    /** Told the status once the result is there. */
    public interface StatusListener {
        void onComplete(Status status);
    }

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        };
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
