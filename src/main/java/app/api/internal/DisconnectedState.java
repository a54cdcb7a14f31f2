/*
 * The idle state of an ItemClickListener owner. begin disconnects all of the owner's API clients
 * and clears the scopes. Calls arriving in this state are either queued or rejected. connect
 * replaces the owner's state with a new ConnectingState built from the owner's settings, lock and
 * context.
 */
package app.api.internal;

import android.os.Bundle;

import java.util.Collections;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

public final class DisconnectedState implements PostRunnable {
    @Override
    public final void begin() {
        ItemClickListener owner = this.owner;
        // Disconnects every client, then clears the granted scopes to an empty set.
        for (Api.Client client : owner.clients.values()) {
            client.disconnect();
        }
        owner.apiClient.scopes = Collections.emptySet();
    }

    @Override
    public final <A, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
        // Synchronous execution needs a live connection, so this always throws, unlike enqueue,
        // which defers the call.
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public final BaseImplementation.ApiMethodImpl enqueue(BaseImplementation.ApiMethodImpl call) {
        // Deferred calls wait in the owner's pendingCalls collection, and the same call object is
        // returned to the caller.
        this.owner.apiClient.pendingCalls.add(call);
        return call;
    }


    @Override
    public final boolean disconnect() {
        // The client is already disconnected, so this reports true without doing anything.
        return true;
    }

    @Override
    public final void connect() {
        ItemClickListener block = this.owner;
        block.lock.lock();
        try {
            // The state is replaced and started while the lock is held, so other threads taking
            // the same lock never see the new state before begin has run.
            block.state = new ConnectingState(block, block.settings, block.apiFlags, block.availability, block.clientBuilder, block.lock, block.context);
            block.state.begin();
            // Wakes every thread waiting on the owner's condition so it rechecks the state after
            // the switch.
            block.condition.signalAll();
        } finally {
            block.lock.unlock();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result, Api<?> api, boolean z) {
    }

    @Override
    public final void onConnectionSuspended(int cause) {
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
