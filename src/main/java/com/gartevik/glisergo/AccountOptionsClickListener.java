/*
 * Dialog button handler that turns off one boolean flag, named by the key given at construction,
 * in the "geo" preferences file. It then asks the ClienteLista screen to open according to its
 * action, passing the refresh flag on.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Context;

import modelos.ClienteModel;

public final class AccountOptionsClickListener implements DialogInterface.OnClickListener {
    public final String key;
    public final ClienteLista lista;
    public final boolean refresh;

    public AccountOptionsClickListener(ClienteLista lista, String key, boolean refresh) {
        this.lista = lista;
        this.key = key;
        this.refresh = refresh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClienteModel selected = ClienteLista.selectedCliente;
        lista.getSharedPreferences("geo", Context.MODE_PRIVATE).edit().putBoolean(key, false).apply();
        lista.abrirSegunAccion(refresh);
    }
}
