// Stand-in for the MercadoPago checkout SDK's payment mapper (served by no public registry; named here as the
// app's shrunken code names it): a payment as a view model.
package paymentmodel;

import com.mercadopago.android.px.model.Payment;

public class PaymentMapper {
    public final int kind;

    public PaymentMapper(int kind) {
        this.kind = kind;
    }

    public static PaymentModel map(Payment payment) {
        return new PaymentModel(payment.getId(), payment.getPaymentStatus());
    }
}
