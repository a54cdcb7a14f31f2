/*
 * Runs one step of building an order: it shows the products in a ViewPager through a
 * ProductPagerAdapter, switches between the full list and a list of only the added or imported
 * products, and reacts to the results of the activities it starts. onActivityResult is the hub,
 * branching on request and result codes to reload products, handle barcode scans, import products
 * or apply pre-authorized discounts. The products in the order are tracked together in
 * addedProducts, addedCount and addedCodes, and the code that changes them keeps all three in step
 * before calling updateBadge. Much state sits in public static fields, such as the pager, adapter,
 * client, user, order and showingFullList, so any code can read or replace it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter;
import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

// The order wizard's product list, search, barcode scanning and discount handling.
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ProductAdapter.ProductActionListener, HelperApp.HelperCallback {
    public static ViewPager pager;
    public static TextView countLabel;
    public static boolean isAcopio;
    public static String empresaDespreautCondition;
    public static ProductPagerAdapter productAdapter;
    public static ArrayList newProducts;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static PedidoModel order;
    // true while the full product list is shown, false while only the added products are
    public static boolean showingFullList = true;
    public static boolean exportPending;
    public static HelperApp helperApp;
    public static int counter;
    public static ArrayList<String> activeFilters;
    public static String searchQuery = "";
    public MenuItem filterItem;
    public MenuItem barcodeItem;
    public MenuItem importItem;
    public FloatingActionButton fabOption2;
    public MenuItem discountItem;
    public FloatingActionButton fabOption3;
    public String[] labels;
    public boolean barcodeMode;
    public ProductModel selectedProduct;
    public int homeFlag;
    public String currencySymbol;
    public List<String> brands;
    public String priceList;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts;
    public List<String> availableFilters;
    public String mode;
    public ProductLoadTask loadTask;
    public MenuItem clearItem;
    public boolean loadingFlag;
    public Menu optionsMenu;
    public boolean editable;
    public ClienteModel selectedClient;
    public List<ProductModel> products;
    public boolean editable2;
    public boolean loadingData;
    public ArrayList<ProductModel> addedProducts;
    public List<String> brandNames;
    public ArrayList<ProductModel> importedProducts;
    public View rootView;
    public ArrayList<ProductModel> receivedProducts;
    public ArrayList familySource;
    public TextView headerCount;
    public FloatingActionButton fabAdd;
    public FloatingActionButton fabCopy;
    public FloatingActionButton fabCancel;
    public int selectedPage;
    public FloatingActionButton fabCart;
    public String companyCode;
    public boolean discountApplied;
    public String channel;
    public double discountDifference;
    public double discountAmount;
    public Toolbar toolbar;
    public TextView totalLabel;
    public HashMap<String, Double> discountsById;
    public MenuItem searchItem;
    public int addedCount = 0;
    public ArrayList<String> addedCodes = new ArrayList<>();
    public boolean barcodeEnabled = false;
    public boolean clearFilters = false;
    public boolean busy = false;
    public int adapterMode = 2;
    public String boxConfig = "111000000";
    public double discountPct1 = 0.0;
    public double discountPct2 = 0.0;
    public double discountPct3 = 0.0;
    public String defaultQuantity = "1";
    public String validateQuantity = "0";
    public String listCode;
    public String companyName;
    public String importSource;
    public String savedReportId;

    /**
     * Uses showingFullList to pick a direction and flips it at the end. Going to the short list,
     * it saves the current grouping, hides the search, filter, barcode, import, clear and discount
     * items, and binds either the imported products or a copy of addedProducts. Going back, it
     * rebuilds the pager adapter from the saved grouping. optionsMenu and the menu item fields
     * must already be set. Example: with showingFullList true and showImported false, the title
     * becomes "Productos agregados", the added products are shown and the flag ends as false.
     */
    public final void toggleProductList(boolean showImported) {
        if (showingFullList) {
            optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
            // Shallow copy of the adapter's map, so the way back can rebuild the full list from
            // this grouping, whatever the pager shows in between.
            groupedProducts = new LinkedHashMap<>(productAdapter.map);
            searchItem.setVisible(false);
            filterItem.setVisible(false);
            barcodeItem.setVisible(false);
            importItem.setVisible(false);
            clearItem.setVisible(false);
            discountItem.setVisible(false);
            // 8 is View.GONE; the other branch uses 0, View.VISIBLE.
            totalLabel.setVisibility(8);
            // Checked before importedProducts is emptied below, so the navigation items are hidden
            // only when imported products are about to be shown.
            if (importedProducts.size() > 0) {
                optionsMenu.findItem(R.id.action_home).setVisible(false);
                optionsMenu.findItem(R.id.action_agregados).setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
                optionsMenu.findItem(R.id.item_count).setVisible(false);
                optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
            }
            if (showImported) {
                toolbar.setTitle("Productos importados");
                bindProductAdapter(importedProducts, false);
            } else {
                toolbar.setTitle("Productos agregados");
                // A new list holding the same models, so the bound list is a different object from
                // addedProducts.
                bindProductAdapter(new ArrayList<>(addedProducts), false);
            }
            // Emptied after binding. A later call with showImported true then shows an empty list
            // unless importedProducts is filled again in between.
            importedProducts = new ArrayList<>();
        } else {
            toolbar.setTitle("");
            optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
            searchItem.setVisible(true);
            filterItem.setVisible(true);
            barcodeItem.setVisible(true);
            importItem.setVisible(true);
            clearItem.setVisible(true);
            discountItem.setVisible(true);
            totalLabel.setVisibility(0);
            optionsMenu.findItem(R.id.action_home).setVisible(true);
            optionsMenu.findItem(R.id.action_agregados).setVisible(true);
            optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(true);
            optionsMenu.findItem(R.id.item_count).setVisible(true);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(true);
            // Rebuilds the adapter from groupedProducts, which was saved when the short list was
            // opened. It keeps mostrarTarjetaView from the adapter being replaced and takes the
            // discount permissions from the user.
            productAdapter = new ProductPagerAdapter(this, groupedProducts, mode, priceList, adapterMode, boxConfig,
                    labels, defaultQuantity, client, listCode, productAdapter.mostrarTarjetaView, isAcopio,
                    order.getBoniRec(), companyCode, user.getPermisos().p_pedidos_descuento,
                    user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4,
                    user.getPermisos().descuento5, editable, false, validateQuantity);
            // Drops the pages of the short list before the new adapter is attached.
            pager.removeAllViews();
            pager.setAdapter(productAdapter);
            countLabel.setText(productAdapter.getTitle(0));
        }
        // XOR with true flips the flag. It runs after both branches, so the branch chosen reflects
        // the state at the start of the call.
        showingFullList ^= true;
    }

    /**
     * Request code 3 sends the result to the barcode branches of onActivityResult. A result of
     * RESULT_OK looks up the scanned product, and any other result calls refreshProductOrder.
     */
    public final void openBarcodeScanner() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Request code 5 returns to onActivityResult, which passes the data to
     * applyPreAuthorizedDiscounts. The discountId argument goes as "idDespreaut", while
     * "dpa_productselected" carries the product's own pre-authorized discount id.
     */
    public final void openPreAuthorizedDiscounts(String discountId, ProductModel model) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("dpa_productselected", model.getPreAuthDiscountId());
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("incrementar", defaultQuantity);
        intent.putExtra("validarcantidad", validateQuantity);
        intent.putExtra("condicionempresadespreaut", empresaDespreautCondition);
        intent.putExtra("cajaproducto", boxConfig);
        intent.putExtra("etiquetas", labels);
        intent.putExtra("idDespreaut", discountId);
        startActivityForResult(intent, 5);
    }

    /**
     * helperApp.buildDiscountsView returns an Object array: the dialog's view first, then a
     * Boolean. Both buttons only close the dialog; nothing here reads values back from the view.
     */
    public final void showDiscountsDialog(String productCode, String productName, String price, String quantity,
            double amount, String unit, String discounts, String extraDiscount, ArrayList<String> tags) {
        Object[] result = helperApp.buildDiscountsView(client, productCode, productName, price, quantity, amount,
                boxConfig, labels, companyCode, true, discounts, extraDiscount, tags);
        View view = (View) result[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setTitle(getString(R.string.dialog_descuentos_titulo));
        // the second element tells whether the dialog offers the positive button
        if ((Boolean) result[1]) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1),
                    (dialogInterface, which) -> dialogInterface.dismiss());
        }
        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2),
                (dialogInterface, which) -> dialogInterface.cancel());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // let the keyboard open for the dialog's input fields
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        });
        dialog.show();
    }

    /**
     * Branches first on resultCode, then on requestCode. With RESULT_OK: 1 reloads after the
     * products were reviewed, 55 takes a chosen client, 3 handles a scan, 4 imports products, 5
     * applies pre-authorized discounts, and any other code calls refreshProductOrder. Otherwise, 1
     * merges the products returned by the review and 3 calls refreshProductOrder.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                MenuItem search = searchItem;
                if (search != null) {
                    search.setVisible(true);
                }
                MenuItem item = filterItem;
                if (item != null) {
                    item.setVisible(true);
                }
                // Goes back to the full-list state together with the search and filter items made
                // visible above.
                Wizard_order_2_pro_p1.showingFullList = true;
                // addedCodes is emptied before loadPedidos(false) runs, and afterwards it is
                // replaced by the codes returned in "array_count". addedCount is taken from
                // addedProducts as loadPedidos left it.
                addedCodes = new ArrayList<>();
                loadPedidos(false);
                addedCount = addedProducts.size();
                addedCodes = intent.getStringArrayListExtra("array_count");
                (loadTask = new ProductLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{5});
            } else if (requestCode == 55) {
                selectedClient = (ClienteModel) intent.getParcelableExtra("cliente");
                openDocumentList();
            } else if (requestCode == 3) {
                if (intent != null) {
                    // Marks the scan flow; every non-OK result clears this flag again.
                    barcodeMode = true;
                    String scannedCode = intent.getStringExtra("code");
                    ToneGenerator generator = new ToneGenerator(5, 100);
                    AppDatabase database = AppDatabase.getInstance(this);
                    // codes[0] is matched against product codes, and codes[1] is passed on to the
                    // quantity dialog.
                    String[] codes = database.getCodBarraData(scannedCode, companyCode);
                    boolean found = false;
                    // The lookup tries three sources in order, and the first match wins: products
                    // on the current page, then addedProducts, then the database for this client.
                    // A match from the second or third source is appended at the end of the
                    // current page. Example: a code found only in addedProducts is inserted at
                    // index items.size() of the current page.
                    for (ProductModel model : getAdapter2().items) {
                        if (model.getCode().equals(codes[0])) {
                            selectedProduct = model;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (ProductModel model : addedProducts) {
                            if (model.getCode().equals(codes[0])) {
                                selectedProduct = model;
                                insertProductAt(getAdapter2().items.size(), model);
                                getAdapter2().items.size();
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // The first element of the parsed result is the product list, priced with
                        // the client's price list and the three general discount percentages.
                        List list = (List) ProductModel.parseProducts(database.getProductForClient(client, codes[0],
                                false, companyCode), this, client.getListapre(), discountPct1, discountPct2,
                                discountPct3, client, companyCode).get(0);
                        // Only the first product loaded for the code is used.
                        if (list.size() > 0) {
                            selectedProduct = (ProductModel) list.get(0);
                            insertProductAt(getAdapter2().items.size(), (ProductModel) list.get(0));
                            getAdapter2().items.size();
                            found = true;
                        }
                    }
                    if (found) {
                        generator.startTone(21, 150);
                        showProductQuantityDialog(codes[1], selectedProduct, -1, null, this);
                    } else {
                        generator.startTone(97, 200);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Informaci\u00f3n", false, false));
                        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                        builder.setMessage("El producto con el c\u00f3digo de barras " + scannedCode
                                + " no se ha encontrado.");
                        builder.setCancelable(false);
                        // The dialog cannot be cancelled, so OK is the only way out, and it
                        // reopens the scanner to keep scanning after a miss.
                        builder.setPositiveButton("OK", (dialogInterface, which) -> openBarcodeScanner());
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView view = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        view.setTypeface(Typeface.DEFAULT);
                    }
                    // The generator is released on the main thread after 150 or 200 ms, the same
                    // durations given to startTone, so the tone can finish first.
                    new Handler(Looper.getMainLooper()).postDelayed(generator::release, found ? 150 : 200);
                }
            } else if (requestCode == 4) {
                barcodeMode = false;
                if (intent != null) {
                    // importSource falls back to "pedido" when the extra is missing or empty, and
                    // savedReportId falls back to "".
                    importSource = intent.getStringExtra("importando") != null
                            && !intent.getStringExtra("importando").equals("")
                            ? intent.getStringExtra("importando") : "pedido";
                    savedReportId = intent.getStringExtra("idreportesaved") != null
                            && !intent.getStringExtra("idreportesaved").equals("")
                            ? intent.getStringExtra("idreportesaved") : "";
                    // loadPedidos(true) runs before the imported products are read from the
                    // intent.
                    loadPedidos(true);
                    receivedProducts = intent.getParcelableArrayListExtra(AppConstants.EXTRA_PRODUCTS);
                    // With filters active, resetFilters(6) is called with clearFilters true only
                    // for that call. Without filters, importProducts runs directly.
                    if (activeFilters.size() > 0) {
                        clearFilters = true;
                        resetFilters(6);
                        clearFilters = false;
                    } else {
                        importProducts();
                    }
                }
            } else if (requestCode == 5) {
                if (intent != null) {
                    applyPreAuthorizedDiscounts(intent);
                }
            } else {
                refreshProductOrder();
            }
        } else {
            // Any result other than RESULT_OK leaves barcode mode.
            barcodeMode = false;
            if (requestCode == 1 && intent != null) {
                ArrayList<ProductModel> returnedProducts = intent.getParcelableArrayListExtra("productos");
                if (returnedProducts != null) {
                    // changed starts true when the number of returned products differs from the
                    // current addedProducts.
                    boolean changed = returnedProducts.size() != addedProducts.size();
                    addedProducts = returnedProducts;
                    for (ProductModel model : returnedProducts) {
                        // A product marked new goes at the end of products and into the shared
                        // newProducts list, and nothing more is checked for it.
                        if (model.isnew) {
                            products.add(model);
                            Wizard_order_2_pro_p1.newProducts.add(model);
                            continue;
                        }
                        // An existing product is replaced at the same index, which keeps the list
                        // order. A quantity that differs from the one held also marks the list as
                        // changed. Example: with equal counts, a returned product with quantity
                        // "3" against "1" in products forces a rebind. Equal counts and equal
                        // quantities replace the models without rebinding.
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getCode().equals(model.getCode())) {
                                if (!changed && !products.get(i).getQuantity().equals(model.getQuantity())) {
                                    changed = true;
                                }
                                List<ProductModel> list = products;
                                list.remove(list.get(i));
                                products.add(i, model);
                                break;
                            }
                        }
                    }
                    if (changed) {
                        bindProductAdapter(products, false);
                    }
                }
            } else if (requestCode == 3) {
                refreshProductOrder();
            }
        }
    }

    // Applies the quantities and discounts returned by DescuentosPreAutActivity to the products of the order.
    private void applyPreAuthorizedDiscounts(Intent intent) {
        // When an extra is missing, the value held before stays in place.
        discountDifference = intent.getDoubleExtra("diferencia", discountDifference);
        discountAmount = intent.getDoubleExtra("descuento", discountAmount);
        discountsById = (HashMap<String, Double>) intent.getSerializableExtra("mapsids");
        String discountId = intent.getStringExtra("dpa");
        ArrayList<String> updatedCodes = new ArrayList<>();
        int index = 0;
        // Iterates over a copy so products can be replaced by position inside the loop. index
        // follows the position in products, since each replacement keeps the size.
        for (ProductModel model : new ArrayList<>(products)) {
            String code = model.getCode();
            if (discountsById.get(code) != null && model.getPreAuthDiscountId().equals(discountId)) {
                updatedCodes.add(code);
                double quantity = discountsById.get(code).doubleValue();
                model.setQuantity(String.valueOf(quantity));
                // Example: a difference of 0 and a discount of 12.5 give "12.5"; any non-zero
                // difference gives "0".
                model.setDiscount(discountDifference == 0.0 ? String.valueOf(discountAmount) : "0");
                // A product enters the order when it gets a non-zero quantity and is not yet
                // flagged "N". It then adds one to the count, adds its code to addedCodes and is
                // flagged "N".
                if (quantity != 0.0 && !model.getAddFlag().equals("N")) {
                    addedCount++;
                    addedCodes.add(code);
                    model.setAddFlag("N");
                    // Parsed before the try block, so a failure here is not caught by that block's
                    // handler.
                    double price = Double.parseDouble(model.price);
                    try {
                        // The first five values returned are used as dto to dto4, the automatic
                        // discounts for the product's group, quantity, category, subcategory and
                        // supplier.
                        double[] discounts = AppDatabase.getInstance(this).findDtoAuto(
                                Wizard_order_2_pro_p1.client, model.grupo_dto,
                                Double.parseDouble(model.getQuantity()), companyCode, model.getCategory(),
                                model.getSubcategory(), model.incremento, model.getSupplier());
                        double dto = discounts[0];
                        double dto1 = discounts[1];
                        double dto2 = discounts[2];
                        double dto3 = discounts[3];
                        double dto4 = discounts[4];
                        String extraDiscount = model.getExtraDiscount();
                        double discountLimit = model.getDiscountLimit();
                        // result[0] is taken as the final price, and price minus result[1] as the
                        // discount value.
                        double[] result = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4,
                                extraDiscount, discountLimit);
                        double finalPrice = result[0];
                        double discountValue = price - result[1];
                        String[] formatted = new String[6];
                        formatted[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                        formatted[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                        formatted[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                        formatted[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                        formatted[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                        formatted[5] = HelperApp.formatNumber(this, model.getExtraDiscount());
                        String discountsText = HelperApp.buildDiscountsText(this, currencySymbol,
                                HelperApp.formatAmount(this, discountValue), formatted);
                        // Works out to result[1]. The general percentages then apply in a cascade.
                        // Example: price 100 and result[1] 80 give netPrice 80. Then 10% gives
                        // general1 8, leaving 72. Then 5% of 72 gives general2 3.6. Then 2% of
                        // 68.4 gives general3 1.368.
                        double netPrice = price - discountValue;
                        double general1 = discountPct1 / 100.0 * netPrice;
                        double afterFirst = netPrice - general1;
                        double general2 = discountPct2 / 100.0 * afterFirst;
                        double general3 = discountPct3 / 100.0 * (afterFirst - general2);
                        // A flag of "0" exempts the product from the three general discounts.
                        if (model.getGeneralDiscountFlag().equals("0")) {
                            general1 = 0.0;
                            general2 = 0.0;
                            general3 = 0.0;
                        }
                        double ivaAmount = 0.0;
                        // a 100% discount keeps the price computed by the discount helper
                        if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                            // IVA is model.iva percent of the taxable amount, and internal taxes
                            // are added on top. Example: taxable 100, iva 21 and impinternos 5
                            // give ivaAmount 21 and finalPrice 126. The IVA amount is also written
                            // to a view in rootView.
                            double taxable = AdapterUtils.netAfterDiscounts(netPrice, general1, general2, general3);
                            ivaAmount = model.iva * taxable / 100.0;
                            ((TextView) rootView.findViewById(R.id.iva))
                                    .setText(currencySymbol + HelperApp.formatAmount(this, ivaAmount));
                            finalPrice = model.impinternos + (taxable + ivaAmount);
                        }
                        // The computed price becomes both the current price and priceoriginal.
                        String priceText = String.valueOf(finalPrice);
                        model.descuentos = discountsText;
                        model.setPrice(priceText);
                        model.priceoriginal = priceText;
                        model.dto = dto;
                        model.dto1 = dto1;
                        model.dto2 = dto2;
                        model.dto3 = dto3;
                        model.dto4 = dto4;
                        model.iva_importe = String.valueOf(ivaAmount);
                    } catch (Exception e) {
                        // If it fails, the error is only logged. The quantity, discount and "N"
                        // flag set above stay on the model, but its price fields are not updated.
                        AdapterUtils.logError(e,
                                new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "),
                                "Wizard2");
                    }
                    // Every earlier copy with the same code is removed, undoing its count and
                    // code. i-- re-checks the index the next item shifted into. Example: one
                    // earlier copy gives a count of +1 then -1, so one copy of the model ends up
                    // in the list.
                    for (int i = 0; i < addedProducts.size(); i++) {
                        if (addedProducts.get(i).getCode().equals(model.getCode())) {
                            addedProducts.remove(i);
                            i--;
                            addedCount--;
                            addedCodes.remove(code);
                        }
                    }
                    // Called before the model is added back to addedProducts.
                    updateBadge();
                    addedProducts.add(model);
                } else if (quantity == 0.0 && model.getAddFlag().equals("N")) {
                    addedCount--;
                    addedCodes.remove(code);
                    model.setAddFlag("S");
                    updateBadge();
                    addedProducts.remove(model);
                }
                // Writes the model back at its position in products, and replaceProduct updates
                // the page being shown.
                List<ProductModel> list = products;
                list.remove(list.get(index));
                products.add(index, model);
                getAdapter2().replaceProduct(model);
            }
            // Advances for every product, matched or not, so index stays equal to the position in
            // products.
            index++;
        }
        AppDatabase database = AppDatabase.getInstance(this);
        // Codes not matched above are products not in the list. A zero quantity removes the code
        // from the order, and any other quantity adds the product freshly loaded from the
        // database, flagged "N", in place of an earlier copy among the products added.
        for (Map.Entry<String, Double> entry : discountsById.entrySet()) {
            // Skips codes already handled by the first pass.
            if (!updatedCodes.contains(entry.getKey())) {
                // The database lookup runs for every such entry, including those with a zero
                // quantity, which never use its result.
                List found = (List) ProductModel.parseProducts(database.getProductForClient(
                        Wizard_order_2_pro_p1.client, entry.getKey(), false, companyCode), this,
                        Wizard_order_2_pro_p1.client.getListapre(), discountPct1, discountPct2, discountPct3,
                        Wizard_order_2_pro_p1.client, companyCode).get(0);
                // Any exception, such as get(0) on an empty result, ends this entry silently, and
                // updateBadge is skipped for it.
                try {
                    // A zero quantity takes the code out of the count, the codes and
                    // addedProducts, finding the product through findProductByCode.
                    if (entry.getValue().doubleValue() == 0.0) {
                        addedCount--;
                        addedCodes.remove(entry.getKey());
                        addedProducts.remove(findProductByCode(entry.getKey()));
                    } else {
                        ((ProductModel) found.get(0)).setQuantity(String.valueOf(entry.getValue()));
                        ((ProductModel) found.get(0)).setAddFlag("N");
                        // An earlier copy among the products added is removed, undoing its
                        // count and code, so the loaded one replaces it.
                        for (int i = addedProducts.size() - 1; i >= 0; i--) {
                            if (addedProducts.get(i).getCode().equals(entry.getKey())) {
                                addedProducts.remove(i);
                                addedCount--;
                                addedCodes.remove(entry.getKey());
                            }
                        }
                        // Added once after the removals above, so each code in the map ends with
                        // one entry in addedProducts and addedCodes.
                        addedCount++;
                        addedCodes.add(entry.getKey());
                        addedProducts.add((ProductModel) found.get(0));
                    }
                    // The badge is refreshed after each entry is handled.
                    updateBadge();
                } catch (Exception e) {}
            }
        }
    }
}
