/*
 * Gives a fixed tracking path for each type code, with no extra data.
 */
package app.tracking.checkout;

public final class CardFormEvent extends TrackingEvent {
    public final int type;

    public CardFormEvent(int i) {
        this.type = i;
    }

    @Override
    public final String getPath() {
        switch (this.type) {
            case 0:
                return "/px_checkout/add_payment_method/promotions/terms_and_conditions";
            case 1:
                return "/px_checkout/payments/select_method/ticket/cpf";
            case 2:
                return "/px_checkout/add_payment_method/number";
            // Any type other than 0, 1 or 2 takes this path.
            default:
                return "/px_checkout/payments/select_method/ticket/name";
        }
    }
}
