/*
 * A product-picking screen for an order: it shows products grouped by category in a paged view,
 * lets the user switch view modes and stack filters with floating action buttons, and keeps a cart
 * badge count. Screen-wide state sits in static fields (pager, countLabel, productAdapter, client,
 * user, order, helper, activeFilters, searchQuery and the saved filter lists), and the rest sits
 * in instance fields. updateFabColors and processFilterSelection change button looks and filter
 * state, then start a ProductLoadTask on the thread pool. bindProductAdapter groups a product
 * list, works out the three discount percentages, builds a new ProductPagerAdapter and refreshes
 * the count label and badge. refreshProductOrder swaps updated products into the cart list and
 * rebinds through bindProductAdapter.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter;
import helper.BadgeDrawable;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * The activity itself serves as the search query listener, click listener, product action listener
 * and helper callback, so those events all arrive on this instance.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ProductAdapter.ProductActionListener, HelperApp.HelperCallback {

    /**
     * Static fields such as this one belong to the class rather than to one activity instance, so
     * their values stay in place while the process lives, across instances of this screen.
     */
    public static ArrayList savedFiltersLevel4;
    /**
     * Set back to true whenever processFilterSelection removes a filter while any filter is
     * active.
     */
    public static boolean firstRender = true;
    public static ViewPager pager;
    public static TextView countLabel;
    public static boolean isAcopio;
    public static ProductPagerAdapter productAdapter;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static PedidoModel order;
    public static boolean allowEmptyOrder = true;
    public static HelperApp helper;
    public static int counter;
    /**
     * Holds filter codes in the order they were applied. processFilterSelection reads the last
     * entry and handles only "1" to "5", "8", "9" and "10"; any other code maps to no action.
     */
    public static ArrayList<String> activeFilters;
    public static String searchQuery = "";
    public static List<String> savedFiltersLevel0;
    public static List<String> savedFiltersLevel1;
    public static List<String> savedFiltersLevel2;
    public static List<String> savedFiltersLevel3;
    /**
     * Chooses which of the five level lists (0 to 4) the code "3" branch of processFilterSelection
     * works on; other values do nothing there.
     */
    public int filterLevel;
    public String lastQuery;
    public HashMap<String, ProductoMasComprado> mostBoughtProducts;
    public FloatingActionButton fabAddProduct;
    public FloatingActionButton fabAdd;
    public FloatingActionButton fabOption2;
    public FloatingActionButton fabConfirm;
    public FloatingActionButton fabConfirm2;
    public String[] labels;
    public FloatingActionButton fabOption5;
    public FloatingActionButton fabAll;
    public int decimalCountDto3;
    public int columnCount;
    public int count;
    public List<String> categories;
    public List<String> brands;
    public List<String> availableFilters;
    public String clientCode;
    public String priceList;
    public LinkedHashMap<String, List<ProductModel>> productsByCategory;
    public boolean editable;
    public List<String> selectedFiltersLevel0;
    public List<String> selectedFiltersLevel1;
    public List<String> selectedFiltersLevel2;
    public boolean loadingFlag;
    public List<ProductModel> cartProducts;
    public List<String> selectedFiltersLevel3;
    public boolean editable2;
    public ArrayList<ProductModel> products2;
    public List<String> selectedFiltersLevel4;
    public Cursor cursor;
    public ArrayList filterOptionsLevel0;
    public ArrayList filterOptionsLevel1;
    public ArrayList filterOptionsLevel2;
    public TextView countLabel2;
    public ArrayList filterOptionsLevel3;
    public FloatingActionButton fabCopy;
    public ArrayList filterOptionsLevel4;
    public LayerDrawable badgeDrawable;
    public FloatingActionButton fabCart;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabPrint;
    public FloatingActionButton fabCancel;
    public String priceList3;
    public String companyName;
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabPreAuth;
    public FloatingActionButton fabMostBought;
    /**
     * Shown as the badge text by updateBadge.
     */
    public int addedCount = 0; // contador para agregados
    public int pageNumber = 0;
    public int discountCount = 0;
    public int preAuthCount = 0;
    /**
     * This value, boxConfig, defaultQuantity and validateQuantity are passed unchanged into each
     * new ProductPagerAdapter.
     */
    public int maxRetries = 2;
    public String boxConfig = "111000000";
    /**
     * The three discount percentages are set by bindProductAdapter, either from the client fields
     * Bonifica, Bon1 and Bon2 or from the order's entries "001", "101" and "201", or zero.
     */
    public double discountPct1 = 0.0;
    public double discountPct2 = 0.0;
    public double discountPct3 = 0.0;
    public String defaultQuantity = "1";
    public String validateQuantity = "0";
    /**
     * In updateFabColors, "1" to "5" each highlight one of five buttons; any other value leaves
     * those five buttons with their previous colours.
     */
    public String defaultViewMode = "3";
    public String channel;
    /**
     * When it equals defaultViewMode, updateFabColors highlights fabAll instead of the mode's own
     * button.
     */
    public String currentViewMode;

    /**
     * Gives one button colorPrimary and the others colorAccent. Example: defaultViewMode "3" and
     * currentViewMode "2" highlight fabOption2 only. If currentViewMode is also "3", the later
     * check sets fabOption2 back to accent and highlights fabAll. fabAddProduct is always primary.
     */
    public final void updateFabColors() {
        fabAddProduct.setColorNormalResId(R.color.colorPrimary);
        switch (defaultViewMode) {
            case "1":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorPrimary);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "2":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorPrimary);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "3":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorPrimary);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "4":
                fabAdd.setColorNormalResId(R.color.colorPrimary);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorAccent);
                break;
            case "5":
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabOption5.setColorNormalResId(R.color.colorAccent);
                fabConfirm2.setColorNormalResId(R.color.colorAccent);
                fabOption2.setColorNormalResId(R.color.colorAccent);
                fabConfirm.setColorNormalResId(R.color.colorPrimary);
        }

        // Runs after the switch on purpose, so that when the two modes match it overrides the
        // colour the switch just chose.
        if (defaultViewMode.equals(currentViewMode)) {
            fabAll.setColorNormalResId(R.color.colorPrimary);
            fabAdd.setColorNormalResId(R.color.colorAccent);
            fabOption5.setColorNormalResId(R.color.colorAccent);
            fabConfirm2.setColorNormalResId(R.color.colorAccent);
            fabOption2.setColorNormalResId(R.color.colorAccent);
            fabConfirm.setColorNormalResId(R.color.colorAccent);
        } else {
            fabAll.setColorNormalResId(R.color.colorAccent);
        }
        // With THREAD_POOL_EXECUTOR this load can run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        fabMenu2.setVisibility(View.GONE);
    }


    /**
     * Undoes the filter applied last. Example: with activeFilters ["2", "8"], the last entry "8"
     * maps to type 5, so "8" is removed, the discount button gets its off look, discountCount goes
     * to 0 and a mode 2 load starts. With no active filters it only calls updateTitleAndIcons with
     * the current counter.
     */
    public final void processFilterSelection() {
        int filterType;

        if (activeFilters.size() > 0) {
            firstRender = true;
            // Removes the most recently applied filter
            switch ((String) ListUtils.getFromEnd(activeFilters, 1)) {
                case "1":
                    filterType = 0;
                    break;
                case "2":
                    filterType = 1;
                    break;
                case "3":
                    filterType = 2;
                    break;
                case "4":
                    filterType = 3;
                    break;
                case "5":
                    filterType = 4;
                    break;
                case "8":
                    filterType = 5;
                    break;
                case "9":
                    filterType = 6;
                    break;
                case "10":
                    filterType = 7;
                    break;
                default:
                    filterType = -1;
                    break;
            }

            // Branches other than type 2 remove their code with remove(Object), which drops the
            // first entry equal to that code.
            switch (filterType) {
                case 0:
                    // The text search filter: the query is cleared before the reload so the new
                    // load does not apply it again.
                    activeFilters.remove("1");
                    searchQuery = "";
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case 1:
                    // The stock filter: fabPrint gets back its off icon, colour and label, and
                    // paging restarts from page 0.
                    activeFilters.remove("2");
                    fabPrint.setImageResource(R.mipmap.con_stock);
                    fabPrint.setColorNormalResId(R.color.colorAccent);
                    fabPrint.setLabelText("Filtrar por stock");
                    pageNumber = 0;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case 2:
                    // Code "3" works per level: the current options of that level are copied into
                    // the selected and saved lists, and then either the filters are reset when
                    // there are none, or the options are moved into a working list and a mode 3
                    // load starts.
                    switch (filterLevel) {
                        case 0:
                            // Copies are taken before the option list is replaced by a fresh empty
                            // list further down, so the selected and saved lists keep the old
                            // contents.
                            selectedFiltersLevel0 = new ArrayList<>(filterOptionsLevel0);
                            savedFiltersLevel0 = new ArrayList<>(filterOptionsLevel0);
                            // This break leaves only the inner switch, so the mode 3 reload is
                            // skipped after resetFilters(4).
                            if (filterOptionsLevel0.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            cartCodes = new ArrayList<>(filterOptionsLevel0);
                            filterOptionsLevel0 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 1:
                            selectedFiltersLevel1 = new ArrayList<>(filterOptionsLevel1);
                            savedFiltersLevel1 = new ArrayList<>(filterOptionsLevel1);
                            if (filterOptionsLevel1.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            categoryNames = new ArrayList<>(filterOptionsLevel1);
                            filterOptionsLevel1 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 2:
                            selectedFiltersLevel2 = new ArrayList<>(filterOptionsLevel2);
                            savedFiltersLevel2 = new ArrayList<>(filterOptionsLevel2);
                            if (filterOptionsLevel2.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            brandNames = new ArrayList<>(filterOptionsLevel2);
                            filterOptionsLevel2 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 3:
                            selectedFiltersLevel3 = new ArrayList<>(filterOptionsLevel3);
                            savedFiltersLevel3 = new ArrayList<>(filterOptionsLevel3);
                            if (filterOptionsLevel3.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            filteredByType = new ArrayList<>(filterOptionsLevel3);
                            filterOptionsLevel3 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        case 4:
                            selectedFiltersLevel4 = new ArrayList<>(filterOptionsLevel4);
                            savedFiltersLevel4 = new ArrayList<>(filterOptionsLevel4);
                            if (filterOptionsLevel4.size() == 0) {
                                resetFilters(4);
                                break;
                            }
                            filteredStock = new ArrayList<>(filterOptionsLevel4);
                            filterOptionsLevel4 = new ArrayList<>();
                            new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    activeFilters.remove("4");
                    // The flag is flipped rather than set, and fabCopy returns to the star_off
                    // look before a mode 1 reload.
                    loadingFlag = !loadingFlag;
                    fabCopy.setColorNormalResId(R.color.colorAccent);
                    fabCopy.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case 4:
                    activeFilters.remove("5");
                    // Flips editable2 in the same way and puts fabCart back to accent before
                    // reloading.
                    editable2 = !editable2;
                    fabCart.setColorNormalResId(R.color.colorAccent);
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case 5:
                    activeFilters.remove("8");
                    fabDiscount.setImageResource(R.mipmap.con_stock);
                    fabDiscount.setColorNormalResId(R.color.colorAccent);
                    fabDiscount.setLabelText("Filtrar por descuento");
                    discountCount = 0;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case 6:
                    activeFilters.remove("9");
                    fabPreAuth.setImageResource(R.mipmap.con_stock);
                    fabPreAuth.setColorNormalResId(R.color.colorAccent);
                    fabPreAuth.setLabelText("Dtos. pre autorizados");
                    preAuthCount = 0;
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case 7:
                    activeFilters.remove("10");
                    // Clears lastQuery and empties mostBoughtProducts, so that map must already
                    // exist here.
                    fabMostBought.setColorNormalResId(R.color.colorAccent);
                    fabMostBought.setLabelText("Productos m\u00e1s comprados");
                    lastQuery = "";
                    mostBoughtProducts.clear();
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                default:
                    break;
            }
        } else {
            updateTitleAndIcons(counter, false);
        }
    }

    /**
     * Hides the soft keyboard for the window holding view. The flags value 0 asks for no special
     * hide behaviour, and the view must be attached for its window token to be set.
     */
    public void hideKeyboardView(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Obtener el token de la ventana para ocultar el teclado
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * sortAlphabetically set to true forces grouped display. Set to false, it keeps the current
     * adapter's linearMode, so productAdapter must already exist in that case.
     */
    public final void bindProductAdapter(List<ProductModel> products, boolean sortAlphabetically) {
        productsByCategory = new LinkedHashMap<>();
        // helper.groupByCategory returns an array whose slot 0 is the grouped map and slot 1 is
        // the text for countLabel.
        Object[] categoryData = helper.groupByCategory(productsByCategory, products, priceList, clientCode);
        productsByCategory = (LinkedHashMap<String, List<ProductModel>>) categoryData[0];

        boolean isGrouped = sortAlphabetically ? true : productAdapter.linearMode;
        if (sortAlphabetically) {
            new LinkedHashMap<>(productsByCategory);
        }

        // Without an order, the percentages come straight from the client. With an order that has
        // a BoniRec list, they come from that list, which is first filled in from the client when
        // any of the four client discounts is above zero. Otherwise all three are zero.
        if (order == null) {
            // Estado inicial de bonificaciones
            discountPct1 = Double.parseDouble(client.getBonifica());
            discountPct2 = Double.parseDouble(client.getBon1());
            discountPct3 = Double.parseDouble(client.getBon2());
        } else if (order.getBoniRec() != null) {
            // Aplicar bonificaciones desde objeto PedidoModel
            if (Double.parseDouble(client.getBonifica()) > 0
                    || Double.parseDouble(client.getBoni2()) > 0
                    || Double.parseDouble(client.getBon1()) > 0
                    || Double.parseDouble(client.getBon2()) > 0) {
                if (order == null) {
                    order = new PedidoModel();
                    order.cliente = client;
                }
                // Each entry is added only when missing, so percentages already stored on the
                // order are kept. Example: Boni2 "0" and Bonifica "5" give entry "001" a value of
                // 5.0.
                if (order.findBoniRec("001") == null) {
                    double discount = Double.parseDouble(Double.parseDouble(client.getBoni2()) > 0
                            ? client.getBoni2() : client.getBonifica());
                    order.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0", discount));
                }
                if (order.findBoniRec("101") == null) {
                    double discount = Double.parseDouble(client.getBon1());
                    order.addBoniRec(new BonificacionRecargo("101", "B", "GEN", "0", discount));
                }
                if (order.findBoniRec("201") == null) {
                    double discount = Double.parseDouble(client.getBon2());
                    order.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0", discount));
                }
                // By this point all three codes are in the order, so these lookups find an entry.
                discountPct1 = order.findBoniRec("001").getBrPercentage();
                discountPct2 = order.findBoniRec("101").getBrPercentage();
                discountPct3 = order.findBoniRec("201").getBrPercentage();
            } else {
                discountPct1 = 0;
                discountPct2 = 0;
                discountPct3 = 0;
            }
        } else {
            // Sin bonificaciones en el pedido
            discountPct1 = 0;
            discountPct2 = 0;
            discountPct3 = 0;
        }

        // A new adapter is built on each bind. It gets the order's BoniRec list, or null when
        // there is no order, along with the user's five discount permissions.
        productAdapter = new ProductPagerAdapter(this, productsByCategory, priceList, clientCode,
                maxRetries, boxConfig, labels, defaultQuantity, client, channel, isGrouped,
                isAcopio, order != null ? order.getBoniRec() : null, priceList3,
                user.getPermisos().p_pedidos_descuento,
                user.getPermisos().descuento2,
                user.getPermisos().descuento3,
                user.getPermisos().descuento4,
                user.getPermisos().descuento5,
                editable, false, validateQuantity);

        // Old page views are removed before the new adapter is attached, so pages from the
        // previous data are not left on screen.
        pager.removeAllViews();
        pager.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

        // Any failure reading or casting slot 1 leaves the label empty instead of stopping the
        // bind.
        try {
            countLabel.setText((String) categoryData[1]);
        } catch (Exception e) {
            countLabel.setText("");
        }

        // The badge is refreshed for every count, so a count that has gone back to zero is shown
        // as well.
        updateBadge();
    }

    /**
     * For each product in products2, replaces the cart entry with the same identificador at the
     * same index, so the cart keeps its order. Only the first match is replaced, and products with
     * no match are ignored. It then rebinds without forcing grouped display.
     */
    public final void refreshProductOrder() {
        for (ProductModel product : products2) {
            for (int i = 0; i < cartProducts.size(); i++) {
                if (cartProducts.get(i).getIdentificador().equals(product.getIdentificador())) {
                    // Removing and then inserting at i keeps the updated product in the slot of
                    // the one it replaces.
                    cartProducts.remove(cartProducts.get(i));
                    cartProducts.add(i, product);
                    break;
                }
            }
        }
        bindProductAdapter(cartProducts, false);
    }

    /**
     * Does nothing when there is no badge layer. Otherwise it reuses the BadgeDrawable already in
     * the ic_badge layer, or creates one when that layer is empty or holds another type, and
     * writes addedCount into it.
     */
    public final void updateBadge() {
        if (badgeDrawable != null) {
            BadgeDrawable badgeIcon;
            Drawable existingIcon = badgeDrawable.findDrawableByLayerId(R.id.ic_badge);
            if (existingIcon == null || !(existingIcon instanceof BadgeDrawable)) {
                badgeIcon = new BadgeDrawable(this);
            } else {
                badgeIcon = (BadgeDrawable) existingIcon;
            }
            badgeIcon.setText(String.valueOf(addedCount));
            // mutate gives this drawable its own state, so the layer change does not show on other
            // drawables loaded from the same resource.
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badgeIcon);
        }
    }
}
