/*
 * An Android order-wizard screen that lists products for a client and lets the user narrow the
 * list with floating action buttons. The user, client and mode come from the launching intent.
 * Each toggle records a string code in selectedFilters, updates its button's colour, icon or
 * label, and starts a ProductLoadTask on the thread-pool executor. List-based filters open a
 * non-cancelable FilterDialogFragment seeded with a copy of the current selection. A configuration
 * change that resolves to display mode "2" passes the client, user, mode and filters to
 * Wizard_order_2_pro_p1 and finishes this screen.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import config.CommonUtils;
import dialogs.FilterDialogFragment;
import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_order_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActions,
        ProductAdapter.OrderActions,
        HelperApp.HelperCallback {

    /**
     * Set to each newly created instance in onCreate, so the most recent screen can be reached
     * statically.
     */
    public static Wizard_order_2_pro currentActivity;

    public Toolbar toolbar;
    public AppDatabase dbHelper;
    public UsuarioModel user;
    public ClienteModel client;
    public HelperApp helperApp;
    /**
     * Replaced with an empty map when the top-sellers filter "10" is switched off.
     */
    public HashMap<String, ProductoMasComprado> topSellers;

    public FloatingActionButton fabOpen, fabSave, fabCancel, fabDelete, topSellersButton, alphabeticSortButton;
    public FloatingActionMenu actionMenu, orderMenu;

    /**
     * The four labels build the "Filtros por " dialog titles; defaultMode is copied into code2 by
     * the default-sort option.
     */
    public String filterLabel2, filterLabel22, especieLabel, filterLabel5, companyCode, emptyText, defaultMode;

    /**
     * These lists are used in pairs, option list then selection: categoryNames with
     * selectedCategories for dialog 0, categories with discountList for 1, categoryList with
     * pricesList for 2, categories2 with descriptionList for 3, and brands with selectedSuppliers
     * for 4.
     */
    public List<String> categoryNames, categories, categoryList, categories2, codeList,
            selectedCategories, discountList, pricesList, descriptionList, selectedSuppliers;

    public String mode = "";

    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public List<Object> displayItems;
    public Intent intent;
    /**
     * loadCount2, discountFilterMode and loadCount are three-state counters for the stock,
     * discount and pre-authorized-discount buttons, each cycling 0, 1, 2, then back to 0.
     */
    public int currentFilterIndex, homeOption, loadCount2 = 0, discountFilterMode = 0, loadCount = 0;
    /**
     * isLoaded2, isFinished, hasPendingChanges, isDirty and suppliersFlag are passed as the last
     * setup argument to dialogs 0, 1, 2, 3 and 4 respectively.
     */
    public boolean alphabeticSortActive, filterExact, inStockOnly = false,
            discountOnly = false, isBackorder = false, isAcopio, hasPendingOrder,
            isLoaded2 = false, isFinished = false, hasPendingChanges = false, isDirty = false,
            suppliersFlag = false, isReadOnly;
    public ArrayList brands;

    public String code2, comment;
    /**
     * Holds the active filter codes: "2", "4", "5", "8", "9" and "10" are handled in onClick. It
     * is checked for non-emptiness before apply or clear and is forwarded as the "filtros" extra.
     */
    public ArrayList<String> selectedFilters;

    /**
     * Handles every button of both menus. Each click first closes both menus and resets
     * isReadOnly, so only the select_order branch leaves isReadOnly true.
     */
    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        orderMenu.close(true);
        isReadOnly = false;
        switch (v.getId()) {
            case R.id.sort_alphabetic:
                // The flag and the presence of "4" change together, so turning the sort off
                // removes exactly the code it added.
                alphabeticSortActive = !alphabeticSortActive;
                if (alphabeticSortActive) {
                    alphabeticSortButton.setColorNormalResId(R.color.colorPrimary);
                    alphabeticSortButton.setImageResource(R.mipmap.star_on);
                    selectedFilters.add("4");
                } else {
                    alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                    alphabeticSortButton.setImageResource(R.mipmap.star_off);
                    selectedFilters.remove("4");
                }
                // The two sort toggles start the load task with 1; the stock, discount and
                // top-sellers branches use 2.
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.sort_numeric:
                filterExact = !filterExact;
                if (filterExact) {
                    selectedFilters.add("5");
                    fabDelete.setColorNormalResId(R.color.colorPrimary);
                } else {
                    selectedFilters.remove("5");
                    fabDelete.setColorNormalResId(R.color.colorAccent);
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.select_order:
                orderMenu.setVisibility(View.VISIBLE);
                orderMenu.open(true);
                isReadOnly = true;
                break;
            case R.id.filter_stock:
                // The guard stops "2" from being added again while the cycle passes from state 1
                // to 2; it is removed only on the return to 0.
                if (!selectedFilters.contains("2")) {
                    selectedFilters.add("2");
                }
                // Trace from 0: first click gives state 1, inStockOnly true, "Con stock". Second
                // gives state 2, inStockOnly false, "Sin stock", with "2" still listed. Third
                // gives state 0, "2" removed and the accent colour back. So inStockOnly alone
                // cannot tell state 0 from state 2; the presence of "2" can.
                switch (loadCount2) {
                    case 0:
                        loadCount2 = 1;
                        inStockOnly = true;
                        fabOpen.setImageResource(R.mipmap.con_stock);
                        fabOpen.setColorNormalResId(R.color.colorPrimary);
                        fabOpen.setLabelText("Con stock");
                        break;
                    case 1:
                        loadCount2 = 2;
                        inStockOnly = false;
                        fabOpen.setImageResource(R.mipmap.sin_stock);
                        fabOpen.setColorNormalResId(R.color.colorPrimary);
                        fabOpen.setLabelText("Sin stock");
                        break;
                    case 2:
                        loadCount2 = 0;
                        selectedFilters.remove("2");
                        fabOpen.setImageResource(R.mipmap.con_stock);
                        fabOpen.setColorNormalResId(R.color.colorAccent);
                        fabOpen.setLabelText("Filtrar por stock");
                        break;
                }
                // The reload runs after every step, including the reset to state 0.
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccount:
                if (!selectedFilters.contains("8")) {
                    selectedFilters.add("8");
                }
                // Same three-state cycle as the stock filter, driven by discountFilterMode with
                // code "8" and the discountOnly flag.
                switch (discountFilterMode) {
                    case 0:
                        discountFilterMode = 1;
                        discountOnly = true;
                        fabSave.setImageResource(R.mipmap.con_descuento);
                        fabSave.setColorNormalResId(R.color.colorPrimary);
                        fabSave.setLabelText("Con descuento");
                        break;
                    case 1:
                        discountFilterMode = 2;
                        discountOnly = false;
                        fabSave.setImageResource(R.mipmap.sin_descuento);
                        fabSave.setColorNormalResId(R.color.colorPrimary);
                        fabSave.setLabelText("Sin descuento");
                        break;
                    case 2:
                        discountFilterMode = 0;
                        selectedFilters.remove("8");
                        fabSave.setImageResource(R.mipmap.con_descuento);
                        fabSave.setColorNormalResId(R.color.colorAccent);
                        fabSave.setLabelText("Filtrar por descuento");
                        break;
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccountpre:
                if (!selectedFilters.contains("9")) {
                    selectedFilters.add("9");
                }
                // Same three-state cycle, driven by loadCount with code "9" and the isBackorder
                // flag, for the pre-authorized discount button.
                switch (loadCount) {
                    case 0:
                        loadCount = 1;
                        isBackorder = true;
                        fabCancel.setImageResource(R.mipmap.regalito_white);
                        fabCancel.setColorNormalResId(R.color.colorPrimary);
                        fabCancel.setLabelText("Con dtos. pre autorizados");
                        break;
                    case 1:
                        loadCount = 2;
                        isBackorder = false;
                        fabCancel.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        fabCancel.setColorNormalResId(R.color.colorPrimary);
                        fabCancel.setLabelText("Sin dtos. pre autorizados");
                        break;
                    case 2:
                        loadCount = 0;
                        selectedFilters.remove("9");
                        fabCancel.setImageResource(R.mipmap.regalito_white);
                        fabCancel.setColorNormalResId(R.color.colorAccent);
                        fabCancel.setLabelText("Dtos. pre autorizados");
                        break;
                }
                new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter:
                // Each dialog branch stores its own index (0, 1, 2, 3 or 4) in currentFilterIndex
                // before the dialog is built.
                currentFilterIndex = 0;
                FilterDialogFragment dialogFilter = new FilterDialogFragment();
                dialogFilter.setup(0, "Filtros por " + filterLabel2,  this, categoryNames,
                        new ArrayList<String>(selectedCategories), isLoaded2);
                // Not cancelable, so back presses and outside touches do not dismiss the dialog.
                dialogFilter.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel2, dialogFilter,
                        getFragmentManager());
                break;
            case R.id.filter2:
                currentFilterIndex = 1;
                FilterDialogFragment dialogFilter2 = new FilterDialogFragment();
                dialogFilter2.setup(0, "Filtros por " + filterLabel22,  this, categories,
                        new ArrayList<String>(discountList), isFinished);
                dialogFilter2.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel22, dialogFilter2,
                        getFragmentManager());
                break;
            case R.id.filter3:
                currentFilterIndex = 2;
                FilterDialogFragment dialogFilter3 = new FilterDialogFragment();
                dialogFilter3.setup(0, "Filtros por " + especieLabel,  this, categoryList,
                        new ArrayList<String>(pricesList), hasPendingChanges);
                dialogFilter3.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, dialogFilter3,
                        getFragmentManager());
                break;
            case R.id.filter5:
                currentFilterIndex = 3;
                FilterDialogFragment dialogFilter5 = new FilterDialogFragment();
                dialogFilter5.setup(0, "Filtros por " + filterLabel5,  this, categories2,
                        new ArrayList<String>(descriptionList), isDirty);
                dialogFilter5.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel5, dialogFilter5,
                        getFragmentManager());
                break;
            case R.id.filter6:
                // Filters are applied only when at least one code is present; with an empty list
                // the click does nothing.
                if (selectedFilters.size() > 0)
                    applyFilters();
                break;
            case R.id.filter7:
                currentFilterIndex = 4;
                FilterDialogFragment dialogFilter7 = new FilterDialogFragment();
                // The supplier dialog uses the raw brands list and is shown directly with a fixed
                // title instead of through AppUtils.
                dialogFilter7.setup(0, "Filtros por proveedores",  this, brands,
                        new ArrayList<String>(selectedSuppliers), suppliersFlag);
                dialogFilter7.setCancelable(false);
                dialogFilter7.show(getFragmentManager(), "Filtros por proveedores");
                break;
            case R.id.filter8:
                // When "10" is present, the click removes it, restores the button's look, clears
                // emptyText and topSellers, and reloads. When "10" is absent, this branch does not
                // add it; it only requests the client's top purchases through helperApp, and
                // offline it shows the connection toast instead.
                if (selectedFilters.contains("10")) {
                    selectedFilters.remove("10");
                    topSellersButton.setColorNormalResId(R.color.colorAccent);
                    topSellersButton.setLabelText("Productos más comprados");
                    emptyText = "";
                    topSellers = new HashMap<>();
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                } else {
                    if (HelperApp.isOnline(this, true)) {
                        helperApp.loadTopPurchases(client.getIdentificador(), user);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.conexion),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.filter4:
                if (selectedFilters.size() > 0) {
                    // Clearing runs only when some filter code is present.
                    clearFilters();
                }
                break;
            // The sort options only set code2, then refresh the button colours. Code descending is
            // "2", code ascending "1", name ascending "3", name descending "4", amount "5"; the
            // default option copies defaultMode.
            case R.id.ordenar_por_defecto:
                code2 = defaultMode;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_desc:
                code2 = "2";
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:
                code2 = "1";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_asc:
                code2 = "3";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_desc:
                code2 = "4";
                updateFabColors();
                break;
            case R.id.ordenar_importe:
                code2 = "5";
                updateFabColors();
                break;
        }
    }

    /**
     * The display mode comes from the user's p_pedidos_visualizacion permission, resolved by
     * HelperApp.getVisualizacion against the new configuration. Only the result "2" triggers a
     * change; any other value keeps this screen.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String newMode = user.getPermisos().p_pedidos_visualizacion;
        String resolvedMode = HelperApp.getVisualizacion(this, newMode, newConfig);

        switch (resolvedMode) {
            case "2":
                // State is persisted before leaving, so the replacement screen starts from the
                // current order.
                persistState(false);
                Intent intent = new Intent(this, Wizard_order_2_pro_p1.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("mode", mode);
                // The active filter codes travel as "filtros", so the other layout can restore the
                // same filters.
                intent.putStringArrayListExtra("filtros", selectedFilters);
                startActivity(intent);
                // Finishing keeps this screen off the back stack once the other layout is shown.
                finish();
                break;
        }
    }

    /**
     * Reads the launch extras, loads the order and then picks the first screen setup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load content screen
        setContentView(R.layout.activity_wizard_order_2_pro);

        // Created before anything else in onCreate, since the later setup paths and the
        // top-sellers branch of onClick call into helperApp.
        helperApp = new HelperApp(this);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ClearSearchListener(this));

        // ActivityLoadTask runs only while the AppController flag is set. Clearing the flag here
        // means later creations skip it.
        if (AppController.getInstance().initialized) {
            new HelperApp.ActivityLoadTask().execute(this);
            AppController.getInstance().initialized = false;
        }

        currentActivity = this;
        intent = getIntent();
        // The intent must carry "usuario", because its permissions are read below for companyCode.
        user = intent.getParcelableExtra("usuario");
        client = intent.getParcelableExtra("cliente");
        isAcopio = intent.getBooleanExtra("isacopio", false);
        homeOption = intent.getIntExtra("home", 0);
        comment = getComponentName().getShortClassName().toLowerCase();
        // loadOrder(false) runs before selectedProducts is checked in the branch below.
        loadOrder(false);
        intent.getParcelableArrayListExtra("pending");
        mode = intent.getStringExtra("mode");
        intent.getStringExtra("from");
        //SE OBTIENE EL CÓDIGO DE EMPRESA DEL USUARIO
        companyCode = user.getPermisos().codigoempresa;
        // The "frompromociones" extra decides whether the promotion path below is considered at
        // all.
        hasPendingOrder = intent.getBooleanExtra("frompromociones", false);
        // setupScreen(true) runs when the screen was not opened from promotions, or when both the
        // shared value and selectedProducts are empty. Otherwise, an "opcion" extra equal to
        // R.id.item_count leads to loadTopSellers(true), and any other value leads to
        // setupScreen(false).
        if (!hasPendingOrder || (CommonUtils.sizeOfSharedValue() == 0 && selectedProducts.size() == 0)) {
            setupScreen(true);
        } else {
            if (getIntent().getIntExtra("opcion", 0) == R.id.item_count) {
                loadTopSellers(true);
            } else {
                setupScreen(false);
            }
        }
    }
}
