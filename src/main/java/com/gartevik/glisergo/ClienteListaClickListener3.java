package com.gartevik.glisergo;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import adaptadores.DialogActionListener;

import helper.HelperApp;

import modelos.ClienteModel;

/**
 * mode picks the action: 0 enters the loading state, 1 opens a new-client form, 2 clears the
 * filter, 3 offers report previews, and anything else sets buscandoCodigo.
 */
public final class ClienteListaClickListener3 implements View.OnClickListener {

    public final int mode;
    public final ClienteLista lista;

    public ClienteListaClickListener3(ClienteLista lista, int mode) {
        this.mode = mode;
        this.lista = lista;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0 -> {
                ClienteModel selectedCliente = ClienteLista.selectedCliente;

                // itemView is cleared before the loading state is set.
                lista.itemView = null;
                lista.setEstadoCargando(true);
            }
            case 1 -> {
                ClienteModel selectedCliente = ClienteLista.selectedCliente;

                // Opens the form in "Enviar" mode with nuevo set to true.
                Intent intent = new Intent(lista, AMClientesFromJsonActivity.class);
                intent.putExtra("mode", "Enviar");
                intent.putExtra("usuario", lista.usuario);
                intent.putExtra("nuevo", true);
                lista.startActivity(intent);
            }
            case 2 -> {
                // cargandoDatos2 is true only while onFilterCleared runs, and it is reset after
                // the call returns.
                lista.cargandoDatos2 = true;
                lista.onFilterCleared();
                lista.cargandoDatos2 = false;
            }
            case 3 -> {
                lista.menuFlotante.a(true);

                // With actionType 1 the count comes from clientBuffer, otherwise from
                // clientListFull. A count of zero shows a toast instead of the dialog.
                int listaInteres = lista.actionType == 1 ? ClienteLista.clientBuffer.size() : ClienteLista.clientListFull.size();
                if (listaInteres == 0) {
                    Toast.makeText(lista, "No existen clientes para generar el preview.", Toast.LENGTH_LONG).show();
                } else {
                    String[] planas_array = new String[]{
                        "Listado de Clientes",
                        "Listado de Clientes por Provincia y Localidad"
                    };

                    androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(
                        new ContextThemeWrapper(lista, R.style.AppTheme)
                    );

                    View view2 = HelperApp.createDialogTitleView(lista, null, false, false);
                    AlertController.b_2 params = builder.a;
                    params.f = view2;

                    builder.c(planas_array, new ClienteListaClickListener(lista, 1));

                    params.n = false;

                    builder.h("CANCELAR", new DialogActionListener(10));
                    builder.a().show();
                }
            }
            default -> {
                lista.buscandoCodigo = true;
            }
        }
    }
}
