/*
 * Handles the confirm click of a client-selection dialog: it resolves the chosen client, fixes the
 * price list the client will order with, and moves on. Both branches share that resolution: the
 * client comes from the activity's list by code or from the database by search text, then the
 * price list comes either from the optional lists (when the user's controllissta permission is
 * "1") or from the company default. Type 0 also loads any saved order document and product list,
 * and without list control it opens the recover dialog instead of the catalog. Every other type
 * opens the catalog with tipo 2. Results are written into fields of the ClienteLista activity.
 */
package com.gartevik.glisergo;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import config.CommonUtils;
import helper.AppConstants;
import helper.AppDatabase;
import modelos.ClienteModel;
import modelos.ProductModel;

public final class ClienteListClickListener implements View.OnClickListener {

    /**
     * 0 selects the order flow with saved-report lookup; any other value selects the catalog flow.
     */
    public final int type;
    public final ClienteLista lista;
    /**
     * Empty means the client is looked up by clientCode in the activity's list; otherwise this
     * text queries the client table and the saved reports.
     */
    public final String searchText;
    public final String clientCode;
    /**
     * Dismissed at the end of both branches, after navigation or the recover dialog has been
     * started.
     */
    public final Dialog dialog;

    public ClienteListClickListener(ClienteLista lista, String searchText, String clientCode, Dialog dialog, int type) {
        this.type = type;
        this.lista = lista;
        this.searchText = searchText;
        this.clientCode = clientCode;
        this.dialog = dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                String codigo = clientCode;
                ClienteModel seleccionado = ClienteLista.selectedCliente;
                ClienteLista clienteLista = lista;
                ArrayList<String> codigosListaPrecio, codigosClientes, estadosListaPrecio, controlesListaPrecio;
                AppDatabase db = AppDatabase.getInstance(clienteLista);
                // An empty search text picks the client from the loaded list by code; otherwise it
                // is read from the database by text and the user's company.
                if (searchText.equals(""))
                    clienteLista.clienteSeleccionado2 = clienteLista.buscarClientePorCodigo(codigo);
                else
                    clienteLista.clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(searchText, clienteLista.usuario.getPermisos().codigoempresa));

                // Reset before the lookup so that, when no saved report exists, the recover dialog
                // gets empty document and search values and not those of an earlier click.
                clienteLista.codigoDocumento = "";
                clienteLista.textoBusquedaA = "";
                // Looks for a saved report of kind isacopio or pedido for this client, user and
                // company; column 0 of its first row is the document code.
                Cursor rc_acopio = db.queryReporte(clienteLista.esAcopio ? "isacopio" : "pedido", searchText, codigo, clienteLista.usuario.getIdUsuario(), clienteLista.usuario.getPermisos().codigoempresa);
                Cursor cursor = rc_acopio;
                if (cursor != null && cursor.moveToFirst()) {
                    clienteLista.codigoDocumento = cursor.getString(0);
                    clienteLista.textoBusquedaA = clienteLista.esAcopio ? "isacopio" : "pedido";
                }
                // Closed whether or not a row was found, before the variable is reused for the
                // second query.
                if (cursor != null)
                    cursor.close();
                // The report under REPORTE_PREFIX + pedido holds a JSON array of ProductModel;
                // when present it replaces CommonUtils.sharedValue, otherwise the shared value is
                // left as it was.
                rc_acopio = db.queryReporte(AppConstants.REPORTE_PREFIX + "pedido", searchText, codigo, clienteLista.usuario.getIdUsuario(), clienteLista.usuario.getPermisos().codigoempresa);
                cursor = rc_acopio;
                if (cursor != null && cursor.moveToFirst()) {
                    // The TypeToken subclass keeps the generic element type, so Gson builds
                    // ProductModel objects and not generic maps.
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<ProductModel>>() {
                    }.getType();
                    CommonUtils.sharedValue = new Gson().fromJson(cursor.getString(0), type);
                }
                if (cursor != null)
                    cursor.close();

                clienteLista.modoLista = "pedido";
                clienteLista.idListaPrecio = 71;

                final boolean vacia, controllissta = clienteLista.usuario.getPermisos().controllissta.equals("1");
                // Company default price list: index 0 is its code, 1 the version and 2 the value
                // stored as listapreempresa.
                String[] preciovariable = AppDatabase.getInstance(clienteLista).getListaDefault(clienteLista.codigoEmpresa);

                if (controllissta) {
                    Object[] listas = AppDatabase.getInstance(clienteLista).getListasOpcionales(clienteLista.codigoEmpresa);
                    // The four lists are parallel, one entry per selectable price list, and the
                    // same list objects are stored on the activity, so inserts below show there
                    // too.
                    clienteLista.codigosListaPrecio = codigosListaPrecio = (ArrayList<String>) listas[0];
                    clienteLista.codigosClientes = codigosClientes = (ArrayList<String>) listas[1];
                    clienteLista.estadosListaPrecio = estadosListaPrecio = (ArrayList<String>) listas[2];
                    clienteLista.controlesListaPrecio = controlesListaPrecio = (ArrayList<String>) listas[3];

                    vacia = clienteLista.clienteSeleccionado2.getListapre().equals("");

                    String listaprecio;

                    if (vacia) {
                        listaprecio = preciovariable[0];
                    } else {
                        listaprecio = clienteLista.clienteSeleccionado2.getListapre();
                        // A client list missing from the options is put first in all four lists,
                        // with the default's version and state and control "1", so indexes stay
                        // aligned; options [A, B] with client list C become [C, A, B].
                        if (!codigosListaPrecio.contains(listaprecio)) {
                            codigosListaPrecio.add(0, listaprecio);
                            codigosClientes.add(0, preciovariable[1]);
                            estadosListaPrecio.add(0, preciovariable[2]);
                            controlesListaPrecio.add(0, "1");
                        }
                    }

                    // indexOf returns the first occurrence, so pos ends at the first match; with
                    // no match it stays 0 and the first option is used. For [C, A, B], code C
                    // gives 0 and code B gives 1.
                    int pos = 0;
                    for (String code : codigosListaPrecio)
                        if (code.equals(listaprecio))
                            pos = codigosListaPrecio.indexOf(code);

                    // Copies the chosen entry's code, version, state and control into the client's
                    // listapre, version, listapreempresa and moneda.
                    clienteLista.clienteSeleccionado2.setListapre(codigosListaPrecio.get(pos));
                    clienteLista.clienteSeleccionado2.setVersion(codigosClientes.get(pos));
                    clienteLista.clienteSeleccionado2.setListapreempresa(estadosListaPrecio.get(pos));
                    clienteLista.clienteSeleccionado2.setMoneda(controlesListaPrecio.get(pos));

                    Intent siguiente = new Intent(clienteLista, CatalogoRubros.class);
                    siguiente.putExtra("cliente", clienteLista.clienteSeleccionado2);
                    siguiente.putExtra("usuario", clienteLista.usuario);
                    siguiente.putExtra("from", "catalogo");
                    clienteLista.startActivity(siguiente);
                    // For users of role "2" this list is finished once the catalog starts, so back
                    // does not return to it.
                    if (clienteLista.usuario.getRol().equals("2"))
                        clienteLista.finish();

                } else {
                    // Without list control only the client's own list or the company default is
                    // used, and moneda is not set.
                    vacia = clienteLista.clienteSeleccionado2.getListapre().equals("");
                    if (vacia) {
                        // With no default either, the user is only warned and the client keeps an
                        // empty list, yet the flow still goes on to the recover dialog.
                        if (preciovariable[0].equals(""))
                            Toast.makeText(clienteLista, clienteLista.getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();
                        else {
                            clienteLista.clienteSeleccionado2.setListapre(preciovariable[0]);
                            clienteLista.clienteSeleccionado2.setVersion(preciovariable[1]);
                            clienteLista.clienteSeleccionado2.setListapreempresa(preciovariable[2]);
                            Toast.makeText(clienteLista, clienteLista.getString(R.string.msj_lista_default) + " " + preciovariable[0], Toast.LENGTH_LONG).show();
                        }
                    } else
                        clienteLista.clienteSeleccionado2.setListapreempresa(clienteLista.codigoEmpresa);

                    // Hands the list id, the document and search values found above and the
                    // resolved client to the recover dialog instead of starting the catalog.
                    BaseActivity.mostrarDialogoRecuperar(clienteLista.idListaPrecio, clienteLista.codigoRequest, clienteLista, null, clienteLista.modoLista, clienteLista.codigoDocumento, clienteLista.textoBusquedaA, clienteLista.clienteSeleccionado2, clienteLista.usuario, clienteLista.esAcopio);
                }
                dialog.dismiss();
                break;
            }
            // Same client and price-list resolution as type 0, without the saved-report lookups
            // and without setting modoLista.
            default: {
                ClienteModel seleccionado = ClienteLista.selectedCliente;
                String codigo = clientCode;
                ClienteLista clienteLista = lista;
                ArrayList<String> codigosListaPrecio, codigosClientes, estadosListaPrecio, controlesListaPrecio;
                AppDatabase db = AppDatabase.getInstance(clienteLista);
                if (searchText.equals(""))
                    clienteLista.clienteSeleccionado2 = clienteLista.buscarClientePorCodigo(codigo);
                else
                    clienteLista.clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(searchText, clienteLista.usuario.getPermisos().codigoempresa));

                // Reset so document and search values from an earlier type 0 click are not kept on
                // the activity.
                clienteLista.codigoDocumento = "";
                clienteLista.textoBusquedaA = "";

                clienteLista.idListaPrecio = 71;

                final boolean vacia, controllissta = clienteLista.usuario.getPermisos().controllissta.equals("1");
                String[] preciovariable = AppDatabase.getInstance(clienteLista).getListaDefault(clienteLista.codigoEmpresa);

                if (controllissta) {
                    Object[] listas = AppDatabase.getInstance(clienteLista).getListasOpcionales(clienteLista.codigoEmpresa);
                    clienteLista.codigosListaPrecio = codigosListaPrecio = (ArrayList<String>) listas[0];
                    clienteLista.codigosClientes = codigosClientes = (ArrayList<String>) listas[1];
                    clienteLista.estadosListaPrecio = estadosListaPrecio = (ArrayList<String>) listas[2];
                    clienteLista.controlesListaPrecio = controlesListaPrecio = (ArrayList<String>) listas[3];

                    vacia = clienteLista.clienteSeleccionado2.getListapre().equals("");

                    String listaprecio;

                    if (vacia) {
                        listaprecio = preciovariable[0];
                    } else {
                        listaprecio = clienteLista.clienteSeleccionado2.getListapre();
                        if (!codigosListaPrecio.contains(listaprecio)) {
                            codigosListaPrecio.add(0, listaprecio);
                            codigosClientes.add(0, preciovariable[1]);
                            estadosListaPrecio.add(0, preciovariable[2]);
                            controlesListaPrecio.add(0, "1");
                        }
                    }

                    int pos = 0;
                    for (String code : codigosListaPrecio)
                        if (code.equals(listaprecio))
                            pos = codigosListaPrecio.indexOf(code);

                    clienteLista.clienteSeleccionado2.setListapre(codigosListaPrecio.get(pos));
                    clienteLista.clienteSeleccionado2.setVersion(codigosClientes.get(pos));
                    clienteLista.clienteSeleccionado2.setListapreempresa(estadosListaPrecio.get(pos));
                    clienteLista.clienteSeleccionado2.setMoneda(controlesListaPrecio.get(pos));
                } else {
                    // When neither client nor company has a list, the warning is shown but the
                    // catalog is still opened below.
                    vacia = clienteLista.clienteSeleccionado2.getListapre().equals("");
                    if (vacia) {
                        if (preciovariable[0].equals(""))
                            Toast.makeText(clienteLista, clienteLista.getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();
                        else {
                            clienteLista.clienteSeleccionado2.setListapre(preciovariable[0]);
                            clienteLista.clienteSeleccionado2.setVersion(preciovariable[1]);
                            clienteLista.clienteSeleccionado2.setListapreempresa(preciovariable[2]);
                            Toast.makeText(clienteLista, clienteLista.getString(R.string.msj_lista_default) + " " + preciovariable[0], Toast.LENGTH_LONG).show();
                        }
                    } else
                        clienteLista.clienteSeleccionado2.setListapreempresa(clienteLista.codigoEmpresa);
                }
                // Both price-list paths end here; the tipo extra of 2 is the only difference from
                // the type 0 catalog launch.
                Intent siguiente = new Intent(clienteLista, CatalogoRubros.class);
                siguiente.putExtra("cliente", clienteLista.clienteSeleccionado2);
                siguiente.putExtra("usuario", clienteLista.usuario);
                siguiente.putExtra("from", "catalogo");
                siguiente.putExtra("tipo", 2);
                clienteLista.startActivity(siguiente);
                if (clienteLista.usuario.getRol().equals("2"))
                    clienteLista.finish();
                dialog.dismiss();
            }
        }
    }
}
