package app.api.internal;

import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Calling a() drops this result from the registry's pending set, so failPending no longer fails
 * it.
 */
public final class PendingResultRemover implements com.google.android.gms.common.api.f_2.a_2 {
    public final BasePendingResult result;
    public final PendingResultRegistry registry;

    public PendingResultRemover(PendingResultRegistry pendingResultRegistry, com.google.android.gms.common.api.internal.a_2 call) {
        this.registry = pendingResultRegistry;
        this.result = call;
    }

    @Override
    public final void a() {
        this.registry.pendingResults.remove(this.result);
    }
}
