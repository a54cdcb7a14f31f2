package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * "Devolver todo" confirmed: every voucher line is returned and the detail screen opens.
 */
public final class ReturnOrderConfirmListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion devolucionActivity;

    public ReturnOrderConfirmListener(Wizard_order_2_pro_devolucion activity) {
        devolucionActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        devolucionActivity.startDetailEditor();
    }
}
