// Stand-in for the MercadoPago checkout SDK's payment method view model (served by no public registry; named here as the
// app's shrunken code names it): the payment method shown on review.
package paymentmethod;

public class PaymentMethodInfo {
    public final String id;
    public final String name;

    public PaymentMethodInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Told when the payer asks to change the payment method. */
    public interface Callback {
        void onChangePaymentMethod();
    }
}
