/*
 * Handles the results that other screens return to this order-wizard activity, switching on the
 * request code when the result is OK and clearing discountsEnabled otherwise. Depending on the
 * code, it copies returned search and filter extras into the activity's own intent and reloads
 * products, applies a chosen client, resolves a scanned barcode, rebuilds the product list from a
 * returned list, or applies a returned identifier-to-value map with discount and tax repricing.
 * Throughout, selectedProducts, selectedCodes and selectedCount are kept in step and the badge is
 * refreshed through updateBadge. Product reloads run as ProductLoadTask on the AsyncTask thread
 * pool, so they happen off the main thread.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * The activity keeps its working state in public fields that onActivityResult reads and rewrites
 * before it calls the reload, badge and selection helpers.
 */
public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    public MenuItem menuSearch;
    public MenuItem menuFilter;
    public MenuItem menuCart;
    public MenuItem menuCount;
    public boolean filterActive2;
    public ArrayList<ProductModel> filteredProducts;
    public LayerDrawable badgeDrawable;
    /**
     * Set from the "cliente" parcelable of one result, then applied through applySelectedClient;
     * database lookups in this method use client, not this field.
     */
    public ClienteModel selectedClient;
    public int currentPage2;
    public int currentPage3;
    /**
     * Passed to every barcode, product and discount query in this method.
     */
    public String companyCode;
    /**
     * Set to true when a barcode result arrives and to false on any result that is not RESULT_OK.
     */
    public boolean discountsEnabled;
    public ProductModel selectedProduct;
    public HelperApp helperApp;
    public String comment;
    public FastScrollRecyclerView productList;
    /**
     * Read from the "diferencia" extra; when it is 0, the "descuento" value becomes each repriced
     * row's desprea, otherwise desprea is "0".
     */
    public double totalAmount;
    public ProductAdapter adapter;
    public ArrayList<String> selectedFilters;
    /**
     * Read from the "descuento" extra, keeping the previous value when that extra is absent.
     */
    public double totalAmount2;
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    /**
     * Identifier-to-value map from the "mapsids" extra; a zero value deselects the identifier and
     * any other value selects it with that value as its number.
     */
    public HashMap<String, Double> priceMap;
    public List<String> especies;
    public Menu optionsMenu;
    public List<String> familyNames;
    public LinearLayout bottomBar2;
    public View headerView;
    public ClienteModel client;
    public ArrayList groupList;
    public UsuarioModel user;
    public PedidoModel order;
    public com.google.android.material.floatingactionbutton.FloatingActionButton defaultFab;
    public ArrayList extraList;
    public List<Object> displayItems;
    public Intent intent;
    public ArrayList bonusList;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabCart;
    public FloatingActionButton fabCopy;
    public String currencySymbol;
    public FloatingActionButton fabNext;
    /**
     * selectedProducts, selectedCount and selectedCodes describe one selection and are updated
     * together; several branches end by resetting selectedCount to selectedProducts.size().
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean isBackorder = false;
    /**
     * Set back to true when the filter result is applied.
     */
    public boolean autoLoad = true;
    public int resultCount = 0;
    public String keyword = "";
    public boolean isLoaded = false;
    /**
     * minPrice, bonusB and averageCost are passed to ProductModel.parseCursor, and in the
     * repricing pass bonusB and averageCost act as percentages taken off the discounted amount.
     */
    public double minPrice = 0.0;
    public double bonusB = 0.0;
    public double averageCost = 0.0;
    public boolean hasPendingChanges;
    public int offset;
    /**
     * Taken from the "importando" extra, or "pedido" when that extra is null or empty.
     */
    public String secondaryButton;
    /**
     * Taken from the "idreportesaved" extra, or "" when that extra is null or empty.
     */
    public String customerNote;
    /**
     * Set when the returned "opcion" equals R.id.item_count, just before the selected products are
     * shown.
     */
    public boolean hasPendingOrder;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call comes first; request codes not listed in the switch are ignored
        // after it.
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results change products or selection; a cancelled or failed result only
        // clears discountsEnabled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 6:

                    // The badge is refreshed even when data is null, before any selection change
                    // in this branch.
                    updateBadge();

                    if (data != null) {
                        // The returned query, filter ids, titles and checked flags are written
                        // into this activity's own intent, so code that reads getIntent()
                        // afterwards sees the returned filter state.
                        getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));// BUSQUEDA
                        getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));// ID
                        getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));// TITULOS
                        getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));// CHECKEDs
                        getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));// check isSelected
                        getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));// check SearchCode


                        reloadFilters(false);

                        // selectedCodes is rebuilt from selectedProducts; the increments inside
                        // the loop are overwritten by the size assignment below, so with 3
                        // selected products the result is 3 codes and a count of 3.
                        selectedCodes = new ArrayList<>();
                        for (int i = 0; i < selectedProducts.size(); i++) {
                            ++selectedCount;
                            selectedCodes.add(selectedProducts.get(i).getIdentificador());
                        }

                        selectedCount = selectedProducts.size();

                        // When the returned option is R.id.item_count, the current selection is
                        // shown; any other option starts a fresh background product load with
                        // argument 5.
                        if (data.getIntExtra("opcion", 0) == R.id.item_count) {
                            hasPendingOrder = true;
                            showSelectedProducts(false);
                        } else {
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
                        }
                    }
                    break;
                case 55:
                    // The client is read straight from data, and applySelectedClient then applies
                    // it.
                    selectedClient = data.getParcelableExtra("cliente");
                    applySelectedClient();
                    break;
                case 3:
                    if (data != null) {
                        // A scanned code arms discountsEnabled before the lookup runs, whether or
                        // not the product is found.
                        discountsEnabled = true;
                        String code = data.getStringExtra("code");
                        String[] codBarra;

                        // One ToneGenerator at volume 100 on the notification stream serves both
                        // the found and the not-found tone and is released after the tone plays.
                        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

                        AppDatabase appDatabase = AppDatabase.getInstance(this);

                        // Element 0 of the returned array is the product identifier that is
                        // matched below, and element 1 is passed as the first argument of
                        // addProductWithQuantity.
                        codBarra = appDatabase.getCodBarraData(code, companyCode);

                        boolean existe = false;

                        //Buscamos primero si ya esta en el selector de productos
                        for (ProductModel producto : adapter.products) {
                            if (producto.getIdentificador().equals(codBarra[0])) {
                                existe = true;
                                selectedProduct = producto;
                                break;
                            }
                        }

                        //Ahora si no se encontro de los predeterminados, buscamos de los seleccionados
                        if (!existe) {
                            // A product that is selected but not in the current list is appended
                            // to the adapter list so that it can be displayed and edited there.
                            for (ProductModel producto : selectedProducts) {
                                if (producto.getIdentificador().equals(codBarra[0])) {
                                    existe = true;
                                    selectedProduct = producto;
                                    adapter.products.add(producto);
                                    int lastPosition = adapter.products.size();
                                    break;
                                }
                            }
                        }

                        if (!existe) {
                            //Si no esta en ninguno lo buscamos en la base
                            List resultado = ProductModel.parseCursor(
                                    appDatabase.getProductForClient(client, codBarra[0], false, companyCode),
                                    this, client.getListapre(),
                                    minPrice, bonusB, averageCost, client, companyCode);
                            // parseCursor returns a list whose first element is the product list;
                            // only its first product is used and appended to the adapter list.
                            List products = (List) resultado.get(0);
                            if (products.size() > 0) {
                                existe = true;
                                selectedProduct = (ProductModel) products.get(0);
                                adapter.products.add((ProductModel) products.get(0));
                                int lastPosition = adapter.products.size();
                            }
                        }

                        // The handler releases the generator 150 ms later, matching the tone
                        // length, so it is not released while the tone is playing.
                        if (existe) {
                            toneG.startTone(21, 150);
                            new Handler().postDelayed(toneG::release, 150);
                            // The scanned product is added with the code's element 1, -1 and a
                            // null argument, with this activity as the listener.
                            addProductWithQuantity(codBarra[1], selectedProduct, -1, null, this);
                        }

                        if (!existe) {
                            //No se encontro el producto con ese codigo de barras
                            toneG.startTone(97, 200);
                            new Handler().postDelayed(toneG::release, 200);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                            alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                            alertDialogBuilder.setMessage("El producto con el código de barras " + code + " no se ha encontrado.");

                            // The dialog cannot be dismissed by back or outside touch; only the OK
                            // button, handled by WizardCloseListener, closes it.
                            alertDialogBuilder.setCancelable(false);

                            alertDialogBuilder.setPositiveButton("OK", new WizardCloseListener(this));

                            Dialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            Typeface fontTitle = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            // The message view is looked up after show(), because the dialog
                            // creates its content views when it is shown.
                            TextView msgBox = (TextView) alertDialog.findViewById(android.R.id.message);
                            msgBox.setTypeface(Typeface.DEFAULT);
                        }

                    }
                    break;

                case 4:
                    if (data != null) {

                        // An empty string counts as missing, so both "" and an absent extra give
                        // "pedido".
                        secondaryButton = data.getStringExtra("importando") != null && !Objects.equals(data.getStringExtra("importando"), "") ? data.getStringExtra("importando") : "pedido";
                        customerNote = data.getStringExtra("idreportesaved") != null && !Objects.equals(data.getStringExtra("idreportesaved"), "") ? data.getStringExtra("idreportesaved") : "";

                        // Filters are reloaded with true before the returned list is read, and the
                        // choice below depends on selectedFilters.
                        reloadFilters(true);

                        filteredProducts = data.getParcelableArrayListExtra(AppConstants.PRODUCT_LIST);

                        // A non-empty filter selection loads the filtered products and an empty
                        // one loads every product, so selectedFilters must be non-null here.
                        if (selectedFilters.size() > 0) {
                            loadFilteredProducts();
                        } else {
                            loadAllProducts();
                        }
                    }
                    break;

                case 5:
                    if (data != null) {
                        // Both extras fall back to the current field values, so a result without
                        // them keeps the previous amounts.
                        totalAmount = data.getDoubleExtra("diferencia", totalAmount);
                        totalAmount2 = data.getDoubleExtra("descuento", totalAmount2);
                        priceMap = (HashMap) data.getSerializableExtra("mapsids");

                        // Only adapter rows whose getDpa equals this value are updated from the
                        // map; other rows with a mapped identifier are left alone.
                        String dpa = data.getStringExtra("dpa");

                        double price, price2, price3;

                        // Identifiers handled in the adapter pass are collected here so that the
                        // database pass below skips them.
                        ArrayList count = new ArrayList<>();

                        //Asignamos los precios a los productos correspondientes
                        for (int i = 0; i < adapter.products.size(); ++i) {
                            String id = adapter.products.get(i).getIdentificador();
                            // A row is touched only when the map holds a non-null value for its
                            // identifier and the dpa matches.
                            if (priceMap.get(id) != null && adapter.products.get(i).getDpa().equals(dpa)) {
                                count.add(id);
                                price = priceMap.get(id);
                                adapter.products.get(i).setNumber(String.valueOf(price));
                                // For example, totalAmount 0 and totalAmount2 5.0 give desprea
                                // "5.0", while any non-zero totalAmount gives "0".
                                adapter.products.get(i).setDesprea(totalAmount == 0 ? String.valueOf(totalAmount2) : "0");

                                // A non-zero value on a row not yet marked "N" selects it and
                                // reprices it; a row already marked "N" only gets its new number
                                // and desprea.
                                if (price != 0 && !adapter.products.get(i).getEnable().equals("N")) {
                                    ++selectedCount;
                                    selectedCodes.add(id);

                                    adapter.products.get(i).setEnable("N");

                                    // The row's price string is the base for the discount chain,
                                    // and a non-numeric value fails into the catch below.
                                    price2 = Double.parseDouble(adapter.products.get(i).price);

                                    double iva = 0;

                                    try {

                                        AppDatabase db = AppDatabase.getInstance(this);

                                        // findDtoAuto returns five discount percentages, read as
                                        // dto0 to dto4, for this client, discount group and
                                        // number.
                                        double[] dtoListSqlite = db.findDtoAuto(client,
                                                adapter.products.get(i).grupo_dto,
                                                Double.parseDouble(adapter.products.get(i).getNumber()),
                                                companyCode,
                                                adapter.products.get(i).getDtocli(),
                                                adapter.products.get(i).getPrecli(),
                                                adapter.products.get(i).incremento,
                                                adapter.products.get(i).getBulto());

                                        double dto0 = dtoListSqlite[0];
                                        double dto1 = dtoListSqlite[1];
                                        double dto2 = dtoListSqlite[2];
                                        double dto3 = dtoListSqlite[3];
                                        double dto4 = dtoListSqlite[4];

                                        // applyDiscounts returns the discounted price at index 0
                                        // and, at index 1, the amount from which parcialTotal is
                                        // derived as price2 minus that amount.
                                        double[] montoDtos = HelperApp.applyDiscounts(Wizard_order_2_pro.this,
                                                price2,
                                                dto0,
                                                dto1,
                                                dto2,
                                                dto3,
                                                dto4,
                                                adapter.products.get(i).getDesprea(),
                                                adapter.products.get(i).getDtopromo());

                                        price3 = montoDtos[0];

                                        double parcialTotal = (price2 - montoDtos[1]);

                                        String descriptionsText = HelperApp.buildDiscountText(this,
                                                currencySymbol,
                                                HelperApp.formatAmount(this, parcialTotal),
                                                new String[]{
                                                        HelperApp.formatNumber(this, String.valueOf(dto0)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto1)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto2)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto3)),
                                                        HelperApp.formatNumber(this, String.valueOf(dto4)),
                                                        HelperApp.formatNumber(this, adapter.products.get(i).getDesprea())});

                                        // price2 minus parcialTotal equals montoDtos[1], and that
                                        // value is passed to computeRemainder twice, together with
                                        // minPrice and 100.
                                        double total = AdapterUtils.computeRemainder(minPrice, 100.0, (price2 - parcialTotal), (price2 - parcialTotal));

                                        // For example, total 200 with bonusB 10 gives netoPromo 20
                                        // and restar 180; averageCost 5 then gives netoSobreRestar
                                        // 9, so the net total is 171.
                                        double netoPromo = bonusB / 100 * total;

                                        double restar = total - netoPromo;

                                        double baseSobreRestar = averageCost;

                                        double netoSobreRestar = baseSobreRestar / 100 * restar;

                                        // Un descuento del 100% deja el precio calculado por calculateDiscounts
                                        if (dto0 != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {
                                            total = (total - netoPromo - netoSobreRestar);
                                            // iva is treated as a percentage of the net total;
                                            // with iva 21 and a total of 171 the amount is 35.91,
                                            // and price3 is 171 + 35.91 + impinternos.
                                            iva = (adapter.products.get(i).iva * total) / 100;
                                            price3 = total + iva + adapter.products.get(i).impinternos;
                                        }

                                        // When any discount is exactly 100, the block above is
                                        // skipped, so price3 stays at montoDtos[0] and iva_importe
                                        // is stored as 0.
                                        String priceOverredActiveOrderPrice = String.valueOf(price3);

                                        adapter.products.get(i).descuentos = descriptionsText;
                                        adapter.products.get(i).setDescription(priceOverredActiveOrderPrice);
                                        adapter.products.get(i).priceoriginal = priceOverredActiveOrderPrice;
                                        adapter.products.get(i).dto = dto0;
                                        adapter.products.get(i).dto1 = dto1;
                                        adapter.products.get(i).dto2 = dto2;
                                        adapter.products.get(i).dto3 = dto3;
                                        adapter.products.get(i).dto4 = dto4;
                                        adapter.products.get(i).iva_importe = String.valueOf(iva);
                                    } catch (Exception e) {
                                        UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                    }

                                    // Earlier selection entries with this identifier are removed,
                                    // undoing their count and code, before the repriced row is
                                    // added, so replacing a product leaves the count unchanged.
                                    for (int h = 0; h < selectedProducts.size(); ++h) {
                                        if (selectedProducts.get(h).getIdentificador().equals(adapter.products.get(i).getIdentificador())) {
                                            selectedProducts.remove(h);
                                            --selectedCount;
                                            selectedCodes.remove(id);
                                        }
                                    }

                                    updateBadge();
                                    selectedProducts.add(adapter.products.get(i));
                                } else if (price == 0 && adapter.products.get(i).getEnable().equals("N")) {
                                    --selectedCount;
                                    selectedCodes.remove(id);
                                    adapter.products.get(i).setEnable("S");
                                    updateBadge();
                                    selectedProducts.remove(adapter.products.get(i));
                                }
                            }
                        }

                        AppDatabase db = AppDatabase.getInstance(this);

                        // Identifiers in the returned map that matched no row in the adapter list
                        // are loaded from the database instead. A zero value deselects the
                        // identifier, and any other value selects the loaded product with that
                        // value as its number, in place of an earlier selected entry.
                        for (Map.Entry<String, Double> entrys : priceMap.entrySet()) {
                            if (!count.contains(entrys.getKey())) {
                                List resultado = ProductModel.parseCursor(
                                        db.getProductForClient(client, entrys.getKey(), false, companyCode),
                                        Wizard_order_2_pro.this,
                                        client.getListapre(), minPrice, bonusB, averageCost, client, companyCode);
                                List products = (List) resultado.get(0);

                                // In the non-zero branch, an empty database result makes
                                // products.get(0) throw; the empty catch drops that entry, so no
                                // selection change or badge update happens for it.
                                try {
                                    if (entrys.getValue() == 0) {
                                        --selectedCount;
                                        selectedCodes.remove(entrys.getKey());
                                        selectedProducts.remove(findSelectedProduct(entrys.getKey()));
                                    } else {
                                        ((ProductModel) products.get(0)).setNumber(String.valueOf(entrys.getValue()));
                                        ((ProductModel) products.get(0)).setEnable("N");
                                        // An earlier selected entry of the product is removed,
                                        // undoing its count and code, so the loaded one replaces it.
                                        for (int h = selectedProducts.size() - 1; h >= 0; --h) {
                                            if (selectedProducts.get(h).getIdentificador().equals(entrys.getKey())) {
                                                selectedProducts.remove(h);
                                                --selectedCount;
                                                selectedCodes.remove(entrys.getKey());
                                            }
                                        }
                                        ++selectedCount;
                                        selectedCodes.add(entrys.getKey());
                                        selectedProducts.add((ProductModel) products.get(0));
                                    }
                                    updateBadge();
                                }catch (Exception e) {}
                            }
                        }

                        // A single notify after both passes redraws every repriced or reselected
                        // row.
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1:

                    // The same filter extras as in the earlier filter branch are copied into the
                    // activity's intent, here read from data without a null check.
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));// BUSQUEDA
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));// ID
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));// TITULOS
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));// CHECKEDs
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));// check isSelected
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));// check SearchCode

                    // Menu items exist only after the options menu is created, so each is shown
                    // only when it is non-null.
                    if (menuFilter != null) {
                        menuFilter.setVisible(true);
                    }
                    if (menuCart != null) {
                        menuCart.setVisible(true);
                    }

                    autoLoad = true;

                    // selectedCodes is cleared before reloadFilters(false) runs and then replaced
                    // by the returned "array_count" list, which may be null.
                    selectedCodes = new ArrayList<>();
                    reloadFilters(false);
                    selectedCodes = data.getStringArrayListExtra("array_count");

                    // An empty returned list, when an order exists, is refilled from
                    // selectedProducts; the count is then reset to the list size regardless.
                    if (selectedCodes != null && selectedCodes.size() == 0 && order != null) {
                        for (int i = 0; i < selectedProducts.size(); ++i) {
                            ++selectedCount;
                            selectedCodes.add(selectedProducts.get(i).getIdentificador());
                        }
                    }

                    selectedCount = selectedProducts.size();

                    // A true "close" extra finishes the order at once and returns, which skips the
                    // bottom bar, the adapter update and the reload.
                    if (data.getBooleanExtra("close", false)) {
                        finishOrder("", "", true);
                        return;
                    }

                    // The bottom bar is built only once; later filter results reuse the existing
                    // one.
                    if (bottomBar2 == null) {
                        setupBottomBar(false);

                    }

                    if (adapter != null) {
                        // The adapter takes the order's getBoniRec list before redrawing, so order
                        // must be non-null whenever an adapter exists here.
                        adapter.bonificaciones = order.getBoniRec();
                        adapter.notifyDataSetChanged();
                    }

                    // The reload is posted to run 1000 ms later on the main thread, and
                    // ProductLoadTask with argument 5 then runs on the thread pool.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ProductLoadTask(Wizard_order_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
                        }
                    }, 1000);

                    break;
            }
        } else {
            // Any result other than RESULT_OK, whatever the request code, only turns
            // discountsEnabled off.
            discountsEnabled = false;
        }
    }
}
