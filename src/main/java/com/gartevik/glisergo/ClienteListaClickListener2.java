/*
 * Dispatches five actions of the client list screen, chosen by the action code given at
 * construction. Action 0 turns each active filter id into one or more labelled FilterGroup entries
 * and shows them in a popup beside the count label. Action 1 drops the current selection and
 * refreshes the list, action 2 calls continuar, and action 3 clears the overlay flag. Any other
 * code works as a back press: it first collapses whichever search view is open, the main one
 * before the code one, and finishes the activity only when neither is open.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import filters.FilterGroup;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Iterator;

public final class ClienteListaClickListener2 implements View.OnClickListener {
    public final int action;
    public final ClienteLista lista;

    public ClienteListaClickListener2(ClienteLista lista, int action) {
        this.action = action;
        this.lista = lista;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Nothing is shown when no filter is active.
                if (this.lista.filtrosActivos.size() > 0) {
                    ArrayList adapterData = new ArrayList();
                    Iterator iterator = this.lista.filtrosActivos.iterator();

                    while(iterator.hasNext()) {

                        String grupo = (String)iterator.next();
                        switch(grupo) {
                            case "0":
                                ArrayList datas = new ArrayList();
                                // The search text is wrapped into a Búsqueda group by
                                // UiHelpers.addGroup, which appends it to adapterData.
                                UiHelpers. addGroup(datas, this.lista.textoBusqueda, "Búsqueda", datas, adapterData);
                                break;
                            // Id 1 covers several sub-filters. Each adds its group only when its
                            // own flag is set and its id list is non-empty, while the group shows
                            // the paired display list. So a flag that is on with no ids selected
                            // adds nothing.
                            case "1":
                                if (this.lista.cargandoDatos && this.lista.provinceIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Provincia", this.lista.clientesPendientes));
                                }

                                if (this.lista.buscando && this.lista.localityIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Localidades", this.lista.clavesOrdenadas));
                                }

                                if (this.lista.listsFilterOn && this.lista.listIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Listas", this.lista.clientesTexto));
                                }

                                if (this.lista.versionsFilterOn && this.lista.versionIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Versiones", this.lista.codigosFiltro));
                                }

                                if (this.lista.cargaPendiente && this.lista.sellerIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Vendedores", this.lista.codigosSeleccionados));
                                }

                                if (this.lista.visitDaysFilterOn && this.lista.visitDayIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Días Visitas", this.lista.nombresFiltro));
                                }

                                if (this.lista.typesFilterOn && this.lista.typeIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Tipos", this.lista.categories));
                                }

                                if (this.lista.representativeFilterOn && this.lista.representativeIds.size() > 0) {
                                    adapterData.add(new FilterGroup("Representante", this.lista.representantesSeleccionados));
                                }
                                break;
                            case "2":
                                ArrayList temp = new ArrayList();
                                // The location is shown as a single entry: latitud and longitud
                                // joined by a comma, with no space.
                                temp.add(this.lista.latitud + "," + this.lista.longitud);
                                FilterGroup g = new FilterGroup("Ubicación", temp);
                                adapterData.add(g);
                                break;
                            case "3":
                                ArrayList dat = new ArrayList();
                                UiHelpers.addGroup(dat, this.lista.ultimoFiltro, "Fiscal", dat, adapterData);
                                break;
                            case "4":
                                // Id 4 only records that the filter is on, so its value is always
                                // SI.
                                String destacado = "SI";
                                AppUtils.addPairToList("Destacado", StringViewUtils.singletonList(destacado), adapterData);
                                break;
                            case "5":
                                ArrayList env = new ArrayList();
                                // Ids 5 and 6 show which side of the debt filters is chosen, read
                                // from the conDeuda and condeudaVencida flags.
                                String deuda = this.lista.conDeuda ? "Con deuda" : "Sin deduda";
                                UiHelpers.addGroup(env, deuda, "Deuda", env, adapterData);
                                break;
                            case "6":
                                ArrayList datas3 = new ArrayList();
                                String deuda2 = this.lista.condeudaVencida ? "Con deuda vencida" : "Sin deduda vencida";
                                UiHelpers.addGroup(datas3, deuda2, "Deuda vencida", datas3, adapterData);
                        }
                    }

                    HelperApp.buildFilterPopup(this.lista, this.lista.countLabel, adapterData).show();
                }
                break;
            case 1:
                // The selection is dropped before refreshList(true), so the refresh runs with no
                // current selection.
                this.lista.currentSelection = null;
                this.lista.refreshList(true);
                break;
            case 2:
                this.lista.continuar();
                break;
            case 3:
                this.lista.overlayVisible = false;
                break;
            default:
                // setIconified(true) is called twice because, on a SearchView holding query text,
                // the first call only clears the text and the second collapses the view. The
                // clients are reloaded only after the view is closed.
                if (this.lista.buscadorPrincipal != null && !this.lista.buscadorPrincipal.isIconified()) {
                    this.lista.searchCleared = true;
                    this.lista.buscadorPrincipal.clearFocus();
                    this.lista.buscadorPrincipal.setIconified(true);
                    this.lista.buscadorPrincipal.setIconified(true);
                    this.lista.reloadClients();
                } else if (this.lista.searchViewCodigo != null && !this.lista.searchViewCodigo.isIconified()) {
                    this.lista.searchCleared = true;
                    this.lista.searchViewCodigo.clearFocus();
                    this.lista.searchViewCodigo.setIconified(true);
                    this.lista.searchViewCodigo.setIconified(true);
                    this.lista.reloadClients();
                } else {
                    // The activity finishes only when neither search view is open.
                    this.lista.finish();
                }
        }
    }
}
