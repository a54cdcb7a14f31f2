/*
 * Handles a dialog button by asking the MisActividades screen to schedule its pending send with
 * argument 0.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ActividadesDialogListener implements DialogInterface.OnClickListener {
    public final MisActividades actividades;

    public ActividadesDialogListener(MisActividades misActividades) {
        this.actividades = misActividades;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so every button wired here makes the same call.
        this.actividades.schedulePendingSend(0);
    }
}
