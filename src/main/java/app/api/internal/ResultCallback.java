package app.api.internal;

import androidx.annotation.RecentlyNonNull;

import results.ResultPayload;

/**
 * Receives the delivered payload, which is expected to be non-null.
 */
public interface ResultCallback<R> {
    void onResult(@RecentlyNonNull ResultPayload result);
}
