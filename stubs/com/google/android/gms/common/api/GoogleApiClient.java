// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api, served by
// no public registry): connect() succeeds at once and tells the connection callbacks on the main
// thread; nothing talks to Google Play services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Runs a call made through this client; Play services can't be reached, so it fails at once. */
    public <T extends com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl<?, ?>> T enqueue(T call) {
        call.forceFailureUnlessReady(new Status(CommonStatusCodes.ERROR, "API unavailable"));
        return call;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        // Set before the callbacks run, so isConnected is already true while onConnected is still
        // queued; the library reports connected only once the connection is made.
        connected = true;
        Runnable tell = new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            }
        };
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(tell);
        } else {
            tell.run();
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Only records the listener; unlike the library, connecting and disconnecting never follow
         * the activity's lifecycle, and no failed listener is ever called.
         */
        public Builder enableAutoManage(androidx.fragment.app.FragmentActivity activity,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            failedListeners.add(unresolvedConnectionFailedListener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
