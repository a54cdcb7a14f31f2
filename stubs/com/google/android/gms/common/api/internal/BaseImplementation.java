// Stand-in for Google Play services' BaseImplementation (com.google.android.gms.common.api.internal,
// served by no public registry): only ApiMethodImpl, one call made through a GoogleApiClient.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public class BaseImplementation {
    public abstract static class ApiMethodImpl<R extends Result, A> extends BasePendingResult<R> {
        protected ApiMethodImpl(GoogleApiClient client) {
            super(client);
        }
    }
}
