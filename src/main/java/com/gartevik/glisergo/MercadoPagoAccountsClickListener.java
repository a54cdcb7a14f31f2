/*
 * Opens the CuentasMercadoPago accounts screen from the card payment screen, passing that screen's
 * user as the "usuario" extra. The button index is ignored, so every button using this listener
 * does the same.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class MercadoPagoAccountsClickListener implements DialogInterface.OnClickListener {
    public final ClienteEreciboMediopagoMPTarjeta tarjeta;

    public MercadoPagoAccountsClickListener(ClienteEreciboMediopagoMPTarjeta clienteEreciboMediopagoMPTarjeta) {
        this.tarjeta = clienteEreciboMediopagoMPTarjeta;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(this.tarjeta, CuentasMercadoPago.class);
        intent.putExtra("usuario", this.tarjeta.user);
        this.tarjeta.startActivity(intent);
    }
}
