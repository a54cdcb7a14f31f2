package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.app.AlertDialog;
import android.view.View;

/**
 * Click listener for the price dialog's positive button, set by
 * {@link PriceDialogShowListener}.
 *
 * <p>This validates the entered price, then opens a secondary confirmation
 * {@link AlertDialog} whose positive/negative buttons are driven by
 * {@link ConfirmPriceDialogClickListener} and {@link CancelPriceDialogClickListener}.
 */
public final class PriceConfirmClickListener implements View.OnClickListener {
    /** Outer listener (shares the wizard reference via {@link PriceDialogShowListener#priceWizard}). */
    public final PriceDialogShowListener owner;

    public PriceConfirmClickListener(final PriceDialogShowListener host) {
        this.owner = host;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        final String newPriceText = this.owner.priceInput.getText().toString();
        // Empty or negative input keeps the price dialog open with an error; zero is accepted.
        if (newPriceText.isEmpty() || UiHelpers.isNegativeOrUnparsable(newPriceText)) {
            this.owner.priceInput.setError("Debe ingresar una cantidad válida");
            this.owner.priceInput.requestFocus();
        } else {
            // The price dialog stays open here. It is closed only by the yes or no handler of this
            // confirmation, so the price is applied only after the second answer.
            final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this.owner.priceWizard);
            confirmBuilder.setMessage("¿Confirma el nuevo precio establecido?");
            // The text is captured now, so later edits to the field do not change the value that
            // is confirmed.
            final String newPrice = newPriceText;
            confirmBuilder.setPositiveButton("SI",
                    new ConfirmPriceDialogClickListener(this, newPrice));
            confirmBuilder.setNegativeButton("No",
                    new CancelPriceDialogClickListener(this));
            final AlertDialog alertDialog = confirmBuilder.create();
            alertDialog.show();
        }
    }
}
