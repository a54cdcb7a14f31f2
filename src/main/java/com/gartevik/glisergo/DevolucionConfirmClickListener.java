package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Confirming the dialog switches the return wizard's order view.
 */
public final class DevolucionConfirmClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion wizard;

    public DevolucionConfirmClickListener(Wizard_order_2_pro_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        wizard.toggleOrderView();
    }
}
