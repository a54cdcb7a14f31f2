package com.gartevik.glisergo;

import android.view.View;

/**
 * Click listener that adds the given amount to the quantity field of
 * Wizard_order_3_det_comodato, treating an empty field as 0.
 */
public final class BultoIncrementListener implements View.OnClickListener {
    public final String amount;
    public final Wizard_order_3_det_comodato screen;

    public BultoIncrementListener(Wizard_order_3_det_comodato screen, String amount) {
        this.screen = screen;
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {
        Wizard_order_3_det_comodato screen = this.screen;
        // An empty field is set to "0" first so Double.parseDouble does not throw on "".
        if (adaptadores.UiHelpers.textEquals(screen.cantidadEdit, "")) {
            screen.cantidadEdit.setText("0");
        }
        double newAmount = Double.parseDouble(screen.cantidadEdit.getText().toString()) + Double.parseDouble(this.amount);
        // The result is written in double form, so "0" plus "6" shows "6.0". Non-numeric text or a
        // non-numeric amount throws NumberFormatException.
        screen.cantidadEdit.setText(String.valueOf(newAmount));
    }
}
