/*
 * Loads the product catalogue for an order wizard screen off the main thread and then rebuilds the
 * screen's product list from the result. ProductLoadTask reads supplier rows and a filtered
 * product query from AppDatabase in doInBackground, using the activity's static filter fields as
 * query arguments. It returns the caller's option number together with the built product list.
 * onPostExecute switches on that option: option 0 is the full initial load, which also fetches
 * filter lists, merges the products held in products2 into the shown list and recalculates their
 * discounts and VAT, while options 1 to 6 only swap in the new list in slightly different ways.
 * The loading dialog is shown before the query and dismissed after the result is applied.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the search, click, product action and helper callbacks so the activity itself can be
 * registered as the listener. The static fields below belong to the class, not to one activity
 * object, so a reload reads whatever filter state was last stored there.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter.ProductActionListener, HelperApp.HelperCallback {

    public static ArrayList filteredStock;
    public static boolean onlyStock;
    public static boolean filterApplied;
    public static boolean onlyPromo;
    /**
     * Raw result of the last product query; its first element is the total count that is read into
     * counter.
     */
    public static ArrayList cachedProducts;
    public static boolean isacopio;
    /**
     * Copy of the shown list; a new held product is inserted into it at the same index+1 position
     * as into cartProducts.
     */
    public static ArrayList newProducts;
    public static ClienteModel cliente;
    public static UsuarioModel usuario;
    public static boolean defaultFlag = true;
    public static boolean canSync;
    public static boolean discountFilterActive;
    public static boolean exportPending;
    public static boolean filterD;
    public static boolean confirmEnabled;
    /**
     * Total product count taken from element 0 of cachedProducts; it drives the header text and
     * the title.
     */
    public static int counter;
    /**
     * After an initial load this is reset to an empty list, unless hasDiscountRule is set, in
     * which case the current filters are kept.
     */
    public static ArrayList<String> activeFilters;
    public static String searchQuery = "";
    public static List<String> cartCodes;
    public static List<String> categoryNames;
    public static List<String> brandNames;
    public static List<String> filteredByType;
    public String lastQuery;
    public FloatingActionButton fabAdd;
    /**
     * When customerCode or documentNumber is non-empty, the initial load also fetches the third
     * filter set; both must be non-null by then, because equals is called on them.
     */
    public String customerCode;
    public String documentNumber;
    public int columnCount;
    public int decimalCountDto3;
    public String currencySymbol;
    public List<String> categories;
    /**
     * Shown without a null check in onPreExecute, so it must be created before the task is
     * executed.
     */
    public ProgressWaitDialog loadingDialog;
    public List<String> brandList;
    public AppDatabase dbHelper;
    public List<String> brands;
    public String clientCode;
    public List<String> brandCodes;
    public String priceList;
    public List<String> codeList;
    public List<String> labelList;
    public List<String> originalC;
    /**
     * Supplier names, filled from the database only while this list is empty, so repeated loads do
     * not add duplicates; it must be non-null before the task runs.
     */
    public ArrayList cartItems;
    public LinkedHashMap<String, ArrayList<String>> filtersByCategory;
    public LinkedHashMap<String, ArrayList<String>> filtersByBrand;
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    /**
     * Maps each supplier code to its name and is filled alongside cartItems.
     */
    public HashMap<String, String> attributeMap;
    /**
     * Cleared when a load result is applied.
     */
    public boolean busy;
    public boolean editable;
    /**
     * Full list from the last initial or option 5 load. After option 0, cartProducts refers to
     * this same list object, so an insert into one shows in the other.
     */
    public List<ProductModel> products;
    public boolean loadingFlag;
    public List<ProductModel> cartProducts;
    public boolean editable2;
    /**
     * Products held before this load; the initial load matches them by code against the fresh list
     * and may update their prices.
     */
    public ArrayList<ProductModel> products2;
    public List<String> availableFilters;
    public boolean barcodeEnabled;
    public ArrayList<ProductModel> filteredProducts;
    /**
     * Must contain an R.id.iva view, because the discount recalculation writes the VAT amount into
     * it.
     */
    public View rootView;
    public ArrayList<ProductModel> extraProducts;
    public TextView countLabel2;
    public TextView totalLabel;
    public FloatingActionButton fabPrimary;
    public int homeFlag;
    public FloatingActionButton fabSecondary;
    public String priceList3;
    public FloatingActionButton fabTertiary;
    public boolean addMode;
    public String mode;
    public String summaryText;
    public Toolbar toolbar;
    public TextView headerCount;
    public MenuItem itemCountItem;
    public SearchView searchView;
    public int counter2;
    public MenuItem clearItem;
    public SearchView searchView2;
    /**
     * Incremented once per products2 entry on each initial load and not reset by the task, so it
     * keeps adding up across loads.
     */
    public int addedCount = 0;
    /**
     * Codes of held products; during the merge, a new product's code is moved to the end of this
     * list.
     */
    public ArrayList<String> addedCodes = new ArrayList<>();
    public boolean filterVOn = false;
    /**
     * Cascading customer percentages: pct1 applies to the discounted amount, pct2 to what remains
     * after pct1, and pct3 to what remains after pct2.
     */
    public double discountPct1 = 0.0;
    public double discountPct2 = 0.0;
    public double discountPct3 = 0.0;
    public String defaultViewMode = "3";
    public String currentViewMode;
    public String lastSearchCode;
    public String companyName;
    public boolean hasDiscountRule;

    /**
     * Runs a product load on a background thread. execute must get at least one Integer, the
     * option that onPostExecute switches on to decide how the result replaces the shown list.
     */
    public final class ProductLoadTask extends AsyncTask<Integer, Void, List> {
        /**
         * Used for database access and for building the product list, both from the background
         * thread.
         */
        public final Context context;

        public ProductLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {
            // Runs on the main thread before the query starts; the matching dismiss is at the end
            // of onPostExecute.
            loadingDialog.show();
        }

        @Override
        public final List doInBackground(Integer... opcion) {
            AppDatabase dbHelper = AppDatabase.getInstance(context);
            // Supplier names are loaded only on the first run; a later run finds cartItems
            // non-empty and skips this query.
            if (cartItems.size() == 0) {
                Cursor cprov = dbHelper.queryProveedores(usuario.getPermisos().codigoempresa);
                if (cprov.moveToFirst()) {
                    do {
                        try {
                            // Column 1 of each supplier row holds a JSON object with codigo and
                            // nombre. A row that fails to parse is logged and skipped without
                            // stopping the loop.
                            JSONObject json = new JSONObject(cprov.getString(1));
                            String code = HelperApp.getJsonString("codigo", json);
                            String description = HelperApp.getJsonString("nombre", json);
                            cartItems.add(description);
                            attributeMap.put(code, description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cprov.moveToNext());
                }
                // Closed after the loop, so the cursor is released even when no row was found.
                cprov.close();
            }
            // The result goes into the static cachedProducts, so other code sees the latest raw
            // query; every filter field of the activity is passed through unchanged.
            cachedProducts = dbHelper.queryProducts(cliente, 0, activeFilters, searchQuery, onlyStock, filterApplied, onlyPromo, cartCodes, categoryNames, brandNames, filteredByType, filteredStock, lastQuery, canSync, discountFilterActive, exportPending, filterD,confirmEnabled,false,priceList,clientCode,loadingFlag,editable2,"",priceList3,counter2,defaultViewMode);

            // the first element of the query result holds the total product count
            counter = (Integer) cachedProducts.get(0);

            // Turns the raw rows into ProductModel objects using the customer and the three
            // cascade percentages, with products2 passed in as the held products.
            List<ProductModel> shopProducts = HelperApp.buildProductList(context, cachedProducts,  cliente, discountPct1, discountPct2, discountPct3, priceList3, products2);
            // Called with addedCodes and products2 before the result is handed back, so it runs on
            // the background thread.
            HelperApp.getKeysForValues(addedCodes, products2);

            // Element 0 is the option given to execute and element 1 is the built list;
            // onPostExecute depends on this order.
            ArrayList taskResult = new ArrayList<>();
            taskResult.add(opcion[0]);
            taskResult.add(shopProducts);


            return taskResult;
        }

        @Override
        public final void onPostExecute(List taskResult) {
            // Skips all UI work, including dismissing the dialog, if the activity was destroyed
            // while the query ran.
            if (!isDestroyed()){
                if (searchView != null) {
                    // Setting the query with submit false empties the search box without
                    // submitting it.
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (searchView2 != null) {
                    searchView2.setQuery("", false);
                    searchView2.clearFocus();
                }
                busy = false;
                // Unboxes the option stored at element 0 by doInBackground. Values outside 0 to 6
                // leave the list untouched and only dismiss the dialog.
                switch ((int) taskResult.get(0)) {
                    case 0:
                        // Initial load: stores the list, keeps a separate copy in newProducts and
                        // checks whether any product came back.
                        products = (List<ProductModel>) taskResult.get(1);
                        newProducts = new ArrayList<>(products);
                        activeFilters = hasDiscountRule ? activeFilters : new ArrayList<>();

                        // cartProducts now refers to the same list object as products, not a copy.
                        cartProducts = products;

                        // An empty result means no products are stored locally, so the user is
                        // told to synchronise instead of seeing an empty list. The dialog can only
                        // be closed through its button.
                        if (cartProducts.size() <= 0) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                            String mensaje = "Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]";
                            builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1.this, getString(R.string.dialog_pago_tit),false,false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage(mensaje)
                                    .setCancelable(false)
                                    .setPositiveButton("De acuerdo", new ResetDialogListener(Wizard_order_2_pro_p1.this));
                            final Dialog dialog;
                            dialog = builder.create();
                            dialog.show();
                            // The message view exists only after show, so the typeface is set
                            // after the dialog is displayed.
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            textView.setTypeface(Typeface.DEFAULT);
                        } else {
                            // First filter query: element 0 feeds categories, element 1 feeds both
                            // brands and codeList, and element 2 is the per-category filter map.
                            ArrayList<List<String>> result = AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 0, 1, priceList3);
                            categories = result.get(0);
                            brands = result.get(1);
                            codeList = result.get(1);
                            filtersByCategory = (LinkedHashMap) result.get(2);

                            LinkedHashMap<String, ArrayList<String>> subResult = (LinkedHashMap) AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 0, 2, priceList3).get(2);
                            // The filter map for brands comes from the query with arguments 1 and
                            // 2.
                            filtersByBrand = (LinkedHashMap) AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 1, 2, priceList3).get(2);

                            // The third filter set is stored twice, in parallel lists, and is
                            // loaded only when a customer code or document number is given.
                            if (!customerCode.equals("") || !documentNumber.equals("")) {
                                ArrayList<List<String>> otroResult = AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getRubroFilters(cliente, 2, 3, priceList3);
                                brandList = otroResult.get(0);
                                labelList = otroResult.get(0);
                                brandCodes = otroResult.get(1);
                                originalC = otroResult.get(1);
                                especieMap = (LinkedHashMap) otroResult.get(2);
                            }

                            // Merges held products into the fresh list. Each held product is
                            // searched for by code: one that is found is updated in place, or
                            // substituted when it is new, and one never found is collected in
                            // omitCodes for a separate price lookup.
                            if (products2 != null) {
                                ArrayList<String> omitCodes = new ArrayList<>();
                                for (ProductModel product : products2) {
                                    addedCount++;
                                    addedCodes.add(product.getCodigo());
                                    int index = 0;
                                    for (ProductModel productShop : products) {
                                        if (!product.getCodigo().equals(productShop.getCodigo())) {
                                            // A code is marked missing only when the scan reaches
                                            // the last shop item without a match; with three shop
                                            // items, for example, the check fires when index is 2.
                                            if (index == products.size() - 1 && !omitCodes.contains(product.getCodigo())) {
                                                omitCodes.add(product.getCodigo());
                                            }
                                            index++;
                                            continue;
                                        } else {
                                            // A new held product replaces the shop entry locally.
                                            // It takes the shop's rubro, subrubro, especie and
                                            // subespecie, and its code is moved to the end of
                                            // addedCodes.
                                            if (product.isnew) {
                                                addedCodes.remove(product.getCodigo());

                                                product.rubro = productShop.rubro;
                                                product.subrubro = productShop.subrubro;
                                                product.especie = productShop.especie;
                                                product.subespecie = productShop.subespecie;

                                                addedCodes.add(product.getCodigo());

                                                productShop = product;
                                            }

                                            // The held product's number is copied onto the shown
                                            // entry, and enable is set to N.
                                            productShop.setNumber(product.getNumber());
                                            productShop.setEnable("N");

                                            try {
                                                // Recalculation is skipped only when discountPct1
                                                // equals the customer's bonifica and the price and
                                                // all five dto values match. A non-numeric bonifica
                                                // throws and is caught below, so this product is not
                                                // updated.
                                                if (discountPct1 == Double.parseDouble(cliente.getBonifica()) && (productShop.price.equals(product.price)) && (double) productShop.dto == (double) product.dto && (double) productShop.dto1 == (double) product.dto1 && (double) productShop.dto2 == (double) product.dto2 && (double) productShop.dto3 == (double) product.dto3 && (double) productShop.dto4 == (double) product.dto4) {
                                                    // price and discounts unchanged: nothing to recalculate
                                                } else {
                                                    String precio = productShop.price;
                                                    // A manually changed price (modifprecio 1) takes
                                                    // precedence over the catalogue price.
                                                    if (product.modifprecio == 1) {
                                                        precio = product.price;
                                                    }

                                                    double price = Double.parseDouble(precio);
                                                    double dto = product.dto;
                                                    double dto1 = product.dto1;
                                                    double dto2 = product.dto2;
                                                    double dto3 = product.dto3;
                                                    double dto4 = product.dto4;
                                                    String desprea = product.getDesprea();
                                                    double dtopromo = product.getDtopromo();

                                                    // Element 0 is the starting total. Element 1 is
                                                    // subtracted from price to give value, the amount
                                                    // formatted into the discount label.
                                                    double[] discCalc = HelperApp.applyDiscounts(Wizard_order_2_pro_p1.this, price, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                                                    double discounts = discCalc[0];
                                                    final double adicionales = discCalc[1];

                                                    final double value = price - adicionales;

                                                    String discLabel = HelperApp.buildDiscountText(Wizard_order_2_pro_p1.this, currencySymbol,
                                                            HelperApp.formatAmount(Wizard_order_2_pro_p1.this, value),
                                                            new String[]{
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto1)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto2)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto3)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, String.valueOf(dto4)),
                                                                    HelperApp.formatNumber(Wizard_order_2_pro_p1.this, product.getDesprea())});

                                                    // persen1 equals adicionales, and the customer
                                                    // percentages cascade over it. For example,
                                                    // adicionales 80 with pct1 10, pct2 5 and pct3 10
                                                    // gives persen2 8, rest 72, persen21 3.6, and
                                                    // persen22 as 10% of 68.4, which is 6.84.
                                                    double persen1 = price - value;
                                                    double persen2 = (discountPct1 / 100) * persen1;
                                                    double rest = persen1 - persen2;
                                                    double persen21 = (discountPct2 / 100) * rest;
                                                    double persen22 = (discountPct3 / 100) * (rest - persen21);

                                                    // Products with apboni 0 take none of the customer
                                                    // percentages.
                                                    if (product.getApboni().equals("0")) {
                                                        persen2 = 0.0;
                                                        persen21 = 0.0;
                                                        persen22 = 0.0;
                                                    }

                                                    double iva_importe = 0.0;
                                                    // If any of the five dto values is exactly 100, the
                                                    // total from applyDiscounts is kept and VAT stays 0.
                                                    if (dto == (double) 100 || dto1 == 100.0 || dto2 == 100.0
                                                            || dto3 == 100.0 || dto4 == 100.0) {
                                                        // a full discount keeps the computed total and no VAT
                                                    } else {
                                                        // VAT is taken as iva percent of the net amount (net
                                                        // 50 at iva 21 gives 10.5), and the total becomes
                                                        // net plus VAT plus impinternos.
                                                        double neto = UiUtils.subtractAll(persen1, persen2, persen21, persen22);
                                                        iva_importe = neto * product.iva / (double) 100;
                                                        // Writes to the single R.id.iva view, so after the
                                                        // loop it shows the VAT of the last product that was
                                                        // recalculated.
                                                        final TextView refIva = rootView.findViewById(R.id.iva);
                                                        refIva.setText(currencySymbol + HelperApp.formatAmount(Wizard_order_2_pro_p1.this, iva_importe));
                                                        discounts = neto + iva_importe + product.impinternos;
                                                    }

                                                    // The total is stored as a string in both the
                                                    // description and priceoriginal, along with the
                                                    // price, the dto values and the modify flags copied
                                                    // from the held product.
                                                    String precioDescuentobd = String.valueOf(discounts);
                                                    productShop.price = precio;
                                                    productShop.descuentos = discLabel;
                                                    productShop.setDescription(precioDescuentobd);
                                                    productShop.priceoriginal = precioDescuentobd;
                                                    productShop.dto = dto;
                                                    productShop.dto1 = dto1;
                                                    productShop.dto2 = dto2;
                                                    productShop.dto3 = dto3;
                                                    productShop.dto4 = dto4;
                                                    productShop.modifdto = product.modifdto;
                                                    productShop.modifprecio = product.modifprecio;
                                                    productShop.iva_importe = String.valueOf(iva_importe);

                                                }
                                            } catch (Exception e) {
                                                // Any parse or calculation error is logged, and the
                                                // product keeps the values assigned before the
                                                // error.
                                                UiUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                                            }
                                        }
                                        // A new held product is inserted right after the position
                                        // where it matched, in both lists, unless it is already
                                        // present. The break that follows leaves the for-each at
                                        // once, which matters because cartProducts is the same
                                        // list being iterated.
                                        if (product.isnew && !cartProducts.contains(productShop)) {
                                            cartProducts.add(index+1,productShop);
                                            newProducts.add(index+1,productShop);
                                        }
                                        break;
                                    }
                                }
                                // Missing codes are looked up one at a time; any suffix from the
                                // first underscore on is dropped for the database query and for
                                // matching.
                                for (int i = 0; i < omitCodes.size(); i++) {
                                    String codigo2 = omitCodes.get(i);
                                    ArrayList<ArrayList<ProductModel>> productsCursor = ProductModel.parseCursor(AppDatabase.getInstance(Wizard_order_2_pro_p1.this).getProductForClient(cliente, omitCodes.get(i).contains("_") ? omitCodes.get(i).substring(0, omitCodes.get(i).indexOf("_")) : omitCodes.get(i), editable2, priceList3), Wizard_order_2_pro_p1.this, cliente.getListapre(), discountPct1, discountPct2, discountPct3, cliente, priceList3);
                                    List<ProductModel> productos2 = productsCursor.get(0);
                                    if (codigo2.contains("_")) {
                                        codigo2 = codigo2.substring(0, codigo2.indexOf("_"));
                                    }
                                    // An empty lookup result or any other error here is swallowed,
                                    // and the held price stays as it was.
                                    try {
                                        for (int j = 0; j < products2.size(); j++) {
                                            // Only the first held product with modifprecio 0 whose
                                            // code matches, either in full or without its suffix,
                                            // gets the looked-up price; removing it and re-adding
                                            // it at j keeps its position.
                                            if (products2.get(j).modifprecio == 0 && (products2.get(j).getCodigo().equals(omitCodes.get(i)) || (omitCodes.get(i).contains("_") && products2.get(j).getCodigo().equals(codigo2)))) {
                                                ProductModel pm = products2.get(j);
                                                pm.price = productos2.get(0).price;
                                                products2.remove(products2.get(j));
                                                products2.add(j, pm);
                                                break;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }

                                }
                            }
                            // Binds cartProducts, which now includes any inserted new products,
                            // with the initial flag set to true.
                            bindProductAdapter(cartProducts, true);
                            updateTitleAndIcons(counter, true);
                            SharedPreferences mysharedpreferences = getSharedPreferences("patron", Context.MODE_PRIVATE);
                            // Each first-use tip is shown once; its preference flag is set to
                            // false right after, so later loads skip it.
                            if (mysharedpreferences.getBoolean("primeruso_pantalla", true)) {
                                HelperApp.showFirstUseTip(Wizard_order_2_pro_p1.this);
                                mysharedpreferences.edit().putBoolean("primeruso_pantalla", false).apply();
                            }
                            if (mysharedpreferences.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseTipV1(Wizard_order_2_pro_p1.this);
                                mysharedpreferences.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }
                            // Posted to the toolbar so the tour runs after the current main-thread
                            // work finishes.
                            toolbar.post(new PreviewTourTask(Wizard_order_2_pro_p1.this, 10));
                        }
                        // The header uses the singular for exactly one product, for example 1
                        // Producto and 12 Productos; this also runs for an empty result.
                        AdapterUtils.appendToView(new StringBuilder().append(counter).append(counter == 1 ? " Producto" : " Productos"), summaryText, headerCount);

                        countLabel2.setVisibility(View.GONE);
                        // A non-zero pantalla extra opens the order detail screen directly. The
                        // extra is reset to 0 first, so later initial loads do not open it again.
                        int valor = getIntent().getIntExtra("pantalla", 0);
                        if (valor != 0) {
                            getIntent().putExtra("pantalla", 0);
                            Intent pedido = new Intent(context, Wizard_order_3_det.class);
                            pedido.putExtra("cliente", cliente);
                            pedido.putExtra("usuario", usuario);
                            pedido.putExtra("mode", "Enviar");
                            pedido.putExtra("isacopio", isacopio);
                            pedido.putExtra("pantalla",valor);
                            pedido.putExtra("home",homeFlag);
                            // Request code 1 identifies the result when the detail screen returns.
                            startActivityForResult(pedido, 1);
                        }

                        break;
                    case 1:
                        // Options 1 and 2 bind the new list without the initial flag and make it
                        // the cart list, leaving products and newProducts as they were.
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        cartProducts = (List<ProductModel>) taskResult.get(1);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 2:
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        cartProducts = (List<ProductModel>) taskResult.get(1);
                        updateTitleAndIcons(counter, false);
                        break;
                    // Option 3 also refreshes newProducts from the new list.
                    case 3:
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        newProducts = new ArrayList<>((List<ProductModel>) taskResult.get(1));
                        cartProducts = (List<ProductModel>) taskResult.get(1);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 4:
                        // Option 4 keeps a separate copy in cartProducts, while the adapter gets
                        // the returned list itself.
                        cartProducts = new ArrayList<>((List<ProductModel>) taskResult.get(1));
                        bindProductAdapter((List<ProductModel>) taskResult.get(1), false);
                        updateTitleAndIcons(counter, false);
                        break;
                    case 5:
                        // Option 5 replaces the full list and its copy, then refreshes the badge.
                        products = (List<ProductModel>) taskResult.get(1);
                        newProducts = new ArrayList<>(products);
                        bindProductAdapter(products, false);
                        updateTitleAndIcons(counter, false);
                        updateBadge();
                        break;
                    case 6:
                        // Option 6 does not rebind the adapter; it stores a copy and then
                        // continues with importProducts.
                        cartProducts = new ArrayList<>((List<ProductModel>) taskResult.get(1));
                        updateTitleAndIcons(counter, false);
                        importProducts();
                        break;
                }
                // Dismissed only if it is still showing, which closes the dialog opened in
                // onPreExecute.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }


    }

}
