/*
 * Lists no-purchase reason records fetched page by page from a server endpoint, and lets the user
 * narrow them by a text or code search, a date range and company, reason and seller lists, and
 * sort them by number or date. Most user actions, from the toolbar, the floating button menu, the
 * search views or the filter dialogs, edit the shared filter fields (activeFilters, the
 * selections, the dates, the sort flags, offset) and then start a RegistrosTask. The task calls
 * loadRegistros off the main thread, which turns those fields into a query string, posts it and
 * parses the JSON reply. onPostExecute then either appends a page or rebuilds the adapter and
 * refreshes the filter labels. The InfiniteScrollController asks for further pages through
 * onSelectionChanged, isMultiSelect and isSelectionActive, which rely on offset having been reset
 * to 0 before every full reload.
 */
package com.gartevik.glisergo;

import android.text.InputType;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.MotivoNoCompraAdapter;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.ReasonOptionDialog;

import filters.FilterGroup;

import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import modelos.ClienteModel;
import modelos.MotivoNoCompraModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.LoadMoreAdapterFactory;

import servicios.ServiceSendMotivoNoCompra;

/**
 * Acts as the listener for the search views, the floating buttons, the date and list filter
 * dialogs, the scroll controller and the row action dialog, so every callback lands in this class
 * and works on the same fields.
 */
public class MotivoNoCompraConsulta extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, FilterDialog2.FilterListener, ActionHandler.ActionCallbacks, MotivoNoCompraAdapter.MotivoHost, ReasonOptionDialog.OnReasonSelectedListener, FilterListDialogFragment.Listener {
    public FloatingActionMenu actionMenu;
    public TextView resultCountText;
    public TextView removeLastText;
    public FloatingActionButton sortNumericButton;
    public FloatingActionButton sortDateButton;
    public FloatingActionButton filterEmpresaButton;
    public FloatingActionButton filterMotivoButton;
    public ArrayList<String> selectedEmpresas;
    public ArrayList<String> selectedVendedores;
    /**
     * Records of the last full load plus any pages appended after it; options 0 and 1 of
     * RegistrosTask replace it, and option -1 appends to it.
     */
    public List<MotivoNoCompraModel> registros;
    /**
     * Separate copy of the loaded records. It is first created in onPostExecute by a full load, so
     * a page append (option -1) relies on a full load having finished before it.
     */
    public List<MotivoNoCompraModel> allRegistros;
    /**
     * Record count the server reports in "cantidad". It drives the count label and paging: more
     * pages are requested only while it is above 20, and isSelectionActive compares it with the
     * adapter size.
     */
    public int totalCount;
    public List<String> vendedorOptions;
    public boolean searchCleared;
    public String searchQuery;
    /**
     * Number of records per request, sent as hastareg; it is set to 20 and added to offset after
     * each non-empty reply.
     */
    public int pageSize;
    /**
     * Start index sent as desdereg. Every full reload sets it to 0 first, and loadRegistros adds
     * pageSize after a non-empty reply, so after two pages of 20 it is 40.
     */
    public int offset = 0;
    public TextView clearFiltersText;
    public SearchView searchView, searchCodeView;
    /**
     * Codes of the filters in force, in the order they were added: "0" search, "1" the company,
     * reason and seller lists together, "2" the date range. loadRegistros reads it to build the
     * query, and removeLastFilter undoes entries from its end.
     */
    public ArrayList<String> activeFilters;
    public MotivoNoCompraAdapter adapter;
    public RecyclerView recyclerView;
    public FloatingActionButton filterDateButton;
    public FloatingActionButton filterVendedorButton;
    public FloatingActionButton removeLastButton;
    public FloatingActionButton clearAllButton;
    public ClienteModel cliente;
    public String empresaCode;
    public ArrayList<String> selectedEmpresaCodes;
    public List<String> empresaOptions;
    /**
     * Paging guard: it starts at 1, bindRegistros sets it to 0 after a full load, and
     * onSelectionChanged requests pages only while it is not -1.
     */
    public int loadState = 1;
    public InfiniteScrollController paginator;
    /**
     * True from the moment a next-page task starts until its rows are appended; isMultiSelect
     * reports it to the scroll controller, so no second page is requested in the meantime.
     */
    public boolean loadingMore = false;
    /**
     * Progress view of the list footer, set by LoadingFooterFactory when the footer is created; it
     * is null until then.
     */
    public LinearLayout loadingLayout;
    public ArrayList<String> selectedMotivos;
    /**
     * The six backup lists hold the selection that applyFilter replaced, which gives
     * removeLastFilter one step of undo for the list filter edited last.
     */
    public ArrayList<String> backupEmpresas;
    public ArrayList<String> backupMotivos;
    public ArrayList<String> backupMotivoCodes;
    public ArrayList<String> backupVendedores;
    public ArrayList<String> backupEmpresaCodes;
    public ArrayList<String> backupVendedorCodes;
    public ArrayList<String> selectedVendedorCodes;
    public ArrayList<String> selectedMotivoCodes;
    public MenuItem filterMenuItem;
    public boolean sortNumericAsc;
    public boolean sortDateAsc;
    public boolean sortByDate;
    public boolean sortByNumber;
    public String clienteCode;
    /**
     * Maps filled from the server reply. Their keys are the codes sent in the query, and selected
     * display names are turned back into those codes through HelperApp.getKeysForValues.
     */
    public HashMap<String, String> vendedorCodes;
    public HashMap<String, String> motivoCodes;
    /**
     * A list filter reaches the query only when code "1" is active, its flag is on and its code
     * list is non-empty.
     */
    public boolean empresaFilterActive;
    public boolean motivoFilterActive;
    public boolean vendedorFilterActive;
    /**
     * Exclusion choices received from the list dialog and handed back to it when it is reopened;
     * clearing a filter sets them to false.
     */
    public boolean empresaExcluded;
    public boolean motivoExcluded;
    public boolean vendedorExcluded;
    public List<String> motivoOptions;
    /**
     * Which list dialog was opened last: 1 company, 2 reason, 3 seller. applyFilter,
     * removeLastFilter and the partial path of clearAllFilters act only on this list.
     */
    public int filterMode;
    /**
     * 0 when the text search view was opened, 1 for the numeric code search view; it is sent as
     * codigo when the search is not exact.
     */
    public int searchMode;
    /**
     * Date bounds. An empty string means no bound, and loadRegistros adds the range to the query
     * only when both bounds are non-empty.
     */
    public String fechaDesde;
    public String fechaHasta;
    /**
     * Day stamp in ddMMyyyy form, used in the file name of the summary PDF.
     */
    public String reportDate;
    /**
     * Query string of the last request, rebuilt on every loadRegistros call. The summary action
     * passes it on, so the report uses the same filters.
     */
    public String requestUrl;
    /**
     * Set only around calls to clearAllFilters: true makes that method clear every filter, false
     * makes it clear only the list chosen by filterMode.
     */
    public boolean clearingAll;
    /**
     * Set by removeLastFilter so that the next updateFilterUi hides the remove-last link.
     * updateFilterUi resets it, so it affects one refresh only.
     */
    public boolean pendingRemoval = false;

    /**
     * Lets a submitted query cancel the delayed search that typing scheduled.
     */
    public boolean skipNextSearch;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread. It delays
     * searches while the user types; its callbacks are dropped on each keystroke and in onDestroy.
     */
    public final Handler handler = new Handler();

    public Toolbar toolbar6;
    /**
     * Kept from onCreateOptionsMenu. It is null before the menu is created, and
     * setMenuItemsVisible tolerates that by catching the exception.
     */
    public Menu optionsMenu;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; devices whose isTablet resource is set keep rotation.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViewById(R.id.bottom_navigation);
        findViewById(R.id.action_text_empresa);
        Intent intent = getIntent();
        intent.getIntExtra("from", 0);
        // The "usuario" extra is required. "cliente" comes from the client file only: from the
        // home menu there is none and the consult is of every client.
        usuario = intent.getParcelableExtra("usuario");
        // A null cliente leaves clienteCode empty, so the query carries an empty cliente value.
        cliente = intent.getParcelableExtra("cliente");
        toolbar6 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar6);
        toolbar6.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar6.setNavigationOnClickListener(new MotivoNoCompraClickListener(this));

        // All filter and sort state starts empty or off before any view reads it; the default date
        // range is set further down.
        this.clienteCode = "";
        fechaDesde = "";
        fechaHasta="";
        this.vendedorExcluded = false;
        this.vendedorOptions = new ArrayList<>();
        motivoOptions = new ArrayList<>();
        this.selectedVendedores = new ArrayList<>();
        this.selectedMotivos = new ArrayList<>();
        this.backupVendedores = new ArrayList<>();
        this.backupMotivos = new ArrayList<>();
        this.backupVendedorCodes = new ArrayList<>();
        this.backupMotivoCodes = new ArrayList<>();
        this.vendedorCodes = new HashMap<>();
        this.motivoCodes = new HashMap<>();
        this.searchCleared = false;
        totalCount = 0;
        this.searchQuery = "";
        this.activeFilters = new ArrayList<>();
        this.registros = new ArrayList<>();
        // The company of the logged-in user, sent as empresasel in every request. The usuario
        // extra must be present, since it is dereferenced here.
        empresaCode = this.usuario.getPermisos().codigoempresa;
        sortNumericAsc = false;
        sortDateAsc = false;
        sortByDate = false;
        sortByNumber = false;
        empresaFilterActive = false;
        motivoFilterActive = false;
        empresaExcluded = false;
        motivoExcluded = false;
        vendedorExcluded = false;

        selectedEmpresaCodes = new ArrayList<>();
        selectedMotivoCodes = new ArrayList<>();
        selectedVendedorCodes = new ArrayList<>();
        empresaOptions = new ArrayList<>();
        motivoOptions = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        selectedEmpresas = new ArrayList<>();
        selectedMotivos = new ArrayList<>();
        backupEmpresas = new ArrayList<>();
        backupMotivos = new ArrayList<>();
        backupEmpresaCodes = new ArrayList<>();
        filterMode = 0;
        searchMode = 0;
        // bottomNavigation and empresaTextView are inherited views that this screen does not show.
        bottomNavigation.setVisibility(View.GONE);
        empresaTextView.setVisibility(View.GONE);

        actionMenu = findViewById(R.id.action_menu);
        resultCountText = findViewById(R.id.estado);
        findViewById(R.id.sort_importe).setVisibility(View.GONE);

        sortNumericButton = findViewById(R.id.sort_numeric);
        sortDateButton = findViewById(R.id.sort_comprobante);
        clearAllButton = findViewById(R.id.filter4);
        filterDateButton = findViewById(R.id.filter);
        filterEmpresaButton = findViewById(R.id.filter3);
        filterMotivoButton = findViewById(R.id.filter5);
        filterVendedorButton = findViewById(R.id.filter8);
        removeLastButton = findViewById(R.id.filter6);

        FloatingActionButton filterStock = findViewById(R.id.filter_stock);

        filterDateButton.setLabelText("Filtrar por fecha");
        filterEmpresaButton.setLabelText("Filtrar por empresa");
        filterMotivoButton.setLabelText("Filtrar por motivo");
        sortNumericButton.setLabelText("Ordenar por número");
        sortDateButton.setLabelText("Ordenar por fecha");
        filterStock.setVisibility(View.GONE);

        // Only the sort and filter buttons this screen uses stay in the floating menu; the rest
        // are hidden along with their labels.
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);

        ((FloatingActionButton) findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.sort_numericDesc)).setLabelVisibility(View.GONE);

        sortNumericButton.setVisibility(View.VISIBLE);
        sortDateButton.setVisibility(View.VISIBLE);
        filterEmpresaButton.setVisibility(View.VISIBLE);
        filterMotivoButton.setVisibility(View.VISIBLE);
        // The remove-last button starts hidden. The menu toggle listener shows it only while the
        // remove-last link under the count is visible.
        removeLastButton.setVisibility(View.GONE);

        sortNumericButton.setOnClickListener(this);
        sortDateButton.setOnClickListener(this);
        filterDateButton.setOnClickListener(this);
        filterEmpresaButton.setOnClickListener(this);
        filterMotivoButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        removeLastButton.setOnClickListener(this);

        // Tapping the count label pops up a summary of the filters in force, one group per
        // activeFilters code in their order. With no filters, nothing is shown.
        resultCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ArrayList<FilterGroup> listadoFiltros;
                if (MotivoNoCompraConsulta.this.activeFilters.size() > 0) {
                    listadoFiltros = new ArrayList<>();
                    Iterator<String> it = MotivoNoCompraConsulta.this.activeFilters.iterator();

                    // The outer loop runs once: the inner loop drains the iterator, then the popup
                    // is shown and the break leaves the loop.
                    while (true) {
                        while (it.hasNext()) {
                            String opcionFiltro = it.next();
                            String formato;
                            ArrayList a;
                            switch (opcionFiltro) {
                                // Code "1" stands for all three list filters, so each non-empty
                                // selection becomes its own group.
                                case "1":
                                    if (MotivoNoCompraConsulta.this.selectedEmpresas.size() > 0) {
                                        listadoFiltros.add(new FilterGroup("Empresas", MotivoNoCompraConsulta.this.selectedEmpresas));
                                    }

                                    if (MotivoNoCompraConsulta.this.selectedMotivos.size() > 0) {
                                        listadoFiltros.add(new FilterGroup("Motivos", MotivoNoCompraConsulta.this.selectedMotivos));
                                    }

                                    if (MotivoNoCompraConsulta.this.selectedVendedores.size() > 0) {
                                        listadoFiltros.add(new FilterGroup("Vendedores", MotivoNoCompraConsulta.this.selectedVendedores));
                                    }
                                    break;
                                case "0":
                                    a = new ArrayList();
                                    UiHelpers.addGroup(a, MotivoNoCompraConsulta.this.searchQuery, "B\u00fasqueda", a, listadoFiltros);
                                    break;
                                case "2":
                                    // FECHA
                                    formato = "yyyy-MM-dd";
                                    // The default range from onCreate carries a time and needs the
                                    // longer pattern, while dates from the date dialog are plain
                                    // yyyy-MM-dd. Only fechaDesde is checked, so both bounds are
                                    // read with the pattern that fits it.
                                    if (MotivoNoCompraConsulta.this.fechaDesde.contains(":")) {
                                        formato = "yyyy-MM-dd HH:mm:ss";
                                    }
                                    String fechaD = HelperApp.convertDate(MotivoNoCompraConsulta.this.fechaDesde, formato, "dd/MM/yyyy");
                                    String fechaH = HelperApp.convertDate(MotivoNoCompraConsulta.this.fechaHasta, formato, "dd/MM/yyyy");
                                    a = new ArrayList();
                                    a.add(fechaD + " - " + fechaH);
                                    AppUtils.addPairToList("Fecha", a, listadoFiltros);
                            }
                        }

                        HelperApp.buildFilterPopup(MotivoNoCompraConsulta.this, MotivoNoCompraConsulta.this.resultCountText, listadoFiltros).show();
                        break;
                    }
                }

            }
        });
        // Only super users get the seller filter here. onPostExecute later shows or hides this
        // button again, depending on whether seller codes came back.
        if (usuario.isSuperUser()) {
            this.filterVendedorButton.setVisibility(View.VISIBLE);
            filterVendedorButton.setOnClickListener(this);
        } else {
            this.filterVendedorButton.setVisibility(View.GONE);
            this.filterVendedorButton.setLabelVisibility(View.GONE);
        }

        if (cliente != null) this.clienteCode = cliente.getIdentificador();
        // The floating menu is shown only from the filter and sort actions, which hide the toolbar
        // items. Closing it restores them and hides the menu again; opening it makes the
        // remove-last button follow the visibility of the remove-last link.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    if (MotivoNoCompraConsulta.this.removeLastText.getVisibility() == View.GONE) {
                        MotivoNoCompraConsulta.this.removeLastButton.setVisibility(View.GONE);
                    } else {
                        MotivoNoCompraConsulta.this.removeLastButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    MotivoNoCompraConsulta.this.setMenuItemsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }

            }
        });

        clearFiltersText = findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The flag is true only for the duration of the call, so clearAllFilters drops
                // every filter instead of only the list edited last.
                MotivoNoCompraConsulta.this.clearingAll = true;
                MotivoNoCompraConsulta.this.clearAllFilters();
                MotivoNoCompraConsulta.this.clearingAll = false;
            }
        });

        removeLastText = findViewById(R.id.quitaultimo);
        removeLastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MotivoNoCompraConsulta.this.removeLastFilter();
            }
        });

        this.recyclerView = findViewById(R.id.reciclador);
        LinearLayoutManager layoutManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(layoutManager);

        if(paginator!=null) {
            paginator.execute();
        }
        this.loadingMore = false;
        ArrayList<MotivoNoCompraModel> registrosIniciales = new ArrayList<>();
        // The list starts with an empty adapter; bindRegistros replaces it after the first load.
        adapter = new MotivoNoCompraAdapter(registrosIniciales, this, this.usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(adapter);

        // The controller is built after the adapter and the layout manager are set, because both
        // are required here and their absence throws IllegalStateException.
        LoadMoreAdapterFactory loadMoreAdapterFactory = new LoadingFooterFactory();
        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        } else {
            RecyclerView.LayoutManager scrollLayoutManager = recyclerView.getLayoutManager();
            if (scrollLayoutManager == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            } else {
                SpanCountProvider spanCountProvider = new SpanCountProvider(scrollLayoutManager);
                // Passing this gives the controller the activity's ActionCallbacks methods, the
                // ones that load and report further pages.
                paginator = new InfiniteScrollController(recyclerView, this, true, loadMoreAdapterFactory, spanCountProvider);
            }
        }
        // Paging starts at the first record, with pages of 20.
        this.offset = 0;
        this.pageSize = 20;
        this.reportDate = HelperApp.getCurrentDate("ddMMyyyy");
        // HelperApp.addDays with -30 and 1 sets the default range around the current date-time.
        // loadRegistros sends only the text before the first space of each bound.
        String fechaActual = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        fechaDesde = HelperApp.addDays(-30, fechaActual);
        fechaHasta = HelperApp.addDays(1, fechaActual);

        // Registering code "2" makes the default range an active filter. It then shows in the
        // filter summary, can be removed like any other filter and makes the first request send
        // inicio=0.
        this.activeFilters.add("2");
        Toast.makeText(this,"Filtros Activos. Se muestran por defecto los registros de la última semana. Podrá quitar ese filtro y aplicar otros.",Toast.LENGTH_LONG).show();

        // Option 0 is the initial load, which also warns when no record comes back.
        new RegistrosTask().execute(new Integer[]{0});

    }

    @Override
    public final boolean isSelectionActive() {
        // Compares the server total with the rows in the adapter and is true once every record is
        // loaded. With totalCount 45, 40 rows give false and 45 rows give true; a total of 0
        // always gives true.
        return this.totalCount <= this.adapter.getItemCount();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that setMenuItemsVisible can hide the items while the floating menu is open.
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_trazabilidad, menu);
        this.filterMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        this.filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, this.activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        View searchPlate = null;
        if (this.searchView != null) {
            // The collapsed search button is fetched by its id and given this screen's icon; the
            // code search view below does the same with its own icon.
            searchPlate = this.searchView.findViewById(R.id.search_button);
            ImageView searchIcon = (ImageView)searchPlate;
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Both search views share this activity as their query listener. Opening one sets
            // searchMode, which loadRegistros sends as codigo.
            this.searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MotivoNoCompraConsulta.this.searchMode = 0;
                }
            });
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    // Closing a search view drops the search filter and reloads, unless
                    // searchCleared is set.
                    if (!MotivoNoCompraConsulta.this.searchCleared) {
                        MotivoNoCompraConsulta.this.clearSearch();
                    }
                    return false;
                }
            });
        }

        this.searchCodeView = (SearchView) menu.findItem(R.id.action_search_code).getActionView();
        if (this.searchCodeView != null) {
            // The code search view accepts digits only.
            this.searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            searchPlate = this.searchCodeView.findViewById(R.id.search_button);
            ImageView searchIcon = (ImageView)searchPlate;
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            this.searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MotivoNoCompraConsulta.this.searchMode = 1;
                }
            });
            this.searchCodeView.setOnQueryTextListener(this);
            this.searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!MotivoNoCompraConsulta.this.searchCleared) {
                        MotivoNoCompraConsulta.this.clearSearch();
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
            // Filter mode of the floating menu: the toolbar items are hidden and only the filter,
            // clear and remove-last buttons are shown.
            case R.id.action_filtro:
                this.setMenuItemsVisible(false);
                this.actionMenu.setVisibility(View.VISIBLE);
                this.actionMenu.open(true);
                this.sortDateButton.setVisibility(View.GONE);
                this.sortDateButton.setLabelVisibility(View.GONE);
                this.sortNumericButton.setVisibility(View.GONE);
                this.sortNumericButton.setLabelVisibility(View.GONE);
                this.filterEmpresaButton.setVisibility(View.VISIBLE);
                this.filterEmpresaButton.setLabelVisibility(View.VISIBLE);
                this.filterMotivoButton.setVisibility(View.VISIBLE);
                this.filterMotivoButton.setLabelVisibility(View.VISIBLE);
                this.filterDateButton.setVisibility(View.VISIBLE);
                this.filterDateButton.setLabelVisibility(View.VISIBLE);
                this.clearAllButton.setVisibility(View.VISIBLE);
                this.clearAllButton.setLabelVisibility(View.VISIBLE);

                this.removeLastButton.setVisibility(View.VISIBLE);
                this.removeLastButton.setLabelVisibility(View.VISIBLE);

                // The seller filter appears only when seller options have loaded and the user is a
                // super user.
                if (this.vendedorOptions.size() > 0 && usuario.isSuperUser()) {
                    this.filterVendedorButton.setVisibility(View.VISIBLE);
                    this.filterVendedorButton.setLabelVisibility(View.VISIBLE);
                } else {
                    this.filterVendedorButton.setVisibility(View.GONE);
                    this.filterVendedorButton.setLabelVisibility(View.GONE);
                }
                break;

            case R.id.action_sinc:
                // A manual refresh needs a connection; it restarts from the first page with option
                // 0.
                if(!HelperApp.isOnline(this, true)){
                    Toast.makeText(this,getString(R.string.conexion),Toast.LENGTH_SHORT).show();
                }else {

                    this.offset = 0;
                    pageSize = 20;
                    new RegistrosTask().execute(new Integer[]{0});
                }
                break;

            // Sort mode of the floating menu: only the two sort buttons stay visible.
            case R.id.action_sort:
                this.setMenuItemsVisible(false);
                this.actionMenu.setVisibility(View.VISIBLE);
                this.actionMenu.open(true);
                this.sortDateButton.setVisibility(View.VISIBLE);
                this.sortDateButton.setLabelVisibility(View.VISIBLE);
                this.sortNumericButton.setVisibility(View.VISIBLE);
                this.sortNumericButton.setLabelVisibility(View.VISIBLE);
                this.filterEmpresaButton.setVisibility(View.GONE);
                this.filterEmpresaButton.setLabelVisibility(View.GONE);
                this.filterMotivoButton.setVisibility(View.GONE);
                this.filterMotivoButton.setLabelVisibility(View.GONE);
                this.filterDateButton.setVisibility(View.GONE);
                this.filterDateButton.setLabelVisibility(View.GONE);
                this.filterVendedorButton.setVisibility(View.GONE);
                this.filterVendedorButton.setLabelVisibility(View.GONE);
                this.clearAllButton.setVisibility(View.GONE);
                this.clearAllButton.setLabelVisibility(View.GONE);
                this.removeLastButton.setVisibility(View.GONE);
                this.removeLastButton.setLabelVisibility(View.GONE);
                break;

            case R.id.action_trazabilidad_resumen:
                // Opens the summary report for the same query. The last requestUrl goes as params,
                // and filtros is true when the count label carries the text that updateFilterUi
                // adds while filters are active.
                Intent intent3 = new Intent(this, HtmlDetalle.class);
                intent3.putExtra("id", "");
                intent3.putExtra("filename", "Resumen_registro_motivo_no_compra_" + this.reportDate + ".pdf");
                intent3.putExtra("endpoint", "consultar/nocompra/resumen");
                intent3.putExtra("titulo", "Registro motivo no compra");
                intent3.putExtra("params", requestUrl);
                intent3.putExtra("filtros", this.resultCountText.getText().toString().contains("Filtros"));
                intent3.putExtra("usuario", usuario);
                this.startActivity(intent3);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Any button choice closes the floating menu first.
        this.actionMenu.close(true);

        switch (v.getId()) {

            case R.id.filter:
                // Date presets. A pick goes to DateRangeFilterClickListener, and the neutral
                // button goes to ReinicioConsultaListener.
                String[] filters = new String[]{
                        this.getString(R.string.dialog_opcion_fecha_hoy),
                        this.getString(R.string.dialog_opcion_fecha_semana),
                        this.getString(R.string.dialog_opcion_fecha_mes),
                        this.getString(R.string.dialog_opcion_fecha_dias),
                        this.getString(R.string.dialog_opcion_fecha_personalizado)};

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MotivoNoCompraConsulta.this, R.style.AppTheme));
                builder.setTitle("FILTRO DE FECHAS").setItems(filters, new DateRangeFilterClickListener(MotivoNoCompraConsulta.this))
                        .setCancelable(false).setPositiveButton("SALIR", new NoOpConfirmListener())
                        .setNeutralButton("QUITAR FILTRO", new ReinicioConsultaListener(MotivoNoCompraConsulta.this));
                AlertDialog alert = builder.create();
                alert.setOnShowListener(new DangerButtonColorListener(alert));
                alert.show();

                break;
            case R.id.filter3:
                // filterMode records which list is being edited; applyFilter and removeLastFilter
                // read it when the dialog answers.
                this.filterMode = 1;
                FilterListDialogFragment filterDialog = new FilterListDialogFragment();
                // The dialog gets a copy of the current selection, so its edits reach the fields
                // only through applyFilter.
                filterDialog.setup(26, "Filtros por Empresas", this, this.empresaOptions, new ArrayList<>(this.selectedEmpresas), this.empresaExcluded);
                filterDialog.setCancelable(false);
                filterDialog.show(this.getFragmentManager(), "Filtros por Empresas");
                break;
            case R.id.filter4:
                this.clearingAll = true;
                this.clearAllFilters();
                this.clearingAll = false;
                break;
            case R.id.filter5:
                this.filterMode = 2;
                FilterListDialogFragment filterDialog2 = new FilterListDialogFragment();
                filterDialog2.setup(26, "Filtros por Motivos", this, this.motivoOptions, new ArrayList<>(this.selectedMotivos), this.motivoExcluded);
                filterDialog2.setCancelable(false);
                filterDialog2.show(this.getFragmentManager(), "Filtros por Motivos");
                break;
            case R.id.filter6:
                this.removeLastFilter();
                break;
            case R.id.filter8:
                this.filterMode = 3;
                FilterListDialogFragment filterDialog4 = new FilterListDialogFragment();
                filterDialog4.setup(26, "Filtros por Vendedores", this, this.vendedorOptions, new ArrayList<>(this.selectedVendedores), this.vendedorExcluded);
                filterDialog4.setCancelable(false);
                filterDialog4.show(this.getFragmentManager(), "Filtros por Vendedores");
                break;
            case R.id.sort_numeric:
                // The icon is set from the direction before the flip, then the flag flips and the
                // request uses the new value. Starting from the default false, the first tap sorts
                // numeroasc and the second sorts numerodesc.
                this.applySortMode(1);
                if (this.sortNumericAsc) {
                    this.sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                } else {
                    this.sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                }

                this.offset = 0;
                pageSize = 20;
                this.sortNumericAsc = !this.sortNumericAsc;
                new RegistrosTask().execute(new Integer[]{1});
                break;
            case R.id.sort_comprobante:
                // Dates toggle the same way: the first tap after a reset requests fechaasc, and
                // the next one requests fechadesc.
                this.applySortMode(3);
                if (this.sortDateAsc) {
                    this.sortDateButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    this.sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
                }

                this.offset = 0;
                pageSize = 20;
                this.sortDateAsc = !this.sortDateAsc;
                new RegistrosTask().execute(new Integer[]{1});
        }

    }

    @Override
    public final boolean onQueryTextSubmit(String newText) {
        this.searchQuery = newText;
        // A submit searches at once. The flag makes the pending delayed run skip its search, so
        // the same query is not requested twice. The flag is cleared when a delayed run fires
        // or the text changes.
        this.skipNextSearch = true;
        this.searchNow();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        searchQuery = newText;

        // Every keystroke cancels the pending delayed search and schedules a new one, so a search
        // runs 4 seconds after the last change. Typing three letters in quick succession gives one
        // request.
        handler.removeCallbacksAndMessages(null);
        skipNextSearch = false;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!skipNextSearch) {
                    searchNow();
                }
                skipNextSearch = false; // reset flag
            }
        }, 4000L);

        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs once at the start of each gesture, and the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Closing the menu on any touch down dismisses it when the user taps elsewhere.
            this.actionMenu.close(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onFilterApplied(ArrayList<Object> listadoFiltros, boolean fraccionado) {
        String dateFormat = "dd/MM/yyyy";
        String newDateFormat = "yyyy-MM-dd";
        String fechaDesdeNuevo = listadoFiltros.get(0).toString();   // dd/MM/yyyy
        String fechaHastaNuevo = listadoFiltros.get(1).toString();
        this.fechaDesde = HelperApp.convertDate(fechaDesdeNuevo,dateFormat, newDateFormat);  // yyyy-MM-dd
        this.fechaHasta = HelperApp.convertDate(fechaHastaNuevo,dateFormat, newDateFormat);
        if (!this.activeFilters.contains("2")) {
            this.activeFilters.add("2");
        }
        this.offset = 0;

        new RegistrosTask().execute(new Integer[]{1});
    }

    /**
     * Builds a fresh adapter over registros and writes the plain count, such as 1 Registro or 20
     * Registros. Callers run updateFilterUi right after to add the filter text, and loadState 0
     * lets paging requests through.
     */
    public final void bindRegistros() {
        this.adapter = new MotivoNoCompraAdapter(this.registros, this, this.usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        this.recyclerView.setAdapter(this.adapter);
        UiHelpers.appendToView(new StringBuilder().append(totalCount), totalCount == 1 ? " Registro" : " Registros", resultCountText);
        this.clearFiltersText.setVisibility(View.GONE);
        this.loadState = 0;
    }

    /**
     * Reflects activeFilters in the menu colour, in the count label with or without " | Filtros
     * Activos", in the clear link and in the filter icon. The icon is skipped while the options
     * menu does not exist yet.
     */
    public final void updateFilterUi() {
        if (this.activeFilters.size() > 0) {
            this.actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(totalCount), totalCount == 1 ? " Registro" : " Registros", " | Filtros Activos", resultCountText);
            this.clearFiltersText.setVisibility(View.VISIBLE);
            if (this.filterMenuItem != null) this.filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            this.actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(totalCount), totalCount == 1 ? " Registro" : " Registros", resultCountText);
            this.clearFiltersText.setVisibility(View.GONE);
            if (this.filterMenuItem != null) this.filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // The remove-last link shows only while filters are in force and not right after a
        // removal; pendingRemoval is then reset.
        if (this.pendingRemoval || this.clearFiltersText.getVisibility() == View.GONE) {
            this.removeLastText.setVisibility(View.GONE);
        } else {
            this.removeLastText.setVisibility(View.VISIBLE);
        }

        this.pendingRemoval = false;
        HelperApp.showFiltersTutorial(this, this.resultCountText);
    }

    /**
     * Runs on the RegistrosTask background thread and reads and writes the activity's fields. It
     * builds requestUrl, posts it, and updates the option lists, totalCount and offset from the
     * reply. The flag marks a next page, in which case option names are added to the existing
     * lists instead of new ones.
     */
    public final ArrayList<MotivoNoCompraModel> loadRegistros(boolean infinilteScroll) {
        ArrayList<MotivoNoCompraModel> response = new ArrayList<>();
        String serverDB;

        Context mContext = this.getApplicationContext();
        try {
            // The server base is column index 3 of the SERVER row in the local database. With no
            // row it is empty, and on any exception it is the text "ocupado", which then prefixes
            // the endpoint in the same way.
            AppDatabase handlerObj = AppDatabase.getInstance(mContext);
            Cursor cursor = handlerObj.getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serverDB = cursor.getString(3);
            } else {
                serverDB = "";
            }
            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            serverDB = "ocupado";
        }

        // Base query: inicio is 1 only when there are no filter codes, and desdereg and hastareg
        // carry offset and pageSize (20 and 20 for the second page). The trailing empresa key is
        // left empty for the company filter to fill by replacement.
        this.requestUrl = StringViewUtils.appendBoth(StringViewUtils.buildTriple("?authorization=", HelperApp.getAuthorization(this.getApplicationContext()), "&idusuario=").append(this.usuario.getIdUsuario()).append("&inicio=").append(this.activeFilters.size() == 0 ? 1 : 0).append("&desdereg=").append(this.offset).append("&hastareg=").append(pageSize).append("&empresasel=").append(this.empresaCode).append("&cliente="), this.clienteCode, "&empresa=");
        // Dates go out only when both bounds are set. A bound that contains a space is passed
        // through AppUtils.appendSubstringBefore with the space as separator; the others are
        // appended as they are.
        if (!this.fechaDesde.equals("") && !this.fechaHasta.equals("")) {
            if (this.fechaDesde.contains(" ")) {
                this.requestUrl = AppUtils.appendSubstringBefore(this.fechaDesde, " ", 0, new StringBuilder().append(this.requestUrl).append("&desde="));
            } else {
                this.requestUrl = this.requestUrl + "&desde=" + this.fechaDesde;
            }

            if (this.fechaHasta.contains(" ")) {
                this.requestUrl = AppUtils.appendSubstringBefore(this.fechaHasta, " ", 0, new StringBuilder().append(this.requestUrl).append("&hasta="));
            } else {
                this.requestUrl = this.requestUrl + "&hasta=" + this.fechaHasta;
            }
        }

        // The number sort wins when sortByNumber is set. Otherwise dates go ascending only when
        // the date sort is chosen and ascending, and fechadesc is the default when no sort is
        // chosen.
        String fechaOrden = this.sortByDate && this.sortDateAsc ? "fechaasc" : "fechadesc";
        String orderBy = this.sortByNumber ? (this.sortNumericAsc ? "numeroasc" : "numerodesc") : fechaOrden;
        this.requestUrl = UiHelpers.appendThree(new StringBuilder(), this.requestUrl, "&orden=", orderBy);

        // Code "2" needs nothing here, because the dates were added above; only "1" and "0" add
        // keys.
        for (String opcionFiltro : this.activeFilters) {
            switch (opcionFiltro) {
                case "1":
                    // Company codes are quoted and comma-joined, for codes A and B as 'A','B',
                    // before UiHelpers.trimEnd runs. The result replaces the empty empresa key,
                    // which the empresasel key does not match, and any & becomes %26 so that a
                    // code cannot split the query.
                    if (this.empresaFilterActive && this.selectedEmpresaCodes.size() > 0) {
                        String empresasFiltradas = "";
                        for (String empresa : this.selectedEmpresaCodes) {
                            empresasFiltradas = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(empresasFiltradas, "'"), empresa, "',");
                        }

                        String empresasLista = UiHelpers.trimEnd(empresasFiltradas, 1, 0);
                        this.requestUrl = this.requestUrl.replace("&empresa=", "&empresa=" + empresasLista.replaceAll("&", "%26"));
                    }

                    // Reason and seller codes are quoted the same way and passed to
                    // SqlAppender.appendReplaced with their key and the & to %26 pair.
                    if (this.motivoFilterActive && this.selectedMotivoCodes.size() > 0) {
                        String motivosFiltrados = "";
                        for (String motivo : this.selectedMotivoCodes) {
                            motivosFiltrados = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(motivosFiltrados, "'"), motivo, "',");
                        }

                        String motivosLista = UiHelpers.trimEnd(motivosFiltrados, 1, 0);
                        this.requestUrl = SqlAppender.appendReplaced(new StringBuilder().append(this.requestUrl), "&motivo=", motivosLista, "&", "%26");
                    }

                    if (this.vendedorFilterActive && this.selectedVendedorCodes.size() > 0) {
                        String vendedoresFiltrados = "";
                        for (String vendedor : this.selectedVendedorCodes) {
                            vendedoresFiltrados = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(vendedoresFiltrados, "'"), vendedor, "',");
                        }

                        String vendedoresLista = UiHelpers.trimEnd(vendedoresFiltrados, 1, 0);
                        this.requestUrl = SqlAppender.appendReplaced(new StringBuilder().append(this.requestUrl), "&vendedor=", vendedoresLista, "&", "%26");
                    }
                    break;
                case "0":
                    // The "switch" flag in the Busqueda preferences asks for exact matching. In
                    // that case only exacta=1 is sent; otherwise exacta=0 is sent together with
                    // codigo set from searchMode.
                    boolean isPareja = this.getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
                    // la búsqueda se entrecomilla solo en la URL, sin alterar el texto ingresado
                    String busqueda = this.searchQuery;
                    // Quoting: when both quote kinds are present, the double quotes become single
                    // ones. A text with a single quote is then wrapped in double quotes and any
                    // other text in single quotes, so it's becomes "it's" and abc becomes 'abc'.
                    if (busqueda.contains("'") && busqueda.contains("\"")) {
                        busqueda = busqueda.replaceAll("\"", "'");
                    }

                    if (busqueda.contains("'")) {
                        busqueda = StringViewUtils.appendBoth(new StringBuilder().append("\""), busqueda, "\"");
                    } else {
                        busqueda = StringViewUtils.appendBoth(new StringBuilder().append("'"), busqueda, "'");
                    }

                    // Uri.encode escapes the quoted text, quotes included, for use in the query.
                    busqueda = Uri.encode(busqueda);

                    this.requestUrl = new StringBuilder().append(this.requestUrl).append("&buscar=").append(busqueda).append(isPareja ? "&exacta=1" : "&exacta=" + 0 + "&codigo=" + this.searchMode).toString();
                    break;
                default:
                    break;
            }
        }

        // The endpoint is the server base, the nocompra path and the query; the request is made
        // with POST and the whole reply is read as text.
        String endpoint = StringViewUtils.newBuilderPair(serverDB, "/apph/consultar/nocompra").append(this.requestUrl).toString();
        String versionUrl = HelperApp.prepareUrl(this.getApplicationContext(), endpoint);
        URL serverURL = HelperApp.createUrl(versionUrl);
        HttpURLConnection conexion = HelperApp.openConnection(serverURL, "POST");
        String rawResponse = HelperApp.readResponse(conexion);
        // An empty reply leaves the result empty and every field unchanged.
        if (!rawResponse.isEmpty()) {
            try {
                JSONObject jsonRes = new JSONObject(rawResponse);
                // The reply must hold all three arrays. A missing one throws JSONException before
                // any field is changed; the exception is printed and the result stays empty.
                JSONArray regiArray = jsonRes.getJSONArray("nocompra");
                JSONArray motivosArray = jsonRes.getJSONArray("motivos");
                JSONArray vendedoresArray = jsonRes.getJSONArray("vendedores");
                // nombresEmpresas is inherited; the company options are reset from it on every
                // parsed reply.
                this.empresaOptions = this.nombresEmpresas;
                if (motivosArray.length() > 0) {
                    // For a next page, the parsed names extend the current option list; otherwise
                    // a new list is started. The current code map is passed in either way.
                    Object[] motivosParseados = HelperApp.parseCodeMap(motivosArray, "id", this.motivoCodes, infinilteScroll ? this.motivoOptions : new ArrayList<String>());
                    this.motivoCodes = (HashMap) motivosParseados[0];
                    this.motivoOptions = (List<String>) motivosParseados[1];
                }

                if (vendedoresArray.length() > 0) {
                    Object[] vendedoresParseados = HelperApp.parseCodeMap(vendedoresArray, "codigo", this.vendedorCodes, infinilteScroll ? this.vendedorOptions : new ArrayList<String>());
                    this.vendedorCodes = (HashMap) vendedoresParseados[0];
                    this.vendedorOptions = (List<String>) vendedoresParseados[1];
                }

                // Only a non-empty page updates totalCount and advances offset, so from offset 20
                // with 20 rows the next request starts at 40. An empty page keeps the previous
                // totalCount.
                if (regiArray.length() > 0) {
                    response = parseMotivos(regiArray);
                    this.totalCount = jsonRes.getInt("cantidad");
                    this.offset += this.pageSize;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    public final void applyFilter(List<String> selectedNames, boolean optionalParameter) {
        if (!this.activeFilters.contains("1")) {
            this.activeFilters.add("1");
        }

        this.backupEmpresas.clear();
        this.backupMotivos.clear();
        this.backupVendedores.clear();
        this.backupEmpresaCodes.clear();
        this.backupVendedorCodes.clear();
        this.backupMotivoCodes.clear();
        switch (this.filterMode) {
            case 3:
                this.backupVendedores = new ArrayList<>(this.selectedVendedores);
                this.backupVendedorCodes = new ArrayList<>(this.selectedVendedorCodes);
                this.vendedorFilterActive = true;
                this.filterVendedorButton.setColorNormalResId(R.color.colorPrimary);
                this.selectedVendedores = UiHelpers.tagButton(1, this.filterVendedorButton, selectedNames);
                // The exclusion choice is kept so the dialog opens with it next time.
                this.vendedorExcluded = optionalParameter;
                this.selectedVendedorCodes = HelperApp.getKeysForValues(selectedNames, this.vendedorCodes);
                break;
            case 2:
                this.backupMotivos = new ArrayList<>(this.selectedMotivos);
                this.backupMotivoCodes = new ArrayList<>(this.selectedMotivoCodes);
                this.motivoFilterActive = true;
                this.filterMotivoButton.setColorNormalResId(R.color.colorPrimary);
                this.selectedMotivos = UiHelpers.tagButton(1, this.filterMotivoButton, selectedNames);
                this.motivoExcluded = optionalParameter;
                this.selectedMotivoCodes = HelperApp.getKeysForValues(selectedNames, this.motivoCodes);
                break;
            case 1:
                this.backupEmpresas = new ArrayList<>(this.selectedEmpresas);
                this.backupEmpresaCodes = new ArrayList<>(this.selectedEmpresaCodes);
                this.empresaFilterActive = true;
                this.filterEmpresaButton.setColorNormalResId(R.color.colorPrimary);
                this.selectedEmpresas = UiHelpers.tagButton(1, this.filterEmpresaButton, selectedNames);
                this.empresaExcluded = optionalParameter;
                // Company names are mapped to codes one at a time through HelperApp.getKeyForValue
                // over the inherited nombreByCodigoEmpresa map.
                List<String> empresasCodes = new ArrayList<>();
                Iterator<String> nombres = selectedNames.iterator();

                while (nombres.hasNext()) {
                    String nombre = nombres.next();
                    empresasCodes.add(HelperApp.getKeyForValue(nombre, this.nombreByCodigoEmpresa));
                }

                this.selectedEmpresaCodes = (ArrayList) empresasCodes;
                // empresaOptions holds only the names just chosen until loadRegistros parses the
                // next reply and resets it from nombresEmpresas.
                this.empresaOptions = selectedNames;
        }

        // Any change of selection reloads from the first record with option 1.
        this.offset = 0;
        totalCount = 0;
        new RegistrosTask().execute(new Integer[]{1});
    }

    /**
     * Undoes the filter code that UiHelpers.getFromEnd returns from the end of activeFilters; with
     * no codes left it falls back to a full clear. pendingRemoval stays set until the next
     * updateFilterUi hides the remove-last link.
     */
    public final void removeLastFilter() {
        this.offset = 0;
        totalCount = 0;
        if (this.activeFilters.size() > 0) {
            this.pendingRemoval = true;
            String opcionFiltro = (String) UiHelpers.getFromEnd(this.activeFilters, 1);
            byte tipoFiltro = -1;
            // 48, 49 and 50 are the String hash codes of "0", "1" and "2", because a one-character
            // string hashes to its char value; equals confirms the match. Any other code leaves
            // tipoFiltro at -1, and nothing is removed.
            switch (opcionFiltro.hashCode()) {
                case 48:
                    if (opcionFiltro.equals("0")) {
                        tipoFiltro = 0;
                    }
                    break;
                case 49:
                    if (opcionFiltro.equals("1")) {
                        tipoFiltro = 1;
                    }
                    break;
                case 50:
                    if (opcionFiltro.equals("2")) {
                        tipoFiltro = 2;
                    }
            }

            switch (tipoFiltro) {
                case 0:
                    // updateFilterUi runs now, while pendingRemoval is set, so the link hides at
                    // once; the task's own refresh then sees the flag already reset.
                    this.activeFilters.remove("0");
                    this.updateFilterUi();
                    this.searchQuery = "";
                    this.offset = 0;
                    totalCount = 0;
                    new RegistrosTask().execute(new Integer[]{1});
                    break;
                case 1:
                    // Only the list filter edited last (filterMode) can be rolled back, and only
                    // one step: applyFilter clears all six backups before saving the one for the
                    // current mode. An empty backup means there is no earlier selection left, so
                    // that filter is cleared entirely instead.
                    switch (this.filterMode) {
                        case 3:
                            // Example: a seller selection of {A} followed by {A,B} leaves the
                            // backup {A}. One removal restores {A} and empties the backup, and a
                            // second removal clears the seller filter.
                            this.selectedVendedores = new ArrayList<>(this.backupVendedores);
                            this.selectedVendedorCodes = new ArrayList<>(this.backupVendedorCodes);
                            if (this.backupVendedores.size() == 0) {
                                // clearAllFilters runs with clearingAll false here, so it resets
                                // only this list, and it also starts the reload.
                                this.clearAllFilters();
                                this.vendedorFilterActive = false;
                            } else {
                                this.backupVendedores.clear();
                                this.backupVendedorCodes.clear();
                                this.offset = 0;
                                totalCount = 0;
                                new RegistrosTask().execute(new Integer[]{1});
                            }
                            break;
                        case 2:
                            this.selectedMotivos = new ArrayList<>(this.backupMotivos);
                            this.selectedMotivoCodes = new ArrayList<>(this.backupMotivoCodes);
                            if (this.backupMotivos.size() == 0) {
                                this.clearAllFilters();
                                this.motivoFilterActive = false;
                            } else {
                                this.backupMotivos.clear();
                                this.backupMotivoCodes.clear();
                                this.offset = 0;
                                totalCount = 0;
                                new RegistrosTask().execute(new Integer[]{1});
                            }
                            break;
                        case 1:
                            this.selectedEmpresas = new ArrayList<>(this.backupEmpresas);
                            this.selectedEmpresaCodes = new ArrayList<>(this.backupEmpresaCodes);
                            if (this.backupEmpresas.size() == 0) {
                                this.clearAllFilters();
                                this.empresaFilterActive = false;
                            } else {
                                this.backupEmpresas.clear();
                                this.backupEmpresaCodes.clear();
                                this.offset = 0;
                                totalCount = 0;
                                new RegistrosTask().execute(new Integer[]{1});
                            }
                    }
                    break;
                case 2:
                    // Emptying both bounds keeps the date range out of the next query.
                    this.activeFilters.remove("2");
                    this.fechaHasta = "";
                    this.fechaDesde = "";
                    offset = 0;
                    totalCount = 0;
                    new RegistrosTask().execute(new Integer[]{1});
            }
        } else {
            // With no filter codes left, the remove action acts as a full clear.
            this.clearingAll = true;
            this.clearAllFilters();
            this.clearingAll = false;
        }

    }

    /**
     * Resets filters and sorting, then reloads from the first record with option 0. The options
     * menu must already exist, since both search views are used without a null check.
     */
    public final void clearAllFilters() {
        this.actionMenu.close(true);
        // On a search view that holds text, setIconified(true) first clears the text, and a second
        // call is needed to collapse the view.
        if (!this.searchView.isIconified()) {
            this.searchView.setIconified(true);
            this.searchView.setIconified(true);
        }

        if (!this.searchCodeView.isIconified()) {
            this.searchCodeView.setIconified(true);
            this.searchCodeView.setIconified(true);
        }

        // A full clear drops every code, search and date included. Emptying fechaHasta alone is
        // enough to leave the dates out of the next query, which needs both bounds.
        if (this.clearingAll) {
            this.activeFilters.clear();
            this.empresaFilterActive = false;
            this.filterEmpresaButton.setColorNormalResId(R.color.colorAccent);
            this.selectedEmpresas = StringViewUtils.setButtonTag(0, this.filterEmpresaButton);
            this.empresaExcluded = false;
            this.motivoFilterActive = false;
            this.filterMotivoButton.setColorNormalResId(R.color.colorAccent);
            this.selectedMotivos = StringViewUtils.setButtonTag(0, this.filterMotivoButton);
            this.motivoExcluded = false;
            this.vendedorFilterActive = false;
            this.filterVendedorButton.setColorNormalResId(R.color.colorAccent);
            this.selectedVendedores = StringViewUtils.setButtonTag(0, this.filterVendedorButton);
            this.vendedorExcluded = false;
            this.fechaHasta = "";

            this.removeLastText.setVisibility(View.GONE);
        } else {
            // A partial clear resets only the list in filterMode, and it removes code "1" only
            // when the other two lists are off as well.
            switch (this.filterMode) {
                case 3:
                    this.vendedorFilterActive = false;
                    this.filterVendedorButton.setColorNormalResId(R.color.colorAccent);
                    this.selectedVendedores = StringViewUtils.setButtonTag(0, this.filterVendedorButton);
                    this.vendedorExcluded = false;
                    if (!this.empresaFilterActive && !this.motivoFilterActive) {
                        this.activeFilters.remove("1");
                    }
                    break;
                case 2:
                    this.motivoFilterActive = false;
                    this.filterMotivoButton.setColorNormalResId(R.color.colorAccent);
                    this.selectedMotivos = StringViewUtils.setButtonTag(0, this.filterMotivoButton);
                    this.motivoExcluded = false;
                    if (!this.empresaFilterActive && !this.vendedorFilterActive) {
                        this.activeFilters.remove("1");
                    }
                    break;
                case 1:
                    this.empresaFilterActive = false;
                    this.filterEmpresaButton.setColorNormalResId(R.color.colorAccent);
                    this.selectedEmpresas = StringViewUtils.setButtonTag(0, this.filterEmpresaButton);
                    this.empresaExcluded = false;
                    if (!this.motivoFilterActive && !this.vendedorFilterActive) {
                        this.activeFilters.remove("1");
                    }
            }
        }

        // Sorting is reset on every clear, back to the default fechadesc order.
        totalCount = this.offset = 0;
        this.sortNumericAsc = false;
        this.sortDateAsc = false;
        this.sortByDate = false;
        this.sortByNumber = false;
        this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
        this.sortDateButton.setColorNormalResId(R.color.colorAccent);
        this.sortNumericButton.setImageResource(R.mipmap.sort_numeric);
        this.sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
        new RegistrosTask().execute(new Integer[]{0});
    }

    /**
     * Drops the search code and reloads from the first record; searchQuery is emptied so that a
     * later search starts fresh.
     */
    public final void clearSearch() {
        this.activeFilters.remove("0");
        totalCount = this.offset = 0;
        this.searchQuery = "";
        new RegistrosTask().execute(new Integer[]{1});
    }

    public final void searchNow() {
        // An empty query does nothing, so erasing the text does not reload by itself.
        if (!this.searchQuery.equals("")) {
            if (!this.activeFilters.contains("0")) {
                this.activeFilters.add("0");
            }

            this.offset = 0;
            pageSize = 20;
            totalCount = 0;
            new RegistrosTask().execute(new Integer[]{1});
            this.searchCleared = false;
        }

    }

    /**
     * Makes one sort kind current: 1 number, 3 date, 2 neither. The chosen button turns to the
     * primary colour, and the other goes back to the accent colour with its default icon; the
     * direction flags are left to the callers.
     */
    public final void applySortMode(int sortMode) {
        switch (sortMode) {
            case 3:
                this.sortByNumber = false;
                this.sortByDate = true;
                this.sortDateButton.setColorNormalResId(R.color.colorPrimary);
                this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
                this.sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                break;
            case 2:
                this.sortByNumber = false;
                this.sortByDate = false;
                this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
                this.sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                this.sortDateButton.setColorNormalResId(R.color.colorAccent);
                this.sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 1:
                this.sortByNumber = true;
                this.sortByDate = false;
                this.sortNumericButton.setColorNormalResId(R.color.colorPrimary);
                this.sortDateButton.setColorNormalResId(R.color.colorAccent);
                this.sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
        }
    }

    @Override
    public final void goHome() {
        // Opens the home screen of the current user with the screen type that
        // HelperApp.getScreenType picks.
        UsuarioModel currentUser = this.usuario;
        HelperApp.openHome(this, HelperApp.getScreenType(this, currentUser), "", currentUser);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The receiver is registered in onResume and unregistered here, so broadcasts reach it
        // only while the screen is in the foreground.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.syncReceiver);
    }
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing or empty msj skips the dialog, but the list is still reloaded.
            if (intent.hasExtra("msj")) {
                String msj = intent.getStringExtra("msj");
                if (!msj.equals("")) {
                    AlertDialog dlg = HelperApp.createMessageDialog(MotivoNoCompraConsulta.this, msj, "Confirmar", "");
                    dlg.show();
                }
            }

            // The list is reloaded from the first page in the background and bound to the
            // adapter.
            MotivoNoCompraConsulta.this.offset = 0;
            MotivoNoCompraConsulta.this.totalCount = 0;
            new RegistrosTask().execute(new Integer[]{1});
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        // Listens for local broadcasts with the action "Registros pendientes".
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.syncReceiver, new IntentFilter("Registros pendientes"));
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed search, so it cannot start a task after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void setMenuItemsVisible(boolean visible) {
        // Hides or shows every toolbar item and the back arrow together while the floating menu is
        // open. Before the menu exists, optionsMenu is null and the resulting exception is only
        // logged.
        try {
            this.optionsMenu.findItem(R.id.action_search).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_trazabilidad_resumen).setVisible(visible);
            if(visible) {
                toolbar6.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar6.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("consultanocompra","no se pudo ocultar los iconos");
        }

    }

    @Override
    public final void onFilterCancelled(boolean filterSelection) {
        // The date dialog was cancelled: both bounds are emptied, so the reload has no date range,
        // while activeFilters is left as it is.
        fechaDesde = ""; fechaHasta = "";
        offset = 0;
        new RegistrosTask().execute(new Integer[]{1});
    }

    @Override
    public final void onSelectionChanged() {

        // The scroll controller asks for another page. A page is requested only when the total
        // exceeds one page of 20 and loadState is not -1, and loadingMore stays raised until the
        // page is appended.
        if (this.totalCount > 20 && this.loadState != -1) {
            this.loadingMore = true;
            new RegistrosTask().execute(new Integer[]{-1});
        }
    }

    @Override
    public final synchronized boolean isMultiSelect() {
        // Shows the footer spinner while the total exceeds 20 and hides it otherwise; the return
        // value tells the controller whether a page is still loading.
        if (this.totalCount > 20 && this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        } else if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }

        return this.loadingMore;
    }

    public void onClickContent(View view) {

    }

    @Override
    public final void onReasonSelected(String actionLabel, MotivoNoCompraModel selectedReason) {
        // Row actions chosen in ReasonOptionDialog, matched by their label text.
        switch (actionLabel) {
            case "Geolocalizar No Compra":
                // The map view needs a connection.
                if(!HelperApp.isOnline(MotivoNoCompraConsulta.this, true)){
                    Toast.makeText(MotivoNoCompraConsulta.this,getString(R.string.conexion),Toast.LENGTH_SHORT).show();
                }else {
                    Intent trackingIntent = new Intent(this, MapActivity.class);
                    UsuarioModel vendedorModel = selectedReason.usuariomodel;

                    String inicioLat = "";
                    String inicioLon = "";
                    String clienteLat = "";
                    String clienteLon = "";

                    try {
                        inicioLat = vendedorModel.getUbicacion().lat;
                        inicioLon = vendedorModel.getUbicacion().lng;
                        clienteLat = selectedReason.clientemodel.getRws_lat();
                        clienteLon = selectedReason.clientemodel.getRws_lng();
                    } catch (Exception e) {
                        // sin ubicación: se envían los valores obtenidos hasta el error
                    }

                    trackingIntent.putExtra("lat", inicioLat);
                    trackingIntent.putExtra("lon", inicioLon);
                    trackingIntent.putExtra("latcliente", clienteLat);
                    trackingIntent.putExtra("loncliente", clienteLon);
                    trackingIntent.putExtra("tiporeporte", "registro de no compra");

                    // getDate must hold a date and a time separated by a space, with - and :
                    // inside them. A value shaped like Y-M-D h:m:s becomes D/M/Y and h:m, and a
                    // value without the time part throws at fechaYhora[1].
                    String fecha = selectedReason.getDate();
                    String[] fechaYhora = fecha.split(" ");
                    String[] arregloFecha = fechaYhora[0].split("-");
                    fecha = arregloFecha[2] + "/" + arregloFecha[1] + "/" + arregloFecha[0];
                    String[] arregloHora = fechaYhora[1].split(":");
                    String hora =  arregloHora[0]+":"+arregloHora[1];

                    trackingIntent.putExtra("markettitle", "Motivo de no compra: " + selectedReason.getId());
                    StringBuilder builder = StringViewUtils.newBuilderPair(AppUtils.appendAll(new StringBuilder("Fecha: "), fecha, " | Hora: ", hora, "\n"), "Cliente: ");
                    UiHelpers.appendClient(selectedReason.clientemodel, builder, " | ");
                    String marketName = StringViewUtils.appendClientName(selectedReason.clientemodel, builder);

                    String vendedortemp = "";
                    // Super users see the seller code and name. The name comes from the "nombre"
                    // field of the local row's JSON, and it falls back to the code when no row or
                    // no name is found.
                    if(this.usuario.isSuperUser()) {
                        String vendedorcode = vendedorModel.getIdentificador();
                        String descripcion = vendedorcode;
                        AppDatabase db2 = AppDatabase.getInstance(this);
                        Cursor cursor = db2.queryVendorOrTranspor(vendedorcode, 4, vendedorModel.getPermisos().codigoempresa);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                try {
                                    JSONObject jsonObj = new JSONObject(cursor.getString(0));
                                    descripcion = jsonObj.getString("nombre");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            cursor.close();
                        }

                        vendedortemp =  "\nVENDEDOR " + vendedorModel.getIdentificador() + " | " + descripcion;
                    }

                    trackingIntent.putExtra("marketname", marketName);
                    trackingIntent.putExtra("vendedor", vendedortemp);
                    this.startActivity(trackingIntent);
                }
                break;
            case "Detalle":
                // Sharing is offered unless the record's estado is "3".
                boolean share = (!selectedReason.getEstado().equals("3"));
                Intent intent = new Intent(this.getApplicationContext(), MotivoNoCompraPreview.class);
                intent.putExtra("motivo no compra", selectedReason);
                intent.putExtra("usuario", this.usuario);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", true);
                intent.putExtra("home", 2);
                intent.putExtra("share", share);
                this.startActivity(intent);
                break;
            case "Editar":
                intent = new Intent(this, MotivoNoCompraRegistro.class);
                intent.putExtra("motivo no compra", selectedReason);
                intent.putExtra("usuario", this.usuario);
                // Editing needs a client: the one this screen was opened for, or else the record's
                // own.
                intent.putExtra("cliente", cliente != null ? cliente : selectedReason.clientemodel);
                intent.putExtra("mode", "Editar");
                this.startActivity(intent);
                break;
            case "Borrar":
                // el servicio borra el registro
                intent = new Intent(this.getBaseContext(), ServiceSendMotivoNoCompra.class);
                intent.putExtra("motivo no compra", selectedReason);
                intent.putExtra("mode", "Borrar");
                intent.putExtra("id", selectedReason.getId());
                intent.putExtra("from", 1);
                intent.putExtra("onlyone", 1);
                this.startService(intent);
                break;
        }
    }

    /**
     * Converts the nocompra array: each element's "json" field is read into the model with Gson,
     * then id, estado and motivo from the outer object overwrite those fields. An element that
     * fails validation or throws before Gson runs is skipped. If it throws after Gson, the record
     * is kept with empty strings for the values not yet read.
     */
    public static ArrayList<MotivoNoCompraModel> parseMotivos(JSONArray registros) {
        ArrayList<MotivoNoCompraModel> nocompras = new ArrayList<>();
        for(int i=0; i<registros.length(); i++) {
            String idnocompra = "";
            String estado = "";
            String motivo = "";
            MotivoNoCompraModel nocompra = null;
            try {
                JSONObject registro = new JSONObject(registros.getString(i));
                if(HelperApp.isValidJson(registro.toString())) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    nocompra = gson.fromJson(registro.optString("json").toString(), MotivoNoCompraModel.class);
                    idnocompra = registro.getString("id");
                    estado = registro.getString("estado");
                    motivo = registro.getString("motivo");
                }
            } catch (JSONException e) {
                Log.i("SetNoCompraOnDemand", "Error parseando JSON " + e.getMessage());
            }

            if (nocompra != null) {
                nocompra.setId(idnocompra);
                nocompra.setEstado(estado);
                nocompra.setMotivoNombre(motivo);
                nocompras.add(nocompra);
            }
        }

        return nocompras;

    }

    /**
     * Plain holder for the loading footer row.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Creates the footer shown below the list while paging, and keeps its progress view in
     * loadingLayout for isMultiSelect; each new footer replaces that reference.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View loadingView = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            MotivoNoCompraConsulta.this.loadingLayout = loadingView.findViewById(R.id.circularprogressli);
            return new LoadingViewHolder(loadingView);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }

    // opción -1: página siguiente, 0: carga inicial, 1: recarga con los filtros actuales
    public final class RegistrosTask extends AsyncTask<Integer, ArrayList<MotivoNoCompraModel>, List<Object>> {
        /**
         * Progress dialog shown for the whole run of the task.
         */
        public ProgressWaitDialog pDialog;

        @Override
        public final List<Object> doInBackground(Integer... opcion) {
            List<Object> listaregistros = new ArrayList<>();
            listaregistros.add(opcion[0]);
            listaregistros.add(MotivoNoCompraConsulta.this.loadRegistros(opcion[0] == -1));
            return listaregistros;
        }

        @Override
        public final void onPreExecute() {
            Context context = MotivoNoCompraConsulta.this;
            this.pDialog = new ProgressWaitDialog(context, context.getString(R.string.obteniendo_informacion), true);
            this.pDialog.show();
        }

        @Override
        public final void onPostExecute(List<Object> result) {
            // Nothing is updated after the activity is destroyed, including the progress dialog.
            if(!isDestroyed()) {
                // The reason and seller filter buttons show only when their code maps have
                // entries.
                if(motivoCodes.size()==0) {
                    filterMotivoButton.setVisibility(View.GONE);
                    filterMotivoButton.setLabelVisibility(View.GONE);
                } else {
                    filterMotivoButton.setVisibility(View.VISIBLE);
                    filterMotivoButton.setLabelVisibility(View.VISIBLE);
                }

                if(vendedorCodes.size()==0) {
                    filterVendedorButton.setVisibility(View.GONE);
                    filterVendedorButton.setLabelVisibility(View.GONE);
                } else {
                    filterVendedorButton.setVisibility(View.VISIBLE);
                    filterVendedorButton.setLabelVisibility(View.VISIBLE);
                }

                int opcion = (Integer) result.get(0);
                switch (opcion) {
                    case -1:
                        // Next page: rows are added after the current ones and only that range is
                        // notified, so with 20 rows shown and 20 new ones, positions 20 to 39 are
                        // inserted.
                        ArrayList<MotivoNoCompraModel> registrosParciales = (ArrayList) result.get(1);
                        int posicionInicial = adapter.items.size();
                        adapter.items.addAll(registrosParciales);
                        adapter.notifyItemRangeInserted(posicionInicial, registrosParciales.size());
                        MotivoNoCompraConsulta.this.updateFilterUi();
                        MotivoNoCompraConsulta.this.registros.addAll(registrosParciales);
                        MotivoNoCompraConsulta.this.allRegistros.addAll(registrosParciales);
                        MotivoNoCompraConsulta.this.loadingMore = false;
                        break;
                    case 0:
                        // Options 0 and 1 replace the whole list and build a new adapter through
                        // bindRegistros. allRegistros keeps its own copy of the list.
                        MotivoNoCompraConsulta.this.registros = (List) result.get(1);
                        MotivoNoCompraConsulta.this.allRegistros = new ArrayList<MotivoNoCompraModel>((List) result.get(1));
                        MotivoNoCompraConsulta.this.bindRegistros();
                        MotivoNoCompraConsulta.this.updateFilterUi();
                        if (MotivoNoCompraConsulta.this.registros.size() > 0) {
                            break;
                        }

                        // aviso cuando no hay registros
                        AlertDialog.Builder dlg = new AlertDialog.Builder(MotivoNoCompraConsulta.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        // With option 0, an empty result opens this warning; option 1 shows the
                        // empty list without one.
                        dlg.setCustomTitle(HelperApp.createDialogTitle(MotivoNoCompraConsulta.this, MotivoNoCompraConsulta.this.getString(R.string.dialog_pago_tit), false, false));
                        dlg.setIcon(R.mipmap.ic_warning_black_24dp);
                        dlg.setMessage("No existen registros de motivos de no compra para mostrar");
                        dlg.setCancelable(false);
                        dlg.setPositiveButton("De acuerdo", new NoOpConfirmListener());

                        AlertDialog alert = dlg.create();
                        alert.show();

                        break;
                    case 1:
                        MotivoNoCompraConsulta.this.registros = (List) result.get(1);
                        MotivoNoCompraConsulta.this.allRegistros = new ArrayList<MotivoNoCompraModel>((List) result.get(1));
                        MotivoNoCompraConsulta.this.bindRegistros();
                        MotivoNoCompraConsulta.this.updateFilterUi();
                }

                // The progress dialog is dismissed after either outcome.
                pDialog.dismiss();
            }
        }

    }


}
