package com.gartevik.glisergo;

import android.view.View;

// Al recibir foco, lo pasa al campo cantidad y selecciona su texto.
public final class ComodatoFocusListener implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_comodato wizard;

    public ComodatoFocusListener(Wizard_order_3_det_comodato w) { this.wizard = w; }

    @Override public final void onFocusChange(View view, boolean hasFocus) {
        // Only on gain: focus goes to cantidadEdit with its text selected, so typing replaces it.
        if (hasFocus) {
            wizard.cantidadEdit.requestFocus();
            wizard.cantidadEdit.selectAll();
        }
    }
}
