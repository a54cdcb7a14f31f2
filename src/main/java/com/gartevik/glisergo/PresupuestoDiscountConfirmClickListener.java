package com.gartevik.glisergo;

import android.view.View;
import android.widget.Toast;

/**
 * Positive-button handler of the discount dialog. Reads the six discount values; if all of
 * them are empty or zero a toast is shown, otherwise they are applied and the dialog closes.
 */
public final class PresupuestoDiscountConfirmClickListener implements View.OnClickListener {

    public final PresupuestoDiscountDialogShowListener showListener;

    public PresupuestoDiscountConfirmClickListener(PresupuestoDiscountDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        final PresupuestoDiscountDialogShowListener h = showListener;
        String[] descuentos = h.wizard.appHelper.getDiscountValues();
        if (descuentos[0].equals("") && descuentos[1].equals("0") && descuentos[2].equals("0")
                && descuentos[3].equals("0") && descuentos[4].equals("0") && descuentos[5].equals("0")) {
            Toast.makeText(h.wizard, h.wizard.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
        } else {
            h.wizard.applyDiscounts(-1,
                    descuentos[0], descuentos[1], descuentos[2],
                    descuentos[3], descuentos[4], descuentos[5]);
            h.dialog.dismiss();
        }
    }
}
