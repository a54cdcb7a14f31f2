/*
 * Lists comprobantes fetched page by page from the server, with date, text search, barcode and
 * per-category filters and two sort orders, and opens devolution or remision actions for a chosen
 * row. Every reload runs a ComprobantesLoader task: its background step calls fetchComprobantes to
 * build the query from the shared filter, sort and paging fields, and its UI step replaces or
 * extends the adapter, then refreshes the status line and filter buttons. filtrosActivos records
 * which filter kinds are in force, tipoFiltro says which category the last list dialog edited, and
 * the Respaldo lists let removeLastFilter undo that edit. The first load starts in
 * onCreateOptionsMenu, after the search view exists, because resetFilters and the search callbacks
 * read it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogs.AppDialogs;
import dialogs.ComprobanteOptionsDialog;
import dialogs.DialogCancelListener;
import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;

import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import adaptadores.UiHelpers;
import adaptadores.ComprobanteAdapter;
import adaptadores.StringViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import paging.LoadMoreAdapterFactory;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.DevolucionesModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for its search view, floating buttons, filter dialogs,
 * adapter rows, option dialog and the ActionHandler callbacks that trigger page appends, so every
 * one of them reports back into the shared fields below.
 */
public class ComprobantesPreviews extends BaseActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, FilterDialog2.FilterListener, ActionHandler.ActionCallbacks, ComprobanteAdapter.ComprobanteListener, ComprobanteOptionsDialog.OptionListener, FilterListDialogFragment.Listener {

    public static final int NO_ID_VALUE = 0;

    /**
     * Holds both the sort and the filter buttons; which set is visible depends on the toolbar item
     * that opened it, and the whole menu is hidden again whenever it closes.
     */
    public FloatingActionMenu actionMenu;
    public TextView estadoText, quitarFiltrosText, quitarUltimoText;
    public FloatingActionButton sortComprobanteButton, sortFechaButton;
    public FloatingActionButton clearFiltersButton, filterFechaButton, filterEmpresaButton, filterVendedorButton;
    public FloatingActionButton filterComprobanteButton, removeLastFilterButton, filterClienteButton, filterEstadoButton;
    /**
     * Server codes for the selected items of each category. Only these codes, not the display
     * names, are sent in the query, and only while the matching FilterActive flag is set.
     */
    public ArrayList empresaCodigos, comprobanteCodigos, vendedorCodigos, clienteCodigos, estadoCodigos;
    public Toolbar toolbar3;

    public SearchView searchView;
    public MenuItem filterMenuItem;
    public ClienteModel cliente;
    /**
     * fechaDesde and fechaHasta hold yyyy-MM-dd or yyyy-MM-dd HH:mm:ss text; an empty value in
     * either turns the date range off in the query. codigoBarras goes out with one request and is
     * then cleared. tipoOperacion picks endpoints and row options by exact comparison with "Tipo
     * devolucion" or "TIpo Remision", so callers must use those spellings.
     */
    public String codigoCliente, fechaDesde, fechaHasta, textoBusqueda, fechaArchivo, codigoBarras, tipoOperacion;
    /**
     * sortByFecha is checked after sortByComprobante in fetchComprobantes, so with both true the
     * date order wins. Each Asc flag is flipped on every tap of its button.
     */
    public boolean vendedorExcluido, comprobanteSortAsc, fechaSortAsc, sortByComprobante, sortByFecha;
    /**
     * limpiandoFiltros switches resetFilters between clearing every filter (true) and clearing
     * only the category in tipoFiltro (false); callers set it true only around that call. The
     * Excluido flags keep the exclude choice each list dialog returned, so the dialog can show it
     * again.
     */
    public boolean limpiandoFiltros, empresaExcluida, clienteExcluido, comprobanteExcluido, estadoExcluido;
    /**
     * Decide whether each category's codes are added to the query; applyFilter sets them and
     * resetFilters clears them.
     */
    public boolean comprobanteFilterActive, vendedorFilterActive, empresaFilterActive, clienteFilterActive, estadoFilterActive;
    /**
     * offset is the first record of the next page to request and grows by pageSize after each
     * parsed response. tipoFiltro names the category a list dialog edits: 2 comprobante, 4
     * vendedor, 5 empresa, 6 cliente, 7 estado. searchMode is sent as the codigo parameter of a
     * non-exact search.
     */
    public int offset = 0, tipoFiltro, searchMode;
    /**
     * Progress row of the load-more footer, captured when LoadMoreProvider inflates it; it stays
     * null until then.
     */
    public LinearLayout loadingLayout;
    public RecyclerView recyclerView;
    public Menu optionsMenu;
    /**
     * Keys of the filter kinds in force, in the order they were added: "0" text search, "1"
     * category lists, "2" date range. Every add checks contains first, so each key appears at most
     * once, and removeLastFilter relies on this order.
     */
    public ArrayList<String> filtrosActivos;
    /**
     * comprobantesList holds the rows of the last full reload plus any appended pages;
     * comprobantesTodos is a separate list holding the same rows.
     */
    public List<Comprobante2Model> comprobantesList, comprobantesTodos;
    /**
     * Replaced by refreshList on every full reload, so code that needs the adapter must read it
     * again from this field rather than keep an old reference.
     */
    public ComprobanteAdapter comprobantesAdapter;
    public InfiniteScrollController scrollController;
    /**
     * Last Volley request started from the option dialog, kept so the progress dialog's cancel
     * callback can cancel it.
     */
    public StringRequest request = null;
    /**
     * Main-thread handler used only to delay searches while the user types; its queue is emptied
     * on each text change.
     */
    public final Handler handler = new Handler();
    /**
     * Held by each loader's background step, so fetches from several loaders on the thread pool do
     * not interleave their reads and writes of offset, the option lists and codigoBarras.
     */
    private final Object fetchLock = new Object();

    /**
     * Reloads when a "devoluciones pendientes" broadcast arrives, first showing its "msj" text in
     * a dialog if it is not empty, then reloads the list from the first page in the background.
     */
    public final BroadcastReceiver pendientesReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj")) {
                String mensaje = intent.getStringExtra("msj");
                if (!mensaje.equals("")) {
                    HelperApp.createMessageDialog(ComprobantesPreviews.this, mensaje, "Confirmar", "").show();
                }
            }
            // Mode 1 reloads the first page without the empty-list warning dialog.
            offset = 0;
            new ComprobantesLoader().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    };

    /**
     * Display names offered by each list dialog, rebuilt from the response of every fetch.
     */
    public List<String> vendedores, empresas, comprobantes, clientes, estados;
    /**
     * Names currently selected in each category; they are shown in the status popup and handed to
     * the list dialogs as copies.
     */
    public ArrayList vendedoresSeleccionados, clientesSeleccionados, estadosSeleccionados;
    public List<String> empresasSeleccionadas, comprobantesSeleccionados;
    /**
     * One-step undo copies: applyFilter saves a category's previous names and codes here before
     * replacing them, and removeLastFilter puts them back.
     */
    public ArrayList vendedoresRespaldo, empresasRespaldo, comprobantesRespaldo, clientesRespaldo, estadosRespaldo;
    public ArrayList vendedorCodigosRespaldo, empresaCodigosRespaldo, comprobanteCodigosRespaldo, clienteCodigosRespaldo, estadoCodigosRespaldo;
    /**
     * Lookup tables returned by HelperApp.parseCodeMap from each response, built with the "codigo"
     * field, or "id" for estados; applyFilter gets the codes for the chosen names from them.
     */
    public HashMap<String, String> vendedoresPorCodigo, empresasPorCodigo, comprobantesPorCodigo, clientesPorCodigo, estadosPorId;
    /**
     * urlConsulta keeps the full query string of the last fetch so the summary screen can reuse
     * it; codigoEmpresa is the user's company from the permissions.
     */
    public String codigoEmpresa, urlConsulta;
    /**
     * Availability flags from the last successful parse, one per category in this order:
     * comprobantes, vendedores, empresas, estados, clientes. A 1 means the response carried
     * options for that category, and its filter button is shown.
     */
    public Integer[] filtrosDisponibles = new Integer[] {0, 0, 0, 0, 0};
    /**
     * total is the record count the server reports as "cantidad"; pageSize is the number of
     * records asked for per request and is set to 20 before each first-page load.
     */
    public int total, pageSize;
    /**
     * ignorarBusqueda lets a submitted search cancel the delayed run queued by the last text
     * change. busquedaCerrada, while true, keeps a close of the search view from reloading.
     * modoFiltro tells the menu toggle listener that the filter buttons are on show.
     */
    public boolean ignorarBusqueda, busquedaCerrada, modoFiltro;
    /**
     * quitarUltimoVisible is a one-shot flag that updateFilterUI reads and resets. loadingMore is
     * true while an appended page is being fetched.
     */
    public boolean quitarUltimoVisible = false, loadingMore = false;
    /**
     * refreshList sets this to 0; onSelectionChanged starts no page load while it is -1.
     */
    public int pageMode = 1;

    /**
     * Handles every floating menu button. The sort buttons flip their order and reload the first
     * page; the list filter buttons set tipoFiltro and open a selection dialog; the clear and undo
     * buttons reset filters. The menu is closed first, so its toggle listener restores the toolbar
     * and hides the menu.
     */
    @Override public void onClick(View v) {
        actionMenu.close(true);
        FilterListDialogFragment filterDialog = new FilterListDialogFragment();
        switch (v.getId()) {
            case R.id.sort_comprobante:
                sortByFecha = false;
                sortByComprobante = true;
                sortFechaButton.setImageResource(R.mipmap.sort_alphabetic);
                sortFechaButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setColorNormalResId(R.color.colorPrimary);
                if (comprobanteSortAsc) sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                // Sorting restarts paging at the first page of 20.
                offset = 0;
                pageSize = 20;
                // The flag is flipped before the task, which reads it, is started, so each tap
                // requests the opposite order; the icon is chosen from the value before the flip.
                comprobanteSortAsc = !comprobanteSortAsc;
                // Example: with comprobanteSortAsc starting true, the first tap sends "nombredesc"
                // and the next one "nombreasc". Mode 1 reloads without the empty-list dialog.
                new ComprobantesLoader().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.sort_alphabetic:
                sortByFecha = true;
                sortByComprobante = false;
                sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortFechaButton.setColorNormalResId(R.color.colorPrimary);
                if (fechaSortAsc) sortFechaButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else sortFechaButton.setImageResource(R.mipmap.sort_alphabetic);
                offset = 0;
                pageSize = 20;
                // Same flip as for comprobantes: fechaSortAsc starts false, so the first tap asks
                // for "fechaasc".
                fechaSortAsc = !fechaSortAsc;
                new ComprobantesLoader().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.filter4:
                // The flag makes resetFilters clear every filter instead of one category. It is
                // put back at once, so later single-category resets are not affected.
                limpiandoFiltros = true;
                resetFilters();
                limpiandoFiltros = false;
                break;
            case R.id.filter:
                String[] data = new String[] { getString(R.string.dialog_opcion_fecha_hoy),
                        getString(R.string.dialog_opcion_fecha_semana),
                        getString(R.string.dialog_opcion_fecha_mes),
                        getString(R.string.dialog_opcion_fecha_dias),
                        getString(R.string.dialog_opcion_fecha_personalizado) };

                // The dialog is built not cancelable, so it closes only through one of its items
                // or buttons.
                AlertDialog.Builder builder4 = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AppTheme));
                builder4.setTitle("FILTRO DE FECHAS")
                        .setItems(data, new DateFilterClickListener2(this))
                        .setCancelable(false).setPositiveButton("SALIR", new EmptyDialogListener2())
                        .setNeutralButton("QUITAR FILTRO", new ComprobantesResetClickListener(this));

                AlertDialog alert4 = builder4.create();
                alert4.setOnShowListener(new NegativeButtonRedColorListener(alert4));
                alert4.show();

                break;
            case R.id.filter3:
                // tipoFiltro must be set before the dialog opens, because applyFilter reads it to
                // know which category the returned selection belongs to. The dialog gets a copy of
                // the current selection, so its edits reach the field only through applyFilter.
                tipoFiltro = 2;
                filterDialog = new FilterListDialogFragment();
                filterDialog.setup(22, "Filtros por Comprobantes", this, comprobantes, new ArrayList<>(comprobantesSeleccionados),comprobanteExcluido);
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Comprobantes");
                break;
            case R.id.filter5:
                tipoFiltro = 6;
                filterDialog = new FilterListDialogFragment();
                filterDialog.setup(22, "Filtros por Clientes", this, clientes, new ArrayList<>(clientesSeleccionados),clienteExcluido);
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Clientes");
                break;
            case R.id.filter7:
                tipoFiltro = 7;
                filterDialog = new FilterListDialogFragment();
                filterDialog.setup(22, "Filtros por Estados", this, estados, new ArrayList<>(estadosSeleccionados),estadoExcluido);
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Estados");
                break;
            case R.id.filter6:
                // Undoes only the most recent filter step.
                removeLastFilter();
                break;
            case R.id.filter8 :
                tipoFiltro = 4;
                filterDialog = new FilterListDialogFragment();
                filterDialog.setup(22, "Filtros por Vendedores", this, vendedores, new ArrayList<>(vendedoresSeleccionados),vendedorExcluido);
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Vendedores");
                break;
            case R.id.filter9 :
                tipoFiltro = 5;
                filterDialog = new FilterListDialogFragment();
                filterDialog.setup(22, "Filtros por Empresas", this, empresas, new ArrayList<>(empresasSeleccionadas),empresaExcluida);
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Empresas");
                break;
        }
    }

    /**
     * Reads the user, the optional client and the operation type from the intent, initializes all
     * filter state, wires the floating buttons, builds the recycler with its infinite scroll and
     * presets a seven-day date filter. No fetch starts here; the first load is started in
     * onCreateOptionsMenu.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.bottom_navigation);
        findViewById(R.id.action_text_empresa);

        Intent intent = getIntent();
        intent.getIntExtra("from", 0);
        // Precondition: the intent must carry "usuario", because its permissions and superuser
        // flag are read below without a null check.
        usuario = intent.getParcelableExtra("usuario");
        cliente = intent.getParcelableExtra("cliente");
        tipoOperacion = intent.getStringExtra("tipo");
        // Without a "tipo" extra the screen works in devolution mode.
        if(tipoOperacion == null) tipoOperacion = "Tipo devolucion";

        toolbar3 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar3);
        toolbar3.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar3.setNavigationOnClickListener(new SearchOrExitClickListener(this));

        //region inicializacion variables
        codigoCliente = fechaDesde = fechaHasta = "";
        vendedorExcluido = false;
        vendedores = new ArrayList<>(); vendedoresSeleccionados = new ArrayList<>(); vendedoresRespaldo = new ArrayList<>();
        vendedorCodigosRespaldo = new ArrayList<>(); vendedoresPorCodigo = new HashMap<>();
        empresaExcluida = false;
        empresas = new ArrayList<>(); empresasSeleccionadas = new ArrayList<>(); empresasRespaldo = new ArrayList<>();
        empresaCodigosRespaldo = new ArrayList<>(); empresasPorCodigo = new HashMap<>();
        comprobanteExcluido = false;
        comprobantes = new ArrayList<>(); comprobantesSeleccionados = new ArrayList<>(); comprobantesRespaldo = new ArrayList<>();
        comprobanteCodigosRespaldo = new ArrayList<>(); comprobantesPorCodigo = new HashMap<>();
        busquedaCerrada = false;
        total = 0; textoBusqueda = "";
        filtrosActivos = new ArrayList<>();
        comprobantesList = new ArrayList<>();
        // Every query selects the user's own company, taken from the permissions.
        codigoEmpresa = usuario.getPermisos().codigoempresa;
        // The initial order is by date, newest first: sortByFecha with fechaSortAsc false produces
        // "fechadesc".
        comprobanteSortAsc = true; fechaSortAsc = false; sortByComprobante = false; sortByFecha = true;
        comprobanteFilterActive = false; comprobanteExcluido = false; vendedorExcluido = false;
        empresaExcluida = false;
        empresaCodigos = new ArrayList<>(); comprobanteCodigos = new ArrayList<>(); vendedorCodigos = new ArrayList<>();
        clienteCodigos = new ArrayList<>(); estadoCodigos = new ArrayList<>();
        empresasRespaldo = new ArrayList<>(); comprobantesRespaldo = new ArrayList<>(); empresaCodigosRespaldo = new ArrayList<>();
        comprobantesSeleccionados = new ArrayList<>(); empresasSeleccionadas = new ArrayList<>();
        clienteExcluido = false; clientes = new ArrayList<>(); clientesSeleccionados = new ArrayList<>();
        clientesRespaldo = new ArrayList<>(); clienteCodigosRespaldo = new ArrayList<>(); clientesPorCodigo = new HashMap<>();
        estadoExcluido = false; estados = new ArrayList<>(); estadosSeleccionados = new ArrayList<>();
        estadosRespaldo = new ArrayList<>(); estadoCodigosRespaldo = new ArrayList<>(); estadosPorId = new HashMap<>();
        codigoBarras = "";
        tipoFiltro = 0; searchMode = 0;
        modoFiltro = false;
        //endregion

        //region inicializacion controles
        bottomNavigation.setVisibility(View.GONE);
        empresaTextView.setVisibility(View.GONE);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estadoText = (TextView) findViewById(R.id.estado);
        findViewById(R.id.sort_importe).setVisibility(View.GONE);
        findViewById(R.id.sort_numeric).setVisibility(View.GONE);

        sortComprobanteButton = ((FloatingActionButton) findViewById(R.id.sort_comprobante));
        sortFechaButton = ((FloatingActionButton) findViewById(R.id.sort_alphabetic));
        // The date sort button starts highlighted, since date order is the initial one.
        sortFechaButton.setLabelText("Ordenar por fecha");
        sortFechaButton.setColorNormalResId(R.color.colorPrimary);
        sortFechaButton.setImageResource(R.mipmap.sort_alphabetic_reverse);

        clearFiltersButton = ((FloatingActionButton) findViewById(R.id.filter4));
        filterFechaButton = ((FloatingActionButton) findViewById(R.id.filter));
        filterComprobanteButton = ((FloatingActionButton) findViewById(R.id.filter3));
        filterVendedorButton = ((FloatingActionButton) findViewById(R.id.filter8));
        filterEmpresaButton = ((FloatingActionButton) findViewById(R.id.filter9));
        removeLastFilterButton = ((FloatingActionButton) findViewById(R.id.filter6));
        filterClienteButton = ((FloatingActionButton) findViewById(R.id.filter5));
        filterEstadoButton = ((FloatingActionButton) findViewById(R.id.filter7));
        FloatingActionButton filter10Button = ((FloatingActionButton) findViewById(R.id.filter_stock));

        filterFechaButton.setLabelText("Filtrar por fecha");
        filterEmpresaButton.setLabelText("Filtrar por empresa");
        filterComprobanteButton.setLabelText("Filtrar por comprobante");
        filterEstadoButton.setLabelText("Filtrar por estado");
        filterClienteButton.setLabelText("Filtrar por cliente");
        filter10Button.setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.sort_numericDesc)).setLabelVisibility(View.GONE);
        sortComprobanteButton.setVisibility(View.VISIBLE);
        filterComprobanteButton.setVisibility(View.VISIBLE);
        // The undo button starts hidden; the filter menu shows or hides it when the menu opens.
        removeLastFilterButton.setVisibility(View.GONE);

        sortComprobanteButton.setOnClickListener(this);
        sortFechaButton.setOnClickListener(this);
        filterFechaButton.setOnClickListener(this);
        filterComprobanteButton.setOnClickListener(this);
        clearFiltersButton.setOnClickListener(this);
        removeLastFilterButton.setOnClickListener(this);
        filterEmpresaButton.setOnClickListener(this);
        filterEstadoButton.setOnClickListener(this);
        filterClienteButton.setOnClickListener(this);
        // Only super users get the vendedor filter button and its listener.
        if(usuario.isSuperUser()){
            filterVendedorButton.setVisibility(View.VISIBLE);
            filterVendedorButton.setOnClickListener(this);
        } else{
            filterVendedorButton.setVisibility(View.GONE);
            filterVendedorButton.setLabelVisibility(View.GONE);
        }

        // With a client passed in, every query is limited to it through the cliente parameter.
        if(cliente != null){
            codigoCliente = cliente.getIdentificador();
        }

        // When the menu opens in filter mode, the undo button follows the visibility of the
        // quitarUltimo link. When it closes, the toolbar items come back and the floating menu is
        // hidden until a toolbar item opens it again.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override public void onMenuToggle(boolean opened) {
                if(opened){
                    if(modoFiltro){
                        if(quitarUltimoText.getVisibility() == View.GONE){
                            removeLastFilterButton.setVisibility(View.GONE);
                        }else{
                            removeLastFilterButton.setVisibility(View.VISIBLE);
                        }

                    }
                }else{
                    setFilterMenuVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }

            }
        });

        quitarFiltrosText = (TextView) findViewById(R.id.quitarfiltros);
        quitarFiltrosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiandoFiltros = true;
                resetFilters();
                limpiandoFiltros = false;
            }
        });
        quitarUltimoText = (TextView) findViewById(R.id.quitaultimo);
        quitarUltimoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastFilter();
            }
        });
        // Tapping the status line shows a popup with one group per active filter kind; with no
        // active filters it does nothing.
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filtrosActivos.size() > 0){
                    ArrayList gruposFiltros = new ArrayList<>();
                    for (String filtro : filtrosActivos){
                        switch (filtro) {
                            case "0":
                                ArrayList<String> busqueda = new ArrayList<>();
                                UiHelpers.addGroup(busqueda, textoBusqueda, "Búsqueda", busqueda, gruposFiltros);
                                break;
                            // Only categories with a current selection get a group.
                            case "1":
                                if (comprobantesSeleccionados.size() > 0) gruposFiltros.add(new Pair("Comprobantes", comprobantesSeleccionados));
                                if (vendedoresSeleccionados.size() > 0) gruposFiltros.add(new Pair("Vendedores", vendedoresSeleccionados));
                                if (empresasSeleccionadas.size() > 0) gruposFiltros.add(new Pair("Empresas", empresasSeleccionadas));
                                if (clientesSeleccionados.size() > 0) gruposFiltros.add(new Pair("Clientes", clientesSeleccionados));
                                if (estadosSeleccionados.size() > 0) gruposFiltros.add(new Pair("Estados", estadosSeleccionados));
                                break;
                            case "2":
                                // Stored dates may carry a time, so the source format is chosen by
                                // whether ":" is present before converting to dd/MM/yyyy.
                                String sFormatoDFecha = "yyyy-MM-dd";
                                if(fechaDesde.contains(":")){
                                    sFormatoDFecha = "yyyy-MM-dd HH:mm:ss";
                                }
                                String fechaDesde2 = HelperApp.convertDate(fechaDesde, sFormatoDFecha, "dd/MM/yyyy");
                                String fechaHasta2 = HelperApp.convertDate(fechaHasta, sFormatoDFecha, "dd/MM/yyyy");
                                ArrayList lista = new ArrayList();
                                lista.add(fechaDesde2 + " - " + fechaHasta2);
                                AppUtils.addPairToList("Fecha", lista, gruposFiltros);
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(ComprobantesPreviews.this, estadoText, gruposFiltros).show();
                }
            }
        });
        //endregion

        //region Inicializar Recycler de Comprobantes
        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        LinearLayoutManager llm = UiHelpers.createLayoutManager(recyclerView,true,1);
        recyclerView.setLayoutManager(llm);

        // Only a controller left from an earlier creation is run here; on a fresh activity the
        // field is still null.
        if (this.scrollController != null) this.scrollController.execute();
        loadingMore = false;
        List<Comprobante2Model> itemsLoad = new ArrayList<>();
        // The adapter starts empty; refreshList swaps in a new adapter once data arrives.
        comprobantesAdapter = new ComprobanteAdapter(itemsLoad, this,
                usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(comprobantesAdapter);
        LoadMoreProvider loadMoreProvider = new LoadMoreProvider();
        // the infinite scroll needs both the adapter and the layout manager already set
        if (recyclerView.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        SpanCountProvider spanCountProv = new SpanCountProvider(recyclerView.getLayoutManager());
        // The controller gets this activity for its callbacks and the footer factory for the
        // loading row.
        this.scrollController = new InfiniteScrollController(recyclerView, this, true, loadMoreProvider, spanCountProv);
        //endregion

        offset = 0; pageSize = 20;

        fechaArchivo = HelperApp.getCurrentDate("ddMMyyyy");
        String sFormatoDFecha = "yyyy-MM-dd HH:mm:ss";
        String fechaHoy = HelperApp.getCurrentDate(sFormatoDFecha);
        // Default range: from seven days before now up to now, both in yyyy-MM-dd HH:mm:ss form;
        // only the date part reaches the query.
        fechaDesde = HelperApp.addDays(-7, fechaHoy);
        fechaHasta = HelperApp.addDays(0, fechaHoy);
        // Adding "2" makes the range count as an active filter, so the first query sends inicio=0
        // and the status line shows the filter note.
        filtrosActivos.add("2");
        Toast.makeText(this, "Filtros Activos. Se muestran por defecto los comprobante de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();

    }

    /**
     * Builds the toolbar menu, sets up the numeric code search and starts the first load in mode
     * 0. The load starts here because resetFilters and the search callbacks need searchView, which
     * exists only after the menu is inflated.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_devolucion_pre_registro, menu);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, filtrosActivos.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        menu.findItem(R.id.action_sinc).setVisible(true);

        // The search view takes numbers only; opening it sets searchMode to 1, which the query
        // sends as codigo=1 when the search is not exact.
        searchView = (SearchView) menu.findItem(R.id.action_search_code).getActionView();
        if (null != searchView) {
            searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView lupa = (ImageView) this.searchView.findViewById(R.id.search_button);
            lupa.setImageDrawable(
                    ContextCompat.getDrawable(this, R.mipmap.buscar_codigo)
            );
            searchView.setOnSearchClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchMode = 1;
                        }
                    }
            );
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search drops the text search and reloads, unless busquedaCerrada
                    // is set.
                    if (!busquedaCerrada) {
                        clearSearch();
                    }
                    return false;
                }
            });
        }


        // trae los datos de adapter.
        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 0);

        return true;
    }

    /**
     * Any touch on the screen closes the floating menu first; the event still reaches its target
     * through the default dispatch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Toolbar actions. The filter and sort items open the floating menu with only the matching
     * buttons; the summary item opens HtmlDetalle with the last query; the barcode item starts the
     * scanner with request code 3; the sync item reloads the first page when online.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filtro) {

            // modoFiltro tells the toggle listener to adjust the undo button when the menu opens.
            modoFiltro = true;

            // The toolbar items stay hidden while the floating menu is open and return when it
            // closes.
            setFilterMenuVisible(false);

            sortFechaButton.setVisibility(View.GONE);
            sortFechaButton.setLabelVisibility(View.GONE);
            sortComprobanteButton.setVisibility(View.GONE);
            sortComprobanteButton.setLabelVisibility(View.GONE);

            filterFechaButton.setVisibility(View.VISIBLE);
            filterFechaButton.setLabelVisibility(View.VISIBLE);
            clearFiltersButton.setVisibility(View.VISIBLE);
            clearFiltersButton.setLabelVisibility(View.VISIBLE);
            removeLastFilterButton.setVisibility(View.VISIBLE);
            removeLastFilterButton.setLabelVisibility(View.VISIBLE);

            // Each category's button shows only if the last response supplied options for it;
            // vendedor also needs a super user.
            if(vendedores.size() > 0 && usuario.isSuperUser()){
                filterVendedorButton.setVisibility(View.VISIBLE);
                filterVendedorButton.setLabelVisibility(View.VISIBLE);
            }else{
                filterVendedorButton.setVisibility(View.GONE);
                filterVendedorButton.setLabelVisibility(View.GONE);
            }

            if(comprobantesPorCodigo.size() == 0){
                filterComprobanteButton.setVisibility(View.GONE);
                filterComprobanteButton.setLabelVisibility(View.GONE);
            }else{
                filterComprobanteButton.setVisibility(View.VISIBLE);
                filterComprobanteButton.setLabelVisibility(View.VISIBLE);
            }

            if (empresasPorCodigo.size() == 0){
                filterEmpresaButton.setVisibility(View.GONE);
                filterEmpresaButton.setLabelVisibility(View.GONE);
            }else {
                filterEmpresaButton.setVisibility(View.VISIBLE);
                filterEmpresaButton.setLabelVisibility(View.VISIBLE);
            }
            if(estados.size() > 0){
                filterEstadoButton.setVisibility(View.VISIBLE);
                filterEstadoButton.setLabelVisibility(View.VISIBLE);
            }else {
                filterEstadoButton.setVisibility(View.GONE);
                filterEstadoButton.setLabelVisibility(View.GONE);
            }
            if (clientes.size() > 0){
                filterClienteButton.setVisibility(View.VISIBLE);
                filterClienteButton.setLabelVisibility(View.VISIBLE);
            }else {
                filterClienteButton.setVisibility(View.GONE);
                filterClienteButton.setLabelVisibility(View.GONE);
            }

            actionMenu.setVisibility(View.VISIBLE);
            actionMenu.open(true);

        }else if (id == R.id.action_sort) {
            modoFiltro = false;

            setFilterMenuVisible(false);
            actionMenu.setVisibility(View.VISIBLE);
            actionMenu.open(true);
            sortFechaButton.setVisibility(View.VISIBLE);
            sortFechaButton.setLabelVisibility(View.VISIBLE);
            sortComprobanteButton.setVisibility(View.VISIBLE);
            sortComprobanteButton.setLabelVisibility(View.VISIBLE);

            filterComprobanteButton.setVisibility(View.GONE);
            filterComprobanteButton.setLabelVisibility(View.GONE);
            filterFechaButton.setVisibility(View.GONE);
            filterFechaButton.setLabelVisibility(View.GONE);
            filterVendedorButton.setVisibility(View.GONE);
            filterVendedorButton.setLabelVisibility(View.GONE);
            filterEmpresaButton.setVisibility(View.GONE);
            filterEmpresaButton.setLabelVisibility(View.GONE);
            filterClienteButton.setVisibility(View.GONE);
            filterClienteButton.setLabelVisibility(View.GONE);
            filterEstadoButton.setVisibility(View.GONE);
            filterEstadoButton.setLabelVisibility(View.GONE);
            clearFiltersButton.setVisibility(View.GONE);
            clearFiltersButton.setLabelVisibility(View.GONE);
            removeLastFilterButton.setVisibility(View.GONE);
            removeLastFilterButton.setLabelVisibility(View.GONE);

        }else if (id == R.id.action_trazabilidad_resumen) {
            // The default report is for devoluciones; "TIpo Remision" switches the file name,
            // endpoint and title.
            String filename =  "Resumen_comprobantes_" + "devoluciones_" + fechaArchivo + ".pdf";
            String endpoint = "consultar/comprobantes/resumen";
            String titulo = "Registro devoluciones";
            switch (tipoOperacion) {
                case "TIpo Remision":
                    filename =  "Resumen_comprobantes_" + "remision_" + fechaArchivo + ".pdf";
                    endpoint = "consultar/remision/resumen";
                    titulo = "Registro remision";
                    break;
            }

            Intent resultIntent = new Intent(this, HtmlDetalle.class);
            resultIntent.putExtra("id", "");
            resultIntent.putExtra("filename", filename);
            resultIntent.putExtra("endpoint", endpoint);
            resultIntent.putExtra("titulo", titulo);
            // params carries the query string of the last fetch, so the report follows the current
            // filters, sort and page; it is null until a fetch has built one.
            resultIntent.putExtra("params", urlConsulta);
            // The filters flag is true when updateFilterUI has added the " | Filtros Activos" note
            // to the status text.
            resultIntent.putExtra("filtros", this.estadoText.getText().toString().contains("Filtros"));
            resultIntent.putExtra("usuario", usuario);
            startActivity(resultIntent);
        }else if (id == R.id.action_barcode){
            Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
            intent.putExtra("barcode", true);
            // onActivityResult matches the result by this request code 3.
            startActivityForResult(intent, 3);

        }else if (id == R.id.action_sinc) {
            if (HelperApp.isOnline(ComprobantesPreviews.this, true)) {
                // A manual sync restarts at the first page of 20 and shows the empty-list dialog
                // if nothing comes back.
                offset = 0; pageSize = 20;
                new ComprobantesLoader().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, 0);
            } else {
                Toast.makeText(ComprobantesPreviews.this, ComprobantesPreviews.this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A scanned code becomes the codebar parameter of the next load only; the loader clears
     * codigoBarras after that fetch.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
            codigoBarras = data.getStringExtra("code");
            offset = 0;
            new ComprobantesLoader().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
    }

    /**
     * Runs one fetch off the main thread and applies it on the main thread. The single parameter
     * picks the mode: 0 replaces the list and warns when it is empty, 1 replaces it silently, -1
     * appends the next page. The mode travels as the first element of the result so onPostExecute
     * can branch on it.
     */
    public final class ComprobantesLoader extends AsyncTask<Integer, Integer, List> {

        public ProgressWaitDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Each task shows its own progress dialog and dismisses it at the end of
            // onPostExecute.
            progressDialog = new ProgressWaitDialog(ComprobantesPreviews.this, ComprobantesPreviews.this.getString(R.string.obteniendo_informacion), true);
            progressDialog.show();
        }

        @Override
        protected List doInBackground(Integer... params) {
            List result = new ArrayList();
            result.add(params[0]);
            // Only append mode keeps offset where the previous fetch left it, so the next page
            // starts after the rows already shown. It also makes fetchComprobantes pass the
            // current option lists to parseCodeMap instead of empty ones.
            boolean noFiltrar = params[0] == -1;
            synchronized (fetchLock) {
                // Reloads start from the first page even if an earlier fetch moved the window.
                if (!noFiltrar) offset = 0;
                result.add(fetchComprobantes(noFiltrar));
                // The barcode applies to this one request only.
                codigoBarras = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(List result) {
            int where = (Integer) result.get(0);
            switch (where){
                case 0:
                    // Full reload: the fetched list becomes comprobantesList, a copy becomes
                    // comprobantesTodos, and refreshList builds a new adapter from a further copy.
                    // updateFilterUI runs afterwards, so its status text with the filter note
                    // replaces the plain count refreshList wrote.
                    comprobantesList = ((List<Comprobante2Model>) result.get(1));
                    comprobantesTodos = new ArrayList<>((List<Comprobante2Model>) result.get(1));
                    refreshList();
                    updateFilterUI();
                    // Only mode 0 warns about an empty result.
                    if(comprobantesList.size() <=0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ComprobantesPreviews.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        builder.setCustomTitle(HelperApp.createDialogTitle(ComprobantesPreviews.this, ComprobantesPreviews.this.getString(R.string.dialog_pago_tit), false, false));
                        builder.setIcon(R.mipmap.ic_warning_black_24dp);
                        builder.setMessage("No existen comprobantes para mostrar");
                        builder.setCancelable(false);
                        builder.setPositiveButton("De acuerdo", new EmptyDialogListener2());

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                case -1:
                    // Append: the adapter keeps its own copy of the rows, so the new page is added
                    // to the adapter and to both lists separately. Example: with 20 rows shown and
                    // 20 fetched, start is 20 and the insert notification covers positions 20 to
                    // 39.
                    List itemsLoad = (List) result.get(1);
                    int start = comprobantesAdapter.items.size();
                    // Now add items to adapater
                    comprobantesAdapter.items.addAll(itemsLoad);
                    comprobantesAdapter.notifyItemRangeInserted(start, itemsLoad.size());
                    updateFilterUI();
                    comprobantesList.addAll(itemsLoad);
                    comprobantesTodos.addAll(itemsLoad);
                    // From here isMultiSelect reports false again.
                    loadingMore = false;

                    break;
                case 1:
                    comprobantesList = ((List<Comprobante2Model>) result.get(1));
                    comprobantesTodos = new ArrayList<>((List<Comprobante2Model>) result.get(1));
                    refreshList();
                    updateFilterUI();
                    break;
            }

            // Only the buttons are toggled here; their labels keep whatever visibility the menu
            // last set.
            if(filtrosDisponibles[0] == 1){
                filterComprobanteButton.setVisibility(View.VISIBLE);
            }else{
                filterComprobanteButton.setVisibility(View.GONE);
            }

            if(filtrosDisponibles[1] == 1){
                filterVendedorButton.setVisibility(View.VISIBLE);
            }else{
                filterVendedorButton.setVisibility(View.GONE);
            }

            if(filtrosDisponibles[2] == 1){
                filterEmpresaButton.setVisibility(View.VISIBLE);
            }else{
                filterEmpresaButton.setVisibility(View.GONE);
            }
            if(filtrosDisponibles[3] == 1){
                filterEstadoButton.setVisibility(View.VISIBLE);
            }else{
                filterEstadoButton.setVisibility(View.GONE);
            }
            if(filtrosDisponibles[4] == 1){
                filterClienteButton.setVisibility(View.VISIBLE);
            }else{
                filterClienteButton.setVisibility(View.GONE);
            }

            this.progressDialog.dismiss();
        }
    }

    /**
     * Builds the query from the shared state, posts it and parses the reply; it runs on a loader's
     * background thread under fetchLock. It also rebuilds each category's option list and lookup
     * map, sets total, advances offset by pageSize and replaces filtrosDisponibles. On an empty
     * reply or a JSON error it returns an empty list, and fields assigned before the error keep
     * their new values.
     */
    public ArrayList fetchComprobantes(boolean filtrando) {
        ArrayList<Comprobante2Model> listaComprobantes = new ArrayList<>();

        String server = "";
        try {
            // The server base URL is column 3 of the SERVER row in the local table; with no row it
            // stays empty, and on an exception it becomes "ocupado".
            Cursor cursor = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                server = cursor.getString(3);
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex){
            ex.printStackTrace();
            server = "ocupado";
        }
        StringBuilder url = new StringBuilder();
        String endpoint = "/apph/consultar/comprobantes";
        // The endpoint depends on an exact match of tipoOperacion.
        switch (tipoOperacion) {
            case "TIpo Remision":
                endpoint = "/apph/remitos/consultar/remisioncomp"; break;
        }
        // urlConsulta is rebuilt from scratch on every fetch.
        urlConsulta = "?authorization=" + HelperApp.getAuthorization(getApplicationContext());
        urlConsulta += "&idusuario=" + usuario.getIdUsuario();
        // inicio is 1 only when no filter kind is active.
        urlConsulta += "&inicio=" + (filtrosActivos.size() == 0 ? 1 : 0);
        // desdereg is the first record and hastareg the page size, not an end index. Example: the
        // first page sends desdereg=0&hastareg=20; after it parses, offset is 20, so an appended
        // page sends desdereg=20&hastareg=20.
        urlConsulta += "&desdereg=" + offset;
        urlConsulta += "&hastareg=" + pageSize;
        urlConsulta += "&empresasel=" + codigoEmpresa;
        String parteCliente = "";
        if (this.cliente != null) parteCliente = "&cliente=" + codigoCliente;
        urlConsulta += parteCliente;
        // The range is sent only when both ends are set; a value with a time part is passed only
        // up to its first space, so only the date goes out.
        if (!fechaDesde.equals("") && !fechaHasta.equals("")) {
            if (fechaDesde.contains(" ")) {
                StringBuilder builder = new StringBuilder().append(urlConsulta).append("&desde=");
                urlConsulta = AppUtils.appendSubstringBefore(fechaDesde, " ", 0, builder);
            } else { urlConsulta += "&desde=" + fechaDesde; }
            if (fechaHasta.contains(" ")) {
                StringBuilder builder = new StringBuilder().append(urlConsulta).append("&hasta=");
                urlConsulta = AppUtils.appendSubstringBefore(fechaHasta, " ", 0, builder);
            } else { urlConsulta += "&hasta=" + fechaHasta; }
        }
        if (!codigoBarras.equals("")) {
            urlConsulta += "&codebar=" + codigoBarras;
        }
        // The comprobante order applies only when sortByFecha is false, because the date check
        // runs last and overwrites it. With neither flag set the order stays "fechadesc".
        String orden = "fechadesc";
        if(sortByComprobante){
            orden = comprobanteSortAsc ? "nombreasc" : "nombredesc";
        }else{
            orden = "fechadesc";
        }
        if(sortByFecha){
            orden = fechaSortAsc ? "fechaasc" : "fechadesc";
        }
        urlConsulta = UiHelpers.appendThree(new StringBuilder(),urlConsulta,"&orden=",orden);

        // Parameters are appended in the order the filter kinds appear in filtrosActivos.
        for (String filtro : filtrosActivos) {
            switch (filtro) {
                case "0":
                    // The exact-match choice comes from the "switch" entry of the "Busqueda"
                    // preferences, false by default.
                    SharedPreferences preferences = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
                    boolean isExact = preferences.getBoolean("switch", false);
                    // the text is quoted on a copy so later pages don't quote it again
                    String busqueda = textoBusqueda;
                    // Quote choice: text holding both quote kinds has its double quotes turned
                    // into single ones; text with a single quote is then wrapped in double quotes,
                    // any other text in single quotes. Example: abc goes out as 'abc', a'b as
                    // "a'b".
                    if(busqueda.contains("\'") && busqueda.contains("\"")){
                        busqueda = busqueda.replaceAll("\"","'");
                    }
                    if(busqueda.contains("\'")) {
                        busqueda = StringViewUtils.appendBoth(new StringBuilder("\""), busqueda, "\"");
                    } else {
                        busqueda = StringViewUtils.appendBoth(new StringBuilder("'"), busqueda, "'");
                    }
                    urlConsulta += "&buscar=" + busqueda;
                    if (isExact) {
                        urlConsulta += "&exacta=1";
                    } else {
                        urlConsulta += "&exacta=0&codigo=" + searchMode;
                    }
                    break;
                // Within the category filters, a category is sent only if its FilterActive flag is
                // set and it has at least one code.
                case "1":
                    String aux = "";
                    String aux2 = "";
                    String aux4 = "";
                    String aux5 = "";
                    String aux6 = "";

                    // each filter is sent as a comma separated list of quoted codes
                    if(this.comprobanteFilterActive){
                        if(comprobanteCodigos.size() > 0){
                            for (String comprobante : (ArrayList<String>) comprobanteCodigos){
                                // Each code is added quoted and followed by a comma, so codes 7
                                // and 9 give '7','9', and trimEnd is asked to drop the final
                                // comma.
                                aux = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(aux, "'"), comprobante, "',");
                            }
                            aux = UiHelpers.trimEnd(aux,1,0);
                            // The "&" and "%26" arguments are passed so that an ampersand inside
                            // the codes is written in its encoded form and cannot start a new
                            // query parameter.
                            urlConsulta = UiHelpers.appendReplacing(new StringBuilder().append(urlConsulta), "&comprobante=", aux, "&", "%26");
                        }
                    }
                    if(this.vendedorFilterActive){
                        if(vendedorCodigos.size() > 0){
                            for (String vendedor : (ArrayList<String>) vendedorCodigos){
                                aux2 = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(aux2, "'"), vendedor, "',");
                            }
                            aux2 = UiHelpers.trimEnd(aux2,1,0);
                            urlConsulta = UiHelpers.appendReplacing(new StringBuilder().append(urlConsulta), "&vendedor=", aux2, "&", "%26");
                        }

                    }
                    if(this.empresaFilterActive){
                        if(empresaCodigos.size() > 0){
                            for (String empresa : (ArrayList<String>) empresaCodigos){
                                aux4 = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(aux4, "'"), empresa, "',");
                            }
                            aux4 = UiHelpers.trimEnd(aux4,1,0);
                            urlConsulta = UiHelpers.appendReplacing(new StringBuilder().append(urlConsulta), "&empresa=", aux4, "&", "%26");
                        }

                    }
                    if(this.estadoFilterActive){
                        if(estadoCodigos.size() > 0){
                            for (String estado : (ArrayList<String>) estadoCodigos){
                                aux5 = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(aux5, "'"), estado, "',");
                            }
                            aux5 = UiHelpers.trimEnd(aux5,1,0);
                            urlConsulta = UiHelpers.appendReplacing(new StringBuilder().append(urlConsulta), "&estado=", aux5, "&", "%26");
                        }


                    }
                    if(this.clienteFilterActive){
                        if(clienteCodigos.size() > 0){
                            for (String cliente : (ArrayList<String>) clienteCodigos){
                                aux6 = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(aux6, "'"), cliente, "',");
                            }
                            aux6 = UiHelpers.trimEnd(aux6,1,0);
                            urlConsulta = UiHelpers.appendReplacing(new StringBuilder().append(urlConsulta), "&cliente=", aux6, "&", "%26");
                        }
                    }
                    break;
            }
        }

        url.append(server);
        url.append(endpoint);
        url.append(urlConsulta);

        // The full URL is server, endpoint and query string, opened as a POST; an empty reply
        // skips all parsing.
        String res = HelperApp.readResponse(HelperApp.openConnection(HelperApp.createUrl(HelperApp.prepareUrl(getApplicationContext(), url.toString())), "POST"));

        if (!res.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                JSONArray comprobantesJson = jsonObject.getJSONArray("comprobantes");
                JSONArray tiposJson = jsonObject.getJSONArray("comprobantestipos");
                JSONArray vendedoresJson = jsonObject.getJSONArray("vendedores");
                JSONArray empresasJson = jsonObject.getJSONArray("empresas");
                JSONArray estadosJson = jsonObject.getJSONArray("estados");
                JSONArray clientesJson = jsonObject.getJSONArray("clientes");
                // A local array, so the field keeps the last good flags if parsing throws; it is
                // assigned to the field only after every category has been read.
                Integer[] filtrosDisponibles = new Integer[5];

                if (tiposJson.length() > 0) {
                    filtrosDisponibles[0] = 1;
                    String campoCodigo = "codigo";
                    // In append mode the current names are handed in as the starting list, on a
                    // full reload an empty one; the returned map and list replace the fields.
                    List existingValues = filtrando ? comprobantes : new ArrayList();
                    Object[] result = HelperApp.parseCodeMap(tiposJson, campoCodigo, comprobantesPorCodigo, existingValues);
                    comprobantesPorCodigo = ((HashMap) result[0]);
                    comprobantes = ((List) result[1]);
                } else {
                    filtrosDisponibles[0] = 0;
                }
                if (vendedoresJson.length() > 0) {
                    filtrosDisponibles[1] = 1;
                    String campoCodigo = "codigo";
                    List existingValues = filtrando ? vendedores : new ArrayList();
                    Object[] result = HelperApp.parseCodeMap(vendedoresJson, campoCodigo, vendedoresPorCodigo, existingValues);
                    vendedoresPorCodigo = ((HashMap) result[0]);
                    vendedores = ((List) result[1]);
                } else {
                    filtrosDisponibles[1] = 0;
                }
                if (empresasJson.length() > 0) {
                    filtrosDisponibles[2] = 1;
                    String campoCodigo = "codigo";
                    List existingValues = filtrando ? empresas : new ArrayList();
                    Object[] result = HelperApp.parseCodeMap(empresasJson, campoCodigo, empresasPorCodigo, existingValues);
                    empresasPorCodigo = ((HashMap) result[0]);
                    empresas = ((List) result[1]);
                }else {
                    filtrosDisponibles[2] = 0;
                }
                // Estados use the "id" field where the other categories use "codigo".
                if (estadosJson.length() > 0) {
                    filtrosDisponibles[3] = 1;
                    String campoCodigo = "id";
                    List existingValues = filtrando ? estados : new ArrayList();
                    Object[] result = HelperApp.parseCodeMap(estadosJson, campoCodigo, estadosPorId, existingValues);
                    estadosPorId = ((HashMap) result[0]);
                    estados = ((List) result[1]);
                }else {
                    filtrosDisponibles[3] = 0;
                }
                if (clientesJson.length() > 0) {
                    filtrosDisponibles[4] = 1;
                    String campoCodigo = "codigo";
                    List existingValues = filtrando ? clientes : new ArrayList();
                    Object[] result = HelperApp.parseCodeMap(clientesJson, campoCodigo, clientesPorCodigo, existingValues);
                    clientesPorCodigo = ((HashMap) result[0]);
                    clientes = ((List) result[1]);
                }else {
                    filtrosDisponibles[4] = 0;
                }
                // Each successful parse advances offset by one page and takes total from
                // "cantidad".
                if (comprobantesJson.length() >= 0) {
                    listaComprobantes = parseComprobantes(comprobantesJson);
                    total = jsonObject.getInt("cantidad");
                    offset += pageSize;
                }
                this.filtrosDisponibles = filtrosDisponibles;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listaComprobantes;
    }

    /**
     * Rebuilds the adapter from a copy of comprobantesList, so later changes to that list reach
     * the screen only through the loader's append branch or another refresh. It writes the plain
     * count and hides the clear-filters link; the loader then calls updateFilterUI, which restores
     * both when filters are active. Example: total 1 gives " Comprobante", total 0 or 2 the
     * plural.
     */
    public void refreshList() {
        comprobantesAdapter = new ComprobanteAdapter(new ArrayList<>(comprobantesList), this,
                usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(comprobantesAdapter);
        UiHelpers.appendToView(new StringBuilder().append(total), total == 1 ? " Comprobante" : " Comprobantes", estadoText);
        quitarFiltrosText.setVisibility(View.GONE);
        pageMode = 0;
    }

    /**
     * Turns each array element into a Comprobante2Model with Gson and then sets its id from the
     * element's "id" field. An element that does not parse as a JSON object is logged and skipped;
     * one without "id" is kept with an empty id. The result keeps the array order.
     */
    public ArrayList parseComprobantes(JSONArray JSarrayComprobanteS) {

        ArrayList<Comprobante2Model> animalList = new ArrayList<Comprobante2Model>();
        for (int i = 0; i < JSarrayComprobanteS.length(); i++) {
            Comprobante2Model animalItem = null;
            String id;
            try {
                JSONObject animalJSON = new JSONObject(JSarrayComprobanteS.getString(i));
                animalItem = new Gson().fromJson(JSarrayComprobanteS.getString(i), Comprobante2Model.class);
                id = animalJSON.getString("id");
            } catch (JSONException e) {
                Log.i("ComproabantesOnDemand", "Error parseando JSON " + e.getMessage());
                id = "";
            }
            if(animalItem != null){
                animalItem.id = id;
                animalList.add(animalItem);
            }
        }
        return animalList;

    }

    /**
     * Receives the chosen range as two dd/MM/yyyy values at positions 0 and 1, stores them as
     * yyyy-MM-dd, marks the date filter active once and reloads the first page without the
     * empty-list dialog.
     */
    @Override public void onFilterApplied(ArrayList<Object> values, boolean excluded) {
        String sFormoDFecha = "dd/MM/yyyy";
        String sFormoAFecha = "yyyy-MM-dd";
        String d = values.get(0).toString();
        String h = values.get(1).toString();

        offset = 0;

        fechaDesde = HelperApp.convertDate(d,sFormoDFecha,sFormoAFecha);
        fechaHasta = HelperApp.convertDate(h,sFormoDFecha,sFormoAFecha);

        if(!filtrosActivos.contains("2")) filtrosActivos.add("2");

        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }

    /**
     * Empty dates stop the desde and hasta parameters, and removing "2" lets inicio become 1 when
     * no other filter remains.
     */
    @Override public void onFilterCancelled(boolean eliminarfiltro) {
        String fechaNula = "";
        fechaDesde = fechaHasta = fechaNula;
        filtrosActivos.remove("2");
        offset = 0;
        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }

    /**
     * Applies a selection returned by a list dialog to the category named by tipoFiltro, keeping
     * the category's previous names and codes as its undo copy, then reloads from the first page.
     * The codes for the query come from getKeysForValues with that category's lookup map.
     */
    @Override
    public void applyFilter(List<String> itemsSelected, boolean excluded) {
        if(!filtrosActivos.contains("1")) filtrosActivos.add("1");

        // The backups cleared here are emptied so that undo reaches only the category edited now.
        // Example: after an empresa filter and then a vendedor filter, the empresa backup is gone,
        // and removeLastFilter with tipoFiltro 4 restores only vendedores.
        empresasRespaldo.clear(); comprobantesRespaldo.clear(); vendedoresRespaldo.clear();
        empresaCodigosRespaldo.clear(); vendedorCodigosRespaldo.clear(); comprobanteCodigosRespaldo.clear();
        clienteCodigosRespaldo.clear(); estadoCodigosRespaldo.clear();

        // keep the previous selection so the last filter can be undone
        switch (tipoFiltro){
            case 2:
                comprobantesRespaldo = new ArrayList(comprobantesSeleccionados);
                comprobanteCodigosRespaldo = new ArrayList(comprobanteCodigos);
                comprobanteFilterActive = true;
                // The primary color marks the category as filtered; resetFilters turns it back to
                // the accent color.
                filterComprobanteButton.setColorNormalResId(R.color.colorPrimary);
                comprobantesSeleccionados = UiHelpers.tagButton(1,filterComprobanteButton,itemsSelected);
                comprobanteExcluido = excluded;
                comprobanteCodigos = HelperApp.getKeysForValues(itemsSelected,comprobantesPorCodigo);
                break;
            case 4:
                vendedoresRespaldo = new ArrayList(vendedoresSeleccionados);
                vendedorCodigosRespaldo = new ArrayList(vendedorCodigos);
                vendedorFilterActive = true;
                filterVendedorButton.setColorNormalResId(R.color.colorPrimary);
                vendedoresSeleccionados = UiHelpers.tagButton(1,filterVendedorButton,itemsSelected);
                vendedorExcluido = excluded;
                vendedorCodigos = HelperApp.getKeysForValues(itemsSelected,vendedoresPorCodigo);
                break;
            case 5:
                empresasRespaldo = new ArrayList(empresasSeleccionadas);
                empresaCodigosRespaldo = new ArrayList(empresaCodigos);
                empresaFilterActive = true;
                filterEmpresaButton.setColorNormalResId(R.color.colorPrimary);
                empresasSeleccionadas = UiHelpers.tagButton(1,filterEmpresaButton,itemsSelected);
                empresaExcluida = excluded;
                empresaCodigos = HelperApp.getKeysForValues(itemsSelected,empresasPorCodigo);
                break;
            case 6:
                clientesRespaldo = new ArrayList(clientesSeleccionados);
                clienteCodigosRespaldo = new ArrayList(clienteCodigos);
                clienteFilterActive = true;
                filterClienteButton.setColorNormalResId(R.color.colorPrimary);
                clientesSeleccionados = UiHelpers.tagButton(1,filterClienteButton,itemsSelected);
                clienteExcluido = excluded;
                clienteCodigos = HelperApp.getKeysForValues(itemsSelected,clientesPorCodigo);
                break;
            case 7:
                estadosRespaldo = new ArrayList(estadosSeleccionados);
                estadoCodigosRespaldo = new ArrayList(estadoCodigos);
                estadoFilterActive= true;
                filterEstadoButton.setColorNormalResId(R.color.colorPrimary);
                estadosSeleccionados = UiHelpers.tagButton(1,filterEstadoButton,itemsSelected);
                estadoExcluido = excluded;
                estadoCodigos = HelperApp.getKeysForValues(itemsSelected,estadosPorId);
                break;
        }

        // total stays zero until the new count arrives with the response.
        offset = 0;total = 0;
        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }

    /**
     * Removes filters, goes back to the default order and reloads the first page in mode 0. With
     * limpiandoFiltros set it clears every category, every filter key and the undo link; otherwise
     * it clears only the category in tipoFiltro and drops key "1" once no category is left.
     * searchView must exist, so this works only after onCreateOptionsMenu.
     */
    public void resetFilters() {
        actionMenu.close(true);

        // The first setIconified(true) clears any query text and the second collapses the view,
        // which is how SearchView treats a field that still holds text.
        if (!this.searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        if (limpiandoFiltros) {
            filtrosActivos.clear();

            comprobanteFilterActive = false;
            filterComprobanteButton.setColorNormalResId(R.color.colorAccent);
            comprobantesSeleccionados = StringViewUtils.setButtonTag(0, filterComprobanteButton);
            comprobanteExcluido = false;

            vendedorFilterActive = false;
            filterVendedorButton.setColorNormalResId(R.color.colorAccent);
            vendedoresSeleccionados = StringViewUtils.setButtonTag(0,filterVendedorButton);
            vendedorExcluido = false;

            empresaFilterActive = false;
            filterEmpresaButton.setColorNormalResId(R.color.colorAccent);
            empresasSeleccionadas = StringViewUtils.setButtonTag(0, filterEmpresaButton);
            empresaExcluida = false;

            clienteFilterActive = false;
            filterClienteButton.setColorNormalResId(R.color.colorAccent);
            clientesSeleccionados = StringViewUtils.setButtonTag(0, filterClienteButton);
            clienteExcluido = false;

            estadoFilterActive = false;
            filterEstadoButton.setColorNormalResId(R.color.colorAccent);
            estadosSeleccionados = StringViewUtils.setButtonTag(0, filterEstadoButton);
            estadoExcluido = false;

            // Emptying fechaHasta alone stops the date range, because the query adds desde and
            // hasta only when both are non-empty.
            fechaHasta = "";
            quitarUltimoText.setVisibility(View.GONE);
        } else {
            switch (tipoFiltro) {
                case 2:
                    comprobanteFilterActive = false;
                    filterComprobanteButton.setColorNormalResId(R.color.colorAccent);
                    comprobantesSeleccionados = StringViewUtils.setButtonTag(0, filterComprobanteButton);
                    comprobanteExcluido = false;

                    // Key "1" stays while any other category is still filtered.
                    if(!vendedorFilterActive && !empresaFilterActive && !clienteFilterActive && !estadoFilterActive){
                        filtrosActivos.remove("1");
                    }
                    break;
                case 4:
                    vendedorFilterActive = false;
                    filterVendedorButton.setColorNormalResId(R.color.colorAccent);
                    vendedoresSeleccionados = StringViewUtils.setButtonTag(0,filterVendedorButton);
                    vendedorExcluido = false;
                    if(!comprobanteFilterActive && !empresaFilterActive && !clienteFilterActive && !estadoFilterActive){
                        filtrosActivos.remove("1");
                    }
                    break;
                case 5:
                    empresaFilterActive = false;
                    filterEmpresaButton.setColorNormalResId(R.color.colorAccent);
                    empresasSeleccionadas = StringViewUtils.setButtonTag(0, filterEmpresaButton);
                    empresaExcluida = false;
                    if(!comprobanteFilterActive && !vendedorFilterActive && !clienteFilterActive && !estadoFilterActive){
                        filtrosActivos.remove("1");
                    }
                    break;
                case 6:
                    clienteFilterActive = false;
                    filterClienteButton.setColorNormalResId(R.color.colorAccent);
                    clientesSeleccionados = StringViewUtils.setButtonTag(0, filterClienteButton);
                    clienteExcluido = false;
                    if(!comprobanteFilterActive && !vendedorFilterActive && !empresaFilterActive && !estadoFilterActive){
                        filtrosActivos.remove("1");
                    }
                    break;
                case 7:
                    estadoFilterActive = false;
                    filterEstadoButton.setColorNormalResId(R.color.colorAccent);
                    estadosSeleccionados = StringViewUtils.setButtonTag(0, filterEstadoButton);
                    estadoExcluido = false;
                    if(!comprobanteFilterActive && !vendedorFilterActive && !empresaFilterActive && !clienteFilterActive){
                        filtrosActivos.remove("1");
                    }
                    break;
            }
        }

        offset = 0; total = 0;
        // With sortByComprobante false the order falls back to the date order; if sortByFecha is
        // also false, "fechadesc" is sent.
        sortByComprobante = false;
        comprobanteSortAsc = false;
        sortFechaButton.setColorNormalResId(R.color.colorAccent);
        sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
        sortFechaButton.setImageResource(R.mipmap.sort_alphabetic);
        sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    //region Metodos varios
    public void removeLastFilter() {
        // Undoes the newest filter step, picked by the key SqlAppender.fromEnd returns from
        // filtrosActivos: for "1" the category in tipoFiltro gets its backup back, for "2" the
        // dates are cleared, for "0" the search text. With no key left it clears everything.
        offset = 0; total = 0;
        if(filtrosActivos.size() > 0){
            // Makes the next updateFilterUI hide the undo link.
            this.quitarUltimoVisible = true;
            switch ((String)SqlAppender.fromEnd(filtrosActivos,1)){
                case "1":
                    switch (tipoFiltro){
                        case 2:
                            comprobantesSeleccionados = new ArrayList(comprobantesRespaldo);
                            comprobanteCodigos = new ArrayList(comprobanteCodigosRespaldo);
                            // An empty backup means the category had no earlier selection, so the
                            // category is reset instead, which also reloads.
                            if (comprobantesRespaldo.size() == 0) { resetFilters();
                                comprobanteFilterActive = false;
                            } else {
                                offset = 0; total = 0;
                                new ComprobantesLoader().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                            }
                            break;
                        case 4:
                            vendedoresSeleccionados = new ArrayList(vendedoresRespaldo);
                            vendedorCodigos = new ArrayList(vendedorCodigosRespaldo);
                            if (vendedoresRespaldo.size() == 0) { resetFilters();
                                vendedorFilterActive = false;
                            } else {
                                offset = 0; total = 0;
                                new ComprobantesLoader().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                            }
                            break;
                        case 5:
                            empresasSeleccionadas = new ArrayList(empresasRespaldo);
                            empresaCodigos = new ArrayList(empresaCodigosRespaldo);
                            if (empresasRespaldo.size() == 0) { resetFilters();
                                empresaFilterActive = false;
                            } else {
                                offset = 0; total = 0;
                                new ComprobantesLoader().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                            }
                            break;
                        case 6:
                            clientesSeleccionados = new ArrayList(clientesRespaldo);
                            clienteCodigos = new ArrayList(clienteCodigosRespaldo);
                            if (clientesRespaldo.size() == 0) { resetFilters();
                                clienteFilterActive = false;
                            } else {
                                offset = 0; total = 0;
                                new ComprobantesLoader().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                            }
                            break;
                        case 7:
                            estadosSeleccionados = new ArrayList(estadosRespaldo);
                            estadoCodigos = new ArrayList(estadoCodigosRespaldo);
                            if (estadosRespaldo.size() == 0) { resetFilters();
                                estadoFilterActive = false;
                            } else {
                                offset = 0; total = 0;
                                new ComprobantesLoader().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
                            }
                            break;
                    }
                    break;
                case "2":
                    filtrosActivos.remove("2");
                    fechaHasta = fechaDesde = "";
                    offset = 0; total = 0;
                    new ComprobantesLoader().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, 1);

                    break;
                // updateFilterUI runs here right away, before the reload, and this call consumes
                // the quitarUltimoVisible flag set above.
                case "0":
                    filtrosActivos.remove("0");
                    updateFilterUI();
                    textoBusqueda = "";
                    offset = 0; total = 0;
                    new ComprobantesLoader().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    break;
            }
        }else{
            // With no active key, undo acts as clear-all.
            limpiandoFiltros = true;
            resetFilters();
            limpiandoFiltros = false;
        }
    }

    /**
     * Sets the menu color, status text, clear link and toolbar filter icon from whether any filter
     * kind is active, then shows the undo link only if filters are active and quitarUltimoVisible
     * was not set. The count is followed by " Comprobante" only when it is exactly 1.
     * filterMenuItem is null until the menu exists, hence the checks.
     */
    public void updateFilterUI() {
        int cantidadFiltros = filtrosActivos.size();
        if(cantidadFiltros > 0){
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(total), total != 1 ? " Comprobantes" : " Comprobante"," | Filtros Activos", estadoText);
            quitarFiltrosText.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        }else{
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(total), total != 1 ? " Comprobantes" : " Comprobante", estadoText);
            quitarFiltrosText.setVisibility(View.GONE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        if(quitarUltimoVisible || quitarFiltrosText.getVisibility() == View.GONE){
            quitarUltimoText.setVisibility(View.GONE);
        }else{
            quitarUltimoText.setVisibility(View.VISIBLE);
        }
        // The flag affects one refresh only.
        quitarUltimoVisible = false;
        HelperApp.styleStatusText(this, estadoText);
    }

    /**
     * Drops only the text search and reloads the first page; the other filters stay.
     */
    public void clearSearch() {
        filtrosActivos.remove("0"); offset = 0; total = 0;
        textoBusqueda = "";
        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }

    /**
     * Shows or hides the four toolbar items and the back arrow together. Before
     * onCreateOptionsMenu optionsMenu is null; the exception this causes is caught and only
     * logged.
     */
    public void setFilterMenuVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);

            if(visible){
                toolbar3.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            }else{
                toolbar3.setNavigationIcon(null);
            }

        } catch (Exception ex) {
            Log.e("consultacomprobantes","no se pudo ocultar los iconos");
        }
    }

    /**
     * Runs the search at once and sets ignorarBusqueda, so the delayed run queued by the last text
     * change does nothing.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        textoBusqueda = query;
        ignorarBusqueda = true;
        runSearch();
        return true;
    }

    @Override public boolean onQueryTextChange(String newText) {
        textoBusqueda = newText;
        // Example: typing "1" and then "12" within four seconds leaves one run queued for 4000 ms
        // after "12"; a submit in between runs the search earlier, and the queued run then only
        // clears the flag.
        handler.removeCallbacksAndMessages(null);
        // search only after typing stops, unless a submit already ran it
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (!ignorarBusqueda) runSearch();
                ignorarBusqueda = false;
            }
        }, 4000);
        return true;
    }

    /**
     * True once the adapter holds at least total items. Example: total 45 with 45 items gives
     * true, total 45 with 40 items false.
     */
    @Override
    public boolean isSelectionActive() {
        return total <= comprobantesAdapter.getItemCount();
    }

    /**
     * Shows the footer's progress row when there are more than 20 records and hides it otherwise,
     * then reports whether a page is being appended. The row is left alone while the footer has
     * not been created.
     */
    @Override
    public synchronized boolean isMultiSelect() {
        if (total > 20 && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        return loadingMore;
    }

    /**
     * Starts an append load unless everything fits in one page (total 20 or less) or pageMode is
     * -1. loadingMore is set before the task starts, so isMultiSelect reports the load at once.
     */
    @Override
    public void onSelectionChanged() {
        if (total <= 20 || pageMode == -1) return;
        loadingMore = true;
        new ComprobantesLoader().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, -1);
    }

    /**
     * Empty text starts nothing. Otherwise key "0" is added once, paging restarts at 20 records
     * from offset 0, and busquedaCerrada is cleared so a later close of the search view clears the
     * search.
     */
    public void runSearch() {
        if (!textoBusqueda.equals("")) {
            if (!filtrosActivos.contains("0")) filtrosActivos.add("0");
            offset = 0; pageSize = 20; total = 0;
            new ComprobantesLoader().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, 1);
            busquedaCerrada = false;
        }
    }
    //endregion

    @Override
    public void goHome() {
        // Opens the home screen that HelperApp.getScreenType picks for the current user.
        UsuarioModel usuarioActual = usuario;
        HelperApp.openHome(ComprobantesPreviews.this, HelperApp.getScreenType(ComprobantesPreviews.this, usuarioActual), "", usuarioActual);
    }
    /**
     * The receiver is registered only while the activity is resumed, so broadcasts sent while it
     * is in the background do not reload it.
     */
    @Override public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.pendientesReceiver, new IntentFilter("devoluciones pendientes"));
    }
    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pendientesReceiver);
    }

    /**
     * A row tap opens the devolution wizard with the row wrapped in a DevolucionesModel; for other
     * operation types the tap has no effect here.
     */
    @Override
    public void onComprobanteSelected(Comprobante2Model itemSelected) {
        switch (this.tipoOperacion) {
            case "Tipo devolucion":
                Intent intent = new Intent(this, Wizard_order_2_pro_devolucion.class);

                DevolucionesModel devolucion = new DevolucionesModel();
                devolucion.setComprobante2Model(itemSelected);
                intent.putExtra("devoluciones", devolucion);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", "Enviar");
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the options dialog for a row. Devoluciones offer view and return-all; remisiones offer
     * view plus Remitir and Detalle Remisiones, each only when the user's permission allows it and
     * the row's flag equals "1". The chosen text comes back through onOptionSelected, whose cases
     * match these strings.
     */
    @Override
    public void onComprobanteAction(Comprobante2Model comprobante) {
        FragmentManager fm = getFragmentManager();
        ComprobanteOptionsDialog optionsDialog = new ComprobanteOptionsDialog();
        Bundle args = new Bundle();
        args.putString("id", comprobante.id);
        args.putString("fecha", comprobante.fecha);
        args.putParcelable("comprobantes", comprobante);

        ArrayList<String> opcionesList = new ArrayList<>();
        switch(tipoOperacion){
            case "Tipo devolucion":
                opcionesList.add("Ver comprobante");
                opcionesList.add("Devolver todo");
                break;
            case "TIpo Remision":
                opcionesList.add("Ver comprobante");
                if (usuario.getPermisos().isRemitir() && comprobante.remitir.equals("1")) opcionesList.add("Remitir");
                if (usuario.getPermisos().isDetalleRemision() && comprobante.deta_remi.equals("1")) opcionesList.add("Detalle Remisiones");
                break;
        }

        // toArray fills this array, which is sized to the list.
        String[] opciones = new String[opcionesList.size()];
        args.putStringArray("opciones", opcionesList.toArray(opciones));
        optionsDialog.setArguments(args);
        optionsDialog.show(fm, "Sample Fragment");
    }

    /**
     * Acts on an option by its exact text.
     */
    @Override
    public void onOptionSelected(String option, Comprobante2Model comprobanteActual){
        switch (option){
            case "Detalle Remisiones":
            case "Remitir":
                String auth = HelperApp.getAuthorization(this);
                // Same server lookup as in fetchComprobantes, except that a missing row gives ""
                // and an exception leaves "ocupado".
                String server = "ocupado";
                try {
                    Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                    if(cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        server = cursor.getString(3);
                    } else {
                        server = "";
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception ex){ ex.printStackTrace(); }
                String mac = HelperApp.getMacAddress();
                String idusuario = usuario.getIdUsuario();
                String idempresa = "";
                idempresa += comprobanteActual.getEmpresa();
                String idweb = comprobanteActual.idweb;
                String verBtnRemitir = "";

                // Detalle Remisiones opens the detail view at once with an empty JSON object;
                // Remitir first requests the comprobante detail from the server.
                if(option.equals("Detalle Remisiones")) {
                    HelperApp.showComprobanteDetalle(ComprobantesPreviews.this, comprobanteActual.operacion, comprobanteActual.idweb, option,
                            new JSONObject(), usuario, this.estadoText.getText().toString().contains("Filtros"), verBtnRemitir, "comprobante", "");
                } else {
                    ProgressWaitDialog remitirDialog = new ProgressWaitDialog(this, getString(R.string.obteniendo_informacion), true);
                    // Cancelling the dialog cancels whatever is in the request field, which is
                    // assigned below before the request is queued.
                    remitirDialog.cancelCallback = new DialogCancelListener() {
                        @Override
                        public void onCancel() {
                            request.cancel();
                        }
                    };
                    remitirDialog.show();

                    String remitirEndpoint = "/apph/remitos/remision/comprobantedetalle";
                    String remitirUrl = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s",
                            server, remitirEndpoint, auth, mac, idusuario, idempresa, idweb,
                            comprobanteActual.operacion, comprobanteActual.empresainterna);
                    Log.e("endpoint", server + remitirEndpoint);
                    // Success and error go to ComprobanteResponseListener and
                    // ComprobantesErrorListener, which both receive the dialog.
                    request = new StringRequest(remitirUrl, new ComprobanteResponseListener(this, remitirDialog, option, comprobanteActual),
                            new ComprobantesErrorListener(this, remitirDialog));
                    AppController.getInstance().addToRequestQueue(request);
                }
                break;
            case "Ver comprobante":
                ProgressWaitDialog dpd = new ProgressWaitDialog(this, getString(R.string.obteniendo_informacion), true);
                dpd.cancelCallback = new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        request.cancel();
                    }
                };
                dpd.show();
                auth = HelperApp.getAuthorization(this);
                server = "ocupado";
                try {
                    Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        server = cursor.getString(3);
                    } else {
                        server = "";
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The operacion parameter is sent fixed at 3 in this URL.
                String endpoint = "/apph/get/misactividades/json";
                String url = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s",
                        server, endpoint, auth, HelperApp.getMacAddress(), this.usuario.getIdUsuario(), comprobanteActual.getEmpresa(), comprobanteActual.idweb, 3);
                StringRequest comprobanteRequest = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dpd.dismiss();
                                try {
                                    JSONObject jsonRes = new JSONObject(response);
                                    // A reply whose "res" is missing or not "1" shows the password
                                    // warning instead of the detail.
                                    if (!jsonRes.has("res") || !jsonRes.getString("res").equals("1")) {
                                        jsonRes.getString("mje");
                                        AppDialogs.showPasswordWarning(ComprobantesPreviews.this);
                                        return;
                                    }
                                    HelperApp.showComprobanteDetalle(ComprobantesPreviews.this, comprobanteActual.operacion, comprobanteActual.idweb, "Detalle",
                                            jsonRes, usuario, estadoText.getText().toString().contains("Filtros"), "0", "actividad", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(ComprobantesPreviews.this, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("LOG_VOLLEY", error.toString());
                                dpd.dismiss();
                                Toast.makeText(ComprobantesPreviews.this, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
                            }
                        });
                // Stored before queuing, so the dialog's cancel callback reaches this request.
                request = comprobanteRequest;
                AppController.getInstance().addToRequestQueue(comprobanteRequest);
                break;
            case "Devolver todo":
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this,"Devolver todo",false,false));
                builder.setMessage("¿Desea Devolver la totalidad de los productos?");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(ComprobantesPreviews.this, Wizard_order_2_pro_devolucion.class);
                        DevolucionesModel devolucion = new DevolucionesModel();
                        // devolucionComprobante is the same object as comprobanteActual, so
                        // copying jsonTodos into json also changes the row's model.
                        Comprobante2Model devolucionComprobante = comprobanteActual;
                        devolucionComprobante.json = devolucionComprobante.jsonTodos;
                        devolucion.setComprobante2Model(devolucionComprobante);
                        i.putExtra("devoluciones", devolucion);
                        i.putExtra("usuario", usuario);
                        i.putExtra("mode", "Enviar");
                        i.putExtra("cliente", cliente);
                        i.putExtra("devolvertodo", true);
                        startActivity(i);
                    }
                });
                // CancelClickListener does nothing, so NO just closes the dialog.
                builder.setNegativeButton("NO", new CancelClickListener());
                builder.show();
                break;
        }
    }
    /**
     * Footer factory for the infinite scroll; binding needs no work because the row only shows a
     * progress indicator.
     */
    public final class LoadMoreProvider implements LoadMoreAdapterFactory {
        @Override
        public void onBindViewHolder() {
        }

        /**
         * Creates the row shown at the end of the list while more items load.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The footer's progress layout is kept in loadingLayout so isMultiSelect can show or
            // hide it.
            View v = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout lmpt = (LinearLayout) v.findViewById(R.id.circularprogressli);
            loadingLayout = lmpt;
            return new LoadingViewHolder(v);
        }
    }

    /**
     * Plain holder for the footer row; it carries no bound data.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) { super(itemView); }
    }
}
