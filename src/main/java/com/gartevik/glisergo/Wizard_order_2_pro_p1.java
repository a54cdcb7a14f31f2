/*
 * Drives the product-selection step of an order wizard. ProductLoadTask queries the client's
 * catalogue with the current search, stock, discount, category and sort state, and
 * bindProductAdapter pages the result through ProductPagerAdapter4. Order lines live in products2,
 * which loadPedidos restores from a saved draft, and saveOrder packs them through
 * buildOrderFromCart into the static order and stores it again. Filter state sits mostly in static
 * fields, and activeFilters keeps filter codes in the order they were applied so that
 * processFilterSelection can undo the latest one. onCreate reads the extras, the draft and
 * appconfig before it starts SyncDataTask or ProductLoadTask option 0, whose result builds the
 * filter option lists, and other screens answer through onActivityResult by request code.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter4;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HelperApp;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ConditionModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import config.CommonUtils;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.WindowManager;
import adaptadores.StringViewUtils;
import config.CommonUtils;
import dialogs.ProgressWaitDialog;
import java.util.Arrays;
import java.util.Dictionary;
import android.graphics.Color;
import android.util.Log;
import androidx.cardview.widget.CardView;
import java.util.UUID;
import org.json.JSONObject;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import helper.BadgeDrawable;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import adaptadores.UiHelpers;
import helper.AppConstants;
import java.util.Map;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.widget.Toast;
import dialogs.FilterListDialogFragment;
import android.os.Bundle;
import android.widget.ImageButton;
import adaptadores.ProductListAdapter;
import dialogs.DialogCancelListener;
import filters.FilterGroup;
import org.json.JSONException;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.ListAdapter;
import androidx.core.content.ContextCompat;
import helper.SpinnerItem;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import com.google.android.material.textfield.TextInputLayout;
import helper.PercentInputFilter;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import dialogs.AppDialogs;
import java.util.Iterator;
import tasks.ImageUploadTask;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import java.net.HttpURLConnection;
import org.json.JSONArray;

/**
 * Every interface here leads back into a ProductLoadTask run. Both SearchViews report text through
 * the query listener, and the floating filter and sort buttons share onClick. The product adapter
 * calls back through ProductAdapter.ProductActions, HelperApp delivers most-bought products
 * through HelperCallback, and FilterListDialogFragment returns its selection through applyFilter.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ProductAdapter.ProductActions, HelperApp.HelperCallback, FilterListDialogFragment.Listener {
    /**
     * Raw result of AppDatabase.queryProducts from the latest ProductLoadTask. Element 0 is the
     * total product count, which doInBackground copies into counter; HelperApp.buildProductList
     * turns the rest into ProductModel lines.
     */
    public static ArrayList cachedProducts;
    /**
     * Set by the pre-authorised discount button: true in its "with" state, false in its "without"
     * state. It also stays false or stale while the filter is off, so it only means something
     * while "9" is in activeFilters.
     */
    public static boolean onlyPromo;
    /**
     * The last step's choices (Wizard_order_4_fin), kept while the user goes back to the products
     * and forward again; orderSent is set once the order has been sent.
     */
    public static int companyPosition = -1, deliveryAddressPosition = -1, conditionPosition = -1, carrierPosition = -1;
    public static String deliveryDate = "-1", comment = "-1", internalComment = "-1", newClientForm = "", dynamicField = "-1", deliveryAddressJson = "";
    public static boolean orderSent;
    /**
     * While true, updateTitleAndIcons hides the remove-last-filter label and then clears the flag.
     * processFilterSelection sets it again before undoing a filter, so the label stays hidden on
     * the first redraw after an undo.
     */
    public static boolean firstRender = true;
    /**
     * Passed as the check-all state when the provider filter dialog (level 4) opens.
     */
    public static boolean filterApplied;
    public static boolean filterAll;
    /**
     * Copy of the loaded catalogue. Outside barcode mode, updateLineDiscounts reads a line's
     * stored discounts here as the fallback and writes the edited line back with
     * HelperApp.replaceProduct. ProductLoadTask options 0, 3 and 5 replace it.
     */
    public static ArrayList newProducts;
    /**
     * Static so that getAdapter2 can find the current page's RecyclerView by its tag "view" plus
     * the page index without holding an activity reference.
     */
    public static ViewPager pager;
    public static TextView sharedCountLabel;
    public static boolean isAcopio;
    /**
     * Set in onCreate to the running activity.
     */
    public static Wizard_order_2_pro_p1 instance;
    /**
     * Together with the two fields below and selectedBrandIndex, reset to -1 in onCreate, in
     * onDestroy, and in onResume when reloadRequested is set.
     */
    public static int savedIndex = -1;
    public static int savedSubIndex = -1;
    public static int savedSubSubIndex = -1;
    public static int selectedBrandIndex = -1;
    public static String filterCategoryId = "-1";
    public static String filterSubcategoryId = "-1";
    public static String defaultSelection = "-1";
    public static String filterNameText = "";
    public static String filterSupplierId = "-1";
    public static String filterQueryText = "";
    public static boolean updateOrder;
    public static String orderRef;
    /**
     * Rebuilt by bindProductAdapter and by toggleProductList, so any reference kept elsewhere goes
     * stale after a rebind.
     */
    public static ProductPagerAdapter4 productAdapter;
    public static ArrayList pendingItems;
    /**
     * Shared with the other wizard screens. cliente refers to the same object after onCreate.
     */
    public static ClienteModel client;
    public static UsuarioModel user;
    /**
     * The order being built. loadPedidos replaces it with a restored draft, and buildOrderFromCart
     * adds the bonification records "001", "101", "201" and the condition record "002".
     */
    public static PedidoModel order;
    /**
     * The last PedidoModel parsed by loadPedidos. With several saved rows, it holds the last one.
     */
    public static PedidoModel budgetOrder;
    /**
     * When false, the back button and the added-products menu item switch the list view instead of
     * leaving. importProducts sets it back to true.
     */
    public static boolean allowEmptyOrder = true;
    public static boolean discountFilterActive;
    /**
     * When set, onResume resets the saved indexes and filter ids to -1.
     */
    public static boolean reloadRequested;
    public static boolean sharedSwitch;
    public static boolean exactMatchOnly;
    public static boolean multiLoad;
    public static HelperApp helperApp;
    /**
     * saveOrder advances it through 1, 2, 3, 4 and back to 1 on each save.
     */
    public static int pageCycle;
    /**
     * The last non-empty query that submitSearch ran.
     */
    public static String lastSearch = "";
    /**
     * Holds the FILTRARSTOCK config value. The stock filter button is shown only when it is
     * exactly "1".
     */
    public static String lastSearchCode = "";
    /**
     * Total product count for the current query, taken from element 0 of queryProducts. It is
     * shown as "N Producto(s)" in the header.
     */
    public static int counter;
    /**
     * Codes of active filters in the order applied: "1" search, "2" stock, "3" category levels,
     * "4" star products, "5" most ordered, "8" discount, "9" pre-authorised discount, "10" most
     * bought. processFilterSelection undoes whichever code is last.
     */
    public static ArrayList<String> activeFilters;
    /**
     * Text passed to queryProducts. submitSearch keeps it even after it clears the SearchView
     * text.
     */
    public static String searchQuery = "";
    /**
     * Report table that loadPedidos reads. "pedido" is the default; a budget import supplies its
     * own value through the "importando" extra. It is cleared after each load.
     */
    public static String importSource = "";
    /**
     * Especie selection (filter level 2) that queryProducts receives. applyFilter sets it, and
     * processFilterSelection restores it on undo.
     */
    public static List<String> brandNames;
    /**
     * Subrubro selection (filter level 1) that queryProducts receives. applyFilter sets it, and
     * processFilterSelection restores it on undo.
     */
    public static List<String> categoryNames;
    public static List<String> familyNames;
    public static List<String> codeLabels;
    /**
     * The code-search menu item, R.id.action_search_code. Its action view is searchViewSecondary.
     */
    public MenuItem menuSearch;
    public int columnCount;
    public String lastQuery;
    public MenuItem menuSearch2;
    /**
     * Filled by onMostBoughtLoaded and returned to the adapter by getTopPurchases. It is cleared
     * whenever "10" leaves activeFilters.
     */
    public HashMap<String, ProductoMasComprado> mostBoughtProducts;
    public MenuItem menuCreate;
    public FloatingActionButton fabAddProduct;
    public MenuItem menuDelete;
    public String orderType;
    public FloatingActionButton fabPrint;
    /**
     * Holds the text-search item R.id.action_search, whose action view becomes searchView.
     * setMenuItemsVisible and toggleProductList hide and show it.
     */
    public MenuItem clearItem;
    /**
     * Set to the subespecie label in onCreate and used as the title of the level 3 filter dialog.
     */
    public String documentNumber;
    public FloatingActionButton fabHistory;
    /**
     * Used as the title suffix of the level 1 (subrubro) filter dialog.
     */
    public String lastSync;
    public FloatingActionButton fabCancel;
    /**
     * Set to the especie label in onCreate. It names the level 2 filter dialog and decides in
     * ProductLoadTask whether especie and subespecie lists are loaded.
     */
    public String customerCode;
    public FloatingActionButton fabPreAuth;
    public String tabTitle;
    public String[] dialogOptions;
    public FloatingActionButton fabBulk;
    public int decimalCountDto3;
    /**
     * The "haspromocion" extra. It is forwarded to Wizard_order_3_det.
     */
    public boolean hasBonus;
    public FloatingActionButton fabFinish;
    public int decimalCountDto4;
    /**
     * The product that a barcode scan or updateLineDiscounts' barcode branch works on.
     */
    public ProductModel selectedProduct;
    public int decimalCountDto5;
    /**
     * Holds the intent that started the activity, from which onCreate reads every extra.
     */
    public Intent returnIntent;
    public int currentTab;
    public int counter2;
    public String customerTaxId;
    public int totals;
    public List<String> availableFilters;
    /**
     * Shown by each ProductLoadTask. saveOrder checks whether it is showing before it builds a
     * draft.
     */
    public ProgressWaitDialog loadingDialog;
    public List<String> brandList;
    public String priceListBase;
    public AppDatabase dbHelper;
    public List<String> labelList;
    public String priceList2;
    public LinkedHashMap<String, List<ProductModel>> productsByGroup;
    public List<String> categories;
    public String currencyCode;
    public List<String> brands;
    /**
     * Set by onQueryTextSubmit. The delayed runnable from onQueryTextChange then skips its own
     * submit and clears the flag, so a submitted query runs only once.
     */
    public boolean pendingReload;
    public List<String> filteredByType;
    /**
     * First of the five discount fields in the quantity dialog. discountInput2, discountInput3,
     * fourthDiscountInput and discountInput5 follow in order, mapping to dto through dto4.
     */
    public EditText discountInput1;
    public List<String> codeList;
    public EditText discountInput2;
    public ArrayList familySource;
    public EditText discountInput3;
    public LinkedHashMap<String, ArrayList<String>> filtersByBrand;
    public LinkedHashMap<String, List<ProductModel>> productsByFamily;
    public EditText discountInput4;
    public LinkedHashMap<String, ArrayList<String>> filtersByCategory;
    /**
     * The latest ProductLoadTask. onPreExecute records each task here, so the loading dialog's
     * cancel callback cancels the task currently running.
     */
    public ProductLoadTask loadTask;
    public EditText discountInput5;
    /**
     * Especie-to-subespecie map from getRubroFilters(cliente, 2, 3), used by applyFilter to narrow
     * the level 3 options.
     */
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    public MenuItem filterItem;
    /**
     * Shared dialog reference. adjustSoftInput reads it, and showProductQuantityDialog points it
     * at the quantity dialog so its show and button listeners can reach it.
     */
    public AlertDialog confirmDialog;
    /**
     * Provider code to description, filled once by ProductLoadTask from queryProveedores.
     */
    public HashMap<String, String> attributeMap;
    /**
     * Flag for category level 0 (rubro). applyFilter sets it, and resetFilters clears it; it is
     * passed to queryProducts.
     */
    public boolean canSync;
    /**
     * CAJAPETIQUETA split on "-" with empty trailing entries kept. Indexes 3, 4, 7 and 8 give the
     * rubro, subrubro, especie and subespecie labels.
     */
    public String[] labels;
    public Menu optionsMenu;
    public boolean hasSearch;
    /**
     * openDocumentList lists orders when this is 0 and budgets otherwise.
     */
    public int documentType;
    public List<String> filteredFamilyList;
    /**
     * Client returned with request code 55; openDocumentList passes it to the document list.
     */
    public ClienteModel selectedClient;
    public List<String> filteredBrandList;
    public EditText fourthDiscountInput;
    /**
     * The catalogue lines from ProductLoadTask option 0 or 5. Lines returned from the cart replace
     * entries with the same code, and pre-authorised results update it in place.
     */
    public List<ProductModel> products;
    /**
     * Checked items shown in the level 0 dialog. resetFilters restores it from codeList.
     */
    public List<String> filteredGroupList = new ArrayList<>();
    public boolean editable;
    /**
     * The list importProducts updates and rebinds: imported lines replace same-code entries or are
     * appended.
     */
    public List<ProductModel> displayedProducts;
    public List<String> filteredSupplierList;
    public boolean autoSelect;
    /**
     * The list bound to the pager after each load. Option 0 makes it the same object as products.
     * updateItems replaces lines in it and keeps discount groups current.
     */
    public ArrayList<ProductModel> cartProducts;
    public List<String> filteredTypeList;
    public boolean exportPending;
    public Cursor cursor;
    public ArrayList groupSource;
    /**
     * Lines read from reports by loadPedidos(true), waiting for importProducts. After an import it
     * keeps only the lines found in the database.
     */
    public ArrayList<ProductModel> cartProducts2;
    /**
     * The product card that updateLineDiscounts and the repricing code write to: the IVA, price,
     * discounts, quantity and card colour.
     */
    public View rootView;
    public ArrayList brandSource;
    /**
     * Lines that importProducts reprices for the client and appends to CommonUtils.sharedValue.
     */
    public ArrayList<ProductModel> filteredProducts;
    public ArrayList sharedItems;
    /**
     * The "quitarfiltros" label that clears every filter. updateTitleAndIcons shows it only while
     * activeFilters is not empty.
     */
    public TextView countLabel2;
    /**
     * The help button; its click shows the usage guide dialog.
     */
    public com.google.android.material.floatingactionbutton.FloatingActionButton confirmButton;
    public ArrayList priceList;
    /**
     * The same view as removeLastLabel ("quitaultimo"), which undoes the latest filter.
     * updateTitleAndIcons and toggleProductList decide its visibility.
     */
    public TextView totalLabel;
    public FloatingActionButton fabFilter;
    public ArrayList stockList;
    public LayerDrawable icon;
    public FloatingActionButton fabCopy;
    /**
     * The filter floating menu. fabMenu2 is the sort menu. dispatchTouchEvent closes both on any
     * touch.
     */
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabDiscount;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabCancel2;
    public FloatingActionButton fabConfirm;
    public FloatingActionButton fabConfirm2;
    /**
     * The "descuento" extra from the pre-authorised discounts screen, used when diferencia is 0.
     */
    public double discountAmount;
    public FloatingActionButton fabOption;
    public String priceList3;
    public FloatingActionButton fabOption2;
    /**
     * Set before the toolbar's back arrow collapses a SearchView, so that the SearchView's close
     * listener does not start a second load. Each ProductLoadTask.onPostExecute clears it.
     */
    public boolean busy;
    public FloatingActionButton fabAll;
    /**
     * Client config value for the company. Specific values hide the barcode, current-account and
     * remove-last-filter controls.
     */
    public String companyName;
    public FloatingActionButton fabAdd;
    /**
     * Text after the product count in the header: the client and price list, or "Nuevo" for a
     * client with no identifier.
     */
    public String summaryText;
    public FloatingActionButton fabOption5;
    public String currencySymbol;
    public FloatingActionButton addButton;
    public double subtotal;
    public FloatingActionButton fabMostBought;
    public double total;
    public Toolbar toolbar;
    /**
     * The same TextView as statusLabel ("estado"). Tapping it lists the active filters.
     */
    public TextView headerCount;
    public HashMap<String, Double> stockByCode;
    public MenuItem menuBtoB;
    public SearchView searchView;
    public int selectedPosition;
    public MenuItem itemCart;
    public SearchView searchViewSecondary;
    /**
     * Holds the FILTRARESTERLLA config value. The star-products button is shown only when it is
     * exactly "1".
     */
    public String lastScanCode = "";
    /**
     * State of the stock filter cycle: 0 off, 1 with stock, 2 without stock. The next click moves
     * to the following state.
     */
    public int pageNumber = 0;
    /**
     * Codes of products counted in the order. addedCount follows its size and is shown on the cart
     * badge.
     */
    public ArrayList<String> addedCodes = new ArrayList<>();
    /**
     * Check-all state of the level 0 (rubro) dialog.
     */
    public boolean closeOnBack = false;
    /**
     * Check-all state of the level 1 (subrubro) dialog.
     */
    public boolean discountFilterOn = false;
    public boolean dirty = false;
    /**
     * Check-all state of the level 2 (especie) dialog. resetFilterS clears it.
     */
    public boolean discountApplied = false;
    /**
     * Set around a resetFilters call to reset every level instead of only the one in filterLevel.
     */
    public boolean clearAllFilters = false;
    /**
     * Check-all state of the level 3 (subespecie) dialog.
     */
    public boolean filterVOn = false;
    public boolean pendingFlag = false;
    /**
     * State of the discount filter cycle, 0, 1 or 2, like pageNumber for stock.
     */
    public int discountCount = 0;
    /**
     * State of the pre-authorised discount filter cycle, 0, 1 or 2.
     */
    public int preAuthCount = 0;
    public int itemCounter = 0;
    /**
     * Holds the MOSTRARSTOCK config value as an int. It is passed to the pager adapter and as
     * "mostrarstock" to quick load.
     */
    public int maxRetries = 2;
    /**
     * Holds the CAJAPRODUCTO config value. The code-search click reads its character at index 9;
     * the default has only 9 characters, so that check then chooses counter2 = 2.
     */
    public String boxConfig = "111000000";
    /**
     * General bonification percentages used to price lines. bindProductAdapter takes them from the
     * client, or from the order records "001", "101", "201".
     */
    public double discountPct1 = 0.0;
    public double discountPct2 = 0.0;
    public double discountPct3 = 0.0;
    public String defaultQuantityText = "1";
    /**
     * VALIDARCANTIDAD config value. When it is "1", a barcode quantity must be a multiple of the
     * unit increment or of the package size.
     */
    public String validateQuantity = "0";
    /**
     * Key of the saved draft: the client identifier, or its idweb when the identifier is empty.
     */
    public String notes = "";
    /**
     * Sort mode sent to queryProducts. The sort buttons set "1" to "5"; ORDPRODDEF can set "6" or
     * "3". When it equals currentViewMode, no sort is highlighted.
     */
    public String defaultViewMode = "3";
    public String productFilter;
    public String customerLabel;
    public String climap;
    public String channel;
    public String deliveryNote;
    public boolean hasDiscountRule;
    /**
     * The company's default sort, taken from ORDPRODDEF.
     */
    public String currentViewMode;
    public boolean importPending;
    /**
     * The "mode" extra. With "Editar", onPause and onResume do not save a draft, and onCreate
     * reprices the restored lines.
     */
    public String productMode;
    public String lastBarcode;
    /**
     * Used to release each ToneGenerator after its beep has played.
     */
    public final Handler handler;

    /**
     * The string fields start empty rather than null because later code calls equals on them.
     */
    public Wizard_order_2_pro_p1() {
        new HashMap<>();
        productFilter = "";
        customerLabel = "";
        climap = "";
        channel = "";
        deliveryNote = "";
        hasDiscountRule = false;
        currentViewMode = "3";
        importPending = false;
        productMode = "";
        lastBarcode = "";
        handler = new Handler();
    }

    /**
     * A submitted query runs at once. pendingReload stops the runnable that onQueryTextChange
     * posted for the same text from running it again after its delay. Returning true marks the
     * event as handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String newText) {
        this.pendingReload = true;
        searchQuery = newText;

        submitSearch();
        return true;
    }

    /**
     * The back arrow first closes an open SearchView, dropping filter "1" and reloading with
     * option 1; only when neither SearchView is open does it leave through finishOrSave.
     */
    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if(searchView!=null && !searchView.isIconified()){
                    // busy tells the SearchView's close listener that this handler already starts
                    // the reload.
                    busy=true;
                    searchView.clearFocus();
                    // A SearchView that still has text only clears the text on the first
                    // setIconified(true); the second call collapses it.
                    searchView.setIconified(true);
                    searchView.setIconified(true);
                    activeFilters.remove("1");
                    searchQuery="";
                    new ProductLoadTask(Wizard_order_2_pro_p1.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                }
                else if(searchViewSecondary!=null && !searchViewSecondary.isIconified()){
                    busy=true;
                    searchViewSecondary.clearFocus();
                    searchViewSecondary.setIconified(true);
                    searchViewSecondary.setIconified(true);
                    activeFilters.remove("1");
                    searchQuery="";
                    new ProductLoadTask(Wizard_order_2_pro_p1.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                }
                else
                    finishOrSave();
            }
        });
    }

    /**
     * Writes "N Producto" or "N Productos" plus summaryText into the header. For example,
     * displayed 1 gives "1 Producto". The filter menu button turns primary while any filter or a
     * non-default sort is active, and the clear-filters label appears only while activeFilters has
     * entries. With show true and no filters, the filter icon is left unchanged.
     */
    public final void updateTitleAndIcons(int displayed, boolean show) {
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(displayed).append(displayed==1?" Producto":" Productos"),summaryText,headerCount);

        if (activeFilters.size() <= 0 && defaultViewMode.equals(currentViewMode)) {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);

            countLabel2.setVisibility(View.GONE);

            if (!show) {
                if (filterItem != null) filterItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }

        }
        else {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);

            // A non-default sort also marks fabAddProduct.
            if (!defaultViewMode.equals(currentViewMode))
                fabAddProduct.setColorNormalResId(R.color.colorPrimary);

            if (activeFilters.size() > 0) {
                countLabel2.setVisibility(View.VISIBLE);
            } else {
                countLabel2.setVisibility(View.GONE);
            }

            if (filterItem != null) {
                filterItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }

        }
        // The remove-last label shares a view with totalLabel. It appears only after the first
        // render, only while the clear-filters label is visible, and not for one specific
        // companyName value.
        if (!firstRender && countLabel2.getVisibility() != View.GONE && !companyName.equals("razzini")){
            totalLabel.setVisibility(View.VISIBLE);
        }
        else totalLabel.setVisibility(View.GONE);
firstRender=false;
HelperApp.styleStatusText(this, headerCount);
    }

    /**
     * Keeps both lists in step: the pager adapter's page data and the current page's RecyclerView
     * list. Both then show the product at the same position.
     */
    public final void insertProductAt(final int position, final ProductModel product){
        productAdapter.addProduct(position,pager.getCurrentItem(),product);
        getAdapter2().products.add(position,product);
        getAdapter2().notifyDataSetChanged();
    }

    @Override
    public final void onMostBoughtLoaded(String codes, HashMap map) {
        this.mostBoughtProducts = map;
        this.lastQuery = codes;
        fabMostBought.setColorNormalResId(R.color.colorPrimary);
        fabMostBought.setLabelText("Remover más comprados");
        if(!activeFilters.contains("10"))
            activeFilters.add("10");

        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
    }

    /**
     * Merges the lines read from saved reports (cartProducts2) into the catalogue. Each line is
     * repriced from the database and either replaces a same-code entry in cartProducts and
     * displayedProducts or is appended. updated, added and failed are counted. filteredProducts is
     * then repriced into CommonUtils.sharedValue, which also adds to added and failed, and the
     * list is rebound before a summary dialog appears.
     */
    public final void importProducts() {
        // Snapshot searched for existing codes. A match at pos2 is replaced at the same index of
        // cartProducts, which holds because earlier iterations only replace in place or append at
        // the end.
        ArrayList worklist = new ArrayList<>(this.cartProducts);
        AppDatabase db = AppDatabase.getInstance(this);
        ArrayList<ProductModel> importedProducts = new ArrayList<ProductModel>();
        int updated = 0;
        int failed = 0;
        int added = 0;

        for (int index = 0; index < this.cartProducts2.size(); ++index) {
            boolean exists = false;
            String code = this.cartProducts2.get(index).getIdentificador();
            // The lookup uses the base identifier, so a duplicate line whose code has a suffix is
            // priced like the product it copies.
            Cursor productCursor = db.getProductForClient(client, this.cartProducts2.get(index).getIdentificadorBase(), false, this.priceList3);

            if (productCursor != null && productCursor.moveToFirst()) {
                // Obtener precios actualizados del producto
                ProductModel fresh = (ProductModel) ((List) ProductModel.parseCursor(productCursor, this, client.getListapre(), this.discountPct1, this.discountPct2, this.discountPct3, client, this.priceList3).get(0)).get(0);
                this.cartProducts2.get(index).calculatePrices(this, fresh, client.getMoneda(), this.discountPct1, this.discountPct2, this.discountPct3);

                // "N" marks a line as in the order and "S" as not added, as in
                // updateLineDiscounts.
                this.cartProducts2.get(index).setEnable("N");
                if (worklist.size() != 0) {
                    for (int pos2 = 0; pos2 < worklist.size(); ++pos2) {
                        if (code.equals(((ProductModel) worklist.get(pos2)).getIdentificador())) {
                            exists = true;
                            // The old entry at pos2 is removed and the imported line put in its
                            // place. The list keeps its size, so later indexes still match the
                            // snapshot.
                            this.cartProducts.remove(this.cartProducts.get(pos2));
                            this.cartProducts.add(pos2, this.cartProducts2.get(index));
                            this.addProductCode(this.cartProducts2.get(index));
                            ++updated;
                            break;
                        }
                    }
                    if (!exists) {
                        this.cartProducts.add(this.cartProducts2.get(index));
                        this.addProductCode(this.cartProducts2.get(index));
                        ++added;
                    }
                } else {
                    this.cartProducts.add(this.cartProducts2.get(index));
                    this.addProductCode(this.cartProducts2.get(index));
                    ++added;
                }

                boolean findFlag = false;

                // The displayed list gets the same treatment: the first same-code entry is
                // replaced in place, and a line with no match is appended.
                for (int pos = 0; pos < this.displayedProducts.size(); ++pos) {
                    if (this.cartProducts2.get(index).getIdentificador().equals(this.displayedProducts.get(pos).getIdentificador())) {
                        findFlag = true;
                        this.displayedProducts.remove(pos);
                        this.displayedProducts.add(pos, this.cartProducts2.get(index));
                        break;
                    }
                }

                if (!findFlag) this.displayedProducts.add(this.cartProducts2.get(index));
                importedProducts.add(this.cartProducts2.get(index));
            } else {
                // No product row for the client means the line is counted as failed and left out
                // of cartProducts2.
                ++failed;
            }
            if (productCursor != null) productCursor.close();
        }

        // cartProducts2 ends up holding only the lines that were found and repriced.
        this.cartProducts2.clear();
        this.cartProducts2.addAll(importedProducts);
        ArrayList sharedList = new ArrayList<>();

        // Lines already in the shared value are kept, and the repriced filtered products are
        // appended to them.
        if (CommonUtils.sizeOfSharedValue() != 0) sharedList = (ArrayList) CommonUtils.sharedValue;

        for ( ProductModel product : this.filteredProducts) {
            Cursor productCursor = db.getProductForClient(client, product.getIdentificador(), false, this.priceList3);
            if (productCursor != null && productCursor.moveToFirst()) {
                product.calculatePrices(this, (ProductModel) ((List) ProductModel.parseCursor(productCursor, this, client.getListapre(), this.discountPct1, this.discountPct2, this.discountPct3, client, this.priceList3).get(0)).get(0), client.getMoneda(), this.discountPct1, this.discountPct2, this.discountPct3);
                sharedList.add(product);
                ++added;
            } else {
                ++failed;
            }
            if (productCursor != null) productCursor.close();
        }

        CommonUtils.sharedValue = sharedList;
        this.bindProductAdapter(this.displayedProducts, false);
        allowEmptyOrder = true;

        String msg;

        // Builds the summary from the three counts. For example, added 2, updated 0, failed 1
        // gives "Se agregaron 2 productos al actual pedido. No se actualizó 1 producto. " followed
        // by the closing sentence chosen below.
        if(added==0)
            msg ="";
        else
            msg = new StringBuilder("Se ").append(added == 1 ? "agregó " : "agregaron ").append(added)
                    .append(added == 1 ? " producto" : " productos").append(updated != 0 ? " " : " al actual pedido. ")
                    .toString();

        msg = StringViewUtils.newBuilder(StringViewUtils.newBuilder(msg)
                .append(updated != 0
                        ? StringViewUtils.appendBoth(new StringBuilder().append(added != 0 ? "y se " : "Se ")
                                .append(updated == 1 ? "actualizó " : "actualizaron ").append(updated),
                        updated != 1 ? " productos" : " producto", " del actual pedido. ")
                        : "").toString())
                .append(failed != 0
                        ? new StringBuilder("No se ").append(failed != 1 ? "actualizaron " : "actualizó ").append(failed)
                        .append(failed == 1 ? " producto. " : " productos. ").toString()
                        : "").toString();
        // When nothing was added or updated, or when the "haspromocion" extra is set, only the
        // cart sentence is appended. Otherwise the list switches to show the imported products.
        if(failed > 0 &&  added == 0 && updated == 0){
            msg = UiHelpers.concatTwo(msg,"A continuación se redirigirá al carrito.");
        }
        else if(this.getIntent().getBooleanExtra("haspromocion",false)){
            msg = UiHelpers.concatTwo(msg,"A continuación se redirigirá al carrito.");
        }
        else {
            msg+= "A continuación visualizará sólo los productos que fueron importados.";
            toggleProductList(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false))
                .setIcon(R.mipmap.ic_info_outline_black_24dp)
                .setCancelable(false).setMessage(msg)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * With allowEmptyOrder false, back leaves the added-products view through toggleProductList.
     * Otherwise the draft is saved and the activity closes with RESULT_OK.
     */
    public final void finishOrSave(){
        if(!allowEmptyOrder){
            toggleProductList(false);
        }
        else{
            saveOrder();
            this.setResult(RESULT_OK,new Intent());
            this.finish(); }
    }

    /**
     * Opens MisActividades for selectedClient as a document import ("fromvolcado"). The chosen
     * document comes back with request code 4, where loadPedidos(true) and importProducts merge
     * it.
     */
    public final void openDocumentList(){
        Intent i = new Intent(this,MisActividades.class);
        i.putExtra("usuario",user);
        i.putExtra("cliente",selectedClient);
        i.putExtra("isacopio",isAcopio);
        // Orders (documentType 0) open operation 3 and budgets open operation 2. The result comes
        // back with request code 4.
        i.putExtra("operacion",documentType==0?3:2);
        i.putExtra("tit_c",documentType==0?"Pedidos":"Presupuestos");
        i.putExtra("fromvolcado", true);

        this.startActivityForResult(i,4);

    }

    /**
     * Prepares the order before it is saved or shown. order is created if missing; the records
     * "001", "101" and "201" are added from the client's percentages when absent; cartProducts is
     * packed into productMinModel; and the client's payment condition becomes record "002" the
     * first time.
     */
    public final void buildOrderFromCart() {
        if (order == null) {
            order = new PedidoModel();
            order.cliente = client;
        } else if (order.findBoniRec("001") != null
                && order.findBoniRec("001").getBrPercentage() > 0.0)
            order.setBonifica(String.format("%s", order
                    .findBoniRec("001").getBrPercentage()));
        if (order.findBoniRec("001") ==null) {
            // boni2 wins over bonifica when it is positive. For example, boni2 "5" and bonifica
            // "3" give 5.0; boni2 "0" gives 3.0. A non-numeric value throws NumberFormatException.
            Double bonif = Double.parseDouble((Double.parseDouble(client.getBoni2())
                    >0.0 ? client.getBoni2() : client.getBonifica()));
            order.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0",bonif));

        }
        if (order.findBoniRec("101") ==null) {
            Double bonif10 = Double.parseDouble((client.getBon1()));
            order.addBoniRec(new BonificacionRecargo("101","B","GEN", "0",bonif10));
        }
        if (order.findBoniRec("201") ==null) {
            Double bonif20 = Double.parseDouble((client.getBon2()));
            order.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0",bonif20));
        }

        int i = 0;
        ArrayList<ProductMinModel> pmms = new ArrayList<ProductMinModel>();
        // addProductAndSum's return value is the next index to read, so the loop moves on only by
        // what that call returns.
        while (cartProducts != null && i < cartProducts.size())
            i = AppUtils.addProductAndSum(cartProducts.get(i), pmms, i,  1);

        // A boni2 of "-1" makes the order's bonifica text come from discountPct1.
        if (client.getBoni2().equals("-1")){
            order.setBonifica(String.valueOf(discountPct1));
        }
        order.setIsacopio(isAcopio);

        order.productMinModel = pmms.toArray(new ProductMinModel[pmms.size()]);

        // A condition is looked up only when the client has a non-empty condition other than "0"
        // and the order has no "002" record yet. The row must match both the client's company and
        // the condition id.
        if(!client.getCondicion().equals("0") && client.getCondicion().length()!= 0 && order.findBoniRec("002") ==null) {
            ConditionModel cond = null;
            ArrayList<ConditionModel> objectCondition2 = ConditionModel.fromCursor(AppDatabase.getInstance(this).getTableRows("condition"));

            if (objectCondition2.size() > 0) {
                for (i = 0; i < objectCondition2.size(); i++){
                    if (objectCondition2.get(i).getEmpresa().equals(client.getEmpresa())
                            && objectCondition2 .get(i).getIdRws().toString().equals(client.getCondicion())) {
                        cond = objectCondition2.get(i);
                        break;
                    }
                }

                if(cond != null) {
                    BonificacionRecargo brbr = new BonificacionRecargo("002", cond.getTipoAjuste(),
                            cond.getNombre(), cond.getCodigo(), cond.getValorAjuste());
                    order.addBoniRec(brbr);
                    order.condition = cond.getIdRws().toString();

                }
                return;
            }
        }
    }

    // ---- merged from Wizard_order_2_pro_p1.2.java ----

    public static boolean filterD;

    /**
     * Flag for category level 4 (providers). applyFilter sets it, and the resets clear it; it is
     * passed to queryProducts.
     */
    public static boolean confirmEnabled;


    /**
     * Level that the next applyFilter, undo or reset targets: 0 rubro, 1 subrubro, 2 especie, 3
     * subespecie, 4 providers. onClick sets it before opening each dialog.
     */
    public int filterLevel;

    /**
     * The "most ordered" button (R.id.sort_numeric). It turns primary while editable2 is on.
     */
    public FloatingActionButton fabCart;

    /**
     * Level 2 code list. resetFilters restores it from originalC, which ProductLoadTask option 0
     * fills with the especie codes.
     */
    public List<String> filteredC;

    public List<String> originalC;

    /**
     * Star-products toggle, passed to queryProducts. "4" is in activeFilters while it is on.
     */
    public boolean loadingFlag;

    /**
     * Checked items of the level 3 (subespecie) dialog, also listed in the status popup.
     */
    public List<String> filteredS;

    /**
     * Most-ordered toggle, passed to queryProducts. "5" is in activeFilters while it is on.
     */
    public boolean editable2;

    /**
     * The order's lines, restored from the draft by loadPedidos(false). saveOrder stores them, and
     * ProductLoadTask merges them into each loaded catalogue page.
     */
    public ArrayList<ProductModel> products2;

    public LayerDrawable countBadge;

    public boolean searchActive;

    public MenuItem itemCountItem;

    /**
     * Delays searches while the user types. onDestroy clears its pending runnable.
     */
    public final Handler searchHandler = new Handler();


    /**
     * Hides the soft keyboard for both confirmDialog and the activity window, so confirmDialog
     * must already have been created.
     */
    public final void adjustSoftInput() {
        confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public final boolean onQueryTextChange(String query) {
        searchQuery = query;

        // Cancelar cualquier tarea anterior
        searchHandler.removeCallbacksAndMessages(null);

        // Programar una nueva tarea para ejecutar después de 4 segundos
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pendingReload)
                    submitSearch();

                pendingReload = false; // Reseteamos la marca
            }
        }, 4000);
        return true;
    }


    /**
     * An empty query does nothing; it does not remove "1". Otherwise the query is recorded, "1" is
     * added once, both SearchViews are emptied, and a load with option 1 starts.
     */
    public final void submitSearch() {
        if (!searchQuery.equals("")) {
            lastSearch = searchQuery;
            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }

            // setQuery("") fires onQueryTextChange, which sets searchQuery to "" and posts another
            // delayed search. The query is therefore saved first, restored afterwards, and the
            // posted runnable removed.
            String keptQuery = searchQuery;
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchViewSecondary.setQuery("", false);
            searchViewSecondary.clearFocus();
            searchQuery = keptQuery;
            searchHandler.removeCallbacksAndMessages(null);
            pendingReload = false;

            loadTask = new ProductLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            searchActive = false;
        }
    }


    /**
     * Linear search of the order lines by exact code. The match is marked "S", meaning not added,
     * before it is returned; null comes back when no line has the code.
     */
    public final ProductModel findProductByCode(String productCode) {

        for (int i = 0; i < products2.size(); i++) {
            if (products2.get(i).getIdentificador().equals(productCode)) {
                ProductModel product = products2.get(i);
                products2.get(i).setEnable("S");
                return product;
            }
        }

        return null;
    }


    // Carga uno o varios pedidos y los convierte en productos
    @SuppressLint("Range")
    public final void loadPedidos(boolean isBoni) {
        dbHelper = AppDatabase.getInstance(this);

        importSource = importSource.equals("") ? "pedido" : importSource;

        deliveryNote = !deliveryNote.equals("") ? deliveryNote : "";

        String boniRec = deliveryNote.equals("") ? client.getIdentificador() : deliveryNote;
        Cursor cursor = dbHelper.queryReporte(importSource, boniRec, client.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);

        // Only a full restore starts products2 empty; an import keeps the current lines.
        if (!isBoni) {
            products2 = new ArrayList<>();
        }

        // No matching row leaves a fresh empty order, in import mode too.
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("datareporte"));

                // Rows with empty data are skipped and change nothing.
                if (!data.equals("")) {

                    budgetOrder = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, data);

                    //Mantiene la cabecera con los datos del cliente...
                    if (!isBoni) order = budgetOrder;

                    ArrayList<ProductMinModel> budgetProducts = new ArrayList<>(Arrays.asList(budgetOrder.productMinModel));

                    for (int i = 0; i < budgetProducts.size(); i++) {
                        if (!isBoni) {
                            products2.add(ProductMinModel.toProductModel(budgetProducts.get(i)));
                        } else {
                            cartProducts2.add(ProductMinModel.toProductModel(budgetProducts.get(i)));
                        }
                    }
                }
            } while (cursor.moveToNext());
        } else {
            order = new PedidoModel();
        }

        //y lo elimina de la tabla pedidos...
        if (!deliveryNote.equals("") && (!deliveryNote.equals(client.getIdentificador()) || importSource.equals("presupuesto")) ) {
            dbHelper.deleteReporte(isAcopio ? "isacopio" : importSource, deliveryNote, user.getIdentificador(), user.getPermisos().codigoempresa);
        }
        cursor.close();
        // Both are reset so that the next call reads the client's own draft from "pedido".
        importSource = "";
        deliveryNote = "";

    }


    /**
     * With order lines present and no loading dialog showing: packs the order, computes its total
     * and saves it as a draft keyed by notes in "isacopio" or "pedido". In every other case,
     * including while the loading dialog is showing, that stored draft is deleted.
     */
    public final void saveOrder() {
        if (products2.size() > 0 && !loadingDialog.isShowing()) {

            pageCycle = pageCycle == 4 ? 1 : pageCycle + 1;

            buildOrderFromCart();
            Dictionary total = HelperApp.calculateTotals(this, new ArrayList<>(products2), order.getBoniRec(), false, false, currencySymbol);
            var type = total.get("KEY_IVA_TYPE");
            // The saved total depends on the IVA type reported by calculateTotals. For "IVA_2" it
            // is the bonified total without IVA; otherwise it is KEY_TOTAL.
            double totalPrice = type.equals("IVA_2") ? ((Double) total.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue() : ((Double) total.get("KEY_TOTAL")).doubleValue();
            order.totalCost = String.valueOf(totalPrice);
            // The item count also includes the products held in CommonUtils' shared value.
            order.totalitems = products2.size() + CommonUtils.sizeOfSharedValue();
            order.cliente = client;

            String tableName = isAcopio ? "isacopio" : "pedido";
            helperApp.saveDraft(tableName, order, orderRef, notes, user.getIdentificador(), user.getPermisos().codigoempresa);
        } else {
            AppDatabase.getInstance(this).deleteReporte(isAcopio ? "isacopio" : "pedido", notes, user.getIdentificador(), user.getPermisos().codigoempresa);
        }
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent event){
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            fabMenu.close(true);
            fabMenu2.close(true);
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Resets level 2 (especie): its flag, button colour and checked list, plus dirty. The query
     * list brandNames stays as it is.
     */
    public final void resetFilterQ() {
        exportPending = false;
        fabCancel.setColorNormalResId(R.color.colorAccent);
        filteredFamilyList = StringViewUtils.setButtonTag(0, fabCancel);
        dirty = false;
    }


    /**
     * Resets level 3 (subespecie): its flag, button colour and checked list, plus discountApplied.
     * The query list filteredByType stays as it is.
     */
    public final void resetFilterS() {
        filterD = false;
        fabCancel2.setColorNormalResId(R.color.colorAccent);
        filteredS = StringViewUtils.setButtonTag(0, fabCancel2);
        discountApplied = false;
    }


    /**
     * Resets level 1 (subrubro): its flag, button colour, checked list and check-all state. The
     * query list categoryNames stays as it is.
     */
    public final void resetFilterN() {
        discountFilterActive = false;
        fabBulk.setColorNormalResId(R.color.colorAccent);
        filteredBrandList = StringViewUtils.setButtonTag(0, fabBulk);
        discountFilterOn = false;
    }


    /**
     * Closes the filter menu and both SearchViews, resets filters, then reloads with
     * ProductLoadTask option position. Callers use 4 to reload after clearing and 6 to import
     * after clearing. clearAllFilters or clearFilters resets everything; otherwise the level in
     * filterLevel and the levels below it are reset.
     */
    public final void resetFilters(int position) {
        fabMenu.close(true);
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!searchViewSecondary.isIconified()) {
            searchViewSecondary.setIconified(true);
            searchViewSecondary.setIconified(true);
        }
        new ArrayList<>();

        // A full reset sets every toggle and cycle to its off state and empties activeFilters. It
        // also restores the option lists captured when ProductLoadTask option 0 ran.
        if (clearAllFilters || clearFilters) {
            // Reset common filters
            canSync = false;
            addButton.setColorNormalResId(R.color.colorAccent);
            brandList = StringViewUtils.setButtonTag(0, addButton);
            closeOnBack = false;
            discountFilterActive = false;
            fabBulk.setColorNormalResId(R.color.colorAccent);
            filteredBrandList = StringViewUtils.setButtonTag(0, fabBulk);
            discountFilterOn = false;
            exportPending = false;
            fabCancel.setColorNormalResId(R.color.colorAccent);
            filteredFamilyList = StringViewUtils.setButtonTag(0, fabCancel);
            dirty = false;
            filterD = false;
            fabCancel2.setColorNormalResId(R.color.colorAccent);
            filteredS = StringViewUtils.setButtonTag(0, fabCancel2);
            discountApplied = false;
            confirmEnabled = false;
            fabFinish.setColorNormalResId(R.color.colorAccent);
            availableFilters = StringViewUtils.setButtonTag(0, fabFinish);
            filterVOn = false;
            activeFilters.clear();
            fabPrint.setColorNormalResId(R.color.colorAccent);
            fabPrint.setImageResource(R.mipmap.con_stock);
            fabPrint.setLabelText("Filtrar por stock");
            pageNumber = 0;
            fabDiscount.setColorNormalResId(R.color.colorAccent);
            fabDiscount.setImageResource(R.mipmap.con_descuento);
            fabDiscount.setLabelText("Filtrar por descuento");
            discountCount = 0;
            fabPreAuth.setColorNormalResId(R.color.colorAccent);
            fabPreAuth.setImageResource(R.mipmap.regalito_white);
            fabPreAuth.setLabelText("Dtos. pre autorizados");
            preAuthCount = 0;
            fabAdd.setColorNormalResId(R.color.colorAccent);
            fabCopy.setColorNormalResId(R.color.colorAccent);
            loadingFlag = false;
            editable2 = false;
            fabFilter.setVisibility(View.GONE);
            filteredGroupList = new ArrayList<>(codeList);
            brands = new ArrayList<>(labelList);
            filteredC = new ArrayList<>(originalC);
            fabMostBought.setColorNormalResId(R.color.colorAccent);
            fabMostBought.setLabelText("Productos más comprados");
            lastQuery = "";
            mostBoughtProducts.clear();

        } else { // Reset the chosen filter level and the ones that depend on it
            // Example: with filterLevel 1, levels 1 to 3 are reset and their option lists
            // restored, while level 0 and the provider level keep their selections.
            switch (filterLevel) {
                case 0: {
                    canSync = false;
                    addButton.setColorNormalResId(R.color.colorAccent);
                    brandList = StringViewUtils.setButtonTag(0, addButton);
                    closeOnBack = false;
                    resetFilterN();
                    resetFilterQ();
                    resetFilterS();
                    filteredGroupList = new ArrayList<>(codeList);
                    brands = new ArrayList<>(labelList);
                    filteredC = new ArrayList<>(originalC);
                    // After the resets, "3" is removed only when no level outside this reset still
                    // has its flag, for example when no provider filter is set.
                    if (!discountFilterActive && !exportPending && !filterD && !confirmEnabled) {
                        activeFilters.remove("3");
                    }
                    break;
                }
                case 1: {
                    resetFilterN();
                    resetFilterQ();
                    resetFilterS();
                    brands = new ArrayList<>(labelList);
                    filteredC = new ArrayList<>(originalC);
                    if (!canSync && !exportPending && !filterD && !confirmEnabled) {
                        activeFilters.remove("3");
                    }
                    break;
                }
                case 2: {
                    resetFilterQ();
                    resetFilterS();
                    filteredC = new ArrayList<>(originalC);
                    if (!canSync && !discountFilterActive && !filterD && !confirmEnabled) {
                        activeFilters.remove("3");
                    }
                    break;
                }
                case 3:
                    resetFilterS();
                    if (!canSync && !discountFilterActive && !exportPending && !confirmEnabled) {
                        activeFilters.remove("3");
                    }
                    break;
                case 4:
                    confirmEnabled = false;
                    fabFinish.setColorNormalResId(R.color.colorAccent);
                    availableFilters = StringViewUtils.setButtonTag(0, fabFinish);
                    filterVOn = false;
                    if (!canSync && !discountFilterActive && !exportPending && !filterD) {
                        activeFilters.remove("3");
                    }
                    break;
            }
        }
        loadTask = new ProductLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{position});
    }

    // ---- merged from Wizard_order_2_pro_p1.3.java ----

    public MenuItem searchItem;

    /**
     * True after a barcode scan. It sends updateLineDiscounts down its barcode branch and makes
     * the quantity dialog's Cancel reopen the scanner.
     */
    public boolean barcodeMode;

    public List<String> lineList;

    public List<String> filterNames;

    public EditText discountInput;

    /**
     * The "home" extra, forwarded to the screens opened from here.
     */
    public int homeFlag;

    public MenuItem buscarItem;

    /**
     * Number of codes in the order, shown on the cart badge. Each change should be paired with the
     * same change to addedCodes.
     */
    public int addedCount = 0;

    /**
     * General percentages applied after the line discounts in updateLineDiscounts. discount1 and
     * discount2 follow it in the cascade.
     */
    public double discount = 0.0;

    public double discount1 = 0.0;

    public double discount2 = 0.0;

    /**
     * UNIDADESPACK config value. "1" validates barcode quantities against the unit increment and
     * "2" against the package size.
     */
    public String defaultQuantity = "1";

    public String exportChannel;


    /**
     * Applies the quantity dialog's values to one line. duplicar 1 means the line is a duplicate.
     * Barcode mode edits selectedProduct and falls back to its database discounts. Otherwise the
     * line is found on the current page by the code shown in rootView, may be duplicated with a
     * fresh list price, and falls back to the discounts stored in newProducts.
     */
    public final void updateLineDiscounts(
            int duplicar,
            String quantity,
            String dtoText,
            String dto1Text,
            String dto2Text,
            String dto3Text,
            String dto4Text) {
        double ivaAmount = 0.0;
        if (barcodeMode) {
            // A non-numeric quantity throws here before anything changes.
            double parsedQuantity = Double.parseDouble(quantity);
            boolean quantityOk = true;

            // Optionally require the quantity to be a multiple of the unit or package increment
            if (validateQuantity.equals("1")) {
                switch (defaultQuantity) {
                    case "1":
                        try {
                            double incremento = Double.parseDouble(selectedProduct.incremento);
                            // BigDecimal avoids floating remainders; 0.3 over 0.1 gives 0 this
                            // way. For example, quantity 6 with increment 3 passes, 7 is rejected,
                            // and increment 0 always fails. If the increment cannot be parsed, the
                            // quantity is accepted.
                            quantityOk = incremento != 0 && BigDecimal.valueOf(parsedQuantity).remainder(BigDecimal.valueOf(incremento)).signum() == 0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo optener el incremento unidad");
                        }
                        break;
                    case "2":
                        try {
                            // Package check with a double remainder. For example, 12 with package
                            // size 6 passes and 13 fails.
                            quantityOk = parsedQuantity % Double.parseDouble(selectedProduct.getBulto()) == 0.0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo optener el incremento bulto");
                        }
                        break;
                    default:
                        break;
                }
            }

            if (quantityOk) {
                String formattedDto = HelperApp.formatNumber(this, dtoText);
                String formattedDto1 = HelperApp.formatNumber(this, dto1Text);
                String formattedDto2 = HelperApp.formatNumber(this, dto2Text);
                String formattedDto3 = HelperApp.formatNumber(this, dto3Text);
                String formattedDto4 = HelperApp.formatNumber(this, dto4Text);
                // The product is read again from the database so its default discounts can stand
                // in for typed values that fail to parse.
                ProductModel current = (ProductModel) ((List) ProductModel.parseCursor(AppDatabase.getInstance(this)
                        .getProductForClient(client, selectedProduct.getIdentificador(), false, channel), this,
                        client.getListapre(), discount, discount1, discount2, client, channel).get(0)).get(0);
                double dto = current.dto;
                double dto1 = current.dto1;
                double dto2 = current.dto2;
                double dto3 = current.dto3;
                double dto4 = current.dto4;
                // Only the exact text "0" removes the line; "0.0" is treated as a quantity.
                boolean removed = quantity.equals("0");
                boolean modified;
                if (removed) {
                    if (!selectedProduct.getEnable().equals("S")) {
                        // The badge count goes down only if the code was counted, which keeps
                        // addedCount and addedCodes matched.
                        if (addedCount != 0 && addedCodes.contains(selectedProduct.getIdentificador())) {
                            addedCount--;
                            addedCodes.remove(selectedProduct.getIdentificador());
                            updateBadge();
                        }
                        selectedProduct.setEnable("S");
                        if (duplicar != 1) {
                            ((CardView) rootView.findViewById(R.id.cvProducto))
                                    .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                    modified = false;
                } else {
                    if (!addedCodes.contains(selectedProduct.getIdentificador())) {
                        addedCount++;
                        addedCodes.add(selectedProduct.getIdentificador());
                        updateBadge();
                    }
                    selectedProduct.setEnable("N");
                    // Typed discounts are parsed in order. If one fails, the earlier ones keep
                    // their typed values and the rest keep the database values.
                    try {
                        dto = Double.parseDouble(formattedDto);
                        dto1 = Double.parseDouble(formattedDto1);
                        dto2 = Double.parseDouble(formattedDto2);
                        dto3 = Double.parseDouble(formattedDto3);
                        dto4 = Double.parseDouble(formattedDto4);
                    } catch (Exception e) {
                        StringViewUtils.logError(e,
                                new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    modified = true;
                }
                selectedProduct.setCantidad(HelperApp.formatNumber(this, quantity));
                double price = Double.parseDouble(selectedProduct.price);
                try {
                    // Prices are only recalculated when the line is removed or its discounts changed
                    boolean unchanged = !removed
                            && selectedProduct.dto == dto
                            && selectedProduct.dto1 == dto1
                            && selectedProduct.dto2 == dto2
                            && selectedProduct.dto3 == dto3
                            && selectedProduct.dto4 == dto4;
                    if (!unchanged) {
                        String dtoType = selectedProduct.getDesprea();
                        double extraDiscount = selectedProduct.getDtopromo();
                        // applyDiscounts' index 0 is taken as the line total and index 1 as the
                        // price after the line discounts. Their difference from price is the
                        // discount amount shown on the card.
                        double[] prices = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4,
                                dtoType, extraDiscount);
                        double total = prices[0];
                        double discountAmount = price - prices[1];
                        String[] discountValues = new String[6];
                        discountValues[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                        discountValues[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                        discountValues[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                        discountValues[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                        discountValues[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                        discountValues[5] = HelperApp.formatNumber(this, selectedProduct.getDesprea());
                        String discountText = HelperApp.buildDiscountText(this, currencySymbol,
                                HelperApp.formatAmount(this, discountAmount), discountValues);
                        // General discounts cascade on the net price. For example, net 90 with
                        // discount 10 takes 9 and leaves 81; discount1 5 then takes 4.05, and
                        // discount2 2 takes 2% of 76.95, which is 1.539.
                        double net = price - discountAmount;
                        double generalDiscount = discount / 100.0 * net;
                        double afterGeneral = net - generalDiscount;
                        double generalDiscount1 = discount1 / 100.0 * afterGeneral;
                        double generalDiscount2 = discount2 / 100.0 * (afterGeneral - generalDiscount1);
                        // Products with apboni "0" get no general discount.
                        if (selectedProduct.getApboni().equals("0")) {
                            generalDiscount = 0.0;
                            generalDiscount1 = 0.0;
                            generalDiscount2 = 0.0;
                        }
                        // A 100% discount marks a gift: the total from calculatePrices is kept as is
                        if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                            double base = StringViewUtils.subtractAll(net, generalDiscount, generalDiscount1,
                                    generalDiscount2);
                            // IVA is the product's rate applied to the discounted base. The total
                            // is base plus IVA plus internal taxes.
                            ivaAmount = selectedProduct.iva * base / 100.0;
                            ((TextView) rootView.findViewById(R.id.iva))
                                    .setText(currencySymbol + HelperApp.formatAmount(this, ivaAmount));
                            total = base + ivaAmount + selectedProduct.impinternos;
                        }
                        String totalText = String.valueOf(total);
                        selectedProduct.descuentos = discountText;
                        // Price and priceoriginal both receive the total including tax, so a later
                        // edit starts from that value.
                        selectedProduct.setPrice(totalText);
                        selectedProduct.priceoriginal = totalText;
                        selectedProduct.dto = dto;
                        selectedProduct.dto1 = dto1;
                        selectedProduct.dto2 = dto2;
                        selectedProduct.dto3 = dto3;
                        selectedProduct.dto4 = dto4;
                        selectedProduct.modifdto = modified;
                        selectedProduct.iva_importe = String.valueOf(ivaAmount);
                    }
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "),
                            "Wizard2");
                }
                // Puts the edited line into cartProducts and refreshes the discount groups before
                // the page redraws.
                updateItems(cartProducts, selectedProduct, true);
                productAdapter.currentAdapter.notifyDataSetChanged();
            } else {
                // A rejected quantity only shows an error toast; the line stays as it was.
                HelperApp.showToast(R.color.toast_error, getBaseContext(),
                        getBaseContext().getString(R.string.txt_error_value_cant));
            }
        } else {
            String formattedDto = HelperApp.formatNumber(this, dtoText);
            String formattedDto1 = HelperApp.formatNumber(this, dto1Text);
            String formattedDto2 = HelperApp.formatNumber(this, dto2Text);
            String formattedDto3 = HelperApp.formatNumber(this, dto3Text);
            String formattedDto4 = HelperApp.formatNumber(this, dto4Text);
            // Outside barcode mode, the card in rootView identifies the line through its code
            // field and receives the new quantity.
            TextView quantityView = (TextView) rootView.findViewById(R.id.card_number);
            String identifier = ((TextView) rootView.findViewById(R.id.identificador)).getText().toString();
            int index = 0;
            // index tracks the line's position on the current page, where a duplicate is inserted
            // and from which a removed duplicate is taken out.
            for (ProductModel model : getAdapter2().products) {
                if (model.getName() != null && model.getIdentificador() != null
                        && model.getIdentificador().equals(identifier)) {
                    double parsedQuantity = Double.parseDouble(quantity);
                    if (duplicar == 1) {
                        // The copy gets a suffix of "_" plus a random UUID, so its code differs
                        // from the original. The identifier is cut back to the base code for the
                        // price lookup.
                        model = model.copy();
                        model.isnew = true;
                        model.setIdentificador(model.getIdentificador() + "_" + UUID.randomUUID().toString());
                        if (identifier.contains("_")) {
                            identifier = identifier.substring(0, identifier.indexOf("_"));
                        }
                        // A client with no price list gets price "0" on the duplicate.
                        if (client.getListapre().equals("")) {
                            model.price = "0";
                        } else {
                            // Columns: 0 is JSON with "precio", 1 a percent discount, 2 a fixed
                            // price. The percent wins over the fixed price. For example, precio
                            // 200 with 10% gives 180.0; with percent 0 and fixed "150", the price
                            // is "150".
                            Cursor priceCursor = AppDatabase.getInstance(this).getClientPricing(client, identifier, channel);
                            if (priceCursor != null && priceCursor.moveToNext()) {
                                try {
                                    JSONObject object = new JSONObject(priceCursor.getString(0));
                                    if (object.has("precio")) {
                                        String listPrice = object.getString("precio");
                                        double percentDiscount;
                                        if (priceCursor.getString(1) == null) {
                                            percentDiscount = 0.0;
                                        } else {
                                            percentDiscount = Double.parseDouble(priceCursor.getString(1));
                                        }
                                        String fixedPrice;
                                        if (priceCursor.getString(2) == null) {
                                            fixedPrice = "";
                                        } else {
                                            fixedPrice = priceCursor.getString(2);
                                        }
                                        if (percentDiscount != 0.0) {
                                            listPrice = String.valueOf(Double.parseDouble(listPrice)
                                                    - Double.parseDouble(listPrice) * percentDiscount / 100.0);
                                        } else if (!fixedPrice.equals("")) {
                                            listPrice = fixedPrice;
                                        }
                                        model.price = listPrice;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (priceCursor != null) {
                                priceCursor.close();
                            }
                        }
                    }
                    try {
                        // Compares the typed discounts with the automatic ones for this quantity.
                        // Any difference with a non-zero quantity marks the line as manually
                        // modified and shows the indicator. For example, auto 5 and typed 10 mark
                        // it.
                        double[] defaultDiscounts = AppDatabase.getInstance(this)
                                .findDtoAuto(client, model.grupo_dto, parsedQuantity, user.getPermisos().codigoempresa,
                                        model.getDtocli(), model.getPrecli(), model.incremento, model.getBulto());
                        if (parsedQuantity != 0.0 && (defaultDiscounts[0] != Double.parseDouble(formattedDto)
                                || defaultDiscounts[1] != Double.parseDouble(formattedDto1)
                                || defaultDiscounts[2] != Double.parseDouble(formattedDto2)
                                || defaultDiscounts[3] != Double.parseDouble(formattedDto3)
                                || defaultDiscounts[4] != Double.parseDouble(formattedDto4))) {
                            model.modifdto = true;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                        } else {
                            model.modifdto = false;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A typed discount containing "100" marks a duplicate as a gift on its card.
                    boolean isGift = formattedDto.contains("100") || formattedDto1.contains("100")
                            || formattedDto2.contains("100") || formattedDto3.contains("100")
                            || formattedDto4.contains("100");
                    if (model.isnew) {
                        TextView typeView = (TextView) rootView.findViewById(R.id.card_tipo);
                        typeView.setText("Producto Duplicado");
                        if (isGift) {
                            typeView.setText("Producto Duplicado | REGALO");
                        }
                    }
                    // The line must exist in newProducts, except a new duplicate, which uses its own
                    // copied discounts. These are the fallback when the typed ones fail to parse.
                    ProductModel storedModel = duplicar == 1 ? model : HelperApp.findProduct(model.getIdentificador(), newProducts);
                    double dto = storedModel.dto;
                    double dto1 = storedModel.dto1;
                    double dto2 = storedModel.dto2;
                    double dto3 = storedModel.dto3;
                    double dto4 = storedModel.dto4;
                    boolean removed = quantity.equals("0");
                    // On removal, the typed discounts are applied only to a line that was in the
                    // order. A removed duplicate is also taken off the page list.
                    if (removed) {
                        if (!model.getEnable().equals("S")) {
                            if (addedCount != 0 && addedCodes.contains(model.getIdentificador())) {
                                addedCount--;
                                addedCodes.remove(model.getIdentificador());
                                if (model.isnew) {
                                    getAdapter2().products.remove(index);
                                }
                                updateBadge();
                            }
                            model.setEnable("S");
                            if (duplicar != 1) {
                                ((CardView) rootView.findViewById(R.id.cvProducto))
                                        .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                            try {
                                dto = Double.parseDouble(formattedDto);
                                dto1 = Double.parseDouble(formattedDto1);
                                dto2 = Double.parseDouble(formattedDto2);
                                dto3 = Double.parseDouble(formattedDto3);
                                dto4 = Double.parseDouble(formattedDto4);
                            } catch (Exception e) {
                                StringViewUtils.logError(e,
                                        new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "),
                                        "Wizard2");
                            }
                        }
                    } else {
                        // A positive quantity counts the code once, marks the line "N" and
                        // highlights an original card.
                        if (!addedCodes.contains(model.getIdentificador())) {
                            addedCount++;
                            addedCodes.add(model.getIdentificador());
                            updateBadge();
                        }
                        model.setEnable("N");
                        if (duplicar != 1) {
                            ((CardView) rootView.findViewById(R.id.cvProducto))
                                    .setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }
                        try {
                            dto = Double.parseDouble(formattedDto);
                            dto1 = Double.parseDouble(formattedDto1);
                            dto2 = Double.parseDouble(formattedDto2);
                            dto3 = Double.parseDouble(formattedDto3);
                            dto4 = Double.parseDouble(formattedDto4);
                        } catch (Exception e) {
                            StringViewUtils.logError(e,
                                    new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "),
                                    "Wizard2");
                        }
                    }
                    model.setCantidad(HelperApp.formatNumber(this, quantity));
                    // Only an original line shows its quantity on the card; a duplicate has no
                    // card yet.
                    if (duplicar != 1) {
                        quantityView.setText(HelperApp.formatNumber(this, quantity));
                    }
                    double price = Double.parseDouble(model.price);
                    try {
                        // Prices are only recalculated when the line is removed or its discounts changed
                        boolean unchanged = !removed
                                && model.dto == dto
                                && model.dto1 == dto1
                                && model.dto2 == dto2
                                && model.dto3 == dto3
                                && model.dto4 == dto4;
                        if (!unchanged) {
                            String dtoType = model.getDesprea();
                            double extraDiscount = model.getDtopromo();
                            double[] prices = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4,
                                    dtoType, extraDiscount);
                            double total = prices[0];
                            double discountAmount = price - prices[1];
                            String[] discountValues = new String[6];
                            discountValues[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                            discountValues[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                            discountValues[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                            discountValues[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                            discountValues[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                            discountValues[5] = HelperApp.formatNumber(this, model.getDesprea());
                            String discountText = HelperApp.buildDiscountText(this, currencySymbol,
                                    HelperApp.formatAmount(this, discountAmount), discountValues);
                            double net = price - discountAmount;
                            double generalDiscount = discount / 100.0 * net;
                            double afterGeneral = net - generalDiscount;
                            double generalDiscount1 = discount1 / 100.0 * afterGeneral;
                            double generalDiscount2 = discount2 / 100.0 * (afterGeneral - generalDiscount1);
                            if (model.getApboni().equals("0")) {
                                generalDiscount = 0.0;
                                generalDiscount1 = 0.0;
                                generalDiscount2 = 0.0;
                            }
                            // A 100% discount marks a gift: the total from calculatePrices is kept as is
                            if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                double base = StringViewUtils.subtractAll(net, generalDiscount, generalDiscount1,
                                        generalDiscount2);
                                ivaAmount = model.iva * base / 100.0;
                                ((TextView) rootView.findViewById(R.id.iva))
                                        .setText(currencySymbol + HelperApp.formatAmount(this, ivaAmount));
                                total = base + ivaAmount + model.impinternos;
                            }
                            String totalText = String.valueOf(total);
                            model.descuentos = discountText;
                            model.setPrice(totalText);
                            model.priceoriginal = totalText;
                            model.dto = dto;
                            model.dto1 = dto1;
                            model.dto2 = dto2;
                            model.dto3 = dto3;
                            model.dto4 = dto4;
                            model.iva_importe = String.valueOf(ivaAmount);
                            // An original card shows the new total and discount text; a
                            // duplicate's card is drawn after insertion.
                            if (duplicar != 1) {
                                ((TextView) rootView.findViewById(R.id.card_description))
                                        .setText(currencySymbol + HelperApp.formatAmount(this, total));
                                ((TextView) rootView.findViewById(R.id.descuentos)).setText(discountText);
                            }
                        }
                    } catch (Exception e) {
                        StringViewUtils.logError(e,
                                new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    // A duplicate is inserted right after the original. Otherwise the entry in
                    // newProducts with its code is updated.
                    if (duplicar == 1) {
                        model.isnew = true;
                        insertProductAt(index + 1, model);
                    } else {
                        newProducts = HelperApp.replaceProduct(newProducts, model, index, !model.isnew);
                    }
                    updateItems(cartProducts, model, true);
                    // updateItems put the line into cartProducts, so a removed line is taken out
                    // again here.
                    if (removed) {
                        cartProducts.remove(model);
                    }
                    // Only the first line with the card's code is edited.
                    break;
                }
                index++;
            }
        }
        // The keyboard is hidden on every path, including a rejected quantity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // ---- merged from Wizard_order_2_pro_p1.4.java ----


    public static ArrayList savedFiltersLevel4;

    /**
     * The txtcategoria label that shows the current page title. bindProductAdapter and
     * toggleProductList set it.
     */
    public static TextView countLabel;

    /**
     * The first HelperApp created in onCreate. bindProductAdapter groups products through it.
     */
    public static HelperApp helper;

    /**
     * Copies of the selection restored by the latest level undo. savedFiltersLevel1 to
     * savedFiltersLevel4 do the same for their levels.
     */
    public static List<String> savedFiltersLevel0;

    public static List<String> savedFiltersLevel1;

    public static List<String> savedFiltersLevel2;

    public static List<String> savedFiltersLevel3;

    public int count;

    public String clientCode;

    /**
     * Products grouped into pages by helper.groupProducts according to clientCode.
     */
    public LinkedHashMap<String, List<ProductModel>> productsByCategory;

    /**
     * Selection restored by the latest level 0 undo. The fields down to level 4 follow the same
     * pattern.
     */
    public List<String> selectedFiltersLevel0;

    public List<String> selectedFiltersLevel1;

    public List<String> selectedFiltersLevel2;

    public List<String> selectedFiltersLevel3;

    public List<String> selectedFiltersLevel4;

    /**
     * The level 0 query list as it was before the latest applyFilter, used for a one-step undo.
     * Undoing empties it, and an empty undo list resets the level.
     */
    public ArrayList filterOptionsLevel0;

    public ArrayList filterOptionsLevel1;

    public ArrayList filterOptionsLevel2;

    public ArrayList filterOptionsLevel3;

    public ArrayList filterOptionsLevel4;

    /**
     * The cart menu icon. updateBadge draws addedCount into its ic_badge layer; it stays null
     * until the menu exists.
     */
    public LayerDrawable badgeDrawable;


    /**
     * Highlights the sort button that matches defaultViewMode: "1" code ascending, "2" code
     * descending, "3" name ascending, "4" name descending, "5" amount. When the mode equals the
     * company default, only the default button is highlighted. Then it reloads with option 1 and
     * hides the sort menu.
     */
    public final void updateFabColors() {
        fabAddProduct.setColorNormalResId(R.color.colorPrimary);
        switch (defaultViewMode) {
            case "1":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorPrimary);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "2":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorPrimary);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "3":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorPrimary);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "4":
                fabAdd.setColorNormalResId(R.color.colorPrimary);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "5":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorPrimary);
        }

        if (defaultViewMode.equals(currentViewMode)) {
            fabAll.setColorNormalResId(R.color.colorPrimary);
            fabAdd.setColorNormalResId(R.color.colorAccent);
            fabOption5.setColorNormalResId(R.color.colorAccent);
            fabConfirm2.setColorNormalResId(R.color.colorAccent);
            fabOption2.setColorNormalResId(R.color.colorAccent);
            fabConfirm.setColorNormalResId(R.color.colorAccent);
        } else {
            fabAll.setColorNormalResId(R.color.colorAccent);
        }
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        fabMenu2.setVisibility(View.GONE);
    }



    /**
     * Undoes the filter whose code was applied last; with no filters it only refreshes the header.
     * Toggles and cycles go back to off and reload. Code "3" restores the previous selection of
     * the level in filterLevel, and "3" itself stays in activeFilters.
     */
    public final void processFilterSelection() {
        int filterType;

        if (activeFilters.size() > 0) {
            firstRender = true;
            // Removes the most recently applied filter
            switch ((String) UiHelpers.getFromEnd(activeFilters, 1)) {
                case "1":
                    filterType = 0;
                    break;
                case "2":
                    filterType = 1;
                    break;
                case "3":
                    filterType = 2;
                    break;
                case "4":
                    filterType = 3;
                    break;
                case "5":
                    filterType = 4;
                    break;
                case "8":
                    filterType = 5;
                    break;
                case "9":
                    filterType = 6;
                    break;
                case "10":
                    filterType = 7;
                    break;
                default:
                    filterType = -1;
                    break;
            }

            switch (filterType) {
                case 0:
                    activeFilters.remove("1");
                    searchQuery = "";
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case 1:
                    activeFilters.remove("2");
                    fabPrint.setImageResource(R.mipmap.con_stock);
                    fabPrint.setColorNormalResId(R.color.colorAccent);
                    fabPrint.setLabelText("Filtrar por stock");
                    pageNumber = 0;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case 2:
                    // Example: picking rubro A and then rubro B leaves the undo list [A] and
                    // cartCodes [B]. One undo restores [A] and empties the undo list, so a second
                    // undo resets the level through resetFilters(4).
                    switch (filterLevel) {
                        case 0:
                            selectedFiltersLevel0 = new ArrayList<>(filterOptionsLevel0);
                            savedFiltersLevel0 = new ArrayList<>(filterOptionsLevel0);
                            if (filterOptionsLevel0.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            cartCodes = new ArrayList<>(filterOptionsLevel0);
                            filterOptionsLevel0 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 1:
                            selectedFiltersLevel1 = new ArrayList<>(filterOptionsLevel1);
                            savedFiltersLevel1 = new ArrayList<>(filterOptionsLevel1);
                            if (filterOptionsLevel1.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            categoryNames = new ArrayList<>(filterOptionsLevel1);
                            filterOptionsLevel1 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 2:
                            selectedFiltersLevel2 = new ArrayList<>(filterOptionsLevel2);
                            savedFiltersLevel2 = new ArrayList<>(filterOptionsLevel2);
                            if (filterOptionsLevel2.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            brandNames = new ArrayList<>(filterOptionsLevel2);
                            filterOptionsLevel2 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 3:
                            selectedFiltersLevel3 = new ArrayList<>(filterOptionsLevel3);
                            savedFiltersLevel3 = new ArrayList<>(filterOptionsLevel3);
                            if (filterOptionsLevel3.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            filteredByType = new ArrayList<>(filterOptionsLevel3);
                            filterOptionsLevel3 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 4:
                            selectedFiltersLevel4 = new ArrayList<>(filterOptionsLevel4);
                            savedFiltersLevel4 = new ArrayList<>(filterOptionsLevel4);
                            if (filterOptionsLevel4.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            filteredStock = new ArrayList<>(filterOptionsLevel4);
                            filterOptionsLevel4 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    activeFilters.remove("4");
                    // "4" is only present while loadingFlag is true, so flipping the flag turns
                    // the star filter off.
                    loadingFlag = !loadingFlag;
                    fabCopy.setColorNormalResId(R.color.colorAccent);
                    fabCopy.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case 4:
                    activeFilters.remove("5");
                    // Same for the most-ordered toggle and code "5".
                    editable2 = !editable2;
                    fabCart.setColorNormalResId(R.color.colorAccent);
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case 5:
                    activeFilters.remove("8");
                    fabDiscount.setImageResource(R.mipmap.con_stock);
                    fabDiscount.setColorNormalResId(R.color.colorAccent);
                    fabDiscount.setLabelText("Filtrar por descuento");
                    discountCount = 0;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case 6:
                    activeFilters.remove("9");
                    fabPreAuth.setImageResource(R.mipmap.con_stock);
                    fabPreAuth.setColorNormalResId(R.color.colorAccent);
                    fabPreAuth.setLabelText("Dtos. pre autorizados");
                    preAuthCount = 0;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case 7:
                    activeFilters.remove("10");
                    fabMostBought.setColorNormalResId(R.color.colorAccent);
                    fabMostBought.setLabelText("Productos m\u00e1s comprados");
                    lastQuery = "";
                    mostBoughtProducts.clear();
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                default:
                    break;
            }
        } else {
            updateTitleAndIcons(counter, false);
        }
    }


    /**
     * Hides the soft keyboard for the window that holds view.
     */
    public void hideKeyboardView(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Obtener el token de la ventana para ocultar el teclado
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Groups products into pages, works out the general bonification percentages, builds a new
     * ProductPagerAdapter4 with them and the user's discount permissions, and attaches it to the
     * pager. groupProducts returns the grouped map at index 0 and the first page title at index 1.
     */
    public final void bindProductAdapter(List<ProductModel> products, boolean sortAlphabetically) {
        productsByCategory = new LinkedHashMap<>();
        Object[] categoryData = helper.groupProducts(productsByCategory, products, paginationSize, clientCode);
        productsByCategory = (LinkedHashMap<String, List<ProductModel>>) categoryData[0];

        // With sortAlphabetically false the layout is read from the existing productAdapter, so a
        // false argument needs an adapter already built.
        boolean isGrouped = sortAlphabetically ? true : productAdapter.listLayout;
        if (sortAlphabetically) {
            new LinkedHashMap<>(productsByCategory);
        }

        // Without an order, the percentages come straight from the client. For example, bonifica
        // "5", bon1 "2", bon2 "0" give 5, 2 and 0.
        if (order == null) {
            // Estado inicial de bonificaciones
            discountPct1 = Double.parseDouble(client.getBonifica());
            discountPct2 = Double.parseDouble(client.getBon1());
            discountPct3 = Double.parseDouble(client.getBon2());
        } else if (order.getBoniRec() != null) {
            // Aplicar bonificaciones desde objeto PedidoModel
            if (Double.parseDouble(client.getBonifica()) > 0
                    || Double.parseDouble(client.getBoni2()) > 0
                    || Double.parseDouble(client.getBon1()) > 0
                    || Double.parseDouble(client.getBon2()) > 0) {
                if (order == null) {
                    order = new PedidoModel();
                    order.cliente = client;
                }
                if (order.findBoniRec("001") == null) {
                    double discount = Double.parseDouble(Double.parseDouble(client.getBoni2()) > 0
                            ? client.getBoni2() : client.getBonifica());
                    order.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0", discount));
                }
                if (order.findBoniRec("101") == null) {
                    double discount = Double.parseDouble(client.getBon1());
                    order.addBoniRec(new BonificacionRecargo("101", "B", "GEN", "0", discount));
                }
                if (order.findBoniRec("201") == null) {
                    double discount = Double.parseDouble(client.getBon2());
                    order.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0", discount));
                }
                discountPct1 = order.findBoniRec("001").getBrPercentage();
                discountPct2 = order.findBoniRec("101").getBrPercentage();
                discountPct3 = order.findBoniRec("201").getBrPercentage();
            } else {
                discountPct1 = 0;
                discountPct2 = 0;
                discountPct3 = 0;
            }
        } else {
            // Sin bonificaciones en el pedido
            discountPct1 = 0;
            discountPct2 = 0;
            discountPct3 = 0;
        }

        productAdapter = new ProductPagerAdapter4(this, productsByCategory, paginationSize, clientCode,
                maxRetries, boxConfig, labels, defaultQuantity, client, channel, isGrouped,
                isAcopio, order != null ? order.getBoniRec() : null, priceList3,
                user.getPermisos().p_pedidos_descuento,
                user.getPermisos().descuento2,
                user.getPermisos().descuento3,
                user.getPermisos().descuento4,
                user.getPermisos().descuento5,
                editable, false, validateQuantity);

        // Old page views are removed before the new adapter is attached.
        pager.removeAllViews();
        pager.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

        try {
            // A missing or non-text title leaves the label empty.
            countLabel.setText((String) categoryData[1]);
        } catch (Exception e) {
            countLabel.setText("");
        }

        // The badge is refreshed for every count, so a count that has gone back to zero is shown
        // as well.
        updateBadge();
    }


    /**
     * Puts each order line in place of the catalogue entry with the same code, then rebinds. Lines
     * whose code is not in cartProducts are not added.
     */
    public final void refreshProductOrder() {
        for (ProductModel product : products2) {
            for (int i = 0; i < cartProducts.size(); i++) {
                if (cartProducts.get(i).getIdentificador().equals(product.getIdentificador())) {
                    cartProducts.remove(cartProducts.get(i));
                    cartProducts.add(i, product);
                    break;
                }
            }
        }
        bindProductAdapter(cartProducts, false);
    }


    /**
     * Does nothing before the menu exists. Otherwise it reuses the BadgeDrawable already in the
     * ic_badge layer, or creates one, sets its text to addedCount, and mutates the icon so other
     * users of the same drawable keep their own state.
     */
    public final void updateBadge() {
        if (badgeDrawable != null) {
            BadgeDrawable badgeIcon;
            Drawable existingIcon = badgeDrawable.findDrawableByLayerId(R.id.ic_badge);
            if (existingIcon == null || !(existingIcon instanceof BadgeDrawable)) {
                badgeIcon = new BadgeDrawable(this);
            } else {
                badgeIcon = (BadgeDrawable) existingIcon;
            }
            badgeIcon.setText(String.valueOf(addedCount));
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badgeIcon);
        }
    }

    // ---- merged from Wizard_order_2_pro_p1.5.java ----

    public static String empresaDespreautCondition;

    // true while the full product list is shown, false while only the added products are
    public static boolean showingFullList = true;

    public MenuItem barcodeItem;

    public MenuItem importItem;

    public MenuItem discountItem;

    public FloatingActionButton fabOption3;

    /**
     * The full list's page groups, saved when the added-products view opens and shown again when
     * it closes.
     */
    public LinkedHashMap<String, List<ProductModel>> groupedProducts;

    public boolean loadingData;

    /**
     * Lines the cart screen returned with a non-OK result. They feed the added-products view,
     * barcode lookups and the pre-authorised updates.
     */
    public ArrayList<ProductModel> addedProducts = new ArrayList<>();

    /**
     * Shown once by toggleProductList(true) and then replaced by an empty list.
     */
    public ArrayList<ProductModel> importedProducts = new ArrayList<>();

    public ArrayList<ProductModel> receivedProducts;

    public int selectedPage;

    /**
     * The user's company code, passed to pricing, barcode and discount lookups.
     */
    public String companyCode;

    public double discountDifference;

    /**
     * Code to quantity, from the "mapsids" extra of the pre-authorised discounts screen.
     */
    public HashMap<String, Double> discountsById;

    /**
     * Set in onCreate. While it is true, cancelling the loading dialog also closes the activity.
     */
    public boolean barcodeEnabled = false;

    /**
     * Set around resetFilters(6) during an import to reset every filter level.
     */
    public boolean clearFilters = false;

    public int adapterMode = 2;

    public String listCode;

    public String savedReportId;


    /**
     * Switches between the full catalogue and a list of added or imported products. Opening hides
     * search, filter and import actions and binds the smaller list; closing restores the actions
     * and the saved groups without reloading. The restore reads order.getBoniRec(), so order must
     * exist. The flag flips at the end.
     */
    public final void toggleProductList(boolean showImported) {
        if (showingFullList) {
            optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
            // The full list's groups are saved before bindProductAdapter replaces productAdapter.
            groupedProducts = new LinkedHashMap<>(productAdapter.productsByGroup);
            searchItem.setVisible(false);
            filterItem.setVisible(false);
            barcodeItem.setVisible(false);
            importItem.setVisible(false);
            clearItem.setVisible(false);
            discountItem.setVisible(false);
            totalLabel.setVisibility(View.GONE);
            // While imported products are shown, the navigation actions are hidden too.
            if (importedProducts.size() > 0) {
                optionsMenu.findItem(R.id.action_home).setVisible(false);
                optionsMenu.findItem(R.id.action_agregados).setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
                optionsMenu.findItem(R.id.item_count).setVisible(false);
                optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
            }
            if (showImported) {
                toolbar.setTitle("Productos importados");
                bindProductAdapter(importedProducts, false);
            } else {
                toolbar.setTitle("Productos agregados");
                bindProductAdapter(new ArrayList<>(addedProducts), false);
            }
            importedProducts = new ArrayList<>();
        } else {
            toolbar.setTitle("");
            optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
            searchItem.setVisible(true);
            filterItem.setVisible(true);
            barcodeItem.setVisible(true);
            importItem.setVisible(true);
            clearItem.setVisible(true);
            discountItem.setVisible(true);
            totalLabel.setVisibility(View.VISIBLE);
            optionsMenu.findItem(R.id.action_home).setVisible(true);
            optionsMenu.findItem(R.id.action_agregados).setVisible(true);
            optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(true);
            optionsMenu.findItem(R.id.item_count).setVisible(true);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(true);
            productAdapter = new ProductPagerAdapter4(this, groupedProducts, paginationSize, clientCode, maxRetries, boxConfig,
                    labels, defaultQuantity, client, listCode, productAdapter.listLayout, isAcopio,
                    order.getBoniRec(), companyCode, user.getPermisos().p_pedidos_descuento,
                    user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4,
                    user.getPermisos().descuento5, editable, false, validateQuantity);
            pager.removeAllViews();
            pager.setAdapter(productAdapter);
            countLabel.setText(productAdapter.getPageTitle(0));
        }
        showingFullList ^= true;
    }


    /**
     * The result comes back with request code 3 and is handled in onActivityResult.
     */
    public final void openBarcodeScanner() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);
    }


    /**
     * Opens the pre-authorised discounts screen for the product's discount id with the company's
     * settings. Request code 5 brings the result to applyPreAuthorizedDiscounts.
     */
    public final void openPreAuthorizedDiscounts(String discountId, ProductModel model) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("dpa_productselected", model.getDpa());
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("incrementar", defaultQuantity);
        intent.putExtra("validarcantidad", validateQuantity);
        intent.putExtra("condicionempresadespreaut", empresaDespreautCondition);
        intent.putExtra("cajaproducto", boxConfig);
        intent.putExtra("etiquetas", labels);
        intent.putExtra("idDespreaut", discountId);
        startActivityForResult(intent, 5);
    }


    /**
     * Shows the discount breakdown that helperApp.buildDiscountView builds. Index 0 of its result
     * is the view and index 1 says whether the dialog gets a positive button.
     */
    public final void showDiscountsDialog(String productCode, String productName, String price, String quantity,
            double amount, String unit, String discounts, String extraDiscount, ArrayList<String> tags) {
        Object[] result = helperApp.buildDiscountView(client, productCode, productName, price, quantity, amount,
                boxConfig, labels, companyCode, true, discounts, extraDiscount, tags);
        View view = (View) result[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setTitle(getString(R.string.dialog_descuentos_titulo));
        // the second element tells whether the dialog offers the positive button
        if ((Boolean) result[1]) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1),
                    (dialogInterface, which) -> dialogInterface.dismiss());
        }
        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2),
                (dialogInterface, which) -> dialogInterface.cancel());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // let the keyboard open for the dialog's input fields
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        });
        dialog.show();
    }


    /**
     * Dispatches results by request code. With RESULT_OK: 1 cart, 55 client picked, 3 scan, 4
     * import, 5 pre-authorised discounts, and any other code refreshes the list. Without
     * RESULT_OK, only 1 and 3 are handled.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                MenuItem search = searchItem;
                if (search != null) {
                    search.setVisible(true);
                }
                MenuItem item = filterItem;
                if (item != null) {
                    item.setVisible(true);
                }
                // After the cart returns OK, the draft is read again, the badge codes are replaced
                // by the cart's "array_count" list, and the catalogue reloads with option 5.
                Wizard_order_2_pro_p1.showingFullList = true;
                addedCodes = new ArrayList<>();
                loadPedidos(false);
                addedCount = addedProducts.size();
                addedCodes = intent.getStringArrayListExtra("array_count");
                (loadTask = new ProductLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{5});
            } else if (requestCode == 55) {
                selectedClient = (ClienteModel) intent.getParcelableExtra("cliente");
                openDocumentList();
            } else if (requestCode == 3) {
                if (intent != null) {
                    barcodeMode = true;
                    String scannedCode = intent.getStringExtra("code");
                    ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    AppDatabase database = AppDatabase.getInstance(this);
                    // getCodBarraData gives the product code at index 0 and the quantity text
                    // offered in the dialog at index 1.
                    String[] codes = database.getCodBarraData(scannedCode, companyCode);
                    boolean found = false;
                    // The product is looked up first on the current page, then among the added
                    // products, then in the database; the latter two are appended to the page.
                    for (ProductModel model : getAdapter2().products) {
                        if (model.getIdentificador().equals(codes[0])) {
                            selectedProduct = model;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (ProductModel model : addedProducts) {
                            if (model.getIdentificador().equals(codes[0])) {
                                selectedProduct = model;
                                insertProductAt(getAdapter2().products.size(), model);
                                getAdapter2().products.size();
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        List list = (List) ProductModel.parseCursor(database.getProductForClient(client, codes[0],
                                false, companyCode), this, client.getListapre(), discountPct1, discountPct2,
                                discountPct3, client, companyCode).get(0);
                        if (list.size() > 0) {
                            selectedProduct = (ProductModel) list.get(0);
                            insertProductAt(getAdapter2().products.size(), (ProductModel) list.get(0));
                            getAdapter2().products.size();
                            found = true;
                        }
                    }
                    // One tone marks a found product and another a miss. Each ToneGenerator is
                    // released after the same delay as its tone. itemType -1 opens the dialog as a
                    // plain quantity edit.
                    if (found) {
                        generator.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                        handler.postDelayed(generator::release, 150);
                        showProductQuantityDialog(codes[1], selectedProduct, -1, null, this);
                    } else {
                        generator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                        handler.postDelayed(generator::release, 200);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Informaci\u00f3n", false, false));
                        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                        builder.setMessage("El producto con el c\u00f3digo de barras " + scannedCode
                                + " no se ha encontrado.");
                        builder.setCancelable(false);
                        // OK on the not-found dialog reopens the scanner so scanning can go on.
                        builder.setPositiveButton("OK", (dialogInterface, which) -> openBarcodeScanner());
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView view = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        view.setTypeface(Typeface.DEFAULT);
                    }
                }
            } else if (requestCode == 4) {
                barcodeMode = false;
                if (intent != null) {
                    // A missing or empty "importando" extra means orders.
                    importSource = intent.getStringExtra("importando") != null
                            && !intent.getStringExtra("importando").equals("")
                            ? intent.getStringExtra("importando") : "pedido";
                    savedReportId = intent.getStringExtra("idreportesaved") != null
                            && !intent.getStringExtra("idreportesaved").equals("")
                            ? intent.getStringExtra("idreportesaved") : "";
                    loadPedidos(true);
                    receivedProducts = intent.getParcelableArrayListExtra(AppConstants.EXTRA_PRODUCTOS);
                    // With filters active, everything is cleared first and option 6 runs
                    // importProducts after the reload; otherwise the import runs against the
                    // current list.
                    if (activeFilters.size() > 0) {
                        clearFilters = true;
                        resetFilters(6);
                        clearFilters = false;
                    } else {
                        importProducts();
                    }
                }
            } else if (requestCode == 5) {
                if (intent != null) {
                    applyPreAuthorizedDiscounts(intent);
                }
            } else {
                refreshProductOrder();
            }
        } else {
            barcodeMode = false;
            if (requestCode == 1 && intent != null) {
                ArrayList<ProductModel> returnedProducts = intent.getParcelableArrayListExtra("productos");
                if (returnedProducts != null) {
                    // changed starts true when the cart returned a different number of lines, and
                    // becomes true when any line's quantity differs.
                    boolean changed = returnedProducts.size() != addedProducts.size();
                    addedProducts = returnedProducts;
                    for (ProductModel model : returnedProducts) {
                        // Duplicates made in the cart are appended to the catalogue and to
                        // newProducts. Other lines replace the entry with the same code.
                        if (model.isnew) {
                            products.add(model);
                            Wizard_order_2_pro_p1.newProducts.add(model);
                            continue;
                        }
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getIdentificador().equals(model.getIdentificador())) {
                                if (!changed && !products.get(i).getNumber().equals(model.getNumber())) {
                                    changed = true;
                                }
                                List<ProductModel> list = products;
                                list.remove(list.get(i));
                                products.add(i, model);
                                break;
                            }
                        }
                    }
                    // The list is rebound only when something changed.
                    if (changed) {
                        bindProductAdapter(products, false);
                    }
                }
            } else if (requestCode == 3) {
                refreshProductOrder();
            }
        }
    }


    // Applies the quantities and discounts returned by DescuentosPreAutActivity to the products of the order.
    private void applyPreAuthorizedDiscounts(Intent intent) {
        // Missing extras keep the current difference and amount.
        discountDifference = intent.getDoubleExtra("diferencia", discountDifference);
        discountAmount = intent.getDoubleExtra("descuento", discountAmount);
        discountsById = (HashMap<String, Double>) intent.getSerializableExtra("mapsids");
        String discountId = intent.getStringExtra("dpa");
        ArrayList<String> updatedCodes = new ArrayList<>();
        int index = 0;
        // Iterates over a copy because each matched line is replaced in products at the same
        // index.
        for (ProductModel model : new ArrayList<>(products)) {
            String code = model.getIdentificador();
            // Only lines whose pre-authorised id matches the one returned are updated. "mapsids"
            // must be present.
            if (discountsById.get(code) != null && model.getDpa().equals(discountId)) {
                updatedCodes.add(code);
                double quantity = discountsById.get(code).doubleValue();
                model.setNumber(String.valueOf(quantity));
                // The line's pre-authorised amount is set only when the difference is 0. For
                // example, diferencia 0 and descuento 15 store "15.0"; any other difference stores
                // "0".
                model.setDesprea(discountDifference == 0.0 ? String.valueOf(discountAmount) : "0");
                // A positive quantity on a line not yet added counts it, reprices it with its
                // automatic discounts, and then replaces any earlier copy among the added
                // products.
                if (quantity != 0.0 && !model.getEnable().equals("N")) {
                    addedCount++;
                    addedCodes.add(code);
                    model.setEnable("N");
                    double price = Double.parseDouble(model.price);
                    try {
                        double[] discounts = AppDatabase.getInstance(this).findDtoAuto(
                                Wizard_order_2_pro_p1.client, model.grupo_dto,
                                Double.parseDouble(model.getNumber()), companyCode, model.getDtocli(),
                                model.getPrecli(), model.incremento, model.getBulto());
                        double dto = discounts[0];
                        double dto1 = discounts[1];
                        double dto2 = discounts[2];
                        double dto3 = discounts[3];
                        double dto4 = discounts[4];
                        String extraDiscount = model.getDesprea();
                        double discountLimit = model.getDtopromo();
                        double[] result = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4,
                                extraDiscount, discountLimit);
                        double finalPrice = result[0];
                        double discountValue = price - result[1];
                        String[] formatted = new String[6];
                        formatted[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                        formatted[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                        formatted[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                        formatted[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                        formatted[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                        formatted[5] = HelperApp.formatNumber(this, model.getDesprea());
                        String discountsText = HelperApp.buildDiscountText(this, currencySymbol,
                                HelperApp.formatAmount(this, discountValue), formatted);
                        double netPrice = price - discountValue;
                        double general1 = discountPct1 / 100.0 * netPrice;
                        double afterFirst = netPrice - general1;
                        double general2 = discountPct2 / 100.0 * afterFirst;
                        double general3 = discountPct3 / 100.0 * (afterFirst - general2);
                        if (model.getApboni().equals("0")) {
                            general1 = 0.0;
                            general2 = 0.0;
                            general3 = 0.0;
                        }
                        double ivaAmount = 0.0;
                        // a 100% discount keeps the price computed by the discount helper
                        if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                            double taxable = StringViewUtils.subtractAll(netPrice, general1, general2, general3);
                            ivaAmount = model.iva * taxable / 100.0;
                            ((TextView) rootView.findViewById(R.id.iva))
                                    .setText(currencySymbol + HelperApp.formatAmount(this, ivaAmount));
                            finalPrice = model.impinternos + (taxable + ivaAmount);
                        }
                        String priceText = String.valueOf(finalPrice);
                        model.descuentos = discountsText;
                        model.setPrice(priceText);
                        model.priceoriginal = priceText;
                        model.dto = dto;
                        model.dto1 = dto1;
                        model.dto2 = dto2;
                        model.dto3 = dto3;
                        model.dto4 = dto4;
                        model.iva_importe = String.valueOf(ivaAmount);
                    } catch (Exception e) {
                        StringViewUtils.logError(e,
                                new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "),
                                "Wizard2");
                    }
                    // Every earlier copy undoes one count and one code, so after the increment
                    // above the code is counted once.
                    for (int i = 0; i < addedProducts.size(); i++) {
                        if (addedProducts.get(i).getIdentificador().equals(model.getIdentificador())) {
                            addedProducts.remove(i);
                            i--;
                            addedCount--;
                            addedCodes.remove(code);
                        }
                    }
                    updateBadge();
                    addedProducts.add(model);
                } else if (quantity == 0.0 && model.getEnable().equals("N")) {
                    addedCount--;
                    addedCodes.remove(code);
                    model.setEnable("S");
                    updateBadge();
                    addedProducts.remove(model);
                }
                List<ProductModel> list = products;
                list.remove(list.get(index));
                products.add(index, model);
                // The adapter shows the updated line without a full rebind.
                getAdapter2().replaceProduct(model);
            }
            index++;
        }
        AppDatabase database = AppDatabase.getInstance(this);
        // Codes not matched above are products not in the list. A zero quantity removes the code
        // from the order, and any other quantity adds the product freshly loaded from the
        // database, flagged "N", in place of an earlier copy among the products added.
        for (Map.Entry<String, Double> entry : discountsById.entrySet()) {
            if (!updatedCodes.contains(entry.getKey())) {
                List found = (List) ProductModel.parseCursor(database.getProductForClient(
                        Wizard_order_2_pro_p1.client, entry.getKey(), false, companyCode), this,
                        Wizard_order_2_pro_p1.client.getListapre(), discountPct1, discountPct2, discountPct3,
                        Wizard_order_2_pro_p1.client, companyCode).get(0);
                try {
                    // A zero quantity uncounts the code and removes the matching order line from
                    // the added products; findProductByCode also marks that line "S".
                    if (entry.getValue().doubleValue() == 0.0) {
                        if (addedCodes.contains(entry.getKey())) {
                            addedCount--;
                            addedCodes.remove(entry.getKey());
                        }
                        addedProducts.remove(findProductByCode(entry.getKey()));
                    } else {
                        ((ProductModel) found.get(0)).setNumber(String.valueOf(entry.getValue()));
                        ((ProductModel) found.get(0)).setEnable("N");
                        // An earlier copy among the products added is removed, undoing its
                        // count and code, so the loaded one replaces it.
                        for (int i = addedProducts.size() - 1; i >= 0; i--) {
                            if (addedProducts.get(i).getIdentificador().equals(entry.getKey())) {
                                addedProducts.remove(i);
                                addedCount--;
                                addedCodes.remove(entry.getKey());
                            }
                        }
                        addedCount++;
                        addedCodes.add(entry.getKey());
                        addedProducts.add((ProductModel) found.get(0));
                    }
                    updateBadge();
                } catch (Exception e) {}
            }
        }
    }

    // ---- merged from Wizard_order_2_pro_p1.6.java ----


    public static boolean onlyStock;

    /**
     * Discount filter flag, true in its "with" state. It is only meaningful while "8" is in
     * activeFilters.
     */
    public static boolean onlyDiscount;

    /**
     * The same client object as client; usuario below is likewise the same as user.
     */
    public static ClienteModel cliente;

    public static UsuarioModel usuario;

    public static HelperApp h;

    public String importCode;

    /**
     * Level 3 (subespecie) options, narrowed by applyFilter through especieMap.
     */
    public List<String> families = new ArrayList<>();

    /**
     * Provider descriptions offered in the level 4 dialog. ProductLoadTask fills it when empty.
     */
    public ArrayList cartItems;

    public EditText inputField;

    public FloatingActionButton menuButton;

    public FloatingActionButton actionButton;

    /**
     * True while the sort menu was opened from its button.
     */
    public boolean orderSelectMode;


    /**
     * Closes both menus, then handles the tapped control. Filter buttons set filterLevel and open
     * a FilterListDialogFragment whose choice comes back through applyFilter; filter4 clears
     * everything and filter6 undoes the last filter. Toggles and three-state cycles change
     * activeFilters and reload, and sort buttons set defaultViewMode.
     */
    @Override
    public void onClick(View view) {
        fabMenu.close(true);
        fabMenu2.close(true);
        orderSelectMode = false;
        switch (view.getId()) {
            case R.id.select_order:
                fabMenu2.setVisibility(View.VISIBLE);
                fabMenu2.open(true);
                orderSelectMode = true;
                break;
            case R.id.filter:
                filterLevel = 0;
                FilterListDialogFragment filter = new FilterListDialogFragment();
                // The dialog gets a copy of the checked list, so its edits reach the activity only
                // through applyFilter.
                filter.setup(8, "Filtros por " + importCode, this, categories, new ArrayList<>(filteredGroupList), closeOnBack);
                filter.setCancelable(false);
                FragmentManager ft = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), importCode, filter, ft);
                break;
            case R.id.filter2:
                filterLevel = 1;
                FilterListDialogFragment filter2 = new FilterListDialogFragment();
                filter2.setup(8, "Filtros por " + lastSync, this, brands, new ArrayList<>(filteredBrandList), discountFilterOn);
                filter2.setCancelable(false);
                FragmentManager ft2 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), lastSync, filter2, ft2);
                break;
            case R.id.filter3:
                filterLevel = 2;
                FilterListDialogFragment filter3 = new FilterListDialogFragment();
                filter3.setup(8, "Filtros por " + customerCode, this, brandList, new ArrayList<>(filteredFamilyList), discountApplied);
                filter3.setCancelable(false);
                FragmentManager ft3 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), customerCode, filter3, ft3);
                break;
            case R.id.filter4:
                if (activeFilters.size() > 0) {
                    clearAllFilters = true;
                    resetFilters(4);
                    clearAllFilters = false;
                }
                break;
            case R.id.filter5:
                filterLevel = 3;
                FilterListDialogFragment filter5 = new FilterListDialogFragment();
                filter5.setup(8, "Filtros por " + documentNumber, this, families, new ArrayList<>(filteredS), filterVOn);
                filter5.setCancelable(false);
                FragmentManager ft5 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), documentNumber, filter5, ft5);
                break;
            case R.id.filter6:
                if (activeFilters.size() > 0) {
                    processFilterSelection();
                }
                break;
            case R.id.filter7:
                // Filtro por proveedores de productos
                filterLevel = 4;
                FilterListDialogFragment filter7 = new FilterListDialogFragment();
                filter7.setup(8, "Filtros por proveedores", this, cartItems, new ArrayList<>(availableFilters), filterApplied);
                filter7.setCancelable(false);
                filter7.show(getFragmentManager(), "Filtros por proveedores");
                break;
            case R.id.filter8:
                // Productos más comprados
                if (activeFilters.contains("10")) {
                    activeFilters.remove("10");
                    fabMostBought.setColorNormalResId(R.color.colorAccent);
                    fabMostBought.setLabelText("Productos más comprados");
                    lastQuery = "";
                    mostBoughtProducts.clear();
                    new ProductLoadTask(this).executeOnExecutor
                            (AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                } else if (HelperApp.isOnline(this, true)) {
                    helperApp.loadTopPurchases(cliente.getIdentificador(), usuario);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sort_numeric:
                // Toggling adds or removes "5" to match and reloads with option 1.
                editable2 = editable2 ^ true;
                if (editable2) {
                    activeFilters.add("5");
                    fabCart.setColorNormalResId(R.color.colorPrimary);
                } else {
                    activeFilters.remove("5");
                    fabCart.setColorNormalResId(R.color.colorAccent);
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.sort_alphabetic:
                // Same pattern as above for the star filter and code "4".
                loadingFlag = loadingFlag ^ true;
                if (loadingFlag) {
                    fabCopy.setColorNormalResId(R.color.colorPrimary);
                    fabCopy.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    fabCopy.setColorNormalResId(R.color.colorAccent);
                    fabCopy.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.filter_stock:
                // Filtro por con stock y sin stock
                // The stock filter cycles through three states kept in pageNumber: 0 turns on
                // "with stock", 1 switches to "without stock", 2 turns the filter off and removes
                // "2". onlyStock is false both for "without stock" and for "off", so code reading
                // it must also check that "2" is in activeFilters.
                if (!activeFilters.contains("2")) {
                    activeFilters.add("2");
                }
                switch (pageNumber) {
                    case 0:
                        onlyStock = true;
                        fabPrint.setImageResource(R.mipmap.con_stock);
                        fabPrint.setColorNormalResId(R.color.colorPrimary);
                        fabPrint.setLabelText("Con stock");
                        pageNumber = 1;
                        break;
                    case 1:
                        onlyStock = false;
                        fabPrint.setImageResource(R.mipmap.sin_stock);
                        fabPrint.setColorNormalResId(R.color.colorPrimary);
                        fabPrint.setLabelText("Sin stock");
                        pageNumber = 2;
                        break;
                    case 2:
                        activeFilters.remove("2");
                        fabPrint.setImageResource(R.mipmap.con_stock);
                        fabPrint.setColorNormalResId(R.color.colorAccent);
                        fabPrint.setLabelText("Filtrar por stock");
                        pageNumber = 0;
                        break;
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccount:
                // Filtro por descuento
                if (!activeFilters.contains("8")) {
                    activeFilters.add("8");
                }
                switch (discountCount) {
                    case 0:
                        onlyDiscount = true;
                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText("Con descuento");
                        discountCount = 1;
                        break;
                    case 1:
                        onlyDiscount = false;
                        fabDiscount.setImageResource(R.mipmap.sin_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText("Sin descuento");
                        discountCount = 2;
                        break;
                    case 2:
                        activeFilters.remove("8");
                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorAccent);
                        fabDiscount.setLabelText("Filtrar por descuento");
                        discountCount = 0;
                        break;
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccountpre:
                // Filtrar por descuentos preautorizados
                if (!activeFilters.contains("9")) {
                    activeFilters.add("9");
                }
                switch (preAuthCount) {
                    case 0:
                        onlyPromo = true;
                        fabPreAuth.setImageResource(R.mipmap.regalito_white);
                        fabPreAuth.setColorNormalResId(R.color.colorPrimary);
                        fabPreAuth.setLabelText("Con dtos. pre autorizados");
                        preAuthCount = 1;
                        break;
                    case 1:
                        onlyPromo = false;
                        fabPreAuth.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        fabPreAuth.setColorNormalResId(R.color.colorPrimary);
                        fabPreAuth.setLabelText("Sin dtos. pre autorizados");
                        preAuthCount = 2;
                        break;
                    case 2:
                        activeFilters.remove("9");
                        fabPreAuth.setImageResource(R.mipmap.regalito_white);
                        fabPreAuth.setColorNormalResId(R.color.colorAccent);
                        fabPreAuth.setLabelText("Dtos. pre autorizados");
                        preAuthCount = 0;
                        break;
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.ordenar_por_defecto:
                // Setting the mode to the company default makes updateFabColors highlight only the
                // default button.
                defaultViewMode = currentViewMode;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:
                defaultViewMode = "1";
                updateFabColors();
                break;
            case R.id.ordenar_codigo_desc:
                defaultViewMode = "2";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_asc:
                defaultViewMode = "3";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_desc:
                defaultViewMode = "4";
                updateFabColors();
                break;
            case R.id.ordenar_importe:
                defaultViewMode = "5";
                updateFabColors();
                break;
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration cg) {
        super.onConfigurationChanged(cg);
        String visualization = HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, cg);
        // Throws NullPointerException when no setting came back.
        visualization.getClass();
        if (visualization.equals("1")) {
            saveOrder();
            Intent intent = new Intent(this, Wizard_order_2_pro.class);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", productMode);
            intent.putExtra("isacopio", isAcopio);
            intent.putStringArrayListExtra("filtros", activeFilters);
            startActivity(intent);
            finish();
        }
    }

    // ---- merged from Wizard_order_2_pro_p1.7.java ----

    public static boolean isacopio;

    /**
     * Reset to "-1" in onCreate.
     */
    public static String filterListId = "-1";

    /**
     * The same company condition as empresaDespreautCondition.
     */
    public static String empresaFilter;

    public static ArrayList pageProducts;

    public static String screenName;

    public static String lastSearchText = "";

    /**
     * Level 0 (rubro) selection passed to queryProducts.
     */
    public static List<String> cartCodes;

    /**
     * The select_order button that opens the sort menu.
     */
    public FloatingActionButton fabAddProduct2;

    public String rubroLabel;

    public String subrubroLabel;

    public String especieLabel;

    public String subespecieLabel;

    /**
     * Currency symbol for the client's currency.
     */
    public String simbolo;

    public List<String> categoryList;

    public List<String> supplierList;

    public List<String> familyList;

    /**
     * CANTIDADPAGINACION config value, "1" by default, passed to the query and to the pager.
     */
    public String paginationSize;

    public boolean loadingInProgress;

    public MenuItem sortItem;

    public int docType;

    /**
     * Shown in the status popup under the rubro label when not empty; the two lists below work the
     * same way.
     */
    public List<String> selectedRubros;

    public List<String> selectedSubrubros;

    public List<String> selectedEspecies;

    /**
     * The "quitaultimo" label; its click undoes the latest filter.
     */
    public TextView removeLastLabel;

    /**
     * The user's company code, used for config rows and pricing.
     */
    public String empresa;

    /**
     * DESTACADONOMBRE config value. When it is not empty and the client is featured, the campaign
     * menu item loads an icon.
     */
    public String campaignCode;

    public TextView statusLabel;

    public boolean suppressSelectionCallback = false;

    public boolean pauseFragment = false;

    /**
     * Initial general percentages from the draft's order records or from the client. bonifi2 and
     * bonifi3 follow. In "Editar" mode they reprice the restored lines.
     */
    public double bonifi = 0.0;

    public double bonifi2 = 0.0;

    public double bonifi3 = 0.0;

    public String alphanumericCode = "";

    public String imageMode;

    public String filtrarMasPedidos = "";

    public String newClientBonus;

    /**
     * While true, closing the filter menu leaves the action items hidden. Any sort menu toggle
     * clears it.
     */
    public boolean suppressToggle;


    /**
     * The steps run in order: extras, draft, bonifications, static resets, company config, views
     * and listeners, the order's bonification records, and finally a sync or the first load. The
     * first load needs labels, clientCode, paginationSize and the views set earlier.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);
        // helper keeps this first instance; helperApp is replaced by a new one further down.
        helper = helperApp = new HelperApp<>(this);
        setupToolbar();
        instance = this;
        this.returnIntent = getIntent();
        cliente = client = (ClienteModel) this.returnIntent.getParcelableExtra("cliente");
        user = usuario = (UsuarioModel) this.returnIntent.getParcelableExtra("usuario");
        isAcopio = isacopio = this.returnIntent.getBooleanExtra("isacopio", false);
        this.homeFlag = this.returnIntent.getIntExtra("home", 0);
        this.hasBonus = getIntent().getBooleanExtra("haspromocion", false);
        screenName = getComponentName().getShortClassName().toLowerCase();
        this.simbolo = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
        this.returnIntent.getParcelableArrayListExtra("pending");
        this.productMode = this.returnIntent.getStringExtra("mode");
        // The price list, company and company code all take the user's company code.
        this.priceList3 = this.empresa = companyCode = usuario.getPermisos().codigoempresa;
        // The draft is loaded before the bonifications are read, so a saved order's records take
        // precedence over the client's.
        loadPedidos(false);
        try {
            // Each record present overrides the value after rounding. Without "001", bonifi comes
            // from the order's bonifica text, and a parse failure leaves the values set so far.
            if (order != null) {
                this.bonifi = HelperApp.parseDouble(order.getBonifica());
                if (order.findBoniRec("001") != null) {
                    this.bonifi = HelperApp.parseDouble(HelperApp.formatNumber(this, HelperApp.round(this, order.findBoniRec("001").getBrPercentage())));
                }
                if (order.findBoniRec("101") != null) {
                    this.bonifi2 = HelperApp.parseDouble(HelperApp.formatNumber(this, HelperApp.round(this, order.findBoniRec("101").getBrPercentage())));
                }
                if (order.findBoniRec("201") != null) {
                    this.bonifi3 = HelperApp.parseDouble(HelperApp.formatNumber(this, HelperApp.round(this, order.findBoniRec("201").getBrPercentage())));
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
        } else if (this.productMode.equals("Editar")) {
            HelperApp.applyClientDiscounts(this, this.products2, client, this.bonifi, this.bonifi2, this.bonifi3, this.empresa);
        }
        savedIndex = -1;
        savedSubIndex = -1;
        savedSubSubIndex = -1;
        selectedBrandIndex = -1;
        filterCategoryId = "-1";
        filterSubcategoryId = "-1";
        filterListId = "-1";
        filterQueryText = "-1";
        filterSupplierId = "-1";
        this.selectedRubros = new ArrayList<>();
        this.selectedSubrubros = new ArrayList<>();
        this.selectedEspecies = new ArrayList<>();
        this.filteredS = new ArrayList<>();
        this.availableFilters = new ArrayList<>();
        this.groupSource = new ArrayList<>();
        this.brandSource = new ArrayList<>();
        this.priceList = new ArrayList<>();
        // activeFilters starts empty unless a "filtros" extra, sent when switching views, replaces
        // it below.
        activeFilters = UiHelpers.newList();
        searchQuery = "";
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
        // Draft key: the client identifier, or idweb for a new client.
        notes = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        this.discountApplied = false;
        this.editable2 = false;
        this.cartProducts2 = new ArrayList<>();
        this.barcodeEnabled = true;
        // Search mode passed to queryProducts. The text SearchView sets 3, and the code SearchView
        // sets 1 or 2.
        this.counter2 = 3;
        this.attributeMap = new HashMap<>();
        this.lastQuery = "";
        this.mostBoughtProducts = new HashMap<>();
        this.brandList = new ArrayList<>();
        this.labelList = new ArrayList<>();
        this.familyList = new ArrayList<>();
        this.originalC = new ArrayList<>();
        if (client.getIdentificador().equals("")) {
            this.summaryText = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", client.getListapre()}, new StringBuilder(" "));
        } else {
            this.summaryText = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{client.getIdentificador(), client.getName(), client.getListapre()}, new StringBuilder(" "));
        }
        if (this.returnIntent.getStringArrayListExtra("filtros") != null) {
            activeFilters = this.returnIntent.getStringArrayListExtra("filtros");
        }
        this.rubroLabel = "Rubros";
        this.subrubroLabel = "Subrubros";
        this.customerCode = this.especieLabel = "Especie";
        this.documentNumber = this.subespecieLabel = "Subespecie";
        this.imageMode = "";
        this.pendingReload = false;
        new Handler();
        this.companyName = AppDatabase.getInstance(this).getClienteConfig(this.empresa);
        // Holds CAMPOSPAGINACION, the "-"-separated names of the fields used to group pages, with
        // a default used when no row sets it.
        this.currencyCode = "rubro-subrubro";
        this.paginationSize = "1";
        AppDatabase db2 = AppDatabase.getInstance(this);
        boolean shared = db2.isConfigShared(this.empresa);
        // Per-company settings; a shared config applies every row regardless of company
        Cursor t = db2.getTableRows("appconfig");
        if (t != null && t.moveToFirst()) {
            do {
                try {
                    // Column 1 of each appconfig row is JSON with "campo", "empresa" and "valor".
                    // Malformed rows are skipped.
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
                        // The hash checks only select the string comparison. "1" maps to sort "6",
                        // "2" to "1" and "3" to "3"; other values keep the current default.
                        // currentViewMode is then set to the default.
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
                        // The split keeps empty trailing parts. Too few parts throws after the
                        // labels already set, and the error is only printed.
                        this.labels = json.getString("valor").split("-", -1);
                        try {
                            if (!this.labels[3].equals("")) {
                                this.rubroLabel = this.labels[3];
                            }
                            if (!this.labels[4].equals("")) {
                                this.subrubroLabel = this.labels[4];
                            }
                            this.customerCode = this.especieLabel = this.labels[7];
                            this.documentNumber = this.subespecieLabel = this.labels[8];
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
            client.clearBoni2();
        }
        // Empty when DESPREAUTCOMPARTIR is enabled. Otherwise it is a query suffix such as " AND
        // empresa=5", with the company value concatenated as-is. The pre-authorised discounts
        // read it as empresaDespreautCondition.
        empresaFilter = empresaDespreautCondition = db2.isConfigEnabled("DESPREAUTCOMPARTIR", this.empresa) ? "" : " AND empresa=" + this.empresa;
        // Maps each pagination field name to the index of its label: 1-4
        this.clientCode = "";
        // Example: CAMPOSPAGINACION "rubro-especie" with labels[3] "Rubro" and labels[7] "Especie"
        // gives "13". Without CAJAPETIQUETA every lookup throws and is caught, which leaves
        // clientCode empty, so "12" is used.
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
        if (this.clientCode.isEmpty()) {
            this.clientCode = "12";
        }
        countLabel = (TextView) findViewById(R.id.txtcategoria);
        this.confirmButton = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        ((com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2)).setVisibility(View.GONE);
        this.fabMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        // headerCount and statusLabel are the same view.
        this.headerCount = this.statusLabel = (TextView) findViewById(R.id.estado);
        // The field names do not follow the ids: each field is bound to the view id shown, and
        // onClick works by id.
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
        this.fabFilter.setVisibility(View.GONE);
        this.fabMostBought = (FloatingActionButton) findViewById(R.id.filter8);
        this.fabMenu2 = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
        this.fabAddProduct2 = (FloatingActionButton) findViewById(R.id.select_order);
        this.fabAddProduct2.setVisibility(View.VISIBLE);
        this.fabAddProduct2.setOnClickListener(this);
        this.fabAdd = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        this.fabOption2 = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        this.fabConfirm = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        this.fabConfirm2 = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        this.fabOption5 = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        this.fabAll = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        this.fabAll.setColorNormalResId(R.color.colorPrimary);
        this.fabAdd.setOnClickListener(this);
        this.fabOption2.setOnClickListener(this);
        this.fabConfirm.setOnClickListener(this);
        this.fabConfirm2.setOnClickListener(this);
        this.fabOption5.setOnClickListener(this);
        this.fabAll.setOnClickListener(this);
        // rubroLabel and subrubroLabel are replaced only by non-empty labels, so their buttons are
        // shown. The especie and subespecie labels can become empty from labels 7 and 8.
        if (!this.rubroLabel.equals("")) {
            this.addButton.setVisibility(View.VISIBLE);
            this.addButton.setOnClickListener(this);
            this.addButton.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), this.rubroLabel, this.addButton);
        }
        if (!this.subrubroLabel.equals("")) {
            this.fabBulk.setVisibility(View.VISIBLE);
            this.fabBulk.setOnClickListener(this);
            this.fabBulk.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), this.subrubroLabel, this.fabBulk);
        }
        if (!this.especieLabel.equals("")) {
            this.fabCancel.setVisibility(View.VISIBLE);
            this.fabCancel.setOnClickListener(this);
            this.fabCancel.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), this.especieLabel, this.fabCancel);
        }
        if (!this.subespecieLabel.equals("")) {
            this.fabCancel2.setVisibility(View.VISIBLE);
            this.fabCancel2.setOnClickListener(this);
            this.fabCancel2.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), this.subespecieLabel, this.fabCancel2);
        }
        // The discount filter is offered only when the discount permission is not "0".
        if (!usuario.getPermisos().getPedidoDescuento().equals("0")) {
            this.fabDiscount.setVisibility(View.VISIBLE);
            this.fabDiscount.setOnClickListener(this);
        }
        if (usuario.getPermisos().isFiltroDescuentoPre()) {
            this.fabPreAuth.setVisibility(View.VISIBLE);
            this.fabPreAuth.setOnClickListener(this);
        }
        this.statusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one popup group per active filter code. Code "10" has no group.
                if (Wizard_order_2_pro_p1.activeFilters.size() > 0) {
                    ArrayList filterGroups = new ArrayList<>();
                    for (String filtro : Wizard_order_2_pro_p1.activeFilters) {
                        char c = 65535;
                        switch (filtro.hashCode()) {
                            case 49:
                                if (filtro.equals("1")) {
                                    c = 0;
                                    break;
                                }
                                break;
                            case 50:
                                if (filtro.equals("2")) {
                                    c = 1;
                                    break;
                                }
                                break;
                            case 51:
                                if (filtro.equals("3")) {
                                    c = 2;
                                    break;
                                }
                                break;
                            case 52:
                                if (filtro.equals("4")) {
                                    c = 3;
                                    break;
                                }
                                break;
                            case 53:
                                if (filtro.equals("5")) {
                                    c = 4;
                                    break;
                                }
                                break;
                            case 56:
                                if (filtro.equals("8")) {
                                    c = 5;
                                    break;
                                }
                                break;
                            case 57:
                                if (filtro.equals("9")) {
                                    c = 6;
                                    break;
                                }
                                break;
                        }
                        if (c == 0) {
                            ArrayList searchValues = new ArrayList<>();
                            UiHelpers.addGroup(searchValues, Wizard_order_2_pro_p1.searchQuery, "Búsqueda", searchValues, filterGroups);
                        } else if (c == 1) {
                            // "2" is present only in the with and without stock states, so the
                            // flag picks the right text.
                            AppUtils.addPairToList("Stock", StringViewUtils.singletonList(Wizard_order_2_pro_p1.onlyStock ? "Con Stock" : "Sin Stock"), filterGroups);
                        } else if (c == 2) {
                            // Category filters are listed per level with their labels and
                            // selections, plus providers.
                            if (Wizard_order_2_pro_p1.this.selectedRubros.size() > 0) {
                                filterGroups.add(new FilterGroup(Wizard_order_2_pro_p1.this.rubroLabel, Wizard_order_2_pro_p1.this.selectedRubros));
                            }
                            if (Wizard_order_2_pro_p1.this.selectedSubrubros.size() > 0) {
                                filterGroups.add(new FilterGroup(Wizard_order_2_pro_p1.this.subrubroLabel, Wizard_order_2_pro_p1.this.selectedSubrubros));
                            }
                            if (Wizard_order_2_pro_p1.this.selectedEspecies.size() > 0) {
                                filterGroups.add(new FilterGroup(Wizard_order_2_pro_p1.this.especieLabel, Wizard_order_2_pro_p1.this.selectedEspecies));
                            }
                            if (Wizard_order_2_pro_p1.this.filteredS.size() > 0) {
                                filterGroups.add(new FilterGroup(Wizard_order_2_pro_p1.this.subespecieLabel, Wizard_order_2_pro_p1.this.filteredS));
                            }
                            if (Wizard_order_2_pro_p1.this.availableFilters.size() > 0) {
                                filterGroups.add(new FilterGroup("Proveedores", Wizard_order_2_pro_p1.this.availableFilters));
                            }
                        } else if (c == 3) {
                            AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), filterGroups);
                        } else if (c == 4) {
                            AppUtils.addPairToList("Productos Más Pedidos", StringViewUtils.singletonList("Más pedidos"), filterGroups);
                        } else if (c == 5) {
                            AppUtils.addPairToList("Descuentos", StringViewUtils.singletonList(Wizard_order_2_pro_p1.onlyDiscount ? "Con Descuento" : "Sin Descuento"), filterGroups);
                        } else if (c == 6) {
                            AppUtils.addPairToList("Dtos. Pre Autorizados", StringViewUtils.singletonList(Wizard_order_2_pro_p1.onlyPromo ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"), filterGroups);
                        }
                    }
                    HelperApp.buildFilterPopup(Wizard_order_2_pro_p1.this, Wizard_order_2_pro_p1.this.statusLabel, filterGroups).show();
                }
            }
        });
        if (usuario.getPermisos().isFiltroProveedores()) {
            this.fabFinish.setVisibility(View.VISIBLE);
            this.fabFinish.setOnClickListener(this);
            this.fabFinish.setTag(0);
            this.fabFinish.setLabelText("Filtrar por proveedor");
        }
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1.this, "Información", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por código o nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al pedido automáticamente.\nSi el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir el producto al pedido, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por " + Wizard_order_2_pro_p1.this.rubroLabel + " y " + Wizard_order_2_pro_p1.this.subrubroLabel + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
                builder.setCancelable(false);
                builder.setPositiveButton("Entendido", new DoNothingDialogListener());
                Dialog dialog = builder.create();
                dialog.show();
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(Wizard_order_2_pro_p1.this.getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });
        this.fabHistory.setOnClickListener(this);
        this.fabFilter.setOnClickListener(this);
        // lastSearchCode, lastScanCode and filtrarMasPedidos start empty and are set only by their
        // FILTRARSTOCK, FILTRARESTERLLA and FILTRARMASPED rows. Each option is shown only when its
        // value is exactly "1".
        if (!this.lastSearchCode.equals("1")) {
            this.fabPrint.setVisibility(View.GONE);
        } else {
            this.fabPrint.setOnClickListener(this);
        }
        if (!this.lastScanCode.equals("1")) {
            this.fabCopy.setVisibility(View.GONE);
        } else {
            this.fabCopy.setLabelText("Productos Estrella");
            this.fabCopy.setImageResource(R.mipmap.star_off);
            this.fabCopy.setOnClickListener(this);
        }
        if (!this.filtrarMasPedidos.equals("1")) {
            this.fabCart.setVisibility(View.GONE);
        } else {
            this.fabCart.setLabelText("Productos Mas Pedidos");
            this.fabCart.setImageResource(R.mipmap.ic_action_filter);
            this.fabCart.setOnClickListener(this);
        }
        if (usuario.getPermisos().isFiltroMasComprados()) {
            this.fabMostBought.setVisibility(View.VISIBLE);
            this.fabMostBought.setOnClickListener(this);
            this.fabMostBought.setLabelText("Productos más comprados");
        }
        // Opening the filter menu shows the undo button only while the remove-last label is
        // visible, and the clear-all button only while filters are active. Closing it restores the
        // action items unless suppressToggle is set.
        this.fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    Wizard_order_2_pro_p1.this.fabMenu.setVisibility(View.VISIBLE);
                    if (Wizard_order_2_pro_p1.this.removeLastLabel.getVisibility() == View.GONE) {
                        Wizard_order_2_pro_p1.this.fabFilter.setVisibility(View.GONE);
                    } else {
                        Wizard_order_2_pro_p1.this.fabFilter.setVisibility(View.VISIBLE);
                    }
                    if (Wizard_order_2_pro_p1.activeFilters.size() > 0) {
                        Wizard_order_2_pro_p1.this.fabHistory.setVisibility(View.VISIBLE);
                    } else {
                        Wizard_order_2_pro_p1.this.fabHistory.setVisibility(View.GONE);
                    }
                } else {
                    if (!Wizard_order_2_pro_p1.this.suppressToggle) {
                        Wizard_order_2_pro_p1.this.setMenuItemsVisible(true);
                    }
                    Wizard_order_2_pro_p1.this.fabMenu.setVisibility(View.GONE);
                }
            }
        });
        // Closing the sort menu always restores the action items. Any toggle clears
        // suppressToggle.
        this.fabMenu2.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    Wizard_order_2_pro_p1.this.fabMenu2.setVisibility(View.VISIBLE);
                } else {
                    Wizard_order_2_pro_p1.this.setMenuItemsVisible(true);
                    Wizard_order_2_pro_p1.this.fabMenu2.setVisibility(View.GONE);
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
        // totalLabel and removeLastLabel are the same view.
        this.totalLabel = this.removeLastLabel = (TextView) findViewById(R.id.quitaultimo);
        this.removeLastLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wizard_order_2_pro_p1.this.processFilterSelection();
            }
        });
        if (!this.especieLabel.equals("") || !this.subespecieLabel.equals("")) {
            this.fabCancel.setVisibility(View.VISIBLE);
        }
        // products starts empty; SyncDataTask chooses its server path by whether it is still
        // empty.
        this.products = new ArrayList<>();
        pageProducts = new ArrayList<>();
        this.cartProducts = new ArrayList<>();
        this.cartItems = new ArrayList();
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
        // Cancelling the loading dialog cancels the running load and, because barcodeEnabled was
        // set above, closes the activity.
        this.loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);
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
        this.campaignCode = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", usuario.getPermisos().codigoempresa);
        // True when the client has a discount rule. updateItems then groups quantities per
        // pre-authorised discount, and the adapter receives the flag.
        this.editable = AppDatabase.getInstance(this).hasDiscountRule(client.getIdentificador());
        // cartProducts is still empty here, so this only sets up the order's bonification and
        // condition records.
        buildOrderFromCart();
        // With HIBRIDO on and a connection, data is synced first; the sync starts load option 0
        // only if records arrived and closes the screen on failure. Offline, a notice is shown and
        // its OK loads the local data.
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
        filterQueryText = "";
    }

    // ---- merged from Wizard_order_2_pro_p1.8.java ----


    public static ArrayList validProductCodes;


    public FloatingActionButton fab1, fab2, fab3, fab4, fab5, fab6, fab7, fab8, fab9;

    public int counterProducts;

    public boolean reload;
    public MenuItem menuDelete2;

    public TextView counterText;
    public String channel2;


    /**
     * The card view passed to showProductOrder.
     */
    public View root;

    public List<String> codes;

    /**
     * "1" makes the code SearchView accept text; any other value, including the initial empty
     * string, makes it numeric.
     */
    public String codeInputType = "";



    /**
     * Keeps the menu and its items in fields, hooks both SearchViews to the query listener, and
     * draws the badge now that its drawable exists. The campaign item appears only after its image
     * loads.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);

        clearItem=menu.findItem(R.id.action_search);
        menuSearch=menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);   //item contador del shopping
        badgeDrawable = (LayerDrawable)itemCountItem.getIcon();
        menuDelete = menu.findItem(R.id.action_visual);
        menuDelete.setVisible(false);
        importItem = menu.findItem(R.id.action_volcado);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        menuDelete2 = menu.findItem(R.id.action_sinc);
        menuDelete2.setVisible(true);
        // Clients with cr 0 lose quick load, and home is always shown in the bar.
        if(cliente.getCr() == 0){
            MenuItem itemCargaRapida = menu.findItem(R.id.action_carga_rapida);
            itemCargaRapida.setVisible(false);
            MenuItem itemHome = menu.findItem(R.id.action_home);
            itemHome.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        // One specific companyName value hides the barcode and current-account items; otherwise
        // AppUtils decides the account item for the user.
        if (companyName.equals("empresademo")) {
            barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        }else{
            MenuItem item = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(usuario, item);
        }

        updateBadge();
    //-------------------------------
        searchView = (SearchView) clearItem.getActionView();
        // The text search uses mode 3 when it opens.
        if (searchView != null) {
            ImageView searchIcon = searchView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    counter2 = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing reloads without "1" unless the back arrow already did.
                    if (!busy) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1.this);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        searchViewSecondary = (SearchView) menuSearch.getActionView();
        if (searchViewSecondary != null) {
            if (codeInputType.equals("1")) {
               searchViewSecondary.setInputType(InputType.TYPE_CLASS_TEXT);  //alfanumérico
            } else {
               searchViewSecondary.setInputType(InputType.TYPE_CLASS_NUMBER);  //numérico
            }
            ImageView searchIcon = searchViewSecondary.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchViewSecondary.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length check avoids substring out of range. The 9-character default
                    // therefore gives mode 2.
                    if (boxConfig.length() > 9 && boxConfig.substring(9, 10).equals("1")) {
                        counter2 = 1;
                    } else {
                        counter2 = 2;
                    }
                }
            });
            searchViewSecondary.setOnQueryTextListener(this);
            searchViewSecondary.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!busy) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1.this);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        MenuItem coItem0 = menu.findItem(R.id.action_campana);
        // The icon URL is built from column 3 of the SERVER master. If reading it fails, a fixed
        // text takes its place. Once the image arrives, the campaign item shows with campaignCode
        // as its title and sync and home move to "if room".
        if (!campaignCode.equals("") && cliente.getDestacado() == 1) {
            String logo = "";
            try (Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER")) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    logo = cursor.getString(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logo = "ocupado";
            }
            String codEmpresa = AppDatabase.getInstance(this).resolveEmpresa(priceList3);
            String nameImage2 = getString(R.string.url_image2);
            new HelperApp<>(this).initialize();
            String url = HelperApp.buildUrl(logo, nameImage2, codEmpresa);

            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(this).asDrawable();
            request.load(url);
            request.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    coItem0.setIcon(resource);
                    coItem0.setTitle(campaignCode);
                    coItem0.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(Drawable placeholder) {

                }
            });
        }


        if(HelperApp.usesAlternateHome(this)){
            MenuItem itemHome = menu.findItem(R.id.action_home);
            HelperApp.setReturnToTaskItem(itemHome);
        }

        // Returning true displays the menu.
        return true;
    }

    /**
     * Cancels a pending delayed search, zeroes the general percentages and resets the saved
     * indexes and filter ids.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        searchHandler.removeCallbacksAndMessages(null);
        discountPct1 = 0;
        discountPct2 = 0;
        discountPct3 = 0;
        savedIndex = -1;
        savedSubIndex = -1;
        savedSubSubIndex = -1;
        filterCategoryId = "-1";
        filterSubcategoryId = "-1";
        defaultSelection = "-1";
        filterSupplierId = "-1";
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                if(HelperApp.usesAlternateHome(this)){
                    HelperApp.openAlternateHome(this, usuario);
                }else{
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                }
                break;
            case R.id.action_cuentacorriente:
                Intent fichaIntent = new Intent(this, FichaActivity.class);
                fichaIntent.putExtra("usuario", usuario);
                fichaIntent.putExtra("cliente", cliente);
                fichaIntent.putExtra("from", -1);
                startActivity(fichaIntent);
                break;
            case R.id.action_campana:
                Intent intentca = new Intent(this, CampanaActivity.class);
                intentca.putExtra("usuario", usuario);
                intentca.putExtra("cliente", cliente);
                startActivity(intentca);
                break;
            // The icon is chosen from the old state, and toggleLayout returns the new one.
            case R.id.action_visual:
                if (autoSelect) {
                    menuDelete.setIcon(getDrawable(R.mipmap.grid_icon));
                } else {
                    menuDelete.setIcon(getDrawable(R.mipmap.list_icon));
                }
                autoSelect = productAdapter.toggleLayout(autoSelect);
                break;
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_sinc:
            if (HelperApp.isOnline(Wizard_order_2_pro_p1.this,true)) {
                new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else {
                Toast.makeText(Wizard_order_2_pro_p1.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
              break;
              case R.id.action_carga_rapida: {
                // The draft is saved first so quick load works on the current lines. Its result
                // returns with request code 1.
                saveOrder();
                Intent intent = new Intent(this,CargaRapidaActivity.class);
                intent.putExtra("cliente",cliente);
                intent.putExtra("usuario",usuario);
                intent.putExtra("tipoComprobante","pedido");
                intent.putExtra("bonificacionsave",discountPct1);
                intent.putExtra("bonificacionsave1",discountPct2);
                intent.putExtra("bonificacionsave2",discountPct3);
                intent.putExtra("mostrarstock",maxRetries);
                intent.putExtra("etiquetas",labels);
                intent.putExtra("cajaproducto",boxConfig);
                intent.putExtra("incrementar",defaultQuantity);
                intent.putExtra("validarcantidad",validateQuantity);
                intent.putExtra("modimgprod",channel);
                intent.putExtra("isacopio",isAcopio);
                intent.putExtra("home",homeFlag);
                intent.putExtra("mode",productMode);

                startActivityForResult(intent,1);

                break;
              }
            case R.id.action_volcado:
                // Only imports the user has permission for are offered. ImportDialogClickListener
                // handles the choice.
                ArrayList<SpinnerItem> options = new ArrayList<SpinnerItem>();
                if (HelperApp.hasPermission("consultar pedido", usuario)) {
                    options.add(new SpinnerItem("Importar Pedidos" , R.mipmap.carrito));
                }
                if (HelperApp.hasPermission("consultar presupuesto", usuario)) {
                    options.add(new SpinnerItem("Importar Presupuestos" , R.mipmap.presupuesto));
                }

                SpinnerItem[] names = options.toArray(new SpinnerItem[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // P: desactivo el título del Dialog
                builder.setCustomTitle(HelperApp.createDialogTitle(this, null,false,  false));
                ListAdapter adapter = HelperApp.createAdapter(this, names, 32);
                DialogInterface.OnClickListener listener = new ImportDialogClickListener(this);
                builder.setAdapter(adapter, listener);   // Listener para este diálogo
                // Creamos y mostramos el diálogo.
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.action_filtro:
                // The action items are hidden while the filter menu is open; closing the menu
                // shows them again.
                setMenuItemsVisible(false);
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);
                break;
            case R.id.action_agregados:
                // The added view toggles only when the order has lines, or when already in that
                // view (allowEmptyOrder false).
                if (products2.size() > 0 || !allowEmptyOrder) {
                    toggleProductList(false);
                }
                break;

            case R.id.item_count:
                fabMenu.close(true);
                if (products2.size() > 0) {
                    // isStock is true when a line has a positive quantity but is not marked "N",
                    // meaning it was not confirmed by swiping. The user is then warned before
                    // going on. A non-numeric quantity throws.
                    boolean isStock = false;
                    // Verificamos si algún producto en `products2` tiene cantidad mayor a 0
                    for (int oo = 0; oo < products2.size(); oo++) {
                        String qt = products2.get(oo).getNumber();
                        String noQuantity = products2.get(oo).getEnable();
                        if (!qt.isEmpty() && Float.valueOf(qt) > 0 && !noQuantity.equals("N")) {
                            isStock = true;
                            break;
                        }
                    }
                    if (isStock) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                        dialog.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                        String mensaje = "Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al pedido.";
                        dialog.setMessage(mensaje);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("Sí", new ProceedToOrderDetailsListener(Wizard_order_2_pro_p1.this)
                        );
                        dialog.setNegativeButton("No", new NoOpDialogListenerC3());
                        Dialog dialogo1 = dialog.create();
                        dialogo1.show();
                        TextView messageText = dialogo1.findViewById(android.R.id.message);
                        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageText.setTypeface(Typeface.DEFAULT);
                    } else {
                        // With all lines confirmed, the draft is saved and the detail step opens
                        // with request code 1.
                        saveOrder();
                        Intent intent = new Intent(this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", cliente);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("mode",productMode);
                        intent.putExtra("isacopio", isAcopio);
                        intent.putExtra("home",homeFlag);
                        intent.putExtra("haspromocion",hasBonus);

                        startActivityForResult(intent, 1);
                    }
                } else {
                    // An order with no lines shows a message instead.
                    Dialog customDialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (customDialog != null) {
                        customDialog.show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * The product sheet needs a connection; otherwise a toast is shown.
     */
    public final void openGallery(String code, String name){
        if (HelperApp.isOnline(Wizard_order_2_pro_p1.this,true)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos",productMode);
            intent.putExtra("operacion",3);
            startActivity(intent);

        } else {
            Toast.makeText(Wizard_order_2_pro_p1.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Outside "Editar" mode, leaving the screen saves the draft; with no lines, saveOrder deletes
     * it instead.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }

    }

    /**
     * Saves again on return, and resets the saved indexes when reloadRequested is set.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }

        if (reloadRequested) {
            savedIndex = -1;
            savedSubIndex = -1;
            savedSubSubIndex = -1;
            filterCategoryId = "-1";
            filterSubcategoryId = "-1";
            defaultSelection = "-1";
            filterSupplierId = "-1";
        }

    }



    /**
     * Stores the card view and passes the arguments on by position: brand becomes productCode,
     * name productName, listPrice price, sku quantity, price1 amount, stock unit, quantityProduct
     * discounts and barcode extraDiscount.
     */
    public final void showProductOrder(View view, String brand, String name, String listPrice, String sku, double price1, String stock, String quantityProduct, String barcode, ArrayList<String> listProducts ) {
        root = view;
        showDiscountsDialog(brand,name,listPrice,sku,price1,stock, quantityProduct, barcode, listProducts);

    }


    /**
     * Shown when HIBRIDO is on but there is no connection. OK loads the local products with option
     * 0.
     */
    public final void showNoStockDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
        dialog.setIcon(R.mipmap.ic_warning_black_24dp);
        dialog.setCustomTitle(HelperApp.createDialogTitle(this,"Atención", false,  false));
        String mensaje = getString(R.string.dialog_msjnostock);
        dialog.setMessage(mensaje);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                new ProductLoadTask(Wizard_order_2_pro_p1.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
        });
        Dialog dialogo1 = dialog.create();
        dialogo1.show();
        TextView messageText = (TextView) dialogo1.findViewById(android.R.id.message);
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/coolvetica_rg.ttf" );
        messageText.setTypeface(Typeface.DEFAULT);
    }

    // ---- merged from Wizard_order_2_pro_p1.9.java ----

    // Símbolo de moneda que precede a los precios formateados
    public String simboloMoneda;


    public static String textBusqueda = "";

    public View view_activity;

    /**
     * When true, the discounts option is left out of the product options.
     */
    public static boolean modoAcopio = false;

    public List<String> marcas;

    public ArrayList<ProductModel> lista_productos;

    public ArrayList cartlist;

    // Opciones del menú en el diálogo de producto
    public String[] menu;

    public static int contador_pedido_final = 0;

    public static String textObservaciones = "";

    public TextView contador_etiqueta2;

    public FloatingActionButton fab;

    public FloatingActionButton fab_delete;

    public AlertDialog alertDialog;

    public String tittleBrand;

    public List<String> marcas_general;

    public List<String> marcas_filtradas;

    public boolean carga_activa;

    public boolean estadoPendiente = false;

    public double importeTotal = 0.0;


    /**
     * A product not yet added gets a short option list handled by ProductOptionClickListener; an
     * added one ("N") goes to showProductActions.
     */
    public final void mostrarOpcionesProducto(View v, final ProductModel producto, final String cantidad) {

        view_activity = v;

        if(!producto.getEnable().equals("N")) {

            // Discounts can be changed only with the permission and when the product has neither a
            // client discount nor a client price. For example, dtocli 0 and precli "" allow it;
            // dtocli 5 does not.
            boolean puede_modificar_descuento = user.getPermisos().p_pedidos_descuento.equals("0")? false: true;
            double descuento_cliente = producto.getDtocli();
            puede_modificar_descuento = (puede_modificar_descuento && descuento_cliente == 0 && producto.getPrecli().equals(""))? true: false;

            menu = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
            if(puede_modificar_descuento && !modoAcopio) menu = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_descuentos), getString(R.string.dialog_opcio_producto_ficha)};

            // Descuentos del producto (dto a dto4) seguidos de su número
            ArrayList distribucion = new ArrayList();
            distribucion.add(String.valueOf(producto.dto));
            distribucion.add(String.valueOf(producto.dto1));
            distribucion.add(String.valueOf(producto.dto2));
            distribucion.add(String.valueOf(producto.dto3));
            distribucion.add(String.valueOf(producto.dto4));
            double bulto = Double.parseDouble(producto.getNumber());
            distribucion.add(String.valueOf(bulto));

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
            LayoutInflater inflater = null;
            View view = HelperApp.createDialogTitle(this, null, false, false);
            builder.setCustomTitle(view);
            builder.setItems(menu, new ProductOptionClickListener(this, cantidad, producto, distribucion));
            builder.create().show();

        } else {

            showProductActions(cantidad, producto);

        }

    }


    /**
     * Builds the options from the quantity and the permissions. Only a line with a non-zero
     * quantity offers Duplicar. With both permissions, an ordered line gets five options. The
     * choice is matched by its label text, so labels and case strings must match.
     */
    public final void showProductActions(final String cantidad, final ProductModel producto) {

        boolean puede_modificar_descuento = user.getPermisos().p_pedidos_descuento.equals("0")? false: true;

        double descuento_cliente = producto.getDtocli();
        puede_modificar_descuento = (puede_modificar_descuento && descuento_cliente == 0 && producto.getPrecli().equals(""))? true: false;

        // Con el permiso p_main_modifprecio se ofrece la opción de modificar el precio del producto
        boolean puede_modificar_precio = user.getPermisos().p_main_modifprecio;

        // A non-numeric cantidad throws here.
        double cantidad_nuevo_pedido = Double.parseDouble(cantidad);
        boolean hay_producto_ya_pedido = (cantidad_nuevo_pedido != 0)? true: false;

        if(hay_producto_ya_pedido) {

            menu = new String[]{"Modificar Cantidad", "Duplicar Producto", "Ver Ficha"};
            if(puede_modificar_descuento && puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            } else if(puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Ficha"};
            } else if(puede_modificar_descuento) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            }

        } else {

            menu = new String[]{"Modificar Cantidad", "Ver Ficha"};
            if(puede_modificar_descuento && puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
            } else if(puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
            } else if(puede_modificar_descuento) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos", "Ver Ficha"};
            }

        }

        // Descuentos del producto (dto a dto4) seguidos de su número
        ArrayList distribucion = new ArrayList();
        distribucion.add(String.valueOf(producto.dto));
        distribucion.add(String.valueOf(producto.dto1));
        distribucion.add(String.valueOf(producto.dto2));
        distribucion.add(String.valueOf(producto.dto3));
        distribucion.add(String.valueOf(producto.dto4));
        double bulto = Double.parseDouble(producto.getNumber());
        distribucion.add(String.valueOf(bulto));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        LayoutInflater inflater = null;
        View view = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(view);
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String opcion_seleccionada = menu[which];

                switch (opcion_seleccionada) {
                    // A quantity option always comes first in its list, so which is 0 and itemType
                    // 1 comes only from Duplicar.
                    case "Modificar Cantidad y Descuentos":
                        showProductQuantityDialog(cantidad, producto, which, null, Wizard_order_2_pro_p1.this);
                        break;
                    case "Modificar Cantidad":
                        showProductQuantityDialog(cantidad, producto, which, null, Wizard_order_2_pro_p1.this);
                        break;
                    case "Ver Ficha":
                        openGallery(producto.getIdentificador(), producto.getName());
                        break;
                    // Arguments pass by position: grupo_dto lands in productCode, the code in
                    // productName, the name in price, codAlfa in quantity, the price in amount,
                    // tipoincremento in unit, incremento in discounts, bulto in extraDiscount and
                    // distribucion in tags.
                    case "Ver Descuentos": {
                        String nombre_descuento = producto.getCodAlfa();
                        String id_descuento = producto.getIdentificador();
                        String grupo_descuento = producto.grupo_dto;
                        double precio_producto = Double.parseDouble(producto.price);
                        String nombre_producto = producto.getName();
                        String incremento = producto.incremento;
                        String tipo_incremento = producto.tipoincremento;
                        String bulto_producto = producto.getBulto();
                        showDiscountsDialog(grupo_descuento, id_descuento, nombre_producto, nombre_descuento, precio_producto, tipo_incremento, incremento, bulto_producto, distribucion);
                        break;
                    }
                    // Shows the list price and a field for the new one, with decimal input
                    // listeners. The Ok listener does nothing itself, and PriceDialogShowListener
                    // receives the field when the dialog shows.
                    case "Modificar Precio":
                        double preciolista = Double.parseDouble(producto.price);
                        String nro_producto = producto.getIdentificador();
                        String description = producto.getName();
                        LayoutInflater layoutInflater = LayoutInflater.from(Wizard_order_2_pro_p1.this);
                        String id_producto;
                        // El identificador puede llevar un sufijo tras "_"; solo se muestra la parte anterior
                        int indice_barra = nro_producto.contains("_")? nro_producto.indexOf("_"): -1;
                        id_producto = (indice_barra != -1)? nro_producto.substring(0, indice_barra): nro_producto;
                        View dialogView = layoutInflater.inflate(R.layout.dialog_ingresarprecio, null);

                        TextView card_descripciontemp = dialogView.findViewById(R.id.descripcion);
                        card_descripciontemp.setText("(" + id_producto + ")" + " " + description);

                        final TextView card_preciolista = dialogView.findViewById(R.id.card_preciolista);
                        EditText card_nuevoprecio = dialogView.findViewById(R.id.nuevoprecio);

                        card_preciolista.setText(simboloMoneda + HelperApp.formatAmount(Wizard_order_2_pro_p1.this, preciolista));
                        card_nuevoprecio.setText(String.valueOf(HelperApp.round(Wizard_order_2_pro_p1.this, preciolista)));
                        card_nuevoprecio.requestFocus();
                        card_nuevoprecio.selectAll();

                        final EditText campo_precio = card_nuevoprecio;
                        currentTab = -1;
                        campo_precio.setOnFocusChangeListener(new SelectAllOnFocusListener3(campo_precio));
                        campo_precio.addTextChangedListener(new DecimalInputWatcher3(Wizard_order_2_pro_p1.this, campo_precio));
                        campo_precio.setOnKeyListener(new DecimalBackspaceKeyListener2(Wizard_order_2_pro_p1.this, campo_precio));

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                        alertDialogBuilder.setView(dialogView).setTitle("Modificar Precio");
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("CANCELAR", new CancelRetryListener(Wizard_order_2_pro_p1.this));

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.setOnShowListener(new PriceDialogShowListener(Wizard_order_2_pro_p1.this, campo_precio));
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                        break;
                    // itemType 1 makes the quantity dialog treat the line as a duplicate.
                    case "Duplicar Producto": {

                        showProductQuantityDialog(cantidad, producto, 1, null, Wizard_order_2_pro_p1.this);
                        break;

                    }
                }

            }

        });
        builder.create().show();

    }

    // ---- merged from Wizard_order_2_pro_p1.10.java ----
    public List<String> rp, lista;


    // ── Toolbar ───────────────────────────────────────────────────────────────

    public MenuItem mSearch, action_import;

    public MenuItem menuItem;

    public FloatingActionButton btnAEditar;


    // ── Discount dialog state ─────────────────────────────────────────────────

    public int decCantidad, dec1, dec3, dec4, dec5, dec6;


    public EditText quantityInput;


    public AlertDialog dialogConfirmacion;


    public double porcentajeD1 = 0.0;

    public String infoCli;

    public boolean confirmPedidoLaunched = false;

    public boolean stateFlag = false;


    public ArrayList<ProductModel> filteredProductos;

    public ArrayList pro;


    // ── Barcode badge ─────────────────────────────────────────────────────────

    public LayerDrawable badgeLayerDrawable;

    public String MODO_PRODUCTOS = "";

    public String canal_stock;


    /**
     * Shows the dialog to enter the quantity, discounts and additional field of a product.
     */
    public final void showProductQuantityDialog(String op, ProductModel producto,
                                                int itemType, View v,
                                                Context cc) {

        AppDatabase db = AppDatabase.getInstance(cc);

        Cursor x;
        HashMap<String, List<String>> AD_INFO_MAP = new HashMap<>();
        // Each adicproduc row maps a field name (column 0) to six values: label, condition, an
        // unused value, default, required flag "1", and type. A type of "label" hides the input.
        x = db.getTableRows("adicproduc");
        if (x != null && x.moveToFirst()) {
            do {
                try {
                    List<String> AD_INFO_GEN = new ArrayList<>();
                    AD_INFO_GEN.add(x.getString(1));
                    AD_INFO_GEN.add(x.getString(2));
                    AD_INFO_GEN.add(x.getString(3));
                    AD_INFO_GEN.add(x.getString(4));
                    AD_INFO_GEN.add(x.getString(5)); // is required
                    AD_INFO_GEN.add(x.getString(6));
                    AD_INFO_MAP.put(x.getString(0), AD_INFO_GEN);
                } catch (Exception e) {
                }
            } while (x.moveToNext());
        }
        if (x != null) {
            x.close();
        }

        final String codigo = producto.getIdentificador();
        final String descripcion = producto.getName();
        final String descuento1 = String.valueOf(producto.dto);
        final String descuento2 = String.valueOf(producto.dto1);
        final String descuento3 = String.valueOf(producto.dto2);
        final String descuento4 = String.valueOf(producto.dto3);
        final String descuento5 = String.valueOf(producto.dto4);
        final boolean isBonus = producto.isnew;
        final String grupoDcto = producto.grupo_dto;
        final double dtoM = producto.getDtoM();
        final double cantidadMax = producto.getDtocli();
        final String precio = producto.getPrecli();
        final String minimo = producto.incremento;
        final String bulto = producto.getBulto();


        // A quantity of "0" means the dialog opened for a line not in the order.
        final boolean editable = op.equals("0");
        final String img = HelperApp.getProductImageUrl(producto, this, new HelperApp<>(this).getSavedUser(), 3);

        try {
            final Cursor cc1 = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cc1 != null) {
                if (cc1.getCount() > 0) {
                    cc1.moveToFirst();
                    cc1.getString(3);
                }
                cc1.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.resolveEmpresa(empresa);

        // Without a view, rootView keeps the last card, which is what the barcode path relies on.
        if (v != null)
            rootView = v;


        //***   CUADRO DE DIALOGO PARA INGRESAR LA CANTIDAD
        final LayoutInflater inflater;
        inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_ingresarcantidad, null);

        // Mostrar label VALOR POR MINIMO y VALOR POR BULTO cuando la configuracion así lo indique

        boolean mostrarxcantidadxbultoxvalorpedido = user.getPermisos().p_main_botones_unidadesybulto.equals("1");

        // Step buttons appear only with the units-and-packages permission. A minimum of "1" or a
        // package size of 1 hides its row, and a non-numeric package size throws.
        if (mostrarxcantidadxbultoxvalorpedido) {
            if (!"1".equals(minimo)) {
                StringViewUtils.setConcatText("POR MÍNIMO (", minimo, ")", (TextView) dialogView.findViewById(R.id.tvPorMinimo));
            } else {

                dialogView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);

            }

            if (Double.parseDouble(bulto) != 1) {
                StringViewUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) dialogView.findViewById(R.id.tvPorBulto));
            } else {
                dialogView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);

            }

        } else {
            StringViewUtils.setViewsVisibility(dialogView,
                    R.id.linearLayoutMinimo, View.INVISIBLE,
                    R.id.linearLayoutBulto, View.INVISIBLE
            );

        }

        final TextView descripcion_dialog = dialogView.findViewById(R.id.descripcion);

        // The duplicate suffix after "_" is not shown.
        final String cod_mostrar = codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo;
        descripcion_dialog.setText(descripcion);

        ((TextView) dialogView.findViewById(R.id.tvCodigo)).setText("Código: " + cod_mostrar);

        final ImageView imagen = dialogView.findViewById(R.id.card_image);

        imagen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (HelperApp.isOnline(cc, true)) {
                    final Intent intent = new Intent(cc, GalleryActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", new HelperApp(cc).getSavedUser());
                    intent.putExtra("codigo", producto.getIdentificador());
                    intent.putExtra("name", producto.getName());
                    intent.putExtra("modoproductos", MODO_PRODUCTOS);
                    intent.putExtra("operacion", 3);
                    startActivity(intent);


                } else {
                    Toast.makeText(cc, getString(R.string.conexion), Toast.LENGTH_SHORT).show();

                }

            }
        });

        HelperApp.loadImage(Wizard_order_2_pro_p1.this, img, imagen);


        if (!(producto.getAuxiliar() == null) && !producto.getAuxiliar().equals("")) {
            ((TextView) dialogView.findViewById(R.id.tvAuxiliar)).setText(producto.getAuxiliar());
            dialogView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            StringViewUtils.setViewsVisibility(dialogView,
                    R.id.tvAuxiliar, View.GONE,
                    R.id.viewSeparador, View.VISIBLE
            );
        }

        final float scale = getResources().getDisplayMetrics().density;
        final int dpAsPixels = (int) (8 * scale);

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpAsPixels, 0, dpAsPixels, 0);
        //adicional1
        LinearLayout campoAdicionalLayout = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.campo_adicional_dialogo, null, false);
        LinearLayout linearLayoutContenedor = (LinearLayout) dialogView.findViewById(R.id.linearLayoutContenedor);
        linearLayoutContenedor.addView(campoAdicionalLayout, layoutParams);

        ProductMinModel miniproducto = ProductModel.toProductMin(producto);

        try {
            // Only adicional1 is supported. It shows when it has no condition or its condition
            // holds, with the product's own value preferred over the default. Any error leaves the
            // field empty.
            if (AD_INFO_MAP.containsKey("adicional1")) {

                List<String> AD_INFO_GEN = AD_INFO_MAP.get("adicional1");
                if (AD_INFO_GEN.get(1).equals("") || HelperApp.checkCondition(AD_INFO_GEN.get(1), user, client, miniproducto)) {

                    final String valuado = miniproducto.getAdicional1().equals("") ? AD_INFO_GEN.get(3) : miniproducto.getAdicional1();
                    producto.setAdicional1(valuado);

                    ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setText(valuado);
                    ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);

                    if (AD_INFO_GEN.get(4).equals("1")) {
                        ((TextInputLayout) campoAdicionalLayout.findViewById(R.id.edit_item_layout)).setHint(AD_INFO_GEN.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) campoAdicionalLayout.findViewById(R.id.edit_item_layout)).setHint(AD_INFO_GEN.get(0) + ": ");
                    }

                    if (AD_INFO_GEN.get(5).equals("label")) {
                        ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setVisibility(View.GONE);
                    } else {
                        ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setVisibility(View.VISIBLE);
                        ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).addTextChangedListener(new ItemTextWatcher(producto, campoAdicionalLayout, AD_INFO_GEN));
                    }
                }
            }
        } catch (Exception e) {
        }

        //Dcto
        discountInput1 = dialogView.findViewById(R.id.dto);
        discountInput2 = dialogView.findViewById(R.id.dto2);
        discountInput3 = dialogView.findViewById(R.id.dto3);
        fourthDiscountInput = dialogView.findViewById(R.id.dto4);
        discountInput5 = dialogView.findViewById(R.id.dto5);
        final TextView tipo = dialogView.findViewById(R.id.tipo);
        quantityInput = dialogView.findViewById(R.id.cantidad);

        quantityInput.setText(op);
        quantityInput.requestFocus();
        quantityInput.selectAll();

        // Duplicates show a type label, marked as a gift when any discount text contains "100".
        if (isBonus || itemType == 1) {
            tipo.setVisibility(View.VISIBLE);

            if (descuento1.contains("100") || descuento2.contains("100") || descuento3.contains("100") || descuento4.contains("100") || descuento5.contains("100")) {
                tipo.setText("Producto Duplicado | REGALO");
            }
        }

        // These filters are later replaced by the length caps the decimal counters set.
        discountInput1.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput2.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput3.setFilters(new InputFilter[]{new PercentInputFilter()});
        fourthDiscountInput.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput5.setFilters(new InputFilter[]{new PercentInputFilter()});

        discountInput1.setText(descuento1);
        discountInput2.setText(descuento2);
        discountInput3.setText(descuento3);
        fourthDiscountInput.setText(descuento4);
        discountInput5.setText(descuento5);

        HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput), porcentajeD1, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);

        quantityInput.setOnFocusChangeListener(new OrderFocusChangeListener(this, 0));
        discountInput1.setOnFocusChangeListener(new OrderFocusChangeListener(this, 1));
        discountInput2.setOnFocusChangeListener(new FocusSelectListener3(this, 0));
        discountInput3.setOnFocusChangeListener(new OrderFocusChangeListener(this, 2));
        fourthDiscountInput.setOnFocusChangeListener(new FocusSelectListener3(this, 1));
        discountInput5.setOnFocusChangeListener(new OrderFocusChangeListener(this, 3));

        quantityInput.setOnEditorActionListener(new EditorActionHandler(this, 3));
        discountInput1.setOnEditorActionListener(new EditorActionHandler3(this, 3));

        // Next on a field holding exactly "100" hides the keyboard instead of moving on, because
        // the full discount has disabled the other fields.
        discountInput2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && UiHelpers.textEquals(discountInput2, "100")) {
                    discountInput2.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        // Same Next handling as discountInput2.
        discountInput3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && UiHelpers.textEquals(discountInput3, "100")) {
                    discountInput3.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        // Same Next handling as discountInput2.
        fourthDiscountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && UiHelpers.textEquals(fourthDiscountInput, "100")) {
                    fourthDiscountInput.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        // Same Next handling as discountInput2.
        discountInput5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && UiHelpers.textEquals(discountInput5, "100")) {
                    discountInput5.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        // Each discount row without permission is hidden, and the whole discount section when none
        // is allowed.
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            UiHelpers.setRowVisibility(discountInput1, View.GONE, dialogView, R.id.textView11, View.GONE);
        }
        if (user.getPermisos().descuento2.equals("0")) {
            UiHelpers.setRowVisibility(discountInput2, View.GONE, dialogView, R.id.textView22, View.GONE);
        }
        if (user.getPermisos().descuento3.equals("0")) {
            UiHelpers.setRowVisibility(discountInput3, View.GONE, dialogView, R.id.textView33, View.GONE);
        }
        if (user.getPermisos().descuento4.equals("0")) {
            UiHelpers.setRowVisibility(fourthDiscountInput, View.GONE, dialogView, R.id.textView44, View.GONE);
        }
        if (user.getPermisos().descuento5.equals("0")) {
            UiHelpers.setRowVisibility(discountInput5, View.GONE, dialogView, R.id.textView55, View.GONE);
        }

        if (user.getPermisos().p_pedidos_descuento.equals("0") && user.getPermisos().descuento2.equals("0") && user.getPermisos().descuento3.equals("0") && user.getPermisos().descuento4.equals("0") && user.getPermisos().descuento5.equals("0")) {
            dialogView.findViewById(R.id.descuento).setVisibility(View.GONE);
        }

        // Snapshot of the current values that markDiscountField compares against to mark edited
        // fields.
        infoCli = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);

        HelperApp.applyAutoDiscounts(Wizard_order_2_pro_p1.this.getApplicationContext(), true, quantityInput.getText().toString(),
                grupoDcto, cantidadMax, precio,
                discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5,
                client,
                empresa,
                user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, producto.incremento, producto.getBulto());

        // These counters are instance fields shared by every dialog, so they are reset each time.
        // -1 means no decimal point is being tracked. dec1 and dec3 to dec6 belong to discountInput1 to
        // discountInput5 in that order.
        decCantidad = -1;
        dec1 = -1;
        dec3 = -1;
        dec4 = -1;
        dec5 = -1;
        dec6 = -1;
        // The discount field, 1 to 5, whose full discount disabled the others; 0 when none.
        final int[] lockedBy = {0};

        quantityInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // An emptied quantity becomes "0" and is selected, so the field is not left blank;
                // that setText runs this watcher again.
                if (s.length() > 0) {
                    if (HelperApp.parseDouble(quantityInput, true) > 0) {
                        quantityInput.setError(null);
                    }


                    // A new quantity recomputes the automatic discounts for it.
                    HelperApp.applyAutoDiscounts(Wizard_order_2_pro_p1.this.getApplicationContext(), false, quantityInput.getText().toString(),
                            grupoDcto, cantidadMax, precio,
                            discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5,
                            client,
                            empresa,
                            user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, producto.incremento, producto.getBulto());


                    HelperApp.markDiscountField(discountInput1, infoCli, "1");
                } else {
                    quantityInput.setText("0");
                    quantityInput.selectAll();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        quantityInput.setOnKeyListener(new QuantityKeyListener(this, 2));

        discountInput1.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String value = discountInput1.getText().toString();

                    // Decimal counter: "." sets dec1 to 0 and each later change with a point adds
                    // one. At 2, the length is capped. For example, "12." gives 1, "12.5" gives 2,
                    // and "12.57" caps the length at 5 and gives 3.
                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        dec1 = 0;
                    }
                    if (dec1 >= 0 && value.contains(".")) {
                        if (dec1 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            discountInput1.setFilters(fArray);
                        }
                        dec1++;
                    }

                    value = discountInput1.getText().toString();
                    // A lone "." is cleared and read as 0. The clearing setText re-enters with an
                    // empty field, which skips this block.
                    if (value.equals(".")) {
                        discountInput1.setText("");
                        value = "0";
                    }

                    // Values over 100 are cut back by setTextTrimmed and selected again. value is
                    // read a second time because the trim changed the field.
                    if (HelperApp.parseDouble(value, true) > 100) {

                        AppUtils.setTextTrimmed(discountInput1, 1, value, 0);
                        discountInput1.selectAll();

                        value = discountInput1.getText().toString();

                    }

                    // Above 99.99 is a full discount: the other four fields are zeroed and
                    // disabled, and lockedBy records this field. Below that, only the field that
                    // locked them unlocks them.
                    if (HelperApp.parseDouble(value, true) > 99.99) {
                        discountInput2.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        fourthDiscountInput.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));

                        discountInput2.setEnabled(false);
                        discountInput3.setEnabled(false);
                        fourthDiscountInput.setEnabled(false);
                        discountInput5.setEnabled(false);
                        lockedBy[0] = 1;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                        if (lockedBy[0] == 1) {
                            lockedBy[0] = 0;
                            discountInput2.setEnabled(true);
                            discountInput3.setEnabled(true);
                            fourthDiscountInput.setEnabled(true);
                            discountInput5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1)
                            tipo.setText("Producto Duplicado");
                    }


                    HelperApp.markDiscountField(discountInput1, infoCli, "1");
                }

                // The final price is refreshed whenever the quantity has a value.
                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityInput), porcentajeD1,
                            discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        discountInput1.setOnKeyListener(new DecimalCountKeyListener(this, 1));

        discountInput2.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String value = discountInput2.getText().toString();

                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        dec3 = 0;
                    }
                    // Same decimal counting as discountInput1, using dec3.
                    if (dec3 >= 0 && value.contains(".")) {
                        if (dec3 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            discountInput2.setFilters(fArray);
                        }
                        dec3++;
                    }

                    value = discountInput2.getText().toString();
                    if (value.equals(".")) {
                        discountInput2.setText("");
                        value = "0";
                    }

                    if (HelperApp.parseDouble(value, true) > 100) {

                        AppUtils.setTextTrimmed(discountInput2, 1, value, 0);
                        discountInput2.selectAll();

                        value = discountInput2.getText().toString();

                    }

                    // Same full-discount rule as discountInput1: the other four fields are zeroed and
                    // disabled.
                    if (HelperApp.parseDouble(value, true) > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        fourthDiscountInput.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));

                        discountInput1.setEnabled(false);
                        discountInput3.setEnabled(false);
                        fourthDiscountInput.setEnabled(false);
                        discountInput5.setEnabled(false);
                        lockedBy[0] = 2;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                        if (lockedBy[0] == 2) {
                            lockedBy[0] = 0;
                            discountInput1.setEnabled(true);
                            discountInput3.setEnabled(true);
                            fourthDiscountInput.setEnabled(true);
                            discountInput5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(discountInput2, infoCli, "2");
                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityInput), porcentajeD1,
                            discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        discountInput2.setOnKeyListener(new QuantityKeyListener(this, 0));

        discountInput3.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String value = discountInput3.getText().toString();


                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        dec4 = 0;
                    }
                    // Same decimal counting as discountInput1, using dec4.
                    if (dec4 >= 0 && value.contains(".")) {
                        if (dec4 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            discountInput3.setFilters(fArray);
                        }
                        dec4++;
                    }


                    value = discountInput3.getText().toString();
                    if (value.equals(".")) {
                        discountInput3.setText("");
                        value = "0";
                    }

                    if (HelperApp.parseDouble(value, true) > 100) {

                        AppUtils.setTextTrimmed(discountInput3, 1, value, 0);
                        discountInput3.selectAll();

                        value = discountInput3.getText().toString();

                    }

                    // Same full-discount rule as discountInput1: the other four fields are zeroed and
                    // disabled.
                    if (HelperApp.parseDouble(value, true) > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput2.setText(String.valueOf(0));
                        fourthDiscountInput.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));

                        discountInput1.setEnabled(false);
                        discountInput2.setEnabled(false);
                        fourthDiscountInput.setEnabled(false);
                        discountInput5.setEnabled(false);
                        lockedBy[0] = 3;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                        if (lockedBy[0] == 3) {
                            lockedBy[0] = 0;
                            discountInput1.setEnabled(true);
                            discountInput2.setEnabled(true);
                            fourthDiscountInput.setEnabled(true);
                            discountInput5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(discountInput3, infoCli, "3");
                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityInput), porcentajeD1,
                            discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        discountInput3.setOnKeyListener(new DecimalCountKeyListener(this, 0));

        fourthDiscountInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String value = fourthDiscountInput.getText().toString();


                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        dec5 = 0;
                    }
                    // Same decimal counting as discountInput1, using dec5.
                    if (dec5 >= 0 && value.contains(".")) {
                        if (dec5 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            fourthDiscountInput.setFilters(fArray);
                        }
                        dec5++;
                    }

                    value = fourthDiscountInput.getText().toString();
                    if (value.equals(".")) {
                        fourthDiscountInput.setText("");
                        value = "0";
                    }

                    if (HelperApp.parseDouble(value, true) > 100) {

                        AppUtils.setTextTrimmed(fourthDiscountInput, 1, value, 0);
                        fourthDiscountInput.selectAll();

                        value = fourthDiscountInput.getText().toString();

                    }

                    // Same full-discount rule as discountInput1: the other four fields are zeroed and
                    // disabled.
                    if (HelperApp.parseDouble(value, true) > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput2.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));

                        discountInput1.setEnabled(false);
                        discountInput2.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput5.setEnabled(false);
                        lockedBy[0] = 4;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                        if (lockedBy[0] == 4) {
                            lockedBy[0] = 0;
                            discountInput1.setEnabled(true);
                            discountInput2.setEnabled(true);
                            discountInput3.setEnabled(true);
                            discountInput5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(fourthDiscountInput, infoCli, "4");
                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityInput), porcentajeD1,
                            discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        fourthDiscountInput.setOnKeyListener(new QuantityKeyListener(this, 1));

        discountInput5.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String value = discountInput5.getText().toString();

                    if (UiHelpers.charFromEditableEnd(s, 1, value) == '.') {
                        dec6 = 0;
                    }
                    // Same decimal counting as discountInput1, using dec6.
                    if (dec6 >= 0 && value.contains(".")) {
                        if (dec6 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            discountInput5.setFilters(fArray);
                        }
                        dec6++;
                    }


                    value = discountInput5.getText().toString();
                    if (value.equals(".")) {
                        discountInput5.setText("");
                        value = "0";
                    }

                    if (HelperApp.parseDouble(value, true) > 100) {

                        AppUtils.setTextTrimmed(discountInput5, 1, value, 0);
                        discountInput5.selectAll();

                        value = discountInput5.getText().toString();

                    }

                    // Same full-discount rule as discountInput1: the other four fields are zeroed and
                    // disabled.
                    if (HelperApp.parseDouble(value, true) > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput2.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        fourthDiscountInput.setText(String.valueOf(0));

                        discountInput1.setEnabled(false);
                        discountInput2.setEnabled(false);
                        discountInput3.setEnabled(false);
                        fourthDiscountInput.setEnabled(false);
                        lockedBy[0] = 5;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, quantityInput, discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                        if (lockedBy[0] == 5) {
                            lockedBy[0] = 0;
                            discountInput1.setEnabled(true);
                            discountInput2.setEnabled(true);
                            discountInput3.setEnabled(true);
                            fourthDiscountInput.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(discountInput5, infoCli, "5");
                }

                if (HelperApp.hasValue(quantityInput)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityInput), porcentajeD1,
                            discountInput1, discountInput2, discountInput3, fourthDiscountInput, discountInput5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // On delete with a non-empty field, dec6 drops by one and the length cap is replaced by
        // one using getMaxEms(). When the text at that point ends with ".", dec6 becomes 1.
        discountInput5.setOnKeyListener(new View.OnKeyListener() {


            public boolean onKey(View v, int keyCode, KeyEvent event) {


                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(discountInput5)) {

                        dec6--;

                        InputFilter[] fArray = {new InputFilter.LengthFilter(discountInput5.getMaxEms())};
                        discountInput5.setFilters(fArray);

                        if ((UiHelpers.charFromStringEnd(discountInput5.getText().toString(), 1) == '.')) {

                            dec6 = 1;
                        }
                    }
                }

                return false;
            }

        });

        Button menosMinimo = dialogView.findViewById(R.id.btnMenosMinimo);
        Button masMinimo = dialogView.findViewById(R.id.btnMasMinimo);
        Button menosBulto = dialogView.findViewById(R.id.btnMenosBulto);
        Button masBulto = dialogView.findViewById(R.id.btnMasBulto);

        // Minus and plus buttons step the quantity by the minimum or by the package size and carry
        // the data to recompute automatic discounts.
        menosMinimo.setOnClickListener(new QuantityButtonListener(this, minimo, cc, grupoDcto, cantidadMax, precio, producto, 0));
        masMinimo.setOnClickListener(new ProductQuantityListener(this, minimo, cc, grupoDcto, cantidadMax, precio, producto, 0));
        menosBulto.setOnClickListener(new QuantityButtonListener(this, bulto, cc, grupoDcto, cantidadMax, precio, producto, 1));
        masBulto.setOnClickListener(new ProductQuantityListener(this, bulto, cc, grupoDcto, cantidadMax, precio, producto, 1));

        AlertDialog.Builder ingresarCantidad = new AlertDialog.Builder(this);
        ingresarCantidad.setView(dialogView);
        ingresarCantidad.setPositiveButton("Ok", new NoOpAlertListener());
        // Cancel hides the keyboard and, after a scan, reopens the scanner so scanning continues.
        ingresarCantidad.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                adjustSoftInput();

                if (barcodeMode) {
                    openBarcodeScanner();
                }
            }
        });

        dialogConfirmacion = ingresarCantidad.create();
        // The show and button listeners (DiscountDialogOnShowListener, ApplyDiscountClickListener)
        // reach this dialog as confirmDialog.
        confirmDialog = dialogConfirmacion;
        // DiscountDialogOnShowListener receives the product, its original discounts, the item type
        // and the empty-line flag.
        dialogConfirmacion.setOnShowListener(new DiscountDialogOnShowListener(this, producto, cc, descuento1, descuento2, descuento3,
                descuento4, descuento5, itemType, dtoM, db, editable));

        dialogConfirmacion.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialogConfirmacion.setCancelable(false);
        dialogConfirmacion.show();

    }

    // ---- merged from Wizard_order_2_pro_p1.11.java ----

    public List<String> extraList;

    /**
     * Shows or hides every action item together. Before the menu exists, the error is only logged.
     * The back arrow is hidden along with them. The account item also needs the permission, and
     * one specific companyName value keeps barcode and account hidden.
     */
    public final void setMenuItemsVisible(boolean visible)
    {
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.item_count).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_volcado).setVisible(visible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);
            if (companyName.equals("empresa_ejemplo")) {
                barcodeItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().isPermisoClienteCtaCte() && visible);
            }


        if(visible) {
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        }else
            toolbar.setNavigationIcon(null);
        // The campaign item follows visible only when a campaign name is configured or the client
        // has a campaign.
        if (!campaignCode.equals("") || client.getCampana()==1) {
            optionsMenu.findItem(R.id.action_campana).setVisible(visible);
        } else {
            optionsMenu.findItem(R.id.action_campana).setVisible(false);
        }
        }catch (Exception e){
            Log.e("wizard2_p1","no se pudo ocultar los iconos");
        }
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the current page's RecyclerView by the tag "view" plus the page index. If no view has
     * that tag, the call on null throws.
     */
    public static ProductAdapter getAdapter2(){
        RecyclerView recyclerView=(RecyclerView)pager.findViewWithTag("view"+pager.getCurrentItem());
        return (ProductAdapter)recyclerView.getAdapter();
    }


    /**
     * Counts a code once however often it is added, then redraws the badge.
     */
    public final void addProductCode(ProductModel productModel){
        if (!addedCodes.contains(productModel.getIdentificador())){
            addedCount++;
            addedCodes.add(productModel.getIdentificador());
        }
        updateBadge();
    }


    // Replaces the matching product in the list and, when editable, sums the quantities
    // per discount group to refresh the discount shown on each product of the group.
    public final void updateItems(List<ProductModel> items,ProductModel mostRecentAdded,boolean refreshToppers) {
        HashMap<String,Double> matriz=new HashMap<>();
        AppDatabase db = AppDatabase.getInstance(this);
        boolean found=false;
        String identificador=mostRecentAdded.getIdentificador();
        boolean containsUnderscore=false;
        for (int i = 0; i < items.size(); i++) {
            containsUnderscore=items.get(i).getIdentificador().contains("_");
            // A line matches on its exact code or, for a new duplicate, on an underscore code that
            // UiHelpers.matchesPrefix accepts. Every match is replaced, not only the first.
            if(items.get(i).getIdentificador().equals(identificador) || (mostRecentAdded.isnew && containsUnderscore && UiHelpers.matchesPrefix(identificador,"_",0,items.get(i).getIdentificador()))
            ) {
                items.remove(items.get(i));
                items.add(i, mostRecentAdded);
                found=true;
            }
            // With a discount rule, quantities are summed per pre-authorised discount id. For
            // example, two lines in group "G1" with 4 and 6 give G1 10.0.
            if(editable) {
                String discount= db.findDpaPrice(items.get(i), empresaDespreautCondition,client);
                try {
                    double acum = 0;
                    if (matriz.get(discount)!=null) acum = matriz.get(discount);
                    matriz.put(discount, acum + Double.parseDouble(items.get(i).getNumber()));
                }catch (Exception e){
                    Log.e("wizard2_pro_p1","updateitems error 1");
                    e.printStackTrace();
                }
            }
        }
        // An unmatched line is appended only when refreshToppers is true, and its quantity joins
        // its group.
        if(!found && refreshToppers) {
            items.add(mostRecentAdded);
            if(editable) {
                String discount= db.findDpaPrice(mostRecentAdded, empresaDespreautCondition,client);
                try {
                double acum = 0;
                if (matriz.get(discount)!=null) acum = matriz.get(discount);
                matriz.put(discount, acum + Double.parseDouble(mostRecentAdded.getNumber()));
                }catch (Exception e){
                    Log.e("wizard2_pro_p1","updateitems error 2");
                    e.printStackTrace();
                }
            }
        }

        if(editable) {
            Iterator it = matriz.entrySet().iterator();
            HashMap<String,Double> matriz2 = new HashMap<>(matriz);
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String desc = (String) pair.getKey();
                double qty = (double) pair.getValue();
                // The summed quantity selects the group's discount; index 0 becomes every member's
                // pre-authorised amount and each is redrawn.
                String[] netPrice = db.getDescuentoDespreaut(desc, empresaDespreautCondition, qty);
                for (int i = 0; i < items.size(); i++) {
                    try {
                        if (desc.equals(db.findDpaPrice(items.get(i), empresaDespreautCondition,client))) {
                            ProductModel newProduct = items.get(i);
                            newProduct.setDesprea(netPrice[0]);
                            items.remove(items.get(i));
                            items.add(i, newProduct);
                            getAdapter2().replaceProduct(newProduct);
                        }
                    }catch (Exception e){
                        Log.e("wizard2_pro_p1","updateitems error 3");
                        e.printStackTrace();
                    }
                }
                it.remove();
            }
        }else {

            getAdapter2().notifyDataSetChanged();
        }
        getAdapter2().notifyDataSetChanged();

    }

    /**
     * Builds the password validation dialog. The title icons sync the password and show help, the
     * text fields get the case value and the date range, and PasswordDialogOnShowListener receives
     * every argument. Cancel behaves like the quantity dialog's Cancel.
     */
    public final void showPasswordDialog(final String sincopro, final String val, final String ppmm, final String proilu,final String controlpuntuacion,String imggrp,int case_,String valor2,String[] visibledate_) {

        final View dialogTitle = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_validpassword, null);
        final TextView passwordText = (TextView) dialogView.findViewById(R.id.password);
        final TextInputLayout layout=(TextInputLayout)dialogView.findViewById(R.id.etPasswordLayout);

        dialogTitle.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HelperApp.syncPassword(Wizard_order_2_pro_p1.this, dialogView, user.getIdUsuario(), priceList3);
            }
        });
        dialogTitle.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppDialogs.showPasswordInfo(Wizard_order_2_pro_p1.this);
            }
        });
        // Construct an AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);

        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels.
        layoutparams.setMargins(50, 50, 50, 10);
        FrameLayout container = new FrameLayout(Wizard_order_2_pro_p1.this);

        builder.setView(container)
                .setCustomTitle(dialogTitle);
        TextView textCase=(TextView)dialogView.findViewById(R.id.txtinvisible);
        textCase.setText(valor2);
        TextView textcaseFecha=(TextView)dialogView.findViewById(R.id.txtfecha);
        textcaseFecha.setText(String.format(getString(R.string.txtfechapassword),visibledate_[0],visibledate_[1]));
        dialogView.setLayoutParams(layoutparams);
        container.addView(dialogView);
        builder.setView(container)
                .setTitle("Validar Contrase\u00f1a");
        builder.setPositiveButton("ACEPTAR", new DoNothingDialogListener())
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        adjustSoftInput();
                        if(barcodeMode) openBarcodeScanner();
                    }
                });
       AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new PasswordDialogOnShowListener(this,dialog,dialogView,passwordText,sincopro,val, ppmm, proilu, controlpuntuacion, imggrp, case_,layout));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public final void onCostClick(ProductModel model) {
        // A missing client is passed as an empty identifier.
        HelperApp.showProductDetail(this,model,user,client==null?"":client.getIdentificador());
    }


    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }


    @Override
    public final void updateProductDetail(String table, String id, boolean add) {
    }


    @Override
    public final int getMode() {
        return 3;
    }



    @Override
    public final void applyChange(String identificador, String valorcambiado) {

        new ImageUploadTask(this).execute(priceList3,identificador, valorcambiado,user.getIdUsuario(),client.getIdentificador());
    }


    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases() {
        return mostBoughtProducts;
    }


    @Override
    public final void onBackPressed(){
        finishOrSave();
    }

    // ---- merged from Wizard_order_2_pro_p1.12.java ----


    public static ArrayList filteredStock;

    public static boolean defaultFlag = true;

    public List<String> brandCodes;

    public ArrayList<ProductModel> extraProducts;

    public FloatingActionButton fabPrimary;

    public FloatingActionButton fabSecondary;

    public FloatingActionButton fabTertiary;

    public boolean addMode;

    public SearchView searchView2;


    /**
     * Runs the product query with the current filter state off the main thread. The Integer option
     * says what onPostExecute does: 0 full setup, 1 and 2 plain rebind, 3 rebind and reset
     * newProducts, 4 rebind from a copy, 5 after the cart returns, 6 rebind then import.
     */
    public final class ProductLoadTask extends AsyncTask<Integer, Void, List> {
        public final Context context;

        public ProductLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {
            loadTask = this;
            loadingDialog.show();
        }

        @Override
        public final List doInBackground(Integer... opcion) {
            AppDatabase dbHelper = AppDatabase.getInstance(context);
            // Loads run on the thread pool, so the body locks on the activity; two queries cannot
            // interleave their use of the shared lists.
            synchronized (Wizard_order_2_pro_p1.this) {
            // Providers are read only while the list is empty, on the first load.
            if (cartItems.size() == 0) {
                Cursor cprov = dbHelper.queryProveedores(usuario.getPermisos().codigoempresa);
                if (cprov.moveToFirst()) {
                    do {
                        try {
                            JSONObject json = new JSONObject(cprov.getString(1));
                            String code = HelperApp.getJsonString("codigo", json);
                            String description = HelperApp.getJsonString("nombre", json);
                            cartItems.add(description);
                            attributeMap.put(code, description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cprov.moveToNext());
                }
                cprov.close();
            }
            cachedProducts = dbHelper.queryProducts(cliente, 0, activeFilters, searchQuery, onlyStock, onlyDiscount, onlyPromo, cartCodes, categoryNames, brandNames, filteredByType, filteredStock, lastQuery, canSync, discountFilterActive, exportPending, filterD,confirmEnabled,false,paginationSize,clientCode,loadingFlag,editable2,"",priceList3,counter2,defaultViewMode);

            // the first element of the query result holds the total product count
            counter = (Integer) cachedProducts.get(0);

            // Merges the order lines in products2 into the page with the client's percentages,
            // then brings addedCodes in line with products2.
            List<ProductModel> shopProducts = HelperApp.buildProductList(context, cachedProducts,  cliente, discountPct1, discountPct2, discountPct3, priceList3, products2);
            HelperApp.syncAddedCodes(addedCodes, products2);

            // The result is a list of the option followed by the products.
            ArrayList taskResult = new ArrayList<>();
            taskResult.add(opcion[0]);
            taskResult.add(shopProducts);


            return taskResult;
            }
        }

        @Override
        public final void onPostExecute(List taskResult) {
            // Nothing is touched after the activity is destroyed.
            if (!isDestroyed()){
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (searchView2 != null) {
                    searchView2.setQuery("", false);
                    searchView2.clearFocus();
                }
                busy = false;
                switch ((int) taskResult.get(0)) {
                    case 0:
                        products = (List<ProductModel>) taskResult.get(1);
                        newProducts = new ArrayList<>(products);
                        // Filters survive only a load that follows a sync with records
                        // (hasDiscountRule); otherwise they are cleared. cartProducts is the same
                        // list as products.
                        activeFilters = hasDiscountRule ? activeFilters : new ArrayList<>();

                        cartProducts = (ArrayList<ProductModel>) products;

                        // No products means nothing has been synced, and the user is asked to
                        // sync.
                        if (cartProducts.size() <= 0) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                            String mensaje = "Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]";
                            builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1.this, getString(R.string.dialog_pago_tit),false,false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage(mensaje)
                                    .setCancelable(false)
                                    .setPositiveButton("De acuerdo", new ResetDialogListener(Wizard_order_2_pro_p1.this));
                            final Dialog dialog;
                            dialog = builder.create();
                            dialog.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            textView.setTypeface(Typeface.DEFAULT);
                        } else {
                            // Builds the option lists: rubros and their subrubros, the
                            // subrubro-to-especie map, and, when either label is set, the especie
                            // and subespecie lists. resetFilters restores these.
                            ArrayList<List<String>> result = AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 0, 1, priceList3);
                            categories = result.get(0);
                            brands = result.get(1);
                            codeList = result.get(1);
                            filtersByCategory = (LinkedHashMap) result.get(2);

                            LinkedHashMap<String, ArrayList<String>> subResult = (LinkedHashMap) AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 0, 2, priceList3).get(2);
                            filtersByBrand = (LinkedHashMap) AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 1, 2, priceList3).get(2);

                            if (!customerCode.equals("") || !documentNumber.equals("")) {
                                ArrayList<List<String>> otroResult = AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 2, 3, priceList3);
                                brandList = otroResult.get(0);
                                labelList = otroResult.get(0);
                                brandCodes = otroResult.get(1);
                                originalC = otroResult.get(1);
                                especieMap = (LinkedHashMap) otroResult.get(2);
                            }

                            // Each order line is counted and matched by code against the
                            // catalogue.
                            if (products2 != null) {
                                ArrayList<String> omitCodes = new ArrayList<>();
                                for (ProductModel product : products2) {
                                    if (!addedCodes.contains(product.getIdentificador())) {
                                        addedCodes.add(product.getIdentificador());
                                    }
                                    addedCount = addedCodes.size();
                                    int index = 0;
                                    for (ProductModel productShop : products) {
                                        if (!product.getIdentificador().equals(productShop.getIdentificador())) {
                                            // A line is recorded as missing only when the scan
                                            // reaches the last catalogue entry without a match.
                                            if (index == products.size() - 1 && !omitCodes.contains(product.getIdentificador())) {
                                                omitCodes.add(product.getIdentificador());
                                            }
                                            index++;
                                            continue;
                                        } else {
                                            // A duplicate takes the catalogue entry's category
                                            // fields and is used itself. Its code is moved to the
                                            // end of addedCodes, so the count is unchanged.
                                            if (product.isnew) {
                                                addedCodes.remove(product.getIdentificador());

                                                product.rubro = productShop.rubro;
                                                product.subrubro = productShop.subrubro;
                                                product.especie = productShop.especie;
                                                product.subespecie = productShop.subespecie;

                                                addedCodes.add(product.getIdentificador());

                                                productShop = product;
                                            }

                                            productShop.setNumber(product.getNumber());
                                            productShop.setEnable("N");

                                            try {
                                                // Repricing is skipped when the bonification, price
                                                // and all five discounts are unchanged.
                                                if (discountPct1 == Double.parseDouble(cliente.getBonifica()) && (productShop.price.equals(product.price)) && productShop.dto == product.dto && productShop.dto1 == product.dto1 && productShop.dto2 == product.dto2 && productShop.dto3 == product.dto3 && productShop.dto4 == product.dto4) {
                                                    // price and discounts unchanged: nothing to recalculate
                                                } else {
                                                    String precio = productShop.price;
                                                    // A manually changed price (modifprecio 1) is kept
                                                    // instead of the catalogue price.
                                                    if (product.modifprecio == 1) {
                                                        precio = product.price;
                                                    }

                                                    double price = Double.parseDouble(precio);
                                                    double dto = product.dto;
                                                    double dto1 = product.dto1;
                                                    double dto2 = product.dto2;
                                                    double dto3 = product.dto3;
                                                    double dto4 = product.dto4;
                                                    String desprea = product.getDesprea();
                                                    double dtopromo = product.getDtopromo();

                                                    double[] discCalc = HelperApp.applyDiscounts(Wizard_order_2_pro_p1.this, price, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                                                    double discounts = discCalc[0];
                                                    final double adicionales = discCalc[1];

                                                    final double value = price - adicionales;

                                                    String discLabel = HelperApp.buildDiscountText(Wizard_order_2_pro_p1.this, currencySymbol,
                                                            HelperApp.formatAmount(Wizard_order_2_pro_p1.this, value),
                                                            new String[]{
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto1)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto2)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto3)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto4)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, product.getDesprea())});

                                                    // The general discounts start from the discounted
                                                    // price. For example, price 100 with discCalc[1] 90
                                                    // gives a discount amount of 10; discountPct1 10
                                                    // then takes 9, and discountPct2 5 takes 4.05 of 81.
                                                    double persen1 = price - value;
                                                    double persen2 = (discountPct1 / 100) * persen1;
                                                    double rest = persen1 - persen2;
                                                    double persen21 = (discountPct2 / 100) * rest;
                                                    double persen22 = (discountPct3 / 100) * (rest - persen21);

                                                    if (product.getApboni().equals("0")) {
                                                        persen2 = 0.0;
                                                        persen21 = 0.0;
                                                        persen22 = 0.0;
                                                    }

                                                    double iva_importe = 0.0;
                                                    // A full discount keeps discCalc[0] and no IVA.
                                                    if (dto == (double) 100 || dto1 == 100.0 || dto2 == 100.0
                                                            || dto3 == 100.0 || dto4 == 100.0) {
                                                        // a full discount keeps the computed total and no VAT
                                                    } else {
                                                        double neto = StringViewUtils.subtractAll(persen1, persen2, persen21, persen22);
                                                        iva_importe = neto * product.iva / (double) 100;
                                                        final TextView refIva = rootView.findViewById(R.id.iva);
                                                        refIva.setText(currencySymbol + HelperApp.formatAmount(Wizard_order_2_pro_p1.this, iva_importe));
                                                        discounts = neto + iva_importe + product.impinternos;
                                                    }

                                                    String precioDescuentobd = String.valueOf(discounts);
                                                    // Here the total goes to the description and to
                                                    // priceoriginal, while price keeps the base price.
                                                    productShop.price = precio;
                                                    productShop.descuentos = discLabel;
                                                    productShop.setDescription(precioDescuentobd);
                                                    productShop.priceoriginal = precioDescuentobd;
                                                    productShop.dto = dto;
                                                    productShop.dto1 = dto1;
                                                    productShop.dto2 = dto2;
                                                    productShop.dto3 = dto3;
                                                    productShop.dto4 = dto4;
                                                    productShop.modifdto = product.modifdto;
                                                    productShop.modifprecio = product.modifprecio;
                                                    productShop.iva_importe = String.valueOf(iva_importe);

                                                }
                                            } catch (Exception e) {
                                                StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                                            }
                                        }
                                        // A duplicate is inserted right after its catalogue entry,
                                        // once.
                                        if (product.isnew && !cartProducts.contains(productShop)) {
                                            cartProducts.add(index+1,productShop);
                                            newProducts.add(index+1,productShop);
                                        }
                                        break;
                                    }
                                }
                                // Missing lines are repriced from the database by their base code,
                                // unless their price was changed by hand.
                                for (int i = 0; i < omitCodes.size(); i++) {
                                    String codigo2 = omitCodes.get(i);
                                    ArrayList<ArrayList<ProductModel>> productsCursor = ProductModel.parseCursor(AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getProductForClient(cliente, omitCodes.get(i).contains("_") ? omitCodes.get(i).substring(0, omitCodes.get(i).indexOf("_")) : omitCodes.get(i), editable2, priceList3), Wizard_order_2_pro_p1.this, cliente.getListapre(), discountPct1, discountPct2, discountPct3, cliente, priceList3);
                                    List<ProductModel> productos2 = productsCursor.get(0);
                                    if (codigo2.contains("_")) {
                                        codigo2 = codigo2.substring(0, codigo2.indexOf("_"));
                                    }
                                    try {
                                        for (int j = 0; j < products2.size(); j++) {
                                            if (products2.get(j).modifprecio == 0 && (products2.get(j).getIdentificador().equals(omitCodes.get(i)) || (omitCodes.get(i).contains("_") && products2.get(j).getIdentificador().equals(codigo2)))) {
                                                ProductModel pm = products2.get(j);
                                                pm.price = productos2.get(0).price;
                                                products2.remove(products2.get(j));
                                                products2.add(j, pm);
                                                break;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }

                                }
                            }
                            // The first build forces the grouped layout.
                            bindProductAdapter(cartProducts, true);
                            updateTitleAndIcons(counter, true);
                            // Each first-use guide is shown once per flag stored in "patron"
                            // preferences.
                            SharedPreferences mysharedpreferences = getSharedPreferences("patron", Context.MODE_PRIVATE);
                            if (mysharedpreferences.getBoolean("primeruso_pantalla", true)) {
                                HelperApp.showFirstUseGuide(Wizard_order_2_pro_p1.this);
                                mysharedpreferences.edit().putBoolean("primeruso_pantalla", false).apply();
                            }
                            if (mysharedpreferences.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseGuideV1(Wizard_order_2_pro_p1.this);
                                mysharedpreferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }
                            toolbar.post(new PreviewTourTask(Wizard_order_2_pro_p1.this, 10));
                        }
                        UiHelpers.appendToView(new StringBuilder().append(counter).append(counter == 1 ? " Producto" : " Productos"), summaryText, headerCount);

                        countLabel2.setVisibility(View.GONE);
                        // A non-zero "pantalla" extra is cleared and the screen jumps straight to
                        // the detail step with mode "Enviar".
                        int valor = getIntent().getIntExtra("pantalla", 0);
                        if (valor != 0) {
                            getIntent().putExtra("pantalla", 0);
                            Intent pedido = new Intent(context, Wizard_order_3_det.class);
                            pedido.putExtra("cliente", cliente);
                            pedido.putExtra("usuario", usuario);
                            pedido.putExtra("mode", "Enviar");
                            pedido.putExtra("isacopio", isacopio);
                            pedido.putExtra("pantalla",valor);
                            pedido.putExtra("home",homeFlag);
                            startActivityForResult(pedido, 1);
                        }

                        break;
                    case 1:
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        cartProducts = (ArrayList<ProductModel>) taskResult.get(1);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 2:
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        cartProducts = (ArrayList<ProductModel>) taskResult.get(1);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 3:
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        newProducts = new ArrayList<>((List<ProductModel>) taskResult.get(1));
                        cartProducts = (ArrayList<ProductModel>) taskResult.get(1);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 4:
                        cartProducts = new ArrayList<>((List<ProductModel>) taskResult.get(1));
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 5:
                        products = (List<ProductModel>) taskResult.get(1);
                        newProducts = new ArrayList<>(products);
                        bindProductAdapter(products, false);
                        updateTitleAndIcons(counter, false);
                        updateBadge();
                        break;
                    case 6:
                        cartProducts = new ArrayList<>((List<ProductModel>) taskResult.get(1));
                        updateTitleAndIcons(counter, false);
                        // Option 6 is the import path after filters were cleared.
                        importProducts();
                        break;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }


    }

    // ---- merged from Wizard_order_2_pro_p1.13.java ----

    public List<String> filterValues;


    /**
     * Downloads changed rows for each sync table from the server and writes them table by table in
     * transactions. The result is 1 once any table succeeds. After success with rows it starts
     * load option 0; on failure it shows a toast and, when asked, closes the screen.
     */
    public final class SyncDataTask extends AsyncTask<Boolean, Void, Integer> {

        public ProgressWaitDialog progressDialog;
        /**
         * Rows received across all tables, counted before they are written.
         */
        public int totalRecords = 0;
        public boolean finishOnError = false;

        @Override
        public final void onPreExecute() {

            progressDialog = new ProgressWaitDialog(Wizard_order_2_pro_p1.this, getString(com.gartevik.glisergo.R.string.actualizando_productos), true);
            progressDialog.show();
        }

        @Override
        public final Integer doInBackground(Boolean... fin) {

            // The single Boolean argument says whether a failure closes the activity.
            finishOnError = fin[0];
            AppDatabase db = AppDatabase.getInstance(getBaseContext());

            boolean hibrido = db.isConfigEnabled("HIBRIDO", priceList3);

            // Cargamos el token de autorización
            String authorization = HelperApp.getAuthorization(getApplicationContext());

            // Traemos la lista de masters
            ArrayList customIds = HelperApp.getDefaultSyncTables(true);
            // Obtenemos datos del maestro de servidores guardado
            String ip = "";
            // Column 3 of the SERVER master is the base address. A read failure puts a fixed text
            // in its place.
            try {

                Context context = getApplicationContext();

                AppDatabase dbn = AppDatabase.getInstance(context);
                Cursor le = dbn.getAppMaster("SERVER");

                if(le != null && le.getCount() > 0){

                    le.moveToFirst();

                    ip = le.getString(3);
                }

                if (le != null)
                    le.close();

            } catch (Exception e) {
                e.printStackTrace();
                ip = "ocupado";
            }

            String urlG;

            // The server path depends on whether products are loaded yet.
            if(products.size() == 0) {

                urlG = "/apph/get/sinchib";

            } else {

                urlG = "/apph/get/sinc";
            }

            int resultado = 0;

            // Recorremos la lista de masters
            for (int i = 0; i < customIds.size(); i++) {

                String id = (String) customIds.get(i);
                // The appregbor table holds delete instructions, and its last date comes from the
                // APPREGBOR master.
                boolean appregbor = id.equals("appregbor");

                if(appregbor) {
                    cursor=db.getAppMaster("APPREGBOR");
                }
                else {
                    cursor=db.getLastModifiedByEmpresa(id, priceList3);
                }

                // Spaces in the date become "+" for the query string.
                String fecha = HelperApp.getLastSyncDate(cursor, appregbor).replace(" ", "+");

                String url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s" +
                        (hibrido ? "&empresa=" + priceList3 : ""), ip, urlG, authorization, user.getMac(), 1, fecha, id, user.getIdUsuario());

                // Obtenemos la conexion
                HttpURLConnection client = HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST");
                // Leemos la respuesta del servidor
                String respuesta = HelperApp.readResponse(client);
                // Obtenemos el codigo de respuesta desde el servidor
                int responseCode = 999;
                try {
                    responseCode = client.getResponseCode();
                } catch (Exception e) {
                    // Sin codigo de respuesta se mantiene 999
                }

                // Segun el codigo de respuesta recibido realizamos alguna accion
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    if (!respuesta.isEmpty()) {

                        // [0] sentencia de insercion, [1] nombre del campo clave
                        Object[] statementData = HelperApp.prepareInsertStatement(db, id);

                        SQLiteDatabase sql = db.getWritableDatabase();

                        // One transaction per table; a JSONException ends it without success, so
                        // that table's rows are rolled back.
                        sql.beginTransaction();

                        // Procesamos la lista
                        try {

                            // Creamos un objeto JSON de la respuesta
                            JSONObject respuestaJson = new JSONObject(respuesta);

                            // Obtenemos el listado de JSON de esa tabla
                            JSONArray jsonArray = respuestaJson.getJSONArray(id);
                            // Obtenemos la fecha de hoy para actualizar lastModified
                            final String CURR_DATE_TIME = AppDatabase.currentDateTime();

                            this.totalRecords += jsonArray.length();

                            for (int position = 0; position < jsonArray.length(); position++) {

                                final String jsonKey = jsonArray.getString(position);
                                JSONObject jsonObject = new JSONObject(jsonKey);

                                // Aplicamos los borrados o insertamos el registro
                                if (appregbor) {

                                    String tablaN = jsonObject.getString("tabla");
                                    String sentenciaN = jsonObject.getString("sentencia");
                                    String empresaN = jsonObject.getString("empresa");

                                    db.deleteRegistros(tablaN, sentenciaN, empresaN);

                                    // After the last delete instruction, the APPREGBOR marker is
                                    // set to "0".
                                    if ((position + 1) == jsonArray.length())

                                        AppDatabase.updateAppData("0", "APPREGBOR");

                                } else {

                                    // The key field is named by statementData[1].
                                    String field = jsonObject.getString((String) statementData[1]);

                                    // Insertamos
                                    db.insertRow(field, jsonKey, id, (SQLiteStatement) statementData[0], jsonObject, CURR_DATE_TIME);
                                }
                            }

                            sql.setTransactionSuccessful();

                            resultado = 1;

                        } catch (final JSONException e) {

                            e.printStackTrace();

                        } finally {

                            sql.endTransaction();
                        }
                    }
                }
            }

            return resultado;
        }

        @Override
        public final void onPostExecute(Integer resultado) {
            if (!isDestroyed()) {
                if (resultado == 0) {

                    Toast.makeText(Wizard_order_2_pro_p1.this, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();

                    if (finishOnError)
                        finish();

                } else {
                    // With no rows received, no load starts and the current list stays.
                    if (totalRecords > 0) {

                        hasDiscountRule = true;
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1.this);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                    }
                }

                Dialog dialog = progressDialog;
                if (dialog != null) {
                    if (dialog.isShowing())
                        progressDialog.dismiss();

                }
            }
        }
    }

    /**
     * Applies the dialog's selection to the level named by filterLevel: the level's flag and the
     * list the product query reads are set, and the selection and check-all box are kept for the
     * dialog's next opening. The level's previous query list goes into filterOptionsLevelN for
     * the one-step undo; the other category levels' undo lists are emptied first. A rubro,
     * subrubro or especie selection narrows the options of the levels beneath it through the
     * parent-to-children maps and resets those levels. Level 4 (providers) keeps its check-all
     * box out of filterApplied, which the query reads as the discount filter.
     */
    @Override
    public final void applyFilter(List<String> selectedItems, boolean checkAll) {
        // "3" stands for all category levels together.
        if (!activeFilters.contains("3")) {
            activeFilters.add("3");
        }
        // The undo lists of levels 0 to 3 are emptied; the level chosen below then gets its
        // previous list back.
        filterOptionsLevel0 = new ArrayList<>();
        filterOptionsLevel1 = new ArrayList<>();
        filterOptionsLevel2 = new ArrayList<>();
        filterOptionsLevel3 = new ArrayList<>();

        switch (filterLevel) {
            case 0:
                filterOptionsLevel0 = new ArrayList<>(cartCodes);
                canSync = true;
                addButton.setColorNormalResId(R.color.colorPrimary);
                addButton.setTag(Integer.valueOf(1));
                cartCodes = selectedItems;
                filteredGroupList = selectedItems;
                closeOnBack = checkAll;

                // Example: rubro A mapping to subrubros A1 and A2 makes those the level 1 options.
                // Their especies become level 2's options and those especies' subespecies level
                // 3's, and each lower level is reset.
                brands = HelperApp.collectChildren(filtersByCategory, selectedItems);
                resetFilterN();
                brandList = HelperApp.collectChildren(filtersByBrand, brands);
                resetFilterQ();
                families = HelperApp.collectChildren(especieMap, brandList);
                resetFilterS();
                break;
            case 1:
                filterOptionsLevel1 = new ArrayList<>(categoryNames);
                discountFilterActive = true;
                fabBulk.setColorNormalResId(R.color.colorPrimary);
                fabBulk.setTag(Integer.valueOf(1));
                categoryNames = selectedItems;
                filteredBrandList = selectedItems;
                discountFilterOn = checkAll;

                brandList = HelperApp.collectChildren(filtersByBrand, selectedItems);
                resetFilterQ();
                families = HelperApp.collectChildren(especieMap, brandList);
                resetFilterS();
                break;
            case 2:
                filterOptionsLevel2 = new ArrayList<>(brandNames);
                exportPending = true;
                fabCancel.setColorNormalResId(R.color.colorPrimary);
                fabCancel.setTag(Integer.valueOf(1));
                brandNames = selectedItems;
                filteredFamilyList = selectedItems;
                discountApplied = checkAll;

                families = HelperApp.collectChildren(especieMap, selectedItems);
                resetFilterS();
                break;
            case 3:
                filterOptionsLevel3 = filteredByType == null ? new ArrayList<>() : new ArrayList<>(filteredByType);
                filterD = true;
                fabCancel2.setColorNormalResId(R.color.colorPrimary);
                fabCancel2.setTag(Integer.valueOf(1));
                filteredByType = selectedItems;
                filteredS = selectedItems;
                filterVOn = checkAll;
                break;
            case 4:
                // The provider query list is a copy of the selection, while the checked list keeps
                // the selection itself.
                filterOptionsLevel4 = filteredStock == null ? new ArrayList<>() : new ArrayList<>(filteredStock);
                confirmEnabled = true;
                fabFinish.setColorNormalResId(R.color.colorPrimary);
                fabFinish.setTag(Integer.valueOf(1));
                filteredStock = new ArrayList<>(selectedItems);
                availableFilters = selectedItems;
                break;
            default:
                break;
        }
        // Option 3 also resets newProducts to the filtered result.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
    }
}
