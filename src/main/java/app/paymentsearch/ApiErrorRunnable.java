/*
 * Runnable that, when run, calls failure on the stored callback with a freshly created
 * ApiException; it carries no error details of its own.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import callbacks.DataCallback;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.exceptions.ApiException;

public final class ApiErrorRunnable implements Runnable {

    @NonNull
    public final DataCallback<PaymentMethodSearch> callback;

    public ApiErrorRunnable(@NonNull final DataCallback<PaymentMethodSearch> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.failure(new ApiException());
    }
}
