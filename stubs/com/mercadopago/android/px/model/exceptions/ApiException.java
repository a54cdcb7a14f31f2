// Stand-in for the MercadoPago SDK's ApiException (com.mercadopago.android.px.model.exceptions,
// served by no public registry): the error a failed API load hands to its callback.
package com.mercadopago.android.px.model.exceptions;

import java.io.Serializable;

public class ApiException implements Serializable {
    public ApiException() {
    }
}
