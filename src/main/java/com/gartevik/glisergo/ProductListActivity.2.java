/*
 * Shows a product list whose filters and sort order are driven by floating action buttons. Most
 * filters are stored as string codes in activeFilterIds, and each toggle starts a LoadProductsTask
 * on the thread pool. The stock, discount and pre-authorized-discount buttons each step through a
 * three-state cycle. Other buttons open FilterDialogFragment instances with a copy of the current
 * selection. When the display mode becomes "2" after a configuration change, the parent voucher's
 * products are gathered and handed, with client, user, mode and filters, to Wizard_order_2_pro_p1,
 * and this activity finishes.
 */
package com.gartevik.glisergo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import dialogs.FilterDialogFragment;
import helper.ActionHandler;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductMinModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Registers itself as the listener for search, clicks, ActionHandler, adapter and HelperApp
 * callbacks, so the filter dialogs and the helper report back to this same instance.
 */
public class ProductListActivity extends AppCompatActivity
implements SearchView.OnQueryTextListener,
View.OnClickListener,
ActionHandler.Listener, ProductAdapter2.ProductCallbacks, HelperApp.Callback {
    /**
     * Reflects the "10" toggle handled by filter8; its label is reset to "Productos más comprados"
     * when that filter is removed.
     */
    public FloatingActionButton fabAdd;
    /**
     * Toggled by sort_alphabetic; while true, "4" is in activeFilterIds and fabAlphabeticSort
     * shows star_on.
     */
    public boolean favoritesOnly;
    /**
     * Toggled by sort_numeric; while true, "5" is in activeFilterIds and fabAdd2 uses
     * colorPrimary.
     */
    public boolean featuredOnly;
    public int searchMode;
    /**
     * Set to 0, 1, 2, 3 or 4 just before a dialog is shown (filter, filter2, filter3, filter5,
     * filter7), so it records which dialog was opened last.
     */
    public int currentFilterType;
    public String brandFilter;
    public String categoryFilter;
    public String especieLabel;
    public int currentPageIndex;
    public String familyFilter;
    public List<String> familyOptions;
    public List<String> groupOptions;
    public List<String> especies;
    public HelperApp helperApp;
    public List<String> filteredCategory2;
    public int topItemPosition;
    public String lastStatus;
    public ArrayList orderLists;
    /**
     * Holds codes such as "2", "4", "5", "8", "9" and "10"; filter4 and filter6 do nothing while
     * it is empty, and it is passed on as the "filtros" extra.
     */
    public ArrayList<String> activeFilterIds;
    public FastScrollRecyclerView productList;
    /**
     * Each dialog receives a new ArrayList built from one of these lists, so changes the dialog
     * makes to its own list do not reach these fields.
     */
    public List<String> categorySelection0;
    public List<String> categorySelection1;
    public List<String> categorySelection2;
    public List<String> categorySelection3;
    public List<String> categorySelection4;
    /**
     * Emptied together with productoMasCompradoMap when the "10" filter is switched off.
     */
    public String searchText2;
    public ClienteModel client;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    public UsuarioModel user;
    public FloatingActionButton fabConfirm;
    public ComprobantePadreModel parentVoucher;
    public FloatingActionButton fabAlphabeticSort;
    public FloatingActionMenu actionMenuFilter;
    public FloatingActionButton fabAdd2;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabAction;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabCart;
    public FloatingActionButton fabCancel;
    public String productMode = "";
    /**
     * Passed unchanged into the matching dialog's setup call, index for index with
     * categorySelection0 to 4.
     */
    public boolean categoryChanged0 = false;
    public boolean categoryChanged1 = false;
    public boolean categoryChanged2 = false;
    public boolean categoryChanged3 = false;
    /**
     * True only while resetAllFilters(4) runs from the filter4 button.
     */
    public boolean isClearingFilters = false;
    public boolean categoryChanged4 = false;
    /**
     * Holds the stock-filter cycle state: 0 = off, 1 = with stock, 2 = without stock.
     */
    public int pageOffset = 0;
    /**
     * Discount-filter cycle state, 0 to 2, with the same pattern as pageOffset.
     */
    public int discountFilterState = 0;
    /**
     * Pre-authorized discount cycle state, 0 to 2; discountFilterState and pageOffset follow the
     * same pattern.
     */
    public int pendingFilterCount = 0;
    /**
     * Meaningful only while "2" is present: true in state 1, false in state 2.
     */
    public boolean hasStock = false;
    public boolean discountOnly = false;
    public boolean hasDescuento = false;
    public double totalAmount = 0.0;
    /**
     * Either defaultSort or one of "1" to "4", set by the ordenar_* buttons.
     */
    public String sortOrder;
    /**
     * Cleared at the start of every click and set again only when select_order opens the sort
     * menu.
     */
    public boolean isBusy;
    public String defaultSort;

    @Override
    public void onClick(View view) {
        // Both menus are closed first, so every action starts from closed menus; select_order then
        // reopens fabMenu itself.
        this.actionMenuFilter.close(true);
        this.fabMenu.close(true);
        this.isBusy = false;
        switch (view.getId()) {
            case com.gartevik.glisergo.R.id.sort_alphabetic: {
                this.favoritesOnly = !this.favoritesOnly;
                if (this.favoritesOnly) {
                    this.fabAlphabeticSort.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                    this.fabAlphabeticSort.setImageResource(com.gartevik.glisergo.R.mipmap.star_on);
                    this.activeFilterIds.add("4");
                } else {
                    this.fabAlphabeticSort.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                    this.fabAlphabeticSort.setImageResource(com.gartevik.glisergo.R.mipmap.star_off);
                    this.activeFilterIds.remove("4");
                }
                // Each toggle reloads right away; the argument is 1 here and 2 in the later filter
                // cases.
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                return;
            }
            case com.gartevik.glisergo.R.id.sort_numeric: {
                this.featuredOnly = !this.featuredOnly;
                if (this.featuredOnly) {
                    this.activeFilterIds.add("5");
                    this.fabAdd2.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                } else {
                    this.activeFilterIds.remove("5");
                    this.fabAdd2.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                return;
            }
            case com.gartevik.glisergo.R.id.filter: {
                this.currentFilterType = 0;
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                // The dialog gets a fresh copy of categorySelection0 and the options in
                // familyOptions, titled "Filtros por " plus brandFilter.
                filterDialogFragment.setup(27, "Filtros por " + this.brandFilter, this, this.familyOptions, new ArrayList<String>(this.categorySelection0), this.categoryChanged0);
                filterDialogFragment.setCancelable(false);
                // Shown through AppUtils.showDialogWithText; the filter7 case below calls show
                // directly with a fixed tag instead.
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.brandFilter, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case com.gartevik.glisergo.R.id.filter2: {
                this.currentFilterType = 1;
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.categoryFilter, this, this.especies, new ArrayList<String>(this.categorySelection1), this.categoryChanged1);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.categoryFilter, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case com.gartevik.glisergo.R.id.filter3: {
                this.currentFilterType = 2;
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.especieLabel, this, this.groupOptions, new ArrayList<String>(this.categorySelection2), this.categoryChanged2);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.especieLabel, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case com.gartevik.glisergo.R.id.filter4: {
                // Nothing to clear when no filter code is active.
                if (this.activeFilterIds.size() <= 0) return;
                // The flag wraps only the resetAllFilters call and is set back to false right
                // after it returns.
                this.isClearingFilters = true;
                this.resetAllFilters(4);
                this.isClearingFilters = false;
                return;
            }
            case com.gartevik.glisergo.R.id.filter5: {
                this.currentFilterType = 3;
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                filterDialogFragment.setup(27, "Filtros por " + this.familyFilter, this, this.filteredCategory2, new ArrayList<String>(this.categorySelection3), this.categoryChanged3);
                filterDialogFragment.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), this.familyFilter, filterDialogFragment, this.getFragmentManager());
                return;
            }
            case com.gartevik.glisergo.R.id.filter6: {
                if (this.activeFilterIds.size() <= 0) return;
                // Guarded like filter4, so removeFilterTag runs only while at least one code is
                // active.
                this.removeFilterTag();
                return;
            }
            case com.gartevik.glisergo.R.id.filter7: {
                this.currentFilterType = 4;
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                // Uses the raw orderLists as options and the fixed title "Filtros por
                // proveedores".
                filterDialogFragment.setup(27, "Filtros por proveedores", this, this.orderLists, new ArrayList<String>(this.categorySelection4), this.categoryChanged4);
                filterDialogFragment.setCancelable(false);
                filterDialogFragment.show(this.getFragmentManager(), "Filtros por proveedores");
                return;
            }
            case com.gartevik.glisergo.R.id.filter8: {
                // If "10" is already active, this click turns it off: it removes the code,
                // restores the label, clears the search text and the most-purchased map, then
                // reloads.
                if (this.activeFilterIds.contains("10")) {
                    this.activeFilterIds.remove("10");
                    this.fabAdd.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                    this.fabAdd.setLabelText("Productos más comprados");
                    this.searchText2 = "";
                    this.productoMasCompradoMap.clear();
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                    return;
                }
                // Turning it on needs connectivity. This branch asks the helper to load
                // most-purchased products for the client's identifier and does not add "10" here.
                if (HelperApp.isOnline(this, true)) {
                    this.helperApp.loadMostPurchasedProducts(this.client.getIdentificador(), this.user);
                    return;
                }
                // Duration 0 is Toast.LENGTH_SHORT; no state changes when offline.
                Toast.makeText(this, this.getString(com.gartevik.glisergo.R.string.conexion), 0).show();
                return;
            }
            case com.gartevik.glisergo.R.id.filter_disccount: {
                // The guard keeps a single "8" entry. ArrayList.remove drops only the first match,
                // so a duplicate would survive state 2's removal.
                if (!this.activeFilterIds.contains("8")) {
                    this.activeFilterIds.add("8");
                }
                // Cycles through: no filter -> with discount -> without discount -> no filter
                switch (this.discountFilterState) {
                    // Any state outside 0 to 2 changes nothing, but "8" is still added and a
                    // reload still starts.
                    default: {
                        break;
                    }
                    case 0: {
                        this.discountOnly = true;
                        this.fabCart.setImageResource(com.gartevik.glisergo.R.mipmap.con_descuento);
                        this.fabCart.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                        this.fabCart.setLabelText("Con descuento");
                        this.discountFilterState = 1;
                        break;
                    }
                    // Trace from state 0: the first click gives discountOnly true and "Con
                    // descuento". The second gives false and "Sin descuento" with "8" still
                    // active. The third removes "8" and returns to 0, leaving discountOnly false.
                    case 1: {
                        this.discountOnly = false;
                        this.fabCart.setImageResource(com.gartevik.glisergo.R.mipmap.sin_descuento);
                        this.fabCart.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                        this.fabCart.setLabelText("Sin descuento");
                        this.discountFilterState = 2;
                        break;
                    }
                    case 2: {
                        this.activeFilterIds.remove("8");
                        this.fabCart.setImageResource(com.gartevik.glisergo.R.mipmap.con_descuento);
                        this.fabCart.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        this.fabCart.setLabelText("Filtrar por descuento");
                        this.discountFilterState = 0;
                    }
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                return;
            }
            case com.gartevik.glisergo.R.id.filter_disccountpre: {
                // Same guard and three-step cycle as the discount filter, using code "9",
                // hasDescuento and fabCancel.
                if (!this.activeFilterIds.contains("9")) {
                    this.activeFilterIds.add("9");
                }
                switch (this.pendingFilterCount) {
                    default: {
                        break;
                    }
                    // State 0 to 1: hasDescuento becomes true and the label reads "Con dtos. pre
                    // autorizados".
                    case 0: {
                        this.hasDescuento = true;
                        this.fabCancel.setImageResource(com.gartevik.glisergo.R.mipmap.regalito_white);
                        this.fabCancel.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                        this.fabCancel.setLabelText("Con dtos. pre autorizados");
                        this.pendingFilterCount = 1;
                        break;
                    }
                    case 1: {
                        this.hasDescuento = false;
                        this.fabCancel.setImageResource(com.gartevik.glisergo.R.mipmap.regalito_white_sin_descuento);
                        this.fabCancel.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                        this.fabCancel.setLabelText("Sin dtos. pre autorizados");
                        this.pendingFilterCount = 2;
                        break;
                    }
                    case 2: {
                        // Returning to state 0 removes "9", so hasDescuento's last value no longer
                        // matters until the next cycle.
                        this.activeFilterIds.remove("9");
                        this.fabCancel.setImageResource(com.gartevik.glisergo.R.mipmap.regalito_white);
                        this.fabCancel.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        this.fabCancel.setLabelText("Dtos. pre autorizados");
                        this.pendingFilterCount = 0;
                    }
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                return;
            }
            case com.gartevik.glisergo.R.id.filter_stock: {
                // Same pattern with code "2", hasStock and fabFilter, using pageOffset as the
                // cycle state.
                if (!this.activeFilterIds.contains("2")) {
                    this.activeFilterIds.add("2");
                }
                switch (this.pageOffset) {
                    default: {
                        break;
                    }
                    case 0: {
                        // State 0 to 1: hasStock true, "Con stock"; the next click sets it false
                        // with "Sin stock", and the third removes "2".
                        this.hasStock = true;
                        this.fabFilter.setImageResource(com.gartevik.glisergo.R.mipmap.con_stock);
                        this.fabFilter.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                        this.fabFilter.setLabelText("Con stock");
                        this.pageOffset = 1;
                        break;
                    }
                    case 1: {
                        this.hasStock = false;
                        this.fabFilter.setImageResource(com.gartevik.glisergo.R.mipmap.sin_stock);
                        this.fabFilter.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
                        this.fabFilter.setLabelText("Sin stock");
                        this.pageOffset = 2;
                        break;
                    }
                    case 2: {
                        this.activeFilterIds.remove("2");
                        this.fabFilter.setImageResource(com.gartevik.glisergo.R.mipmap.con_stock);
                        this.fabFilter.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        this.fabFilter.setLabelText("Filtrar por stock");
                        this.pageOffset = 0;
                    }
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                return;
            }
            case com.gartevik.glisergo.R.id.select_order: {
                // 0 is View.VISIBLE. The menu is shown and opened after the close at the top, and
                // isBusy is set because the reset above cleared it.
                this.fabMenu.setVisibility(0);
                this.fabMenu.open(true);
                this.isBusy = true;
                return;
            }
            case com.gartevik.glisergo.R.id.ordenar_por_defecto: {
                // Restores the sort that defaultSort holds; like the other ordenar_* cases, it
                // leaves the follow-up to updateSortButtons and starts no LoadProductsTask here.
                this.sortOrder = this.defaultSort;
                this.updateSortButtons();
                return;
            }
            case com.gartevik.glisergo.R.id.ordenar_codigo_asc: {
                // The codes follow the button ids: "1" code ascending, "2" code descending, "3"
                // name ascending, "4" name descending.
                this.sortOrder = "1";
                this.updateSortButtons();
                return;
            }
            case com.gartevik.glisergo.R.id.ordenar_codigo_desc: {
                this.sortOrder = "2";
                this.updateSortButtons();
                return;
            }
            case com.gartevik.glisergo.R.id.ordenar_nombre_asc: {
                this.sortOrder = "3";
                this.updateSortButtons();
                return;
            }
            case com.gartevik.glisergo.R.id.ordenar_nombre_desc: {
                this.sortOrder = "4";
                this.updateSortButtons();
                return;
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // Android requires the super call in onConfigurationChanged before any handling of its
        // own.
        super.onConfigurationChanged(configuration);
        String status;
        // Switching on hashCode: "2".hashCode() is 50, the char value of '2'. The equals check
        // below rules out other strings with the same hash, and every other mode returns without
        // action.
        switch ((status = HelperApp.getVisualizacion(this, this.lastStatus, configuration)).hashCode()) {
            default: {
                return;
            }
            case 50: {
                if (!status.equals("2")) return;
                ArrayList arrayList = new ArrayList();
                // With no parent voucher, the new screen still receives an empty product list.
                if (this.parentVoucher != null) {
                    ArrayList<ProductMinModel> arrayList2 = new ArrayList<ProductMinModel>();
                    arrayList2.addAll(Arrays.asList(this.parentVoucher.getProductMinModel()));
                    // The helper returns the next index to read, so the loop ends only when that
                    // index reaches the list size. With a step of 1 and three products, n goes 0,
                    // 1, 2, 3 and stops.
                    int n = 0;
                    while (n < arrayList2.size()) {
                        n = AdapterUtils.addProductAndSum((ProductMinModel)arrayList2.get(n), arrayList, n, 1);
                    }
                }
                // Extras are keyed "cliente", "usuario", "mode", "comprobante padre", "productos"
                // and "filtros", carrying the current state to the next screen.
                Intent intent = new Intent(this, Wizard_order_2_pro_p1.class);
                intent.putExtra("cliente", this.client);
                intent.putExtra("usuario", this.user);
                intent.putExtra("mode", this.productMode);
                intent.putExtra("comprobante padre", this.parentVoucher);
                intent.putParcelableArrayListExtra("productos", arrayList);
                intent.putStringArrayListExtra("filtros", this.activeFilterIds);
                this.startActivity(intent);
                // Finishing right after starting the new screen keeps this list off the back
                // stack.
                this.finish();
            }
        }
    }

}
