/*
 * Product-selection screen of an order wizard, where ProductModel items are searched, filtered,
 * repriced and collected into a selection. Search text and toolbar actions feed filterProducts and
 * ProductLoadTask, P5, R5 and S5 load filter data from AppDatabase.getRubroFilters, and O5 redraws
 * the product count and the filter-active styling. Selection state is spread over
 * selectedProducts, selectedCodes and selectedCount, which C6 keeps in step before calling
 * updateBadge. D6 merges one edited product into a list and, when hasCaja is set, recomputes a
 * discount per price key, while Q5 reprices a whole batch for the current client and reports the
 * outcome in a dialog. T5 either finishes with the stored selection or only switches the list mode
 * back, depending on autoLoad.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import config.PreferenceUtils;
import dialogs.AppDialogs;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    public static int categoryId = -1;
    /**
     * Static, so every instance of this screen shares one value; D6 passes it into every
     * findDpaPrice and getDescuentoDespreaut lookup.
     */
    public static String dpaCondicionEmpresa;
    public boolean isSearching;
    public FloatingActionButton topSellersButton;
    public Toolbar toolbar;
    public TextView totalText;
    public TextView clearFiltersText;
    public TextView removeLastFilterText;
    public MenuItem menuFilter2;
    /**
     * Holds the summary dialog that Q5 builds and shows.
     */
    public AlertDialog priceDialog;
    public boolean isListLayout;
    public MenuItem menuFilter3;
    public ArrayList<ProductModel> allProducts;
    public ArrayList<ProductModel> filteredProducts;
    public LayerDrawable badgeDrawable;
    public int currentPage;
    public ClienteModel selectedClient;
    public int rowCount;
    public int sortMode;
    public int homeOption;
    public String companyCode;
    public String priceListCode;
    public List<String> categoryNames;
    public List<String> brandNames;
    public boolean hasPendingChanges;
    public List<String> categories;
    public List<String> categoryList;
    public String headerTitle;
    public List<String> subcategoryList;
    public String addressText;
    public List<String> barcodeList;
    public List<String> brandList;
    public FastScrollRecyclerView productList;
    public ProductAdapter adapter;
    public LinkedHashMap<String, ArrayList<String>> groupedItems;
    public ArrayList<String> selectedFilters;
    public LinkedHashMap<String, ArrayList<String>> rubroMap;
    public ArrayList allItems;
    public LinkedHashMap<String, ArrayList<String>> colorGroups;
    public List<ProductModel> visibleProducts;
    public String emptyText;
    public Menu optionsMenu;
    /**
     * Filled by onTopBoughtLoaded, together with emptyText.
     */
    public HashMap<String, ProductoMasComprado> topSellers;
    public Cursor cursor;
    public List<String> selectedTags;
    public ClienteModel client;
    public UsuarioModel user;
    public PedidoModel order;
    public FloatingActionButton fabMore;
    public List<Object> displayItems;
    public FloatingActionButton fabAdd;
    public FloatingActionButton fabCart;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabDelete;
    public boolean isAcopio;
    public FloatingActionButton fabFilter;
    public MenuItem menuPrint;
    public FloatingActionButton fabCopy;
    /**
     * When true, D6 sums list quantities per price key from findDpaPrice and rewrites each
     * matching item's desprea from that sum.
     */
    public boolean hasCaja;
    /**
     * Products picked for the order; Q5 replaces an entry in place when its identifier is already
     * present and appends otherwise.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    /**
     * Grows only inside C6 and only for a new identifier, so it equals selectedCodes.size() while
     * C6 is the only writer.
     */
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean shouldReturnResult = false;
    public int loadCount = 0;
    /**
     * Read by T5; Q5 sets it to true after an import, so the next T5 call finishes with the
     * selection.
     */
    public boolean autoLoad = true;
    public String keyword = "";
    public String filterKey = "";
    /**
     * O5 reads it to decide on removeLastFilterText and then always resets it to false, so a true
     * value affects only one redraw.
     */
    public boolean filtersEnabled = true;
    /**
     * minPrice, bonusB and averageCost are passed unchanged into every ProductModel.parseCursor
     * and calculatePrices call in Q5.
     */
    public double minPrice = 0.0;
    public double bonusB = 0.0;
    public double averageCost = 0.0;
    public boolean discountsEnabled;
    public String code2;
    public boolean isNew;
    public String defaultMode;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final boolean onQueryTextChange(String keyword) {
        this.keyword = keyword;
        isSearching = true;
        filterProducts();
        return true;
    }

    /**
     * Shows or hides the toolbar actions as one group according to z, with exceptions: the
     * promotion item is touched only when the launching intent has haspromocion set, the account
     * item needs both z and the user's permission, and the campaign item stays hidden when
     * addressText is empty and the client's destacado is not 1.
     */
    public final void B6(boolean z) {
        try {
            this.optionsMenu.findItem(R.id.action_filtro).setVisible(z);
            this.optionsMenu.findItem(R.id.item_count).setVisible(z);
            this.optionsMenu.findItem(R.id.action_search).setVisible(z);
            this.optionsMenu.findItem(R.id.action_search_code).setVisible(z);
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(z);
            this.optionsMenu.findItem(R.id.action_sinc_img).setVisible(z);
            this.optionsMenu.findItem(R.id.action_visual).setVisible(z);
            this.optionsMenu.findItem(R.id.action_barcode).setVisible(z);
            this.optionsMenu.findItem(R.id.action_volcado).setVisible(z);
            this.optionsMenu.findItem(R.id.action_agregados).setVisible(z);
            this.optionsMenu.findItem(R.id.action_home).setVisible(z);
            this.optionsMenu.findItem(R.id.action_carga_rapida).setVisible(z);
            if (getIntent().getBooleanExtra("haspromocion", false)) {
                this.optionsMenu.findItem(R.id.action_promocion).setVisible(z);
            }
            // For this one price list code, menuFilter2 and the account item are hidden whatever z
            // is.
            if (this.priceListCode.equals("razzini")) {
                this.menuFilter2.setVisible(false);
                this.optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                MenuItem findItem = this.optionsMenu.findItem(R.id.action_cuentacorriente);
                boolean z2 = false;
                if (this.user.getPermisos().canViewCuentaCorriente() && z) {
                    z2 = true;
                }
                findItem.setVisible(z2);
            }
            // The back arrow shows only while the actions are visible; passing null removes the
            // navigation icon.
            if (z) {
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                this.toolbar.setNavigationIcon(null);
            }
            // Placed last, so its early return skips no other item.
            if (this.addressText.equals("") && this.client.getDestacado() != 1) {
                this.optionsMenu.findItem(R.id.action_campana).setVisible(false);
                return;
            }
            this.optionsMenu.findItem(R.id.action_campana).setVisible(z);
        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }


    /**
     * Counts a product into the selection by its identificador; a code already in selectedCodes is
     * not counted again, so two calls for "A12" leave one count, but updateBadge runs on every
     * call.
     */
    public final void C6(ProductModel productModel) {
        if (!this.selectedCodes.contains(productModel.getIdentificador())) {
            this.selectedCount++;
            this.selectedCodes.add(productModel.getIdentificador());
        }
        updateBadge();
    }

    /**
     * Puts productModel into list in place of any item whose identificador equals its own, or,
     * when productModel.isnew is set, any item whose identifier contains "_" and passes
     * IdMatcher.sharesPrefix. If nothing matched and z is true the product is appended, otherwise
     * the list keeps its items; with hasCaja the discounts of every affected price key are then
     * recalculated.
     */
    public final void D6(List<ProductModel> list, ProductModel productModel, boolean z) {
        HashMap hashMap = new HashMap<>();
        AppDatabase dbTodo = AppDatabase.getInstance(this);
        boolean z2 = false;
        String identificador = productModel.getIdentificador();
        for (int i = 0; i < list.size(); i++) {
            // running quantity for the current price key restarts on every item
            double d = 0.0d;
            boolean contains = list.get(i).getIdentificador().contains("_");
            if (list.get(i).getIdentificador().equals(identificador) || (productModel.isnew && contains && IdMatcher.sharesPrefix(identificador, "_", 0, list.get(i).getIdentificador()))) {
                // Removing and re-inserting at i keeps the item's position, so the loop index
                // stays valid.
                list.remove(list.get(i));
                list.add(i, productModel);
                z2 = true;
            }
            // Quantities are summed per price key: two items with the same key and numbers "3" and
            // "2" leave that key at 5.0. A number that fails to parse is logged and left out of
            // the sum.
            if (this.hasCaja) {
                String findDpaPrice = dbTodo.findDpaPrice((ProductModel) list.get(i), dpaCondicionEmpresa, this.client);
                try {
                    if (hashMap.get(findDpaPrice) != null) {
                        d = ((Double) hashMap.get(findDpaPrice)).doubleValue();
                    }
                    hashMap.put(findDpaPrice, Double.valueOf(d + Double.parseDouble(list.get(i).getNumber())));
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }
        }
        // The appended product's quantity joins its key's total so the discount step below sees
        // it.
        if (!z2 && z) {
            list.add(productModel);
            if (this.hasCaja) {
                String findDpaPrice2 = dbTodo.findDpaPrice(productModel, dpaCondicionEmpresa, this.client);
                try {
                    hashMap.put(findDpaPrice2, Double.valueOf((hashMap.get(findDpaPrice2) != null ? ((Double) hashMap.get(findDpaPrice2)).doubleValue() : 0.0d) + Double.parseDouble(productModel.getNumber())));
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    e.printStackTrace();
                }
            }
        }
        // For each key, getDescuentoDespreaut gets the summed quantity, and the first element of
        // its result becomes desprea on every item whose key matches; findDpaPrice runs again per
        // item for each key, so the work grows with keys times items.
        if (this.hasCaja) {
            Iterator it = hashMap.entrySet().iterator();
            new HashMap<>(hashMap);
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String str = (String) entry.getKey();
                double doubleValue = ((Double) entry.getValue()).doubleValue();
                String[] descuentoDespreaut = dbTodo.getDescuentoDespreaut(str, dpaCondicionEmpresa, doubleValue);
                for (int i2 = 0; i2 < list.size(); i2++) {
                    try {
                        if (str.equals(dbTodo.findDpaPrice(list.get(i2), dpaCondicionEmpresa, this.client))) {
                            ProductModel productModel2 = list.get(i2);
                            productModel2.setDesprea(descuentoDespreaut[0]);
                            list.remove(list.get(i2));
                            list.add(i2, productModel2);
                            this.adapter.replaceProduct(productModel2);
                        }
                    } catch (Exception e2) {
                        Log.e("wizard2_pro_p1", "updateitems error 3");
                        e2.printStackTrace();
                    }
                }
                // Removing through the iterator empties the map while it is walked without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
        // Runs even when nothing changed, such as z false with no match.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog asking for the password and keeps it open until the typed text matches
     * password word for word. The title carries a sync icon that hands dialogView, the user id and
     * companyCode to HelperApp.h3, and an info icon that opens AppDialogs.showPasswordInfo. fechas
     * needs at least two elements, as both go into the date line.
     */
    public final void E6(String password, String fecha, String user, String perfil, String nombre, String marca, int programo, String descripcion, String[] fechas) {
        View u2 = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_validpassword, null);
        TextView password2 = dialogView.findViewById(R.id.password);
        TextInputLayout etPasswordLayout = dialogView.findViewById(R.id.etPasswordLayout);

        u2.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v1) {
                HelperApp.h3(Wizard_order_2_pro.this, dialogView, Wizard_order_2_pro.this.user.getIdUsuario(), Wizard_order_2_pro.this.companyCode);
            }
        });

        u2.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v1) {
                AppDialogs.showPasswordInfo(Wizard_order_2_pro.this);
            }
        });

        AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(this);
        FrameLayout container = new FrameLayout(this);

        // Wrapping dialogView in a FrameLayout lets its margins apply: 50 pixels on the left, top
        // and right and 10 at the bottom.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.setMargins(50, 50, 50, 10);
        dialogView.setLayoutParams(params);
        container.addView(dialogView);
        ((TextView) dialogView.findViewById(R.id.txtinvisible)).setText(descripcion);
        ((TextView) dialogView.findViewById(R.id.txtfecha)).setText(String.format(getString(R.string.txtfechapassword), fechas[0], fechas[1]));
        materialAlertDialogBuilder.setView(container).setCustomTitle(u2);

        AlertDialog alertDialog = materialAlertDialogBuilder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // the validating listener is attached once the dialog is shown
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                refreshList();
                if (hasPendingChanges) {
                    showPendingChanges();
                }
            }
        }).create();

        // The click handler goes on the button here, after show, because a listener given to the
        // builder would close the dialog before any check; with this one a wrong password leaves
        // the dialog open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override // android.content.DialogInterface.OnShowListener
            public final void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(-1);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public final void onClick(View v) {
                        etPasswordLayout.setError(null);
                        // Both strings are split on single spaces and compared piece by piece, so
                        // spacing counts: expected "ab cd" against typed "ab  cd" gives 2 and 3
                        // pieces and fails.
                        String[] split = password.split(" ");
                        String[] split2 = password2.getText().toString().split(" ");
                        if (split.length != split2.length) {
                            etPasswordLayout.setError("La contraseña no es correcta");
                            return;
                        }
                        for (int i2 = 0; i2 < split.length; i2++) {
                            if (!split2[i2].equals(split[i2])) {
                                etPasswordLayout.setError("La contraseña no es correcta");
                                return;
                            }
                        }
                        // A match only closes the dialog; unlike Cancel it does not refresh the
                        // list.
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.getWindow().setSoftInputMode(5);
        // Back presses and outside taps cannot close it, so one of the two buttons must be used.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Writes the count after headerTitle into totalText, singular only for exactly 1, so 3 gives
     * "3 Productos", and colours the controls by whether filtering is active: selectedFilters
     * non-empty or code2 differing from defaultMode. code2 must be non-null, since equals is
     * called on it.
     */
    public final void O5(int numCompras) {
        StringBuilder newBuilder = AdapterUtils.newBuilderWithInt(numCompras);
        AdapterUtils.appendToView(newBuilder.append(numCompras == 1 ? " Producto" : " Productos"), headerTitle, totalText);
        if (selectedFilters.size() > 0 || !code2.equals(defaultMode)) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            if (!code2.equals(defaultMode)) {
                fabMore.setColorNormalResId(R.color.colorPrimary);
            }
            // The clear-filters link needs both a selected filter and isNew; a differing code2
            // alone does not show it.
            if (selectedFilters.size() <= 0 || !isNew) {
                clearFiltersText.setVisibility(View.GONE);
            } else {
                clearFiltersText.setVisibility(View.VISIBLE);
            }
            // menuPrint may be null, so its icon changes only when it is set.
            if (menuPrint != null) {
                menuPrint.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            clearFiltersText.setVisibility(View.GONE);
            if (menuPrint != null) {
                menuPrint.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }
        // The remove-last-filter link appears only when filtersEnabled is false, the clear link is
        // visible, the price list code is not the excluded one and isNew is set; when only isNew
        // is false it keeps its current visibility.
        if (!filtersEnabled && clearFiltersText.getVisibility() != View.GONE && !priceListCode.equals("razzini")) {
            if (isNew) {
                removeLastFilterText.setVisibility(View.VISIBLE);
            }
        } else {
            removeLastFilterText.setVisibility(View.GONE);
        }
        filtersEnabled = false;
        HelperApp.n4(this, totalText);
    }


    /**
     * Loads a filter group from getRubroFilters with arguments 2 and 3. Element 0 is stored in
     * both brandNames and subcategoryList and element 1 in both categoryList and brandList, so
     * each pair is one list object and a change through one field shows through the other; element
     * 2 is the grouped map.
     */
    public final void P5() {
        ArrayList filterData = AppDatabase.getInstance(this).getRubroFilters(this.client, 2, 3, this.companyCode);
        this.brandNames = (List) filterData.get(0);
        this.subcategoryList = (List) filterData.get(0);
        this.categoryList = (List) filterData.get(1);
        this.brandList = (List) filterData.get(1);
        this.colorGroups = (LinkedHashMap) filterData.get(2);
    }

    /**
     * Reprices every product in allProducts and filteredProducts for the current client, merges
     * them into the selection and reports the counts in a dialog. i2 counts products added, i3
     * products already selected and updated, i4 products with no record for the client.
     */
    public final void Q5() {
        // Snapshot of the selection; appends go to the end and replacements keep their position,
        // so an index found in the snapshot still points at the same entry of selectedProducts.
        ArrayList arrayList = new ArrayList(this.selectedProducts);
        AppDatabase dbTodo = AppDatabase.getInstance(this);
        ArrayList arrayList2 = new ArrayList();
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        for (int i = 0; i < this.allProducts.size(); i++) {
            String identificador = this.allProducts.get(i).getIdentificador();
            // Looked up by the base identifier; a null or empty cursor counts the product as not
            // updated and drops it from allProducts.
            Cursor productForClient = dbTodo.getProductForClient(this.client, this.allProducts.get(i).getIdentificadorBase(), false, this.companyCode);
            if (productForClient != null && productForClient.moveToFirst()) {
                ProductModel productModel = (ProductModel) ((List) ProductModel.parseCursor(productForClient, this, this.client.getListapre(), this.minPrice, this.bonusB, this.averageCost, this.client, this.companyCode).get(0)).get(0);
                this.allProducts.get(i).calculatePrices(this, productModel, this.client.getMoneda(), this.minPrice, this.bonusB, this.averageCost);
                this.allProducts.get(i).setEnable("N");
                if (arrayList.size() != 0) {
                    int i5 = 0;
                    for (int i6 = 0; i6 < arrayList.size(); i6++) {
                        if (identificador.equals(((ProductModel) arrayList.get(i6)).getIdentificador())) {
                            i5 = 1;
                            ArrayList<ProductModel> selectedProducts = this.selectedProducts;
                            selectedProducts.remove(selectedProducts.get(i6));
                            this.selectedProducts.add(i6, this.allProducts.get(i));
                            C6(this.allProducts.get(i));
                            i3++;
                            break;
                        }
                    }
                    if (i5 == 0) {
                        this.selectedProducts.add(this.allProducts.get(i));
                        C6(this.allProducts.get(i));
                        i2++;
                    }
                } else {
                    this.selectedProducts.add(this.allProducts.get(i));
                    C6(this.allProducts.get(i));
                    i2++;
                }
                // The repriced product also replaces its match in visibleProducts at the same
                // position, or is appended when none matches, so the visible list shows the new
                // prices.
                int i7 = 0;
                boolean z = false;
                while (true) {
                    if (i7 >= this.visibleProducts.size()) {
                        break;
                    }
                    if (this.allProducts.get(i).getIdentificador().equals(this.visibleProducts.get(i7).getIdentificador())) {
                        z = true;
                        this.visibleProducts.remove(i7);
                        this.visibleProducts.add(i7, this.allProducts.get(i));
                        break;
                    }
                    i7++;
                }
                if (!z) {
                    this.visibleProducts.add(this.allProducts.get(i));
                }
                arrayList2.add((ProductModel) this.allProducts.get(i));
            } else {
                i4++;
            }
            // Closed on every pass, found or not, so no cursor outlives its iteration.
            if (productForClient != null) {
                productForClient.close();
            }
        }
        // allProducts keeps only the products that were found, in their original order.
        this.allProducts.clear();
        this.allProducts.addAll(arrayList2);
        ArrayList arrayList3 = new ArrayList();
        // Repriced filtered products go onto the shared PreferenceUtils list when it has entries,
        // otherwise onto a new list, and the result is stored back. These are looked up by the
        // full identificador and count as added without touching selectedProducts.
        ArrayList arrayList4 = PreferenceUtils.sizeOfSharedValue() != 0 ? (ArrayList) PreferenceUtils.sharedValue : arrayList3;
        for (ProductModel productModel2 : this.filteredProducts) {
            Cursor productForClient2 = dbTodo.getProductForClient(this.client, productModel2.getIdentificador(), false, this.companyCode);
            if (productForClient2 == null || !productForClient2.moveToFirst()) {
                i4++;
            } else {
                productModel2.calculatePrices(this, (ProductModel) ((List) ProductModel.parseCursor(productForClient2, this, this.client.getListapre(), this.minPrice, this.bonusB, this.averageCost, this.client, this.companyCode).get(0)).get(0), this.client.getMoneda(), this.minPrice, this.bonusB, this.averageCost);
                arrayList4.add(productModel2);
                i2++;
            }
            if (productForClient2 != null) {
                productForClient2.close();
            }
        }
        PreferenceUtils.sharedValue = arrayList4;
        setProductList(this.visibleProducts);
        this.autoLoad = true;
        // The message joins up to three parts, each only when its count is non-zero: added, then
        // updated, then not updated. With 2 added and none updated, the first part is built as "Se
        // agregaron 2 productos al actual pedido. ".
        String summary = UiUtils.newBuilder(UiUtils.newBuilder(i2 != 0 ? new StringBuilder("Se ").append(i2 == 1 ? "agregó " : "agregaron ").append(i2).append(i2 == 1 ? " producto" : " productos").append(i3 != 0 ? " " : " al actual pedido. ").toString() : "").append(i3 == 0 ? "" : UiUtils.appendBoth(new StringBuilder().append(i2 != 0 ? "y se " : "Se ").append(i3 == 1 ? "actualizó " : "actualizaron ").append(i3), i3 != 1 ? " productos" : " producto", " del actual pedido. ")).toString()).append(i4 != 0 ? new StringBuilder("No se ").append(i4 != 1 ? "actualizaron " : "actualizó ").append(i4).append(i4 == 1 ? " producto. " : " productos. ").toString() : "").toString();
        String concatTwo;
        // The cart text is used when at least one product failed and none was added or updated, or
        // when the intent has haspromocion; otherwise the list switches to the imported products
        // only.
        if (i4 <= 0 || i2 != 0 || i3 != 0) {
            if (getIntent().getBooleanExtra("haspromocion", false)) {
                concatTwo = AdapterUtils.concatTwo(summary,
                        "A continuación se redirigirá al carrito.");
            } else {
                concatTwo = summary + "A continuación visualizará sólo los productos que fueron importados.";
                toggleListMode(true);
            }

        } else {
            concatTwo = AdapterUtils.concatTwo(summary,
                    "A continuación se redirigirá al carrito.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCancelable(false);
        builder.setMessage(concatTwo);
        // OK moves on to the cart only when the launching intent has haspromocion set.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialog, int which) {
                Wizard_order_2_pro wizard_order_2_pro = Wizard_order_2_pro.this;
                if (wizard_order_2_pro.getIntent().getBooleanExtra("haspromocion", false)) {
                    wizard_order_2_pro.goToCart(false);
                }
            }
        });
        AlertDialog create = builder.create();
        // The dialog cannot be cancelled, so OK is the only way to close it.
        this.priceDialog = create;
        create.show();
    }

    @Override
    public final void onTopBoughtLoaded(String emptyText, HashMap topSellers) {
        this.topSellers = topSellers;
        this.emptyText = emptyText;
        this.topSellersButton.setColorNormalResId(R.color.colorPrimary);
        this.topSellersButton.setLabelText("Remover más comprados");

        if (!this.selectedFilters.contains("10")) {
            this.selectedFilters.add("10");
        }
        this.code2 = "6";
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
    }


    public final void R5() {
        ArrayList filterData = AppDatabase.getInstance(this).getRubroFilters(this.client, 0, 1, this.companyCode);
        this.categoryNames = (List) filterData.get(0);
        this.categories = (List) filterData.get(1);
        this.barcodeList = (List) filterData.get(1);
        this.groupedItems = (LinkedHashMap) filterData.get(2);
    }

    public final void S5() {
        this.rubroMap = (LinkedHashMap) AppDatabase.getInstance(this).getRubroFilters(this.client, 1, 2, this.companyCode).get(2);
    }

    /**
     * Finishing first runs storeSelection(false) and returns RESULT_OK with an empty Intent, so
     * the caller gets no extras from this Intent.
     */
    public final void T5() {
        if (!this.autoLoad) {
            toggleListMode(false);
        } else {
            storeSelection(false);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Opens MisActividades with the user, selectedClient and isAcopio; currentPage 0 sends
     * operation 3 with title "Pedidos", any other page operation 2 with "Presupuestos". Request
     * code 4 identifies this launch when its result comes back to this activity.
     */
    public final void U5() {
        Intent intent = new Intent(this, MisActividades.class);
        intent.putExtra("usuario", this.user);
        intent.putExtra("cliente", this.selectedClient);
        intent.putExtra("isacopio", this.isAcopio);
        intent.putExtra("operacion", this.currentPage == 0 ? 3 : 2);
        intent.putExtra("tit_c", this.currentPage == 0 ? "Pedidos" : "Presupuestos");
        intent.putExtra("fromvolcado", true);
        startActivityForResult(intent, 4);
    }

    /**
     * The menu icon is chosen from isListLayout before adapter.toggleView runs; isListLayout then
     * takes toggleView's return value, which selects a LinearLayoutManager or a two-column
     * GridLayoutManager.
     */
    public final void V5() {
        if (this.isListLayout) {
            this.menuFilter3.setIcon(ContextCompat.getDrawable(this, R.mipmap.list_icon));
        } else {
            this.menuFilter3.setIcon(ContextCompat.getDrawable(this, R.mipmap.grid_icon));
        }
        this.isListLayout = this.adapter.toggleView();
        this.productList.setLayoutManager(this.isListLayout ? new LinearLayoutManager(this.productList.getContext()) : new GridLayoutManager(this.productList.getContext(), 2));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Syncs products only when the HIBRIDO setting is enabled for companyCode: online starts
     * ProductSyncTask on the thread pool with true, offline shows showNoStockDialog, and with the
     * setting off nothing happens.
     */
    public final void W5() {
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", this.companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new ProductSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
            } else {
                showNoStockDialog();
            }

        }

    }
}
