/*
 * Gives a fixed tracking path for each type code, with no extra data.
 */
package app.tracking.checkout;

public final class CardFormErrorEvent extends TrackingEvent {
    public final int type;

    public CardFormErrorEvent(int i) {
        this.type = i;
    }

    @Override
    public final String getPath() {
        switch (this.type) {
            case 0:
                return "/px_checkout/add_payment_method/promotions";
            case 1:
                return "/px_checkout/add_payment_method/number/error_more_info";
            // Any type other than 0 or 1 takes this path, e.g. 2 or -1.
            default:
                return "/px_checkout/payments/select_method/ticket/lastname";
        }
    }
}
