package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.BuilderUtils;
import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter;
import dialogs.LoadingDialog;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ConditionModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import shared.SharedData;

public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.l_2, View.OnClickListener,
        ProductAdapter.ProductActionListener, HelperApp.HelperCallback {
    public static ArrayList cachedProducts;
    public static boolean onlyPromo;
    public static boolean firstRender = true;
    public static boolean filterApplied;
    public static boolean filterAll;
    public static ArrayList newProducts;
    public static ViewPager pager;
    public static TextView sharedCountLabel;
    public static boolean isAcopio;
    public static Wizard_order_2_pro_p1 instance;
    public static int savedIndex = -1;
    public static int savedSubIndex = -1;
    public static int savedSubSubIndex = -1;
    public static int selectedBrandIndex = -1;
    public static String filterCategoryId = "-1";
    public static String filterSubcategoryId = "-1";
    public static String defaultSelection = "-1";
    public static String filterNameText = "";
    public static String filterSupplierId = "-1";
    public static String filterQueryText = "";
    public static boolean updateOrder;
    public static String orderRef;
    public static ProductPagerAdapter productAdapter;
    public static ArrayList pendingItems;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static PedidoModel order;
    public static PedidoModel budgetOrder;
    public static boolean allowEmptyOrder = true;
    public static boolean discountFilterActive;
    public static boolean reloadRequested;
    public static boolean sharedSwitch;
    public static boolean exactMatchOnly;
    public static boolean multiLoad;
    public static HelperApp helperApp;
    public static int pageCycle;
    public static String lastSearch = "";
    public static String lastSearchCode;
    public static int counter;
    /**
     * Marker "1" is removed when a search closes, and "10" is added when most-bought products
     * load. The list's size drives the filter indicator.
     */
    public static ArrayList<String> activeFilters;
    public static String searchQuery = "";
    public static String importSource = "";
    public static List<String> brandNames;
    public static List<String> categoryNames;
    public static List<String> familyNames;
    public static List<String> codeLabels;
    public MenuItem menuSearch;
    public int columnCount;
    public String lastQuery;
    public MenuItem menuSearch2;
    public HashMap<String, ProductoMasComprado> mostBoughtProducts;
    public MenuItem menuCreate;
    public FloatingActionButton fabAddProduct;
    public MenuItem menuDelete;
    public String orderType;
    public FloatingActionButton fabPrint;
    public MenuItem clearItem;
    public String documentNumber;
    public FloatingActionButton fabHistory;
    public String lastSync;
    public FloatingActionButton fabCancel;
    public String customerCode;
    public FloatingActionButton fabPreAuth;
    public String tabTitle;
    public String[] dialogOptions;
    public FloatingActionButton fabBulk;
    public int decimalCountDto3;
    public boolean hasBonus;
    public FloatingActionButton fabFinish;
    public int decimalCountDto4;
    public ProductModel selectedProduct;
    public int decimalCountDto5;
    public Intent returnIntent;
    public int currentTab;
    public int counter2;
    public String customerTaxId;
    public int totals;
    public List<String> availableFilters;
    public LoadingDialog loadingDialog;
    public List<String> brandList;
    public String priceListBase;
    public AppDatabase dbHelper;
    public List<String> labelList;
    public String priceList2;
    public LinkedHashMap<String, List<ProductModel>> productsByGroup;
    public List<String> categories;
    public String currencyCode;
    public List<String> brands;
    public boolean pendingReload;
    public List<String> filteredByType;
    public EditText discountInput1;
    public List<String> codeList;
    public EditText discountInput2;
    public ArrayList familySource;
    public EditText discountInput3;
    public LinkedHashMap<String, ArrayList<String>> filtersByBrand;
    public LinkedHashMap<String, List<ProductModel>> productsByFamily;
    public EditText discountInput4;
    public LinkedHashMap<String, ArrayList<String>> filtersByCategory;
    public ProductLoadTask loadTask;
    public EditText discountInput5;
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    public MenuItem filterItem;
    public AlertDialog confirmDialog;
    public HashMap<String, String> attributeMap;
    public boolean canSync;
    public String[] labels;
    public Menu optionsMenu;
    public boolean hasSearch;
    public int operationType;
    public List<String> filteredFamilyList;
    public ClienteModel selectedClient;
    public List<String> filteredBrandList;
    public EditText codeEdit;
    public List<ProductModel> products;
    public List<String> filteredGroupList;
    public boolean editable;
    public List<ProductModel> displayedProducts;
    public List<String> filteredSupplierList;
    public boolean autoSelect;
    public ArrayList<ProductModel> cartProducts;
    public List<String> filteredTypeList;
    public boolean exportPending;
    public Cursor cursor;
    public ArrayList groupSource;
    public ArrayList<ProductModel> cartProducts2;
    public View rootView;
    public ArrayList brandSource;
    public ArrayList<ProductModel> filteredProducts;
    public ArrayList sharedItems;
    public TextView countLabel2;
    public com.google.android.material.floatingactionbutton.FloatingActionButton confirmButton;
    public ArrayList priceList;
    public TextView totalLabel;
    public FloatingActionButton fabFilter;
    public ArrayList stockList;
    public LayerDrawable icon;
    public FloatingActionButton fabCopy;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabDiscount;
    public FloatingActionMenu fabMenu2;
    public FloatingActionButton fabCancel2;
    public FloatingActionButton fabConfirm;
    public FloatingActionButton fabConfirm2;
    public int discountAmount;
    public FloatingActionButton fabOption;
    public String priceList3;
    public FloatingActionButton fabOption2;
    public boolean busy;
    public FloatingActionButton fabAll;
    public String companyName;
    public FloatingActionButton fabAdd;
    public String summaryText;
    public FloatingActionButton fabOption5;
    public String currencySymbol;
    public FloatingActionButton addButton;
    public double subtotal;
    public FloatingActionButton fabMostBought;
    public double total;
    public Toolbar toolbar;
    public TextView headerCount;
    public HashMap<String, Double> stockByCode;
    public MenuItem menuBtoB;
    public SearchView searchView;
    public int selectedPosition;
    public MenuItem itemCart;
    public SearchView searchViewSecondary;
    public String lastScanCode = "";
    public int pageNumber = 0;
    public ArrayList<String> addedCodes = new ArrayList<>();
    public boolean closeOnBack = false;
    public boolean discountFilterOn = false;
    public boolean dirty = false;
    public boolean discountApplied = false;
    public boolean clearAllFilters = false;
    public boolean filterVOn = false;
    public boolean pendingFlag = false;
    public int discountCount = 0;
    public int preAuthCount = 0;
    public int itemCounter = 0;
    public int maxRetries = 2;
    public String boxConfig = "111000000";
    public double discountPct1 = 0.0;
    public double discountPct2 = 0.0;
    public double discountPct3 = 0.0;
    public String defaultQuantityText = "1";
    public String validateQuantity = "0";
    public String notes = "";
    public String defaultViewMode = "3";
    public String productFilter;
    public String customerLabel;
    public String climap;
    public String channel;
    public String deliveryNote;
    public String mode;
    public boolean hasDiscountRule;
    public String currentViewMode;
    public boolean importPending;
    public String productMode;
    public String lastBarcode;
    public final Handler handler;

    public Wizard_order_2_pro_p1() {
        new HashMap<>();
        productFilter = "";
        customerLabel = "";
        climap = "";
        channel = "";
        deliveryNote = "";
        mode = "";
        hasDiscountRule = false;
        currentViewMode = "3";
        importPending = false;
        productMode = "";
        lastBarcode = "";
        // Created in the constructor, so it is bound to the looper of the thread that creates the
        // activity.
        handler = new Handler();
    }

    @Override
    public final boolean B2(String newText) {
        // pendingReload and searchQuery are set before submitSearch runs, so it sees the new text.
        this.pendingReload = true;
        searchQuery = newText;

        submitSearch();
        return true;
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // Back first closes an open search, then a secondary search, and only when neither is open
        // does it leave the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if(searchView!=null && !searchView.S){
                    busy=true;
                    searchView.clearFocus();
                    // With text in the box, the first setIconified(true) clears the query and the
                    // second collapses the view.
                    searchView.setIconified(true);
                    searchView.setIconified(true);
                    // Drops the search filter marker and reloads the unfiltered list in mode 1.
                    activeFilters.remove("1");
                    searchQuery="";
                    new ProductLoadTask(Wizard_order_2_pro_p1.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                }
                else if(searchViewSecondary!=null && !searchViewSecondary.S){
                    busy=true;
                    searchViewSecondary.clearFocus();
                    searchViewSecondary.setIconified(true);
                    searchViewSecondary.setIconified(true);
                    activeFilters.remove("1");
                    searchQuery="";
                    new ProductLoadTask(Wizard_order_2_pro_p1.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                }
                else
                    finishOrSave();
            }
        });
    }

    public final void updateTitleAndIcons(int displayed, boolean show) {
        // The singular is used only for exactly one, so 0 gives "0 Productos".
        AdapterUtils.appendToView(AdapterUtils.newBuilderWithInt(displayed).append(displayed==1?" Producto":" Productos"),summaryText,headerCount);

        // The default look applies only with no active filters and the default view mode. Any
        // filter or another view mode switches to the highlighted colors and icon.
        if (activeFilters.size() <= 0 && defaultViewMode.equals(currentViewMode)) {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);

            countLabel2.setVisibility(View.GONE);

            if (!show) {
                Object lock = b0.a_2.a;
                filterItem.setIcon(b0.a_2.c_2.b(this, R.mipmap.ic_action_filter));
            }

        }
        else {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);

            if (!defaultViewMode.equals(currentViewMode))
                fabAddProduct.setColorNormalResId(R.color.colorPrimary);

            if (activeFilters.size() > 0) {
                countLabel2.setVisibility(View.VISIBLE);
            } else {
                countLabel2.setVisibility(View.GONE);
            }

            if (filterItem != null) {
                Object lock = b0.a_2.a;
                filterItem.setIcon(b0.a_2.c_2.b(this, R.mipmap.ic_action_filter_active));
            }

        }
        // The total label needs a render that is not the first, a visible count label and a
        // non-null company name.
        if (!firstRender && countLabel2.getVisibility() != View.GONE && !companyName.equals("razzini")){
            totalLabel.setVisibility(View.VISIBLE);
        }
        else totalLabel.setVisibility(View.GONE);
// firstRender is static, so it is shared by every instance of this activity.
firstRender=false;
HelperApp.applyViewStyle(this, headerCount);
    }

    public final void insertProductAt(final int position, final ProductModel product){
        // The pager adapter and the second adapter must receive the same position, or the two
        // lists drift apart.
        productAdapter.addProduct(position,pager.getCurrentItem(),product);
        getAdapter2().products.add(position,product);
        getAdapter2().notifyDataSetChanged();
    }

    @Override
    public final void onMostBoughtLoaded(String codes, HashMap map) {
        this.mostBoughtProducts = map;
        this.lastQuery = codes;
        fabMostBought.setColorNormalResId(R.color.colorPrimary);
        fabMostBought.setLabelText("Remover más comprados");
        // The "10" marker is added at most once, so the active-filter count stays correct across
        // repeated loads.
        if(!activeFilters.contains("10"))
            activeFilters.add("10");

        // Reloads in mode 2 with the most-bought map and codes stored above.
        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
    }

    /**
     * Merges the products in cartProducts2 into the cart and the on-screen list, reprices
     * filteredProducts into the shared list, then reports the added, updated and failed counts in
     * one dialog. The counts include the filteredProducts pass, so a repriced filtered product
     * counts as added.
     */
    public final void importProducts() {
        // Snapshot of the cart before the merge. Imported products are matched only against this
        // snapshot, not against items added earlier in the same import. Replacements keep the
        // cart's size and new items go at the end, so an index into the snapshot still points at
        // the same slot in cartProducts.
        ArrayList worklist = new ArrayList<>(this.cartProducts);
        AppDatabase db = AppDatabase.getInstance(this);
        ArrayList<ProductModel> importedProducts = new ArrayList<ProductModel>();
        int updated = 0;
        int failed = 0;
        int added = 0;

        for (int index = 0; index < this.cartProducts2.size(); ++index) {
            boolean exists = false;
            String code = this.cartProducts2.get(index).getIdentificador();
            // The lookup uses the base identifier, but matching against the cart and the displayed
            // list uses the full identifier.
            Cursor productCursor = db.getProductForClient(client, this.cartProducts2.get(index).getIdentificadorBase(), false, this.priceList3);

            if (productCursor != null && productCursor.moveToFirst()) {
                // Obtener precios actualizados del producto
                ProductModel fresh = (ProductModel) ((List) ProductModel.parseCursor(productCursor, this, client.getListapre(), this.discountPct1, this.discountPct2, this.discountPct3, client, this.priceList3).get(0)).get(0);
                this.cartProducts2.get(index).calculatePrices(this, fresh, client.getMoneda(), this.discountPct1, this.discountPct2, this.discountPct3);

                // Every product that resolves is set to enable "N" before it goes into the cart.
                this.cartProducts2.get(index).setEnable("N");
                if (worklist.size() != 0) {
                    for (int pos2 = 0; pos2 < worklist.size(); ++pos2) {
                        if (code.equals(((ProductModel) worklist.get(pos2)).getIdentificador())) {
                            exists = true;
                            // Removing and inserting at the same index keeps the product's
                            // position in the cart.
                            this.cartProducts.remove(this.cartProducts.get(pos2));
                            this.cartProducts.add(pos2, this.cartProducts2.get(index));
                            this.addProductCode(this.cartProducts2.get(index));
                            ++updated;
                            break;
                        }
                    }
                    if (!exists) {
                        this.cartProducts.add(this.cartProducts2.get(index));
                        this.addProductCode(this.cartProducts2.get(index));
                        ++added;
                    }
                } else {
                    this.cartProducts.add(this.cartProducts2.get(index));
                    this.addProductCode(this.cartProducts2.get(index));
                    ++added;
                }

                boolean findFlag = false;

                // A product already on screen is replaced in place so the list order stays the
                // same. Otherwise it is appended.
                for (int pos = 0; pos < this.displayedProducts.size(); ++pos) {
                    if (this.cartProducts2.get(index).getIdentificador().equals(this.displayedProducts.get(pos).getIdentificador())) {
                        findFlag = true;
                        this.displayedProducts.remove(pos);
                        this.displayedProducts.add(pos, this.cartProducts2.get(index));
                        break;
                    }
                }

                if (!findFlag) this.displayedProducts.add(this.cartProducts2.get(index));
                importedProducts.add(this.cartProducts2.get(index));
            } else {
                ++failed;
            }
        }

        // From here on, cartProducts2 holds only the products whose lookup succeeded. Failed ones
        // are dropped.
        this.cartProducts2.clear();
        this.cartProducts2.addAll(importedProducts);
        ArrayList sharedList = new ArrayList<>();

        // An existing shared list is extended, not replaced, so repriced filtered products are
        // added after whatever it already holds.
        if (SharedData.sizeOfSharedValue() != 0) sharedList = (ArrayList) SharedData.sharedValue;

        for ( ProductModel product : this.filteredProducts) {
            Cursor productCursor = db.getProductForClient(client, product.getIdentificador(), false, this.priceList3);
            if (productCursor != null && productCursor.moveToFirst()) {
                product.calculatePrices(this, (ProductModel) ((List) ProductModel.parseCursor(productCursor, this, client.getListapre(), this.discountPct1, this.discountPct2, this.discountPct3, client, this.priceList3).get(0)).get(0), client.getMoneda(), this.discountPct1, this.discountPct2, this.discountPct3);
                sharedList.add(product);
                ++added;
            } else {
                ++failed;
            }
        }

        SharedData.sharedValue = sharedList;
        this.bindProductAdapter(this.displayedProducts, false);
        // Allows finishOrSave to save and close after an import instead of toggling the list.
        allowEmptyOrder = true;

        String msg;

        // With added = 2 and no updates, this part reads "Se agregaron 2 productos al actual
        // pedido. ". With any update it ends in a space instead, so the update clause can follow.
        // With added = 0 it is empty, and the update clause starts with a capital "Se".
        if(added==0)
            msg ="";
        else
            msg = new StringBuilder("Se ").append(added == 1 ? "agregó " : "agregaron ").append(added)
                    .append(added == 1 ? " producto" : " productos").append(updated != 0 ? " " : " al actual pedido. ")
                    .toString();

        msg = BuilderUtils.newBuilder(BuilderUtils.newBuilder(msg)
                .append(updated != 0
                        ? BuilderUtils.appendTwo(new StringBuilder().append(added != 0 ? "y se " : "Se ")
                                .append(updated == 1 ? "actualizó " : "actualizaron ").append(updated),
                        updated != 1 ? " productos" : " producto", " del actual pedido. ")
                        : "").toString())
                .append(failed != 0
                        ? new StringBuilder("No se ").append(failed != 1 ? "actualizaron " : "actualizó ").append(failed)
                        .append(failed == 1 ? " producto. " : " productos. ").toString()
                        : "").toString();
        // A cart-redirect message is shown when every lookup failed or the intent carries
        // "haspromocion". Otherwise the list is switched to the imported products before the
        // dialog appears.
        if(failed > 0 &&  added == 0 && updated == 0){
            msg = AdapterUtils.concatTwo(msg,"A continuación se redirigirá al carrito.");
        }
        else if(this.getIntent().getBooleanExtra("haspromocion",false)){
            msg = AdapterUtils.concatTwo(msg,"A continuación se redirigirá al carrito.");
        }
        else {
            msg+= "A continuación visualizará sólo los productos que fueron importados.";
            toggleProductList(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.buildDialogTitle(this, "Atención", false, false))
                .setIcon(R.mipmap.ic_info_outline_black_24dp)
                .setCancelable(false).setMessage(msg)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * When an empty order is not allowed, back only toggles the product list. Otherwise it saves,
     * returns -1 (RESULT_OK) and closes.
     */
    public final void finishOrSave(){
        if(!allowEmptyOrder){
            toggleProductList(false);
        }
        else{
            saveOrder();
            this.setResult(-1,new Intent());
            this.finish(); }
    }

    public final void openDocumentList(){
        Intent i = new Intent(this,MisActividades.class);
        i.putExtra("usuario",user);
        i.putExtra("cliente",selectedClient);
        i.putExtra("isacopio",isAcopio);
        // Orders (operationType 0) open operation 3 and budgets open operation 2. The result comes
        // back with request code 4.
        i.putExtra("operacion",operationType==0?3:2);
        i.putExtra("tit_c",operationType==0?"Pedidos":"Presupuestos");
        i.putExtra("fromvolcado", true);

        this.startActivityForResult(i,4);

    }

    /**
     * Builds the order's adjustments and product lines from the cart. Entries "001", "101" and
     * "201" are added only if missing, so calling this again keeps their earlier values.
     */
    public final void buildOrderFromCart() {
        if (order == null) {
            order = new PedidoModel();
            order.cliente = client;
        } else if (order.findBoniRec("001") != null
                && order.findBoniRec("001").getBrPercentage() > 0.0)
            order.setBonifica(String.format("%s", order
                    .findBoniRec("001").getBrPercentage()));
        if (order.findBoniRec("001") ==null) {
            // Uses boni2 when it parses above zero, otherwise bonifica. For example, boni2 "0" and
            // bonifica "7.5" give 7.5, and boni2 "-1" also falls back to bonifica. Both strings
            // must be numeric, or parseDouble throws.
            Double bonif = Double.parseDouble((Double.parseDouble(client.getBoni2())
                    >0.0 ? client.getBoni2() : client.getBonifica()));
            order.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0",bonif));

        }
        if (order.findBoniRec("101") ==null) {
            Double bonif10 = Double.parseDouble((client.getBon1()));
            order.addBoniRec(new BonificacionRecargo("101","B","GEN", "0",bonif10));
        }
        if (order.findBoniRec("201") ==null) {
            Double bonif20 = Double.parseDouble((client.getBon2()));
            order.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0",bonif20));
        }

        // The loop advances only by the index that addProductAndSum returns, so that value must be
        // greater than i for the loop to end. A null cart gives an order with no product lines.
        int i = 0;
        ArrayList<ProductMinModel> pmms = new ArrayList<ProductMinModel>();
        while (cartProducts != null && i < cartProducts.size())
            i = OrderUtils.addProductAndSum(cartProducts.get(i), pmms, i,  1);

        // A boni2 of "-1" makes the first discount percentage override bonifica, for example
        // "0.0".
        if (client.getBoni2().equals("-1")){
            order.setBonifica(String.valueOf(discountPct1));
        }
        order.setIsacopio(isAcopio);

        order.productMinModel = pmms.toArray(new ProductMinModel[pmms.size()]);

        // A condition entry "002" is added only when the client has a condition other than "0" or
        // empty, and the order has none yet.
        if(!client.getCondicion().equals("0") && client.getCondicion().length()!= 0 && order.findBoniRec("002") ==null) {
            ConditionModel cond = new ConditionModel();
            ArrayList<ConditionModel> objectCondition2 = ConditionModel.parseList(AppDatabase.getInstance(this).getTableRows("condition"));

            if (objectCondition2.size() > 0) {
                for (i = 0; i < objectCondition2.size(); i++){
                    // The first row with the same company and the client's condition id wins.
                    if (objectCondition2.get(i).getEmpresa().equals(client.getEmpresa())
                            && objectCondition2 .get(i).getIdRws().toString().equals(client.getCondicion())) {
                        cond = objectCondition2.get(i);
                        break;
                    }
                }

                if(cond != null) {
                    BonificacionRecargo brbr = new BonificacionRecargo("002", cond.getTipoAjuste(),
                            cond.getNombre(), cond.getCodigo(), cond.getValorAjuste());
                    order.addBoniRec(brbr);
                    order.condition = cond.getIdRws().toString();

                }
                return;
            }
        }
    }
}
