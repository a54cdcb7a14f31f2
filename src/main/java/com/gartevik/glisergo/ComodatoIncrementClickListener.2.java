package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

/**
 * Click listener of {@link Wizard_order_3_det_comodato} that adds an increment
 * to the quantity field.
 *
 * <p>If the field is empty the value is reset to {@code 0} first. When the stored
 * increment (see {@link #increment}) is an empty string, an increment of
 * {@code 1} is used; otherwise the stored increment is parsed as an integer.
 */
public final class ComodatoIncrementClickListener implements View.OnClickListener {
    /**
     * Wizard holding the quantity field.
     */
    public final Wizard_order_3_det_comodato comodatoWizard;

    /**
     * Raw increment value.
     */
    public final String increment;

    public ComodatoIncrementClickListener(final Wizard_order_3_det_comodato host,
                                          final String increment) {
        this.comodatoWizard = host;
        this.increment = increment;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        final Wizard_order_3_det_comodato wizard = this.comodatoWizard;
        // An empty field is written as "0" first, so parseInt has a number to start from.
        if (UiHelpers.textEquals(wizard.cantidadEdit, "")) {
            wizard.cantidadEdit.setText("0");
        }
        int valor = Integer.parseInt(wizard.cantidadEdit.getText().toString());
        // An empty increment means a step of 1; otherwise, for example, quantity 4 with increment
        // "6" becomes 10. No upper bound is applied.
        if (this.increment.equals("")) {
            valor++;
        } else {
            valor += Integer.parseInt(this.increment);
        }
        wizard.cantidadEdit.setText(String.valueOf(valor));
    }
}
