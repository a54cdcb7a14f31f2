// Stand-in for a class of the MercadoPago checkout SDK (com.mercadopago.android.px, served by no
// public registry) that formats an identification number for its document type; named here as the
// app's shrunken code names it. This stand-in shows the number as entered.
package com.mercadopago.android.px.internal.util;

import com.mercadopago.android.px.model.IdentificationType;

public final class r_2 {
    private r_2() {
    }

    public static String a(String number, IdentificationType type) {
        return number;
    }
}
