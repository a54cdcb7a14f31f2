/*
 * Acts on a choice made in a dialog of ClienteLista. The delete action only launches the list's
 * DeleteContactoTask. The other action rebuilds the static ClienteLista.clientesPorGrupo map from
 * the filtered provinces, their localities and ClienteLista.clientListFull, but only when option 1
 * is chosen. For every option it then starts ClientesPreview with the user, the selected client,
 * the filter state, the province-locality table and the option.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import modelos.ClienteModel;

/**
 * action 0 deletes the chosen contact through DeleteContactoTask; any other value opens ClientesPreview, grouped by
 * province and locality when option 1 is chosen.
 */
public final class ClienteListaClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ClienteLista lista;

    public ClienteListaClickListener(ClienteLista cliente, int b) {
        this.action = b;
        this.lista = cliente;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        switch (action) {
            case 0:
                ClienteModel selected = ClienteLista.selectedCliente;
                lista.new DeleteContactoTask().execute();
                break;
            default:
                if (i == 1) {
                    // A new LinkedHashMap replaces any earlier grouping and keeps the groups in
                    // the order they are found below.
                    ClienteLista.clientesPorGrupo = new LinkedHashMap<>();
                    // Group pairs that will remain as categories.
                    ArrayList<String> provincias = new ArrayList<>((ArrayList<String>) lista.provinciasFiltro);
                    // The filter list is copied before it is reversed, so lista.provinciasFiltro
                    // keeps its own order; provinces are visited last to first.
                    Collections.reverse(provincias);
                    for (String p1 : provincias) {
                        // Localities are looked up under the upper-cased province name, so
                        // provinciaLocalidades must hold every filtered province under that key.
                        ArrayList<String> ll = lista.provinciaLocalidades.get(p1.toUpperCase());
                        // Sorting and then reversing visits localities in descending order.
                        Collections.sort(ll);
                        Collections.reverse(ll);
                        for (String loca : ll) {
                            // Iterate over the list of filtered clients and store those that match this Group.
                            ArrayList<ClienteModel> sameGroup = new ArrayList<>();
                            for (ClienteModel c : ClienteLista.clientListFull) {
                                // Clients store a missing province or locality as "VACIO" while
                                // the filter values use "". The placeholder is swapped out only
                                // for this comparison and is put back in both branches.
                                boolean provinciaVacia = c.getProvince().equals("VACIO");
                                if (provinciaVacia) {
                                    c.setProvince("");
                                }
                                boolean localidadVacia = c.getLocation().equals("VACIO");
                                if (localidadVacia) {
                                    c.setLocation("");
                                }
                                // Both parts are compared ignoring case, so a client province
                                // "abc" matches the filter value "ABC".
                                if (c.getProvince().equalsIgnoreCase(p1) && c.getLocation().equalsIgnoreCase(loca)) {
                                    // On a match, an empty filter value means the client's field
                                    // was empty, so "VACIO" is written back. A field that was ""
                                    // beforehand also ends up as "VACIO".
                                    if (p1.equals("")) {
                                        c.setProvince("VACIO");
                                    }
                                    if (loca.equals("")) {
                                        c.setLocation("VACIO");
                                    }
                                    sameGroup.add(c);
                                } else {
                                    if (provinciaVacia) {
                                        c.setProvince("VACIO");
                                    }
                                    if (localidadVacia) {
                                        c.setLocation("VACIO");
                                    }
                                }
                            }
                            // Add filtered group to the list, if it's not empty.
                            if (sameGroup.size() != 0) {
                                LinkedHashMap<String, ArrayList<ClienteModel>> map = ClienteLista.clientesPorGrupo;
                                // Empty names appear as "VACIO" in the key: a client with no
                                // locality in province "X" is grouped under "X-VACIO".
                                String province = p1.equals("") ? "VACIO" : p1;
                                loca = loca.equals("") ? "VACIO" : loca;
                                map.put(province + "-" + loca, sameGroup);
                            }
                        }
                    }
                }
                Intent intent = new Intent(lista, ClientesPreview.class);
                intent.putExtra("usuario", lista.usuario);
                intent.putExtra("cliente", lista.clienteSeleccionado2);
                // The filter state is read from the count label: text containing "Filtro" sends
                // "SI", and anything else sends "NO".
                intent.putExtra("filtros", lista.countLabel.getText().toString().contains("Filtro") ? "SI" : "NO");
                intent.putExtra("pyl", lista.provinciaLocalidades);
                // Options other than 1 leave clientesPorGrupo as it was before this click.
                intent.putExtra("opcion", i);
                lista.startActivity(intent);
                break;
        }
    }
}
