/*
 * Sets up an activity where products are picked for an order. onCreate reads the client, the user,
 * the product list and the mode from the launching Intent. It derives labels, discount percentages
 * and a company SQL clause from them, resets the static filter state and wires two floating menus,
 * one for filters and one for sorting. The filter status text turns activeFilterIds and the
 * selected category lists into popup groups. The two menu toggle listeners share
 * suppressToolbarRestore to decide whether closing the filter menu brings the toolbar items back.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;
import dialogs.LoadingDialog;
import filters.FilterGroup;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

// Product selection screen of the order wizard: product list with filter and sort menus.
public class ProductSelectionFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks,
        ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    /**
     * Static, so one copy is shared by every instance; onCreate sets all four back to -1, so ids
     * left by an earlier screen never carry into a new one.
     */
    public static int lastFilterIdA = -1;
    public static int lastFilterIdB = -1;
    public static int lastFilterIdC = -1;
    public static int lastFilterIdD = -1;
    /**
     * "-1" marks an unset saved filter. The initializer gives emptyFilterText an empty string, but
     * onCreate overwrites it with "-1" like the other four.
     */
    public static String savedFilterA = "-1";
    public static String savedFilterB = "-1";
    public static String savedFilterC = "-1";
    public static String emptyFilterText = "";
    public static String defaultFilterValue = "-1";
    // SQL condition that limits queries to the current company
    public static String companyFilterClause;
    public FloatingActionButton fabFilter7;
    public TextView estadoText;
    public TextView removeAllFiltersView;
    public FloatingActionButton fabFilter8;
    public TextView removeLastFilterView;
    public Toolbar toolbar;
    /**
     * Both busy flags start false in onCreate, before any list is loaded.
     */
    public boolean isBusy;
    public boolean isLoading;
    public boolean favoritesOnly;
    public boolean isEditable;
    public ArrayList<ProductModel> filteredProducts;
    public boolean category2Filtered;
    public boolean category3Filtered;
    public boolean category4Filtered;
    public int loadedCount;
    public int homeMode;
    public String companyCode;
    public boolean isSearchCloseSuppressed;
    public int pageIndex;
    public String rubroLabel;
    public String companyName;
    public int lastCount;
    public String subrubroLabel;
    public boolean hasPendingSearch;
    public int pendingCount;
    public String especieLabel;
    public String secondaryFilter;
    public int ignoredCount;
    public String subespecieLabel;
    public String categoryCode;
    public String priceListLabel;
    public boolean categoryChanged;
    public String featuredName;
    public List<String> selectedCodes;
    public HelperApp helperApp;
    public List<String> filteredCodes;
    public List<String> especieNames;
    public int searchMode;
    public String activityShortName;
    public String lastStatus;
    public List<String> extraCodes;
    public String listType;
    public ArrayList orderLists;
    /**
     * Holds filter ids as strings; the status popup reads "1" to "5", "8" and "9". Its size
     * decides whether fabFilter4 shows when the filter menu opens. It is replaced by the Intent's
     * "filtros" list when one is passed.
     */
    public ArrayList<String> activeFilterIds;
    public String discount1Mode;
    public String discount2Mode;
    public String discount3Mode;
    public FastScrollRecyclerView productList;
    public HashMap<String, String> codeMap;
    public List<String> brandList;
    public String discount4Mode;
    public ProductAdapter2 productAdapter;
    public List<String> availableCodes;
    public String discount5Mode;
    public List<ProductModel> visibleProducts;
    /**
     * Selected category values; each list becomes a popup group under filter id "3" only when it
     * is not empty.
     */
    public List<String> selectedRubros;
    public List<String> originalRubros;
    public String documentLabel;
    public ArrayList productItems;
    public List<String> selectedSubrubros;
    public List<String> originalSubrubros;
    public boolean allowPriceModification;
    public List<ProductModel> originalProducts;
    public List<String> selectedEspecies;
    public ArrayList originalEspecies;
    public ArrayList<ProductModel> products;
    public List<String> selectedSubespecies;
    public List<String> selectedProveedores;
    public ArrayList rubroOptions;
    public String pendingQuery;
    public ClienteModel client;
    public ArrayList subrubroOptions;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    public UsuarioModel user;
    public ArrayList especieOptions;
    public ArrayList extraItems;
    public FloatingActionButton fabSelectOrder;
    public ComprobantePadreModel parentVoucher;
    public ArrayList subespecieOptions;
    public Intent intentArgs;
    public FloatingActionButton fabOrdenNombreDesc;
    public ArrayList proveedorOptions;
    public FloatingActionButton fabOrdenNombreAsc;
    public FloatingActionButton fabAlphabeticSort;
    public FloatingActionMenu actionMenuFilter;
    public FloatingActionButton fabOrdenImporte;
    public FloatingActionButton fabNumericSort;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabOrdenCodigoDesc;
    public FloatingActionButton fabFilter;
    /**
     * Created with the no-argument constructor inside onCreate, so it posts to the main thread's
     * looper.
     */
    public Handler handler;
    public FloatingActionButton fabOrdenCodigoAsc;
    public FloatingActionButton fabFilter2;
    public LoadingDialog progressDialog;
    public FloatingActionButton fabOrdenPorDefecto;
    public FloatingActionButton fabFilterStock;
    public boolean isAcopio;
    public FloatingActionButton fabFilter4;
    public FloatingActionButton fabFilter3;
    public boolean hasDiscountRule;
    public FloatingActionButton fabFilter6;
    public FloatingActionButton fabFilter5;
    public FloatingActionButton fabFilterDiscount;
    public FloatingActionButton fabFilterDiscountPre;
    public String productMode = "";
    public ArrayList<String> extraFilters = new ArrayList<>();
    public boolean searchActive = false;
    public boolean isClearingFilters = false;
    public int currentFilterType = 0;
    public String clientDisplayName = "";
    public String searchText = "";
    /**
     * Picks the "Con Stock" or "Sin Stock" text for filter id "2" in the status popup.
     */
    public boolean hasStock = false;
    /**
     * These two pick the texts shown for filter ids "8" and "9".
     */
    public boolean hasDescuento = false;
    public boolean hasPreAuthDiscount = false;
    /**
     * Client discount percentages; each stays 0.0 unless its string parses in onCreate.
     */
    public double bonificacion = 0.0;
    public double bonificacion1 = 0.0;
    public double bonificacion2 = 0.0;
    public int columnCount;
    public String currentSearchCode;
    // Set while switching to the order menu so closing the filter menu keeps the toolbar hidden
    public boolean suppressToolbarRestore;

    /**
     * Lets the product list feed touch events to a gesture detector without ever taking them.
     * Because onInterceptTouchEvent always returns false, scrolling and child clicks still reach
     * the RecyclerView.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final ItemTouchCallback itemListener;
        public final GestureDetector gestureDetector;

        public RecyclerTouchListener(Context c, FastScrollRecyclerView recyclerView, ItemTouchCallback l) {
            context = c;
            itemListener = l;
            // The detector's listener gets this touch listener, the list and the callback, so it
            // can look up the touched item itself.
            gestureDetector = new GestureDetector(c, new RecyclerGestureListener2(this, recyclerView, l));
        }

        /**
         * Left empty because the list never asks this listener to stop intercepting in a way that
         * changes behaviour here.
         */
        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * RecyclerView calls onTouchEvent only after onInterceptTouchEvent has returned true. That
         * never happens here, so this stays empty.
         */
        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
            // Returns null when the touch lands between or outside items. The detector is then not
            // fed at all.
            View child = rv.findChildViewUnder(ev.getX(), ev.getY());
            // The conditions short-circuit, so the detector only sees events over a child while a
            // callback is set.
            if (child != null && itemListener != null && gestureDetector.onTouchEvent(ev)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            // False keeps the event flowing to the RecyclerView and its children.
            return false;
        }

        /**
         * Declares no methods; the instance passed from onCreate is an empty anonymous class.
         */
        public interface ItemTouchCallback {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_wizard_order_2_pro);
        // A second HelperApp is created further down and replaces this one.
        helperApp = new HelperApp<>(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A single space keeps the default app title from showing; it is set before the toolbar
        // becomes the action bar.
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // Back navigation is handled by SearchClearClickListener, which receives this activity.
        toolbar.setNavigationOnClickListener(new SearchClearClickListener(this));

        intentArgs = getIntent();
        // Both client and user are dereferenced below without null checks, so the launching Intent
        // must supply "cliente" and "usuario".
        client = (ClienteModel) intentArgs.getParcelableExtra("cliente");
        user = (UsuarioModel) intentArgs.getParcelableExtra("usuario");
        isAcopio = intentArgs.getBooleanExtra("isacopio", false);
        homeMode = intentArgs.getIntExtra("home", 0);
        parentVoucher = (ComprobantePadreModel) intentArgs.getParcelableExtra("comprobante padre");
        products = intentArgs.getParcelableArrayListExtra("productos");
        intentArgs.getParcelableArrayListExtra("pending");
        // getStringExtra returns null when "mode" is missing, so this can replace the ""
        // initializer with null.
        productMode = intentArgs.getStringExtra("mode");

        // The company code comes from the user's permissions and feeds every company-scoped config
        // lookup and companyFilterClause.
        companyCode = user.getPermisos().codigoempresa;
        activityShortName = getComponentName().getShortClassName().toLowerCase();

        // An empty client name selects str_lista_de_precios2 with "Nuevo" and the price list.
        // Otherwise str_lista_de_precios gets the name, getName() and the price list. Either way
        // the text is formatted into a builder that starts with one space.
        String displayName = client.getNombre();
        if (displayName.equals("")) {
            StringBuilder taxBuilder = new StringBuilder(" ");
            priceListLabel = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2),
                    new Object[]{"Nuevo", client.getListapre()}, taxBuilder);
        } else {
            StringBuilder taxBuilder = new StringBuilder(" ");
            priceListLabel = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                    new Object[]{client.getNombre(), client.getName(), client.getListapre()}, taxBuilder);
        }

        // Each parse has its own try, so a failed one keeps 0.0 without skipping the others. A
        // null value is also caught here. Example: "12.5" gives 12.5, while "" throws and leaves
        // only that field at 0.0.
        try {
            bonificacion = Double.parseDouble(client.getBonifica());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bonificacion1 = Double.parseDouble(client.getBon1());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bonificacion2 = Double.parseDouble(client.getBon2());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status, list type and the five discount modes start from "" or "0" on every creation.
        lastStatus = "";
        listType = "";
        discount1Mode = "0";
        discount2Mode = "0";
        discount3Mode = "0";
        discount4Mode = "0";
        discount5Mode = "0";
        documentLabel = "";

        // Resets the shared statics, because a previous instance may have left other values in
        // them.
        lastFilterIdA = -1;
        lastFilterIdB = -1;
        lastFilterIdC = -1;
        lastFilterIdD = -1;

        savedFilterA = "-1";
        savedFilterB = "-1";
        savedFilterC = "-1";
        emptyFilterText = "-1";
        defaultFilterValue = "-1";

        // A fresh set of selection and option lists is made for each creation, so no selections
        // survive between screens.
        selectedRubros = new ArrayList<>();
        selectedSubrubros = new ArrayList<>();
        selectedEspecies = new ArrayList<>();
        selectedSubespecies = new ArrayList<>();
        selectedProveedores = new ArrayList<>();
        rubroOptions = new ArrayList<>();
        subrubroOptions = new ArrayList<>();
        proveedorOptions = new ArrayList<>();
        activeFilterIds = ListUtils.newStringList();

        brandList = new ArrayList<>();
        availableCodes = new ArrayList<>();
        originalRubros = new ArrayList<>();
        originalSubrubros = new ArrayList<>();
        originalEspecies = new ArrayList<>();
        extraItems = new ArrayList<>();
        especieOptions = new ArrayList<>();
        subespecieOptions = new ArrayList<>();

        loadedCount = 0;
        categoryChanged = false;

        helperApp = new HelperApp<>(this);

        // Example: a client with name "" and idweb "W12" shows "W12"; one named "Ana" shows "Ana".
        clientDisplayName = client.getNombre().equals("") ? client.getIdweb() : client.getNombre();

        isBusy = false;
        isLoading = false;

        filteredProducts = new ArrayList<>();
        isEditable = true;

        searchMode = 3;
        codeMap = new HashMap<>();
        pendingQuery = "";
        productoMasCompradoMap = new HashMap<>();

        selectedCodes = new ArrayList<>();
        especieNames = new ArrayList<>();
        filteredCodes = new ArrayList<>();
        extraCodes = new ArrayList<>();

        // Taken from the user's permission flag whether prices may be edited on this screen.
        allowPriceModification = user.getPermisos().p_main_modifprecio;
        // A passed filter list replaces the empty one made above. The extra is read twice, once to
        // test it and once to keep it.
        if (intentArgs.getStringArrayListExtra("filtros") != null)
            activeFilterIds = intentArgs.getStringArrayListExtra("filtros");

        // Default group titles, used by the status popup for the filter id "3" groups.
        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";

        currentSearchCode = "";
        isSearchCloseSuppressed = false;
        handler = new Handler();

        // Looks up the client config for the company code through the shared AppDatabase instance.
        companyName = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        categoryCode = "";
        hasPendingSearch = false;
        secondaryFilter = "";

        // Example: with code "3" and DESPREAUTCOMPARTIR disabled this gives " AND empresa=3"; when
        // that setting is enabled the clause is empty and queries are not limited by company. It
        // is static, so the latest instance's value wins.
        companyFilterClause = !AppDatabase.getInstance(this).isConfigEnabled("DESPREAUTCOMPARTIR", companyCode)
                ? " AND empresa=" + companyCode : "";

        // These two buttons come from the Material library; the menu buttons below come from the
        // clans FAB library.
        com.google.android.material.floatingactionbutton.FloatingActionButton fab =
                (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        com.google.android.material.floatingactionbutton.FloatingActionButton fab2 =
                (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2);
        fab2.setVisibility(View.GONE);

        actionMenuFilter = (FloatingActionMenu) findViewById(R.id.action_menu);

        estadoText = (TextView) findViewById(R.id.estado);

        fabAlphabeticSort = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        fabNumericSort = (FloatingActionButton) findViewById(R.id.sort_numeric);
        fabFilter = (FloatingActionButton) findViewById(R.id.filter);
        fabFilter2 = (FloatingActionButton) findViewById(R.id.filter2);
        fabFilterStock = (FloatingActionButton) findViewById(R.id.filter_stock);
        fabFilter4 = (FloatingActionButton) findViewById(R.id.filter4);
        fabFilter3 = (FloatingActionButton) findViewById(R.id.filter3);
        fabFilter6 = (FloatingActionButton) findViewById(R.id.filter6);
        fabFilter5 = (FloatingActionButton) findViewById(R.id.filter5);
        fabFilter7 = (FloatingActionButton) findViewById(R.id.filter7);
        fabFilterDiscount = (FloatingActionButton) findViewById(R.id.filter_disccount);
        fabFilterDiscountPre = (FloatingActionButton) findViewById(R.id.filter_disccountpre);

        // Starts hidden. On each opening, the filter menu shows it only when removeLastFilterView
        // is visible.
        fabFilter6.setVisibility(View.GONE);

        fabFilter8 = (FloatingActionButton) findViewById(R.id.filter8);
        fabMenu = (FloatingActionMenu) findViewById(R.id.action_menu_orden);

        fabSelectOrder = (FloatingActionButton) findViewById(R.id.select_order);
        // This button and the five sort buttons all send clicks to this activity's onClick.
        fabSelectOrder.setVisibility(View.VISIBLE);
        fabSelectOrder.setOnClickListener(this);

        fabOrdenNombreDesc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        fabOrdenNombreAsc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        fabOrdenImporte = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        fabOrdenCodigoDesc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        fabOrdenCodigoAsc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        fabOrdenPorDefecto = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        // Marks the default sort as the active choice when the screen opens.
        fabOrdenPorDefecto.setColorNormalResId(R.color.colorPrimary);

        fabOrdenImporte.setVisibility(View.GONE);

        fabOrdenNombreDesc.setOnClickListener(this);
        fabOrdenNombreAsc.setOnClickListener(this);
        fabOrdenCodigoDesc.setOnClickListener(this);
        fabOrdenCodigoAsc.setOnClickListener(this);
        fabOrdenPorDefecto.setOnClickListener(this);

        // When the filter menu opens, fabFilter6 follows the visibility of the remove-last-filter
        // text and fabFilter4 shows only while filters are active. When it closes, the menu is
        // hidden and toolbar items come back unless suppressToolbarRestore is set.
        actionMenuFilter.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    actionMenuFilter.setVisibility(View.VISIBLE);
                    if (removeLastFilterView.getVisibility() == View.GONE) {
                        fabFilter6.setVisibility(View.GONE);
                    } else {
                        fabFilter6.setVisibility(View.VISIBLE);
                    }
                    if (activeFilterIds.size() > 0) {
                        fabFilter4.setVisibility(View.VISIBLE);
                    } else {
                        fabFilter4.setVisibility(View.GONE);
                    }
                } else {
                    // Skipped while the order menu takes over, so the toolbar does not flash back
                    // between the two menus.
                    if (!suppressToolbarRestore) {
                        setToolbarItemsVisible(true);
                    }
                    actionMenuFilter.setVisibility(View.GONE);
                }
            }
        });

        // Closing the order menu always restores the toolbar items. Either toggle clears
        // suppressToolbarRestore, so the flag lasts only until the order menu's next open or
        // close.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    fabMenu.setVisibility(View.VISIBLE);
                } else {
                    setToolbarItemsVisible(true);
                    fabMenu.setVisibility(View.GONE);
                }
                suppressToolbarRestore = false;
            }
        });

        // Does nothing when no filter is active. Otherwise groups are added in the order of
        // activeFilterIds, and ids without a case add nothing. Example: ["2","8"] with hasStock
        // true and hasDescuento false yields "Stock: Con Stock" then "Descuentos: Sin Descuento".
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (activeFilterIds.size() > 0) {
                    ArrayList localGroups = new ArrayList<>();
                    for (String filterId : activeFilterIds) {
                        switch (filterId) {
                            // The search text is added as a group titled "Búsqueda", built from a
                            // new tag list.
                            case "1": {
                                ArrayList busTags = new ArrayList<>();
                                AdapterUtils.addGroup(busTags, searchText, "Búsqueda", busTags, localGroups);
                                break;
                            }
                            case "2":
                                AppUtils.addPairToList("Stock", UiUtils.singletonList(hasStock ? "Con Stock" : "Sin Stock"), localGroups);
                                break;
                            case "3":
                                // Filter id "3" can add up to five groups, one per category list
                                // that has entries.
                                if (selectedRubros.size() > 0) {
                                    localGroups.add(new FilterGroup(rubroLabel, selectedRubros));
                                }
                                if (selectedSubrubros.size() > 0) {
                                    localGroups.add(new FilterGroup(subrubroLabel, selectedSubrubros));
                                }
                                if (selectedEspecies.size() > 0) {
                                    localGroups.add(new FilterGroup(especieLabel, selectedEspecies));
                                }
                                if (selectedSubespecies.size() > 0) {
                                    localGroups.add(new FilterGroup(subespecieLabel, selectedSubespecies));
                                }
                                if (selectedProveedores.size() > 0) {
                                    localGroups.add(new FilterGroup("Proveedores", selectedProveedores));
                                }
                                break;
                            case "4":
                                AppUtils.addPairToList("Productos Estrella", UiUtils.singletonList("Estrella"), localGroups);
                                break;
                            case "5":
                                AppUtils.addPairToList("Productos Más Pedidos", UiUtils.singletonList("Más pedidos"), localGroups);
                                break;
                            case "8":
                                String discountStatus = hasDescuento ? "Con Descuento" : "Sin Descuento";
                                AppUtils.addPairToList("Descuentos", UiUtils.singletonList(discountStatus), localGroups);
                                break;
                            case "9":
                                String preAuthStatus = hasPreAuthDiscount ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado";
                                AppUtils.addPairToList("Dtos. Pre Autorizados", UiUtils.singletonList(preAuthStatus), localGroups);
                                break;
                            default:
                                break;
                        }
                    }
                    // The popup is anchored to the status text that was tapped.
                    HelperApp.buildFilterPopup(ProductSelectionFragment.this, estadoText, localGroups).show();
                }
            }
        });

        removeAllFiltersView = (TextView) findViewById(R.id.quitarfiltros);
        removeAllFiltersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // isClearingFilters is true only while resetAllFilters(4) runs.
                isClearingFilters = true;
                resetAllFilters(4);
                isClearingFilters = false;
            }
        });

        removeLastFilterView = (TextView) findViewById(R.id.quitaultimo);
        removeLastFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Unlike the handler above, this path leaves isClearingFilters false.
                removeFilterTag();
            }
        });

        // The product lists start empty here and are filled later.
        visibleProducts = new ArrayList<>();
        productItems = new ArrayList<>();
        originalProducts = new ArrayList<>();
        orderLists = new ArrayList<>();

        favoritesOnly = false;
        category2Filtered = false;
        category3Filtered = false;
        category4Filtered = false;

        productList = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        // Fixed size means item changes do not make the RecyclerView re-measure itself.
        productList.setHasFixedSize(true);
        // The listener gets the application context, not the activity, along with an empty
        // callback.
        productList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), productList, new RecyclerTouchListener.ItemTouchCallback() {
        }));
        // The loading dialog is made once here, with the "cargando información" text, and reused
        // later.
        progressDialog = new LoadingDialog(this, getString(R.string.cargando_informacion), false);

        // The featured product label is read from the DESTACADONOMBRE setting for the user's
        // company.
        featuredName = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);

        // Checked once per screen for this client's code; the result stays fixed while the
        // activity lives.
        hasDiscountRule = AppDatabase.getInstance(this).hasDiscountRule(client.getCodigo());
    }
}
