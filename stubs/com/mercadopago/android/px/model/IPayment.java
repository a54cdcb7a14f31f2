// Stand-in for the MercadoPago checkout SDK's IPayment (model) (com.mercadopago.android.px, served by no public
// registry): any kind of payment result.
package com.mercadopago.android.px.model;

public interface IPayment {
    String getPaymentStatus();
}
