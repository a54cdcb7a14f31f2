/*
 * Dialog click listener that opens the screen selected by opcion for a customer picked from
 * ClienteLista, through BaseActivity.abrirPantallaSegunOpcion. Before opening, if the list holds a
 * saved document, it copies that document's price list, version, company price list and currency
 * onto the customer.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import base.BaseActivity;

import com.google.gson.Gson;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

public final class ClienteListaDialogClickListener implements DialogInterface.OnClickListener {

    public final int opcion;
    public final int tipo;
    public final AppCompatActivity activity;
    public final boolean suspendido;
    public final ClienteLista lista;
    public final ClienteModel cliente;
    public final String codigoGuardado;
    public final String datosGuardados;
    public final UsuarioModel usuario;
    public final Object extra;

    public ClienteListaDialogClickListener(int opcion, int tipo, AppCompatActivity activity, ClienteLista clienteLista, String codigoGuardado, String datosGuardados, ClienteModel clienteModel, UsuarioModel usuarioModel, boolean suspendido) {
        this.lista = clienteLista;
        this.cliente = clienteModel;
        this.opcion = opcion;
        this.codigoGuardado = codigoGuardado;
        this.datosGuardados = datosGuardados;
        this.suspendido = suspendido;
        this.tipo = tipo;
        this.activity = activity;
        this.usuario = usuarioModel;
        // This constructor always leaves extra null, so abrirPantallaSegunOpcion receives null as
        // its last argument.
        this.extra = null;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ClienteModel clienteModel = this.cliente;
        ClienteLista clienteLista = this.lista;
        // codigoDocumento must be non-null, and an empty string means the customer passes through
        // unchanged. Otherwise it must be PedidoModel JSON with a customer, and the setters change
        // the given ClienteModel instance in place.
        if (!clienteLista.codigoDocumento.equals("")) {
            PedidoModel pedidoModel = new Gson().fromJson(clienteLista.codigoDocumento, PedidoModel.class);
            clienteModel.setListapre(pedidoModel.cliente.getListapre());
            clienteModel.setVersion(pedidoModel.cliente.getVersion());
            clienteModel.setListapreempresa(pedidoModel.cliente.getListapreempresa());
            clienteModel.setMoneda(pedidoModel.cliente.getMoneda());
        }
        BaseActivity.abrirPantallaSegunOpcion(opcion, codigoGuardado, datosGuardados, false, clienteModel, suspendido, tipo, activity, usuario, extra);
    }
}
