/*
 * Single-method callback that receives a result marked as non-null.
 */
package app.api.internal;

import androidx.annotation.RecentlyNonNull;


public interface ResultCallback<R> {
    void onResult(@RecentlyNonNull R result);
}
