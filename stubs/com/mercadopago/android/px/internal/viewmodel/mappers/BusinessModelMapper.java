// Stand-in for the MercadoPago checkout SDK's BusinessModelMapper (com.mercadopago.android.px, served by no public
// registry): a business payment as a view model.
package com.mercadopago.android.px.internal.viewmodel.mappers;

import com.mercadopago.android.px.internal.viewmodel.BusinessPaymentModel;
import com.mercadopago.android.px.model.BusinessPayment;

public class BusinessModelMapper {
    public BusinessPaymentModel map(BusinessPayment payment) {
        return new BusinessPaymentModel(payment);
    }
}
