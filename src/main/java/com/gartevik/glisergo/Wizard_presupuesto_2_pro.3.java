/*
 * Activity for the product step of a budget wizard: it keeps a cart in products, loads a stored
 * draft from the local database into that cart, and writes the cart back as a draft with computed
 * totals and client adjustments. Search input is held back on uiHandler before runSearch starts a
 * LoadProductsTask, while startBudgetLoad chooses between SyncTask, local loading and
 * LoadProductsTask based on a config flag and connectivity. saveBudget calls prepareBudget to
 * rebuild the compact product array and the condition adjustment before totals are computed.
 * loadBudget reads draft JSON into products or importedProducts and may delete the stored record
 * afterwards. Three reset methods return their floating buttons to the accent colour, and any
 * touch-down closes both floating menus.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import config.PreferenceUtils;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ConditionModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONObject;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {
    public boolean loadingFlag;
    public AlertDialog activeDialog;
    public boolean especieLoaded;
    public LinearLayout containerLayout;
    public boolean fabOneReloading;
    public boolean especieFiltered;
    public ArrayList<ProductModel> importedProducts;
    public String companyCode;
    public boolean dirtyFlag;
    public HelperApp appHelper;
    public String budgetCode2;
    public String campaignCode;
    public ArrayList<String> activeFilterCodes;
    public List<String> categoryFilters;
    public ArrayList<ProductMinModel> minProducts;
    public Cursor cursor;
    public List<String> categoryList4;
    public List<String> categoryList2;
    public ClienteModel cliente;
    public List<String> categoryList3;
    public UsuarioModel user;
    public PresupuestoModel budget;
    public FloatingActionButton fabFour;
    public List<Object> extraItems;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabCart;
    public FloatingActionMenu fabMenu3;
    public Handler handler = new Handler();
    public FloatingActionButton fabCategory2;
    public String currencySymbol;
    public MenuItem menuRefresh;
    public FloatingActionButton discountButton;
    public ArrayList<ProductModel> products = new ArrayList<>();
    public int productCount = 0;
    public boolean fabThreeHidden = false;
    public boolean fabOneHidden = false;
    public boolean discountEnabled = false;
    public boolean filterFlag5 = false;
    /**
     * Cycled 1, 2, 3, 4, 1… by each non-empty saveBudget; starts at 0, so the first save makes it
     * 1.
     */
    public int pageIndex2 = 0;
    public String budgetKey = "";
    /**
     * Compared against 100 in isMultiSelect to decide whether containerLayout is shown.
     */
    public int totalCount = 0;
    public String filterKey = "";
    public String lastQueryText = "";
    public boolean conDescuento = false;
    /**
     * Written into the budget's bonifica only when the client's boni2 is "-1".
     */
    public double baseRate = 0.0;
    public String budgetType;
    public String budgetCode;
    public boolean isLoading;
    public String clientNote;
    public boolean dataLoaded;
    public final Handler uiHandler;
    public final PriceRefreshRunnable refreshRunnable;

    /**
     * Ensures budget exists and mirrors the cart. A new budget gets the client; an existing one
     * with a positive "001" percentage copies it as text, e.g. 5.0 formatted with "%s" becomes
     * "5.0".
     */
    public final void prepareBudget() {
        if (budget == null) {
            budget = new PresupuestoModel();
            budget.cliente = cliente;
        } else {
            if (budget.findBonificacionRecargo("001") != null && budget.findBonificacionRecargo("001").getBrPercentage() > 0.0) {
                budget.setBonifica(String.format("%s", budget.findBonificacionRecargo("001").getBrPercentage()));
            }
        }

        ArrayList<modelos.ProductMinModel> productsMin = new ArrayList<>();
        int i = 0;
        // The loop advances only by the index addProductAndSum returns, so that helper controls
        // the step; a null products list leaves productsMin empty.
        for (; products != null && i < products.size(); ) {
            i = AppUtils.addProductAndSum(products.get(i), productsMin, i, 1);
        }

        // Runs after the "001" copy above, so a boni2 of "-1" overrides it with baseRate.
        if (cliente.getBoni2().equals("-1")) {
            budget.setBonifica(String.valueOf(this.baseRate));
        }

        budget.productMinModel = productsMin.toArray(new modelos.ProductMinModel[productsMin.size()]);
        // The lookup runs only when the client has a condition other than "0" or empty and the
        // budget has no "002" entry yet, so repeated saves do not add it twice; e.g. condition
        // "12" with no entry runs it, "0" skips it.
        if ((cliente.getCondicion().equals("0") || cliente.getCondicion().length() == 0) ? false : (budget.findBonificacionRecargo("002") == null)) {

            modelos.ConditionModel condition = null;
            ArrayList<modelos.ConditionModel> conditions = modelos.ConditionModel.fromRows(AppDatabase.getInstance(this).getTableRows("condition"));

            if (conditions.size() > 0) {
                for (i = 0; i < conditions.size(); i++) {

                    // A match needs both the same company and an idRws equal to the client's
                    // condition; the first match wins, and with none the budget is left unchanged.
                    if (conditions.get(i).getEmpresa().equals(cliente.getEmpresa())) {
                        if (conditions.get(i).getIdRws().toString().equals(cliente.getCondicion())) {
                            condition = conditions.get(i);
                            break;
                        }
                    }
                }
                if (condition != null) {
                    BonificacionRecargo bonificacionRecargo = new BonificacionRecargo("002", condition.getTipoAjuste(), condition.getNombre(), condition.getCodigo(), condition.getValorAjuste());
                    budget.putBonificacionRecargo(bonificacionRecargo);
                    budget.condition = condition.getIdRws().toString();
                }
            }
        }

    }

    /**
     * Returns fabCategory2 to the accent colour and stores what setButtonTag gives for tag 0 in
     * categoryList2; the next two reset methods do the same for their own button, list and flags.
     */
    public final void resetFabOne() {
        this.fabOneReloading = false;
        this.fabCategory2.setColorNormalResId(R.color.colorAccent);
        this.categoryList2 = UiUtils.setButtonTag(0, this.fabCategory2);
        this.fabOneHidden = false;
    }

    public final void resetFabTwo() {
        this.especieFiltered = false;
        this.discountButton.setColorNormalResId(R.color.colorAccent);
        this.categoryList3 = UiUtils.setButtonTag(0, this.discountButton);
        this.discountEnabled = false;
    }

    @Override
    public final synchronized boolean isMultiSelect() {

        // Example: totalCount 100 hides the layout, 101 shows it; a null layout is never touched.
        // The return value is isLoading, which onSelectionChanged sets.
        if (this.totalCount <= 100 || this.containerLayout == null) {
            if (!(this.containerLayout == null)) {
                this.containerLayout.setVisibility(LinearLayout.GONE);
            }
        } else {
            this.containerLayout.setVisibility(LinearLayout.VISIBLE);
        }

        return this.isLoading;
    }

    public final void resetFabThree() {
        this.especieLoaded = false;
        this.fabCart.setColorNormalResId(R.color.colorAccent);
        this.categoryList4 = UiUtils.setButtonTag(0, this.fabCart);
        this.fabThreeHidden = false;
    }

    public final void startBudgetLoad() {
        // With "HIBRIDO" enabled for the company, an online device syncs and an offline one loads
        // locally; otherwise the load task runs with argument 0.
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", this.companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                return;
            } else {
                loadLocalProducts();
                return;
            }
        } else {
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            return;
        }
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        this.filterKey = str;
        // Clearing with null drops every pending post on uiHandler, so only the latest keystroke's
        // runnable survives.
        this.uiHandler.removeCallbacksAndMessages(null);
        // Debounce: the search runs only after typing pauses
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // loadingFlag suppresses one pending search and is then cleared, so it skips at
                // most one run.
                if (!Wizard_presupuesto_2_pro.this.loadingFlag) {
                    Wizard_presupuesto_2_pro.this.runSearch();
                }
                Wizard_presupuesto_2_pro.this.loadingFlag = false;
            }
        }, 4000L);
        return true;
    }

    public final void runSearch() {
        // An empty key does nothing. Otherwise it records the query and adds filter code "1"
        // without duplicates before loading with argument 1.
        if (!this.filterKey.equals("")) {
            this.lastQueryText = this.filterKey;
            this.dataLoaded = true;
            if (!this.activeFilterCodes.contains("1")) {
                this.activeFilterCodes.add("1");
            }
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            this.dirtyFlag = false;
        }
    }


    @Override
    public final void openPromotions(String product, String category, boolean finish) {
        // Any running Promociones instance is finished first so the new one replaces it.
        Activity activity = Promociones.instance;
        if (activity != null) {
            activity.finish();
        }
        // Saving with fromPreview false means an empty cart deletes the client's stored draft
        // before leaving.
        saveBudget(false);
        Intent pro_intent = new Intent(this, Promociones.class);
        pro_intent.putExtra("cliente", cliente);
        pro_intent.putExtra("usuario", user);
        // fromreporte is the inverse of finish, so it is true only when this activity stays open.
        pro_intent.putExtra("fromreporte", !finish);
        pro_intent.putExtra("idproduct", product);
        pro_intent.putExtra("grupoproduct", category);
        pro_intent.putExtra("sizecarritofinal", productCount);
        pro_intent.putExtra("tipo", 1);
        pro_intent.putExtra("mode", getIntent().getStringExtra("mode"));
        pro_intent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
        pro_intent.putExtra("home", getIntent().getIntExtra("home", 0));
        startActivityForResult(pro_intent, 6);
        if (finish) {
            finish();
        }
    }

    public final void onSaveOrExit() {
        String viewMode = HelperApp.getVisualizacion(this, this.user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());
        // Mode "3" returns a result carrying "limpiar" true and closes; other modes keep
        // filterFlag5 true only for the duration of the handleAction(4) call.
        if (viewMode.equals("3")) {

            Intent intent = new Intent();
            intent.putExtra("limpiar", true);
            setResult(-1, intent);
            finish();

        } else {
            this.filterFlag5 = true;
            handleAction(4);
            this.filterFlag5 = false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down closes the menus; every event still reaches the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.fabMenu2.close(true);
            this.fabMenu3.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onSelectionChanged() {
        // Each call posts another run of refreshRunnable two seconds later; earlier posts are not
        // removed.
        this.isLoading = true;
        this.handler.postDelayed(this.refreshRunnable, 2000L);
    }

    public final ProductModel selectProduct(String identificador) {


        // Linear scan by identifier: the first match is marked enabled with "S" and returned, or
        // null when nothing matches.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getIdentificador().equals(identificador)) {
                products.get(i).setEnable("S");
                return products.get(i);
            }
        }

        return null;
    }


    /**
     * With append false the cart and budget are replaced by the stored draft; with true only
     * importedProducts is filled and budget is kept.
     */
    public final void loadBudget(boolean append) {

        this.budgetCode2 = getComponentName().getShortClassName().toLowerCase();
        importedProducts = new ArrayList<ProductModel>();
        AppDatabase appDatabase = AppDatabase.getInstance(this);

        // An empty type defaults to "presupuesto", and an empty code makes the query use the
        // client's identifier.
        budgetType = budgetType.equals("") ? "presupuesto" : budgetType;
        budgetCode = budgetCode.equals("") ? "" : budgetCode;

        cursor = appDatabase.queryReporte(budgetType, budgetCode.equals("") ? cliente.getIdentificador() : budgetCode, cliente.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);

        if (!append) {
            products = new ArrayList<>();
        }
        // Only the first column of the first row is read; with no row the empty string makes
        // JSONObject throw, so the catch below runs and nothing is loaded.
        String savedJson = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        if (cursor != null) {
            cursor.close();
        }

        try {

            JSONObject jsonObject = new JSONObject(savedJson);

            Gson gson = new Gson();

            Type typePresupuest = new TypeToken<modelos.PresupuestoModel>() {
            }.getType();

            if (!append) {
                budget = (PresupuestoModel) gson.fromJson(String.valueOf(jsonObject), typePresupuest);
            }

            String productstring = jsonObject.getString("productMinModel");

            minProducts = (new Gson()).fromJson(productstring, new TypeToken<ArrayList<ProductMinModel>>() {
            }.getType());
            for (int i = 0; i <= minProducts.size() - 1; i++) {

                if (!append) {
                    products.add(ProductMinModel.toProductModel(minProducts.get(i)));
                } else {
                    importedProducts.add(ProductMinModel.toProductModel(minProducts.get(i)));
                }
            }
        } catch (Throwable tx) {
            Log.e("My App", "Could not parse malformed JSON");
        }
        // The record is removed after reading when its code differs from the client's identifier
        // or its type is "pedido", so a client's own budget draft is kept.
        if (!budgetCode.equals("")) {
            if (!budgetCode.equals(cliente.getIdentificador()) || budgetType.equals("pedido")) {
                appDatabase.deleteReporte(budgetType, budgetCode, user.getIdentificador(), user.getPermisos().codigoempresa);
            }
        }
        // Clearing both means the next call falls back to the defaults above unless they are set
        // again.
        budgetCode = "";
        budgetType = "";

    }

    public final void saveBudget(boolean fromPreview) {
        // An empty cart with no shared values deletes the client's stored draft. The preview path
        // always saves.
        if (products.size() <= 0 && PreferenceUtils.sizeOfSharedValue() == 0 && !fromPreview) {
            this.budgetKey = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
            AppDatabase.getInstance(this).deleteReporte("presupuesto", this.budgetKey, this.user.getIdentificador(), this.user.getPermisos().codigoempresa);
            if (budget != null) {
                budget.productMinModel = new ProductMinModel[0];
            }
        } else {
            // Wraps after 4, e.g. 4 becomes 1 while 2 becomes 3.
            if (this.pageIndex2 == 4) {
                this.pageIndex2 = 1;
            } else {
                this.pageIndex2++;
            }
            // Must run before totals, since it creates budget when absent and adds the condition
            // adjustment used below.
            prepareBudget();

            // Falls back to idweb when the client's identifier is empty.
            this.budgetKey = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();

            this.currencySymbol = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();

            Dictionary dic = (HelperApp.calculateTotals(this, new ArrayList<>(products), budget.getBonificacionesRecargo(), false, false, this.currencySymbol));
            // With IVA type "IVA_2" the stored total is the discounted amount without tax;
            // otherwise it is KEY_TOTAL.
            double total = dic.get("KEY_IVA_TYPE").equals("IVA_2") ? (double) dic.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P") : (double) dic.get("KEY_TOTAL");
            budget.totalCost = String.valueOf(total);
            // Counts cart lines plus shared values, matching the emptiness check at the top.
            budget.totalitems = products.size() + PreferenceUtils.sizeOfSharedValue();
            budget.cliente = cliente;
            this.appHelper.saveDraft("presupuesto", budget, budgetCode2, budgetKey, user.getIdentificador(), user.getPermisos().codigoempresa);

        }

    }


    public final void configureSoftInput() {
        // Applies the same soft-input mode to the dialog and the activity window; activeDialog
        // must already be set.
        this.activeDialog.getWindow().setSoftInputMode(3);
        getWindow().setSoftInputMode(3);
    }

    /**
     * Hides the soft keyboard attached to the given view's window token.
     */
    public void hideKeyboardView(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
