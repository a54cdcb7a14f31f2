/*
 * Links one API call to a PendingResultRegistry, storing the call itself as the BasePendingResult
 * key the registry tracks.
 */
package app.api.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Calling onComplete drops this result from the registry's pending set, so failPending no longer fails
 * it.
 */
public final class PendingResultRemover implements PendingResult.StatusListener {
    public final BasePendingResult result;
    public final PendingResultRegistry registry;

    public PendingResultRemover(PendingResultRegistry pendingResultRegistry, BaseImplementation.ApiMethodImpl call) {
        this.registry = pendingResultRegistry;
        this.result = call;
    }

    @Override
    public final void onComplete(Status status) {
        // The status is ignored, so success and failure both drop the entry; removing a key that
        // is already gone has no effect.
        this.registry.pendingResults.remove(this.result);
    }
}
