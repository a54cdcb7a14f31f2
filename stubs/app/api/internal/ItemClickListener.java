// Stand-in for the state holder of Google Play services' GoogleApiClient internals (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// the clients of each API, the lock and condition of the state machine, and its current state.
// Nothing here reaches Google Play services.
package app.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.BaseImplementation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ItemClickListener {
    /** The client the state machine belongs to: its granted scopes and the calls waiting for a connection. */
    public static class ApiClient {
        public Set<?> scopes = Collections.emptySet();
        public final Queue<BaseImplementation.ApiMethodImpl> pendingCalls = new LinkedList<>();
    }

    public final Map<Object, Api.Client> clients = new HashMap<>();
    public final ApiClient apiClient = new ApiClient();
    public final Lock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Context context;
    public Object settings;
    public Object apiFlags;
    public Object availability;
    public Object clientBuilder;
    public PostRunnable state;

    public ItemClickListener(Context context) {
        this.context = context;
    }
}
