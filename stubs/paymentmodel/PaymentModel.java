// Stand-in for the MercadoPago checkout SDK's payment view model (served by no public registry; named here as the
// app's shrunken code names it): a finished payment as shown to the payer.
package paymentmodel;

public class PaymentModel {
    public final Long paymentId;
    public final String paymentStatus;

    public PaymentModel(Long paymentId, String paymentStatus) {
        this.paymentId = paymentId;
        this.paymentStatus = paymentStatus;
    }
}
