package com.gartevik.glisergo;

import android.view.View;

// Al recibir el foco, lo pasa a dto4Edit y selecciona su contenido.
public final class WizardComodatoFocusListener implements View.OnFocusChangeListener {

    public final Wizard_order_3_det_comodato wizard;

    public WizardComodatoFocusListener(Wizard_order_3_det_comodato wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Acts only when focus is gained. dto4Edit gets the input with its text selected, so
        // typing overwrites it.
        if (hasFocus) {
            wizard.dto4Edit.requestFocus();
            wizard.dto4Edit.selectAll();
        }
    }
}
