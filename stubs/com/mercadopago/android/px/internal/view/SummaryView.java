// Stand-in for the MercadoPago checkout SDK's SummaryView (com.mercadopago.android.px, served by no
// public registry): only its nested row model, named as the app's shrunken code names it.
package com.mercadopago.android.px.internal.view;

public class SummaryView {
    /** A row of the payment summary. */
    public static class c_2 {
    }
}
