/*
 * Shows the orders awaiting authorization, loaded from the server a page at a time, and lets the
 * user search, filter, sort and act on each order. Each change to search, filters or sort first
 * updates fields of the activity, then starts a PedidosLoadTask, which builds the query from those
 * fields in doInBackground and parses the orders and the filter option lists from the reply. The
 * task's integer argument decides what onPostExecute does: 0 and 1 replace the list, -1 appends a
 * page. activeFilters records codes in the order they were added: "0" text search, "1" list
 * filters, "2" date range.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.text.InputType;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import adaptadores.OrderAdapter;
import adaptadores.OrderListAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import dialogs.DialogCancelListener;
import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.OrderOptionsDialog;
import dialogs.ProgressWaitDialog;

import androidx.core.content.ContextCompat;

import filters.FilterGroup;

import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import paging.LoadMoreAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.AutorizacionConsultaModel;
import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search views, the FAB buttons, the filter dialogs and the order adapter report back through
 * the interfaces listed here, and the scroll controller built in onCreate is handed this activity
 * as well, so every state change meets in the fields below.
 */
public class PedidosAutorizacion extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, FilterDialog2.FilterListener, ActionHandler.ActionCallbacks, OrderListAdapter.OnContentClickListener, OrderOptionsDialog.OrderSelectionListener, FilterListDialogFragment.Listener {
    public static final int DEFAULT_RESULT = 0;
    public boolean empresaActive;
    public LinearLayout loadingFooter;
    public boolean estadoActive;
    public boolean vendedorActive;
    /**
     * Set by onQueryTextSubmit so the delayed search queued by typing does not repeat the search
     * the submit already ran; the delayed run clears it again.
     */
    public boolean skipNextSearch;
    public boolean clienteFlag;
    /**
     * Holds the most recent Volley request, queued either by the Remitir action or by updateList.
     */
    public com.android.volley.toolbox.StringRequest autorizacionRequest;
    public boolean empresaFlag;
    public boolean estadoFlag;
    /**
     * clienteNames, empresaNames, estadoValues and vendedorNames hold the values that
     * doInBackground sends as the cliente, empresa, estado and vendedor parameters while the
     * matching filter is active.
     */
    public ArrayList clienteNames;
    public ArrayList empresaNames;
    public List<String> estadoValues;
    public ArrayList vendedorNames;
    /**
     * Created in onCreate around the RecyclerView, with this activity for its callbacks and a
     * LoadingFooterFactory for the footer row.
     */
    public InfiniteScrollController scrollController;
    public SearchView searchView;
    public SearchView searchCodigo;
    /**
     * While true, closing either search view keeps the current search; while false, closing runs
     * clearSearch.
     */
    public boolean ignoreClose;
    /**
     * Codes of the active filters, each at most once, in the order they were first added;
     * removeLastFilter undoes the last one, and doInBackground sends inicio=1 only while the list
     * is empty.
     */
    public ArrayList<String> activeFilters;
    public String searchText;
    /**
     * pedidos is the list shown; pedidosAll gets a fresh copy on each full load and grows with
     * each appended page.
     */
    public List<AutorizacionConsultaModel> pedidos;
    public RecyclerView recyclerView;
    public List<AutorizacionConsultaModel> pedidosAll;
    public OrderAdapter adapter;
    /**
     * Each sort field has an Active flag, of which setSortMode leaves at most one true, and a
     * Reverse flag that flips on every press of its button; doInBackground maps a true Reverse
     * flag to the ascending order value.
     */
    public boolean sortNumeroReverse;
    /**
     * Layout id passed as the "from" extra; when it equals layout_ficha the list is tied to the
     * one client taken from the "cliente" extra.
     */
    public int fromScreen;
    public boolean sortFechaReverse;
    public Toolbar actionToolbar;
    public boolean sortClienteReverse;
    public FloatingActionMenu fabs;
    public boolean sortImporteReverse;
    public TextView tvEstado;
    public boolean sortFechaActive;
    public TextView tvQuitarFiltros;
    public boolean sortNumeroActive;
    public TextView tvQuitaUltimo;
    public boolean sortImporteActive;
    public FloatingActionButton fabFilterFecha;
    public boolean sortClienteActive;
    public FloatingActionButton fabSortImporte;
    public FloatingActionButton fabSortCliente;
    /**
     * The user's company code from the permissions: sent as empresasel on each load and used to
     * look up configTag.
     */
    public String empresaCodigo;
    public FloatingActionButton fabSortNumero;
    /**
     * Empty unless the screen was opened from the client ficha, in which case it is appended to
     * every load as the cliente parameter.
     */
    public String clienteCodigo;
    public FloatingActionButton fabSortFecha;
    /**
     * clienteCodes, empresaCodes, estadoCodes and vendedorCodes are the options offered by the
     * filter dialogs; each load refills them from the reply.
     */
    public List<String> clienteCodes;
    public FloatingActionButton fabFilterCliente;
    public List<String> empresaCodes;
    public FloatingActionButton fabFilterEmpresa;
    public ArrayList estadoCodes;
    public FloatingActionButton fabFilterEstado;
    /**
     * Fallback options used when a first page carries no clients, or when a reply carries no
     * estados; onCreate creates both empty.
     */
    public ArrayList defaultClientes;
    public FloatingActionButton fabClearFilters;
    public ArrayList defaultEstados;
    public FloatingActionButton fabRemoveLast;
    /**
     * The selected lists hold each filter dialog's current choice; the backup lists hold the
     * choice that the last applyFilter replaced, so removeLastFilter can step back to it.
     */
    public ArrayList selectedClientes;
    public FloatingActionButton fabFilterVendedor;
    public ArrayList selectedEmpresas;
    /**
     * fechaDesde and fechaHasta bound the date filter as yyyy-MM-dd text, possibly followed by a
     * time after a space; a range is sent only while both are non-empty.
     */
    public String fechaDesde;
    public ArrayList selectedEstados;
    public String fechaHasta;
    public ArrayList backupClientes;
    public boolean vendedorFlag;
    public ArrayList backupEmpresas;
    /**
     * Null until onCreateOptionsMenu runs, so updateFilterUi checks it before changing the icon.
     */
    public MenuItem filterMenuItem;
    public ArrayList backupEstados;
    /**
     * Null until onCreateOptionsMenu runs; setMenuVisible catches and logs the failure when it is
     * still null.
     */
    public Menu optionsMenu;
    public ArrayList backupClienteNames;
    public List<String> vendedorCodes;
    public ArrayList backupEmpresaNames;
    public ArrayList selectedVendedores;
    public ArrayList backupVendedorNames;
    public ArrayList backupVendedores;
    /**
     * Which list the last filter dialog edited: 0 cliente, 1 empresa, 2 estado, 3 vendedor.
     * applyFilter, clearFilters and removeLastFilter all act on this list only.
     */
    public int filterTarget;
    /**
     * Filled by parseCodeMap from each reply; applyFilter looks up the keys for the selected
     * values to get what is sent to the server.
     */
    public HashMap<String, String> vendedorMap;
    /**
     * True only while clearFilters runs for a full reset; callers set it just before and clear it
     * just after, so other calls reset a single list.
     */
    public boolean clearingAll;
    public HashMap<String, String> clienteMap;
    public HashMap<String, String> empresaMap = new HashMap<>();
    /**
     * Query string of the last load, rebuilt in doInBackground and handed to the summary screen as
     * params.
     */
    public String requestParams;
    /**
     * Today's date as ddMMyyyy, set in onCreate and used in the summary PDF file name.
     */
    public String fechaHoy;
    /**
     * Rows requested per load, sent as hastareg; every assignment in this class sets it to 20.
     */
    public int pageSize;
    /**
     * 0 after the text search view is opened, 1 after the numeric code search view; sent as codigo
     * when exact search is off.
     */
    public int searchMode;
    /**
     * Row count the server reported as cantidad; reset to 0 before reloads, compared with 20 to
     * decide on paging and with the loaded rows in isSelectionActive.
     */
    public int totalCount;
    public String configTag;
    public boolean clienteActive;
    /**
     * First row of the next request, sent as desdereg and advanced by pageSize after each reply
     * that carries orders.
     */
    public int pageOffset = 0;
    /**
     * updateList sets 0 after each full load; onSelectionChanged does not request another page
     * while it is -1.
     */
    public int loadState = 1;
    /**
     * True from the start of a page request until that page is appended or its load is cancelled;
     * isMultiSelect reports it.
     */
    public boolean isLoadingMore = false;
    /**
     * Set by removeLastFilter so the next updateFilterUi keeps the remove-last label hidden;
     * updateFilterUi clears it at once, so only one update is affected.
     */
    public boolean removingLast = false;
    /**
     * Order id from the idpedido extra, sent with every load; removeLastFilter and clearSearch
     * empty it.
     */
    public String idPedido = "";
    public final BroadcastReceiver pedidosBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Receiving this broadcast always raises a NullPointerException.
            throw null;
        }
    };
    /**
     * Registered for the "recargar" broadcast only between onResume and onPause; each broadcast
     * reloads in mode 0, which also warns when no orders come back.
     */
    public final BroadcastReceiver recargarReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new PedidosLoadTask().execute(0);
        }
    };
    /**
     * Created with the activity on the main thread, so the delayed search posted in
     * onQueryTextChange runs there.
     */
    public final Handler handler = new Handler();

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Searches at once; skipNextSearch keeps a still pending delayed run from searching again
        // with the same text.
        this.searchText = query;
        this.skipNextSearch = true;
        this.searchPedidos();
        return true;
    }

    @Override
    public final void onFilterCancelled(boolean flag) {
        // Cancelling the date dialog drops the range and its code "2", then reloads in mode 1,
        // which replaces the list without the empty warning.
        this.fechaDesde = "";
        this.fechaHasta = "";
        this.activeFilters.remove("2");
        new PedidosLoadTask().execute(1);
    }

    @Override
    public final void onOrderSelected(GenericModel model, String option, boolean flag) {
        // Callers must pass a PedidoModel; option is the exact label of the chosen entry, and a
        // label with no case here does nothing.
        PedidoModel pedido = (PedidoModel) model;
        switch (option) {
            case "Ver detalle del pedido":
                this.openPreview(pedido);
                break;
            case "Detalle Aprobación":
            case "Detalle Rechazo": {
                String obsautoriza = pedido.getObsautoriza();
                // Both detail options show the order's obsautoriza text, titled with the chosen
                // option's own label.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, option, false, false));
                builder.setIcon(R.mipmap.ic_info_black);
                builder.setView(HelperApp.buildMessageView(this, obsautoriza));
                builder.setCancelable(false);
                builder.setPositiveButton("De acuerdo", new IgnoreDialogClickListener());
                builder.create().show();
                break;
            }
            case "Autorizar Pedido":
                // Opens the observation dialog with estado 2; sending it posts that estado for
                // this order.
                this.showObservationDialog(pedido, option, 2);
                break;
            case "Remitir": {
                // The server base comes from column 3 of the first SERVER row; it stays empty when
                // there is no row and becomes "ocupado" when the query throws.
                String server = "";
                String id = pedido.id;
                String empresa = pedido.getEmpresa();
                String empresainterna = pedido.getEmpresainterna();
                ProgressWaitDialog progressDialog = new ProgressWaitDialog(this, this.getString(R.string.obteniendo_informacion), true);
                // Cancelling the wait dialog goes to AuthorizationCancelListener; the response and
                // error listeners receive the same dialog.
                progressDialog.cancelCallback = new AuthorizationCancelListener(this);
                progressDialog.show();
                String token = HelperApp.getAuthorization(this);
                try {
                    Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        server = cursor.getString(3);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    server = "ocupado";
                }
                // Requests /apph/remitos/remision/comprobantedetalle for this order, passing its
                // id as idweb with operacion 3 and both company codes; PedidosAuthResponseListener
                // handles the reply.
                String url = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s", server, "/apph/remitos/remision/comprobantedetalle", token, HelperApp.getMacAddress(), this.usuario.getIdUsuario(), empresa, id, 3, empresainterna);
                this.autorizacionRequest = new com.android.volley.toolbox.StringRequest(url, new PedidosAuthResponseListener(this, progressDialog), new VolleyErrorListener(this, progressDialog));
                AppController.getInstance().addToRequestQueue(this.autorizacionRequest);
                break;
            }
            case "Rechazar Pedido":
                // Same dialog as authorizing, but with estado 3.
                this.showObservationDialog(pedido, option, 3);
                break;
            case "Notificar al Vendedor":
                // When WhatsApp is installed this branch ends in the error toast and its break, so
                // the toast below is reached only when it is not installed.
                if (HelperApp.isWhatsappInstalled(this)) {
                    try {
                        Context applicationContext = this.getApplicationContext();
                        try {
                            Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                cursor.getString(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        byte[] nroPedidoBytes = Base64.encode(pedido.nroPedido.getBytes("UTF-8"), 11);
                        byte[] clienteBytes = Base64.encode(pedido.cliente.getIdentificador().getBytes("UTF-8"), 11);
                        byte[] empresaBytes = Base64.encode(this.empresaCodigo.getBytes("UTF-8"), 11);
                        new String(nroPedidoBytes);
                        new String(clienteBytes);
                        new String(empresaBytes);
                        int length = pedido.productMinModel.length;
                        if (this.configTag.contains("opcion1") || this.configTag.contains("rwsdemo")) {
                            String cajas = HelperApp.getBoxesText(this, pedido.productMinModel);
                            if (!cajas.equals("0")) {
                                cajas.equals("1");
                            }
                        }
                        // Always ends in the error message below.
                        throw null;
                    } catch (Exception e) {
                        Toast.makeText(this, "Ocurrió un inconveniente. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                Toast.makeText(this, "Debe tener instalado la aplicación Whatsapp", Toast.LENGTH_SHORT).show();
                break;
            case "Detalle Remisiones":
                // Hands the order id, 3 and an empty string to HelperApp, which shows the details
                // from there.
                HelperApp.detalleComprobanteRemi(pedido.id, 3, "", this, this.usuario);
                break;
            case "Editar": {
                // The wizard screen is chosen by visualizacion: "2" picks the _p1 variant, any
                // other value the default one.
                Intent intent = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro");
                String visualizacion = HelperApp.getVisualizacion(this, this.usuario.getPermisos().p_pedidos_visualizacion, this.getResources().getConfiguration());
                if (visualizacion.equals("2")) {
                    intent = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro_p1");
                }
                String json = new Gson().toJson(pedido);
                // The client key falls back to idweb when identificador is empty, e.g.
                // identificador "" with idweb "77" gives "77".
                String codigoCliente = pedido.cliente.getIdentificador().equals("") ? pedido.cliente.getIdweb() : pedido.cliente.getIdentificador();
                String codigoempresa = this.usuario.getPermisos().codigoempresa;
                // Stores the order as JSON in a local report row, tagged isacopio or pedido,
                // before the wizard opens in Editar mode.
                AppDatabase.getInstance(this)
                        .insertReporte(pedido.isIsacopio() ? "isacopio" : "pedido", json, ".wizard_order_2_pro", codigoCliente, this.usuario.getIdentificador(),
                        codigoempresa);
                intent.putExtra("cliente", pedido.cliente);
                intent.putExtra("usuario", this.usuario);
                intent.putExtra("mode", "Editar");
                intent.putExtra("isacopio", false);
                this.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The loading footer shows only while the server counts more than 20 rows, e.g. totalCount 35
     * shows it and 12 hides it; loadingFooter is null until the footer row exists, so both
     * branches check it. The return value says whether a page request is running.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        LinearLayout footer;
        if (this.totalCount > 20 && (footer = this.loadingFooter) != null) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer = this.loadingFooter;
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }
        }
        return this.isLoadingMore;
    }

    /**
     * Each change stores the text and restarts the delayed search; after 4000 ms the run calls
     * searchPedidos, which with empty text drops an applied search.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        this.searchText = newText;
        // Drops everything still queued on this handler, so only the last change within the 4 s
        // delay triggers a search; a submit skips only the run it found pending.
        this.handler.removeCallbacksAndMessages(null);
        this.skipNextSearch = false;
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!PedidosAutorizacion.this.skipNextSearch) {
                    PedidosAutorizacion.this.searchPedidos();
                }

                PedidosAutorizacion.this.skipNextSearch = false;
            }
        }, 4000);
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // The FAB menu reacts at the start of every touch, before normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.fabs.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Requests the next page only when the server reported more than 20 rows and loadState is not
     * -1; isLoadingMore is set first so isMultiSelect reports the load while it runs, and mode -1
     * makes onPostExecute append.
     */
    @Override
    public final void onSelectionChanged() {
        if (this.totalCount > 20 && this.loadState != -1) {
            this.isLoadingMore = true;
            new PedidosLoadTask().execute(-1);
        }
    }

    @Override
    public final void onFilterApplied(ArrayList<Object> values, boolean flag) {
        // values holds the from and to dates as dd/MM/yyyy text; they are stored as yyyy-MM-dd,
        // the form doInBackground sends, and code "2" is added once.
        String desde = values.get(0).toString();
        String hasta = values.get(1).toString();

        this.fechaDesde = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
        this.fechaHasta = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
        if (!activeFilters.contains("2")) {
            activeFilters.add("2");
        }

        new PedidosLoadTask().execute(1);
    }

    /**
     * Collapses both search views, then resets either every filter (clearingAll) or only the list
     * filter named by filterTarget. Sorting is reset in both cases and the list reloads from row 0
     * in mode 0, which warns when nothing comes back.
     */
    public final void clearFilters() {
        this.fabs.close(true);
        SearchView textSearch = this.searchView;
        if (!textSearch.isIconified()) {
            textSearch.setIconified(true);
            this.searchView.setIconified(true);
        }

        SearchView codeSearch = this.searchCodigo;
        if (!codeSearch.isIconified()) {
            codeSearch.setIconified(true);
            this.searchCodigo.setIconified(true);
        }

        // Full reset: clearing activeFilters drops every code. Emptying fechaHasta alone is enough
        // to drop the range, as doInBackground sends dates only when both bounds are non-empty.
        if (this.clearingAll) {
            this.activeFilters.clear();
            this.clienteActive = false;
            this.fabFilterCliente.setColorNormalResId(R.color.colorAccent);
            this.selectedClientes = StringViewUtils.setButtonTag(0, this.fabFilterCliente);
            this.clienteFlag = false;
            this.empresaActive = false;
            this.fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
            this.selectedEmpresas = StringViewUtils.setButtonTag(0, this.fabFilterEmpresa);
            this.empresaFlag = false;
            this.estadoActive = false;
            this.fabFilterEstado.setColorNormalResId(R.color.colorAccent);
            this.selectedEstados = StringViewUtils.setButtonTag(0, this.fabFilterEstado);
            this.estadoFlag = false;
            this.vendedorActive = false;
            this.fabFilterVendedor.setColorNormalResId(R.color.colorAccent);
            this.selectedVendedores = StringViewUtils.setButtonTag(0, this.fabFilterVendedor);
            this.vendedorFlag = false;
            this.fechaHasta = "";
            this.tvQuitaUltimo.setVisibility(View.GONE);
        } else {
            // Partial reset of one list; code "1" leaves activeFilters only when none of the other
            // three list filters is still active, e.g. clearing clientes while estados is active
            // keeps "1".
            switch (this.filterTarget) {
                case 0:
                    this.clienteActive = false;
                    this.fabFilterCliente.setColorNormalResId(R.color.colorAccent);
                    this.selectedClientes = StringViewUtils.setButtonTag(0, this.fabFilterCliente);
                    this.clienteFlag = false;
                    if (!this.empresaActive && !this.estadoActive && !this.vendedorActive) {
                        this.activeFilters.remove("1");
                    }
                    break;
                case 1:
                    this.empresaActive = false;
                    this.fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
                    this.selectedEmpresas = StringViewUtils.setButtonTag(0, this.fabFilterEmpresa);
                    this.empresaFlag = false;
                    if (!this.clienteActive && !this.estadoActive && !this.vendedorActive) {
                        this.activeFilters.remove("1");
                    }
                    break;
                case 2:
                    this.estadoActive = false;
                    this.fabFilterEstado.setColorNormalResId(R.color.colorAccent);
                    this.selectedEstados = StringViewUtils.setButtonTag(0, this.fabFilterEstado);
                    this.estadoFlag = false;
                    if (!this.clienteActive && !this.empresaActive && !this.vendedorActive) {
                        this.activeFilters.remove("1");
                    }
                    break;
                case 3:
                    this.vendedorActive = false;
                    this.fabFilterVendedor.setColorNormalResId(R.color.colorAccent);
                    this.selectedVendedores = StringViewUtils.setButtonTag(0, this.fabFilterVendedor);
                    this.vendedorFlag = false;
                    if (!this.clienteActive && !this.empresaActive && !this.estadoActive) {
                        this.activeFilters.remove("1");
                    }
                    break;
            }
        }

        // Every sort flag returns to false, so the next load orders by fechadesc, and each sort
        // button gets its default color and icon.
        this.pageOffset = 0;
        this.totalCount = 0;
        this.sortNumeroActive = false;
        this.sortFechaActive = false;
        this.sortClienteActive = false;
        this.sortImporteActive = false;
        this.sortNumeroReverse = false;
        this.sortClienteReverse = false;
        this.sortFechaReverse = false;
        this.sortImporteReverse = false;
        this.fabSortImporte.setColorNormalResId(R.color.colorAccent);
        this.fabSortCliente.setColorNormalResId(R.color.colorAccent);
        this.fabSortNumero.setColorNormalResId(R.color.colorAccent);
        this.fabSortFecha.setColorNormalResId(R.color.colorAccent);
        this.fabSortImporte.setImageResource(R.mipmap.sort_numeric);
        this.fabSortCliente.setImageResource(R.mipmap.sort_alphabetic);
        this.fabSortNumero.setImageResource(R.mipmap.sort_numeric);
        this.fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
        new PedidosLoadTask().execute(0);
    }

    /**
     * When opened for one order (idPedido set) and the only loaded row has estadoautoriza "1",
     * first asks the server for that authorization through Volley. In every case the adapter is
     * rebuilt on pedidos with the user's permissions, and the count label reads e.g. "1 Pedido" or
     * "7 Pedidos".
     */
    public final void updateList() {
        if (!this.idPedido.equals("") && this.pedidos.size() == 1 && this.pedidos.get(0).getEstadoautoriza().equals("1")) {
            String codigoUsuario = this.usuario.getIdentificador();
            AutorizacionConsultaModel autorizacion = this.pedidos.get(0);
            ProgressWaitDialog progressDialog = new ProgressWaitDialog(this, this.getString(R.string.obteniendo_informacion), true);
            progressDialog.cancelCallback = new CancelCallback(this);
            progressDialog.show();
            String token = HelperApp.getAuthorization(this);
            String server;

            // Server base resolved as in the Remitir action: column 3 of the SERVER row, ""
            // without a row, "ocupado" on error.
            try {
                Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    server = cursor.getString(3);
                } else {
                    server = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }

            String url = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&id=%s", server, "/apph/consultar/autorizaciones/json", token, HelperApp.getMacAddress(), codigoUsuario, "" + autorizacion.getEmpresainterna(), autorizacion.getIdPedido());
            Log.e("endpoint", server + "/apph/consultar/autorizaciones/json");
            // PedidoAutorizacionResponseListener gets the wait dialog and the single row;
            // PedidosErrorListener gets the same dialog.
            this.autorizacionRequest = new com.android.volley.toolbox.StringRequest(url, new PedidoAutorizacionResponseListener(this, progressDialog, autorizacion, this), new PedidosErrorListener(this, progressDialog));
            AppController.getInstance().addToRequestQueue(this.autorizacionRequest);
        }

        this.adapter = new OrderAdapter(this.pedidos, this, this.usuario.getPermisos().codigoempresa, this.usuario.getPermisos().isAutorizar(), this.usuario.getIdUsuario(), this.usuario.getPermisos().isRemitir(), this.usuario.getPermisos().isDetalleremision());
        this.recyclerView.setAdapter(this.adapter);
        StringBuilder countText = new StringBuilder();
        countText.append(this.totalCount);
        UiHelpers.appendToView(countText, this.totalCount == 1 ? " Pedido" : " Pedidos", this.tvEstado);
        // The remove-filters label is hidden here; updateFilterUi, which onPostExecute calls right
        // after, shows it again when filters are active.
        this.tvQuitarFiltros.setVisibility(View.GONE);
        this.loadState = 0;
    }

    /**
     * Builds one AutorizacionConsultaModel per array element. The id comes from idweb when
     * present, else id; missing fields default to "0.0" for importe, "1" for moneda, "0" for
     * remitir and data_remi, and "" for the rest. An element that fails to parse, or has neither
     * id key, is logged and skipped, so the result can be shorter than the array.
     */
    public final ArrayList parseAutorizaciones(JSONArray array) {
        ArrayList<AutorizacionConsultaModel> result = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            try {
                JSONObject object = new JSONObject(array.getString(index));
                String id;
                if (object.has("idweb")) {
                    id = object.getString("idweb");
                } else {
                    id = object.getString("id");
                }
                String estado = object.has("estado") ? object.getString("estado") : "";
                String estadoautoriza = object.has("estadoautoriza") ? object.getString("estadoautoriza") : "";
                String estadodetalle = object.has("estadodetalle") ? object.getString("estadodetalle") : "";
                String user = object.has("user") ? object.getString("user") : "";
                String empresanombre = object.has("empresanombre") ? object.getString("empresanombre") : "";
                String empresainterna = object.has("empresainterna") ? object.getString("empresainterna") : "";
                String fecha = object.has("fecha") ? object.getString("fecha") : "";
                String importe = object.has("importe") ? object.getString("importe") : "0.0";
                String cliente = object.has("cliente") ? object.getString("cliente") : "";
                String clientenombre = object.has("clientenombre") ? object.getString("clientenombre") : "";
                String numero = object.has("numero") ? object.getString("numero") : "";
                // The editar value comes from the "erditar" key.
                String editar = object.has("erditar") ? object.getString("erditar") : "";
                String moneda = object.has("moneda") ? object.getString("moneda") : "1";
                String remitir = object.has("remitir") ? object.getString("remitir") : "0";
                String dataRemi = object.has("data_remi") ? object.getString("data_remi") : "0";
                result.add(new AutorizacionConsultaModel(id, estado, estadoautoriza, estadodetalle, user, empresanombre, empresainterna, fecha, importe, cliente, clientenombre, numero, editar, moneda, remitir, dataRemi));
            } catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Shows on the menu button, count label and filter icon whether any filter is active. A list
     * that arrives before the options menu is created leaves the icon to onCreateOptionsMenu.
     */
    public final void updateFilterUi() {
        if (this.activeFilters.size() > 0) {
            this.fabs.setMenuButtonColorNormalResId(R.color.colorPrimary);
            // Example: totalCount 1 with a filter active gives "1 Pedido | Filtros Activos"; 3
            // without filters gives "3 Pedidos".
            StringViewUtils.appendToView(new StringBuilder().append(this.totalCount), this.totalCount != 1 ? " Pedidos" : " Pedido", " | Filtros Activos", this.tvEstado);
            this.tvQuitarFiltros.setVisibility(View.VISIBLE);
            if (this.filterMenuItem != null) this.filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            this.fabs.setMenuButtonColorNormalResId(R.color.colorAccent);
            StringViewUtils.appendToView(new StringBuilder().append(this.totalCount), this.totalCount != 1 ? " Pedidos" : " Pedido", "", this.tvEstado);
            this.tvQuitarFiltros.setVisibility(View.GONE);
            if (this.filterMenuItem != null) this.filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // The remove-last label shows only when the remove-filters label is visible and this
        // update does not follow removeLastFilter.
        if (!this.removingLast && this.tvQuitarFiltros.getVisibility() != View.GONE) {
            this.tvQuitaUltimo.setVisibility(View.VISIBLE);
        } else {
            this.tvQuitaUltimo.setVisibility(View.GONE);
        }
        this.removingLast = false;
        HelperApp.styleStatusText(this, this.tvEstado);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // E.g. from the preview started by openPreview. The list reloads from the
        // first page.
        if (resultCode == Activity.RESULT_OK) {
            this.pageOffset = 0;
            this.pageSize = 20;
            new PedidosLoadTask().execute(0);
        }
    }

    @Override
    public void onClick(View view) {
        // The FAB menu closes before the clicked action runs.
        fabs.close(true);
        switch (view.getId()) {
            case R.id.filter: {
                // Date presets plus a custom range; PedidosFilterListener handles the picked item,
                // and QUITAR FILTRO goes to ResetFiltersClickListener2.
                String[] options = {getString(R.string.dialog_opcion_fecha_hoy), getString(R.string.dialog_opcion_fecha_semana), getString(R.string.dialog_opcion_fecha_mes), getString(R.string.dialog_opcion_fecha_dias), getString(R.string.dialog_opcion_fecha_personalizado)};
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                builder.setTitle("FILTRO DE FECHAS");
                builder.setItems(options, new PedidosFilterListener(this));
                builder.setCancelable(false);
                builder.setPositiveButton("SALIR", new NoOpDialogClickListenerB2());
                builder.setNeutralButton("QUITAR FILTRO", new ResetFiltersClickListener2(this));
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                // RedButtonShowListener gets the dialog and runs once it is shown, when its
                // buttons exist.
                dialog.setOnShowListener(new RedButtonShowListener(dialog));
                dialog.show();
                break;
            }
            case R.id.filter2: {
                filterTarget = 0;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                // The dialog gets a copy of the current selection, so edits take effect only
                // through applyFilter. filterTarget, set just before, tells the later
                // callbacks which list was edited.
                dialog.setup(18, "Filtros por Clientes", this, clienteCodes, new ArrayList<>(selectedClientes), clienteFlag);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Clientes");
                break;
            }
            case R.id.filter3: {
                filterTarget = 1;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(18, "Filtros por Empresas", this, empresaCodes, new ArrayList<>(selectedEmpresas), empresaFlag);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Empresas");
                break;
            }
            // clearingAll is true only during this call, so clearFilters wipes every filter here
            // and later partial clears go by filterTarget again.
            case R.id.filter4:
                clearingAll = true;
                clearFilters();
                clearingAll = false;
                break;
            case R.id.filter5: {
                filterTarget = 2;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(18, "Filtros por Estados", this, estadoCodes, new ArrayList<>(selectedEstados), estadoFlag);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Estados");
                break;
            }
            case R.id.filter6:
                removeLastFilter();
                break;
            case R.id.filter8: {
                filterTarget = 3;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(18, "Filtros por Vendedores", this, vendedorCodes, new ArrayList<>(selectedVendedores), vendedorFlag);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Vendedores");
                break;
            }
            // Example: a first press with sortClienteReverse false shows sort_alphabetic, flips
            // the flag to true and loads with orden clienteasc; the next press shows the reverse
            // icon and loads clientedesc.
            case R.id.sort_alphabetic:
                setSortMode(2);
                // The icon shows the direction held before this press. The flag is flipped before
                // the load, which reads it, is started, so each press alternates direction.
                if (sortClienteReverse) {
                    fabSortCliente.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    fabSortCliente.setImageResource(R.mipmap.sort_alphabetic);
                }
                // Paging restarts at row 0 so the new order applies from the top.
                pageOffset = 0;
                pageSize = 20;
                sortClienteReverse = !sortClienteReverse;
                new PedidosLoadTask().execute(1);
                break;
            case R.id.sort_comprobante:
                setSortMode(3);
                if (sortFechaReverse) {
                    fabSortFecha.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
                }
                pageOffset = 0;
                pageSize = 20;
                sortFechaReverse = !sortFechaReverse;
                new PedidosLoadTask().execute(1);
                break;
            // Same steps for importe: mode 0, importeasc when the flipped flag is true,
            // importedesc otherwise.
            case R.id.sort_importe:
                setSortMode(0);
                if (sortImporteReverse) {
                    fabSortImporte.setImageResource(R.mipmap.sort_numeric_reverse);
                } else {
                    fabSortImporte.setImageResource(R.mipmap.sort_numeric);
                }
                pageOffset = 0;
                pageSize = 20;
                sortImporteReverse = !sortImporteReverse;
                new PedidosLoadTask().execute(1);
                break;
            case R.id.sort_numeric:
                setSortMode(1);
                if (sortNumeroReverse) {
                    fabSortNumero.setImageResource(R.mipmap.sort_numeric_reverse);
                } else {
                    fabSortNumero.setImageResource(R.mipmap.sort_numeric);
                }
                pageOffset = 0;
                pageSize = 20;
                sortNumeroReverse = !sortNumeroReverse;
                new PedidosLoadTask().execute(1);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the user and an optional order id from the intent, resets every filter, sort and list
     * field, wires the FAB buttons and labels, and starts the first load with a default date
     * range.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are held in portrait; tablets may rotate.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = this.getIntent();
        // Layout id of the caller; 0 when the extra is missing.
        this.fromScreen = intent.getIntExtra("from", 0);
        this.usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        // An idpedido extra is stored and sent with later loads until removeLastFilter or
        // clearSearch empties it.
        if (intent.getStringExtra("idpedido") != null) {
            this.idPedido = intent.getStringExtra("idpedido");
            intent.getStringExtra("numero");
            intent.getStringExtra("idinterno");
        }

        this.actionToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.actionToolbar);
        this.actionToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.actionToolbar.setNavigationOnClickListener(new SearchCloseClickListener3(this));
        this.clienteCodigo = "";
        this.fechaDesde = "";
        this.fechaHasta = "";
        this.vendedorFlag = false;
        this.vendedorCodes = new ArrayList<>();
        this.selectedVendedores = new ArrayList<>();
        this.backupVendedores = new ArrayList<>();
        this.backupVendedorNames = new ArrayList<>();
        this.vendedorMap = new HashMap<>();
        this.clienteMap = new HashMap<>();
        this.ignoreClose = false;
        this.totalCount = 0;
        this.searchText = "";
        this.activeFilters = new ArrayList<>();
        this.pedidos = new ArrayList<>();
        this.empresaCodigo = this.usuario.getPermisos().codigoempresa;
        this.sortNumeroReverse = false;
        this.sortFechaReverse = false;
        this.sortClienteReverse = false;
        this.sortImporteReverse = false;
        this.sortFechaActive = false;
        this.sortNumeroActive = false;
        this.sortImporteActive = false;
        this.sortClienteActive = false;
        this.clienteActive = false;
        this.empresaActive = false;
        this.estadoActive = false;
        this.clienteFlag = false;
        this.empresaFlag = false;
        this.estadoFlag = false;
        this.vendedorFlag = false;
        this.clienteNames = new ArrayList<>();
        this.empresaNames = new ArrayList<>();
        this.estadoValues = new ArrayList<>();
        this.vendedorNames = new ArrayList<>();
        this.clienteCodes = new ArrayList<>();
        this.empresaCodes = new ArrayList<>();
        this.estadoCodes = new ArrayList<>();
        this.defaultClientes = new ArrayList<>();
        this.defaultEstados = new ArrayList<>();
        this.selectedClientes = new ArrayList<>();
        this.selectedEmpresas = new ArrayList<>();
        this.selectedEstados = new ArrayList<>();
        this.backupClientes = new ArrayList<>();
        this.backupEmpresas = new ArrayList<>();
        this.backupEstados = new ArrayList<>();
        this.backupEmpresaNames = new ArrayList<>();
        this.backupClienteNames = new ArrayList<>();
        this.filterTarget = 0;
        this.searchMode = 0;
        // configTag is read per company from the local database; containing "opcion1" or "rwsdemo"
        // turns on the box counts in the observation dialog.
        this.configTag = AppDatabase.getInstance(this).getClienteConfig(this.empresaCodigo);
        this.bottomNavigation.setVisibility(View.GONE);
        this.empresaTextView.setVisibility(View.GONE);
        this.fabs = (FloatingActionMenu) this.findViewById(R.id.action_menu);
        this.tvEstado = (TextView) this.findViewById(R.id.estado);
        this.fabSortImporte = (FloatingActionButton) this.findViewById(R.id.sort_importe);
        this.fabSortCliente = (FloatingActionButton) this.findViewById(R.id.sort_alphabetic);
        this.fabSortNumero = (FloatingActionButton) this.findViewById(R.id.sort_numeric);
        this.fabSortFecha = (FloatingActionButton) this.findViewById(R.id.sort_comprobante);
        this.fabClearFilters = (FloatingActionButton) this.findViewById(R.id.filter4);
        this.fabFilterFecha = (FloatingActionButton) this.findViewById(R.id.filter);
        this.fabFilterCliente = (FloatingActionButton) this.findViewById(R.id.filter2);
        this.fabFilterEmpresa = (FloatingActionButton) this.findViewById(R.id.filter3);
        this.fabFilterEstado = (FloatingActionButton) this.findViewById(R.id.filter5);
        this.fabFilterVendedor = (FloatingActionButton) this.findViewById(R.id.filter8);
        this.fabRemoveLast = (FloatingActionButton) this.findViewById(R.id.filter6);
        FloatingActionButton fabFilterStock = (FloatingActionButton) this.findViewById(R.id.filter_stock);
        this.fabFilterFecha.setLabelText("Filtrar por fecha");
        this.fabFilterEmpresa.setLabelText("Filtrar por empresa");
        this.fabFilterEstado.setLabelText("Filtrar por estado");
        this.fabSortImporte.setLabelText("Ordenar por importe");
        this.fabSortNumero.setLabelText("Ordenar por número");
        this.fabSortFecha.setLabelText("Ordenar por fecha");
        fabFilterStock.setVisibility(View.GONE);
        // The descending sort buttons and their labels are hidden, leaving one button per sort
        // field that alternates direction.
        this.findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        this.findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);

        ((FloatingActionButton) this.findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(View.GONE);
        ((FloatingActionButton) this.findViewById(R.id.sort_numericDesc)).setLabelVisibility(View.GONE);
        fabSortImporte.setVisibility(View.VISIBLE);
        fabSortNumero.setVisibility(View.VISIBLE);
        fabSortFecha.setVisibility(View.VISIBLE);
        fabFilterEmpresa.setVisibility(View.VISIBLE);
        fabFilterEstado.setVisibility(View.VISIBLE);
        fabRemoveLast.setVisibility(View.GONE);
        fabSortImporte.setOnClickListener(this);
        fabSortNumero.setOnClickListener(this);
        fabSortFecha.setOnClickListener(this);
        fabFilterFecha.setOnClickListener(this);
        fabFilterEmpresa.setOnClickListener(this);
        fabFilterEstado.setOnClickListener(this);
        fabClearFilters.setOnClickListener(this);
        fabRemoveLast.setOnClickListener(this);
        // Tapping the count label while filters are active opens a popup listing them in
        // activeFilters order: the search text, each non-empty list selection, and the date range.
        tvEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (activeFilters.size() > 0) {
                    ArrayList groups = new ArrayList();

                    for (String filter : activeFilters) {
                        switch (filter) {
                            case "0": {
                                ArrayList values = new ArrayList();
                                UiHelpers.addGroup(values, searchText, "Búsqueda", values, groups);
                                continue;
                            }
                            case "1":
                                if (selectedClientes.size() > 0) {
                                    groups.add(new FilterGroup("Clientes", selectedClientes));
                                }

                                if (selectedEmpresas.size() > 0) {
                                    groups.add(new FilterGroup("Empresas", selectedEmpresas));
                                }

                                if (selectedEstados.size() > 0) {
                                    groups.add(new FilterGroup("Estados", selectedEstados));
                                }

                                if (selectedVendedores.size() > 0) {
                                    groups.add(new FilterGroup("Vendedores", selectedVendedores));
                                }
                                continue;
                            case "2": {
                                String format;
                                // A stored date with a colon is read with its time part, otherwise
                                // as plain yyyy-MM-dd; both are shown as dd/MM/yyyy and joined
                                // with " - ".
                                if (fechaDesde.contains(":")) {
                                    format = "yyyy-MM-dd HH:mm:ss";
                                } else {
                                    format = "yyyy-MM-dd";
                                }

                                String desde = HelperApp.convertDate(fechaDesde, format, "dd/MM/yyyy");
                                String hasta = HelperApp.convertDate(fechaHasta, format, "dd/MM/yyyy");
                                ArrayList values = new ArrayList();
                                values.add(desde + " - " + hasta);
                                AppUtils.addPairToList("Fecha", values, groups);
                                continue;
                            }
                            default:
                                continue;
                        }
                    }
                    HelperApp.buildFilterPopup(PedidosAutorizacion.this, tvEstado, groups).show();
                }
            }
        });

        // Only super users get the vendedor filter button and its click handler.
        if (this.usuario.isSuperUser()) {
            fabFilterVendedor.setVisibility(View.VISIBLE);
            fabFilterVendedor.setOnClickListener(this);
        } else {
            fabFilterVendedor.setVisibility(View.GONE);
            fabFilterVendedor.setLabelVisibility(View.GONE);
        }

        // From the client ficha the client is fixed from the "cliente" extra, which must then be
        // present, and the client filter is hidden; the client sort button is then neither labeled
        // nor wired.
        if (this.fromScreen == R.layout.layout_ficha) {
            this.clienteCodigo = ((ClienteModel) intent.getParcelableExtra("cliente")).getIdentificador();
            fabFilterCliente.setVisibility(View.GONE);
            fabFilterCliente.setLabelVisibility(View.GONE);
        } else {
            fabFilterCliente.setVisibility(View.VISIBLE);
            fabFilterCliente.setLabelText("Filtrar por cliente");
            fabFilterCliente.setOnClickListener(this);
            fabSortCliente.setLabelText("Ordenar por cliente");
            fabSortCliente.setVisibility(View.VISIBLE);
            fabSortCliente.setOnClickListener(this);
        }

        // Opening the menu shows the remove-last button only while the remove-last label is
        // visible. Closing it restores the toolbar items and hides the whole FAB menu, which the
        // filter and sort menu items show again.
        this.fabs.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    if (tvQuitaUltimo.getVisibility() == View.GONE) {
                        fabRemoveLast.setVisibility(View.GONE);
                    } else {
                        fabRemoveLast.setVisibility(View.VISIBLE);
                    }
                } else {
                    setMenuVisible(true);
                    fabs.setVisibility(View.GONE);
                }
            }
        });
        this.tvQuitarFiltros = (TextView) this.findViewById(R.id.quitarfiltros);
        this.tvQuitarFiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                clearingAll = true;
                clearFilters();
                clearingAll = false;
            }
        });
        this.tvQuitaUltimo = (TextView) this.findViewById(R.id.quitaultimo);
        this.tvQuitaUltimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                removeLastFilter();
            }
        });
        this.recyclerView = (RecyclerView) this.findViewById(R.id.reciclador);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        InfiniteScrollController previousController = this.scrollController;
        if (previousController != null) {
            previousController.execute();
        }

        this.isLoadingMore = false;
        ArrayList initialItems = new ArrayList();

        // Starts with an empty list so the scroll controller below finds an adapter; the first
        // load replaces it through updateList.
        this.adapter = new OrderAdapter(initialItems, this, this.usuario.getPermisos().codigoempresa, this.usuario.getPermisos().isAutorizar(), this.usuario.getIdUsuario(), this.usuario.getPermisos().isRemitir(), this.usuario.getPermisos().isDetalleremision());
        this.recyclerView.setAdapter(this.adapter);
        RecyclerView list = this.recyclerView;
        LoadingFooterFactory footerFactory = new LoadingFooterFactory();

        if (list.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        } else if (list.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        } else {
            // The span count comes from the layout manager; the controller gets this activity for
            // its callbacks and LoadingFooterFactory for the footer row.
            SpanCountProvider spanCountProvider = new SpanCountProvider(list.getLayoutManager());
            this.scrollController = new InfiniteScrollController(list, this, true, footerFactory, spanCountProvider);
            this.pageOffset = 0;
            this.pageSize = 20;
            // The default window runs from five days before now to one day after, with code "2"
            // active from the start, so the first load (mode 0) is already filtered;
            // doInBackground sends only the part of each bound before its first space.
            this.fechaHoy = HelperApp.getCurrentDate("ddMMyyyy");
            String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            this.fechaDesde = HelperApp.addDays(-5, now);
            this.fechaHasta = HelperApp.addDays(1, now);
            this.activeFilters.add("2");
            Toast.makeText(this, "Filtros Activos. Se muestran por defecto los pedidos de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
            new PedidosLoadTask().execute(0);
        }
    }

    /**
     * The filter icon reflects activeFilters at the time the menu is built; later changes go
     * through updateFilterUi.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        this.getMenuInflater().inflate(R.menu.menu_trazabilidad, menu);
        menu.findItem(R.id.action_trazabilidad_resumen).setIcon(R.mipmap.piechart);
        menu.findItem(R.id.action_trazabilidad_resumen).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.filterMenuItem = menu.findItem(R.id.action_filtro);
        this.filterMenuItem.setIcon(ContextCompat.getDrawable(this, this.activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        // Both search views share this activity as query listener; their search-click listeners
        // set searchMode (0 text, 1 code) so doInBackground can tell which one is in use.
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchView textSearch = this.searchView;
        if (textSearch != null) {
            ImageView searchButton = (ImageView) textSearch.findViewById(R.id.search_button);
            searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            this.searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PedidosAutorizacion.this.searchMode = 0;
                }
            });
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    // Closing runs clearSearch unless ignoreClose is set; returning false keeps
                    // the view's own close handling.
                    if (!PedidosAutorizacion.this.ignoreClose) {
                        PedidosAutorizacion.this.clearSearch();
                    }
                    return false;
                }
            });
        }

        this.searchCodigo = (SearchView) menu.findItem(R.id.action_search_code).getActionView();
        SearchView codeSearch = this.searchCodigo;
        if (codeSearch != null) {
            // The code search takes digits only.
            codeSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchButton = (ImageView) this.searchCodigo.findViewById(R.id.search_button);
            searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            this.searchCodigo.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PedidosAutorizacion.this.searchMode = 1;
                }
            });
            this.searchCodigo.setOnQueryTextListener(this);
            this.searchCodigo.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!PedidosAutorizacion.this.ignoreClose) {
                        PedidosAutorizacion.this.clearSearch();
                    }
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Hides the toolbar items and opens the FAB menu with only the filter buttons; the
            // vendedor filter also needs loaded options and a super user.
            case R.id.action_filtro:
                this.setMenuVisible(false);
                this.fabs.setVisibility(View.VISIBLE);
                this.fabs.open(true);
                this.fabSortCliente.setVisibility(View.GONE);
                this.fabSortCliente.setLabelVisibility(View.GONE);

                this.fabSortFecha.setVisibility(View.GONE);
                this.fabSortFecha.setLabelVisibility(View.GONE);

                this.fabSortImporte.setVisibility(View.GONE);
                this.fabSortImporte.setLabelVisibility(View.GONE);

                this.fabSortNumero.setVisibility(View.GONE);
                this.fabSortNumero.setLabelVisibility(View.GONE);
                // The client filter stays hidden while the list is fixed to one client.
                if (this.fromScreen != R.layout.layout_ficha) {
                    this.fabFilterCliente.setVisibility(View.VISIBLE);
                    this.fabFilterCliente.setLabelVisibility(View.VISIBLE);
                }

                this.fabFilterEmpresa.setVisibility(View.VISIBLE);
                this.fabFilterEmpresa.setLabelVisibility(View.VISIBLE);

                this.fabFilterEstado.setVisibility(View.VISIBLE);
                this.fabFilterEstado.setLabelVisibility(View.VISIBLE);

                this.fabFilterFecha.setVisibility(View.VISIBLE);
                this.fabFilterFecha.setLabelVisibility(View.VISIBLE);

                this.fabClearFilters.setVisibility(View.VISIBLE);
                this.fabClearFilters.setLabelVisibility(View.VISIBLE);

                this.fabRemoveLast.setVisibility(View.VISIBLE);
                this.fabRemoveLast.setLabelVisibility(View.VISIBLE);
                if (this.vendedorCodes.size() > 0 && this.usuario.isSuperUser()) {
                    this.fabFilterVendedor.setVisibility(View.VISIBLE);
                    this.fabFilterVendedor.setLabelVisibility(View.VISIBLE);
                } else {
                    this.fabFilterVendedor.setVisibility(View.GONE);
                    this.fabFilterVendedor.setLabelVisibility(View.GONE);
                }
                break;
            case R.id.action_sinc:
                // Sync reloads from row 0 in mode 0 when online, otherwise shows the connection
                // message.
                if (HelperApp.isOnline(this, true)) {
                    this.pageOffset = 0;
                    this.pageSize = 20;
                    new PedidosAutorizacion.PedidosLoadTask().execute(0);
                } else {
                    Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            // Shows only the four sort buttons and hides every filter button.
            case R.id.action_sort:
                this.setMenuVisible(false);
                this.fabs.setVisibility(View.VISIBLE);
                this.fabs.open(true);
                this.fabSortCliente.setVisibility(View.VISIBLE);

                this.fabSortCliente.setLabelVisibility(View.VISIBLE);
                this.fabSortFecha.setVisibility(View.VISIBLE);

                this.fabSortFecha.setLabelVisibility(View.VISIBLE);
                this.fabSortImporte.setVisibility(View.VISIBLE);

                this.fabSortImporte.setLabelVisibility(View.VISIBLE);
                this.fabSortNumero.setVisibility(View.VISIBLE);

                this.fabSortNumero.setLabelVisibility(View.VISIBLE);
                this.fabFilterCliente.setVisibility(View.GONE);
                this.fabFilterCliente.setLabelVisibility(View.GONE);

                this.fabFilterEmpresa.setVisibility(View.GONE);
                this.fabFilterEmpresa.setLabelVisibility(View.GONE);

                this.fabFilterEstado.setVisibility(View.GONE);
                this.fabFilterEstado.setLabelVisibility(View.GONE);

                this.fabFilterFecha.setVisibility(View.GONE);
                this.fabFilterFecha.setLabelVisibility(View.GONE);

                this.fabFilterVendedor.setVisibility(View.GONE);
                this.fabFilterVendedor.setLabelVisibility(View.GONE);

                this.fabClearFilters.setVisibility(View.GONE);
                this.fabClearFilters.setLabelVisibility(View.GONE);

                this.fabRemoveLast.setVisibility(View.GONE);
                this.fabRemoveLast.setLabelVisibility(View.GONE);
                break;
            case R.id.action_trazabilidad_resumen: {
                // Opens the summary screen with the query string of the last load; the file name
                // is Resumen_autorizacion_ followed by fechaHoy and .pdf, and filtros is true when
                // the count label mentions Filtros.
                Intent intent = new Intent(this, HtmlDetalle.class);
                intent.putExtra("id", "");
                StringBuilder filename = new StringBuilder();
                filename.append("Resumen_autorizacion_");
                filename.append(this.fechaHoy);
                filename.append(".pdf");
                intent.putExtra("filename", filename.toString());
                intent.putExtra("endpoint", "estadisticas/pedidos");
                intent.putExtra("titulo", "Autorizaciones");
                intent.putExtra("params", this.requestParams);
                intent.putExtra("filtros", this.tvEstado.getText().toString().contains("Filtros"));
                intent.putExtra("usuario", this.usuario);
                this.startActivity(intent);
                break;
            }
            default:
                break;
        }
        // Every item still falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Both local receivers are active only between onResume and onPause.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(this.pedidosBroadcastReceiver);
        broadcastManager.unregisterReceiver(this.recargarReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter pedidosFilter = new IntentFilter("Pedidos Autorizaciones");
        broadcastManager.registerReceiver(this.pedidosBroadcastReceiver, pedidosFilter);
        IntentFilter recargarFilter = new IntentFilter("recargar");
        broadcastManager.registerReceiver(this.recargarReceiver, recargarFilter);
    }

    /**
     * Empty text drops an applied search (clearSearch). Otherwise code "0" is added once and the
     * list reloads from row 0 in mode 1.
     */
    public final void searchPedidos() {
        if (!this.searchText.equals("")) {
            // Code "0" is added once; its place in activeFilters decides when removeLastFilter
            // drops it.
            if (!activeFilters.contains("0")) {
                this.activeFilters.add("0");
            }

            // Paging restarts and totalCount is 0 until the reply sets it; mode 1 replaces the
            // list without the empty warning.
            this.pageOffset = 0;
            this.pageSize = 20;
            this.totalCount = 0;
            new PedidosLoadTask().execute(1);
            this.ignoreClose = false;
        } else if (this.activeFilters.contains("0")) {
            this.clearSearch();
        }
    }

    /**
     * Applies the selection from the dialog that filterTarget names. All backups are emptied
     * first, then only the target's backup keeps the selection that was active before; e.g.
     * clientes [A] then [A,B] leaves backupClientes [A], while a first apply leaves it empty, so
     * removeLastFilter then clears the client filter.
     */
    @Override
    public final void applyFilter(List<String> selection, boolean selectionFlag) {
        if (!activeFilters.contains("1")) {
            activeFilters.add("1");
        }

        this.backupClientes.clear();
        this.backupEmpresas.clear();
        this.backupEstados.clear();
        this.backupVendedores.clear();
        this.backupClienteNames.clear();
        this.backupEmpresaNames.clear();
        this.backupVendedorNames.clear();
        int target = this.filterTarget;
        if (target != 0) {
            if (target != 1) {
                if (target != 2) {
                    if (target == 3) {
                        this.backupVendedores = new ArrayList(this.selectedVendedores);
                        this.backupVendedorNames = new ArrayList(this.vendedorNames);
                        this.vendedorActive = true;
                        this.fabFilterVendedor.setColorNormalResId(R.color.colorPrimary);
                        // The selection is copied into a new list; the names sent to the server
                        // are looked up from vendedorMap.
                        this.selectedVendedores = new ArrayList<>(selection);
                        this.vendedorFlag = selectionFlag;
                        this.vendedorNames = HelperApp.getKeysForValues(selection, this.vendedorMap);
                    }
                } else {
                    this.backupEstados = new ArrayList(this.selectedEstados);
                    this.estadoActive = true;
                    this.fabFilterEstado.setColorNormalResId(R.color.colorPrimary);
                    this.selectedEstados = new ArrayList<>(selection);
                    this.estadoFlag = selectionFlag;
                    this.estadoValues = selection;
                }
            } else {
                this.backupEmpresas = new ArrayList(this.selectedEmpresas);
                this.backupEmpresaNames = new ArrayList(this.empresaNames);
                this.empresaActive = true;
                this.fabFilterEmpresa.setColorNormalResId(R.color.colorPrimary);
                this.selectedEmpresas = new ArrayList<>(selection);
                this.empresaFlag = selectionFlag;
                ArrayList names = new ArrayList();

                // the dialog lists the empresas' names, the server takes their codes
                for (String empresa : selection) {
                    names.add(HelperApp.getKeyForValue(empresa, this.empresaMap));
                }

                this.empresaNames = names;
                this.empresaCodes = selection;
            }
        } else {
            this.backupClientes = new ArrayList(this.selectedClientes);
            this.backupClienteNames = new ArrayList(this.clienteNames);
            this.clienteActive = true;
            this.fabFilterCliente.setColorNormalResId(R.color.colorPrimary);
            this.selectedClientes = new ArrayList<>(selection);
            this.clienteFlag = selectionFlag;
            this.clienteNames = HelperApp.getKeysForValues(selection, this.clienteMap);
        }

        // Paging restarts and the reload uses mode 1.
        this.pageOffset = 0;
        this.totalCount = 0;
        new PedidosLoadTask().execute(1);
    }

    /**
     * Undoes the most recently added filter code: "0" drops the search, "1" steps the list named
     * by filterTarget back to its backup, "2" drops the date range. With no codes left, everything
     * is cleared. idPedido is emptied first, so later loads no longer send one order id.
     */
    public final void removeLastFilter() {
        this.idPedido = "";
        this.pageOffset = 0;
        this.totalCount = 0;
        if (this.activeFilters.size() > 0) {
            this.removingLast = true;
            // Example: activeFilters ["2","0"] removes the search; ["0","2"] removes the date
            // range.
            String lastFilter = this.activeFilters.get(this.activeFilters.size() - 1);
            int filterType;
            switch (lastFilter) {
                case "0":
                    filterType = 0;
                    break;
                case "1":
                    filterType = 1;
                    break;
                case "2":
                    filterType = 2;
                    break;
                default:
                    filterType = -1;
                    break;
            }

            switch (filterType) {
                case 0:
                    this.activeFilters.remove("0");
                    // updateFilterUi runs before the reload, so the labels drop the search at
                    // once.
                    this.updateFilterUi();
                    this.searchText = "";
                    this.pageOffset = 0;
                    this.totalCount = 0;
                    new PedidosAutorizacion.PedidosLoadTask().execute(1);
                    break;
                // For list filters, restores the selection saved by the last applyFilter.
                // An empty backup means there was no earlier selection, so the whole filter is
                // cleared; clearFilters also reloads.
                case 1:
                    int target = this.filterTarget;
                    if (target == 0) {
                        this.selectedClientes = new ArrayList(this.backupClientes);
                        this.clienteNames = new ArrayList(this.backupClienteNames);
                        if (this.backupClientes.size() == 0) {
                            this.clearFilters();
                            this.clienteActive = false;
                        } else {
                            this.pageOffset = 0;
                            this.totalCount = 0;
                            new PedidosAutorizacion.PedidosLoadTask().execute(1);
                        }
                    } else if (target == 1) {
                        this.selectedEmpresas = new ArrayList(this.backupEmpresas);
                        this.empresaNames = new ArrayList(this.backupEmpresaNames);
                        if (this.backupEmpresas.size() == 0) {
                            this.clearFilters();
                            this.empresaActive = false;
                        } else {
                            this.pageOffset = 0;
                            this.totalCount = 0;
                            new PedidosAutorizacion.PedidosLoadTask().execute(1);
                        }
                    } else if (target == 2) {
                        this.selectedEstados = new ArrayList(this.backupEstados);
                        this.estadoValues = new ArrayList(this.backupEstados);
                        if (this.backupEstados.size() == 0) {
                            this.clearFilters();
                            this.estadoActive = false;
                        } else {
                            this.pageOffset = 0;
                            this.totalCount = 0;
                            new PedidosAutorizacion.PedidosLoadTask().execute(1);
                        }
                    } else if (target == 3) {
                        this.selectedVendedores = new ArrayList(this.backupVendedores);
                        this.vendedorNames = new ArrayList(this.backupVendedorNames);
                        if (this.backupVendedores.size() == 0) {
                            this.clearFilters();
                            this.vendedorActive = false;
                        } else {
                            this.pageOffset = 0;
                            this.totalCount = 0;
                            new PedidosAutorizacion.PedidosLoadTask().execute(1);
                        }
                    }
                    break;
                case 2:
                    this.activeFilters.remove("2");
                    this.fechaHasta = "";
                    this.fechaDesde = "";
                    this.pageOffset = 0;
                    this.totalCount = 0;
                    new PedidosAutorizacion.PedidosLoadTask().execute(1);
                    break;
            }
        } else {
            // No codes left: full clear, as with the clear-all button.
            this.clearingAll = true;
            this.clearFilters();
            this.clearingAll = false;
        }

    }

    /**
     * Clears the text search and any fixed order id, then reloads from row 0 in mode 1; the search
     * views' close listeners and searchPedidos call it.
     */
    public final void clearSearch() {
        this.idPedido = "";
        this.activeFilters.remove("0");
        this.pageOffset = 0;
        this.totalCount = 0;
        this.searchText = "";
        new PedidosLoadTask().execute(1);
    }

    /**
     * Marks one sort field active: 0 importe, 1 numero, 2 cliente, 3 fecha. The chosen button gets
     * colorPrimary, the rest colorAccent with default icons; any other mode changes nothing.
     * Reverse flags are left as they are, so a field picked again continues from its last
     * direction.
     */
    public final void setSortMode(int mode) {
        if (mode == 0) {
            this.sortImporteActive = true;
            this.sortNumeroActive = false;
            this.sortClienteActive = false;
            this.sortFechaActive = false;
            this.fabSortImporte.setColorNormalResId(R.color.colorPrimary);
            this.fabSortNumero.setColorNormalResId(R.color.colorAccent);
            this.fabSortNumero.setImageResource(R.mipmap.sort_numeric);
            this.fabSortCliente.setColorNormalResId(R.color.colorAccent);
            this.fabSortCliente.setImageResource(R.mipmap.sort_alphabetic);
            this.fabSortFecha.setColorNormalResId(R.color.colorAccent);
            this.fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
        } else if (mode == 1) {
            this.sortImporteActive = false;
            this.sortNumeroActive = true;
            this.sortClienteActive = false;
            this.sortFechaActive = false;
            this.fabSortNumero.setColorNormalResId(R.color.colorPrimary);
            this.fabSortImporte.setColorNormalResId(R.color.colorAccent);
            this.fabSortImporte.setImageResource(R.mipmap.sort_numeric);
            this.fabSortCliente.setColorNormalResId(R.color.colorAccent);
            this.fabSortCliente.setImageResource(R.mipmap.sort_alphabetic);
            this.fabSortFecha.setColorNormalResId(R.color.colorAccent);
            this.fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
        } else if (mode == 2) {
            this.sortImporteActive = false;
            this.sortNumeroActive = false;
            this.sortClienteActive = true;
            this.sortFechaActive = false;
            this.fabSortCliente.setColorNormalResId(R.color.colorPrimary);
            this.fabSortNumero.setColorNormalResId(R.color.colorAccent);
            this.fabSortNumero.setImageResource(R.mipmap.sort_numeric);
            this.fabSortImporte.setColorNormalResId(R.color.colorAccent);
            this.fabSortImporte.setImageResource(R.mipmap.sort_numeric);
            this.fabSortFecha.setColorNormalResId(R.color.colorAccent);
            this.fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
        } else if (mode == 3) {
            this.sortImporteActive = false;
            this.sortNumeroActive = false;
            this.sortClienteActive = false;
            this.sortFechaActive = true;
            this.fabSortFecha.setColorNormalResId(R.color.colorPrimary);
            this.fabSortImporte.setColorNormalResId(R.color.colorAccent);
            this.fabSortImporte.setImageResource(R.mipmap.sort_numeric);
            this.fabSortNumero.setColorNormalResId(R.color.colorAccent);
            this.fabSortNumero.setImageResource(R.mipmap.sort_numeric);
            this.fabSortCliente.setColorNormalResId(R.color.colorAccent);
            this.fabSortCliente.setImageResource(R.mipmap.sort_alphabetic);
        }
    }

    /**
     * Builds the observation dialog for authorizing (estado 2) or rejecting (estado 3) an order:
     * order number, client, amount with item and box counts, date and time, and the internal
     * comment, above a field for the observation.
     */
    public final void showObservationDialog(PedidoModel pedido, String title, int estado) {
        String itemLabel = "Item: ";
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarobservacion, null);
        TextView descripcion = (TextView) view.findViewById(R.id.descripcion);
        TextView descripcion2 = (TextView) view.findViewById(R.id.descripcion2);
        TextView fecha = (TextView) view.findViewById(R.id.fecha);
        TextView importe = (TextView) view.findViewById(R.id.importe);
        TextView obsinterna = (TextView) view.findViewById(R.id.obsinterna);
        descripcion.setText("PEDIDO | " + pedido.nroPedido);
        StringBuilder clienteText = new StringBuilder();
        UiHelpers.appendClient(pedido.cliente, clienteText, " | ");
        descripcion2.setText(clienteText.append(pedido.cliente.getName()).toString());
        int length = pedido.productMinModel.length;
        String cajas;
        String cajasText;
        // The box count shows only when configTag has "opcion1" or "rwsdemo" and the count is not
        // "0": "1" gives " | 1 caja", "4" gives " | 4 cajas".
        if ((this.configTag.contains("opcion1") || this.configTag.contains("rwsdemo"))
                && !(cajas = HelperApp.getBoxesText(this, pedido.productMinModel)).equals("0")) {
            cajasText = new StringBuilder(" | ").append(cajas).append(cajas.equals("1") ? " caja" : " cajas").toString();
        } else {
            cajasText = "";
        }

        // totalCost is parsed as a number for formatting; if it does not parse, the catch formats
        // the raw text instead. The line reads symbol and amount, then e.g. " | Items: 3" and any
        // box text.
        try {
            importe.setText(new StringBuilder()
                    .append(HelperApp.getCurrency(this, pedido.cliente.getMoneda()).getSymbol()
                    + HelperApp.formatAmount(this, Double.parseDouble(pedido.totalCost)) + " | ")
                    .append(length == 1 ? "Item: " : "Items: ").append(length).append(cajasText).toString());
        } catch (Exception e) {
            importe.setText(new StringBuilder()
                    .append(HelperApp.getCurrency(this, pedido.cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(this, pedido.totalCost) + " | ")
                    .append(length != 1 ? "Items: " : itemLabel).append(length).append(cajasText).toString());
        }

        // pedido.date must look like yyyy-MM-dd HH:mm with a space between; it becomes "Fecha:
        // dd/MM/yyyy | Hora: HH:mm", and a date without the space or with fewer parts throws here.
        String[] dateTime = pedido.date.split(" ");
        String[] dateParts = dateTime[0].split("-");
        String fechaText = dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0];
        String[] timeParts = dateTime[1].split(":");
        String horaText = timeParts[0] + ":" + timeParts[1];
        fecha.setText("Fecha: " + fechaText + " | Hora: " + horaText);
        obsinterna.setText(Html.fromHtml(pedido.getComentariointerno()));
        EditText observacion = (EditText) view.findViewById(R.id.observacion);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setTitle(title);
        // ENVIAR starts with an empty listener; SendDialogShowListener replaces its click handling
        // once the dialog shows, so pressing it does not close the dialog by itself.
        builder.setPositiveButton("ENVIAR", new EmptyClickListener())
                .setNegativeButton("CANCELAR", new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new SendDialogShowListener(this, dialog, observacion, pedido, title, estado));
        // The keyboard opens with the dialog for typing the observation.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows or hides every toolbar action item and the back arrow together; they are hidden while
     * the FAB menu is open. Before the menu exists optionsMenu is null and the failure is only
     * logged.
     */
    public final void setMenuVisible(boolean visible) {
        try {
            this.optionsMenu.findItem(R.id.action_search).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_trazabilidad_resumen).setVisible(visible);
            if (visible) {
                this.actionToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                this.actionToolbar.setNavigationIcon((Drawable) null);
            }
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }

    }

    /**
     * Stores the order as a pending row with its idinterno, type (isacopio or PED) and date, then
     * opens PedidoPreview in Enviar mode; share is false only when enable is "3". Started for
     * result, so RESULT_OK from it reloads the list.
     */
    public final void openPreview(PedidoModel pedido) {
        boolean share = !pedido.getEnable().equals("3");
        Context applicationContext = this.getApplicationContext();
        Intent intent = new Intent(applicationContext, PedidoPreview.class);
        String json = new Gson().toJson(pedido);
        AppDatabase database = AppDatabase.getInstance(applicationContext);
        String idinterno = pedido.idinterno;
        String tipo = pedido.isIsacopio() ? "isacopio" : "PED";
        String date = pedido.date;
        database.insertPending(idinterno, json, tipo, date, "Enviar");
        intent.putExtra("idInterno", pedido.idinterno);
        intent.putExtra("mode", "Enviar");
        intent.putExtra("borrarPending", true);
        intent.putExtra("cliente", pedido.cliente);
        intent.putExtra("usuario", this.usuario);
        intent.putExtra("from", false);
        intent.putExtra("isacopio", false);
        intent.putExtra("share", share);
        intent.putExtra("home", 2);
        intent.putExtra("showdialog", "");
        intent.putExtra("fromautorizaciones", true);
        this.startActivityForResult(intent, 1);
    }

    /**
     * True once the adapter holds at least as many rows as the server counted; e.g. totalCount 45
     * with 40 loaded gives false, with 45 loaded gives true.
     */
    @Override
    public final boolean isSelectionActive() {
        return this.totalCount <= this.adapter.getItemCount();
    }

    /**
     * Opens the home screen that getScreenType picks for this user.
     */
    @Override
    public final void goHome() {
        UsuarioModel user = usuario;
        HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
    }

    @Override
    public void onClickContent(View view) {
    }

    /**
     * Builds the footer row shown during paging and keeps its progress layout in loadingFooter,
     * where isMultiSelect shows or hides it.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group) {
            View view = UiHelpers.inflateLayoutAttach(group, R.layout.loading_more_recyclerview, group, false);

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            PedidosAutorizacion.this.loadingFooter = layout;
            return new LoadingViewHolder(view);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }

    /**
     * Loads one page of orders in the background. The argument sets the result handling: 0
     * replaces the list and warns when empty, 1 replaces it, -1 appends to it. Each run shows a
     * cancellable wait dialog.
     */
    public final class PedidosLoadTask extends AsyncTask<Integer, String, List<Object>> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final List<Object> doInBackground(Integer... params) {
            ArrayList<Object> result = new ArrayList<>();
            // result[0] is the mode and result[1] the parsed orders, an empty list when the reply
            // is empty or does not parse.
            result.add(params[0]);
            boolean loadingMore = params[0] == -1;
            PedidosAutorizacion activity = PedidosAutorizacion.this;
            ArrayList pedidosList = new ArrayList();
            Context applicationContext = activity.getApplicationContext();
            // Server base resolved from the SERVER row as elsewhere: "" without a row, "ocupado"
            // on error.
            String server;
            try {
                Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    server = cursor.getString(3);
                } else {
                    server = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }

            StringBuilder params0 = new StringBuilder();
            params0.append("?authorization=");
            params0.append(HelperApp.getAuthorization(activity.getApplicationContext()));
            params0.append("&idusuario=");
            params0.append(activity.usuario.getIdUsuario());
            params0.append("&inicio=");
            // inicio is 1 only when no filter code is active. desdereg is the first row and
            // hastareg the page size, e.g. the second page sends desdereg=20&hastareg=20.
            params0.append(activity.activeFilters.size() == 0 ? 1 : 0);
            params0.append("&desdereg=");
            params0.append(activity.pageOffset);
            params0.append("&hastareg=");
            params0.append(activity.pageSize);
            // idpedido is empty unless the screen was opened for one order.
            params0.append("&idpedido=");
            params0.append(activity.idPedido);
            params0.append("&empresasel=");
            params0.append(activity.empresaCodigo);
            activity.requestParams = params0.toString();
            // From the client ficha the fixed client is always sent as cliente.
            if (activity.fromScreen == R.layout.layout_ficha) {
                activity.requestParams = activity.requestParams + "&cliente=" + activity.clienteCodigo;
            }

            // Each bound is sent without anything after its first space, so "yyyy-MM-dd HH:mm:ss"
            // sends only yyyy-MM-dd.
            if (!activity.fechaDesde.equals("") && !activity.fechaHasta.equals("")) {
                if (activity.fechaDesde.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(activity.requestParams).append("&desde=");
                    builder.append(activity.fechaDesde.substring(0, activity.fechaDesde.indexOf(" ")));
                    activity.requestParams = builder.toString();
                } else {
                    activity.requestParams = activity.requestParams + "&desde=" + activity.fechaDesde;
                }

                if (activity.fechaHasta.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(activity.requestParams).append("&hasta=");
                    builder.append(activity.fechaHasta.substring(0, activity.fechaHasta.indexOf(" ")));
                    activity.requestParams = builder.toString();
                } else {
                    activity.requestParams = activity.requestParams + "&hasta=" + activity.fechaHasta;
                }
            }

            // The order defaults to fechadesc and later checks override it, so with at most one
            // Active flag the active field decides. A true Reverse flag sends the asc value, e.g.
            // sortNumeroActive with sortNumeroReverse true gives numeroasc.
            String orden;
            if (activity.sortClienteActive) {
                if (activity.sortClienteReverse) {
                    orden = "clienteasc";
                } else {
                    orden = "clientedesc";
                }
            } else {
                orden = "fechadesc";
            }

            if (activity.sortFechaActive) {
                if (activity.sortFechaReverse) {
                    orden = "fechaasc";
                } else {
                    orden = "fechadesc";
                }
            }

            if (activity.sortNumeroActive) {
                if (activity.sortNumeroReverse) {
                    orden = "numeroasc";
                } else {
                    orden = "numerodesc";
                }
            }

            if (activity.sortImporteActive) {
                if (activity.sortImporteReverse) {
                    orden = "importeasc";
                } else {
                    orden = "importedesc";
                }
            }

            StringBuilder ordenParams = new StringBuilder();
            ordenParams.append(activity.requestParams);
            ordenParams.append("&orden=");
            ordenParams.append(orden);
            activity.requestParams = ordenParams.toString();

            // Code "1" sends each active list filter as a quoted comma list, e.g. values A and B&C
            // become 'A','B%26C'; code "0" sends the search; code "2" adds nothing here, as dates
            // were sent above.
            for (String filter : activity.activeFilters) {
                if (!filter.equals("0")) {
                    if (filter.equals("1")) {
                        if (activity.clienteActive && activity.clienteNames.size() > 0) {
                            String joined = "";
                            for (String cliente : (ArrayList<String>) activity.clienteNames) {
                                joined = joined + "'" + cliente + "',";
                            }

                            String values = joined.substring(0, joined.length() - 1);
                            activity.requestParams = activity.requestParams + "&cliente=" + values.replace("&", "%26");
                        }

                        if (activity.empresaActive && activity.empresaNames.size() > 0) {
                            String joined = "";
                            for (String empresa : (ArrayList<String>) activity.empresaNames) {
                                joined = joined + "'" + empresa + "',";
                            }

                            String values = joined.substring(0, joined.length() - 1);
                            activity.requestParams = activity.requestParams + "&empresa=" + values.replace("&", "%26");
                        }

                        if (activity.estadoActive && activity.estadoValues.size() > 0) {
                            String joined = "";
                            for (String estado : activity.estadoValues) {
                                joined = joined + "'" + estado + "',";
                            }

                            String values = joined.substring(0, joined.length() - 1);
                            activity.requestParams = activity.requestParams + "&estado=" + values.replace("&", "%26");
                        }

                        if (activity.vendedorActive && activity.vendedorNames.size() > 0) {
                            String joined = "";
                            for (String vendedor : (ArrayList<String>) activity.vendedorNames) {
                                joined = joined + "'" + vendedor + "',";
                            }

                            String values = joined.substring(0, joined.length() - 1);
                            activity.requestParams = activity.requestParams + "&vendedor=" + values.replace("&", "%26");
                        }
                    }
                } else {
                    // Read from the Busqueda preferences: exact search sends exacta=1 alone,
                    // otherwise exacta=0 plus codigo with searchMode.
                    boolean exactSearch = activity.getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);

                    // Text with both quote kinds has its double quotes turned into single ones. It
                    // is then wrapped in the quote kind it does not contain: ab becomes 'ab', and
                    // o'k becomes "o'k". The wrapped text is sent, and searchText keeps the typed text.
                    String buscar = activity.searchText;
                    if (buscar.contains("'") && buscar.contains("\"")) {
                        buscar = buscar.replaceAll("\"", "'");
                    }

                    if (buscar.contains("'")) {
                        buscar = "\"" + buscar + "\"";
                    } else {
                        buscar = "'" + buscar + "'";
                    }

                    StringBuilder searchParams = new StringBuilder();
                    searchParams.append(activity.requestParams);
                    searchParams.append("&buscar=");
                    searchParams.append(Uri.encode(buscar));
                    if (exactSearch) {
                        searchParams.append("&exacta=1");
                    } else {
                        searchParams.append("&exacta=0&codigo=" + activity.searchMode);
                    }

                    activity.requestParams = searchParams.toString();
                }
            }

            StringBuilder url = new StringBuilder();
            url.append(server);
            url.append("/apph/consultar/autorizaciones");
            url.append(activity.requestParams);
            // POSTs to the server base plus /apph/consultar/autorizaciones with the query string;
            // an empty reply leaves the page empty and the filter options unchanged.
            String response = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(activity.getApplicationContext(), url.toString())), "POST"));
            if (!response.isEmpty()) {
                try {
                    // All five arrays are read before any field changes, so a missing one throws
                    // JSONException, which is printed and leaves the page empty and the options as
                    // they were.
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonPedidos = object.getJSONArray("pedidos");
                    JSONArray jsonClientes = object.getJSONArray("cliente");
                    JSONArray jsonEstados = object.getJSONArray("estados");
                    JSONArray jsonVendedores = object.getJSONArray("vendedores");
                    JSONArray jsonEmpresas = object.getJSONArray("empresa");
                    // On a first page without clients the client options fall back to
                    // defaultClientes. Otherwise parseCodeMap returns the updated map and code
                    // list; a page load (-1) extends the current list, while other loads start a
                    // new one.
                    if (activity.pageOffset == 0 && jsonClientes.length() == 0) {
                        activity.clienteCodes = new ArrayList<>(activity.defaultClientes);
                    } else {
                        Object[] parsed = HelperApp.parseCodeMap(jsonClientes, "codigo", activity.clienteMap,
                                loadingMore ? activity.clienteCodes : new ArrayList());
                        activity.clienteMap = (HashMap) parsed[0];
                        activity.clienteCodes = (List) parsed[1];
                    }

                    if (jsonEmpresas.length() > 0) {
                        Object[] parsed = HelperApp.parseCodeMap(jsonEmpresas, "empresa", activity.empresaMap,
                                loadingMore ? activity.empresaCodes : new ArrayList());
                        activity.empresaMap = (HashMap) parsed[0];
                        // Company codes also pass through removeDuplicates.
                        activity.empresaCodes = HelperApp.removeDuplicates((ArrayList) parsed[1]);
                    }

                    // A reply without estados resets the options to defaultEstados.
                    if (jsonEstados.length() == 0) {
                        activity.estadoCodes = new ArrayList<>(activity.defaultEstados);
                    } else {
                        activity.estadoCodes = HelperApp.parseEstados(jsonEstados);
                    }

                    if (jsonVendedores.length() > 0) {
                        Object[] parsed = HelperApp.parseCodeMap(jsonVendedores, "codigo", activity.vendedorMap,
                                loadingMore ? activity.vendedorCodes : new ArrayList());
                        activity.vendedorMap = (HashMap) parsed[0];
                        activity.vendedorCodes = (List) parsed[1];
                    }

                    // Only a reply with orders sets totalCount from cantidad and advances
                    // pageOffset by pageSize, e.g. 0 to 20; an empty page leaves both as they
                    // were.
                    if (jsonPedidos.length() > 0) {
                        pedidosList = activity.parseAutorizaciones(jsonPedidos);
                        activity.totalCount = object.getInt("cantidad");
                        activity.pageOffset += activity.pageSize;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result.add(pedidosList);
            return result;
        }

        @Override
        public final void onPostExecute(List<Object> result) {
            PedidosAutorizacion activity = PedidosAutorizacion.this;

            // Skips all UI work once the activity is destroyed.
            if (!activity.isDestroyed()) {
                int defaultResult = PedidosAutorizacion.DEFAULT_RESULT;

                // The empresa and vendedor filter buttons show only when their maps have entries.
                if (activity.empresaMap.size() == 0) {
                    activity.fabFilterEmpresa.setVisibility(View.GONE);
                    activity.fabFilterEmpresa.setLabelVisibility(View.GONE);
                } else {
                    activity.fabFilterEmpresa.setVisibility(View.VISIBLE);
                    activity.fabFilterEmpresa.setLabelVisibility(View.VISIBLE);
                }

                if (activity.vendedorMap.size() == 0) {
                    activity.fabFilterVendedor.setVisibility(View.GONE);
                    activity.fabFilterVendedor.setLabelVisibility(View.GONE);
                } else {
                    activity.fabFilterVendedor.setVisibility(View.VISIBLE);
                    activity.fabFilterVendedor.setLabelVisibility(View.VISIBLE);
                }

                // The mode comes back from doInBackground as result[0].
                int mode = (Integer) result.get(0);

                switch (mode) {
                    case 0:
                        // Modes 0 and 1 replace pedidos and take a fresh copy into pedidosAll;
                        // updateList rebuilds the adapter before updateFilterUi writes the final
                        // count label.
                        activity.pedidos = (List) result.get(1);
                        activity.pedidosAll = new ArrayList<>(activity.pedidos);
                        activity.updateList();
                        activity.updateFilterUi();
                        // Only mode 0 warns when no orders came back.
                        if (activity.pedidos.size() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                            builder.setCustomTitle(HelperApp.createDialogTitle(activity, activity.getString(R.string.dialog_pago_tit), false, false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage("No existen pedidos para mostrar. Utilice los filtros e intente nuevamente.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new IgnoreDialogClickListener());
                            builder.create().show();
                        }
                        break;
                    case 1:
                        activity.pedidos = (List) result.get(1);
                        activity.pedidosAll = new ArrayList<>(activity.pedidos);
                        activity.updateList();
                        activity.updateFilterUi();
                        break;
                    case -1: {
                        List loaded = (List) result.get(1);
                        OrderAdapter orderAdapter = activity.adapter;
                        // Page append: new rows go after the current last item, e.g. 20 rows plus
                        // 20 loaded inserts positions 20 to 39.
                        int size = orderAdapter.items.size();
                        orderAdapter.items.addAll(loaded);
                        orderAdapter.notifyItemRangeInserted(size, loaded.size());
                        activity.updateFilterUi();
                        // When pedidos is the adapter's own list the rows are already in it, and
                        // adding again would duplicate them.
                        if (activity.pedidos != orderAdapter.items) {
                            activity.pedidos.addAll(loaded);
                        }
                        activity.pedidosAll.addAll(loaded);
                        // Clearing isLoadingMore lets the next page be requested.
                        activity.isLoadingMore = false;
                        break;
                    }
                    default:
                        break;
                }

                // The wait dialog from onPreExecute closes after the list is updated.
                Dialog dialog = this.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            PedidosAutorizacion activity = PedidosAutorizacion.this;

            // A wait dialog shows for every load; cancelling it cancels the task and clears
            // isLoadingMore so paging can resume.
            this.progressDialog = new ProgressWaitDialog(activity, activity.getString(R.string.obteniendo_informacion), true);
            this.progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    PedidosLoadTask.this.cancel(true);
                    PedidosAutorizacion.this.isLoadingMore = false;
                }
            };
            this.progressDialog.show();
        }
    }

    /**
     * Plain holder for the footer row.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }
}
