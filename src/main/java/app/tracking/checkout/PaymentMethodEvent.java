/*
 * Tracks add-payment-method form steps: type 0 is the name step and any other type the expiration
 * date step, both under the payment method id.
 */
package app.tracking.checkout;

import adaptadores.StringViewUtils;

import java.util.HashMap;
import java.util.Map;

public final class PaymentMethodEvent extends TrackingEvent {
    public final int type;
    public final String paymentMethodId;
    public final String paymentMethodName;

    public PaymentMethodEvent(String paymentMethodId, String paymentMethodName, int type) {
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
                return StringViewUtils.concat3("/px_checkout/add_payment_method/", this.paymentMethodId, "/name");
            // Every type other than 0 lands here, e.g. 1 or 7.
            default:
                return StringViewUtils.concat3("/px_checkout/add_payment_method/", this.paymentMethodId, "/expiration_date");
        }
    }
}
