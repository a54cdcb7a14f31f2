/*
 * Lets the user pick, from the lines of an existing order, the quantity of each product to remit,
 * capped per line, and then passes the result on to the detail step. Every reload goes through
 * ProductLoadTask: it filters the zero-quantity base list in the background using the codes in
 * activeFilters, and its step number decides which of the shown, filtered and selected lists the
 * result replaces before refreshAdapter rebuilds the paged adapter. The selection lives in three
 * places that must change together: selectedProducts, selectedCodes and selectedCount, with state
 * "N" on a product marking it as chosen and "S" as not. Results from the barcode scanner, the
 * quick-load and detail screens, an order import and a per-group quantity screen arrive through
 * onActivityResult under request codes 1, 3, 4 and 5. Many fields are static, so their values
 * outlive one instance of the activity, and the static currentAdapter depends on the static pager.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adaptadores.UiHelpers;
import adaptadores.ProductAdapter;
import adaptadores.ProductListAdapter2;
import adaptadores.ProductPagerAdapter4;
import adaptadores.StringViewUtils;

import dialogs.DialogCancelListener;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;

import androidx.core.content.ContextCompat;

import filters.FilterGroup;

import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;

import tasks.ImageUploadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

public class Wizard_order_2_pro_p1_remision extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter.ProductActions
{
    /**
     * Static, and replaced by refreshAdapter and toggleOriginalView on every rebuild; its
     * listLayout carries the list or grid choice into the next adapter, so it must already exist
     * before refreshAdapter runs with modMode false.
     */
    public static ProductPagerAdapter4 productAdapter;
    /**
     * Copy of productsAll kept alongside it: reset on load steps 0 and 5, replaced by the filtered
     * list on step 3, and extended with new products returned by the quick-load or detail screen.
     */
    public static ArrayList allProductsCopy;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static PedidoModel order;
    /**
     * True while the normal product pages are shown and false while only the selected products are
     * shown; toggleOriginalView reads it to choose the direction and then negates it.
     */
    public static boolean showingFullList = true;
    public static HelperApp helper;
    /**
     * Count written into the status text: the number of order lines after onCreate, and the number
     * of selected products after load step 5.
     */
    public static int productCount;
    /**
     * Stack of active filter kinds as string codes: "1" a text or code search, "3" category or
     * supplier choices, "4" starred products only; undoLastFilter removes them again, and a
     * non-empty list colours the filter controls.
     */
    public static ArrayList<String> activeFilters;
    /**
     * searchQuery is the text the next load filters by; lastSearchQuery keeps the last query that
     * actually ran, so the active-filter popup can still show it after the search box has been
     * cleared.
     */
    public static String searchQuery = "";
    public static String lastSearchQuery = "";
    public static ArrayList rubroFilterList, subrubroFilterList, especieFilterList, subespecieFilterList, supplierFilterList;
    /**
     * While true, updateStatusText hides the undo link; updateStatusText clears it at its end and
     * undoLastFilter sets it again before reloading.
     */
    public static boolean firstLoad = true;
    public static ViewPager pager;
    public static TextView categoryLabel;
    public static boolean acopio;
    /**
     * Static category choices that would otherwise carry over from an earlier instance; onCreate
     * and onDestroy both set them back to -1 so each run starts without a previous choice.
     */
    public static int lastRubroIndex = -1;
    public static int lastSubrubroIndex = -1;
    public static String lastRubroId = "-1";
    public static String lastEspecieId = "-1";
    public static String lastSubespecieId = "-1";
    public static String lastGroupId = "-1";
    public static String lastGroupName = "";
    public static int lastGroupIndex = -1;
    /** The last step's choices, kept while the wizard runs (Wizard_order_4_fin_remision reads and writes them). */
    public static int savedCompanyIndex = -1, savedAddressIndex = -1, savedConditionIndex = -1, savedTransporterIndex = -1;
    public static String savedDate = "-1", savedComment = "-1", savedInternalComment = "-1", savedDynamicField = "-1", domiciliosJson = "";

    /**
     * The plain name lists are what the filter dialogs offer; the Full lists keep the complete
     * sets so applyFilters can restore a lower level after a higher level is reset.
     */
    public List<String> rubroNames, especieNames, subrubroNames, subespecieNames, especieNamesFull, subrubroNamesFull, subespecieNamesFull;
    public ArrayList supplierNames;
    public HashMap<String, String> supplierCodeToName;
    public Menu optionsMenu;
    /**
     * Current choices per filter level, passed as a copy to the filter dialog and listed in the
     * active-filter popup.
     */
    public ArrayList rubroItems, subrubroItems, especieItems, subespecieItems, supplierItems;
    /**
     * Snapshots that undoLastFilter copies back into the matching item and filter lists; an empty
     * snapshot makes undo reset that level through applyFilters instead.
     */
    public ArrayList rubroBase, subrubroBase, especieBase, subespecieBase, supplierBase;
    public FloatingActionMenu actionMenu;
    public TextView statusText;
    public SearchView searchView, codeSearchView;
    /**
     * Level of the last opened filter dialog: 0 rubro, 1 subrubro, 2 especie, 3 subespecie, 4
     * supplier; applyFilters and undoLastFilter branch on it.
     */
    public int filterType;
    public String rubroLabel, subrubroLabel, especieLabel, subespecieLabel;
    /**
     * productsBase holds the order lines at quantity zero and is the only list the filter task
     * reads; productsAll and productsFiltered hold what was last loaded and shown;
     * selectedProducts holds the chosen products; productsCatalog keeps the lines with their full
     * quantities.
     */
    public ArrayList<ProductModel> productsAll, productsFiltered, productsBase, selectedProducts, productsCatalog;
    public String mode = "";
    public FloatingActionButton fabMain;
    public com.github.clans.fab.FloatingActionButton sortAlphaButton, filterRubroButton, filterSubrubroButton, clearAllButton,
            filterEspecieButton, undoButton, filterSubespecieButton, filterSupplierButton;
    public Toolbar toolbar;
    public MenuItem itemCountMenu, searchMenu, searchCodeMenu, barcodeMenu, visualMenu;
    /**
     * Must equal the number of distinct codes in selectedCodes; the badge on the item-count icon
     * shows this number.
     */
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * Set only around a synchronous applyFilters call, so that call resets every filter instead of
     * one level; it is false again before the started load returns.
     */
    public boolean clearingFilters = false;
    public Intent launchIntent;
    public ProgressWaitDialog loadingDialog;
    public String groupingOrder;
    public String pageSize;
    public String pageLimit;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts;
    /**
     * Most recent load task; the loading dialog's cancel callback cancels this one only.
     */
    public ProductLoadTask loadTask;
    public MenuItem filterMenuItem;
    /**
     * True until the first load finishes; cancelling the loading dialog while it is true closes
     * the activity, since no list exists yet.
     */
    public boolean isLoading;
    public boolean highlightEnabled;
    /**
     * When true, the filter task keeps only starred products; the star button toggles it, and
     * undoing filter code "4" turns it off.
     */
    public boolean starredOnly;
    public boolean gridMode;
    /**
     * Products received from an order import under request code 4, merged into the selection by
     * importOrderProducts.
     */
    public ArrayList<ProductModel> importedProducts;
    public TextView clearFiltersText;
    public TextView undoText;
    /**
     * Icon of the item-count menu item; it stays null until onCreateOptionsMenu runs, and until
     * then updateBadge does nothing.
     */
    public LayerDrawable itemCountIcon;
    public int homeScreen;
    public String companyCode;
    /**
     * When true, closing a search view does not reload; runSearch sets it back to false after
     * starting a search.
     */
    public boolean searchClosed;
    public String companyKind;
    public String priceListTitle;
    public double differenceAmount;
    public double discountAmount;
    /**
     * Product code to quantity map returned under request code 5.
     */
    public HashMap<String, Double> selectedQuantities;
    /**
     * Passed to the filter task to choose what the query is matched against: 3 after opening the
     * description search, 1 or 2 after opening the code search.
     */
    public int searchMode;
    /**
     * Receipt whose json field holds the order; before moving to the detail step the updated order
     * is serialized back into that field.
     */
    public Comprobante2Model returnReceipt;
    /**
     * Page groups of the full list, saved when toggleOriginalView switches to the selection so the
     * same pages can be rebuilt on the way back without regrouping.
     */
    public LinkedHashMap<String, List<ProductModel>> productsByGroup;
    /**
     * Set by a submitted query so that the delayed run queued by typing does not start the same
     * search a second time.
     */
    public boolean searchPending;

    /**
     * These fixed values are passed unchanged to every ProductPagerAdapter4 and to the quick-load
     * screen.
     */
    public final int fixedLevel = 2;
    public final String columnMask = "111000000";
    /**
     * Client bonus worked out in onCreate and passed to product parsing and to the quick-load
     * screen; onDestroy puts it back to 0.
     */
    public double bonusAmount = 0.0;
    /**
     * Set from the CODPRODALFA config value; "1" lets the code search accept letters instead of
     * digits only.
     */
    public String alphaCodeMode = "";
    public final String quantityValidationMode = "0";
    /**
     * Set from CLINUEVOBONI2; "1" together with a client whose identifier is empty clears that
     * client's second bonus in onCreate.
     */
    public String newClientBonusFlag = "";
    public String productImageMode = "";
    /**
     * Set from FILTRARESTERLLA; only "1" makes the star filter button visible.
     */
    public String starFilterFlag = "";
    /**
     * Used only for the delayed search of onQueryTextChange, so clearing all of its callbacks
     * cancels exactly the pending searches.
     */
    public final Handler searchHandler = new Handler();

    /**
     * Runs the search at once and marks it pending, so the delayed run queued while typing skips
     * it; returning true tells the SearchView the submit has been handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String s)
    {
        searchPending = true;
        searchQuery = s;
        runSearch();
        return true;
    }

    /**
     * Writes the count, with "Producto" for 1 and "Productos" otherwise, plus the price-list title
     * into the status text, then sets the filter indicators from activeFilters. With keepIcon true
     * and no filters the filter menu icon is left as it is, which lets the first load keep the
     * icon onCreateOptionsMenu chose. Callers in this class always pass productCount.
     */
    public final void updateStatusText(int count, boolean keepIcon)
    {
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(count)
                .append(count == 1 ? " Producto" : " Productos"), priceListTitle, statusText);
        if (activeFilters.size() > 0)
        {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            clearFiltersText.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        }
        else
        {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (!keepIcon && filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // firstLoad is tested before it is cleared below, so the undo link stays hidden on the
        // update that follows a first load or an undo, and also whenever the clear-filters link is
        // hidden or for one specific company kind.
        if (firstLoad || clearFiltersText.getVisibility() == View.GONE || companyKind.equals("razzini"))
        {
            undoText.setVisibility(View.GONE);
        }
        else
        {
            undoText.setVisibility(View.VISIBLE);
        }

        firstLoad = false;

        HelperApp.styleStatusText(this, statusText);
    }

    /**
     * Merges importedProducts into the selection and the shown list, then switches to the
     * selection-only view and reports the counts in a dialog. Each imported product is marked "N".
     * When a selected product has the same code, the imported quantity is added to it, e.g. 2
     * selected plus 3 imported gives 5, and that object replaces both the imported entry and the
     * selected entry at their positions; otherwise the imported product is appended to the
     * selection and counted as added.
     */
    public final void importOrderProducts()
    {
        int total = importedProducts.size();
        // Snapshot taken before the loop: replacements keep their index in selectedProducts and
        // additions go to its end, so index k still points at the same product; two imported
        // entries with the same code are each compared with this snapshot only, so both are
        // appended as added.
        ArrayList<ProductModel> products = new ArrayList<>(selectedProducts);
        int added = 0;
        int updated = 0;
        for (int j = 0; j < importedProducts.size(); j++)
        {
            String code = importedProducts.get(j).getCode();
            // The imported quantity; a value Double.parseDouble rejects throws
            // NumberFormatException here, leaving the products handled before it already merged.
            double labor = Double.parseDouble(importedProducts.get(j).getNumber());
            importedProducts.get(j).setEnable("N");
            //Buscamos si existe en los productos seleccionados
            if (products.size() != 0)
            {
                boolean found = false;
                for (int k = 0; k < products.size(); k++)
                {
                    if (code.equals(products.get(k).getCode()))
                    {
                        ProductModel product = products.get(k);
                        product.setNumber(HelperApp.formatQuantity(this, String.valueOf(Double.parseDouble(product.getNumber()) + labor)));
                        importedProducts.remove(j);
                        importedProducts.add(j, product);
                        selectedProducts.remove(selectedProducts.get(k));
                        selectedProducts.add(k, importedProducts.get(j));
                        // trackSelectedCode counts a code only the first time, so an updated
                        // product does not raise selectedCount.
                        trackSelectedCode(product);
                        updated++;
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    selectedProducts.add(importedProducts.get(j));
                    trackSelectedCode(importedProducts.get(j));
                    added++;
                }
            }
            else
            {
                selectedProducts.add(importedProducts.get(j));
                trackSelectedCode(importedProducts.get(j));
                added++;
            }
            //Buscamos si existe en los productos filtrados
            boolean flag = false;
            // Puts the merged object into the shown list in place of any product with the same
            // code, or appends it, so the pages show the new quantity.
            for (int k = 0; k < productsFiltered.size(); k++)
            {
                if (importedProducts.get(j).getCode().equals(productsFiltered.get(k).getCode()))
                {
                    productsFiltered.remove(k);
                    productsFiltered.add(k, importedProducts.get(j));
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                productsFiltered.add(importedProducts.get(j));
            }
        }
        refreshAdapter(productsFiltered, false);
        // Forcing true makes toggleOriginalView switch to the selection-only view whichever view
        // was shown before, and it leaves showingFullList false.
        showingFullList = true;
        toggleOriginalView();
        // Example: with 1 updated and none added the middle part reads "Se actualizaron 1 producto
        // del actual pedido. "; with additions as well, the added part ends in a space and the
        // updated part starts with "y se".
        String msg = "El pedido a importar cuenta con " + total + " productos. " +
                (added != 0 ? StringViewUtils.buildWithInt("Se agregaron ", added, " productos").append(updated != 0 ? " " : " al actual pedido. ").toString() : "") +
                (updated != 0 ? new StringBuilder().append(added != 0 ? "y se " : "Se ").append("actualizaron ").append(updated).append(updated == 1 ? " producto" : " productos").append(" del actual pedido. ").toString() : "");

        msg += "A continuaci\u00f3n visualizar\u00e1 s\u00f3lo los productos que forman parte del pedido.";
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setCustomTitle(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setCancelable(false);
        dialogo1.setMessage(msg);
        dialogo1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        dialogo1.create().show();
    }

    /**
     * Puts the button back to the accent colour and replaces the level's choice list with what
     * setButtonTag returns for tag 0; the two methods below do the same for their levels, and
     * applyFilters calls them to reset the levels under a changed one.
     */
    public final void resetEspecieButton()
    {
        filterEspecieButton.setColorNormalResId(R.color.colorAccent);
        especieItems = StringViewUtils.setButtonTag(0, filterEspecieButton);
    }

    public final void resetSubespecieButton()
    {
        filterSubespecieButton.setColorNormalResId(R.color.colorAccent);
        subespecieItems = StringViewUtils.setButtonTag(0, filterSubespecieButton);
    }

    public final void resetSubrubroButton()
    {
        filterSubrubroButton.setColorNormalResId(R.color.colorAccent);
        subrubroItems = StringViewUtils.setButtonTag(0, filterSubrubroButton);
    }

    /**
     * An empty query does nothing, so clearing the text never starts a load here. Otherwise the
     * query is kept for the filter popup, search code "1" is added once, and a step-1 load filters
     * productsBase again; searchClosed is reset so a later close of the search view reloads.
     */
    public final void runSearch()
    {
        if (!searchQuery.equals(""))
        {
            lastSearchQuery = searchQuery;
            if (!activeFilters.contains("1"))
            {
                activeFilters.add("1");
            }
            loadTask = new ProductLoadTask(this);
            loadTask.execute(new Integer[]{1});
            searchClosed = false;
        }
    }

    /**
     * Linear search by code; a match is marked "S" before it is returned, which the caller relies
     * on when it removes the product from the selection. Returns null when the code is not
     * selected.
     */
    public final ProductModel findSelectedProduct(String code)
    {
        for (int i = 0; i < selectedProducts.size(); i++)
        {
            if (selectedProducts.get(i).getCode().equals(code))
            {
                selectedProducts.get(i).setEnable("S");
                return selectedProducts.get(i);
            }
        }
        return null;
    }

    /**
     * Resets filters and reloads with the given step. With clearingFilters set, every level, the
     * supplier filter and the star filter are reset and activeFilters is emptied. Otherwise the
     * level in filterType and the levels under it are reset, e.g. filterType 1 resets subrubro,
     * especie and subespecie but keeps rubro, and code "3" is dropped. ProductLoadTask uses the
     * step number to decide which lists the result replaces.
     */
    public final void applyFilters(int step)
    {
        actionMenu.close(true);

        // setIconified(true) runs twice because on a view that still holds text the first call
        // only clears the text and the second collapses it. Collapsing can fire the close
        // listener, which starts its own step-1 reload unless searchClosed is set.
        if (!searchView.isIconified())
        {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        if (!codeSearchView.isIconified())
        {
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }

        new ArrayList<>();
        if (clearingFilters)
        {
            filterRubroButton.setColorNormalResId(R.color.colorAccent);
            rubroItems = StringViewUtils.setButtonTag(0, filterRubroButton);
            resetSubrubroButton();
            resetEspecieButton();
            resetSubespecieButton();
            filterSupplierButton.setColorNormalResId(R.color.colorAccent);
            supplierItems = StringViewUtils.setButtonTag(0, filterSupplierButton);
            activeFilters.clear();
            sortAlphaButton.setColorNormalResId(R.color.colorAccent);
            starredOnly = false;
            undoButton.setVisibility(View.GONE);

            // The dependent name lists get fresh copies of the Full lists, so narrowing them later
            // leaves the Full lists intact.
            subrubroNames = new ArrayList<>(subrubroNamesFull);
            especieNames = new ArrayList<>(especieNamesFull);
            subespecieNames = new ArrayList<>(subespecieNamesFull);
        }
        else
            switch (filterType)
            {
                case 0:
                    filterRubroButton.setColorNormalResId(R.color.colorAccent);
                    rubroItems = StringViewUtils.setButtonTag(0, filterRubroButton);
                    resetSubrubroButton();
                    resetEspecieButton();
                    resetSubespecieButton();

                    subrubroNames = new ArrayList<>(subrubroNamesFull);
                    especieNames = new ArrayList<>(especieNamesFull);
                    subespecieNames = new ArrayList<>(subespecieNamesFull);
                    activeFilters.remove("3");
                    break;

                case 1:
                    resetSubrubroButton();
                    resetEspecieButton();
                    resetSubespecieButton();
                    especieNames = new ArrayList<>(especieNamesFull);
                    subespecieNames = new ArrayList<>(subespecieNamesFull);
                    activeFilters.remove("3");
                    break;

                case 2:
                    resetEspecieButton();
                    resetSubespecieButton();
                    subespecieNames = new ArrayList<>(subespecieNamesFull);
                    activeFilters.remove("3");
                    break;

                case 3:
                    resetSubespecieButton();
                    activeFilters.remove("3");
                    break;

                // The supplier filter is independent of the category levels, so only its own
                // button and choices are reset.
                case 4:
                    filterSupplierButton.setColorNormalResId(R.color.colorAccent);
                    supplierItems = StringViewUtils.setButtonTag(0, filterSupplierButton);
                    activeFilters.remove("3");
                    break;
            }

        loadTask = new ProductLoadTask(this);
        loadTask.execute(new Integer[]{step});
    }

    /**
     * Removes the newest filter by its code and reloads. firstLoad is set so the status update
     * after that reload hides the undo link. For code "3" the choices of the level in filterType
     * are copied back from its base snapshot and reloaded with step 3; when the snapshot is empty,
     * applyFilters(4) resets that level instead. With no filters only the status text is
     * refreshed.
     */
    public final void undoLastFilter()
    {
        if (activeFilters.size() > 0)
        {
            firstLoad = true;
            String filter = (String) SqlAppender.fromEnd(activeFilters, 1);
            switch (filter)
            {
                case "1":
                    activeFilters.remove("1");
                    searchQuery = "";
                    new ProductLoadTask(this).execute(new Integer[]{1});
                    break;
                case "2":
                    activeFilters.remove("2");
                    throw null;
                case "3":
                    switch (filterType)
                    {
                        case 0:
                            rubroItems = new ArrayList<>(rubroBase);
                            rubroFilterList = new ArrayList<>(rubroBase);
                            if (rubroBase.size() == 0)
                            {
                                applyFilters(4);
                                break;
                            }
                            new ProductLoadTask(this).execute(new Integer[]{3});
                            break;
                        case 1:
                            subrubroItems = new ArrayList<>(subrubroBase);
                            subrubroFilterList = new ArrayList<>(subrubroBase);
                            if (subrubroBase.size() == 0)
                            {
                                applyFilters(4);
                                break;
                            }
                            new ProductLoadTask(this).execute(new Integer[]{3});
                            break;
                        case 2:
                            especieItems = new ArrayList<>(especieBase);
                            especieFilterList = new ArrayList<>(especieBase);
                            if (especieBase.size() == 0)
                            {
                                applyFilters(4);
                                break;
                            }
                            new ProductLoadTask(this).execute(new Integer[]{3});
                            break;
                        case 3:
                            subespecieItems = new ArrayList<>(subespecieBase);
                            subespecieFilterList = new ArrayList<>(subespecieBase);
                            if (subespecieBase.size() == 0)
                            {
                                applyFilters(4);
                                break;
                            }
                            new ProductLoadTask(this).execute(new Integer[]{3});
                            break;
                        case 4:
                            supplierItems = new ArrayList<>(supplierBase);
                            supplierFilterList = new ArrayList<>(supplierBase);
                            if (supplierBase.size() == 0)
                            {
                                applyFilters(4);
                                break;
                            }
                            new ProductLoadTask(this).execute(new Integer[]{3});
                            break;
                    }
                    break;
                case "4":
                    activeFilters.remove("4");
                    // Code "4" is present only while starredOnly is true, so negating it turns the
                    // star filter off, matching the reset button below.
                    starredOnly = !starredOnly;
                    sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                    sortAlphaButton.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(this).execute(new Integer[]{1});
                    break;
            }
        }
        else
        {
            updateStatusText(productCount, false);
        }
    }

    /**
     * Groups the products into pages with helper.groupProducts, which returns the grouping map at
     * index 0 and the category label at index 1, then builds a new ProductPagerAdapter4 with the
     * fixed values and the user's discount permissions and attaches it to the pager. Unless
     * modMode is set, the list or grid choice comes from the current adapter's listLayout. A title
     * that is missing or not a string leaves the category label empty.
     */
    public final void refreshAdapter(ArrayList<ProductModel> products, boolean modMode)
    {
        LinkedHashMap map = groupedProducts = new LinkedHashMap<>();
        Object[] grouped = helper.groupProducts(map, products, pageLimit, pageSize);
        groupedProducts = (LinkedHashMap) grouped[0];
        boolean editMode;
        if (modMode)
        {
            new LinkedHashMap<>(groupedProducts);
            editMode = true;
        }
        else
        {
            editMode = productAdapter.listLayout;
        }
        productAdapter = new ProductPagerAdapter4(this, groupedProducts, pageLimit, pageSize, fixedLevel, columnMask, null, null,
                client, productImageMode, editMode, acopio, order.getBoniRec(), companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, highlightEnabled, true, quantityValidationMode);
        pager.removeAllViews();
        pager.setAdapter(productAdapter);

        try
        {
            categoryLabel.setText((String) grouped[1]);
        }
        catch (Exception ex)
        {
            categoryLabel.setText("");
        }

        // The badge is left alone while nothing is selected.
        if (selectedCount != 0) updateBadge();
    }

    /**
     * Puts each selected product object into the shown list in place of the entry with the same
     * code, then rebuilds the pages, so a screen returning without data still shows the current
     * quantities. Selected products that are absent from the shown list are not added, and the
     * list keeps its order.
     */
    public final void mergeSelectionIntoList()
    {
        for (ProductModel item : selectedProducts)
        {
            for (int i = 0; i < productsFiltered.size(); i++)
            {
                if (productsFiltered.get(i).getCode().equals(item.getCode()))
                {
                    productsFiltered.remove(productsFiltered.get(i));
                    productsFiltered.add(i, item);
                    break;
                }
            }
        }
        refreshAdapter(productsFiltered, false);
    }

    /**
     * Reuses the BadgeDrawable already in the icon's ic_badge layer or creates a new one, and
     * writes selectedCount into it. mutate() gives this icon its own drawable state before the
     * layer is swapped, so other users of the same drawable resource are not changed.
     */
    public final void updateBadge()
    {
        if (itemCountIcon != null)
        {
            LayerDrawable icon = itemCountIcon;
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;
            if (reuse != null && reuse instanceof BadgeDrawable)
                badge = (BadgeDrawable) reuse;
            else
                badge = new BadgeDrawable(this);

            badge.setText(String.valueOf(selectedCount));
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    /**
     * Switches between the full product pages and a view of only selectedProducts. Going to the
     * selection saves the current groups and hides search, code search, barcode, filter and the
     * status text; coming back rebuilds an adapter from the saved groups without regrouping and
     * titles the category label from page 0. The menu items from onCreateOptionsMenu and
     * productAdapter must exist first.
     */
    public final void toggleOriginalView()
    {
        if (showingFullList)
        {
            productsByGroup = new LinkedHashMap<>(productAdapter.productsByGroup);
            searchMenu.setVisible(false);
            searchCodeMenu.setVisible(false);
            barcodeMenu.setVisible(false);
            filterMenuItem.setVisible(false);
            statusText.setVisibility(View.GONE);
            ArrayList<ProductModel> lprod = new ArrayList<>(selectedProducts);
            refreshAdapter(lprod, false);
        }
        else
        {
            searchMenu.setVisible(true);
            searchCodeMenu.setVisible(true);
            barcodeMenu.setVisible(true);
            filterMenuItem.setVisible(true);
            statusText.setVisibility(View.VISIBLE);
            productAdapter = new ProductPagerAdapter4(this, productsByGroup, pageLimit, pageSize, fixedLevel, columnMask, null, null, client, productImageMode, productAdapter.listLayout, acopio, order.getBoniRec(), companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, highlightEnabled, true, quantityValidationMode);
            pager.removeAllViews();
            pager.setAdapter(productAdapter);
            categoryLabel.setText(productAdapter.getPageTitle(0).toString());
        }
        showingFullList = !showingFullList;
    }

    /**
     * Debounces typing: each change cancels the queued search and queues a new one 4000 ms later,
     * e.g. typing "ab" and pausing runs one search for "ab". After a submit the queued run only
     * clears searchPending. Clearing the box also lands here, but runSearch ignores empty text.
     */
    @Override
    public final boolean onQueryTextChange(String s)
    {
        searchQuery = s;
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!searchPending) runSearch();
                searchPending = false;
            }
        }, 4000);
        return true;
    }

    /**
     * Request code 3 sends the scanned code to the barcode branch of onActivityResult.
     */
    public final void launchBarcodeScanner()
    {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Shows or hides all toolbar actions and the back arrow together, giving the open filter menu
     * the screen. Any failure, such as a call before the menu exists, is only logged.
     */
    public final void setMenuItemsVisible(boolean b)
    {
        try
        {
            optionsMenu.findItem(R.id.action_filtro).setVisible(b);
            optionsMenu.findItem(R.id.item_count).setVisible(b);
            optionsMenu.findItem(R.id.action_search).setVisible(b);
            optionsMenu.findItem(R.id.action_search_code).setVisible(b);
            optionsMenu.findItem(R.id.action_visual).setVisible(b);
            optionsMenu.findItem(R.id.action_barcode).setVisible(b);
            optionsMenu.findItem(R.id.action_agregados).setVisible(b);
            optionsMenu.findItem(R.id.action_home).setVisible(b);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(b);

            if (b)
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else
                toolbar.setNavigationIcon(null);
        }
        catch (Exception ex)
        {
            Log.e("wizard2_p1", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Every touch-down anywhere closes the floating filter menu before the touch is dispatched as
     * usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds the code and counts it only the first time it appears, keeping selectedCount equal to
     * the number of distinct codes; the badge is refreshed either way.
     */
    public final void trackSelectedCode(ProductModel p)
    {
        if (!selectedCodes.contains(p.getCode()))
        {
            selectedCount++;
            selectedCodes.add(p.getCode());
        }
        updateBadge();
    }

    /**
     * Replaces every entry with the same code and, for a new product, every entry whose code
     * contains "_" and that UiHelpers.matchesPrefix pairs with the product's code; the loop does
     * not stop at the first match. When nothing matched, requiresConfirm true appends the product
     * and false leaves the list unchanged. The visible page's adapter is notified in both cases.
     */
    public final void replaceOrAddProduct(List<ProductModel> products, ProductModel product, boolean requiresConfirm)
    {
        boolean found = false;
        for (int i = 0; i < products.size(); i++)
        {
            String code = product.getCode();
            boolean wasEdited = products.get(i).getCode().contains("_");
            if (products.get(i).getCode().equals(code) || (product.isnew && wasEdited && UiHelpers.matchesPrefix(code, "_", 0, products.get(i).getCode())))
            {
                products.remove(products.get(i));
                products.add(i, product);
                found = true;
            }
        }
        if (!found && requiresConfirm)
        {
            products.add(product);
        }
        currentAdapter().notifyDataSetChanged();
    }

    /**
     * Applies results by request code. With RESULT_OK: 1 takes the selection and the order back
     * and reloads with step 5, 3 handles a scanned barcode, 4 imports an order, 5 applies
     * quantities per code, and any other code re-merges the selection. Without RESULT_OK, code 1
     * with data still takes the returned selection, and code 3 re-merges.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    if (searchMenu != null)
                        searchMenu.setVisible(true);//reactivando el boton de busqueda
                    if (searchCodeMenu != null)
                        searchCodeMenu.setVisible(true);//reactivando el boton de busqueda por código
                    // Forced true so a later toggle starts from the full list, which step 5
                    // redraws.
                    showingFullList = true;
                    selectedCodes = new ArrayList<>();
                    selectedProducts = data.getParcelableArrayListExtra("productos");
                    order = (PedidoModel) data.getParcelableExtra("pedido");
                    // Count and codes come from the returning screen so they match the returned
                    // selection; step 5 then lays that selection over a freshly filtered list.
                    selectedCount = selectedProducts.size();
                    selectedCodes = data.getStringArrayListExtra("array_count");
                    loadTask = new ProductLoadTask(this);
                    loadTask.execute(new Integer[]{5});
                    break;
                case 3:
                    if (data == null)
                    {
                        mergeSelectionIntoList();
                    }
                    else
                    {
                        boolean found = false;
                        String code = data.getStringExtra("code");
                        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                        // getCodBarraData maps the scanned barcode to a product code at index 0.
                        // Only the products of the visible page are searched, so a product that
                        // sits on another page ends in the not-found dialog.
                        String[] codebar = AppDatabase.getInstance(this).getCodBarraData(code, companyCode);
                        List<ProductModel> modelList = currentAdapter().products;
                        for (ProductModel product : modelList)
                        {
                            if (product.getCode().equals(codebar[0]))
                            {
                                found = true;
                                toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 150);

                                try
                                {
                                    // The cap is numberorigin minus getCantRemi. Example: origin
                                    // 10 and getCantRemi 4 give a cap of 6; quantity 5 becomes 6,
                                    // while quantity 6 would need 7 and shows the limit dialog,
                                    // whose text quotes numberorigin. A quantity that does not
                                    // parse ends in the catch and changes nothing.
                                    String stringMaxQuantity = product.getNumberorigin();
                                    double quantity = Double.parseDouble(product.getNumber());
                                    double max = Double.parseDouble(product.getNumberorigin());
                                    double multi = -product.getCantRemi();
                                    double next = quantity + 1.0;
                                    if (next > max + multi)
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setMessage("La cantidad m\u00e1xima a remitir de este producto son " + stringMaxQuantity + (stringMaxQuantity.equals("1") ? " unidad" : " unidades"));
                                        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                                        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new RemisionDialogListener(this));
                                        Dialog dialogo1 = builder.create();
                                        dialogo1.show();

                                        TextView messageView = (TextView) dialogo1.findViewById(android.R.id.message);
                                        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                                        messageView.setTypeface(Typeface.DEFAULT);
                                    }
                                    else
                                    {
                                        // A product not yet in state "N" is added to the selection
                                        // and counted.
                                        if (!product.getEnable().equals("N"))
                                        {
                                            selectedCount++;
                                            selectedCodes.add(product.getCode());
                                            updateBadge();
                                            selectedProducts.add(product);
                                        }
                                        product.setNumber(String.valueOf(next));
                                        product.setEnable("N");
                                        currentAdapter().notifyDataSetChanged();

                                        // Reopens the scanner so consecutive scans keep adding one
                                        // unit each; the loop stops at the first product with the
                                        // scanned code.
                                        launchBarcodeScanner();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        if (!found)
                        {
                            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCustomTitle(HelperApp.createDialogTitle(this, "Informaci\u00f3n", false, false));
                            builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                            builder.setMessage("El producto con el c\u00f3digo de barras " + code + " no se ha encontrado.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new RemisionCancelListener(this));
                            Dialog dialogo1 = builder.create();
                            dialogo1.show();

                            TextView messageView = (TextView) dialogo1.findViewById(android.R.id.message);
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            messageView.setTypeface(Typeface.DEFAULT);
                        }
                        // The generator is released 200 ms later so the 150 ms and 200 ms tones
                        // above can finish playing first.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toneGenerator.release();
                            }
                        }, 200);
                    }
                    break;
                case 4:
                    if (data != null)
                    {
                        importedProducts = data.getParcelableArrayListExtra("productos");
                        // With filters active they are cleared first with step 6, whose result
                        // calls importOrderProducts on the unfiltered list; clearingFilters only
                        // has to be set while applyFilters runs synchronously.
                        if (activeFilters.size() > 0)
                        {
                            clearingFilters = true;
                            applyFilters(6);
                            clearingFilters = false;
                        }
                        else
                            importOrderProducts();
                    }
                    else
                    {
                        mergeSelectionIntoList();
                    }
                    break;
                case 5:
                    if (data != null)
                    {
                        // Missing extras keep the current amounts as defaults. Each matched
                        // product gets the discount only when the difference is zero; otherwise
                        // "0" is written.
                        differenceAmount = data.getDoubleExtra("diferencia", differenceAmount);
                        discountAmount = data.getDoubleExtra("descuento", discountAmount);
                        selectedQuantities = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                        String codigoRubro = data.getStringExtra("dpa");
                        ArrayList<String> modifiedCodes = new ArrayList<>();
                        int i = 0;
                        // Iterates over a copy because productsAll is edited in place; i follows
                        // the copy's index, which stays valid because each edit replaces the entry
                        // at the same position. Only products whose getDpa equals the returned dpa
                        // code are applied in this loop.
                        ArrayList<ProductModel> productsCopy = new ArrayList<>(productsAll);
                        for (ProductModel actualProducto : productsCopy)//recorrer lista de productos de sincronizacion
                        {
                            String codigo = actualProducto.getCode();

                            // Example: map {A: 3, B: 0} with A unselected and B selected: A is
                            // marked "N", counted and added; B is marked "S", uncounted and
                            // removed. A nonzero quantity on an already selected product only
                            // changes its quantity.
                            if (selectedQuantities.get(codigo) != null && actualProducto.getDpa().equals(codigoRubro))
                            {
                                modifiedCodes.add(codigo);
                                //cantidades modificados
                                double labor = selectedQuantities.get(codigo).doubleValue();
                                actualProducto.setNumber(String.valueOf(labor));
                                actualProducto.setDesprea(differenceAmount == 0.0 ? String.valueOf(discountAmount) : "0");
                                //cantidades de estado
                                if (labor != 0.0 && !actualProducto.getEnable().equals("N"))
                                {
                                    selectedCount++;
                                    selectedCodes.add(codigo);
                                    actualProducto.setEnable("N");
                                    updateBadge();
                                    selectedProducts.add(actualProducto);

                                }
                                else if (labor == 0.0 && actualProducto.getEnable().equals("N"))
                                {
                                    selectedCount--;
                                    selectedCodes.remove(codigo);
                                    actualProducto.setEnable("S");
                                    updateBadge();
                                    selectedProducts.remove(actualProducto);
                                }
                                productsAll.remove(productsAll.get(i));
                                productsAll.add(i, actualProducto);
                                currentAdapter().replaceProduct(actualProducto);
                            }
                            i++;
                        }
                        // Codes in the map that were not matched above are loaded from the
                        // database for this client, and the first product of the first list
                        // returned by parseCursor is used. A zero quantity removes the code from
                        // the selection, and any other quantity adds it as confirmed, in place of
                        // an earlier selected entry. Failures
                        // inside the try, such as an empty product list, are ignored.
                        AppDatabase appDatabase = AppDatabase.getInstance(this);
                        //Buscar para revisar si hay items que no estan en la lista
                        for (Map.Entry<String, Double> entry : selectedQuantities.entrySet())
                        {
                            if (!modifiedCodes.contains(entry.getKey()))
                            {
                                List productoAux = (List) ProductModel.parseCursor(appDatabase.getProductForClient(client, entry.getKey(), false, companyCode), this, client.getListapre(), bonusAmount, 0.0, 0.0, client, companyCode).get(0);
                                try
                                {
                                    if (entry.getValue().doubleValue() == 0.0)
                                    {
                                        selectedCount--;
                                        selectedCodes.remove(entry.getKey());
                                        selectedProducts.remove(findSelectedProduct(entry.getKey()));
                                    }
                                    else
                                    {
                                        ((ProductModel) productoAux.get(0)).setNumber(String.valueOf(entry.getValue()));
                                        ((ProductModel) productoAux.get(0)).setEnable("N");
                                        // An earlier selected entry of the product is removed,
                                        // undoing its count and code, so the loaded one replaces it.
                                        for (int j = selectedProducts.size() - 1; j >= 0; j--)
                                        {
                                            // The loop runs from the end, so a removal does not
                                            // shift entries still to be checked.
                                            if (selectedProducts.get(j).getCode().equals(entry.getKey()))
                                            {
                                                selectedProducts.remove(j);
                                                selectedCount--;
                                                selectedCodes.remove(entry.getKey());
                                            }
                                        }
                                        // With one earlier entry the count drops by one above and
                                        // rises by one here, so it stays the same; with none it
                                        // grows by one.
                                        selectedCount++;
                                        selectedCodes.add(entry.getKey());
                                        selectedProducts.add((ProductModel) productoAux.get(0));
                                    }
                                    updateBadge();
                                }
                                catch (Exception ignored)
                                {
                                }
                            }
                        }
                    }
                    else
                    {
                        mergeSelectionIntoList();
                    }
                    break;
                default:
                    mergeSelectionIntoList();
                    break;
            }
        }
        else if (requestCode == 1 && data != null)
        {
            // modif_tam becomes true when the returned selection differs in size or an existing
            // product's quantity changed, and only then is the full list regrouped. Example: same
            // size with one quantity changed from 2 to 3 triggers a rebuild. New products (isnew)
            // are appended to productsAll and its copy.
            boolean modif_tam = false;
            ArrayList<ProductModel> lProd = data.getParcelableArrayListExtra("productos");
            if (lProd.size() != selectedProducts.size())
            {
                modif_tam = true;
            }
            selectedProducts = lProd;
            for (ProductModel elemento : lProd)
            {
                if (elemento.isnew)
                {
                    productsAll.add(elemento);
                    allProductsCopy.add(elemento);
                }
                else
                {
                    for (int i = 0; i < productsAll.size(); i++)
                    {
                        if (productsAll.get(i).getCode().equals(elemento.getCode()))
                        {
                            if (!modif_tam)
                            {
                                if (!productsAll.get(i).getNumber().equals(elemento.getNumber()))
                                {
                                    modif_tam = true;
                                }
                            }
                            productsAll.remove(productsAll.get(i));
                            productsAll.add(i, elemento);
                            break;
                        }
                    }
                }
            }

            if (modif_tam)
            {
                refreshAdapter(productsAll, false);
            }
        }
        else if (requestCode == 3)
        {
            mergeSelectionIntoList();
        }
    }

    /**
     * Closes the floating menu, then handles its buttons. The star button toggles starredOnly with
     * its code "4" and reloads with step 1. Each category button records its level in filterType
     * and opens a FilterListDialogFragment with that level's names and a copy of its current
     * choices. The undo and clear buttons act only while filters are active.
     */
    @Override
    public void onClick(View v)
    {
        actionMenu.close(true);
        switch (v.getId())
        {
            case R.id.sort_alphabetic:
                starredOnly = !starredOnly;

                if (starredOnly)
                {
                    sortAlphaButton.setColorNormalResId(R.color.colorPrimary);
                    sortAlphaButton.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                }
                else
                {
                    sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                    sortAlphaButton.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                loadTask = new ProductLoadTask(this);
                loadTask.execute(new Integer[]{1});
                break;
            case R.id.filter:
            {
                filterType = 0;
                FilterListDialogFragment filterListDialogFragment = new FilterListDialogFragment();
                filterListDialogFragment.setup(25, "Filtros por " + rubroLabel, this, rubroNames, new ArrayList<>(rubroItems), false);
                filterListDialogFragment.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), rubroLabel, filterListDialogFragment, fragmentManager);
                break;
            }
            case R.id.filter2:
            {
                filterType = 1;
                FilterListDialogFragment filterListDialogFragment2 = new FilterListDialogFragment();
                filterListDialogFragment2.setup(25, "Filtros por " + subrubroLabel, this, subrubroNames, new ArrayList<>(subrubroItems), false);
                filterListDialogFragment2.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), subrubroLabel, filterListDialogFragment2, fragmentManager);
                break;
            }
            case R.id.filter3:
            {
                filterType = 2;
                FilterListDialogFragment filterListDialogFragment3 = new FilterListDialogFragment();
                filterListDialogFragment3.setup(25, "Filtros por " + especieLabel, this, especieNames, new ArrayList<>(especieItems), false);
                filterListDialogFragment3.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, filterListDialogFragment3, fragmentManager);
                break;
            }
            case R.id.filter5:
            {
                filterType = 3;
                FilterListDialogFragment filterListDialogFragment5 = new FilterListDialogFragment();
                filterListDialogFragment5.setup(25, "Filtros por " + subespecieLabel, this, subespecieNames, new ArrayList<>(subespecieItems), false);
                filterListDialogFragment5.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), subespecieLabel, filterListDialogFragment5, fragmentManager);
                break;
            }
            case R.id.filter6:
                if (activeFilters.size() > 0)
                {
                    undoLastFilter();
                }
                break;
            case R.id.filter7:
            {
                filterType = 4;
                FilterListDialogFragment filterSupplier = new FilterListDialogFragment();
                filterSupplier.setup(25, "Filtros por proveedores", this, supplierNames, new ArrayList<>(supplierItems), false);
                filterSupplier.setCancelable(false);
                filterSupplier.show(getFragmentManager(), "Filtros por proveedores");
                break;
            }
            case R.id.filter4:
                if (activeFilters.size() > 0)
                {
                    // clearingFilters is set just for this synchronous call; applyFilters reads it
                    // before it starts the load.
                    clearingFilters = true;
                    applyFilters(4);
                    clearingFilters = false;
                }
                break;
        }
    }

    /**
     * When HelperApp.getVisualizacion returns "1" for the new configuration and the user's
     * permission, this screen hands over to Wizard_order_2_pro_devolucion with the order lines,
     * the filters and the order, and finishes; any other value keeps this screen.
     * UiHelpers.addProductAndSum returns the next index, so it decides how far the loop advances.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        switch (HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, newConfig))
        {
            case "1":
                ArrayList aux = new ArrayList<>();

                if (order != null)
                {
                    ArrayList<ProductMinModel> array = new ArrayList<>();
                    array.addAll(Arrays.asList(order.productMinModel));
                    for (int i = 0; i < array.size(); i = UiHelpers.addProductAndSum(array.get(i), aux, i, 1));
                }
                Intent intent = new Intent(this, Wizard_order_2_pro_devolucion.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("mode", mode);
                intent.putExtra("pedido", order);
                intent.putExtra("isacopio", acopio);
                intent.putParcelableArrayListExtra("productos", aux);
                intent.putStringArrayListExtra("filtros", activeFilters);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Builds the screen state from the launch intent and then starts load step 0. The order is
     * parsed from the JSON of the "devoluciones" extra, so that extra is required; the client and
     * the isacopio flag are taken from the order, the latter overriding the intent's value. Config
     * rows, widgets and listeners are set up before the first load starts, and the options menu
     * may be created before or after that load ends.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);

        helper = new HelperApp(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new SearchCloseListener(this));

        launchIntent = getIntent();
        user = (UsuarioModel) launchIntent.getParcelableExtra("usuario");
        acopio = launchIntent.getBooleanExtra("isacopio", false);
        homeScreen = launchIntent.getIntExtra("home", 0);
        launchIntent.getBooleanExtra("devolvertodo", false);
        returnReceipt = (Comprobante2Model) launchIntent.getParcelableExtra("devoluciones");

        getComponentName().getShortClassName().toLowerCase();
        order = new com.google.gson.Gson().fromJson(returnReceipt.json, PedidoModel.class);
        launchIntent.getParcelableArrayListExtra("pending");
        mode = launchIntent.getStringExtra("mode");
        companyCode = user.getPermisos().codigoempresa;
        client = order.cliente;
        acopio = order.isIsacopio();
        ArrayList<ProductMinModel> array = new ArrayList<>();
        array.addAll(Arrays.asList(order.productMinModel));

        // Each order line is kept twice: in productsCatalog with numberorigin set to its quantity,
        // and in productsBase as a copy with quantity "0" and state "S". Example: a line for 10
        // units appears in the catalog with 10 and in the base list with 0, unselected; the filter
        // task only reads productsBase.
        selectedProducts = new ArrayList<>();
        productsCatalog = new ArrayList<>();
        productsBase = new ArrayList<>();
        for (int i = 0; i < array.size(); i++)
        {
            ProductModel product = ProductMinModel.toProductModel(array.get(i));
            product.setNumberorigin(product.getNumber());
            productsCatalog.add(product);
            GenericModel copy = product.copy();
            copy.setNumber("0");
            copy.setEnable("S");
            ((ArrayList) productsBase).add(copy);
        }
        // productCount starts as the number of order lines.
        productCount = productsBase.size();

        // Each parse overwrites the previous one and the first failure skips the rest, so the
        // result is the last value that parsed in this order. Example: bonifica "5" and a
        // non-numeric bon1 leave bonusAmount at 5, and bon2 is never read.
        try
        {
            bonusAmount = Double.parseDouble(client.getBonifica());
            bonusAmount = Double.parseDouble(client.getBon1());
            bonusAmount = Double.parseDouble(client.getBon2());
        }
        catch (Exception ignored)
        {
        }
        // These static fields can still hold values from an earlier instance of the activity, so
        // they are reset here.
        lastRubroIndex = -1;
        lastSubrubroIndex = -1;
        lastRubroId = "-1";
        lastEspecieId = "-1";
        lastSubespecieId = "-1";
        rubroItems = new ArrayList<>();
        subrubroItems = new ArrayList<>();
        especieItems = new ArrayList<>();
        subespecieItems = new ArrayList<>();
        supplierItems = new ArrayList<>();
        rubroBase = new ArrayList<>();
        subrubroBase = new ArrayList<>();
        supplierBase = new ArrayList<>();
        activeFilters = SqlAppender.newList();
        rubroFilterList = new ArrayList<>();
        subrubroFilterList = new ArrayList<>();
        especieFilterList = new ArrayList<>();
        subespecieFilterList = new ArrayList<>();
        supplierFilterList = new ArrayList<>();
        especieBase = SqlAppender.newList();
        subespecieBase = new ArrayList<>();
        filterType = 0;

        helper = new HelperApp(this);

        client.getIdentificador().equals("");

        starredOnly = false;
        importedProducts = new ArrayList<>();
        isLoading = true;

        searchMode = 3;
        supplierCodeToName = new HashMap<>();
        especieNames = new ArrayList<>();
        especieNamesFull = new ArrayList<>();
        subespecieNames = new ArrayList<>();
        subespecieNamesFull = new ArrayList<>();
        StringBuilder sb = new StringBuilder(" ");
        // Title from the price-list string resource filled with the client's identifier, name and
        // price list; updateStatusText appends it to the count.
        priceListTitle = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{client.getIdentificador(), client.getName(), client.getListapre()}, sb);

        // An incoming "filtros" list replaces the empty one, but load step 0 clears activeFilters
        // again when it finishes.
        if (launchIntent.getStringArrayListExtra("filtros") != null)
        {
            activeFilters = launchIntent.getStringArrayListExtra("filtros");
        }

        rubroLabel = "Rubros";
        subrubroLabel = "Subrubros";
        especieLabel = "Especie";
        subespecieLabel = "Subespecie";
        productImageMode = "";
        searchClosed = false;
        new Handler();
        companyKind = AppDatabase.getInstance(this).getCompanyKind(companyCode);
        // These defaults hold unless a matching appconfig row overrides them.
        groupingOrder = "rubro-subrubro";
        pageLimit = "1";
        AppDatabase db = AppDatabase.getInstance(this);
        // Rows of appconfig hold JSON in column 1 with campo, empresa and valor. A row applies
        // when configuration is shared or its empresa matches companyCode, and a later matching
        // row overrides an earlier one. A row that is not valid JSON or lacks one of the keys
        // prints the error and is skipped.
        boolean share = db.isConfigShared(companyCode);
        Cursor res = db.getTableRows("appconfig");
        if (res != null && res.moveToFirst())
        {
            do
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(res.getString(1));

                    if (jsonObj.getString("campo").equals("FILTRARESTERLLA") && (share || jsonObj.getString("empresa").equals(companyCode)))
                    {
                        starFilterFlag = jsonObj.getString("valor");
                    }
                    if (jsonObj.getString("campo").equals("CAMPOSPAGINACION") && (share || jsonObj.getString("empresa").equals(companyCode)))
                    {
                        groupingOrder = jsonObj.getString("valor");
                    }
                    if (jsonObj.getString("campo").equals("CANTIDADPAGINACION") && (share || jsonObj.getString("empresa").equals(companyCode)))
                    {
                        pageLimit = jsonObj.getString("valor");
                    }
                    if (jsonObj.getString("campo").equals("CODPRODALFA") && (share || jsonObj.getString("empresa").equals(companyCode)))
                    {
                        alphaCodeMode = jsonObj.getString("valor");
                    }
                    if (jsonObj.getString("campo").equals("CLINUEVOBONI2") && (share || jsonObj.getString("empresa").equals(companyCode)))
                    {
                        newClientBonusFlag = jsonObj.getString("valor");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } while (res.moveToNext());
        }
        if (res != null) res.close();

        // A client with an empty identifier loses its second bonus when CLINUEVOBONI2 is "1".
        if (client.getIdentificador().equals("") && newClientBonusFlag.equals("1"))
        {
            client.clearBoni2();
        }

        db.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode);

        // Fixed page size passed with pageLimit to every grouping and every adapter.
        pageSize = "12";

        String[] fields = groupingOrder.split("-");
        for (String field : fields)
        {
            field.toLowerCase();
            try
            {
                throw null;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        categoryLabel = (TextView) findViewById(R.id.txtcategoria);
        fabMain = (FloatingActionButton) findViewById(R.id.fab);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setVisibility(View.GONE);

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        statusText = (TextView) findViewById(R.id.estado);
        sortAlphaButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_alphabetic);

        com.github.clans.fab.FloatingActionButton sortNumericButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_numeric);

        filterRubroButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter);
        filterSubrubroButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter2);
        clearAllButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter4);
        filterEspecieButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter3);
        undoButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter6);
        filterSubespecieButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter5);
        filterSupplierButton = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter7);

        View filter1 = findViewById(R.id.filter_stock);
        filter1.setVisibility(View.GONE);
        View filter2 = findViewById(R.id.filter_disccount);
        filter2.setVisibility(View.GONE);
        View filter3 = findViewById(R.id.filter_disccountpre);
        filter3.setVisibility(View.GONE);

        View sortAlphaButtonDesc = findViewById(R.id.sort_alphabeticDesc);
        sortAlphaButtonDesc.setVisibility(View.GONE);

        View sortNumericButtonDesc = findViewById(R.id.sort_numericDesc);
        sortNumericButtonDesc.setVisibility(View.GONE);

        undoButton.setVisibility(View.GONE);

        //asignando titulos a los filtros
        if (!rubroLabel.equals(""))
        {
            filterRubroButton.setVisibility(View.VISIBLE);
            filterRubroButton.setOnClickListener(this);
            filterRubroButton.setTag(0);
            SqlAppender.setLabel(new StringBuilder("Filtrar por "), rubroLabel, filterRubroButton);
        }

        if (!subrubroLabel.equals(""))
        {
            filterSubrubroButton.setVisibility(View.VISIBLE);
            filterSubrubroButton.setOnClickListener(this);
            filterSubrubroButton.setTag(0);
            SqlAppender.setLabel(new StringBuilder("Filtrar por "), subrubroLabel, filterSubrubroButton);
        }

        if (!especieLabel.equals(""))
        {
            filterEspecieButton.setVisibility(View.VISIBLE);
            filterEspecieButton.setOnClickListener(this);
            filterEspecieButton.setTag(0);
            SqlAppender.setLabel(new StringBuilder("Filtrar por "), especieLabel, filterEspecieButton);
        }

        if (!subespecieLabel.equals(""))
        {
            filterSubespecieButton.setVisibility(View.VISIBLE);
            filterSubespecieButton.setOnClickListener(this);
            filterSubespecieButton.setTag(0);
            SqlAppender.setLabel(new StringBuilder("Filtrar por "), subespecieLabel, filterSubespecieButton);
        }

        // The supplier filter button is shown and wired only for users with the supplier-filter
        // permission.
        if (user.getPermisos().isFiltroProveedores())
        {
            filterSupplierButton.setVisibility(View.VISIBLE);
            filterSupplierButton.setOnClickListener(this);
            filterSupplierButton.setTag(0);
            filterSupplierButton.setLabelText("Filtrar por proveedor");
        }

        // Shows the usage guide in a dialog that only closes through its button.
        fabMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String x = "Gu\u00eda de uso:\n\n\n" +
                        "- Para acceder a la opci\u00f3n de b\u00fasqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\n" +
                        "Los criterios de b\u00fasqueda pueden ser: por c\u00f3digo o nombre.\n\n" +
                        "- Para a\u00f1adir una unidad al producto, tocar sobre el mismo\n\n" +
                        "- Para a\u00f1adir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedar\u00e1 a\u00f1adido al pedido autom\u00e1ticamente.\n" +
                        "Si el producto ya esta a\u00f1adio al pedido se podr\u00e1 elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podr\u00e1 modificar el precio.\n\n" +
                        "- Para a\u00f1adir el producto al pedido, deslizar hac\u00eda la derecha.\n\n" +
                        "- Para descartar un producto, deslizar hacia la izquierda.\n\n" +
                        "- Para ordenar los items alfab\u00e9ticamente y por c\u00f3digo, utilizar el bot\u00f3n de men\u00fa ubicado en la parte inferior izquierda.\n\n" +
                        "- Para filtrar los items por stock utilizar el bot\u00f3n de men\u00fa ubicado en la parte inferior izquierda.\n\n" +
                        "- Para filtrar los items por " + rubroLabel + " y " + subrubroLabel + " utilizar el bot\u00f3n de men\u00fa ubicado en la parte inferior izquierda.\n\n" +
                        "- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. Tambi\u00e9n se mostr\u00e1n los productos a los cuales se les cambi\u00f3 la cantidad.\n" +
                        "Presione nuevamente para visualizar la lista original.\n\n" +
                        "- Si posee los permisos adecuados, podr\u00e1 modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.";

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1_remision.this);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1_remision.this, "Informaci\u00f3n", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage(x);
                builder.setCancelable(false);
                builder.setPositiveButton("Entendido", new NoOpClickListener1());
                Dialog dialogo1 = builder.create();
                dialogo1.show();

                TextView messageView = (TextView) dialogo1.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(Wizard_order_2_pro_p1_remision.this.getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });

        // Builds the active-filter popup: a search group with lastSearchQuery for "1", one group
        // per non-empty level or supplier choice for "3", and a star group for "4"; other codes
        // add nothing. With no active filters a tap does nothing.
        statusText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (activeFilters.size() > 0)
                {
                    ArrayList filterList = new ArrayList<>();

                    for (String filter : activeFilters)
                    {
                        switch (filter)
                        {
                            case "1":
                                ArrayList<String> list = new ArrayList<>();
                                UiHelpers.addGroup(list, lastSearchQuery, "B\u00fasqueda", list, filterList);
                                break;

                            case "3":

                                if (rubroItems.size() > 0)
                                    filterList.add(new FilterGroup(rubroLabel, rubroItems));

                                if (subrubroItems.size() > 0)
                                    filterList.add(new FilterGroup(subrubroLabel, subrubroItems));

                                if (especieItems.size() > 0)
                                    filterList.add(new FilterGroup(especieLabel, especieItems));

                                if (subespecieItems.size() > 0)
                                    filterList.add(new FilterGroup(subespecieLabel, subespecieItems));

                                if (supplierItems.size() > 0)
                                    filterList.add(new FilterGroup("Proveedores", supplierItems));

                                break;

                            case "4":
                                AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), filterList);
                                break;

                            default:
                                break;
                        }
                    }

                    HelperApp.buildFilterPopup(Wizard_order_2_pro_p1_remision.this, statusText, filterList).show();
                }
            }
        });

        clearAllButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        // The star filter button shows only when FILTRARESTERLLA is "1".
        if (!starFilterFlag.equals("1")) sortAlphaButton.setVisibility(View.GONE);
        else
        {
            sortAlphaButton.setLabelText("Productos Estrella");
            sortAlphaButton.setImageResource(R.mipmap.star_off);
            sortAlphaButton.setOnClickListener(this);
        }

        View sortButton = findViewById(R.id.sort_numeric);
        sortButton.setVisibility(View.GONE);

        // Opening the menu makes the undo button follow the undo link's visibility and shows
        // clear-all only with active filters; closing it brings back the toolbar actions that
        // action_filtro hid and hides the menu again.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener()
        {
            @Override
            public void onMenuToggle(boolean opened)
            {
                if (opened)
                {
                    actionMenu.setVisibility(View.VISIBLE);
                    if (undoText.getVisibility() == View.GONE)
                    {
                        undoButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        undoButton.setVisibility(View.VISIBLE);
                    }

                    if (activeFilters.size() > 0)
                    {
                        clearAllButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        clearAllButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    setMenuItemsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        clearFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearingFilters = true;
                applyFilters(4);
                clearingFilters = false;
            }
        });

        undoText = (TextView) findViewById(R.id.quitaultimo);
        undoText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                undoLastFilter();
            }
        });

        if (!especieLabel.equals("") || !subespecieLabel.equals(""))
        {
            filterEspecieButton.setVisibility(View.VISIBLE);
        }

        productsAll = new ArrayList<>();
        allProductsCopy = new ArrayList<>();
        productsFiltered = new ArrayList<>();
        supplierNames = new ArrayList<>();
        clearFiltersText = (TextView) findViewById(R.id.quitarfiltros);
        clearFiltersText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearingFilters = true;

                applyFilters(4);

                clearingFilters = false;
            }
        });
        pager = (ViewPager) findViewById(R.id.pager2);

        // Keeps the category label on the title of the page being shown.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                categoryLabel.setText(productAdapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        loadingDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);

        // Cancelling dismisses the dialog, cancels the latest task and drops a pending search;
        // during the first load, marked by isLoading, the activity closes since it has no list to
        // show.
        loadingDialog.cancelCallback = new DialogCancelListener()
        {
            @Override
            public void onCancel()
            {
                loadingDialog.dismiss();
                loadTask.cancel(true);
                searchPending = false;
                if (isLoading) finish();
            }
        };

        View leftNav = (ImageButton) findViewById(R.id.left_nav);
        View rightNav = (ImageButton) findViewById(R.id.right_nav);
        // ViewPager clamps setCurrentItem to the valid range, so the arrows do nothing past the
        // first or last page.
        leftNav.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        rightNav.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);
        // Highlighting depends on the client's category and is passed to every adapter built
        // later.
        highlightEnabled = AppDatabase.getInstance(this).isHighlightEnabled(client.getCategoria());
        // Step 0 is the first load, which fills the product lists and the filter name lists.
        loadTask = new ProductLoadTask(this);
        loadTask.execute(new Integer[]{0});
    }

    /**
     * Keeps references to the menu items other methods toggle and wires both search views. Clients
     * whose getCr() is 0 lose the quick-load action, and the home action is then always shown on
     * the toolbar. updateBadge runs at the end because itemCountIcon only exists from here on,
     * while the count may have been set earlier.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto_devolucion, menu);

        searchMenu = menu.findItem(R.id.action_search);
        searchCodeMenu = menu.findItem(R.id.action_search_code);
        itemCountMenu = menu.findItem(R.id.item_count);
        itemCountIcon = (LayerDrawable) itemCountMenu.getIcon();
        visualMenu = menu.findItem(R.id.action_visual);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        barcodeMenu = menu.findItem(R.id.action_barcode);

        if (client.getCr() == 0)
        {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        //Usado para el searchview de descripcion
        searchView = (SearchView) searchMenu.getActionView();
        if (searchView != null)
        {
            ImageView iv = (ImageView) searchView.findViewById(R.id.search_button);
            iv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    searchMode = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            // Closing drops the search filter and reloads with step 1 unless searchClosed is set;
            // returning false lets the view collapse as usual.
            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose() {
                    if (!searchClosed)
                    {
                        activeFilters.remove("1");
                        searchQuery = "";
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1_remision.this);
                        loadTask.execute(new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        //Usado para el searchview del codigo
        codeSearchView = (SearchView) searchCodeMenu.getActionView();

        if (codeSearchView != null)
        {
            // CODPRODALFA "1" allows letters in codes; any other value gives a numeric keyboard.
            if (alphaCodeMode.equals("1"))
            {
                codeSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            else
            {
                codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            ImageView iv = (ImageView) codeSearchView.findViewById(R.id.search_button);

            iv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With the fixed nine-character columnMask, length() > 9 is false, so opening
                    // the code search sets searchMode to 2.
                    searchMode = (columnMask.length() > 9 && columnMask.substring(9, 10).equals("1") ? 1 : 2);
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose() {
                    if (!searchClosed)
                    {
                        activeFilters.remove("1");
                        searchQuery = "";
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1_remision.this);
                        loadTask.execute(new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        updateBadge();

        return true;
    }

    /**
     * Resets the static category choices and the bonus so a following instance starts without
     * them.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        bonusAmount = 0.0;
        lastRubroIndex = -1;
        lastSubrubroIndex = -1;
        lastRubroId = "-1";
        lastEspecieId = "-1";
        lastSubespecieId = "-1";
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int index = 0;
        Dialog dialog;
        switch (item.getItemId())
        {
            case R.id.action_agregados:
                // Toggles only when something is selected or the selection view is already shown,
                // so the way back to the full list stays open even with an empty selection.
                if (selectedProducts.size() > 0 || !showingFullList)
                {
                    toggleOriginalView();
                }
                break;

            case R.id.action_barcode:
                launchBarcodeScanner();
                break;

            case R.id.action_carga_rapida:
                // Quick load gets the selection, the base list under "devoluciones" and the fixed
                // values; its result comes back under request code 1.
                Intent intent = new Intent(this, CargaRapidaDevolucionesActivity.class);
                intent.putExtra("cliente", client);
                intent.putExtra("usuario", user);
                intent.putExtra("bonificacionsave", bonusAmount);
                intent.putExtra("productos", selectedProducts);
                intent.putExtra("devoluciones", productsBase);
                intent.putExtra("mostrarstock", 2);
                intent.putExtra("etiquetas", (String[]) null);
                intent.putExtra("cajaproducto", columnMask);
                intent.putExtra("incrementar", (String) null);
                intent.putExtra("validarcantidad", quantityValidationMode);
                intent.putExtra("modimgprod", productImageMode);
                intent.putExtra("isacopio", acopio);
                intent.putExtra("home", homeScreen);
                intent.putExtra("pedido", order);
                intent.putExtra("mode", mode);
                startActivityForResult(intent, 1);
                break;

            case R.id.action_devolertodo:
                AlertDialog.Builder dialogLoad = new AlertDialog.Builder(this);
                dialogLoad.setCustomTitle(HelperApp.createDialogTitle(this, "Devolver todo", false, false))
                        .setMessage("\u00bfDesea Devolver la totalidad de los productos?")
                        .setPositiveButton("SI", new RemisionLoadClickListener(this))
                        .setNegativeButton("NO", new EmptyDialogClickListener4());
                dialogLoad.show();
                break;

            case R.id.action_filtro:
                setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;

            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this))
                {
                    HelperApp.openAlternateHome(this, user);
                }
                else
                    HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
                break;

            // The icon is chosen from gridMode before toggleLayout runs, and toggleLayout returns
            // the new mode.
            case R.id.action_visual:
                if (gridMode)
                    visualMenu.setIcon(getDrawable(R.mipmap.grid_icon));
                else
                    visualMenu.setIcon(getDrawable(R.mipmap.list_icon));
                gridMode = productAdapter.toggleLayout(gridMode);
                break;

            case R.id.item_count:
                actionMenu.close(true);

                // A selected product with a quantity above 0 and a state other than "N" counts as
                // unconfirmed and brings up a warning instead of moving on; an empty quantity text
                // is not checked.
                if (selectedProducts.size() > 0)
                {
                    boolean invalidProduct = false;
                    for (int i = 0; i < selectedProducts.size(); i++)
                    {
                        String quantityText = selectedProducts.get(i).getNumber();
                        String state = selectedProducts.get(i).getEnable();
                        if (!quantityText.isEmpty() && Float.valueOf(quantityText) > 0.0f && !state.equals("N"))
                        {
                            invalidProduct = true;
                            break;
                        }
                    }

                    if (invalidProduct)
                    {
                        AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
                        dialog2.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        dialog2.setIcon(R.mipmap.ic_warning_black_24dp);
                        dialog2.setMessage("Su pedido tiene productos sin confirmar.\n\n\u00bfDesea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para a\u00f1adirlo al pedido.");
                        dialog2.setCancelable(false);
                        dialog2.setPositiveButton("S\u00ed", new RemisionConfirmListener(this));
                        dialog2.setNegativeButton("No", new NoOpDialogListenerD());

                        dialog = dialog2.create();
                        dialog.show();
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);

                    }
                    else
                    {
                        // Selected products are folded into ProductMinModel entries;
                        // AppUtils.addProductAndSum returns the next index to read. The order is
                        // serialized back into returnReceipt.json, and the detail step receives
                        // the folded lines with the receipt and answers under request code 1.
                        ArrayList productMinModels = new ArrayList<>();
                        while (selectedProducts != null && index < selectedProducts.size())
                        {
                            index = AppUtils.addProductAndSum(selectedProducts.get(index), productMinModels, index, 1);
                        }

                        order.productMinModel = (ProductMinModel[]) productMinModels.toArray(new ProductMinModel[productMinModels.size()]);
                        returnReceipt.json = new com.google.gson.Gson().toJson(order);

                        Intent i = new Intent(this, Wizard_order_3_det_remision.class);
                        i.putExtra("cliente", client);
                        i.putParcelableArrayListExtra("productos min", productMinModels);
                        i.putExtra("usuario", user);
                        i.putExtra("pedido", order);
                        i.putExtra("devoluciones", returnReceipt);
                        i.putExtra("mode", mode);
                        i.putExtra("isacopio", acopio);
                        i.putExtra("home", homeScreen);

                        startActivityForResult(i, 1);
                    }

                }
                else
                {
                    dialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (dialog != null)
                    {
                        dialog.show();
                    }
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the RecyclerView of the visible page by its tag, "view" plus the page index, e.g.
     * "view2" on the third page, and returns its adapter. It is static and uses the static pager;
     * it throws when no attached view carries that tag.
     */
    public static ProductListAdapter2 currentAdapter()
    {
        return (ProductListAdapter2) ((RecyclerView) pager.findViewWithTag("view" + pager.getCurrentItem())).getAdapter();
    }

    /**
     * An empty client code is passed when no client is set.
     */
    @Override
    public final void onCostClick(ProductModel detailProduct)
    {
        ClienteModel selectedClient = client;
        String clientCode = (selectedClient == null) ? "" : selectedClient.getIdentificador();
        HelperApp.showProductDetail(this, detailProduct, user, clientCode);
    }

    @Override
    public final UsuarioModel getUsuario()
    {
        return user;
    }

    @Override
    public final void updateProductDetail(String code, String quantity, boolean queue)
    {
    }

    @Override
    public final int getMode()
    {
        return 6;
    }

    /**
     * Starts an ImageUploadTask with the company code, the list id, the price-list code, the user
     * id and the client identifier, in that order.
     */
    @Override
    public final void applyChange(String listId, String priceListCode)
    {
        new ImageUploadTask(this).execute(new String[]{companyCode, listId, priceListCode, user.getIdUsuario(), client.getIdentificador()});
    }

    /**
     * Returns a new empty map on every call, so this screen offers no most-bought data.
     */
    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases()
    {
        return new HashMap<>();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    /**
     * Background load behind every reload. doInBackground receives one step number and returns it
     * with the filtered list, and onPostExecute uses the step to decide which lists the result
     * replaces: 0 first load, 1 search or star change, 3 undone category filter, 4 filters reset,
     * 5 return from quick load, 6 reset before an import. The loading dialog is shown before and
     * dismissed after each run.
     */
    public final class ProductLoadTask extends AsyncTask
    {
        public final Context context;

        public ProductLoadTask(Context context)
        {
            this.context = context;
        }

        @Override
        public final Object doInBackground(Object[] params)
        {
            Integer[] argsArray = (Integer[]) params;
            AppDatabase db = AppDatabase.getInstance(context);

            // Supplier names are read once per instance, while the list is still empty; each row's
            // JSON gives codigo and nombre, and a malformed row prints its error and is skipped.
            if (supplierNames.size() == 0)
            {
                Cursor cursor = db.queryProveedores(user.getPermisos().codigoempresa);
                if (cursor.moveToFirst()) do
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(cursor.getString(1));
                        String c = HelperApp.getJsonString("codigo", jsonObj);
                        String n = HelperApp.getJsonString("nombre", jsonObj);

                        supplierNames.add(n);
                        supplierCodeToName.put(c, n);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
            }

            // Filtering always starts from productsBase, not from the last shown list, so every
            // active filter is applied again from scratch on each load.
            ArrayList subproducto1 = HelperApp.filterProducts(Wizard_order_2_pro_p1_remision.this,
                    productsBase, activeFilters, searchQuery, rubroFilterList, subrubroFilterList,
                    especieFilterList, subespecieFilterList, supplierFilterList, false, false, false, false, false, starredOnly, searchMode);
            ArrayList<Object> result = new ArrayList<>();
            result.add(argsArray[0]);
            result.add(subproducto1);
            return result;
        }

        @Override
        public final void onPostExecute(Object value)
        {
            List list = (List) value;
            // A task that finishes after the activity is destroyed changes nothing.
            if (isDestroyed()) return;

            // Clearing the search boxes fires onQueryTextChange, which overwrites searchQuery and
            // queues a delayed search; the saved query is put back and that queue emptied right
            // after.
            String keptQuery = searchQuery;
            if (searchView != null)
            {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }

            if (codeSearchView != null)
            {
                codeSearchView.setQuery("", false);
                codeSearchView.clearFocus();
            }
            searchQuery = keptQuery;
            searchHandler.removeCallbacksAndMessages(null);
            searchPending = false;

            isLoading = false;

            switch ((Integer) list.get(0))
            {
                // activeFilters is cleared because the first list is unfiltered. An empty result
                // means no products were synced, and the dialog asks the user to sync first.
                case 0:
                    productsAll = (ArrayList) list.get(1);
                    allProductsCopy = new ArrayList<>(productsAll);
                    activeFilters.clear();
                    productsFiltered = productsAll;
                    if (productsFiltered.size() <= 0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1_remision.this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_2_pro_p1_remision.this, getString(R.string.dialog_pago_tit), false, false));
                        builder.setIcon(R.mipmap.ic_warning_black_24dp);
                        builder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
                        builder.setCancelable(false);
                        builder.setPositiveButton("De acuerdo", new BackConfirmClickListener(Wizard_order_2_pro_p1_remision.this));
                        Dialog dialogo1 = builder.create();
                        dialogo1.show();

                        TextView messageView = (TextView) dialogo1.findViewById(android.R.id.message);
                        Typeface face = Typeface.createFromAsset(Wizard_order_2_pro_p1_remision.this.getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    }
                    else
                    {
                        //Grupos y subgrupos con nombres e ids
                        ArrayList a = HelperApp.buildCategoryLists(productsBase, 0, 1);

                        // buildCategoryLists is read as two name lists at indices 0 and 1 and a
                        // map at 2; each plain list and its Full list start as the same object
                        // until applyFilters copies them.
                        rubroNames = (List<String>) a.get(0);
                        subrubroNames = (List<String>) a.get(1);
                        subrubroNamesFull = (List<String>) a.get(1);
                        LinkedHashMap rubroMap = (LinkedHashMap) a.get(2);

                        LinkedHashMap subrubroMap = (LinkedHashMap) AppDatabase.getInstance(Wizard_order_2_pro_p1_remision.this)
                                .getRubroFilters(client, 1, 2, companyCode).get(2);

                        if (!especieLabel.equals("") || !subespecieLabel.equals(""))
                        {
                            //especie y subespecie
                            ArrayList b = HelperApp.buildCategoryLists(productsBase, 2, 3);

                            especieNames = (List<String>) b.get(0);
                            especieNamesFull = (List<String>) b.get(0);
                            subespecieNames = (List<String>) b.get(1);
                            subespecieNamesFull = (List<String>) b.get(1);

                            LinkedHashMap especieMap = (LinkedHashMap) b.get(2);
                        }

                        // modMode true forces the adapter into edit mode. This is the path that
                        // can run before productAdapter exists, because the other path reads
                        // productAdapter.listLayout.
                        refreshAdapter(productsFiltered, true);
                        updateStatusText(productCount, true);
                        // Each first-use guide is shown once: its flag in the "patron" preferences
                        // is set to false after showing.
                        SharedPreferences prefs = getSharedPreferences("patron", MODE_PRIVATE);
                        if (prefs.getBoolean("primeruso_pantalla", true))
                        {
                            HelperApp.showFirstUseGuide(Wizard_order_2_pro_p1_remision.this);
                            prefs.edit().putBoolean("primeruso_pantalla", false).apply();
                        }
                        if (prefs.getBoolean("primeruso_pantalla_v1", true))
                        {
                            HelperApp.showFirstUseGuideV1(Wizard_order_2_pro_p1_remision.this);
                            prefs.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                        }
                        // Posting to the toolbar runs the tour after the current layout pass.
                        toolbar.post(new PreviewTourTask(Wizard_order_2_pro_p1_remision.this, 12));
                    }

                    UiHelpers.appendToView(new StringBuilder().append(productCount).append(productCount == 1 ? " Producto" : " Productos"), priceListTitle, statusText);
                    clearFiltersText.setVisibility(View.GONE);
                    // A nonzero "pantalla" extra jumps straight to the detail screen once; writing
                    // 0 back into the activity's own intent stops a later step 0 from jumping
                    // again. This also runs when the list was empty.
                    int pantalla = getIntent().getIntExtra("pantalla", 0);
                    if (pantalla != 0)
                    {
                        getIntent().putExtra("pantalla", 0);
                        PedidoModel pedidoModel1 = (PedidoModel) launchIntent.getParcelableExtra("pedido");
                        Intent pedidoIntent = new Intent(context, Wizard_order_3_det_remision.class);
                        pedidoIntent.putParcelableArrayListExtra("productos min", launchIntent.getParcelableArrayListExtra("productos min"));
                        pedidoIntent.putExtra("pedido", pedidoModel1);
                        pedidoIntent.putExtra("cliente", client);
                        pedidoIntent.putExtra("usuario", user);
                        pedidoIntent.putExtra("mode", "Enviar");
                        pedidoIntent.putExtra("isacopio", acopio);
                        pedidoIntent.putExtra("pantalla", pantalla);
                        pedidoIntent.putExtra("home", homeScreen);
                        startActivityForResult(pedidoIntent, 1);
                    }
                    break;
                case 1:
                    refreshAdapter((ArrayList) list.get(1), false);
                    productsFiltered = (ArrayList) list.get(1);
                    updateStatusText(productCount, false);
                    break;

                // Same as step 1, and allProductsCopy also becomes a copy of the filtered result.
                case 3:
                    refreshAdapter((ArrayList) list.get(1), false);
                    allProductsCopy = new ArrayList<>((List) list.get(1));
                    productsFiltered = (ArrayList) list.get(1);//Para asignar la nueva lista filtrada
                    updateStatusText(productCount, false);
                    break;

                case 4:
                    productsFiltered = new ArrayList<>((ArrayList) list.get(1));
                    refreshAdapter((ArrayList) list.get(1), false);
                    updateStatusText(productCount, false);
                    break;

                // Selected products are laid over the newly filtered list with the same matching
                // rule as replaceOrAddProduct, new ones being appended first; productCount then
                // becomes the selection size, so the status text shows how many products are
                // selected.
                case 5:
                    productsAll = (ArrayList) list.get(1);
                    allProductsCopy = new ArrayList<>(productsAll);
                    for (ProductModel p : selectedProducts)
                    {
                        if (p.isnew)
                        {
                            productsAll.add(p);
                            allProductsCopy.add(p);
                        }
                        for (int i = 0; i < productsAll.size(); i++)
                        {
                            String code = p.getCode();
                            boolean copiaguionbajo = productsAll.get(i).getCode().contains("_");
                            if (productsAll.get(i).getCode().equals(code) ||
                                    (p.isnew && copiaguionbajo && UiHelpers.matchesPrefix(code, "_", 0, productsAll.get(i).getCode())))
                            {
                                productsAll.remove(productsAll.get(i));
                                productsAll.add(i, p);
                            }
                        }
                    }

                    refreshAdapter(productsAll, false);
                    productCount = selectedProducts.size();
                    updateStatusText(productCount, false);
                    updateBadge();
                    break;

                // The unfiltered result becomes the shown list before importOrderProducts merges
                // the imported products into it.
                case 6:
                    productsFiltered = new ArrayList<>((List) list.get(1));
                    updateStatusText(productCount, false);
                    importOrderProducts();
                    break;
            }
            // Dismissed after every step, including the empty first load.
            loadingDialog.dismiss();
        }

        @Override
        public final void onPreExecute()
        {
            loadingDialog.show();
        }
    }
}
