/*
 * Click handler for the positive button of a price-entry dialog, in two setups picked by
 * constructor. The fragment setup sets owner; the wizard setup sets listener. Exactly one of the
 * two is non-null, and onClick checks listener first. Both paths check the typed price and show an
 * error on the field when it is empty, negative or unparsable. Otherwise they open a SI/No
 * confirmation dialog whose listeners apply or cancel the change.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.app.AlertDialog;
import android.view.View;

import helper.HelperApp;

public final class ConfirmPriceClickListener implements View.OnClickListener {
    /**
     * Null on the wizard path. ApplyPriceClickListener and CancelPriceClickListener read
     * owner.owner, so they are only created on the fragment path.
     */
    public final PriceEditDialogListener2 owner;
    /** Set instead of owner when the product wizard's price dialog (Wizard_order_2_pro) is shown. */
    public final PriceDialogShowListener2 listener;

    @Override
    public final void onClick(View view) {
        if (this.listener != null) {
            onWizardClick();
            return;
        }
        PriceEditDialogListener2 dialogListener = this.owner;
        String text = dialogListener.priceField.getText().toString();
        // Because this listener replaces the button's default click handler, an invalid entry
        // leaves the price dialog open with the error shown.
        if (text.isEmpty() || UiHelpers.isNegativeOrUnparsable(text)) {
            PriceEditDialogListener2 errorListener = this.owner;
            errorListener.priceField.setError("Debe ingresar una cantidad válida");
            errorListener.priceField.requestFocus();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogListener.owner);
        builder.setMessage("¿Confirma el nuevo precio establecido?");
        // The raw text is passed on; ApplyPriceClickListener formats it before use.
        builder.setPositiveButton("SI", new ApplyPriceClickListener(this, text));
        builder.setNegativeButton("No", new CancelPriceClickListener(this));
        builder.create().show();
    }

    public ConfirmPriceClickListener(PriceEditDialogListener2 priceEditDialogListener2) {
        this.owner = priceEditDialogListener2;
        this.listener = null;
    }

    public ConfirmPriceClickListener(PriceDialogShowListener2 listener) {
        this.owner = null;
        this.listener = listener;
    }

    /** The product wizard's path: the piece of the listener that the wizard's price dialog uses. */
    public void onWizardClick() {
        PriceDialogShowListener2 u0 = listener;
        String preciousuario = u0.priceInput.getText().toString();

        // The check runs on the normalized decimal text, but the raw preciousuario is what
        // PriceConfirmListener receives.
        if (!preciousuario.isEmpty() && !UiHelpers.isNegativeOrUnparsable(HelperApp.normalizeDecimal(u0.activity, preciousuario))) {

            AlertDialog.Builder builder2 = new AlertDialog.Builder(u0.activity);

            builder2.setMessage("¿Confirma el nuevo precio establecido?");
            builder2.setPositiveButton("SI", new PriceConfirmListener(this, preciousuario));
            builder2.setNegativeButton("No", new PriceCancelListener(this));

            AlertDialog alert2 = builder2.create();
            alert2.show();
        } else {
            u0.priceInput.setError("Debe ingresar una cantidad válida");
            u0.priceInput.requestFocus();
        }


    }
}
