/*
 * Runs the product picking screen of an order: it lists the client's catalog page by page, lets
 * the user search, filter and sort it, and edits quantity, price and up to five discount
 * percentages per line. LoadProductsTask reads a page on a pool thread, using its own SQL when
 * listType is "comodato" and AppDatabase.queryProducts otherwise. Under a lock on the activity,
 * mergeWithLocalProducts lays the lines already in the order over that page, and onPostExecute
 * branches on a mode number to store and show the result. Filter buttons, dialogs and search views
 * write shared fields (activeFilterIds, the category flags and value lists) and then start a new
 * load. The order itself lives in products, with productCount and selectedCodes feeding the cart
 * badge, and it is saved as a draft on pause and resume. onCreate must run before anything else,
 * and the options menu must be built before toggleSearchMode and the toolbar helpers can change
 * its items.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.UiHelpers;
import adaptadores.ProductAdapter2;
import adaptadores.StringViewUtils;
import helper.AppDatabase;
import dialogs.FilterListDialogFragment;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter.LengthFilter;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import filters.FilterGroup;
import helper.ActionHandler;
import helper.BadgeDrawable;
import helper.DecimalInputFilter;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import paging.LoadMoreAdapterFactory;
import tasks.ImageUploadTask;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Most state is kept in public fields shared by the methods below and by the listeners and tasks
 * created here. The lock on this instance guards extraItems, lastCount and the merge step, which
 * both the background part of LoadProductsTask and refreshRunnable go through.
 */
public class ProductSelectionFragment extends ProductPickerActivity implements SearchView.OnQueryTextListener, View.OnClickListener, helper.ActionHandler.ActionCallbacks, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback, dialogs.FilterListDialogFragment.Listener {

    /**
     * Saved filter selections shared by every instance, since they are static: an index is -1 and
     * a code is "-1" while nothing is saved. onCreate and onDestroy put all four index and code
     * pairs back to that state, and onResume does too while sFlag is true.
     */
    public static int sIndexA = -1;
    public static int sIndexB = -1;
    public static int sIndexC = -1;
    public static int sIndexD = -1;
    public static String sCodeA = "-1";
    public static String sCodeB = "-1";
    public static String sCodeC = "-1";
    public static String sEmpty = "";
    public static String sCodeD = "-1";
    public static boolean sFlag;
    /**
     * SQL fragment set in onCreate: " AND empresa=" followed by the company code, or "" when the
     * DESPREAUTCOMPARTIR setting is enabled for the company.
     */
    public static String sValue;
    /**
     * Bound to R.id.filter7, the supplier level button (currentFilterType 4); its color and tag
     * mark whether that level is active.
     */
    public FloatingActionButton fabAddProduct;
    /**
     * Status line with the product count and the price list label; a tap lists the active filters
     * in a popup.
     */
    public TextView estadoText;
    /**
     * Bound to R.id.quitarfiltros; it is visible only while activeFilterIds is non-empty, and a
     * tap clears every filter.
     */
    public TextView filterBadgeView;
    /**
     * Bound to R.id.filter8, the most-bought toggle; its label switches between adding and
     * removing filter "10".
     */
    public FloatingActionButton fabAdd;
    public SearchView searchView;
    /**
     * Bound to R.id.quitaultimo; a tap undoes one filter through removeFilterTag, and
     * refreshCountLabel decides when it is visible.
     */
    public TextView clearFilterLabel;
    public Toolbar toolbar;
    /**
     * Search view used for codes; its input is numeric, and opening it sets searchMode to 1 or 2.
     */
    public SearchView codeSearchView;
    /**
     * Star filter, paired with id "4". In the comodato query it keeps rows with p.estrella other
     * than 0 when true and equal to 0 when false, and while true it orders by p.estrella instead
     * of sortOrder.
     */
    public boolean favoritesOnly;
    public MenuItem menuCart;
    /**
     * Paired with id "5" (most ordered). In the comodato query it only changes ordering, by
     * est.cantidad, and only when the query joins estprodped; while true it also turns off the
     * sortOrder choice.
     */
    public boolean featuredOnly;
    public MenuItem editMenuItem;
    /**
     * category0Filtered to category4Filtered say which of the five category levels restrict the
     * list: 0 rubro, 1 subrubro, 2 filtroa, 3 filtrob and 4 supplier, the columns the comodato
     * query tests. applyCategoryFilter sets one and the reset methods clear them. The value lists
     * brandList, availableCodes and categoryOriginal2 to 4 only reach that query while the
     * matching flag is true.
     */
    public boolean category0Filtered;
    public boolean isMixed;
    public MenuItem addMenuItem;
    public boolean category1Filtered;
    /**
     * Lines of an order picked for import (the request 4 result); mergeImportedOrder folds them
     * into products and leaves the merged objects in this list.
     */
    public ArrayList<ProductModel> filteredProducts;
    /**
     * Items of the last product options dialog; its click handler reads the length to tell the
     * list layouts apart.
     */
    public String[] dialogOptions;
    public MenuItem barcodeMenuItem;
    public boolean category2Filtered;
    /**
     * Layer list icon of the cart menu item; null until onCreateOptionsMenu, and updateCartBadge
     * does nothing while it is null.
     */
    public LayerDrawable cartBadgeDrawable;
    public MenuItem itemCountMenuItem;
    public boolean category3Filtered;
    /**
     * Progress view of the latest load-more footer, set when the footer row is created;
     * isMultiSelect shows or hides it.
     */
    public LinearLayout loadingLayout;
    public MenuItem extraMenuItem;
    public boolean category4Filtered;
    public MenuItem optionsMenuItem;
    /**
     * Picks the kind of document that openOrderList lists: 0 lists orders (operation 3), any other
     * value lists budgets (operation 2).
     */
    public int lastFilterIndex;
    /**
     * Client returned by request 55, passed on to the order list.
     */
    public ClienteModel selectedClient;
    /**
     * Category level (0 to 4) whose filter dialog was opened last. applyCategoryFilter,
     * resetAllFilters and removeFilterTag act on this level, so a dialog result always lands on
     * the level of the button that opened it.
     */
    public int currentFilterType;
    /**
     * Digits typed after the point in the second discount field of the quantity dialog; -1 while
     * that field has no point. The counter rules are in showProductDialog.
     */
    public int pendingCount;
    /**
     * Same decimal counter for the first discount field of the quantity dialog.
     */
    public int pageIndex;
    /**
     * Same decimal counter for the third discount field.
     */
    public int columnCount2;
    public String title;
    /**
     * Decimal counter for the quantity field; once it reaches 2 the field is clamped to its
     * current length.
     */
    public int quantityDecimals;
    /**
     * While true, closing either search view neither drops filter "1" nor reloads. searchProducts
     * sets it back to false after it starts a search.
     */
    public boolean isSearchCloseSuppressed;
    public int discount1Decimals;
    /**
     * discount1Mode to discount5Mode are all "0" after onCreate. "0" hides that discount field in
     * the quantity dialog, and "1" in any of them makes the dialog apply automatic discounts.
     * discount1Mode other than "0" is also required before the discounts option is offered.
     */
    public String discount1Mode;
    public String companyName;
    public int discount2Decimals;
    public String discount2Mode;
    /**
     * Copied from the user's p_main_modifprecio permission; together with an empty client price
     * (precli) it enables the price option in showProductOptions.
     */
    public boolean allowPriceModification;
    public int discount3Decimals;
    public String discount3Mode;
    public String companyRs;
    /**
     * Decimal counter for the fourth discount field.
     */
    public int discount4Decimals;
    public String discount4Mode;
    public String companyRz;
    /**
     * Decimal counter for the fifth discount field.
     */
    public int discount5Decimals;
    /**
     * Passed to the adapter, to the quick-load screen as "etiquetas" and to the discount view
     * builder.
     */
    public String[] discountTypes;
    /**
     * Price list text built in onCreate from the client's identifier, name and price list, or from
     * "Nuevo" and the price list when the client has no identifier; refreshCountLabel appends it
     * to the count.
     */
    public String currencyLabel;
    /**
     * Rubro values offered by the first category dialog, loaded by the first full load.
     */
    public List<String> familyOptions;
    /**
     * When true, updateItems totals quantities per findDpaPrice key and stamps each line with the
     * desprea value looked up for its key's total.
     */
    public boolean groupByCode;
    /**
     * Word used twice in the unconfirmed-lines warning; onCreate sets it to "".
     */
    public String documentLabel;
    /**
     * filtroa values offered by the third category dialog; resets copy them back from
     * especieNames.
     */
    public List<String> groupOptions;
    /**
     * Product opened from a barcode scan; updateSingleProduct edits this object.
     */
    public ProductModel selectedProduct;
    /**
     * From request 5: written as each updated line's desprea when priceDifference is 0.
     */
    public double discountAmount;
    /**
     * Subrubro values offered by the second category dialog. Choosing rubros narrows it to their
     * children from categoryMap0, and resets copy it back from especieCodes.
     */
    public List<String> especies;
    public HelperApp helperApp;
    /**
     * From request 5; any value other than 0 writes desprea "0" on the updated lines instead of
     * discountAmount.
     */
    public double priceDifference;
    /**
     * filtrob values offered by the fourth category dialog (fabCategory3). Choosing filtroa values
     * narrows it through categoryMap2, and resets restore it from listG.
     */
    public List<String> filteredCategory2;
    /**
     * Identifier to quantity map returned by request 5.
     */
    public HashMap<String, Double> productTotals;
    /**
     * Full filtroa list from the first full load, kept to restore groupOptions.
     */
    public List<String> especieNames;
    /**
     * Which columns a text search matches in the comodato query: 0 name or cod_alfa, 1 productID,
     * 2 cod_alfa, 3 name. onCreate and opening the name search set 3; opening the code search sets
     * 1 or 2.
     */
    public int searchMode;
    /**
     * Full subrubro list kept to restore especies.
     */
    public List<String> especieCodes;
    /**
     * Lowercased short class name of this component, part of the draft key used in saveOrder.
     */
    public String activityShortName;
    /**
     * Full filtrob list kept to restore filteredCategory2.
     */
    public List<String> listG;
    /**
     * Set to "" in onCreate. The value "comodato" makes LoadProductsTask build its own SQL, and
     * the value also keys the drafts in saveOrder.
     */
    public String listType;
    /**
     * categoryCopy1 to categoryCopy4 hold the selection a level had before its last dialog result,
     * and removeFilterTag puts it back (activeFilterGroups does this for level 0).
     * applyCategoryFilter empties copies 1 to 3, but not 4, on every call, so only the last edited
     * level keeps a snapshot among those.
     */
    public ArrayList categoryCopy1;
    /**
     * Ordered ids of the active filters, as strings: "1" text search, "2" stock, "3" category
     * levels, "4" star, "5" most ordered, "8" discount, "9" pre-authorized discount, "10" most
     * bought. The status popup, the query and removeFilterTag read them, and a non-empty list
     * colors the filter button.
     */
    public ArrayList<String> activeFilterIds;
    public String discount1Mode2;
    /**
     * Rubro to subrubro children, from getRubroFilters; used to narrow especies.
     */
    public LinkedHashMap<String, ArrayList<String>> categoryMap0;
    public String discount2Mode2;
    /**
     * filtroa to filtrob children; used to narrow filteredCategory2.
     */
    public LinkedHashMap<String, ArrayList<String>> categoryMap2;
    public String discount3Mode2;
    public FastScrollRecyclerView productList;
    /**
     * Supplier code to name, filled together with orderLists on the first load;
     * applyCategoryFilter turns chosen names back into codes through it.
     */
    public HashMap<String, String> codeMap;
    /**
     * Chosen rubro values, sent to the query while category0Filtered is true.
     */
    public List<String> brandList;
    public String discount4Mode2;
    public Menu optionsMenu;
    /**
     * Chosen subrubro values, used while category1Filtered is true.
     */
    public List<String> availableCodes;
    public String discount5Mode2;
    /**
     * The last loaded list. Depending on the load mode it is the very list the adapter shows or a
     * separate copy; SyncTask uses its emptiness to pick the sync endpoint.
     */
    public List<ProductModel> allProducts;
    /**
     * categorySelection0 to 4 are the selections each level's dialog shows as checked and the
     * filter popup lists.
     */
    public List<String> categorySelection0;
    /**
     * Chosen filtroa values, used while category2Filtered is true; categoryOriginal3 and
     * categoryOriginal4 do the same for filtrob values and supplier codes.
     */
    public List<String> categoryOriginal2;
    /**
     * Parallel list of loaded rows, extended by paging and by variant inserts. updateProductLine
     * reads a row's stored discounts from it and writes the edited row back.
     */
    public ArrayList allProducts2;
    public List<String> categorySelection1;
    public List<String> categoryOriginal3;
    public boolean updatePrices;
    /**
     * List shown after an import: one entry per code, replaced in place when an imported line
     * shares its code.
     */
    public List<ProductModel> originalProducts;
    public List<String> categorySelection2;
    public ArrayList categoryOriginal4;
    /**
     * Lines of the order being built, first taken from the "productos" extra. saveOrder stores
     * them, mergeWithLocalProducts lays them over each page, and an enable value of "N" marks a
     * line as confirmed.
     */
    public ArrayList<ProductModel> products;
    public List<String> categorySelection3;
    /**
     * Number shown on the cart badge; it moves together with selectedCodes so that a code is
     * counted once.
     */
    public int productCount;
    /**
     * Shared cursor field, reassigned by SyncTask for each table and by showProductDialog for the
     * extra field rows.
     */
    public Cursor cursor;
    public List<String> categorySelection4;
    public ArrayList categoryCopy2;
    /**
     * Free text from the most-bought result, sent with each query while filter "10" is on and
     * cleared with it.
     */
    public String searchText2;
    public ClienteModel client;
    public ArrayList categoryCopy3;
    /**
     * Most-bought data from onMostBoughtLoaded; cleared when filter "10" is removed.
     */
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    public ArrayList categoryCopy4;
    /**
     * Raw result of the last query: element 0 is the matching row count as an Integer and element
     * 1 the page cursor. It is written and read only while holding the lock on this activity.
     */
    public ArrayList extraItems;
    public FloatingActionButton fabConfirm;
    /**
     * Order header passed between screens; saveOrder sets its bonus and line list before saving
     * the draft.
     */
    public ComprobantePadreModel parentVoucher;
    /**
     * Copy of the catalog rows taken when toggleSearchMode switches to the order view, shown again
     * when it switches back.
     */
    public ArrayList pendingAdapterList;
    public Intent intent;
    public FloatingActionButton fabOrdenPorDefecto;
    public ArrayList dialogList;
    public FloatingActionButton fabOrdenNombreAsc;
    public FloatingActionButton fabAlphabeticSort;
    /**
     * Floating menu with the filter buttons; hidden while closed.
     */
    public FloatingActionMenu actionMenuFilter;
    public FloatingActionButton fabOrdenNombreDesc;
    public FloatingActionButton fabAdd2;
    /**
     * Floating menu with the sort buttons, opened from fabConfirm.
     */
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabOrdenCodigoAsc;
    public FloatingActionButton fabFilter;
    /**
     * Main-thread handler that runs refreshRunnable for paging and releases the tone generator
     * after a scan beep.
     */
    public Handler refreshHandler;
    public FloatingActionButton fabOrdenCodigoDesc;
    public FloatingActionButton fabCategory1;
    /**
     * Single wait dialog shared by every LoadProductsTask: shown before the background work and
     * dismissed after the result is handled.
     */
    public dialogs.ProgressWaitDialog progressDialog;
    public FloatingActionButton fabOrdenImporte;
    public FloatingActionButton fabAction;
    public boolean isAcopio;
    public FloatingActionButton fabFilter4;
    public MenuItem filterMenuItem;
    public FloatingActionButton fabCategory2;
    /**
     * Passed to the adapter when showProducts first creates it.
     */
    public boolean hasPendingSearch;
    public FloatingActionButton fabFilter6;
    public ArrayList selectionList;
    public FloatingActionButton fabCategory3;
    /**
     * Infinite scroll controller for productList. A new one is built after each full load and each
     * return from the order view, and execute() is called on the old one before it is replaced.
     */
    public helper.InfiniteScrollController calculator;
    public FloatingActionButton fabCart;
    /**
     * Set by a submitted search so the delayed search posted by onQueryTextChange skips once; that
     * runnable always clears it.
     */
    public boolean searchPendingFlag;
    public FloatingActionButton fabCancel;
    /**
     * Fallback picture for the quantity dialog, built there from the server address.
     */
    public String imageUrl = "";
    public int positionId = 0;
    /**
     * Codes or identifiers already counted in productCount; a value found here is not counted
     * again.
     */
    public ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * categoryChanged0 to 4 keep the second value each level's dialog returned, and hand it back
     * to the dialog when it reopens.
     */
    public boolean categoryChanged0 = false;
    public boolean categoryChanged1 = false;
    public boolean categoryChanged2 = false;
    public boolean categoryChanged3 = false;
    /**
     * Makes resetAllFilters clear every filter rather than only the level in currentFilterType.
     * Callers set it, call, and clear it right away.
     */
    public boolean isClearingFilters = false;
    public boolean categoryChanged4 = false;
    /**
     * Stock button state: 0 off, 1 with stock, 2 without stock.
     */
    public int pageOffset = 0;
    /**
     * Discount button state, with the same 0-1-2 cycle as pageOffset.
     */
    public int discountFilter = 0;
    /**
     * Pre-authorized discount button state, with the same cycle.
     */
    public int pendingFilterCount = 0;
    /**
     * true while the catalog is shown and false while the order view is shown. toggleSearchMode
     * flips it, so forcing it to true before a call makes that call open the order view.
     */
    public boolean allowEmptyCart = true;
    public String totalAmount2 = "0";
    public String totalAmount3 = "0";
    /**
     * Passed as the adapter's countFooterView argument and to quick load as "mostrarstock".
     */
    public int columnCount = 2;
    /**
     * Flag string passed to the adapter and to quick load. The code search reads its tenth
     * character; the default has nine characters, so with it the code search uses mode 2.
     */
    public String configFlags = "111000000";
    /**
     * Counter advanced by each saveOrder that has lines: from 0 to 1 and up to 4, then back to 1.
     */
    public int pageFilterFlag = 0;
    /**
     * Client identifier, or its web id when the identifier is empty; part of the draft key.
     */
    public String clientDisplayName = "";
    /**
     * Total rows matching the current query, from element 0 of the result; it drives the count
     * label, the loading footer and isSelectionActive.
     */
    public int filterCount = 0;
    /**
     * Text currently typed in either search view; searchProducts copies it to searchText, and
     * filter "1" matches it.
     */
    public String categoryFilterKey = "";
    /**
     * Text of the last started search, shown in the filter popup.
     */
    public String searchText = "";
    /**
     * Meaning of filter "2": true keeps products with stock above 0, false keeps those with 0 or
     * less.
     */
    public boolean hasStock = false;
    /**
     * While true, refreshCountLabel keeps clearFilterLabel hidden; that method sets it to false
     * and removeFilterTag sets it back to true.
     */
    public boolean firstLoad = true;
    /**
     * Meaning of filter "8": with or without discount.
     */
    public boolean hasDescuento = false;
    /**
     * Meaning of filter "9": with or without a pre-authorized discount.
     */
    public boolean discountOnly = false;
    /**
     * basePrice, bonificacion1 and totalAmount are the client's three bonus percentages, parsed in
     * onCreate from getBonifica, getBon1 and getBon2. Price rebuilds apply them one after another
     * to the net price, and onDestroy sets them back to 0.
     */
    public double basePrice = 0.0;
    public double bonificacion1 = 0.0;
    public double totalAmount = 0.0;
    public boolean modifySearch = true;
    /**
     * true from onSelectionChanged until refreshRunnable appends its page; isMultiSelect reports
     * it.
     */
    public boolean isRefreshing = false;
    /**
     * Row offset of the next page: 50 after a full load, then 50 more after each appended page.
     */
    public int lastCount = 0;
    public String filterInfo = "";
    public String lastSearch = "";
    public String lastSearchTextB = "";
    public String lastSearchTextC = "";
    /**
     * Offers the duplicate option in the short options list.
     */
    public boolean canAddProduct = true;
    /**
     * Sort code for the comodato query: "1" code ascending, "2" code descending, "3" name
     * ascending, "4" name descending, "6" by p.orden; any other value adds no order. A value
     * different from defaultSort colors the filter and sort buttons.
     */
    public String sortOrder = "";
    /**
     * Set when a sync brought rows.
     */
    public boolean emptyFlag = false;
    public String defaultSort = "3";
    /** Value the shared filter statics hold while no filter is saved. */
    public static final String FILTER_DISABLED = "-1";
    public int homeMode;
    public int operationType;
    /**
     * Screen mode from the intent; in "Editar" mode drafts are not saved on pause or resume.
     */
    public String productMode = "";
    public String lastStatus;
    public String discount5Mode;
    public ArrayList rubroOptions;
    public ArrayList subrubroOptions;
    public ArrayList proveedorOptions;
    public ArrayList especieOptions;
    public ArrayList subespecieOptions;
    public boolean categoryChanged;
    /**
     * Set while the sort menu is opened from fabConfirm and cleared by any other click.
     */
    public boolean isBusy;
    public boolean isLoading;
    /**
     * true for the single-column list layout and false for the two-column grid; it mirrors the
     * adapter's gridMode.
     */
    public boolean isEditable;
    public String pendingQuery;
    public String rubroLabel;
    public String subrubroLabel;
    public String especieLabel;
    public String subespecieLabel;
    /**
     * Passed to the dpa key and despreaut lookups in updateItems; empty after onCreate.
     */
    public String currentSearchCode;
    public String categoryCode;
    public String secondaryFilter;
    public String brandFilter2;
    public String currencyCode;
    /**
     * When not empty and the client is featured, the campaign image is loaded into the menu.
     */
    public String campaignCode = "";
    /**
     * Value of the DESTACADONOMBRE setting for the user's company.
     */
    public String featuredName;
    /**
     * Whether the database holds a discount rule for the client's identifier, read once in
     * onCreate.
     */
    public boolean hasDiscountRule;
    /**
     * Visibility given to the import menu item when the menu is built.
     */
    public boolean lastTextF;
    /**
     * Supplier names for the supplier dialog; LoadProductsTask fills it, together with codeMap,
     * only while it is empty.
     */
    public ArrayList orderLists;
    // Set while switching to the order menu so closing the filter menu keeps the toolbar hidden
    public boolean suppressToolbarRestore;
    /**
     * When true, a full load (mode 0) keeps activeFilterIds instead of starting with an empty
     * list; that load then sets it back to false.
     */
    public boolean keepFilters;
    public ArrayList activeFilterGroups;
    /**
     * Debounce handler for typed searches; only onQueryTextChange posts to it.
     */
    public final Handler handler2 = new Handler();
    public String statusText = "";
    /** Digits typed after the decimal point in the new-price field (DecimalInputWatcher2); -1 while idle. */
    public int coma_index = -1;
    /**
     * Appends the next page. It runs on the main thread through refreshHandler, about 2 s after
     * onSelectionChanged. The query and the merge run under the same lock LoadProductsTask uses,
     * so extraItems and lastCount cannot change halfway. Example: with 50 rows shown and lastCount
     * 50, it reads rows from offset 50, sets lastCount to 100, and inserts the new rows at adapter
     * positions 50 onward and at the end of allProducts2.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            List<ProductModel> productModelList;
            synchronized (ProductSelectionFragment.this) {
            // The filter arguments match the full load in LoadProductsTask, so every page follows
            // the same query, only at offset lastCount.
            extraItems = AppDatabase.getInstance(ProductSelectionFragment.this).queryProducts(client, lastCount, activeFilterIds, categoryFilterKey, hasStock, hasDescuento, discountOnly, brandList, availableCodes, categoryOriginal2, categoryOriginal3, categoryOriginal4, searchText2, category0Filtered, category1Filtered, category2Filtered, category3Filtered, category4Filtered, true, "", "", favoritesOnly, featuredOnly, "", companyCode, searchMode, sortOrder);
            lastCount = lastCount + 50;
            productModelList = mergeWithLocalProducts();
            }
            int positionStart = productAdapter.products.size();
            productAdapter.products.addAll(productModelList);
            productAdapter.notifyItemRangeInserted(positionStart, productModelList.size());
            allProducts2.addAll(productModelList);
            isRefreshing = false;
        }
    };

    public ProductSelectionFragment() {
        new HashMap<>();
    }

    /**
     * A submit searches at once. searchPendingFlag tells the runnable posted by the last text
     * change to skip its own search, and returning true tells the SearchView that the event is
     * handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        categoryFilterKey = query;
        searchPendingFlag = true;
        searchProducts();
        return true;
    }

    /**
     * Shows "<n> Producto" for 1 and "<n> Productos" for any other count, followed by the price
     * list label, and then syncs the filter controls. Example: no filter ids but sortOrder "1"
     * with defaultSort "3" gives an active filter menu button, a highlighted sort button, the
     * active filter icon and a hidden clear-all badge.
     */
    public final void refreshCountLabel(int quantityInt) {
        TextView estadoTextView = estadoText;
        UiHelpers.newBuilderWithInt(quantityInt).append(quantityInt == 1 ? " Producto" : " Productos");
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(quantityInt).append(quantityInt == 1 ? " Producto" : " Productos"), currencyLabel, estadoTextView);
        // The filter menu turns active when any filter id exists or the sort is not the default;
        // the badge needs filter ids specifically.
        if (activeFilterIds.size() > 0 || !sortOrder.equals(defaultSort)) {
            actionMenuFilter.setMenuButtonColorNormalResId(R.color.colorPrimary);
            if (!sortOrder.equals(defaultSort)) {
                fabConfirm.setColorNormalResId(R.color.colorPrimary);
            }

            if (activeFilterIds.size() > 0) {
                filterBadgeView.setVisibility(View.VISIBLE);
            } else {
                filterBadgeView.setVisibility(View.GONE);
            }

            if (filterMenuItem != null) {
                filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        } else {// Restablecer el menú de filtro al estado predeterminado.
            actionMenuFilter.setMenuButtonColorNormalResId(R.color.colorAccent);
            filterBadgeView.setVisibility(View.GONE);

            if (filterMenuItem != null) {
                filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }

        // clearFilterLabel shows only after the first refresh, only while the badge is visible,
        // and never for one fixed companyName value.
        if (firstLoad || filterBadgeView.getVisibility() == View.GONE || companyName.equals("razzini")) {
            clearFilterLabel.setVisibility(View.GONE);
        } else {
            clearFilterLabel.setVisibility(View.VISIBLE);
        }

        firstLoad = false;
        HelperApp.styleStatusText(ProductSelectionFragment.this, estadoText);
    }

    /**
     * Adds imported lines (filteredProducts) to the order. A line whose code is already in the
     * order adds its quantity to that order line, which then replaces the imported entry; other
     * lines are appended. Example: the order has A with 2 and the import has A with 3 and B with
     * 1. A becomes 5, formatted by formatQuantity, and B is appended, which counts one update and
     * one addition. The same objects are then placed in originalProducts by code, shown, and
     * summed up in a dialog.
     */
    public final void mergeImportedOrder() {
        int inicioP = filteredProducts.size();
        ArrayList<ProductModel> tmpLoadedList = new ArrayList<>(products);
        boolean flag2 = false;
        int contAgregados = 0, contActualizados = 0;
        int i = 0;

        // Matching uses tmpLoadedList, a snapshot taken before the loop, so imported lines
        // appended during the loop never become targets, and two imported lines with the same
        // existing code both add into that one order line.
        while (i < filteredProducts.size()) {
            boolean flag;
            String codigo = filteredProducts.get(i).getCode();
            double cantidad = Double.parseDouble(filteredProducts.get(i).getCantidad());
            // Imported lines enter the order as confirmed ("N").
            filteredProducts.get(i).setEnable("N");
            // En caso que la lista de productos de la activity esté vacia se deberá agregar en la primera posicion todos los productos
            if (tmpLoadedList.size() != 0) {
                flag = false;
                for (int k = 0; k < tmpLoadedList.size(); k++) {
                    // Si el codigo del producto coincide con algún otro producto de la lista de la activity
                    if (codigo.equals(tmpLoadedList.get(k).getCode())) {
                        // Sí el producto ya estaba presente en el pedido, se debe de reemplazar por el mismo,
                        // pero con la cantidad incrementada a la actual
                        double cantidadFinal = (Double.parseDouble(tmpLoadedList.get(k).getCantidad()) + cantidad);
                        tmpLoadedList.get(k).setCantidad(HelperApp.formatQuantity(ProductSelectionFragment.this, String.valueOf(cantidadFinal)));
                        // Se remplaza el producto modificado por el producto de la lista cargada
                        filteredProducts.remove(i);
                        filteredProducts.add(i, tmpLoadedList.get(k));
                        // products at index k still holds the snapshot's object, since appends
                        // only go to the end, so removing it by value and inserting the merged
                        // line keeps the line in its position.
                        products.remove(products.get(k));
                        products.add(k, filteredProducts.get(i));
                        // addProduct raises productCount only when the code is not yet in
                        // selectedCodes.
                        addProduct(tmpLoadedList.get(k));
                        contActualizados++;
                        flag = true;
                        break;
                    }
                }
                // Si el producto no se encontraba presente se agregará por completo
                if (!flag) {
                    products.add(filteredProducts.get(i));
                    addProduct(filteredProducts.get(i));
                    contAgregados++;
                }
            } else {
                products.add(filteredProducts.get(i));
                addProduct(filteredProducts.get(i));
                contAgregados++;
            }
            // Se debe de dar el mismo reemplazo a la lista original
            flag2 = false;
            for (int k = 0; k < originalProducts.size(); k++) {
                // Si el codigo del producto coincide con algún otro producto de la lista de la activity
                if (filteredProducts.get(i).getCode().equals(originalProducts.get(k).getCode())) {
                    originalProducts.remove(k);
                    originalProducts.add(k, filteredProducts.get(i));
                    flag2 = true;
                    break;
                }
            }
            if (!flag2) {
                originalProducts.add(filteredProducts.get(i));
            }
            i++;
        }
        // originalProducts is shown first so that toggleSearchMode saves it as the list to return
        // to, and forcing allowEmptyCart to true makes that call switch to the order view.
        showProducts(originalProducts);
        allowEmptyCart = true;
        toggleSearchMode();
        // Se mostrará el mensaje de cuantos se pudieron agregar y actualizar
        StringBuilder mensaje = new StringBuilder();
        // The wording depends on which counts are zero. With both set, the added part ends in a
        // space and the updated part starts with "y se"; with no updates the added part ends with
        // "al actual pedido. "; with no additions the added part is empty and the updated part
        // starts with "Se". Example: 3 imported lines that were all new give only the added
        // sentence.
        String mostrar = StringViewUtils.newBuilder(StringViewUtils.newBuilder("El pedido a importar cuenta con " + inicioP + " productos. ").append(((contAgregados != 0) ? StringViewUtils.buildWithInt("Se agregaron ", contAgregados, " productos").append(((contActualizados != 0) ? " " : " al actual pedido. ")).toString() : "")).toString()).append(((contActualizados != 0) ? StringViewUtils.appendBoth(new StringBuilder().append(((contAgregados != 0) ? "y se " : "Se ")).append("actualizaron ").append(contActualizados), (contActualizados == 1 ? " producto" : " productos"), " del actual pedido. ") : "")).toString();
        mensaje.append(mostrar);
        mensaje.append("A continuación visualizará sólo los productos que forman parte del pedido.");
        String msjactualizar = mensaje.toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(ProductSelectionFragment.this, "Atención", false, false));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCancelable(false);
        builder.setMessage(msjactualizar.toString());
        builder.setPositiveButton("Ok", new CancelDialogListener());
        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Opens the user's orders (lastFilterIndex 0) or budgets for selectedClient, flagged
     * fromvolcado; the pick comes back as request 4 and is merged into the order.
     */
    public final void openOrderList() {
        startActivityForResult(new Intent(this, MisActividades.class)
                .putExtra("usuario", user)
                .putExtra("cliente", selectedClient)
                .putExtra("isacopio", isAcopio)
                .putExtra("operacion", lastFilterIndex == 0 ? 3 : 2)
                .putExtra("tit_c", lastFilterIndex == 0 ? "Pedidos" : "Presupuestos")
                .putExtra("fromvolcado", true), 4);
    }

    // Método para aplicar los filtros de productos más comprados
    @Override
    public final void onMostBoughtLoaded(String freeText, HashMap productMap) {
        // Result of a most-bought lookup: it stores the map and free text, turns the button into
        // its remove state, adds filter "10" once and reloads with mode 2, which shows the list
        // without touching allProducts2.
        productoMasCompradoMap = productMap;

        searchText2 = freeText;

        fabAdd.setColorNormalResId(R.color.colorPrimary);
        fabAdd.setLabelText("Remover más comprados");

        if (!activeFilterIds.contains("10")) {
            activeFilterIds.add("10");

        }

        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

    }

    /**
     * Starts the first load. When the company has the HIBRIDO setting and a connection, a sync
     * runs first; a sync that brings rows then runs the mode-0 load, and a failed one closes the
     * screen because the task gets true. Offline, a warning is shown and what follows OK is left
     * to DialogOkListener3. Without the setting, products load at once with mode 0.
     */
    public final void checkStockAndLoad() {
        if (AppDatabase.getInstance(ProductSelectionFragment.this).isConfigEnabled("HIBRIDO", companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(ProductSelectionFragment.this, "Atención", false, false));
                builder.setMessage(getString(R.string.dialog_msjnostock));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogOkListener3(this));
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView message = dialog.findViewById(android.R.id.message);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                message.setTypeface(Typeface.DEFAULT);
            }

        } else {
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
    }

    /**
     * Clears level 2 (filtroa): the flag goes off, the button returns to the accent color and the
     * selection becomes what setButtonTag(0, ...) returns. The value list sent to the query stays
     * as it is; the comodato query skips it once the flag is false.
     */
    public final void resetPromoFilter() {
        category2Filtered = false;
        fabCategory2.setColorNormalResId(R.color.colorAccent);
        categorySelection2 = StringViewUtils.setButtonTag(0, fabCategory2);
        categoryChanged2 = false;
    }

    /**
     * Clears level 3 (filtrob) in the same way as resetPromoFilter.
     */
    public final void resetDiscountFilter() {
        category3Filtered = false;
        fabCategory3.setColorNormalResId(R.color.colorAccent);
        categorySelection3 = StringViewUtils.setButtonTag(0, fabCategory3);
        categoryChanged3 = false;
    }

    /**
     * Clears level 1 (subrubro) in the same way as resetPromoFilter.
     */
    public final void resetCheapFilter() {
        category1Filtered = false;
        fabCategory1.setColorNormalResId(R.color.colorAccent);
        categorySelection1 = StringViewUtils.setButtonTag(0, fabCategory1);
        categoryChanged1 = false;
    }

    /**
     * Starts a search for categoryFilterKey with mode 1. An empty key does nothing, so clearing a
     * search goes through the close listeners instead, and filter "1" is added only once.
     */
    public final void searchProducts() {
        if (!categoryFilterKey.equals("")) {
            searchText = categoryFilterKey;

            if (!activeFilterIds.contains("1")) {
                activeFilterIds.add("1");

            }

            new LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

            isSearchCloseSuppressed = false;
        }

    }

    // Método que fusiona los productos de la lista local con los de la página leída,
    // actualizando precios y reemplazando según el código.
    public final List<ProductModel> mergeWithLocalProducts() {

        boolean auxNew;
        String code;
        String baseCode;
        // Reads the page cursor from element 1 of extraItems, so callers must set extraItems first
        // and hold the lock on this activity. Each order line is matched to the first page row
        // whose code equals its code, or its base code when it is a new variant ("B_5" has base
        // "B").
        List result = ProductModel.parseCursor((Cursor) extraItems.get(1), this, client.getListapre(), basePrice, bonificacion1, totalAmount, client, companyCode);
        List<ProductModel> productList = (List<ProductModel>) result.get(0);

        // Matching runs against missingList, an untouched copy, so i is always the row's index in
        // the page, and insertedRows turns it into an index in productList.
        ArrayList missingList = new ArrayList(productList);
        ArrayList<Integer> insertedRows = new ArrayList<>();

        for (ProductModel local : products) {
            code = local.getCode();
            auxNew = code.contains("_") && local.isnew;

            baseCode = auxNew ? code.substring(0, code.indexOf("_")) : code;

            for (int i = 0; i < missingList.size(); i++) {
                String remoteCode = ((ProductModel) missingList.get(i)).getCode();

                // Example: page [A, B, C] and order lines B_5 (new) then C. B_5 matches B at i 1
                // and goes in at 1, giving [A, B_5, B, C]. C matches at i 2, the earlier insert at
                // 1 shifts it to 3, and it replaces the page's C at that index.
                if (remoteCode.equals(code) || remoteCode.equals(baseCode)) {

                    // A line with a user-set price (modifprecio other than 0) keeps it; any other
                    // line takes the page's current price.
                    if (local.modifprecio == 0) {
                        local.price = ((ProductModel) missingList.get(i)).price;
                    }

                    // A regular line replaces the page row at the same index. A new variant is
                    // inserted in front of its base row and the base row is kept.
                    // Each variant already inserted at or before this row shifts it down by one.
                    int rowIndex = i;
                    for (Integer insertedRow : insertedRows) {
                        if (insertedRow <= i) {
                            rowIndex++;
                        }
                    }
                    if (auxNew == false) {
                        productList.remove(rowIndex);
                    } else {
                        insertedRows.add(i);
                    }

                    productList.add(rowIndex, local);
                    break;
                }
            }
        }

        return productList;
    }

    // Método para buscar y marcar un producto por su código.
// Si lo encuentra, lo marca como seleccionado ("S") y lo devuelve.
    public final ProductModel findAndMarkProduct(String productCode) {
        // Request 5 uses it to drop a product: the line found is marked "S" and the caller removes
        // it from the order. It returns null when no line has the code.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getCode().equals(productCode)) {
                products.get(i).setEnable("S");
                return products.get(i);
            }
        }
        return null;
    }

    // Si filterCount es mayor a 100 muestra el layout de carga; sino lo oculta.
// Devuelve el valor de isRefreshing.
    @Override
    public final synchronized boolean isMultiSelect() {
        // Shares the lock with the paging code. Example: 120 matching rows shows the footer
        // spinner, while 80 hides it; loadingLayout stays null until a footer row has been
        // created.
        if (filterCount > 100 && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        return isRefreshing;
    }

    // Método que guarda los productos seleccionados en la lista actual.
// Avanza el contador pageFilterFlag de forma cíclica (1 a 4) y pasa los productos a una lista de ProductMinModel.
// Configura el modelo del comprobante padre y lo guarda mediante helperApp.
// Si no hay productos en la lista, elimina el reporte correspondiente.
    public final void saveOrder() {
        // Called on pause and resume (outside "Editar" mode) and before quick load. The draft is
        // keyed by listType, activityShortName, clientDisplayName, the user id and the company;
        // the delete path uses the same key without activityShortName.
        if (products.size() > 0) {

            if (pageFilterFlag == 4) {
                pageFilterFlag = 1;
            } else {
                pageFilterFlag = pageFilterFlag + 1;
            }

            ArrayList productMinList = new ArrayList();

            // addProductAndSum devuelve el índice del siguiente producto a procesar
            for (int i = 0; products != null && i < products.size(); ) {
                i = AppUtils.addProductAndSum(products.get(i), productMinList, i, 1);
            }

            // The client's first bonus percentage goes into the header as text, so 10.0 becomes
            // "10.0".
            parentVoucher.setBonifica(String.valueOf(basePrice));
            parentVoucher.setProductMinModel((ProductMinModel[]) productMinList.toArray(new ProductMinModel[productMinList.size()]));
            helperApp.saveDraft(listType, parentVoucher, activityShortName, clientDisplayName, user.getIdUsuario(), user.getPermisos().codigoempresa);
            return;
        }
        AppDatabase.getInstance(ProductSelectionFragment.this).deleteReporte(listType, clientDisplayName, user.getIdUsuario(), user.getPermisos().codigoempresa);
    }

    /**
     * Hides the keyboard for activeDialog and for the activity; activeDialog must already exist.
     */
    public final void setSoftInputModes() {
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Debounces typing: each change cancels the pending search and posts a new one for 4 s later.
     * Example: typing "t", "o", "r" quickly leaves one search for "tor", run 4 s after the last
     * key. onPostExecute detaches this listener while it clears the text, so that reset posts
     * nothing.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        categoryFilterKey = query;

        handler2.removeCallbacksAndMessages(null); // Limpiar cualquier tarea pendiente
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A submit in the meantime has already searched, so this run only clears the flag.
                if (!searchPendingFlag) {
                    searchProducts();
                }

                searchPendingFlag = false;
            }
        }, 4000L);

        return true;
    }

    /**
     * Resets filters and reloads with loadMode: 4 from the clear buttons and from empty restores,
     * 6 before merging an import. With isClearingFilters set every filter goes; otherwise only the
     * level in currentFilterType and the levels under it.
     */
    public final void resetAllFilters(int loadMode) {
        actionMenuFilter.close(true);

        // On a view holding text, setIconified(true) only clears the text, so it is called twice
        // to also collapse the view. Collapsing runs the close listener, which reloads unless
        // isSearchCloseSuppressed is set.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!codeSearchView.isIconified()) {
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }

        ArrayList<ProductModel> loadedProducts = new ArrayList<>();


        // Full clear: all five levels, every filter id, the stock, discount and pre-authorized
        // buttons back to state 0, star and most ordered off, the option lists restored from their
        // full copies, and the most-bought data dropped.
        if (isClearingFilters) {
            category0Filtered = false;
            fabFilter.setColorNormalResId(R.color.colorAccent);
            categorySelection0 = StringViewUtils.setButtonTag(0, fabFilter);
            categoryChanged0 = false;

            category1Filtered = false;
            fabCategory1.setColorNormalResId(R.color.colorAccent);
            categorySelection1 = StringViewUtils.setButtonTag(0, fabCategory1);
            categoryChanged1 = false;

            category2Filtered = false;
            fabCategory2.setColorNormalResId(R.color.colorAccent);
            categorySelection2 = StringViewUtils.setButtonTag(0, fabCategory2);
            categoryChanged2 = false;

            category3Filtered = false;
            fabCategory3.setColorNormalResId(R.color.colorAccent);
            categorySelection3 = StringViewUtils.setButtonTag(0, fabCategory3);
            categoryChanged3 = false;

            category4Filtered = false;
            fabAddProduct.setColorNormalResId(R.color.colorAccent);
            categorySelection4 = StringViewUtils.setButtonTag(0, fabAddProduct);
            categoryChanged4 = false;

            activeFilterIds.clear();

            fabAction.setColorNormalResId(R.color.colorAccent);
            fabAction.setImageResource(R.mipmap.con_stock);
            fabAction.setLabelText("Filtrar por stock");
            pageOffset = 0;

            fabCart.setColorNormalResId(R.color.colorAccent);
            fabCart.setImageResource(R.mipmap.con_descuento);
            fabCart.setLabelText("Filtrar por descuento");
            discountFilter = 0;

            fabCancel.setColorNormalResId(R.color.colorAccent);
            fabCancel.setImageResource(R.mipmap.regalito_white);
            fabCancel.setLabelText("Dtos. pre autorizados");
            pendingFilterCount = 0;

            fabAlphabeticSort.setColorNormalResId(R.color.colorAccent);

            fabAdd2.setColorNormalResId(R.color.colorAccent);
            favoritesOnly = false;

            featuredOnly = false;

            fabFilter6.setVisibility(View.GONE);

            especies = new ArrayList<>(especieCodes);
            groupOptions = new ArrayList<>(especieNames);
            filteredCategory2 = new ArrayList<>(listG);

            fabAdd.setColorNormalResId(R.color.colorAccent);
            fabAdd.setLabelText("Productos más comprados");
            searchText2 = "";
            productoMasCompradoMap.clear();
        } else {
            // Partial clear of one level and the levels under it, matching how choosing a parent
            // narrows its children's options. Example: clearing level 1 also clears levels 2 and 3
            // and restores their option lists, and filter "3" stays only while rubro or supplier
            // is still set.
            switch (currentFilterType) {
                // Rubro clears the whole chain of four levels, so only the supplier level can keep
                // filter "3".
                case 0:
                    category0Filtered = false;
                    fabFilter.setColorNormalResId(R.color.colorAccent);
                    categorySelection0 = StringViewUtils.setButtonTag(0, fabFilter);
                    categoryChanged0 = false;

                    resetCheapFilter();

                    resetPromoFilter();

                    resetDiscountFilter();

                    especies = new ArrayList<>(especieCodes);
                    groupOptions = new ArrayList<>(especieNames);
                    filteredCategory2 = new ArrayList<>(listG);

                    if (!category1Filtered && !category2Filtered && !category3Filtered && !category4Filtered) {
                        activeFilterIds.remove("3");
                    }
                    break;
                case 1:

                    resetCheapFilter();

                    resetPromoFilter();

                    resetDiscountFilter();

                    groupOptions = new ArrayList<>(especieNames);
                    filteredCategory2 = new ArrayList<>(listG);

                    if (!category0Filtered && !category2Filtered && !category3Filtered && !category4Filtered) {
                        activeFilterIds.remove("3");
                    }
                    break;

                case 2:

                    resetPromoFilter();

                    resetDiscountFilter();

                    filteredCategory2 = new ArrayList<>(listG);
                    if (!category0Filtered && !category1Filtered && !category3Filtered && !category4Filtered) {
                        activeFilterIds.remove("3");
                    }
                    break;

                case 3:

                    resetDiscountFilter();

                    if (!category0Filtered && !category1Filtered && !category2Filtered && !category4Filtered) {
                        activeFilterIds.remove("3");
                    }
                    break;

                // The supplier level is not part of the chain, so only it is cleared.
                case 4:

                    category4Filtered = false;
                    fabAddProduct.setColorNormalResId(R.color.colorAccent);
                    categorySelection4 = StringViewUtils.setButtonTag(0, fabAddProduct);
                    categoryChanged4 = false;

                    if (!category0Filtered && !category1Filtered && !category2Filtered && !category3Filtered) {
                        activeFilterIds.remove("3");
                    }
                    break;
            }
        }

        // Load products
        new LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{loadMode});
    }

    /** Opens the barcode reader; its result comes back as request 3. */
    public final void openBarcodeScanner() {
        Intent barcodeIntent = new Intent(getApplicationContext(), BarCodeActivity.class);
        barcodeIntent.putExtra("barcode", true);
        this.startActivityForResult(barcodeIntent, 3);
    }

    /**
     * Touch listener attached to productList in onCreate. onInterceptTouchEvent always returns
     * false, so every touch still reaches the rows and the recycler's own scrolling.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final ItemTouchCallback itemListener;
        public final GestureDetector gestureDetector;

        public RecyclerTouchListener(Context c, FastScrollRecyclerView recyclerView, ItemTouchCallback l) {
            context = c;
            itemListener = l;
            gestureDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener());
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
            View child = rv.findChildViewUnder(ev.getX(), ev.getY());
            if (child != null && itemListener != null && gestureDetector.onTouchEvent(ev)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            return false;
        }

        public interface ItemTouchCallback {
        }
    }

    /**
     * The intent must carry "cliente" and "usuario", since the client and the user's company code
     * are read at once. All lists are created here before any listener or load can use them, and
     * no load starts in this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro);
        helperApp = new HelperApp<>(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new SearchClearClickListener(this));

        intent = getIntent();
        client = (ClienteModel) intent.getParcelableExtra("cliente");
        user = (UsuarioModel) intent.getParcelableExtra("usuario");
        isAcopio = intent.getBooleanExtra("isacopio", false);
        homeMode = intent.getIntExtra("home", 0);
        parentVoucher = (ComprobantePadreModel) intent.getParcelableExtra("comprobante padre");
        products = intent.getParcelableArrayListExtra("productos");
        intent.getParcelableArrayListExtra("pending");
        productMode = intent.getStringExtra("mode");

        companyCode = user.getPermisos().codigoempresa;
        activityShortName = getComponentName().getShortClassName().toLowerCase();

        // A client without identifier is labeled "Nuevo" together with its price list; otherwise
        // its identifier, name and price list fill the format string.
        String displayName = client.getIdentificador();
        if (displayName.equals("")) {
            StringBuilder taxBuilder = new StringBuilder(" ");
            currencyLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2),
                    new Object[]{"Nuevo", client.getListapre()}, taxBuilder);
        } else {
            StringBuilder taxBuilder = new StringBuilder(" ");
            currencyLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                    new Object[]{client.getIdentificador(), client.getName(), client.getListapre()}, taxBuilder);
        }

        // Each parse has its own try, so a failed one keeps 0.0 without skipping the others. A
        // null value is also caught here. Example: "12.5" gives 12.5, while "" throws and leaves
        // only that field at 0.0.
        try {
            basePrice = Double.parseDouble(client.getBonifica());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bonificacion1 = Double.parseDouble(client.getBon1());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            totalAmount = Double.parseDouble(client.getBon2());
        } catch (Exception e) {
            e.printStackTrace();
        }

        lastStatus = "";
        listType = "";
        discount1Mode = "0";
        discount2Mode = "0";
        discount3Mode = "0";
        discount4Mode = "0";
        discount5Mode = "0";
        documentLabel = "";

        // The statics start cleared for each new instance, as onDestroy leaves them.
        sIndexA = -1;
        sIndexB = -1;
        sIndexC = -1;
        sIndexD = -1;

        sCodeA = "-1";
        sCodeB = "-1";
        sCodeC = "-1";
        sEmpty = "-1";
        sCodeD = "-1";

        categorySelection0 = new ArrayList<>();
        categorySelection1 = new ArrayList<>();
        categorySelection2 = new ArrayList<>();
        categorySelection3 = new ArrayList<>();
        categorySelection4 = new ArrayList<>();
        rubroOptions = new ArrayList<>();
        subrubroOptions = new ArrayList<>();
        proveedorOptions = new ArrayList<>();
        activeFilterIds = new ArrayList<>();

        brandList = new ArrayList<>();
        availableCodes = new ArrayList<>();
        categoryOriginal2 = new ArrayList<>();
        categoryOriginal3 = new ArrayList<>();
        categoryOriginal4 = new ArrayList<>();
        extraItems = new ArrayList<>();
        especieOptions = new ArrayList<>();
        subespecieOptions = new ArrayList<>();

        lastCount = 0;
        categoryChanged = false;

        helperApp = new HelperApp<>(this);

        clientDisplayName = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();

        isBusy = false;
        isLoading = false;

        filteredProducts = new ArrayList<>();
        isEditable = true;

        // Searches match names until the code search view is opened.
        searchMode = 3;
        codeMap = new HashMap<>();
        pendingQuery = "";
        productoMasCompradoMap = new HashMap<>();

        selectedCodes = new ArrayList<>();
        especieNames = new ArrayList<>();
        especieCodes = new ArrayList<>();
        listG = new ArrayList<>();

        allowPriceModification = user.getPermisos().p_main_modifprecio;
        // Filter ids in the "filtros" extra replace the empty list.
        if (intent.getStringArrayListExtra("filtros") != null)
            activeFilterIds = intent.getStringArrayListExtra("filtros");

        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";

        currentSearchCode = "";
        isSearchCloseSuppressed = false;
        refreshHandler = new Handler();

        // Company setting compared with fixed names in the menu and label code to hide some items
        // for one company.
        companyName = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        categoryCode = "";
        hasPendingSearch = false;
        secondaryFilter = "";

        sValue = !AppDatabase.getInstance(this).isConfigEnabled("DESPREAUTCOMPARTIR", companyCode)
                ? " AND empresa=" + companyCode : "";

        com.google.android.material.floatingactionbutton.FloatingActionButton fab =
                (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        com.google.android.material.floatingactionbutton.FloatingActionButton fab2 =
                (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2);
        // The second material floating button is hidden on this screen.
        fab2.setVisibility(View.GONE);

        actionMenuFilter = (FloatingActionMenu) findViewById(R.id.action_menu);

        estadoText = (TextView) findViewById(R.id.estado);

        fabAlphabeticSort = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        fabAdd2 = (FloatingActionButton) findViewById(R.id.sort_numeric);
        fabFilter = (FloatingActionButton) findViewById(R.id.filter);
        fabCategory1 = (FloatingActionButton) findViewById(R.id.filter2);
        fabAction = (FloatingActionButton) findViewById(R.id.filter_stock);
        fabFilter4 = (FloatingActionButton) findViewById(R.id.filter4);
        fabCategory2 = (FloatingActionButton) findViewById(R.id.filter3);
        fabFilter6 = (FloatingActionButton) findViewById(R.id.filter6);
        fabCategory3 = (FloatingActionButton) findViewById(R.id.filter5);
        fabAddProduct = (FloatingActionButton) findViewById(R.id.filter7);
        fabCart = (FloatingActionButton) findViewById(R.id.filter_disccount);
        fabCancel = (FloatingActionButton) findViewById(R.id.filter_disccountpre);

        // Starts hidden. The filter menu toggle shows it only while clearFilterLabel is
        // visible.
        fabFilter6.setVisibility(View.GONE);

        fabAdd = (FloatingActionButton) findViewById(R.id.filter8);
        fabMenu = (FloatingActionMenu) findViewById(R.id.action_menu_orden);

        fabConfirm = (FloatingActionButton) findViewById(R.id.select_order);
        fabConfirm.setVisibility(View.VISIBLE);
        fabConfirm.setOnClickListener(this);

        fabOrdenNombreDesc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        fabOrdenNombreAsc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        fabOrdenImporte = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        fabOrdenCodigoDesc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        fabOrdenCodigoAsc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        fabOrdenPorDefecto = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        // The default sort starts highlighted.
        fabOrdenPorDefecto.setColorNormalResId(R.color.colorPrimary);

        // Sorting by amount is not offered.
        fabOrdenImporte.setVisibility(View.GONE);

        fabOrdenNombreDesc.setOnClickListener(this);
        fabOrdenNombreAsc.setOnClickListener(this);
        fabOrdenCodigoDesc.setOnClickListener(this);
        fabOrdenCodigoAsc.setOnClickListener(this);
        fabOrdenPorDefecto.setOnClickListener(this);

        // Opening the filter menu syncs two buttons. fabFilter6 mirrors clearFilterLabel, and
        // fabFilter4 appears only while some filter is active. Closing the menu restores the
        // toolbar unless suppressToolbarRestore is set.
        actionMenuFilter.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    actionMenuFilter.setVisibility(View.VISIBLE);
                    if (clearFilterLabel.getVisibility() == View.GONE) {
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
                    if (!suppressToolbarRestore) {
                        setToolbarItemsVisible(true);
                    }
                    actionMenuFilter.setVisibility(View.GONE);
                }
            }
        });

        // Closing the sort menu always restores the toolbar, and any toggle of this menu clears
        // suppressToolbarRestore.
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

        // Lists the active filters by group in a popup; with no filter ids a tap does nothing. Id
        // "10" and unknown ids add no group.
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (activeFilterIds.size() > 0) {
                    ArrayList localGroups = new ArrayList<>();
                    for (String filterId : activeFilterIds) {
                        switch (filterId) {
                            case "1": {
                                ArrayList busTags = new ArrayList<>();
                                UiHelpers.addGroup(busTags, searchText, "Búsqueda", busTags, localGroups);
                                break;
                            }
                            case "2":
                                AppUtils.addPairToList("Stock", StringViewUtils.singletonList(hasStock ? "Con Stock" : "Sin Stock"), localGroups);
                                break;
                            case "3":
                                if (categorySelection0.size() > 0) {
                                    localGroups.add(new FilterGroup(rubroLabel, categorySelection0));
                                }
                                if (categorySelection1.size() > 0) {
                                    localGroups.add(new FilterGroup(subrubroLabel, categorySelection1));
                                }
                                if (categorySelection2.size() > 0) {
                                    localGroups.add(new FilterGroup(especieLabel, categorySelection2));
                                }
                                if (categorySelection3.size() > 0) {
                                    localGroups.add(new FilterGroup(subespecieLabel, categorySelection3));
                                }
                                if (categorySelection4.size() > 0) {
                                    localGroups.add(new FilterGroup("Proveedores", categorySelection4));
                                }
                                break;
                            case "4":
                                AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), localGroups);
                                break;
                            case "5":
                                AppUtils.addPairToList("Productos Más Pedidos", StringViewUtils.singletonList("Más pedidos"), localGroups);
                                break;
                            case "8":
                                String discountStatus = hasDescuento ? "Con Descuento" : "Sin Descuento";
                                AppUtils.addPairToList("Descuentos", StringViewUtils.singletonList(discountStatus), localGroups);
                                break;
                            case "9":
                                String preAuthStatus = discountOnly ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado";
                                AppUtils.addPairToList("Dtos. Pre Autorizados", StringViewUtils.singletonList(preAuthStatus), localGroups);
                                break;
                            default:
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(ProductSelectionFragment.this, estadoText, localGroups).show();
                }
            }
        });

        filterBadgeView = (TextView) findViewById(R.id.quitarfiltros);
        filterBadgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // isClearingFilters is true only for this one call, which clears everything and
                // reloads with mode 4.
                isClearingFilters = true;
                resetAllFilters(4);
                isClearingFilters = false;
            }
        });

        clearFilterLabel = (TextView) findViewById(R.id.quitaultimo);
        clearFilterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                removeFilterTag();
            }
        });

        allProducts = new ArrayList<>();
        allProducts2 = new ArrayList<>();
        originalProducts = new ArrayList<>();
        orderLists = new ArrayList<>();

        favoritesOnly = false;
        category2Filtered = false;
        category3Filtered = false;
        category4Filtered = false;

        productList = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        // Tells the recycler its size does not depend on the adapter's contents.
        productList.setHasFixedSize(true);
        productList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), productList, new RecyclerTouchListener.ItemTouchCallback() {
        }));
        progressDialog = new dialogs.ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);

        featuredName = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);

        hasDiscountRule = AppDatabase.getInstance(this).hasDiscountRule(client.getIdentificador());
    }


    /**
     * Binds the menu items, the two search views and the cart badge, and decides which items show.
     * Until this runs optionsMenu and the item fields are null, which toggleSearchMode does not
     * check.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);

        editMenuItem = menu.findItem(R.id.action_search);
        addMenuItem = menu.findItem(R.id.action_search_code);
        // The cart icon must be a layer list with an R.id.ic_badge layer, which updateCartBadge
        // fills with the count.
        cartBadgeDrawable = (LayerDrawable) (itemCountMenuItem = menu.findItem(R.id.item_count)).getIcon();
        optionsMenuItem = menu.findItem(R.id.action_visual);
        menuCart = menu.findItem(R.id.action_volcado);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        barcodeMenuItem = menu.findItem(R.id.action_barcode);
        extraMenuItem = menu.findItem(R.id.action_sinc).setVisible(true);
        menuCart.setVisible(lastTextF);

        // Home stays in the toolbar when quick load is hidden.
        if (client.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Ajuste del boton de inicio de la toolbar cuando se muestra en tablet
        if (HelperApp.isTablet(this)) {
            HelperApp.hideMenuItem(menu.findItem(R.id.action_home));
        }
        // Aplica las condiciones para que empresa se muestra el tipo barcode o no
        if (companyName.equals("acme")) {
            // For one fixed companyName value the barcode and account items are hidden; otherwise
            // the account item follows the user's permission through AppUtils.
            barcodeMenuItem.setVisible(false);
            MenuItem fichaMenuItem = menu.findItem(R.id.action_cuentacorriente);
            fichaMenuItem.setVisible(false);
        } else {
            MenuItem itemCuenta = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, itemCuenta);
        }

        updateCartBadge();
        searchView = (SearchView) editMenuItem.getActionView();

        // Lupa de buscar por nombre
        if (searchView != null) {
            ImageView searchIcon = searchView.findViewById(R.id.search_button);
            Drawable searchDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text);
            searchIcon.setImageDrawable(searchDrawable);

            // Opening the name search makes searches match names.
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // isSearchCloseSuppressed lets code close a search view without a reload.
                    // Otherwise closing drops filter "1" (first match only, no-op if absent),
                    // clears the categoryFilterKey and reloads the products.
                    if (!isSearchCloseSuppressed) {
                        activeFilterIds.remove("1");
                        categoryFilterKey = "";
                        new LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // Lupa de buscar por codigo
        codeSearchView = (SearchView) addMenuItem.getActionView();
        if (codeSearchView != null) {
            codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchIcon = codeSearchView.findViewById(R.id.search_button);
            Drawable searchDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo);
            searchIcon.setImageDrawable(searchDrawable);

            // Opening the code search picks productID (mode 1) when configFlags has a tenth
            // character equal to "1", and cod_alfa (mode 2) otherwise.
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = configFlags.length() > 9 && configFlags.substring(9, 10).equals("1") ? 1 : 2;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!isSearchCloseSuppressed) {
                        activeFilterIds.remove("1");
                        categoryFilterKey = "";
                        new LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // Logica para mostrar la imagen de campana, solo para clientes destacados (cliente.getDestacado())
        MenuItem campaignItem = menu.findItem(R.id.action_campana);
        String url = "";
        // The campaign image is fetched only when a campaign code exists and the client is
        // featured. The server address is the fourth column of the SERVER master row, and a failed
        // read leaves "ocupado" in its place.
        if (!campaignCode.equals("") && client.getDestacado() == 1) {
            try {
                AppDatabase db = AppDatabase.getInstance(this);
                Cursor cursor = db.getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    url = cursor.getString(3);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                url = "ocupado";
            }

            String base = "/uploads/";
            String empresa = AppDatabase.getInstance(this).resolveEmpresa(companyCode);
            String serverUrl = HelperApp.buildUrl(url, base, empresa);

            com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(this).asDrawable();
            requestBuilder.load(serverUrl);
            // The campaign item is shown only once the image arrives. Sync and home then show only
            // if there is room, so they can move to the overflow to make room for it.
            requestBuilder.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    campaignItem.setIcon(resource);
                    campaignItem.setTitle(campaignCode);
                    campaignItem.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}
            });
        }

        return true;
    }

    /**
     * The statics outlive this instance, so the saved filters are cleared here along with the
     * bonus percentages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        basePrice = 0.0;
        bonificacion1 = 0.0;
        totalAmount = 0.0;
        sIndexA = -1;
        sIndexB = -1;
        sIndexC = -1;
        sCodeA = FILTER_DISABLED;
        sCodeB = FILTER_DISABLED;
        sCodeC = FILTER_DISABLED;
        sIndexD = -1;
        sCodeD = FILTER_DISABLED;
    }

    /**
     * Dispatches toolbar items; every branch ends at the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_agregados:
                // Switches views when the order has lines, or when the order view is already shown
                // (allowEmptyCart false), so that view can always be left.
                if (products.size() > 0 || !allowEmptyCart) {
                    toggleSearchMode();
                }
                break;
            case R.id.action_campana:
                Intent campaignIntent = new Intent(this, CampanaActivity.class);
                campaignIntent.putExtra("usuario", user);
                campaignIntent.putExtra("cliente", client);
                startActivity(campaignIntent);
                break;
            case R.id.action_volcado:
                // The import choices depend on the user's order and budget query permissions;
                // ImportOptionsDialogListener handles the pick.
                ArrayList<helper.SpinnerItem> options = new ArrayList<>();
                if (HelperApp.hasPermission("consultar pedido", user)) {
                    options.add(new helper.SpinnerItem("Importar Pedidos", R.mipmap.carrito));
                }
                if (HelperApp.hasPermission("consultar presupuesto", user)) {
                    options.add(new helper.SpinnerItem("Importar Presupuestos", R.mipmap.presupuesto));
                }
                helper.SpinnerItem[] importOptions = options.toArray(new helper.SpinnerItem[0]);
                AlertDialog.Builder importBuilder = new AlertDialog.Builder(this);
                importBuilder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                importBuilder.setAdapter(HelperApp.createAdapter(this, importOptions, 32), new ImportOptionsDialogListener(this));
                AlertDialog importDialog = importBuilder.create();
                importDialog.show();
                break;
            case R.id.action_filtro:
                // The toolbar items hide while the filter menu is open; the menu's toggle listener
                // shows them again when it closes.
                setToolbarItemsVisible(false);
                actionMenuFilter.setVisibility(View.VISIBLE);
                actionMenuFilter.open(true);

                break;
            case R.id.action_visual:
                // Flips between list and grid. isEditable takes the adapter's new gridMode; true
                // gives a single-column LinearLayoutManager and false a two-column grid.
                if (isEditable) {
                    optionsMenuItem.setIcon(getDrawable(R.mipmap.list_icon));
                } else {
                    optionsMenuItem.setIcon(getDrawable(R.mipmap.grid_icon));
                }

                productAdapter.gridMode = !productAdapter.gridMode;
                productAdapter.viewType = productAdapter.viewType == 0 ? 1 : 0;
                isEditable = productAdapter.gridMode;

                RecyclerView.LayoutManager lm = isEditable ? new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) : new GridLayoutManager(this, 2);
                productList.setLayoutManager(lm);
                productAdapter.notifyDataSetChanged();
                break;
            case R.id.action_carga_rapida:
                // The draft is saved before leaving, and quick load returns as request 1, handled
                // like the detail screen.
                saveOrder();
                clearState();
                // Opened by name, as BaseActivity opens the wizards, so this screen does not
                // depend on the quick-load screen.
                Intent rapidIntent = new Intent().setClassName(this, "com.gartevik.glisergo.CargaRapidaComodatoActivity");

                rapidIntent.putExtra("cliente", client);
                rapidIntent.putExtra("usuario", user);
                rapidIntent.putExtra("bonificacionsave", basePrice);
                rapidIntent.putExtra("bonificacionsave1", bonificacion1);
                rapidIntent.putExtra("bonificacionsave2", totalAmount);
                rapidIntent.putExtra("tipoComprobante", "pedido");
                rapidIntent.putExtra("mostrarstock", columnCount);
                rapidIntent.putExtra("etiquetas", discountTypes);
                rapidIntent.putExtra("cajaproducto", configFlags);
                rapidIntent.putExtra("incrementar", incrementMode);
                rapidIntent.putExtra("validarcantidad", discountCode);
                rapidIntent.putExtra("modimgprod", currencyCode);
                rapidIntent.putExtra("isacopio", isAcopio);
                rapidIntent.putExtra("home", homeMode);
                rapidIntent.putExtra("comprobante padre", parentVoucher);
                rapidIntent.putExtra("mode", productMode);

                startActivityForResult(rapidIntent, 1);
                break;
            case R.id.item_count:
                // Leaves the order view first if it is shown, then checks for unconfirmed lines.
                actionMenuFilter.close(true);
                if (!allowEmptyCart) {
                    toggleSearchMode();
                }
                if (products.size() > 0) {
                    boolean proceed = true;

                    // A line is unconfirmed when its number text is non-empty, above 0, and its
                    // enable value is not "N". Example: number "2" with enable "S" brings up the
                    // warning, while number "0" or enable "N" does not.
                    for (int i = 0; i < products.size(); i++) {
                        String code = products.get(i).getNumber();
                        String enable = products.get(i).getEnable();

                        if (!code.isEmpty() && Float.valueOf(code) > 0 && !enable.equals("N")) {
                            proceed = false;
                            break;
                        }
                    }

                    if (!proceed) {
                        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
                        confirmBuilder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        confirmBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                        confirmBuilder.setMessage("Su " + documentLabel
                                + " tiene productos sin confirmar.\n\n\u00bfDesea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para a\u00f1adirlo al "
                                + documentLabel + ".");
                        confirmBuilder.setCancelable(false);
                        confirmBuilder.setPositiveButton("S\u00ed", new ComodatoConfirmListener(this));
                        confirmBuilder.setNegativeButton("No", new DismissDialogListener());
                        Dialog confirmDialog = confirmBuilder.create();
                        confirmDialog.show();
                        TextView messageView = (TextView) confirmDialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    } else {
                        // Lines are compacted through AppUtils.addProductAndSum, which returns the
                        // next index to read, and the detail screen returns as request 1.
                        ArrayList orderList = new ArrayList<>();
                        int j = 0;
                        // addProductAndSum devuelve el indice del siguiente producto a procesar
                        while (products != null && j < products.size()) {
                            j = AppUtils.addProductAndSum(products.get(j), orderList, j, 1);
                        }
                        Intent comodatoIntent = new Intent(this, Wizard_order_3_det_comodato.class);
                        comodatoIntent.putExtra("cliente", client);
                        comodatoIntent.putParcelableArrayListExtra("productos min", orderList);
                        comodatoIntent.putExtra("usuario", user);
                        comodatoIntent.putExtra("comprobante padre", parentVoucher);
                        comodatoIntent.putExtra("mode", productMode);
                        comodatoIntent.putExtra("isacopio", isAcopio);
                        comodatoIntent.putExtra("home", homeMode);
                        comodatoIntent.putExtra("cantidadpaginacion", "1");
                        comodatoIntent.putExtra("orden", "12");

                        startActivityForResult(comodatoIntent, 1);
                    }
                } else {
                    HelperApp.showMessage(this, getString(R.string.cant_carrito_diferente_cero));
                }
                break;
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_cuentacorriente:
                Intent fichaIntent = new Intent(this, FichaActivity.class);
                fichaIntent.putExtra("usuario", user);
                fichaIntent.putExtra("cliente", client);
                fichaIntent.putExtra("from", -1);
                startActivity(fichaIntent);
                break;
            case R.id.action_home:
                if (HelperApp.isTablet(this)) {
                    HelperApp.openHome(this, user);
                } else {
                    UsuarioModel previousUser = user;
                    HelperApp.openHome(this, HelperApp.getScreenType(this, previousUser), "", previousUser);
                }
                break;
            case R.id.action_sinc:
                // Passing true means a failed sync closes this screen, as in checkStockAndLoad.
                if (HelperApp.isOnline(this, true))
                    new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                else
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Outside "Editar" mode the draft is saved on every pause, so leaving the app keeps the order.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }
    }

    /**
     * Also saves on resume outside "Editar" mode; on the first resume this stores the lines that
     * came with the intent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }
        // sFlag is not cleared here, so the filters are reset on every resume while it
        // stays true.
        if (sFlag) {
            sIndexA = -1;
            sIndexB = -1;
            sIndexC = -1;
            sCodeA = "-1";
            sCodeB = "-1";
            sCodeC = "-1";
            sIndexD = -1;
            sCodeD = FILTER_DISABLED;
        }
    }


    /**
     * Counts a code once: adding "A" twice raises productCount by 1. The badge is refreshed either
     * way.
     */
    public final void addProduct(ProductModel producto) {
        if (!this.selectedCodes.contains(producto.getCode())) {
            this.productCount++;
            this.selectedCodes.add(producto.getCode());
        }
        updateCartBadge();
    }

    /**
     * Shows or hides the toolbar items together while a floating menu is open. Before
     * onCreateOptionsMenu optionsMenu is null, and the failure is caught and only logged.
     */
    public void setToolbarItemsVisible(boolean isVisible) {

        try {

            this.optionsMenu.findItem(R.id.action_filtro).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.item_count).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_search).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_search_code).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_visual).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_barcode).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_volcado).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_agregados).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_home).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_carga_rapida).setVisible(isVisible);

            // For one fixed companyName value the barcode and account items stay hidden; otherwise
            // the account item also needs the current-account permission.
            if (this.companyName.equals("razzini")) {
                this.barcodeMenuItem.setVisible(false);
                this.optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                this.optionsMenu.findItem(R.id.action_cuentacorriente)
                        .setVisible(this.user.getPermisos().isPermisoClienteCtaCte() && isVisible);
            }

            if (isVisible)
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else this.toolbar.setNavigationIcon(null);

            // The campaign item stays hidden for a client who is not featured when a campaign code
            // exists; in every other case it follows isVisible.
            if (!this.campaignCode.equals("") && this.client.getDestacado() != 1) {
                this.optionsMenu.findItem(R.id.action_campana).setVisible(false);
            } else {
                this.optionsMenu.findItem(R.id.action_campana).setVisible(isVisible);
            }

        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Writes an edited line into an order list (callers pass products). Every entry with the same
     * code, or for a new line every variant that UiHelpers.matchesPrefix pairs with it, is
     * replaced by producto; if none matched and isNewItem is true, producto is appended. With
     * groupByCode, quantities are totaled per dpa key and each line gets the desprea value found
     * for its key's total.
     */
    public final void updateItems(List<ProductModel> todosProductos, ProductModel producto, boolean isNewItem) {

        HashMap<String, Double> precioPrd = new HashMap<>();

        boolean itemFound = false;
        double newQuantity;
        AppDatabase db = AppDatabase.getInstance(this);

        for (int i = 0; i < todosProductos.size(); i++) {

            String prdId = producto.getCode();
            boolean isVariant = todosProductos.get(i).getCode().contains("_");
            if ((todosProductos.get(i).getCode().equals(prdId))
                    || (producto.isnew && isVariant
                    && UiHelpers.matchesPrefix(prdId, "_", 0, todosProductos.get(i).getCode()))) {

                todosProductos.remove(todosProductos.get(i));
                todosProductos.add(i, producto);

                itemFound = true;
            }

            // Totals are built from the list after replacement, so the edited quantity is the one
            // counted. Example: two lines with key K and numbers 3 and 2 give 5.0, and
            // getDescuentoDespreaut is asked for K at 5.0.
            if (groupByCode) {

                String claveLlavePrd = db.findDpaPrice(todosProductos.get(i), currentSearchCode, this.client);
                try {
                    newQuantity = 0;
                    if ((precioPrd.get(claveLlavePrd) != null))
                        newQuantity = precioPrd.get(claveLlavePrd);

                    precioPrd.put(claveLlavePrd,
                            newQuantity + Double.parseDouble(todosProductos.get(i).getNumber()));

                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }
        }

        if (!itemFound) {
            if (isNewItem) {

                todosProductos.add(producto);
                if (groupByCode) {
                    String pPla = db.findDpaPrice(producto, currentSearchCode, this.client);
                    try {
                        newQuantity = 0;
                        if ((precioPrd.get(pPla) != null))
                            newQuantity = precioPrd.get(pPla);

                        precioPrd.put(pPla, newQuantity + Double.parseDouble(producto.getNumber()));

                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 2");
                        e.printStackTrace();
                    }
                }

            }
        }

        if (groupByCode) {

            Iterator it = precioPrd.entrySet().iterator();
            HashMap<String, Double> dupaNew = new HashMap<>(precioPrd);

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                String keyPlanilla = (String) pair.getKey();
                double importePlanillaTemp = (double) pair.getValue();

                // Element 0 of the lookup becomes the desprea of every line with this key, and the
                // adapter gets each updated line.
                String dpaDespreaut[] = db.getDescuentoDespreaut(keyPlanilla, currentSearchCode, importePlanillaTemp);

                for (int i = 0; i < todosProductos.size(); i++) {

                    try {
                        String pLlave = db.findDpaPrice(todosProductos.get(i), currentSearchCode, this.client);
                        if (keyPlanilla.equals(pLlave)) {
                            ProductModel prdAux = todosProductos.get(i);

                            prdAux.setDesprea(dpaDespreaut[0]);

                            todosProductos.remove(todosProductos.get(i));
                            todosProductos.add(i, prdAux);

                            this.productAdapter.replaceProduct(prdAux);
                        }

                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 3");
                        e.printStackTrace();
                    }
                }
                // Each entry is removed once handled, so precioPrd is empty at the end.
                it.remove();
            }

        } else {
            this.productAdapter.notifyDataSetChanged();
        }

        this.productAdapter.notifyDataSetChanged();
    }

    /**
     * true once every matching row is in the adapter. Example: 120 matches with 100 rows loaded
     * gives false, and 120 with 120 gives true.
     */
    @Override
    public final boolean isSelectionActive() {
        boolean searching = false;

        if ((filterCount <= this.productAdapter.getItemCount())
        ) {
            searching = true;
        }

        return searching;
    }

    /**
     * Builds the adapter from positional arguments whose names do not describe what callers pass:
     * showProducts passes configFlags where idCompany stands and discountTypes where units stands.
     * Fixed values fill the remaining slots: -1 first, two empty strings, and true last.
     */
    public adaptadores.ProductAdapter2 createAdapter(List products, int countFooterView, String idCompany, String[] units, String units_secuence, String preciosSequence, String rubroCode, ClienteModel client, String DESPREA0, String DESPREA2, boolean showEspecieTipo, String espCode, boolean isDpaEditable, String milplas, String milmode, String un_list, boolean app_enable_fpago, String priceListId) {
        return new adaptadores.ProductAdapter2(-1, products, countFooterView, idCompany, units,
                "", "",
                units_secuence, preciosSequence,
                rubroCode, client, DESPREA0, showEspecieTipo, espCode, isDpaEditable,
                milplas, milmode, app_enable_fpago, priceListId, true);
    }

    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }

    @Override
    public final int getOperacion() {
        return operationType;
    }

    /**
     * Empty here; quick load calls it right after saving the draft.
     */
    public void clearState() {
    }

    /**
     * Sends a product value to the server in the background through ImageUploadTask, with company,
     * product code, value, user id and client identifier in that order.
     */
    @Override
    public final void onProductAction(String codigo, String valor) {

        ImageUploadTask uploadTask = new ImageUploadTask(this);

        uploadTask.execute(new String[]{this.companyCode, codigo, valor, this.user.getIdUsuario(), this.client.getIdentificador()});


    }


    /**
     * Downloads changed rows for each default sync table and writes them to the local database;
     * the Boolean argument decides whether a failure closes the screen. Tables are handled one by
     * one, so a malformed body rolls back only its own table. A success that brought rows starts a
     * full load (mode 0) to rebuild the list.
     */
    public final class SyncTask extends AsyncTask<Boolean, Void, Integer> {

        /**
         * Copy of the task argument, read in onPostExecute.
         */
        public boolean errorFlowFlag = false;
        /**
         * Rows counted across all tables read in this run.
         */
        public int rowCountPrice = 0;
        public ProgressWaitDialog progressDialog;

        @Override
        public final Integer doInBackground(Boolean... path) {
            this.errorFlowFlag = path[0];
            int result = 0;

            AppDatabase db = AppDatabase.getInstance(getBaseContext());

            // Hybrid companies add their company code to each request.
            boolean isHybrid = db.isConfigEnabled("HIBRIDO", ProductSelectionFragment.this.companyCode);

            String imei = HelperApp.getDeviceId(getApplicationContext());

            ArrayList<String> tablasALeer = HelperApp.getDefaultSyncTables(true);

            // The server base address is the fourth column of the SERVER master row, "" when that
            // row is missing, and "ocupado" if reading it throws.
            String site = "ocupado";

            try {
                AppDatabase master = AppDatabase.getInstance(getApplicationContext());
                Cursor cursor2 = master.getAppMaster("SERVER");
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    site = cursor2.getString(3);
                } else {
                    site = "";
                }
                if (cursor2 != null) cursor2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String endpoint = "/apph/get/sinc";

            // An empty product list selects the sinchib endpoint instead of sinc.
            if(ProductSelectionFragment.this.allProducts.size() == 0){
                endpoint = "/apph/get/sinchib";
            }

            for (int i = 0; i < tablasALeer.size(); i++) {

                String tabla = tablasALeer.get(i);
                String paramUrl;
                boolean regbor = tabla.equals("appregbor");

                // appregbor carries deletion orders; its last sync point comes from the APPREGBOR
                // master row instead of the table's last change for this company.
                if (regbor) {
                    ProductSelectionFragment.this.cursor = db.getAppMaster("APPREGBOR");
                } else {
                    ProductSelectionFragment.this.cursor = db.getLastModifiedByEmpresa(tabla, ProductSelectionFragment.this.companyCode);
                }

                // The last sync point is sent as the fecha parameter, with spaces turned into "+".
                paramUrl = HelperApp.getLastSyncDate(ProductSelectionFragment.this.cursor, regbor);
                paramUrl = paramUrl.replace(" ", "+");
                String tipo = "1";



                // Parameters in order: base address, endpoint, device id as authorization, user
                // MAC, tipo "1", fecha, table, user id.
                String urlAux = "%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s"
                        + (isHybrid ? ("&empresa=" + ProductSelectionFragment.this.companyCode) : "");

                String requestUrl = String.format(urlAux, site, endpoint, imei,
                        ProductSelectionFragment.this.user.getMac(), tipo, paramUrl, tabla,
                        ProductSelectionFragment.this.user.getIdUsuario());

                
                requestUrl = HelperApp.prepareUrl(ProductSelectionFragment.this.getApplicationContext(), requestUrl);
                HttpURLConnection postRequest = HelperApp.openConnection(HelperApp.createUrl(requestUrl), "POST");

                String JSONString = HelperApp.readResponse(postRequest);

                // 999 stands in as the status when getResponseCode throws, so the table is
                // skipped.
                int postStatusCode = 999;

                try {
                    postStatusCode = postRequest.getResponseCode();
                } catch (Exception e) {
                    // ignore
                }

                if (postStatusCode == 200 && !JSONString.isEmpty()) {

                    Object values[] = HelperApp.prepareInsertStatement(db, tabla);
                    SQLiteStatement statement = (SQLiteStatement) values[0];
                    String pk = (String) values[1];

                    JSONObject json = null;
                    SQLiteDatabase dbx = db.getWritableDatabase();
                    // One transaction per table: endTransaction without setTransactionSuccessful
                    // rolls the table back, which is what the JSON error path does before moving
                    // on to the next table.
                    dbx.beginTransaction();

                    try {
                        json = new JSONObject(JSONString);
                        JSONArray respProductos = json.getJSONArray(tabla);

                        String modifDateTime = AppDatabase.currentDateTime();

                        // Counts the rows of the table's array as soon as it is read, before any
                        // is written.
                        this.rowCountPrice += respProductos.length();

                        for (int n = 0; n < respProductos.length(); n++) {

                            String profile = respProductos.getString(n);
                            JSONObject profileObject = new JSONObject(profile);

                            // A deletion order removes the rows matching its table, condition and
                            // company; after the last order the APPREGBOR master row is set to
                            // "0".
                            if (regbor) {

                                String table1 = profileObject.getString("tabla");
                                String where = profileObject.getString("sentencia");

                                db.deleteRegistros(table1, where, profileObject.getString("empresa"));

                                if (n + 1 == respProductos.length())
                                    AppDatabase.updateAppData("0", "APPREGBOR");

                            } else {
                                db.insertRow(profileObject.getString(pk), profile, tabla, statement, profileObject, modifDateTime);
                            }
                        }

                        dbx.setTransactionSuccessful();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dbx.endTransaction();
                        continue;
                    }

                    dbx.endTransaction();

                    // Any table that completes marks the run as a success.
                    result = 1;
                }

            }

            return result;

        }

        @Override
        public final void onPreExecute() {
            this.progressDialog = new ProgressWaitDialog(ProductSelectionFragment.this,
                    getString(R.string.actualizando_productos), true);
            this.progressDialog.show();
        }

        /**
         * Result 0 means no table completed; with errorFlowFlag set the screen closes. A success
         * without rows skips the reload.
         */
        @Override
        public final void onPostExecute(Integer result) {

            if (result == 0) {
                Toast.makeText(ProductSelectionFragment.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();

                if (this.errorFlowFlag)
                    ProductSelectionFragment.this.finish();

            } else if (this.rowCountPrice > 0) {
                ProductSelectionFragment.this.emptyFlag = true;
                new ProductSelectionFragment.LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }

            this.progressDialog.dismiss();
        }
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Loads the first page for the current filters and hands it to the main thread along with the
     * mode number the caller passed, which decides how onPostExecute stores and shows it. Callers
     * use 0 for the first load and after a sync, 1 for search, sort, star and most ordered, 2 for
     * stock, discount and most bought, 3 for category levels, 4 for clearing, 5 after the order
     * screens return, and 6 before merging an import.
     */
    public final class LoadProductsTask extends AsyncTask<Integer, Void, ArrayList> {

        public final Context context;

        public LoadProductsTask(Context context) {
            this.context = context;
        }

        /**
         * Doubles single quotes so a value fits inside a SQL string literal: a'b becomes a''b.
         * null stays null.
         */
        private String escapeSqlText(String value) {
            return value == null ? null : value.replace("'", "''");
        }
        @Override
        public final ArrayList doInBackground(Integer... params) {
            AppDatabase appDatabase = AppDatabase.getInstance(context);
            // Supplier names and codes are read once, while orderLists is empty; a row whose JSON
            // fails to parse is skipped.
            if (orderLists.size() == 0) {
                Cursor cproveedores = appDatabase.queryProveedores(user.getPermisos().codigoempresa);
                if (cproveedores.moveToFirst()) {
                    do {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(cproveedores.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", jsonObject);
                            String nombre = HelperApp.getJsonString("nombre", jsonObject);
                            orderLists.add(nombre);
                            codeMap.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cproveedores.moveToNext());
                }
                cproveedores.close();
            }

            ArrayList pageItems;
            if (listType.equals("comodato")) {
                // Local copy with single quotes doubled for use inside the SQL literals
                String searchText = escapeSqlText(categoryFilterKey);
                ArrayList queryResult = new ArrayList<>();
                SQLiteDatabase readableDatabase = appDatabase.getReadableDatabase();
                // Product and stock rows are limited to the company unless the
                // PRODUCTOSCOMPARTIRCMD or STOCKCOMPARTIRCMD setting shares them, and only rows
                // with mostrar '1' are kept, one per productID.
                String productWhere = (appDatabase.isConfigEnabled("PRODUCTOSCOMPARTIRCMD", companyCode) ? ""
                        : " WHERE p.empresa=" + companyCode) + " AND mostrar='1' GROUP BY p.productID ";
                String stockWhere;
                if (appDatabase.isConfigEnabled("STOCKCOMPARTIRCMD", companyCode)) {
                    stockWhere = "";
                } else {
                    stockWhere = " AND s.empresa=" + companyCode + " ";
                }
                String query = "SELECT productData as data1, null, StockData as data3, 0 as descuento, null, s.StockLastModified as fecmodsto,0,1,p.detalle,0,0,0,0, null as descli, null as precli FROM prodcomdato p JOIN stockcomdato s ON stockid=p.productID "
                        + stockWhere + productWhere;
                // The Busqueda preference "switch" changes text search. When it is off, the exact
                // term becomes a prefix followed by at least one more character, and the three
                // match kinds are combined. When it is on, only the typed text matched as a whole
                // value is used.
                boolean searchSwitchOn = appDatabase.context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
                String containsCondition;
                String prefixCondition;
                String exactCondition;
                // Example in mode 3 with "tor" and the switch off: exact is p.detalle LIKE
                // 'tor_%', prefix is the same, and contains is LIKE '_%tor%', which needs at least
                // one character before "tor".
                switch (searchMode) {
                    case 0:
                        exactCondition = " (p.detalle LIKE '" + searchText + (searchSwitchOn ? "" : "_%")
                                + "' OR p.cod_alfa LIKE '" + searchText + "') ";
                        prefixCondition = " (p.detalle LIKE '" + searchText + "_%' OR p.cod_alfa LIKE '" + searchText + "_%') ";
                        containsCondition = " (p.detalle LIKE '_%" + searchText + "%' OR p.cod_alfa LIKE '_%" + searchText + "%') ";
                        break;
                    case 1:
                        exactCondition = " p.productID LIKE '" + searchText + "' ";
                        prefixCondition = " p.productID LIKE '" + searchText + "_%' ";
                        containsCondition = " p.productID LIKE '_%" + searchText + "%' ";
                        break;
                    case 2:
                        exactCondition = " p.cod_alfa LIKE '" + searchText + "' ";
                        prefixCondition = " p.cod_alfa LIKE '" + searchText + "_%' ";
                        containsCondition = " p.cod_alfa LIKE '_%" + searchText + "%' ";
                        break;
                    case 3:
                        exactCondition = "  p.detalle LIKE '" + searchText + (searchSwitchOn ? "" : "_%") + "' ";
                        prefixCondition = "  p.detalle LIKE '" + searchText + "_%' ";
                        containsCondition = "  p.detalle LIKE '_%" + searchText + "%'  ";
                        break;
                    default:
                        prefixCondition = "";
                        containsCondition = "";
                        exactCondition = "";
                        break;
                }
                // Each active id adds its own condition. Once a HAVING exists, later conditions
                // join it with AND.
                for (String filterId : activeFilterIds) {
                    switch (filterId) {
                        case "1": {
                            String clause = query.contains("HAVING") ? "AND " : "HAVING";
                            query = query + clause + exactCondition;
                            break;
                        }
                        case "2":
                            // Stock is tested inside the join by rewriting the join text, so
                            // stockWhere here must be the same text that built the query.
                            if (hasStock) {
                                query = query.replace("JOIN stockcomdato s ON stockid=p.productID " + stockWhere,
                                        "JOIN stockcomdato s ON stockid=p.productID AND CAST(s.StockStock as decimal) > 0 " + stockWhere);
                            } else {
                                query = query.replace("JOIN stockcomdato s ON stockid=p.productID " + stockWhere,
                                        "JOIN stockcomdato s ON stockid=p.productID AND CAST(s.StockStock as decimal) <= 0 " + stockWhere);
                            }
                            break;
                        case "3": {
                            // Each level's values become a quoted, escaped IN list. Example:
                            // brandList [A, B] gives "( 'A','B') ". Only levels whose flag is true
                            // are added, each compared against the upper-cased column.
                            String rubroValues = "( ";
                            for (String rubro : brandList) {
                                rubroValues = rubroValues + "'" + escapeSqlText(rubro) + "',";
                            }
                            String rubroIn = rubroValues.substring(0, rubroValues.length() - 1) + ") ";
                            String subrubroValues = "( ";
                            for (String subrubro : availableCodes) {
                                subrubroValues = subrubroValues + "'" + escapeSqlText(subrubro) + "',";
                            }
                            String subrubroIn = subrubroValues.substring(0, subrubroValues.length() - 1) + ") ";
                            String filtroAValues = "( ";
                            for (String filtroA : categoryOriginal2) {
                                filtroAValues = filtroAValues + "'" + escapeSqlText(filtroA) + "',";
                            }
                            String filtroAIn = filtroAValues.substring(0, filtroAValues.length() - 1) + ") ";
                            String filtroBValues = "( ";
                            for (String filtroB : categoryOriginal3) {
                                filtroBValues = filtroBValues + "'" + escapeSqlText(filtroB) + "',";
                            }
                            String filtroBIn = filtroBValues.substring(0, filtroBValues.length() - 1) + ") ";
                            String proveValues = "( ";
                            for (String prove : (ArrayList<String>) categoryOriginal4) {
                                proveValues = proveValues + "'" + escapeSqlText(prove) + "',";
                            }
                            String proveIn = proveValues.substring(0, proveValues.length() - 1) + ") ";
                            String clause = "HAVING";
                            if (query.contains("HAVING")) {
                                clause = "AND ";
                            }
                            String rubroCondition = " UPPER(p.rubro) in " + rubroIn;
                            String subrubroCondition = " UPPER(p.subrubro) in " + subrubroIn;
                            String filtroACondition = " UPPER(p.filtroa) in " + filtroAIn;
                            String filtroBCondition = " UPPER(p.filtrob) in " + filtroBIn;
                            String proveCondition = " UPPER(p.prove) in " + proveIn;
                            if (category0Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + rubroCondition;
                            }
                            if (category1Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + subrubroCondition;
                            }
                            if (category2Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + filtroACondition;
                            }
                            if (category3Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + filtroBCondition;
                            }
                            if (category4Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + proveCondition;
                            }
                            break;
                        }
                        case "4": {
                            String clause = query.contains("HAVING") ? "AND " : "HAVING";
                            if (favoritesOnly) {
                                query = query + clause + " p.estrella!=0 ";
                            } else {
                                query = query + clause + " p.estrella==0 ";
                            }
                            break;
                        }
                        case "7":
                            query = query.replace("JOIN estprodped est ON est.producto=p.productID",
                                    "JOIN estprodped est ON est.producto=p.productID AND est.cliente in() ");
                            break;
                        default:
                            break;
                    }
                }
                String finalQuery;
                // With a text search and the switch off, the three variants are joined with UNION
                // by replacing the exact condition's text in copies of the query, and no ORDER BY
                // is added.
                if (activeFilterIds.contains("1") && !searchSwitchOn) {
                    // Exact matches first, then prefix matches, then matches anywhere
                    finalQuery = query + " UNION " + query.replace(exactCondition, prefixCondition)
                            + " UNION " + query.replace(exactCondition, containsCondition);
                } else {
                    // The star order comes first, then most ordered when estprodped is joined;
                    // sortOrder applies only when neither is on.
                    String orderBy = HelperApp.joinStrings("", "");
                    if (favoritesOnly) {
                        orderBy = orderBy + " p.estrella ASC";
                    }
                    // The most-ordered term applies only when the estprodped table is joined.
                    if (featuredOnly && query.contains("estprodped est")) {
                        orderBy = orderBy + (favoritesOnly ? "," : "") + " est.cantidad DESC";
                    }
                    if (!favoritesOnly && !featuredOnly) {
                        switch (sortOrder) {
                            case "1":
                                orderBy = orderBy + " p.productID ASC ";
                                break;
                            case "2":
                                orderBy = orderBy + " p.productID DESC ";
                                break;
                            case "3":
                                orderBy = orderBy + " p.detalle ASC ";
                                break;
                            case "4":
                                orderBy = orderBy + " p.detalle DESC ";
                                break;
                            case "6":
                                orderBy = orderBy + " cast(p.orden as integer) ASC ";
                                break;
                            default:
                                break;
                        }
                    }
                    finalQuery = query + (orderBy.equals("") ? "" : " ORDER BY ".concat(orderBy));
                }
                // The total is counted on the same final query, wrapped in count(*).
                Cursor countCursor = readableDatabase.rawQuery("select count(*) from (" + finalQuery + ")", new String[0]);
                int total = countCursor != null && countCursor.moveToFirst() ? countCursor.getInt(0) : 0;
                if (countCursor != null) {
                    countCursor.close();
                }
                // The cursor is handed on open as element 1, for parseCursor in
                // mergeWithLocalProducts.
                Cursor productsCursor = readableDatabase.rawQuery(finalQuery, new String[0]);
                queryResult.add(Integer.valueOf(total));
                queryResult.add(productsCursor);
                pageItems = queryResult;
            } else {
                pageItems = appDatabase.queryProducts(client, 0,
                        activeFilterIds, categoryFilterKey, hasStock, hasDescuento, discountOnly,
                        brandList, availableCodes, categoryOriginal2, categoryOriginal3, categoryOriginal4,
                        searchText2, category0Filtered, category1Filtered, category2Filtered, category3Filtered, category4Filtered, true, "", "", favoritesOnly,
                        featuredOnly, "", companyCode, searchMode, sortOrder);
            }
            List<ProductModel> merged;
            // Under the activity lock, the result becomes extraItems, its total becomes
            // filterCount, the next page offset goes back to 50 and the order lines are laid over
            // the page.
            synchronized (ProductSelectionFragment.this) {
            extraItems = pageItems;
            filterCount = (Integer)(extraItems.get(0));
            lastCount = 50;
            merged = mergeWithLocalProducts();
            }
            ArrayList result = new ArrayList();
            result.add(params[0]);
            result.add(merged);
            return result;
        }


        @Override
        public final void onPostExecute(ArrayList result) {
            List list = result;
            ProductSelectionFragment activity = ProductSelectionFragment.this;
            // Once the activity is destroyed, nothing here runs, including dismissing the wait
            // dialog.
            if (!activity.isDestroyed()) {
                if (searchView != null) {
                    // The query listener is detached while the text is cleared, so no query
                    // listener runs for the reset.
                    searchView.setOnQueryTextListener(null);
                    searchView.setQuery("", false);
                    searchView.setOnQueryTextListener(ProductSelectionFragment.this);
                    searchView.clearFocus();
                }
                if (codeSearchView != null) {
                    codeSearchView.setOnQueryTextListener(null);
                    codeSearchView.setQuery("", false);
                    codeSearchView.setOnQueryTextListener(ProductSelectionFragment.this);
                    codeSearchView.clearFocus();
                }
                switch ((Integer) list.get(0)) {
                    case 0: {
                        // From here on products, allProducts and allProducts are one list,
                        // while allProducts2 is a separate copy. Inserts below go to both so their
                        // indexes stay aligned.
                        allProducts = (List<ProductModel>) list.get(1);
                        allProducts2 = new ArrayList<>(allProducts);
                        activeFilterIds = keepFilters ? activeFilterIds : new ArrayList<>();
                        // Inside this case, products names the loaded list, not the order; the
                        // order is reached as ProductSelectionFragment.this.products.
                        List<ProductModel> products = allProducts;
                        allProducts = products;
                        // An empty catalog means nothing was synced, so the user is told to sync
                        // from the menu.
                        if (products.size() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCustomTitle(HelperApp.createDialogTitle(activity,
                                    getString(R.string.dialog_pago_tit), false, false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new CancelDialogListener());
                            Dialog dialog = builder.create();
                            dialog.show();
                            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            messageView.setTypeface(Typeface.DEFAULT);
                        } else {
                            // Option lists come in pairs of levels: rubro and subrubro here, and
                            // filtroa and filtrob below when either label is set. The first
                            // element holds the parent values, the second the child values, and
                            // the third the parent to children map.
                            ArrayList rubroFilters = AppDatabase.getInstance(activity)
                                    .getRubroFilters(client, 0, 1, companyCode);
                            familyOptions = (List<String>) rubroFilters.get(0);
                            especies = (List<String>) rubroFilters.get(1);
                            especieCodes = (List<String>) rubroFilters.get(1);
                            categoryMap0 = (LinkedHashMap<String, ArrayList<String>>) rubroFilters.get(2);
                            if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
                                ArrayList especieFilters = AppDatabase.getInstance(activity)
                                        .getRubroFilters(client, 2, 3, companyCode);
                                groupOptions = (List<String>) especieFilters.get(0);
                                especieNames = (List<String>) especieFilters.get(0);
                                filteredCategory2 = (List<String>) especieFilters.get(1);
                                listG = (List<String>) especieFilters.get(1);
                                categoryMap2 = (LinkedHashMap<String, ArrayList<String>>) especieFilters.get(2);
                            }
                            if (products != null) {
                                // Put the products already in the order back into the list and reapply their discounts
                                ArrayList<String> missingCodes = new ArrayList<>();
                                int selectedIndex = 0;
                                // Puts each order line into the loaded list. Each line raises
                                // productCount and adds its code; the first row with its code
                                // becomes the target, which is the row itself for a regular line
                                // and the line for a new variant.
                                for (ProductModel selected : ProductSelectionFragment.this.products) {
                                    productCount++;
                                    selectedCodes.add(selected.getCode());
                                    // position counts the rows before the match. Every row passed
                                    // over also queues the line's code in missingCodes once, so
                                    // only a line matching the very first row skips the price
                                    // refresh below.
                                    int position = 0;
                                    for (ProductModel product : allProducts) {
                                        if (!selected.getCode().equals(product.getCode())) {
                                            if (!missingCodes.contains(selected.getCode())) {
                                                missingCodes.add(selected.getCode());
                                            }
                                            position++;
                                            continue;
                                        }
                                        ProductModel target = product;
                                        if (selected.isnew) {
                                            // Example: a new line for A found at position 7, third
                                            // in the order (index 2), gets identifier A_7_2 and
                                            // the row's category fields.
                                            selected.setIdentificador(selected.getCode() + "_" + position + "_" + selectedIndex);
                                            selected.rubro = product.rubro;
                                            selected.subrubro = product.subrubro;
                                            selected.especie = product.especie;
                                            selected.subespecie = product.subespecie;
                                            target = selected;
                                        }
                                        target.setNumber(selected.getNumber());
                                        target.setEnable("N");
                                        try {
                                            double dto = selected.dto;
                                            double dto1 = selected.dto1;
                                            double dto2 = selected.dto2;
                                            double dto3 = selected.dto3;
                                            double dto4 = selected.dto4;
                                            // The price is rebuilt only when a client bonus, the
                                            // price or any of the five discounts differs from the
                                            // line's stored values.
                                            boolean unchanged = basePrice == Double.parseDouble(client.getBonifica())
                                                    && bonificacion1 == Double.parseDouble(client.getBon1())
                                                    && totalAmount == Double.parseDouble(client.getBon2())
                                                    && target.price.equals(selected.price)
                                                    && target.dto == dto && target.dto1 == dto1
                                                    && target.dto2 == dto2 && target.dto3 == dto3
                                                    && target.dto4 == dto4;
                                            if (!unchanged) {
                                                String price = target.price;
                                                // A user-set price (modifprecio 1) wins over the
                                                // catalog price.
                                                if (selected.modifprecio == 1) {
                                                    price = selected.price;
                                                }
                                                double basePrice = Double.parseDouble(price);
                                                double[] amounts = HelperApp.applyDiscounts(activity, basePrice, dto,
                                                        dto1, dto2, dto3, dto4, selected.getDesprea(),
                                                        selected.getDtopromo());
                                                double finalPrice = amounts[0];
                                                double discountAmount = basePrice - amounts[1];
                                                String separator = " | ";
                                                // Example of the text: dto 0, dto1 10 and dto2 5
                                                // give "$<amount> | 10%+5%", with numbers as
                                                // formatNumber writes them. The first non-zero
                                                // discount starts with " | " and later ones with
                                                // "+".
                                                StringBuilder text = new StringBuilder()
                                                        .append("$").append(HelperApp.formatAmount(activity, discountAmount))
                                                        .append(dto == 0.0 ? ""
                                                                : " | " + HelperApp.formatNumber(activity, String.valueOf(dto)) + "%")
                                                        .append(dto1 == 0.0 ? ""
                                                                : (dto == 0.0 ? " | " : "+")
                                                                + HelperApp.formatNumber(activity, String.valueOf(dto1)) + "%")
                                                        .append(dto2 == 0.0 ? ""
                                                                : (dto == 0.0 && dto1 == 0.0 ? " | " : "+")
                                                                + HelperApp.formatNumber(activity, String.valueOf(dto2)) + "%")
                                                        .append(dto3 == 0.0 ? ""
                                                                : (dto == 0.0 && dto1 == 0.0 && dto2 == 0.0 ? " | " : "+")
                                                                + HelperApp.formatNumber(activity, String.valueOf(dto3)) + "%")
                                                        .append(dto4 == 0.0 ? ""
                                                                : (dto == 0.0 && dto1 == 0.0 && dto2 == 0.0 && dto3 == 0.0
                                                                ? " | " : "+")
                                                                + HelperApp.formatNumber(activity, String.valueOf(dto4)) + "%");
                                                String extraText;
                                                // desprea "0" adds nothing; otherwise it is added
                                                // after " | " when all discounts are 0, or after "+"
                                                // when any is set.
                                                if (selected.getDesprea().equals("0")) {
                                                    extraText = "";
                                                } else {
                                                    if (dto != 0.0 || dto1 != 0.0 || dto2 != 0.0 || dto3 != 0.0
                                                            || dto4 != 0.0) {
                                                        separator = "+";
                                                    }
                                                    extraText = separator
                                                            + HelperApp.formatNumber(activity, selected.getDesprea())
                                                            + "%";
                                                }
                                                String discounts = text.append(extraText).toString();
                                                double net = basePrice - discountAmount;
                                                // The three bonuses chain on the net price. Example:
                                                // net 100 with bonuses 10, 5 and 0 gives bonus 10,
                                                // afterBonus 90, bonus1 4.5 and bonus2 0. A line
                                                // whose apboni is "0" gets none of them.
                                                double bonus = ProductSelectionFragment.this.basePrice / 100.0 * net;
                                                double afterBonus = net - bonus;
                                                double bonus1 = bonificacion1 / 100.0 * afterBonus;
                                                double bonus2 = totalAmount / 100.0 * (afterBonus - bonus1);
                                                if (selected.getApboni().equals("0")) {
                                                    bonus = 0.0;
                                                    bonus1 = 0.0;
                                                    bonus2 = 0.0;
                                                }
                                                double ivaAmount;
                                                if (dto == 100.0 || dto1 == 100.0 || dto2 == 100.0 || dto3 == 100.0
                                                        || dto4 == 100.0) {
                                                    // A full discount keeps the calculated price and adds no tax
                                                    ivaAmount = 0.0;
                                                } else {
                                                    // Tax is the line's iva percentage of the taxable
                                                    // amount, with internal taxes added on top: iva 21
                                                    // on a taxable 85.5 is 17.955.
                                                    double taxable = StringViewUtils.subtractAll(net, bonus, bonus1, bonus2);
                                                    ivaAmount = target.iva * taxable / 100.0;
                                                    finalPrice = taxable + ivaAmount + target.impinternos;
                                                }
                                                String finalPriceText = String.valueOf(finalPrice);
                                                target.price = price;
                                                target.descuentos = discounts;
                                                target.setDescription(finalPriceText);
                                                target.priceoriginal = finalPriceText;
                                                target.dto = dto;
                                                target.dto1 = dto1;
                                                target.dto2 = dto2;
                                                target.dto3 = dto3;
                                                target.dto4 = dto4;
                                                target.modifdto = selected.modifdto;
                                                target.modifprecio = selected.modifprecio;
                                                target.iva_importe = String.valueOf(ivaAmount);
                                            }
                                        } catch (Exception e) {
                                            StringViewUtils.logError(e,
                                                    new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "),
                                                    "Wizard2");
                                        }
                                        // A new variant not yet in the list goes right after its
                                        // catalog row in both lists, keeping their indexes
                                        // aligned.
                                        if (selected.isnew && !products.contains(selected)) {
                                            int insertAt = position + 1;
                                            products.add(insertAt, selected);
                                            allProducts2.add(insertAt, selected);
                                        }
                                        break;
                                    }
                                    selectedIndex++;
                                }
                                // Refresh the price of order items from the database
                                for (int k = 0; k < missingCodes.size(); k++) {
                                    AppDatabase db = AppDatabase.getInstance(activity);
                                    boolean hasSuffix = missingCodes.get(k).contains("_");
                                    String code = missingCodes.get(k);
                                    if (hasSuffix) {
                                        code = code.substring(0, missingCodes.get(k).indexOf("_"));
                                    }
                                    ArrayList parsed = ProductModel.parseCursor(
                                            db.getProductForClient(client, code, featuredOnly, companyCode), activity,
                                            client.getListapre(), basePrice, bonificacion1, totalAmount, client,
                                            companyCode);
                                    List fetched = (List) parsed.get(0);
                                    try {
                                        // Each queued code, cut to its base for a variant, is read
                                        // again from the database. The first row of the loaded
                                        // list with modifprecio 0 whose code equals the queued
                                        // code, or its base for a suffixed code, takes the fresh
                                        // price.
                                        for (int j = 0; j < products.size(); j++) {
                                            if (products.get(j).modifprecio == 0) {
                                                if (!products.get(j).getCode().equals(missingCodes.get(k))) {
                                                    if (!hasSuffix) {
                                                        continue;
                                                    }
                                                    if (!products.get(j).getCode().equals(code)) {
                                                        continue;
                                                    }
                                                }
                                                ProductModel item = products.get(j);
                                                String price = ((ProductModel) fetched.get(0)).price;
                                                if (products.get(j).modifprecio == 1) {
                                                    price = products.get(j).price;
                                                }
                                                item.price = price;
                                                products.remove(item);
                                                products.add(j, item);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // The previous price is kept when the lookup fails
                                    }
                                }
                            }
                            // The layout manager is set before showProducts, so the adapter and
                            // the layout manager both exist when the scroll controller is built.
                            productList.setLayoutManager(isEditable ? new LinearLayoutManager(activity)
                                    : new GridLayoutManager(activity, 2));
                            showProducts(products);
                            refreshCountLabel(filterCount);
                            // execute() is called on the old controller and any pending page is
                            // cancelled before the new controller replaces it.
                            if (calculator != null) {
                                calculator.execute();
                            }
                            refreshHandler.removeCallbacks(refreshRunnable);
                            isRefreshing = false;
                            RecyclerView recycler = productList;
                            LoadMoreAdapterFactory factory = new LoadMoreAdapterFactory();
                            if (recycler.getAdapter() == null) {
                                throw new IllegalStateException("Adapter needs to be set!");
                            }
                            if (recycler.getLayoutManager() == null) {
                                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
                            }
                            SpanCountProvider spanProvider = new SpanCountProvider(recycler.getLayoutManager());
                            calculator = new InfiniteScrollController(recycler, activity, true, factory, spanProvider);
                            // A missing key counts as first use, so the help
                            // shows once and the flag is then stored as false.
                            SharedPreferences sharedPreferences = getSharedPreferences("patron", Context.MODE_PRIVATE);
                            if (sharedPreferences.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseGuideV1(activity);
                                sharedPreferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }
                            // Posted through the toolbar, so it runs on a later pass of the main
                            // thread.
                            toolbar.post(new PreviewTourTask(activity, 9));
                        }
                        keepFilters = false;
                        // A non-zero "pantalla" extra opens the detail screen once with the
                        // intent's "productos min"; the extra is reset to 0 first, so later full
                        // loads do not open it again.
                        int pantalla = getIntent().getIntExtra("pantalla", 0);
                        if (pantalla != 0) {
                            getIntent().putExtra("pantalla", 0);
                            ComprobantePadreModel parentVoucher = (ComprobantePadreModel) getIntent()
                                    .getParcelableExtra("comprobante padre");
                            Intent detailIntent = new Intent(context, Wizard_order_3_det_comodato.class);
                            detailIntent.putParcelableArrayListExtra("productos min",
                                    intent.getParcelableArrayListExtra("productos min"));
                            detailIntent.putExtra("comprobante padre", parentVoucher);
                            detailIntent.putExtra("cliente", client);
                            detailIntent.putExtra("usuario", user);
                            detailIntent.putExtra("mode", "Enviar");
                            detailIntent.putExtra("isacopio", isAcopio);
                            detailIntent.putExtra("pantalla", pantalla);
                            detailIntent.putExtra("home", homeMode);
                            detailIntent.putExtra("cantidadpaginacion", "1");
                            detailIntent.putExtra("orden", "12");
                            startActivityForResult(detailIntent, 1);
                        }
                        break;
                    }
                    // Modes 1 and 2 show the page and make it allProducts, leaving allProducts2 as
                    // it was.
                    case 1:
                        showProducts((List<ProductModel>) list.get(1));
                        allProducts = (List<ProductModel>) list.get(1);
                        refreshCountLabel(filterCount);
                        break;
                    case 2:
                        showProducts((List<ProductModel>) list.get(1));
                        allProducts = (List<ProductModel>) list.get(1);
                        refreshCountLabel(filterCount);
                        break;
                    // Mode 3 also rebuilds allProducts2 from the page.
                    case 3:
                        showProducts((List<ProductModel>) list.get(1));
                        allProducts2 = new ArrayList<>((List) list.get(1));
                        allProducts = (List<ProductModel>) list.get(1);
                        refreshCountLabel(filterCount);
                        break;
                    case 4:
                        // Here allProducts is a separate copy, unlike cases 1 to 3 where it is
                        // the same list that is shown.
                        allProducts = new ArrayList<>((List<ProductModel>) list.get(1));
                        showProducts((List<ProductModel>) list.get(1));
                        refreshCountLabel(filterCount);
                        break;
                    case 5:
                        // products must be non-null here. New lines are appended at the
                        // end, not after their catalog product as in case 0.
                        allProducts = (List<ProductModel>) list.get(1);
                        allProducts2 = new ArrayList<>(allProducts);
                        for (ProductModel model : products) {
                            if (model.isnew) {
                                allProducts.add(model);
                                allProducts2.add(model);
                            }
                        }
                        showProducts(allProducts);
                        refreshCountLabel(filterCount);
                        updateCartBadge();
                        break;
                    // Mode 6 keeps a copy and lets mergeImportedOrder choose what is shown.
                    case 6:
                        allProducts = new ArrayList<>((List<ProductModel>) list.get(1));
                        refreshCountLabel(filterCount);
                        mergeImportedOrder();
                        break;
                    default:
                        break;
                }
                // The shared wait dialog is closed only here.
                Dialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Runs on the main thread before the background work, and every load shows the same
         * dialog.
         */
        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }
    }

    /**
     * Builds the footer row shown while more items load. Each new footer replaces the
    }


    /**
     * Applies an entered quantity and five discount percentages to the product on the open card.
     * Type 1 instead works on a copy and inserts it after the original. While barcodeScanning is
     * set, all work goes to updateSingleProduct.
     */
    public final void updateProductLine(int type, String value, String descriptionValue, String oldDiscount, String newDiscount, String iva, String modifdto) {
        boolean giftAvailable = false;
        int totalProducts;

        ProductModel searchProduct = null;


        // Typed values go through formatNumber before they are parsed.
        if (!barcodeScanning) {
            descriptionValue = HelperApp.formatNumber(this, descriptionValue);
            oldDiscount = HelperApp.formatNumber(this, oldDiscount);
            newDiscount = HelperApp.formatNumber(this, newDiscount);
            iva = HelperApp.formatNumber(this, iva);
            modifdto = HelperApp.formatNumber(this, modifdto);


            // The card in rootView, set by showProductDialog, supplies the identifier of the line
            // being edited.
            TextView cantidad = this.rootView.findViewById(R.id.card_number);
            TextView productId = this.rootView.findViewById(R.id.identificador);
            String id = productId.getText().toString();

            // The loop leaves totalProducts at the matching row's index, since every row before
            // it, including rows without name or identifier, adds one. Example: a match at the
            // fifth row leaves 4. With no match, nothing below runs except hiding the keyboard.
            totalProducts = 0;

            //busco en el adaptador el producto de la tarjeta
            for (ProductModel pr4 : productAdapter.products) {
                if (pr4.getName() == null) {
                    totalProducts += 1;
                } else if (pr4.getIdentificador() == null) {
                    totalProducts += 1;

                } else {
                    if (pr4.getIdentificador().equals(id)) {
                        searchProduct = pr4;
                        break;
                    } else {
                        totalProducts += 1;
                    }
                }
            }

            if (searchProduct != null) {
                double cantidad2 = Double.parseDouble(value);
                double total = 0;
                double taxAmount = 0;

                // Type 1 duplicates: the copy becomes a new line with "_" and the adapter size
                // added to its identifier (A_30 with 30 rows), and its price comes from the
                // client's price list, or "0" without one.
                if (type == 1) {
                    //duplico el producto con un identificador nuevo
                    ProductModel product = searchProduct.copy();
                    product.isnew = true;
                    product.setIdentificador(product.getIdentificador() + "_" + String.valueOf(productAdapter.products.size()));

                    if (id.contains("_")) {
                        id = id.substring(0, id.indexOf("_"));
                    }

                    //sin lista de precios el precio queda en 0
                    if (client.getListapre().equals("")) {
                        product.price = "0";
                    } else {
                        //si tiene lista de precio, cargo el precio del cliente
                        Cursor cc = AppDatabase.getInstance(this).getClientPricing(client, id, companyCode);

                        // The row's JSON precio is used, lowered by the percentage in column 1
                        // when non-zero, or else replaced by the promo price in column 2 when
                        // present. Example: precio 200 with 10 gives 180.
                        String datos = "";
                        if (cc != null && cc.moveToNext()) {
                            try {
                                JSONObject json = new JSONObject(cc.getString(0));
                                if (json.has("precio")) {
                                    datos = json.getString("precio"); //mediante los nombres, obtenemos los valores
                                    double dtoXml = 0;
                                    String pricePromo = "";
                                    if (cc.getString(1) != null) {
                                        dtoXml = Double.parseDouble(cc.getString(1));
                                    }
                                    if (cc.getString(2) != null) {
                                        pricePromo = cc.getString(2);
                                    }
                                    if (dtoXml != 0) {
                                        datos = String.valueOf(Double.parseDouble(datos) - (Double.parseDouble(datos) * dtoXml / 100));
                                    } else if (!pricePromo.equals("")) {
                                        datos = pricePromo;
                                    }
                                    product.price = datos;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (cc != null) {
                            cc.close();
                        }
                    }

                    searchProduct = product;
                }

                try {
                    // When the quantity is non-zero and any entered discount differs from the
                    // automatic ones for that quantity, the line is flagged as having modified
                    // discounts and the card shows the marker.
                    double[] dtos = AppDatabase.getInstance(this).findDtoAuto(client, searchProduct.grupo_dto,
                            cantidad2, user.getPermisos().codigoempresa, searchProduct.getDtocli(),
                            searchProduct.getPrecli(), searchProduct.incremento, searchProduct.getBulto());

                    if ((cantidad2 != 0) && (dtos[0] != Double.parseDouble(descriptionValue) ||
                            dtos[1] != Double.parseDouble(oldDiscount) ||
                            dtos[2] != Double.parseDouble(newDiscount) ||
                            dtos[3] != Double.parseDouble(iva) ||
                            dtos[4] != Double.parseDouble(modifdto))) {
                        searchProduct.modifdto=true;
                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                    } else {
                        searchProduct.modifdto=false;
                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //checkeo si hay regalos

                if (descriptionValue.contains("100") || oldDiscount.contains("100") || newDiscount.contains("100") || iva.contains("100") || modifdto.contains("100")) {
                    // The gift test is a text check: any field whose formatted text contains "100"
                    // counts.
                    giftAvailable = true;
                }



                if (searchProduct.isnew) {
                    TextView tipo = rootView.findViewById(R.id.card_tipo);
                    tipo.setText("Producto Duplicado");
                    if (giftAvailable) {
                        tipo.setText("Producto Duplicado | REGALO");
                    }

                }

                // The stored discounts of the row in allProducts2 are the starting values, and
                // they stay in use when the quantity is 0.
                ProductModel pr5 = HelperApp.findProduct(searchProduct.getIdentificador(), this.allProducts2);

                double dtos0 = pr5.dto;
                double dtos1 = pr5.dto1;
                double dtos2 = pr5.dto2;
                double dtos3 = pr5.dto3;
                double dtos4 = pr5.dto4;

                // Quantity "0" takes the line out of the order: it is uncounted if it was counted,
                // set to "S" and given a white card. Any other quantity counts it once, sets "N",
                // colors the card green and takes the entered discounts.
                if (value.equals("0")) {
                    if (!searchProduct.getEnable().equals("S")) {
                        if (this.productCount != 0 && this.selectedCodes.contains(searchProduct.getIdentificador())) {
                            this.productCount -= 1;
                            this.selectedCodes.remove(searchProduct.getIdentificador());
                            updateCartBadge();

                        }
                        searchProduct.setEnable("S");
                        if (type != 1) {
                            CardView cView = rootView.findViewById(R.id.cvProducto);
                            cView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                } else {
                    if (!selectedCodes.contains(searchProduct.getIdentificador())) {
                        this.productCount += 1;
                        this.selectedCodes.add(searchProduct.getIdentificador());
                        updateCartBadge();
                    }
                    searchProduct.setEnable("N");
                    if (type != 1) {
                        CardView cView = rootView.findViewById(R.id.cvProducto);
                        cView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    }
                    try {
                        //dto1
                        dtos0 = Double.parseDouble(descriptionValue);
                        //dto2
                        dtos1 = Double.parseDouble(oldDiscount);
                        //dto3
                        dtos2 = Double.parseDouble(newDiscount);
                        //dto4
                        dtos3 = Double.parseDouble(iva);
                        //dto5
                        dtos4 = Double.parseDouble(modifdto);


                    } catch (Exception e) {
                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                }


                searchProduct.setNumber(HelperApp.formatNumber(this, value));

                if (type != 1) {
                    cantidad.setText(HelperApp.formatNumber(this, value));
                }

                double prieeeec = Double.parseDouble(searchProduct.price);

                // The price is rebuilt unless the quantity is non-zero and the discounts equal the
                // line's current ones, so a quantity of 0 always rebuilds it with the stored
                // discounts.
                try {
                    if (!value.equals("0") && searchProduct.dto == dtos0 && searchProduct.dto1 == dtos1 && searchProduct.dto2 == dtos2 && searchProduct.dto3 == dtos3 && searchProduct.dto4 == dtos4) {
                        //si no cambio nada, no hago nada
                    } else {
                        double[] descuentos = HelperApp.applyDiscounts(this,  prieeeec, dtos0, dtos1,
                                dtos2, dtos3, dtos4, searchProduct.getDesprea(), searchProduct.getDtopromo());

                        total = descuentos[0];
                        double descuentosDto = descuentos[1];

                        double dtoTotal = (prieeeec - descuentosDto);
                        String descuentos2 = "$" + HelperApp.formatAmount(this, dtoTotal) +
                                ((dtos0 == 0) ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(dtos0)) + "%") +
                                ((dtos1 == 0) ? "" : ((dtos0 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%") +
                                ((dtos2 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%") +
                                ((dtos3 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%") +
                                ((dtos4 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%") +
                                ((searchProduct.getDesprea().equals("0")) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0 && dtos4 == 0)) ? " | " + HelperApp.formatNumber(this, searchProduct.getDesprea()) + "%" : "+" + HelperApp.formatNumber(this, searchProduct.getDesprea()) + "%");

                        // The client bonuses chain as in LoadProductsTask: each percentage applies
                        // to what the previous one left, unless apboni is "0".
                        double totalBaseDto = (prieeeec - dtoTotal);
                        double promoText = basePrice / 100 * totalBaseDto;
                        double promo = (totalBaseDto - promoText);
                        double boniFinal = bonificacion1 / 100 * promo;
                        double promo3 = promo - boniFinal;
                        double promo4 = totalAmount / 100 * promo3;
                        if (searchProduct.getApboni().equals("0")) {
                            promoText = 0;
                            boniFinal = 0;
                            promo4 = 0;
                        }

                        //si algun descuento es 100 no le sumo iva
                        if (dtos0 != 100 && dtos1 != 100 && dtos2 != 100 && dtos3 != 100 && dtos4 != 100) {
                            double totalBeforeTaxes = StringViewUtils.subtractAll(totalBaseDto, promoText, boniFinal, promo4);
                            taxAmount = (searchProduct.iva * totalBeforeTaxes / 100);
                            ((TextView) rootView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(this, taxAmount));
                            total = totalBeforeTaxes + taxAmount + searchProduct.impinternos;
                        }

                        String style2 = String.valueOf(total);

                        searchProduct.descuentos = descuentos2;
                        searchProduct.setDescription(style2);
                        searchProduct.priceoriginal = style2;
                        searchProduct.dto = dtos0;
                        searchProduct.dto1 = dtos1;
                        searchProduct.dto2 = dtos2;
                        searchProduct.dto3 = dtos3;
                        searchProduct.dto4 = dtos4;
                        searchProduct.iva_importe = String.valueOf(taxAmount);

                        if (type != 1) {
                            TextView descuentos1 = rootView.findViewById(R.id.card_description);
                            descuentos1.setText("$" + HelperApp.formatAmount(this, total));

                            TextView descuentos3 = rootView.findViewById(R.id.descuentos);
                            descuentos3.setText(descuentos2);
                        }
                    }
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                }

                // The duplicate is inserted just after the original, and a new adapter is built
                // around the same list, keeping list or grid mode and scrolling to the original.
                if (type == 1) {

                    //inserto el duplicado debajo del original y recreo el adaptador
                    searchProduct.isnew = true;

                    boolean isgrid = productAdapter.gridMode;
                    productAdapter.products.add(totalProducts + 1, searchProduct);

                    productAdapter = createAdapter(productAdapter.products, this.columnCount, this.configFlags, this.discountTypes,
                            String.valueOf(this.basePrice), String.valueOf(this.bonificacion1), String.valueOf(this.totalAmount), this.client,
                            this.incrementMode, this.currencyCode, this.isAcopio, this.companyCode, this.isSearchCloseSuppressed,
                            this.brandFilter2, this.categoryCode, this.discount1Mode, this.groupByCode, this.discountCode

                    );
                    this.productList.removeAllViews();
                    this.productList.setAdapter(productAdapter);

                    productAdapter.gridMode = isgrid;
                    if (isgrid) {
                        productList.setLayoutManager(new LinearLayoutManager(productList.getContext()));
                    } else {
                        productList.setLayoutManager(new GridLayoutManager(productList.getContext(), 2));
                    }

                    this.productList.scrollToPosition(totalProducts);
                    productAdapter.notifyDataSetChanged();
                } else {
                    // The original path writes the edited product back into allProducts2 over the
                    // one with its code.
                    allProducts2 = HelperApp.replaceProduct(allProducts2,searchProduct, totalProducts, !searchProduct.isnew);
                }

                // The edited line is written into the order, and appended when it is not there
                // yet.
                updateItems(this.products, searchProduct, true);
            }
        } else {
            updateSingleProduct(type, value, descriptionValue, oldDiscount, newDiscount, iva, modifdto);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Called when more rows are needed: it marks a refresh as running and appends the next page
     * after 2 s.
     */
    @Override
    public final void onSelectionChanged() {
        this.isRefreshing = true;
        refreshHandler.postDelayed(refreshRunnable, 2000L);
    }

    /**
     * Any touch down closes both floating menus before the touch is handled.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenuFilter.close(true);
            fabMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Barcode version of updateProductLine, working on selectedProduct. The quantity must parse as
     * a number, or the parse throws before anything changes. The starting discounts come from the
     * product's database row for this client instead of allProducts2. The price rebuild follows
     * updateProductLine without the card text updates, and only when it runs does it set modifdto,
     * to false for quantity 0 and true otherwise.
     */
    public final void updateSingleProduct(int type, String value, String descriptionValue, String oldDiscount, String newDiscount, String iva, String modifdto) {
        //valido que la cantidad sea numerica
        Double.parseDouble(value);
        double total = 0;
        double taxAmount = 0;

        descriptionValue = HelperApp.formatNumber(this, descriptionValue);
        oldDiscount = HelperApp.formatNumber(this, oldDiscount);
        newDiscount = HelperApp.formatNumber(this, newDiscount);
        iva = HelperApp.formatNumber(this, iva);
        modifdto = HelperApp.formatNumber(this, modifdto);

        // The product is read again for this client, so its catalog discounts are the defaults
        // when the quantity is 0.
        Cursor product = AppDatabase.getInstance(this).getProductForClient(client, selectedProduct.getIdentificador(),
                false, companyCode);
        ProductModel pr4;

        ArrayList<ArrayList<ProductModel>> productosList = ProductModel.parseCursor(product, this,
                this.client.getListapre(), this.basePrice, this.bonificacion1,
                this.totalAmount,this.client, companyCode
        );

        ArrayList<ProductModel> productos = productosList.get(0);
        pr4 = productos.get(0);

        double dtos0 = pr4.dto;
        double dtos1 = pr4.dto1;
        double dtos2 = pr4.dto2;
        double dtos3 = pr4.dto3;
        double dtos4 = pr4.dto4;

        boolean diffType;

        if (value.equals("0")) {
            diffType = false;
                if (!selectedProduct.getEnable().equals("S")) {
                    if (this.productCount != 0 && this.selectedCodes.contains(selectedProduct.getIdentificador())) {
                        this.productCount -= 1;
                        this.selectedCodes.remove(selectedProduct.getIdentificador());
                        updateCartBadge();
                    }
                    selectedProduct.setEnable("S");
                    if (type != 1) {
                        CardView cView = rootView.findViewById(R.id.cvProducto);
                        cView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }

        } else {
            diffType = true;
            if (!selectedCodes.contains(selectedProduct.getIdentificador())) {
                this.productCount += 1;
                this.selectedCodes.add(selectedProduct.getIdentificador());
                updateCartBadge();
            }
            selectedProduct.setEnable("N");
            try {
                //dto1
                dtos0 = Double.parseDouble(descriptionValue);
                //dto2
                dtos1 = Double.parseDouble(oldDiscount);
                //dto3
                dtos2 = Double.parseDouble(newDiscount);
                //dto4
                dtos3 = Double.parseDouble(iva);
                //dto5
                dtos4 = Double.parseDouble(modifdto);


            } catch (Exception e) {
                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
            }
        }

        selectedProduct.setNumber(HelperApp.formatNumber(this, value));

        double prieeeec = Double.parseDouble(selectedProduct.price);

        try {
            if (!value.equals("0") && selectedProduct.dto == dtos0 && selectedProduct.dto1 == dtos1 && selectedProduct.dto2 == dtos2 && selectedProduct.dto3 == dtos3 && selectedProduct.dto4 == dtos4) {
                //si no cambio nada, no hago nada
            } else {
                double[] descuentos = HelperApp.applyDiscounts(this,  prieeeec, dtos0, dtos1,
                        dtos2, dtos3, dtos4, selectedProduct.getDesprea(), selectedProduct.getDtopromo());

                total = descuentos[0];
                double descuentosDto = descuentos[1];

                double dtoTotal = (prieeeec - descuentosDto);
                String descuentos2 = "$" + HelperApp.formatAmount(this, dtoTotal) +
                        ((dtos0 == 0) ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(dtos0)) + "%") +
                        ((dtos1 == 0) ? "" : ((dtos0 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%") +
                        ((dtos2 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%") +
                        ((dtos3 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%") +
                        ((dtos4 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%") +
                        ((selectedProduct.getDesprea().equals("0")) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0 && dtos4 == 0)) ? " | " + HelperApp.formatNumber(this, selectedProduct.getDesprea()) + "%" : "+" + HelperApp.formatNumber(this, selectedProduct.getDesprea()) + "%");

                double totalBaseDto = (prieeeec - dtoTotal);
                double promoText = basePrice / 100 * totalBaseDto;
                double promo = (totalBaseDto - promoText);
                double boniFinal = bonificacion1 / 100 * promo;
                double promo3 = promo - boniFinal;
                double promo4 = totalAmount / 100 * promo3;
                if (selectedProduct.getApboni().equals("0")) {
                    promoText = 0;
                    boniFinal = 0;
                    promo4 = 0;
                }

                //si algun descuento es 100 no le sumo iva
                if (dtos0 != 100 && dtos1 != 100 && dtos2 != 100 && dtos3 != 100 && dtos4 != 100) {
                    double totalBeforeTaxes = StringViewUtils.subtractAll(totalBaseDto, promoText, boniFinal, promo4);
                    taxAmount = (selectedProduct.iva * totalBeforeTaxes / 100);
                    total = totalBeforeTaxes + taxAmount + selectedProduct.impinternos;
                }

                String style2 = String.valueOf(total);

                selectedProduct.descuentos = descuentos2;
                selectedProduct.setDescription(style2);
                selectedProduct.priceoriginal = style2;

                    selectedProduct.dto = dtos0;
                    selectedProduct.dto1 = dtos1;
                    selectedProduct.dto2 = dtos2;
                    selectedProduct.dto3 = dtos3;
                    selectedProduct.dto4 = dtos4;

                    selectedProduct.modifdto = diffType;
                    selectedProduct.iva_importe = String.valueOf(taxAmount);
            }
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
        }

        updateItems(this.products, selectedProduct, true);

        productAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the options dialog for a row. Without either right the list is modify, new, sheet, or
     * modify, sheet when canAddProduct is false. Both rights give modify, price, new, discounts,
     * sheet; price alone gives modify, price, new, sheet; discounts alone give modify, new,
     * discounts, sheet. The click handler maps positions back using the same rights and the list
     * length.
     */
    public final void showProductOptions(String productCode, ProductModel product) {
        // Discount editing needs discount1Mode other than "0" and neither a client discount nor a
        // client price; price editing needs the permission and no client price.
        boolean canEditDiscounts = !discount1Mode.equals("0") && product.getDtocli() == 0.0 && product.getPrecli().equals("");
        boolean canEditPrice = allowPriceModification && product.getPrecli().equals("");

        if (canAddProduct) {
            dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_nuevo), getString(R.string.dialog_opcio_producto_ficha)};
        } else {
            dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
        }

        if (canEditDiscounts && canEditPrice) {
            dialogOptions = new String[]{
                    getString(R.string.dialog_opcio_producto_modificar),
                    getString(R.string.dialog_opcio_producto_precio),
                    getString(R.string.dialog_opcio_producto_nuevo),
                    getString(R.string.dialog_opcio_producto_descuentos),
                    getString(R.string.dialog_opcio_producto_ficha)
            };
        } else if (canEditPrice) {
            dialogOptions = new String[]{
                    getString(R.string.dialog_opcio_producto_modificar),
                    getString(R.string.dialog_opcio_producto_precio),
                    getString(R.string.dialog_opcio_producto_nuevo),
                    getString(R.string.dialog_opcio_producto_ficha)
            };
        } else if (canEditDiscounts) {
            dialogOptions = new String[]{
                    getString(R.string.dialog_opcio_producto_modificar),
                    getString(R.string.dialog_opcio_producto_nuevo),
                    getString(R.string.dialog_opcio_producto_descuentos),
                    getString(R.string.dialog_opcio_producto_ficha)
            };
        }

        ArrayList<String> discountValues = new ArrayList<>();
        discountValues.add(String.valueOf(product.dto));
        discountValues.add(String.valueOf(product.dto1));
        discountValues.add(String.valueOf(product.dto2));
        discountValues.add(String.valueOf(product.dto3));
        discountValues.add(String.valueOf(product.dto4));
        discountValues.add(String.valueOf(product.getNumber()));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View titleView = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(titleView);
        builder.setItems(dialogOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Position 0 is always modify, opened with operation 0.
                switch (index) {
                    case 0:
                        showProductDialog(productCode, product, index, null);
                        return;
                    case 1:
                        // Without the price right, position 1 is the sheet in the two-item list
                        // and new (operation 1) in every other list.
                        if (!canEditPrice) {
                            if (dialogOptions.length == 2) {
                                openGallery(product.getIdentificador(), product.getName());
                                return;
                            }
                            showProductDialog(productCode, product, index, null);
                            return;
                        }
                        // The price dialog prefills the rounded current price and shows the
                        // product code without its variant suffix; PriceEditDialogListener2 takes
                        // over when the dialog shows.
                        double currentPrice = Double.parseDouble(product.price);
                        String productId = product.getIdentificador();
                        String productName = product.getName();
                        LayoutInflater inflater = LayoutInflater.from(ProductSelectionFragment.this);
                        View dialogView = inflater.inflate(R.layout.dialog_ingresarprecio, null);
                        TextView tvProductName = dialogView.findViewById(R.id.descripcion);
                        String productIdTrimmed = productId.contains("_") ? productId.substring(0, productId.indexOf("_")) : productId;
                        String displayName = "(" + productIdTrimmed + ") " + productName;
                        tvProductName.setText(displayName);
                        TextView tvPriceLabel = dialogView.findViewById(R.id.card_preciolista);
                        EditText etNewPrice = dialogView.findViewById(R.id.nuevoprecio);
                        String formattedPrice = "$" + HelperApp.formatAmount(ProductSelectionFragment.this, currentPrice);
                        tvPriceLabel.setText(formattedPrice);
                        String priceValue = String.valueOf(HelperApp.round(ProductSelectionFragment.this, currentPrice));
                        etNewPrice.setText(priceValue);
                        etNewPrice.requestFocus();
                        etNewPrice.selectAll();
                        // coma_index, the counter of etNewPrice's watcher and key listener, is reset
                        // to -1 before they are attached to etNewPrice.
                        coma_index = -1;
                        etNewPrice.setOnFocusChangeListener(new SelectAllOnFocusListener(etNewPrice));
                        etNewPrice.addTextChangedListener(new DecimalInputWatcher2(ProductSelectionFragment.this, etNewPrice));
                        etNewPrice.setOnKeyListener(new EditTextKeyListener(ProductSelectionFragment.this, etNewPrice));

                        AlertDialog.Builder priceDialogBuilder = new AlertDialog.Builder(ProductSelectionFragment.this);
                        priceDialogBuilder.setView(dialogView).setTitle("Modificar Precio");
                        priceDialogBuilder.setPositiveButton("Ok", new NoOpDialogClickListener22())
                                .setNegativeButton("CANCELAR", (d, w) -> {
                                    d.cancel();
                                    setSoftInputModes();
                                });
                        activeDialog = priceDialogBuilder.create();
                        activeDialog.setOnShowListener(new PriceEditDialogListener2(ProductSelectionFragment.this, etNewPrice));
                        activeDialog.getWindow().setSoftInputMode(5);
                        activeDialog.setCancelable(false);
                        activeDialog.show();
                        return;
                    case 2:
                        // Position 2 is the sheet in the three-item list. Either half of the next
                        // condition needs only p_main_modifprecio: with it position 2 is new, and
                        // without it position 2 is discounts, as in the discounts-only list.
                        if (dialogOptions.length == 3) {
                            openGallery(product.getIdentificador(), product.getName());
                        } else if (!discount1Mode.equals("0") && user.getPermisos().p_main_modifprecio
                                || discount1Mode.equals("0") && user.getPermisos().p_main_modifprecio) {
                            showProductDialog(productCode, product, 1, null);
                        } else {
                            // showDiscountDialog takes its values by position: grupo_dto fills
                            // productCode, the identifier productName, the name cost, the
                            // alternate code pvd, and so on.
                            showDiscountDialog(product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(), Double.parseDouble(product.price), product.tipoincremento, product.incremento, product.getBulto(), discountValues);
                        }
                        return;
                    case 3:
                        // In the five-item list position 3 is discounts; in the four-item price
                        // list and the four-item discounts list it is the product sheet.
                        if (canEditDiscounts && canEditPrice) {
                            showDiscountDialog(product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(), Double.parseDouble(product.price), product.tipoincremento, product.incremento, product.getBulto(), discountValues);
                        } else if (canEditPrice) {
                            openGallery(product.getIdentificador(), product.getName());
                        } else {
                            openGallery(product.getIdentificador(), product.getName());
                        }
                        return;
                    case 4:
                        openGallery(product.getIdentificador(), product.getName());
                        return;
                    default:
                        return;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles results by request code: 55 a client for the order list, 1 the order screens
     * returning, 3 a barcode, 4 an import, 5 grouped quantities. Any result other than OK ends
     * barcode mode, and for request 1 with data it takes back the returned lines.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result falls to the else branch at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 55) {
                selectedClient = data.getParcelableExtra("cliente");
                openOrderList();
            } else if (requestCode == 1) {
                // Coming back from the order screens the catalog is shown again, with the search
                // items visible and allowEmptyCart true. The returned lines, header and counted
                // codes replace the current ones, the count becomes the number of lines, and mode
                // 5 reloads.
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }

                if (editMenuItem != null) {
                    editMenuItem.setVisible(true);
                }

                allowEmptyCart = true;
                selectedCodes = new ArrayList<>();
                products = data.getParcelableArrayListExtra("productos");
                parentVoucher = data.getParcelableExtra("comprobante padre");
                selectedCodes = data.getStringArrayListExtra("array_count");
                productCount = products.size();
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
            } else if (requestCode == 3) {
                if (data != null) {
                    // barcodeScanning stays true until a result other than OK arrives, so quantity
                    // edits meanwhile go to updateSingleProduct and a cancelled dialog reopens the
                    // scanner.
                    barcodeScanning = true;
                    String barcodeValue = data.getStringExtra("code");
                    ToneGenerator toneGenerator = new ToneGenerator(5, 100);
                    AppDatabase db = AppDatabase.getInstance(this);
                    // The barcode lookup gives the product identifier first and the starting
                    // quantity text for the dialog second.
                    String[] codBarraData = db.getCodBarraData(barcodeValue, companyCode);
                    // Search order: the rows shown, then the order lines, then the database. A
                    // match from the last two is appended to the rows shown, so the dialog edits
                    // an object the list holds.
                    boolean found = false;

                    // Look for the scanned product in the list, then in the cart, then in the database
                    for (ProductModel product : productAdapter.products) {
                        if (product.getIdentificador().equals(codBarraData[0])) {
                            selectedProduct = product;
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        for (ProductModel product : products) {
                            if (product.getIdentificador().equals(codBarraData[0])) {
                                selectedProduct = product;
                                productAdapter.products.add(product);
                                productAdapter.products.size();
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        List foundProducts = (List) ProductModel.parseCursor(db.getProductForClient(client, codBarraData[0], false, companyCode), this, client.getListapre(), basePrice, bonificacion1, totalAmount, client, companyCode).get(0);
                        if (foundProducts.size() > 0) {
                            selectedProduct = (ProductModel) foundProducts.get(0);
                            productAdapter.products.add((ProductModel) foundProducts.get(0));
                            productAdapter.products.size();
                            found = true;
                        }
                    }

                    // A tone marks the outcome, and the generator is released through
                    // refreshHandler after the tone's length.
                    if (found) {
                        toneGenerator.startTone(21, 150);
                        refreshHandler.postDelayed(toneGenerator::release, 150);
                        showProductDialog(codBarraData[1], selectedProduct, -1, null);
                    }

                    if (!found) {
                        toneGenerator.startTone(97, 200);
                        refreshHandler.postDelayed(toneGenerator::release, 200);
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        String titleText = "Informaci\u00f3n";
                        View titleView = HelperApp.createDialogTitle(this, titleText, false, false);
                        alertBuilder.setCustomTitle(titleView);
                        alertBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                        alertBuilder.setMessage("El producto con el c\u00f3digo de barras " + barcodeValue + " no se ha encontrado.");
                        alertBuilder.setCancelable(false);
                        // OK on the not-found message reopens the scanner.
                        alertBuilder.setPositiveButton("OK", (d, w) -> openBarcodeScanner());
                        Dialog dialog = alertBuilder.create();
                        dialog.show();
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    }
                }
            } else if (requestCode == 4) {
                if (data != null) {
                    // Import: with filters active, everything is cleared and mode 6 merges after
                    // the reload; otherwise the merge happens now.
                    filteredProducts = data.getParcelableArrayListExtra("productos");
                    if (activeFilterIds.size() > 0) {
                        isClearingFilters = true;
                        resetAllFilters(6);
                        isClearingFilters = false;
                    } else {
                        mergeImportedOrder();
                    }
                }
            } else if (requestCode == 5 && data != null) {
                // Request 5 returns identifiers with new totals for one dpa. Rows shown with that
                // dpa are updated first. A non-zero total on a row not yet confirmed adds it,
                // priced with the automatic discounts for the new quantity, and replaces any older
                // copy in the order. A zero total on a confirmed row takes it out.
                priceDifference = data.getDoubleExtra("diferencia", this.priceDifference);
                discountAmount = data.getDoubleExtra("descuento", this.discountAmount);
                productTotals = (HashMap) data.getSerializableExtra("mapsids");
                String dpaList = data.getStringExtra("dpa");
                ArrayList<String> updatedIds = new ArrayList<>();

                for (int index = 0; index < productAdapter.products.size(); index++) {
                    double ivaAmount = 0.0d;
                    String productId = productAdapter.products.get(index).getIdentificador();
                    // Example: totals {A: 4, B: 0}, with A shown but not confirmed and B
                    // confirmed. A is counted, priced and appended to the order, while B is
                    // uncounted, marked "S" and removed.
                    if (productTotals.get(productId) != null && productAdapter.products.get(index).getDpa().equals(dpaList)) {
                        updatedIds.add(productId);
                        double quantity = productTotals.get(productId).doubleValue();
                        productAdapter.products.get(index).setNumber(String.valueOf(quantity));
                        productAdapter.products.get(index).setDesprea(priceDifference == 0.0d ? String.valueOf(discountAmount) : "0");

                        if (quantity != 0.0d && !productAdapter.products.get(index).getEnable().equals("N")) {
                            productCount++;
                            selectedCodes.add(productId);
                            productAdapter.products.get(index).setEnable("N");
                            double price = Double.parseDouble(productAdapter.products.get(index).price);

                            try {
                                AppDatabase db = AppDatabase.getInstance(this);
                                double[] discountValues = db.findDtoAuto(client, productAdapter.products.get(index).grupo_dto, Double.parseDouble(productAdapter.products.get(index).getNumber()), companyCode, productAdapter.products.get(index).getDtocli(), productAdapter.products.get(index).getPrecli(), productAdapter.products.get(index).tipoincremento, productAdapter.products.get(index).incremento, productAdapter.products.get(index).getBulto());
                                double dto1 = discountValues[0];
                                double dto2 = discountValues[1];
                                double dto3 = discountValues[2];
                                double dto4 = discountValues[3];
                                double dto5 = discountValues[4];
                                String desprea = productAdapter.products.get(index).getDesprea();
                                double dtopromo = productAdapter.products.get(index).getDtopromo();
                                double[] discountResults = HelperApp.applyDiscounts(this, price, dto1, dto2, dto3, dto4, dto5, desprea, dtopromo);
                                double finalPrice = discountResults[0];
                                double discountedPrice = price - discountResults[1];

                                StringBuilder discountDesc = new StringBuilder();
                                discountDesc.append("$").append(HelperApp.formatAmount(this, discountedPrice));

                                if (dto1 != 0.0d) discountDesc.append(" | ").append(HelperApp.formatNumber(this, String.valueOf(dto1))).append("%");
                                if (dto2 != 0.0d) discountDesc.append(dto1 == 0.0d ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto2))).append("%");
                                if (dto3 != 0.0d) discountDesc.append((dto1 == 0.0d && dto2 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto3))).append("%");
                                if (dto4 != 0.0d) discountDesc.append((dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto4))).append("%");
                                if (dto5 != 0.0d) discountDesc.append((dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d && dto4 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto5))).append("%");
                                if (!productAdapter.products.get(index).getDesprea().equals("0") && !productAdapter.products.get(index).getDesprea().equals("")) {
                                    discountDesc.append((dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d && dto4 == 0.0d && dto5 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, productAdapter.products.get(index).getDesprea())).append("%");
                                }

                                double netPrice = price - discountedPrice;
                                // The first two bonuses go through UiHelpers.computeRemainder, and
                                // the third is taken as a percentage of what remains.
                                double afterFirstDiscount = UiHelpers.computeRemainder(this.basePrice, 100.0d, netPrice, netPrice);
                                double secondDiscount = UiHelpers.computeRemainder(this.bonificacion1, 100.0d, afterFirstDiscount, afterFirstDiscount);
                                double globalDiscount = totalAmount / 100.0d * secondDiscount;

                                // A 100% discount keeps the price returned by the discount calculation
                                if (dto1 != 100.0d && dto2 != 100.0d && dto3 != 100.0d && dto4 != 100.0d && dto5 != 100.0d) {
                                    double taxablePrice = secondDiscount - globalDiscount;
                                    ivaAmount = productAdapter.products.get(index).iva * taxablePrice / 100.0d;
                                    finalPrice = taxablePrice + ivaAmount + productAdapter.products.get(index).impinternos;
                                }

                                String finalPriceText = String.valueOf(finalPrice);
                                productAdapter.products.get(index).descuentos = discountDesc.toString();
                                productAdapter.products.get(index).setPrice(finalPriceText);
                                productAdapter.products.get(index).priceoriginal = finalPriceText;
                                productAdapter.products.get(index).dto = dto1;
                                productAdapter.products.get(index).dto1 = dto2;
                                productAdapter.products.get(index).dto2 = dto3;
                                productAdapter.products.get(index).dto3 = dto4;
                                productAdapter.products.get(index).dto4 = dto5;
                                productAdapter.products.get(index).iva_importe = String.valueOf(ivaAmount);
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // Any copy already in the order with this identifier is dropped,
                            // undoing its count, before the updated row is appended.
                            for (int idx = 0; idx < products.size(); idx++) {
                                if (products.get(idx).getIdentificador().equals(productAdapter.products.get(index).getIdentificador())) {
                                    products.remove(idx);
                                    productCount--;
                                    selectedCodes.remove(productId);
                                }
                            }
                            updateCartBadge();
                            products.add(productAdapter.products.get(index));
                        } else if (quantity == 0.0d && productAdapter.products.get(index).getEnable().equals("N")) {
                            productCount--;
                            selectedCodes.remove(productId);
                            productAdapter.products.get(index).setEnable("S");
                            updateCartBadge();
                            products.remove(productAdapter.products.get(index));
                        }
                    }
                }

                AppDatabase db = AppDatabase.getInstance(this);

                // The remaining map entries are ids not in the visible list or with another dpa.
                // They are loaded from the database and added to (in place of an earlier copy) or
                // dropped from the cart.
                for (Map.Entry<String, Double> entry : productTotals.entrySet()) {
                    if (!updatedIds.contains(entry.getKey())) {
                        List loadedProducts = (List) ProductModel.parseCursor(db.getProductForClient(client, entry.getKey(), false, companyCode), this, client.getListapre(), basePrice, bonificacion1, totalAmount, client, companyCode).get(0);

                        try {
                            // A zero total drops the order line with that code, found through
                            // findAndMarkProduct; failures for an entry are ignored.
                            if (entry.getValue().doubleValue() == 0.0d) {
                                productCount--;
                                selectedCodes.remove(entry.getKey());
                                products.remove(findAndMarkProduct(entry.getKey()));
                            } else {
                                ((ProductModel) loadedProducts.get(0)).setNumber(String.valueOf(entry.getValue()));
                                ((ProductModel) loadedProducts.get(0)).setEnable("N");
                                // An earlier cart copy of the product is removed, undoing its
                                // count and code, so the loaded one replaces it.
                                for (int idx = products.size() - 1; idx >= 0; idx--) {
                                    if (products.get(idx).getIdentificador().equals(entry.getKey())) {
                                        products.remove(idx);
                                        productCount--;
                                        selectedCodes.remove(entry.getKey());
                                    }
                                }
                                productCount++;
                                selectedCodes.add(entry.getKey());
                                products.add((ProductModel) loadedProducts.get(0));
                            }
                            updateCartBadge();
                        } catch (Exception e) {
                        }
                    }
                }

                productAdapter.notifyDataSetChanged();
            }
        } else {
            if (requestCode == 1 && data != null) {
                products = data.getParcelableArrayListExtra("productos");
            }
            barcodeScanning = false;
        }
    }
    /**
     * Handles the floating buttons. Both menus close first and isBusy clears. Each filter button
     * updates its state and ids and starts a load, and the level buttons open a
     * FilterListDialogFragment whose listener is this activity.
     */
    @Override
    public void onClick(View view) {
        this.actionMenuFilter.close(true);
        this.fabMenu.close(true);
        this.isBusy = false;
        switch (view.getId()) {
            case R.id.sort_alphabetic: {
                // The star button toggles favoritesOnly and id "4", then reloads with mode 1.
                this.favoritesOnly = !this.favoritesOnly;
                if (this.favoritesOnly) {
                    this.fabAlphabeticSort.setColorNormalResId(R.color.colorPrimary);
                    this.fabAlphabeticSort.setImageResource(R.mipmap.star_on);
                    this.activeFilterIds.add("4");
                } else {
                    this.fabAlphabeticSort.setColorNormalResId(R.color.colorAccent);
                    this.fabAlphabeticSort.setImageResource(R.mipmap.star_off);
                    this.activeFilterIds.remove("4");
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                return;
            }
            case R.id.sort_numeric: {
                this.featuredOnly = !this.featuredOnly;
                if (this.featuredOnly) {
                    this.activeFilterIds.add("5");
                    this.fabAdd2.setColorNormalResId(R.color.colorPrimary);
                } else {
                    this.activeFilterIds.remove("5");
                    this.fabAdd2.setColorNormalResId(R.color.colorAccent);
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                return;
            }
            case R.id.filter: {
                // currentFilterType records the level so that applyCategoryFilter knows where the
                // answer belongs; the dialog gets the level's options, a copy of its current
                // selection and its changed flag.
                this.currentFilterType = 0;
                FilterListDialogFragment filterDialogFragment = new FilterListDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.rubroLabel, this, this.familyOptions, new ArrayList<String>(this.categorySelection0), this.categoryChanged0);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.rubroLabel, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case R.id.filter2: {
                this.currentFilterType = 1;
                FilterListDialogFragment filterDialogFragment = new FilterListDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.subrubroLabel, this, this.especies, new ArrayList<String>(this.categorySelection1), this.categoryChanged1);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.subrubroLabel, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case R.id.filter3: {
                this.currentFilterType = 2;
                FilterListDialogFragment filterDialogFragment = new FilterListDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.especieLabel, this, this.groupOptions, new ArrayList<String>(this.categorySelection2), this.categoryChanged2);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.especieLabel, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case R.id.filter4: {
                // Clear-all, acting only while filters exist.
                if (this.activeFilterIds.size() <= 0) return;
                this.isClearingFilters = true;
                this.resetAllFilters(4);
                this.isClearingFilters = false;
                return;
            }
            case R.id.filter5: {
                this.currentFilterType = 3;
                FilterListDialogFragment filterDialogFragment = new FilterListDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.subespecieLabel, this, this.filteredCategory2, new ArrayList<String>(this.categorySelection3), this.categoryChanged3);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.subespecieLabel, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case R.id.filter6: {
                // Undoes the last filter, like clearFilterLabel.
                if (this.activeFilterIds.size() <= 0) return;
                this.removeFilterTag();
                return;
            }
            case R.id.filter7: {
                this.currentFilterType = 4;
                FilterListDialogFragment filterDialogFragment = new FilterListDialogFragment();
                filterDialogFragment.setup(27, "Filtros por proveedores", this, this.orderLists, new ArrayList<String>(this.categorySelection4), this.categoryChanged4);
                filterDialogFragment.setCancelable(false);
                filterDialogFragment.show(this.getFragmentManager(), "Filtros por proveedores");
                return;
            }
            case R.id.filter8: {
                // Most bought works as a toggle. With "10" active it is removed and mode 2
                // reloads; otherwise, when online, helperApp fetches the client's top purchases.
                if (this.activeFilterIds.contains("10")) {
                    this.activeFilterIds.remove("10");
                    this.fabAdd.setColorNormalResId(R.color.colorAccent);
                    this.fabAdd.setLabelText("Productos más comprados");
                    this.searchText2 = "";
                    this.productoMasCompradoMap.clear();
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                    return;
                }
                if (HelperApp.isOnline(this, true)) {
                    this.helperApp.loadTopPurchases(this.client.getIdentificador(), this.user);
                    return;
                }
                Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                return;
            }
            case R.id.filter_disccount: {
                // The id is added on every press but removed only on the step back to 0. States 1
                // and 2 both keep "8" active and differ only in hasDescuento.
                if (!this.activeFilterIds.contains("8")) {
                    this.activeFilterIds.add("8");
                }
                // Cycles through: no filter -> with discount -> without discount -> no filter
                switch (this.discountFilter) {
                    default: {
                        break;
                    }
                    case 0: {
                        this.hasDescuento = true;
                        this.fabCart.setImageResource(R.mipmap.con_descuento);
                        this.fabCart.setColorNormalResId(R.color.colorPrimary);
                        this.fabCart.setLabelText("Con descuento");
                        this.discountFilter = 1;
                        break;
                    }
                    case 1: {
                        this.hasDescuento = false;
                        this.fabCart.setImageResource(R.mipmap.sin_descuento);
                        this.fabCart.setColorNormalResId(R.color.colorPrimary);
                        this.fabCart.setLabelText("Sin descuento");
                        this.discountFilter = 2;
                        break;
                    }
                    case 2: {
                        this.activeFilterIds.remove("8");
                        this.fabCart.setImageResource(R.mipmap.con_descuento);
                        this.fabCart.setColorNormalResId(R.color.colorAccent);
                        this.fabCart.setLabelText("Filtrar por descuento");
                        this.discountFilter = 0;
                    }
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                return;
            }
            case R.id.filter_disccountpre: {
                // Same three-step cycle as the discount button, with id "9" and discountOnly.
                if (!this.activeFilterIds.contains("9")) {
                    this.activeFilterIds.add("9");
                }
                switch (this.pendingFilterCount) {
                    default: {
                        break;
                    }
                    case 0: {
                        this.discountOnly = true;
                        this.fabCancel.setImageResource(R.mipmap.regalito_white);
                        this.fabCancel.setColorNormalResId(R.color.colorPrimary);
                        this.fabCancel.setLabelText("Con dtos. pre autorizados");
                        this.pendingFilterCount = 1;
                        break;
                    }
                    case 1: {
                        this.discountOnly = false;
                        this.fabCancel.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        this.fabCancel.setColorNormalResId(R.color.colorPrimary);
                        this.fabCancel.setLabelText("Sin dtos. pre autorizados");
                        this.pendingFilterCount = 2;
                        break;
                    }
                    case 2: {
                        this.activeFilterIds.remove("9");
                        this.fabCancel.setImageResource(R.mipmap.regalito_white);
                        this.fabCancel.setColorNormalResId(R.color.colorAccent);
                        this.fabCancel.setLabelText("Dtos. pre autorizados");
                        this.pendingFilterCount = 0;
                    }
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                return;
            }
            // Stock cycles like the discount buttons: off, with stock, without stock, off. Id "2"
            // stays while the state is 1 or 2.
            case R.id.filter_stock: {
                if (!this.activeFilterIds.contains("2")) {
                    this.activeFilterIds.add("2");
                }
                switch (this.pageOffset) {
                    default: {
                        break;
                    }
                    case 0: {
                        this.hasStock = true;
                        this.fabAction.setImageResource(R.mipmap.con_stock);
                        this.fabAction.setColorNormalResId(R.color.colorPrimary);
                        this.fabAction.setLabelText("Con stock");
                        this.pageOffset = 1;
                        break;
                    }
                    case 1: {
                        this.hasStock = false;
                        this.fabAction.setImageResource(R.mipmap.sin_stock);
                        this.fabAction.setColorNormalResId(R.color.colorPrimary);
                        this.fabAction.setLabelText("Sin stock");
                        this.pageOffset = 2;
                        break;
                    }
                    case 2: {
                        this.activeFilterIds.remove("2");
                        this.fabAction.setImageResource(R.mipmap.con_stock);
                        this.fabAction.setColorNormalResId(R.color.colorAccent);
                        this.fabAction.setLabelText("Filtrar por stock");
                        this.pageOffset = 0;
                    }
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                return;
            }
            // Opens the sort menu; the sort buttons start the reload.
            case R.id.select_order: {
                this.fabMenu.setVisibility(View.VISIBLE);
                this.fabMenu.open(true);
                this.isBusy = true;
                return;
            }
            case R.id.ordenar_por_defecto: {
                this.sortOrder = this.defaultSort;
                this.updateSortButtons();
                return;
            }
            case R.id.ordenar_codigo_asc: {
                this.sortOrder = "1";
                this.updateSortButtons();
                return;
            }
            case R.id.ordenar_codigo_desc: {
                this.sortOrder = "2";
                this.updateSortButtons();
                return;
            }
            case R.id.ordenar_nombre_asc: {
                this.sortOrder = "3";
                this.updateSortButtons();
                return;
            }
            case R.id.ordenar_nombre_desc: {
                this.sortOrder = "4";
                this.updateSortButtons();
                return;
            }
        }
    }


    /** The filter dialogs hand back the chosen values of the category being edited. */
    @Override
    public final void applyFilter(List<String> codes, boolean negated) {
        applyCategoryFilter(codes, negated);
    }

    /**
     * Stores a category dialog result for the level in currentFilterType and reloads with mode 3.
     * Before overwriting, the level's previous selection is kept (activeFilterGroups for level 0,
     * categoryCopy1 to 4 for the others) so removeFilterTag can restore it. Example: the first
     * rubro choice keeps an empty snapshot, so undoing it clears the level through
     * resetAllFilters(4).
     */
    public final void applyCategoryFilter(List<String> subList, boolean z_) {

        if (!activeFilterIds.contains("3")) {
            activeFilterIds.add("3");
        }

        activeFilterGroups = new ArrayList<>();
        categoryCopy1 = new ArrayList<>();
        categoryCopy2 = new ArrayList<>();
        categoryCopy3 = new ArrayList<>();

        switch (currentFilterType) {

            case 0:

                activeFilterGroups = new ArrayList<>(categorySelection0);
                category0Filtered = true;
                fabFilter.setColorNormalResId(R.color.colorPrimary);
                fabFilter.setTag((Integer)1);
                categorySelection0 = subList;
                categoryChanged0 = z_;
                brandList = subList;


                // Subrubro options narrow to the children of the chosen rubros, and the subrubro
                // level is cleared.
                especies= HelperApp.collectChildren(categoryMap0, subList);
                resetCheapFilter();


                break;


            case 1:


                categoryCopy1 = new ArrayList<>(categorySelection1);
                category1Filtered = true;
                fabCategory1.setColorNormalResId(R.color.colorPrimary);
                fabCategory1.setTag((Integer) 1);
                categorySelection1 = subList;
                categoryChanged1 = z_;
                availableCodes = subList;

                break;

            case 2:

                categoryCopy2 = new ArrayList<>(categorySelection2);
                category2Filtered = true;
                fabCategory2.setColorNormalResId(R.color.colorPrimary);
                fabCategory2.setTag((Integer) 1);
                categorySelection2 = subList;
                categoryChanged2 = z_;
                categoryOriginal2 = subList;

                // filtrob options narrow to the children of the chosen filtroa values, and the
                // filtrob level is cleared.
                filteredCategory2 =HelperApp.collectChildren(categoryMap2, subList);
                resetDiscountFilter();

                break;

            case 3:

                categoryCopy3 = new ArrayList<>(categorySelection3);
                category3Filtered = true;
                fabCategory3.setColorNormalResId(R.color.colorPrimary);
                fabCategory3.setTag((Integer)1);
                categorySelection3 = subList;
                categoryChanged3 = z_;
                categoryOriginal3 = subList;

                break;

            case 4:

                categoryCopy4 = new ArrayList<>(categorySelection4);
                category4Filtered = true;
                fabAddProduct.setColorNormalResId(R.color.colorPrimary);
                fabAddProduct.setTag((Integer)1);
                categorySelection4 = subList;
                categoryChanged4 = z_;

                // Suppliers are chosen by name, and the query gets their codes from codeMap.
                ArrayList converted = new ArrayList<>();
                for (String nameSel : subList) {
                    converted.add(HelperApp.getKeyForValue(nameSel, codeMap));
                }
                categoryOriginal4 = converted;

                break;


        }


        LoadProductsTask task = new LoadProductsTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
    }

    /**
     * Highlights the button for sortOrder, then reloads with mode 1 and hides the sort menu. When
     * sortOrder equals defaultSort only the default button stays highlighted: name ascending with
     * the default "3" lights just that button. Code "5" highlights none of the four.
     */
    public final void updateSortButtons() {
        // ── Step 1: base button color ───────────────────────────────────────
        fabConfirm.setColorNormalResId(R.color.colorPrimary);

        // ── Step 2: activate the selected sort mode button ──────────────────
        // Each case highlights the button matching the current sort order
        switch (sortOrder) {

            case "1":
                fabOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoAsc.setColorNormalResId(R.color.colorPrimary);
                fabOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);

                break;

            case "2":
                fabOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoDesc.setColorNormalResId(R.color.colorPrimary);
                fabOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);

                break;

            case "3":
                fabOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenNombreAsc.setColorNormalResId(R.color.colorPrimary);

                break;

            case "4":
                fabOrdenNombreDesc.setColorNormalResId(R.color.colorPrimary);
                fabOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);

                break;

            case "5":
                fabOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                fabOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                fabOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);

                break;
        }

        // ── Step 3: default sort selected ───────────────────────────────────
        if (sortOrder.equals(defaultSort)) {
            fabOrdenPorDefecto.setColorNormalResId(R.color.colorPrimary);
            fabOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
            fabOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
            fabOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
            fabOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
            fabOrdenImporte.setColorNormalResId(R.color.colorAccent);
        } else {
            fabOrdenPorDefecto.setColorNormalResId(R.color.colorAccent);
        }

        LoadProductsTask task = new LoadProductsTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

        fabMenu.setVisibility(View.GONE);
    }

    /**
     * Undoes one filter, the id that UiHelpers.getFromEnd returns from activeFilterIds, and
     * reloads; with no filters it only refreshes the count label.
     */
    public final void removeFilterTag(){
        // ── Get the most recently applied filter ─────────────────────
        if (activeFilterIds.size() > 0) {

            // Set so the next count refresh hides clearFilterLabel.
            firstLoad = true;
            String id = (String) UiHelpers.getFromEnd(activeFilterIds, 1);

            // ══════════════════════════════════════════════════════════
            // REMOVE FILTER — reset state and clear the chip
            // ══════════════════════════════════════════════════════════
            switch (id) {

                // ── Filter 1: clear the filter key ────────────────────
                case "1":
                    activeFilterIds.remove("1");
                    categoryFilterKey = "";
                    LoadProductsTask task = new LoadProductsTask(this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;

                // ── Filter: Stock → restore all products ──────────────
                case "2":
                    activeFilterIds.remove("2");

                    fabAction.setImageResource(R.mipmap.con_stock);
                    fabAction.setColorNormalResId(R.color.colorAccent);
                    fabAction.setLabelText("Filtrar por stock");

                    pageOffset = 0;
                    LoadProductsTask task2 = new LoadProductsTask(this);
                    task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;

                    // ── Filter: Categories → restore previous selection ───
                    case "3":
                    // Categories restore the snapshot of the level in currentFilterType; an empty
                    // snapshot clears that level and its children instead, with mode 4.
                    switch (currentFilterType) {
                        case 0:
                            categorySelection0 = new ArrayList<>(activeFilterGroups);
                            brandList = new ArrayList<>(activeFilterGroups);
                            if (activeFilterGroups.size() == 0) {
                                resetAllFilters(4);
                            } else {

                                LoadProductsTask task7 = new LoadProductsTask(this);
                                task7.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});}
                            break;
                        case 1:
                            categorySelection1 = new ArrayList<>(categoryCopy1);
                            availableCodes= new ArrayList<>(categoryCopy1);
                            if (categoryCopy1.size() == 0) {
                                resetAllFilters(4);
                            } else {
                                LoadProductsTask task3 = new LoadProductsTask(this);
                                task3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            }
                            break;
                        case 2:
                            categorySelection2 = new ArrayList<>(categoryCopy2);
                            categoryOriginal2 = new ArrayList<>(categoryCopy2);
                            if (categoryCopy2.size() == 0) {
                                resetAllFilters(4);
                            } else {
                                LoadProductsTask task4 = new LoadProductsTask(this);
                                task4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            }
                            break;
                        case 3:
                            categorySelection3 = new ArrayList<>(categoryCopy3);
                            categoryOriginal3 = new ArrayList<>(categoryCopy3);
                            if (categoryCopy3.size() == 0) {
                                resetAllFilters(4);
                            } else {

                                LoadProductsTask task5 = new LoadProductsTask(this);
                                task5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            }
                            break;
                        case 4:
                            categorySelection4 = new ArrayList<>(categoryCopy4);
                            categoryOriginal4 = new ArrayList<>();
                            for (Object nameSel : categoryCopy4) {
                                categoryOriginal4.add(HelperApp.getKeyForValue((String) nameSel, codeMap));
                            }
                            if (categoryCopy4.size() == 0) {
                                resetAllFilters(4);
                            } else {
                                LoadProductsTask task6 = new LoadProductsTask(this);
                                task6.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            }
                            break;

                    }
                    break;
                case "4": //favoritos
                    // Flipping favoritesOnly turns the star filter off when it was on.
                    favoritesOnly ^= true;

                    activeFilterIds.remove("4");

                    fabAlphabeticSort.setColorNormalResId(R.color.colorAccent);
                    fabAlphabeticSort.setImageResource(R.mipmap.star_off);

                    LoadProductsTask tasksss = new LoadProductsTask(this);
                    tasksss.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

                    break;
                case "5":
                    featuredOnly ^= true;

                    activeFilterIds.remove("5");

                    fabAdd2.setColorNormalResId(R.color.colorAccent);

                    LoadProductsTask taskss = new LoadProductsTask(this);
                    taskss.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

                    break;

                // ── Filter: Discount → restore standard prices ───────
                case "8":
                    activeFilterIds.remove("8");

                    fabCart.setImageResource(R.mipmap.con_stock);
                    fabCart.setColorNormalResId(R.color.colorAccent);
                    fabCart.setLabelText("Filtrar por descuento");
                    discountFilter = 0;
                    LoadProductsTask task3 = new LoadProductsTask(this);
                    task3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;

                // ── Filter: Pre-approved discounts ────────────────────
                case "9":
                    activeFilterIds.remove("9");

                    fabCancel.setImageResource(R.mipmap.con_stock);
                    fabCancel.setColorNormalResId(R.color.colorAccent);
                    fabCancel.setLabelText("Dtos. pre autorizados");
                    pendingFilterCount=0;

                    LoadProductsTask task4 = new LoadProductsTask(this);
                    task4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;

                // ── Filter: Most-bought products ──────────────────────
                case "10":
                    activeFilterIds.remove("10");
                    fabAdd.setColorNormalResId(R.color.colorAccent);
                    fabAdd.setLabelText("Productos más comprados");
                    searchText2 = "";
                    productoMasCompradoMap.clear();

                    LoadProductsTask task5 = new LoadProductsTask(this);
                    task5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;
            }
        }else{
            refreshCountLabel(filterCount);
        }
    }

    /**
     * The first call creates the adapter around list and attaches it. Later calls assign list
     * itself to the adapter along with the current bonus percentages, so later changes to that
     * list appear after the next notify.
     */
    public final void showProducts(List<ProductModel> list) {
        if (productAdapter == null) { //Chequeo si es la primera vez que se carga el adaptador
            //If the adapter is null, a new adapter has to be set on the recycler view
            productAdapter = createAdapter(list, columnCount, configFlags, discountTypes, String.valueOf(basePrice), String.valueOf(bonificacion1), String.valueOf(totalAmount), client, incrementMode, currencyCode, isAcopio, companyCode, hasPendingSearch,  brandFilter2,  categoryCode,  discount1Mode,  groupByCode,  discountCode);

            productList.removeAllViews(); //Clean the existing RecyclerView
            productList.setAdapter(productAdapter); //Set the new adapter
            productAdapter.notifyDataSetChanged(); //Update the dataset in run time


        } else {

            // The adapter's bonificacion1 to 3 receive basePrice, bonificacion1 and totalAmount,
            // in that order.
            productAdapter.bonificacion1 = Double.valueOf(basePrice);
            productAdapter.bonificacion2 = bonificacion1;
            productAdapter.bonificacion3 = totalAmount;
            productAdapter.products = list;
            productAdapter.notifyDataSetChanged();
        }


        if (productCount != 0){
        updateCartBadge();
        }
    }

    /**
     * Writes productCount into the badge layer of the cart icon, and does nothing before the menu
     * exists. mutate() keeps the change off other users of the same drawable.
     */
    public final void updateCartBadge() {
        if (cartBadgeDrawable != null) {

            // Reuse the existing badge drawable if it was already applied once,
            // otherwise create a fresh one
            BadgeDrawable badge;
            Drawable existing = cartBadgeDrawable.findDrawableByLayerId(R.id.ic_badge);

            if (existing != null && existing instanceof BadgeDrawable) {
                badge = (BadgeDrawable) existing;
            } else {
                badge = new BadgeDrawable(this);
            }

            // Apply the current number of products
            badge.setText(String.valueOf(productCount));

            // Assign the updated badge drawable to the layer
            cartBadgeDrawable.mutate();
            cartBadgeDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    //Method that toogle between searchmode and the list mode
    public final void toggleSearchMode() {
        // Switches between catalog and order view, as allowEmptyCart says. Going to the order view
        // stops paging, saves the catalog rows, hides the search, barcode, import, filter and sync
        // items and the status line, and shows a copy of the order lines. Going back builds a new
        // scroll controller, shows the items and status line again, and shows the saved rows. The
        // menu items must exist.
        if (allowEmptyCart){
            if (calculator != null) { //Si calculator no es nulo significa que estaba activo hasta el momento y debe de desactivarse
                calculator.execute();
            }

            refreshHandler.removeCallbacks(refreshRunnable);//stop the pending refresh
            isRefreshing = false;

            List<ProductModel> items = productAdapter.products;

            pendingAdapterList = new ArrayList(items);// se guardan los items del adaptador para su posterior reutilización

            editMenuItem.setVisible(false);
            addMenuItem.setVisible(false);
            barcodeMenuItem.setVisible(false);
            menuCart.setVisible(false);
            filterMenuItem.setVisible(false);
            extraMenuItem.setVisible(false);

            estadoText.setVisibility(View.GONE);

            // A copy is shown so that edits to the adapter list do not reorder the order itself.
            List<ProductModel> products = new ArrayList<>(this.products);
            showProducts(products);


        }
        else{
            RecyclerView recyclerView = productList;
            LoadMoreAdapterFactory loadMoreAdapterFactory = new LoadMoreAdapterFactory();//Instance of loadMoreadapterFactory

            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }

            SpanCountProvider spanCountProvider= new SpanCountProvider(recyclerView.getLayoutManager());
            calculator=new InfiniteScrollController(recyclerView, this, true, loadMoreAdapterFactory, spanCountProvider); //infinite scroll controller

            editMenuItem.setVisible(true);
            addMenuItem.setVisible(true);
            barcodeMenuItem.setVisible(true);
            menuCart.setVisible(true);
            filterMenuItem.setVisible(true);
            extraMenuItem.setVisible(true);

            estadoText.setVisibility(View.VISIBLE);

            ArrayList list = pendingAdapterList;
            showProducts(list);
        }

        // invert the boolean
        allowEmptyCart = !allowEmptyCart;
    }


    /**
     * Shows the ad-hoc discount dialog for a single product.
     */
    public final void showDiscountDialog(String productCode, String productName,
                                   String cost, String pvd, double salePrice,
                                   String productId, String taxRate, String taxId,
                                   ArrayList<String> productDiscounts) {
        // buildDiscountView returns the view first and, second, whether accepting is allowed;
        // without that there is no OK button.
        Object[] warehouseResult = this.helperApp.buildDiscountView(this.client, productCode,
                productName, cost, pvd,
                salePrice, this.configFlags,
                this.discountTypes, this.companyCode,
                true, taxRate, taxId,
                productDiscounts);

        boolean allowAccept = (Boolean) warehouseResult[1];
        View view = (View) warehouseResult[0];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setTitle(getString(R.string.dialog_descuentos_titulo));

        if (allowAccept) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1),
                    new DismissDialogListener());
        }

        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2),
                new IgnoreDialogListener());

        AlertDialog dialog = builder.create();
        // OK is rebound after show so that a click can keep the dialog open. row[0] is the
        // quantity and row[1] to row[5] the five discounts, passed to updateProductLine with type
        // -1.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String[] row = helperApp.getDiscountValues();
            // The dialog stays open until at least one discount is entered.
            if (row[0].equals("") && row[1].equals("0") && row[2].equals("0") && row[3].equals("0") && row[4].equals("0") && row[5].equals("0")) {
                Toast.makeText(this, getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
            } else {
                updateProductLine(-1, row[0], row[1], row[2], row[3], row[4], row[5]);
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * Opens the product sheet with its images; it needs a connection.
     */
    public final void openGallery(String productCode, String productName) {


        if (HelperApp.isOnline(this,true)) { //Si hay conexion a internet
            // There is a connection with Internet so we call the gallery
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("cliente",  this.client);
            intent.putExtra("usuario",  this.user);
            intent.putExtra("codigo",   productCode);
            intent.putExtra("name",     productName);
            intent.putExtra("modoproductos", this.productMode);
            intent.putExtra("operacion",  this.operationType);
            startActivity(intent);
        } else {
            // There is no internet anymore so we inform about this fact to user
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the load-more footer row and publishes its progress view as loadingLayout.
     */
    public final class LoadMoreAdapterFactory implements paging.LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView) {
            // Create a ViewHolder and get a reference to the loading layout
            View itemView = UiHelpers.inflateLayoutAttach(parentView, R.layout.loading_more_recyclerview, parentView, false);
            LinearLayout linearLayoutL = itemView.findViewById(R.id.circularprogressli);
            // Each new footer replaces the reference, so isMultiSelect always acts on the latest
            // one.
            ProductSelectionFragment.this.loadingLayout=linearLayoutL;

            return new LoadingViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }

    /**
     * Opens the quantity and discount dialog for a product. codigo is the starting quantity text,
     * operacion is 0 for modify, 1 for a new line and -1 from a scan, and a non-null view becomes
     * rootView, the card that later edits refresh. Extra fields, unit and bulto steppers, five
     * discount fields with decimal limits and a live final price are set up, and
     * SaveDialogShowListener handles OK once the dialog shows.
     */
    public final void showProductDialog(String codigo, ProductModel model, int operacion, View view) {

        AppDatabase db = AppDatabase.getInstance(this);
        HashMap<String, List<String>> adicionalMap = new HashMap<>();

        // Extra field definitions from adicproduc: the first column is the key and the next six
        // the definition. Only adicional1 is used: 0 label, 1 condition (empty shows it always), 3
        // default value, 4 "1" for required, 5 "label" for read-only.
        cursor = db.getTableRows("adicproduc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    List<String> itemList = new ArrayList<>();
                    itemList.add(cursor.getString(1));
                    itemList.add(cursor.getString(2));
                    itemList.add(cursor.getString(3));
                    itemList.add(cursor.getString(4));
                    itemList.add(cursor.getString(5));
                    itemList.add(cursor.getString(6));
                    adicionalMap.put(cursor.getString(0), itemList);
                } catch (Exception ignored) {
                }
            } while (cursor.moveToNext());
        }

        String identificador = model.getIdentificador();
        String nombre = model.getName();
        String descuentoStr = String.valueOf(model.dto);
        String descuento2Str = String.valueOf(model.dto1);
        String descuento3Str = String.valueOf(model.dto2);
        String descuento4Str = String.valueOf(model.dto3);
        String descuento5Str = String.valueOf(model.dto4);
        boolean esNuevo = model.isnew;
        String codigoDto = model.grupo_dto;
        double descuentoM = model.getDtoM();
        double descuentoE = model.getDtocli();
        String precioOriginal = model.getPrecli();
        String incrementoModel = model.incremento;
        String bultoModel = model.getBulto();

        String urlImage = HelperApp.getProductImageUrl(model, this, new HelperApp(this).getSavedUser(), operationType);

        String server = "";
        try {
            Cursor c = AppDatabase.getInstance(ProductSelectionFragment.this).getAppMaster("SERVER");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                server = c.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            server = "ocupado";
        }

        // Fallback picture used when the product image fails to load.
        imageUrl = server + "/uploads/" + db.resolveEmpresa(companyCode) + "/prodnoex.jpg";
        rootView = view != null ? view : rootView;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);

        dialogView.findViewById(R.id.li_descuento).setVisibility(View.GONE);

        // The steppers show only with the units-and-bulto permission "1". incremento "1" hides the
        // minimum row, "" or "0" labels it 1, and another value labels it, so "6" gives "POR
        // MÍNIMO (6)". A bulto of 1 hides the bulto row, and "12" gives "POR BULTO (12)".
        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
            if (incrementoModel.equals("1")) {
                dialogView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            } else if (incrementoModel.equals("0") || incrementoModel.equals("")) {
                ((TextView) dialogView.findViewById(R.id.tvPorMinimo)).setText("POR MÍNIMO (1)");
            } else {
                StringViewUtils.setConcatText("POR MÍNIMO (", incrementoModel, ")", ((TextView) dialogView.findViewById(R.id.tvPorMinimo)));
            }

            if (Double.parseDouble(bultoModel) != 1) {
                StringViewUtils.setConcatText("POR BULTO (", bultoModel, ")", ((TextView) dialogView.findViewById(R.id.tvPorBulto)));
            } else {
                dialogView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
            }
        } else {
            StringViewUtils.setViewsVisibility(dialogView, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);
        }

        TextView descripcionTV = dialogView.findViewById(R.id.descripcion);

        // The code shown drops the variant suffix: A_7_2 shows as A.
        String displayCodigo = identificador.contains("_") ? identificador.substring(0, identificador.indexOf("_")) : identificador;
        descripcionTV.setText(nombre);
        ((TextView) dialogView.findViewById(R.id.tvCodigo)).setText("Código: " + displayCodigo);

        ImageView cardImage = dialogView.findViewById(R.id.card_image);

        cardImage.setOnClickListener(v -> {
            // Verifica conexión
            if (!HelperApp.isOnline(ProductSelectionFragment.this, true)) {
                Toast.makeText(ProductSelectionFragment.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                return;
            }

            // Navega a GalleryActivity para ver imágenes
            Intent intent = new Intent(ProductSelectionFragment.this, GalleryActivity.class);

            intent.putExtra("cliente", client);
            intent.putExtra("usuario", new HelperApp(ProductSelectionFragment.this).getSavedUser());
            intent.putExtra("codigo", model.getIdentificador());
            intent.putExtra("name", model.getName());
            intent.putExtra("modoproductos", productMode);
            intent.putExtra("operacion", operationType);

            startActivity(intent);
        });


        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(ProductSelectionFragment.this)
                .load(urlImage);
        requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Without any image yet, the "product not found" picture at imageUrl is shown
                        // instead; Glide is started again from the view's thread.
                        if (cardImage.getDrawable() == null) {
                            cardImage.post(() -> com.bumptech.glide.Glide.with(ProductSelectionFragment.this).load(imageUrl).into(cardImage));
                        }
                        return false;
                    }
                });
        requestBuilder.into(cardImage);

        if (model.getAuxiliar() != null && !model.getAuxiliar().equals("")) {
            ((TextView) dialogView.findViewById(R.id.tvAuxiliar)).setText(model.getAuxiliar());
            dialogView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            StringViewUtils.setViewsVisibility(dialogView, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }

        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);

        LinearLayout adicionalContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.campo_adicional, null, false);
        ((LinearLayout) dialogView.findViewById(R.id.linearLayoutContenedor)).addView(adicionalContainer, params);

        ProductMinModel productoMin = ProductModel.toProductMin(model);

        try {
            // Adicional 1
            if (adicionalMap.containsKey("adicional1")) {
                List<String> adicional = adicionalMap.get("adicional1");

                if (adicional.get(1).equals("") || HelperApp.checkCondition(adicional.get(1), user, client, productoMin)) {
                    // A value already on the product wins over the default.
                    String nuevoValor = productoMin.getAdicional1().equals("") ? adicional.get(3) : productoMin.getAdicional1();
                    model.setAdicional1(nuevoValor);

                    adicionalContainer.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                    ((TextView) adicionalContainer.findViewById(R.id.label_item)).setText(nuevoValor);
                    ((EditText) adicionalContainer.findViewById(R.id.edit_item)).setText(nuevoValor);
                    ((EditText) adicionalContainer.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);

                    if (adicional.get(4).equals("1"))
                        ((TextView) adicionalContainer.findViewById(R.id.txt_item)).setText(adicional.get(0) + " *: ");
                    else
                        ((TextView) adicionalContainer.findViewById(R.id.txt_item)).setText(adicional.get(0) + ": ");

                    if (adicional.get(5).equals("label")) {
                        adicionalContainer.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                        adicionalContainer.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        adicionalContainer.findViewById(R.id.label_item).setVisibility(View.GONE);
                        adicionalContainer.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                        ((EditText) adicionalContainer.findViewById(R.id.edit_item))
                                .addTextChangedListener(new ItemTextWatcher(model, adicionalContainer, adicional));
                    }
                }
            }
        } catch (Exception ignored) {
        }

        discount1Input = dialogView.findViewById(R.id.dto);
        discount2Input = dialogView.findViewById(R.id.dto2);
        discount3Input = dialogView.findViewById(R.id.dto3);
        discount4Input = dialogView.findViewById(R.id.dto4);
        discount5Input = dialogView.findViewById(R.id.dto5);

        TextView productTypeTV = dialogView.findViewById(R.id.tipo);
        EditText cantidadInputV = dialogView.findViewById(R.id.cantidad);

        cantidadInputV.setText(codigo);
        cantidadInputV.requestFocus();
        cantidadInputV.selectAll();

        // A new line, or one opened as new, shows the type label, which becomes the gift label
        // when any discount text contains "100".
        if (esNuevo || operacion == 1) {
            productTypeTV.setVisibility(View.VISIBLE);
            if (descuentoStr.contains("100") || descuento2Str.contains("100") || descuento3Str.contains("100") || descuento4Str.contains("100") || descuento5Str.contains("100")) {
                productTypeTV.setText("Producto Duplicado | REGALO");
            }
        }

        HelperApp.updateFinalPrice(this, model, client, companyCode, dialogView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(cantidadInputV), basePrice, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

        // The filters are set before the texts, so the stored values also pass through
        // DecimalInputFilter.
        discount1Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount2Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount3Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount4Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount5Input.setFilters(new InputFilter[]{new DecimalInputFilter()});

        discount1Input.setText(descuentoStr);
        discount2Input.setText(descuento2Str);
        discount3Input.setText(descuento3Str);
        discount4Input.setText(descuento4Str);
        discount5Input.setText(descuento5Str);

        cantidadInputV.setOnFocusChangeListener(new SelectAllOnFocusListener(cantidadInputV));

        discount1Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount1Input.requestFocus();
                discount1Input.selectAll();
            }
        });

        discount2Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount2Input.requestFocus();
                discount2Input.selectAll();
            }
        });

        discount3Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount3Input.requestFocus();
                discount3Input.selectAll();
            }
        });

        discount4Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount4Input.requestFocus();
                discount4Input.selectAll();
            }
        });

        discount5Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount5Input.requestFocus();
                discount5Input.selectAll();
            }
        });


        // Each discount whose mode is "0" is hidden together with its label.
        if (discount1Mode.equals("0")) {
            SqlAppender.setVisibilities(discount1Input, View.GONE, dialogView, R.id.textView11, View.GONE);
        }

        if (discount2Mode.equals("0")) {
            SqlAppender.setVisibilities(discount2Input, View.GONE, dialogView, R.id.textView22, View.GONE);
        }

        if (discount3Mode.equals("0")) {
            SqlAppender.setVisibilities(discount3Input, View.GONE, dialogView, R.id.textView33, View.GONE);
        }

        if (discount4Mode.equals("0")) {
            SqlAppender.setVisibilities(discount4Input, View.GONE, dialogView, R.id.textView44, View.GONE);
        }

        if (discount5Mode.equals("0")) {
            SqlAppender.setVisibilities(discount5Input, View.GONE, dialogView, R.id.textView55, View.GONE);
        }

        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

        // With any mode "1", automatic discounts for the starting quantity fill the fields.
        if (discount1Mode.equals("1") || discount2Mode.equals("1") || discount3Mode.equals("1") || discount4Mode.equals("1") || discount5Mode.equals("1")) {
            HelperApp.applyAutoDiscounts(getApplicationContext(), true, codigo, codigoDto, descuentoE, precioOriginal, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input, client, companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, model.incremento, model.getBulto());
        }

        // Contadores de decimales escritos tras el punto; -1 mientras no haya punto
        quantityDecimals = -1;
        pageIndex = -1;
        pendingCount = -1;
        columnCount2 = -1;
        discount4Decimals = -1;
        discount5Decimals = -1;

        // Decimal counter example: typing "12." sets the counter to 0 and then 1, "12.5" makes it
        // 2, and "12.50" clamps the field to its 5 characters, so a third decimal cannot be typed.
        // Each change also recomputes automatic discounts for the new quantity and, when the field
        // has a value, the final price. An emptied field becomes "0", selected.
        cantidadInputV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    char c = UiHelpers.charFromEditableEnd(s, 1, cantidadInputV.getText().toString());

                    if (c == '.') {
                        quantityDecimals = 0;
                    }

                    String cantidad = cantidadInputV.getText().toString();

                    if (quantityDecimals >= 0 && cantidad.contains(".")) {

                        if (quantityDecimals == 2) {
                            InputFilter[] fArray = {new LengthFilter(s.length())};
                            cantidadInputV.setFilters(fArray);
                        }

                        quantityDecimals++;
                    }

                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, cantidad, codigoDto, descuentoE, precioOriginal, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input, client, companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, model.incremento, model.getBulto());

                    if (HelperApp.hasValue(cantidadInputV)) {
                        HelperApp.updateFinalPrice(ProductSelectionFragment.this, model, client, companyCode, dialogView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(cantidadInputV), basePrice, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);
                    }

                } else {
                    cantidadInputV.setText("0");
                    cantidadInputV.selectAll();
                }
            }
        });

        // Delete lowers the counter and lifts the clamp; a text ending in a point sets the counter
        // back to 1.
        cantidadInputV.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                String cantidad = cantidadInputV.getText().toString();

                if (keyCode == KeyEvent.KEYCODE_DEL && !cantidad.isEmpty()) {
                    quantityDecimals--;
                    InputFilter[] FilterArray = {new LengthFilter(cantidadInputV.getMaxEms())};
                    cantidadInputV.setFilters(FilterArray);

                    if (UiHelpers.charFromStringEnd(cantidad, 1) == '.') {
                        quantityDecimals = 1;
                    }
                }

                return false;
            }
        });

        // Same decimal rules for the first discount. A value above 100 is replaced with
        // AppUtils.substringFromEnd's result. A value above 99.99 zeroes and disables the other
        // four fields and marks a duplicate as a gift; below that, the fields follow the user's
        // permissions again.
        discount1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount1Input.getText().toString();

                    char c = UiHelpers.charFromEditableEnd(s, 1, discount);

                    if (c == '.') {
                        pageIndex = 0;
                    }

                    if (pageIndex >= 0 && discount.contains(".")) {

                        if (pageIndex == 2) {
                            discount1Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        pageIndex++;
                    }

                    discount = discount1Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        discount1Input.setText(AppUtils.substringFromEnd(discount, -1, 0));
                        discount1Input.selectAll();
                        discount = discount1Input.getText().toString();
                    }

                    // The other texts are set before the fields are disabled. Each setText runs
                    // that field's watcher, whose else branch reapplies the permissions, so
                    // disabling last keeps them off; the gift label is likewise set after those
                    // watchers reset it.
                    if (Double.parseDouble(discount) > 99.99) {
                        discount2Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount2Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount4Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }

                }
            }
        });

        discount1Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!UiHelpers.isTextEmpty(discount1Input)) {
                        pageIndex--;
                        InputFilter[] FilterArray1 = {new LengthFilter(discount1Input.getMaxEms())};
                        discount1Input.setFilters(FilterArray1);

                        if (UiHelpers.charFromStringEnd(discount1Input.getText().toString(), 1) == '.') {
                            pageIndex = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same rules for the second discount, with pendingCount as its decimal counter.
        discount2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount2Input.getText().toString();
                    char c = UiHelpers.charFromEditableEnd(s, 1, discount);

                    if (c == '.') {
                        pendingCount = 0;
                    }

                    if (pendingCount >= 0 && discount.contains(".")) {

                        if (pendingCount == 2) {
                            discount2Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        pendingCount++;
                    }

                    discount = discount2Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        discount2Input.setText(AppUtils.substringFromEnd(discount, -1, 0));
                        discount2Input.selectAll();
                        discount = discount2Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount4Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        discount2Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!UiHelpers.isTextEmpty(discount2Input)) {
                        pendingCount--;
                        InputFilter[] FilterArray2 = {new LengthFilter(discount2Input.getMaxEms())};
                        discount2Input.setFilters(FilterArray2);

                        if (UiHelpers.charFromStringEnd(discount2Input.getText().toString(), 1) == '.') {
                            pendingCount = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same rules for the third discount, with columnCount2 as its decimal counter.
        discount3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount3Input.getText().toString();
                    char c = UiHelpers.charFromEditableEnd(s, 1, discount);

                    if (c == '.') {
                        columnCount2 = 0;
                    }


                    if (columnCount2 >= 0 && discount.contains(".")) {

                        if (columnCount2 == 2) {
                            discount3Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        columnCount2++;
                    }

                    discount = discount3Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        discount3Input.setText(AppUtils.substringFromEnd(discount, -1, 0));
                        discount3Input.selectAll();
                        discount = discount3Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount2Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount2Input.setEnabled(false);
                        discount4Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        discount3Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!UiHelpers.isTextEmpty(discount3Input)) {
                        columnCount2--;
                        InputFilter[] FilterArray3 = {new LengthFilter(discount3Input.getMaxEms())};
                        discount3Input.setFilters(FilterArray3);

                        if (UiHelpers.charFromStringEnd(discount3Input.getText().toString(), 1) == '.') {
                            columnCount2 = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same rules for the fourth discount, with discount4Decimals as its decimal counter.
        discount4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount4Input.getText().toString();
                    char c = UiHelpers.charFromEditableEnd(s, 1, discount);

                    if (c == '.') {
                        discount4Decimals = 0;
                    }


                    if (discount4Decimals >= 0 && discount.contains(".")) {

                        if (discount4Decimals == 2) {
                            discount4Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        discount4Decimals++;
                    }

                    discount = discount4Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        discount4Input.setText(AppUtils.substringFromEnd(discount, -1, 0));
                        discount4Input.selectAll();
                        discount = discount4Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount2Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount2Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        discount4Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!UiHelpers.isTextEmpty(discount4Input)) {
                        discount4Decimals--;
                        InputFilter[] FilterArray4 = {new LengthFilter(discount4Input.getMaxEms())};
                        discount4Input.setFilters(FilterArray4);

                        if (UiHelpers.charFromStringEnd(discount4Input.getText().toString(), 1) == '.') {
                            discount4Decimals = 1;
                        }

                    }
                }

                return false;
            }
        });

        discount5Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount5Input.getText().toString();
                    char c = UiHelpers.charFromEditableEnd(s, 1, discount);

                    if (c == '.') {
                        discount5Decimals = 0;
                    }


                    if (discount5Decimals >= 0 && discount.contains(".")) {

                        if (discount5Decimals == 2) {
                            discount5Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        discount5Decimals++;
                    }

                    discount = discount5Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        discount5Input.setText(AppUtils.substringFromEnd(discount, -1, 0));
                        discount5Input.selectAll();
                        discount = discount5Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount2Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount2Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount4Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        discount5Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!UiHelpers.isTextEmpty(discount5Input)) {
                        discount5Decimals--;
                        InputFilter[] FilterArray5 = {new LengthFilter(discount5Input.getMaxEms())};
                        discount5Input.setFilters(FilterArray5);

                        if (UiHelpers.charFromStringEnd(discount5Input.getText().toString(), 1) == '.') {
                            discount5Decimals = 1;
                        }

                    }
                }

                return false;
            }
        });

        Button btnMenosMinimo = dialogView.findViewById(R.id.btnMenosMinimo);
        Button btnMasMinimo = dialogView.findViewById(R.id.btnMasMinimo);
        Button btnMenosBulto = dialogView.findViewById(R.id.btnMenosBulto);
        Button btnMasBulto = dialogView.findViewById(R.id.btnMasBulto);

        // An empty or "0" incremento steps by one unit, as the label above shows.
        String unitStep = incrementoModel.equals("") || incrementoModel.equals("0") ? "1" : incrementoModel;
        btnMenosMinimo.setOnClickListener(new DecrementByDecimalClickListener(cantidadInputV, unitStep));
        btnMasMinimo.setOnClickListener(new AddDecimalClickListener(cantidadInputV, unitStep));
        btnMenosBulto.setOnClickListener(new DecrementByDecimalClickListener(cantidadInputV, bultoModel));
        btnMasBulto.setOnClickListener(new AddDecimalClickListener(cantidadInputV, bultoModel));

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new NoOpDialogListener())
                .setNegativeButton("CANCELAR", (dialog, id) -> {
                    dialog.dismiss();
                    setSoftInputModes();

                    if (barcodeScanning) openBarcodeScanner();
                });

        activeDialog = builder.create();

        activeDialog.setOnShowListener(new SaveDialogShowListener(this, cantidadInputV, descuentoStr, descuento2Str, descuento3Str, descuento4Str, descuento5Str, operacion, descuentoM, db));

        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        activeDialog.setCancelable(false);
        activeDialog.show();
    }

    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    // Set by the subclass from its appconfig rows (FILTRARSTOCK, FILTRARESTERLLA, FILTRARMASPED):
    // "1" shows the stock, featured and most-ordered filter buttons.
    public String filtroStock = "";
    public String filtroEstrella = "";
    public String filtroMasPedidos = "";
    public boolean operation;
    public boolean noClick;
    public boolean addEditable;
}
