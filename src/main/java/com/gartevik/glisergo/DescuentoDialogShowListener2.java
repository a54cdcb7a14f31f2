/*
 * Sets up the discount dialog's OK button when the dialog is shown, since AlertDialog.getButton
 * returns the button only after the dialog exists. Replacing the button's click listener lets the
 * dialog stay open when the entry is rejected.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

public final class DescuentoDialogShowListener2 implements DialogInterface.OnShowListener {
    public final Wizard_order_3_det wizard;
    public final AlertDialog dialog;

    public DescuentoDialogShowListener2(Wizard_order_3_det wizard, AlertDialog dialog) {
        this.wizard = wizard;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DescuentoDialogShowListener2 listener = DescuentoDialogShowListener2.this;
                String[] dtosValue = listener.wizard.helperApp.getDiscountValues();
                // Rejects the entry when the first value is empty and the other five are all "0":
                // a toast explains, and the dialog stays open. Any other mix, such as "" with a
                // second value of "5", is applied.
                if (dtosValue[0].equals("") && dtosValue[1].equals("0") && dtosValue[2].equals("0") && dtosValue[3].equals("0") && dtosValue[4].equals("0") && dtosValue[5].equals("0")) {
                    Toast.makeText(listener.wizard, listener.wizard.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
                    return;
                }
                // applyDiscount gets -1 followed by the six values in order. The dialog is
                // dismissed only after that call returns.
                listener.wizard.applyDiscount(-1, dtosValue[0], dtosValue[1], dtosValue[2], dtosValue[3], dtosValue[4], dtosValue[5]);
                listener.dialog.dismiss();
            }
        });
    }
}
