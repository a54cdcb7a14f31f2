/*
 * Runs the catalog step of an order: it shows one client's products one per page in a ViewPager2,
 * lets the user search, filter and sort them, tracks which products and variations are in the
 * order, and saves the order as a draft after changes. onCreate reads the client and user,
 * restores the saved draft through loadSavedOrder and then calls initializeScreen, which reads
 * per-company settings and wires the buttons before the first load. Filter, search and sort
 * actions edit shared fields such as activeFilters, the selected lists and the per-level flags,
 * then start a LoadProductsTask whose background query reads those fields and whose onPostExecute
 * picks a refresh path from the integer option it was given. Cart changes arrive through
 * onProductChanged and the other pager callbacks, keep cartProducts, addedCodes and addedCount in
 * step, and end in saveOrderDraft. When the HIBRIDO setting is on, SyncDataTask first pulls table
 * changes from the server and then triggers a full reload.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.UiHelpers;
import adaptadores.ProductPagerAdapter2;
import adaptadores.StringViewUtils;
import app.async.TourRunner;
import config.CommonUtils;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import ui.CatalogCallback;

import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;
import helper.SpinnerItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ConditionModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the menu buttons, both search views, the product pager, the
 * image gallery and the filter dialog, so most state sits in the public fields below and is read
 * by UI callbacks and background tasks alike.
 */
public class WizardOrder2CatalogActivity extends AppCompatActivity implements View.OnClickListener, ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener, ImageGalleryFragment.GalleryHost, CatalogCallback, FilterListDialogFragment.Listener {
    /**
     * SQL fragment appended by the despreaut discount lookups: empty when the DESPREAUTCOMPARTIR
     * setting is on, otherwise " AND empresa=" plus the company code. Being static, the value set
     * by the last initializeScreen is seen by every instance of this screen.
     */
    public static String empresaFilter;
    public Toolbar toolbar;
    public Intent intent;
    public int homeCode;
    public ClienteModel cliente;
    public ClienteModel importClient;
    public UsuarioModel usuario;
    public boolean isAcopio;
    public boolean fromPromociones = false;
    public String mode = "";
    public String fromScreen = "";
    public String codigoEmpresa;
    public String screenName;
    public int documentType;
    /**
     * Products currently in the order; each ProductModel carries its own quantity. Rebuilt from
     * the saved draft in loadSavedOrder, replaced by lists returned from other screens, and
     * persisted by saveOrderDraft.
     */
    public ArrayList<ProductModel> cartProducts;
    /**
     * Catalog list from the last full load (options 0, 5 and 10 of LoadProductsTask);
     * refreshProductList merges the cart's quantities and prices into it.
     */
    public List<ProductModel> fetchedProducts;
    /**
     * Products appended page by page by the paging runnable; refreshProductList inserts new cart
     * products into it next to their catalog entry.
     */
    public ArrayList displayedProducts;
    /**
     * List updated in place by the import merge; reassigned from the pager results after filter,
     * search and sort loads.
     */
    public List<ProductModel> filteredProducts;
    /**
     * Products read from another order or quote in import mode; importOrderProducts merges them
     * into the cart and drops those that no longer have a database row.
     */
    public ArrayList<ProductModel> importedProducts;
    /**
     * Products priced during import and appended to the shared promotion list kept in CommonUtils.
     */
    public ArrayList<ProductModel> pendingImportProducts;
    /**
     * Snapshot of the pager contents taken at the end of every LoadProductsTask, shown again when
     * leaving the added-products view.
     */
    public List<ProductModel> savedProducts = new ArrayList<>();
    /**
     * Keys of everything in the order: a plain product identifier, or identifier-dash-variation
     * for products with curve data. onProductChanged uses membership in this list to tell an add
     * from a removal.
     */
    public ArrayList<String> addedCodes = new ArrayList<>();
    /**
     * Count shown on the cart badge, added to the size of the shared promotion list.
     */
    public int addedCount = 0;
    /**
     * True while the pager shows the catalog; false while it shows the cart or the imported
     * products. toggleAddedProductsView flips it.
     */
    public boolean showingCatalog = true;
    public Cursor syncCursor;
    public FloatingActionMenu actionMenu;
    public FloatingActionMenu orderMenu;
    public MenuItem itemCountItem;
    public LayerDrawable badgeLayer;
    public Menu optionsMenu;
    public MenuItem searchItem;
    public MenuItem searchCodeItem;
    public MenuItem barcodeItem;
    public MenuItem volcadoItem;
    public MenuItem visualItem;
    public MenuItem cargaRapidaItem;
    public MenuItem filterMenuItem;

    /**
     * Per-level filter flags for rubro, subrubro, especie, subespecie and supplier; each is passed
     * to queryProducts next to the matching selected list.
     */
    public boolean rubroFilterOn;
    public boolean subrubroFilterOn;
    public boolean especieFilterOn;
    public boolean subespecieFilterOn;
    public boolean supplierFilterOn;
    /**
     * Ids ticked in each level's filter dialog, handed back to the dialog as its initial state the
     * next time it opens.
     */
    public List<String> rubroChecked;
    public List<String> subrubroChecked;
    public List<String> especieChecked;
    public List<String> subespecieChecked;
    public List<String> supplierChecked;
    /**
     * Previous ticked ids for each level, copied in applyFilter before the new selection replaces
     * them; the remove-last button restores them. applyFilter empties the four category backups
     * first, so among those only the level just changed keeps one.
     */
    public ArrayList rubroBackup;
    public ArrayList subrubroBackup;
    public ArrayList especieBackup;
    public ArrayList subespecieBackup;
    public ArrayList supplierBackup;
    /**
     * Whether the dialog's select-all box was on for each level, passed back to the dialog on
     * reopen.
     */
    public boolean rubroAllChecked = false;
    public boolean subrubroAllChecked = false;
    public boolean especieAllChecked = false;
    public boolean subespecieAllChecked = false;
    public boolean supplierAllChecked = false;
    /**
     * Set to true only around a call to clearAllFilters, to make it reset every level instead of
     * just the level in filterTarget.
     */
    public boolean clearingFilters = false;
    /**
     * When set, confirmExit adds an extra to the result telling the caller to return to the
     * catalog start.
     */
    public boolean returnToCatalog = false;
    /**
     * Three-state toggles for the stock, discount and pre-authorized discount buttons: 0 off, 1
     * "with", 2 "without". Each click moves 0 to 1, 1 to 2 and 2 back to 0.
     */
    public int stockFilterState = 0;
    public int discountFilterState = 0;
    public int preAuthFilterState = 0;
    /**
     * Boolean values the query receives for those three toggles. In state 2 the boolean is false
     * while the toggle's filter code stays in activeFilters, which is how "without" differs from
     * off.
     */
    public boolean stockOnly = false;
    public boolean withDiscount = false;
    public boolean withPreAuth = false;
    /**
     * Toggled by the star-products and most-ordered buttons (filter codes 4 and 5) and passed to
     * queryProducts; numericSortOn is also passed to getProductForClient when cart prices are
     * refreshed.
     */
    public boolean alphaSortOn;
    public boolean numericSortOn;

    /**
     * Buttons of the filter menu (actionMenu) and the sort menu (orderMenu). Their colour carries
     * state: colorPrimary marks an active filter or the chosen order, colorAccent an inactive one.
     */
    public FloatingActionButton sortAlphabeticFab;
    public FloatingActionButton sortNumericFab;
    public FloatingActionButton rubroFilterFab;
    public FloatingActionButton subrubroFilterFab;
    public FloatingActionButton filterStockFab;
    public FloatingActionButton clearFiltersFab;
    public FloatingActionButton especieFilterFab;
    public FloatingActionButton removeLastFab;
    public FloatingActionButton subespecieFilterFab;
    public FloatingActionButton supplierFilterFab;
    public FloatingActionButton discountFilterFab;
    public FloatingActionButton preAuthFilterFab;
    public FloatingActionButton topBoughtFab;
    public FloatingActionButton selectOrderFab;
    public FloatingActionButton sortNameDescFab;
    public FloatingActionButton sortNameAscFab;
    public FloatingActionButton sortAmountFab;
    public FloatingActionButton sortCodeDescFab;
    public FloatingActionButton sortCodeAscFab;
    public FloatingActionButton sortDefaultFab;

    /**
     * Choices offered by each level's filter dialog. The options lists shrink as parent levels are
     * filtered; the lists ending in All keep the full set so a reset can copy them back.
     */
    public List<String> rubroOptions;
    public List<String> subrubroOptions;
    public List<String> subrubroAll;
    public List<String> especieOptions;
    public List<String> especieAll;
    public List<String> subespecieOptions;
    public List<String> subespecieAll;
    /**
     * Supplier names for the supplier dialog, filled once by LoadProductsTask together with
     * codeToNameMap.
     */
    public ArrayList proveedorNames;
    /**
     * Parent-to-children maps from getRubroFilters, used with HelperApp.collectChildren to narrow
     * the next level's options when a parent level is filtered.
     */
    public LinkedHashMap<String, ArrayList<String>> rubroSubrubroMap;
    public LinkedHashMap<String, ArrayList<String>> subrubroEspecieMap;
    public LinkedHashMap<String, ArrayList<String>> especieSubespecieMap;
    /**
     * Supplier code to name, filled in LoadProductsTask and used in applyFilter to turn the names
     * picked in the dialog back into codes.
     */
    public HashMap<String, String> codeToNameMap;
    /**
     * Ordered list of active filter codes. Codes handled here: 1 search, 2 stock, 3 category or
     * supplier, 4 star products, 5 most ordered, 8 discount, 9 pre-authorized discount, 10 most
     * bought. The remove-last button undoes the last code in the list, and an empty list with the
     * default sort paints the menu button as inactive.
     */
    public ArrayList<String> activeFilters;
    public List<String> selectedRubros;
    public List<String> selectedSubrubros;
    public List<String> selectedEspecies;
    public List<String> selectedSubespecies;
    public ArrayList selectedSupplierNames;
    /**
     * Raw query result; element 0 is the total match count, stored in catalogCount.
     */
    public List<Object> productResults;

    /**
     * True until the first updateItemCountLabel call; the remove-last button sets it again.
     */
    public boolean firstUpdate = true;
    /**
     * Set by updateItemCountLabel when filter codes are present and allowFilterCount is on.
     */
    public boolean hasActiveFilter;
    /**
     * Gate for hasActiveFilter; turned off after a catalog-driven (option 10) load.
     */
    public boolean allowFilterCount = true;
    /**
     * When true the search close listeners skip their reset and reload.
     */
    public boolean suppressSearchClose;
    public boolean searchPending;
    /**
     * Set from hasDiscountRule for the client; when true onProductChanged regroups cart quantities
     * to look up despreaut discounts.
     */
    public boolean tracksDespreaut;
    public boolean selectionActive = false;
    /**
     * True from onSelectionChanged until the paging runnable finishes or the cart view cancels it;
     * isMultiSelect reports it.
     */
    public boolean loadingInProgress = false;
    /**
     * Makes the next refreshProductList keep activeFilters instead of clearing them; set after a
     * sync that brought rows.
     */
    public boolean forceReload = false;
    /**
     * True from the moment a search view is opened until it is closed; while true
     * setAdapterProducts does not jump back to savedPage.
     */
    public boolean searchActive = false;
    /**
     * Set by onRestoreInstanceState so the next setAdapterProducts moves to restoredPosition once.
     */
    public boolean restorePending = false;
    public int restoredPosition = 0;
    /**
     * Pager position saved when a search view first opens, restored by setAdapterProducts once the
     * search ends.
     */
    public int savedPage = 0;

    /**
     * Defaults used unless an appconfig row for UNIDADESPACK, VALIDARCANTIDAD or CAJAPRODUCTO
     * overrides them. The code search reads the tenth character of barcodeSearchMode; the default
     * has only nine, so it selects mode 2.
     */
    public String unidadesPack = "1";
    public String validarCantidad = "0";
    public String barcodeSearchMode = "111000000";
    /**
     * CAJAPETIQUETA value split on dashes; parts 3, 4, 7 and 8 hold the four level labels.
     */
    public String[] cajaPetiquetaParts;
    public String clienteConfig;
    public String codigoAlfa;
    /**
     * Text appended to the item count label, built from the price-list string resource in
     * initializeScreen.
     */
    public String priceListLabel;
    public String destacadoNombre;
    /**
     * Currency symbol for the client's currency, used when formatting discount texts and totals.
     */
    public String priceFormat;
    /**
     * Appconfig switches that show the star, most-ordered and stock buttons only when equal to 1.
     */
    public String filtrarEstrella = "";
    public String filtrarMasPedidos = "";
    public String filtrarStock = "";
    /**
     * When 1, a client without identifier has its boni2 cleared in initializeScreen.
     */
    public String clienteNuevoBoni2 = "";
    /**
     * Current order code passed to queryProducts. The sort buttons set 1 code ascending, 2 code
     * descending, 3 name ascending, 4 name descending and 5 amount; the ORDPRODDEF setting can
     * also yield 6.
     */
    public String sortOrder = "";
    /**
     * Order treated as "no sort chosen"; ORDPRODDEF replaces it in initializeScreen.
     */
    public String defaultSortOrder = "3";
    /**
     * Report type and id for the next loadSavedOrder; both are cleared at its end.
     */
    public String importSource = "";
    public String savedReportId = "";
    /**
     * Key passed to the query for the most-bought filter; empty means the filter is off.
     */
    public String topBoughtKey;
    public String searchText = "";
    /**
     * Last submitted search text, recorded by applySearch.
     */
    public String pendingSearch = "";

    public String rubroLabel; // Default labels
    public String subrubroLabel;
    public String especieLabel;
    public String subespecieLabel;
    public int filterTarget; // 0=rubro, 1=subrubro, 2=especie, 3=subespecie, 4=proveedor

    public HelperApp helperApp;
    /**
     * Pager position found for the last scanned barcode.
     */
    public int barcodeIndex;
    /**
     * Counter cycling 1 to 4 on every non-empty draft save.
     */
    public int saveCycle = 0;
    /**
     * Draft key for the client: its identifier, or its web id when the identifier is empty.
     */
    public String customerCode = "";
    /**
     * Total matches of the last full query (element 0 of the result), compared with the adapter
     * size in isSelectionActive.
     */
    public int catalogCount = 0;
    /**
     * Search kind passed to the query: 3 for the text search view, 1 or 2 for the code search
     * view.
     */
    public int searchInputMode;
    /**
     * Offset for the next paging query; LoadProductsTask resets it to 50 and each page adds 50.
     */
    public int productPageOffset = 0;
    public PedidoModel pedido;
    public PedidoModel pedidoLoaded;
    /**
     * The three client bonus percentages, taken from order bonus codes 001, 101 and 201, or from
     * the client's bonifica, bon1 and bon2 fields when there is no order.
     */
    public double bonif1 = 0.0;
    public double bonif2 = 0.0;
    public double bonif3 = 0.0;
    /**
     * Values returned by the screen launched with request code 5.
     */
    public double diferencia;
    public double descuento;

    public ViewPager2 viewPager;
    public FragmentStateAdapter pagerAdapter;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public TextView estadoView;
    public TextView emptyText;
    public SearchView searchView;
    public SearchView searchCodeView;
    public ProgressWaitDialog loadingDialog;
    /**
     * Handler created on the main thread in initializeScreen; runs the paging runnable and the
     * delayed tone release.
     */
    public Handler uiHandler;
    /**
     * Debounce handler for typing in the search views.
     */
    public final Handler searchHandler = new Handler();

    // Loads the next page of products while the user scrolls through the catalog
    public final Runnable pendingLoadRunnable = () -> {
        // Queries the next block of results at productPageOffset with the same filter, search and
        // sort fields LoadProductsTask uses. It runs on the main thread because onSelectionChanged
        // posts it to uiHandler.
        this.productResults = AppDatabase.getInstance(this).queryProducts(this.cliente, this.productPageOffset,
                this.activeFilters, this.searchText, this.stockOnly, this.withDiscount, this.withPreAuth,
                this.selectedRubros, this.selectedSubrubros, this.selectedEspecies, this.selectedSubespecies,
                this.selectedSupplierNames, this.topBoughtKey, this.rubroFilterOn, this.subrubroFilterOn,
                this.especieFilterOn, this.subespecieFilterOn, this.supplierFilterOn, true, "", "",
                this.alphaSortOn, this.numericSortOn, "", this.codigoEmpresa, this.searchInputMode, this.sortOrder);

        // Moves the window for the next call: after a full load the offset is 50, so the first
        // page reads from 50 and leaves 100 for the one after.
        this.productPageOffset += 50;

        // Turns the raw rows into ProductModel entries with the client's bonuses, given the cart
        // so the helper can take it into account, then brings addedCodes in line with the cart.
        List pageProducts = HelperApp.buildProductList(this, this.productResults, this.cliente, this.bonif1,
                this.bonif2, this.bonif3, this.codigoEmpresa, this.cartProducts);
        HelperApp.syncAddedCodes(this.addedCodes, this.cartProducts);

        // A new adapter is built from the current list plus the new page; the position is read
        // before setAdapter and set again after it so the user stays on the product being viewed.
        ArrayList<ProductModel> shownProducts = new ArrayList<>(((ProductPagerAdapter2) this.pagerAdapter).products);
        shownProducts.addAll(pageProducts);
        int currentItem = this.viewPager.getCurrentItem();
        updateEmptyState(shownProducts);
        this.pagerAdapter = new ProductPagerAdapter2(this, shownProducts, this.cliente, this.usuario, this.mode,
                this.validarCantidad, this.unidadesPack);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(currentItem, false);

        this.displayedProducts.addAll(pageProducts);

        // The arrows are hidden on the first product, and also when the position lines up with the
        // size of the newly loaded page.
        if (this.viewPager.getCurrentItem() == 0) {
            this.prevButton.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.GONE);
        }
        if (this.viewPager.getCurrentItem() + 1 == pageProducts.size()) {
            this.prevButton.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.GONE);
        }
        // Clears the flag so isMultiSelect reports false again and another page can be requested.
        this.loadingInProgress = false;
    };

    /**
     * Runs the search at once on submit, unlike typing, which is debounced in onQueryTextChange.
     * Returning true tells the SearchView the submit was handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        this.searchText = query;
        searchPending = true;
        applySearch();
        return true;
    }

    /**
     * Opens the image gallery as a dialog fragment starting at startPosition, with sharing off; an
     * empty image list only shows a toast.
     */
    @Override
    public final void showImages(int startPosition, ArrayList imageList) {
        if (imageList.size() > 0) {
            Bundle galleryArgs = new Bundle();
            galleryArgs.putSerializable("images", imageList);
            galleryArgs.putInt("position", startPosition);
            galleryArgs.putBoolean("share", false);
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
            ImageGalleryFragment galleryFragment = new ImageGalleryFragment();
            galleryFragment.setArguments(galleryArgs);
            galleryFragment.show(fragmentTransaction, "slideshow");
        } else {
            Toast.makeText(getApplicationContext(), "¡No hay imágenes!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds or removes one product or variation in the order. The key identifier-dash-variation
     * decides: an unseen key is an add, a known key is a removal unless keep is true. On an add
     * the product replaces a cart entry with the same identifier, or, for a new product, an
     * underscore-suffixed entry that UiHelpers.matchesPrefix accepts; otherwise it is appended.
     * The draft is saved at the end in every branch, even when nothing changed.
     */
    @Override
    public final void onProductChanged(ProductModel product, String variation, boolean keep) {
        if (!addedCodes.contains(product.getIdentificador() + "-" + variation)) {
            addedCount++;
            addedCodes.add(product.getIdentificador() + "-" + variation);
            updateCartBadge();
            List cart = cartProducts;
            HashMap totals = new HashMap<>();
            AppDatabase db = AppDatabase.getInstance(this);
            String productId = product.getIdentificador();
            boolean replaced = false;
            // Replacement happens before the totals are read in the same pass, so the totals loop
            // sees the new product's quantity at position i.
            for (int i = 0; i < cart.size(); i++) {
                double previous = 0.0;
                boolean hasSuffix = ((ProductModel) cart.get(i)).getIdentificador().contains("_");
                if (((ProductModel) cart.get(i)).getIdentificador().equals(productId)
                        || product.isnew && hasSuffix
                        && UiHelpers.matchesPrefix(productId, "_", 0, ((ProductModel) cart.get(i)).getIdentificador())) {
                    cart.remove(cart.get(i));
                    cart.add(i, product);
                    replaced = true;
                }
                // Groups cart lines by the despreaut price key and sums their quantities. Example:
                // two lines under key K with quantities 3 and 5 give a total of 8, and the
                // discount looked up for 8 is later written to both lines.
                if (tracksDespreaut) {
                    String key = db.findDpaPrice(cart.get(i), empresaFilter, cliente);
                    try {
                        if (totals.get(key) != null) {
                            previous = (Double) totals.get(key);
                        }
                        // A quantity that fails to parse is logged and left out of its group's
                        // total.
                        totals.put(key, previous + Double.parseDouble(((ProductModel) cart.get(i)).getNumber()));
                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 1");
                        e.printStackTrace();
                    }
                }
            }
            // A product that matched no cart entry is appended and added to its group's total in
            // the same way.
            if (!replaced) {
                cart.add(product);
                if (tracksDespreaut) {
                    String key = db.findDpaPrice(product, empresaFilter, cliente);
                    try {
                        totals.put(key,
                                (totals.get(key) != null ? ((Double) totals.get(key)).doubleValue() : 0.0)
                                + Double.parseDouble(product.getNumber()));
                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 2");
                        e.printStackTrace();
                    }
                }
            }
            // For each group, getDescuentoDespreaut returns values for the summed quantity;
            // values[0] becomes the desprea of every cart line whose key matches, so one product's
            // quantity can change the discount on the other lines of its group.
            if (tracksDespreaut) {
                Iterator iterator = totals.entrySet().iterator();
                new HashMap<>(totals);
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    double total = (Double) entry.getValue();
                    String[] values = db.getDescuentoDespreaut(key, empresaFilter, total);
                    for (int j = 0; j < cart.size(); j++) {
                        try {
                            if (key.equals(db.findDpaPrice(cart.get(j), empresaFilter, cliente))) {
                                ProductModel item = (ProductModel) cart.get(j);
                                item.setDesprea(values[0]);
                                cart.remove(cart.get(j));
                                cart.add(j, item);
                            }
                        } catch (Exception e) {
                            Log.e("wizard2_pro_p1", "updateitems error 3");
                            e.printStackTrace();
                        }
                    }
                    iterator.remove();
                }
            }
            showMessageDialog("¡Producto agregado con éxito!");
        } else if (!keep) {
            addedCount--;
            int index = addedCodes.indexOf(product.getIdentificador() + "-" + variation);
            addedCodes.remove(index);
            updateCartBadge();
            if (product.getNumberCurvas().equals("0")) {
                cartProducts.remove(product);
            }
            showMessageDialog("¡Producto eliminado con éxito!");
        }
        saveOrderDraft();
    }

    /**
     * Writes the count label: after the number built by UiHelpers.newBuilderWithInt comes "
     * Producto" for 1 and " Productos" for any other count, then priceListLabel. The filter menu
     * button and the toolbar filter icon take their active look when any filter code is present or
     * the sort differs from the default; filterMenuItem is null until the options menu exists,
     * hence the checks.
     */
    public final void updateItemCountLabel(int filteredCount) {
        StringBuilder label = UiHelpers.newBuilderWithInt(filteredCount);
        String text = label.append(filteredCount == 1 ? " Producto" : " Productos").append(priceListLabel).toString();
        estadoView.setText(text);
        if (activeFilters.size() <= 0 && sortOrder.equals(defaultSortOrder)) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            hasActiveFilter = false;
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            if (!sortOrder.equals(defaultSortOrder)) {
                selectOrderFab.setColorNormalResId(R.color.colorPrimary);
            }
            // Only filter codes count here, and only while allowFilterCount is on; a non-default
            // sort alone leaves hasActiveFilter false.
            hasActiveFilter = activeFilters.size() > 0 && allowFilterCount;
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        }
        if (!firstUpdate && hasActiveFilter) {
            clienteConfig.equals("razzini");
        }
        firstUpdate = false;
        HelperApp.styleStatusText(this, estadoView);
    }

    /**
     * Loads levels 2 and 3 (especie and subespecie): element 0 is the parent options, 1 the child
     * options, 2 the parent-to-child map. The options and All fields start as the same list
     * instance; the rest of the class only reassigns these fields rather than editing the lists.
     */
    public final void loadSubfilterLists() {
        ArrayList filters = AppDatabase.getInstance(this).getRubroFilters(cliente, 2, 3, codigoEmpresa);
        especieOptions = (List) filters.get(0);
        especieAll = (List) filters.get(0);
        subespecieOptions = (List) filters.get(1);
        subespecieAll = (List) filters.get(1);
        especieSubespecieMap = (LinkedHashMap) filters.get(2);
    }

    /**
     * Merges importedProducts into the cart after loadSavedOrder(true). For each imported product
     * it reloads the row for this client; if found, prices are recalculated, the product is marked
     * confirmed (enable N), either summed into the cart line with the same identifier or appended,
     * and also placed in filteredProducts. Products with no row are counted as unavailable and
     * dropped. The counts are then reported in a dialog.
     */
    public final void importOrderProducts() {
        int importedTotal = importedProducts.size();
        // Copy taken before the loop; since new products are only appended to cartProducts, index
        // j in this copy still points at the same line in cartProducts.
        ArrayList productsToImport = new ArrayList<>(cartProducts);
        AppDatabase db = AppDatabase.getInstance(this);
        ArrayList productsNotFound = new ArrayList<>();
        int updatedCount = 0;
        int removedCount = 0;
        int newCount = 0;

        for (int i = 0; i < importedProducts.size(); i++) {
            String importedId = importedProducts.get(i).getIdentificador();
            double importedQuantity = Double.parseDouble(importedProducts.get(i).getNumber());
            // Element 0 of parseCursor's result is the list of matching products; an empty list
            // means the product is no longer available for this client.
            List cursorResult = (List) ProductModel.parseCursor(db.getProductForClient(cliente, importedProducts.get(i).getIdentificador(), false, codigoEmpresa), this, cliente.getListapre(), bonif1, bonif2, bonif3, cliente, codigoEmpresa).get(0);
            if (cursorResult.size() > 0) {
                ProductModel productFromDb = (ProductModel) cursorResult.get(0);
                importedProducts.get(i).calculatePrices(this, productFromDb, cliente.getMoneda(), bonif1, bonif2, bonif3);
                importedProducts.get(i).setEnable("N");
                if (productsToImport.size() != 0) {
                    boolean found = false;
                    for (int j = 0; j < productsToImport.size(); j++) {
                        if (importedId.equals(((ProductModel) productsToImport.get(j)).getIdentificador())) {
                            ProductModel existingCartProduct = (ProductModel) productsToImport.get(j);
                            // Quantities are added: a cart line of 2 and an imported 3 become 5,
                            // formatted by HelperApp.formatQuantity, and the merged line takes the
                            // imported product's place in both lists.
                            existingCartProduct.setNumber(HelperApp.formatQuantity(this, String.valueOf(Double.parseDouble(existingCartProduct.getNumber()) + importedQuantity)));
                            importedProducts.remove(i);
                            importedProducts.add(i, existingCartProduct);
                            cartProducts.remove(cartProducts.get(j));
                            cartProducts.add(j, importedProducts.get(i));
                            addProductOrderIds(existingCartProduct);
                            updatedCount++;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        cartProducts.add(importedProducts.get(i));
                        addProductOrderIds(importedProducts.get(i));
                        // New products count by their variation ids, so a product with three
                        // variations adds 3 to newCount.
                        newCount = importedProducts.get(i).getIdentificadoresVariacion().size() + newCount;
                    }
                } else {
                    cartProducts.add(importedProducts.get(i));
                    addProductOrderIds(importedProducts.get(i));
                    newCount = importedProducts.get(i).getIdentificadoresVariacion().size() + newCount;
                }

                // The merged product also replaces its entry in filteredProducts, or is appended,
                // so setAdapterProducts below shows it.
                boolean inFiltered = false;
                for (int j = 0; j < filteredProducts.size(); j++) {
                    if (importedProducts.get(i).getIdentificador().equals(filteredProducts.get(j).getIdentificador())) {
                        filteredProducts.remove(j);
                        filteredProducts.add(j, importedProducts.get(i));
                        inFiltered = true;
                        break;
                    }
                }
                if (!inFiltered) {
                    filteredProducts.add(importedProducts.get(i));
                }
            } else {
                removedCount++;
                productsNotFound.add(importedProducts.get(i));
            }
        }

        // Dropped after the loop so the index-based loop above is not disturbed.
        importedProducts.removeAll(productsNotFound);
        ArrayList sharedItems = CommonUtils.sharedPromotions();
        // Total added for the message: the pending products plus the variations of the new cart
        // lines.
        int addedTotal = pendingImportProducts.size() + newCount;

        // Each pending product is priced from its first database row and appended to the shared
        // promotion list, which counts toward the badge and the non-empty order checks.
        for (ProductModel pendingProduct : pendingImportProducts) {
            pendingProduct.calculatePrices(this, (ProductModel) ((List) ProductModel.parseCursor(db.getProductForClient(cliente, pendingProduct.getIdentificador(), false, codigoEmpresa), this, cliente.getListapre(), bonif1, bonif2, bonif3, cliente, codigoEmpresa).get(0)).get(0), cliente.getMoneda(), bonif1, bonif2, bonif3);
            sharedItems.add(pendingProduct);
        }

        CommonUtils.sharedValue = sharedItems;
        setAdapterProducts(filteredProducts);
        // Builds the message from up to three clauses: added products, updated products (starting
        // "y se" when something was added) and unavailable products (starting "Por otro lado" when
        // either earlier clause applies). Clauses whose count is zero are left out.
        String message = StringViewUtils.newBuilder(StringViewUtils.newBuilder(StringViewUtils.newBuilder("El pedido a importar cuenta con " + importedTotal + " productos. ")
                .append(addedTotal != 0 ? StringViewUtils.buildWithInt("Se agregaron ", addedTotal, " productos").append(updatedCount != 0 ? " " : " al actual pedido. ").toString() : "").toString())
                .append(updatedCount != 0 ? StringViewUtils.appendBoth(new StringBuilder().append(addedTotal != 0 ? "y se " : "Se ").append("actualizaron ").append(updatedCount), updatedCount == 1 ? " producto" : " productos", " del actual pedido. ") : "").toString())
                .append(removedCount != 0 ? StringViewUtils.appendBoth(new StringBuilder().append(addedTotal == 0 && updatedCount == 0 ? "Debemos" : "Por otro lado, debemos").append(" informar que ").append(removedCount), removedCount == 1 ? " producto ya no se encuentra disponible" : " productos ya no se encuentran disponibles", "  para agregar al pedido. ") : "").toString();
        String dialogMessage;
        // With a promotion in progress the OK button goes to the order detail; otherwise the pager
        // switches at once to the imported products.
        if (getIntent().getBooleanExtra("haspromocion", false)) {
            dialogMessage = UiHelpers.concatTwo(message, "A continuación se redirigirá al carrito.");
        } else {
            dialogMessage = message + "A continuación visualizará sólo los productos que fueron importados.";
            toggleAddedProductsView(true);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        alertBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(dialogMessage);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int which) {
                if (getIntent().getBooleanExtra("haspromocion", false)) {
                    goToOrderDetail(false);
                }
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Loads levels 0 and 1 (rubro and subrubro) and the rubro-to-subrubro map; subrubroAll keeps
     * the full child list for resets.
     */
    public final void loadFilterLists() {
        ArrayList filters = AppDatabase.getInstance(this).getRubroFilters(cliente, 0, 1, codigoEmpresa);
        rubroOptions = (List) filters.get(0);
        subrubroOptions = (List) filters.get(1);
        subrubroAll = (List) filters.get(1);
        rubroSubrubroMap = (LinkedHashMap) filters.get(2);
    }

    /**
     * Takes only the map returned for levels 1 and 2, used to go from subrubros to especies.
     */
    public final void loadSupplierFilterMap() {
        subrubroEspecieMap = (LinkedHashMap) AppDatabase.getInstance(this).getRubroFilters(cliente, 1, 2, codigoEmpresa).get(2);
    }

    /**
     * Back navigation. From the cart or imported view it returns to the catalog. From the catalog
     * it saves the draft, then asks for confirmation when the screen was opened without a "from"
     * extra and the order has items; otherwise it finishes with RESULT_OK.
     */
    public final void confirmExit() {
        if (!showingCatalog) {
            toggleAddedProductsView(false);
        } else {
            saveOrderDraft();
            if (fromScreen == null && (cartProducts.size() > 0 || addedCount > 0)) {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
                confirmBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                confirmBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                confirmBuilder.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
                confirmBuilder.setCancelable(false);
                confirmBuilder.setPositiveButton("SI", new DialogClickDispatcher(3, this));
                confirmBuilder.setNegativeButton("NO", new adaptadores.DialogActionListener(16));
                Dialog dialog = confirmBuilder.create();
                dialog.show();
                TextView confirmMessage = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                confirmMessage.setTypeface(Typeface.DEFAULT);
            } else {
                // The extra added after setResult still reaches the caller, because the same
                // Intent object is delivered when finish runs.
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                if (returnToCatalog) {
                    resultIntent.putExtra("volverinicioatalogo", true);
                }
                finish();
            }
        }
    }

    /**
     * Opens the order or quote list for importClient; documentType 0 selects orders (operacion 3),
     * any other value quotes (operacion 2). The choice comes back in onActivityResult with request
     * code 4.
     */
    public final void openOrderImport() {
        Intent intent = new Intent(this, MisActividades.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("cliente", importClient);
        intent.putExtra("isacopio", isAcopio);
        intent.putExtra("operacion", documentType == 0 ? 3 : 2);
        intent.putExtra("tit_c", documentType == 0 ? "Pedidos" : "Presupuestos");
        intent.putExtra("fromvolcado", true);
        startActivityForResult(intent, 4);
    }

    /**
     * With HIBRIDO on, online devices sync first (closing the screen if the sync fails) and
     * offline ones get a warning whose OK loads local data; without it the local full load runs
     * straight away. Then posts a PreviewTourTask with code 7 on the toolbar.
     */
    public final void syncAndReloadProducts() {
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", codigoEmpresa)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Boolean.TRUE);
            } else {
                showNoStockDialog();
            }
        } else {
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
        toolbar.post(new PreviewTourTask(this, 7));
    }

    /**
     * Prepares pedido for saving. Creates it for the client when missing, or copies a positive
     * bonus 001 into bonifica, e.g. 5.0 becomes "5.0". Then rebuilds its product array from the
     * cart and, at most once per order, attaches the client's payment condition as bonus/surcharge
     * 002.
     */
    public final void buildOrderModel() {
        if (pedido == null) {
            pedido = new PedidoModel();
            pedido.cliente = cliente;
        } else if (pedido.findBoniRec("001") != null && pedido.findBoniRec("001").getBrPercentage() > 0.0) {
            pedido.setBonifica(String.format("%s", pedido.findBoniRec("001").getBrPercentage()));
        }

        ArrayList productsToSave = new ArrayList<>();

        // AppUtils.addProductAndSum adds the cart product to productsToSave and returns the next
        // index, so the loop has no body.
        for (int i = 0; cartProducts != null && i < cartProducts.size(); i = AppUtils.addProductAndSum(cartProducts.get(i), productsToSave, i, 1)) {
        }

        // A boni2 of -1 makes bonifica follow bonif1.
        if (cliente.getBoni2().equals("-1")) {
            pedido.setBonifica(String.valueOf(bonif1));
        }

        pedido.setIsacopio(isAcopio);
        pedido.productMinModel = (ProductMinModel[]) productsToSave.toArray(new ProductMinModel[productsToSave.size()]);
        // Runs only when the client has a condition other than 0 and no 002 entry exists yet, so
        // the condition is attached once. The first condition with the same company and code is
        // used; none found leaves the order unchanged.
        if (!cliente.getCondicion().equals("0") && cliente.getCondicion().length() != 0 && pedido.findBoniRec("002") == null) {
            ConditionModel selectedCondition = null;
            ArrayList<ConditionModel> conditions = ConditionModel.fromCursor(AppDatabase.getInstance(this).getTableRows("condition"));
            if (conditions.size() > 0) {
                for (int i = 0; i < conditions.size(); i++) {
                    if (conditions.get(i).getEmpresa().equals(cliente.getEmpresa()) && conditions.get(i).getCodigo().toString().equals(cliente.getCondicion())) {
                        selectedCondition = conditions.get(i);
                        break;
                    }
                }

                if (selectedCondition != null) {
                    BonificacionRecargo condicionRecargo = new BonificacionRecargo("002", selectedCondition.getTipoAjuste(), selectedCondition.getNombre(), selectedCondition.getCodigo(), selectedCondition.getValorAjuste());
                    pedido.addBoniRec(condicionRecargo);
                    pedido.condition = selectedCondition.getCodigo().toString();
                }
            }
        }
    }

    /**
     * Clears the especie filter: flag off, button back to the inactive colour, tag 0 and the
     * ticked list replaced by what setButtonTag returns. The two methods below do the same for
     * subespecie and subrubro.
     */
    public final void resetEspecieFilterButton() {
        especieFilterOn = false;
        especieFilterFab.setColorNormalResId(R.color.colorAccent);
        especieChecked = StringViewUtils.setButtonTag(0, especieFilterFab);
        especieAllChecked = false;
    }

    public final void resetSubespecieFilterButton() {
        subespecieFilterOn = false;
        subespecieFilterFab.setColorNormalResId(R.color.colorAccent);
        subespecieChecked = StringViewUtils.setButtonTag(0, subespecieFilterFab);
        subespecieAllChecked = false;
    }

    public final void resetSubrubroFilterButton() {
        subrubroFilterOn = false;
        subrubroFilterFab.setColorNormalResId(R.color.colorAccent);
        subrubroChecked = StringViewUtils.setButtonTag(0, subrubroFilterFab);
        subrubroAllChecked = false;
    }

    /**
     * Reports whether a page load is pending. Synchronized on the activity, the same lock
     * LoadProductsTask takes while filling the supplier lists.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        return loadingInProgress;
    }

    /**
     * Same choice between sync and local load as syncAndReloadProducts, without the tour step.
     */
    public final void reloadProducts() {
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", codigoEmpresa)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Boolean.TRUE);
            } else {
                showNoStockDialog();
            }
        } else {
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
    }

    /**
     * Empty text is ignored. Otherwise records the search, adds code 1 only if absent so repeated
     * searches keep one entry, and reloads with option 1.
     */
    public final void applySearch() {
        if (!searchText.equals("")) {
            pendingSearch = searchText;
            allowFilterCount = true;
            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            suppressSearchClose = false;
        }
    }

    /**
     * Stores the text and restarts a four-second timer: each change removes the pending task and
     * posts a TourRunner with code 12, so only the last change within four seconds leaves a task
     * waiting.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        this.searchText = query;
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(new TourRunner(12, this), 4000L);
        return true;
    }

    /**
     * Reads saved reports for the current importSource (pedido when empty) and report id, or for
     * the client id when no report id is set. With importMode false the cart, order and addedCodes
     * are rebuilt from them; with true the products only go to importedProducts. Afterwards
     * importSource and savedReportId are cleared for the next call.
     */
    public final void loadSavedOrder(boolean importMode) {
        AppDatabase db = AppDatabase.getInstance(this);
        importSource = !importSource.equals("") ? importSource : "pedido";
        String reportId = !savedReportId.equals("") ? savedReportId : "";
        savedReportId = reportId;
        Cursor cursor = db.queryReporte(importSource, !reportId.equals("") ? savedReportId : cliente.getIdentificador(), cliente.getIdweb(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        importedProducts = new ArrayList<>();
        if (!importMode) {
            cartProducts = new ArrayList<>();
        }

        if (cursor.moveToFirst()) {
            do {
                String reportData = cursor.getString(cursor.getColumnIndex("datareporte"));
                if (!reportData.equals("")) {
                    // Each non-empty row is parsed into pedidoLoaded; only outside import mode
                    // does it become the working order, so with several rows the last one wins
                    // while the cart collects products from all of them.
                    PedidoModel loaded = pedidoLoaded = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, reportData);
                    if (!importMode) {
                        pedido = loaded;
                    }

                    ArrayList minModelsList = new ArrayList<>(Arrays.asList(pedidoLoaded.productMinModel));

                    for (int i = 0; i < minModelsList.size(); i++) {
                        ProductMinModel minModel = (ProductMinModel) minModelsList.get(i);
                        if (!importMode) {
                            cartProducts.add(ProductMinModel.toProductModel(minModel));
                            // Products with curve data register one key per curve entry,
                            // identifier-dash-variacion (identifier-dash alone when the entry has
                            // no variacion); others register the plain identifier. addedCount
                            // grows by one per product with curve data here, not per variation.
                            if (minModel.hasCurvasData()) {
                                try {
                                    if (minModel.hasVariaciones()) {
                                        JSONArray curvasArray = new JSONArray(minModel.getNumberCurvas());
                                        for (int j = 0; j < curvasArray.length(); j++) {
                                            JSONObject curvaObj = curvasArray.getJSONObject(j);
                                            String variationId = curvaObj.has("variacion") ? curvaObj.getString("variacion") : "";
                                            addedCodes.add(minModel.getIdentificador() + "-" + variationId);
                                        }
                                    } else {
                                        addedCodes.add(minModel.getIdentificador());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                addedCount++;
                            }
                        } else {
                            importedProducts.add(ProductMinModel.toProductModel(minModel));
                        }
                    }
                }
            } while (cursor.moveToNext());
        }

        // A report opened by id is deleted once read when its id differs from the client
        // identifier or it is a quote; a report whose id equals the client identifier and is not a
        // quote stays.
        if (!savedReportId.equals("") && (!savedReportId.equals(cliente.getIdentificador()) || importSource.equals("presupuesto"))) {
            db.deleteReporte(isAcopio ? "isacopio" : importSource, savedReportId, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        }

        cursor.close();
        savedReportId = "";
        importSource = "";
    }

    /**
     * Persists the order. With an empty cart and no shared promotions it deletes the stored draft
     * and empties pedido's product array, which needs pedido to exist; initializeScreen builds it
     * early for that reason. Otherwise it rebuilds pedido, computes its total and item count, and
     * saves it under the isacopio or pedido key for customerCode.
     */
    public final void saveOrderDraft() {
        int size = cartProducts.size();
        String acopioKey = "isacopio";
        int totalOrderItems = 0;
        if (size <= 0 && CommonUtils.sizeOfSharedValue() == 0) {
            AppDatabase.getInstance(this).deleteReporte(!isAcopio ? "pedido" : acopioKey, customerCode, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            pedido.productMinModel = new ProductMinModel[0];
        } else {
            // Cycles 1, 2, 3, 4, then back to 1.
            saveCycle = saveCycle == 4 ? 1 : saveCycle + 1;
            buildOrderModel();
            Dictionary resultsDict = HelperApp.calculateTotals(this, new ArrayList<>(cartProducts), pedido.getBoniRec(), false, false, priceFormat);
            // For the IVA_2 tax type the total without tax is stored; for any other type
            // KEY_TOTAL.
            double orderTotal = resultsDict.get("KEY_IVA_TYPE").equals("IVA_2") ? ((Double) resultsDict.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue() : ((Double) resultsDict.get("KEY_TOTAL")).doubleValue();
            pedido.totalCost = String.valueOf(orderTotal);

            for (ProductModel cartProduct : cartProducts) {
                totalOrderItems += cartProduct.countCurvas();
            }

            // Item count is the shared promotions plus the sum of countCurvas over the cart, e.g.
            // 2 promotions and lines counting 1 and 3 give 6.
            pedido.totalitems = CommonUtils.sizeOfSharedValue() + totalOrderItems;
            pedido.cliente = cliente;
            helperApp.saveDraft(isAcopio ? "isacopio" : "pedido", pedido, screenName, customerCode, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        }
    }

    /**
     * Called by the pager when more products are wanted; marks loading and runs the paging
     * runnable two seconds later.
     */
    @Override
    public final void onSelectionChanged() {
        loadingInProgress = true;
        uiHandler.postDelayed(pendingLoadRunnable, 2000L);
    }

    /**
     * Sets up the screen for the client and user read in onCreate: bonuses, price-list label,
     * empty filter state, per-company settings, button wiring, pager callbacks and the order
     * model, then starts the first load. With syncProducts true it also calls
     * syncAndReloadProducts, which starts another sync or load and the tour step.
     */
    public final void initializeScreen(boolean syncProducts) {
        priceFormat = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();
        // Bonuses come from the saved order when there is one, else from the client record. Any
        // exception, such as a missing bonus code or an unparsable number, leaves the values
        // assigned before it.
        try {
            if (pedido != null) {
                if (pedido.getBoniRec() != null) {
                    bonif1 = pedido.findBoniRec("001").getBrPercentage();
                    bonif2 = pedido.findBoniRec("101").getBrPercentage();
                    bonif3 = pedido.findBoniRec("201").getBrPercentage();
                } else {
                    bonif1 = 0.0;
                    bonif2 = 0.0;
                    bonif3 = 0.0;
                }
            } else {
                bonif1 = Double.parseDouble(cliente.getBonifica());
                bonif2 = Double.parseDouble(cliente.getBon1());
                bonif3 = Double.parseDouble(cliente.getBon2());
            }
        } catch (Exception e) {
        }

        // In edit mode the existing cart gets the client discounts recomputed with these bonuses.
        if (cartProducts == null) {
            cartProducts = new ArrayList<>();
        } else if (mode.equals("Editar")) {
            HelperApp.applyClientDiscounts(this, cartProducts, cliente, bonif1, bonif2, bonif3, codigoEmpresa);
        }

        // A client without identifier is new; its label uses "Nuevo" and the price list instead of
        // code, name and price list.
        if (cliente.getIdentificador().equals("")) {
            StringBuilder stringBuilder = new StringBuilder(" ");
            priceListLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", cliente.getListapre()}, stringBuilder);
        } else {
            StringBuilder stringBuilder = new StringBuilder(" ");
            priceListLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{cliente.getIdentificador(), cliente.getName(), cliente.getListapre()}, stringBuilder);
        }

        rubroChecked = new ArrayList<>();
        subrubroChecked = new ArrayList<>();
        especieChecked = new ArrayList<>();
        subespecieChecked = new ArrayList<>();
        supplierChecked = new ArrayList<>();
        rubroBackup = new ArrayList<>();
        subrubroBackup = new ArrayList<>();
        supplierBackup = new ArrayList<>();
        activeFilters = UiHelpers.newList();
        selectedRubros = new ArrayList<>();
        selectedSubrubros = new ArrayList<>();
        selectedEspecies = new ArrayList<>();
        selectedSubespecies = new ArrayList<>();
        selectedSupplierNames = new ArrayList<>();
        productResults = new ArrayList<>();
        especieBackup = new ArrayList<>();
        subespecieBackup = new ArrayList<>();

        filterTarget = 0;
        helperApp = new HelperApp<>(this);
        customerCode = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();

        alphaSortOn = false;
        numericSortOn = false;

        importedProducts = new ArrayList<>();
        pendingImportProducts = new ArrayList<>();

        searchInputMode = 3;
        codeToNameMap = new HashMap<>();
        topBoughtKey = "";
        new HashMap<>();

        especieOptions = new ArrayList<>();
        especieAll = new ArrayList<>();
        subespecieOptions = new ArrayList<>();
        subespecieAll = new ArrayList<>();

        // Filters handed over by another catalog view (see onConfigurationChanged) replace the
        // empty list.
        if (intent.getStringArrayListExtra("filtros") != null) {
            activeFilters = intent.getStringArrayListExtra("filtros");
        }

        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";
        suppressSearchClose = false;
        uiHandler = new Handler();
        clienteConfig = AppDatabase.getInstance(this).getClienteConfig(codigoEmpresa);
        codigoAlfa = "";

        // Each appconfig row is JSON with campo, empresa and valor. A row applies when the company
        // shares configuration or the empresa matches; later rows override earlier ones.
        AppDatabase db = AppDatabase.getInstance(this);
        boolean isSharedEmpresa = db.isConfigShared(codigoEmpresa);
        Cursor configCursor = db.getTableRows("appconfig");

        if (configCursor != null && configCursor.moveToFirst()) {
            do {
                try {
                    JSONObject json = new JSONObject(configCursor.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        unidadesPack = json.getString("valor");
                    }
                    if (json.getString("campo").equals("VALIDARCANTIDAD") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        validarCantidad = json.getString("valor");
                    }
                    if (json.getString("campo").equals("MOSTRARSTOCK") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        Integer.parseInt(json.getString("valor"));
                    }
                    if (json.getString("campo").equals("CAJAPRODUCTO") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        barcodeSearchMode = json.getString("valor");
                    }
                    if (json.getString("campo").equals("MODIMGPROD") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARESTERLLA") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        filtrarEstrella = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARMASPED") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        filtrarMasPedidos = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARSTOCK") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        filtrarStock = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CSPROD") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        json.getString("valor").equals("1");
                    }
                    if (json.getString("campo").equals("CSPRODTXT") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        json.getString("valor");
                    }
                    if (json.getString("campo").equals("AUXWA") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        json.getString("valor");
                    }
                    if (json.getString("campo").equals("CODPRODALFA") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        codigoAlfa = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CAJAPETIQUETA") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        // Split with limit -1 keeps empty parts. Parts 3 and 4 replace the rubro
                        // and subrubro labels only when non-empty; parts 7 and 8 are taken as they
                        // are, so an empty part hides that level's button. A value with only four
                        // parts sets part 3 and then fails at part 4; the exception is caught and
                        // the later labels keep their defaults.
                        cajaPetiquetaParts = json.getString("valor").split("-", -1);
                        try {
                            if (!cajaPetiquetaParts[3].equals("")) {
                                rubroLabel = cajaPetiquetaParts[3];
                            }
                            if (!cajaPetiquetaParts[4].equals("")) {
                                subrubroLabel = cajaPetiquetaParts[4];
                            }
                            especieLabel = cajaPetiquetaParts[7];
                            subespecieLabel = cajaPetiquetaParts[8];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.getString("campo").equals("CLINUEVOBONI2") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        clienteNuevoBoni2 = json.getString("valor");
                    }
                    // Maps the setting to an order code: 1 becomes 6, 2 becomes 1, 3 becomes 3.
                    // The first switch turns the string into an index through its hash and an
                    // equals check; c starts at a value no case uses, so any other setting leaves
                    // sortOrder unchanged. The result also becomes the default order.
                    if (json.getString("campo").equals("ORDPRODDEF") && (isSharedEmpresa || json.getString("empresa").equals(codigoEmpresa))) {
                        String orderNum = json.getString("valor");
                        char c = 65535;
                        switch (orderNum.hashCode()) {
                            case 49:
                                if (orderNum.equals("1")) {
                                    c = 0;
                                }
                                break;
                            case 50:
                                if (orderNum.equals("2")) {
                                    c = 1;
                                }
                                break;
                            case 51:
                                if (orderNum.equals("3")) {
                                    c = 2;
                                }
                                break;
                        }
                        switch (c) {
                            case 0:
                                sortOrder = "6";
                                break;
                            case 1:
                                sortOrder = "1";
                                break;
                            case 2:
                                sortOrder = "3";
                                break;
                        }
                        defaultSortOrder = sortOrder;
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } while (configCursor.moveToNext());
        }
        if (configCursor != null) {
            configCursor.close();
        }

        // New clients lose boni2 when CLINUEVOBONI2 is 1.
        if (cliente.getIdentificador().equals("") && clienteNuevoBoni2.equals("1")) {
            cliente.clearBoni2();
        }

        empresaFilter = db.isConfigEnabled("DESPREAUTCOMPARTIR", codigoEmpresa) ? "" : " AND empresa=" + codigoEmpresa;

        actionMenu = (FloatingActionMenu) this.findViewById(R.id.action_menu);
        estadoView = (TextView) this.findViewById(R.id.estado);
        sortAlphabeticFab = (FloatingActionButton) this.findViewById(R.id.sort_alphabetic);
        sortNumericFab = (FloatingActionButton) this.findViewById(R.id.sort_numeric);
        rubroFilterFab = (FloatingActionButton) this.findViewById(R.id.filter);
        subrubroFilterFab = (FloatingActionButton) this.findViewById(R.id.filter2);
        filterStockFab = (FloatingActionButton) this.findViewById(R.id.filter_stock);
        clearFiltersFab = (FloatingActionButton) this.findViewById(R.id.filter4);
        especieFilterFab = (FloatingActionButton) this.findViewById(R.id.filter3);
        removeLastFab = (FloatingActionButton) this.findViewById(R.id.filter6);
        subespecieFilterFab = (FloatingActionButton) this.findViewById(R.id.filter5);
        supplierFilterFab = (FloatingActionButton) this.findViewById(R.id.filter7);
        discountFilterFab = (FloatingActionButton) this.findViewById(R.id.filter_disccount);
        preAuthFilterFab = (FloatingActionButton) this.findViewById(R.id.filter_disccountpre);
        // The remove-last button starts hidden, and the full reset in clearAllFilters hides it
        // again.
        removeLastFab.setVisibility(View.GONE);
        topBoughtFab = (FloatingActionButton) this.findViewById(R.id.filter8);
        orderMenu = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
        selectOrderFab = (FloatingActionButton) this.findViewById(R.id.select_order);
        selectOrderFab.setVisibility(View.VISIBLE);
        selectOrderFab.setOnClickListener(this);

        sortNameDescFab = (FloatingActionButton) this.findViewById(R.id.ordenar_nombre_desc);
        sortNameAscFab = (FloatingActionButton) this.findViewById(R.id.ordenar_nombre_asc);
        sortAmountFab = (FloatingActionButton) this.findViewById(R.id.ordenar_importe);
        sortCodeDescFab = (FloatingActionButton) this.findViewById(R.id.ordenar_codigo_desc);
        sortCodeAscFab = (FloatingActionButton) this.findViewById(R.id.ordenar_codigo_asc);
        sortDefaultFab = (FloatingActionButton) this.findViewById(R.id.ordenar_por_defecto);
        sortDefaultFab.setColorNormalResId(R.color.colorPrimary);

        sortNameDescFab.setOnClickListener(this);
        sortNameAscFab.setOnClickListener(this);
        sortAmountFab.setOnClickListener(this);
        sortCodeDescFab.setOnClickListener(this);
        sortCodeAscFab.setOnClickListener(this);
        sortDefaultFab.setOnClickListener(this);

        // Each category button is shown and wired only when its label is non-empty; tag 0 marks it
        // as having no selection.
        if (!rubroLabel.equals("")) {
            rubroFilterFab.setVisibility(View.VISIBLE);
            rubroFilterFab.setOnClickListener(this);
            rubroFilterFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), rubroLabel, rubroFilterFab);
        }
        if (!subrubroLabel.equals("")) {
            subrubroFilterFab.setVisibility(View.VISIBLE);
            subrubroFilterFab.setOnClickListener(this);
            subrubroFilterFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subrubroLabel, subrubroFilterFab);
        }
        if (!especieLabel.equals("")) {
            especieFilterFab.setVisibility(View.VISIBLE);
            especieFilterFab.setOnClickListener(this);
            especieFilterFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), especieLabel, especieFilterFab);
        }
        if (!subespecieLabel.equals("")) {
            subespecieFilterFab.setVisibility(View.VISIBLE);
            subespecieFilterFab.setOnClickListener(this);
            subespecieFilterFab.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), subespecieLabel, subespecieFilterFab);
        }
        // Permission-driven buttons: the discount filter unless p_pedidos_descuento is 0, then
        // pre-authorized discounts, suppliers and most bought when the user has those permissions.
        if (!usuario.getPermisos().p_pedidos_descuento.equals("0")) {
            discountFilterFab.setVisibility(View.VISIBLE);
            discountFilterFab.setOnClickListener(this);
        }
        if (usuario.getPermisos().isFiltroDescuentoPre()) {
            preAuthFilterFab.setVisibility(View.VISIBLE);
            preAuthFilterFab.setOnClickListener(this);
        }
        estadoView.setOnClickListener(new CatalogFilterClickListener(this, 0));
        if (usuario.getPermisos().isFiltroProveedores()) {
            supplierFilterFab.setVisibility(View.VISIBLE);
            supplierFilterFab.setOnClickListener(this);
            supplierFilterFab.setTag(0);
            supplierFilterFab.setLabelText("Filtrar por proveedor");
        }
        clearFiltersFab.setOnClickListener(this);
        removeLastFab.setOnClickListener(this);
        // The stock, star and most-ordered buttons stay hidden unless their appconfig switch is 1.
        if (!filtrarStock.equals("1")) {
            filterStockFab.setVisibility(View.GONE);
        } else {
            filterStockFab.setOnClickListener(this);
        }
        if (!filtrarEstrella.equals("1")) {
            sortAlphabeticFab.setVisibility(View.GONE);
        } else {
            sortAlphabeticFab.setLabelText("Productos Estrella");
            sortAlphabeticFab.setImageResource(R.mipmap.star_off);
            sortAlphabeticFab.setOnClickListener(this);
        }
        if (!filtrarMasPedidos.equals("1")) {
            sortNumericFab.setVisibility(View.GONE);
        } else {
            sortNumericFab.setLabelText("Productos Mas Pedidos");
            sortNumericFab.setImageResource(R.mipmap.ic_action_filter);
            sortNumericFab.setOnClickListener(this);
        }
        if (usuario.getPermisos().isFiltroMasComprados()) {
            topBoughtFab.setVisibility(View.VISIBLE);
            topBoughtFab.setOnClickListener(this);
            topBoughtFab.setLabelText("Productos más comprados");
        }
        actionMenu.setOnMenuToggleListener(new DispatchingCallback(4, this));
        orderMenu.setOnMenuToggleListener(new MultiCallbackListener(3, this));

        // The especie button also appears when only the subespecie label is set, since subespecie
        // options are narrowed through especie.
        if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
            especieFilterFab.setVisibility(View.VISIBLE);
        }

        fetchedProducts = new ArrayList<>();
        displayedProducts = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        proveedorNames = new ArrayList<>();
        rubroFilterOn = false;
        especieFilterOn = false;
        subespecieFilterOn = false;
        supplierFilterOn = false;

        viewPager = (ViewPager2) this.findViewById(R.id.pager);
        // On every page change, shows the previous arrow away from the first product and the next
        // arrow away from the last one.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (WizardOrder2CatalogActivity.this.viewPager.getCurrentItem() != 0) {
                    WizardOrder2CatalogActivity.this.prevButton.setVisibility(View.VISIBLE);
                } else {
                    WizardOrder2CatalogActivity.this.prevButton.setVisibility(View.GONE);
                }

                if (WizardOrder2CatalogActivity.this.viewPager.getAdapter() != null && (WizardOrder2CatalogActivity.this.viewPager.getAdapter().getItemCount() != WizardOrder2CatalogActivity.this.viewPager.getCurrentItem() + 1)) {
                    WizardOrder2CatalogActivity.this.nextButton.setVisibility(View.VISIBLE);
                } else {
                    WizardOrder2CatalogActivity.this.nextButton.setVisibility(View.GONE);
                }
            }
        });

        prevButton = (ImageButton) this.findViewById(R.id.ibtn_izquierda_cambiar_producto);
        prevButton.setOnClickListener(new WizardNavClickListener(this, 1));
        nextButton = (ImageButton) this.findViewById(R.id.ibtn_derecha_csmbiar_producto);
        nextButton.setOnClickListener(new CatalogFilterClickListener(this, 1));

        emptyText = (TextView) this.findViewById(R.id.no_se_encontraron_items);
        // Shared non-cancelable dialog shown by every LoadProductsTask and dismissed in its
        // onPostExecute.
        loadingDialog = new ProgressWaitDialog(this, this.getString(R.string.cargando_informacion), false);
        loadingDialog.setCancelable(false);

        // destacadoNombre drives the campaign menu item; tracksDespreaut turns on the group
        // discount logic in onProductChanged.
        destacadoNombre = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", usuario.getPermisos().codigoempresa);
        tracksDespreaut = AppDatabase.getInstance(this).hasDiscountRule(cliente.getIdentificador());
        // Built here so pedido exists before the first saveOrderDraft, which reads it.
        buildOrderModel();

        // Catalog-driven opens skip this load; onCreateOptionsMenu applies the passed filters and
        // loads then.
        if (!intent.getBooleanExtra("filtroporcatalogo", false)) {
            reloadProducts();
        }

        // The promotions flag is dropped when the order already holds items, so later detail
        // launches send frompromociones false.
        if (fromPromociones && (CommonUtils.sizeOfSharedValue() != 0 || cartProducts.size() != 0)) {
            fromPromociones = false;
        }

        if (syncProducts && !intent.getBooleanExtra("filtroporcatalogo", false)) {
            syncAndReloadProducts();
        }
    }

    /**
     * Leaves for the order detail screen. skipPendingCheck is true only on the promotion shortcut
     * from onCreate, where menus are not closed and the draft is not saved first. If any cart line
     * has a positive quantity but is not marked confirmed (enable N), the user is asked before
     * going on; with an empty cart and no promotions a message is shown instead.
     */
    public final void goToOrderDetail(boolean skipPendingCheck) {
        if (!skipPendingCheck) {
            actionMenu.close(true);
            if (!showingCatalog) {
                toggleAddedProductsView(false);
            }
        }

        if (cartProducts.size() > 0 || CommonUtils.sizeOfSharedValue() != 0) {
            ArrayList minModels = new ArrayList<>();
            boolean hasPendingProducts = false;
            int i = 0;
            while (i < cartProducts.size()) {
                // The first line with a quantity above zero and not marked N stops the scan; an
                // empty quantity never counts as unconfirmed.
                cartProducts.get(i).recalculateNumber();
                String quantity = cartProducts.get(i).getNumber();
                String statusEnable = cartProducts.get(i).getEnable();
                if (!quantity.isEmpty() && Float.valueOf(quantity) > 0.0F && !statusEnable.equals("N")) {
                    hasPendingProducts = true;
                    break;
                }
                i = AppUtils.addProductAndSum(cartProducts.get(i), minModels, i, 1);
            }

            if (hasPendingProducts) {
                AlertDialog.Builder pendingAlertBuilder = new AlertDialog.Builder(this);
                pendingAlertBuilder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                pendingAlertBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                pendingAlertBuilder.setMessage("Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al pedido.");
                pendingAlertBuilder.setCancelable(false);
                // Going on from the warning starts the detail screen directly, without saving the
                // draft first.
                pendingAlertBuilder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        ArrayList cartSnapshot = new ArrayList<>();

                        for (int i = 0; cartProducts != null && i < cartProducts.size(); i = AppUtils.addProductAndSum(cartProducts.get(i), cartSnapshot, i, 1)) {
                        }

                        Intent intent = new Intent(WizardOrder2CatalogActivity.this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", cliente);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("mode", mode);
                        intent.putExtra("isacopio", isAcopio);
                        intent.putExtra("home", homeCode);
                        intent.putExtra("cantidadpaginacion", "1");
                        intent.putExtra("orden", "12");
                        intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                        intent.putExtra("frompromociones", fromPromociones);
                        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                        intent.putExtra("array_count", addedCodes);
                        startActivityForResult(intent, 1);
                    }
                });
                pendingAlertBuilder.setNegativeButton("No", (dialogInterface, which) -> {
                });
                Dialog dialog = pendingAlertBuilder.create();
                dialog.show();
                TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(this.getAssets(), "fonts/coolvetica_rg.ttf");
                dialogMessage.setTypeface(Typeface.DEFAULT);
                return;
            }

            if (!skipPendingCheck) {
                saveOrderDraft();
            }

            Intent intent = new Intent(this, Wizard_order_3_det.class);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", mode);
            intent.putExtra("isacopio", isAcopio);
            intent.putExtra("home", homeCode);
            intent.putExtra("cantidadpaginacion", "1");
            intent.putExtra("orden", "12");
            intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
            intent.putExtra("frompromociones", fromPromociones);
            intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
            intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
            intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
            intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
            intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
            intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
            // addedCodes travels along so the detail screen knows which products and variations
            // are in the order; the promotion extras are relayed from this screen's own intent.
            intent.putExtra("array_count", addedCodes);
            startActivityForResult(intent, 1);
            return;
        }

        // createMessageDialog may return null, hence the check.
        Dialog confirmDialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    /**
     * Resets filters and reloads with option 4. Collapsing an open search view also runs its close
     * listener. With clearingFilters set, every level, toggle and the star, most-ordered and
     * most-bought filters are reset and activeFilters emptied; otherwise only filterTarget's level
     * and the levels below it are reset and their options restored from the full lists.
     */
    public final void clearAllFilters(int reloadType) {
        actionMenu.close(true);
        if (!searchView.isIconified()) {
            // The first call clears a non-empty query, the second collapses the view.
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }
        new ArrayList<>();

        if (clearingFilters) {
            rubroFilterOn = false;
            rubroFilterFab.setColorNormalResId(R.color.colorAccent);
            rubroChecked = StringViewUtils.setButtonTag(0, rubroFilterFab);
            rubroAllChecked = false;
            subrubroFilterOn = false;
            subrubroFilterFab.setColorNormalResId(R.color.colorAccent);
            subrubroChecked = StringViewUtils.setButtonTag(0, subrubroFilterFab);
            subrubroAllChecked = false;
            especieFilterOn = false;
            especieFilterFab.setColorNormalResId(R.color.colorAccent);
            especieChecked = StringViewUtils.setButtonTag(0, especieFilterFab);
            especieAllChecked = false;
            subespecieFilterOn = false;
            subespecieFilterFab.setColorNormalResId(R.color.colorAccent);
            subespecieChecked = StringViewUtils.setButtonTag(0, subespecieFilterFab);
            subespecieAllChecked = false;
            supplierFilterOn = false;
            supplierFilterFab.setColorNormalResId(R.color.colorAccent);
            supplierChecked = StringViewUtils.setButtonTag(0, supplierFilterFab);
            supplierAllChecked = false;
            activeFilters.clear();
            filterStockFab.setColorNormalResId(R.color.colorAccent);
            filterStockFab.setImageResource(R.mipmap.con_stock);
            filterStockFab.setLabelText("Filtrar por stock");
            stockFilterState = 0;
            discountFilterFab.setColorNormalResId(R.color.colorAccent);
            discountFilterFab.setImageResource(R.mipmap.con_descuento);
            discountFilterFab.setLabelText("Filtrar por descuento");
            discountFilterState = 0;
            preAuthFilterFab.setColorNormalResId(R.color.colorAccent);
            preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
            preAuthFilterFab.setLabelText("Dtos. pre autorizados");
            preAuthFilterState = 0;
            sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
            sortNumericFab.setColorNormalResId(R.color.colorAccent);
            alphaSortOn = false;
            numericSortOn = false;
            removeLastFab.setVisibility(View.GONE);
            subrubroOptions = new ArrayList<>(subrubroAll);
            especieOptions = new ArrayList<>(especieAll);
            subespecieOptions = new ArrayList<>(subespecieAll);
            topBoughtFab.setColorNormalResId(R.color.colorAccent);
            topBoughtFab.setLabelText("Productos más comprados");
            topBoughtKey = "";
            new HashMap<>();
        } else {
            switch (filterTarget) {
                case 0:
                    rubroFilterOn = false;
                    rubroFilterFab.setColorNormalResId(R.color.colorAccent);
                    rubroChecked = StringViewUtils.setButtonTag(0, rubroFilterFab);
                    rubroAllChecked = false;
                    resetSubrubroFilterButton();
                    resetEspecieFilterButton();
                    resetSubespecieFilterButton();
                    subrubroOptions = new ArrayList<>(subrubroAll);
                    especieOptions = new ArrayList<>(especieAll);
                    subespecieOptions = new ArrayList<>(subespecieAll);
                    // Code 3 stays while another category or supplier filter is still on; the
                    // lower levels were just reset, so here only the supplier flag can keep it.
                    if (!subrubroFilterOn && !especieFilterOn && !subespecieFilterOn && !supplierFilterOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 1:
                    resetSubrubroFilterButton();
                    resetEspecieFilterButton();
                    resetSubespecieFilterButton();
                    especieOptions = new ArrayList<>(especieAll);
                    subespecieOptions = new ArrayList<>(subespecieAll);
                    if (!rubroFilterOn && !especieFilterOn && !subespecieFilterOn && !supplierFilterOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 2:
                    resetEspecieFilterButton();
                    resetSubespecieFilterButton();
                    subespecieOptions = new ArrayList<>(subespecieAll);
                    if (!rubroFilterOn && !subrubroFilterOn && !subespecieFilterOn && !supplierFilterOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 3:
                    resetSubespecieFilterButton();
                    if (!rubroFilterOn && !subrubroFilterOn && !especieFilterOn && !supplierFilterOn) {
                        activeFilters.remove("3");
                    }
                    break;
                case 4:
                    supplierFilterOn = false;
                    supplierFilterFab.setColorNormalResId(R.color.colorAccent);
                    supplierChecked = StringViewUtils.setButtonTag(0, supplierFilterFab);
                    supplierAllChecked = false;
                    if (!rubroFilterOn && !subrubroFilterOn && !especieFilterOn && !subespecieFilterOn) {
                        activeFilters.remove("3");
                    }
                    break;
                default:
                    break;
            }
        }

        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
    }

    /**
     * Called by the filter dialog with the ticked ids for the level in filterTarget. Adds code 3
     * once, backs up the previous selection, stores the new one, and narrows each lower level's
     * options through the parent-to-child maps while resetting those levels. Example: rubros [A]
     * with A mapped to [A1, A2] leave subrubro options [A1, A2], then especies become the children
     * of A1 and A2. Reloads with option 3.
     */
    @Override
    public final void applyFilter(List<String> selectedIds, boolean allChecked) {
        if (!activeFilters.contains("3")) {
            activeFilters.add("3");
        }
        allowFilterCount = true;
        rubroBackup = new ArrayList<>();
        subrubroBackup = new ArrayList<>();
        especieBackup = new ArrayList<>();
        subespecieBackup = new ArrayList<>();

        switch (filterTarget) {
            case 0:
                rubroBackup = new ArrayList<>(rubroChecked);
                rubroFilterOn = true;
                rubroFilterFab.setColorNormalResId(R.color.colorPrimary);
                rubroFilterFab.setTag(1);
                rubroChecked = selectedIds;
                rubroAllChecked = allChecked;
                selectedRubros = selectedIds;
                subrubroOptions = HelperApp.collectChildren(rubroSubrubroMap, selectedIds);
                resetSubrubroFilterButton();
                especieOptions = HelperApp.collectChildren(subrubroEspecieMap, subrubroOptions);
                resetEspecieFilterButton();
                subespecieOptions = HelperApp.collectChildren(especieSubespecieMap, especieOptions);
                resetSubespecieFilterButton();
                break;
            case 1:
                subrubroBackup = new ArrayList<>(subrubroChecked);
                subrubroFilterOn = true;
                subrubroFilterFab.setColorNormalResId(R.color.colorPrimary);
                subrubroFilterFab.setTag(1);
                subrubroChecked = selectedIds;
                subrubroAllChecked = allChecked;
                selectedSubrubros = selectedIds;
                especieOptions = HelperApp.collectChildren(subrubroEspecieMap, selectedIds);
                resetEspecieFilterButton();
                subespecieOptions = HelperApp.collectChildren(especieSubespecieMap, especieOptions);
                resetSubespecieFilterButton();
                break;
            case 2:
                especieBackup = new ArrayList<>(especieChecked);
                especieFilterOn = true;
                especieFilterFab.setColorNormalResId(R.color.colorPrimary);
                especieFilterFab.setTag(1);
                especieChecked = selectedIds;
                especieAllChecked = allChecked;
                selectedEspecies = selectedIds;
                subespecieOptions = HelperApp.collectChildren(especieSubespecieMap, selectedIds);
                resetSubespecieFilterButton();
                break;
            case 3:
                subespecieBackup = new ArrayList<>(subespecieChecked);
                subespecieFilterOn = true;
                subespecieFilterFab.setColorNormalResId(R.color.colorPrimary);
                subespecieFilterFab.setTag(1);
                subespecieChecked = selectedIds;
                subespecieAllChecked = allChecked;
                selectedSubespecies = selectedIds;
                break;
            case 4:
                supplierBackup = new ArrayList<>(supplierChecked);
                supplierFilterOn = true;
                supplierFilterFab.setColorNormalResId(R.color.colorPrimary);
                supplierFilterFab.setTag(1);
                supplierChecked = selectedIds;
                supplierAllChecked = allChecked;
                ArrayList supplierNameList = new ArrayList<>();

                // the dialog lists the suppliers' names, the products hold their codes
                for (String supplierId : selectedIds) {
                    supplierNameList.add(HelperApp.getKeyForValue(supplierId, codeToNameMap));
                }

                selectedSupplierNames = supplierNameList;
                break;
            default:
                break;
        }

        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
    }

    /**
     * Highlights the button for sortOrder, then overrides: when sortOrder equals the default, only
     * the default button stays highlighted. Code 6 matches no case, so only the default rule
     * applies to it. Reloads with option 1 and hides the sort menu.
     */
    public final void applySortButtons() {
        selectOrderFab.setColorNormalResId(R.color.colorPrimary);
        String s = sortOrder;
        switch (s) {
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
        if (sortOrder.equals(defaultSortOrder)) {
            sortDefaultFab.setColorNormalResId(R.color.colorPrimary);
            sortNameDescFab.setColorNormalResId(R.color.colorAccent);
            sortCodeAscFab.setColorNormalResId(R.color.colorAccent);
            sortCodeDescFab.setColorNormalResId(R.color.colorAccent);
            sortNameAscFab.setColorNormalResId(R.color.colorAccent);
            sortAmountFab.setColorNormalResId(R.color.colorAccent);
        } else {
            sortDefaultFab.setColorNormalResId(R.color.colorAccent);
        }
        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        orderMenu.setVisibility(View.GONE);
    }

    /**
     * Applies a full load (options 0 and 10). Unless forceReload is set, activeFilters is replaced
     * by an empty list. An empty catalog shows a sync reminder that leads to confirmExit.
     * Otherwise it loads the filter lists unless useCachedSubfilters is set, merges the cart into
     * fetchedProducts, refreshes cart prices from the database, and shows the catalog.
     */
    public final void refreshProductList(boolean useCachedSubfilters) {
        activeFilters = forceReload ? activeFilters : new ArrayList<>();
        List<ProductModel> products = this.fetchedProducts;
        filteredProducts = products;
        if (products.size() <= 0) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            alertBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
            alertBuilder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {
                    confirmExit();
                }
            });
            Dialog dialog = alertBuilder.create();
            dialog.show();
            TextView alertMessage = (TextView) dialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            alertMessage.setTypeface(Typeface.DEFAULT);
        } else {
            if (!useCachedSubfilters) {
                loadFilterLists();
                loadSupplierFilterMap();
                if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
                    loadSubfilterLists();
                }
            }
            // Rebuilds addedCount from countCurvas and adds each cart line's keys: its variation
            // ids when it has curves, else its identifier.
            if (cartProducts != null) {
                addedCount = 0;
                ArrayList updatedProductIds = new ArrayList<>();
                for (ProductModel cartProduct : cartProducts) {
                    addedCount += cartProduct.countCurvas();
                    if (!cartProduct.getNumberCurvas().equals("0")) {
                        ArrayList<String> variantIds = cartProduct.getIdentificadoresVariacion();
                        addedCodes.addAll(variantIds);
                    } else {
                        addedCodes.add(cartProduct.getIdentificador());
                    }

                    // position counts catalog entries passed before the match, so a new cart
                    // product can be inserted right after its catalog entry.
                    int position = 0;
                    for (ProductModel fetchedProduct : this.fetchedProducts) {
                        if (cartProduct.getIdentificador().equals(fetchedProduct.getIdentificador())) {
                            // A new cart product takes the category fields of its catalog entry
                            // and then stands in for it, so the updates below apply to the cart
                            // product itself.
                            if (cartProduct.isnew) {
                                addedCodes.remove(cartProduct.getIdentificador());
                                cartProduct.rubro = fetchedProduct.rubro;
                                cartProduct.subrubro = fetchedProduct.subrubro;
                                cartProduct.especie = fetchedProduct.especie;
                                cartProduct.subespecie = fetchedProduct.subespecie;
                                addedCodes.add(cartProduct.getIdentificador());
                                fetchedProduct = cartProduct;
                            }

                            fetchedProduct.setNumber(cartProduct.getNumber());
                            fetchedProduct.setEnable("N");
                            try {
                                double dto = HelperApp.round(this, cartProduct.dto);
                                double dto1 = HelperApp.round(this, cartProduct.dto1);
                                double dto2 = HelperApp.round(this, cartProduct.dto2);
                                double dto3 = HelperApp.round(this, cartProduct.dto3);
                                double dto4 = HelperApp.round(this, cartProduct.dto4);
                                // Prices are recomputed only when the client bonuses, the price or the discounts changed
                                if (!(bonif1 == Double.parseDouble(cliente.getBonifica())
                                        && bonif2 == Double.parseDouble(cliente.getBon1())
                                        && bonif3 == Double.parseDouble(cliente.getBon2())
                                        && fetchedProduct.price.equals(cartProduct.price)
                                        && fetchedProduct.dto == dto && fetchedProduct.dto1 == dto1 && fetchedProduct.dto2 == dto2
                                        && fetchedProduct.dto3 == dto3 && fetchedProduct.dto4 == dto4)) {
                                    // Base price is the catalog price unless the cart line carries
                                    // a manually changed price (modifprecio 1).
                                    String price = fetchedProduct.price;
                                    if (cartProduct.modifprecio == 1) {
                                        price = cartProduct.price;
                                    }
                                    double basePrice = HelperApp.round(this, Double.parseDouble(price));
                                    String dtoAdicional = cartProduct.getDesprea();
                                    double maxDto = cartProduct.getDtopromo();
                                    // applyDiscounts gives the discounted price in element 0 and,
                                    // in element 1, the value subtracted from the base price to
                                    // get the discount amount.
                                    double[] discounted = HelperApp.applyDiscounts(this, basePrice, dto, dto1, dto2, dto3, dto4, dtoAdicional, maxDto);
                                    double finalPrice = HelperApp.round(this, discounted[0]);
                                    double discountAmount = HelperApp.round(this, basePrice - discounted[1]);
                                    String[] dtoTexts = {HelperApp.formatQuantity(this, String.valueOf(dto)),
                                            HelperApp.formatQuantity(this, String.valueOf(dto1)),
                                            HelperApp.formatQuantity(this, String.valueOf(dto2)),
                                            HelperApp.formatQuantity(this, String.valueOf(dto3)),
                                            HelperApp.formatQuantity(this, String.valueOf(dto4)),
                                            HelperApp.formatQuantity(this, cartProduct.getDesprea())};
                                    String descuentos = HelperApp.buildDiscountText(this, priceFormat, HelperApp.formatAmount(this, discountAmount), dtoTexts);
                                    double netPrice = basePrice - discountAmount;
                                    // Bonuses are chained: each applies to what the previous one
                                    // left. Example: net 100 with bonuses 10, 5 and 2 gives 10,
                                    // then 4.5 (5% of 90), then 1.71 (2% of 85.5). A line with
                                    // apboni 0 gets no bonus at all.
                                    double bonifAmount1 = HelperApp.round(this, bonif1 / 100.0 * netPrice);
                                    double afterBonif1 = netPrice - bonifAmount1;
                                    double bonifAmount2 = HelperApp.round(this, bonif2 / 100.0 * afterBonif1);
                                    double bonifAmount3 = HelperApp.round(this, bonif3 / 100.0 * (afterBonif1 - bonifAmount2));
                                    if (cartProduct.getApboni().equals("0")) {
                                        bonifAmount1 = 0.0;
                                        bonifAmount3 = 0.0;
                                        bonifAmount2 = 0.0;
                                    }
                                    double ivaAmount;
                                    // When any of the five discounts is 100 the tax is zero and
                                    // the final price stays the applyDiscounts result; otherwise
                                    // it becomes internal taxes plus the taxable amount plus tax
                                    // at the product's iva rate.
                                    if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                        double taxable = StringViewUtils.subtractAll(netPrice, bonifAmount1, bonifAmount2, bonifAmount3);
                                        ivaAmount = fetchedProduct.iva * taxable / 100.0;
                                        finalPrice = fetchedProduct.impinternos + (taxable + ivaAmount);
                                    } else {
                                        ivaAmount = 0.0;
                                    }
                                    String formattedPrice = HelperApp.formatAmount(this, finalPrice);
                                    fetchedProduct.price = price;
                                    fetchedProduct.descuentos = descuentos;
                                    fetchedProduct.setPriceoriginal(formattedPrice);
                                    fetchedProduct.priceoriginal = formattedPrice;
                                    fetchedProduct.dto = dto;
                                    fetchedProduct.dto1 = dto1;
                                    fetchedProduct.dto2 = dto2;
                                    fetchedProduct.dto3 = dto3;
                                    fetchedProduct.dto4 = dto4;
                                    fetchedProduct.modifdto = cartProduct.modifdto;
                                    fetchedProduct.modifprecio = cartProduct.modifprecio;
                                    fetchedProduct.iva_importe = String.valueOf(ivaAmount);
                                }
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            // Inserting into fetchedProducts during the for-each is followed at
                            // once by break, which ends the iteration before the list is read
                            // again.
                            if (cartProduct.isnew && !fetchedProducts.contains(cartProduct)) {
                                fetchedProducts.add(position + 1, cartProduct);
                                displayedProducts.add(position + 1, cartProduct);
                            }
                            break;
                        }
                        // Runs for each catalog entry that is not this cart product's match, so a
                        // cart product is recorded unless its match is the first entry.
                        if (!updatedProductIds.contains(cartProduct.getIdentificador())) {
                            updatedProductIds.add(cartProduct.getIdentificador());
                        }
                        position++;
                    }
                }

                // For each recorded id the database row is read again; an id with an underscore
                // uses the part before it, e.g. 123_2 reads 123. The first cart line with that id
                // and no manual price takes the row's price. Errors, such as no row for the id,
                // skip that id.
                for (int updateIdx = 0; updateIdx < updatedProductIds.size(); updateIdx++) {
                    AppDatabase dbInstance = AppDatabase.getInstance(this);
                    boolean isNewProduct = ((String) updatedProductIds.get(updateIdx)).contains("_");
                    String productId = (String) updatedProductIds.get(updateIdx);
                    if (isNewProduct) {
                        productId = productId.substring(0, ((String) updatedProductIds.get(updateIdx)).indexOf("_"));
                    }

                    ArrayList parsed = ProductModel.parseCursor(dbInstance.getProductForClient(cliente, productId, numericSortOn, codigoEmpresa), this, cliente.getListapre(), bonif1, bonif2, bonif3, cliente, codigoEmpresa);
                    List fetchedList = (List) parsed.get(0);

                    try {
                        for (int j = 0; j < cartProducts.size(); j++) {
                            if (cartProducts.get(j).modifprecio == 0
                                    && (cartProducts.get(j).getIdentificador().equals(updatedProductIds.get(updateIdx))
                                    || isNewProduct && cartProducts.get(j).getIdentificador().equals(productId))) {
                                ProductModel productToUpdate = cartProducts.get(j);
                                String newPrice = ((ProductModel) fetchedList.get(0)).price;
                                if (cartProducts.get(j).modifprecio == 1) {
                                    newPrice = cartProducts.get(j).price;
                                }
                                productToUpdate.price = newPrice;
                                cartProducts.remove(productToUpdate);
                                cartProducts.add(j, productToUpdate);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Shows the full list with the count from the query.
            setAdapterProducts(products);
            updateItemCountLabel(catalogCount);
        }
        // The flag is consumed by this call.
        forceReload = false;
    }

    /**
     * Installs products in a new pager adapter. On the first call only (no adapter yet), when the
     * client has any bonus above zero, it makes sure pedido holds general bonus entries 001, 101
     * and 201; 001 takes boni2 when positive, else bonifica, e.g. boni2 3 and bonifica 5 give 3.
     * It then restores the saved or rotated position, hides arrows at the ends and refreshes the
     * badge.
     */
    public final void setAdapterProducts(List<ProductModel> products) {
        if (pagerAdapter == null && (Double.parseDouble(cliente.getBonifica()) > 0.0 || Double.parseDouble(cliente.getBoni2()) > 0.0 || Double.parseDouble(cliente.getBon1()) > 0.0 || Double.parseDouble(cliente.getBon2()) > 0.0)) {
            if (pedido == null) {
                pedido = new PedidoModel();
                pedido.cliente = cliente;
            }
            if (pedido.findBoniRec("001") == null) {
                double disc = Double.parseDouble(cliente.getBoni2());
                Double value = Double.parseDouble(disc > 0.0 ? cliente.getBoni2() : cliente.getBonifica());
                pedido.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0", value));
            }
            if (pedido.findBoniRec("101") == null) {
                Double value = Double.parseDouble(cliente.getBon1());
                pedido.addBoniRec(new BonificacionRecargo("101", "B", "GEN", "0", value));
            }
            if (pedido.findBoniRec("201") == null) {
                Double value = Double.parseDouble(cliente.getBon2());
                pedido.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0", value));
            }
        }

        updateEmptyState(products);
        pagerAdapter = new ProductPagerAdapter2(this, products, cliente, usuario, mode, validarCantidad, unidadesPack);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The page saved when a search opened is restored once no search is active, then reset to
        // 0.
        if (!searchActive) {
            viewPager.setCurrentItem(savedPage, false);
            savedPage = 0;
        }
        if (restorePending) {
            viewPager.setCurrentItem(restoredPosition, false);
            restorePending = false;
        }
        if (viewPager.getCurrentItem() == 0) {
            prevButton.setVisibility(View.GONE);
        }
        if (viewPager.getCurrentItem() + 1 == products.size()) {
            nextButton.setVisibility(View.GONE);
        }
        if (addedCount != 0) {
            updateCartBadge();
        }
    }

    /**
     * Shows addedCount plus the shared promotion count on the cart icon. Does nothing until
     * onCreateOptionsMenu has stored badgeLayer. An existing BadgeDrawable in the layer is reused,
     * and a failing shared-count read counts as 0.
     */
    public final void updateCartBadge() {
        if (badgeLayer != null) {
            BadgeDrawable badgeDrawable;
            Drawable existingDrawable = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
            if (existingDrawable != null && existingDrawable instanceof BadgeDrawable) {
                badgeDrawable = (BadgeDrawable) existingDrawable;
            } else {
                badgeDrawable = new BadgeDrawable(this);
            }

            int cartOrderCount;
            try {
                cartOrderCount = CommonUtils.sizeOfSharedValue();
            } catch (Exception e) {
                e.printStackTrace();
                cartOrderCount = 0;
            }

            badgeDrawable.setText(String.valueOf(addedCount + cartOrderCount));
            // mutate gives this layer its own state, so changing it does not alter other drawables
            // loaded from the same resource.
            badgeLayer.mutate();
            badgeLayer.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);
        }
    }

    /**
     * Switches the pager between the catalog and a list of cart or imported products and flips
     * showingCatalog. Needs the options menu, whose items it hides or shows. Leaving the catalog
     * cancels a pending page load so no page is appended to the list; coming back restores
     * savedProducts, the catalog snapshot from the last load.
     */
    public final void toggleAddedProductsView(boolean isImportView) {
        if (showingCatalog) {
            optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
            uiHandler.removeCallbacks(pendingLoadRunnable);
            loadingInProgress = false;
            searchItem.setVisible(false);
            searchCodeItem.setVisible(false);
            barcodeItem.setVisible(false);
            volcadoItem.setVisible(false);
            filterMenuItem.setVisible(false);
            estadoView.setVisibility(View.GONE);
            if (isImportView) {
                toolbar.setTitle("Productos importados");
                setAdapterProducts(importedProducts);
            } else {
                toolbar.setTitle("Productos agregados");
                // The cart is shown through a new list, so the pager's list and cartProducts are
                // separate lists.
                setAdapterProducts(new ArrayList<>(cartProducts));
            }
        } else {
            toolbar.setTitle("");
            optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
            searchItem.setVisible(true);
            searchCodeItem.setVisible(true);
            barcodeItem.setVisible(true);
            volcadoItem.setVisible(true);
            filterMenuItem.setVisible(true);
            estadoView.setVisibility(View.VISIBLE);
            setAdapterProducts(savedProducts);
        }
        showingCatalog = !showingCatalog;
    }

    /**
     * Warns that the server cannot be reached for stock; OK falls back to a local full load.
     */
    public final void showNoStockDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
        alertBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        alertBuilder.setMessage(getString(R.string.dialog_msjnostock));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int which) {
                new LoadProductsTask(WizardOrder2CatalogActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        });
        Dialog dialog = alertBuilder.create();
        dialog.show();
        TextView alertMessage = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(this.getAssets(), "fonts/coolvetica_rg.ttf");
        alertMessage.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Shows the "no items" text and hides both arrows for an empty list.
     */
    public final void updateEmptyState(List<ProductModel> products) {
        if (products.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles results by request code. Results other than RESULT_OK are ignored, except that
     * returning from the detail screen (request 1) with data replaces the cart with the returned
     * list.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Back from the detail screen: promotion extras are copied into this screen's
                // intent so later launches pass them on, and the cart, order and addedCodes are
                // rebuilt from the saved pedido reports. If that leaves no keys while an order
                // exists, the keys come from the cart lines. addedCount is then recomputed from
                // the cart and the catalog reloaded with option 5.
                case 1: {
                    getIntent().putExtra("promo_query", resultData.getStringExtra("promo_query"));
                    getIntent().putStringArrayListExtra("promo_filtros", resultData.getStringArrayListExtra("promo_filtros"));
                    getIntent().putStringArrayListExtra("promo_titulos", resultData.getStringArrayListExtra("promo_titulos"));
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", resultData.getStringArrayListExtra("promo_titulos_checkeds"));
                    getIntent().putExtra("promo_alltitulos_checkeds", resultData.getBooleanExtra("promo_alltitulos_checkeds", false));
                    getIntent().putExtra("promo_searchcode", resultData.getBooleanExtra("promo_searchcode", false));
                    if (searchItem != null) {
                        searchItem.setVisible(true);
                    }
                    if (searchCodeItem != null) {
                        searchCodeItem.setVisible(true);
                    }
                    addedCodes = new ArrayList<>();
                    loadSavedOrder(false);
                    ArrayList<String> codes = addedCodes;
                    if (codes != null && codes.size() == 0 && pedido != null) {
                        for (int i = 0; i < cartProducts.size(); i++) {
                            addedCount += cartProducts.get(i).countCurvas();
                            if (!cartProducts.get(i).getNumberCurvas().equals("0")) {
                                addedCodes.addAll(cartProducts.get(i).getIdentificadoresVariacion());
                            } else {
                                addedCodes.add(cartProducts.get(i).getIdentificador());
                            }
                        }
                    } else if (addedCodes == null && pedido != null) {
                        addedCodes = new ArrayList<>();
                        for (int i = 0; i < cartProducts.size(); i++) {
                            addedCount += cartProducts.get(i).countCurvas();
                            if (!cartProducts.get(i).getNumberCurvas().equals("0")) {
                                addedCodes.addAll(cartProducts.get(i).getIdentificadoresVariacion());
                            } else {
                                addedCodes.add(cartProducts.get(i).getIdentificador());
                            }
                        }
                    }
                    addedCount = 0;
                    for (ProductModel cartProduct : cartProducts) {
                        addedCount = cartProduct.countCurvas() + addedCount;
                    }
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 5);
                    break;
                }
                // Barcode scan. getCodBarraData gives the product id in element 0. The product is
                // looked for in the pager list, then in the cart, then in the database; a product
                // found in the last two places is appended to the pager's list. A found product
                // moves the pager and plays a 150 ms tone; a miss plays a 200 ms alert and shows a
                // dialog.
                case 3:
                    if (resultData != null) {
                        String barcode = resultData.getStringExtra("code");
                        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                        AppDatabase db = AppDatabase.getInstance(this);
                        String[] productData = db.getCodBarraData(barcode, codigoEmpresa);
                        ArrayList<ProductModel> pagerProducts = ((ProductPagerAdapter2) pagerAdapter).products;
                        barcodeIndex = 0;
                        boolean found = false;
                        for (ProductModel pagerProduct : pagerProducts) {
                            if (pagerProduct.getIdentificador().equals(productData[0])) {
                                found = true;
                                break;
                            }
                            barcodeIndex++;
                        }

                        boolean addedToPager = false;
                        if (!found) {
                            for (ProductModel cartProduct : cartProducts) {
                                if (cartProduct.getIdentificador().equals(productData[0])) {
                                    pagerProducts.add(cartProduct);
                                    barcodeIndex = pagerProducts.size() - 1;
                                    found = true;
                                    addedToPager = true;
                                    break;
                                }
                            }
                        }

                        boolean shown = found;
                        if (!found) {
                            List productResults = (List) ProductModel.parseCursor(db.getProductForClient(cliente, productData[0], false, codigoEmpresa), this, cliente.getListapre(), bonif1, bonif2, bonif3, cliente, codigoEmpresa).get(0);
                            if (productResults.size() > 0) {
                                pagerProducts.add((ProductModel) productResults.get(0));
                                barcodeIndex = pagerProducts.size() - 1;
                                addedToPager = true;
                                shown = true;
                            }
                        }

                        if (shown) {
                            toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                            viewPager.setCurrentItem(barcodeIndex, false);
                            if (addedToPager) {
                                updateItemCountLabel(pagerProducts.size());
                            }
                        }

                        if (!shown) {
                            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                            AlertDialog.Builder barcodeAlertBuilder = new AlertDialog.Builder(this);
                            barcodeAlertBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                            barcodeAlertBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                            barcodeAlertBuilder.setMessage("El producto con el código de barras " + barcode + " no se ha encontrado.");
                            barcodeAlertBuilder.setCancelable(false);
                            barcodeAlertBuilder.setPositiveButton("OK", new BarcodeScanClickListener(this));
                            Dialog dialog = barcodeAlertBuilder.create();
                            dialog.show();
                            TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(this.getAssets(), "fonts/coolvetica_rg.ttf");
                            dialogMessage.setTypeface(Typeface.DEFAULT);
                        }
                        // The generator is released after 200 ms, the length of the longer of the
                        // two tones.
                        uiHandler.postDelayed(toneGenerator::release, 200L);
                        return;
                    }
                    break;
                // Import chosen in the order list: loadSavedOrder(true) fills importedProducts,
                // active filters are cleared so the merged products can be shown, then
                // importOrderProducts merges them.
                case 4:
                    if (resultData != null) {
                        this.importSource = resultData.getStringExtra("importando") != null && !resultData.getStringExtra("importando").equals("") ? resultData.getStringExtra("importando") : "pedido";
                        this.savedReportId = resultData.getStringExtra("idreportesaved") != null && !resultData.getStringExtra("idreportesaved").equals("") ? resultData.getStringExtra("idreportesaved") : "";
                        this.loadSavedOrder(true);
                        if (this.activeFilters.size() > 0) {
                            this.clearingFilters = true;
                            this.clearAllFilters(4);
                            this.clearingFilters = false;
                            this.returnToCatalog = true;
                        }
                        this.importOrderProducts();
                    }
                    break;
                case 5:
                    // Stores the difference and discount amounts sent back, keeping the old values
                    // when an extra is missing.
                    if (resultData != null) {
                        this.diferencia = resultData.getDoubleExtra("diferencia", this.diferencia);
                        this.descuento = resultData.getDoubleExtra("descuento", this.descuento);
                        HashMap mapsIds = (HashMap) resultData.getSerializableExtra("mapsids");
                        String dpa = resultData.getStringExtra("dpa");
                    }
                    break;
                // Back from promotions: the badge is refreshed, promotion extras are kept, and a
                // returned product list replaces the cart with keys and count rebuilt from it.
                // Choosing the cart option goes on to the detail screen; otherwise a returned list
                // triggers an option 5 reload.
                case 6:
                    this.updateCartBadge();
                    if (resultData != null) {
                        this.getIntent().putExtra("promo_query", resultData.getStringExtra("promo_query"));
                        this.getIntent().putStringArrayListExtra("promo_filtros", resultData.getStringArrayListExtra("promo_filtros"));
                        this.getIntent().putStringArrayListExtra("promo_titulos", resultData.getStringArrayListExtra("promo_titulos"));
                        this.getIntent().putStringArrayListExtra("promo_titulos_checkeds", resultData.getStringArrayListExtra("promo_titulos_checkeds"));
                        this.getIntent().putExtra("promo_alltitulos_checkeds", resultData.getBooleanExtra("promo_alltitulos_checkeds", false));
                        this.getIntent().putExtra("promo_searchcode", resultData.getBooleanExtra("promo_searchcode", false));
                        if (resultData.getParcelableArrayListExtra("productos") != null) {
                            this.cartProducts = resultData.getParcelableArrayListExtra("productos");
                            this.addedCodes = new ArrayList<>();
                            this.addedCount = 0;
                            for (int i = 0; i < this.cartProducts.size(); i++) {
                                this.addedCount += this.cartProducts.get(i).countCurvas();
                                if (!this.cartProducts.get(i).getNumberCurvas().equals("0")) {
                                    this.addedCodes.addAll(this.cartProducts.get(i).getIdentificadoresVariacion());
                                } else {
                                    this.addedCodes.add(this.cartProducts.get(i).getIdentificador());
                                }
                            }
                        }
                        if (resultData.getIntExtra("opcion", 0) == R.id.item_count) {
                            this.fromPromociones = true;
                            this.goToOrderDetail(false);
                        } else if (resultData.getParcelableArrayListExtra("productos") != null) {
                            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 5);
                        }
                    }
                    break;
                // A client was picked for import; its order list opens next.
                case 55:
                    this.importClient = (ClienteModel) resultData.getParcelableExtra("cliente");
                    this.openOrderImport();
                    break;
                default:
                    break;
            }
            return;
        }
        if (requestCode == 1 && resultData != null) {
            this.cartProducts = resultData.getParcelableArrayListExtra("productos");
        }
    }

    /**
     * Walks back through the pager one product at a time; on the first product it behaves like the
     * toolbar back button.
     */
    @Override
    public final void onBackPressed() {
        if (this.viewPager.getCurrentItem() == 0) {
            this.confirmExit();
        } else {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Handles the filter and sort menu buttons. Both menus are closed first. Category buttons set
     * filterTarget and open the filter dialog, whose answer comes back in applyFilter; toggles
     * update activeFilters and reload directly.
     */
    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        orderMenu.close(true);
        selectionActive = false;
        switch (view.getId()) {
            case R.id.filter: {
                filterTarget = 0;
                FilterListDialogFragment dialog1 = new FilterListDialogFragment();
                dialog1.setup(87, "Filtros por " + this.rubroLabel, this, this.rubroOptions, new ArrayList<>(this.rubroChecked), this.rubroAllChecked);
                dialog1.setCancelable(false);
                FragmentManager fragmentManager1 = this.getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.rubroLabel, dialog1, fragmentManager1);
                break;
            }
            // Cycles 0 to 1 (with stock), 1 to 2 (without stock: stockOnly false but code 2 kept)
            // and 2 back to 0 (code 2 removed). Code 2 is added on every click if absent and
            // removed only on the way back to 0.
            case R.id.filter_stock:
                if (!this.activeFilters.contains("2")) {
                    this.activeFilters.add("2");
                }
                switch (this.stockFilterState) {
                    case 0:
                        this.stockOnly = true;
                        this.filterStockFab.setImageResource(R.mipmap.con_stock);
                        this.filterStockFab.setColorNormalResId(R.color.colorPrimary);
                        this.filterStockFab.setLabelText("Con stock");
                        this.stockFilterState = 1;
                        break;
                    case 1:
                        this.stockOnly = false;
                        this.filterStockFab.setImageResource(R.mipmap.sin_stock);
                        this.filterStockFab.setColorNormalResId(R.color.colorPrimary);
                        this.filterStockFab.setLabelText("Sin stock");
                        this.stockFilterState = 2;
                        break;
                    case 2:
                        this.activeFilters.remove("2");
                        this.filterStockFab.setImageResource(R.mipmap.con_stock);
                        this.filterStockFab.setColorNormalResId(R.color.colorAccent);
                        this.filterStockFab.setLabelText("Filtrar por stock");
                        this.stockFilterState = 0;
                        break;
                    default:
                        break;
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                break;
            case R.id.select_order:
                orderMenu.setVisibility(View.VISIBLE);
                orderMenu.open(true);
                selectionActive = true;
                break;
            case R.id.sort_alphabetic:
                this.alphaSortOn = !this.alphaSortOn;
                if (this.alphaSortOn) {
                    this.sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
                    this.sortAlphabeticFab.setImageResource(R.mipmap.star_on);
                    this.activeFilters.add("4");
                } else {
                    this.sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                    this.sortAlphabeticFab.setImageResource(R.mipmap.star_off);
                    this.activeFilters.remove("4");
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.sort_numeric:
                this.numericSortOn = !this.numericSortOn;
                if (this.numericSortOn) {
                    this.activeFilters.add("5");
                    this.sortNumericFab.setColorNormalResId(R.color.colorPrimary);
                } else {
                    this.activeFilters.remove("5");
                    this.sortNumericFab.setColorNormalResId(R.color.colorAccent);
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.filter2: {
                this.filterTarget = 1;
                FilterListDialogFragment filterListDialogFragment2 = new FilterListDialogFragment();
                filterListDialogFragment2.setup(87, "Filtros por " + this.subrubroLabel, this, this.subrubroOptions, new ArrayList<>(this.subrubroChecked), this.subrubroAllChecked);
                filterListDialogFragment2.setCancelable(false);
                FragmentManager fragmentManager2 = this.getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.subrubroLabel, filterListDialogFragment2, fragmentManager2);
                break;
            }
            case R.id.filter3: {
                this.filterTarget = 2;
                FilterListDialogFragment filterListDialogFragment3 = new FilterListDialogFragment();
                filterListDialogFragment3.setup(87, "Filtros por " + this.especieLabel, this, this.especieOptions, new ArrayList<>(this.especieChecked), this.especieAllChecked);
                filterListDialogFragment3.setCancelable(false);
                FragmentManager fragmentManager3 = this.getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.especieLabel, filterListDialogFragment3, fragmentManager3);
                break;
            }
            // Clears everything only when some filter code is active.
            case R.id.filter4:
                if (this.activeFilters.size() > 0) {
                    this.clearingFilters = true;
                    this.clearAllFilters(4);
                    this.clearingFilters = false;
                    this.returnToCatalog = true;
                }
                break;
            case R.id.filter5: {
                this.filterTarget = 3;
                FilterListDialogFragment filterListDialogFragment4 = new FilterListDialogFragment();
                filterListDialogFragment4.setup(87, "Filtros por " + this.subespecieLabel, this, this.subespecieOptions, new ArrayList<>(this.subespecieChecked), this.subespecieAllChecked);
                filterListDialogFragment4.setCancelable(false);
                FragmentManager fragmentManager4 = this.getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.subespecieLabel, filterListDialogFragment4, fragmentManager4);
                break;
            }
            // Undoes the last code in activeFilters. For code 3 the selection of the level in
            // filterTarget is put back from its backup; an empty backup clears that level and the
            // ones below it instead. Other codes remove themselves, reset their button and reload.
            case R.id.filter6:
                if (activeFilters.size() > 0) {
                    if (activeFilters.size() > 0) {
                        firstUpdate = true;
                        String removedFilter = activeFilters.get(activeFilters.size() - 1);
                        switch (removedFilter) {
                            case "1":
                                activeFilters.remove("1");
                                searchText = "";
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                break;
                            case "2":
                                activeFilters.remove("2");
                                filterStockFab.setImageResource(R.mipmap.con_stock);
                                filterStockFab.setColorNormalResId(R.color.colorAccent);
                                filterStockFab.setLabelText("Filtrar por stock");
                                stockFilterState = 0;
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                                break;
                            case "3":
                                switch (filterTarget) {
                                    case 0:
                                        rubroChecked = new ArrayList<>(rubroBackup);
                                        selectedRubros = new ArrayList<>(rubroBackup);
                                        if (rubroBackup.size() == 0) {
                                            clearAllFilters(4);
                                            break;
                                        }
                                        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                                        break;
                                    case 1:
                                        subrubroChecked = new ArrayList<>(subrubroBackup);
                                        selectedSubrubros = new ArrayList<>(subrubroBackup);
                                        if (subrubroBackup.size() == 0) {
                                            clearAllFilters(4);
                                            break;
                                        }
                                        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                                        break;
                                    case 2:
                                        especieChecked = new ArrayList<>(especieBackup);
                                        selectedEspecies = new ArrayList<>(especieBackup);
                                        if (especieBackup.size() == 0) {
                                            clearAllFilters(4);
                                            break;
                                        }
                                        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                                        break;
                                    case 3:
                                        subespecieChecked = new ArrayList<>(subespecieBackup);
                                        selectedSubespecies = new ArrayList<>(subespecieBackup);
                                        if (subespecieBackup.size() == 0) {
                                            clearAllFilters(4);
                                            break;
                                        }
                                        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                                        break;
                                    case 4:
                                        supplierChecked = new ArrayList<>(supplierBackup);
                                        selectedSupplierNames = new ArrayList<>(supplierBackup);
                                        if (supplierBackup.size() == 0) {
                                            clearAllFilters(4);
                                            supplierFilterOn = false;
                                            break;
                                        }
                                        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case "4":
                                activeFilters.remove("4");
                                alphaSortOn = !alphaSortOn;
                                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                                sortAlphabeticFab.setImageResource(R.mipmap.star_off);
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                break;
                            case "5":
                                activeFilters.remove("5");
                                numericSortOn = !numericSortOn;
                                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                break;
                            case "8":
                                activeFilters.remove("8");
                                discountFilterFab.setImageResource(R.mipmap.con_stock);
                                discountFilterFab.setColorNormalResId(R.color.colorAccent);
                                discountFilterFab.setLabelText("Filtrar por descuento");
                                discountFilterState = 0;
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                                break;
                            case "9":
                                activeFilters.remove("9");
                                preAuthFilterFab.setImageResource(R.mipmap.con_stock);
                                preAuthFilterFab.setColorNormalResId(R.color.colorAccent);
                                preAuthFilterFab.setLabelText("Dtos. pre autorizados");
                                preAuthFilterState = 0;
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                                break;
                            case "10":
                                activeFilters.remove("10");
                                topBoughtFab.setColorNormalResId(R.color.colorAccent);
                                topBoughtFab.setLabelText("Productos más comprados");
                                topBoughtKey = "";
                                new HashMap<>();
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    updateItemCountLabel(catalogCount);
                }
                break;
            case R.id.filter7: {
                this.filterTarget = 4;
                FilterListDialogFragment filterListDialogFragment5 = new FilterListDialogFragment();
                filterListDialogFragment5.setup(87, "Filtros por proveedores", this, this.proveedorNames, new ArrayList<>(this.supplierChecked), this.supplierAllChecked);
                filterListDialogFragment5.setCancelable(false);
                filterListDialogFragment5.show(this.getFragmentManager(), "Filtros por proveedores");
                break;
            }
            // Switches the most-bought filter off when code 10 is present; otherwise asks
            // helperApp to load the client's most-bought products when online, or shows a
            // no-connection toast.
            case R.id.filter8:
                if (this.activeFilters.contains("10")) {
                    this.activeFilters.remove("10");
                    this.topBoughtFab.setColorNormalResId(R.color.colorAccent);
                    this.topBoughtFab.setLabelText("Productos más comprados");
                    this.topBoughtKey = "";
                    new HashMap<>();
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                    break;
                }
                if (HelperApp.isOnline(this, true)) {
                    HelperApp helper = this.helperApp;
                    UsuarioModel userModel = this.usuario;
                    helper.loadTopPurchases(this.cliente.getIdentificador(), userModel);
                    break;
                }
                Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            // Same three-state cycle as the stock button, with code 8 and withDiscount.
            case R.id.filter_disccount:
                if (!this.activeFilters.contains("8")) {
                    this.activeFilters.add("8");
                }
                switch (this.discountFilterState) {
                    case 0:
                        this.withDiscount = true;
                        this.discountFilterFab.setImageResource(R.mipmap.con_descuento);
                        this.discountFilterFab.setColorNormalResId(R.color.colorPrimary);
                        this.discountFilterFab.setLabelText("Con descuento");
                        this.discountFilterState = 1;
                        break;
                    case 1:
                        this.withDiscount = false;
                        this.discountFilterFab.setImageResource(R.mipmap.sin_descuento);
                        this.discountFilterFab.setColorNormalResId(R.color.colorPrimary);
                        this.discountFilterFab.setLabelText("Sin descuento");
                        this.discountFilterState = 2;
                        break;
                    case 2:
                        this.activeFilters.remove("8");
                        this.discountFilterFab.setImageResource(R.mipmap.con_descuento);
                        this.discountFilterFab.setColorNormalResId(R.color.colorAccent);
                        this.discountFilterFab.setLabelText("Filtrar por descuento");
                        this.discountFilterState = 0;
                        break;
                    default:
                        break;
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                break;
            // Same three-state cycle with code 9 and withPreAuth.
            case R.id.filter_disccountpre:
                if (!this.activeFilters.contains("9")) {
                    this.activeFilters.add("9");
                }
                switch (this.preAuthFilterState) {
                    case 0:
                        this.withPreAuth = true;
                        this.preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
                        this.preAuthFilterFab.setColorNormalResId(R.color.colorPrimary);
                        this.preAuthFilterFab.setLabelText("Con dtos. pre autorizados");
                        this.preAuthFilterState = 1;
                        break;
                    case 1:
                        this.withPreAuth = false;
                        this.preAuthFilterFab.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        this.preAuthFilterFab.setColorNormalResId(R.color.colorPrimary);
                        this.preAuthFilterFab.setLabelText("Sin dtos. pre autorizados");
                        this.preAuthFilterState = 2;
                        break;
                    case 2:
                        this.activeFilters.remove("9");
                        this.preAuthFilterFab.setImageResource(R.mipmap.regalito_white);
                        this.preAuthFilterFab.setColorNormalResId(R.color.colorAccent);
                        this.preAuthFilterFab.setLabelText("Dtos. pre autorizados");
                        this.preAuthFilterState = 0;
                        break;
                    default:
                        break;
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                break;
            // Each order button sets its code and lets applySortButtons repaint the buttons and
            // reload.
            case R.id.ordenar_codigo_asc:
                sortOrder = "1";
                applySortButtons();
                break;
            case R.id.ordenar_codigo_desc:
                sortOrder = "2";
                applySortButtons();
                break;
            case R.id.ordenar_importe:
                sortOrder = "5";
                applySortButtons();
                break;
            case R.id.ordenar_nombre_asc:
                sortOrder = "3";
                applySortButtons();
                break;
            case R.id.ordenar_nombre_desc:
                sortOrder = "4";
                applySortButtons();
                break;
            case R.id.ordenar_por_defecto:
                sortOrder = defaultSortOrder;
                applySortButtons();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the visualization setting for the new configuration. Settings 2 and 4 open
     * Wizard_order_2_pro_p1 with the active filters, setting 3 opens CatalogoRubros; in those
     * cases this screen finishes. Any other setting keeps this screen.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String defaultViewTag = HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, newConfig);
        int viewMode;
        switch (defaultViewTag) {
            case "2":
                viewMode = 0;
                break;
            case "3":
                viewMode = 1;
                break;
            case "4":
                viewMode = 2;
                break;
            default:
                viewMode = -1;
                break;
        }

        switch (viewMode) {
            case 0: {
                ArrayList productMinModels = new ArrayList<>();
                if (pedido != null) {
                    ArrayList minModelList = new ArrayList<>();
                    minModelList.addAll(Arrays.asList(pedido.productMinModel));

                    for (int i = 0; i < minModelList.size(); i = UiHelpers.addProductAndSum((ProductMinModel) minModelList.get(i), productMinModels, i, 1)) {
                    }
                }

                Intent intent = new Intent(this, Wizard_order_2_pro_p1.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", mode);
                intent.putStringArrayListExtra("filtros", activeFilters);
                startActivity(intent);
                finish();
                break;
            }
            case 1: {
                Intent intentRubros = new Intent(this, CatalogoRubros.class);
                intentRubros.putExtra("cliente", cliente);
                intentRubros.putExtra("usuario", usuario);
                intentRubros.putExtra("from", "pedidos");
                startActivity(intentRubros);
                finish();
                break;
            }
            case 2: {
                ArrayList orderMinModels = new ArrayList<>();
                if (pedido != null) {
                    ArrayList minList = new ArrayList<>();
                    minList.addAll(Arrays.asList(pedido.productMinModel));

                    for (int i = 0; i < minList.size(); i = UiHelpers.addProductAndSum((ProductMinModel) minList.get(i), orderMinModels, i, 1)) {
                    }
                }

                Intent intentOrder = new Intent(this, Wizard_order_2_pro_p1.class);
                intentOrder.putExtra("cliente", cliente);
                intentOrder.putExtra("usuario", usuario);
                intentOrder.putExtra("mode", mode);
                intentOrder.putStringArrayListExtra("filtros", activeFilters);
                startActivity(intentOrder);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the client, user, mode (Enviar when missing) and company, restores the saved draft,
     * then sets up the screen. loadSavedOrder has to run first because initializeScreen reads
     * pedido for bonuses and uses cartProducts. Opened from promotions with items in the order and
     * the cart option, it goes straight to the detail screen; with items but another option it
     * sets up without syncing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_catalogo);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new WizardNavClickListener(this, 0));

        // The image download runs once after app start; the flag is cleared so later screens skip
        // it.
        if (AppController.getInstance().initialized) {
            new HelperApp.ImageDownloadTask().execute(new Activity[]{this});
            AppController.getInstance().initialized = false;
        }

        intent = getIntent();
        cliente = (ClienteModel) intent.getParcelableExtra("cliente");
        usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        isAcopio = intent.getBooleanExtra("isacopio", false);
        homeCode = intent.getIntExtra("home", 0);
        screenName = getComponentName().getShortClassName().toLowerCase();
        intent.getParcelableArrayListExtra("pending");

        mode = intent.getStringExtra("mode");

        if (mode == null) {
            mode = "Enviar";
        }

        fromScreen = intent.getStringExtra("from");

        codigoEmpresa = this.usuario.getPermisos().codigoempresa;

        fromPromociones = intent.getBooleanExtra("frompromociones", false);
        loadSavedOrder(false);

        if (fromPromociones && (CommonUtils.sizeOfSharedValue() != 0 || cartProducts.size() != 0)) {
            if (getIntent().getIntExtra("opcion", 0) == R.id.item_count) {
                goToOrderDetail(true);
            } else {
                initializeScreen(false);
            }
        } else {
            initializeScreen(true);
        }
    }

    /**
     * Inflates the menu and keeps its items for later use, sets up both search views and the
     * campaign icon, and for catalog-driven opens applies the rubro, subrubro, especie and
     * subespecie passed in the intent before loading.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        this.getMenuInflater().inflate(R.menu.menu_producto, menu);
        this.searchItem = menu.findItem(R.id.action_search);
        this.searchCodeItem = menu.findItem(R.id.action_search_code);
        this.itemCountItem = menu.findItem(R.id.item_count);
        // The cart icon is a layer drawable; updateCartBadge draws the count into its badge layer.
        this.badgeLayer = (LayerDrawable) this.itemCountItem.getIcon();
        this.visualItem = menu.findItem(R.id.action_visual);
        this.visualItem.setVisible(false);
        this.cargaRapidaItem = menu.findItem(R.id.action_carga_rapida);
        this.cargaRapidaItem.setVisible(false);
        this.volcadoItem = menu.findItem(R.id.action_volcado);
        this.filterMenuItem = menu.findItem(R.id.action_filtro);
        this.barcodeItem = menu.findItem(R.id.action_barcode);
        menu.findItem(R.id.action_promocion).setVisible(false);
        if (this.cliente.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        if (clienteConfig.equals("razzini")) {
            this.barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isPermisoClienteCtaCte());
        }
        this.updateCartBadge();
        this.searchView = (SearchView) this.searchItem.getActionView();
        if (this.searchView != null) {
            ((ImageView) this.searchView.findViewById(R.id.search_button)).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Opening either search view sets the search kind and, on the first open, saves the
            // current page for setAdapterProducts to return to.
            this.searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    searchInputMode = 3;
                    if (!searchActive) {
                        savedPage = viewPager.getCurrentItem();
                        searchActive = true;
                    }
                }
            });
            this.searchView.setOnQueryTextListener(this);
            // Closing a search removes code 1, clears the text and reloads with option 1, unless
            // suppressSearchClose is set. Returning false lets the SearchView collapse as usual.
            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!suppressSearchClose) {
                        activeFilters.remove("1");
                        searchText = "";
                        searchActive = false;
                        new LoadProductsTask(WizardOrder2CatalogActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                    return false;
                }
            });
        }
        this.searchCodeView = (SearchView) this.searchCodeItem.getActionView();
        if (this.searchCodeView != null) {
            // CODPRODALFA 1 allows letters in the code search; otherwise a numeric keyboard is
            // used.
            if (this.codigoAlfa.equals("1")) {
                this.searchCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                this.searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            ((ImageView) this.searchCodeView.findViewById(R.id.search_button)).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            this.searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Code search mode is 1 when barcodeSearchMode has a tenth character equal to
                    // 1, else 2.
                    searchInputMode = barcodeSearchMode.length() > 9 && barcodeSearchMode.substring(9, 10).equals("1") ? 1 : 2;
                    if (!searchActive) {
                        savedPage = viewPager.getCurrentItem();
                        searchActive = true;
                    }
                }
            });
            this.searchCodeView.setOnQueryTextListener(this);
            this.searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!suppressSearchClose) {
                        activeFilters.remove("1");
                        searchText = "";
                        searchActive = false;
                        new LoadProductsTask(WizardOrder2CatalogActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                    return false;
                }
            });
        }
        final MenuItem menuItem = menu.findItem(R.id.action_campana);
        // The campaign icon shows only when a featured name is configured and the client is
        // featured; the image is fetched with Glide from the server address in the app master
        // table, and the menu item appears when it arrives.
        if (!this.destacadoNombre.equals("") && this.cliente.getDestacado() == 1) {
            String serverUrl;
            try {
                Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    serverUrl = cursor.getString(3);
                } else {
                    serverUrl = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverUrl = "ocupado";
            }
            String resolveEmpresa = AppDatabase.getInstance(this).resolveEmpresa(codigoEmpresa);
            String destacadoUrl = HelperApp.buildUrl(serverUrl, this.getString(R.string.url_image2), resolveEmpresa);
            com.bumptech.glide.RequestBuilder glide = com.bumptech.glide.Glide.with(this).asDrawable();
            glide.load(destacadoUrl);
            glide.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable destacado, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    menuItem.setIcon(destacado);
                    menuItem.setTitle(destacadoNombre);
                    menuItem.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(Drawable drawable) {
                }
            });
        }
        // Filters from the intent: for each level a non-empty single value wins over the list
        // extra. Each applied level narrows the options of the levels below, as applyFilter does;
        // the rubro branch first loads every filter list because its narrowing uses all three
        // maps.
        if (this.intent.getBooleanExtra("filtroporcatalogo", false)) {
            boolean filtersApplied = false;
            if (this.intent.getStringExtra("Rubro") != null || this.intent.getStringArrayListExtra("RubroList") != null) {
                ArrayList<String> rubroFilters = new ArrayList<>();
                if (this.intent.hasExtra("Rubro") && !this.intent.getStringExtra("Rubro").equals("")) {
                    rubroFilters.add(this.intent.getStringExtra("Rubro"));
                } else if (this.intent.hasExtra("RubroList")) {
                    rubroFilters = this.intent.getStringArrayListExtra("RubroList");
                }
                if (rubroFilters.size() != 0) {
                    this.allowFilterCount = true;
                    this.loadFilterLists();
                    this.loadSupplierFilterMap();
                    this.loadSubfilterLists();
                    this.rubroBackup = new ArrayList<>(this.rubroChecked);
                    this.rubroFilterOn = true;
                    this.rubroFilterFab.setColorNormalResId(R.color.colorPrimary);
                    this.rubroFilterFab.setTag(1);
                    this.rubroChecked = rubroFilters;
                    this.selectedRubros = rubroFilters;
                    this.subrubroOptions = HelperApp.collectChildren(this.rubroSubrubroMap, rubroFilters);
                    this.resetSubrubroFilterButton();
                    this.especieOptions = HelperApp.collectChildren(this.subrubroEspecieMap, this.subrubroOptions);
                    this.resetEspecieFilterButton();
                    this.subespecieOptions = HelperApp.collectChildren(this.especieSubespecieMap, this.especieOptions);
                    this.resetSubespecieFilterButton();
                    filtersApplied = true;
                }
            }
            if (this.intent.getStringExtra("Subrubro") != null || this.intent.getStringArrayListExtra("SubrubroList") != null) {
                ArrayList<String> subrubroFilters = new ArrayList<>();
                if (this.intent.hasExtra("Subrubro") && !this.intent.getStringExtra("Subrubro").equals("")) {
                    subrubroFilters.add(this.intent.getStringExtra("Subrubro"));
                } else if (this.intent.hasExtra("SubrubroList")) {
                    subrubroFilters = this.intent.getStringArrayListExtra("SubrubroList");
                }
                if (subrubroFilters.size() != 0) {
                    this.allowFilterCount = true;
                    this.loadSupplierFilterMap();
                    this.loadSubfilterLists();
                    this.subrubroBackup = new ArrayList<>(this.subrubroChecked);
                    this.subrubroFilterOn = true;
                    this.subrubroFilterFab.setColorNormalResId(R.color.colorPrimary);
                    this.subrubroFilterFab.setTag(1);
                    this.subrubroChecked = subrubroFilters;
                    this.selectedSubrubros = subrubroFilters;
                    this.especieOptions = HelperApp.collectChildren(this.subrubroEspecieMap, subrubroFilters);
                    this.resetEspecieFilterButton();
                    this.subespecieOptions = HelperApp.collectChildren(this.especieSubespecieMap, this.especieOptions);
                    this.resetSubespecieFilterButton();
                    filtersApplied = true;
                }
            }
            if (this.intent.getStringExtra("Especie") != null || this.intent.getStringArrayListExtra("EspecieList") != null) {
                ArrayList<String> especieFilters = new ArrayList<>();
                if (this.intent.hasExtra("Especie") && !this.intent.getStringExtra("Especie").equals("")) {
                    especieFilters.add(this.intent.getStringExtra("Especie"));
                } else if (this.intent.hasExtra("EspecieList")) {
                    especieFilters = this.intent.getStringArrayListExtra("EspecieList");
                }
                if (especieFilters.size() != 0) {
                    this.allowFilterCount = true;
                    this.loadSubfilterLists();
                    this.especieBackup = new ArrayList<>(this.especieChecked);
                    this.especieFilterOn = true;
                    this.especieFilterFab.setColorNormalResId(R.color.colorPrimary);
                    this.especieFilterFab.setTag(1);
                    this.especieChecked = especieFilters;
                    this.selectedEspecies = especieFilters;
                    this.subespecieOptions = HelperApp.collectChildren(this.especieSubespecieMap, especieFilters);
                    this.resetSubespecieFilterButton();
                    filtersApplied = true;
                }
            }
            if (this.intent.getStringExtra("Subespecie") != null || this.intent.getStringArrayListExtra("SubespecieList") != null) {
                ArrayList<String> subespecieFilters = new ArrayList<>();
                if (this.intent.hasExtra("Subespecie") && !this.intent.getStringExtra("Subespecie").equals("")) {
                    subespecieFilters.add(this.intent.getStringExtra("Subespecie"));
                } else if (this.intent.hasExtra("SubespecieList")) {
                    subespecieFilters = this.intent.getStringArrayListExtra("SubespecieList");
                }
                if (subespecieFilters.size() != 0) {
                    this.allowFilterCount = true;
                    this.subespecieBackup = new ArrayList<>(this.subespecieChecked);
                    this.subespecieFilterOn = true;
                    this.subespecieFilterFab.setColorNormalResId(R.color.colorPrimary);
                    this.subespecieFilterFab.setTag(1);
                    this.subespecieChecked = subespecieFilters;
                    this.selectedSubespecies = subespecieFilters;
                    filtersApplied = true;
                }
            }
            // With filters applied, code 3 is added and option 10 loads; otherwise a catalog that
            // is still empty is loaded in full, else refreshed with option 1.
            if (filtersApplied) {
                if (!this.activeFilters.contains("3")) {
                    this.activeFilters.add("3");
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 10);
            } else if (this.fetchedProducts.size() == 0) {
                this.reloadProducts();
            } else {
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            }
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        bonif1 = 0.0;
        bonif2 = 0.0;
        bonif3 = 0.0;
    }

    /**
     * Menu actions. The added-products item toggles the list view when there is something to show
     * or the list is already open. The filter item hides the toolbar items and opens the filter
     * button menu.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_agregados: {
                if (cartProducts.size() > 0 || !showingCatalog || CommonUtils.sizeOfSharedValue() != 0) {
                    this.toggleAddedProductsView(false);
                    break;
                }
                Dialog dialog = HelperApp.createMessageDialog(this, this.getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                if (dialog != null) {
                    dialog.show();
                }
                break;
            }
            case R.id.action_barcode: {
                Intent barcodeIntent = new Intent(this.getApplicationContext(), BarCodeActivity.class);
                barcodeIntent.putExtra("barcode", true);
                this.startActivityForResult(barcodeIntent, 3);
                break;
            }
            case R.id.action_campana: {
                Intent intent = new Intent(this, CampanaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                startActivity(intent);
                break;
            }
            case R.id.action_cuentacorriente: {
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
            }
            case R.id.action_filtro:
                this.setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_home: {
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, usuario);
                    break;
                }
                HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            }
            // Import offers orders and quotes depending on the user's permissions; the chosen
            // entry is handled by ImportarOpcionesListener.
            case R.id.action_volcado: {
                ArrayList imports = new ArrayList<>();
                if (HelperApp.hasPermission("consultar pedido", usuario)) {
                    imports.add(new SpinnerItem("Importar Pedidos", Integer.valueOf(R.mipmap.carrito)));
                }
                if (HelperApp.hasPermission("consultar presupuesto", usuario)) {
                    imports.add(new SpinnerItem("Importar Presupuestos", Integer.valueOf(R.mipmap.presupuesto)));
                }
                SpinnerItem[] opt = (SpinnerItem[]) imports.toArray(new SpinnerItem[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                builder.setAdapter(HelperApp.createAdapter(this, opt, 32), new ImportarOpcionesListener(this));
                builder.create().show();
                break;
            }
            case R.id.item_count:
                goToOrderDetail(false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The saved pager position is applied on the next setAdapterProducts.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.restorePending = true;
        this.restoredPosition = savedInstanceState.getInt("posicion");
    }

    /**
     * Saves the draft on every resume outside edit mode, except when the screen was opened from
     * promotions with items in the order and the cart option, the case where onCreate went
     * straight to the detail screen.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!this.mode.equals("Editar")) {
            boolean shouldSave = false;
            if (!this.fromPromociones || CommonUtils.sizeOfSharedValue() == 0 && this.cartProducts.size() == 0) {
                shouldSave = true;
            } else if (this.getIntent().getIntExtra("opcion", 0) != R.id.item_count) {
                shouldSave = true;
            }
            if (shouldSave) {
                this.saveOrderDraft();
            }
        }
    }

    /**
     * Keeps the pager position for onRestoreInstanceState and saves the draft.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("posicion", this.viewPager.getCurrentItem());
        this.saveOrderDraft();
    }

    /**
     * Confirmation dialog with an OK button that only closes it.
     */
    public final void showMessageDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message).setCancelable(false).setPositiveButton("OK", (dialogInterface, which) -> {
        });
        alertBuilder.create().show();
    }

    /**
     * Shows or hides the toolbar items together, e.g. while the filter menu is open. The visual,
     * quick-load and promotion items stay hidden either way. Any failure, such as a call before
     * the menu exists, is only logged.
     */
    public final void setMenuItemsVisible(boolean b) {
        try {
            Menu optionsMenu = this.optionsMenu;
            optionsMenu.findItem(R.id.action_filtro).setVisible(b);
            optionsMenu.findItem(R.id.item_count).setVisible(b);
            optionsMenu.findItem(R.id.action_search).setVisible(b);
            optionsMenu.findItem(R.id.action_search_code).setVisible(b);
            optionsMenu.findItem(R.id.action_visual).setVisible(false);
            optionsMenu.findItem(R.id.action_barcode).setVisible(b);
            optionsMenu.findItem(R.id.action_volcado).setVisible(b);
            optionsMenu.findItem(R.id.action_home).setVisible(b);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
            optionsMenu.findItem(R.id.action_promocion).setVisible(false);
            if (this.clienteConfig.equals("razzini")) {
                this.barcodeItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(this.usuario.getPermisos().isPermisoClienteCtaCte() && b);
            }
            if (b) {
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                this.toolbar.setNavigationIcon(null);
            }
            // The campaign item is hidden only when there is no featured name and the client is
            // not featured; otherwise it follows b.
            if (this.destacadoNombre.equals("") && this.cliente.getDestacado() != 1) {
                optionsMenu.findItem(R.id.action_campana).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_campana).setVisible(b);
            }
        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Registers each variation id of the product that is not yet in addedCodes, raising addedCount
     * by one per new id, then refreshes the badge.
     */
    public final void addProductOrderIds(ProductModel cartProduct) {
        for (String variationId : cartProduct.getIdentificadoresVariacion()) {
            if (!addedCodes.contains(variationId)) {
                addedCount++;
                addedCodes.add(variationId);
            }
        }
        updateCartBadge();
    }

    /**
     * True when the adapter already holds at least catalogCount products, e.g. 120 matches with
     * 100 loaded gives false.
     */
    @Override
    public final boolean isSelectionActive() {
        return catalogCount <= pagerAdapter.getItemCount();
    }

    @Override
    public final void onGalleryClosed() {
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Saves the draft whenever the pager reports an order change.
     */
    @Override
    public final void onOrderUpdated() {
        saveOrderDraft();
    }

    /**
     * Downloads changed rows for each table in the default sync list and writes them to the local
     * database, then reloads the catalog if any rows arrived. The Boolean parameter decides
     * whether a failed sync closes the screen.
     */
    public final class SyncDataTask extends AsyncTask<Boolean, Void, Integer> {
        public ProgressWaitDialog progressDialog;
        public int syncCount = 0;
        public boolean finishOnError = false;

        @Override
        protected final Integer doInBackground(Boolean... params) {
            finishOnError = params[0];
            AppDatabase dbLite = AppDatabase.getInstance(getBaseContext());
            boolean hibrido = dbLite.isConfigEnabled("HIBRIDO", codigoEmpresa);
            String authorization = HelperApp.getAuthorization(getApplicationContext());
            ArrayList tablas = HelperApp.getDefaultSyncTables(true);
            Context appContext = getApplicationContext();
            String serverUrl;
            try {
                Cursor cursor = AppDatabase.getInstance(appContext).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    serverUrl = cursor.getString(3);
                } else {
                    serverUrl = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverUrl = "ocupado";
            }

            // An empty catalog selects a different endpoint path than an incremental refresh.
            String api = fetchedProducts.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
            int resultado = 0;
            for (int i = 0; i < tablas.size(); i++) {
                String tabla = (String) tablas.get(i);
                boolean appregbor = tabla.equals("appregbor");
                if (appregbor) {
                    syncCursor = dbLite.getAppMaster("APPREGBOR");
                } else {
                    syncCursor = dbLite.getLastModifiedByEmpresa(tabla, codigoEmpresa);
                }
                // The last sync date goes into the query string with spaces replaced by plus
                // signs.
                String fecha = HelperApp.getLastSyncDate(syncCursor, appregbor).replace(" ", "+");
                if (syncCursor != null) {
                    syncCursor.close();
                }
                String url = String.format(new StringBuilder("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s")
                        .append(hibrido ? "&empresa=" + codigoEmpresa : "").toString(), serverUrl, api, authorization,
                        usuario.getMac(), Integer.valueOf(1), fecha, tabla, usuario.getIdentificador());
                HttpURLConnection connection = HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url), "POST");
                String datosRespuesta = HelperApp.readResponse(connection);
                // 999 stands for no response code, so any failure reading the status skips the
                // table.
                int statusCode = 999;
                try {
                    statusCode = connection.getResponseCode();
                } catch (Exception e) {
                }
                // Each table with data is written in one transaction. Rows of appregbor are delete
                // instructions run against other tables, and after its last row the APPREGBOR app
                // data is set to 0; other rows are inserted with the prepared statement in element
                // 0, keyed by the field named in element 1. A JSON error leaves the transaction
                // unmarked, so endTransaction rolls it back.
                if (statusCode == 200 && !datosRespuesta.isEmpty()) {
                    Object[] sentencia = HelperApp.prepareInsertStatement(dbLite, tabla);
                    SQLiteDatabase sqLiteDatabase = dbLite.getWritableDatabase();
                    sqLiteDatabase.beginTransaction();
                    try {
                        JSONArray dataRespuesta = new JSONObject(datosRespuesta).getJSONArray(tabla);
                        String fechaModif = AppDatabase.currentDateTime();
                        syncCount += dataRespuesta.length();
                        for (int j = 0; j < dataRespuesta.length(); j++) {
                            String row = dataRespuesta.getString(j);
                            JSONObject rowJson = new JSONObject(row);
                            if (appregbor) {
                                String tabla2 = rowJson.getString("tabla");
                                String sentencia2 = rowJson.getString("sentencia");
                                dbLite.deleteRegistros(tabla2, sentencia2, rowJson.getString("empresa"));
                                if (j + 1 == dataRespuesta.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }
                            } else {
                                dbLite.insertRow(rowJson.getString((String) sentencia[1]), row, tabla, (SQLiteStatement) sentencia[0], rowJson, fechaModif);
                            }
                        }
                        sqLiteDatabase.setTransactionSuccessful();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sqLiteDatabase.endTransaction();
                    // resultado is never set back to 0, so one table that returned data makes the
                    // whole sync count as successful.
                    resultado = 1;
                }
            }
            return resultado;
        }

        /**
         * Failure shows a toast and may finish the screen; success with rows forces a full reload
         * that keeps the active filters. A successful sync with no rows reloads nothing.
         */
        @Override
        protected final void onPostExecute(Integer resultado) {
            if (resultado == 0) {
                Toast.makeText(WizardOrder2CatalogActivity.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                if (finishOnError) {
                    WizardOrder2CatalogActivity.this.finish();
                }
            } else if (syncCount > 0) {
                forceReload = true;
                new LoadProductsTask(WizardOrder2CatalogActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
            progressDialog.dismiss();
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(WizardOrder2CatalogActivity.this, "Actualizando información de los productos", true);
            progressDialog.show();
        }
    }

    /**
     * Runs the main product query in the background and hands the result, tagged with the caller's
     * option code, to onPostExecute, which picks how to refresh the screen.
     */
    public final class LoadProductsTask extends AsyncTask<Integer, Void, List<?>> {
        public final Context context;

        public LoadProductsTask(Context context) {
            this.context = context;
        }

        @Override
        protected final List<?> doInBackground(Integer... params) {
            AppDatabase db = AppDatabase.getInstance(this.context);
            // Supplier names and codes are loaded once, under the activity's lock so two tasks do
            // not both fill the lists.
            synchronized (WizardOrder2CatalogActivity.this) {
            if (proveedorNames.size() == 0) {
                Cursor proveedorCursor = db.queryProveedores(usuario.getPermisos().codigoempresa);
                if (proveedorCursor.moveToFirst()) {
                    do {
                        try {
                            JSONObject json = new JSONObject(proveedorCursor.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", json);
                            String nombre = HelperApp.getJsonString("nombre", json);
                            proveedorNames.add(nombre);
                            codeToNameMap.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (proveedorCursor.moveToNext());
                }
                proveedorCursor.close();
            }
            }

            // Reads the first block (offset 0) with the current filters, search and sort; element
            // 0 is the total count.
            ArrayList results = db.queryProducts(cliente, 0, activeFilters, searchText, stockOnly, withDiscount,
                    withPreAuth, selectedRubros, selectedSubrubros, selectedEspecies, selectedSubespecies,
                    selectedSupplierNames, topBoughtKey, rubroFilterOn, subrubroFilterOn, especieFilterOn,
                    subespecieFilterOn, supplierFilterOn, false, "", "", alphaSortOn, numericSortOn, "",
                    codigoEmpresa, searchInputMode, sortOrder);
            productResults = results;

            catalogCount = (Integer) results.get(0);
            // The next page starts after the first 50 rows.
            productPageOffset = 50;

            List allProducts = HelperApp.buildProductList(this.context, productResults, cliente,
                    bonif1, bonif2, bonif3, codigoEmpresa, cartProducts);
            HelperApp.syncAddedCodes(addedCodes, cartProducts);

            ArrayList resultData = new ArrayList<>();
            // Result layout: element 0 the option code, element 1 the product list.
            resultData.add(params[0]);
            resultData.add(allProducts);
            return resultData;
        }

        @Override
        protected final void onPostExecute(List<?> result) {
            // The activity may have been destroyed while the query ran; then nothing is touched.
            if (!isDestroyed()) {
                // Search views lose focus. The text view's query is cleared when there is no
                // search text and the last search was by code; the code view's is cleared when
                // there is no search text and the last search was by text.
                if (searchView != null) {
                    searchView.clearFocus();
                    if (searchText.equals("") && searchInputMode != 3) {
                        searchView.setQuery("", false);
                    }
                }
                if (searchCodeView != null) {
                    searchCodeView.clearFocus();
                    if (searchText.equals("")) {
                        if (searchInputMode != 1 && searchInputMode != 2) {
                            searchCodeView.setQuery("", false);
                        }
                    }
                }
                // Option codes: 0 full load; 1 and 2 search, sort and toggle changes; 3 category
                // filters; 4 after clearing; 5 after returning from other screens; 6 import; 10
                // catalog-driven filters.
                int option = (Integer) result.get(0);
                if (option != 10) {
                    switch (option) {
                        case 0: {
                            fetchedProducts = (List) result.get(1);
                            displayedProducts = new ArrayList<>(fetchedProducts);
                            refreshProductList(false);
                            // A non-zero pantalla extra opens the detail screen once; it is reset
                            // to 0 so later loads do not repeat it.
                            int intExtra = getIntent().getIntExtra("pantalla", 0);
                            if (intExtra != 0) {
                                getIntent().putExtra("pantalla", 0);
                                Intent detailIntent = new Intent(this.context, Wizard_order_3_det.class);
                                detailIntent.putExtra("cliente", cliente);
                                detailIntent.putExtra("usuario", usuario);
                                detailIntent.putExtra("mode", "Enviar");
                                detailIntent.putExtra("isacopio", isAcopio);
                                detailIntent.putExtra("pantalla", intExtra);
                                detailIntent.putExtra("home", homeCode);
                                detailIntent.putExtra("cantidadpaginacion", "1");
                                detailIntent.putExtra("orden", "12");
                                detailIntent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                                detailIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                                detailIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                                detailIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                                detailIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                                detailIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                                detailIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                                detailIntent.putExtra("array_count", addedCodes);
                                startActivityForResult(detailIntent, 1);
                            }
                            break;
                        }
                        case 1:
                            setAdapterProducts((List) result.get(1));
                            filteredProducts = (List) result.get(1);
                            updateItemCountLabel(catalogCount);
                            break;
                        case 2:
                            setAdapterProducts((List) result.get(1));
                            filteredProducts = (List) result.get(1);
                            updateItemCountLabel(catalogCount);
                            break;
                        case 3:
                            setAdapterProducts((List) result.get(1));
                            displayedProducts = new ArrayList<>((List) result.get(1));
                            filteredProducts = (List) result.get(1);
                            updateItemCountLabel(catalogCount);
                            break;
                        case 4:
                            filteredProducts = new ArrayList<>((List) result.get(1));
                            setAdapterProducts((List) result.get(1));
                            updateItemCountLabel(catalogCount);
                            break;
                        case 5:
                            fetchedProducts = (List) result.get(1);
                            displayedProducts = new ArrayList<>(fetchedProducts);
                            setAdapterProducts(fetchedProducts);
                            updateItemCountLabel(catalogCount);
                            updateCartBadge();
                            break;
                        case 6:
                            filteredProducts = new ArrayList<>((List) result.get(1));
                            updateItemCountLabel(catalogCount);
                            importOrderProducts();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Catalog-driven load: refreshProductList(true) keeps the filter lists loaded
                    // in onCreateOptionsMenu but empties activeFilters, so code 3 is added back
                    // and the label redrawn; allowFilterCount is then turned off.
                    fetchedProducts = (List) result.get(1);
                    displayedProducts = new ArrayList<>(fetchedProducts);
                    refreshProductList(true);
                    int intExtra = getIntent().getIntExtra("pantalla", 0);
                    if (intExtra != 0) {
                        getIntent().putExtra("pantalla", 0);
                        Intent detailIntent = new Intent(this.context, Wizard_order_3_det.class);
                        detailIntent.putExtra("cliente", cliente);
                        detailIntent.putExtra("usuario", usuario);
                        detailIntent.putExtra("mode", "Enviar");
                        detailIntent.putExtra("isacopio", isAcopio);
                        detailIntent.putExtra("pantalla", intExtra);
                        detailIntent.putExtra("home", homeCode);
                        detailIntent.putExtra("cantidadpaginacion", "1");
                        detailIntent.putExtra("orden", "12");
                        detailIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                        detailIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                        detailIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                        detailIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                        detailIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                        detailIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                        detailIntent.putExtra("array_count", addedCodes);
                        startActivityForResult(detailIntent, 1);
                    }

                    if (!activeFilters.contains("3")) {
                        activeFilters.add("3");
                    }

                    updateItemCountLabel(catalogCount);
                    allowFilterCount = false;
                }

                // Snapshot of what the pager shows, restored when leaving the added-products view.
                if (pagerAdapter != null) {
                    savedProducts = new ArrayList<>(((ProductPagerAdapter2) pagerAdapter).products);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

        /**
         * Shows the shared loading dialog; onPostExecute dismisses it.
         */
        @Override
        protected final void onPreExecute() {
            loadingDialog.setTitle("");
            loadingDialog.setMessage(getString(R.string.cargando_datos));
            loadingDialog.show();
        }
    }
}
