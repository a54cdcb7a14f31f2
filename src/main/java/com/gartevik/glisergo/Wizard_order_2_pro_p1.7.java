/*
 * Sets up the product-selection step of an order wizard for one client. onCreate reads the client,
 * user, mode and flags from the launching Intent, works out three bonus values from an existing
 * order or from the client, and loads per-company settings from the appconfig table. Those
 * settings decide the filter labels, the pagination fields and which floating action buttons
 * appear. onCreate then attaches the filter, sort, help and navigation listeners. Last, it starts
 * either a sync task or a ProductLoadTask on the thread pool. Much of the state is held in static
 * fields, so it outlives each activity instance; onCreate resets the filter indices and lists
 * before using them.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.ProductListAdapter;
import adaptadores.ProductPagerAdapter;
import adaptadores.UiUtils;
import dialogs.DialogCancelListener;
import dialogs.ProgressWaitDialog;
import filters.FilterGroup;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the search, click, product-action and helper callbacks itself, so
 * onCreate can register it directly as the click listener of the sort, filter, discount and
 * supplier buttons.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ProductListAdapter.ProductActionListener, HelperApp.HelperCallback {
    public static ArrayList newProducts;
    /**
     * Read by the filter-summary popup to choose between "Con Stock" and "Sin Stock" for filter
     * code "2". onCreate does not reset it, so as a static it keeps its value across activity
     * instances.
     */
    public static boolean onlyStock;
    /**
     * Chooses "Con Descuento" or "Sin Descuento" in the filter-summary popup for filter code "8".
     * Like onlyStock, onCreate does not reset it.
     */
    public static boolean filterApplied;
    /**
     * Chooses the "Con Dto. Pre Autorizado" or "Sin Dto. Pre Autorizado" text for filter code "9"
     * in the filter-summary popup.
     */
    public static boolean onlyPromo;
    public static ArrayList cachedProducts;
    /**
     * Bound to R.id.pager2 in onCreate, which also gives it a PageChangeTitleListener; the left
     * and right nav buttons are wired beside it.
     */
    public static ViewPager pager;
    public static TextView countLabel;
    /**
     * Taken from the "isacopio" Intent extra, which defaults to false when absent.
     */
    public static boolean isacopio;
    /**
     * Set to the running activity early in onCreate, so it already points here when the
     * asynchronous load tasks start at the end of onCreate.
     */
    public static Wizard_order_2_pro_p1 instance;
    /**
     * The index fields use -1 for no selection, and onCreate puts each of them back to -1 because
     * the statics survive earlier instances.
     */
    public static int savedIndex = -1;
    public static int savedSubIndex = -1;
    public static int savedSubSubIndex = -1;
    public static int selectedBrandIndex = -1;
    /**
     * The id filters use the string "-1" for no selection. onCreate resets each to "-1", except
     * filterQueryText, which becomes empty at the very end.
     */
    public static String filterCategoryId = "-1";
    public static String filterSubcategoryId = "-1";
    public static String filterListId = "-1";
    public static String filterQueryText = "";
    public static String filterSupplierId = "-1";
    /**
     * Either an empty string or a SQL fragment of the form " AND empresa=<empresa>". It is empty
     * when DESPREAUTCOMPARTIR is enabled for the company.
     */
    public static String empresaFilter;
    public static ProductPagerAdapter productAdapter;
    public static ArrayList pageProducts;
    public static ClienteModel client;
    public static UsuarioModel usuario;
    /**
     * Read in onCreate right after loadPedidos(false); when it is null, the three bonus values
     * come from the client instead.
     */
    public static PedidoModel order;
    public static boolean canSync;
    public static boolean exportPending;
    public static boolean filterD;
    public static boolean confirmEnabled;
    public static HelperApp helperApp;
    /**
     * Holds the client's identificador, or its idweb when the identificador is an empty string.
     */
    public static String notes = "";
    public static String screenName;
    public static int selectedPage;
    /**
     * Holds filter code strings. The popup on statusLabel understands "1" to "5", "8" and "9", and
     * the size of the list decides whether fabHistory shows when the filter menu opens. The
     * "filtros" Intent extra replaces it when present.
     */
    public static ArrayList<String> activeFilters;
    public static String lastSearchText = "";
    /**
     * Shown under the "Búsqueda" heading when filter code "1" is active.
     */
    public static String searchQuery = "";
    public static List<String> cartCodes;
    public static List<String> categoryNames;
    public static List<String> brandNames;
    public static List<String> familyNames;
    public int filterLevel;
    public String lastQuery;
    public MenuItem searchItem;
    public HashMap<String, ProductoMasComprado> mostBoughtProducts;
    public MenuItem clearItem;
    public FloatingActionButton fabAddProduct2;
    public MenuItem filterItem;
    public String rubroLabel;
    public FloatingActionButton fabAdd;
    public String subrubroLabel;
    public FloatingActionButton fabOption2;
    public String especieLabel;
    public FloatingActionButton fabConfirm;
    public String subespecieLabel;
    public FloatingActionButton fabConfirm2;
    /**
     * The CAJAPETIQUETA value split on "-". Only indices 3, 4, 7 and 8 are read, for the rubro,
     * subrubro, especie and subespecie labels. It stays null when no such row exists.
     */
    public String[] labels;
    public FloatingActionButton fabOption5;
    public boolean barcodeMode;
    public FloatingActionButton fabAll;
    public int columnCount;
    public Intent returnIntent;
    public int pageNumber;
    public String simbolo;
    public List<String> categoryList;
    public ProgressWaitDialog loadingDialog;
    public List<String> brandList;
    /**
     * Despite its name, holds the dash-separated pagination field names, "rubro-subrubro" by
     * default or the CAMPOSPAGINACION value. onCreate matches these against the labels to build
     * clientCode.
     */
    public String currencyCode;
    public List<String> supplierList;
    /**
     * A string of digits 1 to 4, one per pagination field that matched a label. It falls back to
     * "12" when nothing matched.
     */
    public String clientCode;
    public List<String> familyList;
    /**
     * Defaults to "1" and is replaced by the CANTIDADPAGINACION setting.
     */
    public String paginationSize;
    /**
     * Cleared when the user cancels the loading dialog.
     */
    public boolean loadingInProgress;
    public List<String> labelList;
    public List<String> originalC;
    public ArrayList cartItems;
    /**
     * Created and started only on the non-HIBRIDO path of onCreate. The loading dialog's cancel
     * callback calls cancel(true) on it.
     */
    public ProductLoadTask loadTask;
    public MenuItem sortItem;
    public HashMap<String, String> attributeMap;
    /**
     * Set to true in onCreate. While true, cancelling the loading dialog also finishes the
     * activity.
     */
    public boolean barcodeEnabled;
    /**
     * True when the database has a discount rule for the client's codigo.
     */
    public boolean editable;
    public int docType;
    /**
     * The three selection lists and filteredS feed filter code "3" of the summary popup. Each
     * non-empty list becomes a FilterGroup named after its current label.
     */
    public List<String> selectedRubros;
    public List<String> selectedSubrubros;
    public List<ProductModel> products;
    public List<String> selectedEspecies;
    public boolean discountApplied;
    public List<ProductModel> cartProducts;
    public List<String> filteredS;
    public boolean editable2;
    public ArrayList<ProductModel> products2;
    /**
     * Shown in the summary popup as the "Proveedores" group when non-empty.
     */
    public List<String> availableFilters;
    public ArrayList groupSource;
    public ArrayList<ProductModel> cartProducts2;
    public View rootView;
    public ArrayList brandSource;
    public ArrayList familySource;
    public TextView countLabel2;
    public com.google.android.material.floatingactionbutton.FloatingActionButton confirmButton;
    public ArrayList pendingItems;
    public TextView removeLastLabel;
    public FloatingActionButton fabCopy;
    public ArrayList priceList2;
    public FloatingActionButton fabCart;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton addButton;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabBulk;
    public FloatingActionButton fabPrint;
    public FloatingActionButton fabHistory;
    /**
     * The "home" Intent extra, 0 when absent.
     */
    public int homeFlag;
    public FloatingActionButton fabCancel;
    /**
     * The company from the user's permissions. Appconfig rows apply only when their empresa equals
     * it, unless the config is shared.
     */
    public String empresa;
    public FloatingActionButton fabFilter;
    public boolean pendingReload;
    public FloatingActionButton fabCancel2;
    public String companyName;
    public FloatingActionButton fabDiscount;
    public String summaryText;
    public FloatingActionButton fabPreAuth;
    /**
     * The DESTACADONOMBRE config value for the user's company.
     */
    public String campaignCode;
    public FloatingActionButton fabFinish;
    public FloatingActionButton fabMostBought;
    public TextView statusLabel;
    public MenuItem barcodeItem;
    public int counter2;
    public MenuItem menuDelete;
    /**
     * Taken from the "mode" Intent extra; the value "Editar" makes onCreate apply client discounts
     * to products2.
     */
    public String mode = "";
    /**
     * clearAllFilters is true only for the duration of the resetFilters(4) call made by the
     * "quitar filtros" label.
     */
    public boolean suppressSelectionCallback = false;
    public boolean clearAllFilters = false;
    public boolean pauseFragment = false;
    /**
     * The "haspromocion" Intent extra, false by default.
     */
    public boolean hasBonus = false;
    public int counter = 0;
    /**
     * Defaults to 2 and is replaced by the integer parsed from the MOSTRARSTOCK setting.
     */
    public int maxRetries = 2;
    /**
     * The raw CAJAPRODUCTO value, kept as a string.
     */
    public String boxConfig = "111000000";
    /**
     * The three bonus values default to 0.0 and keep that value if onCreate fails while deriving
     * them.
     */
    public double bonifi = 0.0;
    public double bonifi2 = 0.0;
    public double bonifi3 = 0.0;
    /**
     * Defaults to "1" and is replaced by the UNIDADESPACK setting.
     */
    public String defaultQuantity = "1";
    /**
     * Defaults to "0" and is replaced by the VALIDARCANTIDAD setting.
     */
    public String validateQuantity = "0";
    public String alphanumericCode = "";
    /**
     * ORDPRODDEF maps "1" to "6", "2" to "1" and "3" to "3"; without that setting it stays "3".
     */
    public String defaultViewMode = "3";
    public String imageMode;
    /**
     * Holds the FILTRARESTERLLA setting. Only "1" shows fabCopy as the "Productos Estrella"
     * filter.
     */
    public String lastScanCode;
    /**
     * Holds the FILTRARMASPED setting. Only "1" shows fabCart as the most-ordered filter.
     */
    public String filtrarMasPedidos;
    /**
     * Holds the FILTRARSTOCK setting. Only "1" keeps fabPrint visible and clickable.
     */
    public String lastSearchCode;
    public String newClientBonus;
    /**
     * When true, closing fabMenu does not restore the menu items. Each fabMenu2 toggle sets it
     * back to false, so it affects at most one toggle.
     */
    public boolean suppressToggle;
    /**
     * Assigned together with defaultViewMode only when an ORDPRODDEF row is found; otherwise it
     * stays null.
     */
    public String currentViewMode;

    /**
     * Builds the screen state in a fixed order. Intent extras and bonuses come first, then the
     * static filters are reset, then appconfig is read. The labels and pagination values read from
     * appconfig decide which buttons are shown and how clientCode is built, so they must come
     * before the view setup. The product load starts last, after every listener is attached. The
     * Intent must carry "cliente" and "usuario", because their methods are called without null
     * checks.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);
        helperApp = new HelperApp<>(this);
        setupToolbar();
        instance = this;
        this.returnIntent = getIntent();
        client = (ClienteModel) this.returnIntent.getParcelableExtra("cliente");
        usuario = (UsuarioModel) this.returnIntent.getParcelableExtra("usuario");
        isacopio = this.returnIntent.getBooleanExtra("isacopio", false);
        this.homeFlag = this.returnIntent.getIntExtra("home", 0);
        this.hasBonus = getIntent().getBooleanExtra("haspromocion", false);
        screenName = getComponentName().getShortClassName().toLowerCase();
        // Resolves the display symbol for the client's moneda, used as the currency sign on this
        // screen.
        this.simbolo = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
        this.returnIntent.getParcelableArrayListExtra("pending");
        this.mode = this.returnIntent.getStringExtra("mode");
        this.empresa = usuario.getPermisos().getEmpresa();
        // loadPedidos(false) runs before the bonus block reads the static order.
        loadPedidos(false);
        // With an order, bonifi starts from its bonifica value, and the entries 001, 101 and 201,
        // when found, override bonifi, bonifi2 and bonifi3. Without an order, the three come from
        // the client. Any failure is swallowed and keeps the values set so far. For example, if
        // getBon1 fails to parse, bonifi keeps the client value while bonifi2 and bonifi3 stay
        // 0.0.
        try {
            if (order != null) {
                this.bonifi = HelperApp.parseDouble(order.getBonifica());
                if (order.findBoniRec("001") != null) {
                    // The valor goes through round, then formatNumber, then parseDouble, so bonifi
                    // holds the number as formatted rather than the raw valor.
                    this.bonifi = HelperApp.parseDouble(HelperApp.formatNumber(this, HelperApp.round(this, order.findBoniRec("001").getValor())));
                }
                if (order.findBoniRec("101") != null) {
                    this.bonifi2 = HelperApp.parseDouble(HelperApp.formatNumber(this, HelperApp.round(this, order.findBoniRec("101").getValor())));
                }
                if (order.findBoniRec("201") != null) {
                    this.bonifi3 = HelperApp.parseDouble(HelperApp.formatNumber(this, HelperApp.round(this, order.findBoniRec("201").getValor())));
                }
            } else {
                this.bonifi = Double.parseDouble(client.getBonifica());
                this.bonifi2 = Double.parseDouble(client.getBon1());
                this.bonifi3 = Double.parseDouble(client.getBon2());
            }
        } catch (Exception unused) {
        }
        if (this.products2 == null) {
            this.products2 = new ArrayList<>();
        } else if (this.mode.equals("Editar")) {
            HelperApp.applyClientDiscounts(this, this.products2, client, this.bonifi, this.bonifi2, this.bonifi3, this.empresa);
        }
        // The filter state is static, so it is cleared here to stop selections from an earlier
        // instance leaking into this one.
        savedIndex = -1;
        savedSubIndex = -1;
        savedSubSubIndex = -1;
        selectedBrandIndex = -1;
        filterCategoryId = "-1";
        filterSubcategoryId = "-1";
        filterListId = "-1";
        // Holds "-1" only until the end of onCreate, where it becomes empty after the load has
        // been started.
        filterQueryText = "-1";
        filterSupplierId = "-1";
        this.selectedRubros = new ArrayList<>();
        this.selectedSubrubros = new ArrayList<>();
        this.selectedEspecies = new ArrayList<>();
        this.filteredS = new ArrayList<>();
        this.availableFilters = new ArrayList<>();
        this.groupSource = new ArrayList<>();
        this.brandSource = new ArrayList<>();
        this.priceList2 = new ArrayList<>();
        activeFilters = ListUtils.newList();
        cartCodes = new ArrayList<>();
        categoryNames = new ArrayList<>();
        brandNames = new ArrayList<>();
        familyNames = new ArrayList<>();
        newProducts = new ArrayList<>();
        cachedProducts = new ArrayList<>();
        this.familySource = new ArrayList<>();
        this.pendingItems = new ArrayList<>();
        this.filterLevel = 0;
        this.barcodeMode = false;
        helperApp = new HelperApp<>(this);
        // An empty identificador marks a client without one, so idweb is used instead.
        notes = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        this.discountApplied = false;
        this.editable2 = false;
        this.cartProducts2 = new ArrayList<>();
        this.barcodeEnabled = true;
        this.counter2 = 3;
        this.attributeMap = new HashMap<>();
        this.lastQuery = "";
        this.mostBoughtProducts = new HashMap<>();
        this.brandList = new ArrayList<>();
        this.labelList = new ArrayList<>();
        this.familyList = new ArrayList<>();
        this.originalC = new ArrayList<>();
        // A new client (empty identificador) gets the str_lista_de_precios2 text with "Nuevo" and
        // its price list. Others get their identificador, name and price list.
        if (client.getIdentificador().equals("")) {
            this.summaryText = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", client.getListapre()}, new StringBuilder(" "));
        } else {
            this.summaryText = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{client.getIdentificador(), client.getName(), client.getListapre()}, new StringBuilder(" "));
        }
        // Filter codes passed in the Intent replace the empty list, so earlier choices show again
        // in the summary popup.
        if (this.returnIntent.getStringArrayListExtra("filtros") != null) {
            activeFilters = this.returnIntent.getStringArrayListExtra("filtros");
        }
        // Default labels, which the CAJAPETIQUETA setting may override below.
        this.rubroLabel = "Rubros";
        this.subrubroLabel = "Subrubros";
        this.especieLabel = "Especie";
        this.subespecieLabel = "Subespecie";
        this.imageMode = "";
        this.pendingReload = false;
        new Handler();
        this.companyName = AppDatabase.getInstance(this).getClienteConfig(this.empresa);
        // Default pagination fields, matched later against the label texts.
        this.currencyCode = "rubro-subrubro";
        this.paginationSize = "1";
        AppDatabase db2 = AppDatabase.getInstance(this);
        boolean shared = db2.isConfigShared(this.empresa);
        // Per-company settings; a shared config applies every row regardless of company
        Cursor t = db2.getTableRows("appconfig");
        // Each row holds a JSON object with campo, empresa and valor in column 1. The checks are
        // independent, so when several matching rows share a campo, the last one read wins.
        if (t != null && t.moveToFirst()) {
            do {
                try {
                    // A malformed row, or one missing campo or empresa, throws JSONException. It
                    // is caught below and skips only the rest of that row.
                    JSONObject json = new JSONObject(t.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.defaultQuantity = json.getString("valor");
                    }
                    if (json.getString("campo").equals("VALIDARCANTIDAD") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.validateQuantity = json.getString("valor");
                    }
                    if (json.getString("campo").equals("MOSTRARSTOCK") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.maxRetries = Integer.parseInt(json.getString("valor"));
                    }
                    if (json.getString("campo").equals("CAJAPRODUCTO") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.boxConfig = json.getString("valor");
                    }
                    if (json.getString("campo").equals("MODIMGPROD") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.imageMode = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARESTERLLA") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.lastScanCode = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARMASPED") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.filtrarMasPedidos = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARSTOCK") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.lastSearchCode = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CODPRODALFA") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.alphanumericCode = json.getString("valor");
                    }
                    if (json.getString("campo").equals("ORDPRODDEF") && (shared || json.getString("empresa").equals(this.empresa))) {
                        String valor = json.getString("valor");
                        // The string switch is written out by hand. c starts at 65535 to mean no
                        // match, and the hash codes 49, 50 and 51 are those of "1", "2" and "3".
                        // For "2", c becomes 1 and defaultViewMode becomes "1". Any other value
                        // leaves defaultViewMode unchanged but still copies it into
                        // currentViewMode.
                        char c = 65535;
                        int hashCode = valor.hashCode();
                        if (hashCode != 49) {
                            if (hashCode != 50) {
                                if (hashCode == 51 && valor.equals("3")) {
                                    c = 2;
                                }
                            } else if (valor.equals("2")) {
                                c = 1;
                            }
                        } else if (valor.equals("1")) {
                            c = 0;
                        }
                        if (c == 0) {
                            this.defaultViewMode = "6";
                        } else if (c == 1) {
                            this.defaultViewMode = "1";
                        } else if (c == 2) {
                            this.defaultViewMode = "3";
                        }
                        this.currentViewMode = this.defaultViewMode;
                    }
                    if (json.getString("campo").equals("CAJAPETIQUETA") && (shared || json.getString("empresa").equals(this.empresa))) {
                        // The -1 limit keeps trailing empty fields. For example, "a-b-c-R-S-x-y--"
                        // gives nine parts, with labels[3]="R", labels[4]="S", and labels[7] and
                        // labels[8] empty. Rubro and subrubro replace the defaults only when
                        // non-empty. Especie and subespecie are copied as is, so an empty value
                        // there hides their filter buttons. A value with too few parts throws and
                        // is caught, keeping the labels set before the failing index.
                        this.labels = json.getString("valor").split("-", -1);
                        try {
                            if (!this.labels[3].equals("")) {
                                this.rubroLabel = this.labels[3];
                            }
                            if (!this.labels[4].equals("")) {
                                this.subrubroLabel = this.labels[4];
                            }
                            this.especieLabel = this.labels[7];
                            this.subespecieLabel = this.labels[8];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.getString("campo").equals("CAMPOSPAGINACION") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.currencyCode = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CANTIDADPAGINACION") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.paginationSize = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CLINUEVOBONI2") && (shared || json.getString("empresa").equals(this.empresa))) {
                        this.newClientBonus = json.getString("valor");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } while (t.moveToNext());
        }
        if (t != null) {
            t.close();
        }
        // newClientBonus has no default; it is only evaluated when the client has an empty
        // identificador.
        if (client.getIdentificador().equals("") && "1".equals(this.newClientBonus)) {
            // clearBoni2 runs for a new client when the CLINUEVOBONI2 setting is "1".
            client.clearBoni2();
        }
        // With DESPREAUTCOMPARTIR enabled, the fragment is empty and queries are not narrowed to
        // this company.
        empresaFilter = db2.isConfigEnabled("DESPREAUTCOMPARTIR", this.empresa) ? "" : " AND empresa=" + this.empresa;
        // Maps each pagination field name to the index of its label: 1-4
        this.clientCode = "";
        // Both sides are lowercased, so the match ignores case. For example, "rubro-subrubro" with
        // labels[3]="Rubro" and labels[4]="Subrubro" yields "12". A token matching no label adds
        // nothing. If labels is null, every token throws, the exception is caught, and clientCode
        // stays empty.
        for (String toLowerCase : this.currencyCode.split("-")) {
            String toLowerCase2 = toLowerCase.toLowerCase();
            try {
                if (!this.labels[3].isEmpty() && this.labels[3].toLowerCase().equals(toLowerCase2)) {
                    this.clientCode += "1";
                } else if (!this.labels[4].isEmpty() && this.labels[4].toLowerCase().equals(toLowerCase2)) {
                    this.clientCode += "2";
                } else if (!this.labels[7].isEmpty() && this.labels[7].toLowerCase().equals(toLowerCase2)) {
                    this.clientCode += "3";
                } else if (!this.labels[8].isEmpty() && this.labels[8].toLowerCase().equals(toLowerCase2)) {
                    this.clientCode += "4";
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        // With no matches, clientCode falls back to fields 1 and 2.
        if (this.clientCode.isEmpty()) {
            this.clientCode = "12";
        }
        countLabel = (TextView) findViewById(R.id.txtcategoria);
        this.confirmButton = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        ((com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2)).setVisibility(8);
        this.fabMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        this.statusLabel = (TextView) findViewById(R.id.estado);
        this.fabCopy = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        this.fabCart = (FloatingActionButton) findViewById(R.id.sort_numeric);
        this.addButton = (FloatingActionButton) findViewById(R.id.filter);
        this.fabBulk = (FloatingActionButton) findViewById(R.id.filter2);
        this.fabPrint = (FloatingActionButton) findViewById(R.id.filter_stock);
        this.fabHistory = (FloatingActionButton) findViewById(R.id.filter4);
        this.fabCancel = (FloatingActionButton) findViewById(R.id.filter3);
        this.fabFilter = (FloatingActionButton) findViewById(R.id.filter6);
        this.fabCancel2 = (FloatingActionButton) findViewById(R.id.filter5);
        this.fabFinish = (FloatingActionButton) findViewById(R.id.filter7);
        this.fabDiscount = (FloatingActionButton) findViewById(R.id.filter_disccount);
        this.fabPreAuth = (FloatingActionButton) findViewById(R.id.filter_disccountpre);
        // Hidden at first. The fabMenu toggle listener shows it only while removeLastLabel is
        // visible.
        this.fabFilter.setVisibility(8);
        this.fabMostBought = (FloatingActionButton) findViewById(R.id.filter8);
        this.fabMenu2 = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
        this.fabAddProduct2 = (FloatingActionButton) findViewById(R.id.select_order);
        this.fabAddProduct2.setVisibility(0);
        this.fabAddProduct2.setOnClickListener(this);
        this.fabAdd = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        this.fabOption2 = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        this.fabConfirm = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        this.fabConfirm2 = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        this.fabOption5 = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        this.fabAll = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        // fabAll starts in the primary colour, unlike the other sort buttons set up here.
        this.fabAll.setColorNormalResId(R.color.colorPrimary);
        this.fabAdd.setOnClickListener(this);
        this.fabOption2.setOnClickListener(this);
        this.fabConfirm.setOnClickListener(this);
        this.fabConfirm2.setOnClickListener(this);
        this.fabOption5.setOnClickListener(this);
        this.fabAll.setOnClickListener(this);
        // rubroLabel and subrubroLabel are never empty at this point, because the appconfig loop
        // replaces them only with non-empty text, so their two buttons are always shown. Especie
        // and subespecie can be empty, and then their buttons stay as the layout defines them.
        if (!this.rubroLabel.equals("")) {
            this.addButton.setVisibility(0);
            this.addButton.setOnClickListener(this);
            this.addButton.setTag(0);
            FloatingActionButton floatingActionButton = this.addButton;
            ListUtils.appendLabel(new StringBuilder("Filtrar por "), this.rubroLabel, floatingActionButton);
        }
        if (!this.subrubroLabel.equals("")) {
            this.fabBulk.setVisibility(0);
            this.fabBulk.setOnClickListener(this);
            this.fabBulk.setTag(0);
            FloatingActionButton floatingActionButton2 = this.fabBulk;
            ListUtils.appendLabel(new StringBuilder("Filtrar por "), this.subrubroLabel, floatingActionButton2);
        }
        if (!this.especieLabel.equals("")) {
            this.fabCancel.setVisibility(0);
            this.fabCancel.setOnClickListener(this);
            this.fabCancel.setTag(0);
            FloatingActionButton floatingActionButton3 = this.fabCancel;
            ListUtils.appendLabel(new StringBuilder("Filtrar por "), this.especieLabel, floatingActionButton3);
        }
        if (!this.subespecieLabel.equals("")) {
            this.fabCancel2.setVisibility(0);
            this.fabCancel2.setOnClickListener(this);
            this.fabCancel2.setTag(0);
            FloatingActionButton floatingActionButton4 = this.fabCancel2;
            ListUtils.appendLabel(new StringBuilder("Filtrar por "), this.subespecieLabel, floatingActionButton4);
        }
        // The discount button appears unless the user's maximum discount is exactly "0".
        if (!usuario.getPermisos().getDescuentoMaximo().equals("0")) {
            this.fabDiscount.setVisibility(0);
            this.fabDiscount.setOnClickListener(this);
        }
        if (usuario.getPermisos().canUsePreAuthorizedDiscounts()) {
            this.fabPreAuth.setVisibility(0);
            this.fabPreAuth.setOnClickListener(this);
        }
        // Builds one popup entry per code in activeFilters, in list order. Codes without a case,
        // such as "6" or "7", add nothing, and an empty activeFilters shows no popup.
        this.statusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Wizard_order_2_pro_p1.activeFilters.size() > 0) {
                    ArrayList arrayList3 = new ArrayList<>();
                    for (String str : Wizard_order_2_pro_p1.activeFilters) {
                        char c = 65535;
                        // For single-character strings, hashCode equals the character code, so 49
                        // to 53 are "1" to "5", 56 is "8" and 57 is "9".
                        switch (str.hashCode()) {
                            case 49:
                                if (str.equals("1")) {
                                    c = 0;
                                    break;
                                }
                                break;
                            case 50:
                                if (str.equals("2")) {
                                    c = 1;
                                    break;
                                }
                                break;
                            case 51:
                                if (str.equals("3")) {
                                    c = 2;
                                    break;
                                }
                                break;
                            case 52:
                                if (str.equals("4")) {
                                    c = 3;
                                    break;
                                }
                                break;
                            case 53:
                                if (str.equals("5")) {
                                    c = 4;
                                    break;
                                }
                                break;
                            case 56:
                                if (str.equals("8")) {
                                    c = 5;
                                    break;
                                }
                                break;
                            case 57:
                                if (str.equals("9")) {
                                    c = 6;
                                    break;
                                }
                                break;
                        }
                        if (c == 0) {
                            ArrayList arrayList4 = new ArrayList<>();
                            AdapterUtils.addGroup(arrayList4, Wizard_order_2_pro_p1.searchQuery, "Búsqueda", arrayList4, arrayList3);
                        } else if (c == 1) {
                            AppUtils.addPairToList("Stock", UiUtils.singletonList(Wizard_order_2_pro_p1.onlyStock ? "Con Stock" : "Sin Stock"), arrayList3);
                        } else if (c == 2) {
                            // Code "3" expands into one group per non-empty selection list. If all
                            // of them are empty, it adds nothing.
                            if (Wizard_order_2_pro_p1.this.selectedRubros.size() > 0) {
                                arrayList3.add(new FilterGroup(Wizard_order_2_pro_p1.this.rubroLabel, Wizard_order_2_pro_p1.this.selectedRubros));
                            }
                            if (Wizard_order_2_pro_p1.this.selectedSubrubros.size() > 0) {
                                arrayList3.add(new FilterGroup(Wizard_order_2_pro_p1.this.subrubroLabel, Wizard_order_2_pro_p1.this.selectedSubrubros));
                            }
                            if (Wizard_order_2_pro_p1.this.selectedEspecies.size() > 0) {
                                arrayList3.add(new FilterGroup(Wizard_order_2_pro_p1.this.especieLabel, Wizard_order_2_pro_p1.this.selectedEspecies));
                            }
                            if (Wizard_order_2_pro_p1.this.filteredS.size() > 0) {
                                arrayList3.add(new FilterGroup(Wizard_order_2_pro_p1.this.subespecieLabel, Wizard_order_2_pro_p1.this.filteredS));
                            }
                            if (Wizard_order_2_pro_p1.this.availableFilters.size() > 0) {
                                arrayList3.add(new FilterGroup("Proveedores", Wizard_order_2_pro_p1.this.availableFilters));
                            }
                        } else if (c == 3) {
                            AppUtils.addPairToList("Productos Estrella", UiUtils.singletonList("Estrella"), arrayList3);
                        } else if (c == 4) {
                            AppUtils.addPairToList("Productos Más Pedidos", UiUtils.singletonList("Más pedidos"), arrayList3);
                        } else if (c == 5) {
                            AppUtils.addPairToList("Descuentos", UiUtils.singletonList(Wizard_order_2_pro_p1.filterApplied ? "Con Descuento" : "Sin Descuento"), arrayList3);
                        } else if (c == 6) {
                            AppUtils.addPairToList("Dtos. Pre Autorizados", UiUtils.singletonList(Wizard_order_2_pro_p1.onlyPromo ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"), arrayList3);
                        }
                    }
                    // The popup is anchored to statusLabel, the view that was tapped.
                    HelperApp.buildFilterPopup(Wizard_order_2_pro_p1.this, Wizard_order_2_pro_p1.this.statusLabel, arrayList3).show();
                }
            }
        });
        // The supplier filter button appears only for users with the canFilterBySupplier
        // permission.
        if (usuario.getPermisos().canFilterBySupplier()) {
            this.fabFinish.setVisibility(0);
            this.fabFinish.setOnClickListener(this);
            this.fabFinish.setTag(0);
            this.fabFinish.setLabelText("Filtrar por proveedor");
        }
        // The help dialog is not cancelable, so only "Entendido" closes it. Its text includes the
        // rubro and subrubro labels as they are at the moment of the tap.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1.this, "Información", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por código o nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al pedido automáticamente.\nSi el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir el producto al pedido, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por " + Wizard_order_2_pro_p1.this.rubroLabel + " y " + Wizard_order_2_pro_p1.this.subrubroLabel + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
                builder.setCancelable(false);
                builder.setPositiveButton("Entendido", new NoOpDialogListener10());
                Dialog dialog = builder.create();
                dialog.show();
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(Wizard_order_2_pro_p1.this.getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });
        this.fabHistory.setOnClickListener(this);
        this.fabFilter.setOnClickListener(this);
        // The setting is compared with "1".equals(...), so a missing value (null) counts as off.
        if (!"1".equals(this.lastSearchCode)) {
            this.fabPrint.setVisibility(8);
        } else {
            this.fabPrint.setOnClickListener(this);
        }
        if (!"1".equals(this.lastScanCode)) {
            this.fabCopy.setVisibility(8);
        } else {
            this.fabCopy.setLabelText("Productos Estrella");
            this.fabCopy.setImageResource(R.mipmap.star_off);
            this.fabCopy.setOnClickListener(this);
        }
        if (!"1".equals(this.filtrarMasPedidos)) {
            this.fabCart.setVisibility(8);
        } else {
            this.fabCart.setLabelText("Productos Mas Pedidos");
            this.fabCart.setImageResource(R.mipmap.ic_action_filter);
            this.fabCart.setOnClickListener(this);
        }
        if (usuario.getPermisos().canViewMostBought()) {
            this.fabMostBought.setVisibility(0);
            this.fabMostBought.setOnClickListener(this);
            this.fabMostBought.setLabelText("Productos más comprados");
        }
        // On open, fabFilter follows the visibility of removeLastLabel, and fabHistory shows only
        // when some filter is active. On close, the menu items come back unless suppressToggle is
        // set, and the menu itself is hidden.
        this.fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean z) {
                if (z) {
                    Wizard_order_2_pro_p1.this.fabMenu.setVisibility(0);
                    if (Wizard_order_2_pro_p1.this.removeLastLabel.getVisibility() == 8) {
                        Wizard_order_2_pro_p1.this.fabFilter.setVisibility(8);
                    } else {
                        Wizard_order_2_pro_p1.this.fabFilter.setVisibility(0);
                    }
                    if (Wizard_order_2_pro_p1.activeFilters.size() > 0) {
                        Wizard_order_2_pro_p1.this.fabHistory.setVisibility(0);
                    } else {
                        Wizard_order_2_pro_p1.this.fabHistory.setVisibility(8);
                    }
                } else {
                    if (!Wizard_order_2_pro_p1.this.suppressToggle) {
                        Wizard_order_2_pro_p1.this.setMenuItemsVisible(true);
                    }
                    Wizard_order_2_pro_p1.this.fabMenu.setVisibility(8);
                }
            }
        });
        // suppressToggle is reset after every open or close of the sort menu.
        this.fabMenu2.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean z) {
                if (z) {
                    Wizard_order_2_pro_p1.this.fabMenu2.setVisibility(0);
                } else {
                    Wizard_order_2_pro_p1.this.setMenuItemsVisible(true);
                    Wizard_order_2_pro_p1.this.fabMenu2.setVisibility(8);
                }
                Wizard_order_2_pro_p1.this.suppressToggle = false;
            }
        });
        this.countLabel2 = (TextView) findViewById(R.id.quitarfiltros);
        this.countLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wizard_order_2_pro_p1.this.clearAllFilters = true;
                Wizard_order_2_pro_p1.this.resetFilters(4);
                Wizard_order_2_pro_p1.this.clearAllFilters = false;
            }
        });
        this.removeLastLabel = (TextView) findViewById(R.id.quitaultimo);
        this.removeLastLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the "quitar último" label hands the work to processFilterSelection.
                Wizard_order_2_pro_p1.this.processFilterSelection();
            }
        });
        // fabCancel is shown when either the especie or the subespecie label is non-empty.
        if (!this.especieLabel.equals("") || !this.subespecieLabel.equals("")) {
            this.fabCancel.setVisibility(0);
        }
        this.products = new ArrayList<>();
        pageProducts = new ArrayList<>();
        this.cartProducts = new ArrayList<>();
        this.cartItems = new ArrayList();
        // These static flags are reset for each new activity instance.
        canSync = false;
        exportPending = false;
        filterD = false;
        confirmEnabled = false;
        this.countLabel2 = (TextView) findViewById(R.id.quitarfiltros);
        this.countLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wizard_order_2_pro_p1.this.clearAllFilters = true;
                Wizard_order_2_pro_p1.this.resetFilters(4);
                Wizard_order_2_pro_p1.this.clearAllFilters = false;
            }
        });
        pager = (ViewPager) findViewById(R.id.pager2);
        pager.addOnPageChangeListener(new PageChangeTitleListener());
        this.loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);
        // Cancelling the loading dialog dismisses it, cancels the load with interruption and
        // clears loadingInProgress. The activity also closes when barcodeEnabled is true, which is
        // the value onCreate sets.
        this.loadingDialog.setCancelCallback(new DialogCancelListener() {
            @Override
            public void onCancel() {
                Wizard_order_2_pro_p1.this.loadingDialog.dismiss();
                Wizard_order_2_pro_p1.this.loadTask.cancel(true);
                Wizard_order_2_pro_p1.this.loadingInProgress = false;
                if (Wizard_order_2_pro_p1.this.barcodeEnabled) {
                    Wizard_order_2_pro_p1.this.finish();
                }
            }
        });
        ImageButton imageButton = (ImageButton) findViewById(R.id.left_nav);
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.right_nav);
        imageButton.setOnClickListener(new PreviousPageListener());
        imageButton2.setOnClickListener(new NextPageListener());
        this.campaignCode = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", usuario.getPermisos().getEmpresa());
        // Looks up whether a discount rule exists for the client's codigo.
        this.editable = AppDatabase.getInstance(this).hasDiscountRule(client.getCodigo());
        // The order is rebuilt from the cart before any product load starts.
        buildOrderFromCart();
        // In HIBRIDO mode, an online device runs SyncDataTask with true, and an offline one gets
        // showNoStockDialog instead. Otherwise ProductLoadTask runs with 0. THREAD_POOL_EXECUTOR
        // lets the task run in parallel instead of on the default serial executor.
        if (db2.isConfigEnabled("HIBRIDO", this.empresa)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            } else {
                showNoStockDialog();
            }
        } else {
            this.loadTask = new ProductLoadTask(this);
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
        // Cleared only after the load task has been handed to the executor.
        filterQueryText = "";
    }
}
