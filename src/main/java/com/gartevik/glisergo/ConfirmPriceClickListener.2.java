/*
 * Validates the price typed into the price dialog. A valid price opens a second dialog asking for
 * confirmation, whose Yes and No buttons go to PriceConfirmListener and PriceCancelListener.
 * Invalid input keeps the price dialog open and shows an error on the field.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class ConfirmPriceClickListener implements View.OnClickListener {
    public final PriceDialogShowListener2 listener;

    public ConfirmPriceClickListener(PriceDialogShowListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        PriceDialogShowListener2 u0 = listener;
        String preciousuario = u0.priceInput.getText().toString();

        // Empty text or a negative value fails this test, so "-2" shows the error. Text that
        // Double.parseDouble cannot read throws a NumberFormatException here.
        if (!preciousuario.isEmpty() && !(Double.parseDouble(preciousuario) < 0)) {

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
