package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class ConfirmPriceClickListener implements View.OnClickListener {
    public final PriceEditDialogListener2 owner;

    @Override
    public final void onClick(View view) {
        PriceEditDialogListener2 dialogListener = this.owner;
        String text = dialogListener.priceField.getText().toString();
        // Empty text is checked first so parseDouble never sees "". Zero is accepted; only
        // negatives are refused.
        if (text.isEmpty() || Double.parseDouble(text) < 0.0d) {
            PriceEditDialogListener2 errorListener = this.owner;
            errorListener.priceField.setError("Debe ingresar una cantidad válida");
            errorListener.priceField.requestFocus();
            return;
        }
        // A second dialog asks for confirmation. The price dialog stays open underneath until Yes
        // or No closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogListener.owner);
        builder.setMessage("¿Confirma el nuevo precio establecido?");
        builder.setPositiveButton("SI", new ApplyPriceClickListener(this, text));
        builder.setNegativeButton("No", new CancelPriceClickListener(this));
        builder.create().show();
    }

    public ConfirmPriceClickListener(PriceEditDialogListener2 priceEditDialogListener2) {
        this.owner = priceEditDialogListener2;
    }
}
