/*
 * Defers a price-list selection until a dialog button is pressed. The constructor captures every
 * argument of ClienteLista.seleccionarListaPrecio, and onClick replays them unchanged.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import modelos.ClienteModel;
import modelos.UsuarioModel;

public final class SeleccionarListaClickListener implements DialogInterface.OnClickListener {
    public final ClienteLista lista;
    public final int type;
    public final String code;
    public final String name;
    public final ClienteModel cliente;
    public final boolean checked;
    public final int position;
    public final AppCompatActivity host;
    public final UsuarioModel usuario;
    /**
     * The only constructor sets this to null, so the last argument passed on is always null.
     */
    public final Object extra;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ClienteLista lista = this.lista;
        int TYPE = this.type;
        String idlp = this.code;
        String lpName = this.name;
        ClienteModel cliente = this.cliente;
        boolean selected = this.checked;
        int position = this.position;
        AppCompatActivity activity = this.host;
        UsuarioModel usuario = this.usuario;
        Object list = this.extra;
        ClienteModel clienteModel = ClienteLista.selectedCliente;
        // The dialog and the pressed button index are ignored, so any button wired to this
        // listener runs the same selection.
        lista.seleccionarListaPrecio(TYPE, idlp, lpName, cliente, selected, position, activity, usuario, list);
    }

    /**
     * The argument order differs from the target call: TYPE and position come first here, and
     * lista is the receiver rather than an argument.
     */
    public SeleccionarListaClickListener(int TYPE, int position, AppCompatActivity activity, ClienteLista lista, String idlp, String lpName, ClienteModel cliente, UsuarioModel usuario, boolean selected) {
        this.lista = lista;
        this.type = TYPE;
        this.code = idlp;
        this.name = lpName;
        this.cliente = cliente;
        this.checked = selected;
        this.position = position;
        this.host = activity;
        this.usuario = usuario;
        this.extra = null;
    }
}
