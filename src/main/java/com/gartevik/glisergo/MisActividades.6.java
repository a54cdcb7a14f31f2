/*
 * Shows a paged, filterable list of activities and handles the dialog and button callbacks around
 * it. onCreate reads the launch extras, resets all filter state, and labels and wires the floating
 * filter and sort buttons. It then builds an ActivityListAdapter over the items list and attaches
 * an InfiniteScrollController with a loading footer. It seeds one starting filter: a survey
 * operation, an operation code passed in the intent, or a recent date range. Last, it starts
 * LoadActividadesTask. The filter codes "0" to "3" in activeFilters, with their date strings and
 * value lists, are the state shared between the popup, the filter buttons and the loader.
 */
package com.gartevik.glisergo;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import adaptadores.ActivityListAdapter;
import adaptadores.AdapterUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.ExpenseOptionDialog;
import dialogs.FilterDialog2;
import dialogs.LoadingDialog;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import filters.FilterGroup;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import loadmore.LoadMoreAdapterFactory;
import modelos.ClienteModel;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for its many dialogs, the list adapter, the search view and
 * every filter or sort button, so their results all come back to this one instance.
 */
public class MisActividades extends BaseActivity implements ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener,
        FilterDialog2.FilterListener, OrderOptionsDialog.OrderSelectionListener, OptionsDialog.ReciboListener, ExpenseOptionDialog.OnExpenseSelectedListener,
        TareaOptionsDialogFragment.TareaOptionsListener, MotivoNoCompraDialogFragment.MotivoNoCompraListener,
        DevolucionesDialogFragment.DevolucionesListener, OptionsDialog2.SurveyListener, ComodatoOptionsDialog.ComodatoListener, ClienteDialog.ClienteDialogListener,
        ClienteJsonDialog.ClienteJsonDialogListener, WanderClienteDialog.WanderClienteDialogListener, RemitoEntregaDialog.RemitoEntregaDialogListener, View.OnClickListener,
        RemisionesDialog.RemisionesDialogListener, PickingOptionsDialog.OnPickingSelectedListener, ActivityListAdapter.ItemSelectListener, DateFilterDialog.FilterListener, ActivityApiDialog.ActivityApiSelectionListener {
    /**
     * Set to true in onCreate and not changed again there.
     */
    public boolean awaitingIntentPass;
    public ArrayList items;
    /**
     * Static, so it is shared by every instance of this activity, and each onCreate replaces it
     * with an empty list.
     */
    public static ArrayList sharedList;
    public boolean isQueryChanged;
    public int searchMode;
    public int pendingMode;
    /**
     * Starts at 1, but onCreate sets it to 0 before the first load.
     */
    public int currentPage2 = 1;
    public int pageSize = 20;
    /**
     * Taken from the "operacion" extra; a non-zero value sets up an operation filter with that
     * code in onCreate.
     */
    public int clientFilterState;
    /**
     * Taken from the "from" extra; when it equals R.layout.layout_ficha, the client filter and
     * client sort buttons stay hidden.
     */
    public int currentLayout;
    public boolean filterActividades;
    public boolean filterOperaciones;
    public boolean adapterFlag = false;
    public RecyclerView recyclerView;
    /**
     * Holds the active filter kinds as string codes: "0" for search text, "1" for the value lists,
     * "2" for dateFrom/dateTo and "3" for deliveryFrom/deliveryTo; the estado popup reads these
     * codes.
     */
    public ArrayList<String> activeFilters;
    public InfiniteScrollController infiniteScroll;
    public ActivityListAdapter adapter;
    public boolean isEmptyList, hasMore;
    public HashMap<String, String> companyNames;
    public TextView filterIndicator, emptyMessageView;
    public int activeFilterIndex;
    public boolean stateFlag, modeFlag;
    public String extraFilter;
    public boolean clientFilterEnabled, filterByCompany, filterByState, clientFilterActive, dateFilterActive, filterEstados,
            filterByOperation;
    public ArrayList clientesList;
    public ArrayList pedidosList;
    public ArrayList recibosList;
    public ArrayList selectedIdentifiers;
    public ClienteModel selectedClient;
    /**
     * In onCreate, when an operation filter is preset, this becomes a one-element list holding
     * that operation code.
     */
    public ArrayList devolucionesList;
    public TextView estadoTextView;
    public FloatingActionButton fabNewPedido, fabApplyFilter, fabClient,
            fabCompany, fabFilterSent, fabFilterMercadoPago, fabNewDevolucion, fabFilterCancelled, fabClearFilter, sortAlphabeticButton, sortNumericButton, fabNewMotivo, endDateFab;
    public LoadingDialog loadingDialog, progressDialog5;
    public List<String> clientCodes;
    public String remitoId;
    public List<String> actividadesOptions;
    public List<String> archivedIds;
    public List<String> cancelledIds;
    public List<String> estadosOptions;
    /**
     * Values shown in the popup under "Clientes"; the next four lists feed "Empresas", "Estados",
     * "Actividades" and "Operaciones".
     */
    public ArrayList pendingItems;
    public ArrayList clientesWanderList;
    public ArrayList comodatosList;
    public ArrayList tempItems;
    public ArrayList group4Items;
    public ArrayList selectedItems;
    public ArrayList motivosList;
    public ArrayList filteredActivities, filteredActivities2, allItems;
    /**
     * Taken from the "botonConsultaEncuestas" extra; a value of 1 presets the ENCUESTA operation
     * filter and hides the activity and operation buttons.
     */
    public int surveyConsultMode;
    public ArrayList cobrosList;
    public ArrayList filteredB;
    public boolean acopioMode = false;
    public ArrayList comodatosFiltered;
    public ArrayList pickingList;
    public Menu optionsMenu;
    public ArrayList estadoList;
    public boolean clearFilters;
    /**
     * Copy of devolucionesList taken just before a preset operation code replaces it.
     */
    public ArrayList previousOperations;
    public String searchText;
    public boolean comprobanteReverse, alphabeticReverse, amountAscending;
    /**
     * Stored as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" strings, and empty until a range is set; the
     * popup picks the parse pattern by checking for a ':'.
     */
    public String dateFrom, dateTo, deliveryFrom, deliveryTo;
    public FloatingActionMenu fabMenu;
    public HashMap<String, String> clientNames;
    public HashMap<String, String> extraByType;
    public HashMap<String, String> codeLabels;
    public HashMap<String, String> nameByType;

    /**
     * Supplies the infinite-scroll footer row and keeps a reference to its progress layout in the
     * activity's loadingLayout.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // The layout is inflated without attaching it to the parent, since the RecyclerView
            // adds the row itself.
            View v = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.circularprogressli);
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(v);
        }

        /**
         * Intentionally empty; the footer holds no state to clear.
         */
        @Override
        public final void onReset() {
        }
    }

    /**
     * Plain holder for the footer row; nothing is bound to it.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets keep the orientation the system chooses.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The returned instance is discarded here; the database is fetched again later for the
        // config lookup.
        AppDatabase.getInstance(this);
        // Each extra falls back to null, 0 or false when it is absent from the intent.
        selectedClient = (ClienteModel) getIntent().getParcelableExtra("cliente");
        currentLayout = getIntent().getIntExtra("from", 0);
        surveyConsultMode = getIntent().getIntExtra("botonConsultaEncuestas", 0);
        adapterFlag = getIntent().getBooleanExtra("fromvolcado", false);
        acopioMode = getIntent().getBooleanExtra("isacopio", false);

        // May be null when the launching intent carries no "id_remito".
        this.remitoId = getIntent().getStringExtra("id_remito");
        this.awaitingIntentPass = true;
        this.recyclerView = findViewById(R.id.reciclador);
        // Replaces the static list, which also drops anything a previous instance left in it.
        sharedList = new ArrayList();
        this.pendingMode = 1;
        this.dateFrom = "";
        this.dateTo = "";
        this.deliveryFrom = "";
        this.deliveryTo = "";
        this.filterActividades = false;
        this.filterOperaciones = false;
        this.companyNames = new HashMap();
        this.clientNames = new HashMap();
        this.extraByType = new HashMap();
        this.codeLabels = new HashMap();
        this.nameByType = new HashMap();
        this.searchText = "";
        this.activeFilters = new ArrayList();
        this.isEmptyList = false;
        this.comprobanteReverse = false;
        this.alphabeticReverse = false;
        this.amountAscending = false;
        this.hasMore = false;
        this.isQueryChanged = false;
        this.stateFlag = false;
        this.modeFlag = false;
        this.clientFilterEnabled = false;
        this.filterByCompany = false;
        this.filterByState = false;
        this.clientFilterActive = false;
        this.dateFilterActive = false;
        this.filterEstados = false;
        this.filterActividades = false;
        this.filterOperaciones = false;
        this.clientesList = new ArrayList();
        this.pedidosList = new ArrayList();
        this.recibosList = new ArrayList();
        this.selectedIdentifiers = new ArrayList();
        this.devolucionesList = new ArrayList();
        this.clientCodes = new ArrayList();
        this.actividadesOptions = new ArrayList();
        this.archivedIds = new ArrayList();
        this.cancelledIds = new ArrayList();
        this.estadosOptions = new ArrayList();
        new ArrayList();
        new ArrayList();
        this.pendingItems = new ArrayList();
        this.clientesWanderList = new ArrayList();
        this.comodatosList = new ArrayList();
        this.tempItems = new ArrayList();
        this.group4Items = new ArrayList();
        this.selectedItems = new ArrayList();
        this.motivosList = new ArrayList();
        this.allItems = new ArrayList();
        this.cobrosList = new ArrayList();
        this.filteredB = new ArrayList();
        this.comodatosFiltered = new ArrayList();
        this.pickingList = new ArrayList();
        this.estadoList = new ArrayList();
        this.previousOperations = new ArrayList();
        this.activeFilterIndex = 0;
        this.searchMode = 0;
        // Both loading dialogs are built with the same "enviando_informacion" message.
        String message = getString(R.string.enviando_informacion);
        this.loadingDialog = new LoadingDialog(this, message, true);
        String message2 = getString(R.string.enviando_informacion);
        this.progressDialog5 = new LoadingDialog(this, message2, true);
        this.fabMenu = findViewById(R.id.action_menu);
        this.estadoTextView = findViewById(R.id.estado);
        fabNewPedido= findViewById(R.id.sort_importe);
        sortAlphabeticButton= findViewById(R.id.sort_alphabetic);
        sortNumericButton= findViewById(R.id.sort_numeric);
        fabNewDevolucion= findViewById(R.id.sort_comprobante);
        fabApplyFilter= findViewById(R.id.filter4);
        fabClearFilter= findViewById(R.id.filter);
        endDateFab= findViewById(R.id.filter2);
        fabClient= findViewById(R.id.filter3);
        fabCompany= findViewById(R.id.filter5);
        fabFilterSent = findViewById(R.id.filter7);
        fabFilterMercadoPago = findViewById(R.id.filter8);
        fabFilterCancelled = findViewById(R.id.filter9);
        fabNewMotivo= findViewById(R.id.filter6);
        FloatingActionButton stockFab = findViewById(R.id.filter_stock);
        fabClearFilter.setLabelText("Filtrar por fecha");
        endDateFab.setLabelText("Filtrar por fecha de entrega");
        fabCompany.setLabelText("Filtrar por empresa");
        fabFilterSent.setLabelText("Filtrar por estado");
        fabFilterMercadoPago.setLabelText("Filtrar por actividad");
        fabFilterCancelled.setLabelText("Filtrar por operaciones");
        fabNewPedido.setLabelText("Ordenar por importe");
        sortNumericButton.setLabelText("Ordenar por número");
        fabNewDevolucion.setLabelText("Ordenar por fecha");

        // 8 is the value of View.GONE, so the stock button and the descending sort buttons are
        // hidden and take no space.
        stockFab.setVisibility(8);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(8);
        findViewById(R.id.sort_numericDesc).setVisibility(8);
        ((FloatingActionButton) findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(8);
        ((FloatingActionButton) findViewById(R.id.sort_numericDesc)).setLabelVisibility(8);
        fabNewPedido.setVisibility(View.VISIBLE);
        sortNumericButton.setVisibility(View.VISIBLE);
        fabNewDevolucion.setVisibility(View.VISIBLE);
        endDateFab.setVisibility(View.VISIBLE);
        fabCompany.setVisibility(View.VISIBLE);
        fabFilterSent.setVisibility(View.VISIBLE);
        // Hidden at first; the menu toggle listener shows it only while the empty message view is
        // visible.
        fabNewMotivo.setVisibility(8);
        // All of these clicks go to this activity's onClick. The activity filter, client filter
        // and client sort buttons get their listeners only in the branches below.
        fabNewPedido.setOnClickListener(this);
        sortNumericButton.setOnClickListener(this);
        fabNewDevolucion.setOnClickListener(this);
        fabClearFilter.setOnClickListener(this);
        endDateFab.setOnClickListener(this);
        fabCompany.setOnClickListener(this);
        fabFilterSent.setOnClickListener(this);
        fabApplyFilter.setOnClickListener(this);
        fabNewMotivo.setOnClickListener(this);
        fabFilterCancelled.setOnClickListener(this);
        // Builds a popup summarizing every active filter. It does nothing when activeFilters is
        // empty, so a tap with no filters shows nothing.
        estadoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFilters.size() > 0) {
                    ArrayList argLists = new ArrayList<>();
                    for (int i = 0; i < activeFilters.size(); i++) {
                        String filter = activeFilters.get(i);
                        // Both ends of a range are parsed with the pattern of its start date
                        switch (filter) {
                            case "3":
                                ArrayList semi = new ArrayList<>();
                                // Both dates are turned into dd/MM/yyyy and joined as "from - to"
                                // for one "Fecha de entrega" line.
                                String formattedFrom = HelperApp.convertDate(deliveryFrom, deliveryFrom.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String formattedTo = HelperApp.convertDate(deliveryTo, deliveryFrom.contains(":") ?  "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String displayDate = formattedFrom + " - " + formattedTo;
                                semi.add(displayDate);
                                AppUtils.addPairToList("Fecha de entrega", semi, argLists);
                                break;
                            case "2":
                                ArrayList semi2 = new ArrayList<>();
                                // Same formatting as the delivery range, but from dateFrom/dateTo
                                // and under the "Fecha" label.
                                String formattedFrom2 = HelperApp.convertDate(dateFrom, dateFrom.contains(":") ?  "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String formattedTo2 = HelperApp.convertDate(dateTo, dateFrom.contains(":") ?  "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String displayDate2 = formattedFrom2 + " - " + formattedTo2;
                                semi2.add(displayDate2);
                                AppUtils.addPairToList("Fecha", semi2, argLists);
                                break;
                            // Adds one FilterGroup per non-empty list, always in the order
                            // Clientes, Empresas, Estados, Actividades, Operaciones; empty lists
                            // are skipped and add no heading.
                            case "1":
                                if (pendingItems.size() > 0) {
                                    argLists.add(new FilterGroup("Clientes", pendingItems));
                                }
                                if (clientesWanderList.size() > 0) {
                                    argLists.add(new FilterGroup("Empresas", clientesWanderList));
                                }
                                if (comodatosList.size() > 0) {
                                    argLists.add(new FilterGroup("Estados", comodatosList));
                                }
                                if (tempItems.size() > 0) {
                                    argLists.add(new FilterGroup("Actividades", tempItems));
                                }
                                if (group4Items.size() > 0) {
                                    argLists.add(new FilterGroup("Operaciones", group4Items));
                                }
                                break;
                            // The current searchText is added under the "Búsqueda" label through
                            // AdapterUtils.addGroup.
                            case "0":
                                ArrayList semi3 = new ArrayList<>();
                                AdapterUtils.addGroup(semi3, searchText, "Búsqueda", semi3, argLists);
                                break;
                        }
                    }
                    // The popup is anchored to estadoTextView and lists the groups in the order
                    // the filter codes appear in activeFilters.
                    HelperApp.buildFilterPopup(MisActividades.this, estadoTextView, argLists).show();
                }
            }
        });
        // Only super users get the activity filter button; for everyone else both the button and
        // its label are hidden.
        if (usuario.isSuperUser()) {
            fabFilterMercadoPago.setVisibility(View.VISIBLE);
            fabFilterMercadoPago.setOnClickListener(this);
        }
        else {
            fabFilterMercadoPago.setVisibility(View.GONE);
            fabFilterMercadoPago.setLabelVisibility(View.GONE);
        }
        // Client filtering and sorting by client are offered only when the screen is not opened
        // from layout_ficha and no client was passed in.
        if (currentLayout != R.layout.layout_ficha && selectedClient == null){
            fabClient.setVisibility(View.VISIBLE);
            fabClient.setLabelText("Filtrar por cliente");
            fabClient.setOnClickListener(this);
            sortAlphabeticButton.setLabelText("Ordenar por cliente");
            sortAlphabeticButton.setVisibility(View.VISIBLE);
            sortAlphabeticButton.setOnClickListener(this);
        } else {
            fabClient.setVisibility(View.GONE);
            fabClient.setLabelVisibility(View.GONE);
        }

        // This listener reads emptyMessageView, which is assigned further down in onCreate. It
        // relies on the menu being toggled only after onCreate has finished.
        this.fabMenu.setOnMenuToggleListener(
                new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public final void onMenuToggle(boolean menuOpen) {
                        if (menuOpen) {
                            if(MisActividades.this.emptyMessageView.getVisibility() == View.GONE)
                                MisActividades.this.fabNewMotivo.setVisibility(View.GONE);
                            else MisActividades.this.fabNewMotivo.setVisibility(View.VISIBLE);
                        } else {
                            // Closing the menu switches to filter mode and hides the whole
                            // floating menu.
                            setFilterMode(true);
                            fabMenu.setVisibility(8);
                        }
                    }
                });
        // Replaces the list created earlier with a new empty one, so the filter seeding below
        // starts from an empty list.
        this.activeFilters = new ArrayList<>();
        // On a new instance infiniteScroll is still null, so unbind runs only if a controller
        // already exists.
        if (this.infiniteScroll != null) {
            this.infiniteScroll.unbind();
        }
        this.items = new ArrayList();
        this.filteredActivities = new ArrayList();
        this.filteredActivities2 = new ArrayList();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives the same items list object, so later changes to items are what the
        // adapter shows after a notify. nameMap and usuario are inherited fields.
        ArrayList adapterItems = this.items;
        String codigoempresa = usuario.getPermisos().codigoempresa;
        HashMap<String, String> adapterNames = nameMap;
        UsuarioModel currentUser = usuario;
        this.adapter = new ActivityListAdapter(adapterItems, this, codigoempresa, adapterNames, currentUser, adapterFlag);
        this.recyclerView.setAdapter(this.adapter);
        LoadingFooterFactory footerFactory = new LoadingFooterFactory();
        // These checks cover call order: the controller built next needs both the adapter and the
        // layout manager. Both were set just above, so neither exception is thrown here.
        if (this.recyclerView.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (this.recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        SpanCountProvider spanCountProvider = new SpanCountProvider(layoutManager);
        // The activity is passed as the controller's callback target, and the footer factory
        // supplies the loading row shown while a page loads.
        this.infiniteScroll = new InfiniteScrollController(this.recyclerView, this, true, footerFactory, spanCountProvider);
        this.filterIndicator = findViewById(R.id.quitarfiltros);
        this.filterIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // clearFilters is true only while resetFilters runs, so code reached from that
                // call can tell a full clear apart from other resets.
                MisActividades.this.clearFilters = true;
                resetFilters();
                MisActividades.this.clearFilters = false;
            }
        });
        this.emptyMessageView = findViewById(R.id.quitaultimo);
        this.emptyMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Tapping this view removes only the most recently added filter; its visibility
                // also decides whether fabNewMotivo appears when the menu opens.
                MisActividades.this.removeLastFilter();
            }
        });
        // Paging restarts at 0, which overrides the field's initial value of 1.
        this.currentPage2 = 0;
        // Today's date in ddMMyyyy form.
        this.extraFilter = HelperApp.getCurrentDate("ddMMyyyy");
        // The title from the "tit_c" extra replaces screenTitle only when present.
        if (getIntent().getStringExtra("tit_c") != null) {
            screenTitle = getIntent().getStringExtra("tit_c");
        }
        // Reads the BOTONFICHAENCUESTAS setting; its value is not used here
        String codigoempresa1 = usuario.getPermisos().codigoempresa;
        AppDatabase database = AppDatabase.getInstance(this);
        // When the config is shared, a matching field name from any company counts; otherwise the
        // row's "empresa" must equal the user's company code.
        boolean configCompany = database.isConfigShared(codigoempresa1);
        String jSONString;
        JSONObject mJsonResponse;
        // Column 1 of each appconfig row holds a JSON object with "campo", "empresa" and "valor".
        // A row whose JSON fails to parse is logged and skipped, and the loop goes on to the next
        // row.
        Cursor cursor = database.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            while (true) {
                try {
                    jSONString = cursor.getString(1);
                    mJsonResponse = new JSONObject(jSONString);
                    if (mJsonResponse.getString("campo").equals("BOTONFICHAENCUESTAS") && (configCompany || mJsonResponse.getString("empresa").equals(codigoempresa1))) {
                        mJsonResponse.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        // The cursor is closed even when it had no rows, because the null check is separate from
        // moveToFirst.
        if (cursor != null) {
            cursor.close();
        }
        this.clientFilterState = getIntent().getIntExtra("operacion", 0);
        // Survey mode presets filter code "1" with the operation list set to the single value "8"
        // and "ENCUESTA" as its Operaciones label. Snapshots of group4Items and devolucionesList
        // are taken before the replacement, and the operation button is tinted and tagged 1 to
        // show it is active.
        if (surveyConsultMode == 1) {
            fabFilterCancelled.setVisibility(View.GONE);
            fabFilterCancelled.setLabelVisibility(View.GONE);
            fabFilterMercadoPago.setVisibility(View.GONE);
            fabFilterMercadoPago.setLabelVisibility(View.GONE);
            activeFilters.add("1");
            ArrayList noop = new ArrayList();
            noop.add(String.valueOf(8));
            group4Items.add("ENCUESTA");
            this.filteredB = new ArrayList(group4Items);
            this.previousOperations = new ArrayList(devolucionesList);
            this.filterByOperation = true;
            fabFilterCancelled.setColorNormalResId(R.color.colorPrimary);
            this.fabFilterCancelled.setTag(1);
            filterOperaciones = false;
            devolucionesList = noop;
            Toast.makeText(this, "Mostrando las encuestas del cliente.", Toast.LENGTH_LONG).show();
        } else  if ( clientFilterState != 0) {
            updateFilterVisibility();
            activeFilters.add("1");
            ArrayList op = new ArrayList();
            op.add(String.valueOf(clientFilterState));
            this.filteredB = new ArrayList(group4Items);
            this.previousOperations = new ArrayList(devolucionesList);
            this.filterByOperation = true;
            fabFilterCancelled.setColorNormalResId(R.color.colorPrimary);
            this.fabFilterCancelled.setTag(1);
            filterOperaciones = false;
            devolucionesList = op;
        } else {
            // With no client passed, the date filter is set from 5 days before now to 1 day after
            // now. That is a six-day span, not the week the toast mentions. Because the format
            // includes a time, the popup parses both ends with the time pattern. When a client is
            // passed, no filter is preset.
            if (selectedClient == null){
                String str2 = "yyyy-MM-dd HH:mm:ss";
                String today = HelperApp.getCurrentDate(str2);
                this.dateFrom = HelperApp.addDays(-5, today);
                this.dateTo = HelperApp.addDays(1, today);
                this.activeFilters.add("2");
                fabClearFilter.setColorNormalResId(R.color.colorPrimary);
                Toast.makeText(this, "Filtros Activos. Se muestran por defecto las actividades de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
            }
        }
        // The loader is started with an empty Bitmap array, so it gets no input and works from the
        // fields set above.
        MisActividades.LoadActividadesTask activityLoader = new MisActividades.LoadActividadesTask();
        activityLoader.execute(new Bitmap[0]);
    }
}
