/*
 * Shows a catalog of products for an order, merges lines already in the order into that catalog,
 * and recomputes the displayed price of each merged line when the client's bonus percentages or
 * the line's own price and discounts differ. `refreshProductList` is the central step. It reads
 * `allProducts2`, `selectedProducts`, `client`, `user` and the three bonus fields, so these must
 * be set before it runs. It then installs the layout manager and adapter on `productList` and
 * binds a fresh `InfiniteScrollController` whose loading footer comes from `LoadingMoreFactory`.
 * `updateFabColors` highlights one floating button according to `code2`, then starts
 * `ProductLoadTask` in the background and hides the order menu. An empty catalog leads to a
 * blocking dialog that ends in `onSyncRequired`.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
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

/**
 * The activity is itself the listener for search, clicks, action handling, adapter callbacks and
 * helper callbacks, so these events all come back to this instance.
 */
public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions,
        HelperApp.HelperCallback {

    /**
     * Static, so its value is shared by every instance of this activity and survives a new
     * instance being created.
     */
    public static int lastSelectedIndex = -1;
    public InfiniteScrollController infiniteScroller;
    public MenuItem menuCart2;
    public boolean filterExact;
    public boolean isListLayout;
    public MenuItem menuSearch;
    public LayerDrawable badgeDrawable;
    public String orderMode;
    public int maxItems;
    public int pageIndex;
    public String companyCode;
    public String especieLabel;
    public String filterLabel5;
    public FastScrollRecyclerView productList;
    public double totalAmount;
    public ArrayList<String> selectedFilters;
    public double totalAmount2;
    /**
     * Catalog list that `refreshProductList` reads and into which it inserts new order lines;
     * `visibleProducts` is pointed at this same list object.
     */
    public List<ProductModel> allProducts2;
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    /**
     * Raw list kept in step with the catalog: new order lines are inserted into it at the same
     * index as into `allProducts2`.
     */
    public ArrayList allItems;
    public int currentPage2;
    public List<ProductModel> visibleProducts;
    public List<String> categories2;
    public List<String> selectedBrands;
    public HashMap<String, ProductoMasComprado> topSellers;
    public List<String> especies;
    public ClienteModel client;
    public UsuarioModel user;
    public FloatingActionButton fabMore;
    public com.google.android.material.floatingactionbutton.FloatingActionButton defaultFab;
    public List<Object> displayItems;
    public FloatingActionButton fabFilterOne;
    public Intent intent;
    public FloatingActionButton fabExport;
    public ArrayList groupList;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabFilterTwo;
    public FloatingActionMenu orderMenu;
    public FloatingActionButton fabCart;
    public Handler handler;
    public FloatingActionButton fabClose;
    public FloatingActionButton fabCopy;
    public String currencySymbol;
    public FloatingActionButton fabNext;
    /**
     * Products already in the order; `refreshProductList` matches them against the catalog by
     * identifier and may replace their price.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public int selectedCount = 0;
    /**
     * Identifiers of the order lines, kept free of duplicates by the `contains` check in
     * `refreshProductList`.
     */
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean hasPendingChanges = false;
    public int filterIndex = 0;
    public int currentPage3 = 0;
    public String filterKey = "";
    public String keyword = "";
    /**
     * These three values are percentages for three cascaded bonuses and are compared against the
     * client's `getBonifica`, `getBon1` and `getBon2` strings to decide whether a price must be
     * recomputed.
     */
    public double minPrice = 0.0;
    public double bonusB = 0.0;
    public double averageCost = 0.0;
    public boolean isLoaded;
    public String code2;
    public String customerNote;
    public String defaultMode;
    public boolean hasChanged;
    public View circularprogressli;
    /**
     * Posted on `handler` elsewhere; `refreshProductList` cancels any pending run before binding a
     * new scroll controller.
     */
    public final Runnable refreshRunnable;

    /**
     * Builds the "loading more" footer row for the infinite scroller and stores its progress view
     * in `circularprogressli`, so the activity holds the view of the most recently created footer.
     */
    public final class LoadingMoreFactory implements paging.LoadMoreAdapterFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            View root = adaptadores.AdapterUtils.inflateLayoutAttach(viewGroup,
                    R.layout.loading_more_recyclerview, viewGroup, false);
            circularprogressli = root.findViewById(R.id.circularprogressli);
            return new LoadingMoreViewHolder(root);
        }

        /**
         * Nothing is held beyond the `circularprogressli` field, so there is nothing to free here.
         */
        @Override
        public void release() {
        }
    }

    /**
     * `fabMore` is always set to the primary color. Each code from "1" to "5" gives the primary
     * color to exactly one of five buttons ("1" cart, "2" `fabFilterTwo`, "3" export, "4"
     * `fabFilterOne`, "5" filter) and the accent color to the other four. Any other code leaves
     * those five buttons as they were. A null `code2` throws at the switch.
     */
    public final void updateFabColors() {
        fabMore.setColorNormalResId(R.color.colorPrimary);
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
        // The default mode overrides the switch: if `code2` and `defaultMode` are both "3", the
        // export button ends up accent and only `fabClose` and `fabMore` stay primary.
        if (code2.equals(defaultMode)) {
            fabClose.setColorNormalResId(R.color.colorPrimary);
            fabFilterOne.setColorNormalResId(R.color.colorAccent);
            fabCart.setColorNormalResId(R.color.colorAccent);
            fabFilterTwo.setColorNormalResId(R.color.colorAccent);
            fabExport.setColorNormalResId(R.color.colorAccent);
            fabFilter.setColorNormalResId(R.color.colorAccent);
        } else fabClose.setColorNormalResId(R.color.colorAccent);
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        orderMenu.setVisibility(View.GONE);
    }

    /**
     * When `isEmpty` is true, the filter options are not rebuilt and no filters are reapplied, but
     * order lines are still merged and the list is rebound.
     */
    public final void refreshProductList(boolean isEmpty) {
        // Selected filters survive only when `hasChanged` is set; otherwise every refresh starts
        // with no filter selected.
        selectedFilters = hasChanged ? selectedFilters : new ArrayList<>();
        List<ProductModel> products = allProducts2;
        // Both names now refer to the same list, so the insertions further down show up in
        // `allProducts2` as well.
        visibleProducts = products;
        if (products.size() > 0) {
            if (!isEmpty) {
                loadFilterOptions();
                loadCategoryFilters();
                // Filters are applied only when at least one of the two labels is non-empty; a
                // null label would throw here.
                if (!especieLabel.equals("") || !filterLabel5.equals("")) applyFilters();
            }
            if (selectedProducts != null) {
                // Recounted from zero on each refresh, so it ends equal to the number of order
                // lines.
                selectedCount = 0;
                // Identifiers queued here are looked up again in the database after the main loop,
                // to refresh the price of order lines whose price was not edited by hand.
                List<String> pedidosBonificados = new ArrayList<>();
                for (ProductModel productoPedido : selectedProducts) {
                    selectedCount++;
                    if (!selectedCodes.contains(productoPedido.getIdentificador()))
                        selectedCodes.add(productoPedido.getIdentificador());
                    for (int j = 0; j < allProducts2.size(); j++) {
                        ProductModel producto = allProducts2.get(j);
                        if (productoPedido.getIdentificador().equals(producto.getIdentificador())) {
                            // A new line takes the category fields from its catalog entry and then
                            // stands in for that entry, so the updates below go onto the order
                            // line itself. Removing and re-adding its identifier moves it to the
                            // end of `selectedCodes`.
                            boolean isNew = productoPedido.isnew;
                            if (isNew) {
                                selectedCodes.remove(productoPedido.getIdentificador());
                                productoPedido.rubro = producto.rubro;
                                productoPedido.subrubro = producto.subrubro;
                                productoPedido.especie = producto.especie;
                                productoPedido.subespecie = producto.subespecie;
                                selectedCodes.add(productoPedido.getIdentificador());
                                producto = productoPedido;
                            }
                            // The ordered quantity is copied onto the catalog entry even when the
                            // price check below fails.
                            double number = productoPedido.getNumber();
                            producto.setNumber(number);
                            String modifprecio;
                            modifprecio = "N";
                            // Every matched entry gets the "N" flag, whether or not its price is
                            // recomputed.
                            producto.setEnable(modifprecio);
                            try {
                                // The discounts are rounded first, so they are compared with the
                                // stored `dto` values on the same rounding.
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
                                // `Double.parseDouble` throws on a non-numeric bonus string. The
                                // catch below then skips the whole recomputation for this line.
                                if (!unchanged) {
                                    // The variable now holds a price instead of the "N" flag: the
                                    // ordered price when the line's price was edited (`modifprecio
                                    // == 1`), otherwise the catalog price.
                                    modifprecio = productoPedido.modifprecio == 1 ? productoPedido.price
                                            : producto.price;
                                    double pr = HelperApp.round(this, Double.parseDouble(modifprecio));
                                    String desprea = productoPedido.getDesprea();
                                    double dtopromo = productoPedido.getDtopromo();
                                    // Index 0 of the result is kept as the net price for the case
                                    // where a discount is 100%. Index 1 gives `netPromo` as `pr`
                                    // minus that value: for `pr` 100 and index 1 equal to 80,
                                    // `netPromo` is 20.
                                    double[] netopromo = HelperApp.applyDiscounts(this, pr, des, deseq, desprog1, desprog2, desprog3, desprea, dtopromo);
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

                                    // This equals the rounded index 1 value, 80 in the example
                                    // above.
                                    double totalDto_b = pr - netPromo;
                                    // The bonuses cascade, each taken from what remains after the
                                    // previous one. With 80, 10%, 5% and 0%: `bon1` is 8, 72
                                    // remains, `bon2` is 3.6, 68.4 remains, and `bon3` is 0.
                                    double bon1 = (minPrice / 100) * totalDto_b;
                                    bon1 = HelperApp.round(this, bon1);
                                    double totalDto_bon1 = totalDto_b - bon1;
                                    double bon2 = bonusB / 100 * totalDto_bon1;
                                    bon2 = HelperApp.round(this, bon2);
                                    double totalDto_bon2 = totalDto_bon1 - bon2;
                                    double bon3 = averageCost / 100 * totalDto_bon2;
                                    bon3 = HelperApp.round(this, bon3);
                                    // A line whose `apboni` is "0" gets no client bonus. The three
                                    // amounts are computed and then discarded.
                                    if(productoPedido.getApboni().equals("0")){
                                        bon1 = bon2 = bon3 = 0.0;
                                    }
                                    double ivaTotal;
                                    // With any discount at exactly 100%, no tax is added and
                                    // `netProg` keeps the value from `applyDiscounts`. Otherwise
                                    // it is replaced by internal taxes plus the final price plus
                                    // VAT: a final price of 68.4 with 21% VAT and no internal tax
                                    // gives `ivaTotal` 14.364 and `netProg` 82.764.
                                    if (des == 100.0d || deseq == 100.0d || desprog1 == 100.0d || desprog2 == 100.0d || desprog3 == 100.0d)
                                        ivaTotal = 0.0;
                                    else {
                                        double precioFinal = UiUtils.subtractAll(totalDto_b, bon1, bon2, bon3);
                                        ivaTotal = (precioFinal * producto.iva / 100);
                                        netProg = producto.impinternos + (precioFinal + ivaTotal);
                                    }
                                    String price = HelperApp.formatAmount(this, netProg);
                                    // The formatted total is written to both the description and
                                    // `priceoriginal`, while `price` keeps the unformatted base
                                    // price chosen above.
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
                                // The entry keeps its quantity and "N" flag but keeps its previous
                                // prices and discounts.
                                UiUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            // The new line goes right after its matching catalog entry, in both
                            // lists. The `contains` check stops a second insertion on a later
                            // refresh. The `break` that follows ends the loop over `j` before the
                            // shifted indices matter.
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
                // For each queued identifier, the text from the first underscore on is dropped
                // before the database query: "A12_3" is looked up as "A12". Only the first product
                // of the first parsed group is used.
                for (int k = 0; k < pedidosBonificados.size(); k++) {
                    AppDatabase db = AppDatabase.getInstance(this);
                    boolean tuvoPunto = pedidosBonificados.get(k).contains("_");
                    String id = pedidosBonificados.get(k);
                    if (tuvoPunto) id = id.substring(0, pedidosBonificados.get(k).indexOf("_"));
                    ArrayList<List<ProductModel>> parsed = ProductModel.parseCursor(db.getProductForClient(client, id,
                            filterExact, companyCode), this, client.getListapre(), minPrice, bonusB, averageCost, client, companyCode);
                    List<ProductModel> pr = parsed.get(0);

                    // Only the first order line whose price was not edited and whose identifier
                    // matches the full queued value, or its prefix when an underscore was present,
                    // gets the database price. Removing it and re-adding it at index `i` keeps its
                    // position.
                    for (int i = 0; i < selectedProducts.size(); ++i) {
                        try {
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
            // A vertical list or a two-column grid, depending on `isListLayout`.
            RecyclerView.LayoutManager lm = isListLayout ? new LinearLayoutManager(this, RecyclerView.VERTICAL, false) : new GridLayoutManager(this, 2);
            productList.setLayoutManager(lm);
            // The adapter must be set before scrolling and before the checks below, which throw
            // when either the adapter or the layout manager is missing.
            setProductList(products);
            restoreScrollPosition(currentPage3);
            // The old controller is unbound and the pending refresh is cancelled, so that only the
            // new controller below reacts to scrolling.
            if (infiniteScroller != null) infiniteScroller.unbind();
            handler.removeCallbacks(refreshRunnable);
            isLoaded = false;
            RecyclerView recyclerView = productList;
            LoadingMoreFactory loadMore = new LoadingMoreFactory();
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            SpanCountProvider spanProvider = new SpanCountProvider(recyclerView.getLayoutManager());
            // The controller receives the list, this activity as callback, and the footer factory;
            // the span provider is built from the layout manager installed just above.
            infiniteScroller = new InfiniteScrollController(recyclerView, this, true, loadMore, spanProvider);
            // The guide is shown once per install. The flag in the "patron" preferences is cleared
            // right after the guide is shown.
            SharedPreferences preferences = getSharedPreferences("patron", MODE_PRIVATE);
            boolean firstUse = preferences.getBoolean("primeruso_pantalla_v1", true);
            if (firstUse) {
                HelperApp.showFirstUseGuide(this);
                preferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
            }
            // Only the visual configuration "3" changes anything, by applying the saved view mode.
            // "0", "1", "2" and any other value leave the layout as set above.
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
                        applySavedViewMode();
                        break;
                }
            }
        } else {
            // The dialog cannot be dismissed by tapping outside it or pressing back, so the only
            // way out is the button, which calls `onSyncRequired`.
            AlertDialog.Builder _alert = new AlertDialog.Builder(Wizard_order_2_pro.this);
            _alert.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            _alert.setIcon(R.mipmap.ic_warning_black_24dp);
            _alert.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            _alert.setCancelable(false);
            _alert.setPositiveButton("De acuerdo", (_dialog, _which) -> onSyncRequired());
            AlertDialog _alert2 = _alert.create();
            _alert2.show();
            // The message view can only be found after `show()`, because the dialog creates its
            // views then.
            TextView textView = _alert2.findViewById(android.R.id.message);
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
