package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * "No" button of the discount confirmation dialog opened by
 * {@link PresupuestoQuantityConfirmClickListener}: closes it without applying the edited discounts.
 */
public final class ConfirmDiscountNoListener implements DialogInterface.OnClickListener {

    public final PresupuestoQuantityConfirmClickListener confirmListener;

    public ConfirmDiscountNoListener(PresupuestoQuantityConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        confirmListener.showListener.wizard.configureSoftInput();
    }
}
