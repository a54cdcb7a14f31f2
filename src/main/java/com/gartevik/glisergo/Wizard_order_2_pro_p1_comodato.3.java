/*
 * Activity that shows a client's products in a paged, grouped grid, where the user narrows and
 * sorts them with floating menus, a delayed text search, a barcode scanner and per-product
 * dialogs. Each filter, sort or undo action changes shared state (filter lists, flags,
 * activeFilters and button colours) and then starts a ProductLoadTask on the thread pool with a
 * mode of 0 to 3. refreshProductList rebuilds the pager from a product list. activeFilters records
 * filter codes in the order they were applied, and removeLastFilter works back from its end, using
 * the per-position backup lists that updateTabValues fills. Many fields are static, so every
 * instance shares their values and they outlive a single activity instance.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter2;
import adaptadores.ProductPagerAdapter;
import helper.BadgeDrawable;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Acts as its own search listener, click listener, product adapter callback and helper callback,
 * so those components call back into this activity directly.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    /**
     * Static; openGallery passes the client and user to GalleryActivity as the "cliente" and
     * "usuario" extras.
     */
    public static ClienteModel client;
    public static UsuarioModel user;
    /**
     * Passed to updateResultsCount when removeLastFilter is called with no recorded filter left.
     */
    public static int defaultOperation;
    public String modo = "";
    public static ViewPager pager;
    public boolean discountFilterOn;
    public FloatingActionMenu fabMenu;
    public FloatingActionMenu menuOrden;
    public FloatingActionButton addButton;
    public FloatingActionButton btnFiltroRubro;
    public FloatingActionButton btnFiltroEspecie;
    public FloatingActionButton btnFiltroProveedor;
    public FloatingActionButton btnFiltroDescuentos;
    public FloatingActionButton botonDtosPre;
    public FloatingActionButton botonNumerico;
    public FloatingActionButton botonAlfabetico;
    public FloatingActionButton botonComprados;
    public FloatingActionButton botonDescuento;
    public FloatingActionButton botonStock;
    public FloatingActionButton btnOrdenDefecto;
    public FloatingActionButton btnOrdenCodigoAsc;
    public FloatingActionButton btnOrdenCodigoDesc;
    public FloatingActionButton btnOrdenNombreAsc;
    public FloatingActionButton btnOrdenNombreDesc;
    public FloatingActionButton btnSeleccionarOrden;
    public FloatingActionButton fabConfirm;
    public int addedCount = 0;
    public static boolean filterFlagOne = false;
    public static boolean filterFlagTwo = false;
    public static boolean filterFlagThree = false;
    public static boolean filterFlagFour = false;
    public static boolean filterFiveActive = false;
    /**
     * Filter codes in the order they were applied; removeLastFilter dispatches on the last one and
     * handles "1", "2", "3", "4", "5", "8", "9" and "10". updateTabValues adds "3" at most once.
     */
    public static ArrayList<String> activeFilters;
    public static HelperApp helper;
    public static ArrayList displayNames;
    public static List<String> categoryFilter;
    public static List<String> brandFilter;
    public List<String> discountFilterList;
    public static List<String> groupFilter;
    public List<String> discountNames;
    public static List<String> listFourValues;
    public List<String> rubrosSeleccionados;
    public List<String> especiesSeleccionadas;
    public List<String> brandFilterList;
    public List<String> currentValues;
    /**
     * Snapshots of the selection for positions 0 to 4, taken just before updateTabValues
     * overwrites it. removeLastFilter restores from them and then empties them, so each position
     * can be undone by one step.
     */
    public ArrayList backupOne;
    public ArrayList backupTwo;
    public ArrayList backupThree;
    public ArrayList backupFour;
    public ArrayList backupFive;
    public boolean activo1 = false;
    public boolean activo2 = false;
    public boolean activo3 = false;
    public boolean activo5 = false;
    public boolean activoProveedores = false;
    /**
     * Text most recently typed in the search box; set to empty when the search filter "1" is
     * undone.
     */
    public static String lastQuery = "";
    public static String lastQuery2 = "";
    /**
     * These three states are reset to 0 when their filters ("8", "2" and "9") are undone.
     */
    public int discountFilterLevel = 0;
    public int estadoStock = 0;
    public int estadoDtosPre = 0;
    public static boolean firstLoad2 = true;
    public boolean cargaInicial;
    public String sortMode = "0";
    /**
     * Index 0 to 4 that chooses which of the five filter lists updateTabValues writes and
     * removeLastFilter restores.
     */
    public int selectedPosition;
    public String defaultFilterCode;
    public List<ProductModel> allProducts;
    public ArrayList<ProductModel> products2;
    public String[] dialogOptions;
    public String[] filterOptions;
    public static ProductPagerAdapter productAdapter;
    public static TextView filterLabel;
    public LayerDrawable badgeDrawable;

    public int columns = 2;
    public String boxConfig = "111000000";
    /**
     * When true, the next delayed search run skips applySearch. That run always sets the flag back
     * to false, so it suppresses at most one search.
     */
    public boolean cargando;
    public static String codigoSeleccionado = "-1";
    public String imageModel;
    public String groupKey;
    public String categoryKey;
    /**
     * Sort code that updateFabColors matches against "1" to "5" and against defaultFilterCode;
     * refreshProductList copies it into the adapter's sortKey.
     */
    public String criterioOrden;
    public View contentView;
    public EditText searchInput;
    public String extraCode;

    /**
     * Maps codes to display names; used to turn the position-4 selection into displayNames.
     */
    public HashMap<String, String> codeLookup;
    public HashMap<String, ProductoMasComprado> productosMasComprados;
    public String codigoCategorias;
    public String codigoEmpresa;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts;
    public List<String> productNames;
    public LinkedHashMap<String, ArrayList<String>> subGroupMap;
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;

    /**
     * Bound to the main looper, so the delayed search runs on the UI thread; it holds the single
     * pending search run.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Applies the chosen values to the active filter; the previous selection is kept so removeLastFilter can restore it
    public final void updateTabValues(List<String> values, boolean isActive) {
        // Code "3" covers this whole group of list filters for every position. It is added once
        // and removeLastFilter never removes it.
        if (!activeFilters.contains("3")) {
            activeFilters.add("3");
        }

        // Backups one to four are emptied on every call, and only the one for the position handled
        // below is refilled. Undo for any other of those positions therefore finds an empty backup
        // and clears the filters. backupFive is not emptied here.
        backupOne.clear();
        backupTwo.clear();
        backupThree.clear();
        backupFour.clear();

        switch (selectedPosition) {
            case 0:
                // The incoming list is stored by reference in both rubrosSeleccionados and
                // categoryFilter, so both fields name the same list until one of them is
                // reassigned.
                backupOne = new ArrayList(rubrosSeleccionados);
                filterFlagOne = true;
                btnFiltroRubro.setColorNormalResId(R.color.colorPrimary);
                btnFiltroRubro.setTag(1);
                rubrosSeleccionados = values;
                activo1 = isActive;
                categoryFilter = values;

                // A new top-level selection recomputes the names found under the chosen keys of
                // camposPorProducto, then calls resetBrandFilter before the reload.
                productNames = HelperApp.collectChildren(camposPorProducto, values);
                resetBrandFilter();
                break;

            case 1:
                backupTwo = new ArrayList(especiesSeleccionadas);
                filterFlagTwo = true;
                addButton.setColorNormalResId(R.color.colorPrimary);
                addButton.setTag(1);
                especiesSeleccionadas = values;
                activo2 = isActive;
                brandFilter = values;
                break;

            case 2:
                backupThree = new ArrayList(brandFilterList);
                filterFlagThree = true;
                btnFiltroEspecie.setColorNormalResId(R.color.colorPrimary);
                btnFiltroEspecie.setTag(1);
                brandFilterList = values;
                activo3 = isActive;
                groupFilter = values;

                // Same pattern as position 0: discountNames is rebuilt from subGroupMap for the
                // chosen keys, then resetDiscountFilter runs.
                discountNames = HelperApp.collectChildren(subGroupMap, values);
                resetDiscountFilter();
                break;

            case 3:
                backupFour = new ArrayList(discountFilterList);
                filterFlagFour = true;
                btnFiltroDescuentos.setColorNormalResId(R.color.colorPrimary);
                btnFiltroDescuentos.setTag(1);
                discountFilterList = values;
                activo5 = isActive;
                listFourValues = values;
                break;

            case 4:
                backupFive = new ArrayList(currentValues);
                filterFiveActive = true;
                btnFiltroProveedor.setColorNormalResId(R.color.colorPrimary);
                btnFiltroProveedor.setTag(1);
                currentValues = values;
                activoProveedores = isActive;
                // Codes are translated one by one through codeLookup with their order kept; for
                // example values ["A", "B"] give the looked-up name of "A" followed by that of
                // "B".
                ArrayList<String> displayNames_ = new ArrayList<>();
                for (String item : values) {
                    String displayName = HelperApp.getValueForKey(item, codeLookup);
                    displayNames_.add(displayName);
                }
                displayNames = displayNames_;

                break;
        }

        // The mode-3 reload runs on the shared pool executor, so it can overlap with loads started
        // by other actions.
        new Wizard_order_2_pro_p1_comodato.ProductLoadTask(Wizard_order_2_pro_p1_comodato.this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
    }

    @Override
    public final boolean onQueryTextChange(final String query) {
        // Stored on every keystroke, including an empty string when the box is cleared.
        lastQuery = query;
        // A null token removes every pending message and callback on this handler, so each
        // keystroke cancels the previously scheduled search. Typing "ab" and then "abc" within 4
        // seconds leads to one run, 4 seconds after the last change.
        handler.removeCallbacksAndMessages(null);
        // Wait for typing to pause before searching
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!cargando) {
                    applySearch();
                }
                cargando = false;
            }
        }, 4000L);
        // Returning true tells SearchView that this listener handled the change.
        return true;
    }

    public final void updateFabColors() {
        // Code "1" highlights btnOrdenCodigoAsc, "2" btnOrdenCodigoDesc, "3" btnOrdenNombreAsc and
        // "4" btnOrdenNombreDesc. "5" leaves all four in the accent colour, and any other code
        // leaves their colours as they were.
        btnSeleccionarOrden.setColorNormalResId(R.color.colorPrimary);
        switch (criterioOrden) {
            case "1":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorPrimary);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
            case "2":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorPrimary);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
            case "3":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorPrimary);
                break;
            case "4":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorPrimary);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
            case "5":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
        }
        // A match with the default code overrides the switch: the default button gets the primary
        // colour, and the four sort buttons and fabConfirm return to accent.
        if (criterioOrden.equals(defaultFilterCode)) {
            btnOrdenDefecto.setColorNormalResId(R.color.colorPrimary);
            btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
            btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
            btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
            btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
            fabConfirm.setColorNormalResId(R.color.colorAccent);
        } else {
            btnOrdenDefecto.setColorNormalResId(R.color.colorAccent);
        }
        // Colours are set first, then the mode-1 reload is queued and the sort menu is hidden.
        new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        menuOrden.setVisibility(View.GONE);
    }

    // Undoes the most recently applied filter
    public final void removeLastFilter() {
        // Each undo raises firstLoad2 before the branch for the last code runs.
        if (activeFilters.size() > 0) {
            firstLoad2 = true;
            switch ((String) ListUtils.getFromEnd(activeFilters, 1)) {
                case "1":
                    // List.remove(Object) drops the first matching code, and the stored search
                    // text is emptied before the mode-1 reload.
                    activeFilters.remove("1");
                    lastQuery = "";
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    return;
                case "2":
                    activeFilters.remove("2");
                    botonStock.setImageResource(R.mipmap.con_stock);
                    botonStock.setColorNormalResId(R.color.colorAccent);
                    botonStock.setLabelText("Filtrar por stock");
                    estadoStock = 0;
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                // Undo restores the list for the current selectedPosition from its backup.
                case "3":
                    switch (selectedPosition) {
                        case 0:
                            // The restored lists are copies, so they don't share storage with the
                            // backup that is cleared next. Example: applying [A] and then [B] at
                            // position 0 leaves backupOne as [A]. The first undo restores [A] and
                            // empties the backup. A second undo finds it empty, sets empty lists
                            // and calls clearAllFilters(4).
                            rubrosSeleccionados = new ArrayList(backupOne);
                            categoryFilter = new ArrayList(backupOne);
                            // An empty backup means there is no earlier selection to return to, so
                            // the filters are cleared instead of reloading and the position's flag
                            // is lowered.
                            if (backupOne.size() == 0) {
                                clearAllFilters(4);
                                filterFlagOne = false;
                                return;
                            }
                            backupOne.clear();
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 1:
                            especiesSeleccionadas = new ArrayList(backupTwo);
                            brandFilter = new ArrayList(backupTwo);
                            if (backupTwo.size() == 0) {
                                clearAllFilters(4);
                                filterFlagTwo = false;
                                return;
                            }
                            backupTwo.clear();
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 2:
                            brandFilterList = new ArrayList(backupThree);
                            groupFilter = new ArrayList(backupThree);
                            if (backupThree.size() == 0) {
                                clearAllFilters(4);
                                filterFlagThree = false;
                                return;
                            }
                            backupThree.clear();
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 3:
                            discountFilterList = new ArrayList(backupFour);
                            listFourValues = new ArrayList(backupFour);
                            if (backupFour.size() == 0) {
                                clearAllFilters(4);
                                filterFlagFour = false;
                                return;
                            }
                            backupFour.clear();
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 4:
                            currentValues = new ArrayList(backupFive);
                            // Restored from backupFive, which holds the codes copied from
                            // currentValues; their names come from codeLookup.
                            displayNames = new ArrayList();
                            // Names are rebuilt before the emptiness check, so an empty backup
                            // also leaves displayNames empty.
                            for (Object item : backupFive) {
                                displayNames.add(HelperApp.getValueForKey((String) item, codeLookup));
                            }
                            if (backupFive.size() == 0) {
                                clearAllFilters(4);
                                filterFiveActive = false;
                                return;
                            }
                            backupFive.clear();
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        default:
                            return;
                    }
                case "4":
                    activeFilters.remove("4");
                    // Filters "4" and "5" are flags inverted with !, not set to false, so undo
                    // flips whatever value they hold at that moment.
                    cargaInicial = !cargaInicial;
                    botonAlfabetico.setColorNormalResId(R.color.colorAccent);
                    botonAlfabetico.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    return;
                case "5":
                    activeFilters.remove("5");
                    discountFilterOn = !discountFilterOn;
                    botonNumerico.setColorNormalResId(R.color.colorAccent);
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    return;
                case "8":
                    activeFilters.remove("8");
                    // The button's image, colour and label go back to their unfiltered look and
                    // the level is set to 0 before the mode-2 reload.
                    botonDescuento.setImageResource(R.mipmap.con_stock);
                    botonDescuento.setColorNormalResId(R.color.colorAccent);
                    botonDescuento.setLabelText("Filtrar por descuento");
                    discountFilterLevel = 0;
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                case "9":
                    activeFilters.remove("9");
                    botonDtosPre.setImageResource(R.mipmap.con_stock);
                    botonDtosPre.setColorNormalResId(R.color.colorAccent);
                    botonDtosPre.setLabelText("Dtos. pre autorizados");
                    estadoDtosPre = 0;
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                case "10":
                    activeFilters.remove("10");
                    botonComprados.setColorNormalResId(R.color.colorAccent);
                    botonComprados.setLabelText("Productos más comprados");
                    // The most-bought map is emptied before the mode-2 reload.
                    productosMasComprados.clear();
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                default:
                    return;
            }
        }
        // Each branch of the switch returns, so this line is reached only when activeFilters is
        // empty.
        updateResultsCount(defaultOperation, false);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down anywhere in the window closes both floating menus with animation. The
        // event is still passed to super, so the touched view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fabMenu.close(true);
            menuOrden.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void refreshProductList(List<ProductModel> list, boolean reset) {
        groupedProducts = new LinkedHashMap<>();
        // groupProducts returns an array: index 0 is the grouped map that replaces
        // groupedProducts, and index 1 is the text for filterLabel.
        Object[] r0 = helper.groupProducts(groupedProducts, list, groupKey, codigoCategorias);
        groupedProducts = (LinkedHashMap) r0[0];
        new LinkedHashMap<>(groupedProducts);
        // reset true forces single-list mode. With reset false the previous adapter's mode is
        // kept, which reads the old static adapter, so productAdapter must already exist.
        boolean isSingleList = reset || productAdapter.isSingleList;
        productAdapter = new ProductPagerAdapter(this, groupedProducts, groupKey, codigoCategorias, columns, boxConfig, filterOptions, categoryKey, client, imageModel, isSingleList, codigoEmpresa, sortMode);
        productAdapter.sortKey = criterioOrden;
        // Views from the previous adapter are removed from the pager before the new adapter is
        // attached.
        pager.removeAllViews();
        pager.setAdapter(productAdapter);
        // If index 1 is not a String or can't be read, the label falls back to empty text and the
        // refresh continues.
        try {
            filterLabel.setText((String) r0[1]);
        } catch (Exception ex) {
            filterLabel.setText("");
        }
        // The badge is redrawn only when addedCount is nonzero.
        if (addedCount != 0) {
            updateBadge();
        }
    }

    public final void restoreOriginalOrder() {
        // For each product in products2, the first entry in allProducts with the same identifier
        // is replaced in place by that object, so allProducts keeps its order. Products with no
        // match are skipped. The work grows with the product of the two list sizes.
        for (ProductModel product : products2) {
            for (int i = 0; i < allProducts.size(); i++) {
                if (allProducts.get(i).getIdentificador().equals(product.getIdentificador())) {
                    List<ProductModel> list = allProducts;
                    list.remove(list.get(i));
                    allProducts.add(i, product);
                    break;
                }
            }
        }
        // The rebuild passes reset false, so the pager keeps its current single-list mode.
        refreshProductList(allProducts, false);
    }

    public final void updateBadge() {
        LayerDrawable layerDrawable = badgeDrawable;
        // Does nothing until the badge LayerDrawable has been set.
        if (layerDrawable != null) {
            Drawable findDrawableByLayerId = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
            // Reuses the existing BadgeDrawable layer when there is one and otherwise creates one;
            // for example, addedCount 3 shows "3".
            BadgeDrawable badgeDrawable2 = findDrawableByLayerId instanceof BadgeDrawable ? (BadgeDrawable) findDrawableByLayerId : new BadgeDrawable(this);
            badgeDrawable2.setText(String.valueOf(addedCount));
            // mutate() gives this drawable its own state, so the change does not reach other
            // drawables loaded from the same resource.
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badgeDrawable2);
        }
    }


    public final void openBarcodeScanner() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        // Request code 3 identifies the scanner's result when it comes back to this activity.
        startActivityForResult(intent, 3);
    }


    public final void showNoStockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
        builder.setMessage(getString(R.string.dialog_msjnostock));
        // The dialog can't be cancelled, so Ok is the only way to close it, and Ok always starts a
        // mode-0 reload.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
        });
        Dialog create = builder.create();
        create.show();
        // The message view is looked up after show(), once the dialog content exists; it then gets
        // the default typeface.
        TextView message = (TextView) create.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        message.setTypeface(Typeface.DEFAULT);
    }


    public final void openGallery(String code, String name) {
        // isOnline is called with true as its second argument. When it returns false, only a short
        // toast is shown and no activity starts.
        if (HelperApp.isOnline(this, true)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("cliente", client);
            intent.putExtra("usuario", user);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos", modo);
            // The fixed operation 10 is sent along with the client, user, product code, name and
            // current mode.
            intent.putExtra("operacion", 10);
            startActivity(intent);
            return;
        }
        Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
    }


    public final void showProductOptions(View view, ProductModel product, final String ac5) {
        // The view is stored in contentView before either branch runs.
        contentView = view;
        // Products whose enable value equals "N" skip the two-option dialog and go to
        // mostrarOpcionesProducto with the same ac5 and product.
        if (product.getEnable().equals("N")) {
            mostrarOpcionesProducto(ac5, product);
            return;
        }
        this.dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
        // The AppCompat builder gets a context wrapped in AppTheme, so the list dialog uses that
        // style.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View title = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(title);
        // ProductOptionClickListener receives the activity, ac5 and the product; the options array
        // is also kept in the dialogOptions field.
        builder.setItems(this.dialogOptions, new ProductOptionClickListener(this, ac5, product));
        builder.create().show();
    }

}
