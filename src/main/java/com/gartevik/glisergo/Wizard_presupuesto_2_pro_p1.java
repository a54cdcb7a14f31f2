/*
 * Lists the products of a quote on a single pager page, keeps the chosen ones in selectedProducts
 * and their codes in addedCodes, and saves a draft after each change. The pager, its adapter, the
 * client, the user, the quote and the helper are public static fields that are reachable without
 * an instance. onDestroy clears the view-bound ones only while they still belong to this instance.
 * A quantity enters through showQuantityDialog and then addProduct, which updates the selection,
 * the product list, the badge and the draft in that order. Other dialogs show options, prices and
 * discounts, and open the pre-authorised discount, gallery and quotes screens.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter4;
import helper.AppDatabase;
import helper.HelperApp;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * Quote (presupuesto) wizard, first step in list mode: the quote twin of Wizard_order_2_pro_p1.
 * The user picks products and quantities; the quote is kept as a draft ("presupuesto") and the
 * wizard goes on to Wizard_presupuesto_4_fin.
 */
public class Wizard_presupuesto_2_pro_p1 extends AppCompatActivity {

    /**
     * Each onCreate replaces this field, and onDestroy clears it only while this instance's pager
     * is the static one.
     */
    public static ProductPagerAdapter4 productAdapter;
    public static ViewPager productPager;
    public static TextView categoryText;
    public static ClienteModel client;
    public static UsuarioModel currentUser;
    /**
     * The quote is created only when it is null, so the same object outlives a single instance of
     * this screen within the process.
     */
    public static PresupuestoModel budget;
    public static HelperApp helper;
    // Header values kept between this step and Wizard_presupuesto_4_fin.
    public static int filterIndexH = -1, filterIndexI = -1, currentMode = -1, filterIndexK = -1;
    public static String filterCodeL = "-1", filterCodeM = "-1", filterCodeN = "-1", filterCodeP = "-1", filterCodeO = "", currentSearchText = "";
    /**
     * Set to true by applyFilters and to false by resetFilters, before the pager adapter is
     * notified.
     */
    public static boolean isFiltering;

    public List<ProductModel> products = new ArrayList<>();
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    // Codes of the products added to the quote, counted on the toolbar badge.
    public ArrayList<String> addedCodes = new ArrayList<>();
    /**
     * itemCodes and codigosAgregados are the same list object as addedCodes, so a change made
     * through any of the three names shows in all of them.
     */
    public ArrayList<String> itemCodes = addedCodes;
    public ArrayList<String> codigosAgregados = addedCodes;
    /**
     * updateBadge sets both addedCount and itemCount to the number of added codes.
     */
    public int addedCount;
    public int itemCount;
    public int badgeCount;
    public View rootView;
    public View selectedItemView;
    public Toolbar toolbar;
    public AlertDialog dialog;
    public ClienteModel selectedCustomer;
    // Fields of the quantity/discount dialog that is open.
    public EditText nameInput, codeInput, discountInput, discountInput1, discountInput2, discountInput4, tvDetail1;
    public int editingIndex = -1;
    public int decimalCountInput2, decimalCountInput4;
    public double baseAmount, discountPercent2, discountPercent3;
    public String companyCode = "";
    public String currencySymbol = "$";
    public String statusMessage = "";
    public String[] columnTitles = new String[0];
    public String keyword;
    public int homeFlag;

    /** The list adapter of the page on screen (its RecyclerView is tagged "view" + page). */
    public static ProductAdapter getAdaptadorProductos() {
        // Pages tag their RecyclerView as "view0", "view1" and so on. The page on screen must
        // already be laid out, or no view carries the tag and the cast result is null.
        RecyclerView recyclerView = (RecyclerView) productPager.findViewWithTag("view" + productPager.getCurrentItem());
        return (ProductAdapter) recyclerView.getAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);
        Intent intent = getIntent();
        client = intent.getParcelableExtra("cliente");
        currentUser = intent.getParcelableExtra("usuario");
        keyword = intent.getStringExtra("mode");
        homeFlag = intent.getIntExtra("home", 0);
        // The helper is used by savePresupuesto for drafts and by showPriceDialog for the discount
        // view.
        helper = new HelperApp<>(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rootView = findViewById(android.R.id.content);
        categoryText = findViewById(R.id.txtcategoria);
        productPager = findViewById(R.id.pager2);
        companyCode = currentUser.getPermisos().codigoempresa;
        // The intent must carry "cliente"; its currency gives the symbol shown with prices.
        currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
        if (budget == null) {
            budget = new PresupuestoModel();
        }
        // Products sent as "pending" fill the list; without them the list stays empty.
        ArrayList<ProductModel> pending = intent.getParcelableArrayListExtra("pending");
        if (pending != null) {
            products.addAll(pending);
        }
        // The map holds one group, named after the app, whose value is the products list itself.
        // Replacements made by actualizarProductos therefore appear once the adapter is notified.
        LinkedHashMap<String, List<ProductModel>> productsByGroup = new LinkedHashMap<>();
        productsByGroup.put(getString(R.string.app_name), products);
        productAdapter = new ProductPagerAdapter4(this, productsByGroup, "", "", 0, "", new String[0], "1", client,
                client.getListapre(), true, false, new ArrayList<>(), "", "", "", "", "", "", false, true, "0");
        productPager.setAdapter(productAdapter);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the statics with its own.
        if (productPager == findViewById(R.id.pager2)) {
            productAdapter = null;
            productPager = null;
            categoryText = null;
            helper = null;
        }
        super.onDestroy();
    }

    /** Adds or replaces the product in the list (by code), or drops it when the quantity is "0" and remove is asked. */
    public void actualizarProductos(List<ProductModel> list, ProductModel product, boolean update) {
        // Products are matched by identificador, and the first match is replaced in place before
        // returning, so nothing is appended.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdentificador().equals(product.getIdentificador())) {
                list.set(i, product);
                return;
            }
        }
        // A product is appended only when there is no match and update is true; for example, B is
        // not added to [A] when update is false.
        if (update) {
            list.add(product);
        }
    }

    /** Marks the product as chosen or not in the selection list. */
    public void updateSelection(List<ProductModel> list, ProductModel product, boolean selected) {
        // When selected, the product is added or replaced. When not, a match is first replaced by
        // this object and then removed, and with no match the list is unchanged.
        actualizarProductos(list, product, selected);
        if (!selected) {
            list.remove(product);
        }
    }

    public void updateBadge() {
        // Invalidating the options menu makes it redraw with the new count.
        addedCount = addedCodes.size();
        itemCount = addedCount;
        invalidateOptionsMenu();
    }

    public void updateCounter() {
        updateBadge();
    }

    /** Keeps the quote being written as a draft, or drops the draft when it has no products. */
    public void savePresupuesto() {
        // The client key is the identificador, or idweb when the identificador is empty.
        String clientKey = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        if (selectedProducts.size() > 0) {
            ProductMinModel[] lines = new ProductMinModel[selectedProducts.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = ProductModel.toProductMin(selectedProducts.get(i));
            }
            budget.productMinModel = lines;
            // totalitems counts lines, not the sum of their quantities.
            budget.totalitems = lines.length;
            budget.cliente = client;
            helper.saveDraft("presupuesto", budget, getClass().getSimpleName(), clientKey, currentUser.getIdentificador(), companyCode);
        } else {
            // With no products left, the stored draft of this client, user and company is deleted.
            AppDatabase.getInstance(this).deleteReporte("presupuesto", clientKey, currentUser.getIdentificador(), companyCode);
        }
    }

    /** Opens the client's quotes list. */
    public void openOrderList() {
        Intent i = new Intent(this, MisActividades.class);
        i.putExtra("usuario", currentUser);
        i.putExtra("cliente", client);
        i.putExtra("operacion", 2);
        i.putExtra("tit_c", "Presupuestos");
        i.putExtra("fromvolcado", true);
        // The quotes list is opened with request code 4.
        startActivityForResult(i, 4);
    }

    public void applyFilters(int level) {
        isFiltering = true;
        productAdapter.notifyDataSetChanged();
    }

    public void resetFilters(int level) {
        isFiltering = false;
        productAdapter.notifyDataSetChanged();
    }

    public void adjustSoftInput() {
        // The dialog is null until the first dialog has been built.
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideKeyboardView(TextView view) {
        HelperApp.hideKeyboard(this);
    }

    public void handleBackPressed() {
        // The draft is saved before leaving, and the result carries no data.
        savePresupuesto();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /** Puts the product in the quote with the typed quantity; "0" or empty takes it out. */
    public void addProduct(String quantity, ProductModel product) {
        // A product counts as added only with a non-empty quantity above zero, so "2.5" adds it
        // while "", "0" or "-1" stores "0" and takes it out.
        boolean add = !quantity.equals("") && HelperApp.parseDouble(quantity) > 0;
        product.setNumber(add ? quantity : "0");
        if (add) {
            // The code is added only if it is not already present, so the badge counts each
            // product once. Codes here use getCode, while the lists match on getIdentificador.
            if (!addedCodes.contains(product.getCode())) {
                addedCodes.add(product.getCode());
            }
        } else {
            addedCodes.remove(product.getCode());
        }
        // This order matters: the selection is updated first, then the product list (replaced
        // only, never added to), then the badge and the draft.
        updateSelection(selectedProducts, product, add);
        actualizarProductos(products, product, false);
        updateBadge();
        savePresupuesto();
    }

    /** Products sold by other units ask their quantity first. */
    public void addProductAt(String quantity, ProductModel product, int index, View view, Wizard_presupuesto_2_pro_p1 host) {
        showQuantityDialog(quantity, product, index, view, host);
    }

    public void showModifyDialog(String quantity, ProductModel product) {
        showQuantityDialog(quantity, product, -1, null, this);
    }

    /** Asks the product's quantity (nameInput) and puts it in the quote. */
    public void showQuantityDialog(String quantity, final ProductModel product, int index, View view, Wizard_presupuesto_2_pro_p1 host) {
        selectedItemView = view;
        editingIndex = index;
        nameInput = new EditText(this);
        nameInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // An empty quantity shows as "0", and the text is selected so that typing replaces it.
        nameInput.setText(quantity.equals("") ? "0" : quantity);
        nameInput.selectAll();
        dialog = new AlertDialog.Builder(this)
                .setTitle(product.getName())
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, (d, which) -> addProduct(nameInput.getText().toString().trim(), product))
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .create();
        dialog.show();
        HelperApp.showKeyboard(this, nameInput);
    }

    /** The product's options: quantity, discounts or price (when the user may change them) and its file. */
    public void showProductOptions(View view, ProductModel product, String quantity) {
        selectedItemView = view;
        // The discounts option appears only when the user's discount permission is not "0" and the
        // product has neither a client discount nor a client price.
        boolean canDiscount = !currentUser.getPermisos().p_pedidos_descuento.equals("0")
                && product.getDtocli() == 0 && product.getPrecli().equals("");
        columnTitles = canDiscount
                ? new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_descuentos), getString(R.string.dialog_opcio_producto_ficha)}
                : new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
        ArrayList<String> discounts = new ArrayList<>();
        // The list holds the five dto values and then the quantity as a number, so a quantity of
        // "3" is passed as "3.0".
        discounts.add(String.valueOf(product.dto));
        discounts.add(String.valueOf(product.dto1));
        discounts.add(String.valueOf(product.dto2));
        discounts.add(String.valueOf(product.dto3));
        discounts.add(String.valueOf(product.dto4));
        discounts.add(String.valueOf(HelperApp.parseDouble(product.getNumber())));
        new AlertDialog.Builder(this)
                .setItems(columnTitles, new ProductChoiceListener(this, quantity, product, discounts))
                .create().show();
    }

    public void showProductMenu(View view, ProductModel product, String quantity) {
        showProductOptions(view, product, quantity);
    }

    public void showProductOrder(View view, String group, String code, String name, String altCode, double price,
                                 String incrementType, String increment, String bulto, ArrayList<String> discounts) {
        selectedItemView = view;
        showPriceDialog(group, code, name, altCode, price, incrementType, increment, bulto, discounts);
    }

    public void showDiscountDialog(View view, String group, String code, String name, String altCode, double price,
                                   String incrementType, String increment, String bulto, ArrayList<String> discounts) {
        showProductOrder(view, group, code, name, altCode, price, incrementType, increment, bulto, discounts);
    }

    public void showDiscountDialogFromView(View view, String group, String code, String name, String altCode, double price,
                                           String incrementType, String increment, String bulto, ArrayList<String> discounts) {
        showProductOrder(view, group, code, name, altCode, price, incrementType, increment, bulto, discounts);
    }

    /** The product's price and discounts, built by the helper; result[1] tells whether it can be accepted. */
    public void showPriceDialog(String group, String code, String name, String altCode, double price,
                                String incrementType, String increment, String bulto, ArrayList discounts) {
        // Element 0 of the result is the view, and element 1 is a Boolean that decides whether the
        // accept button is shown.
        Object[] result = helper.buildDiscountView(client, group, code, name, altCode, price,
                "", new String[0], companyCode, true, increment, bulto, discounts);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView((View) result[0]).setTitle(getString(R.string.dialog_descuentos_titulo));
        if ((Boolean) result[1]) {
            // Accept and cancel both only close the dialog.
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1), (d, which) -> d.dismiss());
        }
        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2), (d, which) -> d.cancel());
        dialog = builder.create();
        dialog.show();
    }

    /** Pre-authorized discounts (dpa) of the product. */
    public void openDiscountApproval(String discountId, ProductModel product) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", currentUser);
        intent.putExtra("dpa_productselected", product.getDpa());
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("idDespreaut", discountId);
        // The pre-authorised discount screen is started with request code 5.
        startActivityForResult(intent, 5);
    }

    public void applyDpaPrice(String discountId, ProductModel product) {
        openDiscountApproval(discountId, product);
    }

    /** The product's pictures, only when online. */
    public void openGallery(String code, String name) {
        // Offline, a connection toast is shown instead of the gallery.
        if (HelperApp.isOnline(this, true)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("cliente", client);
            intent.putExtra("usuario", currentUser);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos", keyword);
            intent.putExtra("operacion", 3);
            startActivity(intent);
        } else {
            android.widget.Toast.makeText(this, getString(R.string.conexion), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
