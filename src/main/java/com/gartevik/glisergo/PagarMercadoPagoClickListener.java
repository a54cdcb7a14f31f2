package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * "Realizar el pago ahora": starts the pending MercadoPago payment of the receipt, paymentType
 * "1" for card and "2" for QR.
 */
public final class PagarMercadoPagoClickListener implements DialogInterface.OnClickListener {
    public final ClienteGeneracionReciboActivity activity;
    public final String paymentType;

    public PagarMercadoPagoClickListener(ClienteGeneracionReciboActivity activity, String paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.generarPagoMercadoPago(paymentType);
    }
}
