package com.gartevik.glisergo;

import android.content.DialogInterface;

import modelos.ProductModel;

/**
 * "Continue anyway" on the unconfirmed-lines warning of a return: every selected line with a
 * quantity above 0 is marked "N" (part of the return) and the detail screen opens.
 */
public final class DevolucionConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion wizard;

    public DevolucionConfirmClickListener2(Wizard_order_2_pro_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        for (ProductModel product : wizard.selectedProducts) {
            String quantity = product.getNumber();
            if (!quantity.isEmpty() && Float.valueOf(quantity) > 0) {
                product.setEnable("N");
            }
        }
        wizard.openDetail();
    }
}
