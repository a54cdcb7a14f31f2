/*
 * Handles results that other screens of a budget wizard return to this activity and folds them
 * into shared state: the adapter's visible list `productAdapter.products`, the cart list
 * `products`, its count `productCount` and its identifier list `confirmedNames`. Request 5 applies
 * returned quantities and prices newly added items with automatic discounts, bonuses and VAT.
 * Request 4 imports a saved budget, request 6 takes back the promotions screen's cart and filters,
 * request 3 resolves a scanned barcode, request 1 reloads after a filter screen, and request 55
 * takes a chosen client. Cart changes are followed by updateBadgeCount, and list changes end in an
 * adapter refresh or a LoadProductsTask run.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import helper.ActionHandler;
import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductModel;

/**
 * Implements listener and callback interfaces for search, clicks, the product adapter and helpers,
 * so the activity itself is passed as the handler for each of them.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    public InfiniteScrollController adapterHelper;
    public MenuItem actionVisual;
    public MenuItem actionSearch;
    public MenuItem actionSearchCode;
    public MenuItem filterMenuItem;
    public boolean conDtoPreAut;
    public ArrayList<ProductModel> importedProducts;
    public ClienteModel client;
    /**
     * Filled from the import result of request 4 just before applyImportedProducts or onSaveOrExit
     * is called.
     */
    public ArrayList<ProductModel> pendingProducts;
    public int sortMode;
    public int totalCount;
    /**
     * Company code passed to each database lookup in the result handler.
     */
    public String companyCode;
    /**
     * Set true when a barcode result arrives (request 3) and set false when request 1 is cancelled
     * with data.
     */
    public boolean discountMode;
    /**
     * Product found by the last barcode scan; when it comes from the cart or the database it is
     * first appended to the adapter list, then reread from that list's last slot.
     */
    public ProductModel selectedProduct;
    public HelperApp appHelper;
    public String categoryLabel;
    public FastScrollRecyclerView productList;
    public ProductAdapter productAdapter;
    /**
     * On an import result its size decides between onSaveOrExit (non-empty) and
     * applyImportedProducts (empty), so it must not be null at that point.
     */
    public ArrayList<String> activeFilterCodes;
    public LinkedHashMap<String, ArrayList<String>> categoryMap;
    /**
     * Returned by the quantity screen; when zero, `discount` becomes each matched product's
     * desprea, otherwise desprea is set to "0".
     */
    public double difference;
    public double discount;
    public List<String> brandFilters;
    /**
     * Maps a product identifier to the quantity returned by the quantity screen; a zero value
     * takes that product out of the cart.
     */
    public HashMap<String, Double> amountMap;
    public Menu optionsMenu;
    public List<String> labelListThree;
    public Cursor cursor;
    public View rootView;
    public LinearLayout footerLayout;
    /**
     * Client used for the database and discount lookups; separate from `client`, which request 55
     * fills.
     */
    public ClienteModel cliente;
    public PresupuestoModel budget;
    public com.google.android.material.floatingactionbutton.FloatingActionButton materialFab;
    public ArrayList descuentoFiltered;
    public List<Object> extraItems;
    public Intent launchIntent;
    public ArrayList discountItems;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabScan;
    public FloatingActionButton fabCheckout;
    public String currencySymbol;
    public FloatingActionButton fabCart;
    /**
     * Cart of products with a confirmed quantity; in the quantity result, each add to or removal
     * from it also adjusts productCount and confirmedNames.
     */
    public ArrayList<ProductModel> products = new ArrayList<>();
    /**
     * Number of cart entries; results 6 and 1 reset it to products.size().
     */
    public int productCount = 0;
    /**
     * Identifiers of cart entries, added and removed alongside productCount.
     */
    public ArrayList<String> confirmedNames = new ArrayList<>();
    public boolean discountEnabled = false;
    public boolean needsRefresh = true;
    public int totalCountValue = 0;
    public String lastQueryText = "";
    public boolean conDescuento = false;
    public boolean descuentoadjudicado = false;
    /**
     * Base rate and two bonus percentages passed to product parsing and used in the price chain of
     * request 5: bonificacion2 applies to the computed remainder, bonificacion3 to what is left of
     * the discount amount.
     */
    public double baseRate = 0.0;
    public double bonificacion2 = 0.0;
    public double bonificacion3 = 0.0;
    public String budgetType;
    public String budgetCode;
    public String clientNote;
    public String budgetCode2;
    /**
     * Set true when the promotions result asks to go straight to the budget detail.
     */
    public boolean fromPromotions;

    /**
     * Only RESULT_OK results are dispatched by request code; for any other result code only
     * request 1 is looked at, and then only to clear discountMode. Cases 1 and 55 need non-null
     * data, while cases 3 to 6 skip their work when data is null.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 5:

                    if (data != null) {

                        // Missing extras leave the current field values in place, since the fields
                        // are passed as defaults.
                        difference = data.getDoubleExtra("diferencia", difference);
                        discount = data.getDoubleExtra("descuento", discount);
                        // The returned map replaces amountMap and is read in both passes below.
                        amountMap = (HashMap<String, Double>) data.getSerializableExtra("mapsids");

                        // In the first pass, only adapter products whose dpa equals this returned
                        // value are updated.
                        String incremento = data.getStringExtra("dpa");
                        ArrayList<String> foundList = new ArrayList<>();

                        for (int i = 0; i < productAdapter.products.size(); i++) {

                            double ivaImporte = 0.0;
                            String productId = productAdapter.products.get(i).getIdentificador();

                            // A product matches when the map holds a quantity for its identifier;
                            // matched ids go to foundList so the second pass skips them.
                            if (amountMap.get(productId) != null && productAdapter.products.get(i).getDpa().equals(incremento)) {

                                foundList.add(productId);

                                double quantity = amountMap.get(productId);
                                productAdapter.products.get(i).setNumber(String.valueOf(quantity));
                                // Example: difference 0 and discount 5 give desprea "5.0";
                                // difference 2 gives "0".
                                productAdapter.products.get(i).setDesprea(difference == 0 ? String.valueOf(discount) : "0");

                                // A nonzero quantity on a product not yet marked "N" puts it in
                                // the cart and prices it; a product already marked "N" only gets
                                // the new number and desprea set above.
                                if (quantity != 0 && !productAdapter.products.get(i).getEnable().equals("N")) {
                                    productCount++;
                                    confirmedNames.add(productId);
                                    productAdapter.products.get(i).setEnable("N");

                                    // Parsed outside the try, so a price that is not a number
                                    // throws out of the handler instead of reaching the catch.
                                    double price = Double.parseDouble(productAdapter.products.get(i).price);

                                    try {
                                        AppDatabase db = AppDatabase.getInstance(this);

                                        // Five automatic discounts come back for the client,
                                        // discount group, new quantity and product terms; indexes
                                        // 0 to 4 are read, so the array must hold at least five
                                        // values.
                                        double[] dtos = db.findDtoAuto(
                                                cliente,
                                                productAdapter.products.get(i).grupo_dto,
                                                Double.parseDouble(productAdapter.products.get(i).getNumber()),
                                                companyCode,
                                                productAdapter.products.get(i).getDtocli(),
                                                productAdapter.products.get(i).getPrecli(),
                                                productAdapter.products.get(i).incremento,
                                                productAdapter.products.get(i).getBulto());

                                        double dto = dtos[0];
                                        double dto1 = dtos[1];
                                        double dto2 = dtos[2];
                                        double dto3 = dtos[3];
                                        double dto4 = dtos[4];

                                        // The desprea set above and the promotional discount feed
                                        // the combined calculation: index 0 is the starting final
                                        // price and index 1 the amount taken off the list price.
                                        double[] descuentos = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4, productAdapter.products.get(i).getDesprea(), productAdapter.products.get(i).getDtopromo());

                                        double desprea = descuentos[0];
                                        double precioConDto = price - descuentos[1];

                                        // Six formatted percentages, the five automatic ones and
                                        // then desprea, build the discount text shown with the
                                        // discounted price.
                                        String[] listaDescuentos = new String[]{HelperApp.formatNumber(this, String.valueOf(dto)),
                                                HelperApp.formatNumber(this, String.valueOf(dto1)),
                                                HelperApp.formatNumber(this, String.valueOf(dto2)),
                                                HelperApp.formatNumber(this, String.valueOf(dto3)),
                                                HelperApp.formatNumber(this, String.valueOf(dto4)),
                                                HelperApp.formatNumber(this, productAdapter.products.get(i).getDesprea())};

                                        String textoDescuentos = HelperApp.buildDiscountsText(this, currencySymbol, HelperApp.formatAmount(this, precioConDto), listaDescuentos);

                                        // This equals descuentos[1]; for price 100 and
                                        // descuentos[1] 20, precioConDto is 80 and
                                        // importeDescuento is 20.
                                        double importeDescuento = price - precioConDto;
                                        double precioSinDto = AdapterUtils.computeRemainder(baseRate, 100.0, importeDescuento, importeDescuento);

                                        // Bonus chain with example values: precioSinDto 80 and
                                        // bonificacion2 10 give totalDiscount 8; restante is 20 -
                                        // 8 = 12, and bonificacion3 5 gives totalDiscount2 0.6.
                                        double totalDiscount = bonificacion2 / 100.0 * precioSinDto;
                                        double restante = importeDescuento - totalDiscount;
                                        double totalDiscount2 = bonificacion3 / 100.0 * restante;

                                        // When any automatic discount equals 100 this recompute is
                                        // skipped, so the price keeps descuentos[0] and ivaImporte
                                        // stays 0.
                                        if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {
                                            // Continuing the example: 80 - 8 - 0.6 = 71.4; with
                                            // iva 21 the VAT is 14.994, and the final price adds
                                            // that and the product's internal taxes.
                                            double precioSinIva = precioSinDto - totalDiscount - totalDiscount2;
                                            ivaImporte = productAdapter.products.get(i).iva * precioSinIva / 100.0;
                                            desprea = precioSinIva + ivaImporte + productAdapter.products.get(i).impinternos;
                                        }

                                        // The same final value becomes both price and
                                        // priceoriginal, and the five discounts and the VAT amount
                                        // are stored on the product.
                                        String precioFinal = String.valueOf(desprea);
                                        productAdapter.products.get(i).descuentos = textoDescuentos;
                                        productAdapter.products.get(i).setPrice(precioFinal);
                                        productAdapter.products.get(i).priceoriginal = precioFinal;
                                        productAdapter.products.get(i).dto = dto;
                                        productAdapter.products.get(i).dto1 = dto1;
                                        productAdapter.products.get(i).dto2 = dto2;
                                        productAdapter.products.get(i).dto3 = dto3;
                                        productAdapter.products.get(i).dto4 = dto4;
                                        productAdapter.products.get(i).iva_importe = String.valueOf(ivaImporte);

                                    } catch (Exception e) {
                                        // If the lookup or calculation throws, the product keeps
                                        // its old price fields but stays in the cart, since its
                                        // count and name were added before the try.
                                        UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                    }

                                    // Drops earlier cart entries with the same identifier and
                                    // undoes their count and name before the adapter's object is
                                    // added below.
                                    for (int j = 0; j < products.size(); j++) {
                                        if (products.get(j).getIdentificador().equals(productAdapter.products.get(i).getIdentificador())) {
                                            products.remove(j);
                                            productCount--;
                                            confirmedNames.remove(productId);
                                        }
                                    }

                                    updateBadgeCount();

                                    products.add(productAdapter.products.get(i));

                                } else if (quantity == 0 && productAdapter.products.get(i).getEnable().equals("N")) {

                                    productCount--;
                                    confirmedNames.remove(productId);

                                    productAdapter.products.get(i).setEnable("S");
                                    updateBadgeCount();
                                    products.remove(productAdapter.products.get(i));
                                }

                            }

                        }

                        // Second pass covers identifiers not shown in the adapter list. These are
                        // looked up in the database for this client and company, and a loaded one
                        // takes the place of an earlier cart entry.
                        AppDatabase db = AppDatabase.getInstance(this);

                        // Walks every returned identifier and skips those matched in the first
                        // pass.
                        for (Map.Entry<String, Double> entry : amountMap.entrySet()) {

                            if (!foundList.contains(entry.getKey())) {

                                // The first element of parseCursor's result is itself a list of
                                // parsed products; the cast and get(0) expect that shape.
                                List idd = (List) ProductModel.parseCursor(db.getProductForClient(cliente, entry.getKey(), false, companyCode), this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

                                try {
                                    // A zero quantity removes the cart entry found by
                                    // selectProduct, only if the product is in the cart. For a
                                    // nonzero quantity, if the lookup found no product, idd.get(0)
                                    // throws before the count changes, and the catch skips the
                                    // entry.
                                    if (entry.getValue() == 0) {
                                        ProductModel inCart = selectProduct(entry.getKey());
                                        if (inCart != null) {
                                            productCount--;
                                            confirmedNames.remove(entry.getKey());
                                            products.remove(inCart);
                                        }
                                    } else {
                                        ((ProductModel) idd.get(0)).setNumber(String.valueOf(entry.getValue()));
                                        ((ProductModel) idd.get(0)).setEnable("N");
                                        // An earlier cart entry of the product is removed,
                                        // undoing its count and name, so the loaded one
                                        // replaces it.
                                        for (int j = products.size() - 1; j >= 0; j--) {
                                            if (products.get(j).getIdentificador().equals(entry.getKey())) {
                                                products.remove(j);
                                                productCount--;
                                                confirmedNames.remove(entry.getKey());
                                            }
                                        }
                                        productCount++;
                                        confirmedNames.add(entry.getKey());
                                        products.add((ProductModel) idd.get(0));
                                    }

                                    updateBadgeCount();

                                } catch (Exception err) {
                                    // Producto no encontrado en la base de datos: se ignora.
                                }

                            }

                        }

                        // One refresh after both passes redraws the updated numbers, enable flags
                        // and prices.
                        productAdapter.notifyDataSetChanged();

                    }

                    break;

                case 4:
                    if (data != null) {

                        // A missing or empty import type falls back to "presupuesto", and a
                        // missing or empty saved id becomes an empty string.
                        budgetType = data.getStringExtra("importando") != null && !data.getStringExtra("importando").equals("") ? data.getStringExtra("importando") : "presupuesto";
                        budgetCode = data.getStringExtra("idreportesaved") != null && !data.getStringExtra("idreportesaved").equals("") ? data.getStringExtra("idreportesaved") : "";

                        // The budget is loaded before the imported products are read from the
                        // result.
                        loadBudget(true);

                        pendingProducts = data.getParcelableArrayListExtra(AppConstants.PRODUCTS_KEY);

                        // With filter codes active, onSaveOrExit is called instead of applying the
                        // imported products here.
                        if (activeFilterCodes.size() > 0) {
                            onSaveOrExit();
                        } else {
                            applyImportedProducts();
                        }

                    }

                    break;

                case 6:
                    // Runs even when data is null, before the result is read.
                    updateBadgeCount();

                    if (data != null) {

                        // The promotion query, filters and titles are copied onto this activity's
                        // own intent, so later reads of getIntent see the promotions screen's
                        // choices.
                        getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                        getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                        getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                        getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                        getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                        getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));

                        if (data.getParcelableArrayListExtra("productos") != null) {

                            // The returned list replaces the cart, names are rebuilt from it, and
                            // productCount ends at its size; three returned products give 3,
                            // whatever the count was before.
                            products = data.getParcelableArrayListExtra("productos");
                            confirmedNames = new ArrayList<>();

                            for (int i = 0; i < products.size(); i++) {
                                productCount++;
                                confirmedNames.add(products.get(i).getIdentificador());
                            }

                            productCount = products.size();

                        }

                        // When the chosen option is the item_count menu id, the wizard moves on to
                        // the budget detail; otherwise a returned product list starts
                        // LoadProductsTask with argument 5 on the thread pool.
                        if (data.getIntExtra("opcion", 0) == com.gartevik.glisergo.R.id.item_count) {

                            fromPromotions = true;
                            continueToBudgetDetail(false);

                        } else {

                            if (data.getParcelableArrayListExtra("productos") != null) {

                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});

                            }

                        }

                    }

                    break;

                case 3:

                    if (data != null) {

                        discountMode = true;

                        String codigo = data.getStringExtra("code");

                        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                        AppDatabase db = AppDatabase.getInstance(this);

                        // Index 0 of the barcode data is the product identifier matched below.
                        String[] data2 = db.getCodBarraData(codigo, companyCode);
                        boolean found = false;

                        // Lookup order is the visible adapter list, then the cart, then the
                        // database, and the first hit wins.
                        for (ProductModel product : productAdapter.products) {
                            if (product.getIdentificador().equals(data2[0])) {
                                selectedProduct = product;
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            for (ProductModel product : products) {
                                if (product.getIdentificador().equals(data2[0])) {
                                    selectedProduct = product;
                                    // A cart product not shown in the adapter is appended so the
                                    // scanned item can be selected there; selectedProduct then
                                    // points at that last slot.
                                    productAdapter.products.add(product);
                                    selectedProduct = productAdapter.products.get(productAdapter.products.size() - 1);
                                    found = true;
                                    break;
                                }
                            }
                        }


                        if (!found) {
                            // Database fallback for this client and company; an empty parsed list
                            // leaves found false.
                            List idd = (List) ProductModel.parseCursor(db.getProductForClient(cliente, data2[0], false, companyCode), this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

                            if (idd.size() > 0) {
                                selectedProduct = (ProductModel) idd.get(0);
                                productAdapter.products.add((ProductModel) idd.get(0));
                                selectedProduct = productAdapter.products.get(productAdapter.products.size() - 1);
                                found = true;
                            }
                        }

                        // Tone lengths, 150 ms when found and 200 ms when not, match the release
                        // delay below, so the generator is freed once the tone ends.
                        if (found) {
                            tg.startTone(21, 150);
                        }

                        if (!found) {
                            tg.startTone(97, 200);
                        }

                        new Handler().postDelayed(tg::release, found ? 150 : 200);

                        // The not-found dialog cannot be closed with back; its OK button runs
                        // ResetClickListener.
                        if (!found) {

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(this);

                            final View usage = HelperApp.createDialogTitle(this, "Información", false, false);
                            builder.setCustomTitle(usage);

                            builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                            builder.setMessage("El producto con el código de barras " + codigo + " no se ha encontrado.");
                            builder.setCancelable(false);

                            builder.setPositiveButton(
                                    "OK",
                                    new ResetClickListener(this));

                            AlertDialog alert = builder.create();
                            alert.show();

                            TextView messageText = alert.findViewById(android.R.id.message);
                            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");

                            messageText.setTypeface(Typeface.DEFAULT);

                        }

                    }

                    break;

                case 1:
                    // The same promotion extras as in request 6 are stored on this activity's
                    // intent.
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));

                    // The search items are shown again once the menu has been created.
                    if (actionSearch != null) {
                        actionSearch.setVisible(true);
                    }
                    if (actionSearchCode != null) {
                        actionSearchCode.setVisible(true);
                    }

                    // Cart state is cleared and needsRefresh is set before loadBudget(false) runs.
                    needsRefresh = true;
                    confirmedNames = new ArrayList<>();
                    products = new ArrayList<>();
                    loadBudget(false);


                    // Names come from the returned array_count list, which replaces the list just
                    // cleared.
                    ArrayList<String> confirmedNamesTempData = data.getStringArrayListExtra("array_count");

                    confirmedNames = confirmedNamesTempData;

                    // Names are rebuilt from the products list only when that returned list is
                    // empty and a budget is loaded.
                    if (confirmedNamesTempData != null && confirmedNamesTempData.size() == 0 && budget != null) {
                        for (int i = 0; i < products.size(); i++) {
                            productCount++;
                            confirmedNames.add(products.get(i).getIdentificador());
                        }
                    }


                    // The count is then set from the cart size, overriding the increments above.
                    productCount = products.size();

                    // A close flag sends the user to promotions; otherwise the screen is set up if
                    // needed, the budget's bonuses are pushed to the adapter, and products reload
                    // after one second.
                    if (data.getBooleanExtra("close", false)) {
                        openPromotions("", "", true);
                    } else {
                        if (footerLayout == null) {
                            setupScreen(false);
                        }
                        if (productAdapter != null && budget != null) {
                            productAdapter.bonificaciones = budget.getBonificacionesRecargo();
                            productAdapter.notifyDataSetChanged();
                        }

                        new Handler().postDelayed(() -> new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5}), 1000L);

                    }

                    break;

                case 55:
                    // The chosen client goes into `client`, not `cliente`, before openActivities
                    // is called.
                    client = data.getParcelableExtra("cliente");

                    openActivities();

                    break;

                default:
                    break;

            }

        } else {

            switch (requestCode) {

                case 1:

                    // A cancelled request 1 clears discountMode only if the cancelling screen
                    // returned data.
                    if (data != null) {
                        discountMode = false;
                    }

                    break;

                default:
                    break;

            }

        }

    }
}
