/*
 * Contract for a search store: save a search, check whether one exists, and get a DataCall that
 * delivers it.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import calls.DataCall;

import com.mercadopago.android.px.model.PaymentMethodSearch;

public interface PaymentSearchRepository {

    void setSearch(@NonNull PaymentMethodSearch search);

    DataCall<PaymentMethodSearch> get();

    boolean hasSearch();
}
