/*
 * Opens the CuentasMercadoPago screen when the dialog is clicked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class OpenMercadoPagoAccountsListener implements DialogInterface.OnClickListener {

    public final ClienteEreciboMediopagoMPQr activity;

    public OpenMercadoPagoAccountsListener(ClienteEreciboMediopagoMPQr activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface aDialog, int aWhich) {
        Intent variable = new Intent(activity, CuentasMercadoPago.class);
        // The user travels under "usuario"; this activity is not finished, so Back returns to it.
        variable.putExtra("usuario", activity.usuarioModel);
        activity.startActivity(variable);
    }
}
