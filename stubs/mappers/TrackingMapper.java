// Stand-in for the MercadoPago checkout SDK's tracking mappers (served by no public registry; named
// here as the app's shrunken code names it): items and payment methods as tracking models.
package mappers;

import com.mercadopago.android.px.model.PaymentMethod;
import com.mercadopago.android.px.tracking.internal.model.AvailableMethod;
import com.mercadopago.android.px.tracking.internal.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class TrackingMapper {
    public final int kind;

    public TrackingMapper(int kind) {
        this.kind = kind;
    }

    public List<ItemInfo> map(List<?> items) {
        List<ItemInfo> result = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                result.add(new ItemInfo(String.valueOf(item)));
            }
        }
        return result;
    }

    public static AvailableMethod fromPaymentMethod(PaymentMethod paymentMethod) {
        return new AvailableMethod(paymentMethod.getId(), null);
    }
}
