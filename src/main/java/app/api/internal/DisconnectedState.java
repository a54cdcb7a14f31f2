package app.api.internal;

import android.os.Bundle;

import java.util.Collections;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import calls.PendingCall;

public final class DisconnectedState implements PostRunnable {
    @Override
    public final void begin() {
        ItemClickListener owner = this.owner;
        // Calls j() on every client, then clears the granted scopes to an empty set.
        for (com.google.android.gms.common.api.a_2.e client : owner.clients.values()) {
            client.j();
        }
        owner.apiClient.scopes = Collections.emptySet();
    }

    @Override
    public final <A, T extends com.google.android.gms.common.api.internal.a_2<? extends com.google.android.gms.common.api.i, A>> T execute(T call) {
        // Running a call immediately is refused in this state; enqueue keeps it instead.
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public final com.google.android.gms.common.api.internal.a_2 enqueue(PendingCall call) {
        // Calls are queued on pendingCalls rather than rejected.
        this.owner.apiClient.pendingCalls.add(call);
        return call;
    }


    @Override
    public final boolean disconnect() {
        // Already disconnected, so this always reports success.
        return true;
    }

    @Override
    public final void connect() {
        ItemClickListener block = this.owner;
        block.lock.lock();
        try {
            // The new state is created and started under the lock, and waiters are signalled while
            // it is still held.
            block.state = new ConnectingState(block, block.settings, block.apiFlags, block.availability, block.clientBuilder, block.lock, block.context);
            block.state.begin();
            block.condition.signalAll();
        } finally {
            block.lock.unlock();
        }
    }

    /**
     * Connection callbacks are ignored while disconnected.
     */
    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult result, com.google.android.gms.common.api.a_2<?> api, boolean z) {
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnected(Bundle bundle) {
    }

    public DisconnectedState(ItemClickListener owner) {
        this.owner = owner;
    }

    @NotOnlyInitialized
    public final ItemClickListener owner;
}
