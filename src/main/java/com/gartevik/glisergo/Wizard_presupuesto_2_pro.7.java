/*
 * Shows a client's product catalog for building or editing an order and reloads it as filters
 * change. onProductsLoaded runs once allProducts has been filled: it rebuilds the filter lists and
 * merges the order's own products into the catalog, repricing them with the client's bonus rates.
 * It then looks up in the database any order product that the catalog lacks, and rebuilds the
 * layout, adapter and infinite-scroll controller. applyFilterSelection reverts one active filter
 * code and starts a LoadProductsTask, whose completion leads back into onProductsLoaded. Both
 * methods share activeFilterCodes, allProducts, products, confirmedNames and the three bonus
 * rates.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import helper.ActionHandler;
import helper.AppDatabase;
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
import paging.LoadMoreAdapterFactory;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {
    public static int lastClickedPosition = -1;
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabPreDiscount;
    public FloatingActionButton fabDelete;
    public InfiniteScrollController adapterHelper;
    public MenuItem searchMenuItem;
    public boolean alphabeticSortActive;
    public boolean favoriteFilterOn;
    public MenuItem cartMenuItem;
    public boolean listLayoutActive;
    public boolean filterCategory5Active;
    public ArrayList<ProductModel> searchResults;
    public String selectedCategory;
    public int activeFilterIndex;
    public int columnCount;
    public int rowCount;
    public String especieLabel;
    public String companyCode;
    public String filterLabel5;
    public String extraInfo;
    public FastScrollRecyclerView productList;
    /**
     * Filter codes ("1" to "10") that applyFilterSelection switches on; onProductsLoaded swaps it
     * for a new list unless preserveFilterCodes is set.
     */
    public ArrayList<String> activeFilterCodes;
    /**
     * Catalog list that is shown; onProductsLoaded can insert new order products into it, and
     * displayedProducts is the same list object.
     */
    public List<ProductModel> allProducts;
    public LinkedHashMap<String, ArrayList<String>> categoryMap;
    public ArrayList cartItems;
    public double orderTotal;
    public List<ProductModel> displayedProducts;
    public List<String> brandFilters;
    public List<String> categoryFilters;
    public int selectedPosition;
    public List<String> categoryList1;
    public List<String> labelListThree;
    public String keySeven;
    public List<String> categoryList2;
    public List<String> descriptionList;
    public HashMap<String, ProductoMasComprado> mostBoughtMap;
    public List<String> categoryList3;
    public ArrayList descuentoFilterList;
    public LinearLayout emptyView;
    public ClienteModel cliente;
    public List<String> categoryList4;
    public UsuarioModel user;
    public List<String> categoryList5;
    public ArrayList listThirteen;
    public ArrayList listFourteen;
    public com.google.android.material.floatingactionbutton.FloatingActionButton fabCart;
    public ArrayList discountItems;
    public List<Object> listItems;
    public FloatingActionButton fabEspecie;
    public FloatingActionButton fabSortAlphabetic;
    public ArrayList especieSnapshot;
    public Intent resultIntent;
    public FloatingActionButton fabSortNumeric;
    public ArrayList descuentoFiltered;
    public FloatingActionButton fabSubespecie;
    public FloatingActionButton fabClear;
    public FloatingActionButton fabStock;
    public Handler handler;
    public FloatingActionButton fabRubro;
    public String currencySymbol;
    public FloatingActionButton fabSubrubro;
    /**
     * Products already in the order, matched against allProducts by getIdentificador().
     */
    public ArrayList<ProductModel> products = new ArrayList<>();
    public int productCount = 0;
    /**
     * Gets one identifier per order product on each onProductsLoaded pass and is not cleared
     * there.
     */
    public ArrayList<String> confirmedNames = new ArrayList<>();
    public boolean searchActive = false;
    public int pageIndex = 0;
    public int discountFilterCount = 0;
    public int preAuthFilterCount = 0;
    public int totalCount = 0;
    public String filterKey = "";
    public String searchQuery = "";
    public boolean filterChanged = true;
    /**
     * The three client bonus percentages, applied in sequence. onProductsLoaded compares them with
     * cliente's getBonifica, getBon1 and getBon2 to decide whether a price must be rebuilt.
     */
    public double baseRate = 0.0;
    public double baseRate2 = 0.0;
    public double bonificacion3Value = 0.0;
    public String orderId;
    public boolean isLoading;
    public String priceListCode;
    public String paymentTerms;
    public boolean editingOrder;
    /**
     * One-shot flag: onProductsLoaded reads it at its start and resets it at its end.
     */
    public boolean preserveFilterCodes;
    public final RefreshRunnable refreshRunnable;
    public LinearLayout containerLayout;

    /**
     * Supplies the footer view holder that InfiniteScrollController shows while more rows load,
     * and keeps the footer's progress container in containerLayout.
     */
    public final class LoadMoreAdapter implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            // Each new footer overwrites containerLayout, so it always points at the footer
            // created last.
            containerLayout = layout;
            return new LoadingViewHolder(view);
        }

        @Override
        public final void clearLoader() {
        }
    }

    /**
     * Called once allProducts holds the loaded catalog. When skipFilterSetup is true the filter
     * and category lists are kept as they are. With products it merges the order into the list and
     * rebuilds the list view. With an empty catalog it shows a blocking dialog that leaves the
     * screen.
     */
    public final void onProductsLoaded(boolean skipFilterSetup) {
        // Keeps the current codes only when the caller set preserveFilterCodes; otherwise every
        // filter code is dropped.
        activeFilterCodes = preserveFilterCodes ? activeFilterCodes : new ArrayList<>();
        List<ProductModel> loadedProducts = allProducts;
        // loadedProducts and displayedProducts alias allProducts, so the inserts further down
        // change all three.
        displayedProducts = loadedProducts;
        if (loadedProducts.size() > 0) {
            if (!skipFilterSetup) {
                loadFilterLists();
                loadCategoryMap();
                // Extra filter data is loaded only when especieLabel or filterLabel5 is non-empty.
                if (!especieLabel.equals("") || !filterLabel5.equals("")) {
                    loadFilterData();
                }
            }
            if (products != null) {
                // productCount is rebuilt from zero, so afterwards it equals products.size().
                productCount = 0;
                // identifiers of order products that were not found in the loaded list
                ArrayList productoAgregadosaPedido = new ArrayList();
                for (ProductModel productModel : products) {
                    productCount++;
                    confirmedNames.add(productModel.getIdentificador());
                    // Position in allProducts of the row being compared. It gives the insert point
                    // for new products and tells when the last row was reached without a match.
                    int index = 0;
                    for (ProductModel productModel2 : allProducts) {
                        if (productModel.getIdentificador().equals(productModel2.getIdentificador())) {
                            // For a new order product the catalog's classification is copied onto
                            // it, and from here on productModel2 refers to the order's own object.
                            // The repricing below then writes into the order product, not the
                            // catalog row.
                            if (productModel.isnew) {
                                confirmedNames.remove(productModel.getIdentificador());
                                productModel.rubro = productModel2.rubro;
                                productModel.subrubro = productModel2.subrubro;
                                productModel.especie = productModel2.especie;
                                productModel.subespecie = productModel2.subespecie;
                                confirmedNames.add(productModel.getIdentificador());
                                productModel2 = productModel;
                            }
                            // Quantity comes from the order and the enable flag is set to "N".
                            // This happens before the try, so a parse failure below still leaves
                            // these two values in place.
                            productModel2.setNumber(productModel.getNumber());
                            productModel2.setEnable("N");
                            try {
                                // Discounts are rounded before the comparison, so they match the
                                // rounded values stored further down.
                                double dto = HelperApp.round(this, productModel.dto);
                                double dto1 = HelperApp.round(this, productModel.dto1);
                                double dto2 = HelperApp.round(this, productModel.dto2);
                                double dto3 = HelperApp.round(this, productModel.dto3);
                                double dto4 = HelperApp.round(this, productModel.dto4);
                                // The price is rebuilt only when a bonus rate differs from the
                                // client's stored value, or the price or any of the five discounts
                                // differs from the catalog row. Otherwise the row's computed
                                // values are kept. Double.parseDouble throws on a non-numeric
                                // bonus string, and the catch below then logs and skips the
                                // repricing.
                                if (!(baseRate == Double.parseDouble(cliente.getBonifica())
                                        && baseRate2 == Double.parseDouble(cliente.getBon1())
                                        && bonificacion3Value == Double.parseDouble(cliente.getBon2())
                                        && productModel2.price.equals(productModel.price)
                                        && productModel2.dto == dto && productModel2.dto1 == dto1
                                        && productModel2.dto2 == dto2 && productModel2.dto3 == dto3
                                        && productModel2.dto4 == dto4)) {
                                    String product_price = productModel2.price;
                                    // A modifprecio of 1 makes the order's own price win over the
                                    // catalog price.
                                    if (productModel.modifprecio == 1) {
                                        product_price = productModel.price;
                                    }
                                    double basePrice = HelperApp.round(this, Double.parseDouble(product_price));
                                    String desprea = productModel.getDesprea();
                                    double dtopromo = productModel.getDtopromo();
                                    double[] discounted = HelperApp.applyDiscounts(this, basePrice, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                                    double finalPrice = HelperApp.round(this, discounted[0]);
                                    // The discount amount is measured against discounted[1]. For
                                    // example, basePrice 100 and discounted[1] 90 give
                                    // discountAmount 10, and d2 below becomes 90.
                                    double discountAmount = HelperApp.round(this, basePrice - discounted[1]);
                                    // Six labels, the five discounts followed by desprea,
                                    // formatted for buildDiscountText.
                                    String[] discountTexts = {HelperApp.formatNumber(this, String.valueOf(dto)),
                                            HelperApp.formatNumber(this, String.valueOf(dto1)),
                                            HelperApp.formatNumber(this, String.valueOf(dto2)),
                                            HelperApp.formatNumber(this, String.valueOf(dto3)),
                                            HelperApp.formatNumber(this, String.valueOf(dto4)),
                                            HelperApp.formatNumber(this, productModel.getDesprea())};
                                    String descuentos = HelperApp.buildDiscountText(this, currencySymbol, HelperApp.formatAmount(this, discountAmount), discountTexts);
                                    // The bonuses cascade, each on what is left after the previous
                                    // one. With d2 90 and rates 10, 5 and 2: r = 9, d3 = 81, r2 =
                                    // 4.05, and r3 is 2% of 76.95, that is 1.539 before
                                    // HelperApp.round.
                                    double d2 = basePrice - discountAmount;
                                    double r = HelperApp.round(this, baseRate / 100.0 * d2);
                                    double d3 = d2 - r;
                                    double r2 = HelperApp.round(this, baseRate2 / 100.0 * d3);
                                    double r3 = HelperApp.round(this, bonificacion3Value / 100.0 * (d3 - r2));
                                    // An apboni of "0" cancels all three bonuses for this product,
                                    // so the taxable base comes only from d2.
                                    if (productModel.getApboni().equals("0")) {
                                        r = 0.0;
                                        r3 = 0.0;
                                        r2 = 0.0;
                                    }
                                    double ivaAmount;
                                    // a 100% discount leaves the product without taxes
                                    if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                        double taxable = UiUtils.netAmount(d2, r, r2, r3);
                                        // iva is a percentage of the taxable base, and impinternos
                                        // is added as a fixed amount. A taxable 75.41 at 21 gives
                                        // about 15.84 tax, so finalPrice = impinternos + 91.25.
                                        ivaAmount = productModel2.iva * taxable / 100.0;
                                        finalPrice = productModel2.impinternos + (taxable + ivaAmount);
                                    } else {
                                        // With a 100% discount, finalPrice stays at the rounded
                                        // discounted[0] from above, and no tax is added.
                                        ivaAmount = 0.0;
                                    }
                                    // The formatted final price is stored both as the description
                                    // and as priceoriginal.
                                    String descripStr = HelperApp.formatAmount(this, finalPrice);
                                    // price keeps the raw price string chosen above, either the
                                    // catalog's or the order's override.
                                    productModel2.price = product_price;
                                    productModel2.descuentos = descuentos;
                                    productModel2.setDescription(descripStr);
                                    productModel2.priceoriginal = descripStr;
                                    productModel2.dto = dto;
                                    productModel2.dto1 = dto1;
                                    productModel2.dto2 = dto2;
                                    productModel2.dto3 = dto3;
                                    productModel2.dto4 = dto4;
                                    productModel2.modifdto = productModel.modifdto;
                                    productModel2.modifprecio = productModel.modifprecio;
                                    // The tax amount is stored unrounded, as a plain string.
                                    productModel2.iva_importe = String.valueOf(ivaAmount);
                                }
                            } catch (Exception e) {
                                UiUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            // A new order product not yet in the list is inserted just after the
                            // catalog row it matched, at the same index in both loadedProducts and
                            // cartItems. The break right after keeps the for-each iterator from
                            // moving on a list that has just changed.
                            if (productModel.isnew && !loadedProducts.contains(productModel)) {
                                int insertAt = index + 1;
                                loadedProducts.add(insertAt, productModel);
                                cartItems.add(insertAt, productModel);
                            }
                            break;
                        }
                        // Runs only when the last catalog row has been compared without a match,
                        // because a match breaks out before this line. Each identifier is recorded
                        // at most once.
                        if (index == allProducts.size() - 1 && !productoAgregadosaPedido.contains(productModel.getIdentificador())) {
                            productoAgregadosaPedido.add(productModel.getIdentificador());
                        }
                        index++;
                    }
                }
                // Each identifier that was not found is priced again from the database for this
                // client.
                for (int i3 = 0; i3 < productoAgregadosaPedido.size(); i3++) {
                    AppDatabase productdb = AppDatabase.getInstance(this);
                    // An identifier holding "_" is looked up by the part before the first
                    // underscore, so "A12_3" is searched as "A12".
                    boolean hasSuffix = ((String) productoAgregadosaPedido.get(i3)).contains("_");
                    String fil = (String) productoAgregadosaPedido.get(i3);
                    if (hasSuffix) {
                        fil = fil.substring(0, ((String) productoAgregadosaPedido.get(i3)).indexOf("_"));
                    }
                    ArrayList arrayList = ProductModel.parseCursor(productdb.getProductForClient(cliente, fil, favoriteFilterOn, companyCode), this, cliente.getListapre(), baseRate, baseRate2, bonificacion3Value, cliente, companyCode);
                    int i5 = 0;
                    // The first element of parseCursor's result is the product list, and only its
                    // first product's price is used.
                    List product_list = (List) arrayList.get(0);
                    try {
                        // Finds the first order product without a manual price whose identifier
                        // equals the missing one, or equals its stripped form. It then gives that
                        // product the database price.
                        for (; i5 < products.size(); i5++) {
                            if (products.get(i5).modifprecio == 0
                                    && (products.get(i5).getIdentificador().equals(productoAgregadosaPedido.get(i3)) || hasSuffix && products.get(i5).getIdentificador().equals(fil))) {
                                ProductModel product_ = products.get(i5);
                                String cleanString = ((ProductModel) product_list.get(0)).price;
                                if (products.get(i5).modifprecio == 1) {
                                    cleanString = products.get(i5).price;
                                }
                                product_.price = cleanString;
                                products.remove(product_);
                                // Putting the product back at index i5 keeps the order list in its
                                // original order.
                                products.add(i5, product_);
                                break;
                            }
                        }
                    } catch (Exception e2) {}
                }
            }
            // The layout manager must be set before the null checks below. A list layout is used
            // when listLayoutActive is true, otherwise a two-column grid.
            productList.setLayoutManager(listLayoutActive ? new LinearLayoutManager(productList.getContext()) : new GridLayoutManager(productList.getContext(), 2));
            refreshProductList(loadedProducts);
            refreshItemCount(totalCount);
            // The previous scroll controller is released before a new one replaces it.
            InfiniteScrollController previousController = adapterHelper;
            if (previousController != null) {
                previousController.release();
            }
            // Cancels any pending refresh and clears the loading flag before paging starts again.
            handler.removeCallbacks(refreshRunnable);
            isLoading = false;
            RecyclerView recyclerView = productList;
            LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter();
            // refreshProductList is expected to have attached an adapter, and the layout manager
            // was set just above.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            // Span information comes from the layout manager just set, so it follows whether the
            // list or the grid layout is in use.
            SpanCountProvider spanCountProvider = new SpanCountProvider(recyclerView.getLayoutManager());
            adapterHelper = new InfiniteScrollController(recyclerView, this, true, loadMoreAdapter, spanCountProvider);
            // The first-use help is shown only while "primeruso_pantalla_v1" is true in the
            // "patron" preferences (mode 0, private), and is then switched off.
            SharedPreferences r5 = getSharedPreferences("patron", 0);
            if (r5.getBoolean("primeruso_pantalla_v1", true)) {
                HelperApp.showFirstUseHelp(this);
                r5.edit().putBoolean("primeruso_pantalla_v1", false).apply();
            }
            // Visualization mode "3" switches the layout once the controller exists.
            if (HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration()).equals("3")) {
                toggleLayout();
            }
        } else {
            // An empty catalog shows a non-cancelable dialog; its only button leaves through
            // goBackOrFinish.
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            d.setIcon(R.mipmap.ic_warning_black_24dp);
            d.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            d.setCancelable(false);
            d.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    goBackOrFinish();
                }
            });
            Dialog alertDialog = d.create();
            alertDialog.show();
            // The message text is set to the default typeface.
            TextView messageTextView = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            messageTextView.setTypeface(Typeface.DEFAULT);
        }
        // Reset on both branches, so a preserved filter list lasts for one load only.
        preserveFilterCodes = false;
    }

    /**
     * Reverts the filter whose code SqlAppender.elementFromEnd picks from activeFilterCodes. It
     * resets that filter's button and state, then starts a LoadProductsTask in mode 1, 2 or 3.
     * With no active codes it only refreshes the item count.
     */
    public final void applyFilterSelection() {
        if (activeFilterCodes.size() > 0) {
            filterChanged = true;
            String selectedCode = (String) SqlAppender.elementFromEnd(activeFilterCodes, 1);
            switch (selectedCode) {
                case "1":
                    // remove(Object) drops only the first "1" in the list.
                    activeFilterCodes.remove("1");
                    filterKey = "";
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "2":
                    activeFilterCodes.remove("2");
                    fabStock.setImageResource(R.mipmap.con_stock);
                    fabStock.setColorNormalResId(R.color.colorAccent);
                    fabStock.setLabelText("Filtrar por stock");
                    // Paging starts again from the first page.
                    pageIndex = 0;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "3":
                    // Code "3" stays in the list. The category list picked by activeFilterIndex,
                    // from 0 to 4, and its paired filter list are restored from their snapshot. An
                    // empty snapshot calls resetFilters(4) instead of reloading, and any other
                    // index does nothing. The inner breaks leave only the inner switch.
                    switch (activeFilterIndex) {
                        case 0:
                            categoryList1 = new ArrayList<>(listThirteen);
                            brandFilters = new ArrayList<>(listThirteen);
                            if (listThirteen.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 1:
                            categoryList2 = new ArrayList<>(listFourteen);
                            categoryFilters = new ArrayList<>(listFourteen);
                            if (listFourteen.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 2:
                            categoryList3 = new ArrayList<>(discountItems);
                            labelListThree = new ArrayList<>(discountItems);
                            if (discountItems.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 3:
                            categoryList4 = new ArrayList<>(especieSnapshot);
                            descriptionList = new ArrayList<>(especieSnapshot);
                            if (especieSnapshot.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 4:
                            categoryList5 = new ArrayList<>(descuentoFiltered);
                            descuentoFilterList = new ArrayList<>(descuentoFiltered);
                            if (descuentoFiltered.size() == 0) {
                                resetFilters(4);
                                // The fifth category also turns off its active flag when its
                                // snapshot is empty.
                                filterCategory5Active = false;
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                    }
                    break;
                case "4":
                    activeFilterCodes.remove("4");
                    // XOR with true flips the flag each time this code is reverted.
                    alphabeticSortActive ^= true;
                    fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                    fabSortAlphabetic.setImageResource(R.mipmap.star_off);
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "5":
                    activeFilterCodes.remove("5");
                    favoriteFilterOn ^= true;
                    fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "8":
                    activeFilterCodes.remove("8");
                    fabDiscount.setImageResource(R.mipmap.con_descuento);
                    fabDiscount.setColorNormalResId(R.color.colorAccent);
                    fabDiscount.setLabelText("Filtrar por descuento");
                    discountFilterCount = 0;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "9":
                    activeFilterCodes.remove("9");
                    fabPreDiscount.setImageResource(R.mipmap.regalito_white);
                    fabPreDiscount.setColorNormalResId(R.color.colorAccent);
                    fabPreDiscount.setLabelText("Dtos. pre autorizados");
                    preAuthFilterCount = 0;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "10":
                    activeFilterCodes.remove("10");
                    fabDelete.setColorNormalResId(R.color.colorAccent);
                    fabDelete.setLabelText("Productos más comprados");
                    // Clears the key and the lookup table used for the most-bought filter.
                    keySeven = "";
                    mostBoughtMap = new HashMap<>();
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                // An unknown code does nothing and stays in activeFilterCodes.
                default:
                    break;
            }
        } else {
            // With no filters active, only the shown count is refreshed.
            refreshItemCount(totalCount);
        }
    }
}
