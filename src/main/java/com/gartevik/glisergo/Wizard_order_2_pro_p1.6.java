/*
 * Drives the product-picking step of an order wizard, where floating action buttons filter, sort
 * and reload a product list. onClick first closes both floating menus and then dispatches on the
 * clicked view's id. Buttons for list-based filters open a FilterDialogFragment, with filterLevel
 * recording which one was opened. Toggle buttons add or remove string codes in the static
 * activeFilters list, restyle the button and start a ProductLoadTask on the thread-pool executor.
 * onConfigurationChanged re-evaluates the display mode and, when it becomes "1", hands the client,
 * user, mode, acopio flag and filters to Wizard_order_2_pro and finishes.
 */
package com.gartevik.glisergo;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import dialogs.FilterDialogFragment;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_order_2_pro_p1
        extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ProductAdapter.ProductActionListener,
        HelperApp.HelperCallback {

    /**
     * Set only by the stock, discount and pre-authorized cycles in onClick: true on the first
     * press, false on the second; the third press leaves it false and removes the cycle's code
     * from activeFilters instead.
     */
    public static boolean onlyStock;
    public static boolean onlyDiscount;
    public static boolean onlyPromo;
    public static boolean isAcopio;
    public static Wizard_order_2_pro_p1 instance;
    public static ClienteModel cliente;
    public static UsuarioModel usuario;
    public static HelperApp h;
    /**
     * Static list of filter codes shared across instances; it must stay an ArrayList<String>
     * because onConfigurationChanged passes it with putStringArrayListExtra.
     */
    public static ArrayList<String> activeFilters;
    /**
     * Records which dialog was opened last: 0 for filter, 1 for filter2, 2 for filter3, 3 for
     * filter5, 4 for filter7.
     */
    public int filterLevel;
    public String lastQuery;
    public HashMap<String, ProductoMasComprado> mostBoughtProducts;
    public String importCode;
    public String lastSync;
    public String customerCode;
    public String documentNumber;
    public List<String> categories;
    public List<String> brandList;
    public List<String> brands;
    public List<String> families;
    public ArrayList cartItems;
    public ProductLoadTask loadTask;
    public EditText inputField;
    public List<String> filteredGroupList;
    public List<String> filteredBrandList;
    public List<ProductModel> products;
    public List<String> filteredFamilyList;
    /**
     * Flipped by the sort_alphabetic button; true means code "4" is in activeFilters and fabCopy
     * shows the star_on icon.
     */
    public boolean loadingFlag;
    public List<String> filteredS;
    /**
     * Flipped by the sort_numeric button; true means code "5" is in activeFilters.
     */
    public boolean editable2;
    public List<String> availableFilters;
    public FloatingActionButton fabCopy;
    public FloatingActionButton fabCart;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton menuButton;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabPrint;
    public FloatingActionButton actionButton;
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabPreAuth;
    public FloatingActionButton fabMostBought;
    public String productMode = "";
    public boolean closeOnBack = false;
    public boolean discountFilterOn = false;
    public boolean discountApplied = false;
    public boolean filterVOn = false;
    public boolean clearAllFilters = false;
    public boolean filterApplied = false;
    /**
     * Three-state counters for the stock, discount and pre-authorized buttons, each cycling 0, 1,
     * 2 and back to 0.
     */
    public int pageNumber = 0;
    public int discountCount = 0;
    public int preAuthCount = 0;
    /**
     * Sort mode chosen by the ordenar_* buttons: "1" to "5", or currentViewMode for the default
     * button.
     */
    public String defaultViewMode = "3";
    public boolean orderSelectMode;
    public String currentViewMode;

    @Override
    public void onClick(View view) {
        // Both menus close on every click and orderSelectMode is cleared, so only the select_order
        // branch leaves it true.
        fabMenu.close(true);
        fabMenu2.close(true);
        orderSelectMode = false;
        switch (view.getId()) {
            case R.id.select_order:
                fabMenu2.setVisibility(View.VISIBLE);
                // Reopens fabMenu2 right after the close above, making it visible and expanded for
                // choosing a sort order.
                fabMenu2.open(true);
                orderSelectMode = true;
                break;
            case R.id.filter:
                filterLevel = 0;
                FilterDialogFragment filter = new FilterDialogFragment();
                // The dialog gets the full option list and a new ArrayList copy of the current
                // selection, so changes made inside the dialog do not touch the stored selection
                // list directly; the last argument is a per-dialog flag.
                filter.setup(8, "Filtros por " + importCode, this, categories, new ArrayList<>(filteredGroupList), closeOnBack);
                // Not cancelable, so back or an outside touch cannot dismiss it; the user must
                // leave through the dialog's own controls.
                filter.setCancelable(false);
                FragmentManager ft = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), importCode, filter, ft);
                break;
            case R.id.filter2:
                filterLevel = 1;
                FilterDialogFragment filter2 = new FilterDialogFragment();
                filter2.setup(8, "Filtros por " + lastSync, this, brands, new ArrayList<>(filteredBrandList), discountFilterOn);
                filter2.setCancelable(false);
                FragmentManager ft2 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), lastSync, filter2, ft2);
                break;
            case R.id.filter3:
                filterLevel = 2;
                FilterDialogFragment filter3 = new FilterDialogFragment();
                filter3.setup(8, "Filtros por " + customerCode, this, brandList, new ArrayList<>(filteredFamilyList), discountApplied);
                filter3.setCancelable(false);
                FragmentManager ft3 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), customerCode, filter3, ft3);
                break;
            case R.id.filter4:
                // Runs only when some filter code is active; clearAllFilters is true only while
                // resetFilters(4) executes.
                if (activeFilters.size() > 0) {
                    clearAllFilters = true;
                    resetFilters(4);
                    clearAllFilters = false;
                }
                break;
            case R.id.filter5:
                filterLevel = 3;
                FilterDialogFragment filter5 = new FilterDialogFragment();
                filter5.setup(8, "Filtros por " + documentNumber, this, families, new ArrayList<>(filteredS), filterVOn);
                filter5.setCancelable(false);
                FragmentManager ft5 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), documentNumber, filter5, ft5);
                break;
            case R.id.filter6:
                if (activeFilters.size() > 0) {
                    // Like filter4, does nothing when no filter code is active.
                    processFilterSelection();
                }
                break;
            case R.id.filter7:
                // Filtro por proveedores de productos
                filterLevel = 4;
                FilterDialogFragment filter7 = new FilterDialogFragment();
                filter7.setup(8, "Filtros por proveedores", this, cartItems, new ArrayList<>(availableFilters), filterApplied);
                filter7.setCancelable(false);
                // Unlike the other filter dialogs, this one is shown directly, with its title
                // doubling as the fragment tag.
                filter7.show(getFragmentManager(), "Filtros por proveedores");
                break;
            case R.id.filter8:
                // Productos más comprados
                if (activeFilters.contains("10")) {
                    activeFilters.remove("10");
                    fabMostBought.setColorNormalResId(R.color.colorAccent);
                    fabMostBought.setLabelText("Productos más comprados");
                    lastQuery = "";
                    mostBoughtProducts.clear();
                    new ProductLoadTask(this).executeOnExecutor
                            (AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                } else if (HelperApp.isOnline(this, true)) {
                    h.loadMostBoughtProducts(cliente.getCode(), usuario);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sort_numeric:
                // XOR with true flips the flag; for example, false becomes true, which adds "5"
                // and colors fabCart primary.
                editable2 = editable2 ^ true;
                if (editable2) {
                    activeFilters.add("5");
                    fabCart.setColorNormalResId(R.color.colorPrimary);
                } else {
                    activeFilters.remove("5");
                    fabCart.setColorNormalResId(R.color.colorAccent);
                }
                loadTask = new ProductLoadTask(this);
                // Each toggle starts a fresh task and overwrites loadTask with it; the two sort
                // toggles pass 1, while the stock, discount and pre-authorized toggles pass 2.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.sort_alphabetic:
                loadingFlag = loadingFlag ^ true;
                if (loadingFlag) {
                    fabCopy.setColorNormalResId(R.color.colorPrimary);
                    fabCopy.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    fabCopy.setColorNormalResId(R.color.colorAccent);
                    fabCopy.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.filter_stock:
                // Filtro por con stock y sin stock
                ArrayList<String> temp3 = new ArrayList<>();
                // ArrayList.add allows duplicates and remove drops only the first match, so this
                // guard keeps at most one "2" and lets the state-2 removal clear it fully.
                if (!activeFilters.contains("2")) {
                    activeFilters.add("2");
                }
                // Trace from 0: the first press sets onlyStock true, labels the button "Con stock"
                // and moves to 1; the second sets it false, labels it "Sin stock" and moves to 2;
                // the third removes "2" just re-ensured above, restores the accent color and
                // returns to 0.
                switch (pageNumber) {
                    case 0:
                        onlyStock = true;
                        fabPrint.setImageResource(R.mipmap.con_stock);
                        fabPrint.setColorNormalResId(R.color.colorPrimary);
                        fabPrint.setLabelText("Con stock");
                        pageNumber = 1;
                        break;
                    case 1:
                        onlyStock = false;
                        fabPrint.setImageResource(R.mipmap.sin_stock);
                        fabPrint.setColorNormalResId(R.color.colorPrimary);
                        fabPrint.setLabelText("Sin stock");
                        pageNumber = 2;
                        break;
                    case 2:
                        activeFilters.remove("2");
                        fabPrint.setImageResource(R.mipmap.con_stock);
                        fabPrint.setColorNormalResId(R.color.colorAccent);
                        fabPrint.setLabelText("Filtrar por stock");
                        pageNumber = 0;
                        break;
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccount:
                // Filtro por descuento
                if (!activeFilters.contains("8")) {
                    activeFilters.add("8");
                }
                // Same three-press cycle as the stock button, driving onlyDiscount and code "8".
                switch (discountCount) {
                    case 0:
                        onlyDiscount = true;
                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText("Con descuento");
                        discountCount = 1;
                        break;
                    case 1:
                        onlyDiscount = false;
                        fabDiscount.setImageResource(R.mipmap.sin_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText("Sin descuento");
                        discountCount = 2;
                        break;
                    case 2:
                        activeFilters.remove("8");
                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorAccent);
                        fabDiscount.setLabelText("Filtrar por descuento");
                        discountCount = 0;
                        break;
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccountpre:
                // Filtrar por descuentos preautorizados
                if (!activeFilters.contains("9")) {
                    activeFilters.add("9");
                }
                // Same three-press cycle, driving onlyPromo and code "9".
                switch (preAuthCount) {
                    case 0:
                        onlyPromo = true;
                        fabPreAuth.setImageResource(R.mipmap.regalito_white);
                        fabPreAuth.setColorNormalResId(R.color.colorPrimary);
                        fabPreAuth.setLabelText("Con dtos. pre autorizados");
                        preAuthCount = 1;
                        break;
                    case 1:
                        onlyPromo = false;
                        fabPreAuth.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        fabPreAuth.setColorNormalResId(R.color.colorPrimary);
                        fabPreAuth.setLabelText("Sin dtos. pre autorizados");
                        preAuthCount = 2;
                        break;
                    case 2:
                        activeFilters.remove("9");
                        fabPreAuth.setImageResource(R.mipmap.regalito_white);
                        fabPreAuth.setColorNormalResId(R.color.colorAccent);
                        fabPreAuth.setLabelText("Dtos. pre autorizados");
                        preAuthCount = 0;
                        break;
                }
                loadTask = new ProductLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.ordenar_por_defecto:
                // Restores the sort mode held in currentViewMode; like every sort button, it then
                // refreshes the button colors through updateFabColors.
                defaultViewMode = currentViewMode;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:
                defaultViewMode = "1";
                updateFabColors();
                break;
            case R.id.ordenar_codigo_desc:
                defaultViewMode = "2";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_asc:
                defaultViewMode = "3";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_desc:
                defaultViewMode = "4";
                updateFabColors();
                break;
            case R.id.ordenar_importe:
                defaultViewMode = "5";
                updateFabColors();
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration cg) {
        // The superclass call is required by Activity before handling the change.
        super.onConfigurationChanged(cg);
        // The display mode is derived from the user's order-visualization permission together with
        // the new configuration, such as a rotation.
        String visualization = HelperApp.getVisualizacion(this, usuario.getPermisos().p_pedidos_visualizacion, cg);
        // Calling getClass() forces a NullPointerException here if no mode came back, before
        // equals is reached.
        visualization.getClass();
        if (visualization.equals("1")) {
            // The current order is saved before control passes to the other activity.
            saveOrder();
            Intent intent = new Intent(this, Wizard_order_2_pro.class);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", productMode);
            intent.putExtra("isacopio", isAcopio);
            // These extra keys ("cliente", "usuario", "mode", "isacopio", "filtros") are what the
            // receiving activity gets, so the filter state carries over to it.
            intent.putStringArrayListExtra("filtros", activeFilters);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so back from the new activity
            // does not return to it.
            finish();
        }
    }

}
