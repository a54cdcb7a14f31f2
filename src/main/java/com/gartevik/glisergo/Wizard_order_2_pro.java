/*
 * Runs the product-picking step of an order: it lists the client's catalog from the local
 * database, lets the user search, sort, filter and scan barcodes, and collects order lines with a
 * quantity and up to five discounts in selectedProducts. onCreate restores the saved draft through
 * loadReport, setupScreen reads the company's appconfig rows and wires the buttons, and
 * loadProducts starts a ProductLoadTask (or a ProductSyncTask in HIBRIDO mode) whose onPostExecute
 * routes the result by a mode number. Active filters are codes kept in order in selectedFilters,
 * so applyFilters can undo the newest one. saveOrder stores the draft, and other screens report
 * back through onActivityResult by request code.
 */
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
import dialogs.ProgressWaitDialog;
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
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputLayout;
import helper.ActionHandler;
import helper.DecimalInputFilter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import modelos.ProductMinModel;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import config.CommonUtils;
import dialogs.AppDialogs;
import java.util.Iterator;
import java.util.Map;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import java.util.Arrays;
import java.util.Dictionary;
import modelos.BonificacionRecargo;
import modelos.ConditionModel;
import android.view.GestureDetector;
import androidx.recyclerview.widget.RecyclerView;
import dialogs.ProgressWaitDialog;
import helper.ActionHandler;
import org.json.JSONException;
import org.json.JSONObject;
import config.CommonUtils;
import android.app.Dialog;
import android.graphics.Typeface;
import config.CommonUtils;
import android.annotation.SuppressLint;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import java.util.UUID;
import android.content.SharedPreferences;
import helper.SpanCountProvider;
import android.media.AudioManager;
import android.media.ToneGenerator;
import helper.AppConstants;
import java.util.Objects;
import android.content.res.Configuration;
import android.os.Bundle;
import dialogs.FilterListDialogFragment;
import helper.AppController;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import config.CommonUtils;
import dialogs.AppDialogs.IconItem;
import android.view.ContextThemeWrapper;
import helper.BadgeDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import paging.LoadMoreAdapterFactory;
import tasks.ImageUploadTask;
import java.net.HttpURLConnection;
import org.json.JSONArray;

public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionHandler.ActionCallbacks, ProductAdapter.ProductActions, ProductAdapter.OrderActions, HelperApp.HelperCallback,
        FilterListDialogFragment.Listener {
    /**
     * Filter ids kept in static fields, so every instance sees the same values; -1 means no
     * selection. setupScreen and onDestroy put them back to -1, and onResume does the same when
     * resetSelectionOnResume is set.
     */
    public static int categoryId = -1;
    public static int brandId = -1;
    public static int especieFilterId = -1;
    public static int familyId = -1;
    /**
     * String counterparts of the ids above, with "-1" meaning unset. setupScreen sets searchText
     * to "-1" with the others and then to "" at its end, so after setup searchText is empty rather
     * than "-1".
     */
    public static String productId = "-1";
    public static String clientId = "-1";
    public static String especieCode = "-1";
    public static String searchText = "";
    public static String supplierCode = "-1";
    public static String filterText = "";
    public static boolean isLoading;
    /**
     * Points to the live screen. onCreate sets it, and onDestroy clears it only while it still
     * refers to that instance, so a newer screen created before an older one is destroyed keeps
     * its reference.
     */
    public static Wizard_order_2_pro currentActivity;
    /**
     * SQL condition appended to the pre-authorized discount lookups. It is empty when
     * DESPREAUTCOMPARTIR is enabled for the company, otherwise " AND empresa=" followed by the
     * company code. setupScreen sets it; findDpaPrice, getDescuentoDespreaut and openDiscountAuth
     * pass it on.
     */
    public static String dpaCondicionEmpresa;
    /**
     * The last step's choices (Wizard_order_4_fin), kept while the user goes back to the products
     * and forward again; orderSent is set once the order has been sent.
     */
    public static int companyPosition = -1, deliveryAddressPosition = -1, conditionPosition = -1, carrierPosition = -1;
    public static String deliveryDate = "-1", comment = "-1", internalComment = "-1", newClientForm = "", dynamicField = "-1", deliveryAddressJson = "";
    public static boolean orderSent;
    public FloatingActionButton fabCart;
    /**
     * Undo copy for the subrubro level: applyFilter saves categories2 here before a new subrubro
     * selection, and applyFilters copies it into codeList and selectedTags when it removes filter
     * "3" at level 1.
     */
    public ArrayList pendingLines;
    public FloatingActionButton fabClear;
    /**
     * The quantity field of the dialog opened last. It and the five discount fields are activity
     * members so the helper listener classes built with this activity reach the same views; each
     * showQuantityDialog call rebinds them to the new dialog.
     */
    public EditText quantityInput;
    public FloatingActionButton fabFilter;
    /**
     * Drives the load-more paging of productList. refreshProductList calls execute() on the old
     * one and builds a new controller on the current adapter and layout manager; toggleListMode
     * calls execute() when it shows the added list and builds a new one when it returns to the
     * catalog.
     */
    public InfiniteScrollController infiniteScroller;
    /**
     * Set from the frompromociones extra when the screen was opened from promotions. setupScreen
     * clears it once there are selected or shared lines, it is passed on as frompromociones to the
     * detail screen, and onActivityResult sets it again before jumping to the detail.
     */
    public boolean hasPendingOrder;
    public FloatingActionButton fabSort;
    /**
     * Discount fields one to five map to product.dto, dto1, dto2, dto3 and dto4 in that order, so
     * discountInput1 shows dto and discountInput5 shows dto4.
     */
    public EditText discountInput1;
    public Toolbar toolbar;
    public TextView totalText;
    public EditText barcodeEdit;
    public MenuItem menuFilter;
    public SearchView searchView;
    public TextView clearFiltersText;
    public EditText discountInput5;
    public MenuItem menuFilter2;
    public SearchView searchViewCompact;
    public TextView removeLastFilterText;
    public EditText discountInput4;
    public MenuItem menuFilter3;
    /**
     * Star-products filter. onClick flips it and adds or removes filter code "4"; it is passed to
     * queryProducts as a flag, and applyFilters flips it back when it removes "4".
     */
    public boolean alphabeticSortActive;
    public EditText discountInput3;
    public MenuItem menuCart;
    /**
     * Rubro level applied (filter level 0). Together with filterOffers, filterActive,
     * filterActive2 and filterSpecial it tells resetFilters whether filter code "3" must stay in
     * selectedFilters after one level is cleared.
     */
    public boolean filterStock;
    /**
     * Most-ordered filter. onClick flips it and adds or removes filter code "5"; applyFilters
     * flips it back when it removes "5".
     */
    public boolean filterExact;
    /**
     * The dialog opened last among the quantity, price and import dialogs. resetSoftInputMode
     * reads its window, so one of those dialogs must have been created before that call.
     */
    public AlertDialog priceDialog;
    public MenuItem menuClear;
    /**
     * Subrubro level applied (filter level 1); set by applyFilter and cleared by resetFabCall.
     */
    public boolean filterOffers;
    public boolean isSyncing;
    /**
     * Labels of the product options dialog that is open. The click handlers dispatch on
     * optionLabels[which], so the array must keep the labels of the dialog on screen until the tap
     * is handled.
     */
    public String[] optionLabels;
    public MenuItem menuCart2;
    /**
     * Especie level applied (filter level 2); set by applyFilter and cleared by resetFabNext.
     */
    public boolean filterActive;
    public ArrayList<ProductModel> selectedProductsList;
    public LinearLayout bottomBar;
    public MenuItem menuHelp;
    /**
     * Subespecie level applied (filter level 3); set by applyFilter and cleared by resetFabCopy.
     */
    public boolean filterActive2;
    /**
     * Products returned from the import screen (request 4). importOrderProducts re-prices each one
     * still found for the client and adds it to the shared CommonUtils list rather than to
     * selectedProducts.
     */
    public ArrayList<ProductModel> filteredProducts;
    public MenuItem menuSearch;
    /**
     * Supplier level applied (filter level 4); set by applyFilter and cleared by resetFilters.
     */
    public boolean filterSpecial;
    /**
     * The toolbar cart icon as a layer list; updateBadge swaps its ic_badge layer to show the
     * count. It stays null until onCreateOptionsMenu runs, so updateBadge does nothing before the
     * menu exists.
     */
    public LayerDrawable badgeDrawable;
    /**
     * Stock display mode passed to ProductAdapter and to the quick-load screen, overwritten by the
     * MOSTRARSTOCK config row; isMultiSelect shows the bottom bar only for values above 100.
     */
    public int mostrarStockMode = 2;
    public ClienteModel selectedClient;
    public String orderMode;
    /**
     * Cycles through 1 to 4 and advances on every saved draft: 0 becomes 1, 3 becomes 4 and 4
     * wraps back to 1.
     */
    public int filterIndex;
    public int retryCount;
    public int unitCount;
    /**
     * The filter level the next dialog result applies to: 0 rubro, 1 subrubro, 2 especie, 3
     * subespecie, 4 supplier. onClick sets it just before opening the dialog, and applyFilter,
     * applyFilters and resetFilters switch on it.
     */
    public int currentFilterIndex;
    public int sortMode;
    public String keyword;
    /**
     * The user's company code taken from the permissions in onCreate; it scopes config lookups,
     * product queries and the saved draft.
     */
    public String companyCode;
    /**
     * State of the three-step discount filter button: 0 off, 1 with discount, 2 without discount.
     */
    public int discountFilterMode;
    public String keyword2;
    /**
     * Order kind from the isacopio extra. When set, drafts are stored and deleted under "isacopio"
     * instead of "pedido", and the discounts option is left out of the options dialog for products
     * not yet added.
     */
    public boolean isAcopio;
    public int viewMode;
    public String keyword3;
    /**
     * Product card layout flags from the CAJAPRODUCTO config row, with this default when no row
     * applies. Here only its tenth character is read: a "1" at index 9 makes the code search use
     * search kind 1 instead of 2.
     */
    public String cajaProducto = "111000000";
    public int viewMode2;
    public String keyword4;
    /**
     * True when the database holds a discount rule for the client's identifier. Then
     * updateSelectedProducts groups lines by their DPA price key and sets the pre-authorized
     * discount on each line of a group.
     */
    public boolean hasCaja;
    public List<String> categoryList;
    /**
     * CAJAPETIQUETA value split on "-" with empty parts kept; parts 3, 4, 7 and 8 give the names
     * of the four category filter levels.
     */
    public String[] cajaPetiquetaParts;
    public String currencySymbol;
    /**
     * brandList and barcodeList keep option lists loaded from getRubroFilters; resetFilters copies
     * them back into brandNames and categories when a level is cleared.
     */
    public List<String> brandList;
    public boolean isReadOnly;
    public String billingCondition;
    public List<String> subcategoryList;
    public ProductModel selectedProduct;
    public String selectedAreaCode;
    public List<String> descriptionList;
    public HelperApp helperApp;
    /**
     * UNIDADESPACK config value, passed to ProductAdapter and to the quick-load and pre-authorized
     * discount screens as incrementar.
     */
    public String unidadesPackMode = "1";
    public List<String> barcodeList;
    /**
     * VALIDARCANTIDAD config value, passed to ProductAdapter and to the same two screens as
     * validarcantidad.
     */
    public String validarCantidadFlag = "0";
    public List<String> discountList;
    public List<String> pricesList;
    public String csProdText;
    public FastScrollRecyclerView productList;
    /**
     * Undo copy for the supplier level, saved from extraList by applyFilter; applyFilters copies
     * it into discountList and selectedSpecies.
     */
    public ArrayList groupList;
    /**
     * Values from the pre-authorized discount result (request 5): totalAmount holds diferencia and
     * totalAmount2 descuento. A line takes descuento as its desprea only when diferencia is 0,
     * otherwise "0".
     */
    public double totalAmount;
    public ProductAdapter adapter;
    /**
     * Parent-to-children map from getRubroFilters levels 0 and 1; applyFilter narrows the level-1
     * options of a rubro selection through it.
     */
    public LinkedHashMap<String, ArrayList<String>> groupedItems;
    public ArrayList<String> pageIndex;
    public double totalAmount2;
    /**
     * Products being imported. ProductLoadTask mode 6 fills it and importOrderProducts keeps only
     * those still found; loadReport(true) appends a draft's lines here; toggleListMode shows it as
     * the imported list and then empties it.
     */
    public List<ProductModel> allProducts;
    /**
     * Parent-to-children map from getRubroFilters levels 1 and 2, used to narrow the especie
     * options of a rubro or subrubro selection.
     */
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    /**
     * Product id to quantity from the pre-authorized discount screen (the mapsids extra); a
     * quantity of 0 deselects the product.
     */
    public HashMap<String, Double> priceMap;
    /**
     * Copy of everything listed in the catalog view. applyDiscounts finds a product's default
     * discounts here and writes edited rows back, refreshRunnable appends each new page, and loads
     * in modes 0, 3, 5 and 10 replace it.
     */
    public ArrayList allItems;
    public LinkedHashMap<String, ArrayList<String>> colorGroups;
    /**
     * Search kind passed to queryProducts: 3 for the text search view, 1 or 2 for the code search
     * view; setupScreen starts it at 3. ProductLoadTask clears a search box's text only when the
     * key is empty and that box is not the one in use.
     */
    public int maxItems;
    /**
     * The products currently listed after filters; importOrderProducts updates or appends imported
     * ones here, and refreshProductList makes it the same list object as allProducts2.
     */
    public List<ProductModel> visibleProducts;
    /**
     * Supplier code to name, filled once by ProductLoadTask; the supplier dialog shows the names
     * and applyFilter turns the chosen names back into codes.
     */
    public HashMap<String, String> codeToName;
    public List<String> selectedBrands;
    /**
     * Passed to queryProducts. onMostBoughtLoaded stores the top-sellers value here, and removing
     * that filter sets it back to "".
     */
    public String emptyText;
    public Menu optionsMenu;
    public List<String> categories;
    /**
     * Top-seller data from the last loadTopPurchases answer, handed to the adapter through
     * getTopPurchases; removing filter "10" replaces it with an empty map.
     */
    public HashMap<String, ProductoMasComprado> topSellers;
    public Cursor cursor;
    public List<String> categoryNames;
    public List<String> especies;
    /**
     * The expandable promo bar. It also marks whether setup has run: onCreateOptionsMenu, onResume
     * and onActivityResult call setupScreen(false) while it is still null.
     */
    public LinearLayout bottomBar2;
    /**
     * The product card the current dialog acts on. applyDiscounts reads its identifier and updates
     * its count, price and colors, so it must be set by showProductOptions,
     * showDiscountDialogFromView or a non-null itemView before a dialog's result is applied.
     */
    public View rootView;
    public List<String> brandNames;
    public List<String> selectedTags;
    /**
     * The client the order is for, from the cliente extra; its bonuses, price list, currency and
     * condition drive every price shown.
     */
    public ClienteModel client;
    public List<String> subcategories;
    /**
     * Supplier codes of the supplier filter, converted from the chosen names by applyFilter and
     * passed to queryProducts.
     */
    public ArrayList extraList;
    public UsuarioModel user;
    public List<String> categories2;
    public AppDatabase dbHelper;
    /**
     * The order being built. prepareOrder creates it when null and fills its lines, bonus entries
     * and condition, and loadReport(false) replaces it with a saved draft.
     */
    public PedidoModel order;
    public List<String> categories3;
    /**
     * The last draft parsed by loadReport; with several report rows it ends up holding the last
     * one.
     */
    public PedidoModel draftOrder;
    /**
     * Undo copy for the subespecie level, saved from selectedTags by applyFilter; applyFilters
     * copies it into pricesList and categories2.
     */
    public ArrayList bonusList;
    public ArrayList brands2;
    public FloatingActionButton fabSearch;
    public com.google.android.material.floatingactionbutton.FloatingActionButton fabMenu;
    /**
     * Undo copy for the rubro level, saved from selectedBrands by applyFilter; applyFilters copies
     * it into especies and selectedBrands.
     */
    public ArrayList draftLines;
    /**
     * Raw result of the last product query; its first element is the total match count, which
     * ProductLoadTask stores in currentPage3.
     */
    public List<Object> displayItems;
    public FloatingActionButton fabBarcode;
    public FloatingActionButton fabHelp;
    /**
     * Undo copy for the especie level, saved from especies by applyFilter; applyFilters copies it
     * into descriptionList and selectedSuppliers.
     */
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
    /**
     * Created in setupScreen. onSelectionChanged posts refreshRunnable on it, and
     * refreshProductList and toggleListMode remove that pending runnable.
     */
    public Handler handler;
    public FloatingActionButton fabStock;
    public FloatingActionButton fabOffers;
    /**
     * Shown by every ProductLoadTask before it starts and dismissed in its onPostExecute while it
     * is showing.
     */
    public ProgressWaitDialog loadingDialog;
    public FloatingActionButton fabCategories;
    public boolean isDownloading;
    public FloatingActionButton fabBrands;
    public MenuItem menuPrint;
    public String orderSelectedText;
    public FloatingActionButton fabTopSellers;
    public boolean isFinished;
    /**
     * The order lines picked so far; lines with enable "N" are confirmed, others only have a
     * number typed. loadReport fills it from the draft, and prepareOrder turns it into the order's
     * product list.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public String currentQuery = "";
    /**
     * Count shown on the cart badge together with the shared CommonUtils list size. It goes up and
     * down with selectedCodes so that each identifier counts once.
     */
    public int selectedCount = 0;
    /**
     * Identifiers counted in selectedCount. countSelectedProduct and applyDiscounts check it
     * before counting, and syncAddedCodes brings it in step with selectedProducts after each load.
     */
    public ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * While true, resetFilters clears every filter level instead of only the current one;
     * clearOrder and the clear-all button set it just around that call, and it is also the rubro
     * dialog's check-all value.
     */
    public boolean isLoaded2 = false;
    /**
     * Set by applyFilters before its reload. The next updateResultCount sees it true, keeps
     * removeLastFilterText hidden, and sets it back to false.
     */
    public boolean filtersEnabled = true;
    /**
     * Set by searchProducts and cleared by a mode 10 load; updateResultCount shows the
     * clear-filters and remove-last texts only while it is true.
     */
    public boolean isNew = false;
    /**
     * True after a sync stored rows; refreshProductList then keeps selectedFilters and skips the
     * switch to the visualization mode.
     */
    public boolean hasChanged = false;
    public boolean filtersEnabled2 = false;
    public boolean isBackorder2 = false;
    /**
     * 0 makes applySelectedClient open the orders list ("Pedidos"); any other value opens budgets
     * ("Presupuestos").
     */
    public int currentPage = 0;
    public int currentPage2 = 0;
    /**
     * Total products matching the last query, taken from the first item of its result;
     * updateResultCount shows it and isSelectionActive compares the adapter's size with it.
     */
    public int currentPage3 = 0;
    /**
     * True while the full catalog is listed, false while toggleListMode shows the added or
     * imported products instead. handleBack and goToOrderDetail use it to go back to the catalog
     * before leaving.
     */
    public boolean autoLoad = true;
    public String defaultQuantity = "1";
    public String defaultWarehouse = "0";
    public int columnCount2 = 2;
    public String visibleOptionsMask = "111000000";
    /**
     * State of the three-step pre-authorized discount button: 0 off, 1 with, 2 without.
     */
    public int loadCount = 0;
    /**
     * Draft key to import. loadReport uses it instead of the client identifier when set, and
     * clears it together with secondaryButton after reading.
     */
    public String customerNote = "";
    public int offset2 = 0;
    public String pageSize = "";
    public String billingName = "";
    /**
     * Stock filter value given to queryProducts; only state 1 of the stock button sets it true.
     */
    public boolean inStockOnly = false;
    public boolean isNew2 = true;
    /**
     * Discount filter value given to queryProducts; only state 1 of the discount button sets it
     * true.
     */
    public boolean discountOnly = false;
    /**
     * Pre-authorized discount filter value given to queryProducts; only state 1 of that button
     * sets it true.
     */
    public boolean isBackorder = false;
    /**
     * The three bonus percentages of the order: minPrice from entry "001", bonusB from "101" and
     * averageCost from "201", or from the client's bonifica, bon1 and bon2 when there is no order.
     * They scale every computed price.
     */
    public double minPrice = 0.0;
    public double bonusB = 0.0;
    public double averageCost = 0.0;
    public String address1;
    /**
     * True while a next page is pending: onSelectionChanged sets it before posting
     * refreshRunnable, which clears it; isMultiSelect reports it and refreshProductList and
     * toggleListMode reset it.
     */
    public boolean isLoaded;
    /**
     * Row offset of the next page. ProductLoadTask sets it to 50 after the first page and
     * refreshRunnable adds 50 after each further page.
     */
    public int offset;
    public String modImgProdMode;
    public String filtrarEstrellaFlag;
    public String filtrarMasPedidosFlag;
    public String filtrarStockFlag;
    public String billingName2;
    /**
     * Current sort code. The buttons ordenar_codigo_asc, ordenar_codigo_desc, ordenar_nombre_asc,
     * ordenar_nombre_desc and ordenar_importe set "1" to "5", the default button sets defaultMode,
     * and ORDPRODDEF or the top-sellers load can set "6". updateResultCount treats any value other
     * than defaultMode as active filtering.
     */
    public String code2;
    /**
     * Draft type read by loadReport, "pedido" when empty; set from the import result and cleared
     * after reading.
     */
    public String secondaryButton;
    public String customerNote2;
    public boolean hasPendingOrder2;
    public boolean isFirstLoad;
    public boolean isReadOnly2;
    /**
     * The sort code of the default order button; updateFabColors highlights that button when code2
     * equals it.
     */
    public String defaultMode;
    public boolean hasChanged2;
    /**
     * Debounces typed searches in onQueryTextChange; any pending search is dropped before a new
     * one is queued.
     */
    public final Handler mainHandler;
    public final Runnable refreshRunnable;

    /**
     * Builds the paging runnable; everything else is set up later by onCreate and setupScreen.
     */
    public Wizard_order_2_pro() {
        new HashMap<>();
        address1 = "";
        isLoaded = false;
        offset = 0;
        modImgProdMode = "";
        filtrarEstrellaFlag = "";
        filtrarMasPedidosFlag = "";
        filtrarStockFlag = "";
        billingName2 = "";
        code2 = "";
        secondaryButton = "";
        customerNote2 = "";
        hasPendingOrder2 = false;
        isFirstLoad = true;
        isReadOnly2 = false;
        defaultMode = "3";
        hasChanged2 = false;
        // Created while the activity is constructed, which happens on the main thread for
        // activities the system starts, so the debounced searches run there.
        mainHandler = new Handler();
        // Loads the next page of 50 products and appends it to the list.
        refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                // Queries with the same filter state as ProductLoadTask but starting at offset, so
                // each run fetches the rows after those already listed.
                activity.displayItems = AppDatabase.getInstance(activity)
                        .queryProducts(activity.client, activity.offset, activity.selectedFilters, activity.filterKey,
                        activity.inStockOnly, activity.discountOnly, activity.isBackorder, activity.selectedBrands,
                        activity.categories, activity.especies, activity.selectedTags, activity.extraList,
                        activity.emptyText, activity.filterStock, activity.filterOffers, activity.filterActive,
                        activity.filterActive2, activity.filterSpecial, true, "", "", activity.alphabeticSortActive,
                        activity.filterExact, "", activity.companyCode, activity.maxItems, activity.code2);
                // Advanced right after the query: with the first page loaded the offset is 50, so
                // the first run reads from row 50 and leaves 100 for the next one.
                activity.offset += 50;
                // Builds the card models with the current bonus percentages, passing
                // selectedProducts so products already in the order show as such.
                List list = HelperApp.buildProductList(activity, activity.displayItems, activity.client,
                        activity.minPrice, activity.bonusB, activity.averageCost, activity.companyCode,
                        activity.selectedProducts);
                HelperApp.syncAddedCodes(activity.selectedCodes, activity.selectedProducts);
                // New rows go to the adapter and to allItems, keeping allItems equal to everything
                // listed.
                activity.adapter.addProducts(list);
                activity.allItems.addAll(list);
                // Clearing the flag lets onSelectionChanged schedule the following page.
                activity.isLoaded = false;
            }
        };
    }

    // ---- merged from Wizard_order_2_pro.2.java ----

    public boolean discountsEnabled;

    /**
     * Checked supplier names shown again when the supplier dialog reopens; applyFilter stores the
     * last selection here.
     */
    public List<String> selectedSuppliers;

    public TextView summaryLabel;

    public FloatingActionButton fabCancel;

    public FloatingActionButton fabCopy;

    public FloatingActionButton fabCall;

    public FloatingActionButton fabEdit;
    public boolean auxiliaryFlag;
    /**
     * Key from HelperApp.buildDiscountKey for the dialog's current quantity and discounts; each
     * watcher rebuilds it and passes it to markDiscountField with the field's number.
     */
    public String filterLabel;
    /**
     * tabIndex is the decimal counter of discountInput3; both fields are reset to -1 when a
     * quantity dialog opens.
     */
    public int dtoDecimalCount, tabIndex;



    /**
     * The mode extra. "Editar" makes setupScreen reapply client discounts to the restored lines
     * and keeps onResume from saving the draft.
     */
    public String mode = "";

    /**
     * Active filter codes in the order they were applied: "1" search, "2" stock, "3" category
     * levels, "4" star, "5" most ordered, "8" discount, "9" pre-authorized, "10" top sellers.
     * applyFilters reads the newest entry to undo it.
     */
    public ArrayList<String> selectedFilters;
    public EditText discountInput2;


    /**
     * Opens the modal dialog for entering a quantity and up to five discount percentages for one
     * product. text is the starting quantity, and "0" also sets the porcentaje flag. tipo == 1 or
     * product.isnew shows the duplicated-product label. A non-null itemView replaces rootView.
     */
    public final void showQuantityDialog(String text, final ProductModel product, int tipo, View itemView, Context context) {

        // DB & datos básicos
        final AppDatabase db = AppDatabase.getInstance(context);
        // Extra field definitions from the adicproduc table, keyed by column 0 with columns 1 to 6
        // as a six-string list; a row that fails to read is skipped.
        HashMap<String, List> mapAdicional = new HashMap<>();
        Cursor c = db.getTableRows("adicproduc");
        // A null cursor or an empty table leaves the map empty, and then no extra field is filled
        // in below.
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    List<String> item = new ArrayList<>();
                    item.add(c.getString(1));
                    item.add(c.getString(2));
                    item.add(c.getString(3));
                    item.add(c.getString(4));
                    item.add(c.getString(5));
                    item.add(c.getString(6));
                    mapAdicional.put(c.getString(0), item);
                } catch (Exception ignored) {
                }
            } while (c.moveToNext());
        }
        if (c != null) c.close();

        // The identifier may carry a "_" suffix for duplicated lines; codigo keeps it, while the
        // displayed code drops it further down.
        final String codigo = product.getIdentificador();
        final String name = product.getName();
        // The five discounts as text; a whole number such as 100.0 becomes "100.0", which the
        // REGALO check below finds by looking for "100".
        String dto = String.valueOf(product.dto);
        String dto1 = String.valueOf(product.dto1);
        String dto2 = String.valueOf(product.dto2);
        String dto3 = String.valueOf(product.dto3);
        String dto4 = String.valueOf(product.dto4);
        boolean isnew = product.isnew;
        String gruposDto = product.grupo_dto;
        double dtoM = product.getDtoM();
        double dtoCliente = product.getDtocli();
        String precli = product.getPrecli();
        final String fraccion = product.incremento;
        String bulto = product.getBulto();
        // porcentaje is true only for a starting text of exactly "0"; it is handed to the show
        // listener with the other starting values.
        boolean porcentaje = text.equals("0");
        // Image address for the card image, size option 3 of getProductImageUrl, loaded into the
        // dialog's image below.
        String foto = HelperApp.getProductImageUrl(product, this, new HelperApp(this).getSavedUser(), 3);

        try {
            Cursor cc = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cc != null && cc.getCount() > 0) {
                cc.moveToFirst();
                String serverUrl = cc.getString(3);
            }
            if (cc != null) cc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.resolveEmpresa(companyCode);
        // A null itemView keeps the rootView already held by the activity.
        if (itemView != null) {
            this.rootView = itemView;
        }

        // Vista principal del diálogo
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);

        // With permission p_main_botones_unidadesybulto set to "1" the minimum and bulk step rows
        // are shown, each hidden when its step is 1; otherwise both rows are hidden.
        boolean soloUnidad = user.getPermisos().p_main_botones_unidadesybulto.equals("1");

        if (soloUnidad) {
            // MÍNIMO
            if (!"1".equals(fraccion)) {
                // Example: incremento "6" shows "POR MÍNIMO (6)", and a bulto of "12" shows "POR
                // BULTO (12)". bulto is parsed as a double, so a non-numeric bulto throws here.
                StringViewUtils.setConcatText("POR MÍNIMO (", fraccion, ")", (TextView) v.findViewById(R.id.tvPorMinimo));
            } else {
                v.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            }
            // BULTO
            if (Double.parseDouble(bulto) != 1.0) {
                StringViewUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) v.findViewById(R.id.tvPorBulto));
            } else {
                v.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space of both rows, so the layout does not
            // shift.
            StringViewUtils.setViewsVisibility(v, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);

        }

        TextView tvDescripcion = v.findViewById(R.id.descripcion);
        // Example: "1234_9f…" shows "Código: 1234", so a duplicated line shows the code of the
        // product it copies.
        String codigo2 = codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo;
        tvDescripcion.setText(name);
        ((TextView) v.findViewById(R.id.tvCodigo)).setText("Código: " + codigo2);


        ImageView imageView = v.findViewById(R.id.card_image);
        // Tapping the image opens the product gallery only when online; offline shows the
        // connection toast instead.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperApp.isOnline(context, true)) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", new HelperApp(context).getSavedUser());
                    intent.putExtra("codigo", product.getIdentificador());
                    intent.putExtra("name", product.getName());
                    intent.putExtra("modoproductos", mode);
                    intent.putExtra("operacion", 3);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The image is loaded after the click listener is set, so the image is tappable as soon as
        // it shows.
        HelperApp.loadImage(this, foto, imageView);


        // Auxiliar o separador
        if (product.getAuxiliar() != null && !product.getAuxiliar().equals("")) {
            ((TextView) v.findViewById(R.id.tvAuxiliar)).setText(product.getAuxiliar());
            // A non-empty auxiliar text replaces the separator line; an empty or null one shows
            // the separator instead.
            v.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            v.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            StringViewUtils.setViewsVisibility(v, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }


        // 8 dp converted to pixels; at a density of 2.0 the margin is 16 px on each side.
        int marginInPx = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginInPx, 0, marginInPx, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The extra-field layout is always added to the dialog, and only filled in below when an
        // adicional1 definition applies.
        LinearLayout campoAdicionalLayout = (LinearLayout) inflater.inflate(R.layout.campo_adicional_dialogo, null, false);
        ((LinearLayout) v.findViewById(R.id.linearLayoutContenedor)).addView(campoAdicionalLayout, params);
        // The condition check works on the minimal model of the product, built once here.
        final ProductMinModel product2 = ProductModel.toProductMin(product);
        try {
            // Index meaning of the definition list: 0 label, 1 condition, 3 default value, 4
            // required flag, 5 field kind.
            if (mapAdicional.containsKey("adicional1")) {
                final List valores = mapAdicional.get("adicional1");
                // An empty condition in column 2 (list index 1) applies the field to every
                // product. Otherwise HelperApp.checkCondition decides for this user, client and
                // product.
                if (valores.get(1).equals("") || HelperApp.checkCondition((String) valores.get(1), user, client, product2)) {
                    // The product's own adicional1 wins; only an empty one takes the default from
                    // index 3. product3 is the same object as product, so setAdicional1 changes
                    // the product passed in.
                    String newStr = product2.getAdicional1().equals("") ? (String) valores.get(3) : product2.getAdicional1();
                    ProductModel product3 = product;
                    product3.setAdicional1(newStr);
                    ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setText(newStr);
                    ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // A required field ("1" at index 4) shows an asterisk in its hint, for example
                    // "Lote *: ".
                    if (valores.get(4).equals("1")) {
                        ((TextInputLayout) campoAdicionalLayout.findViewById(R.id.edit_item_layout)).setHint(valores.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) campoAdicionalLayout.findViewById(R.id.edit_item_layout)).setHint(valores.get(0) + ": ");
                    }
                    // Kind "label" hides the edit box, leaving only the hint text visible.
                    if (valores.get(5).equals("label")) {
                        campoAdicionalLayout.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        // Only an editable field gets ItemTextWatcher, built with the product, the
                        // field's layout and its definition list.
                        campoAdicionalLayout.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).addTextChangedListener(new ItemTextWatcher(product3, campoAdicionalLayout, valores));
                    }
                }
            }
        } catch (Exception e) {
            // A short definition list or any other failure lands here, and the extra field stays
            // as inflated.
            e.printStackTrace();
        }


        // Inicializar variables de los edits y vistas
        this.discountInput1 = v.findViewById(R.id.dto);
        this.discountInput2 = v.findViewById(R.id.dto2);
        this.discountInput3 = v.findViewById(R.id.dto3);
        this.discountInput4 = v.findViewById(R.id.dto4);
        this.discountInput5 = v.findViewById(R.id.dto5);
        TextView tvTipo = v.findViewById(R.id.tipo);
        this.quantityInput = v.findViewById(R.id.cantidad);
        // Starting selected means the first keystroke replaces the starting quantity instead of
        // appending to it.
        quantityInput.setText(text);
        quantityInput.requestFocus();
        quantityInput.selectAll();

        // Tipo producto
        if (isnew || tipo == 1) {
            // tipo 1 or a product already marked isnew shows the type label; with a discount
            // containing "100" the label also says REGALO.
            tvTipo.setVisibility(View.VISIBLE);
            if (dto.contains("100") || dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100")) {
                tvTipo.setText("Producto Duplicado | REGALO");
            }
        }

        // Filters y valores preexistentes
        discountInput1.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discountInput2.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discountInput3.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discountInput4.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discountInput5.setFilters(new InputFilter[]{new DecimalInputFilter()});

        // Fields are filled before the watchers are attached, so these setText calls do not run
        // the watchers.
        discountInput1.setText(dto);
        discountInput2.setText(dto1);
        discountInput3.setText(dto2);
        discountInput4.setText(dto3);
        discountInput5.setText(dto4);

        ClienteModel cliente = client;
        String listaDePrecios = companyCode;

        // Shows the starting final price from the starting quantity, the three bonus percentages
        // and the five discount fields.
        HelperApp.updateFinalPrice(
                context,
                product,
                cliente,
                listaDePrecios,
                (TextView) v.findViewById(R.id.tvPrecioFinal),
                AppUtils.parseDoubleText(quantityInput),
                this.minPrice,
                discountInput1,
                discountInput2,
                discountInput3,
                discountInput4,
                discountInput5
        );

        // Each field gets a focus, editor-action and key listener built with this activity and a
        // small index; the classes differ between fields.
        quantityInput.setOnFocusChangeListener(new WizardFocusChangeListener(this, 0));
        discountInput1.setOnFocusChangeListener(new WizardFieldFocusListener(this, 0));
        discountInput2.setOnFocusChangeListener(new WizardFieldFocusListener(this, 1));
        discountInput3.setOnFocusChangeListener(new WizardFocusChangeListener(this, 1));
        discountInput4.setOnFocusChangeListener(new WizardFieldFocusListener(this, 2));
        discountInput5.setOnFocusChangeListener(new WizardFocusChangeListener(this, 2));
        quantityInput.setOnEditorActionListener(new WizardOrderEditorActionListener(this, 1));
        discountInput1.setOnEditorActionListener(new EditorActionHandler3(this, 1));
        discountInput2.setOnEditorActionListener(new WizardOrderEditorActionListener(this, 2));
        discountInput3.setOnEditorActionListener(new EditorActionHandler3(this, 2));
        discountInput4.setOnEditorActionListener(new WizardOrderEditorActionListener(this, 0));
        discountInput5.setOnEditorActionListener(new EditorActionHandler3(this, 0));

        // Permisos de descuento
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            UiHelpers.setRowVisibility(discountInput1, View.GONE, v, R.id.textView11, View.GONE);
        }
        if (user.getPermisos().descuento2.equals("0")) {
            UiHelpers.setRowVisibility(discountInput2, View.GONE, v, R.id.textView22, View.GONE);
        }
        if (user.getPermisos().descuento3.equals("0")) {
            UiHelpers.setRowVisibility(discountInput3, View.GONE, v, R.id.textView33, View.GONE);
        }
        if (user.getPermisos().descuento4.equals("0")) {
            UiHelpers.setRowVisibility(discountInput4, View.GONE, v, R.id.textView44, View.GONE);
        }
        if (user.getPermisos().descuento5.equals("0")) {
            UiHelpers.setRowVisibility(discountInput5, View.GONE, v, R.id.textView55, View.GONE);
        }
        // With all five permissions at "0" the whole discount section is hidden.
        if (user.getPermisos().p_pedidos_descuento.equals("0") &&
                user.getPermisos().descuento2.equals("0") &&
                user.getPermisos().descuento3.equals("0") &&
                user.getPermisos().descuento4.equals("0") &&
                user.getPermisos().descuento5.equals("0")) {
            (v.findViewById(R.id.descuento)).setVisibility(View.GONE);
        }

        // CALCULAR filtro
        this.filterLabel = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
        // Fills the discount fields with the automatic discounts for the starting quantity; true
        // marks the call made when the dialog opens, while the quantity watcher passes false.
        HelperApp.applyAutoDiscounts(getApplicationContext(), true, quantityInput.getText().toString(), gruposDto, dtoCliente, precli, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5, client, companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, product.incremento, product.getBulto());

        // The builder is created before the counters are reset and the watchers attached, and the
        // dialog itself is built from it at the end.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Contadores de decimales de cada campo; -1 mientras no haya punto decimal
        this.dtoDecimalCount = -1;
        this.currentPage2 = -1;
        this.sortMode = -1;
        this.tabIndex = -1;
        this.unitCount = -1;
        this.viewMode = -1;
        // Decimal counters per field: discountInput1 uses currentPage2, discountInput2 sortMode,
        // discountInput3 tabIndex, discountInput4 unitCount, discountInput5 viewMode. They are reset here
        // because the fields are activity members shared by every dialog opened.
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty quantity is replaced by "0" (below), which runs this watcher again with
                // a length of 1.
                if (s.length() > 0) {
                    // A positive quantity removes any error shown on the field.
                    if (HelperApp.parseDouble(quantityInput, true) > 0.0) {
                        quantityInput.setError(null);
                    }
                    String permiso = user.getPermisos().p_pedidos_descuento;
                    String permiso2 = user.getPermisos().descuento2;
                    String permiso3 = user.getPermisos().descuento3;
                    String permiso4 = user.getPermisos().descuento4;
                    String permiso5 = user.getPermisos().descuento5;
                    // Every quantity change recomputes the automatic discounts, since they depend
                    // on the quantity, then marks field 1 against the key.
                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, quantityInput.getText().toString(), gruposDto, dtoCliente, precli, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5, client, companyCode, permiso, permiso2, permiso3, permiso4, permiso5, product.incremento, product.getBulto());
                    HelperApp.markDiscountField(discountInput1, filterLabel, "1");
                } else {
                    // Setting "0" and selecting it lets the next keystroke replace the zero.
                    quantityInput.setText("0");
                    quantityInput.selectAll();
                }
            }
        });
        quantityInput.setOnKeyListener(new WizardKeyListener(this, 0));
        discountInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = discountInput1.getText().toString();
                    // Decimal counter: a trailing "." sets it to 0, and each later change while
                    // the text holds "." adds 1. Typing "5", "5.", "5.2", "5.25" moves it from -1
                    // to 1, 2 and 3; at "5.25" it was 2, so a LengthFilter of 4 caps the field at
                    // two decimals.
                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        currentPage2 = 0;
                    }
                    // A counter still at -1 (no "." typed since the dialog opened) is left alone,
                    // so a starting value such as "10.0" does not trigger the cap.
                    if (currentPage2 >= 0 && value.contains(".")) {
                        // The cap replaces the DecimalInputFilter set earlier, since setFilters
                        // replaces the whole filter array.
                        if (currentPage2 == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            discountInput1.setFilters(fa);
                        }
                        currentPage2++;
                    }
                    String qty = discountInput1.getText().toString();
                    // A lone "." counts as 0 and empties the field.
                    if (qty.equals(".")) {
                        qty = "0";
                        discountInput1.setText("");
                    }
                    // Values above 100 are passed to AppUtils.setTextTrimmed, selected and read
                    // again, so the checks below see the trimmed text.
                    if (HelperApp.parseDouble(qty, true) > 100.0d) {
                        AppUtils.setTextTrimmed(discountInput1, 1, qty, 0);
                        discountInput1.selectAll();
                        qty = discountInput1.getText().toString();
                    }
                    // A value above 99.99 (that is, 100) zeroes and disables the other four fields
                    // and labels a duplicated product as REGALO. Below that, only the discount key
                    // is rebuilt and the label loses REGALO.
                    boolean blockEdits = HelperApp.parseDouble(qty, true) > 99.99d;
                    if (blockEdits) {
                        discountInput2.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput2.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        // The key is rebuilt only in this branch, so after a 100 the key keeps its
                        // earlier value.
                        filterLabel = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    // Field 1 is always marked against the current key, whichever branch ran.
                    HelperApp.markDiscountField(discountInput1, filterLabel, "1");

                }

                // The final price is refreshed only while the quantity field has a value.
                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput), minPrice, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                }
            }
        });
        // Backspace handling for field 1; the key listener classes take this activity and an
        // index, alternating between two classes across the fields.
        discountInput1.setOnKeyListener(new KeyBackspaceListener(this, 0));
        // Same rules as the discountInput1 watcher, using counter sortMode and mark "2".
        discountInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = discountInput2.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        sortMode = 0;
                    }
                    if (sortMode >= 0 && value.contains(".")) {
                        if (sortMode == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            discountInput2.setFilters(fa);
                        }
                        sortMode++;
                    }
                    String dto2 = discountInput2.getText().toString();
                    if (dto2.equals(".")) {
                        dto2 = "0";
                        discountInput2.setText("");
                    }
                    if (HelperApp.parseDouble(dto2, true) > 100.0d) {
                        AppUtils.setTextTrimmed(discountInput2, 1, dto2, 0);
                        discountInput2.selectAll();
                        dto2 = discountInput2.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto2, true) > 99.99d;
                    if (blockEdits) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput2, filterLabel, "2");

                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput), minPrice, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        // Field 2 uses WizardKeyListener with index 1, field 3 KeyBackspaceListener with index 1
        // and field 4 WizardKeyListener with index 2.
        discountInput2.setOnKeyListener(new WizardKeyListener(this, 1));
        // Same rules as the discountInput1 watcher, using counter tabIndex and mark "3".
        discountInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = discountInput3.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        tabIndex = 0;
                    }
                    if (tabIndex >= 0 && value.contains(".")) {
                        if (tabIndex == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            discountInput3.setFilters(fa);
                        }
                        tabIndex++;
                    }
                    String dto3 = discountInput3.getText().toString();
                    if (dto3.equals(".")) {
                        dto3 = "0";
                        discountInput3.setText("");
                    }
                    if (HelperApp.parseDouble(dto3, true) > 100.0d) {
                        AppUtils.setTextTrimmed(discountInput3, 1, dto3, 0);
                        discountInput3.selectAll();
                        dto3 = discountInput3.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto3, true) > 99.99d;
                    if (blockEdits) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput2.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountInput2.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput3, filterLabel, "3");

                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput), minPrice, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        discountInput3.setOnKeyListener(new KeyBackspaceListener(this, 1));
        // Same rules as the discountInput1 watcher, using counter unitCount and mark "4".
        discountInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = discountInput4.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        unitCount = 0;
                    }
                    if (unitCount >= 0 && value.contains(".")) {
                        if (unitCount == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            discountInput4.setFilters(fa);
                        }
                        unitCount++;
                    }
                    String dto4 = discountInput4.getText().toString();
                    if (dto4.equals(".")) {
                        dto4 = "0";
                        discountInput4.setText("");
                    }
                    if (HelperApp.parseDouble(dto4, true) > 100.0d) {
                        AppUtils.setTextTrimmed(discountInput4, 1, dto4, 0);
                        discountInput4.selectAll();
                        dto4 = discountInput4.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto4, true) > 99.99d;
                    if (blockEdits) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput2.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountInput2.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput4, filterLabel, "4");

                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput), minPrice, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        discountInput4.setOnKeyListener(new WizardKeyListener(this, 2));
        // Same rules as the discountInput1 watcher, using counter viewMode and mark "5".
        discountInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = discountInput5.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        viewMode = 0;
                    }
                    if (viewMode >= 0 && value.contains(".")) {
                        if (viewMode == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            discountInput5.setFilters(fa);
                        }
                        viewMode++;
                    }
                    String dto5 = discountInput5.getText().toString();
                    if (dto5.equals(".")) {
                        dto5 = "0";
                        discountInput5.setText("");
                    }
                    if (HelperApp.parseDouble(dto5, true) > 100.0d) {
                        AppUtils.setTextTrimmed(discountInput5, 1, dto5, 0);
                        discountInput5.selectAll();
                        dto5 = discountInput5.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto5, true) > 99.99d;
                    if (blockEdits) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput2.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountInput2.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput5, filterLabel, "5");

                }
                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput), minPrice, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        // Field 5 handles backspace inline; the other four use the listener classes above.
        discountInput5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a delete on non-empty text changes the counter; any other key is ignored.
                if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(discountInput5)) {
                    viewMode--;
                    InputFilter[] fa = new InputFilter[1];
                    // Swapping in a LengthFilter of getMaxEms() lifts the two-decimal cap set by
                    // the watcher, so typing can continue after a delete.
                    fa[0] = new InputFilter.LengthFilter(discountInput5.getMaxEms());
                    discountInput5.setFilters(fa);
                    // A trailing "." puts the counter at 1, so the watcher's next increment
                    // reaches 2 and the cap is set again at the next digit.
                    if (UiHelpers.charFromStringEnd(discountInput5.getText().toString(), 1) == '.') {
                        viewMode = 1;
                    }
                }
                // Returning false lets the field process the delete as usual.
                return false;
            }
        });


        Button menos_button, mas_button, menos_button2, mas_button2;
        menos_button = v.findViewById(R.id.btnMenosMinimo);
        mas_button = v.findViewById(R.id.btnMasMinimo);
        menos_button2 = v.findViewById(R.id.btnMenosBulto);
        mas_button2 = v.findViewById(R.id.btnMasBulto);

        // Minus and plus of the minimum step use fraccion, those of the bulk step use bulto; the
        // listener classes get the auto-discount inputs so the discounts can follow the new
        // quantity.
        menos_button.setOnClickListener(new QuantityStepListener(this, fraccion, context, gruposDto, dtoCliente, precli, product));
        mas_button.setOnClickListener(new IncrementClickListener(this, fraccion, context, gruposDto, dtoCliente, precli, product, 0));
        menos_button2.setOnClickListener(new PriceDiscountListener(this, bulto, gruposDto, dtoCliente, precli, product));
        mas_button2.setOnClickListener(new QuantityStepListener(this, bulto, gruposDto, dtoCliente, precli, product, context));

        alert.setView(v);
        // The Ok button gets a listener class here, and QuantityDialogShowListener receives the
        // starting values read before any watcher changed the fields.
        alert.setPositiveButton("Ok", new NoOpNegativeClickListener());
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Cancelling hides the keyboard for the dialog and the screen.
                resetSoftInputMode();
                // discountsEnabled is true when the dialog came from a barcode scan (request 3),
                // so cancelling returns to the scanner.
                if (discountsEnabled) openBarcodeScanner();
            }
        });

        // Stored in priceDialog so resetSoftInputMode can reach its window.
        priceDialog = alert.create();

        priceDialog.setOnShowListener(new QuantityDialogShowListener(
                this,
                product,
                dto, dto1, dto2, dto3, dto4,
                tipo,
                context,
                dtoM,
                db, porcentaje
        ));

        // The keyboard opens with the dialog so the quantity can be typed at once.
        priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Not cancellable, so back and outside taps do not close it; only its buttons do.
        priceDialog.setCancelable(false);
        priceDialog.show();
    }

    // ---- merged from Wizard_order_2_pro.3.java ----

    public boolean isSearching;

    public FloatingActionButton topSellersButton;

    public boolean isListLayout;

    public int rowCount;

    public int homeOption;

    public String priceListCode;

    public boolean hasPendingChanges;

    public String headerTitle;

    public String addressText;

    public FloatingActionButton fabMore;

    public FloatingActionButton fabAdd;

    public FloatingActionButton fabDelete;

    public boolean shouldReturnResult = false;

    public String filterKey = "";


    /**
     * Runs the search at once. searchProducts reads filterKey, which the change listener keeps
     * equal to the typed text; keyword only records the submitted text, and the delayed search
     * queued by the last change stays queued.
     */
    @Override
    public final boolean onQueryTextSubmit(String keyword) {
        this.keyword = keyword;
        isSearching = true;
        searchProducts();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String key2) {
        filterKey = key2;
        // Dropping every pending message first means only the last change within 4 seconds starts
        // a load; typing "ab" quickly queues one search, 4 seconds after the "b".
        mainHandler.removeCallbacksAndMessages(null);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isFiltered true makes that one run skip the search; either way the flag is
                // cleared for the next run.
                if(isFiltered==false) {
                    searchProducts();// Lanza la carga después del delay
                }
                isFiltered  = false;
            }
        }, 4000);
        return true;
    }


    /**
     * Shows or hides the toolbar items together: the filter menu hides them while it is open
     * (false), and closing the sort menu brings them back (true). The back arrow follows the same
     * value. Any lookup failure, such as a menu not yet created, is only logged.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            this.optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            this.optionsMenu.findItem(R.id.item_count).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_search).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sinc_img).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_visual).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_volcado).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_home).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);
            // The promotion item is only touched when the screen was opened with promotions.
            if (getIntent().getBooleanExtra("haspromocion", false)) {
                this.optionsMenu.findItem(R.id.action_promocion).setVisible(visible);
            }
            // For "razzini" the account item and menuFilter2 stay hidden whatever visible is; elsewhere
            // the account item also needs the user's permission.
            if (this.priceListCode.equals("razzini")) {
                this.menuFilter2.setVisible(false);
                this.optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                MenuItem accountItem = this.optionsMenu.findItem(R.id.action_cuentacorriente);
                boolean showAccount = false;
                if (this.user.getPermisos().isPermisoClienteCtaCte() && visible) {
                    showAccount = true;
                }
                accountItem.setVisible(showAccount);
            }
            if (visible) {
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                this.toolbar.setNavigationIcon(null);
            }
            // With no address text and a client not marked 1, the campaign item stays hidden even
            // when visible is true.
            if (this.addressText.equals("") && this.client.getDestacado() != 1) {
                this.optionsMenu.findItem(R.id.action_campana).setVisible(false);
                return;
            }
            this.optionsMenu.findItem(R.id.action_campana).setVisible(visible);
        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }



    /**
     * Counts a product once per identifier and refreshes the badge; calling it again for the same
     * identifier only refreshes the badge.
     */
    public final void countSelectedProduct(ProductModel productModel) {
        if (!this.selectedCodes.contains(productModel.getIdentificador())) {
            this.selectedCount++;
            this.selectedCodes.add(productModel.getIdentificador());
        }
        updateBadge();
    }


    /**
     * Puts productModel in place of every matching item, or appends it when nothing matched and addIfMissing
     * is true. With hasCaja, it then sets each item's desprea from the total quantity of all items
     * that share its DPA price key.
     */
    public final void updateSelectedProducts(List<ProductModel> list, ProductModel productModel, boolean addIfMissing) {
        // Total ordered quantity per DPA price key, built only when hasCaja is true.
        HashMap totalByPriceKey = new HashMap<>();
        AppDatabase dbTodo = AppDatabase.getInstance(this);
        boolean replaced = false;
        String identificador = productModel.getIdentificador();
        // Walks every item, replacing matches and, with hasCaja, adding each item's quantity to
        // its key's total.
        for (int i = 0; i < list.size(); i++) {
            // running quantity for the current price key restarts on every item
            double keyTotal = 0.0d;
            boolean contains = list.get(i).getIdentificador().contains("_");
            // Besides an exact identifier match, a new product also replaces items whose
            // identifier contains "_" and shares its code before "_". Replacing at the same
            // index keeps the list size, so the loop index stays valid.
            if (list.get(i).getIdentificador().equals(identificador) || (productModel.isnew && contains && identificador.split("_")[0].equals(list.get(i).getIdentificador().split("_")[0]))) {
                list.remove(list.get(i));
                list.add(i, productModel);
                replaced = true;
            }
            // The key is looked up after a possible replacement, so the new product's quantity is
            // the one counted.
            if (this.hasCaja) {
                String priceKey = dbTodo.findDpaPrice(list.get(i), dpaCondicionEmpresa, this.client);
                try {
                    if (totalByPriceKey.get(priceKey) != null) {
                        keyTotal = ((Double) totalByPriceKey.get(priceKey)).doubleValue();
                    }
                    // Two lines with the same key and numbers "2" and "3" leave 5.0 under that
                    // key; a non-numeric number is logged and that line adds nothing.
                    totalByPriceKey.put(priceKey, Double.valueOf(keyTotal + Double.parseDouble(list.get(i).getNumber())));
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }
        }
        // With addIfMissing false, an unmatched product is left out, as goToOrderDetail does for
        // the adapter's list.
        if (!replaced && addIfMissing) {
            list.add(productModel);
            if (this.hasCaja) {
                String priceKey = dbTodo.findDpaPrice(productModel, dpaCondicionEmpresa, this.client);
                try {
                    totalByPriceKey.put(priceKey, Double.valueOf((totalByPriceKey.get(priceKey) != null ? ((Double) totalByPriceKey.get(priceKey)).doubleValue() : 0.0d) + Double.parseDouble(productModel.getNumber())));
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    e.printStackTrace();
                }
            }
        }
        if (this.hasCaja) {
            // One pass per key: each key's discount is looked up once from its total and then
            // applied to every line sharing that key.
            Iterator it = totalByPriceKey.entrySet().iterator();
            new HashMap<>(totalByPriceKey);
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String dpaKey = (String) entry.getKey();
                double totalQuantity = ((Double) entry.getValue()).doubleValue();
                // element 0 of the answer becomes the desprea of every line with that key, so with
                // the 5.0 total above both lines get the same value.
                String[] descuentoDespreaut = dbTodo.getDescuentoDespreaut(dpaKey, dpaCondicionEmpresa, totalQuantity);
                for (int i2 = 0; i2 < list.size(); i2++) {
                    try {
                        // The key is recomputed for each line, so the lookup runs once per key and
                        // line.
                        if (dpaKey.equals(dbTodo.findDpaPrice(list.get(i2), dpaCondicionEmpresa, this.client))) {
                            ProductModel item = list.get(i2);
                            item.setDesprea(descuentoDespreaut[0]);
                            list.remove(list.get(i2));
                            list.add(i2, item);
                            // The adapter gets every updated line so its cards show the new
                            // desprea.
                            this.adapter.replaceProduct(item);
                        }
                    } catch (Exception e2) {
                        Log.e("wizard2_pro_p1", "updateitems error 3");
                        e2.printStackTrace();
                    }
                }
                // Removing each entry once handled leaves totalByPriceKey empty after the loop.
                it.remove();
            }
        }
        // One full refresh at the end covers the replacements and the appended product.
        this.adapter.notifyDataSetChanged();
    }


    /**
     * Shows a password dialog that only the correct password or CANCELAR can close; fechas needs
     * at least two entries for the date line. The correct password is stored on the order and
     * the line's quantity and discounts are then applied in the given mode.
     */
    public final void sendDiscountApproval(String cantidad, String dto, String dto1, String dto2, String dto3, String dto4, int mode, String password, String[] fechas) {
        View u2 = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_validpassword, null);
        TextView password2 = dialogView.findViewById(R.id.password);
        TextInputLayout etPasswordLayout = dialogView.findViewById(R.id.etPasswordLayout);

        u2.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v1) {
                // The sync icon refreshes the password for this user and company through
                // HelperApp.syncPassword, working on the dialog's own view.
                HelperApp.syncPassword(Wizard_order_2_pro.this, dialogView, Wizard_order_2_pro.this.user.getIdUsuario(), Wizard_order_2_pro.this.companyCode);
            }
        });

        u2.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v1) {
                AppDialogs.showPasswordInfo(Wizard_order_2_pro.this);
            }
        });

        AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(this);
        FrameLayout container = new FrameLayout(this);

        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 50, 50, 10);
        dialogView.setLayoutParams(params);
        container.addView(dialogView);
        ((TextView) dialogView.findViewById(R.id.txtinvisible)).setText(password);
        ((TextView) dialogView.findViewById(R.id.txtfecha)).setText(String.format(getString(R.string.txtfechapassword), fechas[0], fechas[1]));
        materialAlertDialogBuilder.setView(container).setCustomTitle(u2);

        // This placeholder handler is replaced in the show listener below.
        AlertDialog alertDialog = materialAlertDialogBuilder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // the validating listener is attached once the dialog is shown
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                resetSoftInputMode();
                if (discountsEnabled) {
                    openBarcodeScanner();
                }
            }
        }).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override // android.content.DialogInterface.OnShowListener
            public final void onShow(DialogInterface dialogInterface) {
                // Replacing the positive button's click listener stops the automatic dismiss, so
                // a wrong password keeps the dialog open with an error.
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public final void onClick(View v) {
                        etPasswordLayout.setError(null);
                        // The check compares word by word after splitting on single spaces: "ab
                        // cd" matches "ab cd", while "ab  cd" gives the three words "ab", "" and
                        // "cd" and fails the length test.
                        String[] expectedWords = password.split(" ");
                        String[] typedWords = password2.getText().toString().split(" ");
                        if (expectedWords.length != typedWords.length) {
                            etPasswordLayout.setError("La contraseña no es correcta");
                            return;
                        }
                        for (int i2 = 0; i2 < expectedWords.length; i2++) {
                            if (!typedWords[i2].equals(expectedWords[i2])) {
                                etPasswordLayout.setError("La contraseña no es correcta");
                                return;
                            }
                        }
                        // The accepted password is stored on the order before the discounts are
                        // applied.
                        order.setPassdtomax(password);
                        // mode, the quantity and the five discounts are handed to applyDiscounts
                        // unchanged.
                        applyDiscounts(mode, cantidad, dto, dto1, dto2, dto3, dto4);
                        alertDialog.dismiss();
                        resetSoftInputMode();
                        if (discountsEnabled) openBarcodeScanner();
                    }
                });
            }
        });

        // The soft keyboard stays visible so the password can be typed straight away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Writes the product count and header title into totalText and colors the filter menu button
     * and icon by whether any filtering is active.
     */
    public final void updateResultCount(int numCompras) {
        // The count takes " Producto" for 1 and " Productos" otherwise, and is written with
        // headerTitle through UiHelpers.appendToView.
        StringBuilder newBuilder = UiHelpers.newBuilderWithInt(numCompras);
        UiHelpers.appendToView(newBuilder.append(numCompras == 1 ? " Producto" : " Productos"), headerTitle, totalText);
        // Filtering counts as active when any filter code is present or the sort code differs from
        // the default.
        if (selectedFilters.size() > 0 || !code2.equals(defaultMode)) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            if (!code2.equals(defaultMode)) {
                fabMore.setColorNormalResId(R.color.colorPrimary);
            }
            // The clear-filters text needs both filter codes and isNew.
            if (selectedFilters.size() <= 0 || !isNew) {
                clearFiltersText.setVisibility(View.GONE);
            } else {
                clearFiltersText.setVisibility(View.VISIBLE);
            }
            // The filter icon is only changed once the menu has created its item.
            if (menuPrint != null) {
                menuPrint.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (menuPrint != null) {
                menuPrint.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }
        // removeLastFilterText shows only when filtersEnabled is false, the clear text is visible,
        // the configuration code is not the one that hides it, and isNew holds. After applyFilters
        // starts a reload, filtersEnabled is true here, so the text stays hidden for that count.
        if (!filtersEnabled && clearFiltersText.getVisibility() != View.GONE && !priceListCode.equals("razzini")) {
            if (isNew) {
                removeLastFilterText.setVisibility(View.VISIBLE);
            }
        } else {
            removeLastFilterText.setVisibility(View.GONE);
        }
        // Cleared here so only the count right after an applyFilters reload sees it true.
        filtersEnabled = false;
        // The filters tutorial is anchored on totalText.
        HelperApp.showFiltersTutorial(this, totalText);
    }



    /**
     * Loads the options of getRubroFilters levels 2 and 3. Element 0 goes to brandNames and
     * subcategoryList and element 1 to categoryList and brandList, each pair sharing one list
     * object; element 2 is the parent-to-children map.
     */
    public final void loadSubespecieOptions() {
        ArrayList filterData = AppDatabase.getInstance(this).getRubroFilters(this.client, 2, 3, this.companyCode);
        this.brandNames = (List) filterData.get(0);
        this.subcategoryList = (List) filterData.get(0);
        this.categoryList = (List) filterData.get(1);
        this.brandList = (List) filterData.get(1);
        this.colorGroups = (LinkedHashMap) filterData.get(2);
    }


    /**
     * Merges the imported products in allProducts into the order: each is re-priced for the
     * client, marked as added, and replaces the selected line with the same identifier or is
     * appended. It is also put in the visible list, then a summary dialog is shown.
     */
    public final void importOrderProducts() {
        // A snapshot of the selection before the merge; additions go to the end of
        // selectedProducts, so an index found in the snapshot still points at the same line there.
        ArrayList selectedBefore = new ArrayList(this.selectedProducts);
        AppDatabase dbTodo = AppDatabase.getInstance(this);
        ArrayList foundProducts = new ArrayList();
        int addedCount = 0;
        int updatedCount = 0;
        int failedCount = 0;
        for (int i = 0; i < this.allProducts.size(); i++) {
            String identificador = this.allProducts.get(i).getIdentificador();
            // The base identifier is looked up, so a duplicated line is priced from the product it
            // copies.
            Cursor productForClient = dbTodo.getProductForClient(this.client, this.allProducts.get(i).getIdentificadorBase(), false, this.companyCode);
            if (productForClient != null && productForClient.moveToFirst()) {
                ProductModel productModel = (ProductModel) ((List) ProductModel.parseCursor(productForClient, this, this.client.getListapre(), this.minPrice, this.bonusB, this.averageCost, this.client, this.companyCode).get(0)).get(0);
                // Prices are recomputed with the client's currency and the three bonus
                // percentages.
                this.allProducts.get(i).calculatePrices(this, productModel, this.client.getMoneda(), this.minPrice, this.bonusB, this.averageCost);
                // "N" marks the line as added to the order.
                this.allProducts.get(i).setEnable("N");
                // With an empty snapshot every found product is appended.
                if (selectedBefore.size() != 0) {
                    int found = 0;
                    for (int j = 0; j < selectedBefore.size(); j++) {
                        if (identificador.equals(((ProductModel) selectedBefore.get(j)).getIdentificador())) {
                            found = 1;
                            ArrayList<ProductModel> selectedProducts = this.selectedProducts;
                            // Replaces the line in place, keeping its position in the order.
                            selectedProducts.remove(selectedProducts.get(j));
                            this.selectedProducts.add(j, this.allProducts.get(i));
                            countSelectedProduct(this.allProducts.get(i));
                            updatedCount++;
                            break;
                        }
                    }
                    if (found == 0) {
                        this.selectedProducts.add(this.allProducts.get(i));
                        countSelectedProduct(this.allProducts.get(i));
                        addedCount++;
                    }
                } else {
                    this.selectedProducts.add(this.allProducts.get(i));
                    countSelectedProduct(this.allProducts.get(i));
                    addedCount++;
                }
                // The imported product also replaces its row in the visible list, or is appended
                // when not listed.
                int visibleIndex = 0;
                boolean foundVisible = false;
                while (true) {
                    if (visibleIndex >= this.visibleProducts.size()) {
                        break;
                    }
                    if (this.allProducts.get(i).getIdentificador().equals(this.visibleProducts.get(visibleIndex).getIdentificador())) {
                        foundVisible = true;
                        this.visibleProducts.remove(visibleIndex);
                        this.visibleProducts.add(visibleIndex, this.allProducts.get(i));
                        break;
                    }
                    visibleIndex++;
                }
                if (!foundVisible) {
                    this.visibleProducts.add(this.allProducts.get(i));
                }
                // Only found products remain in allProducts after the loop.
                foundProducts.add(this.allProducts.get(i));
            } else {
                failedCount++;
            }
            if (productForClient != null) {
                productForClient.close();
            }
        }
        // allProducts now holds only the products that were found, for toggleListMode to show.
        this.allProducts.clear();
        this.allProducts.addAll(foundProducts);
        // Products from the import screen are added to the shared CommonUtils list, starting from
        // its current content when it is not empty.
        ArrayList importedList = CommonUtils.sizeOfSharedValue() != 0 ? (ArrayList) CommonUtils.sharedValue : new ArrayList();
        for (ProductModel filteredProduct : this.filteredProducts) {
            // Each is looked up by its full identifier; a missing one counts as failed.
            Cursor productForClient2 = dbTodo.getProductForClient(this.client, filteredProduct.getIdentificador(), false, this.companyCode);
            if (productForClient2 == null || !productForClient2.moveToFirst()) {
                failedCount++;
            } else {
                filteredProduct.calculatePrices(this, (ProductModel) ((List) ProductModel.parseCursor(productForClient2, this, this.client.getListapre(), this.minPrice, this.bonusB, this.averageCost, this.client, this.companyCode).get(0)).get(0), this.client.getMoneda(), this.minPrice, this.bonusB, this.averageCost);
                importedList.add(filteredProduct);
                addedCount++;
            }
            if (productForClient2 != null) {
                productForClient2.close();
            }
        }
        // The shared list is stored back even when nothing was added.
        CommonUtils.sharedValue = importedList;
        setProductList(this.visibleProducts);
        this.autoLoad = true;
        // Example: 2 added, none updated, none failed gives "Se agregaron 2 productos al actual
        // pedido. ".
        String summary = StringViewUtils.newBuilder(StringViewUtils.newBuilder(addedCount != 0 ? new StringBuilder("Se ").append(addedCount == 1 ? "agregó " : "agregaron ").append(addedCount).append(addedCount == 1 ? " producto" : " productos").append(updatedCount != 0 ? " " : " al actual pedido. ").toString() : "").append(updatedCount == 0 ? "" : StringViewUtils.appendBoth(new StringBuilder().append(addedCount != 0 ? "y se " : "Se ").append(updatedCount == 1 ? "actualizó " : "actualizaron ").append(updatedCount), updatedCount != 1 ? " productos" : " producto", " del actual pedido. ")).toString()).append(failedCount != 0 ? new StringBuilder("No se ").append(failedCount != 1 ? "actualizaron " : "actualizó ").append(failedCount).append(failedCount == 1 ? " producto. " : " productos. ").toString() : "").toString();
        String message;
        // Only failures (nothing added or updated) lead to the cart message; otherwise promotions
        // also lead there, and without them the imported products are shown.
        if (failedCount <= 0 || addedCount != 0 || updatedCount != 0) {
            if (getIntent().getBooleanExtra("haspromocion", false)) {
                message = UiHelpers.concatTwo(summary,
                        "A continuación se redirigirá al carrito.");
            } else {
                message = summary + "A continuación visualizará sólo los productos que fueron importados.";
                // toggleListMode(true) switches the list to the imported products while the dialog
                // shows.
                toggleListMode(true);
            }

        } else {
            message = UiHelpers.concatTwo(summary,
                    "A continuación se redirigirá al carrito.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialog, int which) {
                Wizard_order_2_pro wizard_order_2_pro = Wizard_order_2_pro.this;
                // Only with promotions does Ok go to the order detail; otherwise it only closes.
                if (wizard_order_2_pro.getIntent().getBooleanExtra("haspromocion", false)) {
                    wizard_order_2_pro.goToOrderDetail(false);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Kept in priceDialog like the other dialogs of this screen.
        this.priceDialog = dialog;
        dialog.show();
    }


    @Override
    public final void onMostBoughtLoaded(String emptyText, HashMap topSellers) {
        this.topSellers = topSellers;
        this.emptyText = emptyText;
        this.topSellersButton.setColorNormalResId(R.color.colorPrimary);
        this.topSellersButton.setLabelText("Remover más comprados");

        // Filter "10" is added once, however often top sellers load; code2 "6" makes updateResultCount show
        // filtering as active.
        if (!this.selectedFilters.contains("10")) {
            this.selectedFilters.add("10");
        }
        this.code2 = "6";
        // Mode 2 reloads the list and refreshes the count with the top-sellers filter applied.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
    }



    /**
     * Loads the options of getRubroFilters levels 0 and 1: element 0 into categoryNames, element 1
     * into both categories and barcodeList (one shared list object), element 2 as the
     * rubro-to-subrubro map.
     */
    public final void loadFilterOptions() {
        ArrayList filterData = AppDatabase.getInstance(this).getRubroFilters(this.client, 0, 1, this.companyCode);
        this.categoryNames = (List) filterData.get(0);
        this.categories = (List) filterData.get(1);
        this.barcodeList = (List) filterData.get(1);
        this.groupedItems = (LinkedHashMap) filterData.get(2);
    }


    /**
     * Only the parent-to-children map of levels 1 and 2 is kept.
     */
    public final void loadCategoryFilters() {
        this.rubroMap = (LinkedHashMap) AppDatabase.getInstance(this).getRubroFilters(this.client, 1, 2, this.companyCode).get(2);
    }


    /**
     * Back first leaves the added or imported list; from the catalog it saves the draft, returns
     * RESULT_OK to the caller and closes.
     */
    public final void handleBack() {
        if (!this.autoLoad) {
            toggleListMode(false);
        } else {
            saveOrder(false);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }


    /**
     * Opens the order or budget list of the client chosen in request 55; the result comes back as
     * request 4, where the chosen draft is imported.
     */
    public final void applySelectedClient() {
        Intent intent = new Intent(this, MisActividades.class);
        intent.putExtra("usuario", this.user);
        intent.putExtra("cliente", this.selectedClient);
        intent.putExtra("isacopio", this.isAcopio);
        intent.putExtra("operacion", this.currentPage == 0 ? 3 : 2);
        intent.putExtra("tit_c", this.currentPage == 0 ? "Pedidos" : "Presupuestos");
        intent.putExtra("fromvolcado", true);
        startActivityForResult(intent, 4);
    }


    /**
     * The icon is set from the layout before the switch, so it shows the layout the next tap leads
     * to.
     */
    public final void toggleView() {
        if (this.isListLayout) {
            if (this.menuFilter3 != null) this.menuFilter3.setIcon(ContextCompat.getDrawable(this, R.mipmap.list_icon));
        } else {
            if (this.menuFilter3 != null) this.menuFilter3.setIcon(ContextCompat.getDrawable(this, R.mipmap.grid_icon));
        }
        this.isListLayout = this.adapter.toggleView();
        // A one-column list or a two-column grid, following the value adapter.toggleView returns.
        this.productList.setLayoutManager(this.isListLayout ? new LinearLayoutManager(this.productList.getContext()) : new GridLayoutManager(this.productList.getContext(), 2));
        this.adapter.notifyDataSetChanged();
    }


    public final void syncProductsIfHybrid() {
        // Syncs only when the company has "HIBRIDO" enabled; when offline, the no-stock dialog is
        // shown instead.
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", this.companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new ProductSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
            } else {
                showNoStockDialog();
            }

        }

    }

    // ---- merged from Wizard_order_2_pro.4.java ----

    public boolean isFiltered;

    public boolean forcedFlag;

    public String screenName;

    public List<String> codeList;

    public FloatingActionMenu orderMenu;

    public FloatingActionButton fabNext;

    public MenuItem menuItem;

    public String barcodeText = "";

    public String appliedFilterKey = "";


    /**
     * Builds the order from the current selection: creates it when needed, copies the order's
     * bonus, converts the lines to minimal models, and adds the client's payment condition as
     * entry "002" once.
     */
    public final void prepareOrder() {
        if (order == null) {
            order = new PedidoModel();
            order.cliente = client;
        } else {
            // An existing order with a positive "001" bonus copies it into bonifica through "%s",
            // so 5.0 becomes "5.0".
            if (order.findBoniRec("001") != null && order.findBoniRec("001").getBrPercentage() > 0) {
                order.setBonifica(String.format("%s", order.findBoniRec("001").getBrPercentage()));
            }
        }

        // addProductAndSum returns the index to continue from
        ArrayList<ProductMinModel> tempList = new ArrayList<>();
        // addProductAndSum returns the next index, so the loop advances by whatever it reports.
        for (int i = 0; selectedProducts != null && i < selectedProducts.size(); ) {
            i = AppUtils.addProductAndSum(selectedProducts.get(i), tempList, i, 1);
        }

        // A client with boni2 "-1" takes minPrice as the order's bonus.
        if (client.getBoni2().equals("-1")) {
            order.setBonifica(String.valueOf(minPrice));
        }
        order.setIsacopio(isAcopio);

        // Asignamos los mínimos
        order.productMinModel = tempList.toArray(new ProductMinModel[tempList.size()]);

        // A condition of "0" or empty, or an order that already has "002", adds no condition
        // entry.
        if (!client.getCondicion().equals("0") && client.getCondicion().length() != 0 && order.findBoniRec("002") == null) {
            ConditionModel conditionFinal = null;

            // Conditions come from the condition table, matched on the client's company and
            // condition id.
            ArrayList<ConditionModel> conditionModels = ConditionModel.fromCursor(AppDatabase.getInstance(this).getTableRows("condition"));
            if (conditionModels.size() > 0) {
                // The first row with the client's company and condition wins; with none, no entry is added.
                for (int i = 0; i < conditionModels.size(); i++) {
                    if (conditionModels.get(i).getEmpresa().equals(client.getEmpresa()) && conditionModels.get(i).getIdRws().toString().equals(client.getCondicion())) {
                        conditionFinal = conditionModels.get(i);
                        break;
                    }
                }
                if (conditionFinal != null) {
                    BonificacionRecargo boni = new BonificacionRecargo("002", conditionFinal.getTipoAjuste(), conditionFinal.getDescripcionAjuste(), conditionFinal.getCodigo(), conditionFinal.getValorAjuste());
                    order.addBoniRec(boni);
                    order.condition = conditionFinal.getCodigo();
                }
            } else {
                return;
            }
        }
    }


    /**
     * Clears the especie level: its flag, button color, the list tagged on the button and the
     * check-all flag.
     */
    public final void resetFabNext() {
        filterActive = false;
        fabNext.setColorNormalResId(R.color.colorAccent);
        codeList = StringViewUtils.setButtonTag(0, fabNext);
        hasPendingChanges = false;
    }


    /**
     * Clears the subespecie level in the same way.
     */
    public final void resetFabCopy() {
        filterActive2 = false;
        fabCopy.setColorNormalResId(R.color.colorAccent);
        discountList = StringViewUtils.setButtonTag(0, fabCopy);
        isSyncing = false;
    }


    @Override
    public final synchronized boolean isMultiSelect() {
        // The bottom bar is shown only when MOSTRARSTOCK is above 100. The method returns isLoaded whatever the
        // bar does.
        if (mostrarStockMode > 100 && bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        }
        return isLoaded;
    }


    /**
     * Clears the subrubro level in the same way.
     */
    public final void resetFabCall() {
        filterOffers = false;
        fabCall.setColorNormalResId(R.color.colorAccent);
        descriptionList = StringViewUtils.setButtonTag(0, fabCall);
        isFinished = false;
    }


    /**
     * In "HIBRIDO" mode the load goes online when a connection exists and local otherwise. Other
     * configurations always use ProductLoadTask with argument 0, while search uses 1.
     */
    public final void loadProducts() {

        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new ProductSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            } else {
                showNoStockDialog();
            }
        } else {
            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
    }


    public final void searchProducts() {

        // An empty key drops an applied search (filter "1") and lists again, as closing the box
        // does; appliedFilterKey keeps its last value.
        if (!filterKey.equals("")) {
            appliedFilterKey = filterKey;
            isNew = true;
            if (!selectedFilters.contains("" + 1))
                selectedFilters.add("" + 1);
            ProductLoadTask searchTask = new ProductLoadTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            forcedFlag = false;
        } else if (selectedFilters.remove("1")) {
            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }


    /**
     * Opens the promotions screen for one product, or for none when both ids are empty. An open
     * promotions screen is closed first and the draft is saved so it sees the current lines. The
     * result comes back as request 6.
     */
    @Override
    public final void updateProductDetail(String idProducto, String grupo, boolean visible) {
        // Pasamos el product a Promociones
        Activity promotions = Promociones.instance;
        // Promociones.instance is the promotions screen already open, if any.
        if (promotions != null) promotions.finish();
        saveOrder(false);
        Intent productProIntent = new Intent(this, Promociones.class);
        productProIntent.putExtra("cliente", client);
        productProIntent.putExtra("usuario", user);
        // fromreporte is true when the product is not shown here (visible false).
        productProIntent.putExtra("fromreporte", !visible);
        productProIntent.putExtra("idproduct", idProducto);
        productProIntent.putExtra("grupoproduct", grupo);
        // The current line count and all promotion extras travel along so the promotions screen
        // starts where this one is.
        productProIntent.putExtra("sizecarritofinal", selectedCount);
        productProIntent.putExtra("tipo", 0);
        productProIntent.putExtra("mode", getIntent().getStringExtra("mode"));
        productProIntent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio",false));
        productProIntent.putExtra("home", getIntent().getIntExtra("home",0));
        productProIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        productProIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        productProIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        productProIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        productProIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        productProIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        startActivityForResult(productProIntent, 6);
        // With visible true this screen also closes, leaving the promotions screen on top.
        if (visible) finish();
    }


    public final void clearOrder() {
        // In visualization mode "3" the caller is told to clear the order through the result.
        // Other modes clear every filter in place.
        if (HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration()).equals("3")) {
            Intent intent = new Intent();
            intent.putExtra("limpiar", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // isLoaded2 is true only while resetFilters(4) runs, so every filter is cleared.
            isLoaded2 = true;
            resetFilters(4);
            isLoaded2 = false;
        }
    }


    /**
     * Any touch down closes both floating menus before the touch is dispatched as usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
            orderMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Schedules the next page 2 seconds after the list asks for more, marking the page as pending
     * first.
     */
    @Override
    public final void onSelectionChanged() {
        isLoaded = true;
        handler.postDelayed(refreshRunnable, 2000);
    }


    /**
     * Finds a selected line by identifier and sets enable "S" on it before returning it; returns
     * null when none matches.
     */
    public final ProductModel selectProductById(String productId) {
        for (int i = 0; i < selectedProducts.size(); i++) {
            if (selectedProducts.get(i).getIdentificador().equals(productId)) {
                selectedProducts.get(i).setEnable("S");
                return selectedProducts.get(i);
            }
        }
        return null;
    }


    /**
     * Reads the saved drafts of this client from the report table. With includeMainOrder false
     * they replace selectedProducts and the order; with true their lines are appended to
     * allProducts for importing. An imported draft of another key, or any budget, is then deleted.
     */
    public final void loadReport(boolean includeMainOrder) {
        dbHelper = AppDatabase.getInstance(this);
        // An empty type reads orders ("pedido").
        secondaryButton = secondaryButton.equals("") ? "pedido" : secondaryButton;
        customerNote = customerNote.equals("") ? customerNote : customerNote;
        // The draft is looked up by customerNote when an import set it, otherwise by the client
        // identifier.
        Cursor cursorReport = dbHelper.queryReporte(secondaryButton, customerNote.equals("") ? client.getIdentificador() : customerNote, client.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);


        // Starting from an empty list means the draft's lines become the whole selection.
        if (!includeMainOrder)
            selectedProducts = new ArrayList<>();
        if (cursorReport.moveToFirst()) {
            do {
                String dataJson = cursorReport.getString(cursorReport.getColumnIndex("datareporte"));
                if (!dataJson.equals("")) {
                    // Each row's JSON is parsed into a PedidoModel; with several rows the last one
                    // stays in draftOrder.
                    draftOrder = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, dataJson);
                    // Only the non-import path makes the draft the working order.
                    if (!includeMainOrder)
                        order = draftOrder;
                    ArrayList<ProductMinModel> productMinModelList = new ArrayList<>(Arrays.asList(draftOrder.productMinModel));
                    for (int i = 0; i < productMinModelList.size(); i++) {

                        // Each minimal line is turned back into a full ProductModel.
                        if (!includeMainOrder) {
                            selectedProducts.add(ProductMinModel.toProductModel(productMinModelList.get(i)));
                        } else {
                            allProducts.add(ProductMinModel.toProductModel(productMinModelList.get(i)));
                        }
                    }
                }
            } while (cursorReport.moveToNext());
        }
        // The imported draft is deleted when it belongs to another key or is a budget; isAcopio
        // picks the "isacopio" type.
        if (!customerNote.equals("") && (!customerNote.equals(client.getIdentificador()) || secondaryButton.equals("presupuesto")))
            dbHelper.deleteReporte(isAcopio ? "isacopio" : secondaryButton, customerNote, user.getIdentificador(), user.getPermisos().codigoempresa);
        cursorReport.close();
        // Both import keys are cleared so the next loadReport reads this client's own draft.
        customerNote = "";
        secondaryButton = "";
    }


    /**
     * Saves the order as a draft when there are lines, shared products or a forced save; otherwise
     * deletes the stored draft and empties the order's lines.
     */
    public final void saveOrder(boolean exitWithoutSaving) {
        // exitWithoutSaving forces a save even with no lines, as the quick-load item does.
        if (selectedProducts.size() > 0 || CommonUtils.sizeOfSharedValue() != 0 || exitWithoutSaving) {
            // Example: 0 becomes 1, 2 becomes 3 and 4 wraps back to 1.
            filterIndex = (filterIndex == 4) ? 1 : filterIndex + 1;

            // prepareOrder rebuilds the order's lines from selectedProducts before the totals are
            // computed.
            prepareOrder();
            barcodeText = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
            currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
            // Totals are computed on a copy of the selection with the order's bonus entries.
            Dictionary totalMap = HelperApp.calculateTotals(this, new ArrayList<>(selectedProducts), order.getBoniRec(), false, false, currencySymbol);
            // With IVA type "IVA_2" the total without IVA is stored, otherwise KEY_TOTAL.
            double totalDouble = (totalMap.get("KEY_IVA_TYPE").equals("IVA_2")) ? (double) totalMap.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P") : (double) totalMap.get("KEY_TOTAL");
            order.totalCost = String.valueOf(totalDouble);
            // Shared products and selected lines are counted together.
            order.totalitems = CommonUtils.sizeOfSharedValue() + selectedProducts.size();
            order.cliente = client;
            // The draft is keyed by type, screen name, client key, user and company.
            helperApp.saveDraft(isAcopio ? "isacopio" : "pedido", order, screenName, barcodeText, user.getIdentificador(), user.getPermisos().codigoempresa);

        } else {
            // The delete uses barcodeText as set by the last setup or save.
            AppDatabase.getInstance(this).deleteReporte(isAcopio ? "isacopio" : "pedido", barcodeText, user.getIdentificador(), user.getPermisos().codigoempresa);
            order.productMinModel = new ProductMinModel[]{};
        }
    }


    /**
     * Hides the keyboard for both the last dialog and the screen; priceDialog must already be set.
     */
    public final void resetSoftInputMode() {
        priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void hideKeyboardView(View view) {
        ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- merged from Wizard_order_2_pro.5.java ----

    public FloatingActionButton fabScan;

    public int selectedIndex;

    public int scrollPosition;

    public String filterLabel2;

    public String filterLabel22;

    public String especieLabel;

    public String filterLabel5;

    public boolean csProdEnabled;

    public String auxWaText;

    public String codigoAlfaText;

    public String referenceText;

    public ArrayList brands;

    public List<ProductModel> filteredProducts2;

    public com.google.android.material.floatingactionbutton.FloatingActionButton defaultFab;

    public FloatingActionButton fabFilterOne;

    public FloatingActionButton alphabeticSortButton;

    public FloatingActionButton fabExport;

    public FloatingActionButton fabFilterTwo;

    public FloatingActionButton fabOpen;

    public FloatingActionButton fabClose;

    public FloatingActionButton fabInfo;

    public boolean searchActive;

    public boolean firstLoad = true;

    public boolean lookupEnabled;

    public String billingDiscountEnabled;

    public String zoneCode;

    public String selectedOrderCode;


    /**
     * Feeds every touch over a row to a GestureDetector built on ProductGestureListener, and
     * always returns false from onInterceptTouchEvent, so the RecyclerView keeps scrolling and
     * rows keep their own clicks.
     */
    public static final class GestureTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final GestureCallback itemCallback;
        public final GestureDetector gestureDetector;

        public GestureTouchListener(Context context,
                                    FastScrollRecyclerView recyclerView,
                                    ItemClickListener itemCallback) {
            this.context = context;
            this.itemCallback = itemCallback;
            // The detector's listener gets the recycler view and the callback, so a gesture can be
            // resolved to a row and the activity.
            this.gestureDetector = new GestureDetector(context, new ProductGestureListener(this, recyclerView, itemCallback));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector only sees touches that start over a row and only when a callback
            // exists.
            if (child != null && this.itemCallback != null && this.gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        public interface GestureCallback { }
    }

    /** The row-gesture callback: ProductGestureListener reaches the activity through wizard. */
    public static final class ItemClickListener implements GestureTouchListener.GestureCallback {
        public final Wizard_order_2_pro wizard;

        public ItemClickListener(Wizard_order_2_pro wizard) {
            this.wizard = wizard;
        }
    }


    /**
     * Prepares the screen: bonus percentages, header title, filter state, the company's appconfig
     * settings, the floating buttons, the list and the first load. zfull true loads the products
     * once more at the end.
     */
    public final void setupScreen(boolean zfull) {
        // Once assigned, bottomBar2 is no longer null, so the callers that check it do not run
        // setup again.
        bottomBar2 = (LinearLayout) findViewById(R.id.expandable_promo);

        currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();

        try {
            // With an order, the percentages come from its bonus entries, or 0 when it has none;
            // without one, from the client's fields.
            if (order != null) {
                if (order.getBoniRec() != null) {
                    minPrice = order.findBoniRec("001").getBrPercentage();
                    bonusB = order.findBoniRec("101").getBrPercentage();
                    averageCost = order.findBoniRec("201").getBrPercentage();
                } else {
                    minPrice = 0;
                    bonusB = 0;
                    averageCost = 0;
                }
            } else {
                // Any parse or lookup failure is swallowed and leaves the percentages as they
                // were.
                minPrice = Double.parseDouble(client.getBonifica());
                bonusB = Double.parseDouble(client.getBon1());
                averageCost = Double.parseDouble(client.getBon2());
            }
        } catch (Exception e) {
        }
        // In "Editar" mode the restored lines get the client's discounts again with the current
        // percentages.
        if (selectedProducts == null) {
            selectedProducts = new ArrayList<>();
        } else if (mode.equals("Editar")) {
            HelperApp.applyClientDiscounts(this, selectedProducts,
                    client,
                    minPrice, bonusB, averageCost, companyCode);
        }

        // Título de lista de precios
        if (client.getIdentificador().equals("")) {
            // A client with an empty identifier is new: the title uses "Nuevo" and the price list
            // only.
            StringBuilder sb = new StringBuilder(" ");
            headerTitle = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2),
                    new Object[]{"Nuevo", client.getListapre()},
                    sb);
        } else {
            StringBuilder sb = new StringBuilder(" ");
            headerTitle = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                    new Object[]{client.getIdentificador(), client.getName(), client.getListapre()},
                    sb);
        }

        // reset filtros
        categoryId = brandId = especieFilterId = familyId = -1;
        // Static filter ids and searchText are reset for a fresh screen.
        productId = clientId = especieCode = searchText = supplierCode = "-1";
        selectedSuppliers = new ArrayList<>();
        codeList = new ArrayList<>();
        descriptionList = new ArrayList<>();
        discountList = new ArrayList<>();
        pricesList = new ArrayList<>();
        draftLines = new ArrayList<>();
        pendingLines = new ArrayList<>();
        groupList = new ArrayList<>();
        // The working lists start empty; a filtros extra can then replace selectedFilters.
        selectedFilters = UiHelpers.newList();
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
        // HelperApp for this screen; saveOrder and loadTopPurchases go through it.
        helperApp = new HelperApp<>(this);
        // The draft key is the identifier, or idweb for a new client with an empty identifier.
        barcodeText = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        alphabeticSortActive = false;
        filterExact = false;
        allProducts = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        isListLayout = true;
        // Text search kind until a search view is opened.
        maxItems = 3;
        codeToName = new HashMap<>();
        emptyText = "";
        topSellers = new HashMap<>();

        // listas de filtrado
        brandNames = new ArrayList<>();
        subcategoryList = new ArrayList<>();
        categoryList = new ArrayList<>();
        brandList = new ArrayList<>();

        // Filter codes passed from another screen are taken as they are.
        if (intent.getStringArrayListExtra("filtros") != null)
            selectedFilters = intent.getStringArrayListExtra("filtros");

        // Default level names, replaced by CAJAPETIQUETA when present.
        filterLabel2 = "Rubros";
        filterLabel22 = "Subrubros";
        especieLabel = "Especie";
        filterLabel5 = "Subespecie";
        modImgProdMode = "";

        forcedFlag = false;
        handler = new Handler();
        // Client configuration code of the company, compared in setMenuItemsVisible and
        // updateResultCount.
        priceListCode = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        auxWaText = "";
        codigoAlfaText = "";
        csProdEnabled = false;
        csProdText = "";

        // parámetros de appconfig
        AppDatabase database = AppDatabase.getInstance(this);
        // With a shared configuration every row applies; otherwise only rows of this company.
        boolean shouldLogRpl = database.isConfigShared(companyCode);
        Cursor cursor = database.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column 1 holds a JSON object with campo, empresa and valor; a malformed row
                    // is printed and skipped.
                    JSONObject configRow = new JSONObject(cursor.getString(1));

                    // Each recognized campo overwrites its field, so with several applicable rows
                    // the last one wins.
                    if (configRow.getString("campo").equals("UNIDADESPACK") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        unidadesPackMode = configRow.getString("valor");

                    if (configRow.getString("campo").equals("VALIDARCANTIDAD") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        validarCantidadFlag = configRow.getString("valor");

                    // MOSTRARSTOCK must be an integer; a non-numeric value throws a
                    // NumberFormatException, which the JSONException catch does not take.
                    if (configRow.getString("campo").equals("MOSTRARSTOCK") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        mostrarStockMode = Integer.parseInt(configRow.getString("valor"));

                    if (configRow.getString("campo").equals("CAJAPRODUCTO") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        cajaProducto = configRow.getString("valor");

                    if (configRow.getString("campo").equals("MODIMGPROD") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        modImgProdMode = configRow.getString("valor");

                    if (configRow.getString("campo").equals("FILTRARESTERLLA") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        filtrarEstrellaFlag = configRow.getString("valor");

                    if (configRow.getString("campo").equals("FILTRARMASPED") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        filtrarMasPedidosFlag = configRow.getString("valor");

                    if (configRow.getString("campo").equals("FILTRARSTOCK") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        filtrarStockFlag = configRow.getString("valor");

                    // CSPROD turns on only for "1".
                    if (configRow.getString("campo").equals("CSPROD") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        csProdEnabled = configRow.getString("valor").equals("1");

                    if (configRow.getString("campo").equals("CSPRODTXT") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        csProdText = configRow.getString("valor");

                    if (configRow.getString("campo").equals("AUXWA") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        auxWaText = configRow.getString("valor");

                    if (configRow.getString("campo").equals("CODPRODALFA") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        codigoAlfaText = configRow.getString("valor");

                    if (configRow.getString("campo").equals("CAJAPETIQUETA") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode))) {
                        // The limit -1 keeps empty parts, so positions stay fixed;
                        // "a-b-c-Rubros--x-y-Esp-" gives Rubros at 3, "" at 4, Esp at 7 and "" at
                        // 8.
                        cajaPetiquetaParts = configRow.getString("valor").split("-", -1);
                        try {
                            // Parts 3 and 4 only replace the default names when non-empty; parts 7
                            // and 8 are taken even when empty, and an empty name hides that
                            // level's button below.
                            if (!cajaPetiquetaParts[3].equals("")) filterLabel2 = cajaPetiquetaParts[3];
                            if (!cajaPetiquetaParts[4].equals(""))
                                filterLabel22 = cajaPetiquetaParts[4];
                            // A value with fewer than nine parts throws here and leaves the
                            // remaining names as they were.
                            especieLabel = cajaPetiquetaParts[7];
                            filterLabel5 = cajaPetiquetaParts[8];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (configRow.getString("campo").equals("CLINUEVOBONI2") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode)))
                        billingDiscountEnabled = configRow.getString("valor");

                    // ORDPRODDEF "1" sorts with "6", "2" with "1" and "3" with "3"; any other
                    // value keeps code2.
                    if (configRow.getString("campo").equals("ORDPRODDEF") && (shouldLogRpl || configRow.getString("empresa").equals(companyCode))) {
                        // maps the configured default ordering to the internal sort code
                        switch (configRow.getString("valor")) {
                            case "1": code2 = "6"; break;
                            case "2": code2 = "1"; break;
                            case "3": code2 = "3"; break;
                        }
                        // The chosen code is kept separately from code2, which the sort buttons
                        // change later.
                        selectedOrderCode = code2;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        // For a new client, CLINUEVOBONI2 "1" clears the client's boni2.
        if (client.getIdentificador().equals("") && "1".equals(billingDiscountEnabled))
            client.clearBoni2();


        // With DESPREAUTCOMPARTIR enabled the lookups span all companies; otherwise they are
        // restricted to this one.
        final String config6 = database.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode) ? "" : " AND empresa=" + companyCode;
        dpaCondicionEmpresa = config6;

        // ----------- UI: FABs principales -----------
        defaultFab = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        com.google.android.material.floatingactionbutton.FloatingActionButton fab2 =
                (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2);
        // The second main button is always hidden.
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
        // The filter6 button is hidden, though it still gets a click listener below.
        fabAdd.setVisibility(View.GONE);

        topSellersButton = (FloatingActionButton) findViewById(R.id.filter8);

        // ----------- orden / sort FABs -----------
        orderMenu = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
        // The sort button is always visible and opens the sort menu.
        fabMore = (FloatingActionButton) findViewById(R.id.select_order);
        fabMore.setVisibility(View.VISIBLE);
        fabMore.setOnClickListener(this);

        fabFilterOne = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        fabExport  = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        fabFilter  = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        fabFilterTwo  = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        fabCart   = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        fabClose = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        // The default sort button starts highlighted.
        fabClose.setColorNormalResId(R.color.colorPrimary);

        fabFilterOne.setOnClickListener(this);
        fabExport.setOnClickListener(this);
        fabFilter.setOnClickListener(this);
        fabFilterTwo.setOnClickListener(this);
        fabCart.setOnClickListener(this);
        fabClose.setOnClickListener(this);

        // ----------- visibilidad opciones UI según labels/permisos -----------
        if (!filterLabel2.equals("")) {
            // Each level button shows only with a non-empty name; tag 0 marks the level as not
            // applied.
            fabEdit.setVisibility(View.VISIBLE);
            fabEdit.setOnClickListener(this);
            fabEdit.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), filterLabel2, fabEdit);
        }

        if (!filterLabel22.equals("")) {
            fabCall.setVisibility(View.VISIBLE);
            fabCall.setOnClickListener(this);
            fabCall.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), filterLabel22, fabCall);
        }

        if (!especieLabel.equals("")) {
            fabNext.setVisibility(View.VISIBLE);
            fabNext.setOnClickListener(this);
            fabNext.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), especieLabel, fabNext);
        }

        if (!filterLabel5.equals("")) {
            fabCopy.setVisibility(View.VISIBLE);
            fabCopy.setOnClickListener(this);
            fabCopy.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), filterLabel5, fabCopy);
        }

        // The discount filter needs a first-discount permission other than "0".
        if (!user.getPermisos().p_pedidos_descuento.equals("0")) {
            fabSave.setVisibility(View.VISIBLE);
            fabSave.setOnClickListener(this);
        }

        // The pre-authorized discount filter needs its own permission.
        if (user.getPermisos().isFiltroDescuentoPre()) {
            fabCancel.setVisibility(View.VISIBLE);
            fabCancel.setOnClickListener(this);
        }

        totalText.setOnClickListener(new WizardOrderClickListener(this, 0));

        // The supplier filter needs its permission; its label is fixed.
        if (user.getPermisos().isFiltroProveedores()) {
            fabScan.setVisibility(View.VISIBLE);
            fabScan.setOnClickListener(this);
            fabScan.setTag(0);
            fabScan.setLabelText("Filtrar por proveedor");
        }

        // The main button and the count text get the helper listener classes with their own
        // indexes.
        defaultFab.setOnClickListener(new WizardHelpClickListener(this, 0));
        fabInfo.setOnClickListener(this);
        fabAdd.setOnClickListener(this);

        // FILTRARSTOCK, FILTRARESTERLLA and FILTRARMASPED: only the value "1" shows the matching
        // button; anything else, or no row, hides it.
        if (!filtrarStockFlag.equals("1")) {
            fabOpen.setVisibility(View.GONE);
        } else {
            fabOpen.setOnClickListener(this);
        }

        if (!filtrarEstrellaFlag.equals("1")) {
            alphabeticSortButton.setVisibility(View.GONE);
        } else {
            alphabeticSortButton.setLabelText("Productos Estrella");
            alphabeticSortButton.setImageResource(R.mipmap.star_off);
            alphabeticSortButton.setOnClickListener(this);
        }

        if (!filtrarMasPedidosFlag.equals("1")) {
            fabDelete.setVisibility(View.GONE);
        } else {
            fabDelete.setLabelText("Productos Mas Pedidos");
            fabDelete.setImageResource(R.mipmap.ic_action_filter);
            fabDelete.setOnClickListener(this);
        }

        if (user.getPermisos().isFiltroMasComprados()) {
            topSellersButton.setVisibility(View.VISIBLE);
            topSellersButton.setOnClickListener(this);
            topSellersButton.setLabelText("Productos m\u00e1s comprados");
        }

        // The filter menu's open and close are handled by MultiCallbackListener with case 4.
        actionMenu.setOnMenuToggleListener(new MultiCallbackListener(4, this));

        orderMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean open) {
                // Closing the sort menu shows the toolbar items again and hides the menu.
                if (open) {
                    orderMenu.setVisibility(View.VISIBLE);
                } else {
                    setMenuItemsVisible(true);
                    orderMenu.setVisibility(View.GONE);
                }
                // isReadOnly is cleared on every toggle, after onClick set it when opening.
                isReadOnly = false;
            }
        });

        // ----------- textos rápidos -----------
        clearFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        // Clear-all and remove-last texts get the helper listener classes.
        clearFiltersText.setOnClickListener(new WizardHelpClickListener(this, 1));

        removeLastFilterText = (TextView) findViewById(R.id.quitaultimo);
        removeLastFilterText.setOnClickListener(new WizardOrderClickListener(this, 1));

        // The especie button shows when either the especie or the subespecie level has a name.
        if (!especieLabel.equals("") || !filterLabel5.equals("")) {
            fabNext.setVisibility(View.VISIBLE);
        }

        // ----------- estado inicial filtros -----------
        visibleProducts = new ArrayList<>();
        // Visible and loaded lists start empty before the first load.
        allItems = new ArrayList();
        filteredProducts2 = new ArrayList<>();
        brands = new ArrayList();

        // All category level flags start off.
        filterStock = false;
        filterActive = false;
        filterActive2 = false;
        filterSpecial = false;

        // ----------- RecyclerView + scroller -----------
        productList = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        // Fixed size tells the RecyclerView that adapter changes do not change its own size.
        productList.setHasFixedSize(true);

        // Touches over rows go through GestureTouchListener and ItemClickListener to this
        // activity.
        productList.addOnItemTouchListener(
                new GestureTouchListener(
                        getApplicationContext(),
                        productList,
                        new ItemClickListener(this)
                )
        );

        // ----------- loader inicial -----------
        loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);

        // Campaign name for the menu; onCreateOptionsMenu builds the campaign item only when it is
        // non-empty.
        campaignTitle = AppDatabase.getInstance(this)
                .getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);

        // Must be known before any line is updated, since updateSelectedProducts checks it.
        hasCaja = AppDatabase.getInstance(this).hasDiscountRule(client.getIdentificador());

        // prepareOrder runs before the load, so the order and its bonus entries exist when
        // setProductList needs them.
        prepareOrder();

        boolean filtrarPorCatalogo = intent.getBooleanExtra("filtroporcatalogo", false);
        // With a catalog filter the first load is started by onCreateOptionsMenu, after the
        // filters are applied.
        if (!filtrarPorCatalogo)
            loadProducts();

        searchText = "";

        // The promotions flag is dropped once there are lines to show.
        if (hasPendingOrder &&
                (CommonUtils.sizeOfSharedValue() != 0 || selectedProducts.size() != 0)) {
            hasPendingOrder = false;
        }

        // A full setup (after a sync) loads the products once more.
        if (zfull) {
            loadProducts();
        }
    }

    // ---- merged from Wizard_order_2_pro.6.java ----

    public int position;

    public com.google.android.material.floatingactionbutton.FloatingActionButton mainFab;

    public boolean isDirty = false;


    public FastScrollRecyclerView recyclerView;

    public List<String> auxiliaryList;

    public double accumulatedValue = 0.0;


    /**
     * Opens the order detail. Lines with a positive quantity not yet added trigger a prompt whose
     * Sí adds them all first; without such lines the detail opens at once. With no lines at all, a
     * message asks to pick a product.
     */
    public final void goToOrderDetail(boolean fromCartButton) {

        // Not coming from the cart button, the filter menu closes and the added-list view returns
        // to the catalog first.
        if (!fromCartButton) {
            actionMenu.close(true);
            if (!autoLoad) {
                toggleListMode(false);
            }
        }

        // Lines or shared products are both enough to continue.
        if (selectedProducts.size() > 0 || CommonUtils.sizeOfSharedValue() != 0) {

            ArrayList<ProductModel> verifyArray = new ArrayList<ProductModel>();

            int i = 0;
            boolean dialogShow = false;
            // Walks the lines, advancing through addProductAndSum over empty, zero and already
            // added ones; the first line with a positive quantity that is not added stops the
            // walk.
            while (i < selectedProducts.size()) {

                String conteo = selectedProducts.get(i).getNumber();
                String enable = selectedProducts.get(i).getEnable();

                // A non-numeric quantity throws in Float.valueOf; an empty one is skipped.
                if (conteo.isEmpty() || !(Float.valueOf(conteo) > 0) || enable.equals("N")) {

                    // addProductAndSum returns the next index to check.
                    i = AppUtils.addProductAndSum(selectedProducts.get(i), verifyArray, i, 1);

                } else {

                    // dialogShow is set as soon as one line qualifies.
                    dialogShow = true;
                    break;
                }
            }

            // The prompt lets the user confirm the unconfirmed lines or stay.
            if (dialogShow) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro.this);

                builder.setCustomTitle(HelperApp.createDialogTitle(
                        Wizard_order_2_pro.this,
                        getString(R.string.dialog_pago_tit),
                        false,
                        false));

                builder.setIcon(R.mipmap.ic_warning_black_24dp);

                builder.setMessage("Su pedido tiene productos sin confirmar.\n\n"
                        + "¿Desea continuar de todos modos?\n\n"
                        + "Recuerde deslizar el producto hacia la derecha para añadirlo al pedido.");

                // Only Sí or No closes the prompt.
                builder.setCancelable(false);

                // BOTÓN SÍ
                builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {

                        // Every product with a positive quantity that is not yet added is marked
                        // "N". It is also counted in selectedCount and its code is appended to
                        // selectedCodes. This uses the same numeric test as above, so "0.0" or an
                        // empty quantity are skipped here.
                        for (int i = 0; i < selectedProducts.size(); i++) {

                            if (!selectedProducts.get(i).getNumber().isEmpty()
                                    && Float.valueOf(selectedProducts.get(i).getNumber()) > 0
                                    && !selectedProducts.get(i).getEnable().equals("N")) {

                                selectedProducts.get(i).setEnable("N");
                                selectedCount++;
                                selectedCodes.add(selectedProducts.get(i).getIdentificador());
                                updateBadge();

                                // addIfMissing false updates the adapter's row without appending
                                // it.
                                updateSelectedProducts(adapter.products, selectedProducts.get(i), false);
                            }
                        }

                        // One refresh covers every line marked above.
                        adapter.notifyDataSetChanged();
                        // The draft is saved after the lines are marked, so the detail reads them
                        // as added.
                        saveOrder(false);

                        ArrayList<ProductModel> productosMin = new ArrayList<ProductModel>();

                        int i = 0;

                        // The walk only advances the index; the list it builds is not passed on.
                        while (selectedProducts != null && i < selectedProducts.size()) {

                            i = AppUtils.addProductAndSum(selectedProducts.get(i), productosMin, i, 1);
                        }

                        Intent intent = new Intent(Wizard_order_2_pro.this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", client);
                        intent.putExtra("usuario", user);
                        intent.putExtra("mode", mode);
                        intent.putExtra("isacopio", isAcopio);
                        intent.putExtra("home", homeOption);
                        intent.putExtra("cantidadpaginacion", "1");
                        intent.putExtra("orden", "12");
                        intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                        intent.putExtra("frompromociones", hasPendingOrder);
                        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                        // Result comes back as request 1 in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                });

                // BOTÓN NO
                builder.setNegativeButton("No", new EmptyOkClickListener());
                // No leaves the lines as they were and stays on this screen.
                Dialog dial = builder.create();
                dial.show();

                TextView messageTextView = (TextView) dial.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                // The message uses the default typeface.
                messageTextView.setTypeface(Typeface.DEFAULT);


            } else {

                // From the cart button the save is skipped.
                if (!fromCartButton) {
                    saveOrder(false);
                }

                Intent intent = new Intent(Wizard_order_2_pro.this, Wizard_order_3_det.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("mode", mode);
                intent.putExtra("isacopio", isAcopio);
                intent.putExtra("home", homeOption);
                intent.putExtra("cantidadpaginacion", "1");
                intent.putExtra("orden", "12");

                intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                intent.putExtra("frompromociones", hasPendingOrder);

                intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                startActivityForResult(intent, 1);
            }

        } else {

            // createMessageDialog may return null, so it is shown only when created.
            Dialog dialog = HelperApp.createMessageDialog(
                    this,
                    getString(R.string.debe_seleccionar_producto),
                    "",
                    "De acuerdo"
            );

            if (dialog != null) {
                dialog.show();
            }
        }
    }


    /**
     * Clears filters and reloads in mode 4. With isLoaded2 every level, code and toggle is
     * cleared; otherwise only the current level and the levels beneath it, keeping code "3" while
     * another level is still applied. searchView must already exist, so the menu has to be created
     * first.
     */
    public final void resetFilters(int filtro) {



        // The filter menu closes before the reset.
        actionMenu.close(true);


        // setIconified(true) clears a non-empty query first and collapses on the second call.
        // Collapsing can run the close listener, which removes filter "1" and starts its own load
        // unless skipReloadOnClose is set.
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true); // Vuelve al estado original
        }

        if(!searchViewCompact.isIconified()) {
            searchViewCompact.setIconified(true);
            searchViewCompact.setIconified(true); // Vuelve al estado original
        }

        final List<String> actualList = new ArrayList<String>();

        // Full reset: every level, toggle button and filter code goes back to its starting state.
        if(isLoaded2) {

            filterStock = false;

            fabEdit.setColorNormalResId(R.color.colorAccent);
            selectedSuppliers = StringViewUtils.setButtonTag(0, fabEdit);
            isFinished = false;

            filterOffers = false;

            fabCall.setColorNormalResId(R.color.colorAccent);
            codeList = StringViewUtils.setButtonTag(0, fabCall);
            hasPendingChanges = false;

            filterActive = false;

            fabNext.setColorNormalResId(R.color.colorAccent);
            descriptionList = StringViewUtils.setButtonTag(0, fabNext);
            isSyncing = false;

            filterActive2 = false;

            fabCopy.setColorNormalResId(R.color.colorAccent);
            discountList = StringViewUtils.setButtonTag(0, fabCopy);
            isDownloading = false;

            filterSpecial = false;

            fabScan.setColorNormalResId(R.color.colorAccent);
            pricesList = StringViewUtils.setButtonTag(0, fabScan);
            isDirty = false;


            // All filter codes are dropped at once.
            selectedFilters.clear();

            fabOpen.setColorNormalResId(R.color.colorAccent);
            fabOpen.setImageResource(R.mipmap.con_stock);
            fabOpen.setLabelText("Filtrar por stock");
            loadCount2 = 0;
            inStockOnly = false;

            fabSave.setColorNormalResId(R.color.colorAccent);
            fabSave.setImageResource(R.mipmap.con_descuento);
            fabSave.setLabelText("Filtrar por descuento");
            discountFilterMode = 0;
            discountOnly = false;

            fabCancel.setColorNormalResId(R.color.colorAccent);
            fabCancel.setImageResource(R.mipmap.regalito_white);
            fabCancel.setLabelText("Dtos. pre autorizados");
            loadCount = 0;
            isBackorder = false;

            alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
            fabDelete.setColorNormalResId(R.color.colorAccent);

            alphabeticSortActive = false;
            filterExact=false;
            fabFilter.setVisibility(View.GONE);

            // Option lists are rebuilt from the full sets so no narrowed options remain.
            categories = new ArrayList<String>(barcodeList);
            brandNames = new ArrayList<String>(brandList);
            categoryList = new ArrayList<String>(categories2);

            topSellersButton.setColorNormalResId(R.color.colorAccent);
            topSellersButton.setLabelText("Productos más comprados");

            emptyText = "";
            topSellers = new HashMap<>();
        }else {

            // Partial reset by level; each case also clears the levels beneath it.
            switch (this.currentFilterIndex) {
                // Level 0 clears the rubro level and, through the reset helpers, subrubro, especie
                // and subespecie.
                case 0:
                    filterStock = false;

                    fabEdit.setColorNormalResId(R.color.colorAccent);
                    selectedSuppliers = StringViewUtils.setButtonTag(0, fabEdit);
                    isFinished = false;


                    resetFabCall();
                    resetFabNext();
                    resetFabCopy();
                    categories = new ArrayList<String>(barcodeList);
                    brandNames = new ArrayList<String>(brandList);
                    categoryList = new ArrayList<String>(categories2);
                    // "3" stays while any other category or supplier level is still applied; with
                    // filterStock set at level 2, for example, "3" is kept.
                    if (!filterOffers && !filterActive && !filterActive2 && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                // Level 1 keeps the rubro selection and clears the levels beneath it.
                case 1:
                    resetFabCall();
                    resetFabNext();
                    resetFabCopy();
                    brandNames = new ArrayList<String>(brandList);
                    categoryList = new ArrayList<String>(categories2);
                    if (!filterStock && !filterActive && !filterActive2 && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                // Level 2 keeps rubro and subrubro and clears especie and subespecie.
                case 2:
                    resetFabNext();
                    resetFabCopy();
                    categoryList = new ArrayList<String>(categories2);
                    if (!filterStock && !filterOffers && !filterActive2 && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                case 3:

                    resetFabCopy();
                    if (!filterStock && !filterOffers && !filterActive && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                // Level 4 only clears the supplier level.
                case 4:
                    filterSpecial = false;

                    fabScan.setColorNormalResId(R.color.colorAccent);
                    pricesList = StringViewUtils.setButtonTag(0, fabScan);
                    isDirty = false;
                    if (!filterStock && !filterOffers && !filterActive && !filterActive2)
                        selectedFilters.remove("3");
                    break;
            }

        }

        // Mode 4 lists the result and refreshes the count.
        new ProductLoadTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);

    }

    // ---- merged from Wizard_order_2_pro.7.java ----
    public double totalDiscount;


    /**
     * Applies a quantity and five discounts to a product and recomputes its final price. With
     * discountsEnabled (a barcode scan) it works on selectedProduct; otherwise on the adapter row
     * whose identifier is shown in rootView, where casoboton 1 makes a duplicate line instead.
     */
    @SuppressLint("SetTextI18n")
    public final void applyDiscounts(int casoboton, String numero, String dto, String dto1, String dto2, String dto3, String dto4) {
        String descuentos;
        double iva_importe=0.0;
        boolean modifDescuentos = false;

        // The scan path works on selectedProduct without a card in the list.
        if (discountsEnabled) {
            double cantidad = Double.parseDouble(numero);
            // Discounts are first normalized with formatNumber before being parsed.
            dto=HelperApp.formatNumber(this,dto);
            dto1=HelperApp.formatNumber(this,dto1);
            dto2=HelperApp.formatNumber(this,dto2);
            dto3=HelperApp.formatNumber(this,dto3);
            dto4=HelperApp.formatNumber(this,dto4);

            // The product is reloaded for the client to get its default discounts; these are the
            // reference when nothing else changes.
            ProductModel producto_original = (ProductModel) ((List) ProductModel.parseCursor(AppDatabase.getInstance(this).getProductForClient(client, selectedProduct.getIdentificador(),false, companyCode), this, client.getListapre(), minPrice, bonusB, averageCost, client, companyCode).get(0)).get(0);
            double dtooriginal = producto_original.dto;
            double dto1original = producto_original.dto1;
            double dto2original = producto_original.dto2;
            double dto3original = producto_original.dto3;
            double dto4original = producto_original.dto4;

            // Quantity "0" removes the line: uncounted if counted, enable set to "S" and, unless
            // casoboton is 1, the card turned white.
            if (numero.equals("0")) {
                // A line already at "S" is left as it is.
                if (!selectedProduct.getEnable().equals("S")) {
                    // Only a counted identifier lowers the count, so the count cannot go below the
                    // number of counted codes.
                    if (selectedCount != 0 && (selectedCodes.contains(selectedProduct.getIdentificador()) )) {
                        selectedCount--;
                        selectedCodes.remove(selectedProduct.getIdentificador());
                        updateBadge();
                    }

                    selectedProduct.setEnable("S");

                    // The card color is only changed for casoboton other than 1.
                    if (casoboton != 1){ //dejamos la tarjeta color blanco si no esta activo
                        final CardView card = rootView.findViewById(R.id.cvProducto);
                        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }

                    modifDescuentos = false;

                }
            } else {
                // A new quantity counts the product once and marks it added.
                if (!(selectedCodes.contains(selectedProduct.getIdentificador()) )) {
                    selectedCount++;
                    selectedCodes.add(selectedProduct.getIdentificador());
                    updateBadge();
                }
                selectedProduct.setEnable("N");

                // The typed discounts replace the defaults; a parse failure is logged and keeps
                // the defaults.
                try {
                    dtooriginal = Double.parseDouble(dto);
                    dto1original = Double.parseDouble(dto1);
                    dto2original = Double.parseDouble(dto2);
                    dto3original = Double.parseDouble(dto3);
                    dto4original = Double.parseDouble(dto4);
                }catch (Exception e){
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }

                modifDescuentos = true;
            }

            // The quantity is stored formatted.
            selectedProduct.setNumber(HelperApp.formatNumber(this,numero));

            double precio = Double.parseDouble(selectedProduct.price);
            try {
                // The price is recomputed when the quantity is 0 or any typed discount differs
                // from the product's current one.
                if(numero.equals("0")||(selectedProduct.dto!=dtooriginal || selectedProduct.dto1!=dto1original || selectedProduct.dto2!=dto2original|| selectedProduct.dto3!= dto3original || selectedProduct.dto4!=dto4original)){ //si la cantidad es cero o si cambio algun dto calculamos descuentos
                    // resFinal[0] is the discounted price and resFinal[1] the base the bonuses
                    // apply to.
                    double[] resFinal = HelperApp.applyDiscounts(this, precio, dtooriginal, dto1original, dto2original, dto3original, dto4original, selectedProduct.getDesprea(), selectedProduct.getDtopromo());

                    double pvpCalculado = resFinal[0];
                    double dtoTotal = resFinal[1];

                    // totalDescuentos is the discount amount, so precioConDescuento below equals
                    // resFinal[1].
                    double totalDescuentos = precio - dtoTotal;
                    String mostrarDescuentos = HelperApp.buildDiscountText(this,currencySymbol, HelperApp.formatAmount(this,totalDescuentos), new String[]{HelperApp.formatNumber(this,String.valueOf(dtooriginal)), HelperApp.formatNumber(this,String.valueOf(dto1original)), HelperApp.formatNumber(this,String.valueOf(dto2original)), HelperApp.formatNumber(this,String.valueOf(dto3original)), HelperApp.formatNumber(this,String.valueOf(dto4original)), HelperApp.formatNumber(this,selectedProduct.getDesprea())});

                    // Aplicar A, B, C si corresponde
                    double precioConDescuento = precio - totalDescuentos;
                    // Here each bonus is a percentage of the same base: with 100, minPrice 10 and
                    // bonusB 5, a is 10 and b is 5.
                    double a = minPrice / 100 * precioConDescuento;
                    double b = bonusB / 100 * precioConDescuento;
                    double c = averageCost / 100 * precioConDescuento;
                    // Products with apboni "0" take no bonus.
                    if (selectedProduct.getApboni().equals("0")) {
                        a = 0;
                        b = 0;
                        c = 0;
                    }

                    // IVA si no hay 100% descuentos
                    if (dtooriginal != 100 && dto1original != 100 && dto2original != 100 && dto3original != 100 && dto4original != 100) {
                        // Without a 100% discount, IVA is added on the net: with a net of 80 and
                        // iva 21 the price is 96.8 plus impinternos; with one, the price from
                        // resFinal[0] stays.
                        double neto = StringViewUtils.subtractAll(precioConDescuento, a, b, c);
                        double iva_imp = selectedProduct.iva * neto / 100;
                        pvpCalculado = neto + iva_imp + selectedProduct.impinternos;
                        iva_importe=iva_imp;
                    }

                    String pvpTotalStr = String.valueOf(pvpCalculado);
                    descuentos = mostrarDescuentos;
                    selectedProduct.descuentos = descuentos;
                    selectedProduct.setDescription(pvpTotalStr);
                    selectedProduct.priceoriginal = pvpTotalStr;
                    selectedProduct.dto=dtooriginal;
                    selectedProduct.dto1 = dto1original;
                    selectedProduct.dto2 = dto2original;
                    selectedProduct.dto3 = dto3original;
                    selectedProduct.dto4 = dto4original;
                    // modifdto records whether typed discounts were applied.
                    selectedProduct.modifdto = modifDescuentos;
                    selectedProduct.iva_importe = String.valueOf(iva_importe);

                }

            } catch (Exception e) {
                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }

            // addIfMissing true puts the line in the order; a quantity of 0 is then removed by the
            // next step.
            updateSelectedProducts(selectedProducts, selectedProduct, true);
            if (numero.equals("0")) {
                selectedProducts.remove(selectedProduct);
            }
            adapter.notifyDataSetChanged();

        } else { //el manejo de modif descuentos es solo con JSON
            // Card path: discounts are normalized before parsing.
            dto=HelperApp.formatNumber(this,dto);
            dto1=HelperApp.formatNumber(this,dto1);
            dto2=HelperApp.formatNumber(this,dto2);
            dto3=HelperApp.formatNumber(this,dto3);
            dto4=HelperApp.formatNumber(this,dto4);

            // rootView must be the card being edited, since its identifier picks the row.
            TextView card_number = rootView.findViewById(R.id.card_number);
            String auxaux = ((TextView) rootView.findViewById(R.id.identificador)).getText().toString();

            // Stops at the first adapter row with that identifier.
            for (int i = 0; i < adapter.products.size(); i++) {
                ProductModel producto = adapter.products.get(i);
                if (producto.getName() != null) {

                    if (producto.getIdentificador() != null) {
                        if (producto.getIdentificador().equals(auxaux)) {

                            double cantidad = Double.parseDouble(numero);
                            // casoboton 1 builds a copy with a new identifier: the original code,
                            // "_" and a random UUID.
                            if (casoboton == 1) {
                                // Crear una copia
                                producto = producto.copy();
                                producto.isnew = true;
                                // The suffix makes each duplicate a separate line.
                                producto.setIdentificador(producto.getIdentificador()+"_"+UUID.randomUUID().toString());
                                int cambio = producto.getIdentificador().indexOf("_");
                                // auxaux keeps the base code, used for the price lookup below.
                                if(cambio>=0){auxaux = producto.getIdentificador().substring(0,cambio);}
                                // Without a price list the duplicate costs 0.
                                if (client.getListapre().equals("")) {
                                    producto.price = "0";
                                } else {
                                    // The price row holds a JSON object with "precio" in column 0,
                                    // a percentage in column 1 and a fixed price in column 2.
                                    Cursor cursor = AppDatabase.getInstance(this).getClientPricing(client, auxaux, companyCode);
                                    if (cursor != null && cursor.moveToNext()) {
                                        try {
                                            String listaprecios = cursor.getString(0);
                                            JSONObject jsonObject = new JSONObject(listaprecios);// Construyendo el objeto JSONObject
                                            if (jsonObject.has("precio")) {
                                                String aux2 = jsonObject.getString("precio");// Obteniendo el precio como cadena
                                                double precioconcliente = 0;
                                                // A null column counts as 0 percent or no fixed
                                                // price.
                                                if (cursor.getString(1) == null) {
                                                    precioconcliente = 0;
                                                } else {
                                                    precioconcliente = Double.parseDouble(cursor.getString(1));
                                                }
                                                String dtcli = "";
                                                if (cursor.getString(2) == null) {
                                                    dtcli = "";
                                                } else {
                                                    dtcli = cursor.getString(2);
                                                }
                                                // A percentage lowers the list price: precio 200
                                                // with 10 gives 180. Without one, a fixed price such
                                                // as "150" replaces it.
                                                if (precioconcliente != 0) {
                                                    double preciodoble = Double.parseDouble(aux2);
                                                    preciodoble = preciodoble - (preciodoble * precioconcliente / 100);
                                                    aux2 = "" + preciodoble;
                                                } else if (!dtcli.equals("")) {
                                                    aux2 = String.valueOf(dtcli);
                                                }

                                                producto.price = aux2;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }


                            // modif descuentos con JSON nuevo
                            try {
                                // The automatic discounts for this quantity are compared with the
                                // typed ones.
                                double[] nuevosDtos = AppDatabase.getInstance(this).findDtoAuto(client, producto.grupo_dto, Double.parseDouble(numero), user.getPermisos().codigoempresa, producto.getDtocli(), producto.getPrecli(), producto.incremento, producto.getBulto());

                                // A non-zero quantity shows the modified-discount badge when any
                                // typed discount differs from the automatic one; quantity 0 hides
                                // it.
                                if (Double.parseDouble(numero) != 0) {
                                    if (nuevosDtos[0] != Double.parseDouble(dto) || nuevosDtos[1] != Double.parseDouble(dto1) || nuevosDtos[2] != Double.parseDouble(dto2) || nuevosDtos[3] != Double.parseDouble(dto3) || nuevosDtos[4] != Double.parseDouble(dto4)) {
                                        producto.modifdto = true;
                                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                                    } else {
                                        producto.modifdto = false;
                                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                    }
                                } else {
                                    producto.modifdto = false;
                                    rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Any discount text containing "100" marks the line as a gift.
                            boolean regalo = false;

                            if (dto.contains("100") || dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100")) {
                                regalo = true;
                            }

                            // Duplicates show the duplicate label, with REGALO for a gift.
                            if (producto.isnew) {
                                TextView card_tipo = rootView.findViewById(R.id.card_tipo);
                                card_tipo.setText("Producto Duplicado");
                                if (regalo) {
                                    card_tipo.setText("Producto Duplicado | REGALO");
                                }
                            }

                            // A duplicated line (its code with a UUID suffix) takes the defaults
                            // of the product it copies.
                            ProductModel producto_original = HelperApp.findProduct(producto.isnew ? producto.getIdentificador().split("_")[0] : producto.getIdentificador(),allItems);

                            double dtooriginal = producto_original.dto;
                            double dto1original = producto_original.dto1;
                            double dto2original = producto_original.dto2;
                            double dto3original = producto_original.dto3;
                            double dto4original = producto_original.dto4;

                            // Quantity 0 deselects: uncounted if counted, a counted duplicate row
                            // removed from the list.
                            if (numero.equals("0")) {//borrar descuento
                                if (!producto.getEnable().equals("S")) {

                                    // Only counted identifiers lower the count.
                                    if (selectedCount != 0 && (selectedCodes.contains(producto.getIdentificador()) )) {
                                        selectedCount--;
                                        selectedCodes.remove(producto.getIdentificador());
                                        // Duplicate rows are dropped from the adapter rather than
                                        // kept at zero.
                                        if(producto.isnew){
                                            adapter.products.remove(i);
                                            adapter.notifyItemRemoved(i);
                                        }
                                        updateBadge();
                                    }

                                    producto.setEnable("S");
                                    // The card turns white only for casoboton other than 1.
                                    if (casoboton != 1){ //dejamos la tarjeta color blanco si no esta activo
                                        final CardView card = rootView.findViewById(R.id.cvProducto);
                                        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                    }

                                    // The typed discounts become the reference for the comparison
                                    // below.
                                    try {
                                        dtooriginal = Double.parseDouble(dto);
                                        dto1original = Double.parseDouble(dto1);
                                        dto2original = Double.parseDouble(dto2);
                                        dto3original = Double.parseDouble(dto3);
                                        dto4original = Double.parseDouble(dto4);
                                    } catch (Exception e) {
                                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                                    }
                                }
                            } else {//añadir descuento

                                // Counts the product once per identifier.
                                if (!(selectedCodes.contains(producto.getIdentificador()) )) {
                                    selectedCount++;
                                    selectedCodes.add(producto.getIdentificador());
                                    updateBadge();
                                }
                                producto.setEnable("N");
                                // Added lines turn the card light green, except on the duplicate
                                // path.
                                if (casoboton != 1){ //marcamos la tarjeta en verde si esta activo
                                    final CardView card = rootView.findViewById(R.id.cvProducto);
                                    card.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                                }

                                try {
                                    dtooriginal = Double.parseDouble(dto);
                                    dto1original = Double.parseDouble(dto1);
                                    dto2original = Double.parseDouble(dto2);
                                    dto3original = Double.parseDouble(dto3);
                                    dto4original = Double.parseDouble(dto4);
                                } catch (Exception e) {
                                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                                }
                            }
                            // The stored quantity is formatted.
                            producto.setNumber(HelperApp.formatNumber(this,numero));

                            // The card's quantity only changes when this is not a new duplicate.
                            if (casoboton != 1){
                                card_number.setText(HelperApp.formatNumber(this,numero));
                            }

                            // Parsear precio
                            double precio = Double.parseDouble(producto.price);
                            // Aplicar descuentos
                            try {
                                // Recomputes when the quantity is 0 or any discount changed from
                                // the product's current value.
                                if(numero.equals("0")||(producto.dto!=dtooriginal || producto.dto1!=dto1original || producto.dto2!=dto2original|| producto.dto3!= dto3original || producto.dto4!=dto4original)){ //si la cantidad es cero o si cambio algun dto calculamos descuentos
                                    double[] resFinal = HelperApp.applyDiscounts(this, precio, dtooriginal, dto1original, dto2original, dto3original, dto4original, producto.getDesprea(), producto.getDtopromo());

                                    double pvpCalculado = resFinal[0];
                                    double dtoTotal = resFinal[1];

                                    double totalDescuentos = precio - dtoTotal;
                                    String mostrarDescuentos = HelperApp.buildDiscountText(this,currencySymbol, HelperApp.formatAmount(this,totalDescuentos), new String[]{HelperApp.formatNumber(this,String.valueOf(dtooriginal)), HelperApp.formatNumber(this,String.valueOf(dto1original)), HelperApp.formatNumber(this,String.valueOf(dto2original)), HelperApp.formatNumber(this,String.valueOf(dto3original)), HelperApp.formatNumber(this,String.valueOf(dto4original)), HelperApp.formatNumber(this,producto.getDesprea())});

                                    // Aplicar A, B, C si corresponde
                                    double precioConDescuento = precio - totalDescuentos;
                                    // Here the bonuses cascade: with a base of 100, minPrice 10,
                                    // bonusB 5 and averageCost 0, a is 10, b is 4.5 on the
                                    // remaining 90, and c is 0.
                                    double a = minPrice / 100 * precioConDescuento;
                                    double b = bonusB / 100 * (precioConDescuento - a);
                                    double c = averageCost / 100 * (precioConDescuento - a - b);
                                    if (producto.getApboni().equals("0")) {
                                        a = 0;
                                        b = 0;
                                        c = 0;
                                    }

                                    // IVA si no hay 100% descuentos
                                    if (dtooriginal != 100 && dto1original != 100 && dto2original != 100 && dto3original != 100 && dto4original != 100) {
                                        double neto = StringViewUtils.subtractAll(precioConDescuento, a, b, c);
                                        // Without a 100% discount, IVA is computed on the net and
                                        // shown on the card.
                                        iva_importe = producto.iva * neto / 100;
                                        TextView iva = rootView.findViewById(R.id.iva);

                                        iva.setText(currencySymbol + HelperApp.formatAmount(this,iva_importe));

                                        // The price is the net plus IVA plus impinternos; with a
                                        // net of 85.5 and iva 21 it is 103.455 plus impinternos.
                                        pvpCalculado = producto.impinternos + (neto + iva_importe);
                                    }

                                    String pvpTotalStr = String.valueOf(pvpCalculado);
                                    descuentos = mostrarDescuentos;
                                    producto.descuentos = descuentos;
                                    producto.setDescription(pvpTotalStr);
                                    producto.priceoriginal = pvpTotalStr;
                                    producto.dto = dtooriginal;
                                    producto.dto1 = dto1original;
                                    producto.dto2 = dto2original;
                                    producto.dto3 = dto3original;
                                    producto.dto4 = dto4original;
                                    producto.iva_importe = String.valueOf(iva_importe);

                                    // Only cards other than a new duplicate show the new price and
                                    // discount text.
                                    if (casoboton != 1) { //no mostramos en la tarjeta el precio
                                        TextView card_description = rootView.findViewById(R.id.card_description);
                                        card_description.setText(currencySymbol + HelperApp.formatAmount(this,pvpCalculado));
                                        TextView descuentosTextView = rootView.findViewById(R.id.descuentos);
                                        descuentosTextView.setText(descuentos);
                                    }
                                }
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // A duplicate is inserted after the original row and the adapter is
                            // rebuilt around the list.
                            if (casoboton == 1) {
                                producto.isnew = true;
                                boolean gridmode = adapter.gridMode;
                                // A duplicate with quantity 0 is not inserted.
                                if (!numero.equals("0")) {
                                    adapter.products.add(i + 1, producto);
                                }
                                String p_pedidos_descuento = user.getPermisos().p_pedidos_descuento;
                                String descuento2 = user.getPermisos().descuento2;
                                String descuento3 = user.getPermisos().descuento3;
                                String descuento4 = user.getPermisos().descuento4;
                                String descuento5 = user.getPermisos().descuento5;
                                // A new adapter with the current settings is set, built from the
                                // same product list.
                                adapter = new ProductAdapter(
                                        -1,
                                        adapter.products,
                                        mostrarStockMode,
                                        cajaProducto,
                                        cajaPetiquetaParts,
                                        "",
                                        "",
                                        order.getBoniRec(),
                                        client,
                                        unidadesPackMode,
                                        isAcopio,
                                        companyCode,
                                        csProdEnabled,
                                        csProdText,
                                        auxWaText,
                                        hasCaja,
                                        validarCantidadFlag
                                );
                                // Old row views are removed before the new adapter is set.
                                productList.removeAllViews();
                                productList.setAdapter(adapter);
                                // The new adapter takes the old one's gridMode.
                                adapter.gridMode = gridmode;

                                // gridMode true picks the linear layout and false the two-column
                                // grid.
                                productList.setLayoutManager(
                                        gridmode
                                                ? new LinearLayoutManager(productList.getContext())
                                                : new GridLayoutManager(productList.getContext(), 2)
                                );

                                // Scrolls back to the row edited, where the duplicate follows.
                                productList.scrollToPosition(i);
                                adapter.notifyDataSetChanged();

                            } else {

                                // Copiar valores del producto modificado a allItems
                                allItems = HelperApp.replaceProduct(allItems, producto, i, !producto.isnew);
                            }

                            // The line goes into the order; quantity 0 removes it right after.
                            updateSelectedProducts(selectedProducts, producto, true);
                            if(numero.equals("0")){
                                selectedProducts.remove(producto);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The keyboard is hidden once the change is applied.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // ---- merged from Wizard_order_2_pro.8.java ----


    public static int lastSelectedIndex = -1;

    public List<ProductModel> allProducts2;
    /** The progress view of the last "loading more" row created. */
    public View circularprogressli;


    /**
     * Supplies the footer row InfiniteScrollController shows while the next page loads.
     */
    public final class LoadingMoreFactory implements paging.LoadMoreAdapterFactory {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            View root = adaptadores.UiHelpers.inflateLayoutAttach(viewGroup,
                    R.layout.loading_more_recyclerview, viewGroup, false);
            // Only the last created footer's progress view is kept.
            circularprogressli = root.findViewById(R.id.circularprogressli);
            return new LoadingMoreViewHolder(root);
        }

        @Override
        public void onBindViewHolder() {
        }
    }


    /**
     * Highlights the button of the current sort code, reloads in mode 1 and hides the sort menu.
     */
    public final void updateFabColors() {
        fabMore.setColorNormalResId(R.color.colorPrimary);
        // "1" highlights fabCart, "2" fabFilterTwo, "3" fabExport, "4" fabFilterOne and "5"
        // fabFilter; other codes leave the colors as they were.
        switch (code2) {
            case "1":
                fabFilterOne.setColorNormalResId(R.color.colorAccent);
                fabCart.setColorNormalResId(R.color.colorPrimary);
                fabFilterTwo.setColorNormalResId(R.color.colorAccent);
                fabExport.setColorNormalResId(R.color.colorAccent);
                fabFilter.setColorNormalResId(R.color.colorAccent);
                break;
            case "2":
                fabFilterOne.setColorNormalResId(R.color.colorAccent);
                fabCart.setColorNormalResId(R.color.colorAccent);
                fabFilterTwo.setColorNormalResId(R.color.colorPrimary);
                fabExport.setColorNormalResId(R.color.colorAccent);
                fabFilter.setColorNormalResId(R.color.colorAccent);
                break;
            case "3":
                fabFilterOne.setColorNormalResId(R.color.colorAccent);
                fabCart.setColorNormalResId(R.color.colorAccent);
                fabFilterTwo.setColorNormalResId(R.color.colorAccent);
                fabExport.setColorNormalResId(R.color.colorPrimary);
                fabFilter.setColorNormalResId(R.color.colorAccent);
                break;
            case "4":
                fabFilterOne.setColorNormalResId(R.color.colorPrimary);
                fabCart.setColorNormalResId(R.color.colorAccent);
                fabFilterTwo.setColorNormalResId(R.color.colorAccent);
                fabExport.setColorNormalResId(R.color.colorAccent);
                fabFilter.setColorNormalResId(R.color.colorAccent);
                break;
            case "5":
                fabFilterOne.setColorNormalResId(R.color.colorAccent);
                fabCart.setColorNormalResId(R.color.colorAccent);
                fabFilterTwo.setColorNormalResId(R.color.colorAccent);
                fabExport.setColorNormalResId(R.color.colorAccent);
                fabFilter.setColorNormalResId(R.color.colorPrimary);
                break;
        }
        // The default code highlights only the default button; any other code turns the default
        // button back to the accent color.
        if (code2.equals(defaultMode)) {
            fabClose.setColorNormalResId(R.color.colorPrimary);
            fabFilterOne.setColorNormalResId(R.color.colorAccent);
            fabCart.setColorNormalResId(R.color.colorAccent);
            fabFilterTwo.setColorNormalResId(R.color.colorAccent);
            fabExport.setColorNormalResId(R.color.colorAccent);
            fabFilter.setColorNormalResId(R.color.colorAccent);
        } else fabClose.setColorNormalResId(R.color.colorAccent);
        // Mode 1 lists the result in the new order and refreshes the count.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        orderMenu.setVisibility(View.GONE);
    }


    /**
     * Shows a full catalog load. It loads the filter options (unless isEmpty), re-applies the
     * order's lines, quantities and prices to the matching catalog rows, starts the paging
     * controller and applies the visualization mode. With an empty catalog it shows a dialog
     * asking to sync.
     */
    public final void refreshProductList(boolean isEmpty) {
        // Filters are dropped unless the load came after a sync.
        selectedFilters = hasChanged ? selectedFilters : new ArrayList<>();
        // products, visibleProducts and allProducts2 are one list object, so inserted duplicates
        // show in all three.
        List<ProductModel> products = allProducts2;
        visibleProducts = products;
        if (products.size() > 0) {
            // isEmpty true (catalog filter, mode 10) skips the option loads done by
            // onCreateOptionsMenu.
            if (!isEmpty) {
                loadFilterOptions();
                loadCategoryFilters();
                // especieLabel and filterLabel5 must be non-null. The especie options are loaded
                // only when one of them is non-empty.
                if (!especieLabel.equals("") || !filterLabel5.equals("")) loadSubespecieOptions();
            }
            // The count is rebuilt from the lines, and each identifier is added to selectedCodes
            // once.
            if (selectedProducts != null) {
                // Starting from 0 means the count equals the number of lines after the loop.
                selectedCount = 0;
                List<String> pedidosBonificados = new ArrayList<>();
                for (ProductModel productoPedido : selectedProducts) {
                    selectedCount++;
                    if (!selectedCodes.contains(productoPedido.getIdentificador()))
                        selectedCodes.add(productoPedido.getIdentificador());
                    // Each line is matched against the catalog by identifier.
                    for (int j = 0; j < allProducts2.size(); j++) {
                        ProductModel producto = allProducts2.get(j);
                        if (productoPedido.getIdentificador().equals(producto.getIdentificador())) {
                            boolean isNew = productoPedido.isnew;
                            // A duplicate line takes the category fields from the catalog row and
                            // replaces it as the row to update.
                            if (isNew) {
                                selectedCodes.remove(productoPedido.getIdentificador());
                                productoPedido.rubro = producto.rubro;
                                productoPedido.subrubro = producto.subrubro;
                                productoPedido.especie = producto.especie;
                                productoPedido.subespecie = producto.subespecie;
                                selectedCodes.add(productoPedido.getIdentificador());
                                producto = productoPedido;
                            }
                            // The catalog row takes the line's quantity and is marked added.
                            String number = productoPedido.getNumber();
                            producto.setNumber(number);
                            String modifprecio;
                            modifprecio = "N";
                            // enable "N" marks the row as part of the order.
                            producto.setEnable(modifprecio);
                            try {
                                // The line's five discounts are rounded before the comparison.
                                double des = HelperApp.round(this, productoPedido.dto);
                                double deseq = HelperApp.round(this, productoPedido.dto1);
                                double desprog1 = HelperApp.round(this, productoPedido.dto2);
                                double desprog2 = HelperApp.round(this, productoPedido.dto3);
                                double desprog3 = HelperApp.round(this, productoPedido.dto4);
                                // Prices are only recomputed when the client's bonuses or the ordered values differ
                                boolean unchanged = (minPrice == Double.parseDouble(client.getBonifica()))
                                        && (bonusB == Double.parseDouble(client.getBon1())) &&
                                        (averageCost == Double.parseDouble(client.getBon2()))
                                        && producto.price.equals(productoPedido.price) && (producto.dto == des)
                                        && (producto.dto1 == deseq) && (producto.dto2 == desprog1)
                                        && (producto.dto3 == desprog2) && (producto.dto4 == desprog3);
                                // The price is recomputed only when a client bonus, the price or a
                                // discount differs.
                                if (!unchanged) {
                                    // A manually set price (modifprecio 1) is kept; otherwise the
                                    // catalog price is used.
                                    modifprecio = productoPedido.modifprecio == 1 ? productoPedido.price
                                            : producto.price;
                                    double pr = HelperApp.round(this, Double.parseDouble(modifprecio));
                                    String desprea = productoPedido.getDesprea();
                                    double dtopromo = productoPedido.getDtopromo();
                                    // The discounts are applied to the chosen price.
                                    double[] netopromo = HelperApp.applyDiscounts(this, pr, des, deseq, desprog1, desprog2, desprog3, desprea, dtopromo);
                                    // netPromo is the discount amount, so totalDto_b below is the
                                    // price after discounts.
                                    double netProg = HelperApp.round(this, netopromo[0]),
                                            netPromo = HelperApp.round(this, pr - netopromo[1]);
                                    String programas = HelperApp.formatNumber(this, String.valueOf(des)),
                                            voladorCig = HelperApp.formatNumber(this, String.valueOf(deseq)),
                                            entidadesReg = HelperApp.formatNumber(this, String.valueOf(desprog1)),
                                            obraSocial = HelperApp.formatNumber(this, String.valueOf(desprog2)),
                                            farmacia = HelperApp.formatNumber(this, String.valueOf(desprog3)),
                                            regalo = HelperApp.formatNumber(this, productoPedido.getDesprea());
                                    String dtoPromocional = HelperApp.formatAmount(this, netPromo),
                                            descuentos = HelperApp.buildDiscountText(this, currencySymbol, dtoPromocional,
                                                    new String[]{programas, voladorCig, entidadesReg, obraSocial, farmacia, regalo});

                                    // The bonuses cascade: with totalDto_b 100 and all three
                                    // percentages at 10, bon1 is 10, bon2 9 on the remaining 90,
                                    // and bon3 8.1 on 81, before rounding.
                                    double totalDto_b = pr - netPromo;
                                    double bon1 = (minPrice / 100) * totalDto_b;
                                    bon1 = HelperApp.round(this, bon1);
                                    double totalDto_bon1 = totalDto_b - bon1;
                                    double bon2 = bonusB / 100 * totalDto_bon1;
                                    bon2 = HelperApp.round(this, bon2);
                                    double totalDto_bon2 = totalDto_bon1 - bon2;
                                    double bon3 = averageCost / 100 * totalDto_bon2;
                                    bon3 = HelperApp.round(this, bon3);
                                    // Products with apboni "0" take no bonus.
                                    if(productoPedido.getApboni().equals("0")){
                                        bon1 = bon2 = bon3 = 0.0;
                                    }
                                    double ivaTotal;
                                    // Any 100% discount leaves IVA at 0 and the price as
                                    // applyDiscounts gave it.
                                    if (des == 100.0d || deseq == 100.0d || desprog1 == 100.0d || desprog2 == 100.0d || desprog3 == 100.0d)
                                        ivaTotal = 0.0;
                                    else {
                                        double precioFinal = StringViewUtils.subtractAll(totalDto_b, bon1, bon2, bon3);
                                        ivaTotal = (precioFinal * producto.iva / 100);
                                        // For a precioFinal of 72.9 and iva 21, ivaTotal is 15.309
                                        // and netProg 88.209 plus impinternos.
                                        netProg = producto.impinternos + (precioFinal + ivaTotal);
                                    }
                                    String price = HelperApp.formatAmount(this, netProg);
                                    producto.price = modifprecio;
                                    producto.descuentos = descuentos;
                                    producto.setDescription(price);
                                    producto.priceoriginal = price;
                                    producto.dto = des;
                                    producto.dto1 = deseq;
                                    producto.dto2 = desprog1;
                                    producto.dto3 = desprog2;
                                    producto.dto4 = desprog3;
                                    producto.modifdto = productoPedido.modifdto;
                                    producto.modifprecio = productoPedido.modifprecio;
                                    producto.iva_importe = String.valueOf(ivaTotal);
                                }
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            // A duplicate line is inserted right after its catalog row, once.
                            if (productoPedido.isnew) {
                                if (!products.contains(productoPedido)) {
                                    products.add(j + 1, productoPedido);
                                    allItems.add(j + 1, productoPedido);
                                }
                            }
                            break;
                        } else if (!pedidosBonificados.contains(productoPedido.getIdentificador()))
                            pedidosBonificados.add(productoPedido.getIdentificador());
                    }
                }
                // For each listed identifier the database price is applied to matching lines
                // without a manual price.
                for (int k = 0; k < pedidosBonificados.size(); k++) {
                    AppDatabase db = AppDatabase.getInstance(this);
                    boolean tuvoPunto = pedidosBonificados.get(k).contains("_");
                    String id = pedidosBonificados.get(k);
                    // A duplicate's identifier is cut at "_" to look up the original product.
                    if (tuvoPunto) id = id.substring(0, pedidosBonificados.get(k).indexOf("_"));
                    ArrayList<List<ProductModel>> parsed = ProductModel.parseCursor(db.getProductForClient(client, id,
                            filterExact, companyCode), this, client.getListapre(), minPrice, bonusB, averageCost, client, companyCode);
                    List<ProductModel> pr = parsed.get(0);

                    for (int i = 0; i < selectedProducts.size(); ++i) {
                        try {
                            // Only lines without a manual price take the database price, and only
                            // the first match per identifier.
                            if ((selectedProducts.get(i).modifprecio == 0) && (selectedProducts.get(i).getIdentificador().equals(pedidosBonificados.get(k)) ||
                                    (tuvoPunto && selectedProducts.get(i).getIdentificador().equals(id)))) {
                                ProductModel producto = selectedProducts.get(i);
                                String precio = pr.get(0).price;
                                producto.price = selectedProducts.get(i).modifprecio == 1 ?
                                        selectedProducts.get(i).price : precio;
                                selectedProducts.remove(producto);
                                selectedProducts.add(i, producto);
                                break;
                            }
                        } catch (Exception ignored) {
                            break;
                        }
                    }
                }
            }
            // The layout follows isListLayout: a vertical list or a two-column grid.
            RecyclerView.LayoutManager lm = isListLayout ? new LinearLayoutManager(this, RecyclerView.VERTICAL, false) : new GridLayoutManager(this, 2);
            productList.setLayoutManager(lm);
            setProductList(products);
            updateResultCount(currentPage3);
            // The old paging controller gets execute(), and its pending page is removed before a
            // new controller is built.
            if (infiniteScroller != null) infiniteScroller.execute();
            handler.removeCallbacks(refreshRunnable);
            isLoaded = false;
            RecyclerView recyclerView = productList;
            LoadingMoreFactory loadMore = new LoadingMoreFactory();
            // The new controller needs both an adapter and a layout manager, set just above.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            SpanCountProvider spanProvider = new SpanCountProvider(recyclerView.getLayoutManager());
            infiniteScroller = new InfiniteScrollController(recyclerView, this, true, loadMore, spanProvider);
            // The first-use guide shows once, then a SharedPreferences flag stops it.
            SharedPreferences preferences = getSharedPreferences("patron", MODE_PRIVATE);
            boolean firstUse = preferences.getBoolean("primeruso_pantalla_v1", true);
            if (firstUse) {
                HelperApp.showFirstUseGuide(this);
                preferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
            }
            // Only visualization "3" changes the layout, through toggleView.
            if (!hasChanged) {
                String config = HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());
                switch (config) {
                    case "0":
                        break;
                    case "1":
                        break;
                    case "2":
                        break;
                    case "3":
                        toggleView();
                        break;
                }
            }
        } else {
            // With an empty catalog, a dialog that cannot be cancelled is shown, and its only
            // button calls handleBack.
            AlertDialog.Builder _alert = new AlertDialog.Builder(Wizard_order_2_pro.this);
            _alert.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            _alert.setIcon(R.mipmap.ic_warning_black_24dp);
            _alert.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            _alert.setCancelable(false);
            _alert.setPositiveButton("De acuerdo", (_dialog, _which) -> handleBack());
            AlertDialog _alert2 = _alert.create();
            _alert2.show();
            TextView textView = _alert2.findViewById(android.R.id.message);
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    // ---- merged from Wizard_order_2_pro.9.java ----

    public ArrayList selectedSpecies;


    // Removes the most recently applied filter and reloads the products; with no filters left, shows the current page.
    public final void applyFilters() {
        // Filters are undone newest first.
        if (selectedFilters.size()>0) {
            // Marks the reload as coming from here, for updateResultCount.
            filtersEnabled =true;
            // The newest code decides what is undone.
            switch ((String) SqlAppender.fromEnd(selectedFilters, 1)) {
                case "1":
                    selectedFilters.remove("1");
                    filterKey = "";
                    ProductLoadTask fav = new ProductLoadTask(Wizard_order_2_pro.this);
                    fav.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "2":
                    selectedFilters.remove("2");
                    fabOpen.setImageResource(R.mipmap.con_stock);
                    fabOpen.setColorNormalResId(R.color.colorAccent);
                    fabOpen.setLabelText("Filtrar por stock");
                    loadCount2 = 0;
                    inStockOnly = false;

                    ProductLoadTask con = new ProductLoadTask(Wizard_order_2_pro.this);
                    con.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "4":
                    selectedFilters.remove("4");
                    // "4" is added only while the star filter is on, so flipping turns it off.
                    alphabeticSortActive = !alphabeticSortActive;
                    alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                    alphabeticSortButton.setImageResource(R.mipmap.star_off);
                    ProductLoadTask star = new ProductLoadTask(Wizard_order_2_pro.this);
                    star.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                // "5" is added only while the most-ordered filter is on, so flipping turns it off.
                case "5":
                    selectedFilters.remove("5");
                    filterExact = !filterExact;

                    fabDelete.setColorNormalResId(R.color.colorAccent);

                    ProductLoadTask confab = new ProductLoadTask(Wizard_order_2_pro.this);
                    confab.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "8":
                    selectedFilters.remove("8");
                    fabSave.setImageResource(R.mipmap.con_descuento);
                    fabSave.setColorNormalResId(R.color.colorAccent);
                    fabSave.setLabelText("Filtrar por descuento");
                    discountFilterMode = 0;
                    discountOnly = false;
                    ProductLoadTask dtos = new ProductLoadTask(Wizard_order_2_pro.this);
                    dtos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "9":
                    selectedFilters.remove("9");
                    fabCancel.setImageResource(R.mipmap.regalito_white);
                    fabCancel.setColorNormalResId(R.color.colorAccent);
                    fabCancel.setLabelText("Dtos. pre autorizados");
                    loadCount = 0;
                    isBackorder = false;

                    ProductLoadTask dancel = new ProductLoadTask(Wizard_order_2_pro.this);
                    dancel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;

                case "10":
                    selectedFilters.remove("10");

                    topSellersButton.setColorNormalResId(R.color.colorAccent);
                    topSellersButton.setLabelText("Productos más comprados");
                    emptyText = "";
                    topSellers = new HashMap<>();
                    ProductLoadTask topSellersTask = new ProductLoadTask(Wizard_order_2_pro.this);
                    topSellersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                // Code "3" undoes the current category level from its undo list.
                case "3":
                    switch (currentFilterIndex) {
                        case 0:
                            // Level 0 restores the previous rubro selection from draftLines.
                            especies = new ArrayList<>(draftLines);
                            selectedBrands = new ArrayList<>(draftLines);
                            if (draftLines.size() != 0) {
                                ProductLoadTask brand = new ProductLoadTask(Wizard_order_2_pro.this);
                                brand.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                // With nothing selected, no load is started and the filters are
                                // reset instead.
                                resetFilters(4);
                            }
                            break;
                        case 1:
                            codeList = new ArrayList<>(pendingLines);
                            selectedTags = new ArrayList<>(pendingLines);
                            if (pendingLines.size() != 0) {
                                ProductLoadTask mark = new ProductLoadTask(Wizard_order_2_pro.this);
                                mark.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                resetFilters(4);
                            }

                            break;
                        case 2:
                            descriptionList = new ArrayList<>(orderLines);
                            selectedSuppliers = new ArrayList<>(orderLines);
                            if (orderLines.size() != 0) {
                                ProductLoadTask exact = new ProductLoadTask(Wizard_order_2_pro.this);
                                exact.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                resetFilters(4);
                            }
                            break;
                        case 3:
                            pricesList = new ArrayList<>(bonusList);
                            categories2 = new ArrayList<>(bonusList);
                            if (bonusList.size() != 0) {
                                ProductLoadTask spec = new ProductLoadTask(Wizard_order_2_pro.this);
                                spec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                resetFilters(4);
                            }
                            break;
                        case 4:
                            discountList = new ArrayList<>(groupList);
                            selectedSpecies = new ArrayList<>(groupList);
                            if (groupList.size() != 0) {
                                ProductLoadTask more = new ProductLoadTask(Wizard_order_2_pro.this);
                                more.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                resetFilters(4);
                                // filterSpecial is cleared after the reset at level 4.
                                filterSpecial = false;
                            }
                            break;
                    }
            }
        }else {
            // With no filters left, only the result count is refreshed from the stored page,
            // without starting a load.
            updateResultCount(currentPage3);
        }
    }

    // ---- merged from Wizard_order_2_pro.10.java ----

    public MenuItem menuCount;

    public List<String> familyNames;

    public View headerView;

    public int resultCount = 0;


    /**
     * Handles results by request code: 6 promotions, 55 client picked, 3 barcode scan, 4 draft
     * import, 5 pre-authorized discounts, 1 order detail. Any result other than RESULT_OK only
     * sets discountsEnabled to false.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Returning from promotions.
                case 6:

                    updateBadge();

                    if (data != null) {
                        // The promotion extras are copied into this screen's intent, so later
                        // screens get the state the promotions screen left.
                        getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));// BUSQUEDA
                        getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));// ID
                        getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));// TITULOS
                        getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));// CHECKEDs
                        getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));// check isSelected
                        getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));// check SearchCode
                        getIntent().putExtra("haspromocion", data.getBooleanExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false)));// promotions in the order


                        // The draft saved by the promotions screen replaces the lines.
                        loadReport(false);

                        // The codes are rebuilt from the lines.
                        selectedCodes = new ArrayList<>();
                        for (int i = 0; i < selectedProducts.size(); i++) {
                            ++selectedCount;
                            selectedCodes.add(selectedProducts.get(i).getIdentificador());
                        }

                        // The count ends equal to the number of lines.
                        selectedCount = selectedProducts.size();

                        // Choosing the cart in promotions jumps to the detail; otherwise the list
                        // reloads in mode 5.
                        if (data.getIntExtra("opcion", 0) == R.id.item_count) {
                            hasPendingOrder = true;
                            goToOrderDetail(false);
                        } else {
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
                        }
                    }
                    break;
                // A client picked elsewhere opens its order or budget list.
                case 55:
                    selectedClient = data.getParcelableExtra("cliente");
                    applySelectedClient();
                    break;
                // Barcode scan result.
                case 3:
                    if (data != null) {
                        // Set so cancelling the next dialog reopens the scanner.
                        discountsEnabled = true;
                        String code = data.getStringExtra("code");
                        String[] codBarra;

                        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

                        AppDatabase appDatabase = AppDatabase.getInstance(this);

                        // codBarra[0] is the product identifier and codBarra[1] the quantity text
                        // the dialog starts with.
                        codBarra = appDatabase.getCodBarraData(code, companyCode);

                        boolean existe = false;

                        //Buscamos primero si ya esta en el selector de productos
                        for (ProductModel producto : adapter.products) {
                            // The product is searched in the listed rows first.
                            if (producto.getIdentificador().equals(codBarra[0])) {
                                existe = true;
                                selectedProduct = producto;
                                break;
                            }
                        }

                        //Ahora si no se encontro de los predeterminados, buscamos de los seleccionados
                        if (!existe) {
                            // Then in the order's lines, adding the match to the listed rows.
                            for (ProductModel producto : selectedProducts) {
                                if (producto.getIdentificador().equals(codBarra[0])) {
                                    existe = true;
                                    selectedProduct = producto;
                                    adapter.products.add(producto);
                                    int lastPosition = adapter.products.size();
                                    break;
                                }
                            }
                        }

                        // Last, in the database for this client, adding the match to the listed
                        // rows.
                        if (!existe) {
                            //Si no esta en ninguno lo buscamos en la base
                            List resultado = ProductModel.parseCursor(
                                    appDatabase.getProductForClient(client, codBarra[0], false, companyCode),
                                    this, client.getListapre(),
                                    minPrice, bonusB, averageCost, client, companyCode);
                            List products = (List) resultado.get(0);
                            if (products.size() > 0) {
                                existe = true;
                                selectedProduct = (ProductModel) products.get(0);
                                adapter.products.add((ProductModel) products.get(0));
                                int lastPosition = adapter.products.size();
                            }
                        }

                        // A found product plays a short tone and opens the quantity dialog.
                        if (existe) {
                            // The generator is released after the tone's length.
                            toneG.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                            new Handler().postDelayed(() -> toneG.release(), 150);
                            // tipo -1 and a null itemView keep the dialog on the current rootView.
                            showQuantityDialog(codBarra[1], selectedProduct, -1, null, this);
                        }

                        // A code not found plays a longer tone and shows a message.
                        if (!existe) {
                            //No se encontro el producto con ese codigo de barras
                            toneG.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                            new Handler().postDelayed(() -> toneG.release(), 200);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                            alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                            alertDialogBuilder.setMessage("El producto con el código de barras " + code + " no se ha encontrado.");

                            alertDialogBuilder.setCancelable(false);

                            // The Ok button gets WizardCloseListener with this activity.
                            alertDialogBuilder.setPositiveButton("OK", new WizardCloseListener(this));

                            Dialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            Typeface fontTitle = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            TextView msgBox = (TextView) alertDialog.findViewById(android.R.id.message);
                            msgBox.setTypeface(Typeface.DEFAULT);
                        }

                    }
                    break;

                // Draft import result.
                case 4:
                    if (data != null) {

                        // importando gives the draft type ("pedido" when missing or empty),
                        // idreportesaved the draft key.
                        secondaryButton = data.getStringExtra("importando") != null && !Objects.equals(data.getStringExtra("importando"), "") ? data.getStringExtra("importando") : "pedido";
                        customerNote = data.getStringExtra("idreportesaved") != null && !Objects.equals(data.getStringExtra("idreportesaved"), "") ? data.getStringExtra("idreportesaved") : "";

                        // loadReport(true) appends the draft's lines to allProducts without
                        // touching the current order.
                        loadReport(true);

                        // Products from the import screen, merged later by importOrderProducts.
                        filteredProducts = data.getParcelableArrayListExtra(AppConstants.EXTRA_PRODUCTOS);

                        // With filters active they are undone newest first; otherwise a plain load
                        // runs.
                        if (selectedFilters.size() > 0) {
                            applyFilters();
                        } else {
                            loadProducts();
                        }
                    }
                    break;

                // Pre-authorized discount result.
                case 5:
                    if (data != null) {
                        totalAmount = data.getDoubleExtra("diferencia", totalAmount);
                        totalAmount2 = data.getDoubleExtra("descuento", totalAmount2);
                        priceMap = (HashMap) data.getSerializableExtra("mapsids");

                        String dpa = data.getStringExtra("dpa");

                        double price, price2, price3;

                        ArrayList count = new ArrayList<>();

                        //Asignamos los precios a los productos correspondientes
                        for (int i = 0; i < adapter.products.size(); ++i) {
                            String id = adapter.products.get(i).getIdentificador();
                            // Only listed rows in the map with the same DPA as the returned one
                            // change.
                            if (priceMap.get(id) != null && adapter.products.get(i).getDpa().equals(dpa)) {
                                count.add(id);
                                price = priceMap.get(id);
                                adapter.products.get(i).setNumber(String.valueOf(price));
                                // desprea takes descuento only when diferencia is 0.
                                adapter.products.get(i).setDesprea(totalAmount == 0 ? String.valueOf(totalAmount2) : "0");

                                // A positive quantity on a row not yet added selects it and prices
                                // it with the automatic discounts.
                                if (price != 0 && !adapter.products.get(i).getEnable().equals("N")) {
                                    ++selectedCount;
                                    selectedCodes.add(id);

                                    adapter.products.get(i).setEnable("N");

                                    price2 = Double.parseDouble(adapter.products.get(i).price);

                                    double iva = 0;

                                    try {

                                        AppDatabase db = AppDatabase.getInstance(this);

                                        double[] dtoListSqlite = db.findDtoAuto(client,
                                                adapter.products.get(i).grupo_dto,
                                                Double.parseDouble(adapter.products.get(i).getNumber()),
                                                companyCode,
                                                adapter.products.get(i).getDtocli(),
                                                adapter.products.get(i).getPrecli(),
                                                adapter.products.get(i).incremento,
                                                adapter.products.get(i).getBulto());

                                        double dto0 = dtoListSqlite[0];
                                        double dto1 = dtoListSqlite[1];
                                        double dto2 = dtoListSqlite[2];
                                        double dto3 = dtoListSqlite[3];
                                        double dto4 = dtoListSqlite[4];

                                        double[] montoDtos = HelperApp.applyDiscounts(Wizard_order_2_pro.this,
                                                price2,
                                                dto0,
                                                dto1,
                                                dto2,
                                                dto3,
                                                dto4,
                                                adapter.products.get(i).getDesprea(),
                                                adapter.products.get(i).getDtopromo());

                                        price3 = montoDtos[0];

                                        double parcialTotal = (price2 - montoDtos[1]);

                                        String descriptionsText = HelperApp.buildDiscountText(this,
                                                currencySymbol,
                                                HelperApp.formatAmount(this, parcialTotal),
                                                new String[]{
                                                        HelperApp.formatNumber(this, String.valueOf(dto0)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto1)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto2)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto3)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto4)),
                                                        HelperApp.formatNumber(this, adapter.products.get(i).getDesprea())});

                                        // The net price is derived in steps from the value
                                        // UiHelpers.computeRemainder returns. For example, with
                                        // total 200 and bonusB 10, netoPromo is 20 and restar is
                                        // 180. With averageCost 5, netoSobreRestar is 9, so total
                                        // becomes 171. With iva 21, iva is 35.91, and price3 is
                                        // 206.91 plus impinternos.
                                        double total = UiHelpers.computeRemainder(minPrice, 100.0, (price2 - parcialTotal), (price2 - parcialTotal));

                                        double netoPromo = bonusB / 100 * total;

                                        double restar = total - netoPromo;

                                        double baseSobreRestar = averageCost;

                                        double netoSobreRestar = baseSobreRestar / 100 * restar;

                                        // Un descuento del 100% deja el precio calculado por calculateDiscounts
                                        if (dto0 != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {
                                            total = (total - netoPromo - netoSobreRestar);
                                            iva = (adapter.products.get(i).iva * total) / 100;
                                            price3 = total + iva + adapter.products.get(i).impinternos;
                                        }

                                        String priceOverredActiveOrderPrice = String.valueOf(price3);

                                        adapter.products.get(i).descuentos = descriptionsText;
                                        adapter.products.get(i).setDescription(priceOverredActiveOrderPrice);
                                        adapter.products.get(i).priceoriginal = priceOverredActiveOrderPrice;
                                        adapter.products.get(i).dto = dto0;
                                        adapter.products.get(i).dto1 = dto1;
                                        adapter.products.get(i).dto2 = dto2;
                                        adapter.products.get(i).dto3 = dto3;
                                        adapter.products.get(i).dto4 = dto4;
                                        adapter.products.get(i).iva_importe = String.valueOf(iva);
                                    } catch (Exception e) {
                                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                    }

                                    // Earlier entries with the same identifier are removed with
                                    // their count and code before the updated row is appended.
                                    for (int h = 0; h < selectedProducts.size(); ++h) {
                                        if (selectedProducts.get(h).getIdentificador().equals(adapter.products.get(i).getIdentificador())) {
                                            selectedProducts.remove(h);
                                            --selectedCount;
                                            selectedCodes.remove(id);
                                        }
                                    }

                                    updateBadge();
                                    selectedProducts.add(adapter.products.get(i));
                                } else if (price == 0 && adapter.products.get(i).getEnable().equals("N")) {
                                    --selectedCount;
                                    selectedCodes.remove(id);
                                    adapter.products.get(i).setEnable("S");
                                    updateBadge();
                                    selectedProducts.remove(adapter.products.get(i));
                                }
                            }
                        }

                        AppDatabase db = AppDatabase.getInstance(this);

                        // Identifiers in the returned map that matched no row in the adapter list
                        // are loaded from the database instead. A zero value deselects the
                        // identifier, and any other value selects the loaded product with that
                        // value as its number, in place of an earlier selected entry.
                        for (Map.Entry<String, Double> entrys : priceMap.entrySet()) {
                            if (!count.contains(entrys.getKey())) {
                                List resultado = ProductModel.parseCursor(
                                        db.getProductForClient(client, entrys.getKey(), false, companyCode),
                                        Wizard_order_2_pro.this,
                                        client.getListapre(), minPrice, bonusB, averageCost, client, companyCode);
                                List products = (List) resultado.get(0);

                                try {
                                    if (entrys.getValue() == 0) {
                                        --selectedCount;
                                        selectedCodes.remove(entrys.getKey());
                                        selectedProducts.remove(selectProductById(entrys.getKey()));
                                    } else {
                                        ((ProductModel) products.get(0)).setNumber(String.valueOf(entrys.getValue()));
                                        ((ProductModel) products.get(0)).setEnable("N");
                                        // An earlier selected entry of the product is removed,
                                        // undoing its count and code, so the loaded one replaces it.
                                        for (int h = selectedProducts.size() - 1; h >= 0; --h) {
                                            if (selectedProducts.get(h).getIdentificador().equals(entrys.getKey())) {
                                                selectedProducts.remove(h);
                                                --selectedCount;
                                                selectedCodes.remove(entrys.getKey());
                                            }
                                        }
                                        ++selectedCount;
                                        selectedCodes.add(entrys.getKey());
                                        selectedProducts.add((ProductModel) products.get(0));
                                    }
                                    updateBadge();
                                }catch (Exception e) {}
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;

                // Returning from the order detail.
                case 1:

                    // The promotion extras are copied into this screen's intent.
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));// BUSQUEDA
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));// ID
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));// TITULOS
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));// CHECKEDs
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));// check isSelected
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));// check SearchCode

                    if (menuFilter != null) {
                        menuFilter.setVisible(true);
                    }
                    if (menuCart != null) {
                        menuCart.setVisible(true);
                    }

                    // The detail returns to the full catalog view.
                    autoLoad = true;

                    // Emptied before loadReport so only codes from the result remain.
                    selectedCodes = new ArrayList<>();
                    loadReport(false);
                    // The detail's array_count list replaces the codes; an empty list is rebuilt
                    // from the lines while there is an order.
                    selectedCodes = data.getStringArrayListExtra("array_count");

                    if (selectedCodes != null && selectedCodes.size() == 0 && order != null) {
                        for (int i = 0; i < selectedProducts.size(); ++i) {
                            ++selectedCount;
                            selectedCodes.add(selectedProducts.get(i).getIdentificador());
                        }
                    }

                    // The count ends equal to the number of lines.
                    selectedCount = selectedProducts.size();

                    // close asks to leave for promotions.
                    if (data.getBooleanExtra("close", false)) {
                        updateProductDetail("", "", true);
                        return;
                    }

                    // Setup runs when it has not yet run.
                    if (bottomBar2 == null) {
                        setupScreen(false);

                    }

                    // The adapter gets the order's bonus entries again.
                    if (adapter != null) {
                        adapter.bonificaciones = order.getBoniRec();
                        adapter.notifyDataSetChanged();
                    }

                    // The mode 5 reload runs a second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ProductLoadTask(Wizard_order_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
                        }
                    }, 1000);

                    break;
            }
        } else {
            // Cancelling any screen turns off the scanner return.
            discountsEnabled = false;
        }
    }

    // ---- merged from Wizard_order_2_pro.11.java ----
    public List<String> selectedCategories = new ArrayList<>();
    public int loadCount2 = 0;
    public boolean suppliersFlag = false;


    /**
     * Handles every floating button: filter toggles, filter dialogs, clear-all, top sellers and
     * the sort buttons. Both menus close first.
     */
    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        orderMenu.close(true);
        isReadOnly = false;
        switch (v.getId()) {
            // The star button adds or removes "4" and reloads in mode 1.
            case R.id.sort_alphabetic:
                alphabeticSortActive = !alphabeticSortActive;
                if (alphabeticSortActive) {
                    alphabeticSortButton.setColorNormalResId(R.color.colorPrimary);
                    alphabeticSortButton.setImageResource(R.mipmap.star_on);
                    selectedFilters.add("4");
                } else {
                    alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                    alphabeticSortButton.setImageResource(R.mipmap.star_off);
                    selectedFilters.remove("4");
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            // The most-ordered button adds or removes "5" and reloads in mode 1.
            case R.id.sort_numeric:
                filterExact = !filterExact;
                if (filterExact) {
                    selectedFilters.add("5");
                    fabDelete.setColorNormalResId(R.color.colorPrimary);
                } else {
                    selectedFilters.remove("5");
                    fabDelete.setColorNormalResId(R.color.colorAccent);
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            // Opens the sort menu; isReadOnly stays true until the menu toggles.
            case R.id.select_order:
                orderMenu.setVisibility(View.VISIBLE);
                orderMenu.open(true);
                isReadOnly = true;
                break;
            // The stock button cycles: first tap "Con stock", second "Sin stock" (filter "2"
            // stays), third off and "2" removed. Each tap reloads in mode 2.
            case R.id.filter_stock:
                if (!selectedFilters.contains("2")) {
                    selectedFilters.add("2");
                }
                // inStockOnly is true only in state 1.
                switch (loadCount2) {
                    case 0:
                        loadCount2 = 1;
                        inStockOnly = true;
                        fabOpen.setImageResource(R.mipmap.con_stock);
                        fabOpen.setColorNormalResId(R.color.colorPrimary);
                        fabOpen.setLabelText("Con stock");
                        break;
                    case 1:
                        loadCount2 = 2;
                        inStockOnly = false;
                        fabOpen.setImageResource(R.mipmap.sin_stock);
                        fabOpen.setColorNormalResId(R.color.colorPrimary);
                        fabOpen.setLabelText("Sin stock");
                        break;
                    case 2:
                        loadCount2 = 0;
                        selectedFilters.remove("2");
                        fabOpen.setImageResource(R.mipmap.con_stock);
                        fabOpen.setColorNormalResId(R.color.colorAccent);
                        fabOpen.setLabelText("Filtrar por stock");
                        break;
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            // The discount button cycles the same three states with filter "8".
            case R.id.filter_disccount:
                if (!selectedFilters.contains("8")) {
                    selectedFilters.add("8");
                }
                switch (discountFilterMode) {
                    case 0:
                        discountFilterMode = 1;
                        discountOnly = true;
                        fabSave.setImageResource(R.mipmap.con_descuento);
                        fabSave.setColorNormalResId(R.color.colorPrimary);
                        fabSave.setLabelText("Con descuento");
                        break;
                    case 1:
                        discountFilterMode = 2;
                        discountOnly = false;
                        fabSave.setImageResource(R.mipmap.sin_descuento);
                        fabSave.setColorNormalResId(R.color.colorPrimary);
                        fabSave.setLabelText("Sin descuento");
                        break;
                    case 2:
                        discountFilterMode = 0;
                        selectedFilters.remove("8");
                        fabSave.setImageResource(R.mipmap.con_descuento);
                        fabSave.setColorNormalResId(R.color.colorAccent);
                        fabSave.setLabelText("Filtrar por descuento");
                        break;
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            // The pre-authorized discount button cycles the same three states with filter "9".
            case R.id.filter_disccountpre:
                if (!selectedFilters.contains("9")) {
                    selectedFilters.add("9");
                }
                switch (loadCount) {
                    case 0:
                        loadCount = 1;
                        isBackorder = true;
                        fabCancel.setImageResource(R.mipmap.regalito_white);
                        fabCancel.setColorNormalResId(R.color.colorPrimary);
                        fabCancel.setLabelText("Con dtos. pre autorizados");
                        break;
                    case 1:
                        loadCount = 2;
                        isBackorder = false;
                        fabCancel.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        fabCancel.setColorNormalResId(R.color.colorPrimary);
                        fabCancel.setLabelText("Sin dtos. pre autorizados");
                        break;
                    case 2:
                        loadCount = 0;
                        selectedFilters.remove("9");
                        fabCancel.setImageResource(R.mipmap.regalito_white);
                        fabCancel.setColorNormalResId(R.color.colorAccent);
                        fabCancel.setLabelText("Dtos. pre autorizados");
                        break;
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            // Each level dialog sets currentFilterIndex first, so applyFilter knows which level
            // the answer is for.
            case R.id.filter:
                currentFilterIndex = 0;
                FilterListDialogFragment dialogFilter = new FilterListDialogFragment();
                // The rubro dialog lists categoryNames with selectedCategories checked and
                // isLoaded2 as check-all.
                dialogFilter.setup(0, "Filtros por " + filterLabel2,  this, categoryNames,
                        new ArrayList<String>(selectedCategories), isLoaded2);
                dialogFilter.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel2, dialogFilter,
                        getFragmentManager());
                break;
            // Subrubro dialog: options from categories, checked from discountList, check-all from
            // isFinished.
            case R.id.filter2:
                currentFilterIndex = 1;
                FilterListDialogFragment dialogFilter2 = new FilterListDialogFragment();
                dialogFilter2.setup(0, "Filtros por " + filterLabel22,  this, categories,
                        new ArrayList<String>(discountList), isFinished);
                dialogFilter2.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel22, dialogFilter2,
                        getFragmentManager());
                break;
            // Especie dialog: options from categoryList, checked from pricesList, check-all from
            // hasPendingChanges.
            case R.id.filter3:
                currentFilterIndex = 2;
                FilterListDialogFragment dialogFilter3 = new FilterListDialogFragment();
                dialogFilter3.setup(0, "Filtros por " + especieLabel,  this, categoryList,
                        new ArrayList<String>(pricesList), hasPendingChanges);
                dialogFilter3.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, dialogFilter3,
                        getFragmentManager());
                break;
            // Subespecie dialog: options from categories2, checked from descriptionList, check-all
            // from isDirty.
            case R.id.filter5:
                currentFilterIndex = 3;
                FilterListDialogFragment dialogFilter5 = new FilterListDialogFragment();
                dialogFilter5.setup(0, "Filtros por " + filterLabel5,  this, categories2,
                        new ArrayList<String>(descriptionList), isDirty);
                dialogFilter5.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel5, dialogFilter5,
                        getFragmentManager());
                break;
            // filter6 undoes the newest filter when there is one.
            case R.id.filter6:
                if (selectedFilters.size() > 0)
                    applyFilters();
                break;
            // Supplier dialog: supplier names, checked from selectedSuppliers, check-all from
            // suppliersFlag.
            case R.id.filter7:
                currentFilterIndex = 4;
                FilterListDialogFragment dialogFilter7 = new FilterListDialogFragment();
                dialogFilter7.setup(0, "Filtros por proveedores",  this, brands,
                        new ArrayList<String>(selectedSuppliers), suppliersFlag);
                dialogFilter7.setCancelable(false);
                dialogFilter7.show(getFragmentManager(), "Filtros por proveedores");
                break;
            // Top sellers toggles: removing "10" reloads in mode 2; adding needs a connection and
            // loads through loadTopPurchases, which calls onMostBoughtLoaded.
            case R.id.filter8:
                if (selectedFilters.contains("10")) {
                    selectedFilters.remove("10");
                    topSellersButton.setColorNormalResId(R.color.colorAccent);
                    topSellersButton.setLabelText("Productos más comprados");
                    emptyText = "";
                    topSellers = new HashMap<>();
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                } else {
                    if (HelperApp.isOnline(this, true)) {
                        helperApp.loadTopPurchases(client.getIdentificador(), user);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.conexion),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Clear-all only runs with filters present, doing a full reset.
            case R.id.filter4:
                if (selectedFilters.size() > 0) {
                    isLoaded2 = true;
                    resetFilters(4);
                    isLoaded2 = false;
                }
                break;
            // Sort buttons set code2 and updateFabColors reloads.
            case R.id.ordenar_por_defecto:
                code2 = defaultMode;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_desc:
                code2 = "2";
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:
                code2 = "1";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_asc:
                code2 = "3";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_desc:
                code2 = "4";
                updateFabColors();
                break;
            case R.id.ordenar_importe:
                code2 = "5";
                updateFabColors();
                break;
        }
    }


    /**
     * A configuration change re-resolves the visualization; when it becomes "2" the draft is saved
     * and this screen is replaced by Wizard_order_2_pro_p1 with the current filter codes. Other
     * values keep this screen.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String newMode = user.getPermisos().p_pedidos_visualizacion;
        String resolvedMode = HelperApp.getVisualizacion(this, newMode, newConfig);

        switch (resolvedMode) {
            case "2":
                saveOrder(false);
                Intent intent = new Intent(this, Wizard_order_2_pro_p1.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("mode", mode);
                intent.putStringArrayListExtra("filtros", selectedFilters);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * Creates the screen: toolbar, intent extras, the saved draft, then full or partial setup
     * depending on whether it came from promotions with lines.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load content screen
        setContentView(R.layout.activity_wizard_order_2_pro);

        // A HelperApp instance exists from the start; setupScreen replaces it later.
        helperApp = new HelperApp(this);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The back arrow gets ClearSearchListener with this activity.
        toolbar.setNavigationOnClickListener(new ClearSearchListener(this));

        // The flag is cleared after launching ImageDownloadTask, so that task runs once rather than
        // on every creation of this screen.
        if (AppController.getInstance().initialized) {
            new HelperApp.ImageDownloadTask().execute(this);
            AppController.getInstance().initialized = false;
        }

        // Set before setup so code reaching the live screen finds this one.
        currentActivity = this;
        intent = getIntent();
        user = intent.getParcelableExtra("usuario");
        client = intent.getParcelableExtra("cliente");
        isAcopio = intent.getBooleanExtra("isacopio", false);
        homeOption = intent.getIntExtra("home", 0);
        // The lower-case class name becomes part of the draft key.
        screenName = getComponentName().getShortClassName().toLowerCase();
        // loadReport needs client, user and isAcopio, assigned just above, and fills the lines
        // that setup prices next.
        loadReport(false);
        intent.getParcelableArrayListExtra("pending");
        mode = intent.getStringExtra("mode");
        intent.getStringExtra("from");
        //SE OBTIENE EL CÓDIGO DE EMPRESA DEL USUARIO
        companyCode = user.getPermisos().codigoempresa;
        // From promotions with lines, the full setup is skipped.
        hasPendingOrder = intent.getBooleanExtra("frompromociones", false);
        // Full setup runs unless the screen was opened from promotions and there is pending shared
        // data or selected products. This check comes after loadReport(false).
        if (!hasPendingOrder || (CommonUtils.sizeOfSharedValue() == 0 && selectedProducts.size() == 0)) {
            setupScreen(true);
        } else {
            // From promotions, the item_count option opens the order detail; anything else
            // sets up the screen without the full reset.
            if (getIntent().getIntExtra("opcion", 0) == R.id.item_count) {
                goToOrderDetail(true);
            } else {
                setupScreen(false);
            }
        }
    }

    // ---- merged from Wizard_order_2_pro.12.java ----

    public static boolean resetSelectionOnResume;

    public FloatingActionButton fabAction;

    public ArrayList pendingItems;

    public MenuItem itemCountItem;

    public SearchView textSearchView;

    public MenuItem searchItem;

    public SearchView codeSearchView;

    public MenuItem searchCodeItem;

    public MenuItem barcodeItem;

    public boolean rubroFilterActive;

    public MenuItem volcadoItem;

    public boolean subrubroFilterActive;

    public MenuItem visualItem;

    public boolean especieFilterActive;

    public MenuItem syncItem;

    public boolean subespecieFilterActive;

    public MenuItem syncImagesItem;

    public int currentPosition;

    public String campaignKey;

    public boolean skipReloadOnClose;

    public String[] etiquetas;

    public List<String> especieOptions;

    public List<String> subrubroOptions;

    public List<String> subespecieOptions;

    public String campaignTitle;

    public LinkedHashMap<String, ArrayList<String>> subrubrosByRubro;

    public ArrayList<String> activeFilters;

    public List<ProductModel> products;

    public LinkedHashMap<String, ArrayList<String>> especiesBySubrubro;

    public LinkedHashMap<String, ArrayList<String>> subespeciesByEspecie;

    public List<String> checkedRubros;

    public String extraValue;

    public List<String> checkedSubrubros;

    public List<String> selectedRubros;

    public List<String> checkedEspecies;

    public List<String> selectedSubrubros;

    public List<String> checkedSubespecies;

    public List<String> selectedEspecies;

    public List<String> selectedSubespecies;

    public ArrayList previousRubros;

    public ArrayList previousSubrubros;

    public ArrayList previousEspecies;

    public ArrayList previousSubespecies;

    public FloatingActionButton fabOptions;

    public FloatingActionButton fabShortcut;

    public FloatingActionButton fabRubro;

    public FloatingActionButton fabExtra;

    public FloatingActionButton fabSubrubro;

    public FloatingActionButton fabEspecie;

    public MenuItem filterItem;

    public FloatingActionButton fabSubespecie;

    public boolean requireSelection = true;

    public String incrementar = "1";

    public String validarCantidad = "0";

    public int mostrarStock = 2;

    public boolean isProcessing = false;

    public double bonificacionSave = 0.0;

    public double bonificacionSave1 = 0.0;

    public double bonificacionSave2 = 0.0;

    public boolean dataReady;

    public String modImgProd;

    public boolean shouldRefresh;

    public boolean catalogFilterApplied;

    public boolean syncRequested;


    /**
     * Builds the toolbar menu: badge, search views, campaign icon, and the catalog filters passed
     * in the intent. Setup runs first when it has not yet run.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // setupScreen runs here when the menu is created before setup.
        if (bottomBar2 == null) {
            setupScreen(false);
        }
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);
        // The cart icon is a layer list, so its badge layer can be swapped.
        badgeDrawable = (LayerDrawable) itemCountItem.getIcon();
        visualItem = menu.findItem(R.id.action_visual);
        volcadoItem = menu.findItem(R.id.action_volcado);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        // Sync items always start visible.
        syncItem = menu.findItem(R.id.action_sinc).setVisible(true);
        syncImagesItem = menu.findItem(R.id.action_sinc_img).setVisible(true);
        // With promotions, the promotions item shows and the added-products item hides.
        if (getIntent().getBooleanExtra("haspromocion", false)) {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_promocion, true, R.id.action_agregados, false);
        }
        // A client with cr 0 hides quick load and keeps home always on the bar.
        if (client.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Home works as return-to-task when HelperApp says so.
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        // One company code hides the barcode and account items; others show the account item by
        // user permission.
        if (companyCode.equals("acmecorp")) {
            barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, item);
        }
        // The badge is refreshed now that the icon exists.
        updateBadge();
        // The text search view gets its own icon and listeners.
        SearchView actionView = (SearchView) searchItem.getActionView();
        searchView = textSearchView = actionView;
        if (actionView != null) {
            ImageView view = (ImageView) actionView.findViewById(R.id.search_button);
            view.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            textSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Text search always uses mode 3 (maxItems, the loads' search kind).
                    Wizard_order_2_pro.this.maxItems = 3;
                }
            });
            // Both search views share this activity's query listener.
            textSearchView.setOnQueryTextListener(this);
            // Closing the view drops the search and reloads in mode 1, unless skipReloadOnClose.
            textSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                    if (!activity.skipReloadOnClose) {
                        activity.selectedFilters.remove("1");
                        activity.filterKey = "";
                        activity.new ProductLoadTask(activity)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // The code search view is set up the same way.
        if ((searchViewCompact = codeSearchView = (SearchView) searchCodeItem.getActionView()) != null) {
            if (codigoAlfaText.equals("1")) {
                // Codes are typed as free text only when codigoAlfaText is "1".
                codeSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            ImageView view = (ImageView) codeSearchView.findViewById(R.id.search_button);
            view.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                    // With cajaProducto's tenth character "1" code search uses kind 1, otherwise
                    // 2; a value of nine characters or fewer gives 2.
                    activity.maxItems = activity.cajaProducto.length() > 9
                            && activity.cajaProducto.substring(9, 10).equals("1") ? 1 : 2;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                    if (!activity.skipReloadOnClose) {
                        activity.selectedFilters.remove("1");
                        activity.filterKey = "";
                        activity.new ProductLoadTask(activity)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // The campaign item only shows for a non-empty campaign name and a client with campana 1.
        MenuItem campaignItem = menu.findItem(R.id.action_campana);
        if (!campaignTitle.equals("") && client.getCampana() == 1) {
            String server;
            try {
                // The server comes from the SERVER row, column 3; none gives "" and a failure
                // "ocupado".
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
            // The campaign image name is looked up by campaignKey.
            String imageName = AppDatabase.getInstance(this).getCampaignImage(campaignKey);
            String imageUrl = HelperApp.buildUrl(server, getString(R.string.url_image2), imageName);
            // The campaign item is only shown once its icon has loaded
            Glide.with(this).asDrawable().load(imageUrl).into(new CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(@NonNull Drawable drawable,
                        @Nullable Transition<? super Drawable> transition) {
                    MenuItem item2 = campaignItem;
                    item2.setIcon(drawable);
                    item2.setTitle(Wizard_order_2_pro.this.campaignTitle);
                    item2.setVisible(true);
                    // Sync and home give way once the campaign icon is showing.
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(@Nullable Drawable drawable) {}
            });
        }
        // Pre-applies the catalog filters passed in the intent
        if (intent.getBooleanExtra("filtroporcatalogo", false)) {
            // Catalog filters from the intent apply rubro, subrubro, especie and subespecie in
            // that order.
            int filterApplied;
            // A single Rubro value wins over a RubroList.
            if (intent.getStringExtra("Rubro") != null || intent.getStringArrayListExtra("RubroList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Rubro") && !intent.getStringExtra("Rubro").equals("")) {
                    list.add(intent.getStringExtra("Rubro"));
                } else if (intent.hasExtra("RubroList")) {
                    list = intent.getStringArrayListExtra("RubroList");
                }
                // Only a non-empty list applies the level.
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    // The option lists are loaded first; after the new selection the buttons of
                    // the levels beneath it are reset, so no narrower filter from before can
                    // contradict the new parent selection.
                    loadFilterOptions();
                    loadCategoryFilters();
                    loadSubespecieOptions();
                    draftLines = new ArrayList<>(selectedBrands);
                    filterStock = true;
                    fabEdit.setColorNormalResId(R.color.colorPrimary);
                    fabEdit.setTag(Integer.valueOf(1));
                    // selectedBrands and selectedCategories now refer to the same list object, so
                    // a change through one shows through the other. The same holds for each level
                    // below.
                    selectedBrands = list;
                    selectedCategories = list;
                    categories = HelperApp.collectChildren(groupedItems, list);
                    resetFabCall();
                    categoryList = HelperApp.collectChildren(rubroMap, categories);
                    resetFabNext();
                    subespecieOptions = HelperApp.collectChildren(subespeciesByEspecie, especieOptions);
                    resetFabCopy();
                    filterApplied = 1;
                } else {
                    filterApplied = 0;
                }
            } else {
                filterApplied = 0;
            }
            // Subrubro applies after rubro and narrows the especie options.
            if (intent.getStringExtra("Subrubro") != null || intent.getStringArrayListExtra("SubrubroList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Subrubro") && !intent.getStringExtra("Subrubro").equals("")) {
                    list.add(intent.getStringExtra("Subrubro"));
                } else if (intent.hasExtra("SubrubroList")) {
                    list = intent.getStringArrayListExtra("SubrubroList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    loadCategoryFilters();
                    loadSubespecieOptions();
                    pendingLines = new ArrayList<>(categories2);
                    filterOffers = true;
                    fabCall.setColorNormalResId(R.color.colorPrimary);
                    fabCall.setTag(Integer.valueOf(1));
                    categories2 = list;
                    discountList = list;
                    categoryList = HelperApp.collectChildren(rubroMap, list);
                    resetFabNext();
                    subespecieOptions = HelperApp.collectChildren(subespeciesByEspecie, especieOptions);
                    resetFabCopy();
                    filterApplied = 1;
                }
            }
            // Especie narrows the subespecie options.
            if (intent.getStringExtra("Especie") != null || intent.getStringArrayListExtra("EspecieList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Especie") && !intent.getStringExtra("Especie").equals("")) {
                    list.add(intent.getStringExtra("Especie"));
                } else if (intent.hasExtra("EspecieList")) {
                    list = intent.getStringArrayListExtra("EspecieList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    loadSubespecieOptions();
                    orderLines = new ArrayList<>(especies);
                    filterActive = true;
                    fabNext.setColorNormalResId(R.color.colorPrimary);
                    fabNext.setTag(Integer.valueOf(1));
                    especies = list;
                    pricesList = list;
                    subespecieOptions = HelperApp.collectChildren(subespeciesByEspecie, list);
                    resetFabCopy();
                    filterApplied = 1;
                }
            }
            // Subespecie only sets its own selection.
            if (intent.getStringExtra("Subespecie") != null || intent.getStringArrayListExtra("SubespecieList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Subespecie") && !intent.getStringExtra("Subespecie").equals("")) {
                    list.add(intent.getStringExtra("Subespecie"));
                } else if (intent.hasExtra("SubespecieList")) {
                    list = intent.getStringArrayListExtra("SubespecieList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    bonusList = new ArrayList<>(selectedTags);
                    filterActive2 = true;
                    fabCopy.setColorNormalResId(R.color.colorPrimary);
                    fabCopy.setTag(Integer.valueOf(1));
                    selectedTags = list;
                    descriptionList = list;
                    filterApplied = 1;
                }
            }
            // Any applied level adds "3" and loads in mode 10; otherwise a full load or a mode 1
            // reload runs.
            if (filterApplied != 0) {
                if (!this.selectedFilters.contains("3")) {
                    this.selectedFilters.add("3");
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{10});
            } else if (products == null || products.size() == 0) {
                loadProducts();
            } else {
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
        }
        // The preview tour starts after the toolbar is laid out.
        toolbar.post(new PreviewTourTask(this, 8));
        return true;
    }


    /**
     * Static filter state outlives the activity, so it is reset here; currentActivity is cleared
     * only while it still points here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        bonificacionSave = 0.0;
        bonificacionSave1 = 0.0;
        bonificacionSave2 = 0.0;
        categoryId = -1;
        brandId = -1;
        especieFilterId = -1;
        especieCode = "-1";
        productId = "-1";
        clientId = "-1";
        familyId = -1;
        supplierCode = "-1";
        if (currentActivity == this) currentActivity = null;
    }


    /**
     * Handles the toolbar items; every item also goes to super.onOptionsItemSelected.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_agregados:
                // The added-products item needs lines unless requireSelection is false.
                if (selectedProducts.size() <= 0 && requireSelection && CommonUtils.sizeOfSharedValue() == 0) {
                    Dialog dialog = HelperApp.createMessageDialog(this,
                            getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                }
                goToOrderDetail(false);
                break;
            // The scanner answers as request 3.
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_campana:
                {
                    Intent intent = new Intent(this, CampanaActivity.class);
                    intent.putExtra("usuario", user);
                    intent.putExtra("cliente", client);
                    startActivity(intent);
                    break;
                }
            case R.id.action_carga_rapida:
                {
                    // saveOrder(true) saves even with no lines, so quick load always starts from
                    // the current draft.
                    saveOrder(true);
                    Intent intent = new Intent(this, CargaRapidaActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", user);
                    intent.putExtra("bonificacionsave", bonificacionSave);
                    intent.putExtra("bonificacionsave1", bonificacionSave1);
                    intent.putExtra("bonificacionsave2", bonificacionSave2);
                    intent.putExtra("tipoComprobante", "pedido");
                    // Quick load gets the stock mode, labels, card flags and promotion extras; it
                    // answers as request 1.
                    intent.putExtra("mostrarstock", mostrarStockMode);
                    intent.putExtra("etiquetas", cajaPetiquetaParts);
                    intent.putExtra("cajaproducto", cajaProducto);
                    intent.putExtra("incrementar", unidadesPackMode);
                    intent.putExtra("validarcantidad", validarCantidadFlag);
                    intent.putExtra("modimgprod", modImgProdMode);
                    intent.putExtra("isacopio", isAcopio);
                    intent.putExtra("home", homeOption);
                    intent.putExtra("mode", mode);
                    intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                    intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                    intent.putStringArrayListExtra("promo_filtros",
                            getIntent().getStringArrayListExtra("promo_filtros"));
                    intent.putStringArrayListExtra("promo_titulos",
                            getIntent().getStringArrayListExtra("promo_titulos"));
                    intent.putStringArrayListExtra("promo_titulos_checkeds",
                            getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                    intent.putExtra("promo_alltitulos_checkeds",
                            getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                    intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                    startActivityForResult(intent, 1);
                    break;
                }
            case R.id.action_cuentacorriente:
                {
                    Intent intent = new Intent(this, FichaActivity.class);
                    intent.putExtra("usuario", user);
                    intent.putExtra("cliente", client);
                    intent.putExtra("from", -1);
                    startActivity(intent);
                    break;
                }
            case R.id.action_filtro:
                // The filter item hides the toolbar items and opens the filter menu.
                setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_home:
                {
                    // Home saves the draft first.
                    saveOrder(false);
                    if (HelperApp.usesAlternateHome(this)) {
                        HelperApp.openHome(this, user);
                        break;
                    }
                    UsuarioModel currentUser = user;
                    HelperApp.openHome(this, HelperApp.getScreenType(this, currentUser), "", currentUser);
                    break;
                }
            // The promotions item opens promotions with no product.
            case R.id.action_promocion:
                updateProductDetail("", "", false);
                break;
            case R.id.action_sinc:
                // Sync needs a connection.
                if (HelperApp.isOnline(this, true)) {
                    new ProductSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                    syncRequested = true;
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_sinc_img:
                if (HelperApp.isOnline(this, true)) {
                    // The initialized flag makes the next onCreate start ImageDownloadTask; the
                    // list reloads in mode 0.
                    AppController.getInstance().initialized = true;
                    syncRequested = true;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            // The view item switches between list and grid.
            case R.id.action_visual:
                toggleView();
                break;
            case R.id.action_volcado:
                {
                    // Import options depend on the order and budget query permissions.
                    ArrayList<helper.SpinnerItem> list = new ArrayList<>();
                    if (HelperApp.hasPermission("consultar pedido", user)) {
                        list.add(new helper.SpinnerItem("Importar Pedidos", Integer.valueOf(R.mipmap.carrito)));
                    }
                    if (HelperApp.hasPermission("consultar presupuesto", user)) {
                        list.add(new helper.SpinnerItem("Importar Presupuestos", Integer.valueOf(R.mipmap.presupuesto)));
                    }
                    helper.SpinnerItem[] items = list.toArray(new helper.SpinnerItem[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                    // ImportOptionListener handles the choice.
                    builder.setAdapter(HelperApp.createAdapter(this, items, 32), new ImportOptionListener(this));
                    builder.create().show();
                    break;
                }
            case R.id.item_count:
                goToOrderDetail(false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Saves the draft on each resume except in "Editar" mode or when headed to the detail
     * (shouldRefresh, lines present and opcion item_count). Setup runs first when needed.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!mode.equals("Editar") && !(shouldRefresh && (CommonUtils.sizeOfSharedValue() != 0 || selectedProducts.size() != 0)
                && getIntent().getIntExtra("opcion", 0) == R.id.item_count)) {
            if (bottomBar2 == null) {
                setupScreen(false);
            }
            saveOrder(false);
        }
        // resetSelectionOnResume resets the static filter ids.
        if (resetSelectionOnResume) {
            categoryId = -1;
            brandId = -1;
            especieFilterId = -1;
            especieCode = "-1";
            productId = "-1";
            clientId = "-1";
            familyId = -1;
            supplierCode = "-1";
        }
    }

    // ---- merged from Wizard_order_2_pro.13.java ----

    public ArrayList savedProducts;
    public String cs_prod_text, aux_wa_text, auxText;
    public boolean cs_prod_bool;
    public FloatingActionButton fabFilterThree;


    /**
     * The first call creates the adapter and, when any client bonus is positive, adds the "001",
     * "101" and "201" entries once. Later calls update the existing adapter.
     */
    public final void setProductList(List<ProductModel> products) {
        if (adapter == null) {
            // Each bonus is parsed as a number, so non-numeric client values throw.
            if (( Double.parseDouble(client.getBoni2()) > 0 || Double.parseDouble(client.getBonifica()) > 0  ||  Double.parseDouble(client.getBon1()) > 0 ||  Double.parseDouble(client.getBon2()) > 0 )) {

                if (order == null) {
                    order = new PedidoModel();
                    order.cliente = client;
                }
                // Agregar las bonificaciones y recargos como conceptos a la lista de conceptos
                if (order.findBoniRec("001") == null) {
                    // "001" takes bonifica when positive, otherwise boni2.
                    Double bonus = Double.parseDouble( Double.parseDouble(client.getBonifica()) > 0 ? client.getBonifica() : client.getBoni2() );
                    BonificacionRecargo bf = new BonificacionRecargo("001", "B", "GEN", "0", bonus);
                    order.addBoniRec(bf);
                }
                if (order.findBoniRec("101") == null) {
                    Double bonus = Double.parseDouble(client.getBon1());
                    BonificacionRecargo bf = new BonificacionRecargo("101", "B", "GEN", "0", bonus);
                    order.addBoniRec(bf);
                }
                if (order.findBoniRec("201") == null) {
                    Double bonus = Double.parseDouble(client.getBon2());
                    BonificacionRecargo bf = new BonificacionRecargo("201", "B", "GEN", "0", bonus);
                    order.addBoniRec(bf);
                }
            }

            String p_pedidos_descuento = user.getPermisos().p_pedidos_descuento;
            String descuento2 = user.getPermisos().descuento2;
            String descuento3 = user.getPermisos().descuento3;
            String descuento4 = user.getPermisos().descuento4;
            String descuento5 = user.getPermisos().descuento5;
            // The adapter gets the stock mode, card flags, labels, bonus entries and config
            // values.
            adapter = new ProductAdapter(-1, products, mostrarStockMode, cajaProducto, cajaPetiquetaParts, "", "", order != null ? order.getBoniRec() : new ArrayList<BonificacionRecargo>(), client, unidadesPackMode, isAcopio, companyCode, csProdEnabled, csProdText, auxWaText, hasCaja, validarCantidadFlag);
            productList.removeAllViews();
            productList.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        } else {
            // Later calls refresh bonus entries, percentages and products in place.
            adapter.loadRecargos(order != null ? order.getBoniRec() : new ArrayList<BonificacionRecargo>());
            adapter.discount1 = minPrice;
            adapter.discount2 = bonusB;
            adapter.discount3 = averageCost;
            adapter.products = products;
            adapter.notifyDataSetChanged();
        }

        // A zero count leaves the badge as it is.
        if (selectedCount != 0) { updateBadge(); }
    }


    /**
     * Shows selectedCount plus the shared list size on the cart badge.
     */
    public final void updateBadge() {
        if (badgeDrawable != null) {
            Drawable reuse = badgeDrawable.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;
            // The existing badge layer is reused when it is a BadgeDrawable.
            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(this);
            }

            int size_shared_prefs = 0;
            // A failure reading the shared size leaves 0.
            try { size_shared_prefs = CommonUtils.sizeOfSharedValue(); } catch (Exception e) { e.printStackTrace(); }
            badge.setText(String.valueOf(selectedCount + size_shared_prefs));

            // mutate gives the icon its own drawable state, so the change does not reach other
            // uses of the same resource.
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }


    /**
     * Switches between the catalog and a list of added or imported products, flipping autoLoad at
     * the end.
     */
    public final void toggleListMode(boolean imported) {
        // The promo bar hides in both directions.
        bottomBar2.setVisibility(View.GONE);
        if (autoLoad) {
            optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
            // Paging stops and its pending page is removed.
            if (infiniteScroller != null) {
                infiniteScroller.execute();
            }

            handler.removeCallbacks(refreshRunnable);
            isLoaded = false;
            // The catalog rows are kept for the way back.
            savedProducts = new ArrayList(adapter.products);
            HelperApp.hideMenuItem(menuCart);

            HelperApp.hideMenuItem(menuFilter);
            HelperApp.hideMenuItem(menuFilter2);
            HelperApp.hideMenuItem(menuClear);
            HelperApp.hideMenuItem(menuPrint);
            HelperApp.hideMenuItem(menuCart2);
            HelperApp.hideMenuItem(menuHelp);

            totalText.setVisibility(View.GONE);

            // With imported products the home, added, account, count and quick load items also
            // hide.
            if (allProducts.size() > 0) {
                optionsMenu.findItem(R.id.action_home).setVisible(false);
                optionsMenu.findItem(R.id.action_agregados).setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
                optionsMenu.findItem(R.id.item_count).setVisible(false);
                optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
            }

            if (imported)
            {
                toolbar.setTitle("Productos importados");
                setProductList(allProducts);
            }
            else
            {
                toolbar.setTitle("Productos agregados");
                setProductList(new ArrayList(selectedProducts));
            }

            // Imported products are emptied after being shown.
            allProducts = new ArrayList<>();
        } else {
            toolbar.setTitle("");
            optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
            RecyclerView inner = productList;
            LoadingMoreFactory factory = new LoadingMoreFactory();
            if (inner.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            } else if (inner.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            } else {
                SpanCountProvider spanCountProvider = new SpanCountProvider(inner.getLayoutManager());
                // Going back builds a new paging controller on the current adapter and layout.
                infiniteScroller = new InfiniteScrollController(
                        inner, Wizard_order_2_pro.this, true, factory, spanCountProvider);
            }

            if (menuCart != null) menuCart.setVisible(true);

            if (menuFilter != null) menuFilter.setVisible(true);
            if (menuFilter2 != null) menuFilter2.setVisible(true);
            if (menuClear != null) menuClear.setVisible(true);
            if (menuPrint != null) menuPrint.setVisible(true);
            if (menuCart2 != null) menuCart2.setVisible(true);
            if (menuHelp != null) menuHelp.setVisible(true);

            totalText.setVisibility(View.VISIBLE);

            optionsMenu.findItem(R.id.action_home).setVisible(true);
            optionsMenu.findItem(R.id.action_agregados).setVisible(true);
            optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(true);
            optionsMenu.findItem(R.id.item_count).setVisible(true);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(true);

            // The saved catalog rows come back.
            setProductList(savedProducts);
        }

        autoLoad = !autoLoad;
    }


    /**
     * Opens the scanner; the answer comes back as request 3.
     */
    public final void openBarcodeScanner() {
        Intent openCameraIntent = new Intent(getApplicationContext(), BarCodeActivity.class);
        openCameraIntent.putExtra("barcode", true);
        startActivityForResult(openCameraIntent, 3);
    }


    /**
     * Opens the pre-authorized discounts for the product's DPA; the answer comes back as request
     * 5.
     */
    public final void openDiscountAuth(String optional, ProductModel product) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("dpa_productselected", product.getDpa());
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("incrementar",unidadesPackMode);
        intent.putExtra("validarcantidad",validarCantidadFlag);
        intent.putExtra("condicionempresadespreaut",dpaCondicionEmpresa);
        intent.putExtra("cajaproducto",cajaProducto);
        intent.putExtra("etiquetas",cajaPetiquetaParts);
        intent.putExtra("idDespreaut",optional);
        startActivityForResult(intent, 5);
    }


    /**
     * Shows the product's discounts built by buildDiscountView.
     */
    public final void showDiscountDialog(String groupDto, String desc, String name, String code, double price, String tipoIncremento, String incremento, String bulto, ArrayList<String> dtoList) {
        Object[] results = helperApp.buildDiscountView(client,groupDto,desc,name,code,price,cajaProducto,cajaPetiquetaParts,companyCode,true,incremento,bulto,dtoList);
        View dialogView = (View) results[0];
        // results[1] true adds the confirm button.
        Boolean isDialog1 = (Boolean) results[1];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setTitle(getString(R.string.dialog_descuentos_titulo));
        // The confirm button gets its real handler once the dialog is shown.
        if (isDialog1) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1),
                    new EmptyCancelClickListener());
        }

        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2),
                new EmptyDismissClickListener());

        AlertDialog dialog = builder.create();


        // The positive button's handler is replaced once shown, so the dialog closes only when the
        // discounts are applied.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new DiscountConfirmClickListener(Wizard_order_2_pro.this, dialog)));
        dialog.show();
    }


    /**
     * Sets rootView to the card first so the discounts apply to it.
     */
    public final void showDiscountDialogFromView(View view, String groupDto, String desc, String name, String code, double price, String tipoIncremento, String incremento, String bulto, ArrayList<String> dtoList) {
        rootView = view;
        showDiscountDialog(groupDto,desc,name,code,price,tipoIncremento,incremento,bulto,dtoList);
    }


    /**
     * Shown when a hybrid sync cannot run offline; Ok loads from the local database in mode 0.
     */
    public final void showNoStockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro.this);

        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        View customTitle = HelperApp.createDialogTitle(Wizard_order_2_pro.this, "Atenci\u00f3n", false, false);
        builder.setCustomTitle(customTitle);
        builder.setMessage(getString(R.string.dialog_msjnostock));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                activity.new ProductLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        TextView dialogTextView = dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(),"fonts/coolvetica_rg.ttf");
        dialogTextView.setTypeface(Typeface.DEFAULT);
    }


    /**
     * Opens the product gallery online; offline shows the connection toast.
     */
    public final void openGallery(String code, String name) {
        boolean connection_avail = HelperApp.isOnline(this, true);
        if (connection_avail) {
            Intent intent = new Intent(Wizard_order_2_pro.this, GalleryActivity.class);
            intent.putExtra("cliente", client);
            intent.putExtra("usuario",user);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos", mode);
            intent.putExtra("operacion", 3);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Opens the options of a card. Added lines go to showProductMenu; others get a list that
     * includes discounts when the user may set them and the product has no promotion.
     */
    public final void showProductOptions(View view, ProductModel product, String pricelist) {
        rootView = view;
        // The pricelist argument is passed on as the amount.
        if (product.getEnable().equals("N")) {
            showProductMenu(pricelist, product);
        } else {
            boolean showDescuentos;
            boolean p_pedidos_descuento = !user.getPermisos().p_pedidos_descuento.equals("0");
            // Discounts show only with permission, no promo discount and no promo id.
            if (p_pedidos_descuento) {
                if (product.getDtopromo() == 0.0) {
                    if (product.getIdpromo().equals("")) {
                        showDescuentos = true;
                        optionLabels = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
                        // Without isAcopio the discounts option is added.
                        if (showDescuentos && !isAcopio) {
                            optionLabels = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_descuentos), getString(R.string.dialog_opcio_producto_ficha)};
                        }
                        ArrayList dtoList = new ArrayList();
                        dtoList.add(String.valueOf(product.dto));
                        dtoList.add(String.valueOf(product.dto1));
                        dtoList.add(String.valueOf(product.dto2));
                        dtoList.add(String.valueOf(product.dto3));
                        dtoList.add(String.valueOf(product.dto4));
                        // desprea is parsed and written back, so "5" becomes "5.0"; a non-numeric
                        // value throws.
                        dtoList.add(String.valueOf(Double.parseDouble(product.getDesprea())));
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                        View dialogView = HelperApp.createDialogTitle(this, null, false, false);
                        builder.setCustomTitle(dialogView);
                        androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new ProductOptionClickListener4(this, pricelist, product, dtoList));
                        grupo_dto.create().show();
                        return;
                    }
                }
            }
            // Other products get only edit and sheet.
            optionLabels = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};

            ArrayList dtoList = new ArrayList();
            dtoList.add(String.valueOf(product.dto));
            dtoList.add(String.valueOf(product.dto1));
            dtoList.add(String.valueOf(product.dto2));
            dtoList.add(String.valueOf(product.dto3));
            dtoList.add(String.valueOf(product.dto4));
            dtoList.add(String.valueOf(Double.parseDouble(product.getDesprea())));
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
            View dialogView = HelperApp.createDialogTitle(this, null, false, false);
            builder.setCustomTitle(dialogView);
            androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new ProductOptionClickListener4(this, pricelist, product, dtoList));
            grupo_dto.create().show();
        }

    }


    /**
     * Opens the options of an added line. Duplicate shows only for a non-zero amount, price change
     * with the modifprecio permission, and discounts with discount permission and no promotion.
     */
    public final void showProductMenu(String amount, ProductModel product) {
        boolean showDescuentos,modifPrecio;
        final ProductModel localproduct = product;
        boolean p_pedidos_descuento = !user.getPermisos().p_pedidos_descuento.equals("0");
        if (p_pedidos_descuento) {
            if (product.getDtopromo() == 0.0) {
                if (product.getIdpromo().equals("")) {
                    showDescuentos =true;
                    // modifPrecio comes from the user's permission.
                    modifPrecio = user.getPermisos().p_main_modifprecio;
                    final String localamount = amount;
                    // Example: amount "0" with modifPrecio gives edit, price and sheet.
                    boolean exactamount = Double.parseDouble(amount) != 0;
                    if (exactamount) {
                        optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Ficha"};
                        if (showDescuentos && modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
                        } else if (modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Ficha"};
                        } else if(showDescuentos) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
                        }
                    } else {
                        optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Ficha"};
                        if (showDescuentos && modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
                        } else if (modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
                        } else if(showDescuentos) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos", "Ver Ficha"};
                        }
                    }

                    // The six values passed to the discounts view.
                    ArrayList dtoList = new ArrayList();
                    dtoList.add(String.valueOf(product.dto));
                    dtoList.add(String.valueOf(product.dto1));
                    dtoList.add(String.valueOf(product.dto2));
                    dtoList.add(String.valueOf(product.dto3));
                    dtoList.add(String.valueOf(product.dto4));
                    dtoList.add(String.valueOf(Double.parseDouble(product.getDesprea())));

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new android.view.ContextThemeWrapper(Wizard_order_2_pro.this, R.style.AppTheme));
                    View customTitle = HelperApp.createDialogTitle(Wizard_order_2_pro.this, null, false, false);
                    builder.setCustomTitle(customTitle);
                    androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {

                            // Clicks are dispatched by label text, not position. The labels above
                            // must match these case strings exactly, or the tap does nothing. The
                            // which passed to showQuantityDialog is the position, and it differs
                            // between label sets.
                            switch (optionLabels[which]) {
                                case "Modificar Cantidad y Descuentos": {
                                    // "Modificar Cantidad y Descuentos" is first in every label
                                    // set, so which is 0 and the dialog does not treat it as a
                                    // duplicate.
                                    showQuantityDialog(localamount, localproduct, which, null, Wizard_order_2_pro.this);
                                    break;
                                }
                                case "Modificar Precio": {
                                    // The price dialog starts from the product's price, rounded.
                                    double price = Double.parseDouble(localproduct.price);
                                    String code = localproduct.getIdentificador();
                                    String name = localproduct.getName();
                                    LayoutInflater schedulesInflater = LayoutInflater.from(Wizard_order_2_pro.this);
                                    View customView = schedulesInflater.inflate(R.layout.dialog_ingresarprecio, null);
                                    TextView descriptionText;
                                    (descriptionText = customView.findViewById(R.id.descripcion)).setText("(" + (code.contains("_") ? code.substring(0, code.indexOf("_")) : code) + ")" + " " + name);
                                    TextView currentPriceText = customView.findViewById(R.id.card_preciolista);
                                    final EditText nuevoprecio = customView.findViewById(R.id.nuevoprecio);
                                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;

                                    currentPriceText.setText(activity.currencySymbol + HelperApp.formatAmount(activity, price));
                                    nuevoprecio.setText(String.valueOf(HelperApp.round(activity, price)));
                                    nuevoprecio.requestFocus();
                                    nuevoprecio.selectAll();
                                    // currentPage2 is reset to -1 before the price field's watcher
                                    // is attached.
                                    currentPage2 = -1;
                                    nuevoprecio.setOnFocusChangeListener(new SelectAllOnFocusListener2(nuevoprecio));
                                    nuevoprecio.addTextChangedListener(new WizardDecimalTextWatcher(activity, nuevoprecio));
                                    nuevoprecio.setOnKeyListener(new OrderBackspaceKeyListener(activity, nuevoprecio));
                                    android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(activity);
                                    builder2.setView(customView).setTitle("Modificar Precio");
                                    android.app.AlertDialog.Builder positiveBtn = builder2.setPositiveButton("Ok", new PriceOkListener());
                                    AlertDialog created = positiveBtn.setNegativeButton("CANCELAR", new CancelAndResetClickListener(activity)).create();
                                    // priceDialog keeps the price dialog for resetSoftInputMode.
                                    activity.priceDialog = created;
                                    activity.priceDialog.setOnShowListener(new PriceDialogShowListener2(activity, nuevoprecio));

                                    // The keyboard opens with the dialog.
                                    activity.priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    // Only its buttons close the dialog.
                                    activity.priceDialog.setCancelable(false);
                                    activity.priceDialog.show();

                                    break;
                                }
                                case "Duplicar Producto": {
                                    // tipo 1 opens the quantity dialog as a duplicate.
                                    showQuantityDialog(localamount, localproduct, 1, null, Wizard_order_2_pro.this);
                                    break;
                                }
                                case "Ver Descuentos": {
                                    // The discounts view uses the product's alphanumeric code.
                                    showDiscountDialog(localproduct.grupo_dto, localproduct.getIdentificador(), localproduct.getName(), localproduct.getCodAlfa(), Double.parseDouble(localproduct.price), localproduct.tipoincremento, localproduct.incremento, localproduct.getBulto(), dtoList);
                                    break;
                                }
                                case "Ver Ficha": {
                                    openGallery(localproduct.getIdentificador(), localproduct.getName());
                                    break;
                                }
                            }

                        }
                    });
                    grupo_dto.create().show();
                    return;
                }
            }
        }
        // Without discount permission, or with a promotion, showDescuentos is false, so only edit,
        // price, duplicate and sheet can appear.
        showDescuentos = false;
        modifPrecio = user.getPermisos().p_main_modifprecio;
        final String localamount = amount;
        boolean exactamount = Double.parseDouble(amount) != 0;
        if (exactamount) {
            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Ficha"};
            if (showDescuentos && modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            } else if (modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Ficha"};
            } else if(showDescuentos) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            }
        } else {
            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Ficha"};
            if (showDescuentos && modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
            } else if (modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
            } else if(showDescuentos) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos", "Ver Ficha"};
            }
        }

        ArrayList dtoList = new ArrayList();
        dtoList.add(String.valueOf(product.dto));
        dtoList.add(String.valueOf(product.dto1));
        dtoList.add(String.valueOf(product.dto2));
        dtoList.add(String.valueOf(product.dto3));
        dtoList.add(String.valueOf(product.dto4));
        dtoList.add(String.valueOf(Double.parseDouble(product.getDesprea())));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new android.view.ContextThemeWrapper(Wizard_order_2_pro.this, R.style.AppTheme));
        View customTitle = HelperApp.createDialogTitle(Wizard_order_2_pro.this, null, false, false);
        builder.setCustomTitle(customTitle);
        androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (optionLabels[which]) {
                    case "Modificar Cantidad y Descuentos": {
                        // Same dispatch as above, by label.
                        showQuantityDialog(localamount, localproduct, which, null, Wizard_order_2_pro.this);
                        break;
                    }
                    case "Modificar Precio": {
                        double price = Double.parseDouble(localproduct.price);
                        String code = localproduct.getIdentificador();
                        String name = localproduct.getName();
                        LayoutInflater schedulesInflater = LayoutInflater.from(Wizard_order_2_pro.this);
                        View customView = schedulesInflater.inflate(R.layout.dialog_ingresarprecio, null);
                        TextView descriptionText;
                        (descriptionText = customView.findViewById(R.id.descripcion)).setText("(" + (code.contains("_") ? code.substring(0, code.indexOf("_")) : code) + ")" + " " + name);
                        TextView currentPriceText = customView.findViewById(R.id.card_preciolista);
                        final EditText nuevoprecio = customView.findViewById(R.id.nuevoprecio);
                        Wizard_order_2_pro activity = Wizard_order_2_pro.this;

                        currentPriceText.setText(activity.currencySymbol + HelperApp.formatAmount(activity, price));
                        nuevoprecio.setText(String.valueOf(HelperApp.round(activity, price)));
                        nuevoprecio.requestFocus();
                        nuevoprecio.selectAll();
                        currentPage2 = -1;
                        nuevoprecio.setOnFocusChangeListener(new SelectAllOnFocusListener2(nuevoprecio));
                        nuevoprecio.addTextChangedListener(new WizardDecimalTextWatcher(activity, nuevoprecio));
                        nuevoprecio.setOnKeyListener(new OrderBackspaceKeyListener(activity, nuevoprecio));
                        android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(activity);
                        builder2.setView(customView).setTitle("Modificar Precio");
                        android.app.AlertDialog.Builder positiveBtn = builder2.setPositiveButton("Ok", new PriceOkListener());
                        AlertDialog created = positiveBtn.setNegativeButton("CANCELAR", new CancelAndResetClickListener(activity)).create();
                        activity.priceDialog = created;
                        activity.priceDialog.setOnShowListener(new PriceDialogShowListener2(activity, nuevoprecio));

                        activity.priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        activity.priceDialog.setCancelable(false);
                        activity.priceDialog.show();

                        break;
                    }
                    case "Duplicar Producto": {
                        showQuantityDialog(localamount, localproduct, 1, null, Wizard_order_2_pro.this);
                        break;
                    }
                    case "Ver Descuentos": {
                        showDiscountDialog(localproduct.grupo_dto, localproduct.getIdentificador(), localproduct.getName(), localproduct.getCodAlfa(), Double.parseDouble(localproduct.price), localproduct.tipoincremento, localproduct.incremento, localproduct.getBulto(), dtoList);
                        break;
                    }
                    case "Ver Ficha": {
                        openGallery(localproduct.getIdentificador(), localproduct.getName());
                        break;
                    }
                }

            }
        });
        grupo_dto.create().show();

    }

    // ---- merged from Wizard_order_2_pro.14.java ----

    public int startIndex = 0;

    public int lastIndex;
    public boolean filtersApplied;

    public List<String> optionList;
    public TextView headerText;


    /**
     * True while the total reported by the last query is at most the adapter's item count.
     */
    @Override
    public boolean isSelectionActive() {
        return currentPage3 <= adapter.getItemCount();
    }


    /**
     * Shows the product detail with the client's identifier, or "" without a client.
     */
    @Override
    public void onCostClick(ProductModel product) {
        HelperApp.showProductDetail(this, product, user, client == null ? "" : client.getIdentificador());
    }


    @Override
    public void reloadItems() {

    }


    @Override
    public String getOrderType() {
        return "";
    }


    @Override
    public UsuarioModel getUsuario() {
        return user;
    }


    /**
     * Fixed mode 3 for the adapter.
     */
    @Override
    public int getMode() {
        return 3;
    }


    /**
     * Uploads with the company, target, message, user and client.
     */
    @Override
    public void applyChange(String toUid, String message) {
        new ImageUploadTask(this).execute(new String[]{companyCode, toUid, message, user.getIdUsuario(), client.getIdentificador()});
    }


    @Override
    public HashMap<String, ProductoMasComprado> getTopPurchases() {
        return topSellers;
    }


    /**
     * A new empty map on each call.
     */
    @Override
    public HashMap<String, ProductModel> getProductMap() {
        return new HashMap<>();
    }


    /**
     * Back goes through handleBack.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void changeQuantity(final int flag, final int pos, final ProductModel orden, final boolean backorder, final int confor) {
    }


    public static class LoadingMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadingMoreViewHolder(View root) {
            super(root);
        }
    }


    // Pulls the server changes of every sync table and stores them in the local database
    public class ProductSyncTask extends AsyncTask<Boolean, Integer, Integer> {
        /**
         * Progress dialog, synced row count and whether to close on failure.
         */
        public ProgressWaitDialog dialog;
        public int cantidadProductos = 0;
        public boolean fromThread = false;

        /**
         * The progress dialog shows before the sync starts.
         */
        @Override
        public void onPreExecute() {
            dialog = new ProgressWaitDialog(
                Wizard_order_2_pro.this,
                getString(R.string.actualizando_productos),
                true
            );
            dialog.show();
        }

        @Override
        public Integer doInBackground(Boolean... value) {
            // value[0] true closes the screen on failure.
            this.fromThread = value[0];
            Wizard_order_2_pro activity = Wizard_order_2_pro.this;
            AppDatabase db = AppDatabase.getInstance(activity.getBaseContext());
            // Hybrid mode adds the company to each request.
            boolean hibrido = db.isConfigEnabled("HIBRIDO", companyCode);
            // The device MAC goes into each request.
            String mac = HelperApp.getMacAddress(activity.getApplicationContext());
            // The default sync tables.
            ArrayList<String> tablas = HelperApp.getDefaultSyncTables(true);
            String server = "";
            Context context = activity.getApplicationContext();
            try {
                Cursor server_ac = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (server_ac != null && server_ac.getCount() > 0) {
                    server_ac.moveToFirst();
                    server = server_ac.getString(3);
                }
                if (server_ac != null) {
                    server_ac.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            // The endpoint depends on whether any products are loaded yet: an empty list asks
            // "/apph/get/sinchib", otherwise "/apph/get/sinc". A null allProducts2 counts as an
            // empty list.
            String metood = allProducts2 == null || allProducts2.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
            int result = 0;
            for (String tabla : tablas) {
                boolean appregbor = tabla.equals("appregbor");
                // appregbor reads its date from APPREGBOR; other tables from the last change of
                // this company.
                cursor = appregbor ? db.getAppMaster("APPREGBOR") : db.getLastModifiedByEmpresa(tabla, companyCode);
                // Spaces become "+" so the date fits the query string.
                String rows = HelperApp.getLastSyncDate(cursor, appregbor).replace(" ", "+");
                if (cursor != null) {
                    cursor.close();
                }
                String urlBase = "%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s";
                // Hybrid requests add the company code.
                if (hibrido) urlBase += "&empresa=" + companyCode;
                String urlFinal = String.format(urlBase, server, metood, mac, user.getMac(), 1, rows, tabla, user.getIdUsuario());
                // POST to the prepared address.
                HttpURLConnection conn = HelperApp.openConnection(HelperApp.createUrl(HelperApp.prepareUrl(activity.getApplicationContext(), urlFinal)), "POST");
                String syncData = HelperApp.readResponse(conn);
                int syncCondition;
                try {
                    syncCondition = conn.getResponseCode();
                } catch (Exception e) {
                    syncCondition = 999;
                }
                // Only an HTTP 200 reply with a non-empty body is written. A failed response-code
                // read becomes 999 and skips the table the same way. result becomes 1 as soon as
                // one table's batch is stored.
                if (syncCondition == HttpURLConnection.HTTP_OK && !syncData.isEmpty()) {
                    // The insert statement and its key column for the table.
                    Object[] statementParts = HelperApp.prepareInsertStatement(db, tabla);
                    SQLiteDatabase db_sqlite = db.getWritableDatabase();
                    // Each table is written in one transaction.
                    db_sqlite.beginTransaction();
                    try {
                        JSONObject syncJson = new JSONObject(syncData);
                        JSONArray array = syncJson.getJSONArray(tabla);
                        String updatedAt = AppDatabase.currentDateTime();
                        // The row count decides in onPostExecute whether to reload.
                        cantidadProductos += array.length();
                        for (int i = 0; i < array.length(); i++) {
                            String data = array.getString(i);
                            JSONObject contentArrays = new JSONObject(data);
                            // appregbor rows delete records by table, key and company.
                            if (appregbor) {
                                String table = contentArrays.getString("tabla");
                                String priKey = contentArrays.getString("sentencia");
                                String emp = contentArrays.getString("empresa");
                                db.deleteRegistros(table, priKey, emp);
                                // After the last deletion the APPREGBOR date is reset to "0".
                                if (i + 1 == array.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }
                            } else {
                                // Other rows are inserted with the key column's value and the
                                // update time.
                                db.insertRow(contentArrays.getString((String) statementParts[1]), data, tabla, (SQLiteStatement) statementParts[0], contentArrays, updatedAt);
                            }
                        }
                        // A JSON failure rolls back that table only.
                        db_sqlite.setTransactionSuccessful();
                        result = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        db_sqlite.endTransaction();
                    }
                }
            }
            return result;

        }

        @Override
        public void onPostExecute(Integer result) {
            Wizard_order_2_pro activity = Wizard_order_2_pro.this;
            // Result 0 shows a toast and, with fromThread, closes the screen.
            if (result == 0) {
                Toast.makeText(activity, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                if (this.fromThread) {
                    activity.finish();
                }
            } else if (cantidadProductos > 0) {
                // Rows arrived: hasChanged is set and the list reloads in mode 0.
                hasChanged = true;
                ProductLoadTask productTask = new ProductLoadTask(Wizard_order_2_pro.this);
                productTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
            // The dialog closes in every case.
            dialog.dismiss();
        }

    }


    // Loads the products from the local database; params[0] tells how the result is shown
    public class ProductLoadTask extends AsyncTask<Integer, Void, List> {
        /**
         * params[0] picks how the result is shown; the query always starts at offset 0.
         */
        public final Context context;

        public ProductLoadTask(Context activity) {
            this.context = activity;
        }

        @Override
        public void onPreExecute() {
            // The loading dialog shows before the query.
            loadingDialog.show();
        }

        @Override
        public List doInBackground(Integer... params) {
            AppDatabase db = AppDatabase.getInstance(context);
            // Suppliers are read once, when brands is empty.
            if (Wizard_order_2_pro.this.brands.size() == 0) {
                Cursor proveedores = db.queryProveedores(Wizard_order_2_pro.this.user.getPermisos().codigoempresa);
                if (proveedores.moveToFirst()) {
                    do {
                        try {
                            JSONObject prov = new JSONObject(proveedores.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", prov);
                            String nombre = HelperApp.getJsonString("nombre", prov);
                            Wizard_order_2_pro.this.brands.add(nombre);
                            // The code-to-name map converts the supplier selection back to codes.
                            Wizard_order_2_pro.this.codeToName.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (proveedores.moveToNext());
                }
                proveedores.close();
            }
            // Query with all filter state.
            List<Object> items = db.queryProducts(
                    Wizard_order_2_pro.this.client, 0, Wizard_order_2_pro.this.selectedFilters, Wizard_order_2_pro.this.filterKey,
                    Wizard_order_2_pro.this.inStockOnly, Wizard_order_2_pro.this.discountOnly, Wizard_order_2_pro.this.isBackorder,
                    Wizard_order_2_pro.this.selectedBrands, Wizard_order_2_pro.this.categories2, Wizard_order_2_pro.this.especies, Wizard_order_2_pro.this.selectedTags,
                    Wizard_order_2_pro.this.extraList, Wizard_order_2_pro.this.emptyText, Wizard_order_2_pro.this.filterStock, Wizard_order_2_pro.this.filterOffers,
                    Wizard_order_2_pro.this.filterActive, Wizard_order_2_pro.this.filterActive2, Wizard_order_2_pro.this.filterSpecial, true, "", "",
                    Wizard_order_2_pro.this.alphabeticSortActive, Wizard_order_2_pro.this.filterExact, "", Wizard_order_2_pro.this.companyCode,
                    Wizard_order_2_pro.this.maxItems,Wizard_order_2_pro.this.code2);
            Wizard_order_2_pro.this.displayItems = items;
            // The first item is the total count.
            Wizard_order_2_pro.this.currentPage3 = (Integer) items.get(0);
            // The next page starts at row 50.
            Wizard_order_2_pro.this.offset = 50;
            List productList = HelperApp.buildProductList(context, items, Wizard_order_2_pro
                                    .this.client, Wizard_order_2_pro.this.minPrice, Wizard_order_2_pro.this.bonusB,
                            Wizard_order_2_pro.this.averageCost, Wizard_order_2_pro.this.companyCode, Wizard_order_2_pro.this.selectedProducts);
            // syncAddedCodes brings selectedCodes in step with the lines.
            HelperApp.syncAddedCodes(Wizard_order_2_pro.this.selectedCodes, Wizard_order_2_pro.this.selectedProducts);
            List result = new ArrayList<>();
            // The result is [mode, products].
            result.add(params[0]);
            result.add(productList);
            return result;
        }

        @Override
        public void onPostExecute(List result) {
            // A destroyed screen ignores the result.
            if (!Wizard_order_2_pro.this.isDestroyed()) {
                if (searchView != null) {
                    searchView.clearFocus();
                    // The text box's query is cleared when the key is empty and text search is not
                    // in use.
                    if (filterKey.equals("") && maxItems != 3) {
                        searchView.setQuery("", false);
                    }
                }
                if (searchViewCompact != null) {
                    searchViewCompact.clearFocus();
                    // The code box is cleared when the key is empty and code search is not in use.
                    if (filterKey.equals("") && maxItems != 1 && maxItems != 2) {
                        searchViewCompact.setQuery("", false);
                    }
                }

                Context context = this.context;
                switch ((int) result.get(0)) {
                    // Mode 0 is a full load: catalog, options and lines.
                    case 0:
                        allProducts2 = (List<ProductModel>) result.get(1);
                        allItems = new ArrayList(allProducts2);
                        refreshProductList(false);
                        // A pantalla extra forwards once to the detail and is then cleared.
                        int pantalla = getIntent().getIntExtra("pantalla", 0);
                        if (pantalla != 0) {
                            getIntent().putExtra("pantalla", 0);
                            Intent i = new Intent(context, Wizard_order_3_det.class);
                            i.putExtra("cliente", client);
                            i.putExtra("usuario", user);
                            i.putExtra("mode", "Enviar");
                            i.putExtra("isacopio", isAcopio);
                            i.putExtra("pantalla", pantalla);
                            i.putExtra("home", homeOption);
                            i.putExtra("cantidadpaginacion", "1");
                            i.putExtra("orden", "12");
                            i.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                            i.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                            i.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                            i.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                            i.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                            i.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                            i.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                            startActivityForResult(i, 1);
                        }
                        break;
                    // Modes 1 and 2 list the result and refresh the count.
                    case 1:
                        setProductList((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateResultCount(currentPage3);
                        break;
                    case 2:
                        setProductList((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateResultCount(currentPage3);
                        break;
                    // Mode 3 also replaces allItems.
                    case 3:
                        setProductList((List<ProductModel>) result.get(1));
                        allItems = new ArrayList((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateResultCount(currentPage3);
                        break;
                    // Mode 4 lists a copy as the visible list.
                    case 4:
                        visibleProducts = new ArrayList((List<ProductModel>) result.get(1));
                        setProductList((List<ProductModel>) result.get(1));
                        updateResultCount(currentPage3);
                        break;
                    // Mode 5 replaces the catalog, refreshes the badge and returns to the catalog
                    // view.
                    case 5:
                        allProducts2 = (List<ProductModel>) result.get(1);
                        allItems = new ArrayList(allProducts2);
                        setProductList(allProducts2);
                        updateResultCount(currentPage3);
                        updateBadge();
                        autoLoad = true;
                        break;
                    // Mode 6 does not call setProductList. The imported products are re-priced
                    // and merged into the selection.
                    case 6:
                        allProducts = new ArrayList((List<ProductModel>) result.get(1));
                        updateResultCount(currentPage3);
                        importOrderProducts();
                        break;
                    // Mode 10 shows a catalog filter load without loading options again.
                    case 10:
                        allProducts2 = (List<ProductModel>) result.get(1);
                        allItems = new ArrayList(allProducts2);
                        refreshProductList(true);

                        int pantallaOrigen = getIntent().getIntExtra("pantalla", 0);
                        if (pantallaOrigen != 0) {
                            getIntent().putExtra("pantalla", 0); // Clean up Intent state
                            Intent intent = new Intent(context, Wizard_order_3_det.class);
                            intent.putExtra("cliente", client);
                            intent.putExtra("usuario", user);
                            intent.putExtra("mode", "Enviar");
                            intent.putExtra("isacopio", isAcopio);
                            intent.putExtra("pantalla", pantallaOrigen);
                            intent.putExtra("home", homeOption);
                            intent.putExtra("cantidadpaginacion", "1");
                            intent.putExtra("orden", "12");
                            intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                            intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                            intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                            intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                            intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                            intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                            startActivityForResult(intent, 1);
                        }
                        // "3" is kept after a catalog filter load.
                        if (!selectedFilters.contains("3")) {
                            selectedFilters.add("3");
                        }
                        updateResultCount(currentPage3);
                        // isNew is cleared so the clear-filters text stays hidden.
                        isNew = false;
                        break;
                }
                // The loading dialog is dismissed when showing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

    }

    /**
     * Applies the dialog's selection to the level named by currentFilterIndex: the level's flag
     * and the list the product query reads are set, and the selection and check-all box are kept
     * for the dialog's next opening. The level's previous query list goes into its undo list
     * (draftLines, pendingLines, orderLines, bonusList, groupList); the four category undo lists
     * are emptied first. A rubro or subrubro selection narrows the subrubro and especie options
     * through the parent-to-children maps and resets the levels beneath it. The rubro check-all
     * box is not kept: isLoaded2 is also the full-reset switch of resetFilters. The provider
     * button is fabScan (R.id.filter7).
     */
    @Override
    public final void applyFilter(List<String> selectedItems, boolean checkAll) {
        // Code "3" is added once for any category or supplier level.
        if (!selectedFilters.contains("3")) {
            selectedFilters.add("3");
        }
        // The four category undo lists are emptied; groupList keeps its value.
        draftLines = new ArrayList<>();
        pendingLines = new ArrayList<>();
        orderLines = new ArrayList<>();
        bonusList = new ArrayList<>();

        switch (currentFilterIndex) {
            case 0:
                draftLines = new ArrayList<>(selectedBrands);
                filterStock = true;
                fabEdit.setColorNormalResId(R.color.colorPrimary);
                fabEdit.setTag(Integer.valueOf(1));
                // selectedBrands and selectedCategories become the same list object.
                selectedBrands = selectedItems;
                selectedCategories = selectedItems;

                // The subrubro options narrow to the children of the chosen rubros.
                categories = HelperApp.collectChildren(groupedItems, selectedItems);
                resetFabCall();
                // The especie options narrow to the children of those subrubros.
                categoryList = HelperApp.collectChildren(rubroMap, categories);
                resetFabNext();
                resetFabCopy();
                break;
            case 1:
                pendingLines = new ArrayList<>(categories2);
                filterOffers = true;
                fabCall.setColorNormalResId(R.color.colorPrimary);
                fabCall.setTag(Integer.valueOf(1));
                // categories2 and discountList become the same list object.
                categories2 = selectedItems;
                discountList = selectedItems;
                isFinished = checkAll;

                // The especie options narrow to the children of the chosen subrubros.
                categoryList = HelperApp.collectChildren(rubroMap, selectedItems);
                resetFabNext();
                resetFabCopy();
                break;
            case 2:
                orderLines = new ArrayList<>(especies);
                filterActive = true;
                fabNext.setColorNormalResId(R.color.colorPrimary);
                fabNext.setTag(Integer.valueOf(1));
                // especies and pricesList become the same list object.
                especies = selectedItems;
                pricesList = selectedItems;
                hasPendingChanges = checkAll;
                resetFabCopy();
                break;
            case 3:
                bonusList = new ArrayList<>(selectedTags);
                filterActive2 = true;
                fabCopy.setColorNormalResId(R.color.colorPrimary);
                fabCopy.setTag(Integer.valueOf(1));
                // selectedTags and descriptionList become the same list object.
                selectedTags = selectedItems;
                descriptionList = selectedItems;
                isDirty = checkAll;
                break;
            case 4:
                // Supplier undo copy.
                groupList = new ArrayList<>(extraList);
                filterSpecial = true;
                fabScan.setColorNormalResId(R.color.colorPrimary);
                fabScan.setTag(Integer.valueOf(1));
                // the dialog lists the suppliers' names, the products hold their codes
                extraList = HelperApp.getKeysForValues(selectedItems, codeToName);
                selectedSuppliers = selectedItems;
                suppliersFlag = checkAll;
                break;
            default:
                break;
        }
        // Mode 3 lists the result and replaces allItems.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
    }
}
