/*
 * Shows one client's devoluciones as a paged, filterable and sortable list fetched from the
 * server's consultar/devoluciones endpoint. Every search, filter, sort or refresh resets offset
 * and starts a DevolucionesTask. On a pool thread the task builds queryUrl from the shared fields:
 * date range, activeFilters, selected codes, sort flags and searchText. Back on the UI thread it
 * replaces the adapter rows (modes 0 and 1) or appends them (mode -1). activeFilters records which
 * filter kinds are on, in the order they were added, and filterMode names the list category the
 * last dialog edited; applyFilter, removeLastFilter and clearFilters all read both. Further pages
 * come from onSelectionChanged, which starts a mode -1 task.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.DevolucionesAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;

import filters.FilterGroup;

import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.DevolucionesModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.LoadMoreAdapterFactory;

import servicios.ServiceSendDevolucion;

/**
 * All list, filter and sort state lives in public fields that the menu handlers, the dialog
 * callbacks and DevolucionesTask share. Almost every handler ends by setting offset to 0 and
 * starting a new task, so the fields must be updated before that call.
 */
public class DevolucionesConsulta extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, DateFilterDialog.FilterListener, helper.ActionHandler.ActionCallbacks, DevolucionesAdapter.DevolucionesListener, DevolucionesDialogFragment.DevolucionesListener, FilterListDialogFragment.Listener {

    public Toolbar toolbar4;

    /**
     * Current date as ddMMyyyy, used only to name the summary PDF opened from the resumen menu
     * item.
     */
    public String todayDate;

    /**
     * Codes sent to the server, one list per category; the matching *Selected lists hold the
     * display names the user picked, and the code lists are derived from them through the name
     * maps.
     */
    public ArrayList comprobanteCodes;
    public ArrayList empresaCodes;
    public ArrayList vendedorCodes;
    public List<String> estadoCodes;
    public List<String> vendedorOptions;
    public ArrayList vendedorSelected;
    public ArrayList estadoOptions;
    public ArrayList estadoDefault;
    public ArrayList estadoSelected;
    public ArrayList estadoBackup;
    public List<String> comprobanteOptions;
    public ArrayList comprobanteSelected;
    /**
     * The backup lists keep the previous selection and codes of the one category applyFilter last
     * changed, which gives removeLastFilter exactly one step of undo for list filters.
     */
    public ArrayList empresaBackup;
    public ArrayList comprobanteBackup;
    public ArrayList vendedorBackupOptions;
    public ArrayList empresaCodesBackup;
    public ArrayList vendedorCodesBackup;
    public ArrayList comprobanteCodesBackup;
    /**
     * Both maps go from code to display name and are refilled from each server response by
     * HelperApp.parseCodeMap; applyFilter reads them in reverse to turn chosen names back into
     * codes.
     */
    public HashMap<String, String> vendedorNames, comprobanteNames;
    /**
     * The inverted flags are handed to the next filter dialog as its starting state and are reset
     * by clearFilters; the query builder does not send them.
     */
    public boolean vendedorInverted;
    public boolean comprobanteInverted;
    public boolean empresaInverted;
    public boolean estadoInverted;
    public FloatingActionButton sortNumericButton;
    public FloatingActionButton sortComprobanteButton;
    public FloatingActionButton empresaFilterButton;
    public FloatingActionButton comprobanteFilterButton;
    public FloatingActionButton dateFilterButton;
    public FloatingActionButton vendedorFilterButton;
    public FloatingActionButton lastFilterButton;
    public FloatingActionButton estadoFilterButton;
    public FloatingActionButton resetFilterButton;
    /**
     * Both flags flip after every tap on their sort button, so each tap sends the opposite order
     * from the previous one.
     */
    public boolean numericReversed;
    public boolean alphaReversed;
    /**
     * A list category reaches the query only when its flag is true and its code list is non-empty;
     * clearFilters sets the flags back to false.
     */
    public boolean hasEmpresaFilter;
    public boolean hasComprobanteFilter;
    public boolean hasVendedorFilter;
    public boolean hasEstadoFilter;
    public boolean alphaSortActive;
    public boolean numericSortActive;
    /**
     * True only while clearFilters runs for a full reset; the callers set it around the call and
     * clear it right after.
     */
    public boolean clearingAll;
    public MenuItem filterMenuItem;
    public FloatingActionMenu actionMenu;
    public List<String> empresaOptions;
    public ArrayList empresaSelected;
    /**
     * Holds "0" for text search, "1" for any list filter and "2" for the date range. Each adder
     * checks contains first, so every kind appears at most once, and removeLastFilter undoes the
     * kind taken from the end of the list.
     */
    public ArrayList<String> activeFilters;
    /**
     * Starts at 1 and updateAdapter sets it to 0; onSelectionChanged requests no further page
     * while it is -1.
     */
    public int pageMode = 1;
    /**
     * True while an append (mode -1) task is in flight; onPostExecute clears it, and isMultiSelect
     * reports it.
     */
    public boolean isLoadingMore = false;
    /**
     * Total matching rows reported by the server as "cantidad"; the 20-row threshold checks and
     * isSelectionActive compare against it.
     */
    public int totalCount;

    public String clientecodigo;
    public String empresacodigo;
    public SearchView searchView, searchCodeView;
    public List<DevolucionesModel> devoluciones;
    public List<DevolucionesModel> devolucionesCopy;
    public RecyclerView recyclerView;
    public DevolucionesAdapter adapter;
    /**
     * offset is the first row to request (desdereg) and pageSize the row count (hastareg). After
     * each non-empty page offset grows by pageSize, for example 0, then 20, then 40.
     */
    public int offset = 0;
    public int pageSize;
    public String searchText;
    /**
     * queryUrl keeps the last query string built, so the resumen screen reuses the same filters.
     * The dates are either yyyy-MM-dd HH:mm:ss (the default range) or yyyy-MM-dd (from the date
     * dialog); if either is empty, no date parameters are sent.
     */
    public String queryUrl, fechaHasta,
            fechaDesde;
    /**
     * While true, closing a search view does not trigger clearSearch; performSearch sets it back
     * to false.
     */
    public boolean closingSearch;
    public TextView estadoText;
    public ClienteModel cliente;
    /**
     * filterMode: 1 empresa, 2 comprobante, 3 vendedor, 4 estado. searchMode: 0 for the text
     * search view, 1 for the numeric code search view; it is sent as the codigo parameter.
     */
    public int filterMode;
    public int searchMode;
    public TextView removeFiltersText;
    public TextView removeLastText;
    public Menu menu;
    public LinearLayout loadingLayout;
    /**
     * Created in onCreate only after the adapter and layout manager are set on recyclerView.
     */
    public InfiniteScrollController endlessScroll;

    /**
     * Registered in onResume for the local action "devoluciones pendientes" and unregistered in
     * onPause, so it only reacts while the screen is in front.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj")) {
                String msj = intent.getStringExtra("msj");
                // An empty message skips the dialog but still triggers the reload below.
                if (!msj.equals("")) {
                    HelperApp.createMessageDialog(DevolucionesConsulta.this, msj, "Confirmar", "").show();
                }
            }
            // Reloads from the first page in mode 0, which also shows the "no devoluciones" dialog
            // when the result is empty.
            offset = 0;
            pageSize = 20;
            new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
    };
    /**
     * Created at field initialisation on the UI thread, so the debounced search in
     * onQueryTextChange runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Set by onQueryTextSubmit so the pending debounced runnable skips a second identical search.
     */
    public boolean searchSubmitted;

    /**
     * Turns the server's devoluciones array into models. Each element is itself a JSON string
     * whose "json" field holds a Gson-serialised DevolucionesModel; estado, estadodev, numero and
     * id from the outer object then overwrite the matching model fields. An element with invalid
     * JSON is logged and skipped, and the result keeps the array order.
     */
    public static ArrayList parseDevoluciones(JSONArray devolucionesArray) {
        ArrayList devolucionesList = new ArrayList<>();
        for (int i = 0; i < devolucionesArray.length(); i++) {
            String idItem = "";
            DevolucionesModel devolucion = null;
            try {
                JSONObject o = new JSONObject(devolucionesArray.getString(i));
                if (HelperApp.isValidJson(o.getString("json"))) {
                    devolucion = new Gson().fromJson(o.getString("json"), DevolucionesModel.class);
                    devolucion.setEstado(o.getString("estado"));
                    devolucion.setEstadoNombre(o.getString("estadodev"));
                    devolucion.setNumero(o.getString("numero"));
                    idItem = o.getString("id");
                }
            } catch (JSONException e) {
                Log.i("SetdevolucionesOnDemand", "Error parseando JSON " + e.getMessage());
            }
            // If parsing fails after Gson has built the model, for example when "estado" is
            // missing, the model is still added, but with an empty id and whatever fields were set
            // before the failure.
            if (devolucion != null) {
                devolucion.setId(idItem);
                devolucionesList.add(devolucion);
            }
        }
        return devolucionesList;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devolucionesconsulta);
        // Phones are locked to portrait; devices whose R.bool.isTablet is true can rotate.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.bottom_navigation);

        findViewById(R.id.action_text_empresa);

        Intent params = getIntent();
        params.getIntExtra("from", 0);
        // usuario is inherited from BaseActivity and must arrive in the intent, because later
        // lines read its permissions without a null check; the same holds for cliente.
        usuario = (UsuarioModel) params.getParcelableExtra("usuario");
        cliente = (ClienteModel) params.getParcelableExtra("cliente");

        toolbar4 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar4);
        toolbar4.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar4.setNavigationOnClickListener(new SearchCloseClickListener2(this));
        clientecodigo = "";
        fechaDesde = "";
        fechaHasta = "";
        vendedorInverted = false;
        vendedorOptions = new ArrayList<>();
        vendedorSelected = new ArrayList<>();
        vendedorBackupOptions = new ArrayList<>();
        vendedorCodesBackup = new ArrayList<>();
        vendedorNames = new HashMap<>();
        comprobanteInverted = false;
        comprobanteOptions = new ArrayList<>();
        comprobanteSelected = new ArrayList<>();
        comprobanteBackup = new ArrayList<>();
        comprobanteCodesBackup = new ArrayList<>();
        comprobanteNames = new HashMap<>();

        closingSearch = false;
        totalCount = 0;
        searchText = "";
        activeFilters = new ArrayList<>();
        devoluciones = new ArrayList<>();
        // The user's own company code is sent as empresasel on every query.
        empresacodigo = usuario.getPermisos().codigoempresa;
        numericReversed = false;
        alphaReversed = false;
        alphaSortActive = false;
        numericSortActive = false;
        hasEmpresaFilter = false;
        hasComprobanteFilter = false;
        hasEstadoFilter = false;
        empresaInverted = false;
        comprobanteInverted = false;
        vendedorInverted = false;
        estadoInverted = false;
        empresaCodes = new ArrayList<>();
        comprobanteCodes = new ArrayList<>();
        vendedorCodes = new ArrayList<>();
        estadoCodes = new ArrayList<>();
        empresaOptions = new ArrayList<>();
        comprobanteOptions = new ArrayList<>();
        estadoOptions = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        estadoDefault = new ArrayList<>();
        empresaSelected = new ArrayList<>();
        comprobanteSelected = new ArrayList<>();
        estadoSelected = new ArrayList<>();
        empresaBackup = new ArrayList<>();
        comprobanteBackup = new ArrayList<>();
        estadoBackup = new ArrayList<>();
        empresaCodesBackup = new ArrayList<>();
        filterMode = 0;
        searchMode = 0;

        // bottomNavigation and empresaTextView are not declared in this class, so they come from
        // BaseActivity; this screen hides both.
        bottomNavigation.setVisibility(View.GONE);
        empresaTextView.setVisibility(View.GONE);

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estadoText = (TextView) findViewById(R.id.estado);

        // The amount, alphabetic and descending sort buttons share the layout with other screens
        // and are not used here; only the number and date sort buttons stay.
        findViewById(R.id.sort_importe).setVisibility(View.GONE);
        sortNumericButton = (FloatingActionButton) findViewById(R.id.sort_numeric);
        sortComprobanteButton = (FloatingActionButton) findViewById(R.id.sort_comprobante);
        resetFilterButton = (FloatingActionButton) findViewById(R.id.filter4);
        dateFilterButton = (FloatingActionButton) findViewById(R.id.filter);
        empresaFilterButton = (FloatingActionButton) findViewById(R.id.filter3);
        comprobanteFilterButton = (FloatingActionButton) findViewById(R.id.filter5);
        vendedorFilterButton = (FloatingActionButton) findViewById(R.id.filter8);
        lastFilterButton = (FloatingActionButton) findViewById(R.id.filter6);
        estadoFilterButton = (FloatingActionButton) findViewById(R.id.filter7);
        FloatingActionButton stock = (FloatingActionButton) findViewById(R.id.filter_stock);

        dateFilterButton.setLabelText("Filtrar por fecha");
        empresaFilterButton.setLabelText("Filtrar por empresa");
        comprobanteFilterButton.setLabelText("Filtrar por comprobantes");
        sortNumericButton.setLabelText("Ordenar por número");
        // The button is named for comprobantes, but its label says date; the query maps the
        // alphabetic sort flags to fechaasc or fechadesc.
        sortComprobanteButton.setLabelText("Ordenar por fecha");
        estadoFilterButton.setLabelText("Filtrar por estado");

        stock.setVisibility(View.GONE);

        findViewById(R.id.sort_alphabetic).setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        final FloatingActionButton sortAlphaLI = findViewById(R.id.sort_alphabeticDesc);
        final FloatingActionButton sortNumericLI = findViewById(R.id.sort_numericDesc);
        sortAlphaLI.setLabelVisibility(View.GONE);
        sortNumericLI.setLabelVisibility(View.GONE);

        sortNumericButton.setVisibility(View.VISIBLE);
        sortComprobanteButton.setVisibility(View.VISIBLE);
        empresaFilterButton.setVisibility(View.VISIBLE);
        comprobanteFilterButton.setVisibility(View.VISIBLE);
        estadoFilterButton.setVisibility(View.VISIBLE);
        lastFilterButton.setVisibility(View.GONE);
        sortNumericButton.setOnClickListener(this);
        sortComprobanteButton.setOnClickListener(this);
        dateFilterButton.setOnClickListener(this);
        empresaFilterButton.setOnClickListener(this);
        comprobanteFilterButton.setOnClickListener(this);
        resetFilterButton.setOnClickListener(this);
        lastFilterButton.setOnClickListener(this);
        estadoFilterButton.setOnClickListener(this);
        // Tapping the status line lists the active filters in a popup, in the order of
        // activeFilters, and does nothing when none are active.
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFilters.size() > 0) {
                    ArrayList<FilterGroup> filterGroupList = new ArrayList<>();


                    for (String filtro : activeFilters) {
                        switch (filtro) {
                            case "0":

                                ArrayList<String> busqueda = new ArrayList<>();
                                UiHelpers.addGroup(busqueda, searchText, "Búsqueda", busqueda, filterGroupList);

                                break;
                            // Kind "1" adds one group per list category that has a selection, so
                            // empty categories do not appear in the popup.
                            case "1":
                                if (empresaSelected.size() > 0)
                                    filterGroupList.add(new FilterGroup("Empresas", empresaSelected));
                                if (comprobanteSelected.size() > 0)
                                    filterGroupList.add(new FilterGroup("Comprobantes", comprobanteSelected));
                                if (estadoSelected.size() > 0)
                                    filterGroupList.add(new FilterGroup("Estados", estadoSelected));
                                if (vendedorSelected.size() > 0)
                                    filterGroupList.add(new FilterGroup("Vendedores", vendedorSelected));

                                break;

                            case "2":

                                // The stored date format depends on where the range came from: the
                                // default range in onCreate carries a time, while onFilterApplied
                                // stores plain yyyy-MM-dd. Both are shown as dd/MM/yyyy.
                                String dbFormat;
                                if (fechaDesde.contains(":"))
                                    dbFormat = "yyyy-MM-dd HH:mm:ss";
                                else
                                    dbFormat = "yyyy-MM-dd";

                                String inicial = HelperApp.convertDate(fechaDesde, dbFormat, "dd/MM/yyyy");
                                String hasta = HelperApp.convertDate(fechaHasta, dbFormat, "dd/MM/yyyy");

                                ArrayList<String> fechas = new ArrayList<>();
                                fechas.add(inicial + " - " + hasta);
                                AppUtils.addPairToList("Fecha", fechas, filterGroupList);

                                break;
                        }

                    }
                    HelperApp.buildFilterPopup(DevolucionesConsulta.this, estadoText, filterGroupList).show();
                }
            }
        });


        // Only super users get the seller filter at start; onPostExecute later shows or hides it
        // again depending on whether seller names came back from the server.
        if (usuario.isSuperUser()) {
            vendedorFilterButton.setVisibility(View.VISIBLE);
            vendedorFilterButton.setOnClickListener(this);
        } else {
            vendedorFilterButton.setVisibility(View.GONE);
            vendedorFilterButton.setLabelVisibility(View.GONE);
        }
        // clientecodigo restricts every query to this client.
        clientecodigo = cliente.getIdentificador();
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // When the menu opens, "remove last filter" is offered only if the text shortcut
                // for it is visible, which updateFilterState decides.
                if (opened) {
                    if (removeLastText.getVisibility() != View.GONE)
                        lastFilterButton.setVisibility(View.VISIBLE);
                    else
                        lastFilterButton.setVisibility(View.GONE);


                } else {
                    // Closing the menu gives the toolbar back its items and hides the whole
                    // floating menu until a toolbar action opens it again.
                    setMenuVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        removeFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        removeFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearingAll makes clearFilters reset every category instead of only the one in
                // filterMode.
                clearingAll = true;
                clearFilters();
                clearingAll = false;
            }
        });

        removeLastText = (TextView) findViewById(R.id.quitaultimo);
        removeLastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastFilter();
            }
        });
        recyclerView = findViewById(R.id.reciclador);
        // UiHelpers.createLayoutManager builds the layout manager and then it is set explicitly,
        // because the controller below needs one.
        LinearLayoutManager linearLayoutManager = adaptadores.UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(linearLayoutManager);
        // On a fresh activity endlessScroll is still null here, so execute only runs if a
        // controller already exists.
        InfiniteScrollController adapter1 = this.endlessScroll;
        if (adapter1 != null) {
            adapter1.execute();

        }
        isLoadingMore = false;
        ArrayList<DevolucionesModel> emptyList = new ArrayList<>();
        // An empty adapter is set first so the checks below pass; updateAdapter replaces it with a
        // new one once data arrives.
        adapter = new DevolucionesAdapter(emptyList, DevolucionesConsulta.this, usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(adapter);
        LoadingMoreFactory loadingMoreFactory = new LoadingMoreFactory();
        // InfiniteScrollController needs both an adapter and a layout manager on the RecyclerView,
        // so the order of the lines above must be kept.
        if (recyclerView.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        this.endlessScroll = new InfiniteScrollController(
                this.recyclerView,
                this,
                true,
                loadingMoreFactory,
                new SpanCountProvider(this.recyclerView.getLayoutManager()));
        // First page: rows 0 to 20.
        offset = 0;
        pageSize = 20;
        todayDate = HelperApp.getCurrentDate("ddMMyyyy");
        String format = "yyyy-MM-dd HH:mm:ss";
        String today = HelperApp.getCurrentDate(format);
        // The default date range runs from 30 days before the current time to one day after it, so
        // rows created today fall inside it. Filter kind "2" is marked active to match.
        fechaDesde = HelperApp.addDays(-30, today);
        fechaHasta = HelperApp.addDays(1, today);
        activeFilters.add("2");
        Toast.makeText(this, "Filtros Activos. Se muestran por defecto los comprobante de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
        // Mode 0 replaces the list and shows a notice when nothing matches.
        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is kept for setMenuVisible, which hides or shows these items while
        // the floating menu is open.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_trazabilidad, menu);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Both search views share this activity as their query listener; the click listeners set
        // searchMode so the query builder knows whether a text search or a code search is running.
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 0;
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing a search view drops the search filter and reloads unless
                    // closingSearch is set.
                    if (!closingSearch) {
                        clearSearch();
                    }
                    return false;
                }
            });
        }
        MenuItem searchCodeItem = menu.findItem(R.id.action_search_code);
        searchCodeView = (SearchView) searchCodeItem.getActionView();
        if (searchCodeView != null) {
            // The code search accepts digits only.
            searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);

            ((ImageView) searchCodeView.findViewById(R.id.search_button))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 1;
                }
            });
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!closingSearch) {
                        clearSearch();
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
            // The filter action hides the toolbar items and opens the floating menu with only the
            // filter buttons; the sort action below shows only the two sort buttons.
            case R.id.action_filtro:
                setMenuVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortComprobanteButton.setVisibility(View.GONE);
                sortComprobanteButton.setLabelVisibility(View.GONE);
                sortNumericButton.setVisibility(View.GONE);
                sortNumericButton.setLabelVisibility(View.GONE);
                empresaFilterButton.setVisibility(View.VISIBLE);
                empresaFilterButton.setLabelVisibility(View.VISIBLE);
                dateFilterButton.setVisibility(View.VISIBLE);
                dateFilterButton.setLabelVisibility(View.VISIBLE);
                comprobanteFilterButton.setVisibility(View.VISIBLE);
                comprobanteFilterButton.setLabelVisibility(View.VISIBLE);
                resetFilterButton.setVisibility(View.VISIBLE);
                resetFilterButton.setLabelVisibility(View.VISIBLE);
                lastFilterButton.setVisibility(View.VISIBLE);
                lastFilterButton.setLabelVisibility(View.VISIBLE);
                estadoFilterButton.setVisibility(View.VISIBLE);
                estadoFilterButton.setLabelVisibility(View.VISIBLE);
                // The seller filter is offered only when seller names are known and the user is a
                // super user.
                if (vendedorOptions.size() > 0 && usuario.isSuperUser()) {
                    vendedorFilterButton.setVisibility(View.VISIBLE);
                    vendedorFilterButton.setLabelVisibility(View.VISIBLE);
                } else {
                    vendedorFilterButton.setVisibility(View.GONE);
                    vendedorFilterButton.setLabelVisibility(View.GONE);
                }
                break;
            case R.id.action_sort:
                setMenuVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortComprobanteButton.setVisibility(View.VISIBLE);
                sortComprobanteButton.setLabelVisibility(View.VISIBLE);
                sortNumericButton.setVisibility(View.VISIBLE);
                sortNumericButton.setLabelVisibility(View.VISIBLE);
                empresaFilterButton.setVisibility(View.GONE);
                empresaFilterButton.setLabelVisibility(View.GONE);
                comprobanteFilterButton.setVisibility(View.GONE);
                comprobanteFilterButton.setLabelVisibility(View.GONE);
                dateFilterButton.setVisibility(View.GONE);
                dateFilterButton.setLabelVisibility(View.GONE);
                vendedorFilterButton.setVisibility(View.GONE);
                vendedorFilterButton.setLabelVisibility(View.GONE);
                resetFilterButton.setVisibility(View.GONE);
                resetFilterButton.setLabelVisibility(View.GONE);
                lastFilterButton.setVisibility(View.GONE);
                lastFilterButton.setLabelVisibility(View.GONE);
                break;
            case R.id.action_sinc:
                // A manual sync restarts from the first page in mode 0; when offline it only shows
                // the connection message.
                if (HelperApp.isOnline(this, true)) {
                    offset = 0;
                    pageSize = 20;
                    new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.action_trazabilidad_resumen:
                Intent intent = new Intent(this, HtmlDetalle.class);
                intent.putExtra("id", "");
                intent.putExtra("filename", "Resumen_registro_devoluciones_" + todayDate + ".pdf");
                intent.putExtra("endpoint", "consultar/devoluciones/resumen");
                intent.putExtra("titulo", "Registro devoluciones");
                // Passes the last query string, so the summary uses the same filters as the list;
                // "filtros" is true when updateFilterState has written the "Filtros" suffix into
                // the status text.
                intent.putExtra("params", queryUrl);
                intent.putExtra("filtros", estadoText.getText().toString().contains("Filtros"));
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("devoluciones pendientes"));
    }


    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submitting searches immediately and sets searchSubmitted so the pending debounced
        // runnable does not repeat the search.
        searchText = query;
        searchSubmitted = true;
        performSearch();
        return true;

    }

    public final void performSearch() {
        // An empty query starts nothing; clearing a search goes through clearSearch instead.
        if (!searchText.equals("")) {
            if (!activeFilters.contains("0"))
                activeFilters.add("0");
            offset = 0;
            pageSize = 20;
            totalCount = 0;
            // Mode 1 replaces the rows without the "no devoluciones" dialog.
            new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            this.closingSearch = false;
        }
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        searchText = newText;
        handler.removeCallbacksAndMessages(null);
        // Debounce: the search runs 4 seconds after the last keystroke unless it was already submitted
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!searchSubmitted) {
                    performSearch();
                }
                // Example: the user types and then submits; the submit searches at once, and 4
                // seconds after the last keystroke the runnable sees the flag, skips, and resets
                // it for the next query.
                searchSubmitted = false;
            }
        }, 4000L);

        return true;
    }

    @Override
    public final void onFilterApplied(ArrayList<Object> checked, boolean negative) {
        // The date dialog returns two dd/MM/yyyy strings, start then end; they are stored as
        // yyyy-MM-dd with no time, which is why the status popup checks for ':' to pick the parse
        // format.
        String desde = checked.get(0).toString();
        String hasta = checked.get(1).toString();

        fechaDesde = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
        fechaHasta = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");

        if (!activeFilters.contains("2")) {
            activeFilters.add("2");
        }
        offset = 0;
        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }

    @Override
    public final void onFilterCancelled(boolean applying) {
        // Clearing both dates means no date parameters are sent, but "2" stays in activeFilters.
        fechaDesde = "";
        fechaHasta = "";
        offset = 0;
        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch down anywhere closes the floating menu; the event is still dispatched normally
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        // Every floating button closes the menu first, then acts.
        actionMenu.close(true);
        switch (v.getId()) {
            case R.id.sort_comprobante:
                // The icon is chosen from the flag before it flips. First tap: alphaReversed is
                // false, the plain icon is set, the flag becomes true, and the query sends
                // fechaasc; the next tap sends fechadesc.
                setSortMode(3);
                if (alphaReversed)
                    sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else
                    sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                offset = 0;
                pageSize = 20;
                alphaReversed = !alphaReversed;
                new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;

            case R.id.sort_numeric:
                setSortMode(1);
                if (numericReversed)
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                else
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                offset = 0;
                pageSize = 20;
                numericReversed = !numericReversed;
                new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;

            case R.id.filter:
                // The date options dialog cannot be dismissed by tapping outside; SALIR only
                // closes it, and QUITAR FILTRO is handled by ResetListListener.
                final String choose_fecha2 = "FILTRO DE FECHAS";
                String[] OPCIONESFECHA2 = {
                        getString(R.string.dialog_opcion_fecha_hoy), getString(R.string.dialog_opcion_fecha_semana),
                        getString(R.string.dialog_opcion_fecha_mes), getString(R.string.dialog_opcion_fecha_dias),
                        getString(R.string.dialog_opcion_fecha_personalizado)
                };

                AlertDialog.Builder dateOptionsDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                dateOptionsDialog.setTitle(choose_fecha2)
                        .setItems(OPCIONESFECHA2, new DateFilterClickListener(this))
                        .setCancelable(false)
                        .setPositiveButton("SALIR", (d, w) -> d.dismiss())
                        .setNeutralButton("QUITAR FILTRO", new ResetListListener(this));

                AlertDialog dateDialog = dateOptionsDialog.create();

                dateDialog.setOnShowListener(new DialogShowColorListener(dateDialog));
                dateDialog.show();

                break;

            case R.id.filter3:

                // filterMode must be set before the dialog opens, because applyFilter and the
                // remove and clear paths read it to know which category the result belongs to.
                filterMode = 1;

                FilterListDialogFragment fd1 = new FilterListDialogFragment();
                // The dialog gets a copy of the current selection, so changes inside it do not
                // touch empresaSelected until applyFilter assigns the result.
                fd1.setup(24, "Filtros por Empresas", this, empresaOptions, new ArrayList<>(empresaSelected), empresaInverted);
                fd1.setCancelable(false);
                fd1.show(getFragmentManager(), "Filtros por Empresas");

                break;

            case R.id.filter5:
                filterMode = 2;
                FilterListDialogFragment fd2 = new FilterListDialogFragment();
                fd2.setup(24, "Filtros por Comproabantes", this, comprobanteOptions, new ArrayList<>(comprobanteSelected), comprobanteInverted);
                fd2.setCancelable(false);
                fd2.show(getFragmentManager(), "Filtros por Comprobantes");
                break;

            case R.id.filter8:

                filterMode = 3;
                FilterListDialogFragment fd3 = new FilterListDialogFragment();
                fd3.setup(24, "Filtros por Vendedores", this, vendedorOptions, new ArrayList<>(vendedorSelected), vendedorInverted);
                fd3.setCancelable(false);
                fd3.show(getFragmentManager(), "Filtros por Vendedores");
                break;

            case R.id.filter4:
                // Same full reset as the "quitar filtros" text.
                clearingAll = true;
                clearFilters();
                clearingAll = false;
                break;

            case R.id.filter6:
                removeLastFilter();
                break;

            case R.id.filter7:

                filterMode = 4;
                FilterListDialogFragment fd5 = new FilterListDialogFragment();
                fd5.setup(24, "Filtros por Estados", this, estadoOptions, new ArrayList<>(estadoSelected), estadoInverted);
                fd5.setCancelable(false);
                fd5.show(getFragmentManager(), "Filtros por Estados");
                break;
        }
    }

    /**
     * Writes the status line, for example "1 Devolución | Filtros Activos" or "45 Devoluciones",
     * and recolours the floating menu and toolbar icon by whether any filter is active.
     * filterMenuItem can still be null if the list loads before the menu is created.
     */
    public final void updateFilterState() {
        if (activeFilters.size() > 0) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(
                    new StringBuilder().append(this.totalCount),
                    this.totalCount == 1 ? " Devolución" : " Devoluciones",
                    " | Filtros Activos",
                    this.estadoText
            );
            removeFiltersText.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(this.totalCount), totalCount == 1 ? " Devolución" : " Devoluciones", estadoText);
            removeFiltersText.setVisibility(View.GONE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // Right after a removal, and whenever no filters are shown, the "remove last" shortcut is
        // hidden. removingFilter applies to this single update only and is then reset.
        if (removingFilter || removeFiltersText.getVisibility() == View.GONE)
            removeLastText.setVisibility(View.GONE);
        else
            removeLastText.setVisibility(View.VISIBLE);
        removingFilter = false;
        HelperApp.styleStatusText(this, estadoText);
    }

    /**
     * Drops only the search kind; the other filters stay and the list reloads in mode 1.
     */
    public final void clearSearch() {
        activeFilters.remove("0");
        offset = 0;
        totalCount = 0;
        searchText = "";
        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }

    public final void setMenuVisible(boolean visible) {
        // When the menu has not been inflated yet, findItem fails; the exception is logged and
        // nothing else changes.
        try {
            menu.findItem(R.id.action_search).setVisible(visible);
            menu.findItem(R.id.action_search_code).setVisible(visible);
            menu.findItem(R.id.action_filtro).setVisible(visible);
            menu.findItem(R.id.action_sort).setVisible(visible);
            menu.findItem(R.id.action_sinc).setVisible(visible);
            menu.findItem(R.id.action_trazabilidad_resumen).setVisible(visible);
            if (visible) {
                toolbar4.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                // Without a navigation icon the back arrow cannot be pressed while the floating
                // menu is open.
                toolbar4.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("consultadevolucion", "no se pudo ocultar los iconos");
        }
    }


    /**
     * A new adapter is built over the current devoluciones list on every full reload. The status
     * text is written without the filter suffix, and updateFilterState, which always runs right
     * after, restores it.
     */
    public final void updateAdapter() {
        adapter = new DevolucionesAdapter(devoluciones, DevolucionesConsulta.this, usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(adapter);
        UiHelpers.appendToView(new StringBuilder().append(totalCount), totalCount == 1 ? " Devolución" : " Devoluciones", estadoText);
        removeFiltersText.setVisibility(View.GONE);
        pageMode = 0;
    }

    /**
     * Takes the names chosen in the filter dialog for the category in filterMode and turns them
     * into codes for the query. Before replacing that category's selection and codes, it saves
     * them as the backup removeLastFilter restores.
     */
    public final void applyFilter(List<String> filter, boolean inverted) {
        if (!activeFilters.contains("1"))
            activeFilters.add("1");
        // All backups are cleared, then only the current category's backup is refilled, so at most
        // one category can be undone at a time.
        empresaBackup.clear();
        comprobanteBackup.clear();
        vendedorBackupOptions.clear();
        estadoBackup.clear();

        empresaCodesBackup.clear();
        vendedorCodesBackup.clear();
        comprobanteCodesBackup.clear();
        switch (filterMode) {
            case 1:

                // The backup is taken before empresaSelected is replaced; reversing these steps
                // would back up the new selection instead of the old one.
                empresaBackup = new ArrayList<>(empresaSelected);
                empresaCodesBackup = new ArrayList<>(empresaCodes);
                hasEmpresaFilter = true;

                empresaFilterButton.setColorNormalResId(R.color.colorPrimary);

                empresaSelected = StringViewUtils.setButtonTag(1, empresaFilterButton, filter);
                empresaInverted = inverted;

                // The query filters by code, so the chosen names are mapped through nombreByCodigoEmpresa.
                ArrayList newCodes = new ArrayList<>();
                for (String material : filter) {
                    String codigo = HelperApp.getKeyForValue(material, nombreByCodigoEmpresa);
                    newCodes.add(codigo);
                }
                empresaCodes = newCodes;
                // The empresa option list is replaced by the names just chosen, so the next
                // empresa dialog lists only those.
                empresaOptions = filter;

                break;


            case 2:
                comprobanteBackup = new ArrayList<>(comprobanteSelected);
                comprobanteCodesBackup = new ArrayList<>(comprobanteCodes);
                hasComprobanteFilter = true;
                comprobanteFilterButton.setColorNormalResId(R.color.colorPrimary);

                comprobanteSelected = StringViewUtils.setButtonTag(1, comprobanteFilterButton, filter);
                comprobanteInverted = inverted;

                // The chosen names are turned into codes through the code-to-name map filled from
                // the last response.
                comprobanteCodes = HelperApp.getKeysForValues(filter, comprobanteNames);
                break;


            case 3:

                vendedorBackupOptions = new ArrayList<>(vendedorSelected);
                vendedorCodesBackup = new ArrayList<>(vendedorCodes);
                hasVendedorFilter = true;

                vendedorFilterButton.setColorNormalResId(R.color.colorPrimary);

                vendedorSelected = StringViewUtils.setButtonTag(1, vendedorFilterButton, filter);
                vendedorInverted = inverted;
                vendedorCodes = HelperApp.getKeysForValues(filter, vendedorNames);
                break;

            case 4:
                estadoBackup = new ArrayList<>(estadoSelected);
                hasEstadoFilter = true;

                estadoFilterButton.setColorNormalResId(R.color.colorPrimary);

                estadoSelected = StringViewUtils.setButtonTag(1, estadoFilterButton, filter);
                estadoInverted = inverted;

                // States are sent by the names chosen in the dialog, with no code lookup.
                estadoCodes = filter;

                break;

        }
        offset = 0;
        totalCount = 0;
        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    }

    public boolean removingFilter = false;

    /**
     * Undoes the filter kind at the end of activeFilters. For list filters, the previous selection
     * of the category in filterMode is restored from its backup; when that backup is empty, the
     * category is cleared instead. With no active filters it does a full reset.
     */
    public final void removeLastFilter() {
        offset = 0;
        totalCount = 0;
        if (activeFilters.size() > 0) {
            removingFilter = true;

            // removingFilter makes the next updateFilterState hide the "remove last" shortcut.
            switch ((String) adaptadores.UiHelpers.getFromEnd(activeFilters, 1)) {

                case "0":
                    activeFilters.remove("0");
                    // Here the status is refreshed before the reload, so the shortcut hides at
                    // once.
                    updateFilterState();
                    searchText = "";
                    offset = 0;
                    totalCount = 0;
                    new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "1":

                    switch (filterMode) {
                        case 1:
                            empresaSelected = new ArrayList<>(empresaBackup);
                            empresaCodes = new ArrayList<>(empresaCodesBackup);
                            // An empty backup means the category had no earlier selection, so
                            // removal clears it through clearFilters, which also reloads the list.
                            if (empresaBackup.size() == 0) {
                                clearFilters();
                                hasEmpresaFilter = false;
                            } else {
                                offset = 0;
                                totalCount = 0;
                                new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                            break;

                        case 2:


                            comprobanteSelected = new ArrayList<>(comprobanteBackup);
                            comprobanteCodes = new ArrayList<>(comprobanteCodesBackup);
                            if (comprobanteBackup.size() == 0) {
                                clearFilters();
                                hasComprobanteFilter = false;
                            } else {
                                offset = 0;
                                totalCount = 0;
                                new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                            break;

                        case 3:


                            vendedorSelected = new ArrayList<>(vendedorBackupOptions);
                            vendedorCodes = new ArrayList<>(vendedorCodesBackup);
                            if (vendedorBackupOptions.size() == 0) {
                                clearFilters();
                                hasVendedorFilter = false;
                            } else {
                                offset = 0;
                                totalCount = 0;
                                new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

                            }
                            break;

                        case 4:
                            estadoSelected = new ArrayList<>(estadoBackup);
                            estadoCodes = new ArrayList<>(estadoBackup);
                            if (estadoBackup.size() == 0) {
                                clearFilters();
                                hasEstadoFilter = false;
                            } else {
                                offset = 0;
                                totalCount = 0;
                                new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                            break;


                    }
                    break;


                case "2":
                    // Dropping the date filter sends no dates at all, not the default 30-day
                    // range.
                    activeFilters.remove("2");
                    fechaHasta = "";
                    fechaDesde = "";
                    offset = 0;
                    totalCount = 0;
                    new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;


                case "3":

                    estadoSelected = new ArrayList<>(estadoBackup);
                    estadoCodes = new ArrayList<>(estadoBackup);
                    if (estadoBackup.size() == 0) {
                        clearFilters();
                        hasEstadoFilter = false;
                    } else {
                        offset = 0;
                        totalCount = 0;
                        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    break;

            }
        } else {
            // Nothing left to undo, so everything is reset.
            clearingAll = true;
            clearFilters();
            clearingAll = false;
        }
    }

    /**
     * Resets the filters and every sort flag and reloads the first page in mode 0. With
     * clearingAll set, all categories and activeFilters are wiped; otherwise only the category in
     * filterMode is reset.
     */
    public final void clearFilters() {
        actionMenu.close(true);
        // On SearchView, the first setIconified(true) clears a non-empty query and the second
        // collapses the view, so both calls are needed.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }

        // A full reset also clears fechaHasta; the query sends dates only when both dates are
        // non-empty, so the date range stops being sent.
        if (clearingAll) {
            activeFilters.clear();
            hasEmpresaFilter = false;

            empresaFilterButton.setColorNormalResId(R.color.colorAccent);

            empresaSelected = StringViewUtils.setButtonTag(0, empresaFilterButton);
            empresaInverted = false;

            hasComprobanteFilter = false;

            comprobanteFilterButton.setColorNormalResId(R.color.colorAccent);

            comprobanteSelected = StringViewUtils.setButtonTag(0, comprobanteFilterButton);
            comprobanteInverted = false;

            hasVendedorFilter = false;
            vendedorFilterButton.setColorNormalResId(R.color.colorAccent);
            vendedorSelected = StringViewUtils.setButtonTag(0, vendedorFilterButton);
            vendedorInverted = false;

            hasEstadoFilter = false;
            estadoFilterButton.setColorNormalResId(R.color.colorAccent);

            estadoSelected = StringViewUtils.setButtonTag(0, estadoFilterButton);
            estadoInverted = false;
            fechaHasta = "";
            removeLastText.setVisibility(View.GONE);
        } else {
            switch (filterMode) {
                case 1:
                    hasEmpresaFilter = false;

                    empresaFilterButton.setColorNormalResId(R.color.colorAccent);

                    empresaSelected = StringViewUtils.setButtonTag(0, empresaFilterButton);
                    empresaInverted = false;

                    // Kind "1" stays active while any other list category is still set.
                    if (!hasComprobanteFilter && !hasVendedorFilter && !hasEstadoFilter)
                        activeFilters.remove("1");
                    break;


                case 2:
                    hasComprobanteFilter = false;

                    comprobanteFilterButton.setColorNormalResId(R.color.colorAccent);

                    comprobanteSelected = StringViewUtils.setButtonTag(0, comprobanteFilterButton);
                    comprobanteInverted = false;


                    if (!hasEmpresaFilter && !hasVendedorFilter && !hasEstadoFilter)
                        activeFilters.remove("1");
                    break;


                case 3:
                    hasVendedorFilter = false;

                    vendedorFilterButton.setColorNormalResId(R.color.colorAccent);

                    vendedorSelected = StringViewUtils.setButtonTag(0, vendedorFilterButton);
                    vendedorInverted = false;

                    if (!hasEmpresaFilter && !hasComprobanteFilter && !hasEstadoFilter)
                        activeFilters.remove("1");
                    break;

                case 4:
                    hasEstadoFilter = false;

                    estadoFilterButton.setColorNormalResId(R.color.colorAccent);

                    estadoSelected = StringViewUtils.setButtonTag(0, estadoFilterButton);
                    estadoInverted = false;

                    if (!hasEmpresaFilter && !hasComprobanteFilter && !hasEstadoFilter)
                        activeFilters.remove("1");
                    break;
            }
        }
        // Sorting is always reset here, including the button colours and icons, even when only one
        // filter category is cleared.
        offset = 0;
        totalCount = 0;
        numericSortActive = false;
        alphaSortActive = false;
        numericReversed = false;
        alphaReversed = false;
        sortNumericButton.setColorNormalResId(R.color.colorAccent);

        sortComprobanteButton.setColorNormalResId(R.color.colorAccent);

        sortNumericButton.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
        new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }

    /**
     * Mode 1 makes number order active, mode 3 makes date order active, and mode 2 turns both off.
     * The other button goes back to the accent colour and its plain icon, so only one sort button
     * is highlighted at a time.
     */
    public final void setSortMode(int mode) {
        switch (mode) {
            case 1:
                numericSortActive = true;
                alphaSortActive = false;

                sortNumericButton.setColorNormalResId(R.color.colorPrimary);

                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);

                sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                break;

            case 2:
                numericSortActive = false;
                alphaSortActive = false;
                sortNumericButton.setColorNormalResId(R.color.colorAccent);

                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);

                sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                break;

            case 3:
                numericSortActive = false;
                alphaSortActive = true;
                sortComprobanteButton.setColorNormalResId(R.color.colorPrimary);

                sortNumericButton.setColorNormalResId(R.color.colorAccent);

                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                break;

        }
    }


    @Override
    public final boolean isSelectionActive() {
        // True once the adapter holds at least totalCount rows, for example 45 rows shown of 45
        // reported.
        return totalCount <= adapter.getItemCount();
    }

    @Override
    public final void goHome() {
        HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
    }

    @Override
    public final synchronized boolean isMultiSelect() {
        // The loading row appears only when the server reported more than 20 rows, which is one
        // page; loadingLayout stays null until the loading row has been inflated.
        if (totalCount > 20 && loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
        else {
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);

        }
        return this.isLoadingMore;
    }

    @Override
    public final void onSelectionChanged() {
        // Asks for the next page in append mode when more than one page exists; isLoadingMore
        // stays true until onPostExecute clears it.
        if (totalCount > 20 && pageMode != -1) {
            this.isLoadingMore = true;
            new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{-1});
        }
    }

    public void onClickContent(View v) {

    }

    @Override
    public final void onDevolucionChosen(String s, final DevolucionesModel devoluciones1) {
        // The action label from the adapter is mapped to a number; a label that matches none of
        // these leaves -1, and nothing happens.
        int position = -1;
        switch (s) {


            case "Geolocalizar Devolución":
                position = 0;
                break;

            case "Editar":
                position = 4;
                break;

            case "Borrar":
                position = 3;
                break;

            case "Ver Comprobante Asociado":
                position = 2;
                break;

            case "Detalle":
                position = 1;
                break;

        }
        String vendedor = "";
        switch (position) {

            case 0:
                // Opening the map needs a connection; offline, only a message is shown.
                if (HelperApp.isOnline(this, true)) {

                    Intent mapIntent = new Intent(DevolucionesConsulta.this, MapActivity.class);
                    UsuarioModel usuarioDevolucion = devoluciones1.getUsuarioModel();
                    String latCliente;
                    String lonCliente;
                    String latVendedor = "";
                    String lonVendedor;
                    // The client position is only looked up when the seller position could be read
                    try {
                        latVendedor = usuarioDevolucion.getUbicacion().lat;
                        lonVendedor = usuarioDevolucion.getUbicacion().lng;
                        latCliente = "";
                        try {
                            latCliente = devoluciones1.getClienteModel().getRws_lat();
                            lonCliente = devoluciones1.getClienteModel().getRws_lng();
                        } catch (Exception e) {
                            lonCliente = "";
                        }
                    } catch (Exception e) {
                        lonVendedor = "";
                        latCliente = "";
                        lonCliente = "";
                    }
                    mapIntent.putExtra("lat", latVendedor);
                    mapIntent.putExtra("lon", lonVendedor);
                    mapIntent.putExtra("latcliente", latCliente);
                    mapIntent.putExtra("loncliente", lonCliente);
                    mapIntent.putExtra("tiporeporte", "devolución");
                    mapIntent.putExtra("articuloreporte", "la");
                    // getDate must look like yyyy-MM-dd HH:mm:ss: the date part is reordered to
                    // dd/MM/yyyy and the time is cut to HH:mm, so another format fails here.
                    String date = devoluciones1.getDate();
                    String[] dateSplit = date.split(" ");
                    String[] fecha = dateSplit[0].split("-");
                    date = fecha[2] + "/" + fecha[1] + "/" + fecha[0];
                    String time = dateSplit[1];
                    String[] hora = time.split(":");
                    time = hora[0] + ":" + hora[1];
                    mapIntent.putExtra("markettitle", "Devolución: " + devoluciones1.getId());
                    String marketName = StringViewUtils.newBuilderPair(AppUtils.appendAll(new StringBuilder("Fecha: "), date, " | Hora: ",
                                    time, "\n"), "Cliente: ").append(devoluciones1.getClienteModel().getIdentificador())
                            .append(" | ").append(devoluciones1.getClienteModel().getName()).toString();

                    // Super users also see the seller line: the seller's mail is looked up in the
                    // local database with type 4, and the "nombre" from the stored JSON is used
                    // when found, otherwise the mail.
                    if (usuario.isSuperUser()) {

                        String nombreVendedor = usuarioDevolucion.getMail();
                        Cursor c = AppDatabase.getInstance(this).queryVendorOrTranspor(nombreVendedor, 4, usuarioDevolucion.getPermisos().codigoempresa);
                        if (c != null && c.moveToFirst()) {
                            try {
                                JSONObject jsonObjectVendedor = new JSONObject(c.getString(0));
                                nombreVendedor = jsonObjectVendedor.getString("nombre");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (c != null) c.close();
                        vendedor = "\nVENDEDOR " + usuarioDevolucion.getIdentificador() + " | " + nombreVendedor;

                    }
                    mapIntent.putExtra("marketname", marketName);
                    mapIntent.putExtra("vendedor", vendedor);
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                Intent devolycionespro = new Intent(DevolucionesConsulta.this, Wizard_order_2_pro_devolucion.class);
                devolycionespro.putExtra("devoluciones", devoluciones1);
                devolycionespro.putExtra("usuario", usuario);
                devolycionespro.putExtra("cliente", cliente);
                devolycionespro.putExtra("mode", "Editar");
                startActivity(devolycionespro);
                break;

            case 3:
                // Deletion asks for confirmation first; on Aceptar, ServiceSendDevolucion receives
                // the model and id with mode "Borrar", and the list itself is not changed here.
                final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(DevolucionesConsulta.this);
                alertDialog2.setIcon(R.mipmap.ic_warning_black_24dp);
                alertDialog2.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                alertDialog2.setMessage("Desea borrar la devolución?");
                alertDialog2.setCancelable(false);
                alertDialog2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent serviceIntent = new Intent(getBaseContext(), ServiceSendDevolucion.class);
                        serviceIntent.putExtra("devoluciones", devoluciones1);
                        serviceIntent.putExtra("mode", "Borrar");
                        serviceIntent.putExtra("id", devoluciones1.getId());
                        serviceIntent.putExtra("from", 1);
                        serviceIntent.putExtra("onlyone", 1);
                        startService(serviceIntent);
                    }
                });
                alertDialog2.setNegativeButton("Cancelar", new CancelClickListener());
                Dialog alertDialog22 = alertDialog2.create();
                alertDialog22.show();
                // The message view exists only after show(), so the typeface is set after the
                // dialog is displayed.
                TextView mensaje2 = alertDialog22.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                mensaje2.setTypeface(Typeface.DEFAULT);
                break;

            case 2:

                // Opens the associated comprobante through the get/comprobante/detalle endpoint,
                // identified by its number and id along with the user's authorization and company.
                String params = "?authorization=" + HelperApp.getAuthorization(this) +
                        "&mac=" + HelperApp.getMacAddress() + "&id=" + usuario.getIdUsuario() + "&empresa=" + usuario.getPermisos().codigoempresa + "&" + "numero_comprobante=" + devoluciones1.getComprobante2Model().nro + "&id_rws=" + devoluciones1.getComprobante2Model().id;

                Intent comprobanteDetalleintent = new Intent(this, HtmlDetalle.class);
                comprobanteDetalleintent.putExtra("id", "");
                comprobanteDetalleintent.putExtra("filename", "detalle_comprobante_devolucion.pdf");
                comprobanteDetalleintent.putExtra("endpoint", "get/comprobante/detalle");
                comprobanteDetalleintent.putExtra("titulo", "Detalle comprobante devolucion");
                comprobanteDetalleintent.putExtra("params", params);
                comprobanteDetalleintent.putExtra("usuario", usuario);
                startActivity(comprobanteDetalleintent);
                break;

            case 1:
                // Sharing is offered for every state except "3".
                boolean share = !devoluciones1.getEstado().equals("3");
                Intent previewDev = new Intent(getApplicationContext(), DevolucionesPreview.class);
                previewDev.putExtra("devoluciones", devoluciones1);
                previewDev.putExtra("usuario", usuario);
                previewDev.putExtra("cliente", cliente);
                previewDev.putExtra("from", true);
                previewDev.putExtra("home", 3);
                previewDev.putExtra("share", share);
                startActivity(previewDev);
                break;

        }

    }

    /**
     * Supplies the loading row for the infinite scroll controller and keeps its progress layout in
     * loadingLayout, where isMultiSelect shows or hides it.
     */
    public final class LoadingMoreFactory implements LoadMoreAdapterFactory {

        public LoadingMoreFactory() {
        }

        @Override
        public final void onBindViewHolder() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View loadingView = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            loadingLayout = (LinearLayout) loadingView.findViewById(R.id.circularprogressli);
            return new LoadingViewHolder(loadingView);
        }
    }

    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fetches one page on a pool thread and applies it on the UI thread. The mode passed to
     * execute comes back as the first element of the result, next to the parsed models.
     */
    public final class DevolucionesTask extends AsyncTask<Integer, Void, List> {
        public ProgressWaitDialog progressDialog;

        @Override
        protected List doInBackground(Integer... integers) {
            List<Object> result = new ArrayList<>();
            // The mode travels with the data because onPostExecute has no other access to the
            // execute argument.
            result.add(integers[0]);
            result.add(getDevolucionesOnDemand(integers[0]));
            return result;
        }

        @Override
        protected void onPreExecute() {
            Context ctx = DevolucionesConsulta.this;
            // One progress dialog per task; it is dismissed only if the activity still exists when
            // the task ends.
            progressDialog = new ProgressWaitDialog(ctx, ctx.getString(R.string.obteniendo_informacion), true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(List result) {
            // If the activity was destroyed while the request ran, the result is dropped without
            // touching any view.
            if (!isDestroyed()) {
                // The comprobante and seller filter buttons are shown only when the response gave
                // names for them.
                if (comprobanteNames.size() == 0) {
                    comprobanteFilterButton.setVisibility(View.GONE);
                    comprobanteFilterButton.setLabelVisibility(View.GONE);
                } else {
                    comprobanteFilterButton.setVisibility(View.VISIBLE);
                    comprobanteFilterButton.setLabelVisibility(View.VISIBLE);
                }
                if (vendedorNames.size() == 0) {
                    vendedorFilterButton.setVisibility(View.GONE);
                    vendedorFilterButton.setLabelVisibility(View.GONE);
                } else {
                    vendedorFilterButton.setVisibility(View.VISIBLE);
                    vendedorFilterButton.setLabelVisibility(View.VISIBLE);
                }
                switch ((int) result.get(0)) {
                    case -1:
                        List<DevolucionesModel> nuevas = (List<DevolucionesModel>) result.get(1);
                        // Append mode inserts after the current rows: with 20 rows and 20 new
                        // ones, positions 20 to 39 are announced to the adapter.
                        int size = adapter.items.size();
                        adapter.items.addAll(nuevas);
                        adapter.notifyItemRangeInserted(size, nuevas.size());
                        updateFilterState();
                        devoluciones.addAll(nuevas);
                        devolucionesCopy.addAll(nuevas);
                        isLoadingMore = false;
                        break;
                    case 0:
                        devoluciones = (List<DevolucionesModel>) result.get(1);
                        devolucionesCopy = new ArrayList<>(devoluciones);
                        updateAdapter();
                        updateFilterState();
                        // Only mode 0 warns about an empty result; mode 1, used by search, filter
                        // and sort, just shows an empty list.
                        if (devoluciones.size() <= 0) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DevolucionesConsulta.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            alertDialog.setCustomTitle(HelperApp.createDialogTitle(DevolucionesConsulta.this, getString(R.string.dialog_pago_tit), false, false));
                            alertDialog.setIcon(R.mipmap.ic_warning_black_24dp);
                            alertDialog.setMessage("No existen devoluciones para mostrar");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("De acuerdo", new IgnoreDialogClickListener());
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                        break;
                    case 1:
                        devoluciones = (List<DevolucionesModel>) result.get(1);
                        devolucionesCopy = new ArrayList<>(devoluciones);
                        updateAdapter();
                        updateFilterState();
                        break;
                }
                progressDialog.dismiss();
            }

        }

        /**
         * Builds the query from the shared fields, posts it, and parses devoluciones, filter
         * options and the total. It runs on the background thread and writes queryUrl, offset,
         * totalCount and the option lists and maps. It returns an empty list on an empty response
         * or a JSON error.
         */
        public List<DevolucionesModel> getDevolucionesOnDemand(Integer type) {
            boolean more = type == -1;
            List<DevolucionesModel> devolucionesModels = new ArrayList<>();

            String server;
            Context context = getApplicationContext();
            try {
                AppDatabase db = AppDatabase.getInstance(context);
                // The server base URL is column 3 of the SERVER master row; a missing row gives an
                // empty base, and a database failure gives the text "ocupado".
                Cursor serverCursor = db.getAppMaster("SERVER");
                if (serverCursor != null && serverCursor.getCount() > 0) {
                    serverCursor.moveToFirst();
                    server = serverCursor.getString(3);
                } else {
                    server = "";
                }
                if (serverCursor != null) serverCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            // inicio is 1 only when no filter is active. The empresa parameter is left empty on
            // purpose: the empresa filter later swaps its value in with String.replace.
            queryUrl = "?authorization=" + HelperApp.getAuthorization(getApplicationContext()) + "&idusuario="
                    + usuario.getIdUsuario() + "&inicio=" + (activeFilters.size() == 0 ? 1 : 0) + "&desdereg=" + offset + "&hastareg=" + pageSize + "&empresasel=" + empresacodigo +
                    "&cliente=" + clientecodigo + "&empresa=";
            // Both dates must be set. A value that contains a space goes through
            // AppUtils.appendSubstringBefore on that space; a plain yyyy-MM-dd value is appended
            // as it is.
            if (!fechaDesde.equals("") && !fechaHasta.equals("")) {
                if (fechaDesde.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(queryUrl).append("&desde=");
                    queryUrl = AppUtils.appendSubstringBefore(fechaDesde, " ", 0, builder);
                } else {
                    queryUrl += "&desde=" + fechaDesde;
                }
                if (fechaHasta.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(queryUrl).append("&hasta=");
                    queryUrl = AppUtils.appendSubstringBefore(fechaHasta, " ", 0, builder);
                } else {
                    queryUrl += "&hasta=" + fechaHasta;
                }
            }


            String orden = "";
            // Date order descending is the default; it becomes ascending only when the date sort
            // is active and reversed. An active number sort then overrides it with numeroasc or
            // numerodesc.
            switch (0) {
                case 0:
                    if (alphaSortActive && alphaReversed)
                        orden = "fechaasc";
                    else
                        orden = "fechadesc";
            }
            if (numericSortActive) {
                if (numericReversed)
                    orden = "numeroasc";
                else
                    orden = "numerodesc";
            }
            queryUrl = UiHelpers.appendThree(new StringBuilder(), queryUrl, "&orden=", orden);

            // Only kinds "0" and "1" add parameters here; the date kind was already handled above
            // from the date fields.
            for (String filter : activeFilters) {
                switch (filter) {

                    case "0":
                        SharedPreferences sPref = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
                        // The "switch" preference in "Busqueda" selects exact search; a non-exact
                        // search also sends searchMode as codigo.
                        boolean exacta = sPref.getBoolean("switch", false);
                        String buscar = searchText;
                        // With both quote kinds present, double quotes become single ones, so the
                        // text is then wrapped in double quotes. Text with only single quotes is
                        // also wrapped in double quotes, and all other text in single quotes.
                        if (buscar.contains("'") && buscar.contains("\"")) {
                            buscar = buscar.replaceAll("\"", "'");
                        }

                        if (buscar.contains("'")) {
                            buscar = StringViewUtils.appendBoth(new StringBuilder("\""), buscar, "\"");
                        } else
                            buscar = StringViewUtils.appendBoth(new StringBuilder("'"), buscar, "'");
                        queryUrl = new StringBuilder().append(queryUrl).append("&buscar=").append(Uri.encode(buscar)).append(
                                exacta ? "&exacta=1" : "&exacta=0&codigo=" + searchMode).toString();
                        break;
                    case "1":
                        // Each code is wrapped in single quotes and followed by a comma, the
                        // joined string goes through UiHelpers.trimEnd, and '&' is escaped as %26
                        // so the value cannot split the query.
                        if (hasEmpresaFilter && empresaCodes.size() > 0) {
                            String empresas = "";
                            for (String codigo : (ArrayList<String>) empresaCodes) {
                                StringBuilder codes = StringViewUtils.newBuilderPair(empresas, "'");
                                empresas = codes.append(codigo).append("\',").toString();
                            }
                            empresas = adaptadores.UiHelpers.trimEnd(empresas, 1, 0);
                            queryUrl = queryUrl.replace("&empresa=", "&empresa=" + empresas.replaceAll("&", "%26"));
                        }
                        if (hasComprobanteFilter && comprobanteCodes.size() > 0) {
                            String comprobantes = "";
                            for (String codigo : (ArrayList<String>) comprobanteCodes) {
                                StringBuilder codes = StringViewUtils.newBuilderPair(comprobantes, "'");
                                comprobantes = codes.append(codigo).append("\',").toString();
                            }
                            comprobantes = adaptadores.UiHelpers.trimEnd(comprobantes, 1, 0);
                            queryUrl = new StringBuilder().append(queryUrl).append("&comprobante=").append(comprobantes.replaceAll("&", "%26")).toString();
                        }
                        if (hasVendedorFilter && vendedorCodes.size() > 0) {
                            String vendedores = "";
                            for (String codigo : (ArrayList<String>) vendedorCodes) {
                                StringBuilder codes = StringViewUtils.newBuilderPair(vendedores, "'");
                                vendedores = codes.append(codigo).append("\',").toString();
                            }
                            vendedores = adaptadores.UiHelpers.trimEnd(vendedores, 1, 0);
                            queryUrl = new StringBuilder().append(queryUrl).append("&vendedor=").append(vendedores.replaceAll("&", "%26")).toString();
                        }
                        if (hasEstadoFilter && estadoCodes.size() > 0) {
                            String estados = "";
                            for (String codigo : estadoCodes) {
                                StringBuilder codes = StringViewUtils.newBuilderPair(estados, "'");
                                estados = codes.append(codigo).append("\',").toString();
                            }
                            estados = adaptadores.UiHelpers.trimEnd(estados, 1, 0);
                            queryUrl = new StringBuilder().append(queryUrl).append("&estadodev=").append(estados.replaceAll("&", "%26")).toString();
                        }
                        break;


                }

            }

            // Only the "/apph/consultar/devoluciones" path is added to the stored base URL; the
            // request is sent as a POST with every parameter in the URL.
            String url = StringViewUtils.newBuilderPair(server, "/apph/consultar/devoluciones").append(queryUrl).toString();
            String response = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(getApplicationContext(), url), "POST"));
            // An empty response leaves the returned list empty and offset and totalCount
            // unchanged.
            if (!response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray devolucionesArray = jsonObject.getJSONArray("devoluciones");
                    JSONArray comprobantesArray = jsonObject.getJSONArray("comprobantes");
                    JSONArray vendedoresArray = jsonObject.getJSONArray("vendedores");
                    JSONArray estadosArray = jsonObject.getJSONArray("estados");
                    // The empresa options come from nombresEmpresas, which is not declared in this
                    // class, and are reset on every response, including after applyFilter narrowed
                    // them.
                    empresaOptions = nombresEmpresas;
                    if (comprobantesArray.length() > 0) {
                        // In append mode the existing option list is passed in and extended;
                        // otherwise a fresh list is built, and the parsed map and list replace the
                        // fields.
                        List<String> comprobantes = more ? comprobanteOptions : new ArrayList<>();
                        Object[] results = HelperApp.parseCodeMap(comprobantesArray, "codigo",
                                comprobanteNames, comprobantes);
                        comprobanteNames = (HashMap<String, String>) results[0];
                        comprobanteOptions = (List<String>) results[1];
                    }
                    if (vendedoresArray.length() > 0) {
                        List<String> vendedores = more ? vendedorOptions : new ArrayList<>();
                        Object[] results = HelperApp.parseCodeMap(vendedoresArray, "codigo",
                                vendedorNames, vendedores);
                        vendedorNames = (HashMap<String, String>) results[0];
                        vendedorOptions = (List<String>) results[1];
                    }
                    // With no states in the response, the options fall back to a copy of
                    // estadoDefault.
                    if (estadosArray.length() == 0) {
                        estadoOptions = new ArrayList<>(estadoDefault);
                    } else {
                        estadoOptions = HelperApp.parseEstados(estadosArray);
                    }
                    // totalCount and offset change only when rows came back, so an empty page
                    // leaves offset where it was.
                    if (devolucionesArray.length() > 0) {
                        devolucionesModels = DevolucionesConsulta.parseDevoluciones(devolucionesArray);
                        totalCount = jsonObject.getInt("cantidad");
                        offset += pageSize;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return devolucionesModels;
        }

    }

}
