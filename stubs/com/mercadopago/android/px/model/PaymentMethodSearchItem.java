// Stand-in for the MercadoPago checkout SDK's PaymentMethodSearchItem (com.mercadopago.android.px, served by no public
// registry): one entry of the payment method list, with its children.
package com.mercadopago.android.px.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentMethodSearchItem implements Serializable {
    private final String id;
    private final List<PaymentMethodSearchItem> children = new ArrayList<>();

    public PaymentMethodSearchItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<PaymentMethodSearchItem> getChildren() {
        return children;
    }
}
