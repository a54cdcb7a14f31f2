/*
 * Tracks outstanding pending results and task sources, each paired with a Boolean flag, so they
 * can be failed together with one Status. Both maps are synchronized WeakHashMaps, so an entry
 * disappears once its key is no longer strongly referenced elsewhere, and completion listeners
 * remove finished entries.
 */
package app.api.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingResultRegistry {
    public final Map<BasePendingResult<?>, Boolean> pendingResults = Collections.synchronizedMap(new WeakHashMap());
    public final Map<TaskCompletionSource<?>, Boolean> pendingCallbacks = Collections.synchronizedMap(new WeakHashMap());

    public final void failPending(boolean failAll, Status status) {
        HashMap hashMap;
        HashMap hashMap2;
        synchronized (this.pendingResults) {
            // Each map is copied while holding its own monitor, as iterating a synchronizedMap
            // requires. The failures then run on the copies, so callbacks that remove entries
            // cannot cause concurrent modification and no lock is held during them.
            hashMap = new HashMap(this.pendingResults);
        }
        synchronized (this.pendingCallbacks) {
            hashMap2 = new HashMap(this.pendingCallbacks);
        }
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            // When failAll is true everything pending fails; otherwise only entries flagged true.
            if (failAll || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap2.entrySet()) {
            if (failAll || ((Boolean) entry2.getValue()).booleanValue()) {
                ((TaskCompletionSource) entry2.getKey()).trySetException(new ApiException(status));
            }
        }
    }
}
