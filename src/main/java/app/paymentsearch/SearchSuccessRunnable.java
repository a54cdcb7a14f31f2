/*
 * When run, passes the search captured at construction to the callback's success method; neither
 * the search nor the callback can be swapped afterwards.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import callbacks.DataCallback;

import com.mercadopago.android.px.model.PaymentMethodSearch;

public final class SearchSuccessRunnable implements Runnable {

    @NonNull
    public final DataCallback<PaymentMethodSearch> callback;
    @NonNull
    public final PaymentMethodSearch search;

    public SearchSuccessRunnable(@NonNull final DataCallback<PaymentMethodSearch> callback,
                                 @NonNull final PaymentMethodSearch search) {
        this.callback = callback;
        this.search = search;
    }

    @Override
    public void run() {
        callback.success(search);
    }
}
