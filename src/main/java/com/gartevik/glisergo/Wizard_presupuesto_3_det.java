/*
 * Shows and edits the product lines of a client's saved quote draft, then passes the result on to
 * Wizard_presupuesto_4_fin or back to the caller. onCreate reads the client, user and mode from
 * the launching intent, appends the draft's lines from the database through loadSavedBudget, reads
 * appconfig rows into settings, and builds the list and the totals. Edits from the per-line option
 * menu, the quantity dialog, pre-authorized discount results and removals all change the shared
 * products list, then run mergeProductIntoList, refreshTotals or refreshProductList.
 * refreshProductList ends in saveBudget, so most changes rewrite the stored draft at once.
 * Quantities per pre-authorized price key (amountsByKey) and the three general bonus rates
 * (bonusAmount001, bonusAmount101, bonusAmount201) feed every repricing, and results from
 * Promociones (request 6), DescuentosPreAutActivity (request 5) and the next step (request 100)
 * return through onActivityResult.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import adaptadores.ProductListAdapter;
import config.CommonUtils;
import helper.AppDatabase;
import helper.HelperApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Currency;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import org.json.JSONObject;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;
import java.util.Iterator;
import java.util.Map;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import com.google.android.material.textfield.TextInputLayout;
import helper.DecimalInputFilter;
import android.app.Dialog;
import android.view.inputmethod.InputMethodManager;
import modelos.ProductModel;
import android.widget.FrameLayout;
import dialogs.AppDialogs;
import java.util.Dictionary;
import adaptadores.ProductAdapter;
import java.util.Collections;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.dx.dxloadingbutton.lib.LoadingButton;
import adaptadores.ClickDispatcher;
import java.util.LinkedHashMap;
import modelos.IvaModel;
import org.json.JSONException;
import android.view.KeyEvent;
import androidx.core.content.ContextCompat;
import modelos.VariacionModel;

/**
 * Implements the query listener for both toolbar search views, the product-list adapter's action
 * callbacks (selection, field edits, per-line menu, variation removal, promotions) and the click
 * listener for the four sort buttons, so the adapter and the menus call back into this one
 * instance.
 */
public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductListAdapter.ProductActionListener,
        View.OnClickListener {

    /**
     * Set in onCreate to the lowercased short class name and passed to saveDraft as part of the
     * draft's storage key; being static, it holds the value from the most recently created
     * instance.
     */
    public static String activityName;

    /**
     * Orders lines by name from Z to A, used by the alphabetic sort button while
     * alphabeticSortReversed is true; a line with a null name makes the sort throw.
     */
    public static final Comparator<ProductMinModel> alphabeticDescComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            return object2.getName().compareTo(object1.getName());
        }
    };

    /**
     * Orders lines by name from A to Z, the alphabetic sort used when alphabeticSortReversed is
     * false.
     */
    public static final Comparator<ProductMinModel> alphabeticAscComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            return object1.getName().compareTo(object2.getName());
        }
    };

    /**
     * Orders lines by quantity, largest first, parsing getNumber as a double on each comparison;
     * e.g. "12" sorts before "3.5". A quantity string that does not parse makes Collections.sort
     * throw NumberFormatException.
     */
    public static final Comparator<ProductMinModel> quantityDescComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            return Double.compare(Double.parseDouble(p2.getNumber()), Double.parseDouble(p1.getNumber()));
        }
    };

    /**
     * Orders lines by quantity, smallest first, with the same parsing as quantityDescComparator.
     */
    public static final Comparator<ProductMinModel> quantityAscComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            return Double.compare(Double.parseDouble(p1.getNumber()), Double.parseDouble(p2.getNumber()));
        }
    };

    public HashMap<String, Double> quantityMap;
    /**
     * Sum of each line's rounded discounted unit price times quantity, built in onCreate;
     * updateTotalView resets it to zero and does not rebuild it.
     */
    public double baseTotal;
    /**
     * Value of the BONIFMAX appconfig row, or "" when no row applies; maxDiscount1 and
     * maxDiscount2 hold BONIFMAX1 and BONIFMAX2 the same way.
     */
    public String maxDiscount;
    public View dialogView;
    public String maxDiscount1;
    public EditText dialogInput;
    public int rowCount;
    public int pageSize;
    public int tabIndex;
    /**
     * Client configuration string for the user's company, read in onCreate; formatBoxes and the
     * totals information dialog test it for substrings to decide what to show.
     */
    public String companyName;
    public int level;
    public String maxDiscount2;
    public int lineCount;
    /**
     * SQL fragment appended to pre-authorized discount queries: empty when the DESPREAUTCOMPARTIR
     * config is enabled for the company, otherwise " AND empresa=" followed by the company code.
     */
    public String conditionEmpresa;
    public int columnCount;
    /**
     * Value of the CAMPOSTOTALIZADORES row; its characters choose the grouping keys of the
     * totals-by-group dialog, and it stays null when no row applies, which hides that dialog's
     * icon.
     */
    public String totalizerFields;
    public int itemCount;
    public HashMap<String, Double> priceMap;
    public int scrollPosition;
    public double grandTotal2;
    /**
     * Running quantity change: confirmRemove subtracts the removed line's quantity, and a
     * request-5 result overwrites it with the "diferencia" extra.
     */
    public double difference;
    public int visibleCount;
    /**
     * Mode string from the launching intent; the value "Editar" stops onPause and onResume from
     * saving the draft, and it is forwarded to the next step.
     */
    public String mode;
    /**
     * Value of the BONIFPERM row, "" when absent; permanentDiscount1 and permanentDiscount2 hold
     * BONIFPERM1 and BONIFPERM2.
     */
    public String permanentDiscount;
    /**
     * Line whose option menu was opened last; the quantity dialog and the remove action work on it
     * rather than on the menu's own product parameter.
     */
    public ProductMinModel selectedProduct;
    public TextView summaryLabel;
    public String permanentDiscount1;
    public String[] discountOptions;
    public String permanentDiscount2;
    /**
     * Sum of the first bonus amount times quantity over the lines, built in onCreate and reset by
     * updateTotalView; sent to the next step as "bonificaprice".
     */
    public double bonusPrice;
    /**
     * Value of the CODPRODALFA row; "1" gives the code search a text keyboard, anything else a
     * numeric one.
     */
    public String inputTypeFlag = "";
    public double grandTotal1;
    public String budgetNote;
    public double taxTotal;
    public String customerNote;
    /**
     * Helper instance used for draft saving, promotion panels, grouping and discount views;
     * created in onCreate after the saved draft is loaded.
     */
    public HelperApp appHelper;
    public String lastQuery;
    public boolean editing;
    /**
     * Rows of the adicproduc table keyed by their first column, each a list of the next six
     * columns as strings; goToNextStep reads index 4 as the required flag ("1" means required).
     */
    public HashMap<String, List<String>> additionalProducts;
    /**
     * Bonus and surcharge entries of the budget, passed to every calculateTotals call; onCreate
     * starts with an empty list and takes the budget's list when a draft was loaded.
     */
    public ArrayList<BonificacionRecargo> bonusSurcharges;
    public boolean firstFieldEdited;
    public boolean secondFieldEdited;
    public Currency currency;
    public boolean thirdFieldEdited;
    public RecyclerView productList;
    /**
     * True while multi-select is active; item taps then no longer open the option menu.
     */
    public boolean selectionMode;
    /**
     * Adapter over products; refreshProductList replaces it with a new instance each time, so
     * references to the old one go stale.
     */
    public ProductListAdapter adapter;
    public MenuItem deleteMenuItem;
    public String[] discountLabels;
    /**
     * The quote lines being edited; sorting, repricing, removal and saveBudget all operate on this
     * list, and loadSavedBudget appends to it, so it must exist before that call.
     */
    public ArrayList<ProductMinModel> products;
    public MenuItem menuHome;
    /**
     * After a successful load it refers to the same list object as products, not a copy.
     */
    public ArrayList<ProductMinModel> filteredProducts;
    public MenuItem searchMenuItem;
    /**
     * Lines exactly as parsed from the stored draft; updateCardPrices reads their discounts as the
     * catalog values, so a line added after loading has no entry here.
     */
    public ArrayList<ProductMinModel> savedProducts;
    public MenuItem searchCodeMenuItem;
    public ClienteModel client;
    public MenuItem closeMenuItem;
    public UsuarioModel user;
    public MenuItem checkAllMenuItem;
    /**
     * Quote model parsed from the stored draft; it stays null when no draft exists until
     * saveBudget creates one, and several labels show zero while it is null.
     */
    public PresupuestoModel budget;
    public MenuItem sortMenuItem;
    /**
     * Text of the MJEPRESUPUESTO row, shown above the list and sent to the next step as
     * "mensajetxt".
     */
    public String budgetMessage;
    public MenuItem shareMenuItem;
    public SearchView searchView;
    public Toolbar toolbar;
    public SearchView codeSearchView;
    public TextView totalView;
    /**
     * Each of the four sort-direction flags is flipped after its sort runs, so repeated taps on
     * the same button alternate between ascending and descending.
     */
    public boolean comprobanteSortReversed;
    public TextView costSummaryView;
    public TextView countLabel;
    public boolean numericSortReversed;
    /**
     * The quantity dialog opened from the option menu; setAdjustResizeMode and the dialog's
     * listeners reach it through this field, so it must be set before they run.
     */
    public AlertDialog dialog;
    // Decimal counters of the bonification dialog's three fields; -1 until a '.' is typed.
    public int bonificationIndex, discount1Index, discount2Index;
    public String lastFilter = "";
    public boolean importeSortReversed;
    public EditText editText;
    public FloatingActionMenu sortMenu;
    public EditText searchEditText;
    public FloatingActionButton alphabeticSortButton;
    public EditText quantityInput;
    public FloatingActionButton numericSortButton;
    public EditText amountEditText;
    public FloatingActionButton importeSortButton;
    public EditText discountInput;
    public FloatingActionButton comprobanteSortButton;
    /**
     * First general bonus percentage, applied to the discounted unit price; taken from the
     * budget's "001" entry or, without a budget, from the client's bonifica value, and saved back
     * with the budget.
     */
    public double bonusAmount001;
    /**
     * Company code taken from the user's permissions in onCreate; it filters configuration rows
     * and is passed to discount and product lookups.
     */
    public String bonusCode;
    /**
     * Second general bonus percentage ("101" entry or the client's bon1), applied to what remains
     * after the first bonus.
     */
    public double bonusAmount101;
    public int itemPosition;
    /**
     * Third general bonus percentage ("201" entry or the client's bon2), applied to what remains
     * after the first two bonuses.
     */
    public double bonusAmount201;
    /**
     * Menu passed to onCreateOptionsMenu; setActionsVisible looks items up in it and relies on its
     * try block when the menu is not created yet.
     */
    public Menu optionsMenu;
    /**
     * Last total computed for display; sent to the next step as "total" and stored as the budget's
     * totalCost.
     */
    public double grandTotal = 0.0;
    /**
     * Becomes 1 when refreshTotals is called with modified rates; saved through setModifBonifica
     * and forwarded as "modifbonifica".
     */
    public int bonusMode = 0;
    /**
     * Count of line codes added to pendingCodes; the repricing and removal code changes both
     * together so the count matches the list's size.
     */
    public int selectedCount = 0;
    /**
     * Codes of lines given a quantity on this screen, returned to the caller as "array_count";
     * variation entries use the form code-variation.
     */
    public final ArrayList<String> pendingCodes = new ArrayList<>();
    /**
     * Value of the CAJAPRODUCTO row, default "11100"; the character at index 9 selects the
     * identifier for code search and sorting, and the one at index 10 selects the alphanumeric
     * code.
     */
    public String columnMask = "11100";
    /**
     * Moves through 1, 2, 3, 4 and back to 1 on each non-empty save; starting from 0 the sequence
     * is 1, 2, 3, 4, 1.
     */
    public int cycleCounter = 0;
    /**
     * Client identifier, or the client's web id when the identifier is empty; used as the draft's
     * storage key.
     */
    public String clientCode = "";
    public String defaultFilter = "";
    public boolean alphabeticSortReversed = true;
    /**
     * Value of the UNIDADESPACK row, default "1"; passed to the promotion panels and as
     * "incrementar" to the pre-authorized discount screen.
     */
    public String priceType = "1";
    /**
     * Value of the MOSTRARDETALLE row, default "0".
     */
    public String discountFlag = "0";
    public String surchargeFlag = "0";
    public String pendingQuery = "";
    public String searchText = "";
    public String selectedGroup = "";
    /**
     * Read from the "haspromocion" extra near the end of onCreate, so code that runs earlier in
     * onCreate sees false; controls the promotion menu item and panel.
     */
    public boolean hasPromotion = false;
    /**
     * True when the client has a discount rule in the database; only then are quantities summed
     * per pre-authorized price key and pre-authorized discounts reapplied.
     */
    public boolean allowBonus = false;

    // sorts by the key chosen in the second character of totalizerFields
    public final Comparator<ProductMinModel> sortKeyComparator = new Comparator<ProductMinModel>() {

        @Override
        public int compare(ProductMinModel o1, ProductMinModel o2) {
            int result;
            // Requires totalizerFields to have at least two characters; e.g. "13" compares by
            // especie, and a second character outside 1 to 4 returns 0, leaving the order as
            // Collections.sort found it.
            switch (totalizerFields.substring(1, 2)) {

                case "1":
                    result = o1.getRubro().compareTo(o2.getRubro());
                    break;
                case "2":
                    result = o1.getSubrubro().compareTo(o2.getSubrubro());
                    break;
                case "3":
                    result = o1.getEspecie().compareTo(o2.getEspecie());
                    break;
                case "4":
                    result = o1.getSubespecie().compareTo(o2.getSubespecie());
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        }
    };

    /**
     * Orders lines by the part of the identifier before "_", largest first, numerically when both
     * parts parse as integers and as text otherwise.
     */
    public final Comparator<ProductMinModel> numericSortReversedComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel productMinModel, ProductMinModel productMinModel2) {
            int result;
            try {
                // Numeric example: "12_3" against "9" gives 9 - 12 = -3, so "12_3" comes first in
                // this descending order.
                result = Integer.parseInt(productMinModel2.getIdentificador().split("_")[0]) - Integer.parseInt(productMinModel.getIdentificador().split("_")[0]);
            } catch (Exception e) {
                // Text comparison fallback when either prefix is not an integer; e.g. "A10"
                // against "A9" orders by characters, so "A9" comes first.
                result = productMinModel2.getIdentificador().split("_")[0].compareTo(productMinModel.getIdentificador().split("_")[0]);
            }
            // When the mask's character at index 10 is "1", the alphanumeric code replaces the
            // identifier result entirely.
            if (Wizard_presupuesto_3_det.this.columnMask.length() > 10 && Wizard_presupuesto_3_det.this.columnMask.substring(10, 11).equals("1")) {
                result = productMinModel2.getCodAlfa().compareTo(productMinModel.getCodAlfa());
            }
            return result;
        }
    };

    /**
     * Ascending counterpart of numericSortReversedComparator, with the same integer, text and
     * alphanumeric-code rules.
     */
    public final Comparator<ProductMinModel> numericSortComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel productMinModel, ProductMinModel productMinModel2) {
            int result;
            try {
                result = Integer.parseInt(productMinModel.getIdentificador().split("_")[0]) - Integer.parseInt(productMinModel2.getIdentificador().split("_")[0]);
            } catch (Exception e) {
                result = productMinModel.getIdentificador().split("_")[0].compareTo(productMinModel2.getIdentificador().split("_")[0]);
            }
            if (Wizard_presupuesto_3_det.this.columnMask.length() > 10 && Wizard_presupuesto_3_det.this.columnMask.substring(10, 11).equals("1")) {
                result = productMinModel.getCodAlfa().compareTo(productMinModel2.getCodAlfa());
            }
            return result;
        }
    };

    public final Comparator<ProductMinModel> importeSortReversedComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            // Comparamos de forma invertida: importe2 - importe1
            double importe1 = computeLineAmount(p1);
            // Both line amounts come from computeLineAmount, so the order depends on the current
            // bonus rates as well as prices and quantities.
            double importe2 = computeLineAmount(p2);
            return Double.compare(importe2, importe1);
        }
    };

    /**
     * Orders lines by computed line amount, smallest first.
     */
    public final Comparator<ProductMinModel> importeSortComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            // Comparamos el cálculo del importe de cada producto
            double importe1 = computeLineAmount(p1);
            double importe2 = computeLineAmount(p2);
            return Double.compare(importe1, importe2);
        }
    };

    @Override
    public void setActiveSection(int field) {
        // Records which of the three additional fields (index 0, 1 or 2) the adapter reports as
        // edited; other indexes change nothing.
        if (field == 0) {
            firstFieldEdited = true;
        } else if (field == 1) {
            secondFieldEdited = true;
        } else if (field == 2) {
            thirdFieldEdited = true;
        }
    }

    @Override
    public void addProduct(String productId, String productGroup, String promoId) {
        // Only one Promociones screen is kept: an existing instance is finished before a new one
        // starts.
        Activity promotions = Promociones.instance;
        if (promotions != null) {
            promotions.finish();
        }
        // The draft is written first, so the promotions screen starts from the current lines.
        saveBudget();
        Intent intent = new Intent(this, Promociones.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        ArrayList<ProductMinModel> currentProducts = products;
        ArrayList<ProductMinModel> productsExtra = new ArrayList<>();
        // The loop advances by the index UiHelpers.addProductAndSum returns, not by i++, so each
        // call decides how far the loop moves.
        for (int i = 0; currentProducts != null && i < currentProducts.size(); ) {
            i = UiHelpers.addProductAndSum(currentProducts.get(i), productsExtra, i, 1);
        }
        intent.putExtra("productos", productsExtra);
        intent.putExtra("fromreporte", true);
        intent.putExtra("idproduct", productId);
        intent.putExtra("grupoproduct", productGroup);
        // Uses products.size(), the count of lines here, not the size of the list just built.
        intent.putExtra("sizecarritofinal", products.size());
        intent.putExtra("tipo", 1);
        intent.putExtra("idpromo", promoId);
        // Mode, stockpile flag and home code are forwarded unchanged from this screen's own
        // intent.
        intent.putExtra("mode", getIntent().getStringExtra("mode"));
        intent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
        intent.putExtra("home", getIntent().getIntExtra("home", 0));
        // Request code 6 is handled in onActivityResult, which can replace the whole products
        // list.
        startActivityForResult(intent, 6);
    }

    @Override
    public void setFieldValue(int position, int field, String value) {
        // Index 0 writes adicional1, 1 the position and 2 the delivery date of the line at
        // position; goToNextStep later checks these for required fields.
        if (field == 0) {
            products.get(position).setAdicional1(value);
        } else if (field == 1) {
            products.get(position).setPosicion(value);
        } else if (field == 2) {
            products.get(position).setFechaentrega(value);
        }
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The toolbar's back arrow does the same as the back key: save and return a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(false);
            }
        });
    }

    /**
     * Appends a full-width, left-aligned text line; textSize is in sp (the TextView default unit),
     * margins are raw pixels and typeface is a style constant such as 1 for bold.
     */
    public void addTextView(LinearLayout parent, String text, float textSize, int typeface, int sideMargin, int topMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
        layoutParams.topMargin = topMargin;
        int textColor = getResources().getColor(R.color.black);
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setGravity(Gravity.START);
        textView.setTextSize(textSize);
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(null, typeface);
        textView.setTextColor(textColor);
        parent.addView(textView);
    }

    /**
     * Saves the draft, then finishes with RESULT_OK in every case, copying the promotion filter
     * state back so the caller can restore it.
     */
    public void closeWithResult(boolean keepBudget) {
        saveBudget();
        Intent resultIntent = new Intent();
        // The "close" flag goes back only for a plain close (keepBudget false) of a screen opened
        // from promotions; the list action passes true and never sets it.
        if (!keepBudget && getIntent().getBooleanExtra("frompromociones", false)) {
            resultIntent.putExtra("close", true);
        }
        ArrayList<ProductMinModel> serializedProducts = new ArrayList();
        for (int i = 0; products != null && i < products.size(); ) {
            ProductMinModel product = products.get(i);
            i = UiHelpers.addProductAndSum(product, serializedProducts, i, 1);
        }
        // pendingCodes is what the caller receives as "array_count".
        resultIntent.putStringArrayListExtra("array_count", pendingCodes);
        // Promotion filter extras are copied from this screen's intent; onActivityResult may have
        // updated them from child screens.
        resultIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        resultIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        resultIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        resultIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        resultIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        resultIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Recomputes the displayed total from calculateTotals and stores it rounded in grandTotal,
     * after zeroing the running sums that onCreate had built.
     */
    public void updateTotalView() {
        grandTotal = 0;
        grandTotal1 = 0;
        taxTotal = 0;
        baseTotal = 0;
        bonusPrice = 0;
        // The totals helper receives a copy of the list rather than the list itself.
        ArrayList<ProductMinModel> products = new ArrayList(this.products);
        boolean featureIsActive = false;
        boolean exceptionalFlag = false;

        Hashtable<String, Object> totals = HelperApp.calculateTotals(this, products, bonusSurcharges, featureIsActive, exceptionalFlag, currency.getSymbol());
        // For the "IVA_2" tax type the shown total is the bonus-adjusted value without VAT; any
        // other type shows KEY_TOTAL.
        if (totals.get("KEY_IVA_TYPE").equals("IVA_2")) {
            grandTotal = (Double) totals.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) totals.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                    .toString());
        } else {
            grandTotal = (Double) totals.get("KEY_TOTAL");
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) totals.get("KEY_TOTAL")).doubleValue())).toString());
        }
        this.grandTotal = HelperApp.round(this, grandTotal);
    }

    /**
     * Clears every line's selection, rebuilds the list, then leaves selection mode through
     * setSelectable(false).
     */
    public void clearSelection() {

        for (int i = 0; i < products.size(); i++) {
            products.get(i).setSeleccionado(false);
        }
        refreshProductList();
        setSelectable(false);
    }

    /**
     * Returns a box-count suffix only for companies whose config contains one of two markers, and
     * "" otherwise or when the formatted value is "0"; e.g. "1" gives " | 1 caja" and "3" gives "
     * | 3 cajas".
     */
    public String formatBoxes(double value) {
        String formatted = HelperApp.formatNumber(this, value);
        return !companyName.contains("opcion1") && !companyName.contains("rwsdemo") ? "" : formatted.equals("0") ? "" : UiHelpers.newBuilderConcat(" | ", formatted).append(formatted.equals("1") ? " caja" : " cajas").toString();
    }

    /**
     * Returns the first line whose identifier equals code exactly, or null when none matches.
     */
    public ProductMinModel findProductByCode(String code) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getIdentificador().equals(code)) {
                // Side effect: the found line's enable flag is set to "S" before it is returned.
                products.get(i).setEnable("S");
                return products.get(i);
            }
        }
        return null;
    }

    /**
     * Reads the stored "presupuesto" draft for this client, user and company, parses it with Gson
     * into budget, and appends its lines to products.
     */
    public void loadSavedBudget() {
        Cursor cursor = AppDatabase.getInstance(this).queryReporte("presupuesto", client.getIdentificador(), client.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);
        // With no row the JSON text is empty, the JSONObject constructor throws, and the catch
        // leaves budget null and products empty.
        String json = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        if (cursor != null) cursor.close();
        try {
            JSONObject object = new JSONObject(json);
            Gson gson = new Gson();
            // The whole object becomes the quote model, while the "productMinModel" array is
            // parsed again separately as a list of lines.
            Type budgetType = new TypeToken<PresupuestoModel>() {}.getType();
            budget = (PresupuestoModel) gson.fromJson(String.valueOf(object), budgetType);
            String productsJson = object.getString("productMinModel");
            savedProducts = (ArrayList) new Gson().fromJson(productsJson, new TypeToken<ArrayList<ProductMinModel>>() {}.getType());
            // Appends rather than replaces, so products must already be initialized; onCreate
            // creates it just before this call.
            for (int i = 0; i <= savedProducts.size() - 1; i++) {
                products.add(savedProducts.get(i));
            }
            filteredProducts = products;
        } catch (Throwable e) {
            // Any parse failure, including a missing draft, is only logged.
            Log.e("My App", "Could not parse malformed JSON");
        }
    }

    /**
     * Builds the three bonus percentages for the label: empty when the user lacks that bonus
     * permission, otherwise the budget's entry, otherwise the client's defaults. Callers check
     * budget for null first.
     */
    public String buildBonusSummary() {
        String bonus001;
        if (user.getPermisos().p_pedidos_bonificacion.equals("0")) {
            bonus001 = "";
        } else if (budget.findBonificacionRecargo("001") != null) {
            bonus001 = String.valueOf(budget.findBonificacionRecargo("001").getBrPercentage());

        } else if (Double.parseDouble(client.getBoni2()) > 0) {

            // Without a stored entry, the client's boni2 is used when greater than zero; e.g.
            // boni2 "5" with bonifica "3" gives "5", and boni2 "0" falls back to bonifica.
            bonus001 = client.getBoni2();
        } else {
            bonus001 = client.getBonifica();

        }
        // Second and third bonuses follow the same permission, entry and client-default order,
        // using the client's bon1 and bon2.
        String bonus101 = user.getPermisos().getBonificacion2().equals("0") ? "" : budget.findBonificacionRecargo("101") != null ? String.valueOf(budget.findBonificacionRecargo("101").getBrPercentage()) : client.getBon1();
        String bonus201 = user.getPermisos().getBonificacion3().equals("0") ? "" : budget.findBonificacionRecargo("201") != null ? String.valueOf(budget.findBonificacionRecargo("201").getBrPercentage()) : client.getBon2();

        return HelperApp.buildBonusLabel(this, user, new String[]{bonus001, bonus101, bonus201});
    }

    // amount of one line: gross minus the client's cascaded bonuses plus taxes
    public double computeLineAmount(ProductMinModel product) {
        // Any 100% discount makes the line count as zero: the else branch leaves every part at 0.
        double discount1 = product.getDto();
        double grossAmount = 0.0;
        double taxAmount;
        double fixedTaxAmount;
        double bonusAmount;
        if (discount1 != 100.0 && product.getDto1() != 100.0 && product.getDto2() != 100.0 && product.getDto3() != 100.0
                && product.getDto4() != 100.0 && product.getDtopromo() != 100.0) {
            double quantity = Double.parseDouble(product.getNumber());
            double price = Double.parseDouble(product.getPreciolista());
            // Here element 0 of the applyDiscounts result is subtracted from the list price to get
            // the net unit price.
            double netPrice = price - HelperApp.applyDiscounts(this, price, product.getDto(), product.getDto1(),
                    product.getDto2(), product.getDto3(), product.getDto4(), product.getDesprea(), product.getDtopromo())[0];
            // Cascade example: net 100 with rates 10, 5 and 0 gives bonus1 10, bonus2 5% of 90 =
            // 4.5, bonus3 0.
            double bonus1 = HelperApp.round(this, bonusAmount001 / 100.0 * netPrice);
            double afterBonus1 = netPrice - bonus1;
            double bonus2 = HelperApp.round(this, bonusAmount101 / 100.0 * afterBonus1);
            double bonus3 = HelperApp.round(this, bonusAmount201 / 100.0 * (afterBonus1 - bonus2));
            // A line whose apboni is "0" is exempt from the general bonuses.
            if (product.getApboni().equals("0")) {
                bonus1 = 0.0;
                bonus3 = 0.0;
                bonus2 = 0.0;
            }
            // VAT base after all three bonuses; with the example above 100 - 10 - 4.5 - 0 = 85.5.
            double taxBase = StringViewUtils.subtractAll(netPrice, bonus1, bonus2, bonus3);
            // VAT is rounded per unit before multiplying by quantity; at 20% and quantity 2, 17.1
            // per unit gives 34.2.
            taxAmount = HelperApp.round(this, HelperApp.round(this, product.getIva() * taxBase / 100.0) * quantity) + 0.0;
            fixedTaxAmount = HelperApp.round(this, product.getImpinternos() * quantity) + 0.0;
            // Continuing the example with quantity 2 and no internal taxes: 200 gross - 29 bonus +
            // 34.2 VAT = 205.2.
            grossAmount = HelperApp.round(this, netPrice * quantity) + 0.0;
            bonusAmount = HelperApp.round(this, (bonus1 + bonus2 + bonus3) * quantity) + 0.0;
        } else {
            bonusAmount = 0.0;
            taxAmount = 0.0;
            fixedTaxAmount = 0.0;
        }
        return grossAmount - bonusAmount + fixedTaxAmount + taxAmount;
    }

    public void saveBudget() {
        // With no lines and no shared promotion values the stored draft is deleted instead of
        // saved.
        if (products.size() == 0 && CommonUtils.sizeOfSharedValue() == 0) {
            AppDatabase.getInstance(this).deleteReporte("presupuesto", clientCode, user.getIdentificador(), user.getPermisos().codigoempresa);
        } else {
            // Advances cycleCounter 1, 2, 3, 4, then wraps to 1.
            if (cycleCounter == 4) {
                cycleCounter = 1;
            } else {
                cycleCounter = cycleCounter + 1;
            }
            // The first save for a client without a stored draft creates the quote model.
            if (budget == null) {
                budget = new PresupuestoModel();
            }
            boolean featureIsActive = false;
            boolean exceptionalFlag = false;

            // Recomputes the total and updates the total label as part of saving, so saving also
            // refreshes that view.
            Hashtable<String, Object> stringObjectHashtable = HelperApp.calculateTotals(this, new ArrayList(products), bonusSurcharges, featureIsActive, exceptionalFlag, currency.getSymbol());
            if (stringObjectHashtable.get("KEY_IVA_TYPE").equals("IVA_2")) {
                StringBuilder builder = new StringBuilder();
                totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) stringObjectHashtable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                        .toString());
                grandTotal = (Double) stringObjectHashtable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
            } else {
                StringBuilder builder = new StringBuilder();
                totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) stringObjectHashtable.get("KEY_TOTAL")).doubleValue())).toString());
                grandTotal = (Double) stringObjectHashtable.get("KEY_TOTAL");
            }
            // Stores an array snapshot of the current lines in the quote model.
            budget.productMinModel = products.toArray(new ProductMinModel[products.size()]);
            budget.setBonifica(String.valueOf(bonusAmount001));
            budget.setModifBonifica(bonusMode);

            // Item count includes the shared promotion values as well as the lines.
            budget.totalitems = CommonUtils.sizeOfSharedValue() + products.size();
            budget.totalCost = String.valueOf(grandTotal);
            budget.cliente = client;
            // Shared promotions are stored as a JSON string inside the quote.
            budget.setPromociones(new Gson().toJson(CommonUtils.sharedPromotions()));
            // Saved under the activity name, client code, user and company, the same keys
            // loadSavedBudget reads with.
            appHelper.saveDraft("presupuesto", budget, activityName, clientCode, user.getIdentificador(), user.getPermisos().codigoempresa);
        }
    }

    public void setAdjustResizeMode() {
        // dialog must already exist; this keeps the soft keyboard hidden for its window.
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    private static final String TAG = "Wizard2";
    private static final String PREFS_SEARCH = "Busqueda";

    /**
     * searchMode values: 1 matches the identifier, 2 the alphanumeric code, 3 the name; onCreate
     * starts at 3.
     */
    private static final int SEARCH_BY_ID = 1;
    private static final int SEARCH_BY_CODE = 2;
    private static final int SEARCH_BY_NAME = 3;

    /**
     * Extra keys of the intent sent to the next step.
     */
    private static final String PARAM_HOME = "home";
    private static final String PARAM_SCREEN = "pantalla";
    private static final String PARAM_CLIENT = "cliente";
    private static final String PARAM_USER = "usuario";
    private static final String PARAM_MODE = "mode";
    private static final String PARAM_TOTAL = "total";
    private static final String PARAM_ITEMS = "items";
    private static final String PARAM_MESSAGE = "mensajetxt";
    /**
     * Label showing the general bonus amount (KEY_BONI_GEN) next to the bonus percentages.
     */
    public TextView bonusLabel;

    /**
     * Card view of the line whose menu was opened; updateCardPrices reads the identifier from it
     * and writes the new price, VAT and discounts into it.
     */
    public View anchorView;


    /**
     * Value of the VALIDARCANTIDAD row, default "0"; passed to promotion panels and to the
     * pre-authorized discount screen.
     */
    public String discountType = "0";
    public int searchMode;

    /**
     * These three flags enable the required-field checks in goToNextStep for adicional1, position
     * and delivery date; onCreate sets them to false.
     */
    public boolean showAdicional1;
    public boolean showPosition;
    public boolean showDeliveryDate;

    /**
     * Home screen code from the launching intent, forwarded to the next step.
     */
    public int homeCode;
    /**
     * Floating sort menu; hidden until the sort action opens it, and closed by any touch-down on
     * the screen.
     */
    public FloatingActionMenu actionMenu;
    /**
     * Total quantity per pre-authorized price key; onCreate and mergeProductIntoList rebuild it by
     * summing line quantities, and applyDiscountUpdates looks up the discount for each total.
     */
    public HashMap<String, Double> amountsByKey;
    /**
     * Passed unchanged to each new adapter.
     */
    public boolean priceReady = false;
    public EditText editText2;
    public EditText editText3;
    public EditText editText4;
    public EditText editText5;
    /**
     * Key built from the quantity and discount fields when the quantity dialog opens.
     */
    public String discountSummary = "";
    // Decimal counters of the quantity dialog's discount fields dto1 to dto5 (editTextDecimals,
    // dto2Digits, thirdQuantityDecimals, currentIndex, lineCount); -1 until a '.' is typed.
    public int currentIndex, editTextDecimals, dto2Digits, thirdQuantityDecimals;
    // The quantity typed in the quantity dialog, as read when its positive button is pressed.
    public String quantityText = "";
    public String[] sectionLabels;
    public TextView bonusCodeView;
    /**
     * clientFilter holds the lowercased CLIENTE row, passed to the adapter; autoDiscountFilter is
     * the automatic-discount SQL fragment, empty when DTOAUTOCOMPARTIR is enabled.
     */
    public String clientFilter = "", autoDiscountFilter;

    /**
     * Identifier to quantity map returned by the pre-authorized discount screen as "mapsids";
     * removing a line sets its entry to 0 so updateProductDiscounts drops it.
     */
    public HashMap<String, Double> quantitiesByCode;
    public SearchView productSearchView;
    public MenuItem accountMenuItem;
    /**
     * Despite its name it holds the price-list caption built in onCreate, appended after the
     * product count.
     */
    public String currencySymbol;
    /**
     * The sort-by-price button of the floating menu.
     */
    public FloatingActionButton fabAdd;
    public String[] extraLabels;
    public String[] labels;
    /**
     * Discount value returned by the pre-authorized discount screen as "descuento".
     */
    public double discount;
    /**
     * Sum of internal taxes times quantity over the lines, built in onCreate.
     */
    public double grossTotal;
    /**
     * "1" when totalizerFields has two characters and "3" otherwise; the group dialog uses it to
     * pick the subgroup key.
     */
    public String totalizerField;
    public int previousIndex;
    public String selectedCode;
    public ArrayList<ProductMinModel> searchResults;
    public boolean isSearching;
    public EditText quantityField;
    public boolean showEditCart = false;




    /**
     * Checks required additional fields on every line, then opens the next step with the current
     * total and counts, or shows a message and stays.
     */
    public final void goToNextStep() {
        boolean errors = false;
        boolean adicionalFilled = false;
        // Element 4 of an adicproduc row is its required flag; a field is checked only when
        // enabled and marked "1".
        if (this.showAdicional1 && this.additionalProducts.containsKey("adicional1")) adicionalFilled = this.additionalProducts.get("adicional1").get(4).equals("1");
        boolean positionsFilled = false;
        if (this.showPosition && this.additionalProducts.containsKey("posicion")) positionsFilled = this.additionalProducts.get("posicion").get(4).equals("1");
        boolean delFilled = false;
        if (this.showDeliveryDate && this.additionalProducts.containsKey("fechaentrega")) delFilled = this.additionalProducts.get("fechaentrega").get(4).equals("1");
        for (int i = 0; i < this.products.size(); i++) {
            // The first line with an empty required field stops the loop and blocks the next step.
            if (adicionalFilled && this.products.get(i).getAdicional1().equals("") ||
                    positionsFilled && this.products.get(i).getPosicion().equals("") ||
                    delFilled && this.products.get(i).getFechaentrega().equals("")) {
                errors = true;
                break;
            }
        }

        if (errors) {
            Toast.makeText(this, "Debe completar los datos marcados como obligatorios, identificados mediante un asterisco (*)", Toast.LENGTH_LONG).show();
        } else {
            // The quote's stored cost is aligned with the displayed total before leaving.
            if (budget != null)
                budget.totalCost = String.valueOf(grandTotal);
            Intent i = new Intent(this, Wizard_presupuesto_4_fin.class);
            i.putExtra(PARAM_CLIENT, client);
            i.putExtra(PARAM_USER, user);
            i.putExtra(PARAM_MODE, mode);
            i.putExtra(PARAM_TOTAL, String.valueOf(grandTotal));
            // Item count sent on includes the shared promotion values.
            i.putExtra(PARAM_ITEMS, String.valueOf(this.products.size() + CommonUtils.sizeOfSharedValue()));
            i.putExtra("bonifica", bonusAmount001);
            i.putExtra("bonificaprice", bonusPrice);
            i.putExtra("modifbonifica", bonusMode);
            i.putExtra(PARAM_SCREEN, getIntent().getIntExtra(PARAM_SCREEN, 0));
            i.putExtra(PARAM_MESSAGE, this.budgetMessage);
            i.putExtra(PARAM_HOME, homeCode);
            i.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
            i.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
            i.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
            i.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
            i.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
            i.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
            i.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
            // Request code 100 is handled in onActivityResult, which rebuilds the list and may
            // close this screen.
            startActivityForResult(i, 100);
        }
    }

    /**
     * Counts items and units for a summary line; lines with curves add to curves and curve
     * quantities, and the rest add to plain units.
     */
    public final String buildSummary(List<ProductMinModel> products) {
        int items = 0;
        double curves = 0;
        double qtys = 0;
        double curveqtys = 0;
        for (ProductMinModel product : products) {
            // Example: line A with quantity 3 and no variations, line B with curves summing 4,
            // quantity 2 and 2 units gives "Items: 3 | Curvas: 4 (2) | Unidades: 3".
            if (product.hasCurvas()) {
                curves += product.sumAllCantidades();
                double qty = Double.parseDouble(product.getNumber());
                curveqtys += qty;
                items += product.countUnits();
            } else {
                double qty = Double.parseDouble(product.getNumber());
                qtys += qty;
                if (product.getVariaciones().size() == 0) {
                    items++;
                } else {
                    items += product.countUnits();
                }
            }
        }
        String aux;
        if (curves > 0) {
            // Casts to int truncate, so 2.5 units shows as 2.
            aux = "Items: " + items + " | Curvas: " + (int) curves + " (" + (int) curveqtys + ")" + (qtys != 0 ? " | Unidades: " + (int) qtys : "");
        } else {
            aux = "Items: " + items + " | Unidades: " + (int) qtys;
        }
        return aux;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // An empty query restores the full line list and rebuilds the promotion panel.
        if (newText.equals("")) {
            adapter.updateItems(products);
            appHelper.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.labels, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), this.hasPromotion);
        } else {
            ArrayList<ProductMinModel> products = this.products;
            SharedPreferences preferences = getSharedPreferences(PREFS_SEARCH, MODE_PRIVATE);
            // The "switch" preference of the "Busqueda" store turns on exact matching; off, the
            // query only has to be contained.
            boolean switchState = preferences.getBoolean("switch", false);
            // Both sides are lowercased, so matching ignores case; e.g. "tor" finds "Tornillo" by
            // name in substring mode.
            String queryLower = newText.toLowerCase();
            ArrayList<ProductMinModel> items = new ArrayList<>();
            Iterator productIterator = products.iterator();
            while (productIterator.hasNext()) {
                ProductMinModel product = (ProductMinModel) productIterator.next();
                String productName = product.getName().toLowerCase();
                String id = product.getIdentificador().toLowerCase();
                String codAlfa = product.getCodAlfa().toLowerCase();
                // searchMode picks the compared field: identifier, alphanumeric code or name.
                switch (this.searchMode) {
                    case SEARCH_BY_ID:
                        appHelper.populateFilteredProducts((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.labels, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), SEARCH_BY_ID, queryLower, switchState, hasPromotion);
                        if (switchState && id.equals(queryLower) || !switchState && id.contains(queryLower)) {
                            items.add(product);
                        }
                        break;
                    case SEARCH_BY_CODE:
                        appHelper.populateFilteredProducts((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.labels, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), SEARCH_BY_CODE, queryLower, switchState, hasPromotion);
                        if (switchState && codAlfa.equals(queryLower) || !switchState && codAlfa.contains(queryLower)) {
                            items.add(product);
                        }
                        break;
                    case SEARCH_BY_NAME:
                        appHelper.populateFilteredProducts((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.labels, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), SEARCH_BY_NAME, queryLower, switchState, hasPromotion);
                        if (switchState && productName.equals(queryLower) || !switchState && productName.contains(queryLower)) {
                            items.add(product);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The adapter shows the filtered copy while products itself stays whole.
            adapter.updateItems(items);
        }
        // Scrolls back to the top after each change of the query.
        productList.scrollToPosition(0);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Applies a quantity and five discounts from the quantity dialog to the line whose identifier
     * is shown on anchorView, reprices it, updates the card and merges it back, which recomputes
     * totals.
     */
    public final void updateCardPrices(int cardColumns, String qty, String discount1, String discount2, String discount3, String discount4, String discount5) {
        String discDesc;
        // The discounts are normalized with formatNumber and later parsed back as doubles.
        discount1 = HelperApp.formatNumber(this, discount1);
        discount2 = HelperApp.formatNumber(this, discount2);
        discount3 = HelperApp.formatNumber(this, discount3);
        discount4 = HelperApp.formatNumber(this, discount4);
        discount5 = HelperApp.formatNumber(this, discount5);
        double dto = 0, dto1 = 0, dto2 = 0, dto3 = 0, dto4 = 0;
        // Targets the card of the menu that was opened, so anchorView must belong to that line.
        TextView card_number = anchorView.findViewById(R.id.card_number);
        TextView productCodeView = anchorView.findViewById(R.id.identificador);
        String productCode = productCodeView.getText().toString();

        // Recorrido por los productos
        for (ProductMinModel product_iterator : products) {
            if (product_iterator.getName() != null) {
                if (product_iterator.getIdentificador() != null) {
                    if (product_iterator.getIdentificador().equals(productCode)) {
                        double qty2 = Double.parseDouble(qty);
                        double ivaAmount = 0;
                        double[] descArray;
                        try {
                            // Looks up the automatic discounts for the new quantity; with a
                            // non-zero quantity any typed value that differs marks the line as
                            // manually modified and shows the badge.
                            descArray = AppDatabase.getInstance(this).findDtoAuto(this.client, product_iterator.grupo_dto, qty2, this.user.getPermisos().codigoempresa, product_iterator.getDtocli(), product_iterator.getPrecli(), product_iterator.incremento, product_iterator.getBulto());
                            if (qty2 != 0 && (descArray[0] != Double.parseDouble(discount1) || descArray[1] != Double.parseDouble(discount2) || descArray[2] != Double.parseDouble(discount3)
                                    || descArray[3] != Double.parseDouble(discount4) || descArray[4] != Double.parseDouble(discount5))) {
                                product_iterator.setModifdto(1);
                                anchorView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                            } else {
                                product_iterator.setModifdto(0);
                                anchorView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any discount text containing "100" tags a duplicated line as a gift.
                        boolean checkGiveaway = discount1.contains("100") || discount2.contains("100") || discount3.contains("100") || discount4.contains("100") || discount5.contains("100");
                        if (product_iterator.isNew()) {
                            TextView card_tipo = anchorView.findViewById(R.id.card_tipo);
                            card_tipo.setText("Producto Duplicado");
                            if (checkGiveaway) card_tipo.setText("Producto Duplicado | REGALO");
                        }
                        // The discounts start from the catalog copy in savedProducts. That copy must
                        // exist, or getDto throws. With a zero quantity those catalog values are
                        // used for the repricing.
                        ProductMinModel productMin = HelperApp.findProduct(product_iterator.getIdentificador(), savedProducts);
                        dto = productMin.getDto();
                        dto1 = productMin.getDto1();
                        dto2 = productMin.getDto2();
                        dto3 = productMin.getDto3();
                        dto4 = productMin.getDto4();
                        // The quantity is compared as text, so "0" matches but "0.0" does not.
                        if (qty.equals("0")) { // Se comprueba si la cantidad es 0 para eliminar el producto.
                            boolean checkIfProductExistsInPackage = product_iterator.getEnable().equals("S");
                            // Net effect: a zero quantity removes the code from pendingCodes only
                            // when the line's enable flag is not "S", the count is non-zero and
                            // the code is pending.
                            if (!checkIfProductExistsInPackage || selectedCount == 0 || !pendingCodes.contains(product_iterator.getIdentificador())) {
                                if (selectedCount != 0 && pendingCodes.contains(product_iterator.getIdentificador())) {
                                    selectedCount--;
                                    pendingCodes.remove(product_iterator.getIdentificador());
                                }
                            }
                        } else {
                            // A non-zero quantity registers the code once; a second edit of the
                            // same line does not count it twice.
                            if (!pendingCodes.contains(product_iterator.getIdentificador())) {
                                selectedCount++;
                                pendingCodes.add(product_iterator.getIdentificador());
                            }
                            // If any typed discount fails to parse, the values already assigned
                            // stay and the rest keep the catalog values from savedProducts.
                            try {
                                String[] discountValues = {discount1, discount2, discount3, discount4, discount5};
                                dto = Double.parseDouble(discountValues[0]);
                                dto1 = Double.parseDouble(discountValues[1]);
                                dto2 = Double.parseDouble(discountValues[2]);
                                dto3 = Double.parseDouble(discountValues[3]);
                                dto4 = Double.parseDouble(discountValues[4]);
                            } catch (Exception e) {
                                Log.e(TAG, "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.getMessage());
                            }

                        }
                        // The quantity is written even when it is zero; this method does not
                        // remove the line.
                        product_iterator.setNumber(HelperApp.formatNumber(this, qty));
                        // With one card column the card's number view is left unchanged.
                        if (cardColumns != 1)
                            card_number.setText(HelperApp.formatNumber(this, qty));
                        double subtotal = Double.parseDouble(product_iterator.getPreciolista());

                        try {
                            // Repricing runs only for a zero quantity or when a discount differs
                            // from the line's current one.
                            if (qty.equals("0") || product_iterator.getDto() != dto || product_iterator.getDto1() != dto1 || product_iterator.getDto2() != dto2 || product_iterator.getDto3() != dto3
                                    || product_iterator.getDto4() != dto4) {
                                String desprea = product_iterator.getDesprea();
                                double dtopromo = product_iterator.getDtopromo();
                                double[] prices = HelperApp.applyDiscounts(this, subtotal, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                                double finalPrice = prices[0];
                                // Discount total is the list price minus element 1 of the
                                // applyDiscounts result, rounded.
                                double desctotal = HelperApp.round(this, subtotal - prices[1]);
                                String[] discounts = {HelperApp.formatNumber(this, String.valueOf(dto)), HelperApp.formatNumber(this, String.valueOf(dto1)), HelperApp.formatNumber(this, String.valueOf(dto2)),
                                        HelperApp.formatNumber(this, String.valueOf(dto3)), HelperApp.formatNumber(this, String.valueOf(dto4)), HelperApp.formatNumber(this, product_iterator.getDesprea())};
                                discDesc = HelperApp.buildDiscountText(this, this.currency.getSymbol(), HelperApp.formatAmount(this, desctotal), discounts);
                                double discounted = subtotal - desctotal;
                                // Same three-step bonus cascade as computeLineAmount, applied to
                                // the discounted unit price.
                                double bonus1 = HelperApp.round(this, bonusAmount001 / 100 * discounted);
                                double afterBonus1 = discounted - bonus1;
                                double bonus2 = HelperApp.round(this, bonusAmount101 / 100 * afterBonus1);
                                double bonus3 = HelperApp.round(this, bonusAmount201 / 100 * (afterBonus1 - bonus2));
                                if (product_iterator.getApboni().equals("0")) {
                                    bonus1 = 0;
                                    bonus2 = 0;
                                    bonus3 = 0;
                                }
                                // With a 100% discount the calculated price is kept and no VAT is added
                                if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {
                                    double net = discounted - bonus1 - bonus2 - bonus3;
                                    double roundedNet = HelperApp.round(this, net);
                                    ivaAmount = HelperApp.round(this, net * product_iterator.getIva() / 100.0);
                                    ((TextView) anchorView.findViewById(R.id.iva)).setText(this.currency.getSymbol() + HelperApp.formatAmount(this, ivaAmount));
                                    // Final unit price is internal taxes plus the rounded net plus
                                    // VAT; with any 100% discount it stays applyDiscounts' element
                                    // 0 and VAT stays 0.
                                    finalPrice = product_iterator.getImpinternos() + (roundedNet + ivaAmount);
                                }
                                String priceValue = String.valueOf(finalPrice);
                                product_iterator.setDescuentos(discDesc);
                                product_iterator.setDescription(priceValue);
                                product_iterator.setPriceoriginal(priceValue);
                                product_iterator.setDto(dto);
                                product_iterator.setDto1(dto1);
                                product_iterator.setDto2(dto2);
                                product_iterator.setDto3(dto3);
                                product_iterator.setDto4(dto4);
                                // VAT amount is stored as text on the line for later totals.
                                product_iterator.setIvaImporte(String.valueOf(ivaAmount));
                                TextView card_description = anchorView.findViewById(R.id.card_description);
                                card_description.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, finalPrice));
                                TextView descuentos = anchorView.findViewById(R.id.descuentos);
                                descuentos.setText(discDesc);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.getMessage());
                        }
                        // Replaces the line in products and recomputes totals; the break right
                        // after matters because the merge changes the list the for-each loop is
                        // walking.
                        this.mergeProductIntoList(products, product_iterator);
                        break;
                    }
                }
            }
        }
        // Keeps the keyboard hidden once the dialog's values are applied.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final void refreshTotals(double rate001, double rate101, double rate201, boolean isModified) {
        // Only a modified call stores the new rates and marks bonusMode; callers passing false
        // keep the current rates.
        if (isModified) {
            bonusAmount001 = rate001;
            bonusAmount101 = rate101;
            bonusAmount201 = rate201;
            bonusMode = 1;
        }
        // The total is computed by updateTotalView and then again from a fresh calculateTotals
        // call, whose value is what stays in grandTotal.
        updateTotalView();
        Hashtable<String, Object> totalTable = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());
        if (totalTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
            totalView.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, (double) totalTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")));
            grandTotal = (double) totalTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        } else {
            totalView.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, (double) totalTable.get("KEY_TOTAL")));
            grandTotal = (double) totalTable.get("KEY_TOTAL");
        }
        // With no quote model the bonus labels show zero instead of calling buildBonusSummary,
        // which needs the model.
        if (budget != null) {
            costSummaryView.setText(buildBonusSummary());
            bonusLabel.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, (double) totalTable.get("KEY_BONI_GEN")));
        } else {
            costSummaryView.setText("0");
            bonusLabel.setText(this.currency.getSymbol() + "0");
        }
        // Rebuilds the list, which also saves the draft.
        refreshProductList();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down closes the floating sort menu before normal event handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * For each price key in amountsByKey, fetches the pre-authorized discount for the key's total
     * quantity and writes it into every line with that key, in the list and in the adapter.
     */
    public final void applyDiscountUpdates(List<ProductMinModel> products) {
        // Works on a copy, so removing entries through the iterator leaves amountsByKey itself
        // unchanged.
        HashMap<String, Double> priceUpdates = new HashMap<>(this.amountsByKey);
        Iterator cartUpdates = priceUpdates.entrySet().iterator();
        AppDatabase db = AppDatabase.getInstance(this);
        while (cartUpdates.hasNext()) {
            Map.Entry entry = (Map.Entry) cartUpdates.next();
            String priceKey = (String) entry.getKey();
            double amount = (double) entry.getValue();
            // Element 0 of the lookup result is the desprea value given to the matching lines.
            String[] params = db.getDescuentoDespreaut(priceKey, conditionEmpresa, amount);

            for (int i = 0; i < products.size(); i++) {
                try {
                    if (priceKey.equals(db.findDpaPrice(products.get(i), conditionEmpresa, client))) {
                        ProductMinModel auxProduct = products.get(i);
                        auxProduct.setDesprea(params[0]);
                        // Remove-then-insert at the same index keeps the line's position in the
                        // list.
                        products.remove(products.get(i));
                        products.add(i, auxProduct);
                        adapter.items.remove(products.get(i));
                        adapter.items.add(i, auxProduct);
                    }
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 3");
                    e.printStackTrace();
                }
            }
            cartUpdates.remove();
        }
    }

    /**
     * Builds the option list for one line from the user's permissions and available discounts, and
     * runs the chosen action.
     */
    @Override
    public final void showProductMenu(View anchorView, ProductMinModel product, int position) {
        this.anchorView = anchorView;
        selectedProduct = product;
        // Base options; the branches below add discount editing and pre-authorized editing when
        // available.
        discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Estadísticas"};

        AppDatabase db = AppDatabase.getInstance(this);
        ClienteModel cCli = client;
        String cGrupoDto = product.grupo_dto;
        String cCodigoBonif = bonusCode;


        String cAliasBd = autoDiscountFilter;
        double iProgreso = product.getDtocli();
        String campoEmpBonif = product.getPrecli();
        String cTipoIncr = product.tipoincremento;
        String cIncremento = product.incremento;
        String bulto = product.getBulto();

        // Five automatic discount values for this line; all zero means there is no discount table
        // to edit.
        double[] indiceDescuentos = db.getDiscounts(cCli, cGrupoDto, cCodigoBonif, cAliasBd, iProgreso, campoEmpBonif, cIncremento, bulto);


        String preAutValores = db.findDpaPrice(product, conditionEmpresa, this.client);
        boolean sinIndiceDescuento = (indiceDescuentos[0] == 0 && indiceDescuentos[1] == 0 && indiceDescuentos[2] == 0 && indiceDescuentos[3] == 0 && indiceDescuentos[4] == 0);
        // A pre-authorized key of "0" means the line has no pre-authorized price.
        boolean sinPreAutorizado = preAutValores.equals("0");
        boolean permisoDescuentos = !user.getPermisos().p_pedidos_descuento.equals("0");
        boolean flgDescuentos = permisoDescuentos && !sinIndiceDescuento;
        // Pre-authorized editing needs the feature enabled for the user and a real key.
        boolean flgPreAutorizado = user.getPermisos().isDespreautEnabled() && !sinPreAutorizado;
        if (flgDescuentos)
            discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Modificar descuentos", "Estadísticas"};
        // With both flags true the menu has six entries; with only the pre-authorized flag it has
        // five, without "Modificar descuentos".
        if (flgDescuentos && flgPreAutorizado) {
            discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Modificar descuentos", "Modificar pre autorizados", "Estadísticas"};
        } else if (!flgDescuentos && flgPreAutorizado) {
            discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Modificar pre autorizados", "Estadísticas"};

        }
        // The statistics entry is drawn bold with a top border to set it apart.
        ArrayAdapter<String> labelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, discountLabels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                if (StringViewUtils.textEquals(tv, "Estadísticas")) {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setBackground(getDrawable(R.drawable.border_top));
                } else {
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setBackground(null);
                }
                return tv;
            }
        };
        // Current five discounts and quantity as text, passed to the discount dialog.
        final ArrayList<String> internalArray = new ArrayList<>();
        internalArray.add(String.valueOf(product.getDto()));
        internalArray.add(String.valueOf(product.getDto1()));
        internalArray.add(String.valueOf(product.getDto2()));
        internalArray.add(String.valueOf(product.getDto3()));
        internalArray.add(String.valueOf(product.getDto4()));
        internalArray.add(String.valueOf(Double.parseDouble(product.getNumber())));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Wizard_presupuesto_3_det.this);
        builder.setSingleChoiceItems(labelAdapter, -1, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Dispatch is by label text, so the labels above and the case strings must stay
                // identical.
                String selectedItem = discountLabels[which];
                switch (selectedItem) {
                    case "Seleccionar":

                        // Selection is toggled on this line only, and selection mode follows that
                        // line's new state.
                        product.setSeleccionado(!product.isSeleccionado());
                        adapter.notifyDataSetChanged();
                        setSelectable(product.isSeleccionado());
                        break;
                    case "Modificar Cantidades": {
                        String cant = ((TextView) Wizard_presupuesto_3_det.this.anchorView.findViewById(R.id.card_number)).getText().toString();
                        // Expects the card number to be one character, the quantity, then ")";
                        // e.g. "(12) u" yields "12". Text without ")" makes substring throw.
                        final String cantidad = cant.substring(1, cant.indexOf(")"));
                        final ProductMinModel producto = selectedProduct;
                        AppDatabase db = AppDatabase.getInstance(Wizard_presupuesto_3_det.this);

                        Cursor cursor;
                        // Reloads the adicproduc rows into a local map with the same layout as
                        // additionalProducts.
                        cursor = db.getTableRows("adicproduc");
                        HashMap<String, List<String>> dbAdicionalProducto = new HashMap<>();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                try {
                                    List<String> valor = new ArrayList<>();
                                    valor.add(cursor.getString(1));
                                    valor.add(cursor.getString(2));
                                    valor.add(cursor.getString(3));
                                    valor.add(cursor.getString(4));
                                    valor.add(cursor.getString(5));
                                    valor.add(cursor.getString(6));
                                    dbAdicionalProducto.put(cursor.getString(0), valor);
                                } catch (Exception er) {

                                }
                            } while (cursor.moveToNext());
                        }
                        if (cursor != null) cursor.close();


                        final String codigo = producto.getIdentificador();
                        final String nombre = producto.getName();
                        final String dto1 = String.valueOf(producto.getDto());
                        final String dto2 = String.valueOf(producto.getDto1());
                        final String dto3 = String.valueOf(producto.getDto2());
                        final String dto4 = String.valueOf(producto.getDto3());
                        final String dto5 = String.valueOf(producto.getDto4());
                        // A duplicated line shows a type label, and a gift marker when any
                        // discount contains "100".
                        boolean duplicado = producto.isNew();

                        final String cGrupoDto = producto.grupo_dto;
                        final double cParm_descuento = producto.getPrecli2();
                        final double cIndiceDescuento = producto.getDtocli();
                        final String cIndiceProgreso = producto.getPrecli();
                        final String cIncremento = producto.incremento;
                        final String cBulto = producto.getBulto();

                        if (cantidad.equals("0"))
                            cant = "";
                        else cant = cantidad;

                        // Image URL for the dialog header, taken with the saved user.
                        String imgMain = HelperApp.getProductImageUrl(ProductMinModel.toProductModel(producto), Wizard_presupuesto_3_det.this, new HelperApp<>(Wizard_presupuesto_3_det.this).getSavedUser(), 3);

                        try {
                            Cursor cur = AppDatabase.getInstance(Wizard_presupuesto_3_det.this).getAppMaster("SERVER");
                            if (cur != null && cur.getCount() > 0) {
                                cur.moveToFirst();
                                cur.getString(3);
                            }
                            if (cur != null) cur.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        db.resolveEmpresa(bonusCode);

                        LayoutInflater inflater = LayoutInflater.from(Wizard_presupuesto_3_det.this);
                        View view = inflater.inflate(R.layout.dialog_ingresarcantidad, null);
                        // Step buttons appear only with the units-and-bulk permission, and each
                        // row is hidden when its step is 1 (increment "1", bulk 1.0).
                        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
                            if (!"1".equals(cIncremento)) {
                                StringViewUtils.setConcatText("POR MÍNIMO (", cIncremento, ")",
                                        (TextView) view.findViewById(R.id.tvPorMinimo));
                            } else view.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);

                            if (Double.parseDouble(cBulto) != 1.0) {
                                StringViewUtils.setConcatText("POR BULTO (", cBulto, ")",
                                        (TextView) view.findViewById(R.id.tvPorBulto));
                            } else view.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
                        } else
                            StringViewUtils.setViewsVisibility(view,
                                    R.id.linearLayoutMinimo, View.INVISIBLE,
                                    R.id.linearLayoutBulto, View.INVISIBLE);
                        TextView tvDescripcion = view.findViewById(R.id.descripcion);
                        String codigoMostrado;
                        // The shown code drops the suffix after "_"; e.g. "123_2" is shown as
                        // "123".
                        if (codigo.contains("_")) {
                            codigoMostrado = codigo.substring(0, codigo.indexOf("_"));
                        } else {
                            codigoMostrado = codigo;
                        }

                        tvDescripcion.setText(nombre);
                        TextView tvCodigo = view.findViewById(R.id.tvCodigo);
                        String concat = "Código: " + codigoMostrado;
                        tvCodigo.setText(concat);
                        final ImageView mImageView = view.findViewById(R.id.card_image);

                        // Tapping the image opens the product's gallery.
                        mImageView.setOnClickListener(new GalleryClickListener(Wizard_presupuesto_3_det.this, Wizard_presupuesto_3_det.this, producto));

                        HelperApp.loadImage(Wizard_presupuesto_3_det.this, imgMain, mImageView);
                        // The auxiliary text replaces the separator line when present.
                        if ((producto.getAuxiliar() != null) && !(producto.getAuxiliar().equals(""))) {
                            TextView tvAuxiliar = view.findViewById(R.id.tvAuxiliar);
                            concat = producto.getAuxiliar();
                            tvAuxiliar.setText(concat);
                            view.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
                        } else {
                            StringViewUtils.setViewsVisibility(view, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
                        }
                        // 8 dp side margins converted to pixels with the screen density.
                        float fDensity = getResources().getDisplayMetrics().density;
                        int iCampoAd = (int) (fDensity * 8.0F);
                        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        parametros.setMargins(iCampoAd, 0, iCampoAd, 0);
                        LayoutInflater inflaterAd = LayoutInflater.from(Wizard_presupuesto_3_det.this);
                        LinearLayout layAd = (LinearLayout) inflaterAd.inflate(R.layout.campo_adicional_dialogo, null, false);

                        LinearLayout contenedor = view.findViewById(R.id.linearLayoutContenedor);

                        contenedor.addView(layAd, parametros);
                        try {

                            // The additional field appears only when its row exists and its
                            // condition is empty or holds for this user, client and line.
                            if (dbAdicionalProducto.containsKey("adicional1")) {
                                List<String> adicional1 = dbAdicionalProducto.get("adicional1");
                                // list: 0 label, 1 condition, 3 default value, 4 required flag, 5 field type
                                if (adicional1.get(1).equals("") || HelperApp.checkCondition(adicional1.get(1), user, client, producto)) {
                                    // An empty line value takes the row's default, which is
                                    // written back to the line right away.
                                    String valorAdicional;
                                    if (producto.getAdicional1().equals("")) {
                                        valorAdicional = adicional1.get(3);
                                    } else
                                        valorAdicional = producto.getAdicional1();
                                    producto.setAdicional1(valorAdicional);
                                    EditText adicionalInput = layAd.findViewById(R.id.edit_item);
                                    adicionalInput.setText(valorAdicional);
                                    adicionalInput.setInputType(InputType.TYPE_CLASS_TEXT);
                                    TextInputLayout editTextLayout = (TextInputLayout) layAd.findViewById(R.id.edit_item_layout);
                                    // A required field's hint ends with " *", matching the
                                    // required-field message in goToNextStep.
                                    if (adicional1.get(4).equals("1"))
                                        editTextLayout.setHint(adicional1.get(0) + " *: ");
                                    else
                                        editTextLayout.setHint(adicional1.get(0) + ": ");
                                    // A field of type "label" hides the input and shows only its
                                    // hint.
                                    if (adicional1.get(5).equals("label")) {
                                        adicionalInput.setVisibility(View.GONE);
                                    } else {
                                        adicionalInput.setVisibility(View.VISIBLE);
                                        // Edits to the field are written to the line through the
                                        // watcher.
                                        ProductNameTextWatcher campoAdicional = new ProductNameTextWatcher(producto, layAd, adicional1);
                                        adicionalInput.addTextChangedListener(campoAdicional);
                                    }
                                }

                            }
                        } catch (Exception ex) {
                        }


                        // The five discount fields are kept in fields so the watchers and
                        // listeners can reach them.
                        editText = view.findViewById(R.id.dto);
                        editText2 = view.findViewById(R.id.dto2);
                        editText3 = view.findViewById(R.id.dto3);
                        editText4 = view.findViewById(R.id.dto4);
                        editText5 = view.findViewById(R.id.dto5);


                        TextView tipo = view.findViewById(R.id.tipo);
                        quantityInput = view.findViewById(R.id.cantidad);


                        // The quantity starts selected, so typing replaces it.
                        quantityInput.setText(cantidad);
                        quantityInput.requestFocus();
                        quantityInput.selectAll();


                        if (duplicado) {
                            tipo.setVisibility(View.VISIBLE);
                            if (dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100") || dto5.contains("100"))
                                tipo.setText("Producto Duplicado | REGALO");
                        }
                        // Each discount field only accepts decimal input.
                        editText.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText2.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText3.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText4.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText5.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        // Fields start with the line's current discounts.
                        editText.setText(dto1);
                        editText2.setText(dto2);
                        editText3.setText(dto3);
                        editText4.setText(dto4);
                        editText5.setText(dto5);

                        // Shows an initial final price from the current quantity and discounts.
                        HelperApp.updateFinalPrice(Wizard_presupuesto_3_det.this, producto, client, bonusCode,
                                (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput),
                                Wizard_presupuesto_3_det.this.bonusAmount001, editText, editText2, editText3, editText4, editText5);

                        // The numeric arguments tell the shared listener classes which field they
                        // serve.
                        quantityInput.setOnFocusChangeListener(new FieldFocusListener(Wizard_presupuesto_3_det.this, 0));
                        editText.setOnFocusChangeListener(new FocusChangeHandler2(Wizard_presupuesto_3_det.this, 0));
                        editText2.setOnFocusChangeListener(new FocusChangeHandler2(Wizard_presupuesto_3_det.this, 1));
                        editText3.setOnFocusChangeListener(new FieldFocusListener(Wizard_presupuesto_3_det.this, 1));
                        editText4.setOnFocusChangeListener(new FocusChangeHandler2(Wizard_presupuesto_3_det.this, 2));
                        editText5.setOnFocusChangeListener(new FieldFocusListener(Wizard_presupuesto_3_det.this, 2));

                        quantityInput.setOnEditorActionListener(new FieldEditorActionListener2(Wizard_presupuesto_3_det.this, 1));
                        editText.setOnEditorActionListener(new FieldEditorActionListener3(Wizard_presupuesto_3_det.this, 1));
                        editText2.setOnEditorActionListener(new FieldEditorActionListener2(Wizard_presupuesto_3_det.this, 2));
                        editText3.setOnEditorActionListener(new FieldEditorActionListener3(Wizard_presupuesto_3_det.this, 2));
                        editText4.setOnEditorActionListener(new FieldEditorActionListener2(Wizard_presupuesto_3_det.this, 0));
                        editText5.setOnEditorActionListener(new FieldEditorActionListener3(Wizard_presupuesto_3_det.this, 0));

                        // Each discount field and its caption are hidden when the user lacks that
                        // discount's permission.
                        if (user.getPermisos().p_pedidos_descuento.equals("0"))
                            {
                            editText.setVisibility(View.GONE);
                            view.findViewById(R.id.textView11).setVisibility(View.GONE);
                        }
                        if (user.getPermisos().descuento2.equals("0"))
                            {
                            editText2.setVisibility(View.GONE);
                            view.findViewById(R.id.textView22).setVisibility(View.GONE);
                        }
                        if (user.getPermisos().descuento3.equals("0"))
                            {
                            editText3.setVisibility(View.GONE);
                            view.findViewById(R.id.textView33).setVisibility(View.GONE);
                        }
                        if (user.getPermisos().descuento4.equals("0"))
                            {
                            editText4.setVisibility(View.GONE);
                            view.findViewById(R.id.textView44).setVisibility(View.GONE);
                        }
                        if (user.getPermisos().descuento5.equals("0"))
                            {
                            editText5.setVisibility(View.GONE);
                            view.findViewById(R.id.textView55).setVisibility(View.GONE);
                        }


                        // With all five permissions off, the whole discount section is hidden.
                        if (user.getPermisos().p_pedidos_descuento.equals("0") && user.getPermisos().descuento2.equals("0") && user.getPermisos().descuento3.equals("0") && user.getPermisos().descuento4.equals("0") && user.getPermisos().descuento5.equals("0"))
                            view.findViewById(R.id.descuento).setVisibility(View.GONE);

                        // Key of the dialog's starting values.
                        discountSummary = HelperApp.buildDiscountKey(user, quantityInput, editText, editText2, editText3, editText4, editText5);

                        // Fills the permitted discount fields with the automatic discounts for the
                        // starting quantity.
                        HelperApp.applyAutoDiscounts(getApplicationContext(), true, quantityInput.getText().toString(), cGrupoDto, cIndiceDescuento, cIndiceProgreso, editText,
                                editText2, editText3, editText4, editText5, client, bonusCode, user.getPermisos().p_pedidos_descuento,
                                user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, producto.incremento, producto.getBulto());

                        // The decimal counters are reset before the watchers are attached, so each
                        // opened dialog starts counting from scratch.
                        editTextDecimals = -1;
                        dto2Digits = -1;
                        thirdQuantityDecimals = -1;
                        currentIndex = -1;
                        lineCount = -1;

                        // Quantity changes reprice through PresupuestoPriceWatcher using the
                        // line's discount group and indices.
                        quantityInput.addTextChangedListener(new PresupuestoPriceWatcher(Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto));
                        quantityInput.setOnKeyListener(new ProductKeyListener(Wizard_presupuesto_3_det.this, 0));
                        editText.addTextChangedListener(new PresupuestoQuantityWatcher(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText.setOnKeyListener(new BackspaceKeyListener6(Wizard_presupuesto_3_det.this, 0));
                        editText2.addTextChangedListener(new PriceTextWatcher(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText2.setOnKeyListener(new ProductKeyListener(Wizard_presupuesto_3_det.this, 1));
                        editText3.addTextChangedListener(new PriceTextWatcher2(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText3.setOnKeyListener(new BackspaceKeyListener6(Wizard_presupuesto_3_det.this, 1));
                        editText4.addTextChangedListener(new PriceTextWatcher3(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText4.setOnKeyListener(new ProductKeyListener(Wizard_presupuesto_3_det.this, 2));
                        editText5.addTextChangedListener(new PriceTextWatcher4(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText5.setOnKeyListener(new BackspaceLengthKeyListener(Wizard_presupuesto_3_det.this));

                        Button btnMenosMinimo = view.findViewById(R.id.btnMenosMinimo);
                        Button btnMasMinimo = view.findViewById(R.id.btnMasMinimo);
                        Button btnMenosBulto = view.findViewById(R.id.btnMenosBulto);
                        Button btnMasBulto = view.findViewById(R.id.btnMasBulto);
                        // Minimum-step buttons move by the line's increment, bulk buttons by its
                        // bulk size.
                        btnMenosMinimo.setOnClickListener(new AmountAdjustClickListener(Wizard_presupuesto_3_det.this, cIncremento, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 0));
                        btnMasMinimo.setOnClickListener(new IncrementClickListener(Wizard_presupuesto_3_det.this, cIncremento, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 1));
                        btnMenosBulto.setOnClickListener(new AmountAdjustClickListener(Wizard_presupuesto_3_det.this, cBulto, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 1));
                        btnMasBulto.setOnClickListener(new AmountAdjustClickListener(Wizard_presupuesto_3_det.this, cBulto, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 2));
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_3_det.this);
                        builder.setView(view);


                        // The "Ok" button's own listener does nothing; the show listener below
                        // receives the line, the original discounts and the database.
                        builder.setPositiveButton("Ok", new NoOpDialogListener22());
                        builder.setNegativeButton("CANCELAR", new Presupuesto3CancelListener(Wizard_presupuesto_3_det.this));

                        dialog = builder.create();
                        // The original discount texts are passed in so later checks can compare
                        // against them.
                        dialog.setOnShowListener(new DiscountDialogShowListener3(Wizard_presupuesto_3_det.this, producto, Wizard_presupuesto_3_det.this, dto1, dto2, dto3, dto4, dto5, cParm_descuento, db));
                        // The keyboard opens with the dialog, since the quantity field has focus.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        // Not cancelable by back or outside taps, so it closes only through its
                        // buttons.
                        dialog.setCancelable(false);


                        dialog.show();
                        break;
                    }
                    // Opens the pre-authorized screen with this line's key computed when the menu
                    // was built.
                    case "Modificar pre autorizados":
                        openDiscountRequest(product, preAutValores);
                        break;
                    // Removes the line stored in selectedProduct after confirmation.
                    case "Quitar del presupuesto":
                        confirmRemove(selectedProduct, false, false);
                        break;
                    case "Modificar descuentos":

                        // Opens the discount dialog with the list price parsed as a double and the
                        // current values collected above.
                        showDiscountDialog(anchorView, product.grupo_dto, product.getIdentificador(), product.getName(),
                                product.getCodAlfa(), Double.parseDouble(product.getPreciolista()), product.tipoincremento,
                                (product.incremento), product.getBulto(), internalArray);


                        break;
                    case "Estadísticas":
                        // Statistics need a connection; offline, only a message is shown.
                        boolean statServer = HelperApp.isOnline(Wizard_presupuesto_3_det.this, true);

                        if (statServer) {
                            String cgwCorp = "";
                            // The server address is column 3 of the SERVER master row; if reading
                            // it fails the prefix becomes "ocupado".
                            try {
                                AppDatabase dbQ = AppDatabase.getInstance(getApplicationContext());
                                Cursor cursor = dbQ.getAppMaster("SERVER");
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    cgwCorp = cursor.getString(3);
                                }
                                if (cursor != null) cursor.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                cgwCorp = "ocupado";
                            }
                            // The statistics URL carries the authorization and the device's MAC as
                            // query parameters.
                            String url = cgwCorp + "/apph/consultar/estadisticas?authorization=" + HelperApp.getAuthorization(getApplicationContext());
                            url += "&mac=" + HelperApp.getMacAddress();

                            Intent intent = new Intent(Wizard_presupuesto_3_det.this, Estadisticas.class);
                            intent.putExtra("usuario", user);
                            intent.putExtra("cliente", client);
                            intent.putExtra("filename", "Estadisticas.pdf");
                            // Message the statistics screen shows when this product has no data.
                            intent.putExtra("msjerror", "El producto " + product.getIdentificador() + " | " + product.getName() + " no cuenta con información estadística");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else
                            Toast.makeText(Wizard_presupuesto_3_det.this, Wizard_presupuesto_3_det.this.getString(R.string.app_name) + " se encuentra en modo OFF LINE o no cuenta con la conectividad suficiente para procesar los datos estadísticos", Toast.LENGTH_SHORT).show();
                        break;
                }

                // The option list closes after any choice.
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alert1 = builder.create();
        alert1.show();

    }

    public final void refreshProductList() {
        // The count includes the shared promotion values; one item gives "1 Producto", others the
        // plural.
        int index = products.size() + CommonUtils.sizeOfSharedValue();
        UiHelpers.appendToView(UiHelpers
                .newBuilderWithInt(index)
                .append(" Producto").append(index == 1 ? "" : "s"), currencySymbol, countLabel);
        if (discountFlag.equals("0")) {}
        // A new adapter is built over products each time, so references to the old adapter go
        // stale.
        adapter = new ProductListAdapter(this, products, columnMask, labels, bonusSurcharges, additionalProducts, clientFilter, user, client, false, false, true, true, priceReady);
        productList.removeAllViews();
        productList.setAdapter(adapter);

        if (productSearchView != null) {
            if (!productSearchView.isIconified()) {
                // The call is made twice: with a query present the first call only clears the text
                // and the second collapses the view.
                productSearchView.setIconified(true);
                productSearchView.setIconified(true);
            }
        }
        if (codeSearchView != null) {
            if (!codeSearchView.isIconified()) {
                codeSearchView.setIconified(true);
                codeSearchView.setIconified(true);
            }
        }
        // Every list rebuild also saves the draft.
        saveBudget();
        adapter.notifyDataSetChanged();
    }

    public final void openDiscountRequest(final ProductMinModel p1, String idDespreaut) {
        final Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        // The draft is saved before leaving for the pre-authorized discount screen.
        appHelper.saveDraft("presupuesto", budget, activityName, clientCode, user.getIdentificador(), user.getPermisos().codigoempresa);
        intent.putExtra("dpa_productselected", p1.getDpa());
        intent.putExtra("codempresa", bonusCode);
        intent.putExtra("incrementar", priceType);
        intent.putExtra("validarcantidad", discountType);
        intent.putExtra("condicionempresadespreaut", conditionEmpresa);
        intent.putExtra("cajaproducto", columnMask);
        intent.putExtra("etiquetas", labels);
        intent.putExtra("idDespreaut", idDespreaut);
        intent.putExtra("productMin", 1);
        // Request code 5; the result's quantities come back to updateProductDiscounts.
        startActivityForResult(intent, 5);
    }

    public final void showDiscountDialog(View view, String group, String code, String name,
                                    String altCode, double price, String incrementType,
                                    String increment, String bulto,
                                    ArrayList<String> discounts) {
        this.anchorView = view;
        // Element 0 of the helper's result is the view and element 1 whether any discount can be
        // edited.
        Object[] result = appHelper.buildDiscountView(client, group, code, name, altCode, price, columnMask, labels, user.getPermisos().codigoempresa, true, increment, bulto, discounts);
        View discountView = (View) result[0];
        boolean any = (Boolean) result[1];
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(discountView).setTitle(getString(R.string.dialog_descuentos_titulo));
        // The confirm button appears only when something can be edited.
        if (any)
            adb.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new NoOpDialogClickListener13());
        adb.setNegativeButton(getString(R.string.dialog_descuentos_btn2), new NoOpDialogListener35());
        final AlertDialog dialog = adb.create();
        // Button behaviour is attached when the dialog is shown.
        dialog.setOnShowListener(new DiscountDialogShowListener(this, dialog));
        dialog.show();
    }

    /**
     * Hides the soft keyboard for the window of the given view.
     */
    public void hideKeyboardView(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void confirmRemove(final ProductMinModel product, final boolean promocion, final boolean eliminarPromo) {
        // Picks the message: removing a promotion, removing a line that belongs to a promotion
        // (all associated lines go), or removing a plain line.
        String mensaje = promocion ? eliminarPromo ? "¿Desea eliminar esta promoción?" : "Al eliminar este producto se eliminarán todos los productos asociados a la promoción. ¿Desea continuar?" : "¿Desea eliminar este producto del presupuesto?";
        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_3_det.this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (promocion) {
                    // A promotion line is removed through the helper, which also receives the
                    // bonus entries, and then the promotion panel is rebuilt.
                    HelperApp.applyDiscountsToCart(Wizard_presupuesto_3_det.this, product.getIdpromo(), product.getIdentificador(), product.asociado_a, currency.getSymbol(), bonusSurcharges, eliminarPromo);
                    appHelper.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels,
                            client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), hasPromotion);

                    // With no lines and no shared values left the screen closes; otherwise the
                    // labels and total are recomputed here.
                    if (products.size() == 0 && CommonUtils.sizeOfSharedValue() == 0) {
                        closeWithResult(false);
                    } else {
                        Hashtable<String, Object> hashTotales = HelperApp.calculateTotals(Wizard_presupuesto_3_det.this, new ArrayList<>(products)
                                , bonusSurcharges,
                                false, false, currency.getSymbol());
                        // the helper writes into the same builder before the formatted amount is appended
                        if (budget != null && budget.findBonificacionRecargo("001") != null) {
                            costSummaryView.setText(HelperApp.formatNumber(Wizard_presupuesto_3_det.this, HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    budget.findBonificacionRecargo("001").getBrPercentage()))
                                    + "%");
                            StringBuilder bonusText = new StringBuilder();
                            bonusLabel.setText(bonusText.append(currency.getSymbol()).append(HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    (Double) hashTotales.get("KEY_BONI_GEN")))
                                    .toString());
                        } else {
                            // Without a stored "001" bonus the labels show zero.
                            costSummaryView.setText("0%");
                            bonusLabel.setText(currency.getSymbol() + "0");
                        }

                        if (hashTotales.get("KEY_IVA_TYPE").equals("IVA_2")) {
                            grandTotal = (Double) hashTotales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
                            StringBuilder totalText = new StringBuilder();
                            totalView.setText(totalText.append(currency.getSymbol()).append(HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    (Double) hashTotales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")))
                                    .toString());
                        } else {
                            grandTotal = (Double) hashTotales.get("KEY_TOTAL");
                            StringBuilder totalText = new StringBuilder();
                            totalView.setText(totalText.append(currency.getSymbol()).append(HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    (Double) hashTotales.get("KEY_TOTAL")))
                                    .toString());
                        }
                        // Updates the product count label the same way as refreshProductList.
                        int cant = products.size() + CommonUtils.sizeOfSharedValue();
                        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(cant)
                                .append(" Producto").append(cant == 1 ? "" : "s"), currencySymbol, countLabel);
                    }
                } else {                           //Eliminación producto individual
                    // Price key of the line being removed.
                    String despre = AppDatabase.getInstance(Wizard_presupuesto_3_det.this).findDpaPrice(product.getDpa(), conditionEmpresa, client);
                    // Lowers the key's total by the removed quantity; e.g. a total of 10 with a
                    // line of 4 leaves 6.
                    if (amountsByKey.get(despre) != null) {
                        amountsByKey.put(despre, amountsByKey.get(despre) - Double.parseDouble(product.getNumber()));
                    }
                    // A zero entry makes updateProductDiscounts treat this code as removed.
                    quantitiesByCode.put(product.getIdentificador(), 0d);
                    difference -= Double.parseDouble(product.getNumber());
                    products.remove(product);
                    // When the last line goes, the screen closes unless shared values remain, in
                    // which case the list is emptied and the total recomputed.
                    if (products.size() == 0) {
                        if (CommonUtils.sizeOfSharedValue() == 0) {
                            closeWithResult(false);
                        } else {
                            adapter.items = new ArrayList<>();
                            adapter.notifyDataSetChanged();
                            updateTotalView();
                        }
                    } else {
                        // Reprices the remaining lines that share the removed line's key.
                        updateProductDiscounts(despre);
                    }
                }
            }
        });
        builder.setNegativeButton("Cancelar", new ClickNoOpListenerB());
        Dialog dialog = builder.create();
        dialog.show();
        // The message view exists only after show(), which is why the typeface is set afterwards.
        TextView mensajes = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        mensajes.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Shows or hides the toolbar actions while the sort menu is open; an exception, such as the
     * menu not existing yet, is only logged.
     */
    public final void setActionsVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_search)
                    .setVisible(visible);

            optionsMenu.findItem(R.id.action_search_code)
                    .setVisible(visible);

            optionsMenu.findItem(R.id.action_sort)
                    .setVisible(visible);

            optionsMenu.findItem(R.id.action_home)
                    .setVisible(visible);

            // The promotion item is touched only when promotions are active.
            if (hasPromotion) {
                menuHome.setVisible(visible);
            }

            String clienteConfig = AppDatabase.getInstance(Wizard_presupuesto_3_det.this).getClienteConfig(user.getPermisos().codigoempresa);
            // For the "razzini" client config the account item stays hidden whatever visible is.
            // Otherwise it needs both the permission and visible.
            if (clienteConfig.equals("razzini")) {
                accountMenuItem.setVisible(false);
            } else
                accountMenuItem
                        .setVisible(user.getPermisos().isPermisoClienteCtaCte() && visible);

            // The back arrow is removed while actions are hidden.
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Reconciles quantitiesByCode with the lines sharing pre-authorized key despre: updates
     * quantities and discounts of shown lines, adds missing ones from the database, removes zero
     * ones, and closes the screen when no line is left.
     */
    public final void updateProductDiscounts(String despre) {
        ArrayList<String> vis = new ArrayList<>();
        ArrayList<ProductMinModel> listaEliminar = new ArrayList<>();
        boolean yaEstaEnCarrito = false;
        double cantidad;
        AppDatabase appDatabase = AppDatabase.getInstance(this);

        // First pass: lines in the adapter that have an entry in the map and use this key.
        for (int i = 0; i < adapter.items.size(); i++) {
            String idPromo = adapter.items.get(i).getIdentificador();
            String idDespreTemp = appDatabase.findDpaPrice(adapter.items.get(i), conditionEmpresa, client);

            if ((quantitiesByCode.get(idPromo) != null) && idDespreTemp.equals(despre)) {
                vis.add(idPromo);
                cantidad = quantitiesByCode.get(idPromo);
                // Discount for this line's own quantity on the shared key.
                String[] a = appDatabase.getDescuentoDespreaut(despre, conditionEmpresa, cantidad);

                adapter.items.get(i).setNumber(HelperApp.formatNumber(Wizard_presupuesto_3_det.this, String.valueOf(cantidad)));
                adapter.items.get(i).setDesprea(a[0]);

                // A positive quantity on a line not yet marked "N" replaces the matching entry in
                // products, or counts as newly pending when there is none.
                if (cantidad != 0.0 && !adapter.items.get(i).getEnable().equals("N")) {
                    for (int j = 0; j < products.size(); j++) {
                        if (adapter.items.get(i).getIdentificador().equals(products.get(j).getIdentificador())) {
                            yaEstaEnCarrito = true;
                            adapter.items.get(i).setEnable("N");
                            products.remove(products.get(j));
                            products.add(j, adapter.items.get(i));
                            break;
                        }
                    }
                    if (!yaEstaEnCarrito) {
                        selectedCount++;
                        pendingCodes.add(idPromo);
                    }
                } else if (cantidad == 0.0 && adapter.items.get(i).getEnable().equals("N")) {
                    // A zero quantity on a line marked "N" removes it from products now and from
                    // the adapter after the loop.
                    selectedCount--;
                    pendingCodes.remove(idPromo);
                    ProductMinModel productoEliminar = adapter.items.get(i);
                    products.remove(productoEliminar);
                    listaEliminar.add(productoEliminar);
                } else {
                    // Other cases only refresh the line in the adapter.
                    adapter.replaceProduct(adapter.items.get(i));
                }

                mergeProductIntoList(adapter.items, adapter.items.get(i));

            }
            // The flag is reset for each adapter line.
            yaEstaEnCarrito = false;
        }
        // Removal from the adapter is deferred so indexes do not shift during the first pass.
        for (int i = 0; i < listaEliminar.size(); i++) {
            adapter.items.remove(listaEliminar.get(i));
        }

        // Second pass: codes the first pass did not find are loaded for this client from the
        // database.
        for (Map.Entry<String, Double> entry : quantitiesByCode.entrySet()) {
            if (!vis.contains(entry.getKey())) {

                final String idProducto = entry.getKey();
                // Element 0 of parseCursor's result is the product list; its first product is
                // used.
                List productos = (List) ProductModel.parseCursor(appDatabase.getProductForClient(client, entry.getKey(), false, bonusCode),
                        Wizard_presupuesto_3_det.this, client.getListapre(), bonusAmount001, bonusAmount101, bonusAmount201, client, bonusCode).get(0);
                ProductMinModel productMin;
                yaEstaEnCarrito = false;
                try {
                    productMin = ProductModel.toProductMin((ProductModel) productos.get(0));

                    // Zero quantity: the line is dropped from products and the adapter, and the
                    // fresh product is merged into the adapter's list.
                    if (entry.getValue() == 0) {
                        selectedCount--;
                        pendingCodes.remove(entry.getKey());
                        ProductMinModel productoEliminado = findProductByCode(entry.getKey());
                        products.remove(productoEliminado);
                        adapter.items.remove(productoEliminado);
                        mergeProductIntoList(adapter.items, productMin);
                        continue;
                    }
                    // An existing line is replaced in place, marked "N", with the new quantity and
                    // the key's discount.
                    for (int j = 0; j < products.size(); j++) {
                        if (productMin.getIdentificador().equals(products.get(j).getIdentificador())) {
                            yaEstaEnCarrito = true;
                            String[] a = appDatabase.getDescuentoDespreaut(despre, conditionEmpresa, entry.getValue());
                            productMin.setNumber(HelperApp.formatNumber(Wizard_presupuesto_3_det.this, entry.getValue() + ""));
                            productMin.setEnable("N");
                            productMin.setDesprea(a[0]);
                            products.remove(products.get(j));
                            products.add(j, productMin);
                            break;
                        }
                    }
                    // Otherwise the product is new: it is counted as pending and added to the
                    // adapter.
                    if (!yaEstaEnCarrito) {
                        selectedCount++;
                        pendingCodes.add(idProducto);
                        adapter.items.add(productMin);
                    }

                    mergeProductIntoList(adapter.items, productMin);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // Closes the screen when no line remains.
        if (products.size() == 0) {
            closeWithResult(false);
        }
    }


    /**
     * Replaces the matching entry of productList with productItem or appends it, rebuilds
     * amountsByKey from the list, applies pre-authorized discounts when allowed and recomputes
     * totals.
     */
    public final void mergeProductIntoList(List<ProductMinModel> productList , ProductMinModel productItem){
        // The map starts empty on each call, so only the passed list's quantities are counted.
        amountsByKey = new HashMap<>();
        boolean contiene = false;

        AppDatabase db = AppDatabase.getInstance(this);

        for (int i = 0; i < productList.size(); i++) {


            String codeItem = productItem.getIdentificador();
            boolean containsSeparator = productList.get(i).getIdentificador().contains("_");
            // Matches the same identifier, or for a duplicated item the same base code: e.g.
            // "55_1" replaces a list entry "55_2" because both start with "55".
            if (productList.get(i).getIdentificador().equals(codeItem)
                    || (productItem.isNew() && containsSeparator && codeItem.split("_")[0].equals(productList.get(i).getIdentificador().split("_")[0]))) {
                productList.remove(productList.get(i));
                productList.add(i,productItem);
                contiene = true;

            }

            // Summed after any replacement, so the new quantity is counted; e.g. two lines with
            // key K and quantities 3 and 2 give K = 5.
            if(allowBonus){

                String priceKey = db.findDpaPrice(productList.get(i), conditionEmpresa, client);

                try {

                    double totalAmount = 0.00;
                    if(amountsByKey.get(priceKey) != null) totalAmount = amountsByKey.get(priceKey);
                    totalAmount += Double.parseDouble(productList.get(i).getNumber());
                    amountsByKey.put(priceKey, totalAmount);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }

        }

        // An unmatched item is appended and its quantity added to its key.
        if(contiene == false){
            productList.add(productItem);

            if(allowBonus){

                String priceKey = db.findDpaPrice(productItem, conditionEmpresa, client);

                try {

                    double totalAmount = 0.00;
                    if(amountsByKey.get(priceKey) != null) totalAmount = amountsByKey.get(priceKey);
                    totalAmount += Double.parseDouble(productItem.getNumber());
                    amountsByKey.put(priceKey, totalAmount);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    e.printStackTrace();
                }
            }

        }

        // Pre-authorized discounts are reapplied only for clients with a discount rule.
        if(allowBonus) applyDiscountUpdates(productList);

        // Recomputes totals with the current rates, leaving bonusMode unchanged.
        refreshTotals(bonusAmount001, bonusAmount101, bonusAmount201, false);
    }

    /**
     * Builds a non-cancelable password dialog; the show listener gets the request code and values,
     * and rangeDate must have at least two elements.
     */
    public final void showPasswordDialog(String title, final String fecha, final String UMClass, final String CTIClass, final String TWGClass, final String PLIClass,
                            final int requestCode, final String bonusClass, final String[] rangeDate) {
        final View titleView = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        final View passwordView = LayoutInflater.from(this).inflate(R.layout.dialog_validpassword, null);
        final TextView password = passwordView.findViewById(R.id.password);
        TextInputLayout tiPassword = passwordView.findViewById(R.id.etPasswordLayout);
        // The sync icon refreshes the password for this user and company.
        titleView.findViewById(R.id.ic_sinc).setOnClickListener(ignored ->
                HelperApp.syncPassword(this, passwordView, this.user.getIdUsuario(), this.bonusCode));

        titleView.findViewById(R.id.ic_info).setOnClickListener(ignored ->
                AppDialogs.showPasswordInfo(this));


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final FrameLayout frameView = new FrameLayout(this);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Margins are raw pixels: 50 on three sides and 10 at the bottom.
        params.setMargins(50, 50, 50, 10);

        TextView textview = passwordView.findViewById(R.id.txtinvisible);
        // bonusClass is stored in passwordView, which is passed to the show listener.
        textview.setText(bonusClass);


        TextView txtfecha = passwordView.findViewById(R.id.txtfecha);
        // The allowed date range is filled into the string resource's placeholders.
        txtfecha.setText(String.format(getString(R.string.txtfechapassword), rangeDate[0], rangeDate[1]));


        builder.setView(frameView).setCustomTitle(titleView);

        passwordView.setLayoutParams(params);
        frameView.addView(passwordView);


        // The same frame is set again and a plain title is added to the custom one.
        builder.setView(frameView).setTitle("Validar Contraseña");


        // Cancel dismisses and hides the keyboard; the accept button's action comes from the show
        // listener.
        builder.setPositiveButton("ACEPTAR", new ClickNoOpListener()).
                setNegativeButton("CANCELAR", (dialog, which) -> {
                    dialog.dismiss();
                    setAdjustResizeMode();
                });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new PasswordConfirmShowListener(
                this, dialog, passwordView, password,
                title, fecha, UMClass,
                CTIClass, TWGClass, PLIClass,
                requestCode, tiPassword));


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();

    }



    /**
     * Handles results of the pre-authorized screen (5), promotions (6) and the next step (100);
     * anything but RESULT_OK is ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resCode, Intent data) {

        super.onActivityResult(requestCode, resCode, data);

        // Validar que el resultado sea satisfactorio
        if (resCode != RESULT_OK)  return;

        switch (requestCode) {
            case 5:
                    if (data != null) {
                        // Missing extras keep the current values.
                        difference = data.getDoubleExtra("diferencia", difference);
                        discount = data.getDoubleExtra("descuento", discount);
                        // The returned map replaces quantitiesByCode before the lines for the
                        // returned key are repriced.
                        quantitiesByCode = (HashMap<String,Double>)data.getSerializableExtra("mapsids");
                        updateProductDiscounts(data.getStringExtra("idDespreaut"));
                    }
                break;

            case 6: {
                if(data != null) {
                    // Promotion filter state is copied into this screen's own intent so later
                    // returns forward it.
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false) );


                    // Promotions may return a whole new line list; an empty or missing list
                    // becomes an empty one.
                    if (data.hasExtra("productos min")) {
                        products = data.getParcelableArrayListExtra("productos min");

                        if (products != null && products.size() != 0) {
                            refreshProductList();

                        } else {
                            products = new ArrayList<>();
                        }
                    }
                }


                    // Recomputes the total only while lines or shared values exist; otherwise the
                    // screen closes.
                    if (CommonUtils.sizeOfSharedValue() != 0 || products.size() != 0) {

                        Dictionary<String, Object> totales = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());

                        if (totales.get("KEY_IVA_TYPE").equals("IVA_2")) {

                            // Here the symbol is looked up from the client's currency again rather
                            // than from the currency field.
                            totalView.setText(HelperApp.getCurrency(this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(this, (Double) totales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")));

                        } else {
                            totalView.setText(HelperApp.getCurrency(this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(this, (Double) totales.get("KEY_TOTAL")));
                        }



                        // The "opcion" extra set to the list action closes this screen as a plain
                        // close; the default is the count option.
                        if (data != null && data.getIntExtra("opcion", R.id.item_count) == R.id.item_list) {
                            getIntent().putExtra("frompromociones", false);
                            closeWithResult(false);

                        } else {
                            String presupuestoDescuento = user.getPermisos().p_presupuesto_descuento;
                            appHelper.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus,
                                    discountType, (budget != null) ? budget.getBonificacionesRecargo() : new ArrayList<>(), hasPromotion);
                        }

                    }else{
                        closeWithResult(false);
                    }


            break;
            }

            // Return from the next step: filter state is copied, then the list rebuilt and the
            // total recomputed.
            case 100:

                getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false) );


                refreshProductList();

                Hashtable totales = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());

                if (totales.get("KEY_IVA_TYPE").equals("IVA_2")) {
                    StringBuilder builder = new StringBuilder();
                    totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this, (Double) totales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P"))).toString());

                }else {
                    StringBuilder builder = new StringBuilder();
                    totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this, (Double) totales.get("KEY_TOTAL"))).toString());
                }


                // Same "opcion" rule as the promotions result.
                if(data.getIntExtra("opcion", R.id.item_count ) ==  R.id.item_list){
                    closeWithResult(false);

                }else {
                    // The promotion panel is rebuilt only when promotions are active.
                    if (hasPromotion){
                        String pedidosDescuento = user.getPermisos().p_pedidos_descuento;
                        appHelper.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus,
                                discountType, (budget != null) ? budget.getBonificacionesRecargo() : new ArrayList<>(), hasPromotion);

                    }

                }



            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any sort button closes the floating menu first.
        actionMenu.close(true);
        switch (v.getId()) {
            // Each case highlights the chosen button, resets the others, sorts products and the
            // promotion panel the same way, rebuilds the list, then flips the direction for the
            // next tap.
            case R.id.sort_numeric:
                numericSortButton.setColorNormalResId(R.color.colorPrimary);
                alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabAdd.setImageResource(R.mipmap.sort_numeric);
                comprobanteSortButton.setColorNormalResId(R.color.colorAccent);
                comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                if(numericSortReversed) {
                    numericSortButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(products, numericSortReversedComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), numericSortReversedComparator, hasPromotion);
                } else {
                    numericSortButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(products, numericSortComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), numericSortComparator, hasPromotion);
                }
                refreshProductList();
                // Flipped after sorting; starting false, the first tap sorts ascending.
                numericSortReversed = !numericSortReversed;
                break;
            // Price sort orders by computeLineAmount.
            case R.id.sort_importe:
                fabAdd.setColorNormalResId(R.color.colorPrimary);
                numericSortButton.setColorNormalResId(R.color.colorAccent);
                numericSortButton.setImageResource(R.mipmap.sort_numeric);
                alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                comprobanteSortButton.setColorNormalResId(R.color.colorAccent);
                comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                if(importeSortReversed) {
                    fabAdd.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(products, importeSortReversedComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), importeSortReversedComparator, hasPromotion);
                } else {
                    fabAdd.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(products, importeSortComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), importeSortComparator, hasPromotion);
                }
                refreshProductList();
                importeSortReversed = !importeSortReversed;
                break;
            // The "comprobante" button sorts by quantity.
            case R.id.sort_comprobante:
                comprobanteSortButton.setColorNormalResId(R.color.colorPrimary);
                numericSortButton.setColorNormalResId(R.color.colorAccent);
                numericSortButton.setImageResource(R.mipmap.sort_numeric);
                alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabAdd.setImageResource(R.mipmap.sort_numeric);
                if(comprobanteSortReversed) {
                    comprobanteSortButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(products, quantityDescComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), quantityDescComparator, hasPromotion);
                } else {
                    comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(products, quantityAscComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), quantityAscComparator, hasPromotion);
                }
                refreshProductList();
                comprobanteSortReversed = !comprobanteSortReversed;
                break;
            // alphabeticSortReversed starts true, so the first alphabetic tap sorts Z to A.
            case R.id.sort_alphabetic:
                alphabeticSortButton.setColorNormalResId(R.color.colorPrimary);
                numericSortButton.setColorNormalResId(R.color.colorAccent);
                numericSortButton.setImageResource(R.mipmap.sort_numeric);
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabAdd.setImageResource(R.mipmap.sort_numeric);
                comprobanteSortButton.setColorNormalResId(R.color.colorAccent);
                comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                if(alphabeticSortReversed) {
                    alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(products, alphabeticDescComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), alphabeticDescComparator, hasPromotion);
                } else {
                    alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(products, alphabeticAscComparator);
                    if (hasPromotion)
                        appHelper.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), alphabeticAscComparator, hasPromotion);
                }
                refreshProductList();
                alphabeticSortReversed = !alphabeticSortReversed;
                break;
        }
    }

    @Override
    public void onClickContent(View v) {
        // Alterna la selección del producto pulsado y comprueba si queda alguno seleccionado
        String id = ((TextView)v.findViewById(R.id.identificador)).getText().toString();
        // After toggling, selection mode stays on while any line remains selected.
        boolean some_selected = false;
        for (ProductMinModel p: products){
            if(p.getName() != null) {
                if (p.getIdentificador() != null && p.getIdentificador().equals(id)) {
                    p.setSeleccionado(!p.isSeleccionado());
                    break;
                }
            }
        }
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).isSeleccionado()) {
                some_selected = true;
                break;
            }
        }
        // Updating the menu before rebuilding keeps the actions in step with the selection.
        setSelectable(some_selected);
        refreshProductList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: products must exist before loadSavedBudget appends to it, and
        // bonusCode is assigned before the config rows are read.
        setContentView(R.layout.activity_wizard_order_3_det);
        activityName = getComponentName().getShortClassName().toLowerCase();
        Intent intent = getIntent();
        client = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");
        mode = intent.getStringExtra("mode");
        products = new ArrayList<>();
        // Loads the draft before totals and the list are built from products.
        loadSavedBudget();
        appHelper = new HelperApp(this);
        // New clients without an identifier fall back to their web id as the storage key.
        clientCode = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();
        homeCode = intent.getIntExtra("home", 0);
        quantitiesByCode = new HashMap<>();
        currency = HelperApp.getCurrency(this, client.getMoneda());
        bonusSurcharges = new ArrayList<>();
        // A loaded draft supplies its own bonus and surcharge entries.
        if (budget != null) bonusSurcharges = budget.getBonificacionesRecargo();
        companyName = AppDatabase.getInstance(this).getClienteConfig(user.getPermisos().getCodigoEmpresa());
        countLabel = findViewById(R.id.estado);
        // A client without an identifier gets the caption with "Nuevo" and its price list.
        if (client.getIdentificador().equals("")) currencySymbol = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", client.getListapre()}, new StringBuilder(" "));
        else currencySymbol = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{client.getIdentificador(), client.getName(), client.getListapre()}, new StringBuilder(" "));
        allowBonus = AppDatabase.getInstance(this).hasDiscountRule(client.getIdentificador());
        setupToolbar();
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        // bonusCode is assigned inside the argument list, so it is set before this line and the
        // next use it.
        conditionEmpresa = appDatabase.isConfigEnabled("DESPREAUTCOMPARTIR", bonusCode = user.getPermisos().getCodigoEmpresa()) ? "" : " AND empresa=" + bonusCode;
        autoDiscountFilter = appDatabase.isConfigEnabled("DTOAUTOCOMPARTIR", bonusCode) ? "" : " AND empresa=" + bonusCode;
        showAdicional1 = false;
        showPosition = false;
        showDeliveryDate = false;
        selectionMode = false;
        budgetMessage = "";
        searchMode = 3;
        permanentDiscount = "";
        permanentDiscount1 = "";
        permanentDiscount2 = "";
        maxDiscount = "";
        maxDiscount1 = "";
        maxDiscount2 = "";
        TextView messageView = findViewById(R.id.mensaje);
        // When the config is shared, rows of every company apply.
        boolean sharedConfig = appDatabase.isConfigShared(bonusCode);

        // Each config row applies when the config is shared or belongs to the current company
        Cursor cursor = appDatabase.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column 1 of each appconfig row is JSON with campo, empresa and valor; a
                    // later applicable row overrides an earlier one with the same campo.
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    if (jsonObject.getString("campo").equals("MOSTRAREDITARCARRITO") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        showEditCart = jsonObject.getString("valor").equals("1");

                    if (jsonObject.getString("campo").equals("UNIDADESPACK") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        priceType = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("VALIDARCANTIDAD") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        discountType = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CAJAPRODUCTO") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        columnMask = jsonObject.getString("valor");

                    // Labels are split on "-"; e.g. "A-B-C" gives three labels.
                    if (jsonObject.getString("campo").equals("CAJAPETIQUETA") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        labels = jsonObject.getString("valor").split("-");

                    if (jsonObject.getString("campo").equals("CLIENTE") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        clientFilter = jsonObject.getString("valor").toLowerCase();

                    // A budget message also makes the message view visible.
                    if (jsonObject.getString("campo").equals("MJEPRESUPUESTO") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode))) {
                        budgetMessage = jsonObject.getString("valor");
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(budgetMessage);
                    }

                    if (jsonObject.getString("campo").equals("CAMPOSTOTALIZADORES") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode))) {
                        totalizerFields = jsonObject.getString("valor");
                        // Example: "12" gives "1", and "123" gives "3".
                        totalizerField = totalizerFields.length() == 2 ? "1" : "3";
                    }

                    if (jsonObject.getString("campo").equals("BONIFPERM") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        permanentDiscount = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFPERM1") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        permanentDiscount1 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFPERM2") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        permanentDiscount2 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFMAX") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        maxDiscount = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFMAX1") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        maxDiscount1 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFMAX2") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        maxDiscount2 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CODPRODALFA") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        inputTypeFlag = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("MOSTRARDETALLE") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        discountFlag = jsonObject.getString("valor");
                } catch (JSONException jSONException) {
                    // A malformed row is skipped and the loop continues.
                    jSONException.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        actionMenu = findViewById(R.id.action_menu);
        numericSortButton = findViewById(R.id.sort_numeric);
        alphabeticSortButton = findViewById(R.id.sort_alphabetic);
        fabAdd = findViewById(R.id.sort_importe);
        comprobanteSortButton = findViewById(R.id.sort_comprobante);
        // The filter controls of the shared layout are hidden on this screen.
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);
        findViewById(R.id.filter7).setVisibility(View.GONE);
        // The code sort button is hidden only when the mask is longer than 10 and neither index 9
        // nor 10 is "1"; shorter masks keep it.
        if (columnMask.length() > 10 && !columnMask.substring(9, 10).equals("1") && !columnMask.substring(10, 11).equals("1"))
            numericSortButton.setVisibility(View.GONE);

        fabAdd.setVisibility(View.VISIBLE);
        comprobanteSortButton.setVisibility(View.VISIBLE);
        numericSortButton.setOnClickListener(this);
        alphabeticSortButton.setOnClickListener(this);
        fabAdd.setOnClickListener(this);
        comprobanteSortButton.setOnClickListener(this);

        numericSortButton.setImageResource(R.mipmap.sort_numeric);
        alphabeticSortButton.setImageResource(R.mipmap.ic_ascendent_sort);
        fabAdd.setImageResource(R.mipmap.sort_numeric);
        comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
        alphabeticSortButton.setColorNormalResId(R.color.colorPrimary);

        String sortLabel = "código";
        // The label stays "código" when the mask is shorter than 10 characters, or when
        // labels is null or has too few parts.
        try {
            // Example: a mask with "1" at index 9 labels the code sort with labels[9], otherwise
            // with labels[10].
            sortLabel = columnMask.substring(9, 10).equals("1") ? labels[9] : labels[10];
        } catch (Exception ignored) {
        }
        numericSortButton.setLabelText("Ordenar por " + sortLabel);
        alphabeticSortButton.setLabelText("Ordenar por detalle");
        fabAdd.setLabelText("Ordenar por precio");
        comprobanteSortButton.setLabelText("Ordenar por cantidad");
        actionMenu.setOnMenuToggleListener(
                new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public final void onMenuToggle(boolean isOpen) {
                        // When the sort menu closes, the toolbar actions come back and the menu is
                        // hidden.
                        if (!isOpen) {
                            Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                            activity.setActionsVisible(true);
                            activity.actionMenu.setVisibility(View.GONE);
                        }
                    }
                });

        this.totalView = this.findViewById(R.id.tvTotal);
        this.costSummaryView = this.findViewById(R.id.bonificacion);
        this.bonusLabel = this.findViewById(R.id.bonificacion2);
        ImageView editarIcon = this.findViewById(R.id.ic_editar);
        ImageView infobonif21Icon = this.findViewById(R.id.ic_info);
        ImageView infototal21Icon = this.findViewById(R.id.ic_info2);
        // Shows the bonus explanation in a dialog closed by its single button.
        infobonif21Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, activity.getString(R.string.txt_bonificacion_info_titulo), false, false));
                dialogBuilder.setMessage(activity.getString(R.string.txt_bonificacion_info));

                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
                Dialog dialog = dialogBuilder.create();
                dialog.show();
                final TextView txt_popup_info = dialog.findViewById(android.R.id.message);
                Typeface tipoLetra = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                txt_popup_info.setTypeface(Typeface.DEFAULT);
            }
        });
        // Builds the totals information dialog from a fresh calculateTotals call.
        infototal21Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_infototal, null);
                TextView previewTotalView = dialogView.findViewById(R.id.preview_total);
                TextView bonificaporcTxtView = dialogView.findViewById(R.id.bonificaporc_txt);
                TextView previewBonificaporcView = dialogView.findViewById(R.id.preview_bonificaporc);
                TextView previewItemsView = dialogView.findViewById(R.id.preview_items);
                TextView previewSubtotalView = dialogView.findViewById(R.id.preview_subtotal);
                TextView previewNetoView = dialogView.findViewById(R.id.preview_neto);
                TextView previewImpinternosView = dialogView.findViewById(R.id.preview_impinternos);
                TextView previewIvaImpView = dialogView.findViewById(R.id.preview_iva21_imp);
                TextView ivaTxtView = dialogView.findViewById(R.id.iva_imp_txt2);
                StringViewUtils.setViewsVisibility(dialogView, R.id.li_neto, View.VISIBLE, R.id.li_subtotal, View.VISIBLE);
                ((TextView) dialogView.findViewById(R.id.total_txt)).setText(String.format("TOTAL %s", activity.currency.getDescription()));
                LinearLayout liBonificacionCondView = dialogView.findViewById(R.id.li_bonificacion_cond);
                TextView bonifCondTxtView = dialogView.findViewById(R.id.tw_bonifica_cond);
                TextView bonifCondValueView = dialogView.findViewById(R.id.tw_bonifica_cond_value);
                // For certain company config markers the bonus and VAT rows are hidden.
                if (!activity.companyName.contains("clientealfa") && (activity.companyName.contains("cliente beta") || activity.companyName.contains("cliente gamma")))
                    StringViewUtils.setViewsVisibility(dialogView, R.id.libon, View.GONE, R.id.li_iva, View.GONE);

                Hashtable<String, Object> res = HelperApp.calculateTotals(activity, new ArrayList<>(activity.products), activity.bonusSurcharges, false, false, activity.currency.getSymbol());
                // appendSymbolAndGet writes the currency symbol into the builder before the amount is appended
                StringBuilder subtotalBuilder = new StringBuilder();
                previewSubtotalView.setText(subtotalBuilder.append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, ((Double) res.get("KEY_SUBTOTAL")).doubleValue())).toString());
                previewItemsView.setText(String.valueOf(res.get("KEY_Q")));
                // With "IVA_2" both the net and the total show the bonus-adjusted amount without
                // VAT, and the VAT row is hidden.
                if (((String) res.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                    StringBuilder netoBuilder = new StringBuilder();
                    previewNetoView.setText(netoBuilder.append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, ((Double) res.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue())).toString());
                    StringBuilder totalBuilder = new StringBuilder();
                    previewTotalView.setText(totalBuilder.append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, ((Double) res.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue())).toString());
                    dialogView.findViewById(R.id.li_iva).setVisibility(View.GONE);
                } else {
                    // Otherwise one line per VAT rate is listed, joined with line breaks; e.g. two
                    // rates give two lines.
                    ArrayList<IvaModel> ivaList = (ArrayList<IvaModel>) res.get("KEY_IVA_ALL");
                    String ivaDescriptions = "";
                    String ivaAmounts = "";
                    boolean hasIva = false;
                    for (int i = 0; i < ivaList.size(); i++) {
                        if (i > 0) {
                            ivaDescriptions = UiHelpers.concatTwo(ivaDescriptions, "\n");
                            ivaAmounts = UiHelpers.concatTwo(ivaAmounts, "\n");
                        }
                        ivaDescriptions = StringViewUtils.appendFormattedArgs("IVA %s%%:", new Object[]{HelperApp.formatAmount(activity, ivaList.get(i).getPercentage())}, StringViewUtils.newBuilder(ivaDescriptions));
                        ivaAmounts = StringViewUtils.appendFormattedArgs(activity.currency.getSymbol() + "%s", new Object[]{HelperApp.formatAmount(activity, ivaList.get(i).getValue())}, StringViewUtils.newBuilder(ivaAmounts));
                        if (ivaList.get(i).getPercentage().doubleValue() != 0.0d) {
                            hasIva = true;
                        }
                    }
                    ivaTxtView.setText(ivaDescriptions);
                    previewIvaImpView.setText(ivaAmounts);
                    // The VAT rows are hidden when every rate is zero.
                    if (!hasIva) {
                        ivaTxtView.setVisibility(View.GONE);
                        previewIvaImpView.setVisibility(View.GONE);
                    }
                    StringBuilder netoBuilder = new StringBuilder();
                    previewNetoView.setText(netoBuilder.append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, ((Double) res.get("KEY_NETO")).doubleValue())).toString());
                    StringBuilder totalBuilder = new StringBuilder();
                    previewTotalView.setText(totalBuilder.append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, ((Double) res.get("KEY_TOTAL")).doubleValue())).toString());
                }

                if (activity.budget != null) {
                    // The bonus row shows when any of the three bonuses is stored and permitted.
                    if (activity.budget.findBonificacionRecargo("001") != null && !activity.user.getPermisos().p_pedidos_bonificacion.equals("0") ||
                            activity.budget.findBonificacionRecargo("101") != null && !activity.user.getPermisos().getBonificacion2().equals("0") ||
                            activity.budget.findBonificacionRecargo("201") != null && !activity.user.getPermisos().getBonificacion3().equals("0")) {
                        dialogView.findViewById(R.id.libon).setVisibility(View.VISIBLE);
                        bonificaporcTxtView.setText(bonificaporcTxtView.getText().toString().replace("%s", activity.buildBonusSummary()));
                        StringBuilder bonusBuilder = new StringBuilder();
                        previewBonificaporcView.setText(bonusBuilder.append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, ((Double) res.get("KEY_BONI_GEN")).doubleValue())).toString());
                    } else {
                        dialogView.findViewById(R.id.libon).setVisibility(View.GONE);
                    }
                    // The condition-of-sale row (entry "002") shows only for a non-zero percentage
                    // outside "IVA_2"; type "B" is labelled as a bonus, any other type as a
                    // surcharge.
                    if (activity.budget.findBonificacionRecargo("002") != null && activity.budget.findBonificacionRecargo("002").getBrPercentage().doubleValue() != 0.0d && !((String) res.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                        liBonificacionCondView.setVisibility(View.VISIBLE);
                        bonifCondTxtView.setText(String.format(activity.budget.findBonificacionRecargo("002").getBrType().equals("B") ? "Boni. Cond. Venta (%s%%): " : "Rec. Cond. Venta (%s%%): ", new Object[]{HelperApp.formatAmount(activity, activity.budget.findBonificacionRecargo("002").getBrPercentage().doubleValue())}));
                        // The amount is shown as an absolute value, so a surcharge and a bonus
                        // read alike.
                        UiHelpers.formatToView("%s", new Object[]{HelperApp.formatAmount(activity, Math.abs(((Double) res.get("KEY_BONI_COND")).doubleValue()))}, new StringBuilder().append(activity.currency.getSymbol()), bonifCondValueView);
                    } else {
                        liBonificacionCondView.setVisibility(View.GONE);
                    }
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, "Información", false, false));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new SummaryDismissListener());
                Dialog dialog = dialogBuilder.create();
                dialog.show();
                final TextView txt_popup_info = dialog.findViewById(android.R.id.message);
                Typeface tipoLetra = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                if (txt_popup_info != null) txt_popup_info.setTypeface(Typeface.DEFAULT);
            }
        });
        // Totals by group are available only when totalizerFields has two or three characters.
        if (totalizerFields != null && (totalizerFields.length() == 2 || totalizerFields.length() == 3)) {
            findViewById(R.id.ic_cantidad).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.cantidad_importe_cajas, null);
                    LinearLayout headerLayout = dialogView.findViewById(R.id.li_header);
                    LinearLayout bodyLayout = dialogView.findViewById(R.id.li_body);
                    ArrayList<String> groupLabels = new ArrayList<>();
                    ArrayList<Double> groupAmounts = new ArrayList<>();
                    ArrayList<Integer> unitCounts = new ArrayList<>();
                    ArrayList<List<ProductMinModel>> groupedProducts = new ArrayList<>();
                    ArrayList<String> groupUnitTexts = new ArrayList<>();
                    ArrayList<Double> groupUnits = new ArrayList<>();
                    LinkedHashMap<String, List<ProductMinModel>> groupingMap = new LinkedHashMap<>();
                    // Element 0 of the grouping result is an insertion-ordered map of group key to
                    // lines.
                    Object[] grouping = activity.appHelper.groupProducts(groupingMap, activity.products, activity.totalizerField, activity.totalizerFields);
                    LinkedHashMap<String, List<ProductMinModel>> groups = (LinkedHashMap<String, List<ProductMinModel>>) grouping[0];
                    LinkedHashMap<Integer, String> groupKeys = new LinkedHashMap<>();
                    LinkedHashMap<Integer, List<String>> subgroupLines = new LinkedHashMap<>();
                    int itemCount = 0;
                    // The i-th group is found by walking the map in its insertion order.
                    for (int i = 0; i < groups.size(); i++) {
                        List<ProductMinModel> groupProducts = new ArrayList<>();
                        int position = 0;
                        for (Map.Entry<String, List<ProductMinModel>> entry : groups.entrySet()) {
                            if (position == i) {
                                groupProducts = entry.getValue();
                                groupKeys.put(i, entry.getKey());
                                break;
                            }
                            position++;
                        }
                        String groupLabel;
                        if (groups.size() > 0) {
                            groupLabel = HelperApp.getGroupTitle(groups.get(groupKeys.get(i)).get(0), activity.totalizerField, activity.totalizerFields);
                        } else {
                            groupLabel = "";
                        }
                        // Lines in a group are ordered by the key chosen by the second character
                        // of totalizerFields.
                        Collections.sort(groupProducts, activity.sortKeyComparator);
                        groupLabels.add(groupLabel);
                        groupedProducts.add(groupProducts);
                        double units = HelperApp.sumBoxes(activity, groupProducts);
                        groupUnits.add(units);
                        groupUnitTexts.add(activity.formatBoxes(units));
                        ArrayList<ProductMinModel> subgroupProducts = new ArrayList<>();
                        ArrayList<String> lines = new ArrayList<>();
                        String currentGroup = "";
                        double subgroupAmount = 0.0d;
                        double groupAmount = 0.0d;

                        // Products are split into subgroups whenever the secondary totalizer value changes
                        for (int index = 0; index < groupProducts.size(); index++) {
                            ProductMinModel product = groupProducts.get(index);
                            String previousGroup = currentGroup;
                            // onCreate sets totalizerField to "1" or "3"; "3" falls to the
                            // default, so every subgroup key is empty.
                            if (!activity.totalizerField.equals("")) {
                                switch (activity.totalizerField) {
                                    case "1":
                                        currentGroup = HelperApp.getHeaderValue(activity.totalizerFields.substring(1, 2), product);
                                        break;
                                    case "2":
                                        currentGroup = HelperApp.getHeaderValue(activity.totalizerFields.substring(2, 3), product);
                                        break;
                                    default:
                                        currentGroup = "";
                                        break;
                                }
                            } else {
                                currentGroup = "";
                            }

                            // Items counted: units for lines with curves or variations, one for a
                            // plain line.
                            if (product.hasCurvas()) {
                                unitCounts.add(product.countUnits());
                                itemCount = product.countUnits() + itemCount;
                            } else if (product.getVariaciones().size() == 0) {
                                unitCounts.add(1);
                                itemCount++;
                            } else {
                                unitCounts.add(product.countUnits());
                                itemCount = product.countUnits() + itemCount;
                            }

                            // The first line starts the first subgroup.
                            if (index == 0) previousGroup = currentGroup;

                            // A change of key closes the previous subgroup with its amount,
                            // summary and boxes, then starts a new one.
                            if (currentGroup.equals(previousGroup)) {
                                subgroupProducts.add(product);
                            } else {
                                lines.add(StringViewUtils.newBuilderPair(previousGroup, ": ").append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, subgroupAmount)).append(" | ").append(activity.buildSummary(subgroupProducts)).append(activity.formatBoxes(HelperApp.sumBoxes(activity, subgroupProducts))).toString());
                                subgroupProducts = new ArrayList<>();
                                subgroupProducts.add(product);
                                subgroupAmount = 0.0d;
                            }

                            try {
                                // Line amount is quantity times the unit price kept in the
                                // description; text that fails to parse adds nothing.
                                double amount = Double.parseDouble(product.getNumber()) * Double.parseDouble(product.getDescription());
                                groupAmount += amount;
                                subgroupAmount += amount;
                            } catch (Exception ignored) {
                            }
                        }
                        groupAmounts.add(groupAmount);
                        // The final subgroup is flushed only when the last product's value is
                        // non-empty. This group's lines are stored in either case, so earlier
                        // subgroup lines are kept.
                        if (!currentGroup.equals("")) {
                            lines.add(StringViewUtils.newBuilderPair(currentGroup, ": ").append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, subgroupAmount)).append(" | ").append(activity.buildSummary(subgroupProducts)).append(activity.formatBoxes(HelperApp.sumBoxes(activity, subgroupProducts))).toString());
                        }
                        // Lines are stored per group index for the output loop below.
                        subgroupLines.put(i, lines);
                    }

                    double totalAmount = 0.0d;
                    double totalUnits = 0.0d;

                    for (int i = 0; i < groupLabels.size(); i++) {
                        totalAmount = groupAmounts.get(i) + totalAmount;
                        totalUnits = groupUnits.get(i) + totalUnits;
                        String line = groupLabels.get(i) + ": " + activity.currency.getSymbol() + HelperApp.formatAmount(activity, groupAmounts.get(i)) + " | " + activity.buildSummary(groupedProducts.get(i)) + activity.formatBoxes(HelperApp.sumBoxes(activity, groupedProducts.get(i)));
                        // Each group gets a bold line in the header and in the body, followed by
                        // its subgroup lines indented 30 pixels.
                        activity.addTextView(headerLayout, line, 13.0f, 1, 0, 0);
                        activity.addTextView(bodyLayout, line, 12.0f, 1, 10, 20);
                        if (subgroupLines.get(i) != null) {
                            for (String subgroupLine : subgroupLines.get(i)) {
                                activity.addTextView(bodyLayout, subgroupLine, 10.0f, 0, 30, 0);
                            }
                        }
                    }

                    // The header ends with the overall amount, item count and boxes.
                    activity.addTextView(headerLayout, "TOTAL: " + activity.currency.getSymbol() + HelperApp.formatAmount(activity, totalAmount) + " | Items: " + itemCount + activity.formatBoxes(totalUnits), 13.0f, 1, 0, 10);
                    if (!activity.companyName.contains("clientedelta")) {
                        activity.companyName.contains("clienteomega");
                    }

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, "TOTALES", false, false));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
                    Dialog dialog = dialogBuilder.create();
                    dialog.show();
                    final TextView txt_popup_info = dialog.findViewById(android.R.id.message);
                    Typeface tipoLetra = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                    if (txt_popup_info != null) txt_popup_info.setTypeface(Typeface.DEFAULT);
                }
            });
        } else findViewById(R.id.ic_cantidad).setVisibility(View.GONE);
        // The bonus row is hidden when the user has none of the three bonus permissions.
        if (user.getPermisos().p_pedidos_bonificacion.equals("0") && user.getPermisos().getBonificacion2().equals("0") && user.getPermisos().getBonificacion3().equals("0"))
            findViewById(R.id.lboni1).setVisibility(View.GONE);
        bonusAmount001 = 0.0d;
        bonusAmount101 = 0.0d;
        bonusAmount201 = 0.0d;
        grossTotal = 0.0d;
        taxTotal = 0.0d;
        baseTotal = 0.0d;
        bonusPrice = 0.0d;
        // Running sum of the condition-of-sale amounts ("002") over the lines.
        Double conditionTotal = 0.0d;
        String clientConfig = AppDatabase.getInstance(this).getClienteConfig(bonusCode);
        if (!clientConfig.contains("clientealfa")) {
            clientConfig.contains("clienteomega");
        }
        // Loads the adicproduc rows that goToNextStep checks for required fields.
        additionalProducts = new HashMap<>();
        Cursor cur = appDatabase.getTableRows("adicproduc");
        if (cur != null && cur.moveToFirst()) {
            do {
                try {
                    ArrayList<String> rowValues = new ArrayList<>();
                    rowValues.add(cur.getString(1));
                    rowValues.add(cur.getString(2));
                    rowValues.add(cur.getString(3));
                    rowValues.add(cur.getString(4));
                    rowValues.add(cur.getString(5));
                    rowValues.add(cur.getString(6));
                    additionalProducts.put(cur.getString(0), rowValues);
                } catch (Exception ignored) { }
            } while (cur.moveToNext());
        }
        if (cur != null) cur.close();
        amountsByKey = new HashMap<>();
        try {
            // An exception from any of these lookups, such as a missing entry, stops the sequence:
            // rates already set stay and the rest stay zero.
            if (budget != null) {
                if (budget.getBonificacionesRecargo() != null) {
                    bonusAmount001 = budget.findBonificacionRecargo("001").getBrPercentage();
                    bonusAmount101 = budget.findBonificacionRecargo("101").getBrPercentage();
                    bonusAmount201 = budget.findBonificacionRecargo("201").getBrPercentage();
                } else {
                    bonusAmount001 = 0.0d;
                    bonusAmount101 = 0.0d;
                    bonusAmount201 = 0.0d;
                }
            } else {
                // Without a draft the client's own bonus values apply; text that does not parse
                // leaves the rest at zero.
                bonusAmount001 = Double.parseDouble(client.getBonifica());
                bonusAmount101 = Double.parseDouble(client.getBon1());
                bonusAmount201 = Double.parseDouble(client.getBon2());
            }
        } catch (Exception ignored) {
        }

        boolean taxInclude = false;
        int index = 0;

        // Builds the running sums, each line's VAT amount and discount text, and amountsByKey.
        for (ProductMinModel product : products) {
            // Once any line has iva2 set (not -1), the second VAT rate is used for that line and
            // every later one.
            if (product.getIva2() != -1.0d) taxInclude = true;
            product.setEmpresa(user.getPermisos().getCodigoEmpresa());
            // Lines with any 100% discount are left out of the sums.
            if (product.getDto() != 100.0d && product.getDto1() != 100.0d && product.getDto2() != 100.0d && product.getDto3() != 100.0d && product.getDto4() != 100.0d) {
                double precioOriginal = Double.parseDouble(product.getPreciolista());
                double quantity = Double.parseDouble(product.getNumber());
                double precioDescuentos = precioOriginal - HelperApp.applyDiscounts(this, precioOriginal, product.getDto(), product.getDto1(), product.getDto2(), product.getDto3(), product.getDto4(), product.getDesprea(), product.getDtopromo())[0];
                double bonusSinIVA = HelperApp.round(this, bonusAmount001 / 100.0 * precioDescuentos);
                if (product.getApboni().equals("0")) bonusSinIVA = 0.0d;
                grossTotal = product.getImpinternos() * quantity + grossTotal;
                double ivaRate = taxInclude ? product.getIva2() : product.getIva();
                // VAT per unit after the first bonus only, rounded before multiplying by quantity.
                double taxAmount = HelperApp.round(this, ivaRate * (precioDescuentos - bonusSinIVA) / 100.0);
                taxTotal = HelperApp.round(this, taxAmount * quantity) + taxTotal;
                baseTotal = HelperApp.round(this, precioDescuentos * quantity) + baseTotal;
                bonusPrice = HelperApp.round(this, bonusSinIVA * quantity) + bonusPrice;
                conditionTotal = HelperApp.calculateConceptAmount(this, product, bonusSurcharges, "002") + conditionTotal;
                product.setIvaImporte(String.valueOf(taxAmount));
                // Discount text such as "$ | 10%+5%+0%+0%+0%", with the pre-authorized discount
                // appended when it is not "0".
                String descuentos = currency.getSymbol() + " | " + HelperApp.formatNumber(this, String.valueOf(product.getDto())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto1())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto2())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto3())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto4())) + "%";
                if (!product.getDesprea().equals("0") && !product.getDesprea().equals("0"))
                    descuentos = StringViewUtils.newBuilderPair(descuentos, "+").append(HelperApp.formatNumber(this, product.getDesprea())).append("%").toString();

                product.setDescuentos(descuentos);
                products.set(index, product);
            }
            // Starts amountsByKey with each key's summed quantity.
            if (allowBonus) {
                try {
                    String priceKey = appDatabase.findDpaPrice(product, conditionEmpresa, client);
                    double amount = (amountsByKey.get(priceKey) != null ? amountsByKey.get(priceKey).doubleValue() : 0.0d) + Double.parseDouble(product.getNumber());
                    amountsByKey.put(priceKey, amount);
                } catch (Exception exception) {
                    Log.e("wizard3_pro", "updateitems error 1");
                    exception.printStackTrace();
                }
            }
            index++;
        }

        // Local total: base minus bonus minus condition, plus internal taxes, plus VAT only when
        // VAT is not included.
        double totalBonusSinIva = HelperApp.round(this, baseTotal - bonusPrice - conditionTotal);
        if (taxInclude) grandTotal = totalBonusSinIva + grossTotal;
        else grandTotal = totalBonusSinIva + grossTotal + taxTotal;
        grandTotal = HelperApp.round(this, grandTotal);
        // The helper's total then replaces the local one in grandTotal.
        Hashtable<String, Object> res = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());

        if (budget != null) {
            costSummaryView.setText(buildBonusSummary());
            StringBuilder bonusBuilder = new StringBuilder();
            bonusLabel.setText(bonusBuilder.append(currency.getSymbol()).append(HelperApp.formatAmount(this, ((Double) res.get("KEY_BONI_GEN")).doubleValue())).toString());
        } else {
            costSummaryView.setText("0");
            bonusLabel.setText(currency.getSymbol() + "0");
        }

        if (res.get("KEY_IVA_TYPE").equals("IVA_2")) {
            StringBuilder totalBuilder = new StringBuilder();
            totalView.setText(totalBuilder.append(currency.getSymbol()).append(HelperApp.formatAmount(this, ((Double) res.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue())).toString());
            grandTotal = (Double) res.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        } else {
            StringBuilder totalBuilder = new StringBuilder();
            totalView.setText(totalBuilder.append(currency.getSymbol()).append(HelperApp.formatAmount(this, ((Double) res.get("KEY_TOTAL")).doubleValue())).toString());
            grandTotal = (Double) res.get("KEY_TOTAL");
        }
        String.valueOf(products.size());
        int size = products.size();
        int allItems = CommonUtils.sizeOfSharedValue() + size;
        // The count label includes the shared values and ends with the price-list caption.
        this.countLabel.setText(UiHelpers.newBuilderWithInt(allItems).append(allItems == 1 ? " Producto" : " Productos").append(this.currencySymbol).toString());
        this.productList = this.findViewById(R.id.reciclador);
        this.productList.setHasFixedSize(true);

        // A tap opens the option menu for the line whose identifier matches the tapped card,
        // except in selection mode.
        this.productList.addOnItemTouchListener(new RecyclerTouchListener(this.getApplicationContext(), this.productList, new RecyclerTouchListener.ClickListener() {

            @Override
            public final void onItemClick(View view, int position) {
                Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                if (!activity.selectionMode) {
                    final String identificator = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
                    for (final ProductMinModel pro : activity.products) {
                        if (pro.getName() != null && pro.getIdentificador() != null && pro.getIdentificador().equals(identificator)) {
                            activity.showProductMenu(view, pro, position);
                            break;
                        }
                    }
                }
            }

            @Override
            public final void onItemLongClick(View view, int position) {
            }

            @Override
            public final void onItemFling() {
            }

        }));

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        this.productList.setLayoutManager(mLayoutManager);

        // Extra space below the last item so the floating buttons don't cover it
        this.productList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The last item gets 200 dp of space below it; with a single item the first-item
                // rule then sets top 10 and bottom 0.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, Wizard_presupuesto_3_det.this.getResources().getDisplayMetrics());
                    outRect.top = 0;
                }
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 10;
                    outRect.bottom = 0;
                }
            }
        });
        // Builds the adapter and saves the draft.
        refreshProductList();
        editarIcon.setOnClickListener(new ClickDispatcher(7, this));
        // A "pantalla" extra of 2 goes straight on to the next step.
        if (intent.getIntExtra("pantalla", 0) == 2) goToNextStep();
        final LoadingButton nextButton = this.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Wizard_presupuesto_3_det.this.goToNextStep();
                // The loading button is reset so it can be tapped again after a blocked or
                // finished attempt.
                nextButton.reset();
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
            }
        });
        // Read here, after the list was built, so the promotion panel is filled only now.
        this.hasPromotion = this.getIntent().getBooleanExtra("haspromocion", false);
        if (this.hasPromotion) {
            appHelper.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.labels, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), this.hasPromotion);
        }

        // Final save with the state built by onCreate.
        saveBudget();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        accountMenuItem = menu.findItem(R.id.action_cuentacorriente);
        searchMenuItem = menu.findItem(R.id.action_search);
        menuHome = menu.findItem(R.id.action_promocion);
        searchCodeMenuItem = menu.findItem(R.id.action_search_code);


        deleteMenuItem = menu.findItem(R.id.action_delete);
        closeMenuItem = menu.findItem(R.id.action_close);
        checkAllMenuItem = menu.findItem(R.id.action_checkall);
        menuHome = menu.findItem(R.id.action_promocion);

        // Sort and list items start visible; the promotion item only with promotions.
        sortMenuItem = menu.findItem(R.id.action_sort).setVisible(true);
        menuHome = menu.findItem(R.id.action_promocion);
        menu.findItem(R.id.item_list).setVisible(true);
        if (hasPromotion) {
            menuHome.setVisible(true);
        }
        AppDatabase dbh = AppDatabase.getInstance(this);
        // For one client config value the account item stays hidden; otherwise AppUtils decides
        // from the user.
        if (dbh.getClienteConfig(user.getPermisos().codigoempresa).equals("razzini")) {
            accountMenuItem.setVisible(false);
        } else {
            AppUtils.setMenuItemVisible(user, accountMenuItem);
        }
        productSearchView = (SearchView) searchMenuItem.getActionView();
        if (productSearchView != null) {
            ImageView searchIcon = (ImageView) productSearchView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Opening the name search sets mode 3 and hides the promotion, sort and list items.
            productSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ProductMinModel> noSeleccionados = new ArrayList<>(products);
                    searchMode=3;
                    menuHome.setVisible(false);
                    sortMenuItem.setVisible(false);
                    menu.findItem(R.id.item_list).setVisible(false);
                }
            });
            // Closing restores those items; returning false lets the SearchView collapse as usual.
            productSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    sortMenuItem.setVisible(true);
                    menu.findItem(R.id.item_list).setVisible(true);
                    // Visibility is restored from the launching intent's "haspromocion" extra, not
                    // from the hasPromotion field used elsewhere.
                    if (getIntent().getBooleanExtra("haspromocion", false)) {
                        menuHome.setVisible(true);
                    }
                    return false;
                }
            });

            productSearchView.setOnQueryTextListener(this);
        }

        codeSearchView = (SearchView) searchCodeMenuItem.getActionView();
        if (codeSearchView != null) {
            // Only inputTypeFlag "1" gets a text keyboard; any other value, including the default
            // empty string, gets a numeric one.
            if (inputTypeFlag.equals("1")) {
                codeSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            ImageView searchIcon = (ImageView) codeSearchView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuHome.setVisible(false);
                    sortMenuItem.setVisible(false);
                    menu.findItem(R.id.item_list).setVisible(false);
                    ArrayList<ProductMinModel> noSeleccionados = new ArrayList<>(products);
                    // Code search matches the identifier when the mask's index 9 is "1", otherwise
                    // the alphanumeric code.
                    searchMode = (columnMask.length() > 9 && columnMask.substring(9, 10).equals("1")) ? 1 : 2;
                }
            });
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    sortMenuItem.setVisible(true);
                    menu.findItem(R.id.item_list).setVisible(true);
                    if (getIntent().getBooleanExtra("haspromocion", false)) {
                        menuHome.setVisible(true);
                    }

                    return false;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
        }
        if(HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }

        // Coming from promotions, a guided tour is posted to run after the toolbar is laid out.
        if (getIntent().getBooleanExtra("frompromociones", false)) {
            toolbar.post(new PreviewTourTask(this,14));
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key saves and returns a result; the key event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult(false);

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edit mode saves neither on pause nor on resume.
        if (!mode.equals("Editar")) {
            saveBudget();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mode.equals("Editar")) {
            saveBudget();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_home:
                // The result is stored before leaving for the menuHome screen, so the caller still
                // receives it.
                saveBudget();
                // Saves, then opens whichever home screen this setup uses.
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, user);
                } else {
                    HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
                }
                break;
            case R.id.action_cuentacorriente:
                intent = new Intent(Wizard_presupuesto_3_det.this, FichaActivity.class);
                intent.putExtra("usuario", user);
                intent.putExtra("cliente", client);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;

            // Sorting hides the toolbar actions and opens the floating menu.
            case R.id.action_sort:
                setActionsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
                builder.setMessage("¿Desea eliminar los productos selecionados?");
                builder.setCancelable(false);
                // Confirmed deletion of the selected lines is handled by
                // RemoveSelectedProductsListener.
                builder.setPositiveButton("Confirmar", new RemoveSelectedProductsListener(this));
                builder.setNegativeButton("Cancelar", new IgnoreClickListener2());
                Dialog dialog = builder.create();
                dialog.show();
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.action_close:
                clearSelection();
                break;
            // Selects every line; the item is shown only in selection mode, so the menu needs no
            // change.
            case R.id.action_checkall:
                for (int j = 0; j < products.size(); j++) {
                    products.get(j).setSeleccionado(true);
                }
                adapter.notifyDataSetChanged();
                break;
            // Opens promotions with empty product, group and promotion ids.
            case R.id.action_promocion:
                addProduct("", "", "");
                break;
            // The list action closes with keepBudget true, so no "close" flag is returned.
            case R.id.item_list:
                closeWithResult(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateLabel(int type, String searchStr) {

    }

    /**
     * Swaps the normal actions for the selection actions (delete, closeMenuItem, select all), and back
     * again when selectable is false.
     */
    @Override
    public void setSelectable(boolean selectable) {
        // Selection mode swaps the search, sort and account items for delete, close and
        // select-all.
        selectionMode = selectable;
        accountMenuItem.setVisible(!selectable);
        searchMenuItem.setVisible(!selectable);
        searchCodeMenuItem.setVisible(!selectable);
        deleteMenuItem.setVisible(selectable);
        closeMenuItem.setVisible(selectable);
        checkAllMenuItem.setVisible(selectable);

        if (hasPromotion) {
            menuHome.setVisible(!selectable);
        }

        sortMenuItem.setVisible(!selectable);
        // The account item follows the same client config rule as in onCreateOptionsMenu.
        AppDatabase dbh = AppDatabase.getInstance(this);
        if (dbh.getClienteConfig(user.getPermisos().codigoempresa).equals("razzini")) {
            accountMenuItem.setVisible(false);
        } else {
            accountMenuItem.setVisible(user.getPermisos().isPermisoClienteCtaCte() && !selectable);
        }
    }

    @Override
    public void changeVariation(int position, VariacionModel vartmp) {

    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView handles submit itself; filtering happens on each text
        // change.
        return false;
    }

    /**
     * Removes one variation of a line; the line goes too when no variation is left, and the
     * screen closes when the quote is left empty without shared promotion values.
     */
    @Override
    public final void removeVariation(int position, String variacion) {
        // removeVariacion reports whether the line has no variations left.
        boolean sinVariaciones = products.get(position).removeVariacion(variacion);
        selectedCount--;
        // Pending entries for variations use code-variation, e.g. "55-ROJO".
        pendingCodes.remove(products.get(position).getIdentificador() + "-" + variacion);
        if (sinVariaciones) {
            products.remove(position);
        }
        // An empty list closes the screen unless shared values remain.
        if (products.size() == 0) {
            if (CommonUtils.sizeOfSharedValue() == 0) {
                closeWithResult(false);
            } else {
                adapter.items = new ArrayList<>();
                adapter.notifyDataSetChanged();
                updateTotalView();
            }
        } else {
            // Only the changed row is redrawn before totals are recomputed.
            adapter.notifyItemChanged(position);
            refreshTotals(bonusAmount001, bonusAmount101, bonusAmount201, false);
        }
    }
}
