package com.gartevik.glisergo;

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
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Activity that lists products page by page for the selected client, applies search, category and
 * toggle filters, and merges the current order's lines into each page.
 */
public class ProductSelectionFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, helper.ActionHandler.ActionCallbacks, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {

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
    public static String sValue;
    public FloatingActionButton fabAddProduct;
    public TextView estadoText;
    public TextView filterBadgeView;
    public EditText discount2Input;
    public FloatingActionButton fabAdd;
    public SearchView searchView;
    public TextView clearFilterLabel;
    public EditText discount3Input;
    public Toolbar toolbar;
    public SearchView codeSearchView;
    public boolean favoritesOnly;
    public EditText discount4Input;
    public MenuItem menuCart;
    public boolean featuredOnly;
    public EditText discount5Input;
    public MenuItem editMenuItem;
    public boolean category0Filtered;
    public boolean isMixed;
    public AlertDialog activeDialog;
    public MenuItem addMenuItem;
    public boolean category1Filtered;
    public ArrayList<ProductModel> filteredProducts;
    public String[] dialogOptions;
    public MenuItem barcodeMenuItem;
    public boolean category2Filtered;
    public LayerDrawable cartBadgeDrawable;
    public MenuItem itemCountMenuItem;
    public boolean category3Filtered;
    public LinearLayout loadingLayout;
    public MenuItem extraMenuItem;
    public boolean category4Filtered;
    public MenuItem optionsMenuItem;
    public int lastFilterIndex;
    public ClienteModel selectedClient;
    public int currentFilterType;
    public int pendingCount;
    public String title;
    public String companyCode;
    public int quantityDecimals;
    public boolean isSearchCloseSuppressed;
    public int discount1Decimals;
    public String discount1Mode;
    public String companyName;
    public int discount2Decimals;
    public String discount2Mode;
    public boolean allowPriceModification;
    public int discount3Decimals;
    public String discount3Mode;
    public String companyRs;
    public int discount4Decimals;
    public String discount4Mode;
    public String companyRz;
    public int discount5Decimals;
    public String[] discountTypes;
    public String currencyLabel;
    public List<String> familyOptions;
    public boolean groupByCode;
    public String documentLabel;
    public List<String> groupOptions;
    public ProductModel selectedProduct;
    public double discountAmount;
    public List<String> especies;
    public HelperApp helperApp;
    public double priceDifference;
    public List<String> filteredCategory2;
    public HashMap<String, Double> productTotals;
    public List<String> especieNames;
    public int searchMode;
    public List<String> especieCodes;
    public String activityShortName;
    public String discountCode;
    public List<String> listG;
    public String listType;
    public ArrayList categoryCopy1;
    public ArrayList<String> activeFilterIds;
    public String discount1Mode2;
    public LinkedHashMap<String, ArrayList<String>> categoryMap0;
    public String discount2Mode2;
    public LinkedHashMap<String, ArrayList<String>> categoryMap2;
    public String discount3Mode2;
    public FastScrollRecyclerView productList;
    public HashMap<String, String> codeMap;
    public List<String> brandList;
    public String discount4Mode2;
    public ProductAdapter2 productAdapter;
    public Menu optionsMenu;
    public List<String> availableCodes;
    public String discount5Mode2;
    public List<ProductModel> allProducts;
    public List<String> categorySelection0;
    public List<String> categoryOriginal2;
    public String incrementMode;
    public ArrayList allProducts2;
    public List<String> categorySelection1;
    public List<String> categoryOriginal3;
    public boolean updatePrices;
    public List<ProductModel> originalProducts;
    public List<String> categorySelection2;
    public ArrayList categoryOriginal4;
    public ArrayList<ProductModel> products;
    public List<String> categorySelection3;
    public int productCount;
    public Cursor cursor;
    public List<String> categorySelection4;
    public View rootView;
    public ArrayList categoryCopy2;
    public String searchText2;
    public ClienteModel client;
    public ArrayList categoryCopy3;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    public UsuarioModel user;
    public ArrayList categoryCopy4;
    public ArrayList extraItems;
    public FloatingActionButton fabConfirm;
    public ComprobantePadreModel parentVoucher;
    public ArrayList pendingAdapterList;
    public Intent intent;
    public FloatingActionButton fabOrdenPorDefecto;
    public ArrayList dialogList;
    public FloatingActionButton fabOrdenNombreAsc;
    public FloatingActionButton fabAlphabeticSort;
    public FloatingActionMenu actionMenuFilter;
    public FloatingActionButton fabOrdenNombreDesc;
    public FloatingActionButton fabAdd2;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabOrdenCodigoAsc;
    public FloatingActionButton fabFilter;
    public Handler refreshHandler;
    public FloatingActionButton fabOrdenCodigoDesc;
    public FloatingActionButton fabCategory1;
    public dialogs.ProgressWaitDialog progressDialog;
    public FloatingActionButton fabOrdenImporte;
    public FloatingActionButton fabAction;
    public boolean isAcopio;
    public FloatingActionButton fabFilter4;
    public MenuItem filterMenuItem;
    public FloatingActionButton fabCategory2;
    public boolean hasPendingSearch;
    public FloatingActionButton fabFilter6;
    public ArrayList selectionList;
    public FloatingActionButton fabCategory3;
    public helper.InfiniteScrollController calculator;
    public FloatingActionButton fabCart;
    public boolean searchPendingFlag;
    public FloatingActionButton fabCancel;
    public EditText discount1Input;
    public String imageUrl = "";
    public int positionId = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean categoryChanged0 = false;
    public boolean categoryChanged1 = false;
    public boolean categoryChanged2 = false;
    public boolean categoryChanged3 = false;
    public boolean isClearingFilters = false;
    public boolean categoryChanged4 = false;
    public int pageOffset = 0;
    public int discountFilter = 0;
    public int pendingFilterCount = 0;
    public boolean allowEmptyCart = true;
    public String totalAmount2 = "0";
    public String totalAmount3 = "0";
    public int columnCount = 2;
    public String configFlags = "111000000";
    public int pageFilterFlag = 0;
    public String clientDisplayName = "";
    public int filterCount = 0;
    public String categoryFilterKey = "";
    public String searchText = "";
    public boolean hasStock = false;
    public boolean firstLoad = true;
    public boolean hasDescuento = false;
    public boolean discountOnly = false;
    public double basePrice = 0.0;
    public double bonificacion1 = 0.0;
    public double totalAmount = 0.0;
    public boolean modifySearch = true;
    public boolean isRefreshing = false;
    public int lastCount = 0;
    public String filterInfo = "";
    public String lastSearch = "";
    public String lastSearchTextB = "";
    public String lastSearchTextC = "";
    public boolean canAddProduct = true;
    public String sortOrder = "";
    public boolean emptyFlag = false;
    public String defaultSort = "3";
    public boolean barcodeScanning = false;
    public final Handler handler2 = new Handler();
    public String statusText = "";
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // The next page is read at offset lastCount with the current filters, search text and
            // sort, then merged with the lines already in the order.
            extraItems = AppDatabase.getInstance(ProductSelectionFragment.this).queryProducts(client, lastCount, activeFilterIds, categoryFilterKey, hasStock, hasDescuento, discountOnly, brandList, availableCodes, categoryOriginal2, categoryOriginal3, categoryOriginal4, searchText2, category0Filtered, category1Filtered, category2Filtered, category3Filtered, category4Filtered, true, "", "", favoritesOnly, featuredOnly, "", companyCode, searchMode, sortOrder);
            // The offset advances by 50 per page, for example 0, then 50, then 100.
            lastCount = lastCount + 50;
            List<ProductModel> productModelList = mergeWithLocalProducts();
            // The start position is read before addAll, so the insert notification covers exactly
            // the new rows.
            int positionStart = productAdapter.products.size();
            productAdapter.products.addAll(productModelList);
            productAdapter.notifyItemRangeInserted(positionStart, productModelList.size());
            allProducts2.addAll(productModelList);
            // The busy flag is cleared only after the page is appended, so isMultiSelect reports
            // busy until the rows exist.
            isRefreshing = false;
        }
    };

    public ProductSelectionFragment() {
        new HashMap<>();
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        categoryFilterKey = query;
        // This flag makes the delayed runnable from onQueryTextChange skip its own search, so a
        // submitted query loads only once.
        searchPendingFlag = true;
        searchProducts();
        return true;
    }

    public final void refreshCountLabel(int quantityInt) {
        TextView estadoTextView = estadoText;
        UiHelpers.newBuilderWithInt(quantityInt).append(quantityInt == 1 ? " Producto" : " Productos");
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(quantityInt).append(quantityInt == 1 ? " Producto" : " Productos"), currencyLabel, estadoTextView);
        // The filter button is highlighted when any filter id is active or when the sort differs
        // from the default.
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

        // The clear-filter label is hidden on the first call, whenever the badge is hidden, and
        // always for one company name.
        if (firstLoad || filterBadgeView.getVisibility() == View.GONE || companyName.equals("razzini")) {
            clearFilterLabel.setVisibility(View.GONE);
        } else {
            clearFilterLabel.setVisibility(View.VISIBLE);
        }

        // Cleared after the check, so only the very first refresh suppresses the label.
        firstLoad = false;
        HelperApp.styleStatusText(ProductSelectionFragment.this, estadoText);
    }

    public final void mergeImportedOrder() {
        // The imported count is taken before any line is merged, so the message reports the size
        // of the import, not the size of the resulting order.
        int inicioP = filteredProducts.size();
        ArrayList<ProductModel> tmpLoadedList = new ArrayList<>(products);
        boolean flag2 = false;
        int contAgregados = 0, contActualizados = 0;
        int i = 0;

        while (i < filteredProducts.size()) {
            boolean flag;
            String codigo = filteredProducts.get(i).getCode();
            double cantidad = Double.parseDouble(filteredProducts.get(i).getCantidad());
            // Every imported line is unmarked before merging, whether it ends up replacing an
            // existing line or being appended.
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
                        // The merged line takes the imported line's slot, so index i stays valid
                        // and the later originalProducts lookup uses the merged object.
                        filteredProducts.add(i, tmpLoadedList.get(k));
                        // products and tmpLoadedList share the same indexes for every item that
                        // existed before the loop, because new items are only ever appended at the
                        // end, so k also locates the line in products. The removal matches by
                        // equals, not by position.
                        products.remove(products.get(k));
                        products.add(k, filteredProducts.get(i));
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
            // originalProducts receives the same object by code, or gets it appended when absent,
            // so the full list and the order list point at identical instances.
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
        showProducts(originalProducts);
        allowEmptyCart = true;
        toggleSearchMode();
        // Se mostrará el mensaje de cuantos se pudieron agregar y actualizar
        StringBuilder mensaje = new StringBuilder();
        // With 5 imported, 3 added and 2 updated, this reads "El pedido a importar cuenta con 5
        // productos. Se agregaron 3 productos y se actualizaron 2 productos del actual pedido."
        // The conjunction and the singular or plural wording depend on which counts are zero.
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

    public final void openOrderList() {
        // Operation 3 with title "Pedidos" when lastFilterIndex is 0, otherwise operation 2 with
        // "Presupuestos". The result returns with request code 4.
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
    public final void applyTopPurchased(String freeText, HashMap productMap) {
        productoMasCompradoMap = productMap;

        searchText2 = freeText;

        fabAdd.setColorNormalResId(R.color.colorPrimary);
        fabAdd.setLabelText("Remover más comprados");

        // Filter id "10" is added only once, and the products are then reloaded with mode 2.
        if (!activeFilterIds.contains("10")) {
            activeFilterIds.add("10");

        }

        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});

    }

    public final void checkStockAndLoad() {
        // In hybrid mode a connection is required to sync first. Offline, only the dialog is shown
        // and no products are loaded.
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
     * Each reset turns off one category flag, restores the button colour, and empties that
     * category's selection and changed flag.
     */
    public final void resetPromoFilter() {
        category2Filtered = false;
        fabCategory2.setColorNormalResId(R.color.colorAccent);
        categorySelection2 = StringViewUtils.setButtonTag(0, fabCategory2);
        categoryChanged2 = false;
    }

    public final void resetDiscountFilter() {
        category3Filtered = false;
        fabCategory3.setColorNormalResId(R.color.colorAccent);
        categorySelection3 = StringViewUtils.setButtonTag(0, fabCategory3);
        categoryChanged3 = false;
    }

    public final void resetCheapFilter() {
        category1Filtered = false;
        fabCategory1.setColorNormalResId(R.color.colorAccent);
        categorySelection1 = StringViewUtils.setButtonTag(0, fabCategory1);
        categoryChanged1 = false;
    }

    public final void searchProducts() {
        // An empty key does nothing, so clearing the search text does not reload the list by
        // itself.
        if (!categoryFilterKey.equals("")) {
            searchText = categoryFilterKey;

            // Filter id "1" is added only once, however many searches run.
            if (!activeFilterIds.contains("1")) {
                activeFilterIds.add("1");

            }

            // Load mode 1 is the one used by text search.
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
        // extraItems must already hold the page query result, with the cursor at index 1. Element
        // 0 of the parsed result is the product list.
        List result = ProductModel.parseCursor((Cursor) extraItems.get(1), this, client.getListapre(), basePrice, bonificacion1, totalAmount, client, companyCode);
        List<ProductModel> productList = (List<ProductModel>) result.get(0);

        // Matching is done against this copy, so inserts into productList do not change which rows
        // are searched.
        ArrayList missingList = new ArrayList(productList);

        for (ProductModel local : products) {
            code = local.getCode();
            // A local line counts as a new variant only when it is flagged new and its code
            // contains "_". For example, "123_1" is matched against page code "123".
            auxNew = code.contains("_") && local.isnew;

            baseCode = auxNew ? code.substring(0, code.indexOf("_")) : code;

            for (int i = 0; i < missingList.size(); i++) {
                String remoteCode = ((ProductModel) missingList.get(i)).getCode();

                if (remoteCode.equals(code) || remoteCode.equals(baseCode)) {

                    // The page price overwrites the local price only when the local price was not
                    // modified by hand (modifprecio 0).
                    if (local.modifprecio == 0) {
                        local.price = ((ProductModel) missingList.get(i)).price;
                    }

                    // A regular line replaces the page row at the same index. A new variant is
                    // inserted in front of its base row and the base row is kept.
                    if (auxNew == false) {
                        productList.remove(i);
                    }

                    productList.add(i, local);
                    // Only the first matching page row is used. Local lines whose code is not on
                    // this page are not added to the result.
                    break;
                }
            }
        }

        return productList;
    }

    // Método para buscar y marcar un producto por su código.
// Si lo encuentra, lo marca como seleccionado ("S") y lo devuelve.
    public final ProductModel findAndMarkProduct(String productCode) {
        // Only the first line with the code is marked "S". Null is returned when no line has it.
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
        // The loading layout is shown only when more than 100 items are counted. The return value
        // is just the paging busy flag.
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
        if (products.size() > 0) {

            // The counter cycles 1, 2, 3, 4, then back to 1. Starting from 0, the first save sets
            // it to 1.
            if (pageFilterFlag == 4) {
                pageFilterFlag = 1;
            } else {
                pageFilterFlag = pageFilterFlag + 1;
            }

            ArrayList productMinList = new ArrayList();

            // addProductAndSum devuelve el índice del siguiente producto a procesar
            for (int i = 0; products != null && i < products.size(); ) {
                // The loop relies on the returned index being greater than i. Otherwise it would
                // never end.
                i = AppUtils.addProductAndSum(products.get(i), productMinList, i, 1);
            }

            parentVoucher.setBonifica(String.valueOf(basePrice));
            parentVoucher.setProductMinModel((ProductMinModel[]) productMinList.toArray(new ProductMinModel[productMinList.size()]));
            helperApp.saveDraft(listType, parentVoucher, activityShortName, clientDisplayName, user.getIdUsuario(), user.getPermisos().codigoempresa);
            return;
        }
        // When the order has no lines, the stored report for this list type, client and user is
        // deleted instead of saved.
        AppDatabase.getInstance(ProductSelectionFragment.this).deleteReporte(listType, clientDisplayName, user.getIdUsuario(), user.getPermisos().codigoempresa);
    }

    public final void setSoftInputModes() {
        // activeDialog must already exist, or this call throws.
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        categoryFilterKey = query;

        // Each keystroke cancels the previous timer, so only text left unchanged for 4 seconds
        // triggers a search.
        handler2.removeCallbacksAndMessages(null); // Limpiar cualquier tarea pendiente
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!searchPendingFlag) {
                    searchProducts();
                }

                // The flag is cleared even when the search was skipped, so the next change after a
                // submit searches normally.
                searchPendingFlag = false;
            }
        }, 4000L);

        return true;
    }

    public final void resetAllFilters(int loadMode) {
        actionMenuFilter.close(true);

        // On SearchView the first setIconified(true) clears any query text and the second
        // collapses the view, so both calls are needed.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!codeSearchView.isIconified()) {
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }

        ArrayList<ProductModel> loadedProducts = new ArrayList<>();


        // A full clear resets every category, the stock, discount and pre-authorized toggles,
        // favorites, featured and top-purchased, and empties the active filter ids.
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

            // The option lists are rebuilt from the full lists so a later narrowing does not alter
            // them.
            especies = new ArrayList<>(especieCodes);
            groupOptions = new ArrayList<>(especieNames);
            filteredCategory2 = new ArrayList<>(listG);

            fabAdd.setColorNormalResId(R.color.colorAccent);
            fabAdd.setLabelText("Productos más comprados");
            searchText2 = "";
            productoMasCompradoMap.clear();
        } else {
            // Clearing a category also clears the ones below it, and their option lists are
            // restored. Level 0 resets 0 to 3, level 1 resets 1 to 3, level 2 resets 2 to 3, level
            // 3 resets only itself, and level 4 resets only itself.
            switch (currentFilterType) {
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

                    // Filter id "3" is removed only when no other category filter is still on.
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
}
