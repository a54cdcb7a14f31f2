/*
 * Tracks either a generic checkout error or the card issuer step, by type. The payload and detail
 * hold different kinds of object in each case and getData casts them by type, so a constructor
 * call with a mismatched pair throws when data is requested.
 */
package app.tracking.checkout;

import com.mercadopago.android.px.model.PaymentMethod;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;
import com.mercadopago.android.px.tracking.internal.model.ApiErrorData;
import com.mercadopago.android.px.tracking.internal.model.AvailableBanks;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mappers.TrackingMapper;

public final class ErrorEvent extends TrackingEvent {
    public final int type;
    public final Object payload;
    public final Serializable detail;

    /**
     * For type 0 pass a String message and a MercadoPagoError; for any other type a List of banks
     * and a PaymentMethod.
     */
    public ErrorEvent(Object payload, Serializable detail, int i) {
        this.type = i;
        this.payload = payload;
        this.detail = detail;
    }

    @Override
    public final String getPath() {
        switch (this.type) {
            case 0:
                return "/px_checkout/generic_error";
            default:
                return "/px_checkout/payments/card_issuer";
        }
    }

    @Override
    public final Map getData() {
        switch (this.type) {
            case 0:
                {
                    HashMap hashMap = new HashMap();
                    hashMap.put("error_message", (String) this.payload);
                    // A detail that is not a MercadoPagoError makes this cast throw.
                    hashMap.put("api_error", new ApiErrorData((MercadoPagoError) this.detail).toMap());
                    return hashMap;
                }
            default:
                {
                    HashMap hashMap = new HashMap();
                    // Bank entries go in first; a payment method key with the same name overwrites
                    // one here.
                    hashMap.putAll(new AvailableBanks((List) this.payload).toMap());
                    new TrackingMapper(2);
                    hashMap.putAll(TrackingMapper.fromPaymentMethod((PaymentMethod) this.detail).toMap());
                    return hashMap;
                }
        }
    }
}
