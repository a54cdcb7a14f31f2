// Stand-in for the MercadoPago checkout SDK's PayerCost (com.mercadopago.android.px, served by no public
// registry): one installments option.
package com.mercadopago.android.px.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayerCost implements Serializable {
    private final Integer installments;
    private final BigDecimal totalAmount;

    public PayerCost(Integer installments, BigDecimal totalAmount) {
        this.installments = installments;
        this.totalAmount = totalAmount;
    }

    public Integer getInstallments() {
        return installments;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
