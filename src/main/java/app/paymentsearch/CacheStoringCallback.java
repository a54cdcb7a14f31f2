/*
 * Decorates a search callback: on success it stores the search in the repository's memory cache
 * and then passes it on. Failures are forwarded untouched and cache nothing.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import callbacks.DataCallback;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.exceptions.ApiException;

public final class CacheStoringCallback extends DataCallback<PaymentMethodSearch> {

    @NonNull
    public final CompositeSearchRepository repository;
    @NonNull
    public final DataCallback<PaymentMethodSearch> callback;

    public CacheStoringCallback(@NonNull final CompositeSearchRepository repository,
                                @NonNull final DataCallback<PaymentMethodSearch> callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void success(@NonNull final PaymentMethodSearch search) {
        // Storing before notifying means code run by the callback already sees the repository's
        // memory cache holding this search.
        repository.memoryCache.setSearch(search);
        callback.success(search);
    }

    @Override
    public void failure(@NonNull final ApiException exception) {
        callback.failure(exception);
    }
}
