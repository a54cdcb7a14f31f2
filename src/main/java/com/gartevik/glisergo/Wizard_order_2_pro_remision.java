package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.Gson;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.ProductAdapter4;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import app.async.TourRunner;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.ConditionModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overrides near the end (isMultiSelect, onSelectionChanged, isSelectionActive, getUsuario,
 * getPriceType, onProductAction) and applyFilter are the callbacks that the paging controller, the
 * adapter and the filter dialog call back into. The activity passes itself to
 * InfiniteScrollController and to FilterListDialogFragment.setup for this.
 */
public class Wizard_order_2_pro_remision extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter4.ProductListener, FilterListDialogFragment.Listener {

    /**
     * Statics outlive the instance; onDestroy resets only the company, address and condition
     * positions and the date and both comments, and clears currentInstance.
     */
    public static int savedCompanyIndex = -1, savedAddressIndex = -1, savedConditionIndex = -1;
    public static String savedDate = "-1", savedComment = "-1", savedInternalComment = "-1", savedDynamicField = "-1", domiciliosJson = "";
    /**
     * onCreate sets this to the new activity. onDestroy clears it only while it still points at
     * the instance being destroyed, so an activity destroyed after a newer one was created leaves
     * the newer reference in place.
     */
    public static Wizard_order_2_pro_remision currentInstance;
    /**
     * Built in onCreate: empty when DESPREAUTCOMPARTIR is enabled for the company, otherwise the
     * query fragment " AND empresa=<companyCode>". It is handed to DescuentosPreAutActivity as the
     * condicionempresadespreaut extra.
     */
    public static String companyCondition;
    public static int savedTransporterIndex = -1;

    public MenuItem searchCodeMenuItem, barcodeMenuItem, visualMenuItem, itemCountMenuItem, searchMenuItem, filterMenuItem;
    public Menu menu;
    /**
     * Fields of the CAJAPETIQUETA config value split on "-". Entries 3, 4, 7 and 8 supply the four
     * category labels. The field stays null when no such config row applies, and it is passed on
     * to the adapter, the discount screens and quick load.
     */
    public String[] labelSettings;
    /**
     * Gate for the scan loop: launchBarcodeScanner opens the scanner only while this is true. The
     * barcode menu item and every returned scan set it. Any cancelled or failed result clears it,
     * which stops the dialogs from reopening the scanner.
     */
    public boolean barcodeScanPending;
    public HelperApp helperApp;
    /**
     * The option lists each filter dialog offers. applyFilter narrows the lower levels to the
     * children of the chosen parents.
     */
    public List<String> rubroOptions, subrubroOptions, especieOptions, subespecieOptions;
    /**
     * Full child option lists from the first load. clearAllFilters copies them back into the
     * option lists when a level is cleared, because no parent selection narrows them any more.
     */
    public List<String> subrubroOptionsAll, especieOptionsAll, subespecieOptionsAll;
    public String shortClassName;
    /**
     * Filter tags in the order they were applied: "1" text search, "3" any category or supplier
     * selection, "4" star products. removeLastFilter undoes the tag that UiHelpers.getFromEnd
     * returns, and the status popup lists one group per tag.
     */
    public ArrayList<String> activeFilters;
    /**
     * Category selections passed to HelperApp.filterProducts. applyFilter stores here the same
     * list object it puts in the matching Selected field.
     */
    public List<String> rubroBackup, subrubroBackup, especieBackup, subespecieBackup;
    /**
     * Supplier selection passed to HelperApp.filterProducts. applyFilter builds it by looking each
     * chosen entry up in codeToNameMap, and removeLastFilter rebuilds it the same way.
     */
    public ArrayList proveedorNameList;
    /**
     * Adapter rows saved when toggleSelectionMode switches to the view of the cart alone. They are
     * shown again when it switches back.
     */
    public ArrayList productsBeforeFilter;
    public ArrayList proveedorNames;
    /**
     * Maps from parent to children, made by HelperApp.buildCategoryLists on the first load.
     * HelperApp.collectChildren uses them to narrow the options of the levels below a new
     * selection.
     */
    public LinkedHashMap<String, ArrayList<String>> rubroMap, subrubroMap, especieMap;
    /**
     * Set by onQueryTextSubmit so the debounced runnable that onQueryTextChange queued does not
     * run the same search a second time. That runnable and onPostExecute set it back to false.
     */
    public boolean skipNextSearch;
    public String[] productDialogOptions;
    public LinearLayout loadingMoreLayout;
    /**
     * Maps supplier code to name. ProductLoadTask fills it once from the supplier rows, together
     * with proveedorNames, and the filter code looks values up in it to build proveedorNameList.
     */
    public HashMap<String, String> codeToNameMap;
    public Intent intentReceived;
    public List<String> rubroSelected, subrubroSelected, especieSelected, subespecieSelected, proveedorSelected;
    /**
     * Handler on the main thread for the delayed page loads (deferredLoader) and for releasing the
     * scan tone.
     */
    public Handler deferredHandler;
    public ProgressWaitDialog loadingDialog;
    /**
     * Paging controller attached to the recycler. Before it is replaced, or before the view of the
     * cart alone is shown, execute() is called on the current one.
     */
    public InfiniteScrollController infiniteScrollController;
    /**
     * Each level's selection from before its last applyFilter call, used by removeLastFilter to
     * step one change back. applyFilter empties the four category snapshots before filling the one
     * for filterType, so only the level changed last keeps a value that can be restored.
     * proveedorOriginal is not emptied there.
     */
    public ArrayList rubroOriginal, subrubroOriginal, especieOriginal, subespecieOriginal, proveedorOriginal;
    public TextView clearFiltersText, removeLastText;
    public FloatingActionMenu actionMenu, orderMenu;
    public boolean starActive;
    public FastScrollRecyclerView recycler;
    /**
     * True for a one-column LinearLayoutManager, false for a two-column GridLayoutManager. The
     * visual menu item flips it.
     */
    public boolean useListLayout;
    public ProductAdapter4 productAdapter;
    public LayerDrawable badgeDrawable;
    /**
     * products holds the list from the first load, or the list after a return from the detail
     * screen. visibleProducts follows the last filtered list shown.
     */
    public List<ProductModel> products;
    public ArrayList productsBackup;
    public List<ProductModel> visibleProducts;
    /**
     * allProducts is the source every filter runs on, selectedProducts is the cart, and
     * originalProducts keeps the lines as loadProductsFromJson built them, which openDetailScreen
     * starts from.
     */
    public ArrayList<ProductModel> allProducts, selectedProducts, originalProducts;
    public int homeIndex;
    public String companyCode;
    /**
     * The SearchView close listeners clear the text search only while this is false.
     */
    public boolean closingSearch;
    public ClienteModel client;
    public UsuarioModel usuario;
    public String empresaName, displayMode, priceListLabel;
    public TextView statusText;
    public SearchView searchView, searchCodeView;
    /**
     * Passed to HelperApp.filterProducts. Opening the text SearchView sets 3, opening the code
     * SearchView sets 1.
     */
    public int searchMode;
    public com.google.android.material.floatingactionbutton.FloatingActionButton helpFab;
    public boolean rubroActive, subrubroActive, especieActive, subespecieActive, proveedorActive;
    public FloatingActionButton starFab, filterRubroFab, filterSubrubroFab, clearFiltersFab, filterEspecieFab,
            removeLastFab, filterSubespecieFab, filterProveedorFab;
    public Comprobante2Model comprobante;
    public RemisionesModel remision;
    /**
     * Read from the remitirtodo extra. When true, the first completed load calls openDetailScreen
     * once and clears the flag.
     */
    public boolean remitirTodo;
    public boolean csProdEnabled;
    public boolean showRemisionDialog;
    public String csProdText;
    public Toolbar toolbar;
    public FloatingActionButton selectOrderFab, sortNameDescFab, sortNameAscFab, sortAmountFab, sortCodeDescFab,
            sortCodeAscFab, sortDefaultFab;
    /**
     * The level the last filter dialog was opened for: 0 rubro, 1 subrubro, 2 especie, 3
     * subespecie, 4 proveedor. onClick sets it before showing a dialog, and applyFilter,
     * clearAllFilters and removeLastFilter act on whatever level it names at the time they run.
     */
    public int filterType;
    public String rubroLabel, subrubroLabel, especieLabel, subespecieLabel;
    public String mode = "";
    /**
     * The number shown on the cart badge, which updateBadge reads.
     */
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean rubroCheckAll = false, subrubroCheckAll = false, especieCheckAll = false, subespecieCheckAll = false,
            clearingAll = false, proveedorCheckAll = false;
    public boolean normalView = true;
    /**
     * Sent to quick load as the incrementar and validarcantidad extras.
     */
    public final String incrementFlag = "1";
    public final String validateFlag = "0";
    /**
     * Default value that the CAJAPRODUCTO config replaces. It is passed to the adapter and to the
     * discount and quick-load screens.
     */
    public String cajaProducto = "111000000";
    /**
     * Counts the saves that had items in the cart, cycling 1, 2, 3, 4, 1. Starting from 0, the
     * fifth such save sets it back to 1.
     */
    public int saveStep = 0;
    /**
     * Part of the draft key: the client identificador, or its idweb when the identificador is
     * empty.
     */
    public String documentKey = "";
    /**
     * Number of lines loaded from the document (the size of allProducts). Above 100,
     * onSelectionChanged pages rows in after a delay and isMultiSelect shows the footer spinner.
     */
    public int totalItems = 0;
    public String searchQuery = "";
    public String lastSearchQuery = "";
    /**
     * While true, updateCountLabel keeps removeLastText hidden. It is set false after each label
     * update and back to true by removeLastFilter, so the undo link disappears after an undo until
     * the next refresh.
     */
    public boolean firstUpdate = true;
    /**
     * Client discounts parsed in onCreate, staying 0.0 when a value does not parse. They are sent
     * to quick load, and onDestroy zeroes them.
     */
    public double bonusSave = 0.0, bonusSave1 = 0.0, bonusSave2 = 0.0;
    /**
     * True from onSelectionChanged until deferredLoader has appended its rows. isMultiSelect
     * returns this value.
     */
    public boolean loadingMore = false;
    public String productImageMode = "", filterStarConfig = "", codprodAlfa = "", newBoniConfig = "";
    /**
     * Stock display setting for the adapter: 2 unless the MOSTRARSTOCK config gives another
     * integer.
     */
    public int stockMode = 2;
    /**
     * Sort key applied in ProductLoadTask. "1" to "6" each pick a comparator; any other value,
     * such as the empty starting value, leaves the filtered order as it came back.
     */
    public String orderMode = "";
    public boolean orderMenuOpen = false;
    /**
     * The sort key that counts as neutral for the button colors. ORDPRODDEF sets both orderMode
     * and this: "1" gives "6", "2" gives "1", "3" gives "3", and any other value makes the current
     * orderMode the default.
     */
    public String defaultOrderMode = "3";
    /**
     * Custom barcode format from config: a header prefix and three "start-end" index ranges, for
     * the product code, the integer part of the price and its decimal part. An empty header turns
     * the format off.
     */
    public String barcodeHeader = "", barcodePriceInteger = "", barcodePriceDecimal = "", barcodeCodeSlice = "";
    /**
     * Handler on the main thread, used only to debounce search text. onPostExecute empties its
     * queue.
     */
    public final Handler uiHandler = new Handler();

    // Carga la siguiente página de productos filtrados
    public final Runnable deferredLoader = new Runnable() {
        @Override
        public void run() {
            Wizard_order_2_pro_remision activity = Wizard_order_2_pro_remision.this;
            // Runs on the main thread through deferredHandler. Each run recomputes the full
            // filtered list with the same arguments ProductLoadTask uses, then keeps only its
            // tail.
            ArrayList list = HelperApp.filterProducts(activity, allProducts, activeFilters, searchQuery, rubroBackup,
                    subrubroBackup, especieBackup, subespecieBackup, proveedorNameList, rubroActive, subrubroActive,
                    especieActive, subespecieActive, proveedorActive, starActive, searchMode);
            // Appends only the rows of filterProducts beyond what the adapter already holds, and
            // notifies only that range. E.g. with 120 rows present and 200 returned, rows 120 to
            // 199 are inserted.
            int size = productAdapter.products.size();
            List<ProductModel> rest = new ArrayList<>();
            // When the filtered list is not longer than the adapter list, rest stays empty and the
            // insert notification covers zero rows.
            if (list.size() > size) {
                rest.addAll(list.subList(size, list.size()));
            }
            productAdapter.products.addAll(rest);
            productAdapter.notifyItemRangeInserted(size, rest.size());
            // productsBackup is kept in step with the adapter rows, and clearing loadingMore tells
            // isMultiSelect that the page is done.
            productsBackup.addAll(rest);
            loadingMore = false;
        }
    };

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submitting runs the search at once; skipNextSearch makes the debounced runnable queued
        // by onQueryTextChange skip its own search.
        searchQuery = query;
        skipNextSearch = true;
        searchByText();
        return true;
    }

    /**
     * Writes "<n> Producto" or "<n> Productos" plus priceListLabel into statusText: 1 gives "1
     * Producto", 37 gives "37 Productos". Every caller passes totalItems, so the count is of all
     * document lines, not of the filtered rows. It also colors the filter controls to show whether
     * anything is filtered or sorted.
     */
    public final void updateCountLabel(int totalCount) {
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(totalCount).append(totalCount == 1 ? " Producto" : " Productos"),
                priceListLabel, statusText);

        // The neutral state is no filter tags and the default sort order. The menu button and the
        // filter icon then go back to their plain look and the clear link hides.
        if (activeFilters.size() <= 0 && orderMode.equals(defaultOrderMode)) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            // A sort other than the default marks the select-order button in the primary color.
            if (!orderMode.equals(defaultOrderMode)) {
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

        // The undo link needs an earlier label update, a visible clear link (at least one tag) and
        // an empresaName other than the one value excluded here.
        if (!firstUpdate && clearFiltersText.getVisibility() != View.GONE && !empresaName.equals("razzini")) {
            removeLastText.setVisibility(View.VISIBLE);
        } else {
            removeLastText.setVisibility(View.GONE);
        }
        firstUpdate = false;
        HelperApp.styleStatusText(this, statusText);
    }

    /**
     * Used when a parent level changes, since a child selection no longer fits the new set of
     * parents. The level is marked inactive, its button goes back to the accent color, check-all
     * is dropped, and its selection becomes whatever StringViewUtils.setButtonTag(0, button)
     * returns.
     */
    public final void resetEspecieFilter() {
        especieActive = false;
        filterEspecieFab.setColorNormalResId(R.color.colorAccent);
        especieSelected = StringViewUtils.setButtonTag(0, filterEspecieFab);
        especieCheckAll = false;
    }

    public final void resetSubespecieFilter() {
        subespecieActive = false;
        filterSubespecieFab.setColorNormalResId(R.color.colorAccent);
        subespecieSelected = StringViewUtils.setButtonTag(0, filterSubespecieFab);
        subespecieCheckAll = false;
    }

    public final void resetSubrubroFilter() {
        subrubroActive = false;
        filterSubrubroFab.setColorNormalResId(R.color.colorAccent);
        subrubroSelected = StringViewUtils.setButtonTag(0, filterSubrubroFab);
        subrubroCheckAll = false;
    }

    /**
     * An empty query does nothing here; clearing a search goes through the SearchView close
     * listeners instead. The query is kept in lastSearchQuery for the filter popup, and tag "1" is
     * added only once however often the user searches.
     */
    public final void searchByText() {
        if (!searchQuery.equals("")) {
            lastSearchQuery = searchQuery;

            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }
            // Mode 1 in onPostExecute only swaps the adapter rows and redraws the label.
            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            closingSearch = false;
        }
    }

    /**
     * Stores the cart as a draft keyed "remisiones" + comprobante.nro, or deletes the stored entry
     * under that key when the cart is empty. onPause calls it unless mode is "Editar". The
     * quick-load item also calls it before starting, so that screen receives the current remision
     * with its surcharge.
     */
    public final void saveCartToRemision() {
        if (selectedProducts.size() > 0) {
            if (saveStep == 4)
                saveStep = 1;
            else
                saveStep++;
            remision.setClienteModel(client);
            remision.setUsuarioModel(usuario);
            ArrayList articulos = new ArrayList<>();
            int i = 0;

            // AppUtils.addProductAndSum returns the next index to visit, so the loop advances only
            // through its return value.
            while (selectedProducts != null && i < selectedProducts.size()) {
                i = AppUtils.addProductAndSum(selectedProducts.get(i), articulos, i, 1);
            }
            comprobante.json = new Gson().toJson(articulos);
            remision.setComprobante2Model(comprobante);

            // A condition of "0" or an empty one means no payment condition. Surcharge "002" is
            // looked up only while the remision has none, so repeated saves do not add it again.
            if (!client.getCondicion().equals("0") && client.getCondicion().length() != 0
                    && remision.findBonificacionRecargo("002") == null) {
                // Obtenemos recargo
                ConditionModel condicion = null;
                // Reads every stored condition row on each save and keeps the first one whose
                // company and code both match the client. With no match nothing is added and the
                // remision's condition stays as it was.
                ArrayList<ConditionModel> condiciones = ConditionModel.fromCursor(AppDatabase.getInstance(this).getTableRows("condition"));

                if (condiciones.size() > 0) {
                    for (int k = 0; k < condiciones.size(); k++) {
                        if (condiciones.get(k).getEmpresa().equals(client.getEmpresa())
                                && condiciones.get(k).getCodigo().toString().equals(client.getCondicion())) {
                            condicion = condiciones.get(k);
                            break;
                        }
                    }

                    if (condicion != null) {
                        BonificacionRecargo bonifRecar = new BonificacionRecargo("002", condicion.getTipoAjuste(), condicion.getDescripcionAjuste(),
                                condicion.getCodigo(), condicion.getValorAjuste());
                        remision.putBonificacionRecargo(bonifRecar);
                        remision.setCondition(condicion.getCodigo().toString());
                    }
                }
            }
            // Besides the key string, the draft is tied to the screen class name, the client key,
            // the user identifier and the company code.
            helperApp.saveDraft("remisiones" + comprobante.nro, remision, shortClassName, documentKey,
                    usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            return;
        }
        AppDatabase.getInstance(this).deleteReporte("remisiones" + comprobante.nro, documentKey, usuario.getIdentificador(),
                usuario.getPermisos().codigoempresa);
    }

    /**
     * Closes the filter menu, collapses both SearchViews, then resets filters and reloads in mode
     * 4. With clearingAll set (the clear button and clear link set it only around this call) every
     * level, all tags and the star filter are reset. Otherwise only the level named by filterType
     * and the levels below it are reset.
     */
    public final void clearAllFilters(int from) {
        actionMenu.close(true);

        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }
        new ArrayList<>();

        if (clearingAll) {
            rubroActive = false;
            filterRubroFab.setColorNormalResId(R.color.colorAccent);
            rubroSelected = StringViewUtils.setButtonTag(0, filterRubroFab);
            rubroCheckAll = false;

            subrubroActive = false;
            filterSubrubroFab.setColorNormalResId(R.color.colorAccent);
            subrubroSelected = StringViewUtils.setButtonTag(0, filterSubrubroFab);
            subrubroCheckAll = false;

            especieActive = false;
            filterEspecieFab.setColorNormalResId(R.color.colorAccent);
            especieSelected = StringViewUtils.setButtonTag(0, filterEspecieFab);
            especieCheckAll = false;

            subespecieActive = false;
            filterSubespecieFab.setColorNormalResId(R.color.colorAccent);
            subespecieSelected = StringViewUtils.setButtonTag(0, filterSubespecieFab);
            subespecieCheckAll = false;

            proveedorActive = false;
            filterProveedorFab.setColorNormalResId(R.color.colorAccent);
            proveedorSelected = StringViewUtils.setButtonTag(0, filterProveedorFab);
            proveedorCheckAll = false;

            activeFilters.clear();

            starFab.setColorNormalResId(R.color.colorAccent);
            starActive = false;

            removeLastFab.setVisibility(View.GONE);

            // The child option lists go back to their full copies, since no parent selection
            // narrows them any more.
            subrubroOptions = new ArrayList<>(subrubroOptionsAll);
            especieOptions = new ArrayList<>(especieOptionsAll);
            subespecieOptions = new ArrayList<>(subespecieOptionsAll);
        } else {
            // Each case clears its level and every level below it; the supplier level (4) stands
            // alone. For example, case 2 clears especie and subespecie and restores the full
            // subespecie options, leaving rubro and subrubro as they were.
            switch (filterType) {
                case 0:
                    rubroActive = false;
                    filterRubroFab.setColorNormalResId(R.color.colorAccent);
                    rubroSelected = StringViewUtils.setButtonTag(0, filterRubroFab);
                    rubroCheckAll = false;

                    resetSubrubroFilter();
                    resetEspecieFilter();
                    resetSubespecieFilter();

                    subrubroOptions = new ArrayList<>(subrubroOptionsAll);
                    especieOptions = new ArrayList<>(especieOptionsAll);
                    subespecieOptions = new ArrayList<>(subespecieOptionsAll);

                    // The lower levels were just reset, so tag "3" is removed only when no
                    // supplier filter is active either.
                    if (!subrubroActive && !especieActive && !subespecieActive && !proveedorActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 1:
                    resetSubrubroFilter();
                    resetEspecieFilter();
                    resetSubespecieFilter();

                    especieOptions = new ArrayList<>(especieOptionsAll);
                    subespecieOptions = new ArrayList<>(subespecieOptionsAll);
                    // Each case checks the levels it did not reset, so tag "3" stays while any of
                    // them still filters.
                    if (!rubroActive && !especieActive && !subespecieActive && !proveedorActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 2:
                    resetEspecieFilter();
                    resetSubespecieFilter();

                    subespecieOptions = new ArrayList<>(subespecieOptionsAll);
                    if (!rubroActive && !subrubroActive && !subespecieActive && !proveedorActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 3:
                    resetSubespecieFilter();
                    if (!rubroActive && !subrubroActive && !especieActive && !proveedorActive) {
                        activeFilters.remove("3");
                    }
                    break;
                case 4:
                    proveedorActive = false;
                    filterProveedorFab.setColorNormalResId(R.color.colorAccent);
                    proveedorSelected = StringViewUtils.setButtonTag(0, filterProveedorFab);
                    proveedorCheckAll = false;
                    if (!rubroActive && !subrubroActive && !especieActive && !subespecieActive) {
                        activeFilters.remove("3");
                    }
                    break;
                default:
                    break;
            }
        }
        // Mode 4 refreshes the adapter and the count label; productsBackup and visibleProducts
        // keep their earlier values.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
    }

    /**
     * Callback from FilterListDialogFragment with the chosen entries and the check-all state, for
     * the level in filterType. It saves the level's previous selection as its Original for undo,
     * makes the new selection active, narrows the option lists of the lower levels, and reloads in
     * mode 3.
     */
    @Override
    public final void applyFilter(List<String> selectedItems, boolean checkAll) {
        if (!activeFilters.contains("3")) {
            activeFilters.add("3");
        }
        // All four category snapshots start empty here, so removeLastFilter can restore only the
        // level that changed last.
        rubroOriginal = new ArrayList<>();
        subrubroOriginal = new ArrayList<>();
        especieOriginal = new ArrayList<>();
        subespecieOriginal = new ArrayList<>();

        switch (filterType) {
            case 0:
                rubroOriginal = new ArrayList<>(rubroSelected);
                rubroActive = true;
                filterRubroFab.setColorNormalResId(R.color.colorPrimary);
                // Tag 1 marks the button as filtered; onCreate sets 0 on the buttons it shows.
                filterRubroFab.setTag(Integer.valueOf(1));
                rubroSelected = selectedItems;
                rubroCheckAll = checkAll;
                rubroBackup = selectedItems;

                // Each lower level's options are the children of the level above. For rubros A and
                // B, the subrubro options become rubroMap's children of A and B, the especie
                // options become subrubroMap's children of those, and so on, with each lower
                // selection reset.
                subrubroOptions = HelperApp.collectChildren(rubroMap, selectedItems);
                resetSubrubroFilter();
                especieOptions = HelperApp.collectChildren(subrubroMap, subrubroOptions);
                resetEspecieFilter();
                subespecieOptions = HelperApp.collectChildren(especieMap, especieOptions);
                resetSubespecieFilter();
                break;
            case 1:
                subrubroOriginal = new ArrayList<>(subrubroSelected);
                subrubroActive = true;
                filterSubrubroFab.setColorNormalResId(R.color.colorPrimary);
                filterSubrubroFab.setTag(Integer.valueOf(1));
                subrubroSelected = selectedItems;
                subrubroCheckAll = checkAll;
                subrubroBackup = selectedItems;

                especieOptions = HelperApp.collectChildren(subrubroMap, selectedItems);
                resetEspecieFilter();
                subespecieOptions = HelperApp.collectChildren(especieMap, especieOptions);
                resetSubespecieFilter();
                break;
            case 2:
                especieOriginal = new ArrayList<>(especieSelected);
                especieActive = true;
                filterEspecieFab.setColorNormalResId(R.color.colorPrimary);
                filterEspecieFab.setTag(Integer.valueOf(1));
                especieSelected = selectedItems;
                especieCheckAll = checkAll;
                especieBackup = selectedItems;

                subespecieOptions = HelperApp.collectChildren(especieMap, selectedItems);
                resetSubespecieFilter();
                break;
            case 3:
                subespecieOriginal = new ArrayList<>(subespecieSelected);
                subespecieActive = true;
                filterSubespecieFab.setColorNormalResId(R.color.colorPrimary);
                filterSubespecieFab.setTag(Integer.valueOf(1));
                subespecieSelected = selectedItems;
                subespecieCheckAll = checkAll;
                subespecieBackup = selectedItems;
                break;
            case 4:
                proveedorOriginal = new ArrayList<>(proveedorSelected);
                proveedorActive = true;
                filterProveedorFab.setColorNormalResId(R.color.colorPrimary);
                filterProveedorFab.setTag(Integer.valueOf(1));
                proveedorSelected = selectedItems;
                proveedorCheckAll = checkAll;

                // the dialog lists the suppliers' names, the lines hold their codes
                ArrayList proveedorNombres = new ArrayList<>();
                // filterProducts receives proveedorNameList, so the provider selection reaches the
                // product filter only through this mapping.
                for (String codigo : selectedItems) {
                    proveedorNombres.add(HelperApp.getKeyForValue(codigo, codeToNameMap));
                }
                proveedorNameList = proveedorNombres;
                break;
            default:
                break;
        }
        // Mode 3 also refreshes productsBackup and visibleProducts from the new result.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
    }

    /**
     * Marks the button of the current orderMode, reloads the list sorted by it (mode 1) and hides
     * the order menu. Key "6" matches no case and leaves the button colors as they were.
     */
    public final void applySortOrder() {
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

        // The default order wins over the switch. With defaultOrderMode "3", choosing name
        // ascending sets "3", so only the default button stays primary and the name button goes
        // back to accent.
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
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        orderMenu.setVisibility(View.GONE);
    }

    /**
     * Undoes the tag returned by UiHelpers.getFromEnd(activeFilters, 1). A "1" drops the text search
     * and a "4" turns the star filter off. A "3" stays in the list: the level named by filterType
     * goes back to its Original selection, or it is cleared through clearAllFilters when that
     * selection was empty. With no tags, this only refreshes the label.
     */
    public final void removeLastFilter() {
        if (activeFilters.size() > 0) {
            // Setting firstUpdate hides the undo link in the label update that follows this
            // reload.
            firstUpdate = true;
            String filtro = (String) UiHelpers.getFromEnd(activeFilters, 1);

            switch (filtro) {
                case "1":
                    activeFilters.remove("1");
                    searchQuery = "";
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    break;
                case "3":
                    switch (filterType) {
                        case 0:
                            rubroSelected = new ArrayList<>(rubroOriginal);
                            rubroBackup = new ArrayList<>(rubroOriginal);
                            // An empty snapshot means the level had no earlier selection. Undoing
                            // it then clears that level and the levels below it through
                            // clearAllFilters, with clearingAll false.
                            if (rubroOriginal.size() == 0) {
                                clearAllFilters(4);
                            } else {
                                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 1:
                            subrubroSelected = new ArrayList<>(subrubroOriginal);
                            subrubroBackup = new ArrayList<>(subrubroOriginal);
                            if (subrubroOriginal.size() == 0) {
                                clearAllFilters(4);
                            } else {
                                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 2:
                            especieSelected = new ArrayList<>(especieOriginal);
                            especieBackup = new ArrayList<>(especieOriginal);
                            if (especieOriginal.size() == 0) {
                                clearAllFilters(4);
                            } else {
                                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 3:
                            subespecieSelected = new ArrayList<>(subespecieOriginal);
                            subespecieBackup = new ArrayList<>(subespecieOriginal);
                            if (subespecieOriginal.size() == 0) {
                                clearAllFilters(4);
                            } else {
                                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 4:
                            proveedorSelected = new ArrayList<>(proveedorOriginal);
                            // The supplier filter reads proveedorNameList, so it is rebuilt from
                            // the restored selection through codeToNameMap.
                            proveedorNameList = HelperApp.getKeysForValues(proveedorOriginal, codeToNameMap);
                            if (proveedorOriginal.size() == 0) {
                                clearAllFilters(4);
                            } else {
                                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case "4":
                    activeFilters.remove("4");
                    starActive = true ^ starActive;
                    starFab.setColorNormalResId(R.color.colorAccent);
                    starFab.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    break;
                default:
                    break;
            }
        } else {
            // With no tags there is nothing to undo, so only the count label is redrawn.
            updateCountLabel(totalItems);
        }
    }

    /**
     * Rebuilds originalProducts, allProducts and selectedProducts from the comprobante: every line of
     * jsonTodos becomes a listed product, and the lines found in json (the cart) are marked "N"
     * with the cart quantity.
     */
    public final void loadProductsFromJson() {
        // jsonTodos is parsed twice into separate objects. minProducts receives the cart
        // quantities and states and feeds the lists. minProducts2 only gets the unique codes,
        // numberorigin and, with no cart count, the "S" state; it is what gets written back to
        // jsonTodos.
        List<ProductMinModel> minProducts = Arrays.asList(new Gson().fromJson(comprobante.jsonTodos, ProductMinModel[].class));
        List<ProductMinModel> minProducts2 = Arrays.asList(new Gson().fromJson(comprobante.jsonTodos, ProductMinModel[].class));

        originalProducts = new ArrayList<>();
        allProducts = new ArrayList<>();
        selectedProducts = new ArrayList<>();
        List<ProductMinModel> articulos2 = new ArrayList<>();

        // An empty json means an empty cart; selectedCount is then left as it was.
        if (!comprobante.json.equals("")) {
            articulos2 = Arrays.asList(new Gson().fromJson(comprobante.json, ProductMinModel[].class));
            selectedCount = articulos2.size();
        }

        boolean flag = false;
        for (int i = 0; i < minProducts.size(); i++) {
            // selectedCount is read from the field, so it is 0 here only when json was empty and
            // no earlier load or result left a count.
            if (selectedCount == 0) {
                minProducts2.get(i).setEnable("S");
            }
            // numberorigin keeps the document quantity before the cart overrides number. It later
            // bounds how much can still be remitted: that quantity minus getCantRemi.
            String cantidad = minProducts.get(i).getNumber();
            minProducts.get(i).setNumberorigin(cantidad);
            minProducts2.get(i).setNumberorigin(cantidad);

            // New lines get "<codigo>_<UUID>" so two new lines with the same code stay distinct. A
            // code that already contains "_" is left alone, so reloading does not stack suffixes.
            // Any change here makes the method write minProducts2 back into jsonTodos.
            if (minProducts.get(i).isNew()) {
                if (!minProducts.get(i).getIdentificador().contains("_")) {
                    String uniqueCode = minProducts.get(i).getIdentificador() + "_" + UUID.randomUUID().toString();
                    minProducts.get(i).setIdentificador(uniqueCode);
                    minProducts2.get(i).setIdentificador(uniqueCode);
                    flag = true;
                }
            }

            boolean procesado = false;

            // A cart entry matches a line by its code (for new lines, the line code) when both
            // are new or both are not. existeEnCarrito keeps one cart entry from being added twice
            // when several lines share its code. The later line then stays at "S" with quantity "0".
            for (int j = 0; j < articulos2.size(); j++) {
                ProductModel producto = ProductMinModel.toProductModel(articulos2.get(j));

                boolean existeEnCarrito = false;
                for (ProductModel p : selectedProducts) {
                    if (p.getIdentificador().equals(producto.getIdentificador())) {
                        existeEnCarrito = true;
                        break;
                    }
                }

                boolean debeIncluirse = minProducts.get(i).isNew() == producto.isnew
                        && minProducts.get(i).getIdentificador().equals(producto.getIdentificador());

                if (!existeEnCarrito && debeIncluirse) {
                    selectedProducts.add(producto);
                    minProducts.get(i).setEnable("N");
                    minProducts.get(i).setNumber(producto.getNumber());
                    procesado = true;
                }
            }

            if (!procesado) {
                minProducts.get(i).setEnable("S");
                minProducts.get(i).setNumber("0");
            }
            ProductModel productomodel = ProductMinModel.toProductModel(minProducts.get(i));

            // originalProducts keeps the converted model and allProducts gets what copy() returns.
            // openDetailScreen starts from originalProducts.
            originalProducts.add(productomodel);
            ProductModel aux = productomodel.copy();
            allProducts.add(aux);
        }

        // Writes back only when a code was made unique, so the same suffixes come back on the next
        // load of this comprobante.
        if (flag) {
            comprobante.jsonTodos = new Gson().toJson(minProducts2);
            remision.setComprobante2Model(comprobante);
        }
        totalItems = allProducts.size();
    }

    /**
     * The first call builds ProductAdapter4 with the document's bonuses and the display settings.
     * Later calls keep the same adapter, reload the bonuses and swap its row list. Both paths end
     * with a full data-set notification, and the badge is redrawn when the cart count is not zero.
     */
    public final void refreshProductAdapter(List<ProductModel> productsList) {
        ProductAdapter4 adapter = this.productAdapter;
        if (adapter == null) {
            // Descuento general "001" del cliente
            if ((Double.parseDouble(client.getBonifica()) > 0.0 || Double.parseDouble(client.getBoni2()) > 0.0)
                    && remision.findBonificacionRecargo("001") == null) {
                // Adds the general discount "001" once, when the client has bonifica or boni2
                // above 0; boni2 wins when it is positive. For example, bonifica "5" with boni2
                // "0" gives 5.0, and bonifica "5" with boni2 "8" gives 8.0. A value that is not
                // numeric throws NumberFormatException out of this method.
                Double discountValue = Double.parseDouble(Double.parseDouble(client.getBoni2()) > 0.0
                        ? client.getBoni2() : client.getBonifica());
                remision.putBonificacionRecargo(new BonificacionRecargo("001", "B", "GEN", "0", discountValue));
            }

            int mode = stockMode;
            String cajaProd = cajaProducto;
            String[] etiquetas = labelSettings;

            ArrayList bonifications;
            if (remision != null) {
                bonifications = remision.getBoniRec();
            } else {
                bonifications = new ArrayList<>();
            }

            String.valueOf(bonusSave);
            String.valueOf(bonusSave1);
            String.valueOf(bonusSave2);
            ClienteModel client = this.client;
            String p_pedidos_descuento = usuario.getPermisos().p_pedidos_descuento;

            productAdapter = new ProductAdapter4(
                    -1,
                    productsList,
                    mode,
                    cajaProd,
                    etiquetas,
                    bonifications,
                    client,
                    false,
                    companyCode,
                    csProdEnabled,
                    csProdText,
                    displayMode
            );

            recycler.removeAllViews();
            recycler.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();
        } else {
            RemisionesModel remisionActual = remision;
            adapter.loadBonuses(remisionActual != null ? remisionActual.getBoniRec() : new ArrayList<>());
            productAdapter.discountRate = bonusSave;
            productAdapter.discountRate = 0.0;
            productAdapter.discountRate = 0.0;

            // In this branch the adapter holds the caller's list object itself, so later appends
            // by deferredLoader go into that same list.
            productAdapter.products = productsList;
            productAdapter.notifyDataSetChanged();
        }

        // The badge is left alone when selectedCount is 0, so a previous count stays visible.
        if (selectedCount != 0) {
            updateBadge();
        }
    }

    /**
     * Shows the footer spinner only when there are more than 100 lines and the footer has been
     * created. It returns loadingMore, so true means a deferred page is still pending. The method
     * is synchronized on the activity.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        if (totalItems > 100 && loadingMoreLayout != null) {
            loadingMoreLayout.setVisibility(View.VISIBLE);
        } else if (loadingMoreLayout != null) {
            loadingMoreLayout.setVisibility(View.GONE);
        }
        return loadingMore;
    }

    /**
     * The remit-all path. It resets the cart to every document line and sets each line's quantity
     * to what is still owed (document quantity minus the amount already remitted) at its formatted
     * list price. It then opens the detail screen with request code 1.
     */
    public final void openDetailScreen() {
        // The cart becomes a new list of every original line, and the adapter is given that same
        // list object before the loop below edits its entries.
        refreshProductAdapter(selectedProducts = new ArrayList<>(originalProducts));
        ArrayList articulos = new ArrayList<>();
        int i = 0;

        while (selectedProducts != null && i < selectedProducts.size()) {
            ProductModel productModel = selectedProducts.get(i);
            // The line keeps its list price; the document's bonuses apply to the totals.
            double finalPrice = HelperApp.parseDouble(productModel.getPrice());

            // Quantity still to remit: numberorigin 10 with getCantRemi 3 gives 7.0, which is
            // stored as "7.0".
            double q2Value = Double.parseDouble(selectedProducts.get(i).getNumberorigin()) - selectedProducts.get(i).getCantRemi();
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale: 12.5
            // becomes "12.50".
            productModel.priceoriginal = String.format(Locale.ENGLISH, "%.2f", Double.valueOf(finalPrice));
            productModel.setPrice(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(finalPrice)));
            productModel.setCantidad(String.valueOf(q2Value));
            productModel.setEnable("N");

            HelperApp.applyQuantity(productModel, q2Value, true);
            selectedProducts.set(i, productModel);
            articulos.add(ProductModel.toProductMin(productModel));
            i++;
        }
        selectedCount = selectedProducts.size();
        // The badge now counts every document line.
        updateBadge();

        Intent intent = new Intent(this, Wizard_order_3_det_remision.class);
        intent.putExtra("cliente", client);
        intent.putParcelableArrayListExtra("productos min", articulos);
        intent.putExtra("usuario", usuario);
        intent.putExtra("remisiones", remision);
        intent.putExtra("mode", mode);
        intent.putExtra("isacopio", false);
        intent.putExtra("home", homeIndex);
        intent.putExtra("cantidadpaginacion", "1");
        intent.putExtra("orden", "12");
        startActivityForResult(intent, 1);

        Toast.makeText(this, "Los productos se cargaron con las cantidades originales del comprobante teniendo en cuenta la cantidad remitida por cada producto.", Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the item icon. It reuses the BadgeDrawable
     * already in the ic_badge layer or creates one, and sets the cart count. It mutates the layer
     * drawable so the change does not reach other users of the same drawable resource.
     */
    public final void updateBadge() {
        LayerDrawable layerDrawable = badgeDrawable;
        if (layerDrawable != null) {
            Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;
            if (drawable instanceof BadgeDrawable) {
                badge = (BadgeDrawable) drawable;
            } else {
                badge = new BadgeDrawable(this);
            }
            badge.setText(String.valueOf(selectedCount));
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    /**
     * Debounces typing: every change cancels all pending uiHandler callbacks and posts one search
     * 4 seconds later. Typing "a", "ab", "abc" within that time runs a single search for "abc", 4
     * seconds after the last key.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        searchQuery = newText;

        uiHandler.removeCallbacksAndMessages(null);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!skipNextSearch) {
                    searchByText();
                }
                skipNextSearch = false;
            }
        }, 4000L);

        return true;
    }

    /**
     * Switches between the full filtered list and a view of the cart alone. Going to the cart
     * stops paging and hides search, barcode, filter and the status text. Going back builds a
     * fresh paging controller and restores the rows saved on the way in.
     */
    public final void toggleSelectionMode() {
        if (normalView) {
            // Muestra solo los productos agregados
            if (infiniteScrollController != null) {
                infiniteScrollController.execute();
            }
            // A pending delayed page would otherwise append filtered rows into the view of the
            // cart.
            deferredHandler.removeCallbacks(deferredLoader);
            loadingMore = false;
            List<ProductModel> modelsList = productAdapter.products;
            productsBeforeFilter = new ArrayList<>(modelsList);
            searchMenuItem.setVisible(false);
            searchCodeMenuItem.setVisible(false);
            barcodeMenuItem.setVisible(false);
            filterMenuItem.setVisible(false);
            statusText.setVisibility(View.GONE);
            refreshProductAdapter(new ArrayList<>(selectedProducts));
        } else {
            // Vuelve a la lista completa
            RecyclerView recyclerView = recycler;
            LoadingMoreFactory factory = new LoadingMoreFactory();
            if (recyclerView.getAdapter() == null) {
                // The same preconditions as on the first load: the paging controller needs both
                // the adapter and the layout manager in place.
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            SpanCountProvider spanCountProvider = new SpanCountProvider(recyclerView.getLayoutManager());
            infiniteScrollController = new InfiniteScrollController(recyclerView, this, true, factory, spanCountProvider);
            searchMenuItem.setVisible(true);
            searchCodeMenuItem.setVisible(true);
            barcodeMenuItem.setVisible(true);
            filterMenuItem.setVisible(true);
            statusText.setVisibility(View.VISIBLE);
            refreshProductAdapter(productsBeforeFilter);
        }
        normalView = !normalView;
    }

    /**
     * Request code 3 brings the scanned code back to onActivityResult.
     */
    public final void launchBarcodeScanner() {
        if (barcodeScanPending) {
            Intent scannerIntent = new Intent(getApplicationContext(), BarCodeActivity.class);
            scannerIntent.putExtra("barcode", true);
            startActivityForResult(scannerIntent, 3);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch that starts anywhere on screen closes both floating menus before the event
        // reaches the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
            orderMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With more than 100 lines, this marks loadingMore and schedules deferredLoader 2 seconds
     * later. Nothing cancels an earlier post here, so several calls can queue several runs; each
     * run appends only the rows beyond the current adapter size.
     */
    @Override
    public final void onSelectionChanged() {
        if (totalItems > 100) {
            loadingMore = true;
            deferredHandler.postDelayed(deferredLoader, 2000L);
        }
    }

    /**
     * Opens the discount screen for pre-authorised discounts in display-only mode (onlyshow), for
     * the product's dpa and the given id, with no product list.
     */
    public final void openDiscountActivity(String idDespreaut, ProductModel productModel) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", usuario);
        intent.putParcelableArrayListExtra("productos", null);
        intent.putExtra("dpa_productselected", productModel.getDpa());
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("incrementar", false);
        intent.putExtra("condicionempresadespreaut", companyCondition);
        intent.putExtra("cajaproducto", cajaProducto);
        intent.putExtra("etiquetas", labelSettings);
        intent.putExtra("onlyshow", true);
        intent.putExtra("idDespreaut", idDespreaut);
        startActivity(intent);
    }

    /**
     * Element 0 of buildDiscountView's result is the view shown. OK only closes the dialog.
     */
    public final void showDiscountDialog(View view, String group, String code, String name, String altCode, double price,
            String incrementType, String increment, String bulto, ArrayList<String> discounts) {
        View viewPrices = (View) new HelperApp<>(this).buildDiscountView(client, group, code, name, altCode, price, cajaProducto,
                labelSettings, companyCode, false, increment, bulto, discounts)[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(viewPrices).setTitle(getString(R.string.dialog_descuentos_titulo));
        builder.setPositiveButton("OK", new RemisionNoOpDialogListener());
        builder.create().show();
    }

    /**
     * Shown when a scan would go above what is left to remit. The message uses "unidad" only for
     * "1". The dialog cannot be cancelled, and its button reopens the scanner so scanning
     * continues.
     */
    public final void showMaxQuantityDialog(String quantityString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("La cantidad máxima a remitir de este producto son " + quantityString + (quantityString.equals("1") ? " unidad" : " unidades"));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                launchBarcodeScanner();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * A scanned code matches either the identificador as it is or its integer value with leading
     * zeros dropped: "00123" becomes "123". A code that does not parse as an int matches only when
     * equal, and a null code never matches.
     */
    private static boolean matchesScannedCode(String identificador, String codigo) {
        if (identificador.equals(codigo)) {
            return true;
        }
        try {
            return identificador.equals(String.valueOf(Integer.parseInt(codigo)));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Offers the remit-all and product-sheet actions. ProductDialogClickListener receives the
     * chosen index together with this product.
     */
    public final void showProductOptionsDialog(final ProductModel product) {
        productDialogOptions = new String[]{
                getString(R.string.dialog_opcio_producto_remitir_todo),
                getString(R.string.dialog_opcio_producto_ficha)
        };
        AlertDialog.Builder alerta = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppTheme)
        );
        alerta.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false))
                .setItems(productDialogOptions, new ProductDialogClickListener(this, product));
        alerta.create().show();
    }

    /**
     * The items are hidden while a floating menu is open and shown again when it closes. A missing
     * menu or item throws inside the try and is only logged, so the items not yet reached keep
     * their visibility.
     */
    public final void setMenuItemsVisible(final boolean visible) {
        try {
            menu.findItem(R.id.action_filtro).setVisible(visible);
            menu.findItem(R.id.item_count).setVisible(visible);
            menu.findItem(R.id.action_search).setVisible(visible);
            menu.findItem(R.id.action_search_code).setVisible(visible);
            menu.findItem(R.id.action_visual).setVisible(visible);
            menu.findItem(R.id.action_barcode).setVisible(visible);
            menu.findItem(R.id.action_agregados).setVisible(visible);
            menu.findItem(R.id.action_home).setVisible(visible);
            menu.findItem(R.id.action_carga_rapida).setVisible(visible);

            // For the excluded empresaName the barcode and account items stay hidden whatever
            // visible says. Otherwise the account item also needs the client account permission.
            if (empresaName.equals("razzini")) {
                barcodeMenuItem.setVisible(false);
                menu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                boolean showCuentaCorriente = usuario.getPermisos().isPermisoClienteCtaCte() && visible;
                menu.findItem(R.id.action_cuentacorriente).setVisible(showCuentaCorriente);
            }

            // The back arrow disappears while a menu is open.
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Replaces every entry that matches model, in place, so each keeps its position; there is no
     * break, so all matches are replaced. An equal code counts as a match. For a new model, so
     * does an entry whose code contains "_" (the "<codigo>_<UUID>" form from
     * loadProductsFromJson), compared through matchesSegment on segment 0. The model is appended
     * only when nothing matched and addIfMissing is set. selectedCount becomes the list size.
     */
    public final void updateProductInList(List<ProductModel> list, ProductModel model, boolean addIfMissing,
            double quantity, boolean flag) {
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            String codigo = model.getIdentificador();
            boolean contains = list.get(i).getIdentificador().contains("_");
            if (list.get(i).getIdentificador().equals(codigo)
                    || model.isnew && contains && UiHelpers.matchesPrefix(codigo, "_", 0, list.get(i).getIdentificador())) {
                // Removing and then inserting at the same index keeps the entry's position in the
                // list.
                list.remove(list.get(i));
                list.add(i, model);
                replaced = true;
            }
        }
        if (!replaced && addIfMissing) {
            list.add(model);
        }
        // applyQuantity runs on the model after the list change. selectedCount then follows this
        // list's size, which is the cart's size when the cart is passed in.
        HelperApp.applyQuantity(model, quantity, flag);
        selectedCount = list.size();
        updateBadge();
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Request 1 comes back from the detail and quick-load screens, request 3 from the barcode
     * scanner.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (searchMenuItem != null) {
                    searchMenuItem.setVisible(true);
                }
                if (searchCodeMenuItem != null) {
                    searchCodeMenuItem.setVisible(true);
                }
                normalView = true;
                selectedCodes = new ArrayList<>();
                // The returned cart, remision and code list replace the local ones, and the
                // remision's comprobante becomes the source that loadProductsFromJson reads.
                selectedProducts = data.getParcelableArrayListExtra("productos");
                remision = (RemisionesModel) data.getParcelableExtra("remisiones");
                selectedCodes = data.getStringArrayListExtra("array_count");
                selectedCount = selectedProducts.size();

                if (remision != null) {
                    comprobante = remision.getComprobante2Model();
                }

                // Rebuilds the lists from the returned comprobante, and that includes
                // selectedProducts, so the list read above is replaced by the entries in
                // comprobante.json. selectedCount keeps the size read above only when that JSON is
                // empty.
                loadProductsFromJson();
                // Mode 5 replaces products and productsBackup with the reloaded list and redraws
                // the badge.
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 5);
            } else if (requestCode == 3 && data != null) {
                // Kept true so the dialogs and the success path below can open the scanner again.
                barcodeScanPending = true;
                String code = data.getStringExtra("code");
                // A 150 ms tone marks a priced match, a 200 ms one a miss.
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                AppDatabase localDb = AppDatabase.getInstance(this);

                boolean encontrado = true;
                boolean esRegalo = false;
                String codigoEAN = null;
                String precioEntero = null;
                String precioDecimal = null;
                Iterator<ProductModel> iterator = null;

                try {
                    code = code.trim();

                    // Configuración personalizada de código de barras
                    if (!barcodeHeader.equals("")
                            && code.length() >= barcodeHeader.length()
                            && barcodeHeader.equals(code.substring(0, barcodeHeader.length()))) {
                        // The custom format applies only when a header is configured and the code
                        // starts with it. Each range is used as substring(start, end). With a
                        // matching header, code slice "2-7", integer slice "7-10" and decimal
                        // slice "10-12", the code 2001234005009 gives product "01234", integer
                        // "005" and decimal "00", which is a price of 5.00.
                        String[] configCodProd = barcodeCodeSlice.split("-");
                        String[] configPrecioEntero = barcodePriceInteger.split("-");
                        String[] configPrecioDecimal = barcodePriceDecimal.split("-");

                        codigoEAN = code.substring(
                                Integer.parseInt(configCodProd[0]),
                                Integer.parseInt(configCodProd[1])
                        );
                        precioEntero = code.substring(
                                Integer.parseInt(configPrecioEntero[0]),
                                Integer.parseInt(configPrecioEntero[1])
                        );
                        precioDecimal = code.substring(
                                Integer.parseInt(configPrecioDecimal[0]),
                                Integer.parseInt(configPrecioDecimal[1])
                        );
                    } else {
                        // Other codes are looked up in the barcode table; element 0 is the product
                        // code and both price parts are "0". Any exception in this block, such as
                        // a bad range or a missing row, makes the scan count as not found.
                        codigoEAN = localDb.getCodBarraData(code, companyCode)[0];
                        precioEntero = "0";
                        precioDecimal = "0";
                    }
                    // Only rows now in the adapter can match, so a product that is filtered out or
                    // not yet paged in is reported as not found.
                    iterator = productAdapter.products.iterator();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    encontrado = false;
                }

                if (iterator != null) {
                    // Un producto coincidente sin precio se marca como regalo y se sigue buscando
                    boolean coincidencia = false;
                    int index = 0;
                    while (true) {
                        ProductModel product;
                        try {
                            if (!iterator.hasNext()) {
                                // Reaching the end means no priced row matched; the scan counts as
                                // found only if a row with zero price (a gift) did.
                                encontrado = coincidencia;
                                break;
                            }
                            product = iterator.next();
                            if (!matchesScannedCode(product.getIdentificador(), codigoEAN)) {
                                index++;
                                continue;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            encontrado = coincidencia;
                            break;
                        }
                        try {
                            // A priced match ends the search after this block. A match with zero
                            // price is remembered as a gift, and the search goes on for a priced
                            // row with the same code.
                            if (product.getUPrecio() > 0.0) {
                                tone.startTone(ToneGenerator.TONE_SUP_ERROR, 150);

                                try {
                                    double cantActual = Double.parseDouble(product.getCantidad());
                                    double cantPedida = Double.parseDouble(product.getNumberorigin());
                                    double yaRemitido = product.getCantRemi();
                                    // The limit is the document quantity minus what was already
                                    // remitted. With numberorigin 10, getCantRemi 3 and a current
                                    // quantity of 7, the new value 8 is above 7, so the dialog
                                    // reports 7 and nothing changes.
                                    double nuevaCantidad = cantActual + 1.0;
                                    double maximo = cantPedida - yaRemitido;

                                    if (nuevaCantidad > maximo) {
                                        showMaxQuantityDialog(HelperApp.formatQuantity(this, String.valueOf(maximo)));
                                    } else {
                                        // A line not yet in the cart (any state other than "N") is
                                        // counted and added once; later scans of it only raise the
                                        // quantity.
                                        if (!product.getEnable().equals("N")) {
                                            selectedCount++;
                                            selectedCodes.add(product.getIdentificador());
                                            updateBadge();
                                            selectedProducts.add(product);
                                        }
                                        product.setCantidad(String.valueOf(nuevaCantidad));
                                        product.setEnable("N");

                                        // precioEntero is "0" for table lookups, so this also runs
                                        // there and adds 0. For a scanned price of 5.00 with
                                        // getUCantidad 1 and getUPrecio 2.50, the summed quantity
                                        // grows by 2.00, rounded to two decimals, and the summed
                                        // price by 5.00.
                                        if (!precioEntero.equals("")) {
                                            double precioEscaneado = Double.parseDouble(precioEntero + "." + precioDecimal);
                                            product.setUSumCantidad(Double.parseDouble(String.format(Locale.ENGLISH, "%.2f",
                                                    Double.valueOf(product.getUCantidad() * precioEscaneado / product.getUPrecio())))
                                                    + product.getUSumCantidad());
                                            product.setUSumPrecio(product.getUSumPrecio() + precioEscaneado);
                                            product.scan = true;
                                        }

                                        // Removing and re-inserting at the same index redraws the
                                        // row. index counts every row visited, whether it matched
                                        // or not, so it is the row's adapter position.
                                        productAdapter.products.remove(index);
                                        productAdapter.notifyItemRemoved(index);
                                        productAdapter.products.add(index, product);
                                        productAdapter.notifyItemInserted(index);
                                        // If the cart already holds an entry with this code, that
                                        // entry is replaced by the updated object.
                                        int selectedIndex = HelperApp.indexOfCode(product.getIdentificador(), selectedProducts);
                                        if (selectedIndex >= 0) {
                                            selectedProducts.set(selectedIndex, product);
                                        }

                                        // The scanner reopens right after a successful add, so
                                        // scanning continues.
                                        launchBarcodeScanner();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(
                                            this,
                                            "Hubo un error al procesar el código de barras.",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    launchBarcodeScanner();
                                }
                                break;
                            }
                            coincidencia = true;
                            esRegalo = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                        index++;
                    }
                }

                // Not found: an alert tone and a dialog that cannot be cancelled, whose OK reopens
                // the scanner. A gift match instead shows an explanation whose button only
                // dismisses it, so the scanner is not reopened.
                if (!encontrado) {
                    tone.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                    alerta.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    alerta.setMessage("El producto con el código de barras "
                            + code + " no se ha encontrado.");
                    alerta.setCancelable(false);
                    alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            launchBarcodeScanner();
                        }
                    });
                    Dialog dlg = alerta.create();
                    dlg.show();

                    TextView tv = (TextView) dlg.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    tv.setTypeface(Typeface.DEFAULT);
                } else if (esRegalo) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setMessage("No puede escanear un producto de regalo. Agregue las cantidades al remito desde la caja del producto");
                    alerta.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    alerta.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                    alerta.setCancelable(false);
                    alerta.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1),
                            new DismissListener());
                    Dialog dlg = alerta.create();
                    dlg.show();

                    TextView tv = (TextView) dlg.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    tv.setTypeface(Typeface.DEFAULT);
                }
                // The tone is released 200 ms later so the beep that was started can play first;
                // the generator holds native audio resources.
                deferredHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, 200L);
            }
        } else {
            // Cancelled or failed: a result from the detail screen that carries data still hands
            // back its cart, and clearing barcodeScanPending stops the scanner from reopening.
            if (requestCode == 1 && data != null) {
                selectedProducts = data.getParcelableArrayListExtra("productos");
            }
            barcodeScanPending = false;
        }
    }

    /**
     * Every click first closes both floating menus. Category buttons record the level in
     * filterType and open a FilterListDialogFragment with a copy of the current selection, so the
     * field does not change until applyFilter runs. Sort buttons set orderMode and call
     * applySortOrder.
     */
    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        orderMenu.close(true);
        orderMenuOpen = false;

        switch (v.getId()) {
            case R.id.filter: {
                filterType = 0;
                FilterListDialogFragment dialogRubro = new FilterListDialogFragment();
                dialogRubro.setup(30, "Filtros por " + rubroLabel, this, rubroOptions, new ArrayList<>(rubroSelected), rubroCheckAll);
                dialogRubro.setCancelable(false);
                FragmentManager fm1 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), rubroLabel, dialogRubro, fm1);
                break;
            }
            case R.id.filter2: {
                filterType = 1;
                FilterListDialogFragment dialogSubrubro = new FilterListDialogFragment();
                dialogSubrubro.setup(30, "Filtros por " + subrubroLabel, this, subrubroOptions, new ArrayList<>(subrubroSelected), subrubroCheckAll);
                dialogSubrubro.setCancelable(false);
                FragmentManager fm2 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), subrubroLabel, dialogSubrubro, fm2);
                break;
            }
            case R.id.filter3: {
                filterType = 2;
                FilterListDialogFragment dialogEspecie = new FilterListDialogFragment();
                dialogEspecie.setup(30, "Filtros por " + especieLabel, this, especieOptions, new ArrayList<>(especieSelected), especieCheckAll);
                dialogEspecie.setCancelable(false);
                FragmentManager fm3 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, dialogEspecie, fm3);
                break;
            }
            // Clear-all runs only when some tag is set, with clearingAll raised just for that
            // call.
            case R.id.filter4:
                if (activeFilters.size() > 0) {
                    clearingAll = true;
                    clearAllFilters(4);
                    clearingAll = false;
                }
                break;
            case R.id.filter5: {
                filterType = 3;
                FilterListDialogFragment dialogSubespecie = new FilterListDialogFragment();
                dialogSubespecie.setup(30, "Filtros por " + subespecieLabel, this, subespecieOptions, new ArrayList<>(subespecieSelected), subespecieCheckAll);
                dialogSubespecie.setCancelable(false);
                FragmentManager fm4 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), subespecieLabel, dialogSubespecie, fm4);
                break;
            }
            case R.id.filter6:
                if (activeFilters.size() > 0) {
                    removeLastFilter();
                }
                break;
            case R.id.filter7: {
                filterType = 4;
                FilterListDialogFragment dialogProveedor = new FilterListDialogFragment();
                dialogProveedor.setup(30, "Filtros por proveedores", this, proveedorNames, new ArrayList<>(proveedorSelected), proveedorCheckAll);
                dialogProveedor.setCancelable(false);
                dialogProveedor.show(getFragmentManager(), "Filtros por proveedores");
                break;
            }
            // The star button toggles starActive, adds or removes tag "4", and reloads in mode 1.
            case R.id.sort_alphabetic:
                starActive = !starActive;

                if (starActive) {
                    starFab.setColorNormalResId(R.color.colorPrimary);
                    starFab.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    starFab.setColorNormalResId(R.color.colorAccent);
                    starFab.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.select_order:
                orderMenu.setVisibility(View.VISIBLE);
                orderMenu.open(true);
                orderMenuOpen = true;
                break;
            // Button to key: code ascending "1", code descending "2", amount "5", name ascending
            // "3", name descending "4", and the default button uses defaultOrderMode.
            case R.id.ordenar_codigo_asc:
                orderMode = "1";
                applySortOrder();
                break;
            case R.id.ordenar_codigo_desc:
                orderMode = "2";
                applySortOrder();
                break;
            case R.id.ordenar_importe:
                orderMode = "5";
                applySortOrder();
                break;
            case R.id.ordenar_nombre_asc:
                orderMode = "3";
                applySortOrder();
                break;
            case R.id.ordenar_nombre_desc:
                orderMode = "4";
                applySortOrder();
                break;
            case R.id.ordenar_por_defecto:
                orderMode = defaultOrderMode;
                applySortOrder();
                break;
            default:
                break;
        }
    }

    /**
     * If the display setting for the new configuration is "2", the screen hands over to
     * Wizard_order_2_pro_p1 with the document lines from jsonTodos, the client, the user, the mode
     * and the filter tags, then finishes.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        String displaySelection = HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, configuration);
        if (displaySelection.equals("2")) {
            ArrayList list = new ArrayList<>();
            if (comprobante != null) {
                List<ProductMinModel> minProducts = Arrays.asList(new Gson().fromJson(comprobante.jsonTodos, ProductMinModel[].class));
                // The loop body is empty: UiHelpers.addProductAndSum appends the line and returns
                // the next index, which drives the loop.
                for (int i = 0; minProducts != null && i < minProducts.size();
                        i = UiHelpers.addProductAndSum(minProducts.get(i), list, i, 1)) {
                }
            }
            Intent intent = new Intent(this, Wizard_order_2_pro_p1.class);
            intent.putExtra("cliente", client);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", mode);
            intent.putParcelableArrayListExtra("productos", list);
            intent.putStringArrayListExtra("filtros", activeFilters);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads the user, remision and client from the intent, builds the lists from the document,
     * applies the appconfig rows, wires the floating buttons and menus, and starts the first load
     * in mode 0. loadProductsFromJson needs comprobante, so it runs only after the remision is
     * resolved.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wizard_order_2_pro_devolucion);
        helperApp = new HelperApp<>(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new SearchClearOrFinishListener(this));
        currentInstance = this;
        intentReceived = getIntent();
        usuario = (UsuarioModel) intentReceived.getParcelableExtra("usuario");
        remision = (RemisionesModel) intentReceived.getParcelableExtra("remisiones");
        client = (ClienteModel) intentReceived.getParcelableExtra("cliente");
        showRemisionDialog = intentReceived.getBooleanExtra("showdialogremision", true);
        selectedProducts = new ArrayList<>();

        if (remision != null)
            comprobante = remision.getComprobante2Model();
        else {
            // A new remision starts empty: a document with no lines.
            remision = new RemisionesModel();
            comprobante = new Comprobante2Model();
            comprobante.jsonTodos = "[]";
            remision.setComprobante2Model(comprobante);
        }

        // With precios 0, the document's non-empty price list, version and discount override the
        // client's; otherwise the remision notice is shown when requested. Together with the later
        // check for precios 0, the notice appears once whenever showRemisionDialog is true.
        if (comprobante.precios == 0) {
            if (!comprobante.listapre.equals(""))
                client.setListapre(comprobante.listapre);

            if (!comprobante.version.equals(""))
                client.setVersion(comprobante.version);

            if (!comprobante.bonifica.equals(""))
                client.setBonifica(comprobante.bonifica);
        } else if (showRemisionDialog) {
            HelperApp.showRemisionNotice(this);
        }

        if (!comprobante.categoria.equals(""))
            client.setCategoria(comprobante.categoria);

        remision.setClienteModel(client);
        remision.setUsuarioModel(usuario);

        // remitirtodo makes the first completed load open the detail screen with every line.
        remitirTodo = intentReceived.getBooleanExtra("remitirtodo", false);
        homeIndex = intentReceived.getIntExtra("home", 0);
        shortClassName = getComponentName().getShortClassName().toLowerCase();

        loadProductsFromJson();

        mode = intentReceived.getStringExtra("mode");
        companyCode = usuario.getPermisos().codigoempresa;

        // Each value is parsed on its own, so a failure leaves only that value at 0.0.
        try {
            bonusSave = Double.parseDouble(client.getBonifica());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            bonusSave1 = Double.parseDouble(client.getBon1());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            bonusSave2 = Double.parseDouble(client.getBon2());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        StringBuilder builder = new StringBuilder(" ");
        priceListLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                new Object[]{client.getIdentificador(), client.getName(), client.getListapre()}, builder);
        rubroOptions = new ArrayList<>();
        subrubroOptions = new ArrayList<>();
        especieOptions = new ArrayList<>();
        subespecieOptions = new ArrayList<>();
        rubroSelected = new ArrayList<>();
        subrubroSelected = new ArrayList<>();
        especieSelected = new ArrayList<>();
        subespecieSelected = new ArrayList<>();
        proveedorSelected = new ArrayList<>();
        rubroOriginal = new ArrayList<>();
        subrubroOriginal = new ArrayList<>();
        proveedorOriginal = new ArrayList<>();
        activeFilters = UiHelpers.newList();
        rubroBackup = new ArrayList<>();
        subrubroBackup = new ArrayList<>();
        especieBackup = new ArrayList<>();
        subespecieBackup = new ArrayList<>();
        proveedorNameList = new ArrayList<>();
        especieOriginal = UiHelpers.newList();
        subespecieOriginal = new ArrayList<>();

        filterType = 0;
        barcodeScanPending = false;
        helperApp = new HelperApp<>(this);
        documentKey = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        starActive = false;
        useListLayout = true;
        searchMode = 3;
        codeToNameMap = new HashMap<>();
        especieOptions = new ArrayList<>();
        especieOptionsAll = new ArrayList<>();
        subespecieOptions = new ArrayList<>();
        subespecieOptionsAll = new ArrayList<>();
        // Tags passed in the intent replace the fresh list, but mode 0 in onPostExecute clears
        // activeFilters after the first load.
        if (intentReceived.getStringArrayListExtra("filtros") != null)
            activeFilters = intentReceived.getStringArrayListExtra("filtros");
        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";
        productImageMode = "";
        closingSearch = false;
        deferredHandler = new Handler();
        empresaName = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        displayMode = "";
        csProdEnabled = false;
        csProdText = "";

        AppDatabase db = AppDatabase.getInstance(this);
        // When the config is shared, rows from any company apply; otherwise only rows whose
        // empresa equals companyCode apply. Rows are read in cursor order, so a later row for the
        // same campo overwrites an earlier one.
        boolean hasExtraCompanies = db.isConfigShared(companyCode);

        Cursor c = db.getTableRows("appconfig");
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    // Column 1 holds a JSON object with campo, empresa and valor. A row that fails
                    // to parse is logged and skipped.
                    JSONObject json = new JSONObject(c.getString(1));
                    if (json.getString("campo").equals("FILTRARESTERLLA")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            filterStarConfig = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("CODPRODALFA")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            codprodAlfa = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("CAJAPETIQUETA")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            // Splitting with limit -1 keeps trailing empty fields, so "a-b-" gives
                            // three entries. A value with fewer than nine fields throws inside the
                            // try: with five fields the rubro and subrubro labels are set and the
                            // especie labels keep their defaults. Entries 7 and 8 are used even
                            // when empty, which hides those buttons.
                            labelSettings = json.getString("valor").split("-", -1);
                            try {
                                if (!labelSettings[3].equals(""))
                                    rubroLabel = labelSettings[3];

                                if (!labelSettings[4].equals(""))
                                    subrubroLabel = labelSettings[4];

                                especieLabel = labelSettings[7];
                                subespecieLabel = labelSettings[8];
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    if (json.getString("campo").equals("CLINUEVOBONI2")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            newBoniConfig = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("MOSTRARSTOCK")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            stockMode = Integer.parseInt(json.getString("valor"));
                        }
                    }
                    if (json.getString("campo").equals("CAJAPRODUCTO")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            cajaProducto = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("CSPROD")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            csProdEnabled = json.getString("valor").equals("1");
                        }
                    }
                    if (json.getString("campo").equals("CSPRODTXT")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            csProdText = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("ORDPRODDEF")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            switch (json.getString("valor")) {
                                case "1": orderMode = "6"; break;
                                case "2": orderMode = "1"; break;
                                case "3": orderMode = "3"; break;
                                default: break;
                            }
                            defaultOrderMode = orderMode;
                        }
                    }
                    if (json.getString("campo").equals("CB_CABECERA")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            barcodeHeader = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("CB_PRECIO_ENTERO")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            barcodePriceInteger = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("CB_PRECIO_DECIMAL")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            barcodePriceDecimal = json.getString("valor");
                        }
                    }
                    if (json.getString("campo").equals("CB_COD_PROD")) {
                        if (hasExtraCompanies || json.getString("empresa").equals(companyCode)) {
                            barcodeCodeSlice = json.getString("valor");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        // For a new client (empty identificador), CLINUEVOBONI2 set to "1" drops the second
        // discount before anything reads it.
        if (client.getIdentificador().equals("") && newBoniConfig.equals("1")) {
            client.clearBoni2();
        }

        if (db.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode)) {
            companyCondition = "";
        } else {
            companyCondition = " AND empresa=" + companyCode;
        }

        helpFab = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        ((com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2)).setVisibility(View.GONE);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        statusText = (TextView) findViewById(R.id.estado);
        starFab = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        filterRubroFab = (FloatingActionButton) findViewById(R.id.filter);
        filterSubrubroFab = (FloatingActionButton) findViewById(R.id.filter2);
        clearFiltersFab = (FloatingActionButton) findViewById(R.id.filter4);
        filterEspecieFab = (FloatingActionButton) findViewById(R.id.filter3);
        removeLastFab = (FloatingActionButton) findViewById(R.id.filter6);
        filterSubespecieFab = (FloatingActionButton) findViewById(R.id.filter5);
        filterProveedorFab = (FloatingActionButton) findViewById(R.id.filter7);

        // The stock, discount and descending-sort buttons of the shared layout are not offered on
        // this screen.
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter_disccount).setVisibility(View.GONE);
        findViewById(R.id.filter_disccountpre).setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        removeLastFab.setVisibility(View.GONE);

        // Menú secundario (ordenar)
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

        // Filtros por rubro / subrubro / especie / subespecie
        if (!rubroLabel.equals("")) {
            // A level's button appears only when its label is not empty; tag 0 marks it as not
            // filtered.
            filterRubroFab.setVisibility(View.VISIBLE);
            filterRubroFab.setOnClickListener(this);
            filterRubroFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), rubroLabel, filterRubroFab);
        }
        if (!subrubroLabel.equals("")) {
            filterSubrubroFab.setVisibility(View.VISIBLE);
            filterSubrubroFab.setOnClickListener(this);
            filterSubrubroFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subrubroLabel, filterSubrubroFab);
        }
        if (!especieLabel.equals("")) {
            filterEspecieFab.setVisibility(View.VISIBLE);
            filterEspecieFab.setOnClickListener(this);
            filterEspecieFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), especieLabel, filterEspecieFab);
        }
        if (!subespecieLabel.equals("")) {
            filterSubespecieFab.setVisibility(View.VISIBLE);
            filterSubespecieFab.setOnClickListener(this);
            filterSubespecieFab.setTag(Integer.valueOf(0));
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subespecieLabel, filterSubespecieFab);
        }
        // The supplier filter needs the supplier-filter permission.
        if (usuario.getPermisos().isFiltroProveedores()) {
            filterProveedorFab.setVisibility(View.VISIBLE);
            filterProveedorFab.setOnClickListener(this);
            filterProveedorFab.setTag(Integer.valueOf(0));
            filterProveedorFab.setLabelText("Filtrar por proveedor");
        }

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists the active filters, one group per tag: the last search text for "1", each
                // level with a selection for "3", and a fixed star group for "4". With no tags the
                // tap does nothing.
                if (activeFilters.size() > 0) {
                    ArrayList grupos = new ArrayList<>();
                    for (String s : activeFilters) {
                        switch (s) {
                            case "1": {
                                ArrayList valores = new ArrayList<>();
                                UiHelpers.addGroup(valores, lastSearchQuery, "Búsqueda", valores, grupos);
                                break;
                            }
                            // A single "3" tag stands for all category and supplier levels, so
                            // every level that has a selection is shown.
                            case "3": {
                                if (rubroSelected.size() > 0) {
                                    grupos.add(new FilterGroup(rubroLabel, rubroSelected));
                                }
                                if (subrubroSelected.size() > 0) {
                                    grupos.add(new FilterGroup(subrubroLabel, subrubroSelected));
                                }
                                if (especieSelected.size() > 0) {
                                    grupos.add(new FilterGroup(especieLabel, especieSelected));
                                }
                                if (subespecieSelected.size() > 0) {
                                    grupos.add(new FilterGroup(subespecieLabel, subespecieSelected));
                                }
                                if (proveedorSelected.size() > 0) {
                                    grupos.add(new FilterGroup("Proveedores", proveedorSelected));
                                }
                                break;
                            }
                            case "4":
                                AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), grupos);
                                break;
                            default:
                                break;
                        }
                    }

                    HelperApp.buildFilterPopup(
                            Wizard_order_2_pro_remision.this,
                            statusText,
                            grupos
                    ).show();
                }
            }
        });

        helpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(Wizard_order_2_pro_remision.this);
                alerta.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_remision.this, "Información", false, false));
                alerta.setIcon(R.mipmap.ic_info_outline_black_24dp);
                alerta.setMessage("Guía de uso:\n\n" +
                        "\n" +
                        "- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\n" +
                        "Los criterios de búsqueda pueden ser: por código o nombre.\n" +
                        "\n" +
                        "- Para añadir una unidad al producto, tocar sobre el mismo\n" +
                        "\n" +
                        "- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al pedido automáticamente.\n" +
                        "Si el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n" +
                        "\n" +
                        "- Para añadir el producto al pedido, deslizar hacía la derecha.\n" +
                        "\n" +
                        "- Para descartar un producto, deslizar hacia la izquierda.\n" +
                        "\n" +
                        "- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n" +
                        "\n" +
                        "- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n" +
                        "\n" +
                        "- Para filtrar los items por " + rubroLabel + " y " + subrubroLabel + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n" +
                        "\n" +
                        "- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\n" +
                        "Presione nuevamente para visualizar la lista original.\n" +
                        "\n" +
                        "- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
                alerta.setCancelable(false);
                alerta.setPositiveButton("Entendido", new RemisionNoOpDialogListener());
                Dialog dialogo = alerta.create();
                dialogo.show();
                TextView messageView = (TextView) dialogo.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });

        clearFiltersFab.setOnClickListener(this);
        removeLastFab.setOnClickListener(this);
        // The star filter exists only when FILTRARESTERLLA is "1".
        if (!filterStarConfig.equals("1")) {
            starFab.setVisibility(View.GONE);
        } else {
            starFab.setLabelText("Productos Estrella");
            starFab.setImageResource(R.mipmap.star_off);
            starFab.setOnClickListener(this);
        }

        findViewById(R.id.sort_numeric).setVisibility(View.GONE);

        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // On open, the undo button mirrors the undo link's visibility and the clear button
                // shows only when there are tags. On close, the toolbar items come back unless the
                // order menu, opened from inside this menu, is showing.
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
                        setMenuItemsVisible(true);
                    }
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        orderMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Closing the order menu restores the toolbar items, and both paths reset
                // orderMenuOpen.
                if (opened) {
                    orderMenu.setVisibility(View.VISIBLE);
                } else {
                    setMenuItemsVisible(true);
                    orderMenu.setVisibility(View.GONE);
                }
                orderMenuOpen = false;
            }
        });

        clearFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearingAll is raised only for this call, so clearAllFilters resets every level.
                clearingAll = true;
                clearAllFilters(4);
                clearingAll = false;
            }
        });

        removeLastText = (TextView) findViewById(R.id.quitaultimo);
        removeLastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeLastFilter();
            }
        });

        if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
            filterEspecieFab.setVisibility(View.VISIBLE);
        }
        products = new ArrayList<>();
        productsBackup = new ArrayList<>();
        proveedorNames = UiHelpers.newList();
        rubroActive = false;
        especieActive = false;
        subespecieActive = false;
        proveedorActive = false;
        recycler = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), true);
        AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", usuario.getPermisos().codigoempresa);

        if (showRemisionDialog && comprobante.precios == 0) {
            HelperApp.showRemisionNotice(this);
        }
        // Mode 0 is the first load: it fills the category options, builds the adapter and the
        // paging, and shows the guide on first use.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Stores the menu and its items, takes the item-count icon as the badge LayerDrawable, and
     * sets up the two SearchViews. updateBadge runs at the end because earlier calls had no
     * drawable yet.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_producto_devolucion, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchCodeMenuItem = menu.findItem(R.id.action_search_code);
        itemCountMenuItem = menu.findItem(R.id.item_count);
        badgeDrawable = (LayerDrawable) itemCountMenuItem.getIcon();
        visualMenuItem = menu.findItem(R.id.action_visual);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        barcodeMenuItem = menu.findItem(R.id.action_barcode);

        menu.findItem(R.id.action_agregados).setTitle("Productos a Remitir");
        menu.findItem(R.id.action_devolertodo).setTitle("Remitir todo el pedido");

        // Quick load is hidden for clients whose getCr is 0.
        if (client.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            // Home stays on the toolbar when quick load is hidden.
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            ImageView searchBtn = (ImageView) searchView.findViewById(R.id.search_button);
            searchBtn.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));

            // Opening a search view records which search it is: text (3) or code (1).
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMode = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            // Closing the search drops tag "1" and the query and reloads in mode 1, unless
            // closingSearch is set.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!closingSearch) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        new ProductLoadTask(Wizard_order_2_pro_remision.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                    return false;
                }
            });
        }

        searchCodeView = (SearchView) searchCodeMenuItem.getActionView();
        if (searchCodeView != null) {
            // The code search accepts letters only when CODPRODALFA is "1"; otherwise the keyboard
            // is numeric.
            if (codprodAlfa.equals("1")) {
                searchCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            ImageView codeBtn = (ImageView) searchCodeView.findViewById(R.id.search_button);
            codeBtn.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));

            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMode = 1;
                }
            });
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!closingSearch) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        new ProductLoadTask(Wizard_order_2_pro_remision.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                    return false;
                }
            });
        }

        // The excluded empresaName hides the barcode and account items; otherwise
        // AppUtils.setMenuItemVisible decides about the account item from the user.
        if (empresaName.equals("razzini")) {
            barcodeMenuItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem ctaCorrienteItem = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(usuario, ctaCorrienteItem);
        }
        updateBadge();
        return true;
    }

    /**
     * Static state outlives the instance, so the company, address and condition positions and the
     * date and both comments go back to their defaults here and currentInstance is cleared; the
     * other statics keep their values.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (currentInstance == this) {
            currentInstance = null;
        }
        bonusSave = 0.0;
        bonusSave1 = 0.0;
        bonusSave2 = 0.0;
        savedCompanyIndex = -1;
        savedAddressIndex = -1;
        savedConditionIndex = -1;
        savedDate = "-1";
        savedComment = "-1";
        savedInternalComment = "-1";
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // The view of the cart opens only when the cart has items, but it can always be left.
            case R.id.action_agregados:
                if (selectedProducts.size() > 0 || !normalView) {
                    toggleSelectionMode();
                }
                break;

            case R.id.action_barcode:
                // Raises the scan flag before the scanner opens.
                barcodeScanPending = true;
                launchBarcodeScanner();
                break;

            case R.id.action_carga_rapida:
                // The draft is saved first so quick load receives the current remision; its result
                // returns as request 1.
                saveCartToRemision();

                intent = new Intent(this, CargaRapidaRemisionActivity.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", usuario);
                intent.putExtra("bonificacionsave", bonusSave);
                intent.putExtra("bonificacionsave1", bonusSave1);
                intent.putExtra("bonificacionsave2", bonusSave2);
                intent.putExtra("productos", selectedProducts);
                intent.putExtra("remisiones", remision);
                intent.putExtra("productos todos", allProducts);
                intent.putExtra("mostrarstock", stockMode);
                intent.putExtra("etiquetas", labelSettings);
                intent.putExtra("cajaproducto", cajaProducto);
                intent.putExtra("incrementar", incrementFlag);
                intent.putExtra("validarcantidad", validateFlag);
                intent.putExtra("modimgprod", productImageMode);
                intent.putExtra("isacopio", false);
                intent.putExtra("home", homeIndex);
                intent.putExtra("mode", mode);
                startActivityForResult(intent, 1);
                break;

            case R.id.action_cuentacorriente:
                Intent cuentaCorrienteIntent = new Intent(this, FichaActivity.class);
                cuentaCorrienteIntent.putExtra("usuario", usuario);
                cuentaCorrienteIntent.putExtra("cliente", client);
                cuentaCorrienteIntent.putExtra("from", -1);
                startActivity(cuentaCorrienteIntent);
                break;

            case R.id.action_devolertodo:
                // Asks before remitting everything; RemissionDialogOkListener handles the yes.
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
                confirmBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Remitir todo el pedido", false, false))
                        .setMessage("¿Desea remitir la totalidad de los productos?")
                        .setPositiveButton("SI", new RemissionDialogOkListener(this))
                        .setNegativeButton("NO", new RemisionNoOpDialogListener());
                confirmBuilder.show();
                break;

            case R.id.action_filtro:
                // Hides the toolbar items while the filter menu is open; its toggle listener shows
                // them again on close.
                setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;

            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, usuario);
                } else {
                    UsuarioModel homeUser = usuario;
                    HelperApp.openHome(this, HelperApp.buildHomeIntent(this, homeUser), "", homeUser);
                }
                break;

            case R.id.action_visual:
                // The icon is set from the layout in use before the flip. The adapter flags, the
                // field and the layout manager then switch together, between a one-column list and
                // a two-column grid.
                if (useListLayout) {
                    visualMenuItem.setIcon(getDrawable(R.mipmap.list_icon));
                } else {
                    visualMenuItem.setIcon(getDrawable(R.mipmap.grid_icon));
                }

                productAdapter.useListLayout = !productAdapter.useListLayout;
                productAdapter.viewType = (productAdapter.viewType == 0) ? 1 : 0;
                useListLayout = productAdapter.useListLayout;

                recycler.setLayoutManager(
                        useListLayout
                                ? new LinearLayoutManager(this)
                                : new GridLayoutManager(this, 2)
                );

                productAdapter.notifyDataSetChanged();
                break;

            case R.id.item_count:
                // Opens the detail screen with the cart. It first leaves the view of the cart
                // alone; an empty cart only shows a message.
                actionMenu.close(true);

                if (!normalView) {
                    toggleSelectionMode();
                }

                if (selectedProducts.size() > 0) {
                    boolean hasPendingItems = false;

                    // Ítems con cantidad que aún no fueron confirmados
                    for (int i = 0; i < selectedProducts.size(); i++) {
                        String cantidadStr = selectedProducts.get(i).getCantidad();
                        String estado = selectedProducts.get(i).getEnable();
                        // A line counts as pending when its quantity is above 0 but it has not
                        // been confirmed (state other than "N"). One such line is enough to ask
                        // before continuing.
                        if (!cantidadStr.isEmpty() && Float.valueOf(cantidadStr) > 0.0F && !estado.equals("N")) {
                            hasPendingItems = true;
                            break;
                        }
                    }

                    if (hasPendingItems) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        builder.setIcon(R.mipmap.ic_warning_black_24dp);
                        builder.setMessage("Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al pedido.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Sí", new ConfirmRemisionListener(this));
                        builder.setNegativeButton("No", new RemisionNoOpDialogListener());

                        Dialog dialog = builder.create();
                        dialog.show();

                        TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        msgView.setTypeface(Typeface.DEFAULT);
                    } else {
                        // With no pending lines, the cart is serialized into comprobante.json and
                        // sent to the detail screen with request 1, whose result reloads the
                        // lists.
                        ArrayList minProducts = new ArrayList<>();
                        int j = 0;
                        while (selectedProducts != null && j < selectedProducts.size()) {
                            j = AppUtils.addProductAndSum(selectedProducts.get(j), minProducts, j, 1);
                        }
                        comprobante.json = new Gson().toJson(minProducts);
                        remision.setComprobante2Model(comprobante);

                        Intent detailIntent = new Intent(this, Wizard_order_3_det_remision.class);
                        detailIntent.putExtra("cliente", client);
                        detailIntent.putParcelableArrayListExtra("productos min", minProducts);
                        detailIntent.putExtra("usuario", usuario);
                        detailIntent.putExtra("remisiones", remision);
                        detailIntent.putExtra("mode", mode);
                        detailIntent.putExtra("isacopio", false);
                        detailIntent.putExtra("home", homeIndex);
                        detailIntent.putExtra("cantidadpaginacion", "1");
                        detailIntent.putExtra("orden", "12");
                        startActivityForResult(detailIntent, 1);
                    }
                } else {
                    Dialog dialog = HelperApp.createMessageDialog(this,
                            getString(R.string.debe_seleccionar_producto),
                            "", "De acuerdo");
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every pause saves the draft, or deletes it when the cart is empty, except in "Editar" mode.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!mode.equals("Editar")) {
            saveCartToRemision();
        }
    }

    /**
     * True once the adapter's item count is at least totalItems, that is, once nothing is left to
     * page in.
     */
    @Override
    public final boolean isSelectionActive() {
        return totalItems <= productAdapter.getItemCount();
    }

    @Override
    public final UsuarioModel getUsuario() {
        return usuario;
    }

    @Override
    public final int getPriceType() {
        return 9;
    }

    /**
     * Starts ImageUploadTask with the company, product code, product name, user id and client id,
     * in that order.
     */
    @Override
    public final void onProductAction(String productCode, String productName) {
        new ImageUploadTask(this).execute(new String[]{companyCode, productCode, productName, usuario.getIdUsuario(), client.getIdentificador()});
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Background load: doInBackground filters and sorts, and onPostExecute uses the mode number
     * given to execute to decide what to update: 0 first load, 1 search, sort or star change, 3
     * category filter, 4 clear, 5 return from the detail screen, 6 label only.
     */
    public final class ProductLoadTask extends AsyncTask<Integer, Void, List<Object>> {

        public final Context context;

        public ProductLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final List<Object> doInBackground(Integer... modes) {
            AppDatabase appDatabase = AppDatabase.getInstance(context);
            Wizard_order_2_pro_remision activity = Wizard_order_2_pro_remision.this;
            // Supplier names and the code map are filled only once, on the worker thread of the
            // first load. A row that fails to parse is skipped.
            if (proveedorNames.size() == 0) {
                Cursor cursor = appDatabase.queryProveedores(usuario.getPermisos().codigoempresa);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            JSONObject json = new JSONObject(cursor.getString(1));
                            String code = HelperApp.getJsonString("codigo", json);
                            String name = HelperApp.getJsonString("nombre", json);
                            proveedorNames.add(name);
                            codeToNameMap.put(code, name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            ArrayList list = HelperApp.filterProducts(
                    activity, allProducts, activeFilters, searchQuery,
                    rubroBackup, subrubroBackup, especieBackup,
                    subespecieBackup, proveedorNameList,
                    rubroActive, subrubroActive, especieActive, subespecieActive, proveedorActive,
                    starActive, searchMode
            );

            // The result is [mode, list]. The list is added before sorting, but it is the same
            // object, so onPostExecute receives the sorted order.
            ArrayList<Object> result = new ArrayList<>();
            result.add(modes[0]);
            result.add(list);

            switch (orderMode) {
                case "1":
                    Collections.sort(list, new ProductNameComparator());
                    break;
                case "2":
                    Collections.sort(list, new ProductMinComparator());
                    break;
                case "3":
                    Collections.sort(list, new ProductNameComparator2());
                    break;
                case "4":
                    Collections.sort(list, new ProductNameDescComparator());
                    break;
                case "5":
                    Collections.sort(list, new PriceOriginalComparator());
                    break;
                case "6":
                    Collections.sort(list, new ProductOrderComparator());
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public final void onPreExecute() {
            // The wait dialog is dismissed at the end of onPostExecute.
            loadingDialog.show();
        }

        @Override
        public final void onPostExecute(List<Object> result) {
            Wizard_order_2_pro_remision activity = Wizard_order_2_pro_remision.this;
            if (!activity.isDestroyed()) {
                // Clearing both SearchViews can fire onQueryTextChange with an empty string, which
                // would blank searchQuery and queue a debounced search. The query is therefore
                // saved and put back, and the handler queue is emptied.
                String keptQuery = searchQuery;
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (searchCodeView != null) {
                    searchCodeView.setQuery("", false);
                    searchCodeView.clearFocus();
                }
                searchQuery = keptQuery;
                uiHandler.removeCallbacksAndMessages(null);
                skipNextSearch = false;
                int resultMode = (Integer) result.get(0);
                switch (resultMode) {
                    case 0: {
                        products = (List) result.get(1);
                        productsBackup = new ArrayList<>(products);
                        // The first load starts with no filter tags, even those passed in the
                        // intent.
                        activeFilters.clear();
                        List<ProductModel> loaded = products;
                        visibleProducts = loaded;
                        // No rows means the product table is empty. The dialog asks for a sync,
                        // and ExitConfirmListener3 handles its button.
                        if (loaded.size() <= 0) {
                            AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
                            alerta.setCustomTitle(HelperApp.createDialogTitle(activity, activity.getString(R.string.dialog_pago_tit), false, false));
                            alerta.setIcon(R.mipmap.ic_warning_black_24dp);
                            alerta.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
                            alerta.setCancelable(false);
                            alerta.setPositiveButton("De acuerdo", new ExitConfirmListener3(activity));
                            Dialog dialog = alerta.create();
                            dialog.show();
                            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                            messageView.setTypeface(Typeface.DEFAULT);
                        } else {
                            // buildCategoryLists(allProducts, 0, 1) returns [parents, children,
                            // map from parent to children], and the calls for levels 1-2 and 2-3
                            // fill the other maps. The options come from all document lines, not
                            // from the filtered rows.
                            ArrayList rubroData = HelperApp.buildCategoryLists(allProducts, 0, 1);
                            rubroOptions = (List) rubroData.get(0);
                            subrubroOptions = (List) rubroData.get(1);
                            subrubroOptionsAll = (List) rubroData.get(1);
                            rubroMap = (LinkedHashMap) rubroData.get(2);
                            AppDatabase.getInstance(activity);
                            subrubroMap = (LinkedHashMap) HelperApp.buildCategoryLists(allProducts, 1, 2).get(2);

                            // The especie options and map are built only when one of the especie
                            // labels is set.
                            if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
                                ArrayList especieData = HelperApp.buildCategoryLists(allProducts, 2, 3);
                                especieOptions = (List) especieData.get(0);
                                especieOptionsAll = (List) especieData.get(0);
                                subespecieOptions = (List) especieData.get(1);
                                subespecieOptionsAll = (List) especieData.get(1);
                                especieMap = (LinkedHashMap) especieData.get(2);
                            }
                            recycler.setLayoutManager(useListLayout ? new LinearLayoutManager(activity) : new GridLayoutManager(activity, 2));
                            for (ProductModel productModel : loaded) {
                                try {
                                    // A failed price calculation is only logged, and the product
                                    // keeps its stored price.
                                    // The line keeps its list price; the document's bonuses
                                    // apply to the totals.
                                    double finalPrice = HelperApp.parseDouble(productModel.getPrice());
                                    // Both price fields get the same text with two decimals and a
                                    // dot: 3 becomes "3.00".
                                    productModel.setPrice(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(finalPrice)));
                                    productModel.priceoriginal = String.format(Locale.ENGLISH, "%.2f", Double.valueOf(finalPrice));
                                } catch (Exception ex) {
                                    StringViewUtils.logError(ex, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                                }
                            }
                            refreshProductAdapter(loaded);
                            updateCountLabel(totalItems);

                            if (infiniteScrollController != null) {
                                infiniteScrollController.execute();
                            }
                            // Any pending page is cancelled, and a new paging controller replaces
                            // the old one, which is first told to execute().
                            deferredHandler.removeCallbacks(deferredLoader);
                            loadingMore = false;
                            RecyclerView recyclerView = recycler;
                            LoadingMoreFactory factory = new LoadingMoreFactory();
                            if (recyclerView.getAdapter() == null) {
                                throw new IllegalStateException("Adapter needs to be set!");
                            }
                            if (recyclerView.getLayoutManager() == null) {
                                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
                            }
                            SpanCountProvider spanCountProvider = new SpanCountProvider(recyclerView.getLayoutManager());
                            infiniteScrollController = new InfiniteScrollController(recyclerView, activity, true, factory, spanCountProvider);

                            // The guide shows only on first use: the primeruso_pantalla_v1 flag in
                            // the patron preferences is cleared after it is shown.
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("patron", Context.MODE_PRIVATE);
                            if (sharedPreferences.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseGuide(activity);
                                sharedPreferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }

                            // TourRunner is posted to the toolbar so it runs after the current
                            // layout pass.
                            toolbar.post(new TourRunner(15, activity));
                        }
                        // Remit-all requested by the intent runs once, after the first load, even
                        // when no products were found.
                        if (remitirTodo) {
                            remitirTodo = false;
                            openDetailScreen();
                        }
                        break;
                    }
                    case 1: {
                        // Mode 1 leaves productsBackup alone; mode 3 refreshes it as well.
                        refreshProductAdapter((List) result.get(1));
                        visibleProducts = (List) result.get(1);
                        updateCountLabel(totalItems);
                        break;
                    }
                    case 3: {
                        refreshProductAdapter((List) result.get(1));
                        productsBackup = new ArrayList<>((List) result.get(1));
                        visibleProducts = (List) result.get(1);
                        updateCountLabel(totalItems);
                        break;
                    }
                    case 4: {
                        new ArrayList<>((List) result.get(1));
                        refreshProductAdapter((List) result.get(1));
                        updateCountLabel(totalItems);
                        break;
                    }
                    case 5: {
                        // After a return from the detail screen, the reloaded list becomes the new
                        // base for paging and the badge is redrawn with the current cart count.
                        products = (List) result.get(1);
                        productsBackup = new ArrayList<>(products);
                        refreshProductAdapter(products);
                        updateCountLabel(totalItems);
                        updateBadge();
                        break;
                    }
                    case 6: {
                        new ArrayList<>((List) result.get(1));
                        updateCountLabel(totalItems);
                        break;
                    }
                    default:
                        break;
                }
                loadingDialog.dismiss();
            }
        }
    }

    public final class LoadingMoreFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // Inflates the paging footer and keeps its progress layout in loadingMoreLayout, so
            // isMultiSelect can show or hide the spinner.
            View inflatedView = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.loading_more_recyclerview, viewGroup, false);
            LinearLayout progressLayout = (LinearLayout) inflatedView.findViewById(R.id.circularprogressli);
            loadingMoreLayout = progressLayout;
            return new LoadingViewHolder(inflatedView);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }

    /**
     * Holder for the footer view; it binds nothing.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
