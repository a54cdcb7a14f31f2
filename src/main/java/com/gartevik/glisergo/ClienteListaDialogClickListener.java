package com.gartevik.glisergo;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import base.BaseActivity;

import com.google.gson.Gson;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

/**
 * Carries everything needed to open a screen once the dialog button is pressed. extra is always
 * null here.
 */
public final class ClienteListaDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final int code;
    public final AppCompatActivity dialog;
    public final boolean flag;
    public final ClienteLista lista;
    public final ClienteModel cliente;
    public final String title;
    public final String message;
    public final UsuarioModel usuario;
    public final Object extra;

    public ClienteListaDialogClickListener(int i, int i2, AppCompatActivity dVar, ClienteLista clienteLista, String str, String str2, ClienteModel clienteModel, UsuarioModel usuarioModel, boolean z) {
        this.lista = clienteLista;
        this.cliente = clienteModel;
        this.mode = i;
        this.title = str;
        this.message = str2;
        this.flag = z;
        this.code = i2;
        this.dialog = dVar;
        this.usuario = usuarioModel;
        this.extra = null;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ClienteModel clienteModel = this.cliente;
        int i2 = this.mode;
        String str = this.title;
        String str2 = this.message;
        boolean z = this.flag;
        int i3 = this.code;
        AppCompatActivity dVar = this.dialog;
        UsuarioModel usuarioModel = this.usuario;
        Object obj = this.extra;
        ClienteLista clienteLista = this.lista;
        // A non-empty codigoDocumento is parsed as a PedidoModel. Its client's listapre, version,
        // listapreempresa and moneda overwrite those on clienteModel in place before the screen
        // opens.
        if (!clienteLista.codigoDocumento.equals("")) {
            PedidoModel pedidoModel = new Gson().fromJson(clienteLista.codigoDocumento, PedidoModel.class);
            clienteModel.setListapre(pedidoModel.cliente.getListapre());
            clienteModel.setVersion(pedidoModel.cliente.getVersion());
            clienteModel.setListapreempresa(pedidoModel.cliente.getListapreempresa());
            clienteModel.setMoneda(pedidoModel.cliente.getMoneda());
        }
        // The fourth argument is always false.
        BaseActivity.abrirPantallaSegunOpcion(i2, str, str2, false, clienteModel, z, i3, dVar, usuarioModel, obj);
    }
}
