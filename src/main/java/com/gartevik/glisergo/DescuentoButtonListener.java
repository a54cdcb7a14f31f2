/*
 * Button handler on the discount screen whose behaviour is fixed by the mode given when it is
 * built.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class DescuentoButtonListener implements View.OnClickListener {
    private final ClienteEreciboMediopagoDescuento activity;
    private final int mode;

    public DescuentoButtonListener(ClienteEreciboMediopagoDescuento activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public void onClick(View v) {
        // Mode 0 moves on to receipt generation. Any other mode only shows the negative-balance
        // explanation in a dialog and does not move on.
        switch (mode) {
            case 0:
                //continuar al recibo
                activity.irAGeneracionRecibo();
                break;
            default: {
                //mensaje
                String mensaje = "Con los comprobantes actualmente seleccionados el saldo es negativo. Por ende, solo podrá aplicar el descuento sobre los comprobantes adeudados por el cliente. ";
                HelperApp.createMessageDialog(activity, mensaje, "Entendido", "").show();
                break;
            }
        }
    }
}
