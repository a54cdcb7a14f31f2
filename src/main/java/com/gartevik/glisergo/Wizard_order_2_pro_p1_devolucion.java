/*
 * Android activity that builds a return against an earlier order. The order's lines are shown in a
 * paged list that can be searched, filtered by category level, supplier or star flag, and scanned
 * by barcode. onCreate reads the order and the user and app configuration, builds devolucionItems
 * and starts a ProductLoadTask. Searches and filter changes start further ProductLoadTask runs;
 * onPostExecute switches on the load code passed to execute and rebuilds the pager through
 * refreshPager. Quantities come from the row dialogs, the options dialog, barcode scans and child
 * screens answering onActivityResult, and each of these updates cartProducts together with
 * selectedIds, selectedCount and the badge. The item-count menu entry packs cartProducts into the
 * order, writes it back into the return document and opens the detail screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adaptadores.UiHelpers;
import adaptadores.ProductAdapter;
import adaptadores.ProductListAdapter2;
import adaptadores.ProductPagerAdapter4;
import adaptadores.StringViewUtils;

import app.async.TourRunner;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.ContextCompat;

import dialogs.FilterDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;
import dialogs.AppDialogs;

import filters.FilterGroup;

import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;
import helper.PercentInputFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.ImageUploadTask;

/**
 * Screen for building a return against an earlier order. onCreate turns every line of the order
 * stored in the incoming Comprobante2Model into a return item that starts at quantity 0, and keeps
 * the order's own quantity as the most that line may return. Throughout, getEnable() "N" marks
 * a line that is part of the return and counted in selectedIds and selectedCount, while "S" marks
 * one that is not. Every path that adds or drops a line keeps those three in step.
 */
public class Wizard_order_2_pro_p1_devolucion extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ProductAdapter.ProductActions {
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. PEDIDOMIN is
     * used by the quick-load and detail screens and BARCODE_READER by the scanner. IMPORT and
     * GALLERY are only read back, as results that carry imported products or per-code quantities.
     */
    static final int PEDIDOMIN = 1;
    static final int BARCODE_READER = 3;
    static final int IMPORT = 4;
    static final int GALLERY = 5;
    /**
     * Load codes passed to ProductLoadTask.execute. doInBackground returns the first code
     * unchanged as element 0 of its result, and onPostExecute switches on it to decide how the
     * filtered list replaces products, filteredProducts and addedProducts and what runs next.
     */
    private static final int loadFilterOnly = 0;
    private static final int loadFilterProduct = 1;
    private static final int loadFilterOnlyRow = 3;
    private static final int loadFilterOnlyFilter = 4;
    private static final int loadPedidoMinProdcuto = 5;
    private static final int loadImportPedido = 6;

    /**
     * Static, so this flag and the other static filter flags are shared by every instance of the
     * activity and outlive it. applyFilterSelection sets it and applyFilters clears it, each time
     * together with proveedorFab's colour. doInBackground passes it to HelperApp.filterProducts.
     */
    public static boolean supplierFilterActive;
    public static HelperApp helperApp;
    /**
     * Count shown in the status line. onCreate sets it to the number of return items, and a
     * loadPedidoMinProdcuto result sets it to the number of cart entries.
     */
    public static int totalItems;
    /**
     * Ordered codes of the filters in force: "1" is a text or code search, "3" is any category or
     * supplier selection, and "4" is the star filter. removeLastFilter undoes the entry near the
     * end of the list, and the status-line popup builds one group per code. onCreate may replace
     * the list with the "filtros" extra.
     */
    public static ArrayList<String> activeFilters;
    /**
     * Text currently typed into either search view, read by the background filter. lastSearchQuery
     * keeps the last non-empty text that runSearch used, so the status popup can still show it
     * after searchText changes.
     */
    public static String searchText = "";
    public static String lastSearchQuery = "";
    /**
     * Selections handed to HelperApp.filterProducts, one list per category level. They are set
     * with the matching *Selected list when a selection is applied, and set from the backup when
     * removeLastFilter restores one.
     */
    public static List<String> selectedRubros;
    public static List<String> selectedSubrubros;
    public static List<String> selectedEspecies;
    public static List<String> selectedSubespecies;
    /**
     * Supplier codes, not names. applyFilterSelection and removeLastFilter map the chosen supplier
     * names back to codes through proveedorMap before the background filter uses them.
     */
    public static ArrayList resolvedProveedores;
    /**
     * While true, updateItemCount keeps the remove-last-filter label hidden and then clears the
     * flag. removeLastFilter sets it again, so the reload that follows an undo hides the label.
     */
    public static boolean firstLoad = true;
    /**
     * Static, because the static currentPageAdapter finds the visible page's RecyclerView through
     * it.
     */
    public static ViewPager productPager;
    public static TextView categoryLabel;
    public static boolean acopioMode;
    public static ProductPagerAdapter4 pagerAdapter;
    /**
     * Copy of the list from the last full or row-filter load. confirmProductQuantity looks up a
     * product here to get the discounts it had before the user's edit, and rows returned as new by
     * child screens are appended to it.
     */
    public static ArrayList addedProducts;
    public static ClienteModel customer;
    public static UsuarioModel user;
    public static PedidoModel order;
    /**
     * True while the pager shows the whole filtered list. toggleOrderView then switches to the
     * cart-only view, and it flips the flag at the end of each call.
     */
    public static boolean showAllItems = true;
    public static boolean rubroFilterActive;
    public static boolean subrubroFilterActive;
    public static boolean especieFilterActive;
    public static boolean subespecieFilterActive;

    public String lastCode;
    public ProgressWaitDialog loadingDialog;
    /**
     * Set to -1 by showQuantityDialog each time before its text watchers are attached.
     */
    public int lastIndex1;
    public int lastIndex2;
    public int lastIndex3;
    public int lastIndex4;
    public int lastIndex5;
    public int lastIndex6;
    /**
     * "-"-separated configuration value, read from the CAMPOSPAGINACION row of appconfig. pageSize
     * starts at "1" and can be replaced by the CANTIDADPAGINACION row. pageSize and pageFields are
     * both passed to groupProducts and to every pager adapter.
     */
    public String camposPaginacion;
    public String pageFields;
    public String pageSize;
    /**
     * Names offered by each filter dialog. The *Names lists narrow as parent levels are chosen,
     * and the *All lists keep the complete set so a reset can restore them.
     */
    public List<String> rubroNames;
    public List<String> especieNames;
    public List<String> subrubroNames;
    public List<String> subespecieNames;
    public List<String> subrubroAll;
    public List<String> especieAll;
    public List<String> subespecieAll;
    public ArrayList proveedorNames;
    /**
     * Parent-to-children maps that HelperApp.collectChildren uses to narrow the next level's
     * names. For example, rubroMap turns chosen rubros into the subrubros listed under them.
     */
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    public LinkedHashMap<String, ArrayList<String>> subrubroMap;
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    /**
     * Supplier code to name, filled by the background task the first time proveedorNames is empty.
     * Names shown in the dialog are turned back into codes through this map.
     */
    public HashMap<String, String> proveedorMap;
    public Menu optionsMenu;
    public List<String> rubroSelected;
    public List<String> subrubroSelected;
    public List<String> especieSelected;
    public List<String> subespecieSelected;
    public List<String> proveedorSelected;
    /**
     * Selection in force before the last applyFilterSelection at each level. removeLastFilter
     * copies the backup of the level in filterTarget back, which undoes a single step only.
     */
    public ArrayList rubroBackup;
    public ArrayList subrubroBackup;
    public ArrayList especieBackup;
    public ArrayList subespecieBackup;
    public ArrayList proveedorBackup;
    /**
     * Full result of the last loadFilterOnly or loadPedidoMinProdcuto load. Gallery results update
     * quantities in this list.
     */
    public ArrayList<ProductModel> products;
    /**
     * List currently shown by the pager outside the cart view. Import and refreshSelectedList
     * overlay cart models onto it by code.
     */
    public ArrayList<ProductModel> filteredProducts;
    /**
     * Source list for every background filter and for the category lists. Each entry is a copy of
     * an order line set to quantity "0".
     */
    public ArrayList<ProductModel> devolucionItems;
    /**
     * Lines currently in the return. This list is passed to the quick-load screen and packed into
     * the order by the item-count action.
     */
    public ArrayList<ProductModel> cartProducts;
    /**
     * Copies of the order lines, each keeping its ordered quantity. Only onCreate fills this list.
     */
    public ArrayList<ProductModel> pedidoProducts;
    /**
     * Row view that confirmProductQuantity reads: the product code, quantity label, price fields
     * and card colours. It has to point at the edited row before that method runs.
     */
    public View dialogView;
    /** The product row last pressed or opened, read by the quantity and options dialogs. */
    public View selectedItemView;
    public String mode = "";
    public FloatingActionButton fabMain;
    public com.github.clans.fab.FloatingActionButton sortAlphaFab;
    public com.github.clans.fab.FloatingActionButton rubroFab;
    public com.github.clans.fab.FloatingActionButton subrubroFab;
    public com.github.clans.fab.FloatingActionButton clearFiltersFab;
    public com.github.clans.fab.FloatingActionButton especieFab;
    public com.github.clans.fab.FloatingActionButton removeLastFab;
    public com.github.clans.fab.FloatingActionButton subespecieFab;
    public com.github.clans.fab.FloatingActionButton proveedorFab;
    public Toolbar toolbar;
    public MenuItem itemCountMenuItem;
    public MenuItem searchMenuItem;
    public MenuItem searchCodeMenuItem;
    public MenuItem barcodeMenuItem;
    public MenuItem visualMenuItem;
    /**
     * Drawn on the toolbar badge by updateBadge.
     */
    public int selectedCount = 0;
    public ArrayList<String> selectedIds = new ArrayList<>();
    public boolean rubroCheckAll = false;
    public boolean subrubroCheckAll = false;
    public boolean especieCheckAll = false;
    public boolean subespecieCheckAll = false;
    public boolean clearingFilters = false;
    public boolean proveedorCheckAll = false;
    public FloatingActionMenu actionMenu;
    public TextView statusText;
    public SearchView searchView;
    public SearchView searchCodeView;
    /**
     * Level of the filter dialog opened last: 0 rubro, 1 subrubro, 2 especie, 3 subespecie, 4
     * supplier. applyFilterSelection, applyFilters and removeLastFilter switch on it, so a reset
     * or undo acts on that level.
     */
    public int filterTarget;
    /**
     * Fixed settings passed to each ProductPagerAdapter4 this screen builds and to the quick-load
     * screen. cajaConfig has nine characters, so the code-search listener's test for a tenth
     * character is false.
     */
    public final int gridColumns = 2;
    public final String cajaConfig = "111000000";
    public String rubroLabel;
    public String subrubroLabel;
    public String especieLabel;
    public String subespecieLabel;
    /**
     * Set when a barcode result arrives and cleared by any other result. While it is true,
     * cancelling the password dialog reopens the scanner so scanning can continue, and
     * confirmProductQuantity runs its extra scan-time step.
     */
    public boolean barcodeScanned;
    public Intent intent;
    /**
     * Customer bonus percentages parsed in onCreate and applied one after another to the
     * discounted amount in confirmProductQuantity. They are also handed to the quick-load screen
     * and reset to 0 in onDestroy.
     */
    public double bonif1 = 0.0;
    public double bonif2 = 0.0;
    public double bonif3 = 0.0;
    public String codProdAlfa = "";
    public final String incrementar = "1";
    /**
     * Because validarcantidad is "0", the increment and package-size checks in
     * confirmProductQuantity, which run only when it equals "1", are skipped and every entered
     * quantity is accepted.
     */
    public final String validarcantidad = "0";
    /**
     * Page groups returned by helperApp.groupProducts, handed to the pager adapter by
     * refreshPager.
     */
    public LinkedHashMap<String, List<ProductModel>> groupsMap;
    /**
     * Task started last. The loading dialog's cancel callback cancels this one.
     */
    public ProductLoadTask loadTask;
    public MenuItem filterMenuItem;
    /**
     * True until the first onPostExecute runs. Cancelling the loading dialog while it is true
     * finishes the activity, since no list has been shown yet.
     */
    public boolean loadingFirst;
    /**
     * Result of hasDiscountRule for the customer, passed to each pager adapter.
     */
    public boolean hasBonus;
    public String clienteBoniFlag = "";
    public boolean favoritesOnly;
    public boolean gridMode;
    /**
     * Products carried by an IMPORT result, merged into the cart by showImportResult.
     */
    public ArrayList<ProductModel> importedProducts;
    public TextView clearFiltersText;
    public TextView removeLastText;
    /**
     * Layered toolbar icon of the item-count entry. It is null until onCreateOptionsMenu runs, and
     * updateBadge does nothing before that.
     */
    public LayerDrawable badgeDrawable;
    public String modImgProd = "";
    /**
     * Only the value "1" shows the star filter button. It comes from the FILTRARESTERLLA row of
     * appconfig.
     */
    public String filtrarEstrellaValue = "";
    public int homeScreen;
    public String companyCode;
    /**
     * When true, closing a search view keeps the search filter in place and starts no reload.
     */
    public boolean ignoreClose;
    public String clienteConfig;
    public String headerText;
    /**
     * Values from a GALLERY result. A gallery-updated product gets descuentoValue as its desprea
     * only when diferenciaValue is 0, and "0" otherwise.
     */
    public double diferenciaValue;
    public double descuentoValue;
    /**
     * Product code to quantity from a GALLERY result. A quantity of 0 removes that product from
     * the return.
     */
    public HashMap<String, Double> mapsIds;
    /**
     * Search mode passed to HelperApp.filterProducts: 3 is set when the name search view opens,
     * and 1 or 2 when the code search view opens.
     */
    public int searchType;
    /**
     * Return document from the "devoluciones" extra. Its json field holds the order; onCreate
     * parses it, and the item-count action writes the edited order back into it before opening the
     * detail screen.
     */
    public Comprobante2Model devolucion;
    /**
     * Page groups of the full list, saved when toggleOrderView switches to the cart view so the
     * next toggle can rebuild the adapter from them.
     */
    public LinkedHashMap<String, List<ProductModel>> savedGroups;
    /**
     * Runs the delayed search posted by onQueryTextChange. Clearing its queue in onPostExecute
     * drops a search that would otherwise follow a reload.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Set by a submit so that the pending delayed search started by typing is skipped; the delayed
     * runnable clears it again.
     */
    public boolean searchSubmitted;
    /**
     * The five discount fields of the open quantity dialog, set anew by each showQuantityDialog
     * call.
     */
    public EditText dtoField1;
    public EditText dtoField2;
    public EditText dtoField3;
    public EditText dtoField4;
    public EditText dtoField5;
    /**
     * Most recent dialog built by showImportResult or showQuantityDialog. hideKeyboard works on
     * it, so one of those has to have been shown first.
     */
    public AlertDialog alertDialog;
    /** The quantity typed in the quantity dialog, kept while its discounts are confirmed. */
    public String cantidad;
    public String[] dialogOptions;

    @Override
    public final boolean onQueryTextSubmit(String newText) {
        // The flag tells the delayed runnable from onQueryTextChange to skip its own search, so a
        // submitted query is loaded once instead of twice.
        searchSubmitted = true;
        searchText = newText;
        runSearch();
        return true;
    }

    public final void updateItemCount(int totalItems, boolean searchKey) {
        // Writes the header text followed by the count, for example 1 gives "1 Producto" and 5
        // gives "5 Productos".
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(totalItems).append(totalItems == 1 ? " Producto" : " Productos"),
                headerText, statusText);
        // Any active filter switches the menu button to the primary colour and shows the
        // clear-filters label. With no filter, the toolbar filter icon is reset only when
        // searchKey is false, which leaves the icon unchanged after the first full load.
        if (activeFilters.size() > 0) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            clearFiltersText.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (!searchKey) {
                if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }

        // The remove-last label needs three things: this is not the first call since firstLoad was
        // set, the clear-filters label is showing (so at least one filter is active), and the
        // client configuration is not "clienteejemplo".
        if (!firstLoad && clearFiltersText.getVisibility() != View.GONE && !clienteConfig.equals("clienteejemplo")) {
            removeLastText.setVisibility(View.VISIBLE);
        } else {
            removeLastText.setVisibility(View.GONE);
        }
        // Clearing the flag here means only the first call after firstLoad is set keeps the
        // remove-last label hidden.
        firstLoad = false;
        HelperApp.styleStatusText(this, statusText);
    }

    public final void showImportResult() {
        // size is taken before the loop, so the message reports the imported count even though
        // entries of importedProducts are swapped for cart models during the loop.
        int size = importedProducts.size();
        int mismos = 0;
        int diferentes = 0;
        // The snapshot is matched against instead of the live cart, so products this loop appends
        // to cartProducts are not matched again. If the import lists a code twice and the cart
        // lacks it, both copies are appended as new lines.
        ArrayList cartSnapshot = new ArrayList<>(cartProducts);
        for (int i = 0; i < importedProducts.size(); i++) {
            String codProd = this.importedProducts.get(i).getIdentificador();
            // The imported quantity is parsed as a double; a quantity that is not a number throws
            // out of this method.
            double cantidad = Double.parseDouble(importedProducts.get(i).getNumber());
            importedProducts.get(i).setEnable("N");
            boolean found = false;

            if (cartSnapshot.size() != 0) {
                for (int j = 0; j < cartSnapshot.size(); j++) {
                    // On a code already in the cart the quantities are added and the cart model is
                    // kept. For example, a cart quantity of 2 plus an imported 3 stores the
                    // formatted 5. That model then replaces the imported entry at i and the cart
                    // entry at j, and the line is counted under diferentes.
                    if (codProd.equals(((ProductModel) cartSnapshot.get(j)).getIdentificador())) {
                        found = true;
                        // hay un producto que ya existe en el pedido y se sumara la cantidad
                        ProductModel productModel = (ProductModel) cartSnapshot.get(j);
                        double nuevaCantidad = Double.parseDouble(productModel.getNumber());
                        nuevaCantidad = nuevaCantidad + cantidad;
                        productModel.setNumber(HelperApp.formatNumber(this, String.valueOf(nuevaCantidad)));
                        importedProducts.remove(i);
                        importedProducts.add(i, productModel);
                        cartProducts.remove(cartProducts.get(j));
                        cartProducts.add(j, importedProducts.get(i));
                        trackAddedProduct(productModel);

                        diferentes++;
                        break;
                    }
                }

                // Codes not in the cart are appended as new lines and counted under mismos.
                // trackAddedProduct adds each code to selectedIds only once.
                if (!found) {
                    cartProducts.add(importedProducts.get(i));
                    trackAddedProduct(importedProducts.get(i));
                    mismos++;
                }
            } else {
                cartProducts.add(importedProducts.get(i));
                trackAddedProduct(importedProducts.get(i));
                mismos++;
            }

            // Whichever model now stands at position i replaces the entry with the same code in
            // filteredProducts, or is appended when the shown list lacks it.
            boolean existe = false;

            for (int idx = 0; idx < filteredProducts.size(); idx++) {
                String codProd1 = importedProducts.get(i).getIdentificador();
                String codProd2 = filteredProducts.get(idx).getIdentificador();

                if (codProd1.equals(codProd2)) {
                    existe = true;
                    filteredProducts.remove(idx);
                    filteredProducts.add(idx, importedProducts.get(i));
                    break;
                }
            }

            if (!existe) {
                filteredProducts.add(importedProducts.get(i));
            }
        }

        // showAllItems is forced to true before toggling, so toggleOrderView always switches to
        // the cart-only view here and then sets the flag to false.
        refreshPager(filteredProducts, false);
        showAllItems = true;
        toggleOrderView();

        String resultado;
        String insertados = "";
        String actualizados = "";
        // With 3 imported, mismos 2 and diferentes 1, the message reads "El pedido a importar
        // cuenta con 3 productos. Se agregaron 2 productos y se actualizaron 1 producto del actual
        // pedido. ". The trailing sentence is added to insertados only when no line was updated.
        if (mismos != 0) {
            insertados = "Se agregaron " + mismos + " productos";
            if (diferentes != 0)
                insertados = insertados + " ";
            else
                insertados = insertados + " al actual pedido. ";
        }
        if (diferentes != 0) {
            actualizados = (mismos != 0 ? "y se " : "Se ") + "actualizaron " + diferentes + (diferentes == 1 ? " producto" : " productos") + " del actual pedido. ";
        }
        resultado = "El pedido a importar cuenta con " + size + " productos. " +
                insertados +
                actualizados;

        String mensaje = UiHelpers.concatTwo(resultado, "A continuación visualizará sólo los productos que forman parte del pedido.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false)).setIcon(R.mipmap.ic_info_outline_black_24dp)
                .setCancelable(false)
                .setMessage(mensaje)
                .setPositiveButton("Ok", new NoOpDialogListener());

        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void resetEspecieFilter() {
        especieFilterActive = false;
        especieFab.setColorNormalResId(R.color.colorAccent);
        // A reset clears one level: its active flag and check-all go false, the button returns to
        // the accent colour, and the selection becomes whatever StringViewUtils.setButtonTag(0, …)
        // returns for the button. The same pattern is used for every level and for the supplier
        // filter.
        especieSelected = StringViewUtils.setButtonTag(0, especieFab);
        especieCheckAll = false;
    }

    public final void resetSubespecieFilter() {
        subespecieFilterActive = false;
        subespecieFab.setColorNormalResId(R.color.colorAccent);
        subespecieSelected = StringViewUtils.setButtonTag(0, subespecieFab);
        subespecieCheckAll = false;
    }

    public final void resetSubrubroFilter() {
        subrubroFilterActive = false;
        subrubroFab.setColorNormalResId(R.color.colorAccent);
        subrubroSelected = StringViewUtils.setButtonTag(0, subrubroFab);
        subrubroCheckAll = false;
    }

    public final void runSearch() {
        // Empty text starts nothing, so clearing the query does not reload here; closing a search
        // view reloads instead.
        if (!searchText.equals("")) {
            lastSearchQuery = searchText;
            // "1" is added once however many searches run, so one removeLastFilter step clears the
            // search.
            if (!activeFilters.contains("1"))
                activeFilters.add("1");

            loadTask = new ProductLoadTask(this);
            loadTask.execute(new Integer[]{loadFilterProduct});

            // After a search starts, closing the search view is allowed to remove the search
            // filter again.
            ignoreClose = false;
        }
    }

    public final ProductModel findProductByCode(String codigo) {
        // Returns the first cart entry with this code, or null. The entry is marked "S" as a side
        // effect, since the one caller removes it from the cart right away.
        for (int j = 0; j < cartProducts.size(); j++) {
            if (cartProducts.get(j).getIdentificador().equals(codigo)) {
                cartProducts.get(j).setEnable("S");
                return cartProducts.get(j);
            }
        }
        return null;
    }

    public final void hideKeyboard() {
        // Both windows are set, the dialog's and the activity's, so the keyboard stays hidden
        // after the dialog closes.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final void applyFilters(int reason) {
        // Collapses the floating menu and any open search view before the list changes. With
        // clearingFilters set, everything is cleared; otherwise only the level in filterTarget and
        // the levels below it are cleared.
        actionMenu.close(true);
        // setIconified(true) is called twice because on a view holding text the first call only
        // clears the text and the second collapses it. Collapsing can run the close listener set
        // in onCreateOptionsMenu, which removes the search filter and starts its own
        // loadFilterProduct task before the load started below.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }

        // Full clear: every level, the supplier and star filters, and all filter codes are
        // dropped, and each narrowed name list returns to its *All copy.
        if (clearingFilters) {
            rubroFilterActive = false;
            rubroFab.setColorNormalResId(R.color.colorAccent);
            rubroSelected = StringViewUtils.setButtonTag(0, rubroFab);
            rubroCheckAll = false;
            subrubroFilterActive = false;
            subrubroFab.setColorNormalResId(R.color.colorAccent);
            subrubroSelected = StringViewUtils.setButtonTag(0, subrubroFab);
            subrubroCheckAll = false;
            especieFilterActive = false;
            especieFab.setColorNormalResId(R.color.colorAccent);
            especieSelected = StringViewUtils.setButtonTag(0, especieFab);
            especieCheckAll = false;
            subespecieFilterActive = false;
            subespecieFab.setColorNormalResId(R.color.colorAccent);
            subespecieSelected = StringViewUtils.setButtonTag(0, subespecieFab);
            subespecieCheckAll = false;
            supplierFilterActive = false;
            proveedorFab.setColorNormalResId(R.color.colorAccent);
            proveedorSelected = StringViewUtils.setButtonTag(0, proveedorFab);
            proveedorCheckAll = false;
            activeFilters.clear();
            sortAlphaFab.setColorNormalResId(R.color.colorAccent);
            favoritesOnly = false;
            removeLastFab.setVisibility(View.GONE);
            subrubroNames = new ArrayList<>(subrubroAll);
            especieNames = new ArrayList<>(especieAll);
            subespecieNames = new ArrayList<>(subespecieAll);
        } else {
            // Partial clear of the level in filterTarget and every level under it; a higher level
            // keeps its selection. For example, filterTarget 1 resets subrubro, especie and
            // subespecie and leaves the rubro choice in force.
            switch (filterTarget) {
                case 0:
                    rubroFilterActive = false;
                    rubroFab.setColorNormalResId(R.color.colorAccent);
                    rubroSelected = StringViewUtils.setButtonTag(0, rubroFab);
                    rubroCheckAll = false;

                    // Reestablece los Subrubros
                    resetSubrubroFilter();

                    // Reestablece las Especies
                    resetEspecieFilter();

                    // Reestablece las Subespecies
                    resetSubespecieFilter();
                    // The lists of the reset levels return to their complete copies, since the
                    // narrowing came from the selection just cleared.
                    subrubroNames = new ArrayList<>(subrubroAll);
                    especieNames = new ArrayList<>(especieAll);
                    subespecieNames = new ArrayList<>(subespecieAll);

                    // "3" covers all category and supplier levels, so it is removed only when
                    // every other such flag is also false. With a supplier filter still active,
                    // "3" stays.
                    if (!subrubroFilterActive && !especieFilterActive && !subespecieFilterActive && !supplierFilterActive)
                        activeFilters.remove("3");
                    break;
                case 1:
                    // Reestablece el filtro Subrubros
                    resetSubrubroFilter();

                    // Reestablece las Especies
                    resetEspecieFilter();

                    // Reestablece las Subespecies
                    resetSubespecieFilter();
                    especieNames = new ArrayList<>(especieAll);
                    subespecieNames = new ArrayList<>(subespecieAll);

                    if (!rubroFilterActive && !especieFilterActive && !subespecieFilterActive && !supplierFilterActive)
                        activeFilters.remove("3");
                    break;
                case 2:
                    // reestablecer las especies
                    resetEspecieFilter();

                    // Reestablece las Subespecies
                    resetSubespecieFilter();

                    subespecieNames = new ArrayList<>(subespecieAll);

                    if (!rubroFilterActive && !subrubroFilterActive && !subespecieFilterActive && !supplierFilterActive)
                        activeFilters.remove("3");
                    break;
                case 3:
                    // Reestablece las Subespecies
                    resetSubespecieFilter();

                    if (!rubroFilterActive && !subrubroFilterActive && !especieFilterActive && !supplierFilterActive)
                        activeFilters.remove("3");
                    break;
                case 4:
                    supplierFilterActive = false;
                    proveedorFab.setColorNormalResId(R.color.colorAccent);
                    proveedorSelected = StringViewUtils.setButtonTag(0, proveedorFab);
                    proveedorCheckAll = false;

                    if (!rubroFilterActive && !subrubroFilterActive && !especieFilterActive && !subespecieFilterActive)
                        activeFilters.remove("3");
                    break;
            }
        }
        // reason decides in onPostExecute how the new list is adopted, for example
        // loadImportPedido continues with showImportResult.
        loadTask = new ProductLoadTask(this);
        loadTask.execute(new Integer[]{reason});
    }

    /**
     * Raw AsyncTask taking an Integer[] with one load code. The filtering runs off the main thread
     * on the activity's current fields, and onPostExecute applies the result on the main thread.
     */
    public final class ProductLoadTask extends AsyncTask {
        public final Context context;

        public ProductLoadTask(Context ctx) {
            context = ctx;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // integers[0] is the load code; it is returned unchanged so onPostExecute knows which
            // path started the load.
            Integer[] integers = (Integer[]) objects;
            AppDatabase inst = AppDatabase.getInstance(this.context);
            // Suppliers are read once, when the name list is still empty. Rows whose JSON cannot
            // be read are skipped and the rest are kept. If the query returns nothing, it is
            // repeated on each later load.
            if (proveedorNames.size() == 0) {
                Cursor fetchProveedor = inst.queryProveedores(user.getPermisos().codigoempresa);
                if (fetchProveedor.moveToFirst()) {
                    do {
                        try {
                            JSONObject proveedorJson = new JSONObject(fetchProveedor.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", proveedorJson);
                            String nombre = HelperApp.getJsonString("nombre", proveedorJson);
                            proveedorNames.add(nombre);
                            proveedorMap.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (fetchProveedor.moveToNext());
                }
                fetchProveedor.close();
            }

            // Filtering always starts from devolucionItems, so every load is a fresh filter over
            // all return items with the current search text, selections, star flag and search
            // type.
            ArrayList result = HelperApp.filterProducts(
                    Wizard_order_2_pro_p1_devolucion.this,
                    devolucionItems,
                    activeFilters, searchText, selectedRubros,
                    selectedSubrubros, selectedEspecies, selectedSubespecies, resolvedProveedores,
                    rubroFilterActive, subrubroFilterActive, especieFilterActive, subespecieFilterActive,
                    supplierFilterActive, favoritesOnly, searchType);

            // The result is a two-element list: the load code at 0 and the filtered products at 1.
            ArrayList list = new ArrayList<>();
            list.add(integers[0]);
            list.add(result);
            return list;
        }

        @Override
        public final void onPostExecute(Object ob) {
            List list = (List) ob;
            // A destroyed activity returns here without touching views; the loading dialog is not
            // dismissed on this path.
            if (isDestroyed()) {
                return;
            }
            // setQuery("") on a search view triggers onQueryTextChange, which would blank
            // searchText and post a delayed search. Restoring the text and clearing uiHandler's
            // queue undoes both, so the filter that was just applied remains in force.
            String keptText = searchText;
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
            if (searchCodeView != null) {
                searchCodeView.setQuery("", false);
                searchCodeView.clearFocus();
            }
            searchText = keptText;
            uiHandler.removeCallbacksAndMessages(null);
            searchSubmitted = false;
            loadingFirst = false;
            // Each case decides which lists take the result. products and addedProducts change
            // only on full, row-filter and cart-merge loads.
            switch ((Integer) list.get(0)) {
                // First full load. filteredProducts and products become the same list object, and
                // the filter codes are cleared, including any taken from the "filtros" extra in
                // onCreate.
                case loadFilterOnly:
                    products = (ArrayList<ProductModel>) list.get(1);
                    // The copy keeps each product's discounts as loaded, for the comparison done
                    // in confirmProductQuantity.
                    addedProducts = new ArrayList<>(products);
                    activeFilters.clear();
                    ArrayList<ProductModel> loaded = products;
                    filteredProducts = loaded;

                    // No return items means nothing can be shown. The dialog's listener handles
                    // leaving the screen.
                    if (loaded.size() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1_devolucion.this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1_devolucion.this, getString(R.string.dialog_pago_tit), false, false))
                                .setIcon(R.mipmap.ic_warning_black_24dp)
                                .setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]")
                                .setCancelable(false)
                                .setPositiveButton("De acuerdo", new ExitWarningListener(Wizard_order_2_pro_p1_devolucion.this));
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(Wizard_order_2_pro_p1_devolucion.this.getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    } else {
                        // Rubro and subrubro names are built from the return items themselves, so
                        // the filters only offer categories that appear in this order. The
                        // subrubro-to-especie map is read from the database for the customer
                        // instead.
                        ArrayList result = HelperApp.buildCategoryLists(devolucionItems, 0, 1);
                        rubroNames = (List) result.get(0);
                        subrubroNames = (List) result.get(1);
                        subrubroAll = (List) result.get(1);
                        rubroMap = (LinkedHashMap) result.get(2);
                        subrubroMap = (LinkedHashMap) AppDatabase.getInstance(Wizard_order_2_pro_p1_devolucion.this)
                                .getRubroFilters(customer, 1, 2, companyCode).get(2);

                        // Especie and subespecie lists are built only when at least one of their
                        // labels is non-empty.
                        if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
                            ArrayList especieResult = HelperApp.buildCategoryLists(devolucionItems, 2, 3);
                            especieNames = (List) especieResult.get(0);
                            especieAll = (List) especieResult.get(0);
                            subespecieNames = (List) especieResult.get(1);
                            subespecieAll = (List) especieResult.get(1);
                            especieMap = (LinkedHashMap) especieResult.get(2);
                        }

                        // resetFilters true starts the list layout fresh; that matters here
                        // because no earlier adapter exists whose layout could be copied.
                        refreshPager(loaded, true);

                        updateItemCount(totalItems, true);

                        // The "patron" preferences record that each first-use guide has been
                        // shown, so each one appears only once per install.
                        SharedPreferences sharedPref = getSharedPreferences("patron", Context.MODE_PRIVATE);

                        if (sharedPref.getBoolean("primeruso_pantalla", true)) {
                            HelperApp.showFirstUseGuide(Wizard_order_2_pro_p1_devolucion.this);
                            sharedPref.edit().putBoolean("primeruso_pantalla", false).apply();
                        }

                        if (sharedPref.getBoolean("primeruso_pantalla_v1", true)) {
                            HelperApp.showFirstUseGuideV1(Wizard_order_2_pro_p1_devolucion.this);
                            sharedPref.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                        }

                        // Posting to the toolbar runs the tour after the toolbar has been laid
                        // out.
                        toolbar.post(new TourRunner(14, Wizard_order_2_pro_p1_devolucion.this));
                    }

                    UiHelpers.appendToView(new StringBuilder().append(totalItems).append(totalItems == 1 ? " Producto" : " Productos"),
                            headerText, statusText);
                    clearFiltersText.setVisibility(View.GONE);

                    // A non-zero "pantalla" extra opens the detail screen straight after the first
                    // load. The extra is reset to 0 first so a later full load does not open it
                    // again. The order is read from the "pedido" extra, not from the parsed return
                    // document.
                    int ficha = getIntent().getIntExtra("pantalla", 0);
                    if (ficha != 0) {
                        getIntent().putExtra("pantalla", 0);
                        PedidoModel pedido = (PedidoModel) intent.getParcelableExtra("pedido");

                        Intent orderDetails = new Intent(context, Wizard_order_3_det.class);
                        orderDetails.putParcelableArrayListExtra("productos min", intent.getParcelableArrayListExtra("productos min"));
                        orderDetails.putExtra("pedido", pedido);
                        orderDetails.putExtra("cliente", customer);
                        orderDetails.putExtra("usuario", user);
                        orderDetails.putExtra("mode", "Enviar");
                        orderDetails.putExtra("isacopio", acopioMode);
                        orderDetails.putExtra("pantalla", ficha);
                        orderDetails.putExtra("home", homeScreen);
                        orderDetails.putExtra("fromdevolucion", true);
                        Wizard_order_2_pro_p1_devolucion.this.startActivityForResult(orderDetails, PEDIDOMIN);
                    }
                    break;
                case loadFilterProduct:
                    // Search and star loads replace the shown list only; addedProducts keeps the
                    // discounts from the last full or row-filter load.
                    refreshPager((ArrayList<ProductModel>) list.get(1), false);
                    filteredProducts = (ArrayList<ProductModel>) list.get(1);
                    updateItemCount(totalItems, false);
                    break;
                case loadFilterOnlyRow:
                    refreshPager((ArrayList<ProductModel>) list.get(1), false);
                    // Category and supplier loads also refresh addedProducts, so later discount
                    // comparisons use this result.
                    addedProducts = new ArrayList((List) list.get(1));
                    filteredProducts = (ArrayList<ProductModel>) list.get(1);
                    updateItemCount(totalItems, false);
                    break;
                case loadFilterOnlyFilter:
                    // A copy is kept in filteredProducts, so later overlays of cart models do not
                    // change the list given to the pager.
                    filteredProducts = new ArrayList<>((ArrayList<ProductModel>) list.get(1));
                    refreshPager((ArrayList<ProductModel>) list.get(1), false);
                    updateItemCount(totalItems, false);
                    break;
                case loadImportPedido:
                    // The result of clearing filters for an import. showImportResult then merges
                    // the imported products into it and into the cart.
                    filteredProducts = new ArrayList<>((List<ProductModel>) list.get(1));
                    updateItemCount(totalItems, false);
                    showImportResult();
                    break;
                case loadPedidoMinProdcuto:
                    // Reload after a quick-load screen returns. Cart entries are overlaid onto the
                    // fresh result: rows marked isnew are appended, and each product with the same
                    // code, or a duplicate matched through UiHelpers.matchesPrefix on "_", is
                    // replaced by the cart model.
                    products = (ArrayList<ProductModel>) list.get(1);
                    addedProducts = new ArrayList<>(products);

                    for (ProductModel carTprod : cartProducts) {
                        if (carTprod.isnew) {
                            products.add(carTprod);
                            addedProducts.add(carTprod);
                        }
                        for (int i = 0; i < products.size(); i++) {
                            String codigo1 = carTprod.getIdentificador();
                            boolean find = products.get(i).getIdentificador().contains("_");
                            if (products.get(i).getIdentificador().equals(codigo1)
                                    || carTprod.isnew && find && UiHelpers.matchesPrefix(codigo1, "_", 0, products.get(i).getIdentificador())) {
                                products.remove(products.get(i));
                                products.add(i, carTprod);
                            }
                        }
                    }

                    refreshPager(products, false);
                    // The status line counts cart entries on this path, not the shown products.
                    totalItems = cartProducts.size();
                    updateItemCount(totalItems, false);
                    updateBadge();
                    break;
            }
            // Dismissed on every code path except the destroyed-activity return.
            loadingDialog.dismiss();
        }

        @Override
        public final void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog shows for every load.
            loadingDialog.show();
        }
    }

    public final void applyFilterSelection(List<String> selection, boolean checkAll) {
        // Any category or supplier selection is recorded as the single code "3", added once.
        if (!activeFilters.contains("3"))
            activeFilters.add("3");

        // Reinicia las listas Backup
        rubroBackup = new ArrayList();
        subrubroBackup = new ArrayList();
        especieBackup = new ArrayList();
        subespecieBackup = new ArrayList();

        // All backups are cleared before the current level's selection is saved, so
        // removeLastFilter can undo only this change. proveedorBackup is not cleared on this line,
        // and only case 4 overwrites it.
        switch (filterTarget) {
            case 0:
                // Guarda la Selección anterior.
                rubroBackup = new ArrayList(rubroSelected);

                rubroFilterActive = true;
                rubroFab.setColorNormalResId(R.color.colorPrimary);
                rubroFab.setTag(1);
                rubroSelected = selection;
                rubroCheckAll = checkAll;
                selectedRubros = selection;
                // Choosing rubros narrows each level below in turn: subrubro names become the
                // children of the chosen rubros, especie names the children of those subrubros,
                // subespecie names the children of those especies. The lower selections are reset
                // because they may no longer be offered.
                subrubroNames = HelperApp.collectChildren(rubroMap, selection);
                // Resetea el filtro Subrubro;
                resetSubrubroFilter();

                // especieNames is built from the narrowed subrubroNames list, not from a
                // selection, because the subrubro selection has just been reset.
                especieNames = HelperApp.collectChildren(subrubroMap, subrubroNames);
                resetEspecieFilter();

                subespecieNames = HelperApp.collectChildren(especieMap, especieNames);
                resetSubespecieFilter();
                break;
            case 1:
                // Guarda la Selección anterior.
                subrubroBackup = new ArrayList(subrubroSelected);
                subrubroFilterActive = true;
                subrubroFab.setColorNormalResId(R.color.colorPrimary);
                subrubroFab.setTag(1);
                subrubroSelected = selection;
                subrubroCheckAll = checkAll;
                selectedSubrubros = selection;

                // actualiza los Filtros Especie para el Filtro Subrubros
                especieNames = HelperApp.collectChildren(subrubroMap, selection);

                // Resetea el filtro Especie;
                resetEspecieFilter();

                // Actualiza los Filtros Subespecie para el Filtro Especie;
                subespecieNames = HelperApp.collectChildren(especieMap, especieNames);
                resetSubespecieFilter();
                break;
            case 2:
                // Guarda la Selección anterior.
                especieBackup = new ArrayList(especieSelected);
                especieFilterActive = true;
                especieFab.setColorNormalResId(R.color.colorPrimary);
                especieFab.setTag(1);
                especieSelected = selection;
                especieCheckAll = checkAll;
                selectedEspecies = selection;
                subespecieNames = HelperApp.collectChildren(especieMap, selection);
                resetSubespecieFilter();
                break;
            case 3:
                // Guarda la Selección anterior.
                subespecieBackup = new ArrayList(subespecieSelected);
                subespecieFilterActive = true;
                subespecieFab.setColorNormalResId(R.color.colorPrimary);
                subespecieFab.setTag(1);
                subespecieSelected = selection;
                subespecieCheckAll = checkAll;
                selectedSubespecies = selection;
                break;
            case 4:
                // Guarda la Selección anterior.
                proveedorBackup = new ArrayList(proveedorSelected);
                supplierFilterActive = true;
                proveedorFab.setColorNormalResId(R.color.colorPrimary);
                proveedorFab.setTag(1);
                proveedorSelected = selection;
                proveedorCheckAll = checkAll;

                ArrayList supplierCodes = new ArrayList();

                // The dialog returns supplier names; each is mapped back to its code through
                // proveedorMap before the filter uses it.
                for (String supplier_name : selection) {
                    supplierCodes.add(HelperApp.getKeyForValue(supplier_name, proveedorMap));
                }
                resolvedProveedores = supplierCodes;
                break;
        }

        // loadFilterOnlyRow also refreshes addedProducts and filteredProducts from the new result.
        new ProductLoadTask(this).execute(new Integer[]{loadFilterOnlyRow});
    }

    public final void removeLastFilter() {
        // With no filter codes the header is redrawn and nothing else changes.
        if (activeFilters.size() > 0) {
            // Setting firstLoad makes the updateItemCount after the reload hide the remove-last
            // label.
            firstLoad = true;
            // The entry UiHelpers.getFromEnd returns for offset 1 chooses what to undo.
            String lastFilter = (String) UiHelpers.getFromEnd(activeFilters, 1);
            switch (lastFilter) {
                // Undoing a search clears its text and reloads with the other filters still in
                // force.
                case "1":
                    activeFilters.remove("1");
                    searchText = "";
                    new ProductLoadTask(this).execute(new Integer[]{loadFilterProduct});
                    break;
                case "2":
                    activeFilters.remove("2");
                    throw new NullPointerException();
                case "3":
                    // Category or supplier undo at the level in filterTarget. The backup taken by
                    // applyFilterSelection is copied back. An empty backup means the level had no
                    // earlier selection, so the level is cleared through applyFilters. For
                    // example, a first rubro choice is cleared, while a change from [A] to [A, B]
                    // goes back to [A]. In the non-empty branch "3" stays in activeFilters.
                    switch (filterTarget) {
                        case 0:
                            // Restaura la Selección anterior.
                            rubroSelected = new ArrayList(rubroBackup);
                            selectedRubros = new ArrayList(rubroBackup);

                            // Si la lista es Vacía eliminar el filtro Principal
                            if (rubroBackup.size() == 0) {
                                applyFilters(loadFilterOnlyFilter);
                            } else {
                                new ProductLoadTask(this).execute(new Integer[]{loadFilterOnlyRow});
                            }
                            break;
                        case 1:
                            subrubroSelected = new ArrayList(subrubroBackup);
                            selectedSubrubros = new ArrayList(subrubroBackup);
                            if (subrubroBackup.size() == 0) {
                                applyFilters(loadFilterOnlyFilter);
                            } else {
                                new ProductLoadTask(this).execute(new Integer[]{loadFilterOnlyRow});
                            }
                            break;
                        case 2:
                            especieSelected = new ArrayList(especieBackup);
                            selectedEspecies = new ArrayList(especieBackup);
                            if (especieBackup.size() == 0) {
                                applyFilters(loadFilterOnlyFilter);
                            } else {
                                new ProductLoadTask(this).execute(new Integer[]{loadFilterOnlyRow});
                            }
                            break;
                        case 3:
                            subespecieSelected = new ArrayList(subespecieBackup);
                            selectedSubespecies = new ArrayList(subespecieBackup);
                            if (subespecieBackup.size() == 0) {
                                applyFilters(loadFilterOnlyFilter);
                            } else {
                                new ProductLoadTask(this).execute(new Integer[]{loadFilterOnlyRow});
                            }
                            break;
                        case 4:
                            proveedorSelected = new ArrayList(proveedorBackup);
                            // Supplier names from the backup are turned back into codes for the
                            // filter.
                            resolvedProveedores = HelperApp.getKeysForValues(proveedorBackup, proveedorMap);
                            if (proveedorBackup.size() == 0) {
                                applyFilters(loadFilterOnlyFilter);
                            } else {
                                new ProductLoadTask(this).execute(new Integer[]{loadFilterOnlyRow});
                            }
                            break;
                    }
                    break;
                // "4" is present only while the star filter is on, so toggling favoritesOnly turns
                // it off here, matching the star-off icon.
                case "4":
                    activeFilters.remove("4");
                    favoritesOnly = !favoritesOnly;
                    sortAlphaFab.setColorNormalResId(R.color.colorAccent);
                    sortAlphaFab.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(this).execute(new Integer[]{loadFilterProduct});
                    break;
                default:
                    break;
            }
        } else {
            updateItemCount(totalItems, false);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down anywhere closes the floating menu, and the event is still dispatched
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Each keystroke cancels the pending search and posts a new one 4 seconds later. For
        // example, typing "abc" quickly runs one search 4 seconds after the "c".
        searchText = newText;

        /* delay search*/
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // A submit during the wait already ran the search, so the delayed one only resets
                // the flag.
                if (!searchSubmitted) {
                    runSearch();
                }
                searchSubmitted = false;
            }
        }, 4000L);
        return true;
    }

    public final void refreshSelectedList() {
        // Each cart model replaces the first shown product with its code, so rows show the cart's
        // quantities. Cart entries not in the shown list are not added.
        for (ProductModel currProduct : cartProducts) {
            for (int i = 0; i < filteredProducts.size(); i++) {
                if (filteredProducts.get(i).getIdentificador().equals(currProduct.getIdentificador())) {
                    filteredProducts.remove(filteredProducts.get(i));
                    filteredProducts.add(i, currProduct);
                    break;
                }
            }
        }

        refreshPager(filteredProducts, false);
    }

    public final void updateBadge() {
        // Before onCreateOptionsMenu there is no drawable and nothing happens; onCreateOptionsMenu
        // calls this method once the drawable exists.
        if (badgeDrawable != null) {
            // Reuse drawable if possible
            Drawable reuse = badgeDrawable.findDrawableByLayerId(R.id.ic_badge);
            // An existing BadgeDrawable layer is updated in place; otherwise a new one is created.
            BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(this);
            badge.setText(String.valueOf(selectedCount));
            // mutate() gives the layer drawable its own state, so changing the layer does not
            // affect other drawables loaded from the same resource.
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    public final void toggleOrderView() {
        // true switches to the cart-only view: the full view's groups are saved, the search, scan
        // and filter items are hidden, and a copy of the cart is shown. false rebuilds the adapter
        // from the saved groups, keeping the current list layout. The menu items must exist, and
        // the restore branch needs savedGroups from an earlier switch.
        if (showAllItems) {
            savedGroups = new LinkedHashMap<>(pagerAdapter.productsByGroup);
            searchMenuItem.setVisible(false);
            searchCodeMenuItem.setVisible(false);
            barcodeMenuItem.setVisible(false);
            filterMenuItem.setVisible(false);
            statusText.setVisibility(View.GONE);
            refreshPager(new ArrayList<>(cartProducts), false);
        } else {
            searchMenuItem.setVisible(true);
            searchCodeMenuItem.setVisible(true);
            barcodeMenuItem.setVisible(true);
            filterMenuItem.setVisible(true);
            statusText.setVisibility(View.VISIBLE);
            pagerAdapter = new ProductPagerAdapter4(this, savedGroups, pageSize, pageFields, gridColumns, cajaConfig, null, incrementar,
                    customer, modImgProd, pagerAdapter.listLayout, acopioMode, order.getBoniRec(), companyCode,
                    user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3,
                    user.getPermisos().descuento4, user.getPermisos().descuento5, hasBonus, true, validarcantidad
            );
            productPager.removeAllViews();
            productPager.setAdapter(pagerAdapter);
            categoryLabel.setText(pagerAdapter.getPageTitle(0));
        }
        // Flipped at the end, so each call alternates between the two views.
        showAllItems = !showAllItems;
    }

    public final void openBarcodeScanner() {
        // The scanner's result comes back to onActivityResult under BARCODE_READER.
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, BARCODE_READER);
    }

    public final void showProductOptions(ProductModel productModel) {
        // Two options: return the whole ordered quantity of this line, or open the product's
        // gallery.
        dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_devolver_todo),
                getString(R.string.dialog_opcio_producto_ficha)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1_devolucion.this, null, false, false))
                .setItems(dialogOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ProductModel fastPM = productModel;
                                // Returning everything sets the quantity to numberorigin, the
                                // ordered amount. The line is counted and marked "N" only when its
                                // code is not yet in selectedIds, and the model then replaces its
                                // cart entry or is appended to the cart.
                                fastPM.setNumber(fastPM.getNumberorigin());
                                if (!selectedIds.contains(fastPM.getIdentificador())) {
                                    selectedCount++;
                                    selectedIds.add(fastPM.getIdentificador());
                                    updateBadge();
                                    fastPM.setEnable("N");
                                }
                                replaceProductInList(cartProducts, fastPM, true);
                                break;
                            case 1:
                                String codigo = productModel.getIdentificador();
                                String name = productModel.getName();

                                // The gallery needs a connection; offline, only a toast is shown.
                                if (HelperApp.isOnline(Wizard_order_2_pro_p1_devolucion.this, true)) {
                                    Intent galleryIntent = new Intent(Wizard_order_2_pro_p1_devolucion.this, GalleryActivity.class);
                                    galleryIntent.putExtra("cliente", customer);
                                    galleryIntent.putExtra("usuario", user);
                                    galleryIntent.putExtra("codigo", codigo);
                                    galleryIntent.putExtra("name", name);
                                    galleryIntent.putExtra("modoproductos", mode);
                                    galleryIntent.putExtra("operacion", 6);

                                    Wizard_order_2_pro_p1_devolucion.this.startActivity(galleryIntent);
                                } else {
                                    Toast.makeText(Wizard_order_2_pro_p1_devolucion.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    public final void showQuantityDialog(
            String currentQty,
            String productCode,
            String productName,
            String discount1,
            String discount2,
            String discount3,
            String discount4,
            String discount5,
            boolean isDuplicate,
            String cargarVariable,
            double precioClick,
            double salvarPrecioConDescuentoTotal,
            String listaPrecio,
            String cantidadPorBulto,
            String etiqueta,
            String identificador
    ) {
        // Builds the quantity dialog for one row: the quantity field starts at currentQty and the
        // five discount fields at the given values. Listeners on each field follow the user's
        // edits, and the show listener gets the starting values and precioClick.
        View layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);
        String codProducto = productCode;
        // Duplicate rows carry "_" and a suffix in their code. Only the part before "_" is shown,
        // for example "A12_x" is displayed as "(A12) name".
        if (productCode.contains("_")) {
            codProducto = productCode.substring(0, productCode.indexOf("_"));
        }
        ((TextView) layoutView.findViewById(R.id.descripcion)).setText("(" + codProducto + ") " + productName);

        dtoField1 = ((EditText) layoutView.findViewById(R.id.dto));
        dtoField2 = ((EditText) layoutView.findViewById(R.id.dto2));
        dtoField3 = ((EditText) layoutView.findViewById(R.id.dto3));
        dtoField4 = ((EditText) layoutView.findViewById(R.id.dto4));
        dtoField5 = ((EditText) layoutView.findViewById(R.id.dto5));
        TextView tipo = (TextView) layoutView.findViewById(R.id.tipo);
        final EditText ed = (EditText) layoutView.findViewById(R.id.cantidad);
        ed.setText(currentQty);
        ed.requestFocus();
        ed.selectAll();

        // A duplicate row shows its type label; it reads "Producto Duplicado | REGALO" when any
        // discount text contains "100".
        if (isDuplicate) {
            tipo.setVisibility(View.VISIBLE);
            if (discount1.contains("100") ||
                    discount2.contains("100") ||
                    discount3.contains("100") ||
                    discount4.contains("100") ||
                    discount5.contains("100")) {
                tipo.setText("Producto Duplicado | REGALO");
            }
        }

        // Each discount field gets a PercentInputFilter before its starting text is set.
        dtoField1.setFilters(new InputFilter[]{new PercentInputFilter()});
        dtoField2.setFilters(new InputFilter[]{new PercentInputFilter()});
        dtoField3.setFilters(new InputFilter[]{new PercentInputFilter()});
        dtoField4.setFilters(new InputFilter[]{new PercentInputFilter()});
        dtoField5.setFilters(new InputFilter[]{new PercentInputFilter()});
        dtoField1.setText(discount1);
        dtoField2.setText(discount2);
        dtoField3.setText(discount3);
        dtoField4.setText(discount4);
        dtoField5.setText(discount5);

        ed.setOnFocusChangeListener(new SelectAllOnFocusListener4(ed));
        dtoField1.setOnFocusChangeListener(new FieldFocusListener2(this));
        dtoField2.setOnFocusChangeListener(new FocusSelectAllListener(this));
        dtoField3.setOnFocusChangeListener(new DevolucionFocusListener(this));
        dtoField4.setOnFocusChangeListener(new RequestFocusOnFocusListener(this));
        dtoField5.setOnFocusChangeListener(new WizardP1DevolucionFocusListener(this));

        // A discount field whose permission is "0" is hidden together with its two labels.
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            dtoField1.setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView1).setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView11).setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento2.equals("0")) {
            dtoField2.setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView2).setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView22).setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento3.equals("0")) {
            dtoField3.setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView3).setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView33).setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento4.equals("0")) {
            dtoField4.setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView4).setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView44).setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento5.equals("0")) {
            dtoField5.setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView5).setVisibility(View.GONE);
            layoutView.findViewById(R.id.textView55).setVisibility(View.GONE);
        }

        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento,
                user.getPermisos().descuento2,
                user.getPermisos().descuento3,
                user.getPermisos().descuento4,
                user.getPermisos().descuento5,
                dtoField1, dtoField2, dtoField3, dtoField4, dtoField5);

        // Si el PDA tiene el valor de calcular descuentos en 1, se obtienen los descuentos
        if (user.getPermisos().p_pedidos_descuento.equals("1")
                || user.getPermisos().descuento2.equals("1")
                || user.getPermisos().descuento3.equals("1")
                || user.getPermisos().descuento4.equals("1")
                || user.getPermisos().descuento5.equals("1")
        ) {
            // When any permission is "1", automatic discounts for this quantity, price list and
            // customer are filled into the five fields.
            HelperApp.applyAutoDiscounts(
                    getApplicationContext(),
                    true,
                    currentQty,
                    cargarVariable,
                    salvarPrecioConDescuentoTotal,
                    listaPrecio,
                    dtoField1,
                    dtoField2,
                    dtoField3,
                    dtoField4,
                    dtoField5,
                    customer,
                    companyCode,
                    user.getPermisos().p_pedidos_descuento,
                    user.getPermisos().descuento2,
                    user.getPermisos().descuento3,
                    user.getPermisos().descuento4,
                    user.getPermisos().descuento5,
                    etiqueta,
                    identificador
            );
        }

        // The six indexes are reset before the watchers are attached, so each dialog starts
        // without values from a previous one.
        lastIndex1 = -1;
        lastIndex2 = -1;
        lastIndex3 = -1;
        lastIndex4 = -1;
        lastIndex5 = -1;
        lastIndex6 = -1;

        // The quantity field and each discount field get their own text watcher and key listener;
        // the discount watchers also get the duplicate flag and type label so they can update the
        // label.
        ed.addTextChangedListener(
                new DevolucionTextWatcher(
                        this,
                        ed,
                        cargarVariable,
                        salvarPrecioConDescuentoTotal,
                        listaPrecio,
                        cantidadPorBulto,
                        etiqueta,
                        identificador
                )
        );
        ed.setOnKeyListener(
                new DecimalBackspaceListener(
                        this,
                        ed
                )
        );

        dtoField1.addTextChangedListener(
                new QuantityTextWatcher2(
                        this,
                        isDuplicate,
                        tipo
                )
        );
        dtoField1.setOnKeyListener(
                new DevolucionBackspaceListener(
                        this
                )
        );

        dtoField2.addTextChangedListener(
                new DuplicateDiscountWatcher(
                        this,
                        isDuplicate,
                        tipo
                )
        );
        dtoField2.setOnKeyListener(
                new BackspaceKeyListener3(
                        this
                )
        );

        dtoField3.addTextChangedListener(
                new ReturnQuantityWatcher(
                        this,
                        isDuplicate,
                        tipo
                )
        );
        dtoField3.setOnKeyListener(
                new DevolucionBackspaceListener2(
                        this
                )
        );

        dtoField4.addTextChangedListener(
                new DevolucionQuantityWatcher(
                        this,
                        isDuplicate,
                        tipo
                )
        );
        dtoField4.setOnKeyListener(
                new DevolucionBackspaceKeyListener(
                        this
                )
        );

        dtoField5.addTextChangedListener(
                new ReturnDiscountWatcher(
                        this,
                        isDuplicate,
                        tipo
                )
        );
        dtoField5.setOnKeyListener(
                new DevolucionBackspaceListener3(
                        this
                )
        );

        // The positive button gets helper.NoOpClickListener; the show listener attached below
        // receives the quantity field, the starting discounts and precioClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layoutView).setTitle("Ingresar Cantidad");
        builder.setPositiveButton("Ok", new helper.NoOpClickListener())
                .setNegativeButton("CANCELAR", new ReturnDialogOkListener(this));
        alertDialog = builder.create();
        alertDialog.setOnShowListener(
                new DescuentoDialogShowListener(
                        this,
                        ed,
                        discount1,
                        discount2,
                        discount3,
                        discount4,
                        discount5,
                        precioClick
                )
        );
        // The keyboard opens with the dialog, and ed already has focus with its text selected.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Not cancelable, so the dialog closes only through its buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public final void showPasswordDialog(String newQty, String dto1, String dto2, String dto3, String dto4, String dto5,
            int reason, String hiddenText, String[] dates) {
        // Password check before a quantity and discounts are accepted. The show listener receives
        // the values and the reason, and the title icons start a password sync and show help.
        View titleView = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        View passwordView = LayoutInflater.from(this).inflate(R.layout.dialog_validpassword, null);
        TextView passwordText = (TextView) passwordView.findViewById(R.id.password);
        TextInputLayout passwordLayout = (TextInputLayout) passwordView.findViewById(R.id.etPasswordLayout);
        titleView.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HelperApp.syncPassword(Wizard_order_2_pro_p1_devolucion.this, passwordView, user.getIdUsuario(), companyCode);
            }
        });
        titleView.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppDialogs.showPasswordInfo(Wizard_order_2_pro_p1_devolucion.this);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup container = new FrameLayout(this);
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, around the password form inside the frame.
        params.setMargins(50, 50, 50, 10);
        builder.setView(container).setCustomTitle(titleView);
        ((TextView) passwordView.findViewById(R.id.txtinvisible)).setText(hiddenText);
        ((TextView) passwordView.findViewById(R.id.txtfecha))
                .setText(String.format(getString(R.string.txtfechapassword), dates[0], dates[1]));
        // hiddenText goes into an invisible view, and dates must hold at least two entries for the
        // date line.
        passwordView.setLayoutParams(params);
        container.addView(passwordView);
        // The container and title are set on the builder before the buttons.
        builder.setView(container).setTitle("Validar Contraseña");
        builder.setPositiveButton("ACEPTAR", new helper.NoOpClickListener())
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancelling hides the keyboard through hideKeyboard, which also works on
                        // the last quantity dialog, and reopens the scanner when scanning was in
                        // progress.
                        dialog.dismiss();
                        hideKeyboard();
                        if (barcodeScanned) {
                            openBarcodeScanner();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // Accepting is handled by the show listener, which gets the dialog, the password field and
        // layout, the quantity, the five discounts and the reason.
        dialog.setOnShowListener(new DevolucionPasswordDialogShowListener(this, dialog, passwordView, passwordText, newQty, dto1, dto2,
                dto3, dto4, dto5, reason, passwordLayout));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Not cancelable, so back does not skip the password check.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK results are handled first, then canceled ones. barcodeScanned stays true only after a
        // scan result.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A quick-load or detail screen returned the edited return: its cart, order and
            // selected codes replace the local ones and a loadPedidoMinProdcuto load merges them
            // into the list. selectedCount is taken as the cart size. An OK result on this code
            // must carry data.
            if (requestCode == PEDIDOMIN) {
                if (searchMenuItem != null)
                    searchMenuItem.setVisible(true);
                if (searchCodeMenuItem != null)
                    searchCodeMenuItem.setVisible(true);
                showAllItems = true;

                selectedIds = new ArrayList<>();
                cartProducts = data.getParcelableArrayListExtra("productos");
                order = (PedidoModel) data.getParcelableExtra("pedido");
                selectedCount = cartProducts.size();
                selectedIds = data.getStringArrayListExtra("array_count");

                loadTask = new ProductLoadTask(this);
                loadTask.execute(new Integer[]{loadPedidoMinProdcuto});
                return;
            }
            if (requestCode == BARCODE_READER && data != null) {
                // Scan loop: the scanned code is looked up in the database, and the first entry of
                // the result is matched against the products on the visible page only. A product
                // on another page is reported as not found.
                barcodeScanned = true;
                String scannedBarcode = data.getStringExtra("code");
                boolean found = false;
                final ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

                String[] valor = AppDatabase.getInstance(this).getCodBarraData(scannedBarcode, companyCode);

                for (ProductModel p : currentPageAdapter().products) {
                    if (!p.getIdentificador().equals(valor[0]))
                        continue;
                    found = true;

                    // A short tone confirms the match before the quantity is checked.
                    toneGen1.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                    try {
                        // A line not yet in the return is counted, added to selectedIds and
                        // appended to cartProducts. This happens before the cap check below, so a
                        // line that hits the cap on this scan is already counted.
                        if (!p.getEnable().equals("N")) {
                            ++selectedCount;
                            selectedIds.add(p.getIdentificador());
                            updateBadge();
                            cartProducts.add(p);
                        }

                        String cantidadOrigen = p.getNumberorigin();
                        double q_double = Double.parseDouble(p.getNumber());
                        double r_double = Double.parseDouble(p.getNumberorigin());
                        // One unit is added per scan, up to the ordered amount. For example,
                        // quantity 1 with numberorigin 2 becomes "2.0" and the scanner reopens,
                        // while a quantity already at 2 shows the maximum dialog and keeps its
                        // value.
                        double nuevaCantidad = q_double + 1.0;
                        if (nuevaCantidad > r_double) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("La cantidad máxima a devolver de este producto son " + cantidadOrigen + (cantidadOrigen.equals("1") ? " unidad" : " unidades"));
                            builder.setIcon(R.mipmap.ic_info_outline_black_24dp).setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                            builder.setCancelable(false).setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DevolucionDialogListener(this));
                            Dialog dialog = builder.create();
                            dialog.show();

                            TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            msgText.setTypeface(Typeface.DEFAULT);
                        } else {
                            // String.valueOf stores the double with a decimal, for example "2.0".
                            p.setNumber(String.valueOf(nuevaCantidad));
                            p.setEnable("N");
                            currentPageAdapter().notifyDataSetChanged();
                            openBarcodeScanner();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // An unknown barcode plays an alert tone and shows a message; the listener handles
                // what follows.
                if (!found) {
                    toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1_devolucion.this);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false)).setIcon(R.mipmap.ic_info_outline_black_24dp);
                    builder.setMessage("El producto con el código de barras " + scannedBarcode + " no se ha encontrado.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DevolucionP1ClickListener(this));
                    Dialog dialog = builder.create();
                    dialog.show();
                    TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    msgText.setTypeface(Typeface.DEFAULT);
                }
                // The tone generator is released after 200 ms, long enough for either tone to
                // finish.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        toneGen1.release();
                    }
                }, 200L);
                return;
            }
            // Every OK result other than a scan or a PEDIDOMIN result ends a scan sequence.
            barcodeScanned = false;
            if (requestCode == IMPORT && data != null) {
                importedProducts = data.getParcelableArrayListExtra("productos");

                // With filters active, the import waits for a full clear: loadImportPedido's
                // onPostExecute calls showImportResult. clearingFilters is read inside
                // applyFilters before it returns, so it can be reset right after.
                if (activeFilters.size() > 0) {
                    clearingFilters = true;
                    applyFilters(loadImportPedido);
                    clearingFilters = false;
                } else
                    showImportResult();
            } else if (requestCode == GALLERY && data != null) {
                // Missing extras keep the previous values, because they are the defaults passed to
                // getDoubleExtra.
                diferenciaValue = data.getDoubleExtra("diferencia", diferenciaValue);
                descuentoValue = data.getDoubleExtra("descuento", descuentoValue);
                mapsIds = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                String dpa = data.getStringExtra("dpa");
                ArrayList ids = new ArrayList();
                int i = 0;
                // Iterates over a copy so products can be replaced by index during the loop. Only
                // products whose dpa equals the result's dpa and whose code is in mapsIds are
                // updated.
                for (ProductModel p : new ArrayList<ProductModel>(products)) {
                    String codigo = p.getIdentificador();
                    if (mapsIds.get(codigo) != null && p.getDpa().equals(dpa)) {
                        ids.add(codigo);
                        double nuevaCantidad = mapsIds.get(codigo).doubleValue();

                        p.setNumber(String.valueOf(nuevaCantidad));
                        p.setDesprea(diferenciaValue == 0.0 ? String.valueOf(descuentoValue) : "0");
                        // A non-zero quantity adds a line not yet in the return, and zero removes
                        // one that is. For example, {A: 3} with A at "S" counts A and appends it
                        // to the cart, while {A: 0} with A at "N" uncounts and removes it.
                        if (nuevaCantidad != 0.0 && !p.getEnable().equals("N")) {
                            selectedCount++;
                            selectedIds.add(codigo);
                            p.setEnable("N");
                            updateBadge();
                            cartProducts.add(p);
                        } else if (nuevaCantidad == 0.0 && p.getEnable().equals("N")) {
                            selectedCount--;
                            selectedIds.remove(codigo);
                            p.setEnable("S");
                            updateBadge();
                            cartProducts.remove(p);
                        }
                        // The updated model replaces the same position in products and in the
                        // visible page's adapter.
                        products.remove(products.get(i));
                        products.add(i, p);
                        currentPageAdapter().replaceProduct(p);
                    }
                    i++;
                }
                AppDatabase inst = AppDatabase.getInstance(this);
                // Codes missing from products are loaded from the database, in place of an earlier
                // cart entry. A failure on one code is ignored, and the others are still processed.
                for (Map.Entry<String, Double> item : mapsIds.entrySet()) {
                    if (!ids.contains(item.getKey())) {
                        List modelos = (List) ProductModel.parseCursor(inst.getProductForClient(customer, item.getKey(), false, companyCode),
                                this, customer.getListapre(), bonif1, bonif2, bonif3, customer, companyCode).get(0);
                        try {
                            // A zero quantity for a code not in products removes the code: the
                            // count falls only if the code was in selectedIds, and
                            // findProductByCode marks the cart entry "S" before it is removed.
                            if (item.getValue().doubleValue() == 0.0) {
                                if (selectedIds.remove(item.getKey()))
                                    selectedCount--;
                                cartProducts.remove(findProductByCode(item.getKey()));
                            } else {
                                ((ProductModel) modelos.get(0)).setNumber(String.valueOf(item.getValue()));
                                ((ProductModel) modelos.get(0)).setEnable("N");
                                // An earlier cart entry of the product is removed, undoing its
                                // count and code, so the loaded one replaces it.
                                for (int j = cartProducts.size() - 1; j >= 0; j--) {
                                    if (cartProducts.get(j).getIdentificador().equals(item.getKey())) {
                                        cartProducts.remove(j);
                                        selectedCount--;
                                        selectedIds.remove(item.getKey());
                                    }
                                }
                                // Net effect on the count: each earlier cart entry with the code
                                // subtracts one, and the loaded model adds one. For example, a
                                // single earlier entry leaves selectedCount unchanged while the
                                // model is swapped.
                                selectedCount++;
                                selectedIds.add(item.getKey());
                                cartProducts.add((ProductModel) modelos.get(0));
                            }
                            updateBadge();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                // Other OK results, including IMPORT or GALLERY without data, only overlay the
                // cart onto the shown list.
                refreshSelectedList();
            }
        } else {
            barcodeScanned = false;
            // A canceled quick-load or detail screen can still return its cart, which replaces the
            // local one.
            if (requestCode == PEDIDOMIN && data != null) {
                ArrayList tempProducts = data.getParcelableArrayListExtra("productos");

                // A change in size counts as a change; otherwise the first product whose quantity
                // differs from the returned one sets it.
                boolean changes = tempProducts.size() != cartProducts.size();
                cartProducts = tempProducts;
                for (ProductModel p : ((ArrayList<ProductModel>) tempProducts)) {
                    // Rows marked isnew are appended to products and addedProducts whether or not
                    // a redraw follows.
                    if (p.isnew) {
                        products.add(p);
                        addedProducts.add(p);
                        continue;
                    }
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).getIdentificador().equals(p.getIdentificador())) {
                            if (!changes && !products.get(i).getNumber().equals(p.getNumber()))
                                changes = true;
                            products.remove(products.get(i));
                            products.add(i, p);
                            break;
                        }
                    }
                }

                // The pager is redrawn only when the returned cart differs in size or in any
                // quantity.
                if (changes)
                    refreshPager(products, false);
            } else if (requestCode == BARCODE_READER) {
                // A canceled scan redraws the shown list with the cart's models.
                refreshSelectedList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the floating menu first; each button either opens a filter dialog for one level
        // or acts on the active filters.
        actionMenu.close(true);
        FilterDialogFragment filter;
        FragmentManager fm;
        String title;
        switch (v.getId()) {
            case R.id.sort_alphabetic:
                // The star button toggles favoritesOnly and keeps the "4" code in step, then
                // reloads with loadFilterProduct.
                favoritesOnly = !favoritesOnly;
                if (favoritesOnly) {
                    sortAlphaFab.setColorNormalResId(R.color.colorPrimary);
                    sortAlphaFab.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    sortAlphaFab.setColorNormalResId(R.color.colorAccent);
                    sortAlphaFab.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }

                loadTask = new ProductLoadTask(this);
                loadTask.execute(new Integer[]{loadFilterProduct});
                break;
            case R.id.filter:
                filterTarget = 0;
                filter = new FilterDialogFragment();
                title = "Filtros por " + rubroLabel;
                // The dialog gets a copy of the current selection, so edits in it change nothing
                // until a selection is applied. filterTarget is set first so the applied selection
                // goes to this level.
                filter.setup(25, title, this, rubroNames, new ArrayList<>(rubroSelected), rubroCheckAll);
                filter.setCancelable(false);
                fm = getFragmentManager();
                filter.show(fm, "Filtros por " + rubroLabel);
                break;
            case R.id.filter2:
                filterTarget = 1;
                filter = new FilterDialogFragment();
                title = "Filtros por " + subrubroLabel;
                filter.setup(25, title, this, subrubroNames, new ArrayList<>(subrubroSelected), subrubroCheckAll);
                filter.setCancelable(false);
                fm = getFragmentManager();
                filter.show(fm, "Filtros por " + subrubroLabel);
                break;
            case R.id.filter3:
                filterTarget = 2;
                filter = new FilterDialogFragment();
                title = "Filtros por " + especieLabel;
                filter.setup(25, title, this, especieNames, new ArrayList<>(especieSelected), especieCheckAll);
                filter.setCancelable(false);
                fm = getFragmentManager();
                filter.show(fm, "Filtros por " + especieLabel);
                break;
            case R.id.filter4:
                // Clear-all runs only when some filter is active, using the same clearingFilters
                // bracket as the clear-filters label.
                if (activeFilters.size() > 0) {
                    clearingFilters = true;
                    applyFilters(loadFilterOnlyFilter);
                    clearingFilters = false;
                }
                break;
            case R.id.filter5:
                filterTarget = 3;

                filter = new FilterDialogFragment();
                title = "Filtros por " + subespecieLabel;
                filter.setup(25, title, this, subespecieNames, new ArrayList<>(subespecieSelected), subespecieCheckAll);
                filter.setCancelable(false);
                fm = getFragmentManager();
                filter.show(fm, "Filtros por " + subespecieLabel);
                break;
            case R.id.filter6:
                if (activeFilters.size() > 0)
                    removeLastFilter();
                break;
            case R.id.filter7:
                filterTarget = 4;

                filter = new FilterDialogFragment();
                title = "Filtros por proveedores";
                filter.setup(25, title, this, proveedorNames, new ArrayList<>(proveedorSelected), proveedorCheckAll);
                filter.setCancelable(false);
                filter.show(getFragmentManager(), title);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When HelperApp.getVisualizacion returns "1", this screen is replaced by
        // Wizard_order_2_pro_devolucion, and the current activity finishes.
        String visualMode = HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, newConfig);
        if (visualMode.equals("1")) {
            // This local list hides the field of the same name, so the lines passed on come from
            // the order's productMinModel, not from the current cart.
            ArrayList<ProductModel> cartProducts = new ArrayList<>();

            if (order != null) {
                ArrayList<ProductMinModel> min = new ArrayList<>();
                min.addAll(Arrays.asList(order.productMinModel));
                // UiHelpers.addProductAndSum returns the next index, so the helper controls how
                // far each step of the loop advances.
                for (int i = 0; i < min.size(); i = UiHelpers.addProductAndSum(min.get(i), cartProducts, i, 1))
                    ;
            }

            Intent intent = new Intent(Wizard_order_2_pro_p1_devolucion.this, Wizard_order_2_pro_devolucion.class);

            intent.putExtra("cliente", customer);
            intent.putExtra("usuario", user);
            intent.putExtra("mode", mode);
            intent.putExtra("pedido", order);
            intent.putExtra("isacopio", acopioMode);
            intent.putParcelableArrayListExtra("productos", cartProducts);
            intent.putStringArrayListExtra("filtros", activeFilters);

            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Setup runs in this order: order and customer, return items, filter state, configuration,
        // buttons and listeners, and last the first load task. The task's onPostExecute runs
        // later, after this method has returned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);

        helperApp = new HelperApp<>(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The navigation icon's listener is installed before the extras are read.
        toolbar.setNavigationOnClickListener(
                new SearchClearClickListener2(this)
        );
        intent = getIntent();
        // The "usuario" and "devoluciones" extras are required; the order is parsed from the
        // return document and there is no fallback.
        user = (UsuarioModel) intent.getParcelableExtra("usuario");
        acopioMode = intent.getBooleanExtra("isacopio", false);
        homeScreen = intent.getIntExtra("home", 0);
        intent.getBooleanExtra("devolvertodo", false);
        devolucion = (Comprobante2Model) intent.getParcelableExtra("devoluciones");
        getComponentName().getShortClassName().toLowerCase();

        order = new com.google.gson.Gson().fromJson(devolucion.json, PedidoModel.class);

        intent.getParcelableArrayListExtra("pending");

        mode = intent.getStringExtra("mode");
        companyCode = user.getPermisos().codigoempresa;
        // Customer and isacopio come from the parsed order; isacopio overrides the value read from
        // the intent above.
        customer = order.cliente;
        acopioMode = order.isIsacopio();
        ArrayList<ProductMinModel> productosMins = new ArrayList<>();
        productosMins.addAll(Arrays.asList(order.productMinModel));
        ProductModel productM;
        cartProducts = new ArrayList<>();
        pedidoProducts = new ArrayList<>();
        devolucionItems = new ArrayList<>();
        // pedidoProducts keeps the ordered quantities. Each return item is a copy that starts at
        // "0" and "S", so none is selected until the user enters a quantity. numberorigin
        // holds the ordered amount, which caps a scanned return.
        for (int i = 0; i < productosMins.size(); i++) {
            productM = ProductMinModel.toProductModel(productosMins.get(i));
            productM.setNumberorigin(productM.getNumber());
            pedidoProducts.add(productM);

            ProductModel dev = productM.copy();
            dev.setNumber("0");
            dev.setEnable("S");
            devolucionItems.add(dev);
        }
        // Status count starts at the number of order lines.
        totalItems = devolucionItems.size();

        // Parsing stops at the first failure. For example, if getBon1 cannot be parsed, bonif1
        // keeps its value and bonif2 and bonif3 stay 0.
        try {
            bonif1 = Double.parseDouble(customer.getBonifica());
            bonif2 = Double.parseDouble(customer.getBon1());
            bonif3 = Double.parseDouble(customer.getBon2());
        } catch (Exception ignored) {
        }

        rubroSelected = new ArrayList<>();
        subrubroSelected = new ArrayList<>();
        especieSelected = new ArrayList<>();
        subespecieSelected = new ArrayList<>();
        proveedorSelected = new ArrayList<>();
        rubroBackup = new ArrayList();
        subrubroBackup = new ArrayList();
        proveedorBackup = new ArrayList();
        // activeFilters gets a new list, then the "filtros" extra replaces it when present.
        activeFilters = UiHelpers.newList();

        selectedRubros = new ArrayList<>();
        selectedSubrubros = new ArrayList<>();
        selectedEspecies = new ArrayList<>();
        selectedSubespecies = new ArrayList<>();
        resolvedProveedores = new ArrayList();
        especieBackup = UiHelpers.newList();
        subespecieBackup = new ArrayList<>();
        filterTarget = 0;
        barcodeScanned = false;

        helperApp = new HelperApp<>(this);
        favoritesOnly = false;
        importedProducts = new ArrayList<>();
        loadingFirst = true;
        searchType = 3;
        proveedorMap = new HashMap<>();
        StringBuilder headerBuilder = new StringBuilder(" ");
        // Header text is built from the customer's identifier, name and price list, formatted with
        // str_lista_de_precios.
        headerText = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                new Object[]{customer.getIdentificador(), customer.getName(), customer.getListapre()}, headerBuilder);
        if (intent.getStringArrayListExtra("filtros") != null) {
            activeFilters = intent.getStringArrayListExtra("filtros");
        }
        // The four category labels are fixed here, so all four category buttons are set up below.
        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";
        modImgProd = "";
        ignoreClose = false;
        new Handler();
        clienteConfig = AppDatabase.getInstance(this).getClienteConfig(companyCode);
        camposPaginacion = "rubro-subrubro";
        pageSize = "1";
        AppDatabase inst = AppDatabase.getInstance(this);

        // With a shared configuration, rows of any company are accepted; otherwise only rows whose
        // empresa equals companyCode. For each key, the last accepted row wins.
        boolean hasSharedConfig = inst.isConfigShared(companyCode);

        Cursor cursor = inst.getTableRows("appconfig");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    // Rows that fail to parse are skipped and the rest are still read.
                    if (jsonObject.getString("campo").equals("FILTRARESTERLLA") && (hasSharedConfig || jsonObject.getString("empresa").equals(companyCode)))
                        filtrarEstrellaValue = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CAMPOSPAGINACION") && (hasSharedConfig || jsonObject.getString("empresa").equals(companyCode)))
                        camposPaginacion = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CANTIDADPAGINACION") && (hasSharedConfig || jsonObject.getString("empresa").equals(companyCode)))
                        pageSize = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CODPRODALFA") && (hasSharedConfig || jsonObject.getString("empresa").equals(companyCode)))
                        codProdAlfa = jsonObject.getString("valor");
                    if (jsonObject.getString("campo").equals("CLINUEVOBONI2") && (hasSharedConfig || jsonObject.getString("empresa").equals(companyCode)))
                        clienteBoniFlag = jsonObject.getString("valor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        // A customer with an empty identifier has its second bonus cleared when CLINUEVOBONI2 is
        // "1".
        if (customer.getIdentificador().equals("") && clienteBoniFlag.equals("1")) {
            customer.clearBoni2();
        }
        inst.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode);

        pageFields = "";
        String[] separator = camposPaginacion.split("-");
        for (String field : separator) {
            field.toLowerCase();
            try {
                throw new NullPointerException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty pageFields falls back to "12" before any grouping runs.
        if (pageFields.isEmpty())
            pageFields = "12";

        categoryLabel = ((TextView) findViewById(R.id.txtcategoria));

        fabMain = (FloatingActionButton) findViewById(R.id.fab);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setVisibility(View.GONE);

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);

        statusText = (TextView) findViewById(R.id.estado);
        sortAlphaFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_alphabetic);
        com.github.clans.fab.FloatingActionButton sortNumericFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_numeric);
        rubroFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter);
        subrubroFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter2);
        clearFiltersFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter4);
        especieFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter3);
        removeLastFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter6);
        subespecieFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter5);
        proveedorFab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter7);

        // Ocultar filtros de Stock y Descuentos.
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter_disccount).setVisibility(View.GONE);
        findViewById(R.id.filter_disccountpre).setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        // The remove-last button starts hidden; the menu toggle listener shows it only while the
        // remove-last label is visible.
        removeLastFab.setVisibility(View.GONE);

        // A button is set up only when its label is non-empty; tag 0 marks it unselected until
        // applyFilterSelection sets 1.
        if (!rubroLabel.equals("")) {
            rubroFab.setVisibility(View.VISIBLE);
            rubroFab.setOnClickListener(this);
            rubroFab.setTag(0);
            rubroFab.setLabelText("Filtrar por " + rubroLabel);
        }
        if (!subrubroLabel.equals("")) {
            subrubroFab.setVisibility(View.VISIBLE);
            subrubroFab.setOnClickListener(this);
            subrubroFab.setTag(0);
            subrubroFab.setLabelText("Filtrar por " + subrubroLabel);
        }
        if (!especieLabel.equals("")) {
            especieFab.setVisibility(View.VISIBLE);
            especieFab.setOnClickListener(this);
            especieFab.setTag(0);
            especieFab.setLabelText("Filtrar por " + especieLabel);
        }
        if (!subespecieLabel.equals("")) {
            subespecieFab.setVisibility(View.VISIBLE);
            subespecieFab.setOnClickListener(this);
            subespecieFab.setTag(0);
            subespecieFab.setLabelText("Filtrar por " + subespecieLabel);
        }
        if (user.getPermisos().isFiltroProveedores()) { // Mostrar Filtro de proveedores si es requerido en la configuracion.
            proveedorFab.setVisibility(View.VISIBLE);
            proveedorFab.setOnClickListener(this);
            proveedorFab.setTag(0);
            proveedorFab.setLabelText("Filtrar por proveedor");
        }

        // The main floating button shows a fixed help text that includes the rubro and subrubro
        // labels.
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1_devolucion.this);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1_devolucion.this, "Información", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\n" +
                        "Los criterios de búsqueda pueden ser: por código o nombre.\n\n" +
                        "- Para añadir una unidad al producto, tocar sobre el mismo\n\n" +
                        "- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. " +
                        "Luego el producto quedará añadido al pedido automáticamente.\n" +
                        "Si el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, " +
                        "similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá " +
                        "modificar el precio.\n\n" +
                        "- Para añadir el producto al pedido, deslizar hacía la derecha.\n\n" +
                        "- Para descartar un producto, deslizar hacia la izquierda.\n\n" +
                        "- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n" +
                        "- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n" +
                        "- Para filtrar los items por " + rubroLabel + " y " +
                        subrubroLabel + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n" +
                        "- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en " +
                        "la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\n" +
                        "Presione nuevamente para visualizar la lista original.\n\n" +
                        "- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre" +
                        " un item hasta que aparezca la ventana para cargar los mismos."
                );

                builder.setCancelable(false)
                        .setPositiveButton("Entendido", new NoOpDialogListenerOne());

                Dialog dialog = builder.create();
                dialog.show();
                TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                msgText.setTypeface(Typeface.DEFAULT);
            }
        });
        // Tapping the status line lists the active filters: "1" adds a search group with
        // lastSearchQuery, "3" adds one group per non-empty level or supplier selection, and "4"
        // adds a star group. With no filter codes nothing opens.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (activeFilters.size() > 0) {
                    List<FilterGroup> filters = new ArrayList<>();

                    for (String filterNum : activeFilters) {
                        switch (filterNum) {
                            case "1":
                                ArrayList items = new ArrayList<>();
                                UiHelpers.addGroup(items, lastSearchQuery, "Búsqueda", items, filters);
                                break;
                            case "3":
                                if (rubroSelected.size() > 0)
                                    filters.add(new FilterGroup(rubroLabel, rubroSelected));
                                if (subrubroSelected.size() > 0)
                                    filters.add(new FilterGroup(subrubroLabel, subrubroSelected));
                                if (especieSelected.size() > 0)
                                    filters.add(new FilterGroup(especieLabel, especieSelected));
                                if (subespecieSelected.size() > 0)
                                    filters.add(new FilterGroup(subespecieLabel, subespecieSelected));
                                if (proveedorSelected.size() > 0)
                                    filters.add(new FilterGroup("Proveedores", proveedorSelected));
                                break;
                            case "4":
                                AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), filters);
                                break;
                            default:
                                break;
                        }
                    }

                    HelperApp.buildFilterPopup(Wizard_order_2_pro_p1_devolucion.this, statusText, filters).show();
                }
            }
        });

        clearFiltersFab.setOnClickListener(this);
        removeLastFab.setOnClickListener(this);

        // The star filter is offered only when FILTRARESTERLLA is "1".
        if (!filtrarEstrellaValue.equals("1")) {
            sortAlphaFab.setVisibility(View.GONE);
        } else {
            sortAlphaFab.setLabelText("Productos Estrella");
            sortAlphaFab.setImageResource(R.mipmap.star_off);
            sortAlphaFab.setOnClickListener(this);
        }
        sortNumericFab.setVisibility(View.GONE);
        // Opening the menu shows remove-last only when its label shows, and clear-all only when
        // filters are active. Closing it restores the toolbar items that the filter menu entry
        // hid.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    actionMenu.setVisibility(View.VISIBLE);
                    if (removeLastText.getVisibility() == View.GONE)
                        removeLastFab.setVisibility(View.GONE);
                    else
                        removeLastFab.setVisibility(View.VISIBLE);

                    if (activeFilters.size() > 0)
                        clearFiltersFab.setVisibility(View.VISIBLE);
                    else
                        clearFiltersFab.setVisibility(View.GONE);
                } else {
                    setToolbarItemsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        // Both labels undo filters: clear-filters clears all of them, and remove-last undoes the
        // last one.
        clearFiltersText = ((TextView) findViewById(R.id.quitarfiltros));
        clearFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                clearingFilters = true;
                applyFilters(loadFilterOnlyFilter);
                clearingFilters = false;
            }
        });

        removeLastText = ((TextView) findViewById(R.id.quitaultimo));
        removeLastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                removeLastFilter();
            }
        });

        if (!especieLabel.equals("") || !subespecieLabel.equals("")) {
            especieFab.setVisibility(View.VISIBLE);
        }

        // Lists are created before the first load task is started, because doInBackground and
        // onPostExecute write to them.
        products = new ArrayList<>();
        addedProducts = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        proveedorNames = new ArrayList();

        // These flags are static, so they are reset here to drop state left by an earlier
        // instance.
        rubroFilterActive = false;
        especieFilterActive = false;
        subespecieFilterActive = false;
        supplierFilterActive = false;

        clearFiltersText = ((TextView) findViewById(R.id.quitarfiltros));
        clearFiltersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                clearingFilters = true;
                applyFilters(loadFilterOnlyFilter);
                clearingFilters = false;
            }
        });

        productPager = (ViewPager) findViewById(R.id.pager2);
        // The page change listener is attached before any adapter exists.
        productPager.addOnPageChangeListener(new DevolucionPageChangeListener());

        loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_datos), false);
        // Cancelling the loading dialog stops the running task and resets searchSubmitted. During
        // the first load it also finishes the activity.
        loadingDialog.cancelCallback = new DialogCancelListener() {
            @Override
            public final void onCancel() {
                loadingDialog.dismiss();
                loadTask.cancel(true);
                searchSubmitted = false;
                if (loadingFirst) finish();
            }
        };

        // Previous and next arrows move through the pager pages.
        ImageButton leftNav = (ImageButton) findViewById(R.id.left_nav);
        ImageButton rightNav = (ImageButton) findViewById(R.id.right_nav);

        leftNav.setOnClickListener(new PrevPageClickListener());
        rightNav.setOnClickListener(new NextPageClickListener());

        AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);

        // hasBonus must be set before the first load, since refreshPager passes it to the adapter.
        hasBonus = AppDatabase.getInstance(this)
                .hasDiscountRule(customer.getIdentificador());

        // First load with loadFilterOnly; its onPostExecute fills the category lists and draws the
        // pager.
        loadTask = new ProductLoadTask(this);
        loadTask.execute(new Integer[]{loadFilterOnly});
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // optionsMenu is kept so setToolbarItemsVisible can reach the items later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto_devolucion, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchCodeMenuItem = menu.findItem(R.id.action_search_code);

        itemCountMenuItem = menu.findItem(R.id.item_count);
        // The item-count icon is a LayerDrawable whose badge layer updateBadge rewrites.
        badgeDrawable = (LayerDrawable) itemCountMenuItem.getIcon();
        visualMenuItem = menu.findItem(R.id.action_visual);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        barcodeMenuItem = menu.findItem(R.id.action_barcode);

        // Customers with getCr() equal to 0 lose the quick-load entry, and home is always shown in
        // the toolbar instead.
        if (customer.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Name search: opening it sets searchType 3, and typing or submitting goes through this
        // activity's query listener.
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
            searchButton.setImageDrawable(
                    ContextCompat.getDrawable(this, R.mipmap.buscar_text)
            );

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    searchType = 3;
                }
            });

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    // Closing a search view removes the search filter and reloads unless
                    // ignoreClose is set.
                    if (!ignoreClose) {
                        activeFilters.remove("1");
                        searchText = "";

                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1_devolucion.this);
                        loadTask.execute(new Integer[]{loadFilterProduct});
                    }
                    return false;
                }
            });
        }

        searchCodeView = (SearchView) searchCodeMenuItem.getActionView();

        if (searchCodeView != null) {
            // Code search accepts text when CODPRODALFA is "1", and digits otherwise.
            if (codProdAlfa.equals("1"))
                searchCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
            else
                searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);

            ImageView searchButton = (ImageView) searchCodeView.findViewById(R.id.search_button);
            searchButton.setImageDrawable(
                    ContextCompat.getDrawable(this, R.mipmap.buscar_codigo)
            );
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // cajaConfig.length() is 9, so the test is false and code search uses type 2.
                    // The length check keeps substring(9, 10) from throwing.
                    searchType = cajaConfig.length() > 9 && cajaConfig.substring(9, 10).equals("1") ? 1 : 2;
                }
            });

            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!ignoreClose) {
                        activeFilters.remove("1");
                        searchText = "";

                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1_devolucion.this);
                        loadTask.execute(new Integer[]{loadFilterProduct});
                    }
                    return false;
                }
            });
        }

        // Draws the count on the badge now that the drawable exists.
        updateBadge();
        return true;
    }

    public final void setToolbarItemsVisible(boolean isVisible) {
        // Any item that cannot be found throws and is logged; the items after it keep their
        // visibility.
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(isVisible);
            optionsMenu.findItem(R.id.item_count).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_search).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_visual).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_home).setVisible(isVisible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(isVisible);
            // The back arrow is removed while the filter menu is open and restored when it closes.
            if (isVisible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception ignored) {
            Log.e("wizard2_p1", "no se pudo ocultar los iconos");
        }
    }

    public final void trackAddedProduct(ProductModel p) {
        // Counts a code once however often it is added, and redraws the badge either way.
        if (!selectedIds.contains(p.getIdentificador())) {
            ++selectedCount;
            selectedIds.add(p.getIdentificador());
        }
        updateBadge();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The bonus fields are reset when the activity is destroyed.
        bonif1 = 0;
        bonif2 = 0;
        bonif3 = 0;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // super.onOptionsItemSelected runs for every item after the switch.
        int id = item.getItemId();
        boolean hasUnconfirmed;
        switch (id) {
            case R.id.action_agregados:
                // Toggles the cart view when the cart has entries, or when the cart view is
                // showing, so the user can always switch back.
                if (cartProducts.size() > 0 || !showAllItems) {
                    toggleOrderView();
                }
                break;

            case R.id.action_barcode:
                openBarcodeScanner();
                break;

            case R.id.action_carga_rapida: {
                Intent intent = new Intent(this, CargaRapidaDevolucionesActivity.class);

                intent.putExtra("cliente", customer);
                intent.putExtra("usuario", user);
                intent.putExtra("bonificacionsave", bonif1);
                intent.putExtra("bonificacionsave1", bonif2);
                intent.putExtra("bonificacionsave2", bonif3);
                // The quick-load screen gets the cart, the return items and the bonuses. Its
                // result comes back under PEDIDOMIN, like the detail screen's.
                intent.putExtra("productos", cartProducts);
                intent.putExtra("devoluciones", devolucionItems);
                intent.putExtra("mostrarstock", 2);
                intent.putExtra("etiquetas", (String[]) null);
                intent.putExtra("cajaproducto", cajaConfig);
                intent.putExtra("incrementar", incrementar);
                intent.putExtra("validarcantidad", validarcantidad);
                intent.putExtra("modimgprod", modImgProd);
                intent.putExtra("isacopio", acopioMode);
                intent.putExtra("home", homeScreen);
                intent.putExtra("pedido", order);
                intent.putExtra("mode", mode);

                this.startActivityForResult(intent, PEDIDOMIN);
                break;
            }

            case R.id.action_devolertodo: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1_devolucion.this, "Devolver todo", false, false))
                        .setMessage("¿Desea Devolver la totalidad de los productos?")
                        .setPositiveButton("SI", new DevolucionCargarListener(this))
                        .setNegativeButton("NO", new DevolucionNoOpDialogListener());

                builder.show();
                break;
            }

            case R.id.action_filtro:
                // Hides the toolbar items and opens the floating filter menu; its toggle listener
                // restores the items on close.
                setToolbarItemsVisible(false);

                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;

            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, user);
                } else {
                    String fechaIngreso = HelperApp.getLoginDate(this, user);
                    HelperApp.openHome(Wizard_order_2_pro_p1_devolucion.this, fechaIngreso, "", user);
                }
                break;

            case R.id.action_visual:
                // The icon shows the layout the next tap selects, based on gridMode before the
                // toggle; pagerAdapter.toggleLayout returns the new mode.
                if (gridMode)
                    visualMenuItem.setIcon(getDrawable(R.mipmap.grid_icon));
                else
                    visualMenuItem.setIcon(getDrawable(R.mipmap.list_icon));

                gridMode = pagerAdapter.toggleLayout(gridMode);
                break;

            case R.id.item_count:
                actionMenu.close(true);

                // Confirming the return needs at least one cart entry; an empty cart shows a
                // message instead.
                if (cartProducts.size() > 0) {
                    hasUnconfirmed = false;

                    for (int i = 0; i < cartProducts.size(); i++) {
                        String cantidad = cartProducts.get(i).getNumber();
                        String modificado = cartProducts.get(i).getEnable();

                        // A cart entry with a positive quantity that is not marked "N" counts as
                        // unconfirmed. For example, quantity "2" with enable "S" triggers the
                        // warning. Empty quantities are skipped.
                        if (!cantidad.isEmpty() && Float.valueOf(cantidad) > 0 && !modificado.equals("N")) {
                            hasUnconfirmed = true;
                            break;
                        }
                    }

                    if (hasUnconfirmed) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1_devolucion.this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false))
                                .setIcon(R.mipmap.ic_warning_black_24dp)
                                .setMessage("Su pedido tiene productos sin confirmar.\n\n" +
                                        "¿Desea continuar de todos modos?\n\n" +
                                        "Recuerde deslizar el producto hacia la derecha para añadirlo al pedido.")
                                .setCancelable(false)
                                .setPositiveButton("Sí", new DevolucionConfirmListener(Wizard_order_2_pro_p1_devolucion.this))
                                .setNegativeButton("No", new DevolucionNoOpDialogListenerAlt());
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        msgText.setTypeface(Typeface.DEFAULT);
                    } else {
                        ArrayList<ProductMinModel> modelos = new ArrayList<ProductMinModel>();
                        // AppUtils.addProductAndSum returns the next index, so it controls how the
                        // cart is packed into ProductMinModel entries.
                        for (int idxProd = 0; cartProducts != null && idxProd < cartProducts.size(); idxProd = AppUtils.addProductAndSum(cartProducts.get(idxProd), modelos, idxProd, 1))
                            ;
                        // The packed lines replace the order's lines, and the order is serialized
                        // back into the return document. The detail screen then receives both,
                        // with fromdevolucion set.
                        order.productMinModel = modelos.toArray(new ProductMinModel[modelos.size()]);
                        devolucion.json = new com.google.gson.Gson().toJson(order);
                        Intent intent = new Intent(Wizard_order_2_pro_p1_devolucion.this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", customer);
                        intent.putParcelableArrayListExtra("productos min", modelos);
                        intent.putExtra("usuario", user);
                        intent.putExtra("pedido", order);
                        intent.putExtra("devoluciones", devolucion);
                        intent.putExtra("mode", mode);
                        intent.putExtra("isacopio", acopioMode);
                        intent.putExtra("home", homeScreen);
                        intent.putExtra("fromdevolucion", true);
                        // The detail screen's result comes back under PEDIDOMIN.
                        this.startActivityForResult(intent, PEDIDOMIN);
                    }
                } else {
                    Dialog dialog = HelperApp.createMessageDialog(this, this.getString(R.string.debe_seleccionar_producto), "",
                            "De acuerdo");
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void replaceProductInList(List<ProductModel> productList, ProductModel newProduct, boolean insertIfNotFound) {
        // Replaces every entry matching the new product's code, and not only the first. For an
        // isnew product, codes with a "_" suffix are also matched through UiHelpers.matchesPrefix.
        // When nothing matched and insertIfNotFound is true, the product is appended.
        boolean alreadyUpdated = false;
        for (int i = 0; i < productList.size(); i++) {
            String code1 = newProduct.getIdentificador();
            boolean find = productList.get(i).getIdentificador().contains("_");
            if (productList.get(i).getIdentificador().equals(code1)
                    || newProduct.isnew && find && UiHelpers.matchesPrefix(code1, "_", 0, productList.get(i).getIdentificador())) {
                productList.remove(productList.get(i));
                productList.add(i, newProduct);
                alreadyUpdated = true;
            }
        }

        if (!alreadyUpdated && insertIfNotFound)
            productList.add(newProduct);

        // The visible page's adapter is redrawn, so its view has to exist.
        currentPageAdapter().notifyDataSetChanged();
    }

    public final void confirmProductQuantity(int reason,
                                             String newQty,
                                             String dto1,
                                             String dto2,
                                             String dto3,
                                             String dto4,
                                             String dto5) {
        // Scan-time step: the entered quantity and discounts are formatted and the automatic
        // discount is looked up, before the shared path below runs.
        if (barcodeScanned) {
            ProductModel pendingProduct = null;
            double cantidadIngresada = Double.parseDouble(newQty);

            if (validarcantidad.equals("1")) {
                switch (incrementar) {
                    case "1":
                        try {
                            BigDecimal cantidadExacta = new BigDecimal(String.valueOf(cantidadIngresada));
                            cantidadExacta.remainder(new BigDecimal(pendingProduct.incremento));
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo optener el incremento unidad");
                        }
                        break;
                    case "2":
                        try {
                            boolean validQty = cantidadIngresada % Double.parseDouble(pendingProduct.getBulto()) == 0.0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo optener el incremento bulto");
                        }
                        break;
                }
            }
            HelperApp.formatNumber(this, dto1);
            HelperApp.formatNumber(this, dto2);
            HelperApp.formatNumber(this, dto3);
            HelperApp.formatNumber(this, dto4);
            HelperApp.formatNumber(this, dto5);

            if (pendingProduct != null)
                AppDatabase.getInstance(this).findDtoAuto(customer, pendingProduct.grupo_dto, cantidadIngresada, user.getPermisos().codigoempresa,
                        pendingProduct.getDtocli(), pendingProduct.getPrecli(), pendingProduct.incremento,
                        pendingProduct.getBulto());
        }
        // Discounts are formatted once and used both for comparison and for parsing into the
        // model.
        String discount1 = HelperApp.formatNumber(this, dto1);
        String discount2 = HelperApp.formatNumber(this, dto2);
        String discount3 = HelperApp.formatNumber(this, dto3);
        String discount4 = HelperApp.formatNumber(this, dto4);
        String discount5 = HelperApp.formatNumber(this, dto5);
        // The product code comes from the row view in dialogView, and the loop finds the product
        // with that code on the visible page. index counts the position reached and is used to
        // place the edited or duplicated model.
        TextView cardNumber = (TextView) dialogView.findViewById(R.id.card_number);
        String productCode = ((TextView) dialogView.findViewById(R.id.identificador)).getText().toString();
        int index = 0;

        for (ProductModel p : currentPageAdapter().products) {
            if (p.getName() != null && p.getIdentificador() != null && p.getIdentificador().equals(productCode)) {
                double cantidadIngresada = Double.parseDouble(newQty);
                double iva = 0.0;
                boolean validQty = true;
                // Increment check: with incrementar "1", the quantity must be a multiple of the
                // product's increment, for example 2.5 with increment 0.5 is valid and 2.3 is not.
                // With "2" it must be a multiple of the package size. A parse failure counts as
                // valid.
                if (validarcantidad.equals("1")) {
                    switch (incrementar) {
                        case "1":
                            try {
                                BigDecimal cantidadExacta = new BigDecimal(String.valueOf(cantidadIngresada));
                                BigDecimal incrementoExacto = new BigDecimal(p.incremento);
                                double remainder = Double.parseDouble(cantidadExacta.remainder(incrementoExacto).toString());
                                validQty = remainder == 0.0;
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo optener el incremento unidad");
                                validQty = true;
                            }
                            break;
                        case "2":
                            try {
                                validQty = cantidadIngresada % Double.parseDouble(p.getBulto()) == 0.0;
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo optener el incremento bulto");
                                validQty = true;
                            }
                            break;
                    }
                }

                // An invalid quantity shows a toast and stops, and nothing is saved.
                if (!validQty) {
                    HelperApp.showToast(R.color.toast_error, getBaseContext(), getBaseContext().getString(R.string.txt_error_value_cant));
                    break;
                }
                // Reason 1 creates a duplicate: a copy marked isnew whose code gets "_" and a
                // random UUID, so it never equals the original code. Its price comes from the
                // customer's price list.
                if (reason == 1) {
                    p = p.copy();
                    p.isnew = true;
                    p.setIdentificador(p.getIdentificador() + "_" + UUID.randomUUID().toString());
                    if (productCode.contains("_")) {
                        productCode = productCode.substring(0, productCode.indexOf("_"));
                    }
                    // No price list gives price "0". Otherwise a percentage discount lowers the
                    // price, for example 200 with 10 becomes 180.0, and when there is none a
                    // non-empty descuentos value replaces the price.
                    if (customer.getListapre().equals("")) {
                        p.price = "0";
                    } else {
                        Cursor listaDeProductos = AppDatabase.getInstance(this).getClientPricing(customer, productCode, companyCode);
                        if (listaDeProductos != null && listaDeProductos.moveToNext()) {
                            try {
                                String precioData = listaDeProductos.getString(0);
                                JSONObject json = new JSONObject(precioData);
                                if (json.has("precio")) {
                                    String precio = json.getString("precio");
                                    double descuento = listaDeProductos.getString(1) == null ? 0 : Double.parseDouble(listaDeProductos.getString(1));
                                    String descuentos = listaDeProductos.getString(2) == null ? "" : listaDeProductos.getString(2);
                                    if (descuento != 0) {
                                        precio = String.valueOf(Double.parseDouble(precio) - Double.parseDouble(precio) * descuento / 100.0);
                                    } else if (!descuentos.equals("")) {
                                        precio = descuentos;
                                    }
                                    p.price = precio;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (listaDeProductos != null) listaDeProductos.close();
                    }
                }

                // When the entered discounts differ from the automatic ones for this quantity, the
                // product is marked modifdto and the row shows its modified-discount card. A zero
                // quantity always clears the mark.
                try {
                    double[] dc = AppDatabase.getInstance(this)
                            .findDtoAuto(customer, p.grupo_dto, Double.parseDouble(newQty), user.getPermisos().codigoempresa,
                                    p.getDtocli(), p.getPrecli(), p.incremento, p.getBulto());
                    if (cantidadIngresada != 0 && (dc[0] != Double.parseDouble(discount1) || dc[1] != Double.parseDouble(discount2)
                            || dc[2] != Double.parseDouble(discount3) || dc[3] != Double.parseDouble(discount4)
                            || dc[4] != Double.parseDouble(discount5))) {
                        p.modifdto = true;
                        dialogView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                    } else {
                        p.modifdto = false;
                        dialogView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A discount text containing "100" marks the duplicate label as a gift.
                boolean gift = discount1.contains("100") || discount2.contains("100") || discount3.contains("100")
                        || discount4.contains("100") || discount5.contains("100");

                if (p.isnew) {
                    TextView tv = (TextView) dialogView.findViewById(R.id.card_tipo);
                    tv.setText("Producto Duplicado");
                    if (gift)
                        tv.setText("Producto Duplicado | REGALO");
                }

                // Discounts before this edit are read from addedProducts. They are replaced by the
                // entered values only for a non-zero quantity.
                ProductModel addedProd = HelperApp.findProduct(p.getIdentificador(), addedProducts);
                double originalDto1 = addedProd.dto;
                double originalDto2 = addedProd.dto1;
                double originalDto3 = addedProd.dto2;
                double originalDto4 = addedProd.dto3;
                double originalDto5 = addedProd.dto4;
                // Zero removes the line from the return: it is uncounted only if its code was
                // counted, and the row card turns white. A non-zero quantity counts the line once
                // and turns the card green. A duplicate's card is left alone because its row does
                // not exist yet.
                boolean zeroQty = newQty.equals("0");
                if (zeroQty) {
                    if (!p.getEnable().equals("S")) {
                        if (selectedCount != 0 && selectedIds.contains(p.getIdentificador())) {
                            --selectedCount;
                            selectedIds.remove(p.getIdentificador());
                            updateBadge();
                        }
                        p.setEnable("S");
                        if (reason != 1)
                            ((CardView) dialogView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    if (!selectedIds.contains(p.getIdentificador())) {
                        ++selectedCount;
                        selectedIds.add(p.getIdentificador());
                        updateBadge();
                    }
                    p.setEnable("N");
                    if (reason != 1)
                        ((CardView) dialogView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    try {
                        originalDto1 = Double.parseDouble(discount1);
                        originalDto2 = Double.parseDouble(discount2);
                        originalDto3 = Double.parseDouble(discount3);
                        originalDto4 = Double.parseDouble(discount4);
                        originalDto5 = Double.parseDouble(discount5);
                    } catch (Exception e) {
                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                }
                // The quantity is formatted through HelperApp.formatNumber before it is stored and
                // shown.
                p.setNumber(HelperApp.formatNumber(this, newQty));
                if (reason != 1)
                    cardNumber.setText(HelperApp.formatNumber(this, newQty));

                // Prices are recalculated only for a zero quantity or when any entered discount
                // differs from the model's, otherwise the stored totals are kept.
                double priceTotal = Double.parseDouble(p.price);
                // Solo se recalcula si cambió la cantidadIngresada a cero o alguno de los descuentos
                if (zeroQty || p.dto != originalDto1
                        || p.dto1 != originalDto2
                        || p.dto2 != originalDto3
                        || p.dto3 != originalDto4
                        || p.dto4 != originalDto5) {
                    try {
                        String despreaGlobal = p.getDesprea();
                        double descuentoLiquidacion = p.getDtopromo();

                        // The first entry of the result starts as the total and the second is the
                        // discount amount. netPrice is the price minus that amount.
                        double[] res = HelperApp.applyDiscounts(this, priceTotal, originalDto1, originalDto2, originalDto3, originalDto4, originalDto5, despreaGlobal, descuentoLiquidacion);

                        double total = res[0];
                        double netPrice = priceTotal - res[1];

                        // Label: currency symbol and net price, then the non-zero discounts, with
                        // " | " before the first one and "+" before the rest. For example, 10 and
                        // 5 give " | 10%+5%"; a desprea other than "0" is added the same way.
                        String descuentoTexto = HelperApp.getCurrency(this, customer.getMoneda()).getSymbol() + HelperApp.formatAmount(this, netPrice);
                        descuentoTexto += (originalDto1 == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(originalDto1)) + "%");
                        descuentoTexto += (originalDto2 == 0 ? "" : (originalDto1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(originalDto2)) + "%");
                        descuentoTexto += (originalDto3 == 0 ? "" : ((originalDto1 == 0 && originalDto2 == 0) ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(originalDto3)) + "%");
                        descuentoTexto += (originalDto4 == 0 ? "" : ((originalDto1 == 0 && originalDto2 == 0 && originalDto3 == 0) ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(originalDto4)) + "%");
                        descuentoTexto += (originalDto5 == 0 ? "" : ((originalDto1 == 0 && originalDto2 == 0 && originalDto3 == 0 && originalDto4 == 0) ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(originalDto5)) + "%");
                        descuentoTexto += (p.getDesprea().equals("0") ? "" : ((originalDto1 == 0 && originalDto2 == 0 && originalDto3 == 0 && originalDto4 == 0 && originalDto5 == 0) ? " | " : "+") + HelperApp.formatNumber(this, p.getDesprea()) + "%");

                        // discounted works out to the second entry of the discount result.
                        double discounted = priceTotal - netPrice;
                        // Bonuses compound. For example, with 100, bonif1 10 and bonif2 5, the
                        // first bonus is 10, the second is 5% of 90, 4.5, and the third applies to
                        // what remains after both.
                        double bonifAmount1 = bonif1 / 100.0 * discounted;
                        double afterBonif1 = discounted - bonifAmount1;
                        double bonifAmount2 = bonif2 / 100.0 * afterBonif1;
                        double bonifAmount3 = bonif3 / 100.0 * (afterBonif1 - bonifAmount2);

                        // Si el producto no aplica bonificaciones se eliminan.
                        if (p.getApboni().equals("0")) {
                            bonifAmount1 = 0;
                            bonifAmount2 = 0;
                            bonifAmount3 = 0;
                        }

                        // Agregar solo si el Total con Descuentos es diferente a 0
                        if (originalDto1 != 100.0 && originalDto2 != 100.0
                                && originalDto3 != 100.0 && originalDto4 != 100.0
                                && originalDto5 != 100.0) {
                            // Without a 100% discount, the total becomes the net amount after
                            // bonuses plus VAT at the product's iva rate and internal taxes. With
                            // any 100% discount, the first result entry stays the total and iva
                            // stays 0.
                            double netTotal = StringViewUtils.subtractAll(discounted, bonifAmount1, bonifAmount2, bonifAmount3);
                            iva = p.iva * netTotal / 100.0;
                            ((TextView) dialogView.findViewById(R.id.iva))
                                    .setText(HelperApp.getCurrency(this, customer.getMoneda()).getSymbol() + HelperApp.formatAmount(this, iva));
                            total = netTotal + iva + p.impinternos;
                        }

                        // The total is stored as the description and the original price, together
                        // with the applied discounts and the VAT amount.
                        String priceText = String.valueOf(total);
                        p.descuentos = descuentoTexto;
                        p.setDescription(priceText);
                        p.priceoriginal = priceText;
                        p.dto = originalDto1;
                        p.dto1 = originalDto2;
                        p.dto2 = originalDto3;
                        p.dto3 = originalDto4;
                        p.dto4 = originalDto5;
                        p.iva_importe = String.valueOf(iva);
                        // A duplicate's row does not exist yet, so only an edited row's card text
                        // is updated.
                        if (reason != 1) {
                            ((TextView) dialogView.findViewById(R.id.card_description))
                                    .setText(HelperApp.getCurrency(this, customer.getMoneda()).getSymbol() + HelperApp.formatAmount(this, total));
                            ((TextView) dialogView.findViewById(R.id.descuentos)).setText(descuentoTexto);
                        }
                    } catch (Exception ex) {
                        StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                }

                // The duplicate is inserted right after the original, at index + 1, in both the
                // pager adapter and the visible page's list. An edited product keeps its position.
                if (reason == 1) {
                    p.isnew = true;
                    int position = index + 1;
                    pagerAdapter.addProduct(position, productPager.getCurrentItem(), p);
                    currentPageAdapter().products.add(position, p);
                    currentPageAdapter().notifyDataSetChanged();
                } else {
                    currentPageAdapter().products.remove(p);
                    currentPageAdapter().products.add(index, p);
                }

                // The edited or new model replaces its cart entry, or is appended to the cart.
                replaceProductInList(cartProducts, p, true);
                break;
            }
            index++;
        }

        // Hides the keyboard once the quantity has been applied.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final void refreshPager(ArrayList<ProductModel> productList, boolean resetFilters) {
        // Groups the list into pages by pageSize and pageFields. The second result entry is the
        // title of the first page.
        LinkedHashMap map = groupsMap = new LinkedHashMap<>();
        Object[] agrupado = helperApp.groupProducts(map, productList, pageSize, pageFields);
        groupsMap = (LinkedHashMap<String, List<ProductModel>>) (agrupado[0]);
        boolean currentFlag;
        // resetFilters true starts with the list layout; otherwise the previous adapter's layout
        // is kept, which requires that adapter to exist.
        if (resetFilters) {
            new LinkedHashMap<>(groupsMap);
            currentFlag = true;
        } else {
            currentFlag = pagerAdapter.listLayout;
        }

        // A new adapter is built on each call, from the current customer, order bonus, discount
        // permissions and fixed settings.
        pagerAdapter = new ProductPagerAdapter4(
                this,
                groupsMap,
                pageSize,
                pageFields,
                gridColumns,
                cajaConfig,
                null,
                incrementar,
                customer,
                modImgProd,
                currentFlag,
                acopioMode,
                order.getBoniRec(),
                companyCode,
                user.getPermisos().p_pedidos_descuento,
                user.getPermisos().descuento2,
                user.getPermisos().descuento3,
                user.getPermisos().descuento4,
                user.getPermisos().descuento5,
                hasBonus,
                true,
                validarcantidad);

        // Old page views are removed before the new adapter is set.
        productPager.removeAllViews();
        productPager.setAdapter(pagerAdapter);

        // A missing or non-string title leaves the category label empty.
        try {
            categoryLabel.setText((String) agrupado[1]);
        } catch (Exception e) {
            categoryLabel.setText("");
        }

        // The badge is repainted here only when the count is non-zero.
        if (this.selectedCount != 0)
            updateBadge();
    }

    public static ProductListAdapter2 currentPageAdapter() {
        // Finds the visible page's RecyclerView by its "view" plus page-index tag. The page must
        // already be instantiated, since the lookup result is used directly.
        return (ProductListAdapter2) ((RecyclerView) productPager.findViewWithTag("view" + productPager.getCurrentItem())).getAdapter();
    }

    @Override
    public final void onCostClick(ProductModel product) {
        UsuarioModel currentUser = user;
        GenericModel currentCustomer = customer;
        // An empty string stands in for the customer id when there is no customer.
        HelperApp.showProductDetail(this, product, currentUser, currentCustomer == null ? "" : currentCustomer.getIdentificador());
    }

    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }

    @Override
    public final void updateProductDetail(String productId, String prodToAdd, boolean add) {
    }

    @Override
    public final int getMode() {
        return 6;
    }

    @Override
    public final void applyChange(String inputType, String change) {
        // Starts an upload task with the company, input type, change, user and customer
        // identifiers.
        new ImageUploadTask(this).execute(new String[]{companyCode, inputType, change, user.getIdentificador(), customer.getIdentificador()});
    }

    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases() {
        // A new empty map on each call.
        return new HashMap<>();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
