/*
 * An order-building screen where products are searched, filtered and loaded into a cart. Text
 * typed in either search box is debounced on the main-looper handler and then starts a
 * ProductLoadTask on the thread pool. The filter buttons in the two floating menus are cleared by
 * level, and each reset also reloads the products. loadPedidos reads saved reports into products2
 * or cartProducts2, and saveOrder writes products2 back as a draft with its totals. Many static
 * fields (client, user, order, activeFilters, searchQuery and others) hold shared state, so
 * client, user and activeFilters must be set before searching, loading or saving.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter;
import adaptadores.UiUtils;
import counters.ItemCounter;
import dialogs.LoadingDialog;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ProductAdapter.ProductActionListener, HelperApp.HelperCallback {

    public static boolean isAcopio;
    public static ProductPagerAdapter productAdapter;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static PedidoModel order;
    public static PedidoModel budgetOrder;
    public static boolean allowEmptyOrder = true;
    public static boolean canSync;
    public static boolean discountFilterActive;
    public static boolean exportPending;
    public static boolean filterD;
    public static boolean confirmEnabled;
    public static HelperApp helperApp;
    /**
     * Cycles through 1, 2, 3, 4 and back to 1 on each successful saveOrder call; a starting value
     * of 0 becomes 1.
     */
    public static int pageCycle;
    public static String notes = "";
    public static String orderRef;
    /**
     * Tags for active filter kinds: "1" is added by a text search, and "3" is removed by
     * resetFilters once no level filter flag is left set.
     */
    public static ArrayList<String> activeFilters;
    public static String searchQuery = "";
    public static String lastSearch = "";

    public int filterLevel;
    public String lastQuery;
    public HashMap<String, ProductoMasComprado> mostBoughtProducts;
    public FloatingActionButton fabCart;
    public int columnCount;
    public String currencySymbol;
    public LoadingDialog loadingDialog;
    public List<String> brands;
    public AppDatabase dbHelper;
    public List<String> filteredGroupList;
    public List<String> filteredC;
    public List<String> codeList;
    public boolean pendingReload;
    public List<String> labelList;
    public List<String> originalC;
    public ProductLoadTask loadTask;
    public AlertDialog confirmDialog;
    public List<String> brandList;
    public List<String> filteredBrandList;
    public List<String> filteredFamilyList;
    public boolean loadingFlag;
    public List<String> filteredS;
    public boolean editable2;
    public ArrayList<ProductModel> products2;
    public List<String> availableFilters;
    public ArrayList<ProductModel> cartProducts2;
    public TextView countLabel2;
    public FloatingActionButton fabAdd;
    public LayerDrawable countBadge;
    public FloatingActionButton fabCopy;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton addButton;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabBulk;
    public FloatingActionButton fabPrint;
    public FloatingActionButton fabCancel;
    public FloatingActionButton fabFilter;
    public boolean searchActive;
    public FloatingActionButton fabCancel2;
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabPreAuth;
    public FloatingActionButton fabFinish;
    public FloatingActionButton fabMostBought;
    public MenuItem itemCountItem;
    public SearchView searchView;
    public int counter2;
    public SearchView searchViewSecondary;

    public boolean closeOnBack = false, discountFilterOn = false, dirty = false, discountApplied = false, clearAllFilters = false,
            filterVOn = false;

    public int pageNumber = 0, discountCount = 0, preAuthCount = 0;

    public String importSource;
    public String deliveryNote;
    /**
     * Bound to the main looper so the delayed search runs on the UI thread; every pending run on
     * it is dropped in onDestroy and on each new keystroke.
     */
    public final Handler searchHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        // Drops a search still waiting out its delay so it cannot start a load after the activity
        // is gone.
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void adjustSoftInput() {
        // confirmDialog must already be created, otherwise getWindow() on it throws a
        // NullPointerException.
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
                // When pendingReload is set, one delayed run is skipped, and the flag is then
                // cleared so the next run searches normally.
                if (!pendingReload)
                    submitSearch();

                pendingReload = false; // Reseteamos la marca
            }
        }, 4000);
        return true;
    }

    public final void submitSearch() {
        // An empty query does nothing, and lastSearch keeps the previous term.
        if (!searchQuery.equals("")) {
            lastSearch = searchQuery;
            // The tag is added only once, so repeated searches do not stack duplicate "1" entries.
            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }

            loadTask = new ProductLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

            // Both search boxes are emptied and unfocused after launching, so the load runs with
            // the term saved in searchQuery and lastSearch.
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchViewSecondary.setQuery("", false);
            searchViewSecondary.clearFocus();
            searchActive = false;
        }
    }

    /**
     * Linear scan returning the first product whose identifier matches, or null if none does. It
     * also marks the match as enabled ("S") as a side effect, so a lookup changes the list.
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

        // importSource and deliveryNote must be non-null here; an empty source falls back to the
        // "pedido" table.
        importSource = importSource.equals("") ? "pedido" : importSource;

        deliveryNote = !deliveryNote.equals("") ? deliveryNote : "";

        // Reports are looked up by the delivery note when one is set, otherwise by the client
        // identifier.
        String boniRec = deliveryNote.equals("") ? client.getIdentificador() : deliveryNote;
        Cursor cursor = dbHelper.queryReporte(importSource, boniRec, client.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);

        // Without the isBoni flag the product list is rebuilt from scratch; with it, rows are
        // appended to cartProducts2, which must already exist.
        if (!isBoni) {
            products2 = new ArrayList<>();
        }

        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("datareporte"));

                // Rows with empty data are skipped. With several rows, order ends up holding the
                // header of the last parsed row.
                if (!data.equals("")) {

                    budgetOrder = (PedidoModel) UiUtils.parseJson(PedidoModel.class, data);

                    //Mantiene la cabecera con los datos del cliente...
                    if (!isBoni) order = budgetOrder;

                    ArrayList<ProductMinModel> arrayList = new ArrayList<>(Arrays.asList(budgetOrder.productMinModel));

                    for (int i = 0; i < arrayList.size(); i++) {
                        if (!isBoni) {
                            products2.add(ProductMinModel.toProductModel(arrayList.get(i)));
                        } else {
                            cartProducts2.add(ProductMinModel.toProductModel(arrayList.get(i)));
                        }
                    }
                }
            } while (cursor.moveToNext());
        } else {
            // With no rows a fresh empty order replaces the current one, in both the isBoni and
            // normal cases.
            order = new PedidoModel();
        }

        //y lo elimina de la tabla pedidos...
        if (!deliveryNote.equals("") && (!deliveryNote.equals(client.getIdentificador()) || importSource.equals("presupuesto")) ) {
            dbHelper.deleteReporte(isAcopio ? "isacopio" : importSource, deliveryNote, user.getIdentificador(), user.getPermisos().codigoempresa);
        }
        cursor.close();
        // Both inputs are cleared after each call, so the next call defaults to "pedido" with the
        // client id unless they are set again.
        importSource = "";
        deliveryNote = "";

    }

    public final void saveOrder() {
        // With products and no loading dialog showing, the draft is saved. Otherwise (no products,
        // or the dialog is up) the draft row keyed by notes is deleted from the matching table.
        if (products2.size() > 0 && !loadingDialog.isShowing()) {

            pageCycle = pageCycle == 4 ? 1 : pageCycle + 1;

            buildOrderFromCart();
            // Totals are computed over a copy of products2 with the order's bonus reference.
            Dictionary total = HelperApp.calculateTotals(this, new ArrayList<>(products2), order.getBoniRec(), false, false, currencySymbol);
            var type = total.get("KEY_IVA_TYPE");
            // For the IVA_2 tax type the bonus total without tax is used, otherwise the plain
            // total. The casts assume both entries are Double values.
            double totalPrice = type.equals("IVA_2") ? ((Double) total.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue() : ((Double) total.get("KEY_TOTAL")).doubleValue();
            order.totalCost = String.valueOf(totalPrice);
            // The item count adds the extra items reported by ItemCounter to the product rows.
            order.totalitems = products2.size() + ItemCounter.getExtraItemCount();
            order.cliente = client;

            String tableName = isAcopio ? "isacopio" : "pedido";
            helperApp.saveDraft(tableName, order, orderRef, notes, user.getIdentificador(), user.getPermisos().codigoempresa);
        } else {
            AppDatabase.getInstance(this).deleteReporte(isAcopio ? "isacopio" : "pedido", notes, user.getIdentificador(), user.getPermisos().codigoempresa);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event){
        // Any touch-down anywhere closes both floating menus, and the event is then dispatched
        // normally rather than consumed.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            fabMenu.close(true);
            fabMenu2.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Clears one filter level: its flags are dropped, its button returns to the accent colour, and
     * its list is replaced by setButtonTag(0, button). resetFilterS and resetFilterN follow the
     * same pattern for their own buttons.
     */
    public final void resetFilterQ() {
        exportPending = false;
        fabCancel.setColorNormalResId(R.color.colorAccent);
        filteredFamilyList = UiUtils.setButtonTag(0, fabCancel);
        dirty = false;
    }

    public final void resetFilterS() {
        filterD = false;
        fabCancel2.setColorNormalResId(R.color.colorAccent);
        filteredS = UiUtils.setButtonTag(0, fabCancel2);
        discountApplied = false;
    }

    public final void resetFilterN() {
        discountFilterActive = false;
        fabBulk.setColorNormalResId(R.color.colorAccent);
        filteredBrandList = UiUtils.setButtonTag(0, fabBulk);
        discountFilterOn = false;
    }

    public final void resetFilters(int position) {
        fabMenu.close(true);
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            // Called twice on purpose: the first call clears any query text, and the second
            // collapses the search view.
            searchView.setIconified(true);
        }
        if (!searchViewSecondary.isIconified()) {
            searchViewSecondary.setIconified(true);
            searchViewSecondary.setIconified(true);
        }
        new ArrayList<>();

        // A full reset clears every level, the stock, discount and pre-authorised toggles, the
        // most-bought selection, all filter tags and the saved query. It rebuilds the working
        // lists from codeList, labelList and originalC, which must be non-null.
        if (clearAllFilters) {
            // Reset common filters
            canSync = false;
            addButton.setColorNormalResId(R.color.colorAccent);
            brandList = UiUtils.setButtonTag(0, addButton);
            closeOnBack = false;
            discountFilterActive = false;
            fabBulk.setColorNormalResId(R.color.colorAccent);
            filteredBrandList = UiUtils.setButtonTag(0, fabBulk);
            discountFilterOn = false;
            exportPending = false;
            fabCancel.setColorNormalResId(R.color.colorAccent);
            filteredFamilyList = UiUtils.setButtonTag(0, fabCancel);
            dirty = false;
            filterD = false;
            fabCancel2.setColorNormalResId(R.color.colorAccent);
            filteredS = UiUtils.setButtonTag(0, fabCancel2);
            discountApplied = false;
            confirmEnabled = false;
            fabFinish.setColorNormalResId(R.color.colorAccent);
            availableFilters = UiUtils.setButtonTag(0, fabFinish);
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
            // Levels cascade: level 0 clears itself plus N, Q and S; level 1 clears N, Q and S;
            // level 2 clears Q and S; level 3 clears S; level 4 clears only its own flags. The
            // level comes from filterLevel, not from position. Tag "3" is dropped only when no
            // other level flag stays set; for example, at level 2 with canSync still true, "3" is
            // kept.
            switch (filterLevel) {
                case 0: {
                    canSync = false;
                    addButton.setColorNormalResId(R.color.colorAccent);
                    brandList = UiUtils.setButtonTag(0, addButton);
                    closeOnBack = false;
                    resetFilterN();
                    resetFilterQ();
                    resetFilterS();
                    filteredGroupList = new ArrayList<>(codeList);
                    brands = new ArrayList<>(labelList);
                    filteredC = new ArrayList<>(originalC);
                    // The resets above have already cleared the N, Q and S flags, so here tag "3"
                    // survives only when confirmEnabled is still set.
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
                    availableFilters = UiUtils.setButtonTag(0, fabFinish);
                    filterVOn = false;
                    if (!canSync && !discountFilterActive && !exportPending && !filterD) {
                        activeFilters.remove("3");
                    }
                    break;
            }
        }
        // Every reset path ends by reloading products, with position passed as the task argument.
        loadTask = new ProductLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{position});
    }

}
