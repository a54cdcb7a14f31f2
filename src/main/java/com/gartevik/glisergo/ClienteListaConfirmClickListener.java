/*
 * On confirmation, sends the list screen's current latitude and longitude as text through
 * ClienteLista.enviarGeolocalizacion for the stored user and name.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ClienteListaConfirmClickListener implements DialogInterface.OnClickListener {
    public final ClienteLista lista;
    public final String usuario;
    public final String codigo;
    public final String nombre;

    public ClienteListaConfirmClickListener(ClienteLista clienteLista, String usuario, String codigo, String nombre) {
        this.lista = clienteLista;
        this.usuario = usuario;
        this.codigo = codigo;
        this.nombre = nombre;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // codigo itself is not sent. An empty code only makes the final flag true, so codigo must
        // not be null.
        this.lista.enviarGeolocalizacion(this.usuario, this.nombre, String.valueOf(this.lista.latitud), String.valueOf(this.lista.longitud), this.codigo.equals(""));
    }
}
