/*
 * Drives the product-selection step of an order wizard: it checks the chosen products before
 * opening Wizard_order_3_det, and it clears product filters before reloading the list.
 * goToOrderDetail scans selectedProducts and, if one has a positive quantity but is not marked
 * "N", asks the user to confirm. Accepting marks those products, updates badge, list and buttons,
 * then starts the next screen for a result with request code 1. resetFilters either wipes all five
 * filter flags, their buttons and working lists when isLoaded2 is set, or clears the filter at
 * currentFilterIndex together with the ones after it. Both reset paths end by starting a
 * ProductLoadTask on the thread-pool executor.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import config.CommonUtils;
import helper.ActionHandler;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Serves as its own search, click, adapter and helper callback target, and keeps its state in
 * public fields shared by the methods below.
 */
public class Wizard_order_2_pro extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        View.OnClickListener, ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActionListener,
        ProductAdapter.OrderActions,
        HelperApp.HelperCallback
{

    public SearchView searchView;
    public SearchView searchViewCompact;
    /**
     * Codes of products confirmed through the warning dialog, appended alongside each
     * selectedCount increment; a product is added once by that path because it is marked "N"
     * first.
     */
    public ArrayList<String> selectedCodes = new ArrayList<String>();
    public int selectedCount = 0;
    public String mode = "";
    /**
     * Products the user has given a quantity; getEnable() equal to "N" means the product is
     * already added, and getNumber() must be empty or parse as a float.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<ProductModel>();
    public int homeOption;
    public int position;

    public FloatingActionButton fabEdit;
    public FloatingActionButton fabCall;
    public FloatingActionButton fabNext;
    public FloatingActionButton fabCopy;
    public FloatingActionButton fabAdd;
    public FloatingActionButton fabOpen;
    public FloatingActionButton fabScan;
    public FloatingActionButton fabCancel;
    public FloatingActionButton topSellersButton;
    public List<String> categories2;
    /**
     * When true, resetFilters clears every filter at once instead of only the filter at
     * currentFilterIndex and those after it.
     */
    public boolean isLoaded2 = false;

    public FloatingActionButton alphabeticSortButton;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabSave;
    public FloatingActionButton fabDelete;
    public FloatingActionButton fabCart;
    public com.google.android.material.floatingactionbutton.FloatingActionButton mainFab;

    public List<String> selectedSuppliers;
    public List<String> codeList;
    public List<String> descriptionList;
    public List<String> discountList;
    public List<String> pricesList;
    /**
     * resetFilters treats filterStock as index 0 and filterSpecial as index 4; each case tests the
     * remaining flags before dropping "3" from selectedFilters.
     */
    public boolean filterStock;
    public boolean filterOffers;
    public boolean filterActive;
    public boolean filterActive2;
    public boolean filterSpecial;
    /**
     * Expected to be 0 to 4; any other value makes the partial reset match no case and only reload
     * the list.
     */
    public int currentFilterIndex;

    public boolean filterExact;

    public FloatingActionMenu actionMenu;

    /**
     * A full reset clears these together with filterStock, filterOffers, filterActive,
     * filterActive2 and filterSpecial, in that order.
     */
    public boolean isFinished = false;
    public boolean hasPendingChanges = false;
    public boolean isSyncing = false;
    public boolean isDownloading = false;
    public boolean isDirty = false;
    /**
     * retryCount, discountFilterMode and loadCount return to 0 when fabOpen, fabScan and fabCancel
     * are reset.
     */
    public int retryCount = 0;

    public int discountFilterMode = 0;
    public int loadCount = 0;


    public ClienteModel client;
    public UsuarioModel user;

    public FastScrollRecyclerView recyclerView;
    public ProductAdapter adapter;
    public ArrayList<String> selectedFilters;
    public List<String> auxiliaryList;

    public List<Object> displayItems;
    /**
     * barcodeList, brandList and categories2 hold the unfiltered values; resets copy them into
     * categories, brandNames and categoryList, so later edits to the working lists leave these
     * sources intact.
     */
    public List<String> barcodeList;
    public List<String> brandList;
    public List<String> categoryList;
    public List<String> categories;
    public List<String> brandNames;

    public boolean isAcopio;
    public double accumulatedValue = 0.0;
    /**
     * Passed to the next screen as the "frompromociones" extra.
     */
    public boolean hasPendingOrder;

    /**
     * When false, goToOrderDetail switches the list back with toggleListMode(false) before
     * leaving.
     */
    public boolean autoLoad = true;

    public HashMap<String, ProductoMasComprado> topSellers;
    public String emptyText;

    public boolean alphabeticSortActive;

    /**
     * When fromCartButton is true, the menu close, the list-mode toggle and the updateButtons call
     * on the no-dialog path are all skipped. If nothing is selected and CommonUtils reports no
     * shared values, only a message dialog is shown.
     */
    public final void goToOrderDetail(boolean fromCartButton) {

        if (!fromCartButton) {
            actionMenu.close(true);
            if (!autoLoad) {
                toggleListMode(false);
            }
        }

        // Proceeds even with an empty selectedProducts when CommonUtils still holds shared values;
        // the scan below then does nothing and the next screen opens directly.
        if (selectedProducts.size() > 0 || CommonUtils.sizeOfSharedValue() != 0) {

            ArrayList<ProductModel> verifyArray = new ArrayList<ProductModel>();

            int i = 0;
            boolean dialogShow = false;
            // Stops at the first product with a positive quantity whose enable is anything but
            // "N". Other products go to addProductAndSum, whose return value becomes the next
            // index, so the loop's progress rests on that call. Example: quantities "" then "2"
            // with enable "S" stop the loop on the second product and show the dialog.
            while (i < selectedProducts.size()) {

                String conteo = selectedProducts.get(i).getNumber();
                String enable = selectedProducts.get(i).getEnable();

                // The empty check comes first so Float.valueOf never sees an empty string; any
                // other non-numeric quantity makes it throw NumberFormatException. "0" and "-1"
                // both fail the > 0 test.
                if (conteo.isEmpty() || !(Float.valueOf(conteo) > 0) || enable.equals("N")) {

                    i = AppUtils.addProductAndSum(selectedProducts.get(i), verifyArray, i, 1);

                } else {

                    dialogShow = true;
                    break;
                }
            }

            if (dialogShow) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro.this);

                builder.setCustomTitle(HelperApp.createDialogTitle(
                        Wizard_order_2_pro.this,
                        getString(R.string.dialog_pago_tit),
                        false,
                        false));

                builder.setIcon(R.mipmap.ic_warning_black_24dp);

                builder.setMessage("Su pedido tiene productos sin confirmar.\n\n"
                        + "¿Desea continuar de todos modos?\n\n"
                        + "Recuerde deslizar el producto hacia la derecha para añadirlo al pedido.");

                // Not cancelable, so the dialog closes only through Sí or No.
                builder.setCancelable(false);

                // BOTÓN SÍ
                builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {

                        // Every product with a positive quantity that is not yet added is marked
                        // "N". It is also counted in selectedCount and its code is appended to
                        // selectedCodes. This uses the same numeric test as above, so "0.0" or an
                        // empty quantity are skipped here.
                        for (int i = 0; i < selectedProducts.size(); i++) {

                            if (!selectedProducts.get(i).getNumber().isEmpty()
                                    && Float.valueOf(selectedProducts.get(i).getNumber()) > 0
                                    && !selectedProducts.get(i).getEnable().equals("N")) {

                                selectedProducts.get(i).setEnable("N");
                                selectedCount++;
                                selectedCodes.add(selectedProducts.get(i).getIdentificador());
                                updateBadge();

                                updateProductInList(adapter.products, selectedProducts.get(i), false);
                            }
                        }

                        // One full refresh after the loop, since several rows may have changed,
                        // then the buttons are updated for the new selection.
                        adapter.notifyDataSetChanged();
                        updateButtons(false);

                        ArrayList<ProductModel> f = new ArrayList<ProductModel>();

                        int i = 0;

                        while (selectedProducts != null && i < selectedProducts.size()) {

                            i = AppUtils.addProductAndSum(selectedProducts.get(i), f, i, 1);
                        }

                        // Carries client, user, mode and flags, a fixed paging value "1" and order
                        // "12", plus the promo_* values copied unchanged from this activity's own
                        // intent. Request code 1 identifies this result when the screen returns.
                        Intent intent = new Intent(Wizard_order_2_pro.this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", client);
                        intent.putExtra("usuario", user);
                        intent.putExtra("mode", mode);
                        intent.putExtra("isacopio", isAcopio);
                        intent.putExtra("home", homeOption);
                        intent.putExtra("cantidadpaginacion", "1");
                        intent.putExtra("orden", "12");
                        intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                        intent.putExtra("frompromociones", hasPendingOrder);
                        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                        startActivityForResult(intent, 1);
                    }
                });

                // BOTÓN NO
                builder.setNegativeButton("No", new EmptyOkClickListener());
                Dialog dial = builder.create();
                dial.show();

                // The message view exists only after show(), so the lookup must follow it; the
                // message is then set to the default typeface.
                TextView messageTextView = (TextView) dial.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageTextView.setTypeface(Typeface.DEFAULT);


            } else {

                // On the cart-button path the buttons are left as they are.
                if (!fromCartButton) {
                    updateButtons(false);
                }

                // Same extras and request code as the confirmed-dialog path above, so both routes
                // open the next screen identically.
                Intent intent = new Intent(Wizard_order_2_pro.this, Wizard_order_3_det.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("mode", mode);
                intent.putExtra("isacopio", isAcopio);
                intent.putExtra("home", homeOption);
                intent.putExtra("cantidadpaginacion", "1");
                intent.putExtra("orden", "12");

                intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                intent.putExtra("frompromociones", hasPendingOrder);

                intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                startActivityForResult(intent, 1);
            }

        } else {

            // createMessageDialog may return null, so showing it is guarded.
            Dialog dialog = HelperApp.createMessageDialog(
                    this,
                    getString(R.string.debe_seleccionar_producto),
                    "",
                    "De acuerdo"
            );

            if (dialog != null) {
                dialog.show();
            }
        }
    }

    public final void resetFilters(int filtro) {



        // The menu and search views are collapsed first so the UI matches the reset before the
        // list reloads.
        actionMenu.close(true);


        // With a query present, the first setIconified(true) clears the text and the second
        // collapses the view; with no query, one call is enough and the second has no further
        // effect.
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true); // Vuelve al estado original
        }

        if(!searchViewCompact.isIconified()) {
            searchViewCompact.setIconified(true);
            searchViewCompact.setIconified(true); // Vuelve al estado original
        }

        final List<String> actualList = new ArrayList<String>();

        // Full reset: every filter flag, its paired state, each filter button's colour, tag, icon
        // and label, the sort state and the working lists return to their starting values.
        if(isLoaded2) {

            filterStock = false;

            fabEdit.setColorNormalResId(R.color.colorAccent);
            // The list returned by setButtonTag(0, button) replaces that filter's selection list;
            // the same pattern repeats for each filter button below.
            selectedSuppliers = UiUtils.setButtonTag(0, fabEdit);
            isFinished = false;

            filterOffers = false;

            fabCall.setColorNormalResId(R.color.colorAccent);
            codeList = UiUtils.setButtonTag(0, fabCall);
            hasPendingChanges = false;

            filterActive = false;

            fabNext.setColorNormalResId(R.color.colorAccent);
            descriptionList = UiUtils.setButtonTag(0, fabNext);
            isSyncing = false;

            filterActive2 = false;

            fabCopy.setColorNormalResId(R.color.colorAccent);
            discountList = UiUtils.setButtonTag(0, fabCopy);
            isDownloading = false;

            filterSpecial = false;

            fabAdd.setColorNormalResId(R.color.colorAccent);
            pricesList = UiUtils.setButtonTag(0, fabAdd);
            isDirty = false;


            // The full path empties selectedFilters completely, while the partial path only
            // removes the "3" entry.
            selectedFilters.clear();

            fabOpen.setColorNormalResId(R.color.colorAccent);
            fabOpen.setImageResource(R.mipmap.con_stock);
            fabOpen.setLabelText("Filtrar por stock");
            retryCount = 0;

            fabScan.setColorNormalResId(R.color.colorAccent);
            fabScan.setImageResource(R.mipmap.con_descuento);
            fabScan.setLabelText("Filtrar por descuento");
            discountFilterMode = 0;

            fabCancel.setColorNormalResId(R.color.colorAccent);
            fabCancel.setImageResource(R.mipmap.regalito_white);
            fabCancel.setLabelText("Dtos. pre autorizados");
            loadCount = 0;

            alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
            fabDelete.setColorNormalResId(R.color.colorAccent);

            alphabeticSortActive = false;
            filterExact=false;
            fabFilter.setVisibility(View.GONE);

            // Fresh copies, so the next round of filtering starts from the unfiltered sources
            // without changing them.
            categories = new ArrayList<String>(barcodeList);
            brandNames = new ArrayList<String>(brandList);
            categoryList = new ArrayList<String>(categories2);

            topSellersButton.setColorNormalResId(R.color.colorAccent);
            topSellersButton.setLabelText("Productos más comprados");

            emptyText = "";
            // A new empty map replaces the top-seller data instead of clearing the old instance.
            topSellers = new HashMap<>();
        }else {

            // Clearing a filter also resets every filter after it. Example: index 2 runs
            // resetActiveFilter and resetSecondActiveFilter and restores categoryList, leaving
            // filterStock, filterOffers, categories and brandNames untouched.
            switch (this.currentFilterIndex) {
                case 0:
                    filterStock = false;

                    fabEdit.setColorNormalResId(R.color.colorAccent);
                    selectedSuppliers = UiUtils.setButtonTag(0, fabEdit);
                    isFinished = false;


                    resetOffersFilter();
                    resetActiveFilter();
                    resetSecondActiveFilter();
                    categories = new ArrayList<String>(barcodeList);
                    brandNames = new ArrayList<String>(brandList);
                    categoryList = new ArrayList<String>(categories2);
                    // The flags tested exclude the one just cleared and are read after the reset
                    // helpers run; "3" leaves selectedFilters only when none of them is still set.
                    if (!filterOffers && !filterActive && !filterActive2 && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                case 1:
                    resetOffersFilter();
                    resetActiveFilter();
                    resetSecondActiveFilter();
                    brandNames = new ArrayList<String>(brandList);
                    categoryList = new ArrayList<String>(categories2);
                    if (!filterStock && !filterActive && !filterActive2 && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                case 2:
                    resetActiveFilter();
                    resetSecondActiveFilter();
                    categoryList = new ArrayList<String>(categories2);
                    if (!filterStock && !filterOffers && !filterActive2 && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                case 3:

                    resetSecondActiveFilter();
                    if (!filterStock && !filterOffers && !filterActive && !filterSpecial)
                        selectedFilters.remove("3");
                    break;
                case 4:
                    // Index 4 is last, so it resets only its own flag, button and state and calls
                    // no helper.
                    filterSpecial = false;

                    fabAdd.setColorNormalResId(R.color.colorAccent);
                    pricesList = UiUtils.setButtonTag(0, fabAdd);
                    isDirty = false;
                    if (!filterStock && !filterOffers && !filterActive && !filterActive2)
                        selectedFilters.remove("3");
                    break;
            }

        }

        // Runs on the thread-pool executor, so the reload can overlap other AsyncTasks instead of
        // queueing behind them on the default serial executor; the argument 4 is passed to the
        // task unchanged.
        new ProductLoadTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);

    }


}
