/*
 * Installs the positive-button handler of a discounts dialog when it is shown, for one of two
 * screens chosen by constructor. For the quick-load activity the handler is an
 * ApplyDiscountClickListener; for the quote detail it is a lambda that feeds the six helper values
 * to updateCardPrices. Installing it after show lets the handler decide itself whether the dialog
 * closes.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import helper.HelperApp;

public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {
    public final CargaRapidaActivity activity;
    public final AlertDialog dialog;
    public final HelperApp helper;

    public DiscountDialogShowListener(CargaRapidaActivity activity2, AlertDialog dialog2, HelperApp helper2) {
        this.activity = activity2;
        this.dialog = dialog2;
        this.helper = helper2;
    }

    /** Set when the quote detail (Wizard_presupuesto_3_det) opened the discounts dialog. */
    public Wizard_presupuesto_3_det presupuesto;

    public DiscountDialogShowListener(Wizard_presupuesto_3_det activity, AlertDialog dialog) {
        // The quote constructor leaves activity null and takes the helper from the quote's
        // appHelper.
        this(null, dialog, activity.appHelper);
        this.presupuesto = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog2) {
        if (presupuesto != null) {
            // The quote's dialog closes only when a discount was entered; at least six values are
            // read, the first compared with "" and the other five with "0".
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                String[] discounts = helper.getDiscountValues();
                if (discounts[0].equals("") && discounts[1].equals("0") && discounts[2].equals("0")
                        && discounts[3].equals("0") && discounts[4].equals("0") && discounts[5].equals("0")) {
                    Toast.makeText(presupuesto, presupuesto.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
                } else {
                    // Index -1 and the six values go to the quote's updateCardPrices before the
                    // dialog closes.
                    presupuesto.updateCardPrices(-1, discounts[0], discounts[1], discounts[2], discounts[3], discounts[4], discounts[5]);
                    this.dialog.dismiss();
                }
            });
            return;
        }
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ApplyDiscountClickListener(this));
    }
}
