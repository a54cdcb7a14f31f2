// Stand-in for the MercadoPago checkout SDK's payment method list mapper (served by no public
// registry; named here as the app's shrunken code names it): list entries as tracking models.
package searchmappers;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.PaymentMethodSearchItem;
import com.mercadopago.android.px.tracking.internal.model.AvailableMethod;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodSearchItemMapper {
    public final int kind;
    public final PaymentMethodSearch search;

    public PaymentMethodSearchItemMapper(int kind, PaymentMethodSearch search) {
        this.kind = kind;
        this.search = search;
    }

    public List<AvailableMethod> map(List<PaymentMethodSearchItem> items) {
        List<AvailableMethod> result = new ArrayList<>();
        if (items != null) {
            for (PaymentMethodSearchItem item : items) {
                result.add(new AvailableMethod(item.getId(), null));
            }
        }
        return result;
    }
}
