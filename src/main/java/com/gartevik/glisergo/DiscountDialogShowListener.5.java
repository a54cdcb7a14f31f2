/*
 * Takes over the positive button of the discount AlertDialog once it is shown, so the dialog
 * closes only after a discount is applied. On each click it reads six values from the activity's
 * appHelper.getDiscountValues() and passes them on to applyDiscounts.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {
    public final Wizard_presupuesto_3_det activity;
    public final AlertDialog dialog;

    public DiscountDialogShowListener(Wizard_presupuesto_3_det activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // getButton returns the button only once the dialog is showing, and a listener set here
        // replaces the default one that always dismisses.
        Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DiscountDialogShowListener outer = DiscountDialogShowListener.this;
                String[] discounts = outer.activity.appHelper.getDiscountValues();

                // The dialog stays open while no discount has been entered
                if (discounts[0].equals("") &&
                        discounts[1].equals("0") &&
                        discounts[2].equals("0") &&
                        discounts[3].equals("0") &&
                        discounts[4].equals("0") &&
                        discounts[5].equals("0")) {
                    Toast.makeText(outer.activity, outer.activity.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();

                } else {
                    Wizard_presupuesto_3_det outerActivity = outer.activity;
                    // Any entry differing from the empty case, e.g. discounts[3] = "5", reaches
                    // here; the six values follow a leading -1 in array order.
                    outerActivity.applyDiscounts(-1, discounts[0], discounts[1], discounts[2], discounts[3], discounts[4], discounts[5]);

                    outer.dialog.dismiss();
                }
            }
        });

    }
}
