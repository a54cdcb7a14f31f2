// Stand-in for Google Play services' BasePendingResult (com.google.android.gms.common.api.internal,
// served by no public registry): a result that is set once, or failed with a status.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class BasePendingResult<R extends Result> {
    public final GoogleApiClient client;
    private R result;
    private Status failure;

    protected BasePendingResult(GoogleApiClient client) {
        this.client = client;
    }

    /** The result to report when the call fails with the given status. */
    protected abstract R createFailedResult(Status status);

    public final void setResult(R result) {
        synchronized (this) {
            if (this.result != null) {
                return;
            }
            this.result = result;
        }
        onResultReady(result);
    }

    public final void forceFailureUnlessReady(Status status) {
        R failed;
        synchronized (this) {
            if (result != null) {
                return;
            }
            failure = status;
            result = createFailedResult(status);
            failed = result;
        }
        onResultReady(failed);
    }

    /** Told once the result is there. */
    protected void onResultReady(R result) {
    }

    public final synchronized boolean isReady() {
        return result != null;
    }

    public final synchronized R getResult() {
        return result;
    }
}
