/*
 * Sets up a product-picking screen for building or editing a client's order: setupScreen loads the
 * bonus values, header text and reset filter state, then reads the appconfig rows that choose
 * filter labels and feature flags. It then binds the floating buttons, menus and product list.
 * setupScreen reads client, user, intent, companyCode and mode without null checks, so they must
 * be assigned before it runs, and it calls findViewById, so the content view must already be set.
 * The filter ids and text are static fields, so every instance of the activity shares them, and
 * setupScreen resets them each time it runs. Most floating buttons share the activity itself as
 * their click listener.
 */
package com.gartevik.glisergo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.ProductAdapter;
import dialogs.LoadingDialog;
import helper.ActionHelper;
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
import prefs.PreferenceUtils;

/**
 * The activity passes itself as the View.OnClickListener for most of the floating buttons wired in
 * setupScreen, so one click handler receives clicks from all of them.
 */
public class Wizard_order_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ActionHelper.ActionCallbacks,
        ProductAdapter.ProductActionListener,
        ProductAdapter.OrderActions,
        HelperApp.HelperCallback {

    /**
     * Numeric filter ids use -1 to mean no filter. They are static, so a value set by one instance
     * is seen by the next until setupScreen resets them.
     */
    public static int categoryId = -1;
    public static int brandId = -1;
    public static int especieFilterId = -1;
    public static int familyId = -1;
    /**
     * String counterparts of the numeric filters, using "-1" as the no-filter value. setupScreen
     * sets searchText to "-1" with the others and later sets it back to "".
     */
    public static String productId = "-1";
    public static String clientId = "-1";
    public static String especieCode = "-1";
    public static String searchText = "";
    public static String supplierCode = "-1";
    /**
     * Holds either "" or " AND empresa=" followed by companyCode, as chosen from
     * DESPREAUTCOMPARTIR in setupScreen. Being static, it can be read wherever this class is
     * visible.
     */
    public static String dpaCondicionEmpresa;
    public FloatingActionButton fabSave;
    public FloatingActionButton fabCancel;
    public FloatingActionButton fabScan;
    public FloatingActionButton topSellersButton;
    public TextView totalText;
    public TextView clearFiltersText;
    public TextView removeLastFilterText;
    public boolean alphabeticSortActive;
    public boolean filterStock;
    public boolean filterExact;
    public boolean isListLayout;
    public MenuItem menuCart2;
    public boolean filterActive;
    public ArrayList<ProductModel> allProducts;
    public MenuItem menuFilter3;
    public boolean filterActive2;
    public ArrayList<ProductModel> filteredProducts;
    public boolean filterSpecial;
    public String filterKey;
    public int currentFilterIndex;
    public int selectedIndex;
    public int scrollPosition;
    public String filterLabel2;
    public String companyCode;
    public String filterLabel22;
    public boolean forcedFlag;
    public String especieLabel;
    public String priceListCode;
    public String filterLabel5;
    public boolean csProdEnabled;
    public String[] cajaPetiquetaParts;
    public String csProdText;
    public List<String> brandNames;
    public boolean discountsEnabled;
    public String auxWaText;
    public ProductModel selectedProduct;
    public String codigoAlfaText;
    public List<String> categoryList;
    public HelperApp helperApp;
    public String headerTitle;
    public List<String> subcategoryList;
    public String referenceText;
    public List<String> brandList;
    public FastScrollRecyclerView productList;
    public ArrayList brands;
    public ArrayList<String> selectedFilters;
    public double totalAmount;
    public List<ProductModel> visibleProducts;
    public ArrayList allItems;
    public int maxItems;
    public List<ProductModel> filteredProducts2;
    public HashMap<String, String> codeToName;
    public List<String> selectedBrands;
    public String emptyText;
    public Menu optionsMenu;
    public List<String> categories2;
    public HashMap<String, ProductoMasComprado> topSellers;
    public List<String> selectedSuppliers;
    public List<String> especies;
    public LinearLayout bottomBar2;
    public List<String> codeList;
    public List<String> selectedTags;
    public ClienteModel client;
    public List<String> descriptionList;
    public ArrayList extraList;
    public UsuarioModel user;
    public List<String> discountList;
    public PedidoModel order;
    public List<String> pricesList;
    public ArrayList draftLines;
    public ArrayList pendingLines;
    public FloatingActionButton fabMore;
    public com.google.android.material.floatingactionbutton.FloatingActionButton defaultFab;
    public ArrayList bonusList;
    public List<Object> displayItems;
    public FloatingActionButton fabFilterOne;
    public FloatingActionButton alphabeticSortButton;
    public ArrayList orderLines;
    public Intent intent;
    public FloatingActionButton fabExport;
    public FloatingActionButton fabDelete;
    public ArrayList groupList;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabEdit;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabFilterTwo;
    public FloatingActionButton fabCall;
    public FloatingActionMenu orderMenu;
    public FloatingActionButton fabCart;
    public FloatingActionButton fabOpen;
    public Handler handler;
    public FloatingActionButton fabClose;
    public FloatingActionButton fabInfo;
    public LoadingDialog loadingDialog;
    public FloatingActionButton fabNext;
    public boolean searchActive;
    public FloatingActionButton fabAdd;
    public String currencySymbol;
    public FloatingActionButton fabCopy;
    public boolean hasCaja;
    /**
     * Starts non-null, so the null branch in setupScreen only runs if some other code sets it to
     * null.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    /**
     * Compared against "Editar" in setupScreen to decide whether client bonuses are applied to the
     * lines already selected.
     */
    public String mode = "";
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean hasPendingChanges = false;
    public int loadCount = 0;
    /**
     * The defaults at this point stay in effect unless an appconfig row with the matching campo
     * overrides them: UNIDADESPACK, VALIDARCANTIDAD, MOSTRARSTOCK and CAJAPRODUCTO respectively.
     */
    public String defaultPriceList = "1";
    public String defaultDiscount = "0";
    public int columnCount = 2;
    public String cajaProducto = "111000000";
    public String barcodeText = "";
    public boolean firstLoad = true;
    /**
     * The three bonus values used when applying client bonuses. They stay 0.0 unless setupScreen's
     * parsing succeeds.
     */
    public double minPrice = 0.0;
    public double bonusB = 0.0;
    public double averageCost = 0.0;
    public boolean lookupEnabled;
    /**
     * These fields hold appconfig values (MODIMGPROD, FILTRARESTERLLA, FILTRARMASPED,
     * FILTRARSTOCK, CLINUEVOBONI2) rather than what their names suggest. Several are compared to
     * "1" to show or hide buttons.
     */
    public String clientName;
    public String clientCode;
    public String addressLabel;
    public String cityName;
    public String billingDiscountEnabled;
    public String code2;
    public String zoneCode;
    public boolean hasPendingOrder;
    public boolean isReadOnly;
    public String selectedOrderCode;

    /**
     * Lets the product list hand taps to a GestureDetector without taking over scrolling.
     * onInterceptTouchEvent returns false on every path, so RecyclerView keeps handling all touch
     * events itself.
     */
    public static final class GestureTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final GestureCallback itemCallback;
        public final GestureDetector gestureDetector;

        public GestureTouchListener(Context context,
                                    FastScrollRecyclerView recyclerView,
                                    GestureCallback itemCallback) {
            this.context = context;
            this.itemCallback = itemCallback;
            // The detector's listener receives this wrapper, the list and the callback, so gesture
            // handling has access to all three.
            this.gestureDetector = new GestureDetector(context, new ProductGestureListener(this, recyclerView, itemCallback));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The short-circuit order means the detector sees an event only when a row lies under
            // the touch point and a callback was given. Events over empty space between or after
            // rows skip it.
            if (child != null && this.itemCallback != null && this.gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            return false;
        }

        /**
         * RecyclerView calls this only after onInterceptTouchEvent returns true. Intercept never
         * does here, so this body is never reached.
         */
        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Has no methods. The anonymous instance passed in setupScreen matters only because it is
         * non-null, which lets events reach the detector.
         */
        public interface GestureCallback { }
    }

    /**
     * Does the whole screen setup in one pass. zfull additionally resets the subespecie filter at
     * the end. The order matters: the bonus values are computed before they are applied to
     * selected lines, and the appconfig labels are read before the buttons that depend on them are
     * shown.
     */
    public final void setupScreen(boolean zfull) {
        bottomBar2 = (LinearLayout) findViewById(R.id.expandable_promo);

        // client must be non-null here, because getMoneda is called without a check.
        currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();

        // With an order, the bonuses come from its boni records keyed "001", "101" and "201".
        // Without one, they are parsed from the client's strings. Any exception stops the block
        // part-way. For example, if getBon1 returns "abc", minPrice keeps the value just parsed,
        // while bonusB and averageCost keep their earlier values (0.0 on first use).
        try {
            if (order != null) {
                if (order.getBoniRecs() != null) {
                    minPrice = order.findBoniRec("001").getBoniRec();
                    bonusB = order.findBoniRec("101").getBoniRec();
                    averageCost = order.findBoniRec("201").getBoniRec();
                } else {
                    minPrice = 0;
                    bonusB = 0;
                    averageCost = 0;
                }
            } else {
                minPrice = Double.parseDouble(client.getBonifica());
                bonusB = Double.parseDouble(client.getBon1());
                averageCost = Double.parseDouble(client.getBon2());
            }
        } catch (Exception e) {
        }
        // In "Editar" mode, the lines already selected get the bonus values computed just above.
        // Calling this before that try block would apply stale or zero values.
        if (selectedProducts == null) {
            selectedProducts = new ArrayList<>();
        } else if (mode.equals("Editar")) {
            HelperApp.applyClientBonuses(this, selectedProducts,
                    client,
                    minPrice, bonusB, averageCost, companyCode);
        }

        // Título de lista de precios
        if (client.getIdentifier().equals("")) {
            // A client with an empty identifier is treated as new: the header shows "Nuevo" and
            // the price list. Otherwise it shows the identifier, name and price list.
            StringBuilder sb = new StringBuilder(" ");
            headerTitle = adaptadores.UiUtils.appendFormatted(getString(R.string.str_lista_de_precios2),
                    new Object[]{"Nuevo", client.getPriceList()},
                    sb);
        } else {
            StringBuilder sb = new StringBuilder(" ");
            headerTitle = adaptadores.UiUtils.appendFormatted(getString(R.string.str_lista_de_precios),
                    new Object[]{client.getIdentifier(), client.getName(), client.getPriceList()},
                    sb);
        }

        // reset filtros
        categoryId = brandId = especieFilterId = familyId = -1;
        // The chained assignment sets all five static strings to "-1". searchText is changed to ""
        // again near the end of this method.
        productId = clientId = especieCode = searchText = supplierCode = "-1";
        selectedSuppliers = new ArrayList<>();
        codeList = new ArrayList<>();
        descriptionList = new ArrayList<>();
        discountList = new ArrayList<>();
        pricesList = new ArrayList<>();
        draftLines = new ArrayList<>();
        pendingLines = new ArrayList<>();
        groupList = new ArrayList<>();
        // The base filter list is replaced by the intent's "filtros" extra whenever that extra is
        // present.
        selectedFilters = SqlAppender.newFilterList();
        selectedBrands = new ArrayList<>();
        categories2 = new ArrayList<>();
        especies = new ArrayList<>();
        selectedTags = new ArrayList<>();
        extraList = new ArrayList<>();
        displayItems = new ArrayList<>();
        bonusList = new ArrayList<>();
        orderLines = new ArrayList<>();
        currentFilterIndex = 0;
        discountsEnabled = false;
        helperApp = new HelperApp<>(this);
        barcodeText = client.getIdentifier().equals("") ? client.getWebId() : client.getIdentifier();
        alphabeticSortActive = false;
        filterExact = false;
        allProducts = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        isListLayout = true;
        maxItems = 3;
        codeToName = new HashMap<>();
        emptyText = "";
        topSellers = new HashMap<>();

        // listas de filtrado
        brandNames = new ArrayList<>();
        subcategoryList = new ArrayList<>();
        categoryList = new ArrayList<>();
        brandList = new ArrayList<>();

        if (intent.getStringArrayListExtra("filtros") != null)
            selectedFilters = intent.getStringArrayListExtra("filtros");

        // Default labels for the four category filters. A CAJAPETIQUETA row can replace them, and
        // an empty label keeps the matching filter button hidden further down.
        filterLabel2 = "Rubros";
        filterLabel22 = "Subrubros";
        especieLabel = "Especie";
        filterLabel5 = "Subespecie";
        clientName = "";

        forcedFlag = false;
        handler = new Handler();
        // A config lookup for companyCode whose result is stored as priceListCode.
        priceListCode = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        auxWaText = "";
        codigoAlfaText = "";
        csProdEnabled = false;
        csProdText = "";

        // parámetros de appconfig
        AppDatabase database = AppDatabase.getInstance(this);
        // When the config is shared, rows for any empresa apply. Otherwise only rows whose empresa
        // string equals companyCode are used.
        boolean shouldLogRpl = database.isConfigShared(companyCode);
        // Column 1 of each appconfig row is a JSON object with campo, empresa and valor keys. Rows
        // are read in cursor order, so if two rows match the same campo, the later one wins.
        Cursor cursor = database.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // If a key is missing, getString throws JSONException. The catch below then
                    // skips the rest of that row and the loop moves on to the next one.
                    JSONObject obj = new JSONObject(cursor.getString(1));

                    if (obj.getString("campo").equals("UNIDADESPACK") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        defaultPriceList = obj.getString("valor");

                    if (obj.getString("campo").equals("VALIDARCANTIDAD") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        defaultDiscount = obj.getString("valor");

                    if (obj.getString("campo").equals("MOSTRARSTOCK") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        columnCount = Integer.parseInt(obj.getString("valor"));

                    if (obj.getString("campo").equals("CAJAPRODUCTO") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        cajaProducto = obj.getString("valor");

                    if (obj.getString("campo").equals("MODIMGPROD") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        clientName = obj.getString("valor");

                    if (obj.getString("campo").equals("FILTRARESTERLLA") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        clientCode = obj.getString("valor");

                    if (obj.getString("campo").equals("FILTRARMASPED") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        addressLabel = obj.getString("valor");

                    if (obj.getString("campo").equals("FILTRARSTOCK") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        cityName = obj.getString("valor");

                    // Only the exact value "1" enables the flag; any other value, including
                    // "true", leaves it off.
                    if (obj.getString("campo").equals("CSPROD") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        csProdEnabled = obj.getString("valor").equals("1");

                    if (obj.getString("campo").equals("CSPRODTXT") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        csProdText = obj.getString("valor");

                    if (obj.getString("campo").equals("AUXWA") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        auxWaText = obj.getString("valor");

                    if (obj.getString("campo").equals("CODPRODALFA") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        codigoAlfaText = obj.getString("valor");

                    if (obj.getString("campo").equals("CAJAPETIQUETA") && (shouldLogRpl || obj.getString("empresa").equals(companyCode))) {
                        // The split limit of -1 keeps trailing empty parts, so indexes stay
                        // positional. For "a-b-c-X-", the parts are [a,b,c,X,""]: index 3 sets
                        // filterLabel2 to "X", the empty index 4 keeps "Subrubros", and index 7
                        // throws, which is caught, so especieLabel and filterLabel5 keep their
                        // defaults.
                        cajaPetiquetaParts = obj.getString("valor").split("-", -1);
                        try {
                            if (!cajaPetiquetaParts[3].equals("")) filterLabel2 = cajaPetiquetaParts[3];
                            if (!cajaPetiquetaParts[4].equals(""))
                                filterLabel22 = cajaPetiquetaParts[4];
                            // Unlike indexes 3 and 4, parts 7 and 8 are assigned even when empty,
                            // which hides their filter buttons.
                            especieLabel = cajaPetiquetaParts[7];
                            filterLabel5 = cajaPetiquetaParts[8];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (obj.getString("campo").equals("CLINUEVOBONI2") && (shouldLogRpl || obj.getString("empresa").equals(companyCode)))
                        billingDiscountEnabled = obj.getString("valor");

                    if (obj.getString("campo").equals("ORDPRODDEF") && (shouldLogRpl || obj.getString("empresa").equals(companyCode))) {
                        // maps the configured default ordering to the internal sort code
                        switch (obj.getString("valor")) {
                            // Values other than "1", "2" and "3" leave code2 as it was (null if
                            // never set), and selectedOrderCode takes that value.
                            case "1": code2 = "6"; break;
                            case "2": code2 = "1"; break;
                            case "3": code2 = "3"; break;
                        }
                        selectedOrderCode = code2;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // billingDiscountEnabled has no default, so it stays null without a CLINUEVOBONI2 row. A
        // client with an empty identifier counts as new here.
        if (client.getIdentifier().equals("") && "1".equals(billingDiscountEnabled))
            client.clearBoni2();


        // When DESPREAUTCOMPARTIR is enabled the company condition is empty. Otherwise the
        // condition appends companyCode to the text without quotes.
        final String config6 = database.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode) ? "" : " AND empresa=" + companyCode;
        dpaCondicionEmpresa = config6;

        // ----------- UI: FABs principales -----------
        defaultFab = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        com.google.android.material.floatingactionbutton.FloatingActionButton fab2 =
                (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2);
        // The secondary Material button is always hidden on this screen.
        fab2.setVisibility(View.GONE);

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        totalText = (TextView) findViewById(R.id.estado);

        alphabeticSortButton = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        fabDelete = (FloatingActionButton) findViewById(R.id.sort_numeric);
        fabEdit = (FloatingActionButton) findViewById(R.id.filter);
        fabCall = (FloatingActionButton) findViewById(R.id.filter2);
        fabOpen = (FloatingActionButton) findViewById(R.id.filter_stock);
        fabInfo = (FloatingActionButton) findViewById(R.id.filter4);
        fabNext = (FloatingActionButton) findViewById(R.id.filter3);
        fabAdd = (FloatingActionButton) findViewById(R.id.filter6);
        fabCopy = (FloatingActionButton) findViewById(R.id.filter5);
        fabScan = (FloatingActionButton) findViewById(R.id.filter7);
        fabSave = (FloatingActionButton) findViewById(R.id.filter_disccount);
        fabCancel = (FloatingActionButton) findViewById(R.id.filter_disccountpre);
        // fabAdd is hidden here but still gets the activity as its click listener further down.
        fabAdd.setVisibility(View.GONE);

        topSellersButton = (FloatingActionButton) findViewById(R.id.filter8);

        // ----------- orden / sort FABs -----------
        orderMenu = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
        // Opens the sort menu. The six sort buttons below all report to this activity's onClick.
        fabMore = (FloatingActionButton) findViewById(R.id.select_order);
        fabMore.setVisibility(View.VISIBLE);
        fabMore.setOnClickListener(this);

        fabFilterOne = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        fabExport  = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        fabFilter  = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        fabFilterTwo  = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        fabCart   = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        fabClose = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        // Starts with the default-order button coloured as the active choice.
        fabClose.setColorNormalResId(R.color.colorPrimary);

        fabFilterOne.setOnClickListener(this);
        fabExport.setOnClickListener(this);
        fabFilter.setOnClickListener(this);
        fabFilterTwo.setOnClickListener(this);
        fabCart.setOnClickListener(this);
        fabClose.setOnClickListener(this);

        // ----------- visibilidad opciones UI según labels/permisos -----------
        if (!filterLabel2.equals("")) {
            fabEdit.setVisibility(View.VISIBLE);
            fabEdit.setOnClickListener(this);
            fabEdit.setTag(0);
            SqlAppender.appendLabel(new StringBuilder("Filtrar por "), filterLabel2, fabEdit);
        }

        if (!filterLabel22.equals("")) {
            fabCall.setVisibility(View.VISIBLE);
            fabCall.setOnClickListener(this);
            fabCall.setTag(0);
            SqlAppender.appendLabel(new StringBuilder("Filtrar por "), filterLabel22, fabCall);
        }

        if (!especieLabel.equals("")) {
            fabNext.setVisibility(View.VISIBLE);
            fabNext.setOnClickListener(this);
            fabNext.setTag(0);
            SqlAppender.appendLabel(new StringBuilder("Filtrar por "), especieLabel, fabNext);
        }

        if (!filterLabel5.equals("")) {
            fabCopy.setVisibility(View.VISIBLE);
            fabCopy.setOnClickListener(this);
            fabCopy.setTag(0);
            SqlAppender.appendLabel(new StringBuilder("Filtrar por "), filterLabel5, fabCopy);
        }

        // The discount button stays hidden only when the p_pedidos_descuento permission is exactly
        // "0".
        if (!user.getPermisos().p_pedidos_descuento.equals("0")) {
            fabSave.setVisibility(View.VISIBLE);
            fabSave.setOnClickListener(this);
        }

        if (user.getPermisos().canUsePresetDiscount()) {
            fabCancel.setVisibility(View.VISIBLE);
            fabCancel.setOnClickListener(this);
        }

        // The same listener class is created with 0 here and with 1 for removeLastFilterText
        // below, so the two texts share one class.
        totalText.setOnClickListener(new WizardOrderClickListener(this, 0));

        if (user.getPermisos().canFilterBySupplier()) {
            fabScan.setVisibility(View.VISIBLE);
            fabScan.setOnClickListener(this);
            fabScan.setTag(0);
            fabScan.setLabelText("Filtrar por proveedor");
        }

        defaultFab.setOnClickListener(new WizardHelpClickListener(this, 0));
        fabInfo.setOnClickListener(this);
        fabAdd.setOnClickListener(this);

        // The stock filter button is kept (with its listener) only when FILTRARSTOCK is "1"; any
        // other value removes it.
        if (!cityName.equals("1")) {
            fabOpen.setVisibility(View.GONE);
        } else {
            fabOpen.setOnClickListener(this);
        }

        // When FILTRARESTERLLA is "1", this button is repurposed as a "Productos Estrella" toggle
        // with the star_off icon.
        if (!clientCode.equals("1")) {
            alphabeticSortButton.setVisibility(View.GONE);
        } else {
            alphabeticSortButton.setLabelText("Productos Estrella");
            alphabeticSortButton.setImageResource(R.mipmap.star_off);
            alphabeticSortButton.setOnClickListener(this);
        }

        // When FILTRARMASPED is "1", fabDelete becomes the "Productos Mas Pedidos" filter.
        if (!addressLabel.equals("1")) {
            fabDelete.setVisibility(View.GONE);
        } else {
            fabDelete.setLabelText("Productos Mas Pedidos");
            fabDelete.setImageResource(R.mipmap.ic_action_filter);
            fabDelete.setOnClickListener(this);
        }

        if (user.getPermisos().canShowTopPurchased()) {
            topSellersButton.setVisibility(View.VISIBLE);
            topSellersButton.setOnClickListener(this);
            topSellersButton.setLabelText("Productos m\u00e1s comprados");
        }

        // The main action menu's toggle is handled by a MultiCallbackListener built with 4 and
        // this activity.
        actionMenu.setOnMenuToggleListener(new MultiCallbackListener(4, this));

        // Closing the sort menu runs resetOrderState(true) before hiding the menu. isReadOnly is
        // cleared on both open and close.
        orderMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean open) {
                if (open) {
                    orderMenu.setVisibility(View.VISIBLE);
                } else {
                    resetOrderState(true);
                    orderMenu.setVisibility(View.GONE);
                }
                isReadOnly = false;
            }
        });

        // ----------- textos rápidos -----------
        clearFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(new WizardHelpClickListener(this, 1));

        removeLastFilterText = (TextView) findViewById(R.id.quitaultimo);
        removeLastFilterText.setOnClickListener(new WizardOrderClickListener(this, 1));

        // fabNext is made visible when either the especie or subespecie label is non-empty. Its
        // click listener was set above only when especieLabel was non-empty.
        if (!especieLabel.equals("") || !filterLabel5.equals("")) {
            fabNext.setVisibility(View.VISIBLE);
        }

        // ----------- estado inicial filtros -----------
        visibleProducts = new ArrayList<>();
        allItems = new ArrayList();
        filteredProducts2 = new ArrayList<>();
        brands = new ArrayList();

        filterStock = false;
        filterActive = false;
        filterActive2 = false;
        filterSpecial = false;

        // ----------- RecyclerView + scroller -----------
        productList = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        // The list is told its size does not change when items change.
        productList.setHasFixedSize(true);

        // The touch listener is given the application context rather than the activity for its
        // GestureDetector.
        productList.addOnItemTouchListener(
                new GestureTouchListener(
                        getApplicationContext(),
                        productList,
                        new GestureTouchListener.GestureCallback() {
                        }
                )
        );

        // ----------- loader inicial -----------
        loadingDialog = new LoadingDialog(this, getString(R.string.cargando_informacion), false);

        // Reads DESTACADONOMBRE for the user's company code from permissions, which may differ
        // from companyCode used elsewhere.
        referenceText = AppDatabase.getInstance(this)
                .getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);

        // hasCaja comes from a discount-rule lookup keyed by a value taken from the client.
        hasCaja = AppDatabase.getInstance(this).hasDiscountRule(client.getRws_lat_placeholder());

        // The rubro filter is reset before the filter parameters are built.
        resetFilterRubro();

        // When the "filtroporcatalogo" extra is false or absent, buildFilterParams runs while
        // searchText is still "-1" from the reset above.
        boolean filtrarPorCatalogo = intent.getBooleanExtra("filtroporcatalogo", false);
        if (!filtrarPorCatalogo)
            buildFilterParams();

        // searchText is set to "" only after filter building, so later searches start from empty
        // text.
        searchText = "";

        // A pending-order flag is dropped when stored pending items exist or lines are already
        // selected. Otherwise it is kept as it was.
        if (hasPendingOrder &&
                (PreferenceUtils.getPendingCount() != 0 || selectedProducts.size() != 0)) {
            hasPendingOrder = false;
        }

        // With zfull set, the subespecie filter is also reset, as the last step once everything
        // else is ready.
        if (zfull) {
            resetFilterSubespecie();
        }
    }
}
