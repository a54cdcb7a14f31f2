// Stand-in for the MercadoPago checkout SDK's CheckoutPreference (com.mercadopago.android.px, served by no public
// registry): what is being paid: its items and total.
package com.mercadopago.android.px.preferences;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheckoutPreference implements Serializable {
    private final List<Object> items = new ArrayList<>();
    private final BigDecimal totalAmount;

    public CheckoutPreference(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<Object> getItems() {
        return items;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
