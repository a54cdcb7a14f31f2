/*
 * Tracks add-payment-method card screens: type 0 is the cvv step and any other type the document
 * step, both under the payment method id.
 */
package app.tracking.checkout;

import adaptadores.StringViewUtils;

import java.util.HashMap;
import java.util.Map;

public final class CardDataEvent extends TrackingEvent {
    /**
     * Only 0 is tested; every other value takes the document path.
     */
    public final int type;
    public final String paymentMethodId;
    public final String paymentMethodName;

    public CardDataEvent(String paymentMethodId, String paymentMethodName, int type) {
        this.type = type;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodName = paymentMethodName;
    }

    @Override
    public final Map getData() {
        // Both branches build the same map, holding only payment_method_id; the name field is not
        // sent.
        switch (this.type) {
            case 0:
                {
                    HashMap data = new HashMap();
                    data.put("payment_method_id", this.paymentMethodId);
                    return data;
                }
            default:
                {
                    HashMap data = new HashMap();
                    data.put("payment_method_id", this.paymentMethodId);
                    return data;
                }
        }
    }

    @Override
    public final String getPath() {
        switch (this.type) {
            case 0:
                // A null id is passed to concat3 as it stands.
                return StringViewUtils.concat3("/px_checkout/add_payment_method/", this.paymentMethodId, "/cvv");
            default:
                return StringViewUtils.concat3("/px_checkout/add_payment_method/", this.paymentMethodId, "/document");
        }
    }
}
