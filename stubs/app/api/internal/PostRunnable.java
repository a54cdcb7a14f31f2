// Stand-in for a state of Google Play services' GoogleApiClient internals (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// what the client does with calls and connection events in its current state.
package app.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

public interface PostRunnable {
    void begin();

    <A, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call);

    BaseImplementation.ApiMethodImpl enqueue(BaseImplementation.ApiMethodImpl call);

    boolean disconnect();

    void connect();

    void onConnectionFailed(ConnectionResult result, Api<?> api, boolean z);

    void onConnectionSuspended(int cause);

    void onConnected(Bundle bundle);
}
