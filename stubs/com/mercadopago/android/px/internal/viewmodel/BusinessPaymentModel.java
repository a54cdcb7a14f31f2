// Stand-in for the MercadoPago checkout SDK's BusinessPaymentModel (view model) (com.mercadopago.android.px, served by no public
// registry): a business payment as the result screen shows it.
package com.mercadopago.android.px.internal.viewmodel;

import com.mercadopago.android.px.model.BusinessPayment;

public class BusinessPaymentModel {
    public final BusinessPayment payment;

    public BusinessPaymentModel(BusinessPayment payment) {
        this.payment = payment;
    }
}
