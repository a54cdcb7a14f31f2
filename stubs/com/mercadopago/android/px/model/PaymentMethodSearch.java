// Stand-in for the MercadoPago checkout SDK's PaymentMethodSearch (com.mercadopago.android.px, served by no public
// registry): the payment methods offered: saved (custom) items and groups.
package com.mercadopago.android.px.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentMethodSearch implements Serializable {
    private final List<PaymentMethodSearchItem> customSearchItems = new ArrayList<>();
    private final List<PaymentMethodSearchItem> groups = new ArrayList<>();

    public List<PaymentMethodSearchItem> getCustomSearchItems() {
        return customSearchItems;
    }

    public List<PaymentMethodSearchItem> getGroups() {
        return groups;
    }
}
