/*
 * Receives connection callbacks for a ConnectingState. When connected, it requires sign-in
 * settings and a sign-in client, then connects that client with a ConfigHost wrapping the state.
 * On failure, it either resets the state and continues connecting or fails the connection, all
 * while holding the state's lock.
 */
package app.api.internal;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.locks.Lock;

import signin.SignInSession;

public final class ClientConnectionListener implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    @Override
    public final void onConnected(Bundle bundle) {
        ConnectingState client = this.client;
        // These calls only check presence: a null settings object or client throws
        // NullPointerException before any connect is attempted.
        Objects.requireNonNull(client.signInSettings);
        SignInSession signInClient = client.signInClient;
        Objects.requireNonNull(signInClient);
        signInClient.connect(new ConfigHost(client));
    }

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        ConnectingState client = this.client;
        Lock lock = client.lock;
        // The reset-or-fail choice changes shared connection state, so it runs under the same lock
        // that locked ThreadTasks take; the finally block releases it even if failConnection
        // throws.
        lock.lock();
        try {
            boolean retry = true;
            // Retries only when retryOnFailure is set and result.hasResolution() is false; anything
            // else fails the connection.
            if (!(client.retryOnFailure && !result.hasResolution())) {
                retry = false;
            }
            if (retry) {
                client.reset();
                client.continueConnecting();
            } else {
                client.failConnection(result);
            }
        } finally {
            lock.unlock();
        }
    }
    public final ConnectingState client;

    public ClientConnectionListener(ConnectingState client) {
        this.client = client;
    }
}
