/*
 * Handles a click by finishing the EclientesCuentaCorrienteResumen screen, with no check or
 * confirmation.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishOnClickListener implements View.OnClickListener {
    public final EclientesCuentaCorrienteResumen resumen;

    public FinishOnClickListener(EclientesCuentaCorrienteResumen eclientesCuentaCorrienteResumen) {
        this.resumen = eclientesCuentaCorrienteResumen;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.resumen.finish();
    }
}
