/*
 * Manages the filter state of a product list screen: which filters are applied, the selections
 * behind them and the floating buttons that show them. applyFilters takes one entry from
 * selectedFilters, resets the state and button tied to that filter code, and starts a
 * ProductLoadTask that receives this activity and an integer argument of 1, 2 or 3. The public
 * fields are the state shared between this method and those tasks. Each task runs on AsyncTask's
 * thread-pool executor rather than the default serial one, so loads started in turn may overlap.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ProductoMasComprado;

public class Wizard_order_2_pro extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, helper.ActionHandler.ActionCallbacks, adaptadores.ProductAdapter.ProductActionListener, adaptadores.ProductAdapter.OrderActions, HelperApp.HelperCallback {

    /**
     * Inverted, not set to false, when filter "4" is removed, so its value afterwards depends on
     * its value before.
     */
    public boolean alphabeticSortActive;
    public boolean filterSpecial;
    /**
     * Set back to true on every path that handles at least one applied filter.
     */
    public boolean filtersEnabled = true;
    public boolean filterExact;

    /**
     * Reset to 0 when filter "9" is removed; retryCount and discountFilterMode get the same reset
     * for filters "2" and "8".
     */
    public int loadCount = 0;
    public int discountFilterMode = 0;
    public int currentFilterIndex;
    public int currentPage3 = 0;
    public String filterKey = "";

    public double minPrice = 0.0;
    public int retryCount = 0;

    public FloatingActionButton fabDelete;
    public List<String> selectedTags;
    public FloatingActionButton fabOpen;

    public List<String> codeList;

    public List<String> pricesList;
    public List<String> discountList;
    public List<String> categories2;

    public List <String> especies;
    public List <String> descriptionList;

    /**
     * Replaced by a new empty map when filter "10" is removed. Any other holder of the old map
     * keeps its entries.
     */
    public HashMap<String, ProductoMasComprado> topSellers;
    public FloatingActionButton fabCancel;
    public FloatingActionButton fabSave;
    public String emptyText;

    public ArrayList groupList;
    public ArrayList bonusList;

    public ArrayList orderLines;
    public ArrayList pendingLines;
    public FloatingActionButton alphabeticSortButton;
    public FloatingActionButton topSellersButton;

    public List<String> selectedBrands;
    public List<String> selectedSuppliers;
    public List<Object> displayItems;
    /**
     * String codes matched by the cases in applyFilters. A code with no case gets no reset and no
     * reload.
     */
    public ArrayList<String> selectedFilters;
    public ArrayList selectedSpecies;
    /**
     * draftLines, pendingLines, orderLines, bonusList and groupList are raw lists. Under filter
     * "3" they are copied into the typed lists that match currentFilterIndex 0 to 4.
     */
    public ArrayList draftLines;

    // Removes the most recently applied filter and reloads the products; with no filters left, shows the current page.
    public final void applyFilters() {
        // With no entries, no filter state is reset and only the current page is shown again.
        if (selectedFilters.size()>0) {
            filtersEnabled =true;
            // Switches on the entry that SqlAppender.fromEnd picks from selectedFilters with
            // offset 1. remove(Object) in each case drops the first element equal to that code.
            switch ((String) SqlAppender.fromEnd(selectedFilters, 1)) {
                case "1":
                    selectedFilters.remove("1");
                    filterKey = "";
                    ProductLoadTask fav = new ProductLoadTask(Wizard_order_2_pro.this);
                    // The thread-pool executor lets this load run alongside tasks already started,
                    // instead of queueing behind them.
                    fav.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "2":
                    selectedFilters.remove("2");
                    // Puts the stock button's icon, colour and label back, and clears retryCount
                    // so the stock state starts again from 0.
                    fabOpen.setImageResource(R.mipmap.con_stock);
                    fabOpen.setColorNormalResId(R.color.colorAccent);
                    fabOpen.setLabelText("Filtrar por stock");
                    retryCount = 0;

                    ProductLoadTask con = new ProductLoadTask(Wizard_order_2_pro.this);
                    con.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "4":
                    selectedFilters.remove("4");
                    alphabeticSortActive = !alphabeticSortActive;
                    alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                    alphabeticSortButton.setImageResource(R.mipmap.star_off);
                    ProductLoadTask star = new ProductLoadTask(Wizard_order_2_pro.this);
                    star.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "5":
                    selectedFilters.remove("5");
                    // Inverted like alphabeticSortActive, and only the button colour is reset.
                    filterExact = !filterExact;

                    fabDelete.setColorNormalResId(R.color.colorAccent);

                    ProductLoadTask confab = new ProductLoadTask(Wizard_order_2_pro.this);
                    confab.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "8":
                    selectedFilters.remove("8");
                    // The discount button gets the same stock icon as the other buttons, plus its
                    // own label, and discountFilterMode goes back to 0.
                    fabSave.setImageResource(R.mipmap.con_stock);
                    fabSave.setColorNormalResId(R.color.colorAccent);
                    fabSave.setLabelText("Filtrar por descuento");
                    discountFilterMode = 0;
                    ProductLoadTask dtos = new ProductLoadTask(Wizard_order_2_pro.this);
                    dtos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "9":
                    selectedFilters.remove("9");
                    fabCancel.setImageResource(R.mipmap.con_stock);
                    fabCancel.setColorNormalResId(R.color.colorAccent);
                    fabCancel.setLabelText("Dtos. pre autorizados");
                    loadCount = 0;

                    ProductLoadTask dancel = new ProductLoadTask(Wizard_order_2_pro.this);
                    dancel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;

                case "10":
                    selectedFilters.remove("10");

                    topSellersButton.setColorNormalResId(R.color.colorAccent);
                    topSellersButton.setLabelText("Productos más comprados");
                    // The top-sellers text and map are both emptied before the reload, so the task
                    // starts with no top sellers cached.
                    emptyText = "";
                    topSellers = new HashMap<>();
                    ProductLoadTask topSellersTask = new ProductLoadTask(Wizard_order_2_pro.this);
                    topSellersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "3":
                    // currentFilterIndex chooses one of five selections. Any value outside 0 to 4
                    // matches no case, so nothing loads and no status is shown.
                    switch (currentFilterIndex) {
                        case 0:
                            // Both fields get their own copy of draftLines, so later edits to
                            // draftLines leave them unchanged. For example, with two draft entries
                            // both lists hold those two and a type-3 load starts; with none,
                            // showStatus(4) runs.
                            especies = new ArrayList<>(draftLines);
                            selectedBrands = new ArrayList<>(draftLines);
                            if (draftLines.size() != 0) {
                                ProductLoadTask brand = new ProductLoadTask(Wizard_order_2_pro.this);
                                brand.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                showStatus(4);
                            }
                            break;
                        case 1:
                            // Same pattern as index 0, with pendingLines as the source.
                            codeList = new ArrayList<>(pendingLines);
                            selectedTags = new ArrayList<>(pendingLines);
                            if (pendingLines.size() != 0) {
                                ProductLoadTask mark = new ProductLoadTask(Wizard_order_2_pro.this);
                                mark.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                showStatus(4);
                            }

                            break;
                        case 2:
                            // Same pattern, with orderLines copied into descriptionList and
                            // selectedSuppliers.
                            descriptionList = new ArrayList<>(orderLines);
                            selectedSuppliers = new ArrayList<>(orderLines);
                            if (orderLines.size() != 0) {
                                ProductLoadTask exact = new ProductLoadTask(Wizard_order_2_pro.this);
                                exact.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                showStatus(4);
                            }
                            break;
                        case 3:
                            // Same pattern, with bonusList copied into pricesList and categories2.
                            pricesList = new ArrayList<>(bonusList);
                            categories2 = new ArrayList<>(bonusList);
                            if (bonusList.size() != 0) {
                                ProductLoadTask spec = new ProductLoadTask(Wizard_order_2_pro.this);
                                spec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                showStatus(4);
                            }
                            break;
                        case 4:
                            discountList = new ArrayList<>(groupList);
                            selectedSpecies = new ArrayList<>(groupList);
                            if (groupList.size() != 0) {
                                ProductLoadTask more = new ProductLoadTask(Wizard_order_2_pro.this);
                                more.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            } else {
                                showStatus(4);
                                // Only this empty branch, for index 4, also clears filterSpecial.
                                filterSpecial = false;
                            }
                            break;
                    }
            }
        }else {
            // Shows currentPage3 again without starting a ProductLoadTask.
            showPage(currentPage3);
        }
    }

}
