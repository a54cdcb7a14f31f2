/*
 * When run, reports a failure carrying a new ApiException to the wrapped callback, so the failure
 * can be handed to anything that accepts a Runnable.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import callbacks.DataCallback;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.exceptions.ApiException;

public final class ApiErrorNotifyRunnable implements Runnable {

    @NonNull
    public final DataCallback<PaymentMethodSearch> callback;

    public ApiErrorNotifyRunnable(@NonNull final DataCallback<PaymentMethodSearch> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.failure(new ApiException());
    }
}
