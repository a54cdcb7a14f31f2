/*
 * Click listener that lowers the quantity in Wizard_order_3_det_comodato's cantidadEdit by a fixed
 * step. Both values are parsed as doubles, and the result is clamped at zero.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class DecrementClickListener implements View.OnClickListener {

    public final Wizard_order_3_det_comodato activity;
    public final String step;

    public DecrementClickListener(final Wizard_order_3_det_comodato activity, final String step) {

        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void onClick(final View view) {

        final Wizard_order_3_det_comodato wizardOrder3Det = activity;

        double cantidad;
        double cantidadDouble;

        if (adaptadores.UiHelpers.textEquals(wizardOrder3Det.cantidadEdit, "")) {
            // An empty field is written as "0" first, so the parse below has a number to read.
            wizardOrder3Det.cantidadEdit.setText("0");
        }

        cantidad = Double.parseDouble(wizardOrder3Det.cantidadEdit.getText().toString());
        // For step "1": "2.5" gives "1.5", "3" gives "2.0" because String.valueOf keeps the
        // decimal, and "0.5" gives -0.5, so the field becomes "0".
        cantidadDouble = cantidad - Double.parseDouble(step);

        // never go below zero
        if (cantidadDouble > 0) { wizardOrder3Det.cantidadEdit.setText(String.valueOf(cantidadDouble)); }
        else 					{ wizardOrder3Det.cantidadEdit.setText("0"); }

    }
}
