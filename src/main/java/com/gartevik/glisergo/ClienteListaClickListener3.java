/*
 * Handles clicks from several controls of the ClienteLista screen, with the mode fixed at
 * construction picking the action. Mode 0 puts the list into its loading state. Mode 1 opens a
 * new-client screen. Mode 2 clears the filter under the cargandoDatos2 flag. Mode 3 offers the two
 * client report listings, and any other mode only raises the buscandoCodigo flag.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;


import adaptadores.DialogActionListener;

import helper.HelperApp;

import modelos.ClienteModel;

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

                // The held item view is dropped before the list is switched into its loading
                // state.
                lista.itemView = null;
                lista.setEstadoCargando(true);
            }
            case 1 -> {
                ClienteModel selectedCliente = ClienteLista.selectedCliente;

                // The list activity is the launching context; the new screen gets the user, mode
                // "Enviar" and nuevo set to true.
                Intent intent = new Intent(lista, AMClientesFromJsonActivity.class);
                intent.putExtra("mode", "Enviar");
                intent.putExtra("usuario", lista.usuario);
                intent.putExtra("nuevo", true);
                lista.startActivity(intent);
            }
            case 2 -> {
                // cargandoDatos2 is true only while onFilterCleared runs synchronously; anything
                // that call schedules to run later will see it back at false.
                lista.cargandoDatos2 = true;
                lista.onFilterCleared();
                lista.cargandoDatos2 = false;
            }
            case 3 -> {
                // The floating menu is closed before the count check, so it closes even when only
                // the toast follows.
                lista.menuFlotante.close(true);

                // The count comes from clientListFull, the clients of the last load (a search's
                // too). A count of zero shows a toast instead of the dialog.
                int listaInteres = ClienteLista.clientListFull.size();
                if (listaInteres == 0) {
                    Toast.makeText(lista, "No existen clientes para generar el preview.", Toast.LENGTH_LONG).show();
                } else {
                    String[] planas_array = new String[]{
                        "Listado de Clientes",
                        "Listado de Clientes por Provincia y Localidad"
                    };

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                        new ContextThemeWrapper(lista, R.style.AppTheme)
                    );

                    View titleView = HelperApp.createDialogTitle(lista, null, false, false);
                    builder.setCustomTitle(titleView);

                    // A tap on an entry goes to ClienteListaClickListener in mode 1 with the
                    // tapped index, 0 or 1, in the order of planas_array.
                    builder.setItems(planas_array, new ClienteListaClickListener(lista, 1));

                    // The dialog cannot be cancelled with back or an outside touch, so it closes
                    // only through an entry or the CANCELAR button.
                    builder.setCancelable(false);

                    builder.setPositiveButton("CANCELAR", new DialogActionListener(10));
                    builder.create().show();
                }
            }
            default -> {
                // Any mode other than 0..3 only sets the search flag here; nothing is reloaded.
                lista.buscandoCodigo = true;
            }
        }
    }
}
