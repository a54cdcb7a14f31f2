/*
 * Drives the product-picking step of a budget wizard. It keeps the product list, the state of five
 * chained filters, the stock, discount, pre-authorized and most-bought toggles, and the sort
 * flags, all in public fields. continueToBudgetDetail checks that something was picked and offers
 * to confirm products that have a quantity but are still pending. It then saves the budget and
 * opens Wizard_presupuesto_3_det with request code 1, forwarding the client, the user, the mode,
 * home and the promotion extras this activity received. resetFilters clears either every filter or
 * one filter plus the ones chained after it, then reloads the products on a background task.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ProductAdapter;
import adaptadores.StringViewUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import config.CommonUtils;
import helper.ActionHandler;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener,
        ProductAdapter.OrderActions, HelperApp.HelperCallback {
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabPreDiscount;
    public FloatingActionButton fabFifthFilter;
    public FloatingActionButton fabMostBought;
    public SearchView searchView;
    public SearchView codeSearchView;
    /**
     * These active flags are read in resetFilters to decide whether code "3" may be dropped from
     * activeFilterCodes: it is removed only when no other of the five filters is still active.
     */
    public boolean firstFilterActive;
    public boolean secondFilterActive;
    public boolean alphabeticSortActive;
    public boolean thirdFilterActive;
    public boolean numericSortActive;
    public boolean fourthFilterActive;
    public boolean fifthFilterActive;
    /**
     * Chooses which branch of the partial reset in resetFilters runs (0 to 4). Any other value
     * clears nothing and only triggers the reload.
     */
    public int activeFilterIndex;
    public int itemIndex;
    public int home;
    /**
     * The option lists are rebuilt on reset as new copies of the base lists, so narrowing an
     * option list never alters baseListA, baseListB or baseListC.
     */
    public List<String> thirdFilterOptions;
    public List<String> secondFilterOptions;
    public List<String> fourthFilterOptions;
    public List<String> baseListA;
    public List<String> baseListB;
    public List<String> baseListC;
    public FastScrollRecyclerView productList;
    public ProductAdapter productAdapter;
    /**
     * Holds codes of the filter groups in use; only "3" is touched here, removed once none of the
     * five filters remains active.
     */
    public ArrayList<String> activeFilterCodes;
    public List<String> familyNames;
    public int listIndex;
    public List<String> firstFilterSelection;
    /**
     * The full reset empties mostBoughtKey to "" and replaces mostBoughtMap with a new, empty map.
     */
    public String mostBoughtKey;
    public List<String> secondFilterSelection;
    public HashMap<String, ProductoMasComprado> mostBoughtMap;
    public View rootView;
    public List<String> thirdFilterSelection;
    public ClienteModel cliente;
    public List<String> fourthFilterSelection;
    public UsuarioModel user;
    public List<String> fifthFilterSelection;
    public com.google.android.material.floatingactionbutton.FloatingActionButton fabHelp;
    public List<Object> extraItems;
    public FloatingActionButton fabSortAlphabetic;
    public FloatingActionButton fabSortNumeric;
    public FloatingActionButton fabSecondary;
    public FloatingActionButton fabFirstFilter;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabSecondFilter;
    public FloatingActionButton fabTertiary;
    public FloatingActionButton fabStock;
    public FloatingActionButton fabThirdFilter;
    public FloatingActionButton fabCart;
    public FloatingActionButton fabFourthFilter;
    /**
     * Scanned before leaving the step: an entry counts as pending when its quantity is non-empty
     * and above zero and its status is not "N".
     */
    public ArrayList<ProductModel> products = new ArrayList<>();
    public String mode = "";
    /**
     * Raised by one for each product confirmed from the pending-products dialog, alongside adding
     * its code to confirmedNames.
     */
    public int productCount = 0;
    public ArrayList<String> confirmedNames = new ArrayList<>();
    public boolean firstFilterApplied = false;
    public boolean secondFilterApplied = false;
    public boolean thirdFilterApplied = false;
    public boolean fourthFilterApplied = false;
    /**
     * When true, resetFilters clears every filter and toggle instead of cascading from
     * activeFilterIndex.
     */
    public boolean resetAllFilters = false;
    public boolean fifthFilterApplied = false;
    /**
     * These three counters are set back to 0 only by the full reset.
     */
    public int stockFilterCount = 0;
    public int discountFilterCount = 0;
    public int preAuthFilterCount = 0;
    /**
     * When false, leaving the step without skipSave first calls toggleListMode(false).
     */
    public boolean needsRefresh = true;
    public double baseRate = 0.0;
    public boolean fromPromotions;

    /**
     * Feeds touches on the product list to a GestureDetector built around RecyclerGestureListener.
     * Interception always returns false, so the RecyclerView keeps handling scrolling and clicks
     * itself.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final Callback listener;
        public final GestureDetector gestureDetector;

        /**
         * The callback is kept as the listener field and is also handed to the gesture listener,
         * so both see the same handler.
         */
        public RecyclerTouchListener(Context context, FastScrollRecyclerView recyclerView, ProductClickHandler callback) {
            this.context = context;
            this.listener = callback;
            this.gestureDetector = new GestureDetector(context, new RecyclerGestureListener(this, recyclerView, callback));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
            View child = rv.findChildViewUnder(event.getX(), event.getY());
            // Because of short-circuiting, the detector only receives events that land on a row
            // while a listener is set; touches on empty space between rows are never passed to it.
            if (child != null && this.listener != null && this.gestureDetector.onTouchEvent(event)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent event) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Declares no methods; it only types the stored listener.
         */
        public interface Callback {
        }
    }

    //////////////////////////////////////////////////////////FILTROS
    public final void continueToBudgetDetail(boolean skipSave) {
        // With skipSave false the menu closes and the list mode may be toggled; with skipSave true
        // both steps are skipped, and so is the save in the direct path below.
        if (!skipSave) {
            fabMenu2.close(true);
            if (!needsRefresh) toggleListMode(false);
        }
        // Both sources must be empty to block navigation. For example, an empty products list with
        // a non-empty shared value still goes on.
        if (products.size() <= 0 && CommonUtils.sizeOfSharedValue() == 0) {
            Dialog dialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
            if (dialog != null) dialog.show();
            return;
        }
        ArrayList idxHolder = new ArrayList<>();
        int idx = 0;
        boolean hasUncheckedFlag = false;
        // busca un producto con cantidad que aun no fue confirmado
        while (idx < products.size()) {
            String str = products.get(idx).getQuantity();
            String str2 = products.get(idx).getStatus();
            if (!str.isEmpty() && Float.valueOf(str) > 0.0f && !str2.equals("N")) {
                hasUncheckedFlag = true;
                break;
            }
            idx = AppUtils.addProductAndSum(products.get(idx), idxHolder, idx, 1);
        }
        // This path returns right after showing the dialog. Navigation happens only from the "Sí"
        // button, and "No" leaves the user on this screen.
        if (hasUncheckedFlag) {
            AlertDialog.Builder dialogBuilderInstance = new AlertDialog.Builder(this);
            dialogBuilderInstance.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            dialogBuilderInstance.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogBuilderInstance.setMessage("Su presupuesto tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
            dialogBuilderInstance.setCancelable(false);
            dialogBuilderInstance.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Every product with a positive quantity and a status other than "N" is marked
                    // "N", counted, recorded by code and pushed into the adapter's list. The badge
                    // is refreshed on each one.
                    for (int idxLoop = 0; idxLoop < products.size(); idxLoop++) {
                        if (!products.get(idxLoop).getQuantity().isEmpty() && Float.valueOf(products.get(idxLoop).getQuantity()) > 0.0f) {
                            if (!products.get(idxLoop).getStatus().equals("N")) {
                                products.get(idxLoop).setStatus("N");
                                productCount++;
                                confirmedNames.add(products.get(idxLoop).getCode());
                                updateBadgeCount();
                                updateItems(productAdapter.products, products.get(idxLoop), false);
                            }
                        }
                    }
                    // Notified once after the loop rather than per item, since several rows may
                    // have changed.
                    productAdapter.notifyDataSetChanged();
                    // Saves here whatever skipSave was, because the user has just changed product
                    // statuses.
                    saveBudget(false);
                    // Walks the whole list again with a fresh holder, now that the pending
                    // products carry status "N".
                    ArrayList idxHolder2 = new ArrayList<>();
                    int idx2 = 0;
                    while (products != null && idx2 < products.size()) {
                        idx2 = AppUtils.addProductAndSum(products.get(idx2), idxHolder2, idx2, 1);
                    }
                    // Sends the same extras as the direct path below, so the detail step gets the
                    // same data whichever way it is reached.
                    Intent intent = new Intent(Wizard_presupuesto_2_pro.this, Wizard_presupuesto_3_det.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", user);
                    intent.putExtra("mode", mode);
                    intent.putExtra("home", home);
                    intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                    intent.putExtra("frompromociones", fromPromotions);
                    intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                    intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                    intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                    intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                    intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                    intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                    startActivityForResult(intent, 1);
                }
            });
            dialogBuilderInstance.setNegativeButton("No", new NoOpDialogClickListener());
            Dialog dialogSi = dialogBuilderInstance.create();
            dialogSi.show();
            // The message view only exists after show() has built the dialog, so it is looked up
            // afterwards and then given the default typeface.
            TextView messageView = (TextView) dialogSi.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            messageView.setTypeface(Typeface.DEFAULT);
            return;
        }
        if (!skipSave) {
            saveBudget(false);
        }
        // The promotion values are read from this activity's own launch intent; missing boolean
        // extras become false, and missing string or list extras are passed on as null.
        Intent intent = new Intent(this, Wizard_presupuesto_3_det.class);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", user);
        intent.putExtra("mode", mode);
        intent.putExtra("home", home);
        intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
        intent.putExtra("frompromociones", fromPromotions);
        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        // Request code 1 is used on both paths, so a result from the detail step looks the same
        // whichever path launched it.
        startActivityForResult(intent, 1);
    }

    public final void resetFilters(int i10) {
        // Closes the menu and collapses any open search box before the list is reloaded.
        fabMenu2.close(true);
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!codeSearchView.isIconified()) {
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }
        new ArrayList<String>();
        // Full reset: each of the five filters loses its active and applied flags and gets its
        // button tag reset through StringViewUtils. The stock, discount and pre-authorized buttons
        // get their icons and labels back, both sort flags are cleared and the cart button is
        // hidden.
        if (resetAllFilters) {
            firstFilterActive = false;
            fabFirstFilter.setColorNormalResId(R.color.colorAccent);
            firstFilterSelection = StringViewUtils.setButtonTag(0, fabFirstFilter);
            firstFilterApplied = false;
            secondFilterActive = false;
            fabSecondFilter.setColorNormalResId(R.color.colorAccent);
            secondFilterSelection = StringViewUtils.setButtonTag(0, fabSecondFilter);
            secondFilterApplied = false;
            thirdFilterActive = false;
            fabThirdFilter.setColorNormalResId(R.color.colorAccent);
            thirdFilterSelection = StringViewUtils.setButtonTag(0, fabThirdFilter);
            thirdFilterApplied = false;
            fourthFilterActive = false;
            fabFourthFilter.setColorNormalResId(R.color.colorAccent);
            fourthFilterSelection = StringViewUtils.setButtonTag(0, fabFourthFilter);
            fourthFilterApplied = false;
            fifthFilterActive = false;
            fabFifthFilter.setColorNormalResId(R.color.colorAccent);
            fifthFilterSelection = StringViewUtils.setButtonTag(0, fabFifthFilter);
            fifthFilterApplied = false;
            activeFilterCodes.clear();
            fabStock.setColorNormalResId(R.color.colorAccent);
            fabStock.setImageResource(R.mipmap.con_stock);
            fabStock.setLabelText("Filtrar por stock");
            stockFilterCount = 0;
            fabDiscount.setColorNormalResId(R.color.colorAccent);
            fabDiscount.setImageResource(R.mipmap.con_descuento);
            fabDiscount.setLabelText("Filtrar por descuento");
            discountFilterCount = 0;
            fabPreDiscount.setColorNormalResId(R.color.colorAccent);
            fabPreDiscount.setImageResource(R.mipmap.regalito_white);
            fabPreDiscount.setLabelText("Dtos. pre autorizados");
            preAuthFilterCount = 0;
            fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
            fabSortNumeric.setColorNormalResId(R.color.colorAccent);
            alphabeticSortActive = false;
            numericSortActive = false;
            fabCart.setVisibility(View.GONE);
            // The option lists get new copies of their base lists, so later narrowing cannot
            // change the originals.
            secondFilterOptions = new ArrayList<String>(baseListB);
            thirdFilterOptions = new ArrayList<String>(baseListA);
            fourthFilterOptions = new ArrayList<String>(baseListC);
            fabMostBought.setColorNormalResId(R.color.colorAccent);
            fabMostBought.setLabelText("Productos más comprados");
            mostBoughtKey = "";
            mostBoughtMap = new HashMap<>();
        } else {
            // al quitar un filtro se reinician los filtros que dependen de el
            switch (activeFilterIndex) {
                case 0:
                    firstFilterActive = false;
                    fabFirstFilter.setColorNormalResId(R.color.colorAccent);
                    firstFilterSelection = StringViewUtils.setButtonTag(0, fabFirstFilter);
                    firstFilterApplied = false;
                    resetFabOne();
                    resetFabTwo();
                    resetFabThree();
                    secondFilterOptions = new ArrayList<String>(baseListB);
                    thirdFilterOptions = new ArrayList<String>(baseListA);
                    fourthFilterOptions = new ArrayList<String>(baseListC);
                    // Each case's check leaves out the flag of the filter it resets. Example: with
                    // index 2 and firstFilterActive true, "3" stays in activeFilterCodes.
                    if (!secondFilterActive && !thirdFilterActive && !fourthFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                case 1:
                    resetFabOne();
                    resetFabTwo();
                    resetFabThree();
                    thirdFilterOptions = new ArrayList<String>(baseListA);
                    fourthFilterOptions = new ArrayList<String>(baseListC);
                    if (!firstFilterActive && !thirdFilterActive && !fourthFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                case 2:
                    resetFabTwo();
                    resetFabThree();
                    fourthFilterOptions = new ArrayList<String>(baseListC);
                    if (!firstFilterActive && !secondFilterActive && !fourthFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                case 3:
                    resetFabThree();
                    if (!firstFilterActive && !secondFilterActive && !thirdFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                case 4:
                    fifthFilterActive = false;
                    fabFifthFilter.setColorNormalResId(R.color.colorAccent);
                    fifthFilterSelection = StringViewUtils.setButtonTag(0, fabFifthFilter);
                    fifthFilterApplied = false;
                    if (!firstFilterActive && !secondFilterActive && !thirdFilterActive && !fourthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
            }
        }
        // Runs on every path. THREAD_POOL_EXECUTOR lets the reload run alongside other AsyncTasks
        // instead of waiting on the default serial executor.
        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
    }


    //////////////////////////////////////////////////////////FILTROS

}
