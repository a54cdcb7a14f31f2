/*
 * Displays a client's product catalog for building an order, loading it through a background task
 * whose result is a list holding an Integer mode and a product list. LoadProductsTask reads and
 * writes the activity's public fields directly, so the search views, handler, toolbar, progress
 * dialog, client and filter strings must all be set before it runs. A mode 0 result is a full
 * load. It stores the catalog and builds category filter lists, puts the items already in the
 * order back with discounts, bonuses and tax recomputed, and starts the list or grid with infinite
 * scrolling. LoadingItemFactory supplies the spinner row shown while more items load.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;
import dialogs.LoadingDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import paging.LoadMoreAdapterFactory;

public class ProductListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter2.ProductCallbacks,
        HelperApp.HelperCallback {
    public SearchView searchView;
    public Toolbar toolbar;
    public SearchView codeSearchView;
    public boolean featuredOnly;
    public boolean listMode;
    public MenuItem searchItem;
    public LinearLayout loadingLayout;
    public int homeMode;
    public String companyCode;
    public int pageIndex;
    public boolean isEditable;
    public int pageSize;
    public String especieFilter;
    public int filterCount;
    public String subespecieFilter;
    public List<String> rubros;
    public List<String> especies;
    public List<String> subrubros;
    public List<String> subespecies;
    public List<String> especiesOriginal;
    public List<String> subrubrosOriginal;
    public List<String> subespeciesOriginal;
    /**
     * Filters chosen by the user; a full load keeps them only when keepFilters is true and
     * otherwise replaces them with an empty list.
     */
    public ArrayList<String> selectedFilters;
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    public FastScrollRecyclerView productList;
    public List<String> groupOptions;
    public String lastQuery;
    public List<String> categoryOptions;
    public String selectedCategory;
    /**
     * Catalog from the last full or mode 5 load; in mode 0 the same list object also becomes
     * visibleProducts, so inserting into one changes the other.
     */
    public List<ProductModel> allProducts;
    public List<String> brandList;
    public List<String> brandOptions;
    /**
     * Working copy of allProducts taken on each full load; restored new items are inserted into it
     * at the same index as into the catalog.
     */
    public ArrayList allProducts2;
    public List<String> lastResults;
    public List<ProductModel> visibleProducts;
    /**
     * Items already in the order; a full load merges them into the catalog, and mode 5 reads them
     * without a null check, so they must be non-null there.
     */
    public ArrayList<ProductModel> selectedProducts;
    public int itemIndex;
    public ClienteModel client;
    public UsuarioModel user;
    public Intent intentArgs;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabSort;
    public Handler handler;
    public LoadingDialog progressDialog;
    public boolean isAcopio;
    public FloatingActionButton fabAdd;
    public InfiniteScrollController scrollController;
    public FloatingActionButton fabCancel;
    /**
     * Grows by one for each order item restored by a full load and is not reset in the shown code,
     * so repeated loads keep adding to it.
     */
    public int productCount = 0;
    /**
     * Codes of restored order items, appended on every full load without clearing.
     */
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean filteredA = false;
    public boolean filteredB = false;
    public int visibility = 0;
    public int countIndex = 0;
    public boolean isLoading = false;
    public boolean firstLoad = true;
    /**
     * Client bonus percentages; a restored item is repriced when any of these differs from the
     * value parsed from the client record.
     */
    public double bonificacion = 0.0;
    public double bonificacion1 = 0.0;
    public double bonificacion2 = 0.0;
    public boolean isLoadingMore;
    public String searchText;
    /**
     * Lets a single full load keep selectedFilters; it is cleared after every mode 0 result.
     */
    public boolean keepFilters;
    /**
     * Pending runnable on handler that is cancelled before a new scroll controller is created, so
     * it cannot fire against the list being replaced.
     */
    public final HideSearchRunnable refreshRunnable;

    /**
     * Background loader whose result is consumed on the UI thread, where it branches on the
     * Integer mode stored at index 0 of the result list.
     */
    public final class LoadProductsTask extends AsyncTask {
        public final Context context;

        /**
         * Binds the context to the enclosing activity, so the task can only be built from inside
         * it.
         */
        private LoadProductsTask() {
            context = ProductListActivity.this;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Expected shape is [Integer mode, List of ProductModel]; any other shape fails with a
            // ClassCastException or an IndexOutOfBoundsException.
            List list = (List) result;
            ProductListActivity activity = ProductListActivity.this;
            // Results that arrive after the activity is destroyed are dropped, which also leaves
            // the progress dialog undismissed.
            if (!activity.isDestroyed()) {
                if (searchView != null) {
                    // Passing false clears the text without submitting it, so no new query starts
                    // while the results are applied.
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (codeSearchView != null) {
                    codeSearchView.setQuery("", false);
                    codeSearchView.clearFocus();
                }
                switch ((Integer) list.get(0)) {
                    case 0: {
                        allProducts = (List<ProductModel>) list.get(1);
                        allProducts2 = new ArrayList<>(allProducts);
                        selectedFilters = keepFilters ? selectedFilters : new ArrayList<>();
                        // products is the same object as allProducts, so items added to it below
                        // also appear in the catalog and in visibleProducts.
                        List<ProductModel> products = allProducts;
                        visibleProducts = products;
                        // An empty catalog means nothing has been synced yet, so only the blocking
                        // warning is shown and no list, filters or scroll controller are set up.
                        if (products.size() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCustomTitle(HelperApp.createDialogTitle(activity,
                                    getString(R.string.dialog_pago_tit), false, false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new SyncWarningListener(activity));
                            Dialog dialog = builder.create();
                            dialog.show();
                            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            messageView.setTypeface(Typeface.DEFAULT);
                        } else {
                            // Filter query for levels 0 and 1 returns the top categories at index
                            // 0, the subcategories at index 1 and a map from category to
                            // subcategories at index 2.
                            ArrayList rubroFilters = AppDatabase.getInstance(activity)
                                    .getRubroFilters(client, 0, 1, companyCode);
                            rubros = (List<String>) rubroFilters.get(0);
                            subrubros = (List<String>) rubroFilters.get(1);
                            // subrubros and subrubrosOriginal point to the same list, so changing
                            // one changes the other.
                            subrubrosOriginal = (List<String>) rubroFilters.get(1);
                            rubroMap = (LinkedHashMap<String, ArrayList<String>>) rubroFilters.get(2);
                            // Species filters load only when a species or subspecies filter string
                            // is non-empty; both strings must be non-null here or equals throws.
                            if (!especieFilter.equals("") || !subespecieFilter.equals("")) {
                                ArrayList especieFilters = AppDatabase.getInstance(activity)
                                        .getRubroFilters(client, 2, 3, companyCode);
                                especies = (List<String>) especieFilters.get(0);
                                especiesOriginal = (List<String>) especieFilters.get(0);
                                subespecies = (List<String>) especieFilters.get(1);
                                subespeciesOriginal = (List<String>) especieFilters.get(1);
                                especieMap = (LinkedHashMap<String, ArrayList<String>>) especieFilters.get(2);
                            }
                            if (selectedProducts != null) {
                                // Put the products already in the order back into the list and reapply their discounts
                                ArrayList<String> missingCodes = new ArrayList<>();
                                int selectedIndex = 0;
                                // A code goes into missingCodes only when no catalog product
                                // matches it, so the refresh loop below covers only restored
                                // items that are absent from the catalog.
                                for (ProductModel selected : selectedProducts) {
                                    // position counts catalog entries scanned before the match; if
                                    // nothing matches it ends equal to the catalog size, which
                                    // marks the code as missing below.
                                    productCount++;
                                    selectedCodes.add(selected.getCode());
                                    int position = 0;
                                    for (ProductModel product : allProducts) {
                                        if (!selected.getCode().equals(product.getCode())) {
                                            position++;
                                            continue;
                                        }
                                        ProductModel target = product;
                                        if (selected.isnew) {
                                            // A new item gets a unique code built from its
                                            // original code, its catalog index and its order
                                            // index, e.g. code "A12" matched at position 3 as the
                                            // fourth order item (selectedIndex 3) becomes
                                            // "A12_3_3".
                                            selected.setCode(selected.getCode() + "_" + position + "_" + selectedIndex);
                                            selected.rubro = product.rubro;
                                            selected.subrubro = product.subrubro;
                                            selected.especie = product.especie;
                                            selected.subespecie = product.subespecie;
                                            // For new items the order copy is priced, leaving the
                                            // catalog entry untouched; otherwise the catalog entry
                                            // itself takes the quantity and discounts.
                                            target = selected;
                                        }
                                        target.setQuantity(selected.getQuantity());
                                        target.setStatus("N");
                                        try {
                                            double dto = selected.dto;
                                            double dto1 = selected.dto1;
                                            double dto2 = selected.dto2;
                                            double dto3 = selected.dto3;
                                            double dto4 = selected.dto4;
                                            // For a new item target is the order copy itself, so
                                            // price and dto always match and only a change in the
                                            // client's bonuses forces a reprice; a bonus string
                                            // that does not parse throws and is logged below.
                                            boolean unchanged = bonificacion == Double.parseDouble(client.getBonifica())
                                                    && bonificacion1 == Double.parseDouble(client.getBon1())
                                                    && bonificacion2 == Double.parseDouble(client.getBon2())
                                                    && target.price.equals(selected.price)
                                                    && target.dto == dto && target.dto1 == dto1
                                                    && target.dto2 == dto2 && target.dto3 == dto3
                                                    && target.dto4 == dto4;
                                            if (!unchanged) {
                                                String price = target.price;
                                                // A modifprecio of 1 marks a manually set price,
                                                // which overrides the catalog price.
                                                if (selected.modifprecio == 1) {
                                                    price = selected.price;
                                                }
                                                double basePrice = Double.parseDouble(price);
                                                // amounts[0] is taken as the discounted price and
                                                // amounts[1] as the net after discounts, so
                                                // discountAmount is the total amount taken off the
                                                // base price.
                                                double[] amounts = HelperApp.applyDiscounts(activity, basePrice, dto,
                                                        dto1, dto2, dto3, dto4, selected.getExtraDiscount(),
                                                        selected.getExtraBonus());
                                                double finalPrice = amounts[0];
                                                double discountAmount = basePrice - amounts[1];
                                                String separator = " | ";
                                                // Builds a label such as "$<amount> | 10%+5%" for
                                                // dto 10 and dto2 5: the first non-zero discount
                                                // gets " | " and later ones get "+", with amounts
                                                // and percentages formatted by HelperApp.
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
                                                if (selected.getExtraDiscount().equals("0")) {
                                                    extraText = "";
                                                } else {
                                                    // The extra discount joins with "+" when any line
                                                    // discount is shown, or with " | " when it is the
                                                    // only one.
                                                    if (dto != 0.0 || dto1 != 0.0 || dto2 != 0.0 || dto3 != 0.0
                                                            || dto4 != 0.0) {
                                                        separator = "+";
                                                    }
                                                    extraText = separator
                                                            + HelperApp.formatNumber(activity, selected.getExtraDiscount())
                                                            + "%";
                                                }
                                                String discounts = text.append(extraText).toString();
                                                // net equals amounts[1]. Bonuses cascade, each on
                                                // what the previous one left: with net 100 and
                                                // bonuses 10, 5 and 2, bonus is 10, bonus1 is 4.5 of
                                                // 90, and bonus2 is 1.71 of 85.5.
                                                double net = basePrice - discountAmount;
                                                double bonus = bonificacion / 100.0 * net;
                                                double afterBonus = net - bonus;
                                                double bonus1 = bonificacion1 / 100.0 * afterBonus;
                                                double bonus2 = bonificacion2 / 100.0 * (afterBonus - bonus1);
                                                // Items whose applies-bonus flag is "0" get none of
                                                // the client bonuses.
                                                if (selected.getAppliesBonus().equals("0")) {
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
                                                    // Tax is a percentage of the post-bonus amount, and
                                                    // internal taxes are added on top: a taxable 100
                                                    // with iva 21 and impinternos 0 gives a final price
                                                    // of 121.
                                                    double taxable = UiUtils.netAmount(net, bonus, bonus1, bonus2);
                                                    ivaAmount = target.iva * taxable / 100.0;
                                                    finalPrice = taxable + ivaAmount + target.impinternos;
                                                }
                                                String finalPriceText = String.valueOf(finalPrice);
                                                target.price = price;
                                                target.descuentos = discounts;
                                                target.setFinalPrice(finalPriceText);
                                                // priceoriginal is set to the same final price
                                                // string as the displayed price.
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
                                            UiUtils.logError(e,
                                                    new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "),
                                                    "Wizard2");
                                        }
                                        // The new item goes right after its catalog entry in both
                                        // lists; contains prevents a second insert when the list
                                        // already holds it.
                                        if (selected.isnew && !products.contains(selected)) {
                                            int insertAt = position + 1;
                                            products.add(insertAt, selected);
                                            allProducts2.add(insertAt, selected);
                                        }
                                        // Only the first catalog entry with a matching code is
                                        // used.
                                        break;
                                    }
                                    if (position == allProducts.size() && !missingCodes.contains(selected.getCode())) {
                                        missingCodes.add(selected.getCode());
                                    }
                                    selectedIndex++;
                                }
                                // Refresh the price of order items from the database
                                for (int k = 0; k < missingCodes.size(); k++) {
                                    AppDatabase db = AppDatabase.getInstance(activity);
                                    boolean hasSuffix = missingCodes.get(k).contains("_");
                                    String code = missingCodes.get(k);
                                    if (hasSuffix) {
                                        // A code with a suffix from an earlier restore is cut at
                                        // the first underscore, e.g. "A12_3_3" becomes "A12",
                                        // before the lookup.
                                        code = code.substring(0, missingCodes.get(k).indexOf("_"));
                                    }
                                    ArrayList parsed = ProductModel.parseCursor(
                                            db.getProductForClient(client, code, featuredOnly, companyCode), activity,
                                            client.getPriceList(), bonificacion, bonificacion1, bonificacion2, client,
                                            companyCode);
                                    List fetched = (List) parsed.get(0);
                                    try {
                                        // Only the first order item with modifprecio 0 whose code
                                        // equals the missing code, or with a suffix equals the
                                        // trimmed code, takes the fetched price. If the lookup
                                        // returns nothing, get(0) throws and the catch keeps the
                                        // old price.
                                        for (int j = 0; j < selectedProducts.size(); j++) {
                                            if (selectedProducts.get(j).modifprecio == 0) {
                                                if (!selectedProducts.get(j).getCode().equals(missingCodes.get(k))) {
                                                    if (!hasSuffix) {
                                                        continue;
                                                    }
                                                    if (!selectedProducts.get(j).getCode().equals(code)) {
                                                        continue;
                                                    }
                                                }
                                                ProductModel item = selectedProducts.get(j);
                                                String price = ((ProductModel) fetched.get(0)).price;
                                                if (selectedProducts.get(j).modifprecio == 1) {
                                                    price = selectedProducts.get(j).price;
                                                }
                                                item.price = price;
                                                // Removing and re-adding at j keeps the item at the
                                                // same position in the order list.
                                                selectedProducts.remove(item);
                                                selectedProducts.add(j, item);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // The previous price is kept when the lookup fails
                                    }
                                }
                            }
                            // The layout manager must be set before the checks below; listMode
                            // picks one column, otherwise a two-column grid.
                            productList.setLayoutManager(listMode ? new LinearLayoutManager(activity)
                                    : new GridLayoutManager(activity, 2));
                            showProducts(products);
                            refreshCountLabel(countIndex);
                            if (scrollController != null) {
                                // The previous controller is unbound so it stops reacting to
                                // scrolls before a new one is attached to the same RecyclerView.
                                scrollController.unbind();
                            }
                            handler.removeCallbacks(refreshRunnable);
                            isLoadingMore = false;
                            RecyclerView recycler = productList;
                            LoadingItemFactory factory = new LoadingItemFactory();
                            // By this point showProducts must have put an adapter on the list, or
                            // the controller setup stops with an exception.
                            if (recycler.getAdapter() == null) {
                                throw new IllegalStateException("Adapter needs to be set!");
                            }
                            if (recycler.getLayoutManager() == null) {
                                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
                            }
                            SpanCountProvider spanProvider = new SpanCountProvider(recycler.getLayoutManager());
                            scrollController = new InfiniteScrollController(recycler, activity, true, factory, spanProvider);
                            SharedPreferences sharedPreferences = getSharedPreferences("patron", 0);
                            // The help screen shows once per install; the flag in the "patron"
                            // preferences is cleared right after.
                            if (sharedPreferences.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseHelp(activity);
                                sharedPreferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }
                            // Posting to the toolbar runs the runnable on the UI thread after the
                            // layout work already queued.
                            toolbar.post(new ActivityRunnable(activity, 9));
                        }
                        // Reset even when the catalog was empty, so kept filters survive only one
                        // full load.
                        keepFilters = false;
                        int pantalla = getIntent().getIntExtra("pantalla", 0);
                        if (pantalla != 0) {
                            // The extra is cleared first so a later full load does not open the
                            // detail screen again; intentArgs must be non-null to copy the product
                            // list.
                            getIntent().putExtra("pantalla", 0);
                            ComprobantePadreModel parentVoucher = (ComprobantePadreModel) getIntent()
                                    .getParcelableExtra("comprobante padre");
                            Intent detailIntent = new Intent(context, Wizard_order_3_det_comodato.class);
                            detailIntent.putParcelableArrayListExtra("productos min",
                                    intentArgs.getParcelableArrayListExtra("productos min"));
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
                    // Modes 1 to 4 each show a product list without changing the catalog; mode 3
                    // also replaces the working copy, and mode 4 keeps its own copy as the visible
                    // list.
                    case 1:
                        showProducts((List<ProductModel>) list.get(1));
                        visibleProducts = (List<ProductModel>) list.get(1);
                        refreshCountLabel(countIndex);
                        break;
                    case 2:
                        showProducts((List<ProductModel>) list.get(1));
                        visibleProducts = (List<ProductModel>) list.get(1);
                        refreshCountLabel(countIndex);
                        break;
                    case 3:
                        showProducts((List<ProductModel>) list.get(1));
                        allProducts2 = new ArrayList<>((List) list.get(1));
                        visibleProducts = (List<ProductModel>) list.get(1);
                        refreshCountLabel(countIndex);
                        break;
                    case 4:
                        visibleProducts = new ArrayList<>((List<ProductModel>) list.get(1));
                        showProducts((List<ProductModel>) list.get(1));
                        refreshCountLabel(countIndex);
                        break;
                    // A catalog reload appends every new order item at the end, so it also shows
                    // up in the displayed list; the returned list must accept additions.
                    case 5:
                        allProducts = (List<ProductModel>) list.get(1);
                        allProducts2 = new ArrayList<>(allProducts);
                        for (ProductModel model : selectedProducts) {
                            if (model.isnew) {
                                allProducts.add(model);
                                allProducts2.add(model);
                            }
                        }
                        showProducts(allProducts);
                        refreshCountLabel(countIndex);
                        updateCartBadge();
                        break;
                    // The visible list is copied before merging so mergeImportedOrder works on a
                    // list separate from the task result.
                    case 6:
                        visibleProducts = new ArrayList<>((List<ProductModel>) list.get(1));
                        refreshCountLabel(countIndex);
                        mergeImportedOrder();
                        break;
                    default:
                        break;
                }
                // Dismissed only when showing, which covers every mode, including unknown ones
                // that fall to default.
                Dialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            // Shown before the work starts, so progressDialog must already exist when execute is
            // called.
            progressDialog.show();
        }
    }

    /**
     * Supplies the spinner row shown while the next page loads, keeping its layout in
     * loadingLayout so the activity can reach the newest spinner.
     */
    public final class LoadingItemFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup group) {
            // Inflated without attaching, since the RecyclerView adds the row itself.
            View view = AdapterUtils.inflateLayoutAttach(group, R.layout.loading_more_recyclerview, group, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        @Override
        public final void onLoadMoreReset() {}
    }

    /**
     * Plain holder for the loading row; it binds no data.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }
}
