/*
 * Lists the current user's unsent records for the current company, loaded from the local report
 * table, and lets the user reopen, delete, search, filter and summarize them. On every resume
 * LoadItemsTask parses each stored row into its model class by matching the row's type against the
 * per-user keys set in onCreate, and collects the type labels and distinct clients that the filter
 * dialogs offer. The shown list is rebuilt from allitems, mostly through getFilteredItems, which
 * applies the codes in activeFilters in order: 1 text search, 4 document type, 5 clients, while -1
 * marks a plain refresh. Option dialogs call back with "Continuar", which reopens the record's
 * editing screen from its stored report, or "Borrar", which deletes the stored row and redraws the
 * list. updateCounter keeps the status line, the filter icon and the remove-filter controls in
 * step with activeFilters.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.DocumentListAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import config.CommonUtils;
import dialogs.ClienteJsonDialog;
import dialogs.ClientSearchDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.FilterDialog;
import dialogs.FilterDialog2;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.ProgressWaitDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import helper.AppConstants;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.GenericModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PendientesActivity extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, OrderOptionsDialog.OrderSelectionListener, OptionsDialog.ReciboListener, FilterDialog2.FilterListener, TareaOptionsDialogFragment.TareaOptionsListener, DevolucionesDialogFragment.DevolucionesListener, MotivoNoCompraDialogFragment.MotivoNoCompraListener, OptionsDialog2.SurveyListener, ComodatoOptionsDialog.ComodatoListener, ClienteJsonDialog.ClienteJsonDialogListener, RemitoEntregaDialog.RemitoEntregaDialogListener, RemisionesDialog.RemisionesDialogListener, PickingOptionsDialog.OnPickingSelectedListener {

    /**
     * Report type keys for this user, each a type word joined with the user id in onCreate;
     * LoadItemsTask compares each row's type column with them to choose the model class. Being
     * static, they hold the values set by the most recently created instance, and onCreate sets
     * them before onResume starts the first load.
     */
    public static String pedidoPrefix, isacopioPrefix, reciboPrefix, presupuestoPrefix, tareaPrefix, devolucionesPrefix, motivoNoCompraPrefix, encuestaPrefix, comodatoPrefix, clienteFromJsonPrefix, remitoEntregaPrefix, pickingPrefix;
    /**
     * Toolbar filter item, set in onCreateOptionsMenu; updateCounter gives it the active or the
     * plain filter icon.
     */
    public MenuItem filterItem;
    /**
     * Client configuration text for the company, read once in onCreate; the summary shows box
     * counts only when it contains "opcion1" or "rwsdemo".
     */
    public String empresasconfig;
    /**
     * Options menu kept from onCreateOptionsMenu so setFilterIconsVisible can change its items
     * later; any error there, including a call before the menu exists, is caught and logged.
     */
    public Menu opcionesmenu;
    // 0 searches by document type or client name, 1 by client code
    public int searchMode;
    /**
     * Set by onQueryTextSubmit so the next delayed runnable posted by onQueryTextChange skips its
     * search instead of repeating the one just run; that runnable clears it again.
     */
    public boolean onQueryQ;
    public RecyclerView recyclerView;
    public DocumentListAdapter adapter;
    public FloatingActionMenu fabMenu;
    /**
     * Buttons of the floating filter menu. Only filterComprobantesFab, filterClientesFab,
     * clearFiltersFab and removeLastFilterFab are routed to onClick; filterFab stays hidden, but
     * its color is still read by the search views' close listeners.
     */
    public FloatingActionButton sortAlphabeticFab, sortNumericFab, filterFab, filterComprobantesFab, clearFiltersFab, filterClientesFab, removeLastFilterFab;
    /**
     * After the first load, allitems and items are the same list object.
     * LoadItemsTask.doInBackground gives items a new list, so allitems keeps the previous entries
     * until the reload finishes.
     */
    public ArrayList allitems, items, filteredItems;
    // Active filter codes: 1 text search, 4 document type, 5 clients
    public ArrayList activeFilters;
    /**
     * Row ids read from column 1, one per row added to items during a load, cleared at the start
     * of each load.
     */
    public ArrayList<String> idsPendientes;
    /**
     * Status line under the toolbar: it shows the record count and, while filters are active, the
     * " | Filtros Activos" suffix; tapping it lists the active filters.
     */
    public TextView estado;
    public String query;
    /**
     * Options for FilterDialog: comprobantes holds only "TODAS", and tiposComprobante holds the
     * distinct type labels of the loaded items. Both are rebuilt on each load.
     */
    public ArrayList comprobantes, tiposComprobante;
    /**
     * Maps the single key "TODAS" to the type labels in first-seen order; addTypeToMap builds it
     * and FilterDialog receives it.
     */
    public LinkedHashMap<String, ArrayList<String>> empresasPorTipo;
    /**
     * Current document-type and company selections; filterByType reads filtroComprobantes whenever
     * code 4 is active, and the status-line popup lists both.
     */
    public List<String> filtroEmpresas, filtroComprobantes;
    /**
     * Copies of the last selections given to applyComprobantesFilter, which removeLastFilter uses
     * to apply the type filter again.
     */
    public ArrayList empresasSeleccionadas, comprobantesSeleccionados;
    /**
     * Distinct clients of the loaded records, sorted, offered by ClientSearchDialog.
     */
    public ArrayList clientesfiltro;
    /**
     * Clients kept by the code 5 filter; filterByClientes matches on both identificador and idweb.
     */
    public List<ClienteModel> clientesseleccionados;
    /**
     * Selection in force before the most recent applyClientesFilter, restored by removeLastFilter.
     */
    public ArrayList clientesseleccionadosanteriores;
    /**
     * Select-all state stored by applyClientesFilter and handed to ClientSearchDialog when it
     * opens.
     */
    public boolean modoclientes;
    /**
     * quitarfiltros clears every filter; quitaultimo undoes the most recent one, and updateCounter
     * shows it only while quitarfiltros is shown.
     */
    public TextView quitarfiltros, quitaultimo;
    public SearchView mSearchView, mSearchViewqr;
    /**
     * Negation choices returned with the type filter, kept to reopen FilterDialog and to pass
     * again from removeLastFilter; filterByType does not read them.
     */
    public boolean empresasNegadas = false, comprobantesNegados = false;
    /**
     * Set by removeLastFilter so the next updateCounter keeps quitaultimo hidden; updateCounter
     * resets it afterwards.
     */
    public boolean removingLast = false;
    /**
     * Posts the delayed searches from onQueryTextChange; created with the activity, so its
     * runnables run on the main thread.
     */
    public final Handler handler2 = new Handler();
    /**
     * Count of receipt payments with a non-empty payment id, reset at the start of each
     * onReciboSelected and shown in the cancel confirmation.
     */
    public int mercadoPagoCompensadas = 0;
    /**
     * Progress dialog shared by all cancel requests; created on the first cancellation and reused
     * after that.
     */
    public ProgressWaitDialog progressDialog2 = null;

    /**
     * Asks the server to cancel one Mercado Pago payment of a receipt. It shows the shared
     * progress dialog, takes the server base URL from column 3 of the first "SERVER" row of the
     * app master table (empty when no row exists), and sends the user id, company code, client
     * identifier and the payment id of recibo.mercadoPagoQrs at index i as URL-encoded JSON.
     * Nothing is returned; the outcome reaches CancelPagoResponseListener or
     * CancelPagoErrorListener later.
     */
    public static void cancelMercadoPagoPayment(PendientesActivity currentActivity, int i, ReciboModel recibo, int finishContador) {
        if (currentActivity.progressDialog2 == null) {
            currentActivity.progressDialog2 = new ProgressWaitDialog(currentActivity, currentActivity.getString(R.string.cancelando_pago), true);
        }
        // Several cancellations can be started back to back; showing the dialog only when it is
        // hidden keeps a single dialog on screen for all of them.
        if (!currentActivity.progressDialog2.isShowing()) {
            currentActivity.progressDialog2.show();
        }
        String authorization = HelperApp.getAuthorization(currentActivity);
        String serverurl;
        try {
            Cursor al_cliente = AppDatabase.getInstance(currentActivity).getAppMaster("SERVER");
            if (al_cliente != null && al_cliente.getCount() > 0) {
                al_cliente.moveToFirst();
                serverurl = al_cliente.getString(3);
            } else serverurl = "";
            if (al_cliente != null) al_cliente.close();
        } catch (Exception e) {
            e.printStackTrace();
            serverurl = "ocupado";
        }
        String macaddr = HelperApp.getMacAddress();
        String idusuario = currentActivity.usuario.getIdUsuario();
        String empresa = currentActivity.usuario.getPermisos().codigoempresa;
        try {
            JSONObject packageJsonObject = new JSONObject();
            packageJsonObject.put("idusuario", idusuario);
            packageJsonObject.put("empresa", empresa);
            packageJsonObject.put("cliente", recibo.cliente.getIdentificador());
            packageJsonObject.put("payment_id", recibo.mercadoPagoQrs[i].getPaymentId());
            // data carries the JSON text, URL-encoded, for example {"idusuario":"5","empresa":"01",...}.
            String url = String.format(
                    "%s%s?authorization=%s&mac=%s&data=%s",
                    serverurl, "/apph/mercadopago/cancelarpago",
                    authorization,
                    macaddr,
                    android.net.Uri.encode(packageJsonObject.toString()));
            // The constructor that takes only a URL sends a GET. Both listeners receive the
            // activity and the receipt; the success listener also gets the index and the
            // finishContador value passed in by the caller.
            com.android.volley.toolbox.StringRequest jsonObjReq = new com.android.volley.toolbox.StringRequest(url,
                    new CancelPagoResponseListener(currentActivity, recibo, i, finishContador),
                    new CancelPagoErrorListener(currentActivity, recibo));
            // Queued on the app-wide Volley queue, so this method returns before the server
            // answers.
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for a client whose identificador and idweb both equal the given values; each
     * element is cast to ClienteModel, and an empty list gives false. Both fields must agree, so
     * ("C1","") and ("C1","W9") count as different clients here.
     */
    public static boolean containsCliente(String codintegracion, String idweb, List list) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (((ClienteModel) list.get(i)).getIdentificador().equals(codintegracion) && ((ClienteModel) list.get(i)).getIdweb().equals(idweb)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Keeps, in their original order, the records whose client is in selectedclients. The client
     * is read per model type; types without a branch here, such as TareasModel,
     * ClienteJsonFormModel or PickingModel, get a null client and are never kept. Example: a
     * pedido of client C1 and a tarea, with C1 selected, give a list holding only the pedido.
     */
    public static ArrayList filterByClientes(List modelitems, List selectedclients) {
        ArrayList filtered = new ArrayList();
        ClienteModel cliente;
        for (Object modelo : modelitems) {
            cliente = null;
            if (modelo instanceof ReciboModel) {
                cliente = ((ReciboModel) modelo).cliente;
            } else if (modelo instanceof PresupuestoModel) {
                cliente = ((PresupuestoModel) modelo).cliente;
            } else if (modelo instanceof PedidoModel) {
                cliente = ((PedidoModel) modelo).cliente;
            } else if (modelo instanceof DevolucionesModel) {
                cliente = ((DevolucionesModel) modelo).getClienteModel();
            } else if (modelo instanceof MotivoNoCompraModel) {
                cliente = ((MotivoNoCompraModel) modelo).clientemodel;
            } else if (modelo instanceof EncuestaModel) {
                cliente = ((EncuestaModel) modelo).clientemodel;
            } else if (modelo instanceof ComodatoModel) {
                cliente = ((ComodatoModel) modelo).getCliente();
            } else if (modelo instanceof RemitoEntregaModel) {
                cliente = ((RemitoEntregaModel) modelo).getClienteModel();
            } else if (modelo instanceof RemisionesModel) {
                cliente = ((RemisionesModel) modelo).getClienteModel();
            }
            if (cliente != null && containsCliente(cliente.getIdentificador(), cliente.getIdweb(), selectedclients)) {
                filtered.add(modelo);
            }
        }
        return filtered;
    }

    /**
     * Undoes the filter whose code SqlAppender.fromEnd(activeFilters, 1) returns, or only redraws
     * the counter when no code is active. Code 1 drops the search and collapses both search views;
     * 3 drops itself and resets filterFab; 4 drops the type filter when no company selection is
     * stored, otherwise applies the stored selection again; 5 restores the client selection saved
     * before the last applyClientesFilter. removingLast is set first so the updateCounter call
     * reached from each branch keeps quitaultimo hidden.
     */
    public final void removeLastFilter() {
        if (this.activeFilters.size() > 0) {
            this.removingLast = true;
            int lastFilter = ((Integer) SqlAppender.fromEnd(this.activeFilters, 1)).intValue();
            if (lastFilter != 1) {
                if (lastFilter == 3) {
                    this.filterFab.setColorNormalResId(R.color.colorAccent);
                    // getFilteredItems(3) computes the list with every other filter and adds code
                    // 3 if missing, which is why code 3 is removed only afterwards.
                    List<Object> filtered = getFilteredItems(3);
                    activeFilters.remove(Integer.valueOf(3));
                    showItems(filtered);
                    updateCounter(filtered.size());
                } else if (lastFilter == 4) {
                    if (this.empresasSeleccionadas.size() == 0) {
                        applyComprobantesFilterAll();
                    } else {
                        applyComprobantesFilter(new ArrayList<>(this.empresasSeleccionadas), new ArrayList<>(this.comprobantesSeleccionados), this.empresasNegadas, this.comprobantesNegados);
                    }
                } else if (lastFilter == 5) {
                    // The current selection becomes a copy of the saved one, so the status-line
                    // popup lists the restored clients.
                    this.clientesseleccionados = new ArrayList<>(this.clientesseleccionadosanteriores);
                    // With no earlier selection the client filter is dropped entirely; applying it
                    // with an empty list would keep no record at all.
                    if (this.clientesseleccionadosanteriores.size() == 0) {
                        applyClientesFilterAll();
                    } else {
                        applyClientesFilter(new ArrayList<>(this.clientesseleccionadosanteriores), this.modoclientes);
                    }
                }
            } else {
                // The list without the search is computed before code 1 is removed, because
                // getFilteredItems(1) would otherwise add code 1 back.
                List<Object> filtered = getFilteredItems(1);
                this.query = "";
                // The adapter is updated in place here, as runSearch does for search results,
                // instead of being rebuilt through showItems.
                this.adapter.updateItems(filtered);
                this.recyclerView.scrollToPosition(0);
                this.activeFilters.remove(Integer.valueOf(1));
                updateCounter(filtered.size());
                this.mSearchView.clearFocus();
                // Collapsing the search views keeps them from still showing the query that was
                // just cleared.
                if (!this.mSearchView.isIconified()) {
                    this.mSearchView.setIconified(true);
                    this.mSearchView.setIconified(true);
                }
                this.mSearchViewqr.clearFocus();
                if (!this.mSearchViewqr.isIconified()) {
                    this.mSearchViewqr.setIconified(true);
                    this.mSearchViewqr.setIconified(true);
                }
            }
        } else {
            // Nothing to undo, so the counter is redrawn for the whole list.
            updateCounter(this.allitems.size());
        }
    }

    /**
     * Runs the search at once with the submitted text. onQueryQ makes the next pending delayed
     * runnable from onQueryTextChange skip, so the same text is not searched twice; returning true
     * marks the submit as handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String q) {
        query = q;
        this.onQueryQ = true;
        runSearch();
        return true;
    }

    /**
     * Rebuilds the list view with a new layout manager and a new DocumentListAdapter for the given
     * records. An empty list shows the "No existen registros guardados." dialog with back set,
     * which leads to finish() or to undoing the last filter. The status line gets only the count,
     * for example "1 Pendiente" or "3 Pendientes", and quitarfiltros is hidden, so callers that
     * keep filters call updateCounter afterwards to add the filter marks back.
     */
    public final void showItems(List<Object> sortedItems) {
        if (sortedItems.size() <= 0) {
            showMessageDialog("No existen registros guardados.", true);
        } else {
            LinearLayoutManager lnl = new LinearLayoutManager(this);
            this.recyclerView.setLayoutManager(lnl);
            adapter = new DocumentListAdapter(PendientesActivity.this, usuario.getPermisos().codigoempresa, sortedItems);
            this.recyclerView.setAdapter(adapter);
            TextView textView = this.estado;
            UiHelpers.appendToView(new StringBuilder().append(sortedItems.size()), sortedItems.size() == 1 ? " Pendiente" : " Pendientes", textView);
            this.quitarfiltros.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the toolbar search, code-search and filter items together with the back
     * arrow, leaving the toolbar bare while the floating filter menu is open. The summary item is
     * shown only when visible is true and the display setting from HelperApp.getVisualizacion is
     * not "4".
     */
    public final void setFilterIconsVisible(boolean visible) {
        try {
            opcionesmenu.findItem(R.id.action_search).setVisible(visible);
            opcionesmenu.findItem(R.id.action_search_code).setVisible(visible);
            opcionesmenu.findItem(R.id.action_filtro).setVisible(visible);
            if(!visible || HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration()).equals("4")) opcionesmenu.findItem(R.id.action_resumen).setVisible(false);
            else  opcionesmenu.findItem(R.id.action_resumen).setVisible(true);
            if (visible) toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else toolbar.setNavigationIcon(null);
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Handles the choice made on a pedido or a presupuesto; any model that is not a PedidoModel is
     * cast to PresupuestoModel. The client key is the identificador, or idweb when the
     * identificador is empty: identificador "" and idweb "W12" give "W12". A pedido marked
     * isacopio uses the type "isacopio", other pedidos "pedido", and a presupuesto "presupuesto";
     * that type selects the stored report row.
     */
    @Override
    public final void onOrderSelected(GenericModel modeloGeneral, String data, boolean porHora) {
        ClienteModel clienteModel;
        String valor0 = "", valor1 = "";
        int LAYOUT;
        boolean isAcopio;
        String type, cliente, idweb, clave;
        if (modeloGeneral instanceof PedidoModel) {
            PedidoModel pedidoModel = (PedidoModel) modeloGeneral;
            clienteModel = pedidoModel.cliente;
            cliente = clienteModel.getIdentificador();
            idweb = clienteModel.getIdweb();
            clave = cliente.equals("") ? idweb : cliente;
            isAcopio = pedidoModel.isIsacopio();
            type = isAcopio ? "isacopio" : "pedido";
            LAYOUT = R.layout.activity_wizard_order_2_pro;
        } else {
            PresupuestoModel presupuestoModel = (PresupuestoModel) modeloGeneral;
            clienteModel = presupuestoModel.cliente;
            cliente = clienteModel.getIdentificador();
            idweb = clienteModel.getIdweb();
            clave = cliente.equals("") ? idweb : cliente;
            LAYOUT = 50;
            type = "presupuesto";
            isAcopio = false;
        }
        switch (data) {
            case "Continuar":
                // Columns 0 and 1 of the stored report row go to abrirPantallaSegunOpcion together
                // with the layout and the model; when no row exists, both stay empty.
                Cursor articulosCursor = AppDatabase.getInstance(this).queryReporte(type, cliente, idweb, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (articulosCursor != null && articulosCursor.moveToFirst())
                {
                    valor0 = articulosCursor.getString(0);
                    valor1 = articulosCursor.getString(1);
                }
                if (articulosCursor != null) articulosCursor.close();
                BaseActivity.abrirPantallaSegunOpcion(LAYOUT, valor0, valor1, false, clienteModel, isAcopio, 0, PendientesActivity.this, usuario, modeloGeneral);
                break;
            case "Borrar":
                // Two rows are deleted for the same client key: one keyed by the type, and one
                // keyed by AppConstants.REPORTE_PREFIX joined with the type.
                AppDatabase.getInstance(PendientesActivity.this).deleteReporte(type, clave, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                AppDatabase.getInstance(this).deleteReporte(StringViewUtils.appendBoth(new StringBuilder(), AppConstants.REPORTE_PREFIX, type), clave, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                CommonUtils.sharedValue = null;
                // When both names refer to one list, the second remove finds nothing; while a
                // reload has given items a new list, removing from both keeps them in step.
                items.remove(modeloGeneral);
                allitems.remove(modeloGeneral);
                // getFilteredItems(-1) applies every active filter and records -1 in activeFilters
                // if it is absent.
                List<Object> fItems = getFilteredItems(-1);
                showItems(fItems);
                break;
            default:
        }
    }

    /**
     * Continuar opens RemitoEntregaActivity in "Enviar" mode with the model under the "entrega
     * remitos" extra; Borrar deletes the row keyed by "entrega remitos" plus the remito number.
     * The list is redrawn after either choice, and after any other text too.
     */
    @Override
    public final void onRemitoEntregaChosen(String opcion, RemitoEntregaModel modelo) {
        switch (opcion) {
            case "Continuar":
                Intent intent = new Intent(this, RemitoEntregaActivity.class);
                intent.putExtra("entrega remitos", modelo);
                intent.putExtra("mode", "Enviar");
                startActivity(intent);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("entrega remitos" + modelo.nro, modelo.getClienteModel().getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Reopens or deletes a saved encuesta. Continuar reads columns 0 and 1 of the "encuesta" row
     * for the record's client and passes them with screen code 102; Borrar deletes the row by
     * client identificador and drops the model from both lists. The list is redrawn after every
     * choice.
     */
    @Override
    public final void onSurveySelected(String opcion, EncuestaModel modelo) {
        switch (opcion) {
            case "Continuar":
                String id = "", aClass = "";
                Cursor cursor = AppDatabase.getInstance(this).queryReporte("encuesta", modelo.clientemodel.getIdentificador(), modelo.clientemodel.getIdweb(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(0);
                    aClass = cursor.getString(1);
                }
                if (cursor != null) cursor.close();
                BaseActivity.abrirPantallaSegunOpcion(102, id, aClass, false, modelo.clientemodel, false, 0, this, usuario, modelo);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("encuesta", modelo.clientemodel.getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Same flow as the survey handler for "devoluciones" rows; Continuar opens the return order
     * layout.
     */
    @Override
    public final void onDevolucionChosen(String opcion, DevolucionesModel modelo) {
        switch (opcion) {
            case "Continuar":
                String id = "", aClass = "";
                Cursor cursor = AppDatabase.getInstance(this).queryReporte("devoluciones", modelo.getClienteModel().getIdentificador(), modelo.getClienteModel().getIdweb(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(0);
                    aClass = cursor.getString(1);
                }
                if (cursor != null) cursor.close();
                BaseActivity.abrirPantallaSegunOpcion(R.layout.activity_wizard_order_2_pro_devolucion, id, aClass, false, modelo.getClienteModel(), false, 0, this, usuario, modelo);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("devoluciones", modelo.getClienteModel().getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Debounces typing: each change stores the text and posts a runnable that searches 4000 ms
     * later with whatever query holds at that time. Earlier runnables stay posted, so typing three
     * characters quickly schedules three searches on the final text; a submit in between makes
     * only the next one skip, through onQueryQ. runSearch ignores an empty query, so clearing the
     * text does not restore the list; the close listeners do that.
     */
    @Override
    public final boolean onQueryTextChange(final String query) {
        this.query = query;
        this.handler2.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!PendientesActivity.this.onQueryQ) {
                    runSearch();
                }
                PendientesActivity.this.onQueryQ = false;
            }
        }, 4000);
        return true;
    }

    /**
     * Same flow as the survey handler for "comodato" rows, keyed by the client from getCliente();
     * Continuar opens screen code 104.
     */
    @Override
    public final void onComodatoSelected(String opcion, ComodatoModel modelo) {
        switch (opcion) {
            case "Continuar":
                String id = "", aClass = "";
                Cursor cursor = AppDatabase.getInstance(this).queryReporte("comodato", modelo.getCliente().getIdentificador(), modelo.getCliente().getIdweb(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(0);
                    aClass = cursor.getString(1);
                }
                if (cursor != null) cursor.close();
                BaseActivity.abrirPantallaSegunOpcion(104, id, aClass, false, modelo.getCliente(), false, 0, this, usuario, modelo);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("comodato", modelo.getCliente().getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Any touch-down anywhere on the screen closes the floating menu before the event is
     * dispatched as usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fabMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Continuar opens PickingProductos for a result with request code 1, passing the model and the
     * user; Borrar deletes the "picking" row keyed by the model's idWeb. The list is redrawn after
     * either choice.
     */
    @Override
    public final void onPickingSelected(String opcion, PickingModel modelo) {
        switch (opcion) {
            case "Continuar":
                Intent intent = new Intent(this, PickingProductos.class);
                intent.putExtra("picking", modelo);
                intent.putExtra("usuario", usuario);
                startActivityForResult(intent, 1);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("picking", modelo.getIdWeb(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Remision rows are keyed by "remisiones" followed by the comprobante number, which
     * LoadItemsTask recognizes by substring. Continuar opens screen code 106 with that row's
     * columns 0 and 1; Borrar deletes the row.
     */
    @Override
    public final void onRemisionChosen(String opcion, RemisionesModel modelo) {
        switch (opcion) {
            case "Continuar":
                String id = "", aClass = "";
                Cursor cursor = AppDatabase.getInstance(this).queryReporte("remisiones" + modelo.getComprobante2Model().nro, modelo.getClienteModel().getIdentificador(), modelo.getClienteModel().getIdweb(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(0);
                    aClass = cursor.getString(1);
                }
                if (cursor != null) cursor.close();
                BaseActivity.abrirPantallaSegunOpcion(106, id, aClass, false, modelo.getClienteModel(), false, 0, this, usuario, modelo);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("remisiones" + modelo.getComprobante2Model().nro, modelo.getClienteModel().getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Drops the type filter: the list with every other filter is shown, filterComprobantesFab
     * returns to the accent color, and code 4 is removed once updateCounter has run.
     */
    public final void applyComprobantesFilterAll() {
        List<Object> filtered = getFilteredItems(4);
        showItems(filtered);
        updateCounter(filtered.size());
        this.filterComprobantesFab.setColorNormalResId(R.color.colorAccent);
        this.activeFilters.remove(Integer.valueOf(4));
    }

    /**
     * Redraws the status line for count records. When activeFilters is non-empty and the code from
     * SqlAppender.fromEnd(activeFilters, 1) is not -1, it adds " | Filtros Activos", shows
     * quitarfiltros and the active filter icon, and colors the menu button primary; otherwise it
     * shows only the count, such as "1 Pendiente". onClick and the summary both test the status
     * text for that suffix, so its wording matters beyond display.
     */
    public final void updateCounter(int count) {
        if (activeFilters.size() > 0 && ((Integer) SqlAppender.fromEnd(activeFilters, 1)).intValue() != -1) {
            this.fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            TextView textView = this.estado;
            StringViewUtils.appendToView(UiHelpers.newBuilderWithInt(count), count == 1 ? " Pendiente" : " Pendientes", " | Filtros Activos", textView);
            this.quitarfiltros.setVisibility(View.VISIBLE);
            filterItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            this.fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            TextView textView2 = this.estado;
            UiHelpers.appendToView(UiHelpers.newBuilderWithInt(count), count == 1 ? " Pendiente" : " Pendientes", textView2);
            this.quitarfiltros.setVisibility(View.GONE);
            filterItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // quitaultimo appears only together with quitarfiltros and never right after
        // removeLastFilter; the menu toggle copies its visibility to removeLastFilterFab.
        if(removingLast || quitarfiltros.getVisibility() == View.GONE) quitaultimo.setVisibility(View.GONE);
        else quitaultimo.setVisibility(View.VISIBLE);
        removingLast = false;
        HelperApp.styleStatusText(this, estado);
    }

    /**
     * Client form records have no client key: the "clientefromjson" row is queried and deleted
     * with empty client values, and the screen opens with a null client.
     */
    @Override
    public final void onClienteJsonChosen(String opcion, ClienteJsonFormModel modelo) {
        switch (opcion) {
            case "Continuar":
                String id = "", aClass = "";
                Cursor cursor = AppDatabase.getInstance(this).queryReporte("clientefromjson", "", "", usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(0);
                    aClass = cursor.getString(1);
                }
                if (cursor != null) cursor.close();
                BaseActivity.abrirPantallaSegunOpcion(R.layout.activity_clienteform, id, aClass, false, null, false, 0, this, usuario, modelo);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("clientefromjson", "", usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Adds newType once to the list under "TODAS" and creates that list on first use; PEDIDO,
     * RECIBO, PEDIDO leave [PEDIDO, RECIBO].
     */
    public final void addTypeToMap(String newType) {
        new ArrayList<>();
        if (empresasPorTipo.containsKey("TODAS")) {
            ArrayList<String> tipos = empresasPorTipo.get("TODAS");
            if (!tipos.contains(newType)) {
                tipos.add(newType);
                empresasPorTipo.put("TODAS", tipos);
            }
        } else {
            ArrayList tipos = StringViewUtils.singletonList(newType);
            empresasPorTipo.put("TODAS", tipos);
        }
    }

    /**
     * Handles the floating menu buttons after closing the menu. filter3 opens FilterDialog with
     * the type options, current selections and negation flags; filter4 clears everything; filter5
     * opens ClientSearchDialog; filter6 removes the last filter only while the status line shows "
     * | Filtros Activos".
     */
    @Override
    public void onClick(View v) {
        this.fabMenu.close(true);
        int idselected = v.getId();
        switch (idselected) {
            case R.id.filter3:
                if (comprobantes.size() == 0) {
                    showMessageDialog("No existen Recibos para filtrar.", false);
                } else {
                    // The company choice is reset to "TODAS" each time, the only key that
                    // empresasPorTipo has.
                    filtroEmpresas.clear();
                    filtroEmpresas.add("TODAS");
                    FilterDialog dialog = new FilterDialog();
                    dialog.initialize(10, "Filtros por Empresas y Comprobantes", "Empresas", "Comprob.", PendientesActivity.this, comprobantes, tiposComprobante, empresasPorTipo, filtroEmpresas, filtroComprobantes, empresasNegadas, comprobantesNegados);
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                }
                break;
            case R.id.filter4:
                clearFilters();
                break;
            case R.id.filter5:
                if (clientesfiltro.size() == 0) {
                    showMessageDialog("No existen Clientes para filtrar.", false);
                } else {
                    ClientSearchDialog dialog2 = new ClientSearchDialog();
                    dialog2.clients = clientesfiltro;
                    // The dialog gets a copy, so changes made inside it leave the active selection
                    // untouched until a filter is applied.
                    dialog2.selectedClients = new ArrayList<>(clientesseleccionados);
                    dialog2.selectAllChecked = modoclientes;
                    dialog2.searchMode = 10;
                    dialog2.message = "Filtros por Clientes";
                    dialog2.category = "Clientes";
                    dialog2.setCancelable(false);
                    dialog2.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                }
                break;
            case R.id.filter6:
                if (estado.getText().toString().contains("Filtros Activos")) {
                    removeLastFilter();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen without loading data; the first load runs from onResume. It locks phones
     * to portrait, resets every filter list and selection, builds the per-user report type keys,
     * hides the sort and stock buttons, and wires the status line, the two clear controls, the
     * floating menu and list scrolling.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendientes);
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishActivityClickListener(this));
        Log.d("sandam","entro pendientes");
        query = "";
        AppDatabase db = AppDatabase.getInstance(this);
        empresasconfig = db.getClienteConfig(usuario.getPermisos().codigoempresa);
        // items starts empty; allitems is assigned only when LoadItemsTask finishes.
        items = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        filteredItems = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        activeFilters = new ArrayList<Integer>();
        empresasSeleccionadas = new ArrayList<>();
        comprobantesSeleccionados = new ArrayList<>();
        idsPendientes = new ArrayList<>();
        filtroEmpresas = new ArrayList<>();
        filtroComprobantes = new ArrayList<>();
        clientesfiltro = new ArrayList<>();
        clientesseleccionados = new ArrayList<>();
        clientesseleccionadosanteriores = new ArrayList<>();
        modoclientes = false;
        searchMode = 0;
        String codigo = usuario.getIdUsuario();
        // Each key joins a type word with the user id, and LoadItemsTask matches the stored type
        // column against these keys exactly.
        pedidoPrefix = StringViewUtils.concat("pedido_", codigo);
        isacopioPrefix = StringViewUtils.concat("isacopio_", codigo);
        reciboPrefix = StringViewUtils.concat("recibo_", codigo);
        presupuestoPrefix = StringViewUtils.concat("presupuesto_", codigo);
        tareaPrefix = StringViewUtils.concat("tarea_", codigo);
        devolucionesPrefix = StringViewUtils.concat("devoluciones_", codigo);
        motivoNoCompraPrefix = StringViewUtils.concat("motivo no compra_", codigo);
        encuestaPrefix = StringViewUtils.concat("encuesta_", codigo);
        comodatoPrefix = StringViewUtils.concat("comodato_", codigo);
        clienteFromJsonPrefix = StringViewUtils.concat("clientefromjson_", codigo);
        remitoEntregaPrefix = StringViewUtils.concat("entrega remitos_", codigo);
        pickingPrefix = StringViewUtils.concat("picking_", codigo);

        com.google.android.material.floatingactionbutton.FloatingActionButton fab = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fabpreview);
        fabMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estado = (TextView) this.findViewById(R.id.estado);
        sortAlphabeticFab = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortNumericFab = (FloatingActionButton) findViewById(R.id.sort_numeric);
        filterFab = (FloatingActionButton) findViewById(R.id.filter);
        filterComprobantesFab = (FloatingActionButton) findViewById(R.id.filter3);
        clearFiltersFab = (FloatingActionButton) findViewById(R.id.filter4);
        removeLastFilterFab = (FloatingActionButton) findViewById(R.id.filter6);
        FloatingActionButton fab16 = (FloatingActionButton) findViewById(R.id.filter_stock);
        // Only the document-type, client, clear and remove-last buttons are used on this screen.
        sortAlphabeticFab.setVisibility(View.GONE);
        sortNumericFab.setVisibility(View.GONE);
        filterFab.setVisibility(View.GONE);
        filterComprobantesFab.setVisibility(View.VISIBLE);
        fab16.setVisibility(View.GONE);

        filterClientesFab = (FloatingActionButton) findViewById(R.id.filter5);
        filterClientesFab.setLabelText("Filtro por clientes");
        filterClientesFab.setVisibility(View.VISIBLE);
        filterClientesFab.setOnClickListener(this);
        filterComprobantesFab.setOnClickListener(this);
        clearFiltersFab.setOnClickListener(this);
        removeLastFilterFab.setOnClickListener(this);
        removeLastFilterFab.setVisibility(View.GONE);

        // Tapping the status line shows the active filters in a popup: the search text for code 1,
        // the company and type selections for code 4, and the client names for code 5. Other
        // codes, such as -1, add nothing.
        estado.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (activeFilters.size() > 0) {
                    ArrayList filters = new ArrayList<>();
                    Iterator it = PendientesActivity.this.activeFilters.iterator();
                    while (it.hasNext()) {
                        switch (((Integer) it.next()).intValue()) {
                            case 1: {
                                ArrayList<String> text = new ArrayList<>();
                                UiHelpers.addGroup(text, query, "Búsqueda", text, filters);
                                break;
                            }
                            case 4:
                                // Each selection is listed only when it is non-empty.
                                if (filtroEmpresas.size() > 0) {
                                    filters.add(new filters.FilterGroup("Empresas", filtroEmpresas));
                                }
                                if (filtroComprobantes.size() > 0) {
                                    filters.add(new filters.FilterGroup("Comprobantes", filtroComprobantes));
                                }
                                break;
                            case 5: {
                                ArrayList<String> text = new ArrayList<>();
                                for (ClienteModel client : clientesseleccionados) {
                                    text.add(client.getName());
                                }
                                AppUtils.addPairToList("Clientes", text, filters);
                                break;
                            }
                        }
                    }
                    HelperApp.buildFilterPopup(PendientesActivity.this, estado, filters).show();
                }
            }
        });
        quitarfiltros = (TextView) this.findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        });
        quitaultimo = (TextView) this.findViewById(R.id.quitaultimo);
        quitaultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastFilter();
            }
        });
        // Opening the menu shows removeLastFilterFab only when quitaultimo is shown. Closing it
        // brings the toolbar icons back and hides the whole menu until action_filtro makes it
        // visible again.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    if (quitaultimo.getVisibility() == View.GONE) {
                        removeLastFilterFab.setVisibility(View.GONE);
                    } else {
                        removeLastFilterFab.setVisibility(View.VISIBLE);
                    }
                } else {
                    setFilterIconsVisible(true);
                    fabMenu.setVisibility(View.GONE);
                }
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        this.recyclerView.setHasFixedSize(true);
        // The menu button hides while the list moves vertically and comes back when scrolling
        // stops; any scroll also closes an open menu.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabMenu.showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || (dy < 0 && PendientesActivity.this.fabMenu.isShown())) {
                    PendientesActivity.this.fabMenu.hideMenuButton(true);
                }
                fabMenu.close(true);
            }
        });
    }

    /**
     * Inflates the menu, keeps it for later visibility changes and sets up the two search views.
     * Both views use this activity as query listener and share the query field; opening one sets
     * searchMode to 0 for the text search or 1 for the numeric client-code search. The send item
     * is always hidden, and the summary item is hidden when the display setting is "4".
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        opcionesmenu = menu;
        getMenuInflater().inflate(R.menu.menu_misactividades, menu);
        filterItem = menu.findItem(R.id.action_filtro);
        MenuItem action = menu.findItem(R.id.action_send);
        action.setVisible(false);
        if (HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration()).equals("4"))
            menu.findItem(R.id.action_resumen).setVisible(false);
        mSearchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
        if (null != mSearchView) {
            ((ImageView) (mSearchView.findViewById(R.id.search_button))).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 0;
                }
            });
            mSearchView.setOnQueryTextListener(this);
            // Closing a search, unless filterFab's color equals colorPrimary, drops code 1, clears
            // the query and shows the list with the other filters. Returning false lets the search
            // view clear and collapse itself as usual.
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (filterFab.getColorNormal() != PendientesActivity.this.getResources().getColor(R.color.colorPrimary)) {
                        List<Object> fItems = getFilteredItems(-1);
                        activeFilters.remove(Integer.valueOf(1));
                        query = "";
                        showItems(fItems);
                        updateCounter(fItems.size());
                    }
                    return false;
                }
            });
        }
        mSearchViewqr = (SearchView) menu.findItem(R.id.action_search_code).getActionView();
        if (null != mSearchViewqr) {
            // Numeric input only, because this view searches client codes.
            mSearchViewqr.setInputType(InputType.TYPE_CLASS_NUMBER);
            ((ImageView) mSearchViewqr.findViewById(R.id.search_button)).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            mSearchViewqr.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 1;
                }
            });
            mSearchViewqr.setOnQueryTextListener(this);
            mSearchViewqr.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (filterFab.getColorNormal() != PendientesActivity.this.getResources().getColor(R.color.colorPrimary)) {
                        List<Object> fItems = getFilteredItems(-1);
                        activeFilters.remove(Integer.valueOf(1));
                        query = "";
                        showItems(fItems);
                        updateCounter(fItems.size());
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * action_filtro swaps the toolbar icons for the floating filter menu. action_resumen
     * summarizes the currently filtered list with counts and totals per record type, in a dialog
     * whose sections are hidden when their count is zero.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filtro) {
            setFilterIconsVisible(false);
            this.fabMenu.setVisibility(View.VISIBLE);
            this.fabMenu.open(true);
        } else if (id == R.id.action_resumen) {
            List<Object> mItems = getFilteredItems(-1);
            // With nothing to summarize, a warning dialog is shown whose button
            // FinishOnClickListener3 handles.
            if (mItems.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PendientesActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setCustomTitle(HelperApp.createDialogTitle(PendientesActivity.this, getString(R.string.dialog_pago_tit), false, false));
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setMessage("No existen registros guardados.");
                builder.setCancelable(false);
                builder.setPositiveButton("De acuerdo", new FinishOnClickListener3(PendientesActivity.this));
                Dialog dialog = builder.create();
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
            } else {
                View dialogView = LayoutInflater.from(PendientesActivity.this).inflate(R.layout.resumen_actividades, null);
                dialogView.findViewById(R.id.gastos).setVisibility(View.GONE);
                // moneda is "1" for every record, so every section shows the symbol of currency
                // "1".
                String moneda = "1";
                int pedidosCant = 0;
                double pedidosCajas = 0.0;
                int presupuestoCant = 0;
                double presupuestoCajas = 0.0;
                int recibosCant = 0;
                int tareasCant = 0;
                int devolucionesCant = 0;
                int encuestasCant = 0;
                int comodatosCant = 0;
                int clientesCant = 0;
                int remitosCant = 0;
                // Counts only pedidos, presupuestos and recibos; it feeds the "Registros
                // Guardados" section.
                int cantotal = 0;
                double pedidosImporte = 0.0;
                double presupuestosImporte = 0.0;
                double recibosImporte = 0.0;
                double devolucionesImporte = 0.0;
                double remitosImporte = 0.0;
                double remisionesImporte = 0.0;
                int remisionesCant = 0;
                for (Object modelo : mItems) {
                    if (modelo instanceof PedidoModel) {
                        PedidoModel pedidoModel = (PedidoModel) modelo;
                        ProductMinModel[] productMinModels = pedidoModel.productMinModel;
                        pedidosCant++;
                        cantotal++;
                        // getBoxesText returns text that is parsed to double, so that text must be
                        // a plain number for the parse to succeed.
                        pedidosCajas += Double.parseDouble(HelperApp.getBoxesText(this, productMinModels));
                        ClienteModel clienteModel = pedidoModel.cliente;
                        moneda = "1";
                        // The amount added depends on KEY_IVA_TYPE from calculateTotals: "IVA_2"
                        // takes KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P, and any other value takes
                        // KEY_TOTAL. Example: two pedidos with totals 100.0 and 50.5 give
                        // pedidosImporte 150.5.
                        Dictionary KEY_VALUES = HelperApp.calculateTotals(this, new ArrayList<>(Arrays.asList(productMinModels)), pedidoModel.getBoniRec(), false, false, HelperApp.getCurrency(this, clienteModel.getMoneda()).getSymbol());
                        pedidosImporte += KEY_VALUES.get("KEY_IVA_TYPE").equals("IVA_2") ? ((Double) KEY_VALUES.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue() : ((Double)KEY_VALUES.get("KEY_TOTAL")).doubleValue();
                    } else if (modelo instanceof PresupuestoModel) {
                        PresupuestoModel presupuestoModel = (PresupuestoModel) modelo;
                        ProductMinModel[] productMinModels = presupuestoModel.productMinModel;
                        presupuestoCant++;
                        cantotal++;
                        presupuestoCajas += Double.parseDouble(HelperApp.getBoxesText(this, productMinModels));
                        ClienteModel clienteModel = presupuestoModel.cliente;
                        moneda = "1";
                        Dictionary KEY_VALUES = HelperApp.calculateTotals(this, new ArrayList<>(Arrays.asList(productMinModels)), presupuestoModel.getBonificacionesRecargo(), false, false, HelperApp.getCurrency(this, clienteModel.getMoneda()).getSymbol());
                        presupuestosImporte += KEY_VALUES.get("KEY_IVA_TYPE").equals("IVA_2") ? ((Double)KEY_VALUES.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue() : ((Double)KEY_VALUES.get("KEY_TOTAL")).doubleValue();
                    } else if (modelo instanceof ReciboModel) {
                        ReciboModel reciboModel = (ReciboModel) modelo;
                        // Receipts add their stored imorteTotal directly.
                        double importe = reciboModel.imorteTotal;
                        recibosImporte += importe;
                        cantotal++;
                        recibosCant++;
                    } else if (modelo instanceof TareasModel) {
                        TareasModel tareasModel = (TareasModel) modelo;
                        tareasCant++;
                    } else if (modelo instanceof DevolucionesModel) {
                        DevolucionesModel devolucionesModel = (DevolucionesModel) modelo;
                        ProductMinModel[] productMinModels = new com.google.gson.Gson().fromJson(devolucionesModel.getComprobante2Model().json, ProductMinModel[].class);
                        devolucionesImporte += HelperApp.getImporteTotal(this, productMinModels);
                        devolucionesCant++;
                        double devolucionesCajas = Double.parseDouble(HelperApp.getBoxesText(this, productMinModels));
                    } else if (modelo instanceof MotivoNoCompraModel) {
                        MotivoNoCompraModel motivoNoCompraModel = (MotivoNoCompraModel) modelo;
                        double importe = 0.0;
                        devolucionesImporte += importe;
                        devolucionesCant++;
                    } else if (modelo instanceof EncuestaModel) {
                        EncuestaModel encuestaModel = (EncuestaModel) modelo;
                        encuestasCant++;
                    } else if (modelo instanceof ComodatoModel) {
                        ComodatoModel comodatoModel = (ComodatoModel) modelo;
                        comodatosCant++;
                    } else if (modelo instanceof ClienteJsonFormModel) {
                        clientesCant++;
                    } else if (modelo instanceof RemitoEntregaModel) {
                        RemitoEntregaModel remitoEntregaModel = (RemitoEntregaModel) modelo;
                        ProductMinModel[] productMinModels = new com.google.gson.Gson().fromJson(remitoEntregaModel.detalle, ProductMinModel[].class);
                        remitosImporte += HelperApp.getImporteTotal(this, productMinModels);
                        double remitosCajas = Double.parseDouble(HelperApp.getBoxesText(this, productMinModels));
                        remitosCant++;
                    } else if (modelo instanceof RemisionesModel) {
                        RemisionesModel remisionesModel = (RemisionesModel) modelo;
                        ProductMinModel[] productMinModels = new com.google.gson.Gson().fromJson(remisionesModel.getComprobante2Model().json, ProductMinModel[].class);
                        remisionesImporte += HelperApp.getImporteTotal(this, productMinModels);
                        remisionesCant++;
                        double remisionesCajas = Double.parseDouble(HelperApp.getBoxesText(this, productMinModels));
                    }
                }
                TextView tv = dialogView.findViewById(R.id.filtros);
                // Shows SI when the status line contains "Filtro", which updateCounter adds while
                // filters are active.
                tv.setText(estado.getText().toString().contains("Filtro") ? "SI" : "NO");
                View recibos = dialogView.findViewById(R.id.totales);
                if (cantotal == 0) {
                    recibos.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad Total: ");
                    sb.append(cantotal);
                    String des = sb.toString();
                    tv = recibos.findViewById(R.id.title);
                    tv.setText("Registros Guardados");
                    tv = recibos.findViewById(R.id.subtitle);
                    tv.setText(des);
                    recibos.findViewById(R.id.li1).setVisibility(View.GONE);
                    recibos.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View pedidos = dialogView.findViewById(R.id.pedidos);
                if (pedidosCant == 0) {
                    pedidos.setVisibility(View.GONE);
                } else {
                    String caja = "";
                    // Box totals are appended only for configurations containing "opcion1" or
                    // "rwsdemo" and only when nonzero; a total of 1.0 reads " | " plus the
                    // formatted number plus " caja", and any other value ends in " cajas".
                    if (empresasconfig.contains("opcion1") || empresasconfig.contains("rwsdemo")) {
                        if (pedidosCajas != 0.0) {
                            caja = pedidosCajas == 1.0 ? " caja" : " cajas";
                            StringBuilder sb = new StringBuilder();
                            sb.append(" | ");
                            sb.append(HelperApp.formatQuantity(this, String.valueOf(pedidosCajas)));
                            sb.append(caja);
                            caja = sb.toString();
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(pedidosCant);
                    sb.append("\nImporte Total: ");
                    sb.append(HelperApp.getCurrency(this, moneda).getSymbol());
                    sb.append(HelperApp.formatAmount(this, pedidosImporte));
                    sb.append(caja);
                    String des = sb.toString();
                    tv = pedidos.findViewById(R.id.title);
                    tv.setText("Pedidos");
                    tv = pedidos.findViewById(R.id.subtitle);
                    tv.setText(des);
                    pedidos.findViewById(R.id.li1).setVisibility(View.GONE);
                    pedidos.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View presupuestos = dialogView.findViewById(R.id.presupuesto);
                if (presupuestoCant == 0) {
                    presupuestos.setVisibility(View.GONE);
                } else {
                    String caja = "";
                    if (empresasconfig.contains("opcion1") || empresasconfig.contains("rwsdemo")) {
                        if (presupuestoCajas != 0.0) {
                            caja = presupuestoCajas == 1.0 ? " caja" : " cajas";
                            StringBuilder sb = new StringBuilder();
                            sb.append(" | ");
                            sb.append(HelperApp.formatQuantity(this, String.valueOf(presupuestoCajas)));
                            sb.append(caja);
                            caja = sb.toString();
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(presupuestoCant);
                    sb.append("\nImporte Total: ");
                    sb.append(HelperApp.getCurrency(this, moneda).getSymbol());
                    sb.append(HelperApp.formatAmount(this, presupuestosImporte));
                    sb.append(caja);
                    StringBuilder sb2 = sb;
                    String des = sb2.toString();
                    tv = presupuestos.findViewById(R.id.title);
                    tv.setText("Presupuestos");
                    tv = presupuestos.findViewById(R.id.subtitle);
                    tv.setText(des);
                    presupuestos.findViewById(R.id.li1).setVisibility(View.GONE);
                    presupuestos.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View recibo = dialogView.findViewById(R.id.recibos);
                if (recibosCant == 0) {
                    recibo.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(recibosCant);
                    sb.append("\nImporte Total: ");
                    sb.append(HelperApp.getCurrency(this, moneda).getSymbol());
                    sb.append(HelperApp.formatAmount(this, recibosImporte));
                    String des = sb.toString();
                    tv = recibo.findViewById(R.id.title);
                    tv.setText("Recibos");
                    tv = recibo.findViewById(R.id.subtitle);
                    tv.setText(des);
                    recibo.findViewById(R.id.li1).setVisibility(View.GONE);
                    recibo.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View tratos = dialogView.findViewById(R.id.tareas);
                if (tareasCant == 0) {
                    tratos.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(tareasCant);
                    sb.append("\nImporte Total: ");
                    sb.append(HelperApp.getCurrency(this, moneda).getSymbol());
                    // Tasks and surveys carry no amount, so 0.0 is formatted.
                    sb.append(HelperApp.formatAmount(this, 0.0));
                    String des = sb.toString();
                    tv = tratos.findViewById(R.id.title);
                    tv.setText("Tareas");
                    tv = tratos.findViewById(R.id.subtitle);
                    tv.setText(des);
                    tratos.findViewById(R.id.li1).setVisibility(View.GONE);
                    tratos.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View devoluciones = dialogView.findViewById(R.id.devoluciones);
                if (devolucionesCant == 0) {
                    devoluciones.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(devolucionesCant);
                    sb.append("\nImporte Total: ");
                    sb.append(HelperApp.getCurrency(this, moneda).getSymbol());
                    sb.append(HelperApp.formatAmount(this, devolucionesImporte));
                    String des = sb.toString();
                    tv = devoluciones.findViewById(R.id.title);
                    tv.setText("Devoluciones");
                    tv = devoluciones.findViewById(R.id.subtitle);
                    tv.setText(des);
                    devoluciones.findViewById(R.id.li1).setVisibility(View.GONE);
                    devoluciones.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View nocompras = dialogView.findViewById(R.id.no_compras);
                nocompras.setVisibility(View.GONE);
                View encuestas = dialogView.findViewById(R.id.encuestas);
                if (encuestasCant == 0) {
                    encuestas.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(encuestasCant);
                    sb.append("\nImporte Total: ");
                    sb.append(HelperApp.getCurrency(this, moneda).getSymbol());
                    sb.append(HelperApp.formatAmount(this, 0.0));
                    String des = sb.toString();
                    tv = encuestas.findViewById(R.id.title);
                    tv.setText("Encuestas");
                    tv = encuestas.findViewById(R.id.subtitle);
                    tv.setText(des);
                    encuestas.findViewById(R.id.li1).setVisibility(View.GONE);
                    encuestas.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View comodatos = dialogView.findViewById(R.id.comodato);
                if (comodatosCant == 0) {
                    comodatos.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(comodatosCant);
                    String des = sb.toString();
                    tv = comodatos.findViewById(R.id.title);
                    tv.setText("Comodatos");
                    tv = comodatos.findViewById(R.id.subtitle);
                    tv.setText(des);
                    comodatos.findViewById(R.id.li1).setVisibility(View.GONE);
                    comodatos.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View clientes = dialogView.findViewById(R.id.clientes);
                if (clientesCant == 0) {
                    clientes.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(clientesCant);
                    String des = sb.toString();
                    tv = clientes.findViewById(R.id.title);
                    tv.setText("Clientes");
                    tv = clientes.findViewById(R.id.subtitle);
                    tv.setText(des);
                    clientes.findViewById(R.id.li1).setVisibility(View.GONE);
                    clientes.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View remitos = dialogView.findViewById(R.id.remitos);
                if (remitosCant == 0) {
                    remitos.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(remitosCant);
                    // Remitos and remisiones print a fixed "$" instead of the currency symbol used
                    // in the sections above.
                    sb.append("\nImporte Total: $");
                    sb.append(HelperApp.formatAmount(this, remitosImporte));
                    String des = sb.toString();
                    tv = remitos.findViewById(R.id.title);
                    tv.setText("Remitos");
                    tv = remitos.findViewById(R.id.subtitle);
                    tv.setText(des);
                    remitos.findViewById(R.id.li1).setVisibility(View.GONE);
                    remitos.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                View remisiones = dialogView.findViewById(R.id.remisiones);
                if (remisionesCant == 0) {
                    remisiones.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cantidad: ");
                    sb.append(remisionesCant);
                    sb.append("\nImporte Total: $");
                    sb.append(HelperApp.formatAmount(this, remisionesImporte));
                    String des = sb.toString();
                    tv = remisiones.findViewById(R.id.title);
                    tv.setText("Remisiones");
                    tv = remisiones.findViewById(R.id.subtitle);
                    tv.setText(des);
                    remisiones.findViewById(R.id.li1).setVisibility(View.GONE);
                    remisiones.findViewById(R.id.li2).setVisibility(View.GONE);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PendientesActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setView(dialogView)
                        .setTitle("RESUMEN")
                        .setPositiveButton("Ok", new DismissDialogListener2());
                Dialog dialog2 = builder.create();
                dialog2.show();
                TextView textView = (TextView) dialog2.findViewById(android.R.id.message);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every return to the screen, so records edited, sent or deleted in other screens
     * show up. The empty Bitmap array only satisfies the task's parameter type.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.e("pendientes","onresume");
        new LoadItemsTask().execute(new Bitmap[0]);
    }

    /**
     * Continuar reopens the receipt as other records are reopened. Borrar first counts payments
     * with a non-empty payment id in both mercadoPagoQrs and mercadoPagoTarjetas. If there are
     * any, it asks for confirmation; Aceptar sends one cancel request per such payment and deletes
     * nothing here, and Cancelar does nothing. Without such payments it deletes the report row and
     * the receipt's images and drops the model. The list is redrawn at once in every case, before
     * any confirmation is answered.
     */
    @Override
    public final void onReciboSelected(String opcion, ReciboModel recibo) {
        mercadoPagoCompensadas = 0;
        final ClienteModel clienteModel = recibo.cliente;
        String cliente = clienteModel.getIdentificador();
        String idweb = clienteModel.getIdweb();
        String clave = cliente.equals("") ? idweb : cliente;
        switch (opcion) {
            case "Continuar":
                String valor0 = "", valor1 = "";
                Cursor articulosCursor = AppDatabase.getInstance(this).queryReporte("recibo", cliente, idweb, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (articulosCursor != null && articulosCursor.moveToFirst()) {
                    valor0 = articulosCursor.getString(0);
                    valor1 = articulosCursor.getString(1);
                }
                if (articulosCursor != null) articulosCursor.close();
                BaseActivity.abrirPantallaSegunOpcion(R.layout.cliente_erecibo_act, valor0, valor1, false, clienteModel, false, 0, this, usuario, recibo);
                break;
            case "Borrar":
                boolean isNeedToCancelMercadoPago = false;
                if (recibo.mercadoPagoQrs != null) {
                    for (int i = 0; i < recibo.mercadoPagoQrs.length; i++) {
                        if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                            // Example: two QR payments with ids and one card payment with an id
                            // give 3, shown as "Hay 3 pagos ...", and the confirmation then calls
                            // cancelMercadoPagoPayment with finishContador 1, 2 and 3.
                            mercadoPagoCompensadas++;
                            isNeedToCancelMercadoPago = true;
                        }
                    }
                }
                if (recibo.mercadoPagoTarjetas != null) {
                    for (int i = 0; i < recibo.mercadoPagoTarjetas.length; i++) {
                        if (!recibo.mercadoPagoTarjetas[i].getPaymentId().equals("")) {
                            mercadoPagoCompensadas++;
                            isNeedToCancelMercadoPago = true;
                        }
                    }
                }
                if (isNeedToCancelMercadoPago) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setMessage("Hay " + mercadoPagoCompensadas + " pagos realizados en Mercado Pago, desea cancelarlos?");
                    alerta.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    alerta.setCustomTitle(HelperApp.createDialogTitle(this, "ATENCIÓN", false, false));
                    alerta.setCancelable(false);
                    alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // finishContador counts up across both arrays, so each request
                            // receives its position in the whole sequence.
                            int finishContador = 0;
                            if (recibo.mercadoPagoQrs != null) {
                                for (int i = 0; i < recibo.mercadoPagoQrs.length; i++) {
                                    if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                                        finishContador++;
                                        cancelMercadoPagoPayment(PendientesActivity.this, i, recibo, finishContador);
                                    }
                                }
                            }
                            if (recibo.mercadoPagoTarjetas != null) {
                                for (int i = 0; i < recibo.mercadoPagoTarjetas.length; i++) {
                                    if (!recibo.mercadoPagoTarjetas[i].getPaymentId().equals("")) {
                                        finishContador++;
                                        cancelMercadoPagoPayment(PendientesActivity.this, i, recibo, finishContador);
                                    }
                                }
                            }
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new CancelDialogListener());
                    alerta.show();
                } else {
                    // The receipt row is deleted by the same client key used for other records,
                    // and its images are removed separately.
                    AppDatabase.getInstance(PendientesActivity.this).deleteReporte("recibo", clave, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                    AppDatabase.getInstance(getBaseContext()).deleteReciboImages(recibo);
                    items.remove(recibo);
                    allitems.remove(recibo);
                }
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Shows a non-cancellable warning. On "De acuerdo" with back set, the -1 marker is removed and
     * the activity finishes if no filter remains; otherwise, if filters remain, the last one is
     * undone. Example: a type filter that leaves nothing shows this dialog through showItems, and
     * accepting undoes that filter, which can show the dialog again if the list is still empty.
     */
    public final void showMessageDialog(final String message, final boolean back) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PendientesActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setCustomTitle(HelperApp.createDialogTitle(PendientesActivity.this, getString(R.string.dialog_pago_tit), false, false));
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Removing -1 first lets the size check count only real filter codes.
                if (back) PendientesActivity.this.activeFilters.remove(Integer.valueOf(-1));
                if (back && PendientesActivity.this.activeFilters.size() < 1) {
                    PendientesActivity.this.finish();
                } else if (activeFilters.size() > 0) {
                    removeLastFilter();
                }
            }
        });
        Dialog alert = builder.create();
        alert.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Returns the records whose client code or text matches query, which is lowercased first.
     * searchMode 1 compares the client code, which is the identificador, or idweb when the
     * identificador is empty; searchMode 0 compares the lowercase type word and the lowercased
     * client name. The "switch" flag in the "Busqueda" preferences selects prefix matching,
     * otherwise substring matching is used; in mode 0, "ped" matches every pedido through its type
     * word. ClienteJsonFormModel records keep a new empty ClienteModel as client.
     */
    public final List searchItems(String query, List listtofilter) {
        String query1 = query.toLowerCase();
        SharedPreferences prefs = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        boolean initials = prefs.getBoolean("switch", false);
        List filtered = new ArrayList();
        for (Object modelo : listtofilter) {
            ClienteModel cliente = new ClienteModel();
            String type;
            if (modelo instanceof ReciboModel) {
                ReciboModel reciboModel = (ReciboModel) modelo;
                cliente = reciboModel.cliente;
                type = "recibos";
            } else if (modelo instanceof PresupuestoModel) {
                PresupuestoModel presupuestoModel = (PresupuestoModel) modelo;
                cliente = presupuestoModel.cliente;
                type = "presupuestos";
            } else if (modelo instanceof PedidoModel) {
                cliente = ((PedidoModel) modelo).cliente;
                type = "pedidos";
            } else if (modelo instanceof TareasModel) {
                TareasModel tareasModel = (TareasModel) modelo;
                cliente = tareasModel.clientemodel;
                type = "tarea";
            } else if (modelo instanceof DevolucionesModel) {
                DevolucionesModel devolucionesModel = (DevolucionesModel) modelo;
                cliente = devolucionesModel.getClienteModel();
                type = "devolucion";
            } else if (modelo instanceof MotivoNoCompraModel) {
                MotivoNoCompraModel motivoNoCompraModel = (MotivoNoCompraModel) modelo;
                cliente = motivoNoCompraModel.clientemodel;
                type = "no compra";
            } else if (modelo instanceof EncuestaModel) {
                EncuestaModel encuestaModel = (EncuestaModel) modelo;
                cliente = encuestaModel.clientemodel;
                type = "encuesta";
            } else if (modelo instanceof ComodatoModel) {
                ComodatoModel comodatoModel = (ComodatoModel) modelo;
                cliente = comodatoModel.getCliente();
                type = "comodato";
            } else if (modelo instanceof ClienteJsonFormModel) {
                type = "cliente";
            } else if (modelo instanceof RemitoEntregaModel) {
                RemitoEntregaModel entregaModel = (RemitoEntregaModel) modelo;
                cliente = entregaModel.getClienteModel();
                type = "remito";
            } else if (modelo instanceof RemisionesModel) {
                RemisionesModel remisionesModel = (RemisionesModel) modelo;
                cliente = remisionesModel.getClienteModel();
                type = "remision";
            } else {
                type = "";
            }
            String numstr = cliente.getIdentificador();
            if (numstr.equals("")) numstr = cliente.getIdweb();
            String text = cliente.getName().toLowerCase();
            if (initials) {
                // Prefix matching: code must match exactly, type and name by their first characters
                String typePrefix = type.length() >= query1.length() ? type.substring(0, query1.length()) : "";
                // A name shorter than the query yields an empty prefix, which never equals a
                // non-empty query; "ju" matches "Juan" by prefix, while "an" matches it only in
                // substring mode.
                String textPrefix = text.length() >= query1.length() ? text.substring(0, query1.length()) : "";
                if ((searchMode == 1 && numstr.equals(query1))
                        || (searchMode == 0 && (typePrefix.equals(query1) || textPrefix.equals(query1)))) {
                    filtered.add(modelo);
                }
            } else {
                if ((searchMode == 1 && numstr.contains(query1))
                        || (searchMode == 0 && (type.contains(query1) || text.contains(query1)))) {
                    filtered.add(modelo);
                }
            }
        }
        return filtered;
    }

    /**
     * Same flow as the survey handler for "motivo no compra" rows; Continuar opens the no-purchase
     * layout.
     */
    @Override
    public final void onMotivoChosen(String opcion, MotivoNoCompraModel modelo) {
        switch (opcion) {
            case "Continuar":
                String id = "", aClass = "";
                Cursor cursor = AppDatabase.getInstance(this).queryReporte("motivo no compra", modelo.clientemodel.getIdentificador(), modelo.clientemodel.getIdweb(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(0);
                    aClass = cursor.getString(1);
                }
                if (cursor != null) cursor.close();
                BaseActivity.abrirPantallaSegunOpcion(R.layout.activity_motivonocompra, id, aClass, false, modelo.clientemodel, false, 0, this, usuario, modelo);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("motivo no compra", modelo.clientemodel.getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(modelo);
                allitems.remove(modelo);
                break;
            default:
        }
        List<Object> fItems = getFilteredItems(-1);
        showItems(fItems);
    }

    /**
     * Keeps the records whose type label is in selectedTypes; these are the same labels
     * LoadItemsTask puts in tiposComprobante, and an empty selection keeps everything. Records
     * without a label here, such as TareasModel or PickingModel, get "" and are kept when the
     * selection is empty. Example: [PEDIDO] keeps only PedidoModel records, in their order.
     */
    public final List filterByType(List items, List selectedTypes) {
        List<Object> filtered = new ArrayList<>();
        for (Object modelo : items) {
            String type = "";
            if (modelo instanceof ReciboModel) {
                type = "RECIBO";
            } else if (modelo instanceof PresupuestoModel) {
                type = "PRESUPUESTO";
            } else if (modelo instanceof PedidoModel) {
                type = "PEDIDO";
            } else if (modelo instanceof DevolucionesModel) {
                type = "DEVOLUCION";
            } else if (modelo instanceof MotivoNoCompraModel) {
                type = "NO COMPRA";
            } else if (modelo instanceof EncuestaModel) {
                type = "ENCUESTA";
            } else if (modelo instanceof ComodatoModel) {
                type = "COMODATO";
            } else if (modelo instanceof ClienteJsonFormModel) {
                type = "CLIENTE";
            } else if (modelo instanceof RemitoEntregaModel) {
                type = "REMITO";
            } else if (modelo instanceof RemisionesModel) {
                type = "REMISION";
            }
            if (selectedTypes.size() <= 0) {
                filtered.add(modelo);
            } else if (selectedTypes.contains(type)) {
                filtered.add(modelo);
            }
        }
        return filtered;
    }

    /**
     * Shows the search results for a non-empty query over the list filtered by every other active
     * filter. getFilteredItems(1) also adds code 1 to activeFilters, which is how a search becomes
     * an active filter; the adapter is updated in place and the view scrolls to the top.
     */
    public final void runSearch() {
        if (!query.equals("")) {
            List<Object> fItems = getFilteredItems(1);
            List searchResults = searchItems(query, fItems);
            adapter.updateItems(searchResults);
            this.recyclerView.scrollToPosition(0);
            updateCounter(searchResults.size());
        }
    }

    /**
     * Works on the task stored in CommonUtils.sharedValue, not on the visita argument, so the
     * caller must have stored it there. Its row key is referencia and numero joined by "_": "R5"
     * and "12" give "R5_12". Continuar opens TareasActivity for a result with the company's task
     * types and states; only Borrar redraws the list here, and the reload in onResume covers the
     * return.
     */
    @Override
    public final void onTareaChosen(String opcion, TareasModel visita) {
        final TareasModel tarea = (TareasModel) CommonUtils.sharedValue;
        String referenceId = tarea.getReferencia() + "_" + tarea.getNumero();
        switch (opcion) {
            case "Continuar":
                AppDatabase db = AppDatabase.getInstance(this);
                // Element 1 of each result array holds the types map and the states list passed on
                // to TareasActivity.
                HashMap tipos = (HashMap) db.getTiposTarea(usuario.getPermisos().codigoempresa)[1];
                ArrayList categorias = (ArrayList) db.getEstadosTarea(usuario.getPermisos().codigoempresa)[1];
                Intent intent1 = new Intent(PendientesActivity.this, TareasActivity.class);
                intent1.putParcelableArrayListExtra("tareas", null);
                intent1.putExtra("usuario", usuario);
                intent1.putExtra("cliente", tarea.clientemodel);
                intent1.putExtra("tipos", tipos);
                intent1.putExtra("fromreporte", false);
                intent1.putExtra("fromCalendar", true);
                intent1.putExtra("editar", true);
                intent1.putParcelableArrayListExtra("estados", categorias);
                startActivityForResult(intent1, 1);
                break;
            case "Borrar":
                AppDatabase.getInstance(this).deleteReporte("tarea", referenceId, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                items.remove(tarea);
                allitems.remove(tarea);
                List<Object> fItems = getFilteredItems(-1);
                showItems(fItems);
                break;
            default:
        }
    }

    /**
     * Builds the visible list from allitems by applying each code in activeFilters in order,
     * skipping ignoreFilter: 1 runs searchItems with query, 4 runs filterByType with
     * filtroComprobantes, 5 runs filterByClientes with clientesseleccionados, and other codes do
     * nothing. ignoreFilter is added to activeFilters when absent, which registers the caller's
     * filter or the -1 marker. When nothing applies, the result is allitems itself, not a copy.
     * Example: codes [5, 1] with ignoreFilter 1 apply only the client filter.
     */
    public final List<Object> getFilteredItems(int ignoreFilter) {
        if (!this.activeFilters.contains(ignoreFilter)) this.activeFilters.add(Integer.valueOf(ignoreFilter));
        List<Object> result = this.allitems;
        for (Integer filterType : (ArrayList<Integer>) this.activeFilters) {
            if (filterType.intValue() != ignoreFilter) {
                int intValue = filterType.intValue();
                if (intValue == 1) {
                    result = searchItems(this.query, result);
                } else if (intValue == 4) {
                    result = filterByType(result, this.filtroComprobantes);
                } else if (intValue == 5) {
                    result = filterByClientes(result, this.clientesseleccionados);
                }
            }
        }
        return result;
    }

    /**
     * Drops the client filter, as applyComprobantesFilterAll does for code 4.
     */
    public final void applyClientesFilterAll() {
        List<Object> filtered = getFilteredItems(5);
        showItems(filtered);
        updateCounter(filtered.size());
        this.filterClientesFab.setColorNormalResId(R.color.colorAccent);
        this.activeFilters.remove(Integer.valueOf(5));
    }

    /**
     * Resets all filter state and shows the whole list. The query and the search views are left as
     * they are, and an empty list leads to the message dialog from showItems.
     */
    public final void clearFilters() {
        this.activeFilters.clear();
        showItems(this.allitems);
        updateCounter(this.allitems.size());
        this.filterFab.setColorNormalResId(R.color.colorAccent);
        this.filterComprobantesFab.setColorNormalResId(R.color.colorAccent);
        this.filterClientesFab.setColorNormalResId(R.color.colorAccent);
        this.clientesseleccionados = new ArrayList<>();
        this.modoclientes = false;
        this.filtroEmpresas = new ArrayList<>();
        this.filtroComprobantes = new ArrayList<>();
        this.empresasNegadas = false;
        this.comprobantesNegados = false;
    }

    /**
     * Applies a document-type selection from FilterDialog. Copies go to empresasSeleccionadas and
     * comprobantesSeleccionados for removeLastFilter, the given lists themselves become the
     * current selections, and filterByType narrows the list that has every other filter applied.
     * The company list and both negation flags are stored, but no step here filters by them.
     */
    public final void applyComprobantesFilter(List<String> empresasSeleccionadas, List<String> tiposSeleccionados, boolean negarEmpresas, boolean negarTipos) {
        this.filterComprobantesFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
        this.empresasSeleccionadas.clear();
        this.comprobantesSeleccionados.clear();
        this.empresasSeleccionadas = new ArrayList<>(empresasSeleccionadas);
        this.comprobantesSeleccionados = new ArrayList<>(tiposSeleccionados);
        this.filtroEmpresas = empresasSeleccionadas;
        this.filtroComprobantes = tiposSeleccionados;
        this.empresasNegadas = negarEmpresas;
        this.comprobantesNegados = negarTipos;
        // Besides computing the list, this registers code 4 in activeFilters, so later reloads and
        // searches keep the type filter.
        List<Object> afterCompanies = getFilteredItems(4);
        List<Object> filtered = filterByType(afterCompanies, tiposSeleccionados);
        this.filteredItems = (ArrayList) filtered;
        showItems(filtered);
        this.recyclerView.scrollToPosition(0);
        updateCounter(this.filteredItems.size());
        this.filterComprobantesFab.setColorNormalResId(R.color.colorPrimary);
    }

    /**
     * Applies a client selection. The replaced selection is saved first so removeLastFilter can
     * restore it; the list with every other filter is then narrowed to the chosen clients. Clients
     * [C1] over a pedido of C1 and a recibo of C2 leave only the pedido.
     */
    public final void applyClientesFilter(List<ClienteModel> clientesSeleccionados, boolean modoclientes) {
        this.filterClientesFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
        this.clientesseleccionadosanteriores.clear();
        this.clientesseleccionadosanteriores = new ArrayList<>(this.clientesseleccionados);
        this.clientesseleccionados = clientesSeleccionados;
        this.modoclientes = modoclientes;
        // getFilteredItems(5) also registers code 5 in activeFilters.
        this.filteredItems = filterByClientes(getFilteredItems(5), clientesSeleccionados);
        showItems(this.filteredItems);
        this.recyclerView.scrollToPosition(0);
        updateCounter(this.filteredItems.size());
        this.filterClientesFab.setColorNormalResId(R.color.colorPrimary);
    }

    @Override
    public final void onFilterCancelled(boolean clearFilter) {
    }

    @Override
    public final void onFilterApplied(ArrayList<Object> filteredItems2, boolean porHora) {
    }

    /**
     * Loads every stored report row of the user and company off the main thread and turns each
     * into a model. doInBackground fills a fresh items list and the filter options; onPostExecute,
     * on the main thread, publishes items as allitems and shows it; onPreExecute shows a progress
     * dialog before the load starts.
     */
    public final class LoadItemsTask extends AsyncTask<Bitmap, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        protected final Boolean doInBackground(Bitmap... bitmaps) {
            // A new list, so allitems still holds the previous records until onPostExecute.
            items = new ArrayList<>();
            idsPendientes.clear();
            AppDatabase db = AppDatabase.getInstance(PendientesActivity.this);
            try {
                // Column 0 holds the model's JSON, column 1 the row id, and column 2 the type key
                // compared with the keys built in onCreate.
                Cursor datos = db.queryReportesByEmpresa(usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if(datos!=null && datos.moveToNext()){
                    do {
                        // A row that fails to parse is logged and skipped, and the remaining rows
                        // still load.
                        try{
                            String reporteData = datos.getString(0);
                            String tipo = datos.getString(2);
                            String idData = datos.getString(1);
                            if (tipo != null) {
                                if (tipo.equals(pedidoPrefix) || tipo.equals(isacopioPrefix)) {
                                    PedidoModel pedModelSemisReport = new com.google.gson.Gson().fromJson(reporteData, PedidoModel.class);
                                    items.add(pedModelSemisReport);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(pickingPrefix)) {
                                    PickingModel pickingModel = new com.google.gson.Gson().fromJson(reporteData, PickingModel.class);
                                    items.add(pickingModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(reciboPrefix)) {
                                    ReciboModel reciboModel = new com.google.gson.Gson().fromJson(reporteData, ReciboModel.class);
                                    items.add(reciboModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(presupuestoPrefix)) {
                                    PresupuestoModel presupuestoModel = new com.google.gson.Gson().fromJson(reporteData, PresupuestoModel.class);
                                    items.add(presupuestoModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(tareaPrefix)) {
                                    TareasModel tareasModel = new com.google.gson.Gson().fromJson(reporteData, TareasModel.class);
                                    items.add(tareasModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(devolucionesPrefix)) {
                                    DevolucionesModel devolucionesModel = new com.google.gson.Gson().fromJson(reporteData, DevolucionesModel.class);
                                    items.add(devolucionesModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(motivoNoCompraPrefix)) {
                                    MotivoNoCompraModel motivoNoCompraModel = new com.google.gson.Gson().fromJson(reporteData, MotivoNoCompraModel.class);
                                    items.add(motivoNoCompraModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(encuestaPrefix)) {
                                    EncuestaModel encuestaModel = new com.google.gson.Gson().fromJson(reporteData, EncuestaModel.class);
                                    items.add(encuestaModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(comodatoPrefix)) {
                                    ComodatoModel comodatoModel = new com.google.gson.Gson().fromJson(reporteData, ComodatoModel.class);
                                    items.add(comodatoModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(clienteFromJsonPrefix)) {
                                    ClienteJsonFormModel clienteJsonFormModel = new com.google.gson.Gson().fromJson(reporteData, ClienteJsonFormModel.class);
                                    items.add(clienteJsonFormModel);
                                    idsPendientes.add(idData);
                                }else if (tipo.equals(remitoEntregaPrefix)) {
                                    RemitoEntregaModel entregaModel = new com.google.gson.Gson().fromJson(reporteData, RemitoEntregaModel.class);
                                    items.add(entregaModel);
                                    idsPendientes.add(idData);
                                }else if(tipo.contains("remisiones") && tipo.contains(usuario.getIdUsuario())){
                                    RemisionesModel model = new com.google.gson.Gson().fromJson(reporteData, RemisionesModel.class);
                                    items.add(model);
                                    idsPendientes.add(idData);
                                }
                            }
                        }catch (Exception e) {
                            Log.e("Notificaciones", "Error al reintentar enviar los pendientes");
                            e.printStackTrace();
                        }
                    }while(datos.moveToNext());

                }
                if (datos != null) datos.close();
            } catch (Exception e) {
                Log.e("Notificaciones",e.toString());
            }

            // Filter options are rebuilt from scratch on each load: one type label per record,
            // made distinct afterwards, plus the same labels under "TODAS".
            comprobantes = new ArrayList<>();
            tiposComprobante = new ArrayList<>();
            empresasPorTipo = new LinkedHashMap<>();
            comprobantes.add("TODAS");
            new ArrayList<>();
            for (Object modelo : items) {
                if (modelo instanceof ReciboModel) {
                    tiposComprobante.add("RECIBO");
                    addTypeToMap("RECIBO");
                } else if (modelo instanceof PresupuestoModel) {
                    tiposComprobante.add("PRESUPUESTO");
                    addTypeToMap("PRESUPUESTO");
                } else if (modelo instanceof PedidoModel) {
                    tiposComprobante.add("PEDIDO");
                    addTypeToMap("PEDIDO");
                } else if (modelo instanceof DevolucionesModel) {
                    tiposComprobante.add("DEVOLUCION");
                    addTypeToMap("DEVOLUCION");
                } else if (modelo instanceof MotivoNoCompraModel) {
                    tiposComprobante.add("NO COMPRA");
                    addTypeToMap("NO COMPRA");
                } else if (modelo instanceof EncuestaModel) {
                    tiposComprobante.add("ENCUESTA");
                    addTypeToMap("ENCUESTA");
                } else if (modelo instanceof ComodatoModel) {
                    tiposComprobante.add("COMODATO");
                    addTypeToMap("COMODATO");
                } else if (modelo instanceof ClienteJsonFormModel) {
                    tiposComprobante.add("CLIENTE");
                    addTypeToMap("CLIENTE");
                } else if (modelo instanceof RemitoEntregaModel) {
                    tiposComprobante.add("REMITO");
                    addTypeToMap("REMITO");
                } else if (modelo instanceof RemisionesModel) {
                    tiposComprobante.add("REMISION");
                    addTypeToMap("REMISION");
                }
            }
            // HelperApp.removeDuplicates turns the per-record labels, such as [PEDIDO, RECIBO,
            // PEDIDO], into the distinct option list.
            tiposComprobante = HelperApp.removeDuplicates(tiposComprobante);
            clientesfiltro = new ArrayList<>();
            ClienteModel cliente;
            // Collects each distinct client, compared by identificador and idweb, for
            // ClientSearchDialog; records without a client branch add none.
            for (Object modelo : items) {
                cliente = null;
                if (modelo instanceof ReciboModel) {
                    cliente = ((ReciboModel) modelo).cliente;
                } else if (modelo instanceof PresupuestoModel) {
                    cliente = ((PresupuestoModel) modelo).cliente;
                } else if (modelo instanceof PedidoModel) {
                    cliente = ((PedidoModel) modelo).cliente;
                } else if (modelo instanceof DevolucionesModel) {
                    cliente = ((DevolucionesModel) modelo).getClienteModel();
                } else if (modelo instanceof MotivoNoCompraModel) {
                    cliente = ((MotivoNoCompraModel) modelo).clientemodel;
                } else if (modelo instanceof EncuestaModel) {
                    cliente = ((EncuestaModel) modelo).clientemodel;
                } else if (modelo instanceof ComodatoModel) {
                    cliente = ((ComodatoModel) modelo).getCliente();
                } else if (modelo instanceof RemitoEntregaModel) {
                    cliente = ((RemitoEntregaModel) modelo).getClienteModel();
                } else if (modelo instanceof RemisionesModel) {
                    cliente = ((RemisionesModel) modelo).getClienteModel();
                }
                if (cliente != null && !containsCliente(cliente.getIdentificador(), cliente.getIdweb(), clientesfiltro)) {
                    clientesfiltro.add(cliente);
                }
            }
            // Sorts by ClienteModel's natural ordering, which Collections.sort needs it to have.
            Collections.sort(clientesfiltro);

            // onPostExecute does not use the result.
            return null;
        }

        /**
         * Does nothing when the activity was destroyed during the load. An empty load shows the
         * message dialog, which finishes the activity when no filter is active; otherwise the
         * records are shown with the current filters.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                allitems = items;
                if (allitems.size() <= 0) {
                    showMessageDialog("No existen registros guardados.", true);
                } else {
                    showItems(getFilteredItems(-1));
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // Created on the main thread before doInBackground and dismissed by onPostExecute.
            progressDialog = new ProgressWaitDialog(PendientesActivity.this, getString(R.string.cargando_informacion), false);
            progressDialog.show();
        }
    }

}
