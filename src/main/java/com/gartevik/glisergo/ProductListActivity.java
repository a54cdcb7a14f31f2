package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.UiHelpers;
import adaptadores.ProductAdapter2;
import dialogs.ProgressWaitDialog;
import helper.ActionHelper;
import helper.BadgeDrawable;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

// Product list screen: filters, sorting, cart badge, search mode and discount dialog.
public class ProductListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,View.OnClickListener, ActionHelper.ActionCallbacks,ProductAdapter2.ProductCallbacks,HelperApp.HelperCallback{

    /**
     * 0 means the stock filter is off; removing filter "2" resets it to 0.
     */
    public int stockFilter = 0;  //filtro productos solo con stock
    /**
     * 0 means the discount filter is off; removing filter "8" resets it to 0.
     */
    public int discountFilter = 0;  //filtro por descuento
    /**
     * 0 means the pre-authorized filter is off; removing filter "9" resets it to 0.
     */
    public int preAuthorizedFilter = 0;  //filtro productos pre autorizados
    /**
     * Doubles as the search-mode switch: true means list mode, so the next toggleSearchMode call
     * enters search mode. It starts true, so the first toggle always takes the branch that fills
     * pendingAdapterList.
     */
    public boolean allowEmptyCart = true;
    public boolean isAcopio; //modo acopio
    public InfiniteScrollController calculator; //clase para hacer posible que sea infinita la carga de items
    public String incrementMode ="0";
    /**
     * Order matters: removeFilterTag undoes the entry it reads from the end of this list, one per
     * call. applyCategoryFilter adds "3" only once, so the list holds no duplicate "3".
     */
    public ArrayList<String> activeFilterIds; //lista de filtros activos
    public double basePrice = 0;
    public double bonificacion1 = 0;
    public double totalAmount = 0;
    public String productMode="";
    public int filterCount;
    public  boolean hasPendingSearch;
    public String searchText2;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap; //el mapa que almacena los productos más comprados y sus datos
    public boolean lastTextF;
    public boolean groupByCode;
    public String discount4Mode;
    public int productCount = 0;
    public boolean firstLoad =true;
    public ArrayList<ProductModel> products;
    /**
     * Filled only when entering search mode, and handed back to showProducts when leaving it.
     */
    public ArrayList pendingAdapterList; //lista para almacenar los items del adaptador
    public final HideSearchRunnable refreshRunnable;
    public Handler handler;
    /**
     * Read only when the adapter is first built; later changes do not reach an existing adapter.
     */
    public int columnCount =2;
    public String configFlags ="111000000";
    public String[] discountTypes;
    public String categoryFilterKey ="";
    public String companyCode;
    public String discount1Mode;
    public String brandFilter2;
    public String categoryCode;
    public String currencyCode;
    public String discountCode="0";
    public String lastSearch2;
    public boolean isRefreshing;
    public HelperApp helperApp;
    public ClienteModel client;
    public UsuarioModel user;
    public ProductAdapter2 productAdapter;
    public List<ProductModel> allProducts;
    public boolean favoritesOnly;
    public boolean featuredOnly;
    public boolean category0Filtered;
    public List<String> categorySelection0;
    public boolean category1Filtered;
    public List<String> categorySelection1;
    public boolean category2Filtered;
    public List<String> categorySelection2;
    public boolean category3Filtered;
    public List<String> categorySelection3;
    public boolean category4Filtered;
    public List<String> categorySelection4;
    public String sortOrder;
    public String defaultSort;
    public int operationType;
    public FastScrollRecyclerView productList;
    public boolean categoryChanged0 = false;
    public LayerDrawable cartBadgeDrawable;
    public boolean categoryChanged1 = false;
    public boolean categoryChanged2 = false;
    public boolean categoryChanged3 = false;
    public boolean categoryChanged4 = false;
    public ArrayList activeFilterGroups;
    public ArrayList categoryCopy1;
    public ArrayList categoryCopy2;
    public ArrayList categoryCopy3;
    public ArrayList categoryCopy4;
    public int currentFilterType; // Category filter currently active
    public HashMap<String, String> codeMap;
    public ArrayList categoryOriginal4;
    public List<String> categoryOriginal3;
    public List<String> categoryOriginal2;
    public List<String> availableCodes;
    public List<String> brandList;
    public LinkedHashMap<String, ArrayList<String>> categoryMap2;
    public List<String> filteredCategory2;
    public LinkedHashMap<String, ArrayList<String>> categoryMap0;
    public List<String> filteredCategory0;
    public int pendingFilterCount = 0;
    /*-------------------------------------------------------FloatingActionButtons---------------------------------------------------------*/
    public FloatingActionMenu fabMenu;  //fab menu de ordenación
    public FloatingActionButton fabConfirm;
    public FloatingActionButton fabOrdenPorDefecto;
    public FloatingActionButton fabOrdenCodigoAsc;
    public FloatingActionButton fabOrdenCodigoDesc;
    public FloatingActionButton fabOrdenNombreAsc;
    public FloatingActionButton fabOrdenNombreDesc;
    public FloatingActionButton  fabOrdenImporte;
    public FloatingActionButton  fabAdd2;
    public FloatingActionButton fabCart;
    public FloatingActionButton fabAdd;
    public FloatingActionButton fabAction;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabCancel2;//dtos pre autorizados
    public FloatingActionButton fabCategory1;
    public FloatingActionButton fabCategory2;
    public FloatingActionButton fabCategory3;
    public FloatingActionButton fabAddProduct;
    public FloatingActionButton fabAlphabeticSort;
    public ProgressWaitDialog progressDialog;
    public MenuItem barcodeMenuItem;
    public MenuItem addMenuItem;
    public MenuItem menuItem;
    public MenuItem menuCart;
    public MenuItem editMenuItem;
    public MenuItem filterMenuItem;
    public TextView estadoText;
    public boolean searchActive = false;

    /**
     * Saves the current selection of the active category type before replacing it, so
     * removeFilterTag can restore it. The list passed in is stored by reference, not copied, so
     * later changes to it show up in the stored selection.
     */
    public final void applyCategoryFilter(List<String> subList, boolean z_) {

        if (!activeFilterIds.contains("3")) {
            activeFilterIds.add("3");
        }

        // The old snapshots of types 0 to 3 are cleared on every call. A restore therefore only
        // sees the snapshot for the type active in this call; the others come back empty.
        activeFilterGroups = new ArrayList<>();
        categoryCopy1 = new ArrayList<>();
        categoryCopy2 = new ArrayList<>();
        categoryCopy3 = new ArrayList<>();

        switch (currentFilterType) {

            case 0:

                // The copy must be taken before categorySelection0 is overwritten below, or it
                // would snapshot the new selection.
                activeFilterGroups = new ArrayList<>(categorySelection0);
                category0Filtered = true;
                fabFilter.setColorNormalResId(R.color.colorPrimary);
                fabFilter.setTag((Integer)1);
                categorySelection0 = subList;
                categoryChanged0 = z_;
                // brandList and categorySelection0 now refer to the same list object.
                brandList = subList;


                filteredCategory0= HelperApp.collectChildren(categoryMap0, subList);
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

                // categoryCopy4 is not cleared at the top of this method, so it keeps its last
                // snapshot until this case runs again.
                categoryCopy4 = new ArrayList<>(categorySelection4);
                category4Filtered = true;
                fabAddProduct.setColorNormalResId(R.color.colorPrimary);
                fabAddProduct.setTag((Integer)1);
                categorySelection4 = subList;
                categoryChanged4 = z_;

                // Maps each selected name to its code through codeMap, keeping order and size. For
                // example, two selected names give two codes in the same order. categorySelection4
                // keeps the names and categoryOriginal4 the codes.
                ArrayList converted = new ArrayList<>();
                for (String nameSel : subList) {
                    converted.add(HelperApp.getKeyForValue(nameSel, codeMap));
                }
                categoryOriginal4 = converted;

                break;


        }


        LoadProductsTask task = new LoadProductsTask(this);
        // Category changes reload with argument 3, the same one removeFilterTag uses when it
        // restores a category selection.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
    }

    /**
     * colorPrimary marks the active sort button and colorAccent the inactive ones. sortOrder must
     * not be null, because a switch on a null String throws NullPointerException.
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

            // Order "5" leaves all four code and name buttons inactive. fabOrdenImporte is never
            // highlighted in this switch.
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

        // Hides the sort menu after a choice, while the reload runs in the background.
        fabMenu.setVisibility(View.GONE);
    }

    /**
     * Undoes one filter per call, picked by its id as read from the end of activeFilterIds. With
     * no active filters it only refreshes the count label.
     */
    public final void removeFilterTag(){
        // ── Get the most recently applied filter ─────────────────────
        if (activeFilterIds.size() > 0) {

            // Set before any reload below is started.
            firstLoad = true;
            String id = (String) SqlAppender.getFromEnd(activeFilterIds, 1);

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

                    stockFilter = 0;
                    LoadProductsTask task2 = new LoadProductsTask(this);
                    task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;

                    // ── Filter: Categories → restore previous selection ───
                    case "3":
                    // Restores the selection saved by applyCategoryFilter, using fresh copies so
                    // the restored lists do not share the snapshot object. An empty snapshot means
                    // there was nothing before, so every filter is reset instead of reloading.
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
                            categoryOriginal4 = new ArrayList<>(categoryCopy4);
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
                    // This flips the flag instead of clearing it. It only acts as a clear while
                    // favoritesOnly is true whenever "4" is in the list.
                    favoritesOnly ^= true;

                    activeFilterIds.remove("4");

                    fabAlphabeticSort.setColorNormalResId(R.color.colorAccent);
                    fabAlphabeticSort.setImageResource(R.mipmap.star_off);

                    LoadProductsTask tasksss = new LoadProductsTask(this);
                    tasksss.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

                    break;
                case "5":
                    // Flips the flag like case "4", so it relies on featuredOnly being true while
                    // "5" is in the list.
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

                    fabCancel2.setImageResource(R.mipmap.con_stock);
                    fabCancel2.setColorNormalResId(R.color.colorAccent);
                    fabCancel2.setLabelText("Dtos. pre autorizados");
                    preAuthorizedFilter=0;

                    LoadProductsTask task4 = new LoadProductsTask(this);
                    task4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;

                // ── Filter: Most-bought products ──────────────────────
                case "10":
                    activeFilterIds.remove("10");
                    fabAdd.setColorNormalResId(R.color.colorAccent);
                    fabAdd.setLabelText("Productos más comprados");
                    searchText2 = "";
                    // Requires productoMasCompradoMap to be non-null here.
                    productoMasCompradoMap.clear();

                    LoadProductsTask task5 = new LoadProductsTask(this);
                    task5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

                    break;
            }
        }else{
            refreshCountLabel(pendingFilterCount);
        }
    }

    /**
     * The first call builds the adapter with every setting. Later calls only pass the three
     * amounts and the new list, so other fields changed after the first call do not reach the
     * adapter.
     */
    public final void showProducts(List<ProductModel> list) {
        if (productAdapter == null) { //Chequeo si es la primera vez que se carga el adaptador
            //If the adapter is null, a new adapter has to be set on the recycler view
            productAdapter = createAdapter(list, columnCount, configFlags, discountTypes, String.valueOf(basePrice), String.valueOf(bonificacion1), String.valueOf(totalAmount), client, incrementMode, currencyCode, isAcopio, companyCode, hasPendingSearch,  brandFilter2,  categoryCode,  discount1Mode,  groupByCode,  discountCode);

            productList.removeAllViews(); //Clean the existing RecyclerView
            productList.setAdapter(productAdapter); //Set the new adapter
            productAdapter.notifyDataSetChanged(); //Update the dataset in run time


        } else {

            // The names shift here: basePrice goes to the adapter's bonificacion1, bonificacion1
            // to bonificacion2, and totalAmount to bonificacion3.
            productAdapter.bonificacion1 = Double.valueOf(basePrice);
            productAdapter.bonificacion2 = bonificacion1;
            productAdapter.bonificacion3 = totalAmount;
            // The adapter keeps the caller's list object, not a copy.
            productAdapter.products = list;
            productAdapter.notifyDataSetChanged();
        }


        // A count of 0 leaves the badge showing its last number.
        if (productCount != 0){
        updateCartBadge();
        }
    }

    /**
     * Does nothing until cartBadgeDrawable is set. It reuses a BadgeDrawable already in the layer
     * so repeated updates don't build a new one each time.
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
        if (allowEmptyCart){
            // A non-null controller means infinite scroll was active; unbinding it stops page
            // loads while in search mode.
            if (calculator != null) { //Si calculator no es nulo significa que estaba activo hasta el momento y debe de desactivarse
                calculator.unbind();
            }

            // Removes any pending HideSearchRunnable so it cannot run after the mode switch.
            // isRefreshing is cleared to match.
            handler.removeCallbacks(refreshRunnable);//stop the pending refresh
            isRefreshing = false;

            // productAdapter must already exist here, so showProducts has to have run at least
            // once.
            List<ProductModel> items = productAdapter.products;

            pendingAdapterList = new ArrayList(items);// se guardan los items del adaptador para su posterior reutilización

            editMenuItem.setVisible(false);
            addMenuItem.setVisible(false);
            barcodeMenuItem.setVisible(false);
            menuCart.setVisible(false);
            filterMenuItem.setVisible(false);
            menuItem.setVisible(false);

            estadoText.setVisibility(View.GONE);

            // Shows a copy so the adapter does not share the list object held in this.products.
            List<ProductModel> products = new ArrayList<>(this.products);
            showProducts(products);


        }
        else{
            RecyclerView recyclerView = productList;
            LoadMoreAdapterFactory loadMoreAdapterFactory = new LoadMoreAdapterFactory();//Instance of loadMoreadapterFactory

            // InfiniteScrollController needs both an adapter and a layout manager; they are
            // checked first so a missing one fails here with a clear message.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }

            SpanCountProvider spanCountProvider= new SpanCountProvider(recyclerView.getLayoutManager());
            // A new controller is built on every return to list mode; the old one was unbound when
            // search mode began.
            calculator=new InfiniteScrollController(recyclerView, this, true, loadMoreAdapterFactory, spanCountProvider); //infinite scroll controller

            editMenuItem.setVisible(true);
            addMenuItem.setVisible(true);
            barcodeMenuItem.setVisible(true);
            menuCart.setVisible(true);
            filterMenuItem.setVisible(true);
            menuItem.setVisible(true);

            estadoText.setVisibility(View.VISIBLE);

            ArrayList list = pendingAdapterList;
            showProducts(list);
        }

        // invert the boolean
        allowEmptyCart = !allowEmptyCart;
    }

    public final void openBarcodeScanner(){
        // Results come back with request code 3, which must match the code the result handler
        // checks.
        Intent barcodeIntent = new Intent(this.getApplicationContext(), BarCodeActivity.class);
        barcodeIntent.putExtra("barcode", true);
        startActivityForResult(barcodeIntent, 3);
    }

    /**
     * Shows the ad-hoc discount dialog for a single product.
     */
    public final void showDiscountDialog(String productCode, String productName,
                                   String cost, String pvd, double salePrice,
                                   String productId, String taxRate, String taxId,
                                   ArrayList<String> productDiscounts) {
        // The helper returns the dialog view at index 0 and a Boolean at index 1 that decides
        // whether an accept button is shown. A null at index 1 would throw on unboxing.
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

        // Without the accept flag the dialog offers only the negative button.
        if (allowAccept) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1),
                    new DismissDialogListener());
        }

        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2),
                new IgnoreDialogListener());

        AlertDialog dialog = builder.create();
        // The show listener is attached before show() so it also fires on the first display.
        dialog.setOnShowListener(new DiscountDialogShowListener(this, dialog));
        dialog.show();
    }

    public final void openGallery(String productCode, String productName) {


        // If there is no connection, the gallery is not opened and only a toast is shown.
        if (HelperApp.isOnline(this,true)) { //Si hay conexion a internet
            // There is a connection with Internet so we call the gallery
            Intent intent = new Intent(this, GalleryActivity.class);
            // The extra keys are fixed strings; renaming one here requires the same change where
            // it is read.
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
     * An inner (non-static) class, so it can write loadingLayout on the owning activity.
     */
    public final class LoadMoreAdapterFactory implements paging.LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView) {
            // Create a ViewHolder and get a reference to the loading layout
            View itemView = UiHelpers.inflateLayoutAttach(parentView, R.layout.loading_more_recyclerview, parentView, false);
            LinearLayout linearLayoutL = itemView.findViewById(R.id.circularprogressli);
            // Overwritten each time a loading row is created, so the field always holds the latest
            // inflated layout.
            ProductListActivity.this.loadingLayout=linearLayoutL;

            return new LoadingViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }
}
