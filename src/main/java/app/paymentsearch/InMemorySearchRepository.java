/*
 * Holds at most one search in a nullable field. hasSearch is a null check, and notifyCallback
 * synchronously delivers the search, or a new ApiException when the field is empty. get wraps this
 * object, so the result depends on the field when the call runs.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callbacks.DataCallback;
import calls.DataCall;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.exceptions.ApiException;

public final class InMemorySearchRepository implements PaymentSearchRepository {

    @Nullable
    public PaymentMethodSearch search;

    public void notifyCallback(@NonNull final DataCallback<PaymentMethodSearch> callback) {
        if (hasSearch()) {
            callback.success(search);
        } else {
            callback.failure(new ApiException());
        }
    }

    @Override
    public void setSearch(@Nullable final PaymentMethodSearch search) {
        // Null is allowed and empties the cache; CompositeSearchRepository.clear relies on this.
        this.search = search;
    }

    @Override
    public boolean hasSearch() {
        return search != null;
    }

    @Override
    public DataCall<PaymentMethodSearch> get() {
        return new InMemorySearchSource(this);
    }

}
