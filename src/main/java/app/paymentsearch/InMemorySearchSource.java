/*
 * DataCall over the memory repository. execute and enqueue both call notifyCallback, so enqueue
 * also answers on the calling thread before it returns, with the repository's contents at that
 * moment.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import callbacks.DataCallback;
import calls.DataCall;

import com.mercadopago.android.px.model.PaymentMethodSearch;

public final class InMemorySearchSource implements DataCall<PaymentMethodSearch> {
    @NonNull
    public final InMemorySearchRepository repository;

    public InMemorySearchSource(@NonNull final InMemorySearchRepository repository) {
        this.repository = repository;
    }

    @Override
    public void execute(@NonNull final DataCallback<PaymentMethodSearch> callback) {
        repository.notifyCallback(callback);
    }

    @Override
    public void enqueue(@NonNull final DataCallback<PaymentMethodSearch> callback) {
        repository.notifyCallback(callback);
    }
}
