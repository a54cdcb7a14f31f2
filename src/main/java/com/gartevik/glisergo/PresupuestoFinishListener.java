/*
 * A click calls finishWithResult(0) on Wizard_presupuesto_4_fin to end that step; the listener
 * holds no other state and performs no checks.
 */
package com.gartevik.glisergo;

import android.view.View;

// Al pulsar llama a finishWithResult(0).
public final class PresupuestoFinishListener implements android.view.View.OnClickListener {
    public final Wizard_presupuesto_4_fin wizard;

    public PresupuestoFinishListener(Wizard_presupuesto_4_fin w) { this.wizard = w; }

    @Override public final void onClick(View view) { wizard.finishWithResult(0); }
}
