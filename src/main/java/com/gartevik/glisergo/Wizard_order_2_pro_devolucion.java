/*
 * Lets the user pick which lines of one voucher to return, and how many units of each, then hands
 * them to the detail screen and keeps a draft. buildProductsFromJson turns the voucher's full-line
 * and chosen-line JSON into allProducts (the filtered and shown rows), originalProducts and
 * selectedProducts, and reads category and supplier fields from the stored product rows. Search,
 * category and supplier filters, the star filter and sort changes edit shared state
 * (activeFilters, the per-level selections, sortOrder) and then start a LoadTask. The LoadTask's
 * integer mode tells onPostExecute how to refresh the list, the count label and the filter menus.
 * The detail, quick-load and barcode screens return through onActivityResult, which rebuilds the
 * lists or raises a scanned line's quantity up to its voucher quantity. onPause saves the
 * selection as a draft, or deletes the draft when nothing is selected, unless mode is "Editar".
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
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

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import dialogs.FilterDialogFragment;
import dialogs.ProgressWaitDialog;
import filters.FilterGroup;
import helper.ActionHandler;
import helper.BadgeDrawable;
import helper.AppDatabase;
import helper.HelperApp;
import helper.SpanCountProvider;
import paging.LoadingSpanLookup;
import helper.InfiniteScrollController;
import paging.LoadMoreAdapterFactory;
import app.async.TourRunner;
import adaptadores.UiHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_order_2_pro_devolucion extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, FilterDialogFragment.Listener {

    /**
     * Rows the adapter held when toggleListMode switched to the selected-only view; they are shown
     * again when switching back.
     */
    public ArrayList savedItems;
    public TextView statusText;
    /**
     * Check-all flags per filter level. They are handed to FilterDialogFragment, stored by
     * applyFilter and set back to false by every reset of that level.
     */
    public boolean rubroCheckAll = false;
    public boolean subrubroCheckAll = false;
    public boolean especieCheckAll = false;
    public boolean subespecieCheckAll = false;
    /**
     * Set true only around resetFilters calls from the clear-all button and the clear-filters
     * text. It makes resetFilters clear every level instead of only the level in filterMode.
     */
    public boolean resetting = false;
    public boolean proveedorCheckAll = false;
    public UsuarioModel usuario;
    public DevolucionesModel devolucion;
    public ArrayList<ProductModel> selectedProducts;
    public ClienteModel cliente;
    public Comprobante2Model comprobante;
    public Intent launchIntent;
    /**
     * The client's three discounts, parsed in onCreate and left at 0.0 when parsing fails.
     * showProducts copies them into the adapter and the quick-load screen receives them as extras.
     */
    public double bonusAmount = 0.0;
    public double bonusAmount1 = 0.0;
    public double bonusAmount2 = 0.0;
    public TextView clearFiltersText;
    public TextView removeLastText;
    /**
     * Read from the launch intent and forwarded to later screens; when it equals "Editar", onPause
     * does not save a draft.
     */
    public String mode = "";
    public FastScrollRecyclerView recycler;
    public adaptadores.ProductListAdapter2 adapter;
    /**
     * True while the filtered voucher list is shown; false while toggleListMode shows only
     * selectedProducts.
     */
    public boolean listVisible = true;
    public com.github.clans.fab.FloatingActionButton rubroFab;
    public com.github.clans.fab.FloatingActionButton subrubroFab;
    public com.github.clans.fab.FloatingActionButton especieFab;
    public com.github.clans.fab.FloatingActionButton subespecieFab;
    public com.github.clans.fab.FloatingActionButton clearFiltersFab;
    public com.github.clans.fab.FloatingActionButton proveedorFab;
    public FloatingActionMenu actionMenu;
    public FloatingActionMenu orderMenu;
    public Toolbar toolbar;
    /**
     * Last filtered result shown by LoadTask modes 0, 1 and 3.
     */
    public List<ProductModel> visibleProducts;
    /**
     * Current selection per level as returned by the filter dialog; after a reset it is the empty
     * list StringViewUtils.setButtonTag(0, …) returns.
     */
    public List<String> rubroSelected;
    public List<String> subrubroSelected;
    public List<String> especieSelected;
    public List<String> subespecieSelected;
    public List<String> proveedorSelected;
    public com.github.clans.fab.FloatingActionButton selectOrderFab;
    public com.github.clans.fab.FloatingActionButton sortDefaultFab;
    public com.github.clans.fab.FloatingActionButton sortNameDescFab;
    public com.github.clans.fab.FloatingActionButton sortNameAscFab;
    public com.github.clans.fab.FloatingActionButton sortAmountFab;
    public com.github.clans.fab.FloatingActionButton sortCodeDescFab;
    public com.github.clans.fab.FloatingActionButton sortCodeAscFab;
    public com.github.clans.fab.FloatingActionButton starFab;
    public com.github.clans.fab.FloatingActionButton removeLastFab;
    /**
     * Selection each level had before the last applyFilter, restored by removeLastFilter.
     * applyFilter empties the four category ones on every call, so only the level just changed
     * keeps something to undo; proveedorPrevious is not emptied there.
     */
    public ArrayList rubroPrevious;
    public ArrayList subrubroPrevious;
    public ArrayList especiePrevious;
    public ArrayList subespeciePrevious;
    public ArrayList proveedorPrevious;
    /**
     * Codes of the active filters in the order they were turned on: "1" text search, "3" category
     * or supplier filter, "4" star products. runSearch and applyFilter add their code only when it
     * is absent, and removeLastFilter works from the end of the list.
     */
    public ArrayList<String> activeFilters;
    /**
     * Selections handed to HelperApp.filterProducts; applyFilter assigns them the same list
     * objects as the matching *Selected fields.
     */
    public List<String> rubroSelectedCodes, subrubroSelectedCodes, especieSelectedCodes, subespecieSelectedCodes;
    /**
     * Supplier values handed to filterProducts, mapped from the dialog's selection through
     * proveedorMap in applyFilter.
     */
    public ArrayList proveedorSelectedNames;
    /**
     * Level whose dialog was opened last: 0 rubro, 1 subrubro, 2 especie, 3 subespecie, 4
     * supplier. applyFilter, resetFilters and removeLastFilter act on this level.
     */
    public int filterMode;
    /**
     * Passed to filterProducts: 3 after the name search view is opened, 1 after the code search
     * view is opened.
     */
    public int searchMode;
    public String screenKey;
    /**
     * Star filter state; flipped by the star button and by removeLastFilter, together with adding
     * or removing "4".
     */
    public boolean starOn;
    public boolean listMode;
    /**
     * Advanced by saveDevolucion on each save that has a selection.
     */
    public int sortCycle = 0;
    /**
     * Sort code: "1" to "6" each pick a comparator in LoadTask, and any other value, including the
     * initial empty string, keeps the filter's order. Set by the sort buttons or by the ORDPRODDEF
     * config row.
     */
    public String sortOrder = "";
    /**
     * Sort code applySortOrder treats as the default; onCreate overwrites it with sortOrder when
     * an ORDPRODDEF row applies.
     */
    public String defaultOrder = "3";
    /**
     * Choices offered by each level's dialog; a lower level is narrowed to the children of the
     * selection above it.
     */
    public List<String> rubroOptions;
    public List<String> subrubroOptions;
    public List<String> especieOptions;
    public List<String> subespecieOptions;
    /**
     * Full option lists built on the first load, used to restore narrowed options when a level is
     * reset.
     */
    public List<String> especieAll;
    public List<String> subrubroAll;
    public List<String> subespecieAll;
    /**
     * Whether each level currently filters; passed to filterProducts together with the selections.
     */
    public boolean rubroOn;
    public boolean subrubroOn;
    public boolean especieOn;
    public boolean subespecieOn;
    public boolean proveedorOn;
    public FloatingActionButton helpFab;
    public HelperApp helperApp;
    public ProgressWaitDialog loadingDialog;
    /**
     * Client identifier, or the internal code when the identifier is empty; part of the draft key.
     */
    public String documentCode = "";
    public String companyCode;
    /**
     * When true, closing a search view keeps the search filter; runSearch sets it back to false.
     */
    public boolean suppressClose;
    /**
     * Number of voucher lines after buildProductsFromJson, or of selected lines after LoadTask
     * mode 5. Above 100 it turns on the delayed load-more step and the loading footer.
     */
    public int itemsCount = 0;
    /**
     * FILTRARESTERLLA config value; only "1" shows the star filter button.
     */
    public String filterStarValue = "";
    /**
     * CODPRODALFA config value; "1" gives the code search a text keyboard, any other value a
     * numeric one.
     */
    public String codAlfaMode = "";
    public String searchQuery = "";
    /**
     * Last non-empty search text, shown in the filter popup under "Búsqueda".
     */
    public String lastSearchText = "";
    /**
     * Set by a submit so the pending debounce run does not search again; cleared by that run and
     * by each LoadTask result.
     */
    public boolean submittedQuery;
    public String rubroLabel, subrubroLabel, especieLabel, subespecieLabel, priceListLabel;
    public ArrayList loadedProductsCopy;
    /**
     * While true, the next label update keeps the remove-last text hidden; removeLastFilter sets
     * it again.
     */
    public boolean firstRun = true;
    public List<ProductModel> loadedProducts;
    /**
     * Both are built by buildProductsFromJson. originalProducts holds the objects that
     * selectedProducts shares; allProducts holds copies and is the list every filter runs over.
     */
    public ArrayList<ProductModel> originalProducts;
    public ArrayList<ProductModel> allProducts;
    public ArrayList<String> addedCodes = new ArrayList<>();
    /**
     * Number drawn on the toolbar badge.
     */
    public int cartCount = 0;
    public MenuItem itemCountItem, searchItem, searchCodeItem, visualItem, filterItem, barcodeItem;
    public LayerDrawable badgeLayer;
    public String companyConfig;
    /**
     * CLINUEVOBONI2 config value; "1" makes onCreate call clearBoni2 on clients whose identifier
     * is empty.
     */
    public String clienteBoni2 = "";
    public String modImgProd = "";
    public SearchView searchView;
    public SearchView searchCodeView;
    public int homeCode;
    /**
     * Supplier code to name, filled together with proveedorNames on the first LoadTask run.
     */
    public HashMap<String, String> proveedorMap;
    public ArrayList proveedorNames;
    /**
     * True from onSelectionChanged until loadMoreTask runs; isMultiSelect returns it.
     */
    public boolean loadingMore = false;
    /**
     * Launch flag asking that every line be selected at its voucher quantity once the first load
     * finishes.
     */
    public boolean devolverTodo;
    /**
     * True while the sort menu was opened from the filter menu, so closing the filter menu does
     * not bring the toolbar items back.
     */
    public boolean orderMenuActive = false;
    /**
     * CAJAPETIQUETA config value split on "-". Fields 3, 4, 7 and 8 name the filter levels, and
     * the whole array goes to the quick-load screen.
     */
    public String[] cajaParts;
    /** Labels of the product options dialog, set by the row's options click. */
    public String[] opcionesProducto;
    /**
     * Parent code to child codes for each level, used by applyFilter to narrow the options below a
     * selection.
     */
    public LinkedHashMap<String, ArrayList<String>> subrubroMap;
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    public LinkedHashMap<String, ArrayList<String>> subespecieMap;
    /**
     * Fixed values passed as extras to the quick-load screen.
     */
    public final String incrementMode = "1";
    public final String validateMode = "0";
    public final String cajaProducto = "111000000";
    public Menu menu;
    public Handler uiHandler;
    /**
     * Carries only the debounced search runnable, so removeCallbacksAndMessages(null) on it
     * cancels just that run.
     */
    public final Handler searchHandler = new Handler();
    public LinearLayout loadingFooter;
    /**
     * Endless-scroll controller on the product list, rebuilt after the first load and when the
     * full list is shown again.
     */
    public InfiniteScrollController paginator;

    @Override
    public final boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        submittedQuery = true;
        runSearch();
        return true;
    }

    /**
     * Writes "<count> Producto(s)" followed by the price-list label into statusText: 1 gives "1
     * Producto", 7 gives "7 Productos". It then colours the filter menu button and the toolbar
     * filter icon by whether any filter is active.
     */
    public final void updateCountLabel(int count) {
        adaptadores.UiHelpers.appendToView(adaptadores.UiHelpers.newBuilderWithInt(count).append(count == 1 ? " Producto" : " Productos"), priceListLabel, statusText);
        if (activeFilters.size() > 0) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            clearFiltersText.setVisibility(View.VISIBLE);
            filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (filterItem != null) {
                filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }
        // The remove-last text shows only when a filter is active, this is not the first update
        // after a load or undo, and the company config is not "empresademo".
        if (firstRun || clearFiltersText.getVisibility() == View.GONE || companyConfig.equals("empresademo")) {
            removeLastText.setVisibility(View.GONE);
        } else {
            removeLastText.setVisibility(View.VISIBLE);
        }
        firstRun = false;
        HelperApp.styleStatusText(this, statusText);
    }

    /**
     * The icon is chosen from the layout in use before the switch. The new layout comes from
     * flipping adapter.listLayout, and listMode copies it, so the two match; viewMode flips
     * between 0 and 1 alongside. A fresh LinearLayoutManager or two-column GridLayoutManager is
     * set, and notifyDataSetChanged redraws every row in the new form.
     */
    public final void toggleListLayout() {
        if (listMode) {
            visualItem.setIcon(getDrawable(R.mipmap.list_icon));
        } else {
            visualItem.setIcon(getDrawable(R.mipmap.grid_icon));
        }
        boolean listLayout = !adapter.listLayout;
        adapter.listLayout = listLayout;
        adapter.viewMode = adapter.viewMode == 0 ? 1 : 0;
        listMode = listLayout;

        if (listMode) {
            recycler.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recycler.setLayoutManager(new GridLayoutManager(recycler.getContext(), 2));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the especie level off: accent colour, empty selection, check-all false. Its options
     * are left alone; callers restore or narrow them.
     */
    public final void resetEspecieFilter() {
        especieOn = false;
        especieFab.setColorNormalResId(R.color.colorAccent);
        especieSelected = adaptadores.StringViewUtils.setButtonTag(0, especieFab);
        especieCheckAll = false;
    }

    /**
     * Turns the subespecie level off in the same way; its options are left to the caller.
     */
    public final void resetSubespecieFilter() {
        subespecieOn = false;
        subespecieFab.setColorNormalResId(R.color.colorAccent);
        subespecieSelected = adaptadores.StringViewUtils.setButtonTag(0, subespecieFab);
        subespecieCheckAll = false;
    }

    /**
     * Turns the subrubro level off in the same way; its options are left to the caller.
     */
    public final void resetSubrubroFilter() {
        subrubroOn = false;
        subrubroFab.setColorNormalResId(R.color.colorAccent);
        subrubroSelected = adaptadores.StringViewUtils.setButtonTag(0, subrubroFab);
        subrubroCheckAll = false;
    }

    /**
     * "Return everything": selects every voucher line from originalProducts at its voucher
     * quantity (numberorigin) and opens the detail screen at once with request code 1. The new
     * list shares its product objects with originalProducts.
     */
    public final void startDetailEditor() {
        // The list is new but the products are not, so setting number and enable below also
        // changes the objects in originalProducts.
        selectedProducts = new ArrayList<>(originalProducts);
        for (ProductModel product : selectedProducts) {
            // Example: a line with 5 units on the voucher gets number "5" and enable "N", the
            // marks a confirmed line carries.
            product.setNumber(product.getNumberorigin());
            product.setEnable("N");
        }
        showProducts(selectedProducts);
        ArrayList productMinList = new ArrayList<>();
        int i = 0;
        // addProductAndSum fills productMinList with the compact lines for the detail screen and
        // returns the index to continue from; the loop relies on that index moving past i.
        while (selectedProducts != null && i < selectedProducts.size()) {
            i = AppUtils.addProductAndSum(selectedProducts.get(i), productMinList, i, 1);
        }
        cartCount = selectedProducts.size();
        updateBadge();
        Intent intent = new Intent(this, Wizard_order_3_det.class);
        intent.putExtra("cliente", cliente);
        intent.putParcelableArrayListExtra("productos min", productMinList);
        intent.putExtra("usuario", usuario);
        intent.putExtra("devoluciones", devolucion);
        intent.putExtra("mode", mode);
        intent.putExtra("isacopio", false);
        intent.putExtra("home", homeCode);
        intent.putExtra("cantidadpaginacion", "1");
        intent.putExtra("orden", "12");
        intent.putExtra("fromdevolucion", true);
        // The detail screen's answer comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1);
        Toast.makeText(this, "Los productos se cargaron con las cantidades originales del comprobante", Toast.LENGTH_LONG).show();
    }

    /**
     * An empty query does nothing. Otherwise the text is kept for the filter popup, "1" is added
     * once to activeFilters, and LoadTask mode 1 filters and sorts allProducts again.
     */
    public final void runSearch() {
        if (!searchQuery.equals("")) {
            lastSearchText = searchQuery;
            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }
            new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            suppressClose = false;
        }
    }

    /**
     * Called from onPause and before the quick-load screen opens. With a selection, the compact
     * selected lines go into comprobante.json, and the whole return, with client and user, is
     * saved as a "devoluciones" draft under this screen's key, documentCode, user id and company.
     * With no selection, the stored report under the same type, document, user and company is
     * deleted.
     */
    public final void saveDevolucion() {
        if (selectedProducts.size() > 0) {
            // sortCycle runs 1, 2, 3, 4, 1…: from 4 it goes to 1, from 0 or 2 it goes up by one.
            if (sortCycle == 4) {
                sortCycle = 1;
            } else {
                ++sortCycle;
            }
            devolucion.setClienteModel(cliente);
            devolucion.setUsuarioModel(usuario);
            ArrayList productMinList = new ArrayList<>();
            int j = 0;
            while (selectedProducts != null && j < selectedProducts.size()) {
                j = AppUtils.addProductAndSum(selectedProducts.get(j), productMinList, j, 1);
            }
            comprobante.json = new Gson().toJson(productMinList);
            devolucion.setComprobante2Model(comprobante);
            helperApp.saveDraft("devoluciones", devolucion, screenKey, documentCode, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
        } else {
            AppDatabase.getInstance(this).deleteReporte("devoluciones", documentCode, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
        }
    }

    /**
     * With resetting set, every level, the star filter and the whole activeFilters list are
     * cleared and all options restored. Otherwise only the level in filterMode and the levels
     * below it are cleared, and "3" is dropped only if no other level is still on. Either way
     * LoadTask mode 4 reloads the list and refreshes the label.
     */
    public final void resetFilters(int step) {
        actionMenu.close(true);
        // Two calls are needed: while the field holds text, SearchView's close action first clears
        // the text and only a second call collapses the view.
        if (!this.searchView.isIconified()) {
            this.searchView.setIconified(true);
            this.searchView.setIconified(true);
        }
        if (!this.searchCodeView.isIconified()) {
            this.searchCodeView.setIconified(true);
            this.searchCodeView.setIconified(true);
        }
        if (resetting) {
            rubroOn = false;
            rubroFab.setColorNormalResId(R.color.colorAccent);
            rubroSelected = adaptadores.StringViewUtils.setButtonTag(0, rubroFab);
            rubroCheckAll = false;
            subrubroOn = false;
            subrubroFab.setColorNormalResId(R.color.colorAccent);
            subrubroSelected = adaptadores.StringViewUtils.setButtonTag(0, subrubroFab);
            subrubroCheckAll = false;
            especieOn = false;
            especieFab.setColorNormalResId(R.color.colorAccent);
            especieSelected = adaptadores.StringViewUtils.setButtonTag(0, especieFab);
            especieCheckAll = false;
            subespecieOn = false;
            subespecieFab.setColorNormalResId(R.color.colorAccent);
            subespecieSelected = adaptadores.StringViewUtils.setButtonTag(0, subespecieFab);
            subespecieCheckAll = false;
            proveedorOn = false;
            proveedorFab.setColorNormalResId(R.color.colorAccent);
            proveedorSelected = adaptadores.StringViewUtils.setButtonTag(0, proveedorFab);
            proveedorCheckAll = false;
            activeFilters.clear();
            starFab.setColorNormalResId(R.color.colorAccent);
            starOn = false;
            removeLastFab.setVisibility(View.GONE);
            subrubroOptions = new ArrayList<>(subrubroAll);
            especieOptions = new ArrayList<>(especieAll);
            subespecieOptions = new ArrayList<>(subespecieAll);
        } else {
            // Example: filterMode 1 clears subrubro, especie and subespecie and gives the last two
            // their full option lists back, while rubro and supplier stay as they are. With rubro
            // still on, "3" stays in activeFilters.
            switch (filterMode) {
                case 4:
                    proveedorOn = false;
                    proveedorFab.setColorNormalResId(R.color.colorAccent);
                    proveedorSelected = adaptadores.StringViewUtils.setButtonTag(0, proveedorFab);
                    proveedorCheckAll = false;
                    if (!rubroOn && !subrubroOn && !especieOn && !subespecieOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 3:
                    resetSubespecieFilter();
                    if (!rubroOn && !subrubroOn && !especieOn && !proveedorOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 2:
                    resetEspecieFilter();
                    resetSubespecieFilter();
                    subespecieOptions = new ArrayList<>(subespecieAll);
                    if (!rubroOn && !subrubroOn && !subespecieOn && !proveedorOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 1:
                    resetSubrubroFilter();
                    resetEspecieFilter();
                    resetSubespecieFilter();
                    especieOptions = new ArrayList<>(especieAll);
                    subespecieOptions = new ArrayList<>(subespecieAll);
                    if (!rubroOn && !especieOn && !subespecieOn && !proveedorOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 0:
                    rubroOn = false;
                    rubroFab.setColorNormalResId(R.color.colorAccent);
                    rubroSelected = adaptadores.StringViewUtils.setButtonTag(0, rubroFab);
                    rubroCheckAll = false;
                    resetSubrubroFilter();
                    resetEspecieFilter();
                    resetSubespecieFilter();
                    subrubroOptions = new ArrayList<>(subrubroAll);
                    especieOptions = new ArrayList<>(especieAll);
                    subespecieOptions = new ArrayList<>(subespecieAll);
                    if (!subrubroOn && !especieOn && !subespecieOn && !proveedorOn) {
                        activeFilters.remove("3");
                    }
                default:
            }
        }
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
    }

    @Override
    public final void applyFilter(List<String> selection, boolean checkAll) {
        if (!activeFilters.contains("3")) {
            activeFilters.add("3");
        }
        // Only the level changed below gets a value to undo; the other category levels lose
        // theirs.
        rubroPrevious = new ArrayList<>();
        subrubroPrevious = new ArrayList<>();
        especiePrevious = new ArrayList<>();
        subespeciePrevious = new ArrayList<>();
        switch (filterMode) {
            case 4:
                proveedorPrevious = new ArrayList<>(proveedorSelected);
                proveedorOn = true;
                proveedorFab.setColorNormalResId(R.color.colorPrimary);
                proveedorFab.setTag(1);
                proveedorSelected = selection;
                proveedorCheckAll = checkAll;
                ArrayList<String> proveedorFiltroNombres = new ArrayList<>();
                // the dialog lists the suppliers' names, the lines hold their codes
                for (String proveedorCodigo : selection) {
                    proveedorFiltroNombres.add(HelperApp.getKeyForValue(proveedorCodigo, proveedorMap));
                }
                proveedorSelectedNames = proveedorFiltroNombres;
                break;
            case 3:
                subespeciePrevious = new ArrayList<>(subespecieSelected);
                subespecieOn = true;
                subespecieFab.setColorNormalResId(R.color.colorPrimary);
                subespecieFab.setTag(1);
                subespecieSelected = selection;
                subespecieCheckAll = checkAll;
                subespecieSelectedCodes = selection;
                break;
            case 2:
                especiePrevious = new ArrayList<>(especieSelected);
                especieOn = true;
                especieFab.setColorNormalResId(R.color.colorPrimary);
                especieFab.setTag(1);
                especieSelected = selection;
                especieCheckAll = checkAll;
                especieSelectedCodes = selection;
                subespecieOptions = HelperApp.collectChildren(subespecieMap, selection);
                resetSubespecieFilter();
                break;
            case 1:
                subrubroPrevious = new ArrayList<>(subrubroSelected);
                subrubroOn = true;
                subrubroFab.setColorNormalResId(R.color.colorPrimary);
                subrubroFab.setTag(1);
                subrubroSelected = selection;
                subrubroCheckAll = checkAll;
                subrubroSelectedCodes = selection;
                especieOptions = HelperApp.collectChildren(especieMap, selection);
                resetEspecieFilter();
                subespecieOptions = HelperApp.collectChildren(subespecieMap, especieOptions);
                resetSubespecieFilter();
                break;
            case 0:
                rubroPrevious = new ArrayList<>(rubroSelected);
                rubroOn = true;
                rubroFab.setColorNormalResId(R.color.colorPrimary);
                rubroFab.setTag(1);
                rubroSelected = selection;
                rubroCheckAll = checkAll;
                rubroSelectedCodes = selection;
                // Example: choosing rubros A and B offers only their subrubros, then only the
                // especies of those subrubros, then only the subespecies of those especies; every
                // lower selection is cleared.
                subrubroOptions = HelperApp.collectChildren(subrubroMap, selection);
                resetSubrubroFilter();
                especieOptions = HelperApp.collectChildren(especieMap, subrubroOptions);
                resetEspecieFilter();
                subespecieOptions = HelperApp.collectChildren(subespecieMap, especieOptions);
                resetSubespecieFilter();
            default:
        }
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
    }

    /**
     * Highlights the button for sortOrder and sets the other four to accent. A code without a
     * case, such as "6", changes none of the five. LoadTask mode 1 then re-sorts, and the sort
     * menu is hidden.
     */
    public final void applySortOrder() {
        selectOrderFab.setColorNormalResId(R.color.colorPrimary);
        switch (sortOrder) {
            case "5":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorPrimary);
                break;
            case "4":
                sortNameDescFab.setColorNormalResId(R.color.colorPrimary);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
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
            case "2":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
                sortCodeDescFab.setColorNormalResId(R.color.colorPrimary);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorAccent);
                break;
            case "1":
                sortNameDescFab.setColorNormalResId(R.color.colorAccent);
                sortCodeAscFab.setColorNormalResId(R.color.colorPrimary);
                sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
                sortNameAscFab.setColorNormalResId(R.color.colorAccent);
                sortAmountFab.setColorNormalResId(R.color.colorAccent);
                break;
        }
        // When the chosen code is the default, only the default button stays highlighted,
        // whichever button matched above.
        if (sortOrder.equals(defaultOrder)) {
            sortDefaultFab.setColorNormalResId(R.color.colorPrimary);
            sortNameDescFab.setColorNormalResId(R.color.colorAccent);
            sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
            sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
            sortNameAscFab.setColorNormalResId(R.color.colorAccent);
            sortAmountFab.setColorNormalResId(R.color.colorAccent);
        } else {
            sortDefaultFab.setColorNormalResId(R.color.colorAccent);
        }
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        orderMenu.setVisibility(View.GONE);
    }

    /**
     * Undoes the filter whose code UiHelpers.getFromEnd(activeFilters, 1) returns. Star: its code
     * is removed, the star is turned off and the list reloads. Category or supplier: the level in
     * filterMode gets its previous selection back. Search: the code and the query are cleared and
     * the list reloads. With no active filter, only the label is refreshed.
     */
    public final void removeLastFilter() {
        if (activeFilters.size() > 0) {
            // firstRun keeps the remove-last text hidden on the next label update.
            firstRun = true;
            switch ((String) UiHelpers.getFromEnd(activeFilters, 1)) {
                case "4":
                    activeFilters.remove("4");
                    // starOn flips alongside the removed code, and the button returns to its off
                    // look.
                    starOn = !starOn;
                    starFab.setColorNormalResId(R.color.colorAccent);
                    starFab.setImageResource(R.mipmap.star_off);
                    new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    break;
                case "3":
                    // Only the level in filterMode is undone, even when other levels changed
                    // earlier. When its previous selection was empty, resetFilters clears the
                    // level as if it had never been set; otherwise "3" stays in activeFilters and
                    // the level stays on.
                    switch (filterMode) {
                        case 4:
                            proveedorSelected = new ArrayList<>(proveedorPrevious);
                            // The supplier values are rebuilt from the restored selection through
                            // proveedorMap, as applyFilter does.
                            proveedorSelectedNames = HelperApp.getKeysForValues(proveedorPrevious, proveedorMap);
                            if (proveedorPrevious.size() == 0) {
                                resetFilters(4);
                            } else {
                                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 3:
                            subespecieSelected = new ArrayList<>(subespeciePrevious);
                            subespecieSelectedCodes = new ArrayList<>(subespeciePrevious);
                            if (subespeciePrevious.size() == 0) {
                                resetFilters(4);
                            } else {
                                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 2:
                            especieSelected = new ArrayList<>(especiePrevious);
                            especieSelectedCodes = new ArrayList<>(especiePrevious);
                            if (especiePrevious.size() == 0) {
                                resetFilters(4);
                            } else {
                                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 1:
                            subrubroSelected = new ArrayList<>(subrubroPrevious);
                            subrubroSelectedCodes = new ArrayList<>(subrubroPrevious);
                            if (subrubroPrevious.size() == 0) {
                                resetFilters(4);
                            } else {
                                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                            break;
                        case 0:
                            rubroSelected = new ArrayList<>(rubroPrevious);
                            rubroSelectedCodes = new ArrayList<>(rubroPrevious);
                            if (rubroPrevious.size() == 0) {
                                resetFilters(4);
                            } else {
                                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                            }
                        default:
                    }
                    break;
                case "1":
                    // Same effect as closing a search view: no search code, empty query, mode 1
                    // reload.
                    activeFilters.remove("1");
                    searchQuery = "";
                    new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    break;
            }
        } else {
            updateCountLabel(itemsCount);
        }
    }

    @Override
    public final synchronized boolean isMultiSelect() {
        if (itemsCount > 100 && loadingFooter != null) {
            loadingFooter.setVisibility(View.VISIBLE);
        } else if (loadingFooter != null) {
            loadingFooter.setVisibility(View.GONE);
        }
        return loadingMore;
    }

    @Override
    public final boolean isSelectionActive() {
        return itemsCount <= adapter.getItemCount();
    }

    public final void buildProductsFromJson() {
        // jsonTodos holds every line of the voucher. Each line's numberorigin is set to its
        // voucher quantity, the upper bound a return of that line may reach.
        List allFromJson = Arrays.asList(new Gson().fromJson(comprobante.jsonTodos, ProductMinModel[].class));
        for (int i = 0; i < allFromJson.size(); i++) {
            ((ProductMinModel) allFromJson.get(i)).setNumberorigin(((ProductMinModel) allFromJson.get(i)).getNumber());
        }
        // json holds the lines already chosen, matched to voucher lines by identificador. A match
        // is marked "N", keeps the voucher quantity in numberorigin and takes the chosen quantity
        // in number; e.g. voucher 5 and chosen 2 give numberorigin "5" and number "2". cartCount
        // counts every matching pair.
        if (!comprobante.json.equals("")) {
            List selectedFromJson = Arrays.asList(new Gson().fromJson(comprobante.json, ProductMinModel[].class));
            cartCount = 0;
            for (int i = 0; i < selectedFromJson.size(); i++) {
                for (int i1 = 0; i1 < allFromJson.size(); i1++) {
                    if (((ProductMinModel) allFromJson.get(i1)).getIdentificador().equals(((ProductMinModel) selectedFromJson.get(i)).getIdentificador())) {
                        ((ProductMinModel) allFromJson.get(i1)).setEnable("N");
                        ((ProductMinModel) allFromJson.get(i1)).setNumberorigin(((ProductMinModel) allFromJson.get(i1)).getNumber());
                        ((ProductMinModel) allFromJson.get(i1)).setNumber(((ProductMinModel) selectedFromJson.get(i)).getNumber());
                        ++cartCount;
                    }
                }
            }
        }

        // All three lists are rebuilt from scratch on each call.
        selectedProducts = new ArrayList<>();
        originalProducts = new ArrayList<>();
        allProducts = new ArrayList<>();

        for (int i = 0; i < allFromJson.size(); i++) {
            // Chosen lines go into selectedProducts as the same objects stored in
            // originalProducts; the others get enable "S" and number "0".
            ProductModel productoConfirmado = ProductMinModel.toProductModel((ProductMinModel) allFromJson.get(i));
            productoConfirmado.priceoriginal = ((ProductMinModel) allFromJson.get(i)).getPriceoriginal();
            productoConfirmado.setNumberorigin(((ProductMinModel) allFromJson.get(i)).getNumberorigin());
            if (((ProductMinModel) allFromJson.get(i)).getEnable().equals("N")) {
                productoConfirmado.setEnable(((ProductMinModel) allFromJson.get(i)).getEnable());
                productoConfirmado.setNumber(((ProductMinModel) allFromJson.get(i)).getNumber());
                selectedProducts.add(productoConfirmado);
            } else {
                productoConfirmado.setEnable("S");
                productoConfirmado.setNumber("0");
            }

            // Category and supplier fields come from the stored product row with this code, whose
            // JSON is in column 1. Without such a row they are empty strings.
            Cursor cursor = AppDatabase.getInstance(this).getTableRowById(productoConfirmado.getCode(), "product");
            if (cursor != null && cursor.moveToFirst()) {
                ProductModel productoDb = new Gson().fromJson(cursor.getString(1), ProductModel.class);
                productoConfirmado.rubro = productoDb.rubro;
                productoConfirmado.subrubro = productoDb.subrubro;
                productoConfirmado.especie = productoDb.especie;
                productoConfirmado.subespecie = productoDb.subespecie;
                productoConfirmado.setProve(productoDb.getProve());
            } else {
                productoConfirmado.rubro = "";
                productoConfirmado.subrubro = "";
                productoConfirmado.especie = "";
                productoConfirmado.subespecie = "";
                productoConfirmado.setProve("");
            }
            if (cursor != null) {
                cursor.close();
            }
            originalProducts.add(productoConfirmado);

            // allProducts gets a copy with the same selection state; filters, loadMoreTask and the
            // quick-load screen use this list.
            ProductModel productCopy = productoConfirmado.copy();
            productCopy.priceoriginal = ((ProductMinModel) allFromJson.get(i)).getPriceoriginal();
            if (((ProductMinModel) allFromJson.get(i)).getEnable().equals("N")) {
                productCopy.setEnable(((ProductMinModel) allFromJson.get(i)).getEnable());
                productCopy.setNumber(((ProductMinModel) allFromJson.get(i)).getNumber());
            } else {
                productCopy.setEnable("S");
                productCopy.setNumber("0");
            }
            allProducts.add(productCopy);
        }
        // itemsCount is the number of voucher lines, selected or not.
        itemsCount = allProducts.size();
    }

    /**
     * The first call creates the adapter with this list and attaches it. Later calls refresh the
     * three discounts and point the adapter at the given list object, so later changes to that
     * list show on the next notify. The badge is refreshed only when cartCount is not zero.
     */
    public final void showProducts(List<ProductModel> products) {
        if (adapter == null) {
            adapter = new adaptadores.ProductListAdapter2(-1, products, "", "", cliente, modImgProd, false, companyCode);
            recycler.removeAllViews();
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.discountPercent1 = Double.valueOf(bonusAmount);
            adapter.discountPercent2 = bonusAmount1;
            adapter.discountPercent3 = bonusAmount2;
            adapter.products = products;
            adapter.notifyDataSetChanged();
        }
        if (cartCount != 0) {
            updateBadge();
        }
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Debounce: every change cancels the pending run and schedules a new one 4 seconds later,
        // so typing "abc" quickly searches once, 4 s after the "c". If a submit already searched,
        // the run skips the search and resets the flag.
        searchQuery = newText;
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!submittedQuery) {
                    runSearch();
                }
                submittedQuery = false;
            }
        }, 4000L);
        return true;
    }

    /**
     * Does nothing until onCreateOptionsMenu has set badgeLayer. The BadgeDrawable already in the
     * ic_badge layer is reused, otherwise a new one is made. mutate() keeps the change out of the
     * state the icon shares with other drawables.
     */
    public final void updateBadge() {
        if (badgeLayer != null) {
            Drawable reuseDrawable = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;
            if (reuseDrawable != null && reuseDrawable instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuseDrawable;
            } else {
                badge = new BadgeDrawable(this);
            }
            badge.setText(String.valueOf(cartCount));
            badgeLayer.mutate();
            badgeLayer.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    /**
     * Switches between the filtered voucher list and a view of only the selected lines. Going to
     * the selected view stops paging (execute() on the old controller, the pending load-more
     * cancelled), saves the current rows in savedItems and hides search, barcode, filter and the
     * status text. Coming back attaches a new InfiniteScrollController and shows savedItems again.
     */
    public final void toggleListMode() {
        if (listVisible) {
            if (paginator != null) {
                paginator.execute();
            }
            uiHandler.removeCallbacks(loadMoreTask);
            loadingMore = false;
            savedItems = new ArrayList<>(adapter.products);
            searchItem.setVisible(false);
            searchCodeItem.setVisible(false);
            barcodeItem.setVisible(false);
            filterItem.setVisible(false);
            statusText.setVisibility(View.GONE);
            // A new list, so changes made to the shown list do not add or remove entries of
            // selectedProducts.
            showProducts(new ArrayList<>(selectedProducts));
        } else {
            RecyclerView recyclerView = recycler;
            LoadingFooterCallback footerCallback = new LoadingFooterCallback();
            // The controller needs an adapter and a layout manager on the recycler; these checks
            // throw at once if either is missing.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            LoadingSpanLookup spanLookup = new SpanCountProvider(recyclerView.getLayoutManager());
            paginator = new InfiniteScrollController(recyclerView, this, true, footerCallback, spanLookup);
            searchItem.setVisible(true);
            searchCodeItem.setVisible(true);
            barcodeItem.setVisible(true);
            filterItem.setVisible(true);
            statusText.setVisibility(View.VISIBLE);
            showProducts(savedItems);
        }
        listVisible = !listVisible;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch closes both floating menus before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
            orderMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The discounts go back to 0.0 when the screen is destroyed.
        bonusAmount = 0.0;
        bonusAmount1 = 0.0;
        bonusAmount2 = 0.0;
    }

    /**
     * Plain holder for the loading footer row; binding does nothing.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final void onSelectionChanged() {
        if (itemsCount > 100) {
            loadingMore = true;
            uiHandler.postDelayed(loadMoreTask, 2000L);
        }
    }

    /**
     * Supplies the footer row for InfiniteScrollController. Creating it stores the row's progress
     * layout in loadingFooter, so isMultiSelect can show or hide it.
     */
    public final class LoadingFooterCallback implements LoadMoreAdapterFactory {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View itemView = adaptadores.UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.circularprogressli);
            loadingFooter = layout;
            return new LoadingViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder() {
        }

    }

    /**
     * Request code 3; the read code returns to onActivityResult under "code".
     */
    public final void openBarcodeScanner() {
        Intent barcodeIntent = new Intent(getApplicationContext(), BarCodeActivity.class);
        barcodeIntent.putExtra("barcode", true);
        this.startActivityForResult(barcodeIntent, 3);
    }

    /**
     * Hides or shows the toolbar items and the back arrow while the filter menu is open. Any
     * exception, such as a null menu or item before the menu is inflated, is caught and only
     * logged, leaving the items changed up to that point.
     */
    public final void setMenuVisible(boolean visible) {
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
            if (visible) {
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                this.toolbar.setNavigationIcon(null);
            }
        } catch (Exception ignored) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Puts an edited product in place of every entry with the same code, keeping each position.
     * For a new product, an entry also matches when its code contains "_" and matchesPrefix
     * accepts it. The product is appended only when nothing matched and allowAdd is set. cartCount
     * then becomes the list size.
     */
    public final void replaceOrAddProduct(List<ProductModel> products, ProductModel modifiedProduct, boolean allowAdd) {
        boolean replaced = false;
        for (int i = 0; i < products.size(); i++) {
            String codigoModificado = modifiedProduct.getCode();
            boolean altIdentical = products.get(i).getCode().contains("_");
            if (products.get(i).getCode().equals(codigoModificado) || modifiedProduct.isnew && altIdentical && UiHelpers.matchesPrefix(codigoModificado, "_", 0, products.get(i).getCode())) {
                // Removing and inserting at i keeps the entry's position in the list.
                products.remove(products.get(i));
                products.add(i, modifiedProduct);
                replaced = true;
            }
        }
        if (!replaced && allowAdd) products.add(modifiedProduct);
        cartCount = products.size();
        updateBadge();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (resultCode == RESULT_OK) {
            // Request 1 comes back from the detail screen or the quick-load screen with the
            // products, the return and the added codes. The return's voucher replaces comprobante,
            // buildProductsFromJson rebuilds the three product lists from its JSON, and LoadTask
            // mode 5 shows them.
            if (requestCode == 1) {
                if (searchItem != null) searchItem.setVisible(true);
                if (searchCodeItem != null) searchCodeItem.setVisible(true);
                listVisible = true;
                addedCodes = new ArrayList<>();
                selectedProducts = returnedIntent.getParcelableArrayListExtra("productos");
                devolucion = (DevolucionesModel) returnedIntent.getParcelableExtra("devoluciones");
                addedCodes = returnedIntent.getStringArrayListExtra("array_count");
                cartCount = selectedProducts.size();
                if (devolucion != null) {
                    comprobante = devolucion.getComprobante2Model();
                }
                buildProductsFromJson();
                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 5);
                return;
            }
            // Request 3 carries a scanned barcode. getCodBarraData maps it to product codes, and
            // productCodes[0] is looked for only among the rows the adapter currently holds.
            if (requestCode == 3 && returnedIntent != null) {
                String barcodeRead = returnedIntent.getStringExtra("code");
                boolean isProductInList = false;
                final ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                String[] productCodes = AppDatabase.getInstance(this).getCodBarraData(barcodeRead, companyCode);
                int itemI = 0;
                for (ProductModel item : adapter.products) {
                    if (item.getCode().equals(productCodes[0])) {
                        isProductInList = true;
                        // TONE_SUP_ERROR marks a found product here; the not-found case below
                        // plays TONE_CDMA_ABBR_ALERT.
                        toneGen1.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                        try {
                            // A line not yet marked "N" joins the selection and the badge before
                            // the quantity check, so it stays selected even when the dialog below
                            // refuses the extra unit.
                            if (!item.getEnable().equals("N")) {
                                ++cartCount;
                                addedCodes.add(item.getCode());
                                updateBadge();
                                selectedProducts.add(item);
                            }
                            String amountToSell;
                            double amount2;
                            // Each scan adds one unit, capped by the voucher quantity. Example:
                            // number "2" and numberorigin "3" give 3.0, which is accepted, and
                            // number becomes "3.0" through String.valueOf(double). A further scan
                            // gives 4.0 > 3, and the dialog states the limit of 3 units. Parse
                            // failures go to the catch below and are only printed.
                            amountToSell = item.getNumberorigin();
                            double atsum = Double.parseDouble(item.getNumber());
                            amount2 = Double.parseDouble(amountToSell);
                            atsum++;

                            if (atsum > amount2) {
                                AlertDialog.Builder builder;
                                builder = new AlertDialog.Builder(this);
                                builder.setMessage("La cantidad máxima a devolver de este producto son " + amountToSell + (amountToSell.equals("1") ? " unidad" : " unidades"));
                                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new WizardDevolucionConfirmListener(this));
                                final AlertDialog dialog;
                                TextView messageView;
                                dialog = builder.create();
                                dialog.show();
                                messageView = dialog
                                        .findViewById(android.R.id.message);
                                Typeface.createFromAsset(
                                        getAssets(), "fonts/coolvetica_rg.ttf");
                                messageView.setTypeface(Typeface.DEFAULT);
                            } else {
                                item.setNumber(String.valueOf(atsum));
                                item.setEnable("N");
                                // Entries of selectedProducts with this code take the new
                                // quantity, since they may be objects other than the adapter row.
                                for (ProductModel selected : selectedProducts) {
                                    if (selected.getCode().equals(item.getCode())) {
                                        selected.setNumber(item.getNumber());
                                    }
                                }
                                // Removing and reinserting the row at the same index, with
                                // matching notifications, redraws just that row.
                                adapter.products.remove(itemI);
                                adapter.notifyItemRemoved(itemI);
                                adapter.products.add(itemI, item);
                                adapter.notifyItemInserted(itemI);

                                // The scanner reopens at once, so units can be scanned in a row;
                                // after the limit dialog it does not reopen.
                                openBarcodeScanner();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    itemI++;
                }
                if (!isProductInList) {
                    AlertDialog.Builder builder;
                    toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                    builder = new AlertDialog.Builder(this);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                    builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    builder.setMessage("El producto con el código de barras " + barcodeRead + " no se ha encontrado.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DevolucionConfirmClickListener(this));
                    final AlertDialog dialog;
                    TextView messageView;
                    dialog = builder.create();
                    dialog.show();
                    messageView = dialog
                            .findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(),
                            "fonts/coolvetica_rg.ttf");
                    messageView.setTypeface(Typeface.DEFAULT);
                }
                // The generator is released a second later, after the 150 ms or 200 ms tone has
                // had time to play.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toneGen1.release();
                    }
                }, 1000L);
                return;
            }

        } else if (requestCode == 1 && returnedIntent != null) {
            selectedProducts = returnedIntent.getParcelableArrayListExtra("productos");
        }
    }

    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        orderMenu.close(true);
        orderMenuActive = false;
        FragmentManager manager;
        FilterDialogFragment fragment2;
        switch (v.getId()) {
            case R.id.filter:
                filterMode = 0;
                fragment2 = new FilterDialogFragment();
                fragment2.setup(23, "Filtros por " + rubroLabel, this, rubroOptions,
                        new ArrayList<>(rubroSelected), rubroCheckAll);
                fragment2.setCancelable(false);
                manager = this.getFragmentManager();
                fragment2.show(manager, "Filtros por " + rubroLabel);
                break;
            case R.id.filter2:
                filterMode = 1;
                fragment2 = new FilterDialogFragment();
                fragment2.setup(23, "Filtros por " + subrubroLabel, this, subrubroOptions,
                        new ArrayList<>(subrubroSelected), subrubroCheckAll);
                fragment2.setCancelable(false);
                manager = this.getFragmentManager();
                fragment2.show(manager, "Filtros por " + subrubroLabel);
                break;
            case R.id.filter3:
                filterMode = 2;
                fragment2 = new FilterDialogFragment();
                fragment2.setup(23, "Filtros por " + especieLabel, this, especieOptions,
                        new ArrayList<>(especieSelected), especieCheckAll);
                fragment2.setCancelable(false);
                manager = this.getFragmentManager();
                fragment2.show(manager, "Filtros por " + especieLabel);
                break;
            case R.id.filter4:
                // Clear-all runs resetFilters with resetting set, so every level is cleared, not
                // only the one in filterMode.
                if (activeFilters.size() > 0) {
                    resetting = true;
                    resetFilters(4);
                    resetting = false;
                }
                break;
            case R.id.filter5:
                filterMode = 3;
                fragment2 = new FilterDialogFragment();
                fragment2.setup(23, "Filtros por " + subespecieLabel, this, subespecieOptions,
                        new ArrayList<>(subespecieSelected), subespecieCheckAll);
                fragment2.setCancelable(false);
                manager = this.getFragmentManager();
                fragment2.show(manager, "Filtros por " + subespecieLabel);
                break;
            case R.id.filter6:
                if (activeFilters.size() > 0) {
                    removeLastFilter();
                }
                break;
            case R.id.filter7:
                filterMode = 4;
                fragment2 = new FilterDialogFragment();
                // Suppliers are offered by name; applyFilter maps the chosen ones through
                // proveedorMap.
                fragment2.setup(23, "Filtros por proveedores", this, proveedorNames,
                        new ArrayList<>(proveedorSelected), proveedorCheckAll);
                fragment2.setCancelable(false);
                manager = this.getFragmentManager();
                fragment2.show(manager, "Filtros por proveedores");
                break;
            case R.id.ordenar_por_defecto:
                sortOrder = defaultOrder;
                applySortOrder();
                break;
            case R.id.ordenar_nombre_desc:
                sortOrder = "4";
                applySortOrder();
                break;
            case R.id.ordenar_nombre_asc:
                sortOrder = "3";
                applySortOrder();
                break;
            case R.id.ordenar_codigo_desc:
                sortOrder = "2";
                applySortOrder();
                break;
            case R.id.ordenar_codigo_asc:
                sortOrder = "1";
                applySortOrder();
                break;
            case R.id.ordenar_importe:
                sortOrder = "5";
                applySortOrder();
                break;
            case R.id.sort_alphabetic:
                // The star toggles filter "4" on or off and reloads with mode 1.
                starOn = !starOn;
                if (starOn) {
                    starFab.setColorNormalResId(R.color.colorPrimary);
                    starFab.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    starFab.setColorNormalResId(R.color.colorAccent);
                    starFab.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.select_order:
                orderMenu.setVisibility(View.VISIBLE);
                orderMenu.open(true);
                // Marks the sort menu as open so that closing the filter menu leaves the toolbar
                // items hidden.
                orderMenuActive = true;
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String view = HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, newConfig);
        switch (view) {
            case "2":
                ArrayList productList = new ArrayList<>();
                List mainList;
                if (comprobante != null && !comprobante.json.equals(""))
                    mainList = Arrays.asList(new Gson().fromJson(comprobante.json, ProductMinModel[].class));
                else
                    mainList = null;
                int i = 0;
                while (mainList != null && i < mainList.size()) {
                    i = adaptadores.UiHelpers.addProductAndSum((ProductMinModel) mainList.get(i), productList, i, 1);
                }
                Intent intent = new Intent(this, Wizard_order_2_pro_p1.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", mode);
                intent.putParcelableArrayListExtra("productos", productList);
                intent.putStringArrayListExtra("filtros", activeFilters);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_devolucion);
        helperApp = new HelperApp<>(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new DevolucionBackClickListener(this));
        // The launch intent carries the user, the client and, once a voucher is chosen, the return
        // holding it.
        launchIntent = getIntent();
        usuario = (UsuarioModel) launchIntent.getParcelableExtra("usuario");
        devolucion = (DevolucionesModel) launchIntent.getParcelableExtra("devoluciones");
        cliente = (ClienteModel) launchIntent.getParcelableExtra("cliente");
        if (devolucion != null)
            comprobante = devolucion.getComprobante2Model();
        else devolucion = new DevolucionesModel();
        // A new return (from the client list) has no voucher yet: the client's vouchers are shown,
        // and choosing one opens this screen again with it.
        if (comprobante == null) {
            startActivity(new Intent(this, ComprobantesPreviews.class).putExtra("cliente", cliente).putExtra("usuario", usuario));
            finish();
            return;
        }
        devolucion.setClienteModel(cliente);
        devolucion.setUsuarioModel(usuario);
        devolverTodo = launchIntent.getBooleanExtra("devolvertodo", false);
        homeCode = launchIntent.getIntExtra("home", 0);
        // Lower-case short class name of this screen, used as part of the draft key in
        // saveDevolucion.
        screenKey = getComponentName().getShortClassName().toLowerCase();
        // Needs comprobante, which is set above.
        buildProductsFromJson();
        mode = launchIntent.getStringExtra("mode");
        companyCode = usuario.getPermisos().codigoempresa;
        // Each discount is parsed on its own, so a failure leaves only that value at 0.0.
        try {
            bonusAmount = Double.parseDouble(cliente.getBonifica());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            bonusAmount1 = Double.parseDouble(cliente.getBon1());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            bonusAmount2 = Double.parseDouble(cliente.getBon2());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Price-list label built from the client's identifier, name and price list through the
        // str_lista_de_precios format; updateCountLabel appends it after the product count.
        StringBuilder priceStringBuilder = new StringBuilder(" ");
        String priceString = getString(R.string.str_lista_de_precios);
        Object[] priceListArgs = {cliente.getIdentificador(), cliente.getName(), cliente.getListapre()};
        priceListLabel = adaptadores.StringViewUtils.appendFormattedArgs(priceString, priceListArgs, priceStringBuilder);

        rubroOptions = new ArrayList<>();
        subrubroOptions = new ArrayList<>();
        especieOptions = new ArrayList<>();
        subespecieOptions = new ArrayList<>();
        rubroSelected = new ArrayList<>();
        subrubroSelected = new ArrayList<>();
        especieSelected = new ArrayList<>();
        subespecieSelected = new ArrayList<>();
        proveedorSelected = new ArrayList<>();
        rubroPrevious = new ArrayList<>();
        subrubroPrevious = new ArrayList<>();
        proveedorPrevious = new ArrayList<>();
        activeFilters = UiHelpers.newList();
        rubroSelectedCodes = new ArrayList<>();
        subrubroSelectedCodes = new ArrayList<>();
        especieSelectedCodes = new ArrayList<>();
        subespecieSelectedCodes = new ArrayList<>();
        proveedorSelectedNames = new ArrayList<>();
        especiePrevious = UiHelpers.newList();
        subespeciePrevious = new ArrayList<>();
        filterMode = 0;
        helperApp = new HelperApp<>(this);
        documentCode = (cliente.getIdentificador().equals("")) ? cliente.getCodigoInterno() : cliente.getIdentificador();
        starOn = false;
        listMode = true;
        searchMode = 3;
        proveedorMap = new HashMap<>();
        especieOptions = new ArrayList<>();
        especieAll = new ArrayList<>();
        subespecieOptions = new ArrayList<>();
        subespecieAll = new ArrayList<>();

        // Filters passed by an earlier screen replace the empty list, though LoadTask mode 0
        // clears activeFilters when the first load ends.
        if (launchIntent.getStringArrayListExtra("filtros") != null) {
            activeFilters = launchIntent.getStringArrayListExtra("filtros");
        }

        // Default level names; a CAJAPETIQUETA row can replace them.
        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";
        modImgProd = "";
        suppressClose = false;
        uiHandler = new Handler();


        // Company config value; updateCountLabel compares it with "empresademo".
        companyConfig = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        AppDatabase db = AppDatabase.getInstance(this);
        // When the config is shared, rows of any company apply; otherwise only rows whose empresa
        // is this company. A later row with the same campo overwrites an earlier one.
        boolean shared = db.isConfigShared(companyCode);
        Cursor c = db.getTableRows("appconfig");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    try {
                        JSONObject object = new JSONObject(c.getString(1));
                        if (object.getString("campo").equals("FILTRARESTERLLA")) {
                            if (shared || object.getString("empresa").equals(companyCode)) {
                                filterStarValue = object.getString("valor");
                            }
                        }
                        if (object.getString("campo").equals("CODPRODALFA")) {
                            if (shared || object.getString("empresa").equals(companyCode)) {
                                codAlfaMode = object.getString("valor");
                            }
                        }
                        if (object.getString("campo").equals("CAJAPETIQUETA")) {
                            if (shared || object.getString("empresa").equals(companyCode)) {
                                // Splitting with limit -1 keeps empty trailing fields, so
                                // positions stay fixed. Fields 3 and 4 replace the rubro and
                                // subrubro labels only when non-empty; fields 7 and 8 always
                                // replace especie and subespecie, and an empty one hides that
                                // filter button below. With fewer fields, the index exception is
                                // caught after the earlier assignments: five fields set fields 3
                                // and 4 and leave especie and subespecie at their defaults.
                                cajaParts = object.getString("valor").split("-", -1);
                                try {
                                    if (!cajaParts[3].equals("")) {
                                        rubroLabel = cajaParts[3];
                                    }
                                    if (!cajaParts[4].equals("")) {
                                        subrubroLabel = cajaParts[4];
                                    }
                                    especieLabel = cajaParts[7];
                                    subespecieLabel = cajaParts[8];
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        if (object.getString("campo").equals("CLINUEVOBONI2")) {
                            if (shared || object.getString("empresa").equals(companyCode)) {
                                clienteBoni2 = object.getString("valor");
                            }
                        }
                        // Example: "3" gives sortOrder "3", "2" gives "1" and "1" gives "6". Any
                        // other value keeps sortOrder, and defaultOrder still copies it, so both
                        // can stay empty.
                        if (object.getString("campo").equals("ORDPRODDEF")) {
                            if (shared || object.getString("empresa").equals(companyCode)) {
                                String valor = object.getString("valor");
                                char charAt = 8;
                                switch (valor) {
                                    case "3":
                                        charAt = 'C';
                                        break;
                                    case "2":
                                        charAt = 'B';
                                        break;
                                    case "1":
                                        charAt = 'A';
                                        break;
                                }
                                switch (charAt) {
                                    case 'C':
                                        sortOrder = "3";
                                        break;
                                    case 'B':
                                        sortOrder = "1";
                                        break;
                                    case 'A':
                                        sortOrder = "6";
                                        break;
                                }

                                defaultOrder = sortOrder;
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        // With CLINUEVOBONI2 set to "1", a client with an empty identifier gets clearBoni2.
        if (cliente.getIdentificador().equals("") && clienteBoni2.equals("1")) {
            cliente.clearBoni2();
        }

        db.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode);


        helpFab = findViewById(R.id.fab);
        // Buttons this screen does not use are hidden.
        findViewById(R.id.fab2).setVisibility(View.GONE);
        actionMenu = findViewById(R.id.action_menu);
        statusText = findViewById(R.id.estado);
        starFab = findViewById(R.id.sort_alphabetic);
        rubroFab = findViewById(R.id.filter);
        subrubroFab = findViewById(R.id.filter2);
        clearFiltersFab = findViewById(R.id.filter4);
        especieFab = findViewById(R.id.filter3);
        removeLastFab = findViewById(R.id.filter6);
        subespecieFab = findViewById(R.id.filter5);
        proveedorFab = findViewById(R.id.filter7);
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter_disccount).setVisibility(View.GONE);
        findViewById(R.id.filter_disccountpre).setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        removeLastFab.setVisibility(View.GONE);
        orderMenu = findViewById(R.id.action_menu_orden);
        selectOrderFab = findViewById(R.id.select_order);
        selectOrderFab.setVisibility(View.VISIBLE);
        selectOrderFab.setOnClickListener(this);
        sortNameDescFab = findViewById(R.id.ordenar_nombre_desc);
        sortNameAscFab = findViewById(R.id.ordenar_nombre_asc);
        sortAmountFab = findViewById(R.id.ordenar_importe);
        sortCodeDescFab = findViewById(R.id.ordenar_codigo_desc);
        sortCodeAscFab = findViewById(R.id.ordenar_codigo_asc);
        sortDefaultFab = findViewById(R.id.ordenar_por_defecto);
        sortDefaultFab.setColorNormalResId(R.color.colorPrimary);
        sortNameDescFab.setOnClickListener(this);
        sortNameAscFab.setOnClickListener(this);
        sortAmountFab.setOnClickListener(this);
        sortCodeDescFab.setOnClickListener(this);
        sortCodeAscFab.setOnClickListener(this);
        sortDefaultFab.setOnClickListener(this);

        // A level's filter button is shown and wired only when its label is not empty.
        if (!rubroLabel.equals("")) {
            rubroFab.setVisibility(View.VISIBLE);
            rubroFab.setOnClickListener(this);
            rubroFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), rubroLabel, rubroFab);
        }

        if (!subrubroLabel.equals("")) {
            subrubroFab.setVisibility(View.VISIBLE);
            subrubroFab.setOnClickListener(this);
            subrubroFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subrubroLabel, subrubroFab);
        }

        if (!especieLabel.equals("")) {
            especieFab.setVisibility(View.VISIBLE);
            especieFab.setOnClickListener(this);
            especieFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), especieLabel, especieFab);
        }

        if (!subespecieLabel.equals("")) {
            subespecieFab.setVisibility(View.VISIBLE);
            subespecieFab.setOnClickListener(this);
            subespecieFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subespecieLabel, subespecieFab);
        }

        // The supplier filter depends on the user's permission, not on a label.
        if (usuario.getPermisos().isFiltroProveedores()) {
            proveedorFab.setVisibility(View.VISIBLE);
            proveedorFab.setOnClickListener(this);
            proveedorFab.setTag(0);
            proveedorFab.setLabelText("Filtrar por proveedor");
        }

        // Tapping the product count shows a popup of every active filter: the star, each non-empty
        // category or supplier selection, and the last search text.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList groups;
                if (activeFilters.size() > 0) {
                    groups = new ArrayList<>();
                    for (String filter : activeFilters) {
                        switch (filter) {
                            case "4":
                                ArrayList<String> starItems = adaptadores.StringViewUtils.singletonList("Estrella");
                                String starLabel = "Productos Estrella";
                                groups.add(new FilterGroup(starLabel, starItems));
                                break;
                            case "3":
                                if (rubroSelected.size() > 0) {
                                    FilterGroup group = new FilterGroup(rubroLabel, rubroSelected);
                                    groups.add(group);
                                }
                                if (subrubroSelected.size() > 0) {
                                    FilterGroup group = new FilterGroup(subrubroLabel, subrubroSelected);
                                    groups.add(group);
                                }
                                if (especieSelected.size() > 0) {
                                    FilterGroup group = new FilterGroup(especieLabel, especieSelected);
                                    groups.add(group);
                                }
                                if (subespecieSelected.size() > 0) {
                                    FilterGroup group = new FilterGroup(subespecieLabel, subespecieSelected);
                                    groups.add(group);
                                }
                                if (proveedorSelected.size() > 0) {
                                    FilterGroup group = new FilterGroup("Proveedores", proveedorSelected);
                                    groups.add(group);
                                }
                                break;
                            case "1":
                                ArrayList searchItems = new ArrayList<>();
                                adaptadores.UiHelpers.addGroup(searchItems, lastSearchText, "Búsqueda", searchItems, groups);
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(Wizard_order_2_pro_devolucion.this, statusText, groups).show();
                }
            }
        });

        // Shows the fixed usage guide, with the rubro and subrubro labels inserted.
        helpFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Wizard_order_2_pro_devolucion.this);
                builder.setCustomTitle(HelperApp.createDialogTitle(
                        Wizard_order_2_pro_devolucion.this, "Información", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de" +
                        " búsqueda utilice el icono con forma de lupa, ubicado en la parte" +
                        " superior derecha.\nLos criterios de búsqueda pueden ser: por código o" +
                        " nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para" +
                        " añadir mas de una unidad al producto, mantener presionado sobre el mismo" +
                        ". Luego el producto quedará añadido al pedido automáticamente.\nSi el producto ya esta añadio" +
                        " al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o" +
                        " modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir" +
                        " el producto al pedido, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la" +
                        " izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior" +
                        " izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior" +
                        " izquierda.\n\n- Para filtrar los items por " + rubroLabel + " y " + subrubroLabel + " utilizar el botón de menú ubicado en la parte inferior" +
                        " izquierda.\n\n- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items" +
                        " que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad." +
                        "\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item" +
                        " hasta que aparezca la ventana para cargar los mismos.");

                builder.setCancelable(false);
                builder.setPositiveButton("Entendido", new helper.NoOpClickListener());
                final AlertDialog dialog;
                TextView messageView;
                dialog = builder.create();
                dialog.show();
                messageView = dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(),
                        "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });

        clearFiltersFab.setOnClickListener(this);

        removeLastFab.setOnClickListener(this);

        // The star button appears only when FILTRARESTERLLA is "1".
        if (!filterStarValue.equals("1")) {
            starFab.setVisibility(View.GONE);
        } else {
            starFab.setLabelText("Productos Estrella");
            starFab.setImageResource(R.mipmap.star_off);
            starFab.setOnClickListener(this);
        }
        findViewById(R.id.sort_numeric).setVisibility(View.GONE);

        // Opening shows the remove-last button only when the remove-last text is visible, and the
        // clear button only when a filter is active. Closing hides the menu and brings back the
        // toolbar items, unless the sort menu was opened from it.
        actionMenu
                .setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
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
                            if (!orderMenuActive)
                                setMenuVisible(true);
                            actionMenu.setVisibility(View.GONE);
                        }
                    }
                });
        // Closing the sort menu brings back the toolbar items; either way orderMenuActive ends
        // false.
        orderMenu
                .setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (opened) {
                            orderMenu.setVisibility(View.VISIBLE);

                        } else {
                            setMenuVisible(true);
                            orderMenu.setVisibility(View.GONE);
                        }
                        orderMenuActive = false;
                    }
                });


        clearFiltersText = findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetting = true;
                resetFilters(4);
                resetting = false;
            }
        });


        removeLastText = findViewById(R.id.quitaultimo);
        removeLastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastFilter();
            }
        });
        // The especie button is also shown when only the subespecie label is set.
        if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
            especieFab.setVisibility(View.VISIBLE);
        }

        loadedProducts = new ArrayList<>();
        loadedProductsCopy = new ArrayList<>();
        proveedorNames = UiHelpers.newList();
        rubroOn = false;
        especieOn = false;
        subespecieOn = false;
        proveedorOn = false;
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);
        AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", usuario.getPermisos().codigoempresa);

        // First load, mode 0: builds the filter option lists, sets up paging and may run
        // return-all.
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Runs the same filter over allProducts again and appends only the rows beyond those the
     * adapter holds. Example: 50 rows shown and 120 matches add rows 50 to 119 at position 50;
     * when the adapter holds as many or more, nothing is added. It then clears loadingMore.
     */
    public final Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            List<ProductModel> listR = HelperApp.filterProducts(Wizard_order_2_pro_devolucion.this, allProducts, activeFilters, searchQuery, rubroSelectedCodes, subrubroSelectedCodes, especieSelectedCodes, subespecieSelectedCodes, proveedorSelectedNames, rubroOn, subrubroOn, especieOn, subespecieOn, proveedorOn, starOn, searchMode);
            int pos = adapter.products.size();
            List<ProductModel> newItems = listR.subList(Math.min(pos, listR.size()), listR.size());
            adapter.products.addAll(newItems);
            adapter.notifyItemRangeInserted(pos, newItems.size());
            loadedProductsCopy.addAll(newItems);
            loadingMore = false;
        }
    };

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_producto_devolucion, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);
        badgeLayer = (LayerDrawable) itemCountItem.getIcon();
        visualItem = menu.findItem(R.id.action_visual);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);

        // Clients with cr 0 get no quick-load entry, and home is always shown on the toolbar
        // instead.
        if (cliente.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Opening the name search sets searchMode 3, opening the code search sets 1;
            // filterProducts reads it.
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            // Closing a search view drops the search filter, empties the query and reloads, unless
            // suppressClose is set.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!suppressClose) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        new LoadTask(Wizard_order_2_pro_devolucion.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }

                    return false;
                }
            });
        }

        searchCodeView = (SearchView) searchCodeItem.getActionView();
        if (searchCodeView != null) {
            // Code search takes text only when CODPRODALFA is "1"; otherwise numbers.
            if (codAlfaMode.equals("1")) searchCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
            else {
                searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            ((ImageView) searchCodeView.findViewById(R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 1;
                }
            });
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!suppressClose) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        new LoadTask(Wizard_order_2_pro_devolucion.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                    return false;
                }
            });
        }
        // The badge can be drawn only now that badgeLayer exists.
        updateBadge();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog dialog;
        TextView messageView;
        AlertDialog.Builder builder;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the detail screen with the selected lines, after returning to the full list
            // view. A selected line with a positive quantity that is not marked "N" counts as
            // unconfirmed, e.g. number "2" with enable "S", and a confirmation dialog appears
            // instead. An empty selection only shows a message.
            case R.id.item_count:
                actionMenu.close(true);
                if (!listVisible) {
                    toggleListMode();
                }
                if (selectedProducts.size() > 0) {
                    boolean isUnconfirmed = false;
                    for (int pn = 0; pn < selectedProducts.size(); pn++) {
                        String isq = selectedProducts.get(pn).getNumber();
                        String tipo = selectedProducts.get(pn).getEnable();
                        if (!isq.isEmpty() && Float.valueOf(isq) > 0 && !tipo.equals("N")) {
                            isUnconfirmed = true;
                            break;
                        }
                    }
                    if (isUnconfirmed) {

                        builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        builder.setIcon(R.mipmap.ic_warning_black_24dp);
                        builder.setMessage("Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al pedido.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Sí", new DevolucionConfirmClickListener2(this));
                        builder.setNegativeButton("No", new helper.NoOpClickListener());
                        dialog = builder.create();
                        dialog.show();
                        messageView = dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                        return super.onOptionsItemSelected(item);
                    }
                    openDetail();
                } else {
                    Dialog messageDialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (messageDialog != null) {
                        messageDialog.show();
                    }
                }
                break;
            case R.id.action_carga_rapida:
                // The draft is saved first. The quick-load screen gets allProducts and answers
                // through request code 1, like the detail screen.
                saveDevolucion();
                intent = new Intent(this, CargaRapidaDevolucionesActivity.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("bonificacionsave", bonusAmount);
                intent.putExtra("bonificacionsave1", bonusAmount1);
                intent.putExtra("bonificacionsave2", bonusAmount2);
                intent.putExtra("devoluciones", devolucion);
                intent.putExtra("devolucionlista", allProducts);
                intent.putExtra("mostrarstock", 2);
                intent.putExtra("etiquetas", cajaParts);
                intent.putExtra("cajaproducto", cajaProducto);
                intent.putExtra("incrementar", incrementMode);
                intent.putExtra("validarcantidad", validateMode);
                intent.putExtra("modimgprod", modImgProd);
                intent.putExtra("isacopio", false);
                intent.putExtra("home", homeCode);
                intent.putExtra("mode", mode);
                startActivityForResult(intent, 1);
                break;
            case R.id.action_agregados:
                // The selected-only view opens only when something is selected, but it can always
                // be left.
                if (selectedProducts.size() > 0 || !listVisible) {
                    toggleListMode();
                }
                break;

            case R.id.action_visual:
                toggleListLayout();
                break;

            // Asks before returning everything; the answer goes to ReturnOrderConfirmListener.
            case R.id.action_devolertodo:
                builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Devolver todo", false, false))
                        .setMessage("¿Desea Devolver la totalidad de los productos?")
                        .setPositiveButton("SI", new ReturnOrderConfirmListener(this))
                        .setNegativeButton("NO", new ClosePromptListener());
                builder.show();
                break;
            case R.id.action_home:
                // Home opens either the alternate home or the one for this user's screen type, as
                // HelperApp.usesAlternateHome decides.
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, usuario);
                } else {
                    UsuarioModel currentUser = usuario;
                    HelperApp.openHome(this, HelperApp.getScreenType(this, currentUser), "", currentUser);
                }
                break;
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_filtro:
                // Hides the toolbar items while the filter menu is open; closing the menu restores
                // them.
                setMenuVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the selected lines into comprobante.json and opens the detail screen with request
     * code 1.
     */
    public final void openDetail() {
        ArrayList productMinList = new ArrayList<>();
        int j = 0;
        // Lines are combined into productMinList; addProductAndSum returns the index to continue
        // from.
        while (selectedProducts != null && j < selectedProducts.size()) {
            j = AppUtils.addProductAndSum(selectedProducts.get(j), productMinList, j, 1);
        }
        comprobante.json = new Gson().toJson(productMinList);
        devolucion.setComprobante2Model(comprobante);
        Intent intent = new Intent(this, Wizard_order_3_det.class);
        intent.putExtra("cliente", cliente);
        intent.putParcelableArrayListExtra("productos min", productMinList);
        intent.putExtra("usuario", usuario);
        intent.putExtra("devoluciones", devolucion);
        intent.putExtra("mode", mode);
        intent.putExtra("isacopio", false);
        intent.putExtra("home", homeCode);
        intent.putExtra("cantidadpaginacion", "1");
        intent.putExtra("orden", "12");
        intent.putExtra("fromdevolucion", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Saves or deletes the draft each time the screen is paused, except when mode is "Editar".
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!mode.equals("Editar")) {
            saveDevolucion();
        }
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
     * Filters and sorts allProducts on a pool thread under a loading dialog. The Integer parameter
     * is a mode echoed back as the first result element beside the list, and onPostExecute
     * branches on it: 0 first load, 1 search, sort or star change, 3 filter applied or undone, 4
     * filters reset, 5 return from the detail screen, 6 label only.
     */
    public final class LoadTask extends AsyncTask<Integer, List<ProductModel>, List<Object>> {

        public final Context context;

        public LoadTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected List<Object> doInBackground(Integer... param) {
            AppDatabase productsDatabase = AppDatabase.getInstance(this.context);
            // Suppliers are read only while proveedorNames is empty, that is on the first run;
            // each row's JSON in column 1 gives a code and a name.
            if (proveedorNames.size() == 0) {
                Cursor cursorProveedor = productsDatabase.queryProveedores(usuario.getPermisos().codigoempresa);
                if (cursorProveedor.moveToFirst()) {
                    do {
                        try {
                            JSONObject prov = new JSONObject(cursorProveedor.getString(1));
                            String proveedorCodigo = HelperApp.getJsonString("codigo", prov);
                            String proveedorNombre = HelperApp.getJsonString("nombre", prov);
                            proveedorNames.add(proveedorNombre);
                            proveedorMap.put(proveedorCodigo, proveedorNombre);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } while (cursorProveedor.moveToNext());
                }
                cursorProveedor.close();
            }
            // The list is put into the result before sorting, but sorting is in place, so the
            // result holds the sorted list.
            List<ProductModel> selectedList = HelperApp.filterProducts(Wizard_order_2_pro_devolucion.this, allProducts, activeFilters, searchQuery, rubroSelectedCodes, subrubroSelectedCodes, especieSelectedCodes, subespecieSelectedCodes, proveedorSelectedNames, rubroOn, subrubroOn, especieOn, subespecieOn, proveedorOn, starOn, searchMode);
            List<Object> list = new ArrayList<>();
            list.add(param[0]);
            list.add(selectedList);
            int sortMode;
            // Sort code to comparator: "1" ProductNameComparator3, "2" ProductDescComparator, "3"
            // ProductNameComparator4, "4" ProductNameDescComparator2, "5" PriceComparator, "6"
            // ProductComparator. Any other code, such as the initial empty string, keeps the
            // filter's order.
            switch (sortOrder) {
                case "2":
                    sortMode = 1;
                    break;
                case "3":
                    sortMode = 2;
                    break;
                case "4":
                    sortMode = 3;
                    break;
                case "5":
                    sortMode = 4;
                    break;
                case "6":
                    sortMode = 5;
                    break;
                case "1":
                    sortMode = 0;
                    break;
                default:
                    sortMode = -1;
                    break;
            }
            switch (sortMode) {
                case 5:
                    Collections.sort(selectedList, new ProductComparator());
                    break;
                case 4:
                    Collections.sort(selectedList, new PriceComparator());
                    break;
                case 3:
                    Collections.sort(selectedList, new ProductNameDescComparator2());
                    break;
                case 2:
                    Collections.sort(selectedList, new ProductNameComparator4());
                    break;
                case 1:
                    Collections.sort(selectedList, new ProductDescComparator());
                    break;
                case 0:
                    Collections.sort(selectedList, new ProductNameComparator3());
                    break;
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            AlertDialog dialog;
            TextView messageView;
            AlertDialog.Builder builder;
            // Nothing is done if the activity was destroyed while loading.
            if (!isDestroyed()) {
                // Clearing a search view's text can call onQueryTextChange, which empties
                // searchQuery and schedules another search; the query is put back and the pending
                // run cancelled right after.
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
                searchHandler.removeCallbacksAndMessages(null);
                submittedQuery = false;
                switch ((Integer) result.get(0)) {
                    case 6:
                        updateCountLabel(itemsCount);
                        break;
                    // After the detail screen, new products (isnew) are appended. Then each
                    // selected product takes the place of every row with its code or, for a new
                    // product, of rows whose code has "_" and passes matchesPrefix. itemsCount
                    // becomes the number of selected lines, which also moves the paging threshold.
                    case 5:
                        loadedProducts = (List<ProductModel>) result.get(1);
                        loadedProductsCopy = new ArrayList<>(loadedProducts);
                        for (ProductModel modifiedProduct : selectedProducts) {
                            if (modifiedProduct.isnew) {
                                loadedProducts.add(modifiedProduct);
                                loadedProductsCopy.add(modifiedProduct);
                            }
                            for (int ii = 0; ii < loadedProducts.size(); ii++) {
                                String codigoModificado = modifiedProduct.getCode();
                                boolean altIdentical = loadedProducts.get(ii).getCode().contains("_");
                                if (loadedProducts.get(ii).getCode().equals(codigoModificado) || modifiedProduct.isnew && altIdentical && UiHelpers.matchesPrefix(codigoModificado, "_", 0, loadedProducts.get(ii).getCode())) {
                                    loadedProducts.remove(loadedProducts.get(ii));
                                    loadedProducts.add(ii, modifiedProduct);
                                }
                            }
                        }
                        showProducts(loadedProducts);
                        updateCountLabel(itemsCount = selectedProducts.size());
                        updateBadge();
                        break;
                    case 4:
                        showProducts((List<ProductModel>) result.get(1));
                        updateCountLabel(itemsCount);
                        break;

                    case 3:
                        showProducts((List<ProductModel>) result.get(1));
                        loadedProductsCopy = new ArrayList<>((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateCountLabel(itemsCount);
                        break;

                    case 1:
                        showProducts((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateCountLabel(itemsCount);
                        break;

                    // First load. activeFilters is cleared even when the launch intent supplied
                    // filters. With products, the option lists and parent maps are built from
                    // allProducts, the layout manager is set before showProducts, and paging is
                    // attached. With none, a dialog asks for a product sync.
                    case 0:
                        loadedProducts = (List<ProductModel>) result.get(1);
                        loadedProductsCopy = new ArrayList<>(loadedProducts);
                        activeFilters.clear();
                        visibleProducts = loadedProducts;
                        if (loadedProducts.size() > 0) {
                            // buildCategoryLists is read as parent options, child options and a
                            // parent-to-children map. rubro and subrubro fill their lists, only
                            // the map is kept for the subrubro-especie pair, and especie and
                            // subespecie are built only when one of their labels is set.
                            ArrayList allLists = HelperApp.buildCategoryLists(allProducts, 0, 1);
                            rubroOptions = (List) allLists.get(0);
                            subrubroOptions = (List) allLists.get(1);
                            subrubroAll = (List) allLists.get(1);
                            subrubroMap = (LinkedHashMap) allLists.get(2);
                            AppDatabase.getInstance(Wizard_order_2_pro_devolucion.this);

                            especieMap = (LinkedHashMap) HelperApp.buildCategoryLists(allProducts, 1, 2).get(2);

                            if ((!especieLabel.equals("")) || (!subespecieLabel.equals(""))) {
                                allLists = HelperApp.buildCategoryLists(allProducts, 2, 3);
                                especieOptions = (List) allLists.get(0);
                                especieAll = (List) allLists.get(0);
                                subespecieOptions = (List) allLists.get(1);
                                subespecieAll = (List) allLists.get(1);
                                subespecieMap = (LinkedHashMap) allLists.get(2);
                            }
                            if (listMode) {
                                recycler.setLayoutManager(new LinearLayoutManager(Wizard_order_2_pro_devolucion.this));
                            } else {
                                recycler.setLayoutManager(new GridLayoutManager(recycler.getContext(), 2));
                            }
                            showProducts(loadedProducts);
                            updateCountLabel(itemsCount);
                            // Any earlier controller is stopped and the pending load-more
                            // cancelled before the new InfiniteScrollController is attached.
                            if (paginator != null) {
                                paginator.execute();
                            }
                            uiHandler.removeCallbacks(loadMoreTask);
                            loadingMore = false;
                            // Attach endless scrolling with a loading footer to the product list
                            RecyclerView recyclerView = recycler;
                            LoadingFooterCallback footerCallback = new LoadingFooterCallback();
                            if (recyclerView.getAdapter() == null) {
                                throw new IllegalStateException("Adapter needs to be set!");
                            }
                            if (recyclerView.getLayoutManager() == null) {
                                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
                            }
                            LoadingSpanLookup spanLookup = new SpanCountProvider(recyclerView.getLayoutManager());
                            paginator = new InfiniteScrollController(recyclerView, Wizard_order_2_pro_devolucion.this, true, footerCallback, spanLookup);
                            // The first-use guide shows once; the flag is kept in the "patron"
                            // preferences.
                            final SharedPreferences preferences = getSharedPreferences("patron", MODE_PRIVATE);
                            if (preferences.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseGuide(Wizard_order_2_pro_devolucion.this);
                                preferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }
                            // TourRunner(13) is posted to the toolbar's queue, so it runs after
                            // the current layout work.
                            toolbar.post(new TourRunner(13, Wizard_order_2_pro_devolucion.this));
                            String devolver = HelperApp.getVisualizacion(Wizard_order_2_pro_devolucion.this, usuario.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());

                            // Visualisation "3" toggles the layout once after the first load.
                            if (devolver.equals("3")) {
                                toggleListLayout();
                            }

                        } else {
                            builder = new AlertDialog.Builder(Wizard_order_2_pro_devolucion.this);
                            builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_devolucion.this, getString(R.string.dialog_pago_tit), false, false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new BackDialogListener(Wizard_order_2_pro_devolucion.this));
                            dialog = builder.create();
                            dialog.show();
                            messageView = dialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            messageView.setTypeface(Typeface.DEFAULT);
                        }
                        // Return-all runs only after the lists exist; the flag is cleared first so
                        // it runs once.
                        if (devolverTodo) {
                            devolverTodo = false;
                            startDetailEditor();
                        }
                        break;
                }
                // The loading dialog is dismissed only on this path, after the list is shown.
                loadingDialog.dismiss();
            }
        }

    }
}
