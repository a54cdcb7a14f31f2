// Stand-in for the MercadoPago checkout SDK's Issuer (com.mercadopago.android.px, served by no public
// registry): the bank that issued a card.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Issuer implements Serializable {
    private final Long id;

    public Issuer(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
