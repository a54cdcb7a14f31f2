package com.gartevik.glisergo;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.ProductAdapter;
import dialogos.LoadingDialog;
import helper.ActionDialog;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Screen that shows a client's products page by page with search, filters and sorting. It handles
 * its own clicks, dialog, adapter and helper callbacks. Its state lives in public fields that the
 * paging runnable reads each time it runs.
 */
public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionDialog.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {
    /**
     * These fields are static, so they outlive any single instance and are shared by every
     * instance of this screen in the process. A new instance starts from whatever the previous one
     * left.
     */
    public static int categoryId = -1;
    public static int brandId = -1;
    public static int especieFilterId = -1;
    public static int familyId = -1;
    public static String productId = "-1";
    public static String clientId = "-1";
    public static String especieCode = "-1";
    public static String searchText = "";
    public static String supplierCode = "-1";
    public static String filterText = "";
    public static boolean isLoading;
    public static Wizard_order_2_pro currentActivity;
    public static String dpaCondicionEmpresa;
    public FloatingActionButton fabCart;
    public ArrayList pendingLines;
    public FloatingActionButton fabClear;
    public EditText searchEdit;
    public FloatingActionButton fabFilter;
    public InfiniteScrollController infiniteScroller;
    public boolean hasPendingOrder;
    public FloatingActionButton fabSort;
    public EditText quantityEdit;
    public Toolbar toolbar;
    public TextView totalText;
    public EditText barcodeEdit;
    public MenuItem menuFilter;
    public SearchView searchView;
    public TextView clearFiltersText;
    public EditText phoneEdit;
    public MenuItem menuFilter2;
    public SearchView searchViewCompact;
    public TextView removeLastFilterText;
    public EditText noteEdit;
    public MenuItem menuFilter3;
    public boolean alphabeticSortActive;
    public EditText discountEdit;
    public MenuItem menuCart;
    public boolean filterStock;
    public boolean filterExact;
    public AlertDialog priceDialog;
    public MenuItem menuClear;
    public boolean filterOffers;
    public boolean isSyncing;
    public String[] optionLabels;
    public MenuItem menuCart2;
    public boolean filterActive;
    public ArrayList<ProductModel> selectedProductsList;
    public LinearLayout bottomBar;
    public MenuItem menuHelp;
    public boolean filterActive2;
    public ArrayList<ProductModel> filteredProducts;
    public MenuItem menuSearch;
    public boolean filterSpecial;
    public LayerDrawable badgeDrawable;
    public int columnCount;
    public ClienteModel selectedClient;
    public String orderMode;
    public int filterIndex;
    public int retryCount;
    public int unitCount;
    public int currentFilterIndex;
    public int sortMode;
    public String keyword;
    public String companyCode;
    public int discountFilterMode;
    public String keyword2;
    public boolean isAcopio;
    public int viewMode;
    public String keyword3;
    public String cajaProducto;
    public int viewMode2;
    public String keyword4;
    public boolean hasCaja;
    public List<String> categoryList;
    public String[] cajaPetiquetaParts;
    public String currencySymbol;
    public List<String> brandList;
    public boolean isReadOnly;
    public String billingCondition;
    public List<String> subcategoryList;
    public ProductModel selectedProduct;
    public String selectedAreaCode;
    public List<String> descriptionList;
    public HelperApp helperApp;
    public String defaultPriceList;
    public List<String> barcodeList;
    public String defaultDiscount;
    public List<String> discountList;
    public List<String> pricesList;
    public String csProdText;
    public FastScrollRecyclerView productList;
    public ArrayList groupList;
    public double totalAmount;
    public ProductAdapter adapter;
    public LinkedHashMap<String, ArrayList<String>> groupedItems;
    public ArrayList<String> pageIndex;
    public double totalAmount2;
    public List<ProductModel> allProducts;
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    public HashMap<String, Double> priceMap;
    public ArrayList allItems;
    public LinkedHashMap<String, ArrayList<String>> colorGroups;
    public int maxItems;
    public List<ProductModel> visibleProducts;
    public HashMap<String, String> codeToName;
    public List<String> selectedBrands;
    public String emptyText;
    public Menu optionsMenu;
    public List<String> categories;
    public HashMap<String, ProductoMasComprado> topSellers;
    public Cursor cursor;
    public List<String> categoryNames;
    public List<String> especies;
    public LinearLayout bottomBar2;
    public View rootView;
    public List<String> brandNames;
    public List<String> selectedTags;
    public ClienteModel client;
    public List<String> subcategories;
    public ArrayList extraList;
    public UsuarioModel user;
    public List<String> categories2;
    public AppDatabase dbHelper;
    public PedidoModel order;
    public List<String> categories3;
    public PedidoModel draftOrder;
    public ArrayList bonusList;
    public ArrayList brands2;
    public FloatingActionButton fabSearch;
    public com.google.android.material.floatingactionbutton.FloatingActionButton fabMenu;
    public ArrayList draftLines;
    public List<Object> displayItems;
    public FloatingActionButton fabBarcode;
    public FloatingActionButton fabHelp;
    public ArrayList orderLines;
    public Intent intent;
    public FloatingActionButton fabPrint;
    public FloatingActionButton fabSave;
    public ArrayList summaryList;
    public FloatingActionButton fabSend;
    public FloatingActionButton fabShare;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabWhatsApp;
    public FloatingActionButton fabEmail;
    public FloatingActionMenu secondaryActionMenu;
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabNote;
    public Handler handler;
    public FloatingActionButton fabStock;
    public FloatingActionButton fabOffers;
    public LoadingDialog loadingDialog;
    public FloatingActionButton fabCategories;
    public boolean isDownloading;
    public FloatingActionButton fabBrands;
    public MenuItem menuPrint;
    public String orderSelectedText;
    public FloatingActionButton fabTopSellers;
    public boolean isFinished;
    /**
     * These fields are set where they are declared. Java runs those initializers before the
     * constructor body, so the runnable always finds a non-null selectedProducts and
     * selectedCodes.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public String currentQuery = "";
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean isLoaded2 = false;
    public boolean filtersEnabled = false;
    public boolean isNew = false;
    public boolean hasChanged = false;
    public boolean filtersEnabled2 = false;
    public boolean isBackorder2 = false;
    public int currentPage = 0;
    public int currentPage2 = 0;
    public int currentPage3 = 0;
    public boolean autoLoad = true;
    public String defaultQuantity = "1";
    public String defaultWarehouse = "0";
    public int columnCount2 = 2;
    public String visibleOptionsMask = "111000000";
    public int loadCount = 0;
    public String customerNote = "";
    public int offset2 = 0;
    public String pageSize = "";
    public String billingName = "";
    public boolean inStockOnly = false;
    public boolean isNew2 = true;
    public boolean discountOnly = false;
    public boolean isBackorder = false;
    public double minPrice = 0.0;
    public double bonusB = 0.0;
    public double averageCost = 0.0;
    public String address1;
    public boolean isLoaded;
    public int offset;
    public String clientName;
    public String clientCode;
    public String addressLabel;
    public String cityName;
    public String billingName2;
    public String code2;
    public String secondaryButton;
    public String customerNote2;
    public boolean hasPendingOrder2;
    public boolean isFirstLoad;
    public boolean isReadOnly2;
    public String defaultMode;
    public boolean hasChanged2;
    /**
     * Both final fields are set once in the constructor, so the same handler and runnable are
     * reused for every page request.
     */
    public final Handler mainHandler;
    public final Runnable refreshRunnable;

    public Wizard_order_2_pro() {
        new HashMap<>();
        address1 = "";
        isLoaded = false;
        offset = 0;
        clientName = "";
        clientCode = "";
        addressLabel = "";
        cityName = "";
        billingName2 = "";
        code2 = "";
        secondaryButton = "";
        customerNote2 = "";
        hasPendingOrder2 = false;
        isFirstLoad = true;
        isReadOnly2 = false;
        defaultMode = "3";
        hasChanged2 = false;
        // The no-argument Handler binds to the looper of the thread running this constructor.
        // Activities are constructed on the main thread, so anything posted here runs there, where
        // the adapter may be changed.
        mainHandler = new Handler();
        // Loads the next page of 50 products and appends it to the list.
        refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                // The outer instance is read when run() executes, not when the runnable is
                // created, so filter and offset changes made before each run apply to that page.
                Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                // The result replaces displayItems on every run, so displayItems holds only the
                // latest page, not the whole list.
                activity.displayItems = AppDatabase.getInstance(activity)
                        .queryProducts(activity.client, activity.offset, activity.pageIndex, activity.pageSize,
                        activity.inStockOnly, activity.discountOnly, activity.isBackorder, activity.selectedBrands,
                        activity.categories, activity.especies, activity.selectedTags, activity.extraList,
                        activity.emptyText, activity.filterStock, activity.filterOffers, activity.filterActive,
                        activity.filterActive2, activity.filterSpecial, true, "", "", activity.alphabeticSortActive,
                        activity.filterExact, "", activity.companyCode, activity.maxItems, activity.code2);
                // The offset advances only after the query, so each page is read at the old
                // offset: the first run reads from 0, the next from 50, then 100. The step is a
                // fixed 50, separate from the pageSize value passed to the query.
                activity.offset += 50;
                List list = HelperApp.buildProductList(activity, activity.displayItems, activity.client,
                        activity.minPrice, activity.bonusB, activity.averageCost, activity.companyCode,
                        activity.selectedProducts);
                // This runs after the list is built from selectedProducts, so selectedCodes
                // matches that list once the page is shown.
                HelperApp.syncSelectedCodes(activity.selectedCodes, activity.selectedProducts);
                // The same built list goes to the adapter for display and to allItems, which
                // accumulates every page loaded so far.
                activity.adapter.addProducts(list);
                activity.allItems.addAll(list);
                // isLoaded is cleared only after the page has reached both the adapter and
                // allItems, so nothing that checks it sees a half-appended page.
                activity.isLoaded = false;
            }
        };
    }
}
