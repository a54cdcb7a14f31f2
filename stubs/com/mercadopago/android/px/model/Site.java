// Stand-in for the MercadoPago checkout SDK's Site (com.mercadopago.android.px, served by no public
// registry): the MercadoPago country site a checkout runs in.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Site implements Serializable {
}
