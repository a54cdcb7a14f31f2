/*
 * Shows a client's product catalogue as a list or grid, with filters, sorting, barcode lookup and
 * picking of products into an order or quote. onCreate reads the intent and company settings and
 * wires the buttons. onCreateOptionsMenu starts the first load; in hybrid setups it runs a sync
 * instead, which reloads only when it brings rows. Each filter or sort change updates
 * activeFilters and its state fields, then a DataLoadTask queries in the background and hands
 * products to refreshList. Scrolling fetches more rows through loadMoreRunnable, advancing the
 * offset by 50. The cart drives the badge and, for the price list, a periodic draft. startReport
 * and PreviewLoadTask fill the static fields before opening ProductosPreview.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.text.InputType;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;

import adaptadores.UiHelpers;
import adaptadores.EmptyDialogClickListener;
import adaptadores.MultiClickListener;
import adaptadores.ProductAdapter;
import adaptadores.StringViewUtils;

import dialogs.ClientSearchDialog;
import dialogs.DialogCancelListener;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;

import filters.FilterGroup;

import helper.ActionHandler;
import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import paging.LoadMoreAdapterFactory;

import tasks.ImageUploadTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the listener for its search views, buttons, product adapter, helper
 * callbacks and filter dialog. The nested tasks read and write its fields directly through
 * Productos.this, so the field values are the contract between the screen and its tasks.
 */
public class Productos extends AppCompatActivity
    implements SearchView.OnQueryTextListener, View.OnClickListener,
    ActionHandler.ActionCallbacks, ProductAdapter.ProductActions,
    HelperApp.HelperCallback, FilterListDialogFragment.Listener {

    // ===== CONSTANTES =====
    public static final int REFRESH_INTERVAL = 3000;

    // ===== ESTADO COMPARTIDO CON LA VISTA PREVIA =====
    public static String dtoAutoCompartirClause;
    /**
     * This field and dtoAutoCompartirClause are SQL fragments. Each is empty when its setting
     * (DESPREAUTCOMPARTIR or DTOAUTOCOMPARTIR) is enabled for the company, and otherwise " AND
     * empresa=" plus the company code, so company 12 gives " AND empresa=12".
     * dtoAutoCompartirClause goes to getDiscounts. This one goes to the pre-authorized discounts
     * screen.
     */
    public static String despreautClause;
    /**
     * Latest product list from a load or a preview build. DataLoadTask replaces it on every
     * reload, and PreviewLoadTask may point it at highlightedProducts, so it is not always a copy.
     */
    public static List<ProductModel> products;
    /**
     * Filled only for grouped export (opcion 1). The key is the rubro and subrubro joined by a
     * dash, with VACIO for an empty side; the value is the products of that group in scan order.
     */
    public static LinkedHashMap<String, ArrayList<ProductModel>> groupedProducts;
    /**
     * Row count from the first element of the last DataLoadTask query result. It is compared with
     * the adapter size to tell whether every row is loaded, and it is the preview dialog's
     * progress maximum.
     */
    public static int totalCount;
    /**
     * After a preview build this holds two entries: "lista" or "grupo", then "pdf", "preview" or
     * "excel". Every load and every toggleSelection clears it.
     */
    public static ArrayList exportOptions;
    /**
     * Line budget of one preview page. startReport sets it from getPageSize before each export;
     * the 10 set in onCreate applies only until then.
     */
    public static int itemsPerColumn;
    /**
     * This flag and the four below say which optional columns the preview needs. Pagination sets
     * them, and grouped export can only turn them on: a flag that is already true is never checked
     * again.
     */
    public static boolean showInternalTaxes;
    public static boolean showIva;
    public static boolean showDiscountColumn;
    public static boolean showPreAuthColumn;
    public static boolean showStarColumn;
    /**
     * Pages of products, each filled up to about itemsPerColumn lines. startReport opens the
     * preview straight away only when pages already exist, mostrarGrilla is set and no product is
     * checked.
     */
    public static ArrayList<ArrayList<ProductModel>> productPages = new ArrayList<>();

    // ===== RECYCLERVIEW =====
    public RecyclerView recyclerView;
    /**
     * Created by the first refreshList and reused afterwards; later calls only swap its list,
     * selection state and marked ids.
     */
    public ProductAdapter productAdapter;
    /**
     * Infinite-scroll controller attached after each full load or return from the selected view.
     * The old one gets execute and is then replaced, never reattached.
     */
    public InfiniteScrollController selectionTracker;
    /**
     * Spinner row of the load-more footer, captured when the footer view holder is created. It
     * stays null until then, hence the null checks in isMultiSelect.
     */
    public LinearLayout loadMoreLayout;
    public Handler uiHandler;
    /**
     * True from a load-more request until loadMoreRunnable has appended its rows; isMultiSelect
     * reports it and shows the spinner while it is set.
     */
    public boolean loadingMore = false;
    /**
     * Offset of the next page. DataLoadTask leaves it at 50 after the first page and each
     * load-more adds 50, so the third request starts at row 100.
     */
    public int loadOffset = 0;

    // ===== SELECCION / CANTIDAD =====
    public ArrayList selectedCodes;          // códigos seleccionados
    public ArrayList checkedProducts;        // productos seleccionados
    public ArrayList cartProducts;           // productos en el carrito
    public ArrayList selectedOrderList;      // códigos agregados al documento
    public ArrayList highlightedProducts;    // productos encontrados por código de barras
    /**
     * The full list set aside while only checked products are shown; toggleSelectionMode puts it
     * back.
     */
    public ArrayList backProducts;
    /**
     * True while the full list is on screen, meaning the next toggle switches to checked products.
     * It flips at the end of toggleSelectionMode.
     */
    public boolean showSelectedOnly = true;
    /**
     * Items of the per-product dialog built by showAddMenu; the first entry is always Seleccionar.
     */
    public String[] menuOptions;
    /**
     * 0 while no document is started, 1 for an order (pedido), 2 for a quote (presupuesto). The
     * add actions set it, and updateBadge puts it back to 0 when the cart empties.
     */
    public int documentType;

    // ===== MENÚ =====
    public Menu optionsMenu;
    public MenuItem searchItem;
    public MenuItem searchCodeItem;
    public MenuItem filterMenuItem;
    public MenuItem itemCountMenuItem;
    public MenuItem barcodeItem;
    public MenuItem visualItem;
    public MenuItem syncItem;
    public MenuItem addPedidoMenuItem;
    public MenuItem addPresupuestoMenuItem;
    public MenuItem selectedMenuItem;
    /**
     * Icon of the item-count menu entry. Its ic_badge layer receives a BadgeDrawable showing the
     * cart size.
     */
    public LayerDrawable badgeLayer;

    // ===== CLIENTE / USUARIO =====
    public ClienteModel client;
    public UsuarioModel user;
    public String companyCode;
    /**
     * The client's identificador, or its idweb when identificador is empty; stored with every
     * saved draft.
     */
    public String clientCode;
    /**
     * The client's bonifica parsed once in onCreate, or 0 when it is not numeric; written into
     * each draft.
     */
    public double importeTotal;
    public PedidoModel pedido;
    public PresupuestoModel presupuesto;
    /**
     * Lower-cased short class name of this activity, stored with drafts.
     */
    public String screenName;
    public HelperApp helperApp;
    /**
     * Starts at 0 and cycles 1, 2, 3, 4, 1 on each autosave run that finds a non-empty cart.
     */
    public int refreshCounter = 0;
    public final Handler autosaveHandler = new Handler();
    // guarda periódicamente el documento iniciado
    public final Runnable autosaveRunnable = new Runnable() {
        @Override
        public final void run() {
            Productos productos = Productos.this;
            // With an empty cart nothing is saved. The runnable still reposts itself at the end,
            // so saving resumes as soon as products are added.
            if (productos.cartProducts.size() > 0) {
                if (productos.refreshCounter == 4) {
                    productos.refreshCounter = 1;
                } else {
                    productos.refreshCounter++;
                }
                // documentType picks the kind of draft: 1 an order, 2 a quote. With 0 no draft is
                // written that run.
                if (productos.documentType == 1) {
                    // The draft model is created on the first save and reused, so later saves
                    // overwrite the same object with the current cart and client.
                    if (productos.pedido == null) {
                        productos.pedido = new PedidoModel();
                        productos.pedido.cliente = productos.client;
                    }
                    ArrayList list = new ArrayList<>();
                    int index = 0;
                    // addProductAndSum returns the index to continue from. The loop relies on that
                    // index growing past each processed product, otherwise it would not end.
                    while (productos.cartProducts != null && index < productos.cartProducts.size()) {
                        index = AppUtils.addProductAndSum((ProductModel) productos.cartProducts.get(index), list, index, 1);
                    }
                    productos.pedido.setBonifica(String.valueOf(productos.importeTotal));
                    productos.pedido.setIsacopio(false);
                    // The product array is rebuilt from the cart on every run, so products removed
                    // from the cart drop out of the next draft.
                    productos.pedido.productMinModel = (ProductMinModel[]) list.toArray(new ProductMinModel[list.size()]);
                    productos.helperApp.saveDraft(
                        "pedido",
                        productos.pedido,
                        productos.screenName,
                        productos.clientCode,
                        productos.user.getIdUsuario(),
                        productos.companyCode
                    );
                } else if (productos.documentType == 2) {
                    // Quote drafts follow the same steps as orders but carry no acopio flag.
                    if (productos.presupuesto == null) {
                        productos.presupuesto = new PresupuestoModel();
                        productos.presupuesto.cliente = productos.client;
                    }
                    ArrayList list = new ArrayList<>();
                    int index = 0;
                    while (productos.cartProducts != null && index < productos.cartProducts.size()) {
                        index = AppUtils.addProductAndSum((ProductModel) productos.cartProducts.get(index), list, index, 1);
                    }
                    productos.presupuesto.setBonifica(String.valueOf(productos.importeTotal));
                    productos.presupuesto.productMinModel = (ProductMinModel[]) list.toArray(new ProductMinModel[list.size()]);
                    productos.helperApp.saveDraft(
                        "presupuesto",
                        productos.presupuesto,
                        productos.screenName,
                        productos.clientCode,
                        productos.user.getIdUsuario(),
                        productos.companyCode
                    );
                }
            }
            // Reposting from inside run keeps a save about every REFRESH_INTERVAL milliseconds
            // (3000) until onPause removes the callback.
            productos.autosaveHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    // ===== CONTROL DE FLUJO =====
    public List<ProductModel> fetchedProducts;
    /**
     * Result of the last product query: element 0 is the total row count as an Integer, element 1
     * the Cursor that getProductos parses.
     */
    public List<Object> queryResults;
    /**
     * Cursor holding the last sync point of the table SyncTask is currently working on.
     */
    public Cursor syncCursor;
    /**
     * True until the first DataLoadTask finishes. Cancelling the loading dialog while it is true
     * closes the screen, since there is no list to show yet.
     */
    public boolean loadingActive;
    /**
     * While true, updateStatusText keeps the remove-last link hidden. It clears itself after one
     * status update, and removeLastFilter sets it again.
     */
    public boolean firstLoad = true;
    /**
     * SyncTask sets this before a full reload so that DataLoadTask keeps the active filters
     * instead of starting with none; the reload clears it.
     */
    public boolean refreshRequested = false;
    /**
     * True while the sort menu was opened from the filter menu, so closing the filter menu does
     * not bring the toolbar items back underneath it.
     */
    public boolean orderMenuOpen = false;
    public final String emptyString = "";

    // ===== DIALOGOS / TASKS =====
    public ProgressWaitDialog loadingDialog;
    /**
     * Progress dialog of PreviewLoadTask; advanceProgress moves it one step at a time.
     */
    public ProgressWaitDialog previewDialog;
    /**
     * The running preview build. It is also handed to the paginating helpers, which report
     * progress back through advanceProgress.
     */
    public PreviewLoadTask previewTask;
    /**
     * Most recent DataLoadTask; cancelling the loading dialog cancels this task.
     */
    public DataLoadTask dataTask;

    // ===== VIEW =====
    public Toolbar toolbar;
    public TextView statusText;
    public TextView clearFiltersText;
    public TextView removeLastText;
    public String headerText;
    public FloatingActionMenu actionMenu;
    public FloatingActionMenu orderMenu;
    public com.google.android.material.floatingactionbutton.FloatingActionButton fabTop;
    public FloatingActionButton sortAlphaFab;
    public FloatingActionButton sortNumericFab;
    public FloatingActionButton rubroFilterFab;
    public FloatingActionButton subrubroFilterFab;
    public FloatingActionButton especieFilterFab;
    public FloatingActionButton subespecieFilterFab;
    public FloatingActionButton proveedorFilterFab;
    public FloatingActionButton stockFilterFab;
    public FloatingActionButton discountFilterFab;
    public FloatingActionButton preAuthFilterFab;
    public FloatingActionButton clearFiltersFab;
    public FloatingActionButton removeLastFab;
    public FloatingActionButton clientFilterFab;
    public FloatingActionButton topBoughtFab;
    public FloatingActionButton selectOrderFab;
    public FloatingActionButton sortNameDescFab;
    public FloatingActionButton sortNameAscFab;
    public FloatingActionButton sortAmountFab;
    public FloatingActionButton sortCodeDescFab;
    public FloatingActionButton sortCodeAscFab;
    public FloatingActionButton sortDefaultFab;
    public HorizontalBarChart barChart;
    public PieChart pieChart;
    public SearchView searchView;
    public SearchView searchCodeView;
    /**
     * True for the one-column list, false for the two-column grid. The adapter's toggleView
     * supplies the next value.
     */
    public boolean useListLayout;

    // ===== BÚSQUEDA =====
    public String searchQuery = "";
    /**
     * Last non-empty query that was actually searched; shown in the filter summary popup.
     */
    public String lastSearchQuery = "";
    /**
     * Search kind passed to the query: 3 from the text search view, 1 or 2 from the code search
     * view depending on cajaProducto.
     */
    public int searchInputMode;
    /**
     * Set by a submit so the pending debounced runnable does not run the same query a second time.
     */
    public boolean queryFromSearchView;
    /**
     * Holds only the debounced search runnable, so removing all of its callbacks affects nothing
     * else.
     */
    public final Handler searchHandler = new Handler();
    /**
     * Created on the first scan and released in onDestroy.
     */
    private ToneGenerator scanTone;

    // ===== FILTROS =====
    public ArrayList<String> activeFilters;
    /**
     * Category level that a filter dialog or an undo applies to: 0 rubro, 1 subrubro, 2 especie, 3
     * subespecie, 4 supplier. The activeFilters codes are 1 search, 2 stock, 3 any category level
     * or supplier, 4 star, 5 most ordered, 6 mode-3 marker, 7 clients, 8 discount, 9
     * pre-authorized discount, 10 most bought. They are kept in the order they were added.
     */
    public int filterTarget;
    /**
     * Read by clearFilters for one call: callers set it to true, call clearFilters, then set it
     * back to false.
     */
    public boolean clearAll;
    /**
     * All rubro names for the first dialog. The *Items lists are the options still offered below
     * the chosen parents, and the *All lists are their full sets.
     */
    public List<String> rubroNames;
    public List<String> groupKeys;
    public List<String> subrubroItems;
    public List<String> subrubroAll;
    public List<String> especieItems;
    public List<String> especieAll;
    public List<String> subespecieItems;
    public List<String> subespecieAll;
    /**
     * Supplier names, loaded once by DataLoadTask. proveedorMap maps each supplier code to its
     * name.
     */
    public ArrayList proveedorNames;
    public HashMap<String, String> proveedorMap;
    /**
     * Maps rubro to its subrubros. subGroupMap maps subrubro to especies, and especieGroupMap maps
     * especie to subespecies. applyFilter narrows the next level's options from these maps.
     */
    public LinkedHashMap<String, ArrayList<String>> rysrMap;
    public LinkedHashMap<String, ArrayList<String>> subGroupMap;
    public LinkedHashMap<String, ArrayList<String>> especieGroupMap;
    /**
     * Checked values of each level as shown in the dialogs. The *Snapshot lists are what the query
     * receives.
     */
    public List<String> selectedRubros;
    public List<String> selectedSubrubros;
    public List<String> selectedEspecies;
    public List<String> selectedSubespecies;
    public List<String> selectedProveedores;
    /**
     * The selection each level had before its last change; removeLastFilter restores it.
     */
    public ArrayList rubroSource;
    public ArrayList subrubroSource;
    public ArrayList especieSource;
    public ArrayList subespecieSource;
    public ArrayList proveedorSource;
    /**
     * Values handed to queryProducts for each level. For suppliers these are codes, not the names
     * the dialog shows.
     */
    public List<String> rubroSnapshot;
    public List<String> subrubroSnapshot;
    public List<String> especieSnapshot;
    public List<String> subespecieSnapshot;
    public ArrayList proveedorSnapshot;
    /**
     * Whether each level currently restricts the query. Code 3 stays in activeFilters while any of
     * these is true.
     */
    public boolean rubroFilterActive;
    public boolean subrubroFilterActive;
    public boolean especieFilterActive;
    public boolean subespecieFilterActive;
    public boolean proveedorFilterActive;
    /**
     * Whether each dialog's select-all box was checked; passed back when that dialog reopens.
     */
    public boolean rubroSelectAll = false;
    public boolean subrubroSelectAll = false;
    public boolean especieSelectAll = false;
    public boolean subespecieSelectAll = false;
    public boolean proveedorSelectAll = false;
    /**
     * Three-state cycle, used the same way by the discount and pre-auth states: 0 off, 1 only
     * with, 2 only without.
     */
    public int stockFilterState = 0;
    public int discountFilterState = 0;
    public int preAuthFilterState = 0;
    /**
     * Value sent with code 2. Its value has no effect while code 2 is absent from activeFilters.
     */
    public boolean conStock = false;
    public boolean conDescuento = false;
    public boolean conDescuentoPre = false;
    /**
     * Star filter switch. Mode 2 always queries as if it were on.
     */
    public boolean conEstrella;
    public boolean conMasPedidos;
    /**
     * Client identifiers, quoted and comma-separated like 'C1','C2', built by applyClientFilter.
     */
    public String masPedidosCodes;
    public ArrayList clientsForFilter;
    public List<ClienteModel> clientList;
    public ArrayList clientSourceList;
    public boolean selectAllClients;
    /**
     * Key that arrives with the most-bought data; empty while that filter is off.
     */
    public String topBoughtKey;
    public HashMap<String, ProductoMasComprado> topPurchases;
    /**
     * Sort code sent to the query: 1 code ascending, 2 code descending, 3 name ascending, 4 name
     * descending, 5 amount. 6 is reachable only as a configured default. The field stays empty
     * when no default is configured.
     */
    public String orderMode = "";
    /**
     * The sort the screen treats as unfiltered. Comparing orderMode with it decides whether the
     * default colors show.
     */
    public String defaultOrderMode = "3";

    // ===== CONFIGURACIÓN =====
    public int mode;
    /**
     * MOSTRARSTOCK setting handed to the adapter; 2 when it is not configured.
     */
    public int mostrarStock = 2;
    /**
     * CAJAPRODUCTO flag string. A tenth character of 1 puts the code search in input mode 1. The
     * seven-character default has no tenth character, so it gives mode 2.
     */
    public String cajaProducto = "1110000";
    /**
     * Parts of CAJAPETIQUETA split on dashes. Indexes 3, 4, 7 and 8 name the four category levels.
     */
    public String[] etiquetas;
    public String rubroLabel;
    public String subrubroLabel;
    public String especieLabel;
    public String subespecieLabel;
    public String filtrarEstrella = "";
    public String filtrarMasPedidos = "";
    public String filtrarStock = "";
    public boolean showProductCode;
    public String csProdText;
    public String imagenPdf;
    public String auxWa;
    /**
     * A value of 1 lets product codes hold letters and switches the code search to a text
     * keyboard.
     */
    public String codigoAlfa = "";
    public boolean showGridTablet;
    /**
     * Read by buildFilterParams and startReport. While it is false, no filter parameters are built
     * and the direct preview route is never taken.
     */
    public boolean mostrarGrilla = false;

    // carga la siguiente página de productos
    public final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public final void run() {
            Productos productos = Productos.this;
            // An adapter holding one item or fewer gets no further page.
            if (productos.productAdapter.getItemCount() > 1) {
                // Same query as DataLoadTask but starting at loadOffset, so only the next rows
                // come back. The result also replaces queryResults, which getProductos parses
                // right below.
                productos.queryResults = AppDatabase.getInstance(productos)
                    .queryProducts(productos.client, productos.loadOffset, productos.activeFilters,
                        productos.searchQuery, productos.conStock, productos.conDescuento,
                        productos.conDescuentoPre, productos.rubroSnapshot, productos.subrubroSnapshot,
                        productos.especieSnapshot, productos.subespecieSnapshot, productos.proveedorSnapshot,
                        productos.topBoughtKey, productos.rubroFilterActive, productos.subrubroFilterActive,
                        productos.especieFilterActive, productos.subespecieFilterActive,
                        productos.proveedorFilterActive, true, "", "",
                        productos.mode == 2 || productos.conEstrella, productos.conMasPedidos,
                        productos.masPedidosCodes, productos.companyCode, productos.searchInputMode,
                        productos.orderMode);
                // The offset advances before parsing, so the next request asks for the page after
                // this one.
                productos.loadOffset += 50;
                List<ProductModel> list = productos.getProductos();
                // New rows already in the cart or selected are marked N, matching the rows already
                // shown. Cart codes are first copied into selectedCodes.
                for (int i = 0; i < productos.cartProducts.size(); i++) {
                    if (!productos.selectedCodes.contains(((ProductModel) productos.cartProducts.get(i)).getCode())) {
                        productos.selectedCodes.add(((ProductModel) productos.cartProducts.get(i)).getCode());
                    }
                    for (int j = 0; j < list.size(); j++) {
                        if (((ProductModel) productos.cartProducts.get(i)).getCode().equals(list.get(j).getCode())) {
                            list.get(j).setEnable("N");
                            break;
                        }
                    }
                }
                for (int i = 0; i < productos.selectedCodes.size(); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        if (((String) productos.selectedCodes.get(i)).equals(list.get(j).getCode())) {
                            list.get(j).setEnable("N");
                            break;
                        }
                    }
                }
                // Rows are appended, not replaced. loadingMore is then cleared so the scroll
                // controller may ask for the next page.
                productos.productAdapter.addProducts(list);
                productos.loadingMore = false;
            }
        }
    };

    // ===== CREACIÓN =====
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Reads the intent and the company settings, then shows and wires each button according to
        // mode and permissions. No products are loaded here; the first load starts from
        // onCreateOptionsMenu.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro);
        // Phones are locked to portrait; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        // The client and user extras are required, because their fields are read straight away.
        client = (ClienteModel) intent.getParcelableExtra("cliente");
        user = (UsuarioModel) intent.getParcelableExtra("usuario");
        showGridTablet = AppDatabase.getInstance(this).isGridEnabled(client.getCategoria());
        intent.getIntExtra("from", 0);
        setupToolbar();
        String empty = "";
        headerText = "";
        // Only the price list (mode 1) adds the client's identifier, name and price list to the
        // status line.
        if (mode == 1) {
            StringBuilder builder = new StringBuilder(" ");
            headerText = StringViewUtils.appendFormattedArgs(
                getString(R.string.str_lista_de_precios),
                new Object[] { client.getIdentificador(), client.getName(), client.getListapre() },
                builder
            );
        }
        companyCode = user.getPermisos().codigoempresa;
        clientCode = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        screenName = getComponentName().getShortClassName().toLowerCase();
        helperApp = new HelperApp<>(this);
        importeTotal = 0.0;
        try {
            importeTotal = Double.parseDouble(client.getBonifica());
        } catch (Exception e) {
            // sin bonificación numérica queda en 0
        }
        cartProducts = new ArrayList<>();
        selectedRubros = new ArrayList<>();
        selectedSubrubros = new ArrayList<>();
        selectedEspecies = new ArrayList<>();
        selectedSubespecies = new ArrayList<>();
        selectedProveedores = new ArrayList<>();
        rubroSource = new ArrayList<>();
        subrubroSource = new ArrayList<>();
        especieSource = new ArrayList<>();
        subespecieSource = new ArrayList<>();
        proveedorSource = new ArrayList<>();
        highlightedProducts = SqlAppender.newList();
        rubroSnapshot = new ArrayList<>();
        subrubroSnapshot = new ArrayList<>();
        especieSnapshot = new ArrayList<>();
        subespecieSnapshot = new ArrayList<>();
        proveedorSnapshot = new ArrayList<>();
        queryResults = new ArrayList<>();
        uiHandler = new Handler();
        activeFilters = new ArrayList<>();
        exportOptions = new ArrayList<>();
        clientsForFilter = new ArrayList<>();
        clientList = new ArrayList<>();
        clientSourceList = new ArrayList<>();
        conEstrella = false;
        conMasPedidos = false;
        selectAllClients = false;
        masPedidosCodes = "";
        filterTarget = 0;
        useListLayout = true;
        selectedCodes = new ArrayList<>();
        checkedProducts = new ArrayList<>();
        selectedOrderList = new ArrayList<>();
        documentType = 0;
        searchInputMode = 3;
        proveedorMap = new HashMap<>();
        especieItems = new ArrayList<>();
        subespecieItems = new ArrayList<>();
        especieAll = new ArrayList<>();
        subespecieAll = new ArrayList<>();
        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";
        showProductCode = false;
        csProdText = "";
        auxWa = "";
        imagenPdf = "";
        topBoughtKey = "";
        topPurchases = new HashMap<>();

        AppDatabase db = AppDatabase.getInstance(this);
        // With shared config, every appconfig row applies whatever its company. Otherwise only
        // rows whose empresa equals this company count.
        boolean sharedConfig = db.isConfigShared(companyCode);
        // Each row's second column holds a JSON object with campo, valor and empresa. A row that
        // is not valid JSON is logged and skipped; the following rows still apply.
        Cursor appConfigCursor = db.getTableRows("appconfig");
        if (appConfigCursor != null && appConfigCursor.moveToFirst()) {
            do {
                try {
                    JSONObject appConfig = new JSONObject(appConfigCursor.getString(1));
                    if (appConfig.getString("campo").equals("MOSTRARSTOCK")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        mostrarStock = Integer.parseInt(appConfig.getString("valor"));
                    }
                    if (appConfig.getString("campo").equals("CAJAPRODUCTO")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        cajaProducto = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("MODIMGPROD")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("FILTRARESTERLLA")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        filtrarEstrella = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("FILTRARMASPED")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        filtrarMasPedidos = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("FILTRARSTOCK")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        filtrarStock = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("CSPROD")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        showProductCode = appConfig.getString("valor").equals("1");
                    }
                    if (appConfig.getString("campo").equals("CSPRODTXT")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        csProdText = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("IMGPDF")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        imagenPdf = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("AUXWA")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        auxWa = appConfig.getString("valor");
                    }
                    if (appConfig.getString("campo").equals("CODPRODALFA")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        codigoAlfa = appConfig.getString("valor");
                    }
                    // ORDPRODDEF maps to sort codes: 1 gives 6, 2 gives 1 (code ascending), 3
                    // gives 3 (name ascending). Any other value keeps the current orderMode, and
                    // the default follows it.
                    if (appConfig.getString("campo").equals("ORDPRODDEF")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        String valor = appConfig.getString("valor");
                        switch (valor) {
                            case "1":
                                orderMode = "6";
                                break;
                            case "2":
                                orderMode = "1";
                                break;
                            case "3":
                                orderMode = "3";
                                break;
                            default:
                                break;
                        }
                        defaultOrderMode = orderMode;
                    }
                    if (appConfig.getString("campo").equals("CAJAPETIQUETA")
                        && (sharedConfig || appConfig.getString("empresa").equals(companyCode))) {
                        // The split keeps trailing empty parts. Parts 7 and 8 are copied even when
                        // empty, and an empty label hides that level's button. With fewer than
                        // nine parts the indexing throws and the labels already assigned stay:
                        // a-b-c-d-e sets rubro to d and subrubro to e, while especie and
                        // subespecie keep their defaults.
                        etiquetas = appConfig.getString("valor").split("-", -1);
                        try {
                            if (!etiquetas[3].equals("")) {
                                rubroLabel = etiquetas[3];
                            }
                            if (!etiquetas[4].equals("")) {
                                subrubroLabel = etiquetas[4];
                            }
                            especieLabel = etiquetas[7];
                            subespecieLabel = etiquetas[8];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (appConfigCursor.moveToNext());
        }
        if (appConfigCursor != null) {
            appConfigCursor.close();
        }
        // Enabled DESPREAUTCOMPARTIR leaves the clause empty, so pre-authorized discounts are not
        // limited to this company.
        despreautClause = db.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode)
            ? ""
            : " AND empresa=" + companyCode;
        com.google.android.material.floatingactionbutton.FloatingActionButton fab =
            (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        fabTop = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        statusText = (TextView) findViewById(R.id.estado);
        sortAlphaFab = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortNumericFab = (FloatingActionButton) findViewById(R.id.sort_numeric);
        rubroFilterFab = (FloatingActionButton) findViewById(R.id.filter);
        subrubroFilterFab = (FloatingActionButton) findViewById(R.id.filter2);
        stockFilterFab = (FloatingActionButton) findViewById(R.id.filter_stock);
        clearFiltersFab = (FloatingActionButton) findViewById(R.id.filter4);
        especieFilterFab = (FloatingActionButton) findViewById(R.id.filter3);
        discountFilterFab = (FloatingActionButton) findViewById(R.id.filter_disccount);
        preAuthFilterFab = (FloatingActionButton) findViewById(R.id.filter_disccountpre);
        subespecieFilterFab = (FloatingActionButton) findViewById(R.id.filter5);
        proveedorFilterFab = (FloatingActionButton) findViewById(R.id.filter8);
        removeLastFab = (FloatingActionButton) findViewById(R.id.filter6);
        removeLastFab.setVisibility(View.GONE);
        topBoughtFab = (FloatingActionButton) findViewById(R.id.filter9);
        // The sort menu exists only in modes 0 and 1. Other modes leave orderMenu and its buttons
        // null, so other code checks the mode or null before using them.
        if (mode == 0 || mode == 1) {
            orderMenu = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
            selectOrderFab = (FloatingActionButton) findViewById(R.id.select_order);
            selectOrderFab.setVisibility(View.VISIBLE);
            selectOrderFab.setOnClickListener(this);
            sortNameDescFab = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
            sortNameAscFab = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
            sortAmountFab = (FloatingActionButton) findViewById(R.id.ordenar_importe);
            sortCodeDescFab = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
            sortCodeAscFab = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
            sortDefaultFab = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
            sortDefaultFab.setColorNormalResId(R.color.colorPrimary);
            sortNameDescFab.setOnClickListener(this);
            sortNameAscFab.setOnClickListener(this);
            sortAmountFab.setOnClickListener(this);
            sortCodeDescFab.setOnClickListener(this);
            sortCodeAscFab.setOnClickListener(this);
            sortDefaultFab.setOnClickListener(this);
            // Mode 0 has no amount sort.
            if (mode == 0) {
                sortAmountFab.setVisibility(View.GONE);
            }
            // Opening the sort menu keeps it visible. Closing it brings the toolbar items back and
            // hides the menu.
            orderMenu.setOnMenuToggleListener(
                new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public final void onMenuToggle(boolean opened) {
                        if (opened) {
                            orderMenu.setVisibility(View.VISIBLE);
                        } else {
                            setMenuVisible(true);
                            orderMenu.setVisibility(View.GONE);
                        }
                        orderMenuOpen = false;
                    }
                }
            );
        }
        // Only mode 3 filters by client.
        if (mode == 3) {
            clientFilterFab = (FloatingActionButton) findViewById(R.id.filter7);
            clientFilterFab.setVisibility(View.VISIBLE);
            clientFilterFab.setOnClickListener(this);
        }
        // Each category button appears only when its label is non-empty; tag 0 marks it as not
        // filtering.
        if (!rubroLabel.equals("")) {
            rubroFilterFab.setVisibility(View.VISIBLE);
            rubroFilterFab.setOnClickListener(this);
            rubroFilterFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), rubroLabel, rubroFilterFab);
        }
        if (!subrubroLabel.equals("")) {
            subrubroFilterFab.setVisibility(View.VISIBLE);
            subrubroFilterFab.setOnClickListener(this);
            subrubroFilterFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subrubroLabel, subrubroFilterFab);
        }
        if (!especieLabel.equals("")) {
            especieFilterFab.setVisibility(View.VISIBLE);
            especieFilterFab.setOnClickListener(this);
            especieFilterFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), especieLabel, especieFilterFab);
        }
        if (!subespecieLabel.equals("")) {
            subespecieFilterFab.setVisibility(View.VISIBLE);
            subespecieFilterFab.setOnClickListener(this);
            subespecieFilterFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subespecieLabel, subespecieFilterFab);
        }
        // The discount filter needs a p_pedidos_descuento permission other than 0.
        if (!user.getPermisos().p_pedidos_descuento.equals("0")) {
            discountFilterFab.setVisibility(View.VISIBLE);
            discountFilterFab.setOnClickListener(this);
        }
        if (user.getPermisos().isFiltroDescuentoPre()) {
            preAuthFilterFab.setVisibility(View.VISIBLE);
            preAuthFilterFab.setOnClickListener(this);
        }
        // Tapping the status line summarizes the active filters in a popup, one group per code, in
        // the order the filters were added. Codes 6 and 10 add no group, and with no active filter
        // nothing opens.
        statusText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Productos productos = Productos.this;
                    if (productos.activeFilters.size() > 0) {
                        ArrayList groups = new ArrayList<>();
                        for (String filter : productos.activeFilters) {
                            switch (filter) {
                                case "1": {
                                    ArrayList values = new ArrayList<>();
                                    UiHelpers.addGroup(values, productos.lastSearchQuery, "B\u00fasqueda", values, groups);
                                    break;
                                }
                                case "2":
                                    AppUtils.addPairToList("Stock",
                                        StringViewUtils.singletonList(productos.conStock ? "Con Stock" : "Sin Stock"), groups);
                                    break;
                                // Code 3 stands for every category level and suppliers together;
                                // only levels with a selection get a group.
                                case "3":
                                    if (productos.selectedRubros.size() > 0) {
                                        groups.add(new FilterGroup(productos.rubroLabel, productos.selectedRubros));
                                    }
                                    if (productos.selectedSubrubros.size() > 0) {
                                        groups.add(new FilterGroup(productos.subrubroLabel, productos.selectedSubrubros));
                                    }
                                    if (productos.selectedEspecies.size() > 0) {
                                        groups.add(new FilterGroup(productos.especieLabel, productos.selectedEspecies));
                                    }
                                    if (productos.selectedSubespecies.size() > 0) {
                                        groups.add(new FilterGroup(productos.subespecieLabel, productos.selectedSubespecies));
                                    }
                                    if (productos.selectedProveedores.size() > 0) {
                                        groups.add(new FilterGroup("Proveedores", productos.selectedProveedores));
                                    }
                                    break;
                                case "4":
                                    AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), groups);
                                    break;
                                case "5":
                                    AppUtils.addPairToList("Productos M\u00e1s Pedidos",
                                        StringViewUtils.singletonList("M\u00e1s pedidos"), groups);
                                    break;
                                case "7": {
                                    ArrayList names = new ArrayList<>();
                                    for (ClienteModel model : productos.clientList) {
                                        names.add(model.getName());
                                    }
                                    AppUtils.addPairToList("Clientes", names, groups);
                                    break;
                                }
                                case "8":
                                    AppUtils.addPairToList("Descuentos",
                                        StringViewUtils.singletonList(productos.conDescuento ? "Con Descuento" : "Sin Descuento"), groups);
                                    break;
                                case "9":
                                    AppUtils.addPairToList("Dtos. Pre Autorizados",
                                        StringViewUtils.singletonList(productos.conDescuentoPre ? "Con Dto. Pre Autorizado"
                                            : "Sin Dto. Pre Autorizado"), groups);
                                    break;
                                default:
                                    break;
                            }
                        }
                        HelperApp.buildFilterPopup(productos, productos.statusText, groups).show();
                    }
                }
            }
        );
        if (user.getPermisos().isFiltroProveedores()) {
            proveedorFilterFab.setVisibility(View.VISIBLE);
            proveedorFilterFab.setOnClickListener(this);
            proveedorFilterFab.setTag(Integer.valueOf(0));
            proveedorFilterFab.setLabelText("Filtrar por proveedor");
        }
        if (user.getPermisos().isFiltroMasComprados()) {
            topBoughtFab.setVisibility(View.VISIBLE);
            topBoughtFab.setOnClickListener(this);
            topBoughtFab.setLabelText("Productos m\u00e1s comprados");
        }
        clearFiltersFab.setOnClickListener(this);
        removeLastFab.setOnClickListener(this);
        // The stock filter is shown only when FILTRARSTOCK is 1.
        if (!filtrarStock.equals("1")) {
            stockFilterFab.setVisibility(View.GONE);
        } else {
            stockFilterFab.setOnClickListener(this);
        }
        // Modes 2 and 3 seed a fixed filter code that DataLoadTask puts back whenever it is
        // missing, and they hide the star and most-ordered buttons.
        if (mode == 2) {
            activeFilters.add("4");
            sortAlphaFab.setVisibility(View.GONE);
            sortNumericFab.setVisibility(View.GONE);
        } else if (mode == 3) {
            // Mode 3 sets up the bar and pie charts and the list, bar and pie switcher.
            barChart = (HorizontalBarChart) findViewById(R.id.chart);
            barChart.clear();
            barChart.setDescription(new Description());
            barChart.setExtraRightOffset(-50.0F);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setXOffset(30.0F);
            barChart.getLegend().setEnabled(false);

            pieChart = (PieChart) findViewById(R.id.piechart);
            pieChart.clear();
            pieChart.setDescription(new Description());
            pieChart.setCenterText("Rubros Mas Pedidos");
            pieChart.setCenterTextSize(12.0F);

            activeFilters.add("6");
            sortAlphaFab.setVisibility(View.GONE);
            sortNumericFab.setVisibility(View.GONE);
            findViewById(R.id.li_botonera).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_lista).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showViewMode(R.id.icon_lista);
                    }
                }
            );
            findViewById(R.id.icon_grafico).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showViewMode(R.id.icon_grafico);
                    }
                }
            );
            findViewById(R.id.icon_grafico2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showViewMode(R.id.icon_grafico2);
                    }
                }
            );
        } else {
            // In modes 0 and 1 the alphabetic and numeric buttons become the star and most-ordered
            // toggles, each shown only when its setting is 1. Mode 0 never shows most-ordered.
            if (!filtrarEstrella.equals("1")) {
                sortAlphaFab.setVisibility(View.GONE);
            } else {
                sortAlphaFab.setLabelText("Productos Estrella");
                sortAlphaFab.setImageResource(R.mipmap.star_off);
                sortAlphaFab.setOnClickListener(this);
            }
            if (!filtrarMasPedidos.equals("1")) {
                sortNumericFab.setVisibility(View.GONE);
            } else {
                sortNumericFab.setLabelText("Productos Mas Pedidos");
                sortNumericFab.setImageResource(R.mipmap.ic_action_filter);
                sortNumericFab.setOnClickListener(this);
            }
            if (mode == 0) {
                sortNumericFab.setVisibility(View.GONE);
            }
        }
        clearFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // clearAll must be true during the call for a full reset, and false afterwards
                    // so later single-level clears stay partial.
                    clearAll = true;
                    clearFilters(false);
                    clearAll = false;
                }
            }
        );
        removeLastText = (TextView) findViewById(R.id.quitaultimo);
        removeLastText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeLastFilter();
                }
            }
        );
        // Opening the filter menu shows remove-last only when its text link is visible, and
        // clear-all only while filters are active. Closing restores the toolbar items unless the
        // sort menu took over.
        actionMenu.setOnMenuToggleListener(
            new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public final void onMenuToggle(boolean opened) {
                    if (opened) {
                        actionMenu.setVisibility(View.VISIBLE);
                        if (removeLastText.getVisibility() == View.GONE) {
                            removeLastFab.setVisibility(View.GONE);
                        } else {
                            removeLastFab.setVisibility(View.VISIBLE);
                        }
                        if (activeFilters.size() > 0) {
                            clearFiltersFab.setVisibility(View.VISIBLE);
                        } else {
                            clearFiltersFab.setVisibility(View.GONE);
                        }
                    } else {
                        if (!orderMenuOpen) {
                            setMenuVisible(true);
                        }
                        actionMenu.setVisibility(View.GONE);
                    }
                }
            }
        );
        // The especie button also appears when only the subespecie label is set.
        if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
            especieFilterFab.setVisibility(View.VISIBLE);
        }
        fetchedProducts = new ArrayList<>();
        products = SqlAppender.newList();
        new ArrayList<>();
        new ArrayList<>();
        proveedorNames = new ArrayList<>();
        rubroFilterActive = false;
        especieFilterActive = false;
        subespecieFilterActive = false;
        proveedorFilterActive = false;
        // Reversed test compared with despreautClause, with the same outcome: when the setting is
        // enabled the clause is empty.
        dtoAutoCompartirClause = !db.isConfigEnabled("DTOAUTOCOMPARTIR", companyCode)
            ? " AND empresa=" + companyCode
            : empty;
        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);
        fabTop.setOnClickListener(new MultiClickListener(9, this));
        // Any vertical scroll hides the filter and top buttons and closes the menu; they come back
        // when scrolling stops.
        recyclerView.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView view, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        actionMenu.showMenuButton(true);
                        fabTop.show();
                    }
                    super.onScrollStateChanged(view, newState);
                }

                @Override
                public final void onScrolled(RecyclerView view, int dx, int dy) {
                    if (dy > 0 || dy < 0 && actionMenu.isShown()) {
                        actionMenu.hideMenuButton(true);
                        fabTop.hide();
                    }
                    actionMenu.close(true);
                }
            }
        );
        // The loading dialog is built here but shown by each DataLoadTask's onPreExecute.
        loadingActive = true;
        loadingDialog = new ProgressWaitDialog(
            this,
            getString(R.string.cargando_informacion),
            false
        );
        loadingDialog.setCancelable(true);
        // Cancelling stops the current load and, during the first load, also leaves the screen.
        loadingDialog.cancelCallback = new DialogCancelListener() {
            @Override
            public final void onCancel() {
                loadingDialog.dismiss();
                dataTask.cancel(true);
                if (loadingActive) {
                    finish();
                }
            }
        };
        // Placeholder page size until startReport computes the real one.
        itemsPerColumn = 10;
    }

    /**
     * The list a menu action opens (ClienteLista passes its "accion" on): "lista de stock" 0 (no
     * prices), "producto estrella" 2 (the star products), "producto mas vendido" 3 (the most
     * ordered); any other, the client's price list (1).
     */
    public static int modeFor(String accion) {
        // String.valueOf turns null into "null", so a missing action falls through to the price
        // list.
        switch (String.valueOf(accion)) {
            case "lista de stock":
                return 0;
            case "producto estrella":
                return 2;
            case "producto mas vendido":
                return 3;
            default:
                return 1;
        }
    }

    // ===== CONTAINS PRODUCT =====
    public static boolean containsProduct(String productCode, ArrayList list) {
        // Returns true on the first product whose code equals productCode; an empty list gives
        // false. Every element is cast to ProductModel.
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (((ProductModel) list.get(i)).getCode().equals(productCode)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Searches at once and sets the submit flag, so the debounced runnable from the last keystroke
     * does not repeat the search.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        queryFromSearchView = true;
        runSearch();
        return true;
    }

    /**
     * Empty title and a back arrow. The arrow goes through exitScreen so the draft notice is
     * shown.
     */
    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    exitScreen();
                }
            }
        );
    }

    /**
     * Debounces typing: each change cancels the pending run and schedules a new one 4 seconds
     * later. Typing tor and submitting within that time searches once, because the runnable sees
     * the submit flag, skips, and resets it. Clearing the text schedules a run that runSearch
     * ignores, so it alone does not reload.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        searchQuery = query;
        Handler handler = searchHandler;
        // Passing null removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
            new Runnable() {
                @Override
                public final void run() {
                    if (!queryFromSearchView) {
                        runSearch();
                    }
                    queryFromSearchView = false;
                }
            },
            4000L
        );
        return true;
    }

    /**
     * True only when the cart holds a product with this code; checked products not yet added do
     * not count.
     */
    public final boolean isSelected(String productCode) {
        for (int index = 0; index < cartProducts.size(); index++) {
            if (((ProductModel) cartProducts.get(index)).getCode().equals(productCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With clearAll set, resets every filter, toggle and most-bought state. Otherwise it clears
     * only the level in filterTarget and the levels under it. keepResults true skips the reload;
     * refreshHighlighted uses it because it replaces the list itself.
     */
    public final void clearFilters(boolean keepResults) {
        actionMenu.close(true);
        // Two calls are needed: SearchView's close first clears a non-empty query and only
        // collapses the view on the next call. The close listener then drops code 1 and starts its
        // own reload.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }
        new ArrayList<>();
        if (clearAll) {
            rubroFilterActive = false;
            rubroFilterFab.setColorNormalResId(R.color.colorAccent);
            selectedRubros = StringViewUtils.setButtonTag(0, rubroFilterFab);
            rubroSelectAll = false;

            subrubroFilterActive = false;
            subrubroFilterFab.setColorNormalResId(R.color.colorAccent);
            selectedSubrubros = StringViewUtils.setButtonTag(0, subrubroFilterFab);
            subrubroSelectAll = false;

            especieFilterActive = false;
            especieFilterFab.setColorNormalResId(R.color.colorAccent);
            selectedEspecies = StringViewUtils.setButtonTag(0, especieFilterFab);
            especieSelectAll = false;

            subespecieFilterActive = false;
            subespecieFilterFab.setColorNormalResId(R.color.colorAccent);
            selectedSubespecies = StringViewUtils.setButtonTag(0, subespecieFilterFab);
            subespecieSelectAll = false;

            proveedorFilterActive = false;
            proveedorFilterFab.setColorNormalResId(R.color.colorAccent);
            selectedProveedores = StringViewUtils.setButtonTag(0, proveedorFilterFab);
            proveedorSelectAll = false;

            activeFilters.clear();

            discountFilterFab.setColorNormalResId(R.color.colorAccent);
            discountFilterFab.setImageResource(R.mipmap.con_descuento);
            discountFilterFab.setLabelText("Filtrar por descuento");
            discountFilterState = 0;
            conDescuento = false;

            preAuthFilterFab.setColorNormalResId(R.color.colorAccent);
            preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
            preAuthFilterFab.setLabelText("Dtos. pre autorizados");
            preAuthFilterState = 0;
            conDescuentoPre = false;

            stockFilterFab.setColorNormalResId(R.color.colorAccent);
            stockFilterFab.setImageResource(R.mipmap.con_stock);
            stockFilterFab.setLabelText("Filtrar por stock");
            stockFilterState = 0;

            sortAlphaFab.setColorNormalResId(R.color.colorAccent);
            sortNumericFab.setColorNormalResId(R.color.colorAccent);
            conEstrella = false;
            conMasPedidos = false;
            removeLastFab.setVisibility(View.GONE);
            // Every level's options go back to the full lists, since no parent selection restricts
            // them any more.
            subrubroItems = new ArrayList<>(subrubroAll);
            especieItems = new ArrayList<>(especieAll);
            subespecieItems = new ArrayList<>(subespecieAll);
            topBoughtFab.setColorNormalResId(R.color.colorAccent);
            topBoughtFab.setLabelText("Productos m\u00e1s comprados");
            topBoughtKey = "";
            topPurchases.clear();
        } else {
            // Partial clear: a level is reset together with everything below it. Code 3 leaves
            // activeFilters only when no other level, suppliers included, is still active.
            // Suppliers stand outside the rubro chain.
            switch (filterTarget) {
                case 0:
                    rubroFilterActive = false;
                    rubroFilterFab.setColorNormalResId(R.color.colorAccent);
                    selectedRubros = StringViewUtils.setButtonTag(0, rubroFilterFab);
                    rubroSelectAll = false;
                    resetSubrubroFilter();
                    resetEspecieFilter();
                    resetSubespecieFilter();
                    subrubroItems = new ArrayList<>(subrubroAll);
                    especieItems = new ArrayList<>(especieAll);
                    subespecieItems = new ArrayList<>(subespecieAll);
                    if (!subrubroFilterActive && !especieFilterActive && !subespecieFilterActive && !proveedorFilterActive) {
                        activeFilters.remove("3");
                    }
                    break;
                // Clearing at subrubro keeps the rubro filter and the subrubro options it allows.
                case 1:
                    resetSubrubroFilter();
                    resetEspecieFilter();
                    resetSubespecieFilter();
                    especieItems = new ArrayList<>(especieAll);
                    subespecieItems = new ArrayList<>(subespecieAll);
                    if (!rubroFilterActive && !especieFilterActive && !subespecieFilterActive && !proveedorFilterActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 2:
                    resetEspecieFilter();
                    resetSubespecieFilter();
                    subespecieItems = new ArrayList<>(subespecieAll);
                    if (!rubroFilterActive && !subrubroFilterActive && !subespecieFilterActive && !proveedorFilterActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 3:
                    resetSubespecieFilter();
                    if (!rubroFilterActive && !subrubroFilterActive && !especieFilterActive && !proveedorFilterActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 4:
                    proveedorFilterActive = false;
                    proveedorFilterFab.setColorNormalResId(R.color.colorAccent);
                    selectedProveedores = StringViewUtils.setButtonTag(0, proveedorFilterFab);
                    proveedorSelectAll = false;
                    if (!rubroFilterActive && !subrubroFilterActive && !especieFilterActive && !subespecieFilterActive) {
                        activeFilters.remove("3");
                    }
                    break;
                default:
                    break;
            }
        }
        // Highlights are dropped before the reload, which runs as action 4 and only refreshes the
        // list.
        if (!keepResults) {
            highlightedProducts.clear();
            (dataTask = new DataLoadTask(this)).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[] { 4 }
            );
        }
    }

    /**
     * Any touch down closes the floating menus before the event is delivered, so tapping outside
     * them dismisses them. The sort menu is closed only in the modes where it exists.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
            if (mode == 1 || mode == 0) {
                orderMenu.close(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops autosave for the price list; the other modes never start it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (mode == 1) {
            autosaveHandler.removeCallbacks(autosaveRunnable);
        }
    }

    /**
     * Restarts autosave after REFRESH_INTERVAL, paired with the removal in onPause so the chain
     * does not run while paused.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (mode == 1) {
            autosaveHandler.postDelayed(autosaveRunnable, REFRESH_INTERVAL);
        }
    }

    /**
     * Back (key code 4) goes through exitScreen, which finishes the activity; the event still
     * reaches the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            exitScreen();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the level inactive, restores its button color and takes the button-tag helper's result
     * as the new selection. The options list is left to the caller.
     */
    public final void resetEspecieFilter() {
        especieFilterActive = false;
        especieFilterFab.setColorNormalResId(R.color.colorAccent);
        selectedEspecies = StringViewUtils.setButtonTag(0, especieFilterFab);
        especieSelectAll = false;
    }

    /**
     * Same reset for the subespecie level.
     */
    public final void resetSubespecieFilter() {
        subespecieFilterActive = false;
        subespecieFilterFab.setColorNormalResId(R.color.colorAccent);
        selectedSubespecies = StringViewUtils.setButtonTag(0, subespecieFilterFab);
        subespecieSelectAll = false;
    }

    /**
     * Same reset for the subrubro level.
     */
    public final void resetSubrubroFilter() {
        subrubroFilterActive = false;
        subrubroFilterFab.setColorNormalResId(R.color.colorAccent);
        selectedSubrubros = StringViewUtils.setButtonTag(0, subrubroFilterFab);
        subrubroSelectAll = false;
    }

    /**
     * Empty queries are ignored. The query is recorded for the filter summary, code 1 is added
     * once, and the list reloads with action 1.
     */
    public final void runSearch() {
        if (!searchQuery.equals("")) {
            lastSearchQuery = searchQuery;
            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }
            (dataTask = new DataLoadTask(this)).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[] { 1 }
            );
        }
    }

    /**
     * Polled by the scroll controller: shows the footer spinner while a page is being fetched,
     * hides it otherwise, and returns loadingMore.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        if (loadingMore && loadMoreLayout != null) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else if (loadMoreLayout != null) {
            loadMoreLayout.setVisibility(View.GONE);
        }
        return loadingMore;
    }

    /**
     * Load-more request: sets loadingMore and runs loadMoreRunnable on the UI handler after 2
     * seconds. Nothing happens when the adapter holds one item or fewer.
     */
    @Override
    public final void onSelectionChanged() {
        if (productAdapter.getItemCount() > 1) {
            loadingMore = true;
            uiHandler.postDelayed(loadMoreRunnable, 2000L);
        }
    }

    /**
     * Turns the active filters into URL parameters for the preview, in activeFilters order.
     * Returns an empty string unless mostrarGrilla is set. Codes 5, 6 and 10 add nothing. A search
     * for tor plus stock on gives &buscar=tor&constock=1.
     */
    public final String buildFilterParams() {
        String params = "";
        if (mostrarGrilla) {
            for (String filter : activeFilters) {
                // Reset for each filter, so an off switch in one code cannot leak into the next.
                String enabled = "1";
                switch (filter) {
                    case "1":
                        params = StringViewUtils.newBuilderPair(params, "&buscar=").append(searchQuery).toString();
                        break;
                    case "2":
                        if (!conStock) {
                            enabled = "0";
                        }
                        params = StringViewUtils.newBuilderPair(params, "&constock=").append(enabled).toString();
                        break;
                    case "3":
                        // Each active level adds its own parameter, listing its selected values
                        // quoted and joined by commas. Suppliers send names, because
                        // selectedProveedores holds names.
                        if (rubroFilterActive) {
                            String values = "";
                            for (String value : selectedRubros) {
                                values = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(values, "'"), value, "',");
                            }
                            params = UiHelpers.concatThree(params, "&rubros=", UiHelpers.trimEnd(values, 1, 0));
                        }
                        if (subrubroFilterActive) {
                            String values = "";
                            for (String value : selectedSubrubros) {
                                values = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(values, "'"), value, "',");
                            }
                            params = UiHelpers.concatThree(params, "&subrubros=", UiHelpers.trimEnd(values, 1, 0));
                        }
                        if (especieFilterActive) {
                            String values = "";
                            for (String value : selectedEspecies) {
                                values = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(values, "'"), value, "',");
                            }
                            params = UiHelpers.concatThree(params, "&filtroa=", UiHelpers.trimEnd(values, 1, 0));
                        }
                        if (subespecieFilterActive) {
                            String values = "";
                            for (String value : selectedSubespecies) {
                                values = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(values, "'"), value, "',");
                            }
                            params = UiHelpers.concatThree(params, "&filtrob=", UiHelpers.trimEnd(values, 1, 0));
                        }
                        if (proveedorFilterActive) {
                            String values = "";
                            for (String value : selectedProveedores) {
                                values = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(values, "'"), value, "',");
                            }
                            params = UiHelpers.concatThree(params, "&proveedor=", UiHelpers.trimEnd(values, 1, 0));
                        }
                        break;
                    case "4":
                        if (!conEstrella) {
                            enabled = "0";
                        }
                        params = StringViewUtils.newBuilderPair(params, "&estrella=").append(enabled).toString();
                        break;
                    case "7":
                        // Code 7 sends the client list as applyClientFilter already quoted it.
                        params = StringViewUtils.newBuilderPair(params, "&maspedidos=").append(masPedidosCodes).toString();
                        break;
                    case "8":
                        if (!conDescuento) {
                            enabled = "0";
                        }
                        params = StringViewUtils.newBuilderPair(params, "&condescuento=").append(enabled).toString();
                        break;
                    case "9":
                        if (!conDescuentoPre) {
                            enabled = "0";
                        }
                        params = StringViewUtils.newBuilderPair(params, "&condescuentopre=").append(enabled).toString();
                        break;
                    default:
                        break;
                }
            }
        }
        return params;
    }

    /**
     * Shows the discount breakdown for one product, using the screen's box flags, labels and
     * company. The view is the first element of what buildDiscountView returns.
     */
    public final void showDiscountDialog(
        View view,
        String producto,
        String lista,
        String descuentos,
        String dtoActual,
        double costo,
        String parentproductos,
        String parentlistas,
        String parentdescuentos,
        ArrayList<String> listaDescuentos
    ) {
        View content = (View) new HelperApp<>(this).buildDiscountView(
            client,
            producto,
            lista,
            descuentos,
            dtoActual,
            costo,
            cajaProducto,
            etiquetas,
            companyCode,
            false,
            parentlistas,
            parentdescuentos,
            listaDescuentos
        )[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content).setTitle(getString(R.string.dialog_descuentos_titulo));
        builder.setPositiveButton("OK", new EmptyDialogClickListener());
        builder.create().show();
    }

    /**
     * Drops the client filter and reloads with action 5.
     */
    public final void removeClientFilter() {
        masPedidosCodes = "";
        activeFilters.remove("7");
        clientFilterFab.setColorNormalResId(R.color.colorAccent);
        (dataTask = new DataLoadTask(this)).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            new Integer[] { 5 }
        );
    }

    /**
     * Turns the chosen clients into a quoted list for the query, with a comma only between
     * entries: clients C1 and C2 give 'C1','C2'. The chosen list and the select-all flag are kept
     * so the dialog reopens with them.
     */
    public final void applyClientFilter(List<ClienteModel> clients, boolean selectAll) {
        clientFilterFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
        if (!activeFilters.contains("7")) {
            activeFilters.add("7");
        }
        masPedidosCodes = "";
        for (int i = 0; i < clients.size(); i++) {
            masPedidosCodes = masPedidosCodes + "'" + clients.get(i).getIdentificador() + "'";
            if (i != clients.size() - 1) {
                masPedidosCodes = StringViewUtils.appendBoth(new StringBuilder(), masPedidosCodes, ",");
            }
        }
        (dataTask = new DataLoadTask(this)).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            new Integer[] { 5 }
        );
        clientList = clients;
        selectAllClients = selectAll;
    }

    /**
     * The filter dialog's OK: the checked values of the level named by filterTarget. The level's
     * previous selection goes into its *Source list, which removeLastFilter restores; the lower
     * levels offer only the children of what is chosen.
     */
    @Override
    public final void applyFilter(List<String> selectedItems, boolean checkAll) {
        if (!activeFilters.contains("3")) {
            activeFilters.add("3");
        }
        switch (filterTarget) {
            case 0:
                // The old selection is copied before it is replaced; this gives removeLastFilter
                // one step of undo per level.
                rubroSource = new ArrayList<>(selectedRubros);
                rubroFilterActive = true;
                rubroFilterFab.setColorNormalResId(R.color.colorPrimary);
                rubroFilterFab.setTag(Integer.valueOf(1));
                selectedRubros = selectedItems;
                rubroSelectAll = checkAll;
                rubroSnapshot = selectedItems;
                // Lower levels are reset because their old picks may not belong to the new
                // parents, and their options narrow to the children of the chosen rubros.
                subrubroItems = HelperApp.collectChildren(rysrMap, selectedItems);
                resetSubrubroFilter();
                resetEspecieFilter();
                resetSubespecieFilter();
                break;
            case 1:
                subrubroSource = new ArrayList<>(selectedSubrubros);
                subrubroFilterActive = true;
                subrubroFilterFab.setColorNormalResId(R.color.colorPrimary);
                subrubroFilterFab.setTag(Integer.valueOf(1));
                selectedSubrubros = selectedItems;
                subrubroSelectAll = checkAll;
                subrubroSnapshot = selectedItems;
                especieItems = HelperApp.collectChildren(subGroupMap, selectedItems);
                resetEspecieFilter();
                resetSubespecieFilter();
                break;
            case 2:
                especieSource = new ArrayList<>(selectedEspecies);
                especieFilterActive = true;
                especieFilterFab.setColorNormalResId(R.color.colorPrimary);
                especieFilterFab.setTag(Integer.valueOf(1));
                selectedEspecies = selectedItems;
                especieSelectAll = checkAll;
                especieSnapshot = selectedItems;
                subespecieItems = HelperApp.collectChildren(especieGroupMap, selectedItems);
                resetSubespecieFilter();
                break;
            case 3:
                subespecieSource = new ArrayList<>(selectedSubespecies);
                subespecieFilterActive = true;
                subespecieFilterFab.setColorNormalResId(R.color.colorPrimary);
                subespecieFilterFab.setTag(Integer.valueOf(1));
                selectedSubespecies = selectedItems;
                subespecieSelectAll = checkAll;
                subespecieSnapshot = selectedItems;
                break;
            case 4:
                proveedorSource = new ArrayList<>(selectedProveedores);
                proveedorFilterActive = true;
                proveedorFilterFab.setColorNormalResId(R.color.colorPrimary);
                proveedorFilterFab.setTag(Integer.valueOf(1));
                selectedProveedores = selectedItems;
                proveedorSelectAll = checkAll;
                // the dialog lists the suppliers' names, the products hold their codes
                proveedorSnapshot = HelperApp.getKeysForValues(selectedItems, proveedorMap);
                break;
            default:
                break;
        }
        (dataTask = new DataLoadTask(this)).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            new Integer[] { 3 }
        );
    }

    /**
     * Lights the chosen sort button, or only the default button when the choice equals
     * defaultOrderMode. Then it reloads with action 3 and hides the sort menu. With default 3,
     * picking name ascending (3) lights the default button rather than name ascending.
     */
    public final void applyOrder() {
        selectOrderFab.setColorNormalResId(R.color.colorPrimary);
        switch (orderMode) {
            case "1":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorPrimary);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorAccent);
                break;
            case "2":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorPrimary);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorAccent);
                break;
            case "3":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
                sortNameAscFab.setColorNormalResId(R.color.colorPrimary);
                sortAmountFab.setColorNormalResId(R.color.colorAccent);
                break;
            case "4":
                sortNameDescFab.setColorNormalResId(R.color.colorPrimary);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorAccent);
                break;
            case "5":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorPrimary);
                break;
            default:
                break;
        }
        if (orderMode.equals(defaultOrderMode)) {
            sortDefaultFab.setColorNormalResId(R.color.colorPrimary);
            sortNameDescFab.setColorNormalResId(R.color.colorAccent);
            sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
            sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
            sortNameAscFab.setColorNormalResId(R.color.colorAccent);
            sortAmountFab.setColorNormalResId(R.color.colorAccent);
        } else {
            sortDefaultFab.setColorNormalResId(R.color.colorAccent);
        }
        new DataLoadTask(this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            new Integer[] { 3 }
        );
        orderMenu.setVisibility(View.GONE);
    }

    /**
     * Undoes the most recently added filter; with none active it only refreshes the status line.
     * firstLoad is set so the next status update hides the remove-last link once.
     */
    public final void removeLastFilter() {
        if (activeFilters.size() > 0) {
            firstLoad = true;
            String last;
            // Mode 3's marker 6 is taken out and put back around the lookup so the undo never
            // picks it. Adding it back puts it last, where the next undo again skips it.
            if (mode == 3) {
                activeFilters.remove("6");
                last = (String) SqlAppender.fromEnd(activeFilters, 1);
                activeFilters.add("6");
            } else {
                last = (String) SqlAppender.fromEnd(activeFilters, 1);
            }
            switch (last) {
                case "1":
                    activeFilters.remove("1");
                    searchQuery = "";
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 1 }
                    );
                    break;
                case "2":
                    activeFilters.remove("2");
                    stockFilterFab.setImageResource(R.mipmap.con_stock);
                    stockFilterFab.setColorNormalResId(R.color.colorAccent);
                    stockFilterFab.setLabelText("Filtrar por stock");
                    stockFilterState = 0;
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 2 }
                    );
                    break;
                case "3":
                    // For code 3 the level undone is filterTarget, the level whose dialog was
                    // opened last. An empty previous selection means that level had none, so
                    // clearFilters resets it and its lower levels and reloads instead.
                    switch (filterTarget) {
                        case 0:
                            selectedRubros = new ArrayList<>(rubroSource);
                            rubroSnapshot = new ArrayList<>(rubroSource);
                            if (rubroSource.size() == 0) {
                                clearFilters(false);
                                rubroFilterActive = false;
                                break;
                            }
                            new DataLoadTask(this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Integer[] { 3 }
                            );
                            break;
                        case 1:
                            selectedSubrubros = new ArrayList<>(subrubroSource);
                            subrubroSnapshot = new ArrayList<>(subrubroSource);
                            if (subrubroSource.size() == 0) {
                                clearFilters(false);
                                subrubroFilterActive = false;
                                break;
                            }
                            new DataLoadTask(this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Integer[] { 3 }
                            );
                            break;
                        case 2:
                            selectedEspecies = new ArrayList<>(especieSource);
                            especieSnapshot = new ArrayList<>(especieSource);
                            if (especieSource.size() == 0) {
                                clearFilters(false);
                                especieFilterActive = false;
                                break;
                            }
                            new DataLoadTask(this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Integer[] { 3 }
                            );
                            break;
                        case 3:
                            selectedSubespecies = new ArrayList<>(subespecieSource);
                            subespecieSnapshot = new ArrayList<>(subespecieSource);
                            if (subespecieSource.size() == 0) {
                                clearFilters(false);
                                subespecieFilterActive = false;
                                break;
                            }
                            new DataLoadTask(this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Integer[] { 3 }
                            );
                            break;
                        case 4:
                            selectedProveedores = new ArrayList<>(proveedorSource);
                            proveedorSnapshot = HelperApp.getKeysForValues(proveedorSource, proveedorMap);
                            if (proveedorSource.size() == 0) {
                                clearFilters(false);
                                proveedorFilterActive = false;
                                break;
                            }
                            new DataLoadTask(this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Integer[] { 3 }
                            );
                            break;
                        default:
                            break;
                    }
                    break;
                case "4":
                    activeFilters.remove("4");
                    // Code 4 is present only while conEstrella is true, so flipping turns it off;
                    // code 5 and conMasPedidos work the same way.
                    conEstrella ^= true;
                    sortAlphaFab.setColorNormalResId(R.color.colorAccent);
                    sortAlphaFab.setImageResource(R.mipmap.star_off);
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 1 }
                    );
                    break;
                case "5":
                    activeFilters.remove("5");
                    conMasPedidos ^= true;
                    sortNumericFab.setColorNormalResId(R.color.colorAccent);
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 1 }
                    );
                    break;
                case "7":
                    // Code 7 falls back to the client list kept in clientSourceList: an empty list
                    // removes the filter, otherwise that list is applied again.
                    masPedidosCodes = "";
                    activeFilters.remove("7");
                    clientFilterFab.setColorNormalResId(R.color.colorAccent);
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 5 }
                    );
                    clientList = new ArrayList<>(clientSourceList);
                    if (clientSourceList.size() == 0) {
                        removeClientFilter();
                    } else {
                        applyClientFilter(clientSourceList, selectAllClients);
                    }
                    break;
                case "8":
                    activeFilters.remove("8");
                    discountFilterFab.setImageResource(R.mipmap.con_descuento);
                    discountFilterFab.setColorNormalResId(R.color.colorAccent);
                    discountFilterFab.setLabelText("Filtrar por descuento");
                    discountFilterState = 0;
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 1 }
                    );
                    break;
                case "9":
                    activeFilters.remove("9");
                    preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
                    preAuthFilterFab.setColorNormalResId(R.color.colorAccent);
                    preAuthFilterFab.setLabelText("Dtos. pre autorizados");
                    preAuthFilterState = 0;
                    (dataTask = new DataLoadTask(this)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 1 }
                    );
                    break;
                // Code 10 clears the most-bought data the same way its button does.
                case "10":
                    activeFilters.remove("10");
                    topBoughtFab.setColorNormalResId(R.color.colorAccent);
                    topBoughtFab.setLabelText("Productos m\u00e1s comprados");
                    topBoughtKey = "";
                    topPurchases.clear();
                    new DataLoadTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 2 }
                    );
                    break;
                default:
                    break;
            }
        } else {
            updateStatusText(totalCount, false);
        }
    }

    /**
     * Mode 3 view switcher. The list keeps the toolbar's search, barcode and layout items; either
     * chart hides them because they act only on the list.
     */
    public final void showViewMode(int viewId) {
        switch (viewId) {
            case R.id.icon_grafico:
                findViewById(R.id.reciclador).setVisibility(View.GONE);
                findViewById(R.id.li_barchart).setVisibility(View.VISIBLE);
                findViewById(R.id.piechart).setVisibility(View.GONE);
                searchItem.setVisible(false);
                searchCodeItem.setVisible(false);
                barcodeItem.setVisible(false);
                visualItem.setVisible(false);
                break;
            case R.id.icon_grafico2:
                findViewById(R.id.reciclador).setVisibility(View.GONE);
                findViewById(R.id.li_barchart).setVisibility(View.GONE);
                findViewById(R.id.piechart).setVisibility(View.VISIBLE);
                searchItem.setVisible(false);
                searchCodeItem.setVisible(false);
                barcodeItem.setVisible(false);
                visualItem.setVisible(false);
                break;
            case R.id.icon_lista:
                findViewById(R.id.reciclador).setVisibility(View.VISIBLE);
                findViewById(R.id.li_barchart).setVisibility(View.GONE);
                findViewById(R.id.piechart).setVisibility(View.GONE);
                searchItem.setVisible(true);
                searchCodeItem.setVisible(true);
                barcodeItem.setVisible(true);
                visualItem.setVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * Puts a list on screen. Products already in the cart or selected are marked N. The adapter is
     * created on first use and otherwise gets the new list. Mode-3 charts and the badge are
     * redrawn. Cart codes are copied into selectedCodes first so both marking passes agree.
     */
    public final void refreshList(List<ProductModel> list) {
        for (int i = 0; i < cartProducts.size(); i++) {
            if (!selectedCodes.contains(((ProductModel) cartProducts.get(i)).getCode())) {
                selectedCodes.add(((ProductModel) cartProducts.get(i)).getCode());
            }
            for (int j = 0; j < list.size(); j++) {
                if (((ProductModel) cartProducts.get(i)).getCode().equals(list.get(j).getCode())) {
                    list.get(j).setEnable("N");
                    break;
                }
            }
        }

        // Client discounts become three general entries only when at least one of the four is
        // positive. The general rate is boni2 when positive, else bonifica. Bonifica 10, boni2 0,
        // bon1 5 and bon2 0 give entry 001 at 10, 101 at 5 and 201 at 0. All four fields must
        // parse as numbers here.
        ArrayList bonuses = new ArrayList<>();
        if (
            Double.parseDouble(client.getBonifica()) > 0.0 ||
            Double.parseDouble(client.getBoni2()) > 0.0 ||
            Double.parseDouble(client.getBon1()) > 0.0 ||
            Double.parseDouble(client.getBon2()) > 0.0
        ) {
            double bonifica2 = Double.parseDouble(client.getBoni2());
            ClienteModel cliente = client;
            Double general = Double.parseDouble(bonifica2 > 0.0 ? cliente.getBoni2() : cliente.getBonifica());
            bonuses.add(new BonificacionRecargo("001", "B", "GEN", "0", general));
            Double bon1 = Double.parseDouble(client.getBon1());
            bonuses.add(new BonificacionRecargo("101", "B", "GEN", "0", bon1));
            Double bon2 = Double.parseDouble(client.getBon2());
            bonuses.add(new BonificacionRecargo("201", "B", "GEN", "0", bon2));
        }
        for (int i = 0; i < selectedCodes.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (((String) selectedCodes.get(i)).equals(list.get(j).getCode())) {
                    list.get(j).setEnable("N");
                    break;
                }
            }
        }
        ProductAdapter adapter = productAdapter;
        if (adapter == null) {
            String pedidosDescuento = user.getPermisos().p_pedidos_descuento;
            String descuento2 = user.getPermisos().descuento2;
            String descuento3 = user.getPermisos().descuento3;
            String descuento4 = user.getPermisos().descuento4;
            String descuento5 = user.getPermisos().descuento5;
            productAdapter = new ProductAdapter(
                mode,
                list,
                mostrarStock,
                cajaProducto,
                etiquetas,
                "",
                "",
                bonuses,
                client,
                "",
                false,
                companyCode,
                showProductCode,
                csProdText,
                auxWa,
                showGridTablet,
                ""
            );
            recyclerView.removeAllViews();
            recyclerView.setAdapter(productAdapter);
            productAdapter.selectionState = documentType;
            productAdapter.markedIds = selectedOrderList;
            productAdapter.notifyDataSetChanged();
        } else {
            adapter.selectionState = documentType;
            adapter.markedIds = selectedOrderList;
            adapter.products = list;
            adapter.notifyDataSetChanged();
        }
        // The bar chart takes at most the first 10 products and the pie chart all of them, so 25
        // products give 10 bars. An empty list leaves both charts cleared.
        if (mode == 3) {
            barChart.clearValues();
            pieChart.clearValues();
            if (list.size() != 0) {
                barChart.setData(HelperApp.buildBarData(list.subList(0, list.size() <= 10 ? list.size() : 10)));
                pieChart.setData(HelperApp.buildPieData(list));
            }
            barChart.invalidate();
            pieChart.invalidate();
        }
        updateBadge();
    }

    /**
     * Moves every checked product into the cart for the document type just chosen; products
     * already in the cart are skipped. It loops over a copy because removeFromSelected shrinks
     * checkedProducts during the loop. Both add items are hidden afterwards, as nothing remains to
     * add.
     */
    public final void addAllToCart() {
        ArrayList list = new ArrayList<>(checkedProducts);
        for (int i = 0; i < list.size(); i++) {
            ProductModel model = (ProductModel) list.get(i);
            if (!isSelected(model.getCode())) {
                model.setEnable("N");
                model.setCantidad("1");
                cartProducts.add(model);
                if (!selectedCodes.contains(model.getCode())) {
                    selectedCodes.add(model.getCode());
                }
                if (!selectedOrderList.contains(model.getCode())) {
                    selectedOrderList.add(model.getCode());
                }
                removeFromSelected(model.getCode());
            }
        }
        productAdapter.selectionState = documentType;
        productAdapter.markedIds = selectedOrderList;
        productAdapter.notifyDataSetChanged();
        updateBadge();
        addPedidoMenuItem.setVisible(false);
        addPresupuestoMenuItem.setVisible(false);
    }

    /**
     * Adds one product with quantity 1, records its code in both code lists and unchecks it. The
     * adapter row is replaced even when the product was already in the cart.
     */
    public final void addToCart(ProductModel producto) {
        if (!isSelected(producto.getCode())) {
            producto.setEnable("N");
            producto.setCantidad("1");
            cartProducts.add(producto);
            if (!selectedCodes.contains(producto.getCode())) {
                selectedCodes.add(producto.getCode());
            }
            if (!selectedOrderList.contains(producto.getCode())) {
                selectedOrderList.add(producto.getCode());
            }
            removeFromSelected(producto.getCode());
        }
        productAdapter.selectionState = documentType;
        productAdapter.markedIds = selectedOrderList;
        productAdapter.replaceProduct(producto);
        updateBadge();
        // Equal sizes mean every selected code is already in the cart: 3 selected codes and 3 cart
        // products leave nothing to add, so both add items hide.
        if (selectedCodes.size() == 0 || selectedCodes.size() == cartProducts.size()) {
            addPedidoMenuItem.setVisible(false);
            addPresupuestoMenuItem.setVisible(false);
        }
    }

    /**
     * Removes the first checked product with this code; with no match nothing changes.
     */
    public final void removeFromSelected(String productCode) {
        for (int j = 0; j < checkedProducts.size(); j++) {
            if (((ProductModel) checkedProducts.get(j)).getCode().equals(productCode)) {
                checkedProducts.remove(checkedProducts.get(j));
                break;
            }
        }
    }

    /**
     * Flips a product between marked (N, quantity 1, checked) and unmarked (S, quantity 0).
     * Unmarking also takes it out of the cart and every code list. Marking offers the add items
     * only outside the price list and only with the matching permission.
     */
    public final void toggleSelection(ProductModel producto) {
        // Any selection change discards a previous export choice.
        exportOptions.clear();
        if (producto.getEnable().equals("N")) {
            producto.setEnable("S");
            producto.setCantidad("0");
            String code = producto.getCode();
            for (int i = 0; i < cartProducts.size(); i++) {
                if (((ProductModel) cartProducts.get(i)).getCode().equals(code)) {
                    cartProducts.remove(cartProducts.get(i));
                    break;
                }
            }
            removeFromSelected(producto.getCode());
            selectedCodes.remove(producto.getCode());
            selectedOrderList.remove(producto.getCode());
            updateBadge();
        } else {
            producto.setEnable("N");
            producto.setCantidad("1");
            if (!selectedCodes.contains(producto.getCode())) {
                selectedCodes.add(producto.getCode());
            }
            String code = producto.getCode();
            boolean encontrado = false;
            for (int i = 0; i < checkedProducts.size(); i++) {
                if (((ProductModel) checkedProducts.get(i)).getCode().equals(code)) {
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado) {
                checkedProducts.add(producto);
            }
            if (user.getPermisos().isPermisoEmitirPedido() && mode != 1) {
                addPedidoMenuItem.setVisible(true);
            }
            if (user.getPermisos().isPermisoEmitirPresupuesto() && mode != 1) {
                addPresupuestoMenuItem.setVisible(true);
            }
        }
        if (selectedCodes.size() == 0 || selectedCodes.size() == cartProducts.size()) {
            addPedidoMenuItem.setVisible(false);
            addPresupuestoMenuItem.setVisible(false);
        }
        productAdapter.selectionState = documentType;
        productAdapter.markedIds = selectedOrderList;
        productAdapter.replaceProduct(producto);
    }

    /**
     * Shows the cart size on the toolbar icon. An empty cart hides the icon and sets documentType
     * back to 0, so the next document may be of either kind.
     */
    public final void updateBadge() {
        if (itemCountMenuItem != null) {
            if (cartProducts.size() == 0) {
                itemCountMenuItem.setVisible(false);
                documentType = 0;
            } else {
                itemCountMenuItem.setVisible(true);
            }
        }
        Drawable drawable = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        // The drawable already in the badge layer is reused when it is a BadgeDrawable; a new one
        // is made otherwise.
        if (drawable != null && drawable instanceof BadgeDrawable) {
            badge = (BadgeDrawable) drawable;
        } else {
            badge = new BadgeDrawable(this);
        }
        badge.setText(String.valueOf(cartProducts.size()));
        // mutate keeps the change from reaching other users of the same icon resource.
        badgeLayer.mutate();
        badgeLayer.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    // ===== LIFECYCLE =====
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Builds the toolbar, wires both search views and starts the first load. In HIBRIDO setups
        // an online device syncs first, and the sync reloads only when it received rows. Offline,
        // a warning dialog appears instead.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        menu.findItem(R.id.action_carga_rapida).setVisible(false);
        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        itemCountMenuItem = menu.findItem(R.id.item_count);
        itemCountMenuItem.setVisible(false);
        badgeLayer = (LayerDrawable) itemCountMenuItem.getIcon();
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_cuentacorriente, false, R.id.action_volcado, false);
        visualItem = menu.findItem(R.id.action_visual);
        barcodeItem = menu.findItem(R.id.action_barcode);
        syncItem = menu.findItem(R.id.action_sinc).setVisible(true);
        addPedidoMenuItem = menu.findItem(R.id.action_agregar_pedido);
        addPresupuestoMenuItem = menu.findItem(R.id.action_agregar_presupuesto);
        selectedMenuItem = menu.findItem(R.id.action_agregados);
        selectedMenuItem.setTitle("Productos seleccionados");
        // mode is read again from the same intent extra as in onCreate.
        int intentMode = getIntent().getIntExtra("mode", 0);
        mode = intentMode;
        if (intentMode == 0 || intentMode == 1) {
            selectedMenuItem.setVisible(false);
        }
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button))
                .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Opening the text search sets input mode 3. The code search sets 1 or 2, so the
            // search view opened last decides how a query is read.
            searchView.setOnSearchClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        searchInputMode = 3;
                    }
                }
            );
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(
                new SearchView.OnCloseListener() {
                    @Override
                    public final boolean onClose() {
                        // Closing either search view drops code 1 and reloads. Returning false
                        // lets the view collapse.
                        activeFilters.remove("1");
                        searchQuery = "";
                        (dataTask = new DataLoadTask(Productos.this)).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[] { 1 }
                        );
                        return false;
                    }
                }
            );
        }
        searchCodeView = (SearchView) searchCodeItem.getActionView();
        if (searchCodeView != null) {
            if (codigoAlfa.equals("1")) {
                searchCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            ((ImageView) searchCodeView.findViewById(R.id.search_button))
                .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnSearchClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // A cajaProducto with at least ten characters and 1 at the tenth gives
                        // mode 1. Shorter strings, like the seven-character default, give 2.
                        searchInputMode =
                            cajaProducto.length() > 9 && cajaProducto.substring(9, 10).equals("1")
                                ? 1
                                : 2;
                    }
                }
            );
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(
                new SearchView.OnCloseListener() {
                    @Override
                    public final boolean onClose() {
                        activeFilters.remove("1");
                        searchQuery = "";
                        (dataTask = new DataLoadTask(Productos.this)).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[] { 1 }
                        );
                        return false;
                    }
                }
            );
        }
        // The initial load is action 0, the only action that builds the filter trees and the
        // scroll controller.
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Boolean[] { Boolean.TRUE }
                );
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
                builder.setMessage(getString(R.string.dialog_msjnostock));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new OfflineSyncDialogListener(this));
                Dialog dialog = builder.create();
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
            }
        } else {
            (dataTask = new DataLoadTask(this)).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[] { 0 }
            );
        }
        return true;
    }

    /**
     * Toolbar actions. The add actions set the document type before moving checked products into
     * the cart. item_count opens the detail screen of the current document, and its return reloads
     * the cart in onActivityResult.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_agregados:
                toggleSelectionMode();
                break;
            case R.id.action_agregar_pedido:
                documentType = 1;
                addAllToCart();
                break;
            case R.id.action_agregar_presupuesto:
                documentType = 2;
                addAllToCart();
                break;
            case R.id.action_barcode: {
                // Earlier highlights are cleared before scanning; the result comes back to
                // onActivityResult as request 3.
                highlightedProducts.clear();
                Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
                intent.putExtra("barcode", true);
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.action_filtro:
                // The toolbar items are hidden while the filter menu is open; its toggle listener
                // brings them back.
                setMenuVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, user);
                    break;
                }
                HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
                break;
            case R.id.action_sinc:
                if (HelperApp.isOnline(this, true)) {
                    new SyncTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Boolean[] { Boolean.TRUE }
                    );
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_visual: {
                // The icon shows the layout the next tap switches to: the grid icon while the list
                // is active.
                if (useListLayout) {
                    visualItem.setIcon(getDrawable(R.mipmap.grid_icon));
                } else {
                    visualItem.setIcon(getDrawable(R.mipmap.list_icon));
                }
                // toggleView returns true for the list layout. The list uses a vertical
                // LinearLayoutManager and the grid uses two columns.
                boolean listLayout = useListLayout = productAdapter.toggleView();
                recyclerView.setLayoutManager(listLayout ? new LinearLayoutManager(recyclerView.getContext()) : new GridLayoutManager(recyclerView.getContext(), 2));
                productAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.item_count: {
                ArrayList list = new ArrayList<>();
                int index = 0;
                while (cartProducts != null && index < cartProducts.size()) {
                    index = AppUtils.addProductAndSum((ProductModel) cartProducts.get(index), list, index, 1);
                }
                Intent intent = new Intent(this, Wizard_order_3_det.class);
                // documentType 2 opens the quote detail; any other value opens the order detail.
                if (documentType == 2) {
                    intent = new Intent(this, Wizard_presupuesto_3_det.class);
                }
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("pedido", pedido);
                intent.putExtra("mode", emptyString);
                intent.putExtra("isacopio", false);
                intent.putExtra("home", 0);
                intent.putExtra("cantidadpaginacion", "1");
                intent.putExtra("orden", "12");
                startActivityForResult(intent, 1);
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Floating button taps, after closing the menu. Category buttons store their level in
     * filterTarget and open the check-list dialog with a copy of the current selection; its OK
     * comes back through applyFilter.
     */
    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.filter: {
                filterTarget = 0;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(6, "Filtros por " + rubroLabel, this, rubroNames, new ArrayList<>(selectedRubros), rubroSelectAll);
                dialog.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), rubroLabel, dialog, fragmentManager);
                break;
            }
            case R.id.filter2: {
                filterTarget = 1;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(6, "Filtros por " + subrubroLabel, this, subrubroItems, new ArrayList<>(selectedSubrubros), subrubroSelectAll);
                dialog.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), subrubroLabel, dialog, fragmentManager);
                break;
            }
            case R.id.filter3: {
                filterTarget = 2;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(6, "Filtros por " + especieLabel, this, especieItems, new ArrayList<>(selectedEspecies), especieSelectAll);
                dialog.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, dialog, fragmentManager);
                break;
            }
            case R.id.filter5: {
                filterTarget = 3;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(6, "Filtros por " + subespecieLabel, this, subespecieItems, new ArrayList<>(selectedSubespecies), subespecieSelectAll);
                dialog.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), subespecieLabel, dialog, fragmentManager);
                break;
            }
            case R.id.filter7: {
                // The client filter lists the clients found in mode 3; with none, a warning shows
                // instead.
                if (clientsForFilter.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCustomTitle(
                        HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false)
                    );
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setMessage("No existen Clientes para filtrar.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("De acuerdo", new EmptyDialogClickListener());
                    Dialog dialog = builder.create();
                    dialog.show();
                    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    textView.setTypeface(Typeface.DEFAULT);
                    break;
                }
                ClientSearchDialog dialog = new ClientSearchDialog();
                dialog.clients = clientsForFilter;
                dialog.context = this;
                dialog.selectedClients = new ArrayList<>(clientList);
                dialog.selectAllChecked = selectAllClients;
                dialog.searchMode = 6;
                dialog.message = "Filtros por Clientes";
                dialog.category = "Clientes";
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                break;
            }
            case R.id.sort_alphabetic:
                // The switch flips first and is then tested, so the star filter turns on when
                // conEstrella becomes true.
                if (conEstrella ^= true) {
                    sortAlphaFab.setColorNormalResId(R.color.colorPrimary);
                    sortAlphaFab.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    sortAlphaFab.setColorNormalResId(R.color.colorAccent);
                    sortAlphaFab.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                (dataTask = new DataLoadTask(this)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { 1 }
                );
                break;
            case R.id.sort_numeric:
                if (conMasPedidos ^= true) {
                    activeFilters.add("5");
                    sortNumericFab.setColorNormalResId(R.color.colorPrimary);
                } else {
                    activeFilters.remove("5");
                    sortNumericFab.setColorNormalResId(R.color.colorAccent);
                }
                (dataTask = new DataLoadTask(this)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { 1 }
                );
                break;
            case R.id.select_order:
                orderMenu.setVisibility(View.VISIBLE);
                orderMenu.open(true);
                orderMenuOpen = true;
                break;
            case R.id.filter_stock:
                new ArrayList<>();
                if (!activeFilters.contains("2")) {
                    activeFilters.add("2");
                }
                // Cycle: the first tap keeps only products with stock, the second only those
                // without, the third removes code 2. Every tap reloads with action 2.
                switch (stockFilterState) {
                    case 0:
                        conStock = true;
                        stockFilterFab.setImageResource(R.mipmap.con_stock);
                        stockFilterFab.setColorNormalResId(R.color.colorPrimary);
                        stockFilterFab.setLabelText("Con stock");
                        stockFilterState = 1;
                        break;
                    case 1:
                        conStock = false;
                        stockFilterFab.setImageResource(R.mipmap.sin_stock);
                        stockFilterFab.setColorNormalResId(R.color.colorPrimary);
                        stockFilterFab.setLabelText("Sin stock");
                        stockFilterState = 2;
                        break;
                    case 2:
                        activeFilters.remove("2");
                        stockFilterFab.setImageResource(R.mipmap.con_stock);
                        stockFilterFab.setColorNormalResId(R.color.colorAccent);
                        stockFilterFab.setLabelText("Filtrar por stock");
                        stockFilterState = 0;
                        break;
                    default:
                        break;
                }
                (dataTask = new DataLoadTask(this)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { 2 }
                );
                break;
            case R.id.filter_disccount:
                if (!activeFilters.contains("8")) {
                    activeFilters.add("8");
                }
                // Same three-step cycle for discounts; it reloads with action 1.
                switch (discountFilterState) {
                    case 0:
                        conDescuento = true;
                        discountFilterFab.setImageResource(R.mipmap.con_descuento);
                        discountFilterFab.setColorNormalResId(R.color.colorPrimary);
                        discountFilterFab.setLabelText("Con descuento");
                        discountFilterState = 1;
                        break;
                    case 1:
                        conDescuento = false;
                        discountFilterFab.setImageResource(R.mipmap.sin_descuento);
                        discountFilterFab.setColorNormalResId(R.color.colorPrimary);
                        discountFilterFab.setLabelText("Sin descuento");
                        discountFilterState = 2;
                        break;
                    case 2:
                        activeFilters.remove("8");
                        discountFilterFab.setImageResource(R.mipmap.con_descuento);
                        discountFilterFab.setColorNormalResId(R.color.colorAccent);
                        discountFilterFab.setLabelText("Filtrar por descuento");
                        discountFilterState = 0;
                        break;
                    default:
                        break;
                }
                (dataTask = new DataLoadTask(this)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { 1 }
                );
                break;
            case R.id.filter_disccountpre:
                if (!activeFilters.contains("9")) {
                    activeFilters.add("9");
                }
                switch (preAuthFilterState) {
                    case 0:
                        conDescuentoPre = true;
                        preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
                        preAuthFilterFab.setColorNormalResId(R.color.colorPrimary);
                        preAuthFilterFab.setLabelText("Con dtos. pre autorizados");
                        preAuthFilterState = 1;
                        break;
                    case 1:
                        conDescuentoPre = false;
                        preAuthFilterFab.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        preAuthFilterFab.setColorNormalResId(R.color.colorPrimary);
                        preAuthFilterFab.setLabelText("Sin dtos. pre autorizados");
                        preAuthFilterState = 2;
                        break;
                    case 2:
                        activeFilters.remove("9");
                        preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
                        preAuthFilterFab.setColorNormalResId(R.color.colorAccent);
                        preAuthFilterFab.setLabelText("Dtos. pre autorizados");
                        preAuthFilterState = 0;
                        break;
                    default:
                        break;
                }
                (dataTask = new DataLoadTask(this)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { 1 }
                );
                break;
            // Each sort button sets orderMode, then applyOrder recolors the buttons and reloads.
            case R.id.ordenar_codigo_asc:
                orderMode = "1";
                applyOrder();
                break;
            case R.id.ordenar_codigo_desc:
                orderMode = "2";
                applyOrder();
                break;
            case R.id.ordenar_importe:
                orderMode = "5";
                applyOrder();
                break;
            case R.id.ordenar_nombre_asc:
                orderMode = "3";
                applyOrder();
                break;
            case R.id.ordenar_nombre_desc:
                orderMode = "4";
                applyOrder();
                break;
            case R.id.ordenar_por_defecto:
                orderMode = defaultOrderMode;
                applyOrder();
                break;
            case R.id.filter4:
                clearAll = true;
                clearFilters(false);
                clearAll = false;
                break;
            case R.id.filter6:
                if (activeFilters.size() > 0) {
                    removeLastFilter();
                }
                break;
            case R.id.filter8: {
                filterTarget = 4;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(6, "Filtros por proveedores", this, proveedorNames, new ArrayList<>(selectedProveedores), proveedorSelectAll);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por proveedores");
                break;
            }
            case R.id.filter9:
                // A second tap removes the most-bought filter. The first tap fetches the client's
                // data while online, and onMostBoughtLoaded applies it.
                if (activeFilters.contains("10")) {
                    activeFilters.remove("10");
                    topBoughtFab.setColorNormalResId(R.color.colorAccent);
                    topBoughtFab.setLabelText("Productos m\u00e1s comprados");
                    topBoughtKey = "";
                    topPurchases.clear();
                    new DataLoadTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[] { 2 }
                    );
                    break;
                }
                if (HelperApp.isOnline(this, true)) {
                    helperApp.loadTopPurchases(client.getIdentificador(), user);
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the per-product menu. Outside the price list, and only for products not in the cart,
     * the add options follow the document already started: with none, both are offered given both
     * permissions; an order offers only order; a quote offers only quote.
     */
    public final void showAddMenu(ProductModel producto) {
        menuOptions = new String[] { "Seleccionar" };
        if (mode != 1 && !isSelected(producto.getCode())) {
            if (documentType == 0 && user.getPermisos().isPermisoEmitirPedido() && user.getPermisos().isPermisoEmitirPresupuesto()) {
                menuOptions = new String[] { "Seleccionar", "Agregar a un pedido", "Agregar a un presupuesto" };
            } else if ((documentType == 0 || documentType == 1) && user.getPermisos().isPermisoEmitirPedido()) {
                menuOptions = new String[] { "Seleccionar", "Agregar a un pedido" };
            } else if ((documentType == 0 || documentType == 2) && user.getPermisos().isPermisoEmitirPresupuesto()) {
                menuOptions = new String[] { "Seleccionar", "Agregar a un presupuesto" };
            }
        }
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View title = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(title);
        builder.setItems(menuOptions, new ProductActionDialogListener(this, producto));
        builder.create().show();
    }

    /**
     * Shows only the scanned products, in scan order. All filters are reset without a reload. The
     * adapter list is then edited in place with item-level notifications: removals, inserts of
     * missing items, then moves to fix the order. Matching uses the model's equals.
     */
    public final void refreshHighlighted() {
        if (highlightedProducts.size() != 0) {
            clearAll = true;
            clearFilters(true);
            clearAll = false;
            ProductAdapter adapter = productAdapter;
            ArrayList list = highlightedProducts;
            int size = adapter.products.size();
            // Runs backwards so a removal leaves the lower indexes unchanged.
            while (--size >= 0) {
                if (!list.contains(adapter.products.get(size))) {
                    adapter.products.remove(size);
                    adapter.notifyItemRemoved(size);
                }
            }
            int size1 = list.size();
            for (int i = 0; i < size1; i++) {
                ProductModel model = (ProductModel) list.get(i);
                if (!adapter.products.contains(model)) {
                    adapter.products.add(i, model);
                    adapter.notifyItemInserted(i);
                }
            }
            int size2 = list.size();
            while (--size2 >= 0) {
                ProductModel model = (ProductModel) list.get(size2);
                int indexOf = adapter.products.indexOf(model);
                if (indexOf >= 0 && indexOf != size2) {
                    ProductModel moved = adapter.products.remove(indexOf);
                    adapter.products.add(size2, moved);
                    adapter.notifyItemMoved(indexOf, size2);
                }
            }
            recyclerView.scrollToPosition(0);
            if (mode == 3) {
                barChart.clearValues();
                pieChart.clearValues();
                ArrayList items = highlightedProducts;
                barChart.setData(HelperApp.buildBarData(items.subList(0, items.size() <= 10 ? highlightedProducts.size() : 10)));
                pieChart.setData(HelperApp.buildPieData(highlightedProducts));
                barChart.invalidate();
                pieChart.invalidate();
            }
            // The status shows the highlighted count, and the highlighted flag keeps the filtered
            // look.
            updateStatusText(highlightedProducts.size(), true);
        }
    }

    /**
     * Switches between all products and checked products only. Going to checked stops infinite
     * scroll, cancels a pending page and saves the current list. Going back attaches a new scroll
     * controller and restores the saved list.
     */
    public final void toggleSelectionMode() {
        // Showing checked products needs at least one.
        if (checkedProducts.isEmpty() && showSelectedOnly) {
            Toast.makeText(this, "No hay productos seleccionados", Toast.LENGTH_SHORT).show();
            return;
        }
        if (showSelectedOnly) {
            selectedMenuItem.setTitle("Todos los productos");
            InfiniteScrollController tracker = selectionTracker;
            if (tracker != null) {
                tracker.execute();
            }
            uiHandler.removeCallbacks(loadMoreRunnable);
            loadingMore = false;
            List current = productAdapter.products;
            backProducts = new ArrayList<>(current);
            searchItem.setVisible(false);
            searchCodeItem.setVisible(false);
            filterMenuItem.setVisible(false);
            syncItem.setVisible(false);
            statusText.setVisibility(View.GONE);
            toolbar.setTitle("Seleccionados");
            clearFiltersText.setVisibility(View.GONE);
            removeLastText.setVisibility(View.GONE);
            refreshList(new ArrayList<>(checkedProducts));
        } else {
            selectedMenuItem.setTitle("Productos seleccionados");
            RecyclerView view = recyclerView;
            LoadMoreFooterCreator creator = new LoadMoreFooterCreator();
            if (view.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (view.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            SpanCountProvider spanProvider = new SpanCountProvider(view.getLayoutManager());
            selectionTracker = new InfiniteScrollController(view, this, true, creator, spanProvider);
            searchItem.setVisible(true);
            searchCodeItem.setVisible(true);
            filterMenuItem.setVisible(true);
            syncItem.setVisible(true);
            statusText.setVisibility(View.VISIBLE);
            toolbar.setTitle("");
            if (activeFilters.size() > 0) {
                clearFiltersText.setVisibility(View.VISIBLE);
                removeLastText.setVisibility(View.VISIBLE);
            } else {
                clearFiltersText.setVisibility(View.GONE);
                removeLastText.setVisibility(View.GONE);
            }
            refreshList(backProducts);
        }
        showSelectedOnly ^= true;
    }

    /**
     * Handles only RESULT_OK. Request 1 (detail screen) rebuilds the cart from the saved order
     * drafts. Request 3 (scanner) highlights the scanned product.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1) {
                if (requestCode == 3 && intent != null) {
                    String code = intent.getStringExtra("code");
                    if (scanTone == null) {
                        scanTone = new ToneGenerator(5, 100);
                    }
                    ToneGenerator generator = scanTone;
                    AppDatabase db = AppDatabase.getInstance(this);
                    // The first element of the barcode data is the product identifier that the
                    // rest of this branch matches.
                    String[] codes = db.getCodBarraData(code, companyCode);
                    // Loaded rows are searched first; the database is asked only when the product
                    // is not among them.
                    Iterator<ProductModel> iterator = productAdapter.products.iterator();
                    boolean found = false;
                    while (iterator.hasNext()) {
                        GenericModel model = iterator.next();
                        if (!model.getIdentificador().equals(codes[0])) {
                            continue;
                        }
                        generator.startTone(21, 150);
                        if (!containsProduct(model.getIdentificador(), highlightedProducts)) {
                            highlightedProducts.add(model);
                        }
                        refreshHighlighted();
                        found = true;
                        break;
                    }
                    if (!found) {
                        // Outside the price list no client is passed; mode 3 passes true.
                        Cursor cursor = db.getProductForClient(mode != 1 ? null : client, codes[0], mode == 3, companyCode);
                        List list = (List) ProductModel.parseCursor(
                            cursor,
                            this,
                            mode != 0 && mode != 2 && mode != 3 ? client.getListapre() : "",
                            Double.parseDouble(client.getBonifica()),
                            Double.parseDouble(client.getBon1()),
                            Double.parseDouble(client.getBon2()),
                            client,
                            companyCode
                        ).get(0);
                        if (list.size() > 0) {
                            Iterator listIterator = list.iterator();
                            // Only the first database match is highlighted.
                            if (listIterator.hasNext()) {
                                GenericModel model = (ProductModel) listIterator.next();
                                generator.startTone(21, 150);
                                if (!containsProduct(model.getIdentificador(), highlightedProducts)) {
                                    highlightedProducts.add(model);
                                }
                                refreshHighlighted();
                                found = true;
                            }
                        }
                    }
                    // Found nowhere: a different tone and a message.
                    if (!found) {
                        generator.startTone(97, 200);
                        Toast.makeText(this, "Producto no encontrado.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            } else {
                Cursor cursor = AppDatabase.getInstance(this).queryReporte(
                    "pedido", client.getIdentificador(), client.getIdweb(), user.getIdentificador(), companyCode
                );
                // The cart is rebuilt from every saved order row that has data. The selection
                // lists reset and the list reloads with action 1.
                cartProducts = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        String datareporte = cursor.getString(cursor.getColumnIndex("datareporte"));
                        if (!datareporte.equals("")) {
                            pedido = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, datareporte);
                            ArrayList list = new ArrayList<>(Arrays.asList(pedido.productMinModel));
                            int position = 0;
                            while (position < list.size()) {
                                position = UiHelpers.addProductAndSum((ProductMinModel) list.get(position), cartProducts, position, 1);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                selectedCodes = new ArrayList<>();
                checkedProducts = new ArrayList<>();
                showSelectedOnly = true;
                new DataLoadTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Integer[] { 1 }
                );
            }
        }
    }

    /**
     * Writes the count, with the singular Producto for exactly 1, plus the header, and colors the
     * filter controls. Mode 3's marker does not count, so activeFilters holding only 6 means no
     * filters. The default look needs no filters, no highlight and the default sort.
     */
    public final void updateStatusText(int count, boolean highlighted) {
        int size = activeFilters.size();
        int filterCount = mode == 3 ? size - 1 : size;
        TextView status = statusText;
        UiHelpers.appendToView(
            UiHelpers.newBuilderWithInt(count).append(count == 1 ? " Producto" : " Productos"),
            headerText,
            status
        );
        if (filterCount <= 0 && !highlighted && orderMode.equals(defaultOrderMode)) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            // the star and most-sold lists (modes 2, 3) have no order menu
            if (!orderMode.equals(defaultOrderMode) && selectOrderFab != null) {
                selectOrderFab.setColorNormalResId(R.color.colorPrimary);
            }
            if (activeFilters.size() > 0) {
                clearFiltersText.setVisibility(View.VISIBLE);
            } else {
                clearFiltersText.setVisibility(View.GONE);
            }
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        }
        // Remove-last shows only after the first status update and only while clear-all is
        // visible.
        if (!firstLoad && clearFiltersText.getVisibility() != View.GONE) {
            removeLastText.setVisibility(View.VISIBLE);
        } else {
            removeLastText.setVisibility(View.GONE);
        }
        firstLoad = false;
        HelperApp.styleStatusText(this, statusText);
    }

    /**
     * Stores the most-bought data, marks the button, adds code 10 once and reloads with action 2.
     */
    @Override
    public final void onMostBoughtLoaded(String key, HashMap map) {
        topPurchases = map;
        topBoughtKey = key;
        topBoughtFab.setColorNormalResId(R.color.colorPrimary);
        topBoughtFab.setLabelText("Remover m\u00e1s comprados");
        if (!activeFilters.contains("10")) {
            activeFilters.add("10");
        }
        new DataLoadTask(this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            new Integer[] { 2 }
        );
    }

    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases() {
        return topPurchases;
    }

    @Override
    public final int getMode() {
        return 3;
    }

    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }

    /**
     * True when every counted row is loaded or the adapter holds a single item: 50 loaded of 120
     * gives false.
     */
    @Override
    public final boolean isSelectionActive() {
        return totalCount <= productAdapter.getItemCount() || productAdapter.getItemCount() == 1;
    }

    /**
     * Opens the product detail with the client's identifier, or an empty one when there is no
     * client.
     */
    @Override
    public final void onCostClick(ProductModel producto) {
        UsuarioModel usuario = user;
        GenericModel cliente = client;
        HelperApp.showProductDetail(this, producto, usuario, cliente == null ? "" : cliente.getIdentificador());
    }

    /**
     * Parses the cursor in queryResults with the client's price list and discounts; element 0 of
     * the parser's result is the product list. A query must have run first, because queryResults
     * starts empty.
     */
    public final List<ProductModel> getProductos() {
        return (List) ProductModel.parseCursor(
            (Cursor) queryResults.get(1),
            this,
            client.getListapre(),
            Double.parseDouble(client.getBonifica()),
            Double.parseDouble(client.getBon1()),
            Double.parseDouble(client.getBon2()),
            client,
            companyCode
        ).get(0);
    }

    @Override
    public final void updateProductDetail(String code, String value, boolean checked) {
    }

    /**
     * Starts ImageUploadTask with company, product code, detail, user id and client identifier, in
     * that order.
     */
    @Override
    public final void applyChange(String code, String detail) {
        new ImageUploadTask(this).execute(new String[] { companyCode, code, detail, user.getIdUsuario(), client.getIdentificador() });
    }

    /**
     * Opens the pre-authorized discounts screen read-only for one product, with the company clause
     * computed in onCreate.
     */
    public final void showPreAuthDiscounts(String idDespreaut, ProductModel producto) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putParcelableArrayListExtra("productos", null);
        intent.putExtra("dpa_productselected", ProductModel.toProductMin(producto));
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("incrementar", false);
        intent.putExtra("condicionempresadespreaut", despreautClause);
        intent.putExtra("cajaproducto", cajaProducto);
        intent.putExtra("etiquetas", etiquetas);
        intent.putExtra("onlyshow", true);
        intent.putExtra("idDespreaut", idDespreaut);
        startActivity(intent);
    }

    /**
     * Shows or hides the toolbar items and the back arrow together. Before the menu exists the
     * call fails, and the failure is logged and ignored.
     */
    public final void setMenuVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_visual).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * In the price list with a non-empty cart, warns that the document stays as a draft, then
     * closes.
     */
    public final void exitScreen() {
        if (mode == 1 && cartProducts.size() != 0) {
            Toast.makeText(
                this,
                new StringBuilder("El ")
                    .append(documentType == 1 ? "pedido" : "presupuesto")
                    .append(" iniciado se guardar\u00e1 en las notificaciones")
                    .toString(),
                Toast.LENGTH_LONG
            ).show();
        }
        finish();
    }

    /**
     * Releases the tone generator's native resources.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scanTone != null) {
            scanTone.release();
            scanTone = null;
        }
    }

    /**
     * Starts an export or preview. The price list asks getPageSize for 46 in list form and 41
     * grouped; the other modes ask for 47 and 46. Above 4000 products a confirmation with a time
     * estimate comes first. Otherwise the preview opens directly with existing pages, or
     * PreviewLoadTask builds them.
     */
    public static void startReport(Productos productos, int opcion, int opcion2) {
        HelperApp app = new HelperApp<>(productos);
        int currentMode = productos.mode;
        if (currentMode != 0 && currentMode != 2 && currentMode != 3) {
            if (opcion == 0) {
                itemsPerColumn = app.getPageSize(46);
            } else {
                itemsPerColumn = app.getPageSize(41);
            }
        } else if (opcion == 0) {
            itemsPerColumn = app.getPageSize(47);
        } else {
            itemsPerColumn = app.getPageSize(46);
        }
        // Mode 3 saves the bar chart and switches to the pie chart, which PreviewLoadTask saves
        // later.
        if (productos.mode == 3) {
            productos.barChart.saveToGallery("bar", 100);
            productos.showViewMode(R.id.icon_grafico2);
        }
        // Selected products count when there are any; otherwise the whole result counts.
        int count = productos.selectedCodes.size() == 0 ? totalCount : productos.selectedCodes.size();
        String no = "NO";
        if ((long) count > 4000) {
            long total = productos.selectedCodes.size() == 0 ? totalCount : productos.selectedCodes.size();
            // Estimate in seconds: 629 per 120000 products for PDF (opcion2 0), 384 per 120000
            // otherwise. 6000 products give 31 or 19 seconds.
            int seconds = (int) (384L * total / 120000L);
            int estimated = opcion2 == 0 ? (int) (629L * total / 120000L) : seconds;
            AlertDialog.Builder builder = new AlertDialog.Builder(productos);
            builder.setCustomTitle(HelperApp.createDialogTitle(productos, "Atenci\u00f3n", false, false));
            builder.setMessage("Realizar esta acci\u00f3n con " + HelperApp.formatQuantity(productos, total)
                + " art\u00edculos demorar\u00e1 aproximadamente " + estimated
                + " segundos.\nPuede aplicar filtros para agilizar el proceso.\n\n\u00bfConfirma el proceso?");
            builder.setCancelable(false);
            builder.setPositiveButton("SI", new ProductosStartTaskClickListener(productos, opcion, opcion2));
            builder.setNegativeButton("NO", new DismissNoopClickListener());
            Dialog dialog = builder.create();
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(productos.getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        } else if (productos.mostrarGrilla && opcion2 == 0 && productos.checkedProducts.size() == 0 && productPages.size() != 0) {
            Intent intent = new Intent(productos, ProductosPreview.class);
            intent.putExtra("usuario", productos.user);
            intent.putExtra("cliente", productos.client);
            intent.putExtra("mode", productos.mode);
            intent.putExtra("filtros", productos.activeFilters.size() != 0 ? "SI" : no);
            intent.putExtra("rysr", productos.rysrMap);
            intent.putExtra("opcion", opcion);
            intent.putExtra("opcion2", opcion2);
            intent.putExtra("mostrarstock", productos.mostrarStock);
            intent.putExtra("cajaproducto", productos.cajaProducto);
            intent.putExtra("etiquetas", productos.etiquetas);
            intent.putExtra("mostrarGrilla", productos.mostrarGrilla);
            intent.putExtra("imagenpdf", productos.imagenPdf);
            intent.putExtra("todosLosProductos", true);
            intent.putExtra("parametersfilters", productos.buildFilterParams());
            productos.startActivity(intent);
        } else {
            (productos.previewTask = productos.new PreviewLoadTask(opcion, opcion2))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Background product load. The Integer action passes through unchanged so onPostExecute knows
     * what to do. Action 0 is the full setup; 1 to 5 only replace the list. It reads and writes
     * the activity's fields from its worker thread.
     */
    public final class DataLoadTask extends AsyncTask {

        /**
         * Used only to reach the database instance.
         */
        public final Context context;

        public DataLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final Object doInBackground(Object[] os) {
            Integer[] params = (Integer[]) os;
            AppDatabase db = AppDatabase.getInstance(context);
            Productos productos = Productos.this;
            // Suppliers are read once; later loads reuse the names and the code-to-name map.
            if (productos.proveedorNames.size() == 0) {
                Cursor cursor = db.queryProveedores(productos.user.getPermisos().codigoempresa);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            JSONObject json = new JSONObject(cursor.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", json);
                            String nombre = HelperApp.getJsonString("nombre", json);
                            productos.proveedorNames.add(nombre);
                            productos.proveedorMap.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            ArrayList list = db.queryProducts(
                productos.client, 0, productos.activeFilters, productos.searchQuery, productos.conStock,
                productos.conDescuento, productos.conDescuentoPre, productos.rubroSnapshot,
                productos.subrubroSnapshot, productos.especieSnapshot, productos.subespecieSnapshot,
                productos.proveedorSnapshot, productos.topBoughtKey, productos.rubroFilterActive,
                productos.subrubroFilterActive, productos.especieFilterActive, productos.subespecieFilterActive,
                productos.proveedorFilterActive, true, "", "",
                productos.mode == 2 || productos.conEstrella, productos.conMasPedidos, productos.masPedidosCodes,
                productos.companyCode, productos.searchInputMode, productos.orderMode
            );
            // Each load starts at offset 0 and leaves loadOffset at 50 for the first load-more.
            productos.queryResults = list;
            Productos.totalCount = (Integer) list.get(0);
            productos.loadOffset = 50;
            ArrayList result = new ArrayList<>();
            List<ProductModel> loaded = productos.getProductos();
            result.add(params[0]);
            result.add(loaded);
            return result;
        }

        @Override
        public final void onPostExecute(Object o) {
            List result = (List) o;
            Productos productos = Productos.this;
            // Nothing is touched when the activity was destroyed in the meantime.
            if (!productos.isDestroyed()) {
                int action = (Integer) result.get(0);
                if (action != 0) {
                    if (action == 1 || action == 2 || action == 3 || action == 4 || action == 5) {
                        Productos.products = (List) result.get(1);
                        productos.refreshList((List) result.get(1));
                    }
                } else {
                    productos.fetchedProducts = (List) result.get(1);
                    // A full load starts with no filters unless it follows a sync.
                    productos.activeFilters = productos.refreshRequested ? productos.activeFilters : new ArrayList<>();
                    List<ProductModel> fetched = productos.fetchedProducts;
                    Productos.products = fetched;
                    // No products means nothing has been synced yet, so the dialog asks for a
                    // sync.
                    if (fetched.size() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(productos);
                        builder.setCustomTitle(HelperApp.createDialogTitle(productos,
                            productos.getString(R.string.dialog_pago_tit), false, false));
                        builder.setIcon(R.mipmap.ic_warning_black_24dp);
                        builder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
                        builder.setCancelable(false);
                        builder.setPositiveButton("De acuerdo", new NoProductsDialogListener(productos));
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(productos.getAssets(), "fonts/coolvetica_rg.ttf");
                        textView.setTypeface(Typeface.DEFAULT);
                    } else {
                        // getRubroFilters for levels 0 and 1 gives rubro names, subrubro names and
                        // the rubro-to-subrubro map. Levels 1 and 2 give the subrubro-to-especie
                        // map. Levels 2 and 3 give especies, subespecies and their map, loaded
                        // only when a label needs them.
                        ArrayList tree = AppDatabase.getInstance(productos).getRubroFilters(productos.client, 0, 1, productos.companyCode);
                        productos.rubroNames = (List) tree.get(0);
                        productos.subrubroItems = (List) tree.get(1);
                        productos.subrubroAll = (List) tree.get(1);
                        productos.rysrMap = (LinkedHashMap) tree.get(2);
                        productos.groupKeys = productos.rubroNames;
                        productos.subGroupMap = (LinkedHashMap) AppDatabase.getInstance(productos)
                            .getRubroFilters(productos.client, 1, 2, productos.companyCode).get(2);
                        if (!productos.especieLabel.equals("") || !productos.subespecieLabel.equals("")) {
                            ArrayList especies = AppDatabase.getInstance(productos).getRubroFilters(productos.client, 2, 3, productos.companyCode);
                            productos.especieItems = (List) especies.get(0);
                            productos.especieAll = (List) especies.get(0);
                            productos.subespecieItems = (List) especies.get(1);
                            productos.subespecieAll = (List) especies.get(1);
                            productos.especieGroupMap = (LinkedHashMap) especies.get(2);
                        }
                        productos.recyclerView.setLayoutManager(productos.useListLayout ? new LinearLayoutManager(productos.recyclerView.getContext()) : new GridLayoutManager(productos.recyclerView.getContext(), 2));
                        productos.refreshList(fetched);
                        productos.updateStatusText(Productos.totalCount, false);
                        // The old scroll controller gets execute and any pending page is cancelled
                        // before a new controller is attached to the fresh adapter and layout.
                        InfiniteScrollController tracker = productos.selectionTracker;
                        if (tracker != null) {
                            tracker.execute();
                        }
                        productos.uiHandler.removeCallbacks(productos.loadMoreRunnable);
                        productos.loadingMore = false;
                        RecyclerView view = productos.recyclerView;
                        LoadMoreFooterCreator creator = productos.new LoadMoreFooterCreator();
                        // The controller needs an adapter and a layout manager; refreshList and
                        // the layout line above set them.
                        if (view.getAdapter() == null) {
                            throw new IllegalStateException("Adapter needs to be set!");
                        }
                        if (view.getLayoutManager() == null) {
                            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
                        }
                        SpanCountProvider spanProvider = new SpanCountProvider(view.getLayoutManager());
                        productos.selectionTracker = new InfiniteScrollController(view, productos, true, creator, spanProvider);
                        // Mode 3 collects the clients listed in estprodped as choices for the
                        // client filter, one per identificador, sorted by the model's natural
                        // order.
                        if (productos.mode == 3) {
                            productos.clientsForFilter = new ArrayList<>();
                            new ArrayList<>();
                            AppDatabase db = AppDatabase.getInstance(productos);
                            Cursor cursor = db.getTableRows("estprodped");
                            boolean shared = db.isConfigEnabled("CLIENTESCOMPARTIR", productos.companyCode);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    // column 1 is the client's code: its row of the client table
                                    Cursor clientCursor = db.queryClient(cursor.getString(1), productos.companyCode);
                                    ArrayList<ClienteModel> clients = ClienteModel.listFromCursor(
                                        clientCursor,
                                        "",
                                        productos.user.getPermisos().codigoempresa,
                                        shared
                                    );
                                    if (clientCursor != null) {
                                        clientCursor.close();
                                    }
                                    if (clients.size() > 0) {
                                        ArrayList known = productos.clientsForFilter;
                                        String code = clients.get(0).getIdentificador();
                                        boolean exists = false;
                                        for (int i = 0; i < known.size(); i++) {
                                            if (((ClienteModel) known.get(i)).getIdentificador().equals(code)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists) {
                                            productos.clientsForFilter.add(clients.get(0));
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            Collections.sort(productos.clientsForFilter);
                        }
                    }
                    productos.refreshRequested = false;
                }
                productos.updateStatusText(Productos.totalCount, false);
                productos.loadingActive = false;
                Dialog dialog = productos.loadingDialog;
                if (dialog != null && dialog.isShowing()) {
                    productos.loadingDialog.dismiss();
                }
            }
        }

        /**
         * Clears highlights and export choices, puts back the mode's fixed filter code if an undo
         * removed it, and shows the loading dialog.
         */
        @Override
        public final void onPreExecute() {
            Productos productos = Productos.this;
            productos.highlightedProducts.clear();
            Productos.exportOptions.clear();
            if (productos.mode == 2 && !productos.activeFilters.contains("4")) {
                productos.activeFilters.add("4");
            } else if (productos.mode == 3 && !productos.activeFilters.contains("6")) {
                productos.activeFilters.add("6");
            }
            productos.loadingDialog.show();
        }
    }

    /**
     * Downloads changed rows for each default sync table and stores them locally. It returns 1
     * when at least one table answered and all of them parsed, and 0 when none answered or any
     * table's JSON failed.
     */
    public final class SyncTask extends AsyncTask {

        public ProgressWaitDialog dialog;
        /**
         * Rows received across all tables; only a positive count triggers a reload.
         */
        public int received = 0;

        @Override
        public final Object doInBackground(Object[] os) {
            Productos productos = Productos.this;
            AppDatabase db = AppDatabase.getInstance(productos.getBaseContext());
            boolean hybrid = db.isConfigEnabled("HIBRIDO", productos.companyCode);
            String authorization = HelperApp.getAuthorization(productos.getApplicationContext());
            ArrayList tables = HelperApp.getDefaultSyncTables(true);
            Context applicationContext = productos.getApplicationContext();
            String server;
            try {
                // Server base address from column 3 of the SERVER app master row; empty when the
                // row is absent.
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
            // With no products loaded yet, the hybrid endpoint is used.
            String path = productos.fetchedProducts.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
            int synced = 0;
            boolean failed = false;
            for (int i = 0; i < tables.size(); i++) {
                String table = (String) tables.get(i);
                // appregbor carries deletions and keeps its sync point in the app master. Other
                // tables use their last modified date for the company.
                boolean deletions = table.equals("appregbor");
                if (deletions) {
                    productos.syncCursor = db.getAppMaster("APPREGBOR");
                } else {
                    productos.syncCursor = db.getLastModifiedByEmpresa(table, productos.companyCode);
                }
                // Spaces in the date become + for the query string.
                String lastSync = HelperApp.getLastSyncDate(productos.syncCursor, deletions).replace(" ", "+");
                String url = String.format(
                    new StringBuilder("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s")
                        .append(hybrid ? "&empresa=" + productos.companyCode : "").toString(),
                    server, path, authorization, productos.user.getMac(), Integer.valueOf(1), lastSync, table,
                    productos.user.getIdUsuario(), productos.user.getPermisos().codigoempresa
                );
                HttpURLConnection connection = HelperApp.openConnection(
                    HelperApp.createUrl(productos.getApplicationContext(), url), "POST");
                String response = HelperApp.readResponse(connection);
                // 999 stands for no readable response code, so the table is skipped.
                int responseCode = 999;
                try {
                    responseCode = connection.getResponseCode();
                } catch (Exception e) {
                    // se conserva el código por defecto
                }
                if (responseCode == 200 && !response.isEmpty()) {
                    Object[] insert = HelperApp.prepareInsertStatement(db, table);
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    // All rows of one table go into one transaction. A JSON error skips
                    // setTransactionSuccessful, so endTransaction rolls back that table and the
                    // task returns 0.
                    writableDatabase.beginTransaction();
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray(table);
                        String timestamp = AppDatabase.currentDateTime();
                        received += jsonArray.length();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String row = jsonArray.getString(j);
                            JSONObject object = new JSONObject(row);
                            if (deletions) {
                                db.deleteRegistros(object.getString("tabla"), object.getString("sentencia"), object.getString("empresa"));
                                // After the last deletion the APPREGBOR mark is reset to 0.
                                if (j + 1 == jsonArray.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }
                            } else {
                                db.insertRow(object.getString((String) insert[1]), row, table,
                                    (SQLiteStatement) insert[0], object, timestamp);
                            }
                        }
                        writableDatabase.setTransactionSuccessful();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    writableDatabase.endTransaction();
                    synced = 1;
                }
            }
            return failed ? 0 : synced;
        }

        /**
         * Shows a toast on failure. Success with rows received triggers a full reload that keeps
         * the current filters; success with no rows changes nothing.
         */
        @Override
        public final void onPostExecute(Object o) {
            Integer result = (Integer) o;
            Productos productos = Productos.this;
            if (!productos.isDestroyed()) {
                if (result.intValue() == 0) {
                    Toast.makeText(productos, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.",
                        Toast.LENGTH_SHORT).show();
                } else if (received > 0) {
                    productos.refreshRequested = true;
                    (productos.dataTask = productos.new DataLoadTask(productos))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { 0 });
                }
                Dialog shown = dialog;
                if (shown != null && shown.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            (dialog = new ProgressWaitDialog(Productos.this,
                Productos.this.getString(R.string.sincronizando), true)).show();
        }
    }

    /**
     * Fills the static fields the preview shows, then opens ProductosPreview. opcion 0 lists the
     * products and 1 groups them by rubro and subrubro; opcion2 picks PDF, preview or Excel.
     */
    public final class PreviewLoadTask extends AsyncTask implements ProductModel.ProgressTask {

        /**
         * Moves the preview dialog one step. The task is handed to the paging helpers as
         * previewTask.
         */
        @Override
        public final void advanceProgress() {
            previewDialog.incrementProgressBy(1);
        }

        public boolean autoClose = true;
        public final int opcion;
        public final int opcion2;

        public PreviewLoadTask(int opcion, int opcion2) {
            this.opcion = opcion;
            this.opcion2 = opcion2;
        }

        @Override
        public final Object doInBackground(Object[] os) {
            Productos productos = Productos.this;
            int size = productos.checkedProducts.size();
            int option = opcion;
            // Without checked products, highlighted scan results take priority. Otherwise the
            // filtered query runs again, with the mode's fixed code restored.
            if (size == 0) {
                autoClose = true;
                if (productos.highlightedProducts.size() > 0) {
                    Productos.products = productos.highlightedProducts;
                } else {
                    if (productos.mode == 2 && !productos.activeFilters.contains("4")) {
                        productos.activeFilters.add("4");
                    } else if (productos.mode == 3 && !productos.activeFilters.contains("6")) {
                        productos.activeFilters.add("6");
                    }
                    ArrayList list = AppDatabase.getInstance(productos).queryProducts(
                        productos.client, productos.loadOffset, productos.activeFilters, productos.searchQuery,
                        productos.conStock, productos.conDescuento, productos.conDescuentoPre,
                        productos.rubroSnapshot, productos.subrubroSnapshot, productos.especieSnapshot,
                        productos.subespecieSnapshot, productos.proveedorSnapshot, productos.topBoughtKey,
                        productos.rubroFilterActive, productos.subrubroFilterActive, productos.especieFilterActive,
                        productos.subespecieFilterActive, productos.proveedorFilterActive, false, "", "",
                        productos.mode == 2 || productos.conEstrella, productos.conMasPedidos,
                        productos.masPedidosCodes, productos.companyCode, productos.searchInputMode,
                        productos.orderMode
                    );
                    productos.queryResults = list;
                    // The paged parser returns the products, their pages and five column flags, in
                    // that order.
                    Object[] result = ProductModel.parseCursorPaged(
                        (Cursor) list.get(1),
                        productos,
                        productos.client.getListapre(),
                        Double.parseDouble(productos.client.getBonifica()),
                        Double.parseDouble(productos.client.getBon1()),
                        Double.parseDouble(productos.client.getBon2()),
                        productos.client,
                        productos.previewTask,
                        Productos.itemsPerColumn,
                        productos.mode,
                        productos.user.getPermisos().codigoempresa
                    );
                    Productos.products = (ArrayList) result[0];
                    Productos.productPages = (ArrayList) result[1];
                    Productos.showInternalTaxes = (Boolean) result[2];
                    Productos.showIva = (Boolean) result[3];
                    Productos.showDiscountColumn = (Boolean) result[4];
                    Productos.showPreAuthColumn = (Boolean) result[5];
                    Productos.showStarColumn = (Boolean) result[6];
                }
                if (option == 0) {
                    Productos.exportOptions.add("lista");
                } else {
                    Productos.exportOptions.add("grupo");
                }
                int option2 = opcion2;
                if (option2 == 0) {
                    Productos.exportOptions.add("pdf");
                } else if (option2 == 1) {
                    Productos.exportOptions.add("preview");
                } else if (option2 == 2) {
                    Productos.exportOptions.add("excel");
                }
            } else {
                // Checked products are paginated directly, without a query.
                ArrayList list = productos.checkedProducts;
                Double.parseDouble(productos.client.getBonifica());
                Double.parseDouble(productos.client.getBon1());
                Double.parseDouble(productos.client.getBon2());
                Object[] result = ProductModel.paginateProducts(
                    list,
                    productos,
                    productos.client,
                    productos.previewTask,
                    Productos.itemsPerColumn,
                    productos.mode,
                    productos.user.getPermisos().codigoempresa
                );
                Productos.products = (ArrayList) result[0];
                Productos.productPages = (ArrayList) result[1];
                Productos.showInternalTaxes = (Boolean) result[2];
                Productos.showIva = (Boolean) result[3];
                Productos.showDiscountColumn = (Boolean) result[4];
                Productos.showPreAuthColumn = (Boolean) result[5];
                Productos.showStarColumn = (Boolean) result[6];
                autoClose = false;
            }
            // Grouped export throws away the flat pages and rebuilds them per subrubro.
            if (option == 1) {
                Productos.productPages.clear();
                Productos.groupedProducts = new LinkedHashMap<>();
                new ArrayList<>();
                AppDatabase db = AppDatabase.getInstance(productos);
                // cantidad de caracteres que entran en una línea según la altura de pantalla
                int maxLineLength;
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) productos.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
                    int heightPixels = metrics.heightPixels;
                    // Scales 120 characters to the screen height. A height of 1920 gives
                    // round(96.3) = 96, plus 1 because it differs from 2392, so 97. Exactly 2392
                    // gives 120. Any error falls back to 120.
                    maxLineLength = Math.round(heightPixels * 120 / 2392.0F);
                    if (heightPixels != 2392) {
                        maxLineLength++;
                    }
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
                    maxLineLength = 120;
                }
                // Walks the rubros in groupKeys order and each rubro's subrubros in descending
                // order. The lists inside rysrMap are sorted in place, so later readers see that
                // order too.
                for (String rubro : productos.groupKeys) {
                    ArrayList<String> subrubros = productos.rysrMap.get(rubro);
                    Collections.sort(subrubros);
                    Collections.reverse(subrubros);
                    for (String subrubro : subrubros) {
                        ArrayList<ProductModel> groupItems = new ArrayList<>();
                        ArrayList<ProductModel> page = new ArrayList<>();
                        Iterator<ProductModel> iterator = Productos.products.iterator();
                        boolean matched = false;
                        boolean newPageStarted = false;
                        int lines = 0;
                        String emptyLabel = "VACIO";
                        while (iterator.hasNext()) {
                            ProductModel model = iterator.next();
                            // VACIO marks an empty rubro or subrubro. It becomes an empty string
                            // for the case-insensitive comparison and is put back on matched
                            // products whose group side is empty.
                            if (model.rubro.equals("VACIO")) {
                                model.rubro = "";
                            }
                            if (model.subrubro.equals("VACIO")) {
                                model.subrubro = "";
                            }
                            if (model.rubro.toUpperCase().equals(rubro.toUpperCase())
                                && model.subrubro.toUpperCase().equals(subrubro.toUpperCase())) {
                                if (rubro.equals("")) {
                                    model.rubro = "VACIO";
                                }
                                if (subrubro.equals("")) {
                                    model.subrubro = "VACIO";
                                }
                                groupItems.add(model);
                                // Each column flag only switches on. Once it is true it is not
                                // checked again, which also skips the discount lookups.
                                if (!Productos.showInternalTaxes) {
                                    double impinternos = model.impinternos;
                                    Productos.showInternalTaxes = impinternos != 0.0 && impinternos != -1.0;
                                }
                                if (!Productos.showIva) {
                                    double iva = model.iva;
                                    Productos.showIva = iva != 0.0 && iva != -1.0;
                                }
                                if (!Productos.showPreAuthColumn) {
                                    double[] discounts = db.getDiscounts(productos.client, model.grupo_dto,
                                        productos.user.getPermisos().codigoempresa, Productos.dtoAutoCompartirClause,
                                        model.getDtocli(), model.getPrecli(), model.incremento,
                                        model.getBulto());
                                    // The pre-authorized column shows when any of the first five
                                    // looked-up values is non-zero or the product has its own
                                    // discount text. The sixth value decides the discount column.
                                    Productos.showPreAuthColumn = discounts[0] != 0.0 || discounts[1] != 0.0
                                        || discounts[2] != 0.0 || discounts[3] != 0.0 || discounts[4] != 0.0
                                        || !model.descuentos.equals("");
                                }
                                if (!Productos.showDiscountColumn) {
                                    Productos.showDiscountColumn = db.getDiscounts(productos.client, model.grupo_dto,
                                        productos.user.getPermisos().codigoempresa, Productos.dtoAutoCompartirClause,
                                        model.getDtocli(), model.getPrecli(), model.incremento,
                                        model.getBulto())[5] != 0.0;
                                }
                                if (!Productos.showStarColumn) {
                                    Productos.showStarColumn = model.getEstrella().equals("1");
                                }
                                // A page closes once its line count reaches itemsPerColumn, and
                                // the next product starts a new page. A long product counts two
                                // lines, so a page can end one line over.
                                if (lines < Productos.itemsPerColumn) {
                                    page.add(model);
                                    newPageStarted = false;
                                } else {
                                    Productos.productPages.add(page);
                                    page = new ArrayList<>();
                                    page.add(model);
                                    lines = 0;
                                    newPageStarted = true;
                                }
                                lines++;
                                // Estimated line width is name plus code plus 62; mode 1 adds the
                                // price, discounts and IVA amount and takes 12 away. A
                                // 40-character name with a 6-character code gives 108, which
                                // exceeds 97, so the product counts two lines.
                                int length = model.getCode().length();
                                int lineLength = model.getName().length() + length + 12 + 50;
                                if (productos.mode == 1) {
                                    int priceLength = model.price.length();
                                    int priceAndDiscounts = model.descuentos.length() + priceLength;
                                    lineLength += model.iva_importe.length() + priceAndDiscounts - 12;
                                }
                                if (lineLength > maxLineLength) {
                                    lines++;
                                }
                                matched = true;
                            }
                        }
                        // Each subrubro closes its own last page, so two groups never share a
                        // page.
                        if (matched) {
                            Productos.productPages.add(page);
                        }
                        if (groupItems.size() != 0) {
                            // Map key: the rubro or VACIO, a dash, then the subrubro or VACIO. An
                            // empty rubro with subrubro TORNILLOS gives VACIO-TORNILLOS.
                            StringBuilder builder = new StringBuilder().append(rubro.equals("") ? "VACIO" : rubro).append("-");
                            if (!subrubro.equals("")) {
                                emptyLabel = subrubro;
                            }
                            String key = builder.append(emptyLabel).toString();
                            Productos.groupedProducts.put(key, groupItems);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Closes the progress dialog, saves the mode-3 pie chart, and opens the preview with the
         * screen's settings and filter parameters.
         */
        @Override
        public final void onPostExecute(Object o) {
            Productos productos = Productos.this;
            if (!productos.isDestroyed()) {
                Dialog dialog = productos.previewDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (productos.mode == 3) {
                    productos.pieChart.saveToGallery("pie", 100);
                }
                Dialog shown = productos.previewDialog;
                if (shown != null && shown.isShowing()) {
                    productos.previewDialog.dismiss();
                }
                Intent intent = new Intent(productos, ProductosPreview.class);
                intent.putExtra("usuario", productos.user);
                intent.putExtra("cliente", productos.client);
                intent.putExtra("mode", productos.mode);
                intent.putExtra("filtros", productos.activeFilters.size() == 0 ? "NO" : "SI");
                intent.putExtra("rysr", productos.rysrMap);
                intent.putExtra("opcion", opcion);
                intent.putExtra("opcion2", opcion2);
                intent.putExtra("mostrarstock", productos.mostrarStock);
                intent.putExtra("cajaproducto", productos.cajaProducto);
                intent.putExtra("etiquetas", productos.etiquetas);
                intent.putExtra("mostrarGrilla", productos.mostrarGrilla);
                intent.putExtra("imagenpdf", productos.imagenPdf);
                intent.putExtra("todosLosProductos", autoClose);
                intent.putExtra("parametersfilters", productos.buildFilterParams());
                productos.startActivity(intent);
            }
        }

        /**
         * Progress counts up to totalCount. Cancelling closes the dialog and cancels this task.
         */
        @Override
        public final void onPreExecute() {
            Productos productos = Productos.this;
            String message = productos.getString(R.string.preparando_informacion);
            productos.previewDialog = new ProgressWaitDialog(productos, message, false);
            productos.previewDialog.setMax(Productos.totalCount);
            productos.previewDialog.setIndeterminate(false);
            productos.previewDialog.setCancelable(true);
            productos.previewDialog.setProgressStyle(1);
            ProgressWaitDialog dialog = productos.previewDialog;
            dialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    Productos.this.previewDialog.dismiss();
                    Productos.this.previewTask.cancel(true);
                }
            };
            dialog.show();
        }
    }

    /**
     * Footer factory for the scroll controller; creating the footer captures its spinner row for
     * isMultiSelect.
     */
    public final class LoadMoreFooterCreator implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group) {
            View view = UiHelpers.inflateLayoutAttach(group, R.layout.loading_more_recyclerview, group, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            Productos.this.loadMoreLayout = layout;
            return new LoadMoreViewHolder(view);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }

    public static final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }
}
