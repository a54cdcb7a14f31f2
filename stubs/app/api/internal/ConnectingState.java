// Stand-in for the connecting state of Google Play services' GoogleApiClient internals (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// holds what the connection needs; it never connects (Google Play services can't be reached), and
// calls made in this state wait in the client's pending queue.
package app.api.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

import java.util.concurrent.locks.Lock;

import signin.SignInSession;

public class ConnectingState implements PostRunnable {
    public final ItemClickListener owner;
    public final Lock lock;
    public final Context context;
    public Object signInSettings;
    public SignInSession signInClient;
    public boolean retryOnFailure;
    public ConnectionResult failure;

    public ConnectingState(ItemClickListener owner, Object settings, Object apiFlags, Object availability,
                           Object clientBuilder, Lock lock, Context context) {
        this.owner = owner;
        this.signInSettings = settings;
        this.lock = lock;
        this.context = context;
    }

    /** Forgets the outcome of the last attempt. */
    public void reset() {
        failure = null;
    }

    public void continueConnecting() {
    }

    public void failConnection(ConnectionResult result) {
        failure = result;
    }

    @Override
    public void begin() {
    }

    @Override
    public <A, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public BaseImplementation.ApiMethodImpl enqueue(BaseImplementation.ApiMethodImpl call) {
        owner.apiClient.pendingCalls.add(call);
        return call;
    }

    @Override
    public boolean disconnect() {
        return true;
    }

    @Override
    public void connect() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result, Api<?> api, boolean z) {
        failConnection(result);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }
}
