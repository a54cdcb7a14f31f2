/*
 * Screen for the product step of building a sales order: it keeps a cart of selected products,
 * runs delayed product searches, loads the catalogue online or offline, and stores the order as a
 * draft report in the local database. The cart in selectedProducts and the order in order are
 * shared by most methods. saveOrder calls prepareOrder before it computes totals, so the order
 * exists and carries its bonus and surcharge entries first. loadReport rebuilds the cart and order
 * from stored drafts, and updateProductDetail saves the draft before it opens Promociones.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import config.PreferenceUtils;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ConditionModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_order_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    public static String dpaCondicionEmpresa;
    public boolean isFiltered;
    public AlertDialog priceDialog;
    public boolean filterOffers;
    public boolean filterActive;
    public ArrayList<ProductModel> allProducts;
    public LinearLayout bottomBar;
    public boolean filterActive2;
    public String companyCode;
    public boolean forcedFlag;
    public HelperApp helperApp;
    public String comment;
    public ArrayList<String> selectedFilters;
    public double totalAmount2;
    public List<String> categories2;
    public List<String> descriptionList;
    public ClienteModel client;
    public List<String> codeList;
    public UsuarioModel user;
    public List<String> discountList;
    public AppDatabase dbHelper;
    public PedidoModel order;
    public PedidoModel draftOrder;
    public List<Object> displayItems;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabCall;
    public FloatingActionMenu orderMenu;
    public Handler handler;
    public FloatingActionButton fabNext;
    public boolean isAcopio;
    public MenuItem menuItem;
    public String currencySymbol;
    public FloatingActionButton fabCopy;
    /**
     * Cart of selected products. prepareOrder, saveOrder and selectProductById read it, and
     * loadReport replaces it unless it is merging into allProducts.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public int selectedCount = 0;
    public boolean isFinished = false;
    public boolean hasPendingChanges = false;
    public boolean isSyncing = false;
    public boolean isDownloading = false;
    public int filterIndex = 0;
    /**
     * Key under which the draft report is saved or deleted: the client id, or the temporary id
     * when the client id is empty.
     */
    public String barcodeText = "";
    public int columnCount = 0;
    public String filterKey = "";
    /**
     * Search text captured by searchProducts when a search actually starts; filterKey holds the
     * latest typed text even before the delayed search runs.
     */
    public String appliedFilterKey = "";
    public boolean filtersEnabled = true;
    public double minPrice = 0.0;
    public boolean isLoaded;
    /**
     * secondaryButton and customerNote are the report type and the report key used by loadReport,
     * which clears both to empty after each call.
     */
    public String code2;
    public String secondaryButton;
    public String customerNote;
    public boolean hasPendingOrder;
    public boolean isNew;
    /**
     * Handler used to delay search after typing; onQueryTextChange clears every pending message on
     * it.
     */
    public final Handler mainHandler;
    public final RefreshRunnable refreshRunnable;

    /**
     * Creates the order for the client if none exists; otherwise it copies a positive "001" entry
     * value into the discount. It then rebuilds the minimal product array from the cart and
     * attaches the client's payment condition as entry "002".
     */
    public final void prepareOrder() {
        if (order == null) {
            order = new PedidoModel();
            order.cliente = client;
        } else {
            if (order.getBoniRec("001") != null && order.getBoniRec("001").getValue() > 0) {
                order.setDiscount(String.format("%s", order.getBoniRec("001").getValue()));
            }
        }

        // addProductAndSum returns the index to continue from
        ArrayList<ProductMinModel> tempList = new ArrayList<>();
        // The loop advances only to the index that addProductAndSum returns, so that call decides
        // how many cart entries each step consumes.
        for (int i = 0; selectedProducts != null && i < selectedProducts.size(); ) {
            i = AppUtils.addProductAndSum(selectedProducts.get(i), tempList, i, 1);
        }

        // A price type of "-1" overrides any discount set above with minPrice.
        if (client.getPriceType().equals("-1")) {
            order.setDiscount(String.valueOf(minPrice));
        }
        order.setAcopio(isAcopio);

        // Asignamos los mínimos
        order.productMinModel = tempList.toArray(new ProductMinModel[tempList.size()]);

        // The condition is added only when the client has a non-empty code other than "0" and the
        // order has no "002" entry yet, so repeated saves do not stack it.
        if (!client.getConditionCode().equals("0") && client.getConditionCode().length() != 0 && order.getBoniRec("002") == null) {
            ConditionModel conditionFinal = null;

            ArrayList<ConditionModel> conditionModels = ConditionModel.parseList(AppDatabase.getInstance(this).getTableRows("condition"));
            if (conditionModels.size() > 0) {
                // A row matches on both company id and code. Each non-matching row leaves a new
                // empty ConditionModel, so when no row matches, that empty model passes the null
                // check and is still added.
                for (int i = 0; i < conditionModels.size(); i++) {
                    if (conditionModels.get(i).getCompanyId().equals(client.getCompanyId()) && conditionModels.get(i).getCode().toString().equals(client.getConditionCode())) {
                        conditionFinal = conditionModels.get(i);
                        break;
                    } else {
                        conditionFinal = new ConditionModel();
                    }
                }
                if (conditionFinal != null) {
                    BonificacionRecargo boni = new BonificacionRecargo("002", conditionFinal.getRate(), conditionFinal.getDescription(), conditionFinal.getType(), conditionFinal.getMode());
                    order.addBoniRec(boni);
                    order.condition = conditionFinal.getCode().toString();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Clears this filter button: the flag goes false, the accent colour returns, and the list
     * rebuilt by setButtonTag with 0 is stored. resetFabCopy and resetFabCall do the same for
     * their own fields.
     */
    public final void resetFabNext() {
        filterActive = false;
        fabNext.setColorNormalResId(R.color.colorAccent);
        codeList = UiUtils.setButtonTag(0, fabNext);
        hasPendingChanges = false;
    }

    public final void resetFabCopy() {
        filterActive2 = false;
        fabCopy.setColorNormalResId(R.color.colorAccent);
        discountList = UiUtils.setButtonTag(0, fabCopy);
        isSyncing = false;
    }

    /**
     * Besides answering the listener, this shows the bottom bar only when columnCount exceeds 100.
     * It returns isLoaded, which onSelectionChanged sets to true.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        if (columnCount > 100 && bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        }
        return isLoaded;
    }

    public final void resetFabCall() {
        filterOffers = false;
        fabCall.setColorNormalResId(R.color.colorAccent);
        descriptionList = UiUtils.setButtonTag(0, fabCall);
        isFinished = false;
    }

    /**
     * Companies with the "HIBRIDO" setting load through DialogActionListener2 when online and from
     * local data when offline. All others load through DialogColorListener with argument 0, while
     * searchProducts passes 1.
     */
    public final void loadProducts() {

        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new DialogActionListener2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            } else {
                loadOfflineProducts();
            }
        } else {
            new DialogColorListener(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
    }

    /**
     * Delays the search: each keystroke drops pending messages and restarts a 4000 ms timer. For
     * example, typing "a" at 0 s and "ab" at 1 s gives one search for "ab" at 5 s. If isFiltered
     * is set, that one search is skipped, and the flag is cleared afterwards either way.
     */
    @Override
    public final boolean onQueryTextChange(String key2) {
        filterKey = key2;
        mainHandler.removeCallbacksAndMessages(null);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFiltered==false) {
                    searchProducts();// Lanza la carga después del delay
                }
                isFiltered  = false;
            }
        }, 4000);
        return true;
    }

    /**
     * An empty query starts nothing. Otherwise filter "1" is added once, the contains check
     * prevents duplicates, and a search load starts.
     */
    public final void searchProducts() {

        if (!filterKey.equals("")) {
            appliedFilterKey = filterKey;
            isNew = true;
            if (!selectedFilters.contains("" + 1))
                selectedFilters.add("" + 1);
            DialogColorListener dialogColorListener = new DialogColorListener(this);
            dialogColorListener.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            forcedFlag = false;
        }
    }

    @Override
    public final void updateProductDetail(String idProducto, String grupo, boolean visible) {
        // Pasamos el product a Promociones
        Activity promotions = Promociones.instance;
        // Only one Promociones screen is kept: any existing instance is finished before a new one
        // starts.
        if (promotions != null) promotions.finish();
        // The cart is saved as a draft before leaving, so the next screen and any later loadReport
        // see the current selection.
        saveOrder(false);
        Intent productProIntent = new Intent(this, Promociones.class);
        productProIntent.putExtra("cliente", client);
        productProIntent.putExtra("usuario", user);
        productProIntent.putExtra("fromreporte", !visible);
        productProIntent.putExtra("idproduct", idProducto);
        productProIntent.putExtra("grupoproduct", grupo);
        productProIntent.putExtra("sizecarritofinal", selectedCount);
        productProIntent.putExtra("tipo", 0);
        productProIntent.putExtra("mode", getIntent().getStringExtra("mode"));
        productProIntent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio",false));
        productProIntent.putExtra("home", getIntent().getIntExtra("home",0));
        productProIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        productProIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        productProIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        productProIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        productProIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        productProIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        // Request code 6 identifies this launch in the result callback. This screen closes only
        // when visible is true, which also sends fromreporte as false.
        startActivityForResult(productProIntent, 6);
        if (visible) finish();
    }

    /**
     * In display mode "3" the caller gets a "limpiar" result and this screen closes. In other
     * modes, step 4 runs with isDownloading held true for the length of that call.
     */
    public final void clearOrder() {
        if (HelperApp.getVisualizacion(this, user.getConfig().p_pedidos_visualizacion, getResources().getConfiguration()).equals("3")) {
            Intent intent = new Intent();
            intent.putExtra("limpiar", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            isDownloading = true;
            goToStep(4);
            isDownloading = false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down closes both floating menus before the event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
            orderMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onSelectionChanged() {
        isLoaded = true;
        // Each call posts another run of refreshRunnable after 2 s; earlier posts are not removed.
        handler.postDelayed(refreshRunnable, 2000);
    }

    /**
     * Marks the first cart product with a matching id with status "S" and returns it; returns null
     * when the id is not in the cart.
     */
    public final ProductModel selectProductById(String productId) {
        for (int i = 0; i < selectedProducts.size(); i++) {
            if (selectedProducts.get(i).getId().equals(productId)) {
                selectedProducts.get(i).setStatus("S");
                return selectedProducts.get(i);
            }
        }
        return null;
    }

    /**
     * With includeMainOrder false, the cart and the order are replaced by the stored drafts, and
     * the last non-empty row ends up as order. With true, the draft products are appended to
     * allProducts and order is left as it is.
     */
    public final void loadReport(boolean includeMainOrder) {
        dbHelper = AppDatabase.getInstance(this);
        // An empty report type defaults to "pedido", and an empty customerNote means the query
        // uses the client id.
        secondaryButton = secondaryButton.equals("") ? "pedido" : secondaryButton;
        customerNote = customerNote.equals("") ? customerNote : customerNote;
        Cursor cursorReport = dbHelper.queryReporte(secondaryButton, customerNote.equals("") ? client.getId() : customerNote, client.getTempId(), user.getId(), user.getConfig().codigoempresa);


        if (!includeMainOrder)
            selectedProducts = new ArrayList<>();
        if (cursorReport.moveToFirst()) {
            do {
                String dataJson = cursorReport.getString(cursorReport.getColumnIndex("datareporte"));
                // Rows with empty JSON are skipped, but draftOrder keeps its value from an earlier
                // row.
                if (!dataJson.equals("")) {
                    draftOrder = (PedidoModel) UiUtils.parseJson(PedidoModel.class, dataJson);
                    if (!includeMainOrder)
                        order = draftOrder;
                    ArrayList<ProductMinModel> productMinModelList = new ArrayList<>(Arrays.asList(draftOrder.productMinModel));
                    for (int i = 0; i < productMinModelList.size(); i++) {

                        if (!includeMainOrder) {
                            selectedProducts.add(ProductMinModel.toProductModel(productMinModelList.get(i)));
                        } else {
                            allProducts.add(ProductMinModel.toProductModel(productMinModelList.get(i)));
                        }
                    }
                }
            } while (cursorReport.moveToNext());
        }
        // The stored report is deleted after reading when a key was given and it is either another
        // id than the client's or a "presupuesto" report. Acopio orders delete under "isacopio".
        if (!customerNote.equals("") && (!customerNote.equals(client.getId()) || secondaryButton.equals("presupuesto")))
            dbHelper.deleteReporte(isAcopio ? "isacopio" : secondaryButton, customerNote, user.getId(), user.getConfig().codigoempresa);
        cursorReport.close();
        customerNote = "";
        secondaryButton = "";
    }

    public final void saveOrder(boolean exitWithoutSaving) {
        // The order is saved when the cart is non-empty, when there are shared values, or when the
        // caller forces it. Otherwise the stored report is deleted under the client's id, or its
        // temporary id when it has none.
        if (selectedProducts.size() > 0 || PreferenceUtils.sizeOfSharedValue() != 0 || exitWithoutSaving) {
            // filterIndex cycles through 1 to 4: 4 becomes 1, 0 becomes 1, and 3 becomes 4.
            filterIndex = (filterIndex == 4) ? 1 : filterIndex + 1;

            prepareOrder();
            barcodeText = client.getId().equals("") ? client.getTempId() : client.getId();
            currencySymbol = HelperApp.getCurrency(this, client.getCurrencyId()).getSymbol();
            Dictionary totalMap = HelperApp.calculateTotals(this, new ArrayList<>(selectedProducts), order.getBoniRecs(), false, false, currencySymbol);
            // With tax type "IVA_2" the stored total is the bonus-adjusted amount without tax;
            // otherwise it is the plain total.
            double totalDouble = (totalMap.get("KEY_IVA_TYPE").equals("IVA_2")) ? (double) totalMap.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P") : (double) totalMap.get("KEY_TOTAL");
            order.totalCost = String.valueOf(totalDouble);
            // The item count adds the shared values to the cart size, for example 2 shared and 3
            // in the cart give 5.
            order.totalitems = PreferenceUtils.sizeOfSharedValue() + selectedProducts.size();
            order.cliente = client;
            helperApp.saveDraft(isAcopio ? "isacopio" : "pedido", order, comment, barcodeText, user.getId(), user.getConfig().codigoempresa);

        } else {
            barcodeText = client.getId().equals("") ? client.getTempId() : client.getId();
            AppDatabase.getInstance(this).deleteReporte(isAcopio ? "isacopio" : "pedido", barcodeText, user.getId(), user.getConfig().codigoempresa);
            // The in-memory order is kept, but its product array is emptied to match the deleted
            // report.
            if (order != null) order.productMinModel = new ProductMinModel[]{};
        }
    }

    public final void resetSoftInputMode() {
        // priceDialog must already be created, because its window is used here before the
        // activity's own.
        priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideKeyboardView(View view) {
        ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
