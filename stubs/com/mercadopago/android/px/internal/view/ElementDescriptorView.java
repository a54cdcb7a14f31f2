// Stand-in for the MercadoPago checkout SDK's ElementDescriptorView (com.mercadopago.android.px,
// served by no public registry): only its nested model, named as the app's shrunken code names it.
package com.mercadopago.android.px.internal.view;

public class ElementDescriptorView {
    /** The described element that was selected. */
    public static class a_2 {
    }
}
