// Stand-in for the MercadoPago checkout SDK's retry callback (served by no public registry; named here as the
// app's shrunken code names it): runs a failed step again.
package paymentflow;

public interface RetryCallback {
    void retry();
}
